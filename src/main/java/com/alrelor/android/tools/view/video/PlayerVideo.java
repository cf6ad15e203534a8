/*
 * Builds a full-screen video player view that inflates its own layout, wires every on-screen
 * control and drives a MyMediaPlayer through one listener whose callbacks feed play-time quotas,
 * study logging, subtitles and the screen wake lock. Click handlers and player callbacks mostly
 * post message codes to MyHandler, which updates the seek bar, top and bottom bars, notices and
 * overlay panels. Shared state includes the lock flag and password-setup step, the remaining play
 * quota in nowPlayTime, and startTime, which is positive only while a play session is being timed.
 * Callers load media with loadMediaInfo, learn of closing through OnPlayerViewListener and call
 * release when done.
 */
package com.alrelor.android.tools.view.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.bean.StudyLogBean;
import com.bribevex.app.nwyy.bean.TodayPlanBean;
import com.bribevex.app.nwyy.controller.MediaFileByRXJ;
import com.bribevex.app.nwyy.controller.PlayerSettingsController;
import com.bribevex.app.nwyy.controller.SharedSettingsController;
import com.bribevex.app.nwyy.data.MediaData;
import com.bribevex.app.nwyy.data.StudyLogData;
import com.bribevex.app.nwyy.data.TodayPlanData;
import com.bribevex.app.nwyy.data.WordHistoryData;
import com.alrelor.android.app.dict.bean.WordBean;
import com.alrelor.android.app.dict.jni.DictJni;
import com.alrelor.android.app.recite.jni.ReciteJni;
import com.alrelor.android.tools.lock.LockPatternUtils;
import com.alrelor.android.tools.lock.LockPatternView;
import com.alrelor.android.tools.media.MediaFileAbstractService;
import com.alrelor.android.tools.media.MyMediaPlayer;
import com.alrelor.android.tools.media.ZMBean;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;
import com.alrelor.android.tools.view.test.VideoTestView;

import java.io.File;
import java.util.List;

/**
 * Overlay panels (lock pad, settings, selection list, test, enforced pause, message dialog) are
 * looked up from the inflated layout on first use and then kept in fields, so each panel's
 * listeners are attached only once.
 */
public class PlayerVideo extends RelativeLayout {

	/** 广播名注册播放器是否活动的标志 */
	public static final String BORADCAST_ACTION_NAME = "JHSJ_APP_BORADCAST";
	/** 广播参数名 */
	public static final String BORADCAST_ACTION_NAME_ONRESUME = "JHSJ_PLAYER_ONRESUME";

	/** 媒体文件数据库ID */
	public static final String MEDIA_ID = "media_id";

	/** 书本数据库ID */
	public static final String BOOK_ID = "book_id";

	/** 媒体文件类型 */
	public static final String MEDIA_FILE_TYPE = "media_file_type";

	/** 媒体文件 */
	public static final String MEDIA_FILE_PATH = "media_file_path";

	/** 判断是否显示英文字幕 */
	private boolean showEnZM = false;
	/** 判断是否显示中文字幕 */
	private boolean showCnZM = false;
	/** 判断是否固定字典显示 */
	private boolean showDictFixed = false;
	/** 判断给当前播放器是否上锁 */
	private boolean lock = false;
	/** 判断是否允许使用锁屏功能 */
	private boolean isLockEnable = true;
	/** 密码设置步骤 */
	private int setPasswordStep = 0;
	/** 新密码字符串 */
	private String newPasswordStr = "";

	/** 视频UI */
	private SurfaceView surfaceView1 = null;
	/** 视频UI mask */
	private RelativeLayout loadingView = null;
	/** 底部工具条 */
	private LinearLayout bottomBarView = null;

	/** 顶部导航条 */
	private RelativeLayout topBarView;
	/** 显示 "持续观看:{播放时间}/{累计播放时间} */
	private TextView textViewInfo = null;
	/** 显示 时间:12:12 内容 */
	private TextView textViewTime = null;
	/** 显示内容等级 测试 */
	private TextView textViewLevel = null;
	/** 显示标题 */
	private TextView textViewTitle = null;
	/** 显示当前已播放时间 */
	private TextView textViewPostime = null;
	/** 显示当前内容总时长 */
	private TextView textViewCnttime = null;
	/** 显示当前播放的字幕英文 */
	private ZmTextView zmTextViewZmEn;
	/** 显示当前播放的字幕中文 */
	private ZmTextView zmTextViewZmCn;
	/** 显示提示消息 */
	private TextView textMessage = null;
	/** 返回按钮 */
	private ImageButton imageButtonBack = null;
	/** 锁按钮 */
	private ImageButton imageButtonLock = null;
	/** 菜单按钮 */
	private ImageButton imageButtonMore = null;
	/** 停止开始按钮 */
	private ImageButton imageButtonPlay = null;
	/** 后退按钮 */
	private ImageButton imageButtonBackward = null;
	/** 前进按钮 */
	private ImageButton imageButtonForward = null;
	/** 播放器设置按钮 */
	private ImageButton imageButtonSetting = null;
	/** 字典 关闭按钮 */
	private ImageButton imageButtonDictClose = null;
	/** 字典 固定/隐藏切换按钮 */
	private ImageButton imageButtonDictFixed = null;
	/** 字典 加入词语本按钮 */
	private ImageButton imageButtonDictAdd = null;
	/** 加载loading mask 关闭按钮 */
	private ImageButton imageButtonLoadingClose = null;
	/** 播放进度条 */
	private SeekBar seekBar1 = null;
	/** 播放暂停缓冲进度条 */
	private ProgressBar progressBarPause = null;

	/** 屏幕灯管理器 */
	private PowerManager powerManager = null;
	/** 屏幕灯管理对象 */
	private PowerManager.WakeLock wakeLock = null;

	/** 当前显示的视频信息类 */
	private MediaFileAbstractService mfas = null;

	/**
	 * Built during field initialization with the no-argument Handler constructor, so it binds to
	 * the looper of the thread that constructs this view; player callbacks route most of their UI
	 * updates through it.
	 */
	private MyHandler myHandler = new MyHandler();

	/** 当前播放进度记录 */
	private int seekTo = 0;
	/** 当前快进或快退按钮的步长：毫秒 */
	private int seekStep = 10 * 1000;
	/** 当前视频最大允许播放的时长 */
	private long nowPlayTime = 0;
	/** 当前播放开始时的系统时间 */
	private long startTime = 0;

	/** 播放器实体类 */
	private MyMediaPlayer myMediaPlayer = null;
	/** 播放器容器层 */
	private SurfaceHolder surfaceHolder = null;

	/** 关闭字典查询界面 延时对象 */
	private HideSearchViewThread hideSearchViewThread = new HideSearchViewThread();
	/** 关闭消息界面 延时对象 */
	private HideMessageViewThread hideMessageViewThread = new HideMessageViewThread();
	/** 关闭屏幕灯 延时对象 */
	private CloseBackLightThread closeBackLightThread = new CloseBackLightThread();

	/** 自定义屏幕解锁UI控件 */
	private PlayerLockView playerLockView = null;
	/** 自定义播放器设置 */
	private PlayerSettingsView playerSettingsView = null;
	/** 自定义媒体文件选择播放控件 */
	private PlayerVideoSelectView playerVideoSelectView = null;
	/** 自定义媒体文件测试 */
	private VideoTestView videoTestView = null;
	/** 自定义媒体文件播放强制停止 */
	private PlayerEnforcePauseView playerEnforcePauseView = null;
	/** 自定义消息确认提示控件 */
	private MessageDialogView messageDialogView = null;

