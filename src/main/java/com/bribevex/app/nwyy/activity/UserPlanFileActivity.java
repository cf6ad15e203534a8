/*
 * Shows the jpg images and plays the amr recordings saved for one study plan. request() reads a
 * plan id from the intent, loads the plan through TodayPlanData, and lists matching files from the
 * plan date's folder, oldest first. views holds one slot per image. Only the current page and its
 * neighbours get a decoded bitmap; the other slots stay null. The play, start, pause and stop
 * methods are synchronized on the activity and share mediaPlayer, seekTo and isPlay with a polling
 * Runnable. That Runnable reports progress through MyHandler, which makes the UI changes on the
 * handler's thread.
 */
package com.bribevex.app.nwyy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.bean.TodayPlanBean;
import com.bribevex.app.nwyy.data.TodayPlanData;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.UiUtil;
import com.alrelor.android.tools.util.Util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 查看用户学习计划文件
 */
public class UserPlanFileActivity extends MyActivity {
	/**
	 * 学习计划ID
	 */
	public final static String TODAY_PLAN_ID_KEY = "TodayPlanId";
	/**
	 * 视图ID
	 */
	private final static int IMAGE_ID = 0x9001;
	/**
	 * 显示
	 */
	private ViewPager viewPager = null;
	/**
	 * 显示日期
	 */
	private TextView textViewDate = null;
	/**
	 * 显示编号
	 */
	private TextView textViewNumber = null;
	/**
	 * 播放/暂停
	 */
	private Button buttonPlay = null;
	/**
	 * 下一个
	 */
	private Button buttonNext = null;
	/**
	 * 上一个
	 */
	private Button buttonPrev = null;
	/**
	 * seekBar
	 */
	private SeekBar seekBar1 = null;
	/**
	 * 当前位置
	 */
	private TextView textView1;
	/**
	 * 最大时间
	 */
	private TextView textView2;
	/**
	 * 当前媒体
	 */
	private TextView textView3;
	/**
	 * 图片文件列表
	 */
	private List<File> jpgFileList = null;
	/**
	 * 视图集合
	 */
	private ArrayList<View> views = new ArrayList<View>(0);
	/**
	 * 今日学习计划ID
	 */
	private long todayPlanId = 0;
	/**
	 * 媒体集合
	 */
	private List<File> amrFileList = null;
	/**
	 * 媒体播放器
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * 媒体文件
	 */
	private File mediaFile = null;
	/**
	 * 当前媒体文件序号
	 */
	private int currentMedia = 0;
	/**
	 * 是否在播放
	 */
	private boolean isPlay = false;
	/**
	 * 当前播放位置
	 */
	private int seekTo = 0;
	/**
	 * 刷新seekBar
	 */
	private final static int HANDLER_REFRESH_SEEKBAR = 0x1001;
	/**
	 * 显示播放按钮
	 */
	private final static int HANDLER_SHOW_PLAY_BUTTON = 0x1002;
	/**
	 * 显示暂停按钮
	 */
	private final static int HANDLER_SHOW_PAUSE_BUTTON = 0x1003;
	/**
	 * 消息处理器
	 */
	private MyHandler myHandler = new MyHandler();
	/**
	 * 检测播放线程
	 */
	private CheckPlayStatusThread checkPlayStatusThread = new CheckPlayStatusThread();

