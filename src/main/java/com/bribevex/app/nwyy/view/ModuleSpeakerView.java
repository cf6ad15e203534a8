/*
 * An Android audio-book player view that lists books as groups and their media files as children
 * in an expandable list. It plays a chosen file through MyMediaPlayer, and on each file's
 * completion it moves on according to the loop mode. open() loads the books, and a child click or
 * the play button leads through playMediaBook to playMediaFile, which builds a new player and its
 * listener. Player callbacks and the sleep timer store values in shared fields (seekTo, runtime,
 * playBookId, playMediaId) and post message codes to MyHandler, which updates the widgets. When a
 * playback session stops, it is written to the study log and added to today's plan for that book.
 */
package com.bribevex.app.nwyy.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.activity.ManagerActivity;
import com.bribevex.app.nwyy.bean.BookBean;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.bean.StudyLogBean;
import com.bribevex.app.nwyy.bean.TodayPlanBean;
import com.bribevex.app.nwyy.data.BookData;
import com.bribevex.app.nwyy.data.MediaData;
import com.bribevex.app.nwyy.data.StudyLogData;
import com.bribevex.app.nwyy.data.TodayPlanData;
import com.alrelor.android.tools.media.BookAbstractService;
import com.alrelor.android.tools.media.MediaFileAbstractService;
import com.alrelor.android.tools.media.MyMediaPlayer;
import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ModuleSpeakerView extends FrameView {

	public final static int ID = 8970253;

	public final static String PARAMS_KEY_BOOK_ID = "BookId";
	public final static String PARAMS_KEY_MEDIA_ID = "MediaId";

	/**
	 * Message codes dispatched by MyHandler; the player listener and the sleep Timer send these so
	 * widget changes run on the handler's thread rather than inside the callback or the timer
	 * thread.
	 */
	private static final int HANDLER_REFRESH_VIEW = 0x1001;
	private static final int HANDLER_SHOW_PROGRESSBAR = 0x1002;
	private static final int HANDLER_HIDE_PROGRESSBAR = 0x1003;
	private static final int HANDLER_REFRESH_SEEKBAR = 0x1004;
	private static final int HANDLER_SHOW_PLAY_BUTTON = 0x1005;
	private static final int HANDLER_SHOW_PAUSE_BUTTON = 0x1006;
	private static final int HANDLER_REFRESH_SLEEP_TIME = 0x1007;
	private static final int HANDLER_SHOW_SLEEPING_POPUP = 0x1008;
	private static final int HANDLER_SHOW_NULL_TOAST = 0x1009;
	private static final int HANDLER_HIDE_NULL_TOAST = 0x100a;

	private Button buttonToast = null;
	private RelativeLayout relativeLayoutToast = null;
	private ExpandableListView expandableListView1;
	private ProgressBar progressBar1 = null;
	private SeekBar seekBar1 = null;
	private TextView textViewPostime;
	private TextView textViewCnttime = null;
	public ImageButton imageButtonPlay;
	public ImageButton imageButtonBackward;
	public ImageButton imageButtonForward;
	public ImageButton imageButtonPlayModel;
	public ImageButton imageButtonSleep = null;

	private MyHandler myHandler = new MyHandler();

	private MyMediaPlayer myMediaPlayer = null;

	/**
	 * Written by onPlaying and read when HANDLER_REFRESH_SEEKBAR is handled, so it carries the
	 * latest position from the callback to the seek bar.
	 */
	private int seekTo = 0; // 当前播放位置（毫秒）
	/**
	 * Ten seconds in milliseconds; the seek bar max is set to the track duration, so progress
	 * units are milliseconds too.
	 */
	private int seekStep = 10 * 1000;
	/**
	 * Set in onStart and reset to -1 in onStop; a value of -1 means no session is being timed and
	 * nothing gets logged.
	 */
	private long startTime = -1; // 播放开始的时间戳

	/**
	 * Compared against each group's book id to choose which group shows the play or pause icon,
	 * and used by loop mode 2 to find the next book.
	 */
	private long playBookId = -1; // 正在播放的书籍ID
	/**
	 * Compared against child media ids to colour the current child and to find its position when
	 * choosing the next file.
	 */
	private long playMediaId = -1; // 正在播放的媒体ID
	/**
	 * The loop button only cycles 1, 2, 3 and back to 1, so 0 is never set from the button,
	 * although playNextMediaFile still tests for it.
	 */
	private int loopType = 1; // 循环播放的规则 0：不循环播放 ， 1:本书里循环播放 ， 2：所有书籍循环播放 3：单曲循环
	/**
	 * Stays null until open() finds books; its indices are the group positions of the expandable
	 * list.
	 */
	private List<BookAbstractService> allBookList = null;
	/**
	 * Replaced by playMediaBook each time a book is chosen; playNextMediaFile searches it for
	 * playMediaId.
	 */
	private List<MediaFileAbstractService> playMediaFileList = null; // 当前播放的书籍的媒体文件列表
	private MediaExpandableListAdapter mediaAdapter = null;

	// 定时关闭的控件
	private PopupWindow popupWindow = null;
	private TextView textViewSleepTime = null;
	private Timer timer = null;
	/**
	 * Seconds left on the sleep countdown; the Timer thread decrements it and the handler reads it
	 * to redraw the remaining time.
	 */
	private long runtime = 0;

	private AndroidUtil androidUtil = new AndroidUtil(getContext());

	public ModuleSpeakerView(Activity activity) {
		super(activity);
		init();
	}

	private void init() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the layout straight into this view, so the findViewById calls below look inside
		// it.
		li.inflate(R.layout.module_speaker, this);

		buttonToast = (Button) findViewById(R.id.buttonToast);
		relativeLayoutToast = (RelativeLayout) findViewById(R.id.relativeLayoutToast);
		expandableListView1 = (ExpandableListView) findViewById(R.id.listView1);

		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		textViewPostime = (TextView) findViewById(R.id.textViewPostime);
		textViewCnttime = (TextView) findViewById(R.id.textViewCnttime);
		imageButtonPlay = (ImageButton) findViewById(R.id.imageButtonPlay);
		imageButtonBackward = (ImageButton) findViewById(R.id.imageButtonBackward);
		imageButtonForward = (ImageButton) findViewById(R.id.imageButtonForward);
		imageButtonPlayModel = (ImageButton) findViewById(R.id.imageButtonPlayModel);
		imageButtonSleep = (ImageButton) findViewById(R.id.imageButtonSleep);

		/* Button buttonToast 选择有声读物 */
		buttonToast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens ManagerActivity on its courseware view and then finishes the current
				// activity, so this screen closes.
				Intent intent = new Intent(getContext(), ManagerActivity.class);
				intent.putExtra(ManagerActivity.PARAMS_VIEW_TYPE, ManagerActivity.VIEW_TYPE_COURSEWARE);
				getContext().startActivity(intent);
				activity.finish();
			}
		});

		/* ImageButton imageButtonPlay 播放、暂停 */
		imageButtonPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the existing player; with no player yet, playDefault picks the last
				// opened media or else the first book.
				if (myMediaPlayer != null) {
					if (myMediaPlayer.isPlay()) {
						myMediaPlayer.pause();
					} else {
						myMediaPlayer.play();
					}
				} else {
					playDefault();
				}
			}
		});

		/* ImageButton imageButtonBackward 后退 */
		imageButtonBackward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// SeekBar.setProgress clamps to the range 0 to max, so stepping back 10 s from 4 s
				// lands on 0, and the player seeks to the clamped value.
				seekBar1.setProgress(seekBar1.getProgress() - seekStep);
				if (myMediaPlayer != null) {
					myMediaPlayer.seekTo(seekBar1.getProgress());
				}
			}
		});

		/* ImageButton imageButtonForward 前进 */
		imageButtonForward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clamped at the seek bar max, so a forward step near the end seeks to the
				// duration rather than past it.
				seekBar1.setProgress(seekBar1.getProgress() + seekStep);
				if (myMediaPlayer != null) {
					myMediaPlayer.seekTo(seekBar1.getProgress());
				}
			}
		});

		/* ImageButton imageButtonSleep 休眠 */
		imageButtonSleep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectSleepMode();
			}
		});
		/* ImageButton imageButtonPlayModel 循环模式 */
		imageButtonPlayModel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MLog.i(">>>>>>>>>>>>>>>:" + loopType);
				// Cycles the mode: 3 goes back to 1, and 1 or 2 go up by one, so from 1 a click
				// gives 2.
				if (loopType >= 3) {
					loopType = 1;
				} else {
					loopType++;
				}
				switch (loopType) {
				case 1:
					Toast.makeText(getContext(), "单本书籍里循环", Toast.LENGTH_SHORT).show();
					imageButtonPlayModel.setImageResource(R.drawable.selector_player_loop_book);
					break;
				case 2:
					Toast.makeText(getContext(), "所有书籍里循环", Toast.LENGTH_SHORT).show();
					imageButtonPlayModel.setImageResource(R.drawable.selector_player_loop_all);
					break;
				case 3:
					Toast.makeText(getContext(), "单曲循环", Toast.LENGTH_SHORT).show();
					imageButtonPlayModel.setImageResource(R.drawable.selector_player_loop_current);
					break;
				default:
					break;
				}
			}
		});

		// Only a finished drag seeks the player; onProgressChanged does nothing, so playback keeps
		// its position while the thumb is moving.
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (myMediaPlayer != null) {
					myMediaPlayer.seekTo(seekBar.getProgress());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		mediaAdapter = new MediaExpandableListAdapter();
		// A cache colour hint of 0 is transparent.
		expandableListView1.setCacheColorHint(0);
		expandableListView1.setAdapter(mediaAdapter);
		// Places the group expand indicator in the rightmost 80 pixels of the display width.
		expandableListView1.setIndicatorBounds(androidUtil.getDisplayWidth() - 80, androidUtil.getDisplayWidth());
		expandableListView1.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
				// Plays the clicked file's book with that file's id; because first is false, the
				// book's last opened media is played if the id is not found.
				playMediaBook(allBookList.get(groupPosition), allBookList.get(groupPosition).getMediaFileList().get(childPosition).getMediaId(), false);
				return false;
			}
		});

	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	public void showType(int type) {
	}

	@Override
	public boolean onBackKey() {
		return false;
	}

	@Override
	public boolean onDestroy() {
		if (myMediaPlayer != null) {
			myMediaPlayer.release();
		}
		return true;
	}

	/**
	 * Loads every book with sound under parentId, refreshes the list, then expands the group whose
	 * id is bookId, or group 0 when bookId is not positive.
	 */
	public void open(final long parentId, final long bookId) {
		// The old player is released before the list is rebuilt.
		if (myMediaPlayer != null) {
			myMediaPlayer.release();
		}
		// Both progress bar messages go to the same handler and are handled in the order sent.
		myHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESSBAR);
		if (allBookList != null) {
			allBookList.clear();
		}
		BookData bookData = new BookData(getContext());
		final List<BookBean> allRxjBookList = bookData.findAllBySoundAndParentId(parentId);
		// When the query returns nothing, allBookList stays null or keeps the list cleared above,
		// so the empty-list message is shown further down.
		if (allRxjBookList != null && allRxjBookList.size() > 0) {
			allBookList = new ArrayList<BookAbstractService>(allRxjBookList.size());
			for (BookBean bb : allRxjBookList) {
				allBookList.add(bb.getBookAbstractService(getContext()));
			}
		}
		myHandler.sendEmptyMessage(HANDLER_HIDE_PROGRESSBAR);
		mediaAdapter.refresh();

		if (bookId > 0) {
			// The 200 ms delay gives the adapter refresh, which is itself only posted as a
			// message, time to run before groups are expanded or collapsed.
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; allBookList != null && i < allBookList.size(); i++) {
						if (allBookList.get(i).getBookId() == bookId) {
							expandableListView1.expandGroup(i);
						} else {
							expandableListView1.collapseGroup(i);
						}
					}
				}
			}, 200);
		} else {
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					expandableListView1.expandGroup(0);
				}
			}, 200);
		}
		// Switches between the book list and the "no books" panel with its button.
		if (allBookList != null && allBookList.size() > 0) {
			myHandler.sendEmptyMessage(HANDLER_HIDE_NULL_TOAST);
		} else {
			myHandler.sendEmptyMessage(HANDLER_SHOW_NULL_TOAST);
		}
	}

	private void selectSleepMode() {

		// Offers three auto-off delays, which are turned into seconds below, for example 10
		// minutes becomes 600.
		Dialog alertDialog = (Dialog) new AlertDialog.Builder(getContext()).setTitle("自动关闭").setItems(new String[] { "10分钟后", "30分钟后", "1个小时后" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int num = 0;
				switch (which) {
				case 0:
					num = 10 * 60;
					break;

				case 1:
					num = 30 * 60;
					break;

				case 2:
					num = 60 * 60;
					break;
				}
				// An index outside 0 to 2 leaves num at 0; the Cancel button has its own listener
				// and never gets here.
				showSleepPopup(num);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create();
		alertDialog.show();
	}

	/**
	 * Starts playback if needed, shows a full-screen countdown popup and restarts the one-second
	 * Timer with st seconds.
	 */
	private void showSleepPopup(long st) {
		// Only one popup is kept; a popup that is still showing from an earlier choice is closed
		// first.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// The countdown is meant to run over active playback, so a stopped or paused player is
		// started here.
		if (myMediaPlayer == null) {
			playDefault();
		} else if (!myMediaPlayer.isPlay()) {
			myMediaPlayer.play();
		}
		LayoutInflater cw = LayoutInflater.from(getContext());
		View popupView = cw.inflate(R.layout.popup_sleeping, null);
		// The popup is the size of the display and focusable.
		popupWindow = new PopupWindow(popupView, androidUtil.getDisplayWidth(), androidUtil.getDisplayHeight(), true);

		RelativeLayout relativeLayout1 = (RelativeLayout) popupView.findViewById(R.id.relativeLayout1);
		textViewSleepTime = (TextView) popupView.findViewById(R.id.textView1);
		Button button1 = (Button) popupView.findViewById(R.id.button1);

		relativeLayout1.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
				}
				return false;
			}
		});
		// Cancelling stops the countdown and closes the popup without pausing playback.
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				popupWindow.dismiss();
			}
		});
		runtime = st;
		// Any earlier countdown is cancelled so that only one Timer decrements runtime.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// 每秒倒计时一次，到时暂停播放
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				runtime--;
				myHandler.sendEmptyMessage(HANDLER_REFRESH_SLEEP_TIME);
				// At zero the sleeping message is posted and playback is paused from the timer
				// thread; the handler then cancels the Timer in showSleeping.
				if (runtime < 1) {
					myHandler.sendEmptyMessage(HANDLER_SHOW_SLEEPING_POPUP);
					if (myMediaPlayer != null) {
						if (myMediaPlayer.isPlay()) {
							myMediaPlayer.pause();
						}
					}
				}
			}
		}, 0, 1000);
		popupWindow.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Cancels the Timer so ticks stop, and if the popup is still open turns it into a
	 * stopped-playback notice that closes on any tap of its layout.
	 */
	private void showSleeping() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			textViewSleepTime.setText("");
			View view = popupWindow.getContentView();
			RelativeLayout relativeLayout1 = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
			TextView textView = (TextView) view.findViewById(R.id.textView2);
			Button button1 = (Button) view.findViewById(R.id.button1);
			ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
			// The cancel button is hidden because the countdown is already over; tapping anywhere
			// on the layout now closes the popup.
			button1.setVisibility(View.GONE);
			imageView1.setVisibility(View.VISIBLE);
			textView.setText("音乐已经停止,该睡觉了...");
			relativeLayout1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();

				}
			});
		}
	}

	private void playDefault() {
		// Prefers the most recently opened media stored in MediaData, resolved to its book; if
		// either lookup fails, it falls back to the first file of the first loaded book.
		MediaBean mediaBean = new MediaData(getContext()).findLastOpenVideo();
		if (mediaBean != null) {
			BookBean bb = new BookData(getContext()).find(mediaBean.getBookId());
			if (bb != null) {
				playMediaBook(bb.getBookAbstractService(getContext()), mediaBean.getMediaId(), false);
				return;
			}
		}
		if (allBookList != null && allBookList.size() > 0) {
			// Media id 0 skips the id search, and first = true picks the book's first file.
			playMediaBook(allBookList.get(0), 0, true);
		}
	}

	/**
	 * Makes bas the current book and picks which of its files to play: the file with mediaId if it
	 * exists, otherwise the first file when first is true, else the book's last opened media.
	 */
	private void playMediaBook(BookAbstractService bas, long mediaId, boolean first) {
		if (bas != null) {
			playBookId = bas.getBookId();
			playMediaFileList = bas.getMediaFileList();
			// Ids of 0 or below are never searched for, which is how callers ask for the default
			// file.
			if (mediaId > 0) {
				for (int i = 0; playMediaFileList != null && i < playMediaFileList.size(); i++) {
					if (playMediaFileList.get(i).getMediaId() == mediaId) {
						playMediaFile(playMediaFileList.get(i));
						return;
					}
				}
			}
			if (first) {
				// With an empty or null file list this passes null, and playMediaFile then does
				// nothing.
				playMediaFile(playMediaFileList != null && !playMediaFileList.isEmpty() ? playMediaFileList.get(0) : null);
			} else {
				playMediaFile(bas.getLastOpenMedia());
			}
		}
	}

	/**
	 * Replaces any current player with a new one for mfas, wires its callbacks to the view, and
	 * starts playback; a null mfas changes nothing.
	 */
	private void playMediaFile(final MediaFileAbstractService mfas) {
		if (mfas != null) {
			progressBar1.setVisibility(View.VISIBLE);
			playMediaId = mfas.getMediaId();
			if (myMediaPlayer != null) {
				// The old player is released and cleared before the new one is created, so only
				// one player is held at a time.
				myMediaPlayer.release();
				myMediaPlayer = null;
			}
			myMediaPlayer = new MyMediaPlayer(getContext(), mfas);
			myMediaPlayer.setMediaPlayerListener(new MyMediaPlayer.MediaPlayerListener() {

				@Override
				public void onSeekComplete(MediaPlayer mp, int seek) {
				}

				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				}

				@Override
				public void onRelease() {
				}

				@Override
				public boolean onStartReady(MediaPlayer mp) {
					return true;
				}

				@Override
				public void onStart(MediaPlayer mp) {
					startTime = System.currentTimeMillis();
				}

				@Override
				public void onPrepared(MediaPlayer mp, int duration, int typeDataSource) {
					progressBar1.setVisibility(View.GONE);
					// The seek bar range becomes the duration in milliseconds; when typeDataSource
					// is 1 the buffered bar is shown full, and otherwise it starts empty and grows
					// in onBufferingUpdate.
					seekBar1.setMax(duration);
					if (typeDataSource == 1) {
						seekBar1.setSecondaryProgress(seekBar1.getMax());
					} else {
						seekBar1.setSecondaryProgress(0);
					}
					textViewCnttime.setText(Util.getTimeString(duration));
				}

				@Override
				public void onPlaying(MediaPlayer mp, int seek) {
					// The position is passed through the seekTo field and a message, so the seek
					// bar and time label are updated on the handler's thread.
					seekTo = seek;
					myHandler.sendEmptyMessage(HANDLER_REFRESH_SEEKBAR);
				}

				@Override
				public void onPlayChange(MediaPlayer mp, boolean isPlay) {
					// Refreshes the list so the current book's icon follows the new play state,
					// then swaps the play/pause button image.
					myHandler.sendEmptyMessage(HANDLER_REFRESH_VIEW);
					if (isPlay) {
						myHandler.sendEmptyMessage(HANDLER_SHOW_PAUSE_BUTTON);
					} else {
						myHandler.sendEmptyMessage(HANDLER_SHOW_PLAY_BUTTON);
					}
				}

				@Override
				public void onPause(MediaPlayer mp) {

				}

				@Override
				public boolean onChecking(MediaPlayer mp, final long sleepTime) {
					return true;
				}

				@Override
				public void onError(Exception e) {
					myHandler.sendEmptyMessage(HANDLER_HIDE_PROGRESSBAR);
				}

				@Override
				public void onCompletion(MediaPlayer mp) {
					// On completion the next file is chosen according to loopType.
					playNextMediaFile();
				}

				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					// Turns a buffer percentage into seek-bar units; with max 300000 ms and 40
					// percent the secondary progress is 120000.
					seekBar1.setSecondaryProgress((int) ((float) seekBar1.getMax() * ((float) percent / 100f)));
				}

				@Override
				public void onInfo(MediaPlayer mp, int what, int extra) {
					if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
						MLog.i("暂停播放等待缓冲更多数据");
						progressBar1.setVisibility(View.VISIBLE);
					} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
						MLog.i("继续播放");
						progressBar1.setVisibility(View.GONE);
					}
				}

				@Override
				public void onStop(MediaPlayer mp) {
					// Logs the session only if it lasted more than 10 s and less than 3 hours
					// (10800 s); for example, a stop 95 s after start gives playTime 95, which is
					// logged.
					if (startTime > 0) {
						int playTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
						if (playTime > 10 && playTime < 3 * 60 * 60) {
							StudyLogBean studyLogBean = new StudyLogBean();
							studyLogBean.setBookId(mfas.getBookId());
							studyLogBean.setMediaId(mfas.getMediaId());
							studyLogBean.setMediaNo(mfas.getFileFlag());
							studyLogBean.setTitle(mfas.getTitle());
							// Start and end times are stored in seconds, but createTime keeps the
							// millisecond start time.
							studyLogBean.setStaTime(startTime / 1000);
							studyLogBean.setEndTime(System.currentTimeMillis() / 1000);
							studyLogBean.setStudyTimes(playTime);
							studyLogBean.setCreateTime(startTime);
							studyLogBean.setCreateDate(Util.getDateInt(startTime));
							studyLogBean.setStudyType(StudyLogBean.TYPE_SPEAKER); // 听音频
							new StudyLogData(getContext()).insert(studyLogBean);
							TodayPlanData tpd = new TodayPlanData(getContext());
							TodayPlanBean tpb = tpd.findTodayByBookIdAndType(mfas.getBookId(), 2, 0);
							if (tpb != null) {
								// With no planned cost the time is only added up; a total strictly
								// above the cost gives 100 percent and status 1; otherwise
								// progress is the ratio, for example 450 of 1800 gives 25.
								if (tpb.getPlanCostTimes() == 0) {
									tpb.setPlanTimes(tpb.getPlanTimes() + playTime);
								} else if (tpb.getPlanTimes() + playTime > tpb.getPlanCostTimes()) {
									tpb.setPlanTimes(tpb.getPlanTimes() + playTime);
									tpb.setPlanTotalProgress(100);
									tpb.setPlanStatus(1);
								} else {
									tpb.setPlanTimes(tpb.getPlanTimes() + playTime);
									tpb.setPlanTotalProgress((int) ((float) tpb.getPlanTimes() / (float) tpb.getPlanCostTimes() * 100f));
								}
								MLog.i(tpb);
								tpd.update(tpb);
							} else {
								MLog.i("今天没有该音频的任务!");
							}
						}
						// Clearing startTime stops a repeated onStop from logging the same session
						// twice.
						startTime = -1;
					}
				}
			});
			myMediaPlayer.play();
		}

	}

	/**
	 * Chooses what plays after a file ends: mode 1 goes to the next file in the book and wraps to
	 * its first file, mode 2 goes on into the next book and wraps to the first book, and mode 3
	 * replays the same player.
	 */
	private void playNextMediaFile() {
		if (loopType > 0) {
			if (loopType == 1) {
				// If playMediaId is not in the list, the loop finds nothing and no next file is
				// started.
				for (int i = 0; playMediaFileList != null && i < playMediaFileList.size(); i++) {
					if (playMediaFileList.get(i).getMediaId() == playMediaId) {
						if (i + 1 < playMediaFileList.size()) {
							playMediaFile(playMediaFileList.get(i + 1));
							return;
						} else {
							playMediaFile(playMediaFileList.get(0));
							return;
						}
					}
				}
			} else if (loopType == 2) {
				for (int i = 0; playMediaFileList != null && i < playMediaFileList.size(); i++) {
					if (playMediaFileList.get(i).getMediaId() == playMediaId) {
						if (i + 1 < playMediaFileList.size()) {
							playMediaFile(playMediaFileList.get(i + 1));
							return;
						} else {
							// At the last file of the book, mode 2 starts the first file of the
							// following book, or of book 0 after the last book.
							for (int j = 0; allBookList != null && j < allBookList.size(); j++) {
								if (allBookList.get(j).getBookId() == playBookId) {
									if (j + 1 < allBookList.size()) {
										playMediaBook(allBookList.get(j + 1), 0, true);
										return;
									} else {
										playMediaBook(allBookList.get(0), 0, true);
										return;
									}
								}
							}
							return;
						}
					}
				}
			} else if (loopType == 3) {
				// Single-file repeat reuses the existing player instead of building a new one.
				myMediaPlayer.play();
			}
		}

	}

	/**
	 * Groups are the entries of allBookList and children are each book's media files; refresh()
	 * posts a message so notifyDataSetChanged runs on this adapter's handler.
	 */
	private class MediaExpandableListAdapter extends BaseExpandableListAdapter {
		private Handler handler = null;

		public MediaExpandableListAdapter() {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					notifyDataSetChanged();
					super.handleMessage(msg);
				}
			};
		}

		public void refresh() {
			handler.sendMessage(new Message());
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the position itself rather than a media object; views look up the data in
			// allBookList directly.
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// A new child row is inflated on every call and convertView is not reused.
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View view = inflater.inflate(R.layout.item_list_speaker_media_file, null);
			TextView textViewBoookTitle = (TextView) view.findViewById(R.id.textViewBoookTitle);

			MediaFileAbstractService mfas = allBookList.get(groupPosition).getMediaFileList().get(childPosition);
			textViewBoookTitle.setText(mfas.getTitle());
			// Only the child whose id equals playMediaId gets the highlight colour.
			if (mfas.getMediaId() == playMediaId) {
				textViewBoookTitle.setTextColor(0xFFA6E029);
			} else {
				textViewBoookTitle.setTextColor(0xee333333);
			}
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns 0 for any missing list, out-of-range group or null file list, so the view
			// never asks for children that are not there.
			return allBookList != null && groupPosition < allBookList.size() && allBookList.get(groupPosition) != null && allBookList.get(groupPosition).getMediaFileList() != null ? allBookList.get(groupPosition).getMediaFileList().size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return allBookList != null ? allBookList.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			// A recycled view is reused only when it carries a HolderView tag; otherwise the row
			// is inflated and tagged.
			if (convertView == null || convertView.getTag() == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.item_list_speaker_book, null);
				holderView = new HolderView();
				holderView.textView1 = (TextView) convertView.findViewById(R.id.textView1);
				holderView.textView2 = (TextView) convertView.findViewById(R.id.textView2);
				holderView.textView3 = (TextView) convertView.findViewById(R.id.textView3);
				holderView.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}

			BookAbstractService bas = allBookList.get(groupPosition);
			// Group numbers are shown counting from 1.
			holderView.textView1.setText(Integer.toString(groupPosition + 1));
			holderView.textView2.setText(bas.getTitle());
			holderView.textView3.setText(bas.getComment());
			// Only the current book shows the state icon, with the play image while the player is
			// playing and the pause image otherwise.
			if (bas.getBookId() == playBookId) {
				if (myMediaPlayer != null && myMediaPlayer.isPlay()) {
					holderView.imageView1.setImageResource(R.drawable.list_play_state);
				} else {
					holderView.imageView1.setImageResource(R.drawable.list_pause_state);
				}
				holderView.imageView1.setVisibility(View.VISIBLE);
			} else {
				holderView.imageView1.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Caches the group row's views in the row tag so that recycled rows skip findViewById.
	 */
	private static class HolderView {
		public TextView textView1 = null;
		public TextView textView2 = null;
		public TextView textView3 = null;
		public ImageView imageView1 = null;
	}

	/**
	 * Handles the message codes above on the thread that created it, and is the one place where
	 * timer and player updates reach the widgets.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_HIDE_NULL_TOAST:
				showLeftListView();
				relativeLayoutToast.setVisibility(View.GONE);
				break;
			case HANDLER_SHOW_NULL_TOAST:
				hideLeftListView();
				relativeLayoutToast.setVisibility(View.VISIBLE);
				break;
			case HANDLER_REFRESH_VIEW:
				if (mediaAdapter != null) {
					mediaAdapter.refresh();
				}
				break;
			case HANDLER_SHOW_PROGRESSBAR:
				progressBar1.setVisibility(View.VISIBLE);
				break;
			case HANDLER_HIDE_PROGRESSBAR:
				progressBar1.setVisibility(View.GONE);
				break;
			case HANDLER_REFRESH_SEEKBAR:
				seekBar1.setProgress(seekTo);
				textViewPostime.setText(Util.getTimeString(seekTo));
				break;
			case HANDLER_SHOW_PLAY_BUTTON:
				imageButtonPlay.setImageResource(R.drawable.selector_player_btn_play);
				break;
			case HANDLER_SHOW_PAUSE_BUTTON:
				imageButtonPlay.setImageResource(R.drawable.selector_player_btn_pause);
				break;
			case HANDLER_REFRESH_SLEEP_TIME:
				// runtime is in seconds, so it is multiplied by 1000 to get milliseconds for
				// getTimeString.
				textViewSleepTime.setText(Util.getTimeString(runtime * 1000));
				break;
			case HANDLER_SHOW_SLEEPING_POPUP:
				showSleeping();
				break;
			default:
				break;
			}
		}
	}
}