	/** 字典库实例 */
	private DictJni dictJni = DictJni.getInstance();

	/** 实例 */
	public PlayerVideo(Context context) {
		// Every constructor hands straight to init after the superclass constructor, so all view
		// fields are filled before any other method can run.
		super(context);
		init();
	}

	/** 实例 */
	public PlayerVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/** 实例 */
	public PlayerVideo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Registering on VISIBLE and unregistering on any other visibility ties the receiver to the
	 * window being shown. Unregistering a receiver that is not registered throws
	 * IllegalArgumentException, which is swallowed here. Becoming visible also forces the bars
	 * back on screen with fresh info text.
	 */
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == VISIBLE) {
			registerBoradcastReceiver();
			myHandler.sendEmptyMessage(HANDLER_SHOW_BAR_VIEW);
			MLog.i("注册广播监听");
		} else {
			MLog.i("取消广播监听");
			try {
				getContext().unregisterReceiver(myBroadcastReceiver);
			} catch (IllegalArgumentException e) {
				// 广播接收器尚未注册
			}
		}
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * <p>
	 * 说明：注册广播接收器注册方法
	 * </p>
	 */
	public void registerBoradcastReceiver() {
		// Screen-on and screen-off broadcasts are subscribed alongside the app's own action; the
		// receiver below acts on screen-on and on the app action.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(BORADCAST_ACTION_NAME);
		myIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		myIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		getContext().registerReceiver(myBroadcastReceiver, myIntentFilter);
	}

	/**
	 * <p>
	 * 说明：广播接收器对象
	 * </p>
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MLog.i("收到广播.......。。。。:" + intent.getAction());
			String action = intent.getAction();
			// The app action only reveals the bars when its resume extra is positive; a missing
			// extra reads as 0 and is ignored.
			if (BORADCAST_ACTION_NAME.equals(action)) {
				int n = intent.getIntExtra(BORADCAST_ACTION_NAME_ONRESUME, 0);
				if (n > 0) {
					MLog.i("收到广播，要求点亮屏幕。。。。");
					myHandler.sendEmptyMessage(HANDLER_SHOW_BAR_VIEW);
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				MLog.i("我自己也收到了屏幕点亮广播了。。。。");
				myHandler.sendEmptyMessage(HANDLER_SHOW_BAR_VIEW);
			}

		}
	};

	/**
	 * <p>
	 * 说明：控件初始化创建
	 * </p>
	 */
	public void init() {
		// Every view field is filled from view_player_video here, so other methods depend on this
		// having run; an id missing from that layout would leave its field null.
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_player_video, this);

		surfaceView1 = (SurfaceView) findViewById(R.id.surfaceView1);
		topBarView = (RelativeLayout) findViewById(R.id.topBarView);
		dictBarView = (RelativeLayout) findViewById(R.id.dictBarView);
		loadingView = (RelativeLayout) findViewById(R.id.loadingView);
		bottomBarView = (LinearLayout) findViewById(R.id.bottomBarView);

		textViewTime = (TextView) findViewById(R.id.textViewTime);
		textViewLevel = (TextView) findViewById(R.id.textViewLevel);
		textViewInfo = (TextView) findViewById(R.id.textViewInfo);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		zmTextViewZmEn = (ZmTextView) findViewById(R.id.zmTextViewZmEn);
		zmTextViewZmCn = (ZmTextView) findViewById(R.id.zmTextViewZmCn);

		textViewWord = (TextView) findViewById(R.id.textViewWord);
		textViewPho = (TextView) findViewById(R.id.textViewPho);
		textViewDes = (TextView) findViewById(R.id.textViewDes);
		textViewPostime = (TextView) findViewById(R.id.textViewPostime);
		textViewCnttime = (TextView) findViewById(R.id.textViewCnttime);

		textMessage = (TextView) findViewById(R.id.textMessage);

		imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
		imageButtonLock = (ImageButton) findViewById(R.id.imageButtonLock);

		imageButtonMore = (ImageButton) findViewById(R.id.imageButtonMore);
		imageButtonPlay = (ImageButton) findViewById(R.id.imageButtonPlay);
		imageButtonBackward = (ImageButton) findViewById(R.id.imageButtonBackward);
		imageButtonForward = (ImageButton) findViewById(R.id.imageButtonForward);
		imageButtonSetting = (ImageButton) findViewById(R.id.imageButtonSetting);

		imageButtonDictClose = (ImageButton) findViewById(R.id.imageButtonDictClose);
		imageButtonDictFixed = (ImageButton) findViewById(R.id.imageButtonDictFixed);
		imageButtonDictAdd = (ImageButton) findViewById(R.id.imageButtonDictAdd);

		imageButtonLoadingClose = (ImageButton) findViewById(R.id.imageButtonLoadingClose);

		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		progressBarPause = (ProgressBar) findViewById(R.id.progressBarPause);

		// The title is drawn with fake bold through its Paint rather than a bold typeface.
		textViewTitle.getPaint().setFakeBoldText(true);

		// lock still holds its initial false when the constructors call init, so the unlocked icon
		// is what appears on creation.
		if (lock)// 根据锁状态更新图标显示
			imageButtonLock
					.setImageResource(R.drawable.selector_player_btn_locked);
		else
			imageButtonLock
					.setImageResource(R.drawable.selector_player_btn_ulock);

		// The clock text is set here and refreshed again only when the bars are shown or toggled
		// on.
		textViewTime.setText("时间:" + Util.getNowDate("HH:mm"));
		textViewLevel.setText("");

		imageButtonBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// While locked the back button only shows a notice; otherwise it releases the
				// player before handing control to the listener, which may be null.
				if (lock)
					sendMessage("屏幕已被锁定,请解锁后再进行后续操作!");
				else {
					if (myMediaPlayer != null)
						myMediaPlayer.release();
					if (onPlayerViewListener != null)
						onPlayerViewListener.onClose();
				}
			}
		});

		imageButtonLock.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With locking enabled, each press resets the password step to 0. When already
				// locked it opens the pattern pad to unlock; when unlocked it locks at once and,
				// if no password is stored yet, switches to step 1 so the next two patterns set
				// one.
				if (!isLockEnable)
					sendMessage("锁屏功能已被禁用！");
				else {
					setPasswordStep = 0;
					if (lock) {
						showLockView();
					} else {
						lock = true;
						imageButtonLock
								.setImageResource(R.drawable.selector_player_btn_locked);
						SharedSettingsController ssc = SharedSettingsController
								.getInstance();
						if (!Util.isNotNull(ssc.getLockPassword())) {
							setPasswordStep = 1;
							showLockView();
							// This text must be set after showLockView, because that method writes
							// the unlock prompt itself and would overwrite it.
							playerLockView.setText("第一次使用,请设置密码!");// 第一次使用
						}
					}
				}
			}
		});

		imageButtonMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Playback is paused before the selection list covers the video.
				if (myMediaPlayer != null)
					myMediaPlayer.pause();
				showVideoSelectView();
			}
		});

		imageButtonPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myMediaPlayer != null) {
					// One button toggles between play and pause based on the player's current
					// state; the icon is switched later by onPlayChange through the handler.
					if (myMediaPlayer.isPlay())
						myMediaPlayer.pause();
					else
						myMediaPlayer.play();
				}
			}
		});

		imageButtonBackward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// SeekBar clamps progress to 0..max, so stepping back 10 000 ms from 5 000 lands
				// on 0, and the player then seeks to the clamped value rather than a negative
				// time.
				seekBar1.setProgress(seekBar1.getProgress() - seekStep);
				if (myMediaPlayer != null)
					myMediaPlayer.seekTo(seekBar1.getProgress());
			}
		});

		imageButtonForward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forward likewise stops at the bar's max, which onPrepared sets to the media
				// duration.
				seekBar1.setProgress(seekBar1.getProgress() + seekStep);
				if (myMediaPlayer != null)
					myMediaPlayer.seekTo(seekBar1.getProgress());
			}
		});

		imageButtonSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPlayerSettingsView();
			}
		});

		imageButtonDictFixed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unpinning restarts a 6-second timer that hides the dictionary bar; pinning
				// cancels any pending hide so the bar stays until closed by hand.
				if (showDictFixed) {
					showDictFixed = false;
					imageButtonDictFixed
							.setImageResource(R.drawable.selector_dict_btn_hide);

					myHandler.removeCallbacks(hideSearchViewThread);
					myHandler
							.postDelayed(hideSearchViewThread, 1000 * 6l);
				} else {
					showDictFixed = true;
					imageButtonDictFixed
							.setImageResource(R.drawable.selector_dict_btn_show);

					myHandler.removeCallbacks(hideSearchViewThread);
				}
			}
		});

		imageButtonDictClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dictBarView.setVisibility(View.GONE);
			}
		});

		imageButtonLoadingClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingView.setVisibility(View.GONE);
			}
		});

		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (myMediaPlayer != null)
					myMediaPlayer.seekTo(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		// Tapping a word in the English subtitle line starts a dictionary lookup for it.
		zmTextViewZmEn.setOnClickWordListener(new ZmTextView.OnClickWordListener() {

			@Override
			public void onClickWord(String word, int startPos, int endPos) {
				showInfoByWord(word);
			}
		});

		surfaceView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the video toggles the top bar, bottom bar and lock button through the
				// handler.
				myHandler.sendEmptyMessage(HANDLER_SWITCH_SHOW_BAR_VIEW);
			}
		});

		surfaceHolder = surfaceView1.getHolder();
		// The surface callbacks are empty; the holder is passed to each new player in
		// initMyMediaPlay instead.
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});
	}

	/**
	 * <p>
	 * 说明：删除播放器，释放占用资源
	 * </p>
	 */
	public void release() {
		// Frees the current player; the field keeps its reference afterwards, so later null checks
		// in this class still see an instance.
		if (myMediaPlayer != null)
			myMediaPlayer.release();
	}

	/**
	 * <p>
	 * 说明：根据当前信息加载播放器与开始播放
	 * </p>
	 * 
	 * @param mediaFilePath
	 *            :播放媒体文件
	 * @param bookId
	 *            :为书本ID
	 * @param mediaId
	 *            :媒体文件数据库ID
	 * @param mediaFileType
	 *            :媒体文件播放类
	 * @param autoPlay
	 *            :为自动播放
	 */
	public void loadMediaInfo(String mediaFilePath, long bookId, long mediaId,
			int mediaFileType, boolean autoPlay) {
		MLog.i("准备播放：" + mediaFilePath);
		MLog.i("媒体文件ID：" + mediaId);
		MLog.i("文件类型：" + mediaFileType);
		// The previous player is released before anything else so the old instance stops before
		// settings are reloaded and a new one is built.
		if (myMediaPlayer != null)// 如果正在播放 关闭该本地实例
			myMediaPlayer.release();

		// Reloads subtitle and lock switches and hides both subtitle views before the new file is
		// set up.
		refreshParams();

		// Only a positive media id is looked up; an id of 0 or below, or an id with no database
		// row, clears mfas and shows an error notice.
		if (mediaId > 0) {
			MediaData mediaData = new MediaData(getContext());
			MediaBean mediaBean = mediaData.findById(mediaId);
			if (mediaBean != null) {
				mfas = new MediaFileByRXJ(getContext(), mediaBean, true);
				// The selection list is shown first; with autoPlay false it stays up and nothing
				// starts playing.
				showVideoSelectView();// 显示播放文件选项界面

				if (autoPlay) {
					PlayerSettingsController psc = new PlayerSettingsController(
							this.getContext());

					// An open setting other than 5 blocks a file whose effective time is still 0
					// and shows the reasons instead. With setting 5 such a file gets the current
					// time in seconds stamped and saved, and every file with a nonzero effective
					// time plays.
					if (psc.getVideoOpenConfig() != 5
							&& mediaBean.getEffectiveTime() == 0) {
						showMediaLockMessage();
					} else {
						if (mediaBean.getEffectiveTime() == 0) {
							mediaBean.setEffectiveTime(System
									.currentTimeMillis() / 1000);
							mediaData.update(mediaBean);
						}

						hideView(playerVideoSelectView);
						loadingView.setVisibility(View.VISIBLE);
						initMyMediaPlay();// 初始化播放器
						textViewTitle.setText(mfas.getTitle());// 显示播放文件标题
						// Play is deferred by one second after the player is built, using a fresh
						// Handler on the calling thread's looper.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (myMediaPlayer != null)
									myMediaPlayer.play();// 延时1秒播放
							}
						}, 1000 * 1);

						// The bars auto-hide ten seconds after loading; this separate post is not
						// cancelled if the user toggles the bars in the meantime.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								myHandler
										.sendEmptyMessage(HANDLER_HIDE_BAR_VIEW);// 10秒后隐藏头部和底部bar
							}
						}, 1000 * 10);
					}
				}
			} else {
				mfas = null;
				sendMessage("获取文件信息失败,无法观看!");
			}
		} else {
			mfas = null;
			sendMessage("参数错误!");
		}
	}

	/**
	 * Receives onClose when the back or list close button is pressed while unlocked, after the
	 * player has been released.
	 */
	private OnPlayerViewListener onPlayerViewListener = null;

	/**
	 * <p>
	 * 说明：PlayerView页面回调
	 * </p>
	 */
	public interface OnPlayerViewListener {
		/**
		 * <p>
		 * 说明：关闭播放页面的回调方法
		 * </p>
		 */
		public void onClose();
	}

	/**
	 * <p>
	 * 说明：设置回调
	 * </p>
	 */
	public void setOnPlayerViewListener(OnPlayerViewListener onPlayerViewListener) {
		// Passing null turns the close callback off; both close paths check for null.
		this.onPlayerViewListener = onPlayerViewListener;
	}

	/**
	 * <p>
	 * 说明：刷新播放器内容参数
	 * </p>
	 */
	private void refreshParams() {
		// Subtitle and lock switches come from stored player settings; both subtitle views are
		// hidden regardless and reappear only when refreshZM finds a cue for the current position.
		PlayerSettingsController psc = new PlayerSettingsController(this.getContext());
		showCnZM = psc.isShowCnZm();
		showEnZM = psc.isShowEnZm();
		isLockEnable = psc.isVideoLock();
		MLog.i("刷新系统参数>>" + " showCnZM:" + showCnZM + " showEnZM:" + showEnZM);
		MLog.i("刷新系统参数>>" + " 持续播放:" + Util.getTimeLimitString(psc.getPlayContinuedMaxTime()) + " 强制暂停:"
				+ Util.getTimeLimitString(psc.getPlayEnforcePauseMaxTime()));

		zmTextViewZmCn.setVisibility(View.GONE);
		zmTextViewZmEn.setVisibility(View.GONE);

	}

	/**
	 * <p>
	 * 说明：显示不可播放提示界面
	 * </p>
	 */
	private void showMediaLockMessage() {
		// Each active reason adds one line to the dialog text. The open setting indexes
		// VIDEO_OPEN_VALUE directly, so it has to be a valid index into that array.
		PlayerSettingsController psc = new PlayerSettingsController(this.getContext());
		StringBuilder sb = new StringBuilder();
		sb.append("原因:\n");
		if (psc.isOpenVideoTest()) {
			sb.append("    ").append(".需要完成前面所有视频的测试题方能解锁！\n");
		}
		if (psc.getVideoOpenConfig() != 5) {
			sb.append("    ").append(".家长设置").append(PlayerSettingsController.VIDEO_OPEN_VALUE[psc.getVideoOpenConfig()]).append("新视频！\n");
		}
		sb.append("\n可在“设置”界面中进行解锁规则设置！\n");
		showMessageDialogView("文件未解锁", sb.toString());
	}

	/**
	 * <p>
	 * 说明：初始化播放器
	 * </p>
	 */
	private void initMyMediaPlay() {
		// Replaces any existing player with a fresh one bound to the current mfas and surface
		// holder; playback events reach this view through the listener installed below.
		if (myMediaPlayer != null) {
			myMediaPlayer.release();
			myMediaPlayer = null;
		}
		myMediaPlayer = new MyMediaPlayer(getContext(), mfas);
		myMediaPlayer.setDisplay(surfaceHolder);

		myMediaPlayer.setMediaPlayerListener(new MyMediaPlayer.MediaPlayerListener() {

			@Override
			public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width,
					int height) {

			}

			@Override
			public void onStop(MediaPlayer mp) {

				// A session counts only when startTime is positive, which onStart sets; resetting
				// it to -1 at the end keeps a second stop from counting the same span twice. The
				// elapsed milliseconds go to both the daily and continued totals before any
				// filtering.
				if (startTime > 0) {
					long playTimeMillis = System.currentTimeMillis() - startTime;
					PlayerSettingsController psc = new PlayerSettingsController(getContext());
					psc.addPlayDayTime(playTimeMillis);
					psc.addPlayContinuedTime(playTimeMillis);

					int playTime = (int) (playTimeMillis / 1000);

					// Study logs and plan progress need more than 10 and under 10 800 seconds; for
					// example 125 000 ms gives playTime 125 and is logged, while 8 000 ms gives 8
					// and only feeds the totals above.
					if (playTime > 10 && playTime < 3600 * 3) {
						StudyLogBean studyLogBean = new StudyLogBean();
						studyLogBean.setBookId(mfas.getBookId());
						studyLogBean.setMediaId(mfas.getMediaId());
						studyLogBean.setMediaNo(mfas.getFileFlag());
						studyLogBean.setTitle(mfas.getTitle());
						// Start and end times are stored in seconds while createTime keeps
						// milliseconds; createDate is derived from the same start time.
						studyLogBean.setStaTime(startTime / 1000);
						studyLogBean.setEndTime(System.currentTimeMillis() / 1000);
						studyLogBean.setStudyTimes(playTime);
						studyLogBean.setCreateTime(startTime);
						studyLogBean.setCreateDate(Util.getDateInt(startTime));
						studyLogBean.setStudyType(StudyLogBean.TYPE_VIDEO);

						StudyLogData studyLogData = new StudyLogData(getContext());
						long n = studyLogData.insert(studyLogBean);
						MLog.i("插入播放记录:" + n);

						TodayPlanData tpd = new TodayPlanData(getContext());
						tpd.updateVideoPlan(startTime, 0, null);
						// Looks up today's plan for this book with type 3; its planTimes
						// accumulates watched seconds against the planCostTimes target.
						TodayPlanBean tpb = tpd.findTodayByBookIdAndType(mfas.getBookId(), 3, 0);
						if (tpb != null) {
							// With a zero target the seconds are just added. Going past the target
							// sets progress 100 and status 1; otherwise progress is the truncated
							// percentage, for example 300 + 150 = 450 of 600 gives 75.
							if (tpb.getPlanCostTimes() == 0) {
								tpb.setPlanTimes(tpb.getPlanTimes() + playTime);
							} else if (tpb.getPlanTimes() + playTime > tpb.getPlanCostTimes()) {
								tpb.setPlanTimes(tpb.getPlanTimes() + playTime);
								tpb.setPlanTotalProgress(100);
								tpb.setPlanStatus(1);
							} else {
								tpb.setPlanTimes(tpb.getPlanTimes() + playTime);
								tpb.setPlanTotalProgress((int) ((float) tpb.getPlanTimes() / (float) tpb.getPlanCostTimes() * 100));
							}
							MLog.i(tpb);
							tpd.update(tpb);
						} else {
							MLog.i("今天没有该视频的任务!");
						}

					}
					startTime = -1;
				}
				// Schedules the backlight release instead of dropping the wake lock at once.
				unWakeLock();
			}

			@Override
			public boolean onStartReady(MediaPlayer mp) {
				// Clears startTime so no session is timed before onStart, then reloads the allowed
				// play time. Returns true only when that time is positive; otherwise it posts the
				// enforced-pause view and returns false.
				startTime = -1;

				// English subtitles revealed while paused are hidden again here when the English
				// track is switched off.
				if (!showEnZM)
					zmTextViewZmEn.setVisibility(View.GONE);

				PlayerSettingsController psc = new PlayerSettingsController(PlayerVideo.this.getContext());
				nowPlayTime = psc.getNowPlayTime();// 获取本次视频允许播放的时间
				boolean playEnable = false;
				if (nowPlayTime > 0) {
					MLog.i("本轮允许播放:" + (nowPlayTime / 1000) + "秒");
					playEnable = true;
				} else {
					MLog.i(">>> : " + nowPlayTime);
					myHandler.sendEmptyMessage(HANDLER_SHOW_ENFORCE_PAUSE_VIEW);
				}
				return playEnable;
			}

			@Override
			public void onStart(MediaPlayer mp) {
				// Marks the start of the timed session used by onStop and by the bar info text,
				// and keeps the screen on.
				startTime = System.currentTimeMillis();
				reWakeLock();
			}

			@Override
			public void onRelease() {
			}

			@Override
			public void onPlaying(MediaPlayer mediaPlayer, int progress) {
				// Only stores the position and posts a refresh, leaving the seek bar and subtitle
				// updates to the handler.
				seekTo = progress;
				myHandler.sendEmptyMessage(HANDLER_REFRESH_SEEKBAR);
			}

			@Override
			public void onPlayChange(MediaPlayer mp, boolean isPlay) {
				if (isPlay)
					myHandler.sendEmptyMessage(HANDLER_SHOW_PAUSE_BUTTON);
				else
					myHandler.sendEmptyMessage(HANDLER_SHOW_PLAY_BUTTON);
			}

			@Override
			public void onPause(MediaPlayer mp) {
				// With English subtitles switched off, pausing still reveals the English line for
				// the paused position; onStartReady is where it is hidden again.
				if (!showEnZM) {
					refreshZM(seekTo, zmTextViewZmEn, mfas.getEnZMBean());
					zmTextViewZmEn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public boolean onChecking(MediaPlayer mp, long sleepTime) {
				// Each check subtracts sleepTime from the remaining quota; with 3 000 left and 1
				// 000 per check it stays playable through three checks, reaching 0, and fails on
				// the fourth at -1 000, posting the enforced-pause view.
				nowPlayTime -= sleepTime;// 扣除已播放的时间
				boolean playEnable = false;
				if (nowPlayTime < 0) {
					MLog.i("本次播放时间已经耗尽:");
					myHandler.sendEmptyMessage(HANDLER_SHOW_ENFORCE_PAUSE_VIEW);
				} else {
					playEnable = true;
				}
				return playEnable;
			}

			@Override
			public void onError(Exception e) {
				// Errors reopen the selection list and show the exception text as a notice.
				MLog.i("报错了:" + e.toString());
				myHandler.sendEmptyMessage(HANDLER_SHOW_VIDEO_SELECT_VIEW);
				sendMessage("出错了:\n" + e.toString());

			}

			@Override
			public void onCompletion(MediaPlayer mp) {
				// The logo background covers the last frame. A test panel follows only when tests
				// are enabled, the media row has a test path whose file exists and testComplete is
				// below 1; every other case returns to the selection list.
				surfaceView1
						.setBackgroundResource(R.drawable.ylx_logo);

				MLog.i("播放结束回调.......");
				PlayerSettingsController psc = new PlayerSettingsController(getContext());
				if (psc.isOpenVideoTest()) {
					MediaBean mediaBean = new MediaData(getContext()).findById(mfas.getMediaId());
					File testFile = null;
					if (mediaBean != null && Util.isNotNull(mediaBean.getTestPath()))
						testFile = new File(mediaBean.getTestPath());
					if (mediaBean != null && mediaBean.getTestComplete() < 1
							&& testFile != null && testFile.exists()) {
						showVideoTestView();
					} else
						showVideoSelectView();
				} else
					showVideoSelectView();
			}

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// The buffered percent is mapped onto the bar's scale, for example 40 percent of a
				// 200 000 max gives 80 000.
				seekBar1.setSecondaryProgress((int) (seekBar1.getMax() * (percent / 100f)));
			}

			@Override
			public void onInfo(MediaPlayer mp, int what, int extra) {
				// A spinner is shown while the player waits for more data and hidden when
				// buffering ends; other info codes are ignored.
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					MLog.i("暂停播放等待缓冲更多数据");
					progressBarPause.setVisibility(View.VISIBLE);
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					MLog.i("继续播放");
					progressBarPause.setVisibility(View.GONE);
				}
			}

			@Override
			public void onSeekComplete(MediaPlayer mp, int progress) {
				seekTo = progress;
				// Seeking while paused with English subtitles off shows the English line for the
				// new position, matching onPause.
				if (!showEnZM && myMediaPlayer.isPause()) {
					refreshZM(seekTo, zmTextViewZmEn, mfas.getEnZMBean());
					zmTextViewZmEn.setVisibility(View.VISIBLE);
				}
				myHandler.sendEmptyMessage(HANDLER_REFRESH_SEEKBAR);
			}

			@Override
			public void onPrepared(MediaPlayer mp, int duration, int typeDataSource) {
				// Clears the logo background set by onCompletion, hides the loading mask and sizes
				// the seek bar to the duration. A data-source type of 1 is shown as fully
				// buffered; any other type starts at 0 and follows onBufferingUpdate.
				surfaceView1.setBackgroundColor(0);

				loadingView.setVisibility(View.GONE);
				seekBar1.setMax(duration);
				if (typeDataSource == 1)
					seekBar1.setSecondaryProgress(seekBar1.getMax());
				else
					seekBar1.setSecondaryProgress(0);
				textViewCnttime.setText(Util.getTimeString(duration));
			}
		});
	}

	/** 显示控件 */
	private void showView(View view) {
		// Only a GONE view is made visible and animated in; a view that is already VISIBLE or
		// INVISIBLE is left as it is.
		if (view.getVisibility() == View.GONE) {
			view.setVisibility(View.VISIBLE);
			view.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_top_in));
		}
	}

	/** 关闭视图 */
	private void hideView(View view) {
		// Only VISIBLE views are hidden, and without animation; INVISIBLE ones stay INVISIBLE.
		if (view.getVisibility() == View.VISIBLE)
			view.setVisibility(View.GONE);
	}

	/**
	 * <p>
	 * 说明：显示播放器的设置的界面的方法显示 方法
	 * </p>
	 */
	private void showPlayerSettingsView() {
		// Tapping the settings panel itself hides it, and any parameter change reloads the
		// subtitle and lock switches through refreshParams.
		if (playerSettingsView == null) {
			playerSettingsView = (PlayerSettingsView) this.findViewById(R.id.playerSettingsView);
			playerSettingsView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideView(playerSettingsView);// 隐藏设置界面
				}
			});

			playerSettingsView.setOnParamsChangeListener(new PlayerSettingsView.OnParamsChangeListener() {

				@Override
				public void change(boolean change) {
					refreshParams();// 刷新系统参数
				}
			});
		}
		// 如果字幕存在则显示
		playerSettingsView.setInitParams(mfas != null && mfas.getEnZMBean() != null, mfas != null && mfas.getCnZMBean() != null);
		showView(playerSettingsView);
	}

	/**
	 * <p>
	 * 说明：显示屏幕锁界面
	 * </p>
	 */
	private void showLockView() {
		// The pattern listener is attached only on first show; later calls reset the prompt and
		// show the pad again.
		if (playerLockView == null) {
			playerLockView = (PlayerLockView) this.findViewById(R.id.playerLockView);

			playerLockView.setOnPatternListener(new LockPatternView.OnPatternListener() {

				@Override
				public void onPatternStart() {

				}

				@Override
				public void onPatternDetected(List<LockPatternView.Cell> pattern) {
					// An empty or null pattern string is ignored, so the step and lock state stay
					// unchanged.
					String inPassword = LockPatternUtils.patternToString(pattern);
					if (inPassword != null && inPassword.length() > 0) {
						SharedSettingsController ssc = SharedSettingsController.getInstance();

						// Step 1 records the first entry and moves to 2; step 2 must repeat it
						// exactly before it is stored and the pad is hidden, and a mismatch
						// returns to 1 with the wrong-pattern display. Any other step, including 0
						// and 3, checks the pattern against the stored password and unlocks on a
						// match.
						if (setPasswordStep == 1) {
							newPasswordStr = inPassword;
							MLog.i("新密码已输入");
							setPasswordStep = 2;
							playerLockView.getLockPatternView().clearPattern();
							playerLockView.setText("请再次输入新密码!");

						} else if (setPasswordStep == 2) {
							if (inPassword.equals(newPasswordStr)) {
								setPasswordStep = 3;
								ssc.setLockPassword(newPasswordStr);
								playerLockView.getLockPatternView().clearPattern();// 清除密码
								hideView(playerLockView);// 隐藏界面
								sendMessage("密码设置成功!");
							} else {
								setPasswordStep = 1;
								playerLockView.getLockPatternView().setDisplayMode(LockPatternView.DisplayMode.Wrong);
								playerLockView.setText("重复密码错误,请输入新密码!");
							}
						} else {
							if (ssc.isPasswordMatch(inPassword)) {
								lock = false;
								hideView(playerLockView);// 隐藏界面
								imageButtonLock.setImageResource(R.drawable.selector_player_btn_ulock);// 密码正确解锁
								playerLockView.getLockPatternView().clearPattern();// 清除密码
								// The selection list keeps its own lock state, so it is told about
								// each unlock.
								if (playerVideoSelectView != null)
									playerVideoSelectView.setLock(lock);
								sendMessage("密码正确,已解锁");
							} else {
								playerLockView.getLockPatternView().setDisplayMode(LockPatternView.DisplayMode.Wrong);
								sendMessage("密码错误");
							}
						}
					}
				}

				@Override
				public void onPatternCleared() {

				}

				@Override
				public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

				}
			});

			// Dismissing the pad before any password is stored undoes the lock set by the lock
			// button, so backing out of first-time setup leaves the player unlocked; with a
			// password stored, dismissing keeps the lock.
			playerLockView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedSettingsController ssc = SharedSettingsController.getInstance();
					if (!Util.isNotNull(ssc.getLockPassword())) {// 第一次使用屏幕锁
						lock = false;
						imageButtonLock.setImageResource(R.drawable.selector_player_btn_ulock);
						if (playerVideoSelectView != null)
							playerVideoSelectView.setLock(lock);
					}
					hideView(playerLockView);// 隐藏视图
				}
			});
		}
		// Runs on every show, so callers that need a different prompt must set it after this
		// method returns.
		playerLockView.setText("请输入解锁密码!");
		showView(playerLockView);
	}

	/**
	 * <p>
	 * 说明：显示选择界面
	 * </p>
	 */
	private void showVideoSelectView() {
		if (playerVideoSelectView == null) {
			playerVideoSelectView = (PlayerVideoSelectView) this.findViewById(R.id.playerVideoSelectView);
			playerVideoSelectView.setOnSelectMediaListener(new PlayerVideoSelectView.OnSelectMediaListener() {

				@Override
				public void select(long bookId, long mediaId, String filePath, int fileType) {
					if (myMediaPlayer != null)
						myMediaPlayer.release();
					// Selecting an entry always loads with autoPlay true, so the unlock check in
					// loadMediaInfo decides whether the chosen file plays.
					loadMediaInfo(filePath, bookId, mediaId, fileType, true);
					hideView(playerVideoSelectView);// 隐藏选择界面
				}

				@Override
				public void err(String msg) {
					// A failed selection shows the same unlock-reasons dialog as a blocked file;
					// the message text passed in is not shown.
					showMediaLockMessage();
				}
			});

			playerVideoSelectView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The close and lock buttons inside the list follow the top bar's back and
					// lock buttons, including the lock check and first-time password setup, and
					// also push the new lock state into the list.
					if (v == playerVideoSelectView.imageButtonClose) {
						if (lock)
							sendMessage("屏幕已被锁定,请解锁后再进行后续操作!");
						else {
							if (myMediaPlayer != null)
								myMediaPlayer.release();
							if (onPlayerViewListener != null)
								onPlayerViewListener.onClose();
						}
					}
					if (v == playerVideoSelectView.imageButtonLock) {
						if (!isLockEnable)
							sendMessage("锁屏功能已被禁用！");
						else {
							setPasswordStep = 0;
							if (lock) {
								showLockView();
							} else {
								lock = true;
								imageButtonLock
										.setImageResource(R.drawable.selector_player_btn_locked);
								SharedSettingsController ssc = SharedSettingsController
										.getInstance();
								if (!Util.isNotNull(ssc.getLockPassword())) {
									setPasswordStep = 1;
									showLockView();
									playerLockView.setText("第一次使用,请设置密码!");// 第一次使用
								}
							}
							playerVideoSelectView.setLock(lock);
						}
					}
				}
			});
		}
		// Lock state and media source are pushed into the list on every show, not just the first.
		playerVideoSelectView.setLock(lock);
		playerVideoSelectView.setMediaFileAbstractService(mfas);
		showView(playerVideoSelectView);
	}

	/**
	 * Reads the media id from mfas each time it is shown; tapping the panel returns to the
	 * selection list and hides the test panel.
	 */
	private void showVideoTestView() {

		if (videoTestView == null) {
			videoTestView = (VideoTestView) this.findViewById(R.id.videoTestView);
			videoTestView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showVideoSelectView();
					hideView(videoTestView);
				}
			});
		}
		videoTestView.setMediaId(mfas.getMediaId());
		showView(videoTestView);
	}

	/**
	 * <p>
	 * 说明：强制停止显示时播放展示界面
	 * </p>
	 */
	private void showEnforcePauseView() {
		// Pauses playback, re-reads the allowed time and passes mode 2 to the panel when that time
		// is exactly -1, otherwise mode 1, together with the enforced pause length.
		if (myMediaPlayer != null)
			myMediaPlayer.pause();
		PlayerSettingsController psc = new PlayerSettingsController(
				this.getContext());

		nowPlayTime = psc.getNowPlayTime();// 获取本次视频允许播放的时间

		MLog.i("强行停止原因:" + nowPlayTime);

		if (playerEnforcePauseView == null) {
			playerEnforcePauseView = (PlayerEnforcePauseView) this
					.findViewById(R.id.playerEnforcePauseView);
			playerEnforcePauseView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The close button only hides the panel and leaves playback paused; any other
					// click on the panel resumes play and hides it.
					if (v == playerEnforcePauseView.imageButtonClose) {
						hideView(playerEnforcePauseView);
					} else {
						if (myMediaPlayer != null)
							myMediaPlayer.play();
						hideView(playerEnforcePauseView);
					}
				}
			});
		}
		playerEnforcePauseView.setSleepParams(
				(nowPlayTime == -1) ? 2 : 1,
				psc.getPlayEnforcePauseMaxTime());
		playerEnforcePauseView.setMediaFile(mfas);
		showView(playerEnforcePauseView);
	}

	/**
	 * <p>
	 * 说明：显示信息
	 * </p>
	 * 
	 * @param title
	 *            :标题
	 * @param message
	 *            :提示消息
	 */
	private void showMessageDialogView(String title, String message) {
		// Tapping the dialog hides it; each call replaces its title and message before showing it.
		if (messageDialogView == null) {
			messageDialogView = (MessageDialogView) this.findViewById(R.id.messageDialogView);
			messageDialogView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideView(messageDialogView);
				}
			});
		}
		messageDialogView.setMessage(title, message);
		showView(messageDialogView);
	}

	/**
	 * <p>
	 * 说明：播放时保持屏幕常亮
	 * </p>
	 */
	private void reWakeLock() {
		// Cancels a pending delayed release first, so resuming within 20 s of a stop keeps the
		// same lock held. The lock is created once and reacquired only when not held, so a held
		// lock is not acquired a second time.
		myHandler.removeCallbacks(closeBackLightThread);
		if (wakeLock != null) {
			if (!wakeLock.isHeld())
				wakeLock.acquire();
		} else {
			powerManager = (PowerManager) getContext().getSystemService(
					Context.POWER_SERVICE);
			if (powerManager != null) {
				wakeLock = powerManager.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BackLight");
				if (wakeLock != null) {
					wakeLock.acquire();
				}
			}
		}
	}

	/**
	 * <p>
	 * 说明：停止播放20秒后释放屏幕灯
	 * </p>
	 */
	private void unWakeLock() {
		// Releases the screen lock 20 000 ms after playback stops; removing any earlier pending
		// task means only the latest stop starts the countdown.
		myHandler.removeCallbacks(closeBackLightThread);
		myHandler.postDelayed(closeBackLightThread, 20000l);
	}

	private TextView textViewWord;
	private TextView textViewPho;
	private TextView textViewDes;

	private RelativeLayout dictBarView;

	/**
	 * <p>
	 * 说明：在字典中查询词语并显示
	 * </p>
	 * 
	 * @param word
	 *            :单词
	 */
	private void showInfoByWord(String word) {
		// Null or blank words are ignored. The dictionary bar opens and, unless pinned, is
		// scheduled to close 6 s after the latest lookup.
		if (word != null && word.trim().length() > 0) {
			// 打开字典浮动界面
			if (dictBarView.getVisibility() == View.GONE) {
				dictBarView.setVisibility(View.VISIBLE);
			}

			if (showDictFixed) {
				myHandler.removeCallbacks(hideSearchViewThread);
			} else {
				myHandler.removeCallbacks(hideSearchViewThread);
				myHandler.postDelayed(hideSearchViewThread, 1000 * 6);
			}
			// The add button's handler is cleared first, so a failed lookup cannot add the
			// previously shown word.
			imageButtonDictAdd.setOnClickListener(null);

			MLog.i("取词翻译:" + word);

			// When the dictionary file is missing, the tapped word is shown with an error text and
			// a notice instead of a definition.
			if (dictJni.existYYDict()) {
				long itemNo = dictJni.FindWord(word);
				MLog.i("itemNo:" + itemNo);

				// Item numbers outside the accepted range are treated as not found and show the
				// tapped word with a no-definition text.
				if (itemNo > -1 && itemNo < 4294967295l) {
					final WordBean wordBean = dictJni.GetWordByItemNo(itemNo);
					if (wordBean != null) {
						MLog.i("wordBean:" + wordBean);
						MLog.i("单词:" + wordBean.word);
						textViewWord.setText(wordBean.word);
						if (wordBean.des != null) {
							// Definition segments separated by two spaces are shown one per line.
							MLog.i("解释:" + wordBean.des.replaceAll("[ ]{2}", "\n"));
							textViewDes.setText(wordBean.des.replaceAll("[ ]{2}", "\n"));
						}

						if (wordBean.pho != null && wordBean.pho.length() > 0) {
							MLog.i("音标:" + wordBean.pho);
							textViewPho.setText("[" + wordBean.pho + "]");
						} else
							textViewPho.setText("");

						byte[] soundData = dictJni.GetSoundByWord(wordBean.word);
						if (soundData != null) {
							int length = soundData.length;
						}

						// Each successful lookup is recorded in the word history with its phonetic
						// and description.
						WordHistoryData whd = new WordHistoryData(getContext());
						whd.addWord(wordBean.word, wordBean.pho, wordBean.des);

						imageButtonDictAdd.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// On tap the word is written to the recite word table opened with
								// InitTable(1), between Add_Begin and Add_End. The description
								// keeps at most the first two two-space segments joined by one
								// space, for example 'a  b  c' becomes 'a b'. Exceptions are
								// printed and no success notice is sent.
								ReciteJni reciteJni = ReciteJni.getInstance();
								try {
									reciteJni.InitTable(1);
									reciteJni.Add_Begin();
									String des = "";
									String[] desArrays = null;
									if (wordBean.des != null) {
										desArrays = wordBean.des.split("[ ]{2}");
									} else {
										desArrays = new String[] { wordBean.des };
									}
									if (desArrays != null && desArrays.length > 1)
										des = desArrays[0] + " " + desArrays[1];
									else if (desArrays != null && desArrays.length > 0)
										des = desArrays[0];
									reciteJni.Add_Word(wordBean.word, des,wordBean.pho, null, null);
									reciteJni.Add_End();
									sendMessage("成功添加到生词本！");
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
					}
				} else {
					textViewWord.setText(word);
					textViewDes.setText("该单词找不到相应的解释!");
					textViewPho.setText("");
				}
			} else {
				textViewWord.setText(word);
				textViewDes.setText("缺少字典文件!查词失败!");
				textViewPho.setText("");
				sendMessage("缺少字典文件!");
			}
		}
	}

	/**
	 * <p>
	 * 说明：刷新字幕信息同步播放时间
	 * </p>
	 * 
	 * @param pos
	 *            :当前播放进度
	 * @param zmTextView
	 *            :字幕展示控件
	 * @param zm
	 *            :字幕信息实体类
	 */
	private void refreshZM(int pos, ZmTextView zmTextView, ZMBean[] zm) {
		// Cues have to be sorted by time and not overlap for the binary search to work. The view's
		// tag caches the last matched index: while pos stays inside that cue nothing changes;
		// otherwise the text is cleared and a search runs. Empty or null cue arrays leave the view
		// untouched.
		if (zm != null && zm.length > 0) {
			if (zmTextView.getVisibility() == View.GONE)
				zmTextView.setVisibility(View.VISIBLE);
			if (zmTextView.getTag() != null) {
				int index = (Integer) zmTextView.getTag();
				if (index > -1 && index < zm.length) {
					// Both cue bounds are inclusive, so a position equal to endTime still shows
					// that cue.
					if (pos >= zm[index].startTime && pos <= zm[index].endTime) {
						return;
					} else {
						zmTextView.setContent("");
						zmTextView.setTag(-1);
					}
				}
			}

			int low = 0;
			int high = zm.length - 1;

			while (low <= high) {
				// For cues 0-2000, 2500-4000 and 4500-6000 with pos 3000, middle 1 matches at
				// once. With pos 2200, middle 1 sets high to 0, middle 0 sets low to 1, and the
				// loop ends with no match, leaving the text empty.
				int middle = (low + high) / 2;
				if (pos >= zm[middle].startTime && pos <= zm[middle].endTime) {
					zmTextView.setContent(zm[middle].content);
					zmTextView.setTag(middle);
					break;
				}
				if (pos < zm[middle].startTime) {
					high = middle - 1;
				}
				if (pos > zm[middle].endTime) {
					low = middle + 1;
				}
			}
		}
	}

	/**
	 * <p>
	 * 说明：关闭播放时屏幕灯 延时线程
	 * </p>
	 */
	private class CloseBackLightThread implements Runnable {
		@Override
		public void run() {
			// Releases only when the lock exists and is still held, so a release after reWakeLock
			// cancelled this task never happens.
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	/**
	 * <p>
	 * 说明：关闭字典延时线程
	 * </p>
	 */
	private class HideSearchViewThread implements Runnable {
		@Override
		public void run() {
			// Hides the dictionary bar through the handler rather than touching the view from the
			// delayed task directly.
			myHandler.sendEmptyMessage(HANDLER_HIDE_SEARCH_VIEW);
		}
	}

	/**
	 * <p>
	 * 说明：关闭消息延时线程
	 * </p>
	 */
	private class HideMessageViewThread implements Runnable {
		@Override
		public void run() {
			// Hides the notice text through the handler when the 3-second timer fires.
			myHandler.sendEmptyMessage(HANDLER_HIDE_MESSAGE_VIEW);
		}
	}

	/**
	 * The message codes take the values 0x1001 to 0x1009, 0x1010 and 0x1011, all distinct, as the
	 * switch in MyHandler requires; this one is set by hand between the pause-button and switch
	 * codes.
	 */
	private static final int HANDLER_HIDE_SEARCH_VIEW = 0x1004;// 关闭字典查询界面

	private static final int HANDLER_REFRESH_SEEKBAR = 0x1001;// 刷新进度条
	private static final int HANDLER_SHOW_PLAY_BUTTON = HANDLER_REFRESH_SEEKBAR + 1;// 显示开始按钮
	private static final int HANDLER_SHOW_PAUSE_BUTTON = HANDLER_SHOW_PLAY_BUTTON + 1;// 显示暂停按钮
	private static final int HANDLER_HIDE_BAR_VIEW = 0x1007;// 隐藏头部和底部界面
	private static final int HANDLER_SWITCH_SHOW_BAR_VIEW = 0x1005;// 切换头部和底部界面
	private static final int HANDLER_SHOW_BAR_VIEW = HANDLER_SWITCH_SHOW_BAR_VIEW + 1;// 显示头部和底部界面
	private static final int HANDLER_SHOW_ENFORCE_PAUSE_VIEW = HANDLER_HIDE_BAR_VIEW + 1;// 强制停止播放
	private static final int HANDLER_SHOW_MESSAGE_VIEW = HANDLER_SHOW_ENFORCE_PAUSE_VIEW + 1;// 显示消息
	/**
	 * Adding 7 to 0x1009 gives 0x1010, and the select-view code follows at 0x1011.
	 */
	private static final int HANDLER_HIDE_MESSAGE_VIEW = HANDLER_SHOW_MESSAGE_VIEW + 7;// 关闭消息
	private static final int HANDLER_SHOW_VIDEO_SELECT_VIEW = HANDLER_HIDE_MESSAGE_VIEW + 1;// 打开播放列表

	/**
	 * <p>
	 * 说明：程序内部Handler管理器
	 * </p>
	 */
	private class MyHandler extends Handler {
		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// Each code maps to one UI update; unknown codes fall through to the default case and
			// are ignored.
			switch (msg.what) {

			// 打开播放列表
			case HANDLER_SHOW_VIDEO_SELECT_VIEW:
				showVideoSelectView();
				break;

			// 动态改变进度条
			case HANDLER_REFRESH_SEEKBAR:
				// Moves the bar and elapsed-time text, refreshes whichever subtitle tracks are
				// enabled, and hides the loading mask once the player reports playing.
				seekBar1.setProgress(seekTo);
				textViewPostime.setText(Util.getTimeString(seekTo));
				if (showCnZM)
					refreshZM(seekTo, zmTextViewZmCn, mfas.getCnZMBean());
				if (showEnZM)
					refreshZM(seekTo, zmTextViewZmEn, mfas.getEnZMBean());
				if (myMediaPlayer != null && myMediaPlayer.isPlay() && loadingView.getVisibility() == View.VISIBLE) {
					loadingView.setVisibility(View.GONE);// 隐藏加载中界面
				}
				break;

			// 显示开始按钮
			case HANDLER_SHOW_PLAY_BUTTON:
				imageButtonPlay.setImageResource(R.drawable.selector_player_btn_play);
				break;

			// 显示暂停按钮
			case HANDLER_SHOW_PAUSE_BUTTON:
				imageButtonPlay.setImageResource(R.drawable.selector_player_btn_pause);
				break;

			// 隐藏字典查询界面
			case HANDLER_HIDE_SEARCH_VIEW:
				dictBarView.setVisibility(View.GONE);
				break;
			case HANDLER_HIDE_MESSAGE_VIEW:
				hideView(textMessage);// 隐藏消息显示
				break;

			// 头部和尾部界面切换
			case HANDLER_SWITCH_SHOW_BAR_VIEW:
				// Toggles the top bar, bottom bar and lock button each by its own visibility; the
				// top bar's text is refreshed only when it appears. The play figures add the
				// running session, for example 20 min stored plus 5 min since startTime shows 25
				// min.
				if (topBarView.getVisibility() == View.GONE) {
					topBarView.setVisibility(View.VISIBLE);

					PlayerSettingsController psc = new PlayerSettingsController(PlayerVideo.this.getContext());
					long t = 0;
					if (startTime > 0)
						t = System.currentTimeMillis() - startTime;// 当前正在播放的时间
					textViewInfo.setText("持续观看:" + Util.getDurationString(psc.getPlayContinuedTime() + t) + "/"
							+ Util.getDurationString(psc.getPlayDayTime() + t));
					textViewTime.setText("时间:" + Util.getNowDate("HH:mm"));
					textViewLevel.setText("");
					topBarView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_top_in));
				} else {
					topBarView.setVisibility(View.GONE);
					topBarView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_top_out));
				}

				if (bottomBarView.getVisibility() == View.GONE) {
					bottomBarView.setVisibility(View.VISIBLE);
					bottomBarView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_bottom_in));
				} else {
					bottomBarView.setVisibility(View.GONE);
					bottomBarView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_bottom_out));
				}

				if (imageButtonLock.getVisibility() == View.GONE)
					imageButtonLock.setVisibility(View.VISIBLE);
				else
					imageButtonLock.setVisibility(View.GONE);
				break;

			// Hides both bars and the lock button unconditionally, with the exit animations.
			case HANDLER_HIDE_BAR_VIEW:
				// 隐藏头部和尾部界面
				topBarView.setVisibility(View.GONE);
				topBarView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_top_out));

				bottomBarView.setVisibility(View.GONE);
				bottomBarView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_bottom_out));

				imageButtonLock.setVisibility(View.GONE);
				break;

			// Shows both bars and the lock button without animation, refreshing the play figures
			// and clock the same way as the toggle case.
			case HANDLER_SHOW_BAR_VIEW:
				PlayerSettingsController psc = new PlayerSettingsController(PlayerVideo.this.getContext());
				long t = 0;
				if (startTime > 0)
					t = System.currentTimeMillis() - startTime;// 当前正在播放的时间
				textViewInfo.setText("持续观看:" + Util.getDurationString(psc.getPlayContinuedTime() + t) + "/"
						+ Util.getDurationString(psc.getPlayDayTime() + t));
				textViewTime.setText("时间:" + Util.getNowDate("HH:mm"));
				textViewLevel.setText("");
				topBarView.setVisibility(View.VISIBLE);
				bottomBarView.setVisibility(View.VISIBLE);
				imageButtonLock.setVisibility(View.VISIBLE);
				break;

			// 显示强制暂停
			case HANDLER_SHOW_ENFORCE_PAUSE_VIEW:
				showEnforcePauseView();
				break;

			// 显示提示信息
			case HANDLER_SHOW_MESSAGE_VIEW:
				// The 3-second hide timer is restarted for each notice, so a new message replaces
				// the old text and gets its full time on screen.
				Bundle bundle = msg.getData();
				if (bundle.getString(BUNDLE_MSG_TEXT_KEY) != null) {
					myHandler.removeCallbacks(hideMessageViewThread);
					myHandler.postDelayed(hideMessageViewThread, 1000 * 3l);
					textMessage.setText(bundle.getString(BUNDLE_MSG_TEXT_KEY));
					showView(textMessage);
				}
				break;

			default:
				break;
			}
			// The base Handler's handleMessage is still called after each case.
			super.handleMessage(msg);
		}
	}

	/**
	 * <p>
	 * 说明：发送文本消息
	 * </p>
	 * 
	 * @param text
	 *            :消息文本
	 */
	public void sendMessage(String text) {
		// Null or empty text is dropped. Posting through the handler gives player callbacks and
		// click handlers one display path for notices.
		if (text != null && text.length() > 0) {
			Message message = new Message();
			message.what = HANDLER_SHOW_MESSAGE_VIEW;
			Bundle bundle = new Bundle();
			bundle.putString(BUNDLE_MSG_TEXT_KEY, text);
			message.setData(bundle);
			myHandler.sendMessage(message);
		}
	}

	/**
	 * Bundle key that carries the notice text from sendMessage to the show-message case.
	 */
	private static final String BUNDLE_MSG_TEXT_KEY = "BUNDLE_MSG_TEXT_KEY";

}
