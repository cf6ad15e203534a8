/*
 * Shows an enforced rest screen over a small player: either a countdown until playback may go on
 * or, for any type other than SLEEP_TYPE_PAUSE, a notice that the day's playing time is used up.
 * Play, seek and progress controls on the same screen drive a MyMediaPlayer. The caller sets
 * setSleepParams and setMediaFile, then makes the view visible, which starts the countdown in
 * loadData. A Timer thread and the player's callbacks only update sleepTime or seekTo and post
 * message codes to MyHandler, which changes the widgets. Closing or continuing releases the player
 * before the caller's listener runs.
 */
package com.alrelor.android.tools.view.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.controller.PlayerSettingsController;
import com.alrelor.android.tools.media.MediaFileAbstractService;
import com.alrelor.android.tools.media.MyMediaPlayer;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerEnforcePauseView extends RelativeLayout {
	/**
	 * Message codes handled by MyHandler; the values only need to differ from each other.
	 */
	private static final int HANDLER_REFRESH_SLEEP_TIME=4097;
	private static final int HANDLER_REFRESH_SEEKBAR=4099;
	private static final int HANDLER_SHOW_START_BUTTON=4098; 
	private static final int HANDLER_SHOW_PLAY_BUTTON=4100;
	private static final int HANDLER_SHOW_PAUSE_BUTTON=4101;
	/**
	 * With SLEEP_TYPE_PAUSE a countdown runs; any other type shows the stop notice.
	 */
	public static final int SLEEP_TYPE_PAUSE=1;
	public static final int SLEEP_TYPE_STOP=2;
	
	public static final int ID = 8974340;
	public ImageButton imageButtonClose = null;
	private TextView textView1 = null;
	private TextView textView2 = null;
	public Button button1 = null;
	public ImageButton imageButtonFileList = null;
	
	private SeekBar seekBar1=null;
	private TextView textViewPostime = null;
	private TextView textViewCnttime = null;
	public ImageButton imageButtonPlay = null;
	public ImageButton imageButtonBackward = null;
	public ImageButton imageButtonForward = null;
	public ImageButton imageButtonPlayModel = null;
	
	private int sleepType = 0;
	/**
	 * Remaining rest in milliseconds, recomputed from endTimeMillis on each showing and lowered by
	 * the timer thread.
	 */
	private long sleepTime=0;
	/**
	 * Wall-clock moment the rest ends, as read from or written to PlayerSettingsController.
	 */
	private long endTimeMillis = 0;
    private Timer timer = null;
    
    private MediaFileAbstractService mfas = null;
    private MyMediaPlayer myMediaPlayer = null;
    private int seekTo = 0;
    /**
     * Seek jump in milliseconds, applied to seek bar progress, which uses the same scale as the
     * duration passed to onPrepared.
     */
    private int seekStep = 10*1000;
	
    /**
     * Created during field initialization, so it delivers messages on the thread that builds the
     * view.
     */
    private MyHandler myHandler = new MyHandler();
    
	public PlayerEnforcePauseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlayerEnforcePauseView(Context context) {
		super(context);
		init();
	}
	
	public PlayerEnforcePauseView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Each time the view becomes visible the countdown restarts from the stored end time.
		if(visibility==View.VISIBLE){
			loadData();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}
	
	private void loadData(){
		button1.setVisibility(View.GONE);
		textView2.setVisibility(View.VISIBLE);
		
		//设置时间
		sleepTime=endTimeMillis-System.currentTimeMillis();
		if(sleepType == SLEEP_TYPE_PAUSE){
			//暂停休息
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					sleepTime -= 1000;
					myHandler.sendEmptyMessage(HANDLER_REFRESH_SLEEP_TIME);//更新时间显示
					// Below 1 ms the rest is over; the timer asks the handler to show the continue
					// button and then cancels itself.
					if(sleepTime<1){
						myHandler.sendEmptyMessage(HANDLER_SHOW_START_BUTTON);//显示开始按钮
						timer.cancel();
						timer = null;
					}
				}
			}, 0, 1000);
		}else{
			//停止体验，提示关闭
			textView2.setText("今天播放时间已耗尽,明天再来吧...");
		}
	}
	
	private void init(){
		//加载布局文件
		LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_player_enforce_pause, this);
		
		imageButtonClose = (ImageButton) findViewById(R.id.imageButtonClose); 
		textView1 = (TextView) findViewById(R.id.textView1); 
		textView2 = (TextView) findViewById(R.id.textView2); 
		button1 = (Button) findViewById(R.id.button1); 
		
		//视频播放控制栏
		imageButtonPlay = (ImageButton) findViewById(R.id.imageButtonPlay); 
		imageButtonBackward = (ImageButton) findViewById(R.id.imageButtonBackward); 
		imageButtonForward = (ImageButton) findViewById(R.id.imageButtonForward); 
		imageButtonPlayModel = (ImageButton) findViewById(R.id.imageButtonPlayModel); 
		imageButtonFileList = (ImageButton) findViewById(R.id.imageButtonFileList); 
		
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1); 
		textViewPostime = (TextView) findViewById(R.id.textViewPostime); 
		textViewCnttime = (TextView) findViewById(R.id.textViewCnttime); 
		
		imageButtonPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(myMediaPlayer!=null){
					//播放或暂停
					if(myMediaPlayer.isPlay()){
						myMediaPlayer.pause();
					}else{
						myMediaPlayer.play();
					}
				}
			}
		});
		
		imageButtonBackward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//快退10s
				seekBar1.setProgress(seekBar1.getProgress()-seekStep);
				if(myMediaPlayer!=null){
					myMediaPlayer.seekTo(seekBar1.getProgress());
				}
			}
		});
		
		imageButtonForward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//快进10s
				seekBar1.setProgress(seekBar1.getProgress()+seekStep);
				if(myMediaPlayer!=null){
					myMediaPlayer.seekTo(seekBar1.getProgress());
				}
			}
		});
		
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				//拖动结束
				if(myMediaPlayer!=null){
					myMediaPlayer.seekTo(seekBar.getProgress());
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				//开始拖动
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				//正在拖动
			}
		});
	}
	
	public void setSleepParams(int sleepType, long sleepTime) {
		this.sleepType = sleepType;
		// An end time already stored and not yet past is kept, so leaving and reopening the screen
		// does not restart the rest. Only when it has passed is a new end of now plus sleepTime
		// saved; for example, sleepTime 600000 sets an end ten minutes ahead.
		PlayerSettingsController psc = new PlayerSettingsController(getContext());
		this.endTimeMillis = psc.getPlayEnforcePauseEndTime();
		if(this.endTimeMillis<System.currentTimeMillis()){
			this.endTimeMillis = System.currentTimeMillis()+sleepTime;
			psc.setPlayEnforcePauseEndTime(this.endTimeMillis);
		}
	}
	
	public void setMediaFile(MediaFileAbstractService mfas){
		this.mfas = mfas;
		// Releases any earlier player before creating one for the new file.
		if(myMediaPlayer!=null){
			myMediaPlayer.release();
			myMediaPlayer=null;
		}
		myMediaPlayer = new MyMediaPlayer(getContext(), mfas);
		myMediaPlayer.setMediaPlayerListener(new MyMediaPlayer.MediaPlayerListener(){
			@Override
			public void onPrepared(MediaPlayer mediaPlayer, int duration, int type) {
				// Progress and duration share one scale, so the bar max is the duration; type 1
				// fills the secondary bar completely, any other type leaves it empty.
				seekBar1.setMax(duration);
				if(type==1){
					seekBar1.setSecondaryProgress(seekBar1.getMax());
				}else{
					seekBar1.setSecondaryProgress(0);
				}
				//设置播放完成时间
				textViewCnttime.setText(Util.getTimeString(duration));
			}
			
			@Override
			public void onInfo(MediaPlayer mp, int what, int extra) {
				if(what==MediaPlayer.MEDIA_INFO_BUFFERING_START){
					MLog.i("暂停播放等待缓冲更多数据");
				}else if(what==MediaPlayer.MEDIA_INFO_BUFFERING_END){
					MLog.i("继续播放");
				}
			}
			
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
			
			@Override
			public void onPlayChange(MediaPlayer mp, boolean isPlay) {
				if(isPlay){
					myHandler.sendEmptyMessage(HANDLER_SHOW_PAUSE_BUTTON);
				}else{
					myHandler.sendEmptyMessage(HANDLER_SHOW_PLAY_BUTTON);//播放暂停图片
				}
			}
			
			@Override
			public void onPlaying(MediaPlayer mp, int time) {
				// The position is stored and handed to the handler, which applies it to the bar
				// and the position label.
				seekTo = time;
				myHandler.sendEmptyMessage(HANDLER_REFRESH_SEEKBAR);//刷新seekbar
			}
			
			@Override
			public boolean onStartReady(MediaPlayer mediaPlayer) {
				return true;
			}
			
			@Override
			public boolean onChecking(MediaPlayer mediaPlayer, long duration) {
				return true;
			}
			
			@Override
			public void onError(Exception e) {
			}
			
			@Override
			public void onStart(MediaPlayer mp) {
			}
			
			@Override
			public void onCompletion(MediaPlayer mp) {
			}

			@Override
			public void onStop(MediaPlayer mp) {
			}

			@Override
			public void onPause(MediaPlayer mp) {
			}

			@Override
			public void onSeekComplete(MediaPlayer mp, int milliSecond) {
			}

			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			}

			@Override
			public void onRelease() {
			}
		});
	}
	
	@Override
	public void setOnClickListener(final OnClickListener onClickListener) {
		imageButtonClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(myMediaPlayer!=null){
					myMediaPlayer.release();
				}
				onClickListener.onClick(view);
			}
		});
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(myMediaPlayer!=null){
					myMediaPlayer.release();
				}
				onClickListener.onClick(view);
			}
		});
	}
	
    private class MyHandler extends Handler {
		public MyHandler() {
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH_SLEEP_TIME:{
				textView2.setText("剩余时间: "+Util.getDurationString(sleepTime));
				break;
			}
			case HANDLER_SHOW_START_BUTTON:{
				//隐藏剩余时间，显示继续按钮
				textView2.setVisibility(View.GONE);
				button1.setVisibility(View.VISIBLE);
				break;
			}
			case HANDLER_SHOW_PLAY_BUTTON:{
				imageButtonPlay.setImageResource(R.drawable.selector_player_btn_play);
				break;
			}
			case HANDLER_SHOW_PAUSE_BUTTON:{
				imageButtonPlay.setImageResource(R.drawable.selector_player_btn_pause);
				break;
			}
			case HANDLER_REFRESH_SEEKBAR:{
				seekBar1.setProgress(seekTo);
				textViewPostime.setText(Util.getTimeString(seekTo));
				break;
			}
			default:
				break;
			}
		}
	}
}