	/**
	 * init() must run first because the adapter and listeners below use the fields it fills.
	 * request() runs last, once the pager has its adapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_plan_file);
		// 初始化
		init();
		// 定义viewPager适配器
		final PagerAdapter pagerAdapter = new PagerAdapter() {
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			public int getCount() {
				return views.size();
			}

			// This only detaches the page; freeing the bitmap is left to destroyView().
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			// createView() does nothing if the slot already holds a view, so re-instantiating a
			// kept page does not decode the file again.
			public Object instantiateItem(View container, int position) {
				createView(position);
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}

			public void finishUpdate(View container) {
			}

			public void restoreState(Parcelable state, ClassLoader loader) {
			}

			public Parcelable saveState() {
				return null;
			}

			public void startUpdate(View container) {
			}

			// POSITION_NONE makes every notifyDataSetChanged() rebuild all pages, so slots
			// replaced or emptied in views are picked up.
			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		};
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Keeps a window of decoded images around the selected page. For example, with 5
			// images, selecting index 2 creates 1 and 3 and frees 0 and 4. On the last page the
			// window is left unchanged and only the labels are updated.
			@Override
			public void onPageSelected(int position) {
				if (jpgFileList == null || position >= jpgFileList.size()) {
					return;
				}
				if (position < jpgFileList.size() - 1) {
					createView(position + 1);
					createView(position - 1);
					destroyView(position + 2);
					destroyView(position - 2);
					pagerAdapter.notifyDataSetChanged();
				}
				textViewDate.setText(Util.getDate(jpgFileList.get(position)
						.lastModified(), "MM-dd HH:mm:ss"));
				textViewNumber.setText((position + 1) + "/"
						+ jpgFileList.size());
			}
		});
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			// If the player is playing, it jumps to the released position. Otherwise play(to)
			// resumes, or builds a new player, and starts from that point.
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				int to = arg0.getProgress();
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.seekTo(to);
				} else {
					play(to);
				}
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			}
		});
		buttonPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles playback; resuming uses seekTo, the position pause() saved.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					pause();
				} else {
					play(seekTo);
				}
			}
		});
		buttonPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// stop() nulls mediaPlayer, so play(0) builds a new player for the newly chosen
				// file. Moving back from index 0 wraps to the last file; with 3 files, 0 becomes
				// 2.
				stop();
				// 上一个
				if (amrFileList != null && amrFileList.size() > 0) {
					if (currentMedia == 0) {
						currentMedia = amrFileList.size() - 1;
					} else {
						currentMedia--;
					}
					mediaFile = amrFileList.get(currentMedia);
					play(0);
				}
			}
		});
		buttonNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Moving forward from the last index wraps to 0; with 3 files, 2 becomes 0.
				stop();
				// 下一个
				if (amrFileList != null && amrFileList.size() > 0) {
					if (currentMedia < amrFileList.size() - 1) {
						currentMedia++;
					} else {
						currentMedia = 0;
					}
					mediaFile = amrFileList.get(currentMedia);
					play(0);
				}
			}
		});
		// 请求数据
		request(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 请求数据
		request(intent);
	}

	@Override
	protected void onPause() {
		// Releasing the player here means returning to the screen starts audio again from 0.
		super.onPause();
		// 停止播放
		stop();
	}

	/**
	 * 请求数据
	 */
	private void request(Intent data) {
		// Runs on first launch and on every new intent. An intent without a positive id leaves the
		// current content unchanged.
		if (data != null) {
			// 获取学习计划ID
			todayPlanId = data.getLongExtra(TODAY_PLAN_ID_KEY, 0);
			if (todayPlanId > 0) {
				// 查询数据库
				TodayPlanData tpd = new TodayPlanData(this);
				// findById may give null; both file getters then return empty lists. The old
				// bitmaps are freed before jpgFileList is replaced, because destroyView() checks
				// positions against the list still in place.
				TodayPlanBean tpb = tpd.findById(todayPlanId);
				// 清理旧视图
				for (int i = 0; i < views.size(); i++) destroyView(i);
				views = new ArrayList<View>(0);
				// 获取计划文件
				jpgFileList = getPlanStudyJpgFiles(tpb);
				if (jpgFileList != null && jpgFileList.size() > 0) {
					// Null placeholders make views as long as jpgFileList, which the bounds checks
					// in createView() and destroyView() rely on.
					views = new ArrayList<View>(jpgFileList.size());
					// 填充views
					for (int i = 0; i < jpgFileList.size(); i++) views.add(null);
					// 绘制图片
					int current = Math.min(viewPager.getCurrentItem(),
							jpgFileList.size() - 1);
					// current is the pager's page clamped to the new last index. For example, page
					// 4 with 3 new images gives 2. Calls outside the range, such as -1 or 3, are
					// ignored by createView().
					createView(current - 1);
					createView(current);
					createView(current + 1);
					// 显示日期
					textViewDate.setText(Util.getDate(jpgFileList.get(current)
							.lastModified(), "MM-dd HH:mm:ss"));
					// 显示编号
					textViewNumber.setText((current + 1) + "/" + jpgFileList.size());
				}
				// Called even when no images were found, so the pager drops the old pages.
				viewPager.getAdapter().notifyDataSetChanged();
				// 语音文件
				amrFileList = getPlanStudyAmrFiles(tpb);
				// Selects the first recording and shows its time with a counter, e.g. "(1/4)".
				if (amrFileList != null && amrFileList.size() > 0) {
					mediaFile = amrFileList.get(0);
					currentMedia = 0;
					textView3.setText(Util.getDate(mediaFile.lastModified(),
							"MM-dd HH:mm:ss")
							+ "  ("
							+ (currentMedia + 1)
							+ "/"
							+ amrFileList.size()
							+ ")");
				} else {
					textView3.setText("没有录音文件!");
				}
			}
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		textViewDate = (TextView) this.findViewById(R.id.textViewDate);
		textViewNumber = (TextView) this.findViewById(R.id.textViewNumber);
		buttonPlay = (Button) this.findViewById(R.id.buttonPlay);
		buttonPrev = (Button) this.findViewById(R.id.buttonPrev);
		buttonNext = (Button) this.findViewById(R.id.buttonNext);
		seekBar1 = (SeekBar) this.findViewById(R.id.seekBar1);
		textView1 = (TextView) this.findViewById(R.id.textView1);
		textView2 = (TextView) this.findViewById(R.id.textView2);
		textView3 = (TextView) this.findViewById(R.id.textView3);
	}

	/**
	 * 创建视图
	 */
	private void createView(int position) {
		// Decodes the image only when the position is in range and its slot is empty, so repeated
		// neighbour calls are cheap.
		MLog.i("创建视图:" + position);
		if (position > -1 && jpgFileList != null
				&& position < jpgFileList.size() && position < views.size()
				&& views.get(position) == null) {
			ImageView imageView = new ImageView(this);
			// The fixed id lets destroyView() find the ImageView through findViewById on the
			// stored view.
			imageView.setId(IMAGE_ID);
			// 设置图片
			Bitmap bitmap = BitmapFactory.decodeFile(jpgFileList.get(position)
					.getPath());
			imageView.setImageBitmap(bitmap);
			// 添加
			views.set(position, imageView);
		}
	}

	/**
	 * 销毁视图
	 */
	private void destroyView(int position) {
		MLog.i("销毁视图:" + position);
		if (position > -1 && jpgFileList != null
				&& position < jpgFileList.size() && position < views.size()
				&& views.get(position) != null) {
			// Recycles the bitmap and empties the slot, so a later createView() decodes the file
			// again.
			ImageView imageView = (ImageView) views.get(position).findViewById(
					IMAGE_ID);
			// 清理
			if (imageView != null) {
				BitmapDrawable drawable = (BitmapDrawable) imageView
						.getDrawable();
				if (drawable != null && drawable.getBitmap() != null
						&& !drawable.getBitmap().isRecycled())
					drawable.getBitmap().recycle();
				imageView.setImageBitmap(null);
			}
			views.set(position, null);
		}
	}

	/**
	 * 从指定位置播放当前媒体文件
	 */
	@SuppressLint("NewApi")
	private synchronized void play(final int to) {
		// pause() runs first to save the current position and stop the polling loop. A data source
		// is set only when a new player is built. That player starts in onPrepared at the `to` of
		// the call that built it, and sets the seek bar's maximum to the duration. An existing
		// player is resumed with start(to).
		this.pause();
		if (mediaFile != null && mediaFile.exists()) {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							public void onPrepared(MediaPlayer mp) {
								MLog.i("准备完毕");
								start(to);
								seekBar1.setMax(mediaPlayer.getDuration());
								textView2.setText(Util.getTimeString(mediaPlayer
										.getDuration()));
							}
						});
				mediaPlayer
						.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
							@Override
							public void onBufferingUpdate(MediaPlayer mp, int arg1) {
							}
						});
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer arg0) {
								stop();
							}
						});
				// Exceptions from setting the source or preparing are only printed.
				try {
					MLog.i("音频文件地址:" + mediaFile.getPath());
					mediaPlayer.setDataSource(mediaFile.getPath());
					mediaPlayer.prepareAsync();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				start(to);
			}
		} else {
			// Shown when no file is selected or the file no longer exists.
			UiUtil.alert(this, "错误", android.R.drawable.ic_dialog_alert, "音频文件错误!",
					"确定", null);
		}
	}

	/**
	 * 开始
	 */
	private synchronized void start(int to) {
		// Seeks only when to is above 0. With 0, a new player starts at its beginning and a paused
		// one continues where it is. Each call starts a new Thread on the shared
		// checkPlayStatusThread instance.
		if (mediaPlayer != null) {
			if (to > 0) mediaPlayer.seekTo(to);
			MLog.i("博爱饭:" + to);
			mediaPlayer.start();
			myHandler.sendEmptyMessage(HANDLER_SHOW_PAUSE_BUTTON);
			new Thread(checkPlayStatusThread).start();
		}
	}

	/**
	 * 暂停
	 */
	private synchronized void pause() {
		// Sends the play-button message even when nothing was playing, so the button always ends
		// up showing "play".
		setStopInfo();
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		myHandler.sendEmptyMessage(HANDLER_SHOW_PLAY_BUTTON);
	}

	/**
	 * 停止播放
	 */
	private synchronized void stop() {
		// Releasing the player and setting it to null makes the next play() prepare the current
		// mediaFile from scratch. Resetting seekTo and refreshing the bar puts the progress back
		// at 0.
		setStopInfo();
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		seekTo = 0;
		myHandler.sendEmptyMessage(HANDLER_REFRESH_SEEKBAR);
		myHandler.sendEmptyMessage(HANDLER_SHOW_PLAY_BUTTON);
	}

	/**
	 * 停止检测并记录当前播放位置
	 */
	private void setStopInfo() {
		// Clears the loop flag first. The polling thread checks that flag while holding the
		// activity lock, so it exits on its next pass.
		checkPlayStatusThread.stop();
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			seekTo = mediaPlayer.getCurrentPosition();
		}
	}

	/**
	 * 获取绘图学习计划学习文件
	 */
	public static List<File> getPlanStudyJpgFiles(final TodayPlanBean tpb) {
		// Looks in workDir/STUDY_LOG_DATA/<planDate> for files named "<todayPlanId>_...jpg". They
		// are sorted by lastModified in ascending order. The result is never null; it is empty
		// when the plan, the folder or matching files are missing.
		List<File> list = new ArrayList<File>();
		if (tpb != null) {
			File planFile = new File(AppUtil.getWorkDir() + File.separator
					+ "STUDY_LOG_DATA" + File.separator + tpb.getPlanDate());
			if (planFile.exists()) {
				File[] fs = planFile.listFiles(new FileFilter() {
					@Override
					public boolean accept(File arg0) {
						return arg0.getName().startsWith(
								tpb.getTodayPlanId() + "_")
								&& arg0.getName().endsWith(".jpg");
					}
				});
				if (fs != null && fs.length > 0) {
					// The times are boxed to Long so compareTo gives ascending order without
					// subtracting longs.
					Arrays.sort(fs, new Comparator<Object>() {
						public int compare(Object arg0, Object arg1) {
							Long t0 = ((File) arg0).lastModified();
							Long t1 = ((File) arg1).lastModified();
							return t0.compareTo(t1);
						}
					});
					for (File f : fs) {
						list.add(f);
					}
					return list;
				}
			}
		}
		return list;
	}

	/**
	 * 获取绘图学习计划学习音频
	 */
	public static List<File> getPlanStudyAmrFiles(final TodayPlanBean tpb) {
		// Same folder and ordering as getPlanStudyJpgFiles(), but picks ".amr" recordings.
		List<File> list = new ArrayList<File>();
		if (tpb != null) {
			File planFile = new File(AppUtil.getWorkDir() + File.separator
					+ "STUDY_LOG_DATA" + File.separator + tpb.getPlanDate());
			if (planFile.exists()) {
				File[] fs = planFile.listFiles(new FileFilter() {
					@Override
					public boolean accept(File arg0) {
						return arg0.getName().startsWith(
								tpb.getTodayPlanId() + "_")
								&& arg0.getName().endsWith(".amr");
					}
				});
				if (fs != null && fs.length > 0) {
					Arrays.sort(fs, new Comparator<Object>() {
						public int compare(Object arg0, Object arg1) {
							Long t0 = ((File) arg0).lastModified();
							Long t1 = ((File) arg1).lastModified();
							return t0.compareTo(t1);
						}
					});
					for (File f : fs) {
						list.add(f);
					}
					return list;
				}
			}
		}
		return list;
	}

	/**
	 * 处理器
	 */
	private class MyHandler extends Handler {
		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// The polling thread never touches views directly; it only sends these codes, and the
			// changes run here on the thread that created the handler.
			switch (msg.what) {
			case HANDLER_REFRESH_SEEKBAR:
				seekBar1.setProgress(seekTo);
				textView1.setText(Util.getTimeString(seekTo));
				break;
			case HANDLER_SHOW_PLAY_BUTTON:
				buttonPlay
						.setBackgroundResource(R.drawable.selector_media_play_bg);
				break;
			case HANDLER_SHOW_PAUSE_BUTTON:
				buttonPlay
						.setBackgroundResource(R.drawable.selector_media_pause_bg);
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 检测播放状态线程
	 */
	private class CheckPlayStatusThread implements Runnable {
		/**
		 * A single instance is shared by every thread that start() launches. run() sets the flag
		 * back to true, and stop() clears it.
		 */
		boolean check = true;

		public void run() {
			check = true;
			// Every 10 ms, under the activity lock, it copies the play position into seekTo for
			// the bar. isPlay records the last state that was reported, so the button message is
			// sent once per change and not on every pass.
			while (check) {
				synchronized (UserPlanFileActivity.this) {
					if (!check) {
						break;
					}
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						seekTo = mediaPlayer.getCurrentPosition();
						myHandler.sendEmptyMessage(HANDLER_REFRESH_SEEKBAR);
						if (!isPlay) {
							myHandler.sendEmptyMessage(HANDLER_SHOW_PAUSE_BUTTON);
							isPlay = true;
						}
					} else {
						if (isPlay) {
							myHandler.sendEmptyMessage(HANDLER_SHOW_PLAY_BUTTON);
							isPlay = false;
						}
					}
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void stop() {
			check = false;
		}
	}
}
