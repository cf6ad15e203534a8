/*
 * Plays one media source through an Android MediaPlayer, reading from a local file segment, from a
 * cached download, or from a server-issued URL served through a local HttpGetProxy. play() resumes
 * a paused player, restarts a prepared one, or builds a new player, attaches its callbacks and
 * calls prepareAsync, after which the prepared callback calls start(). start() launches a
 * CheckPlayStatusThread that polls the player, writes the position into seekTo and reports
 * play/pause changes. pause() and release() both stop that poller through setStopInfo, and release
 * also frees the player and proxy and resets seekTo. The fields isValid, isPlay, isPause and
 * seekTo are shared by the caller, the MediaPlayer callbacks and the poller thread.
 */
package com.alrelor.android.tools.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.alrelor.android.tools.network.HttpDataBean;
import com.alrelor.android.tools.network.NetworkThread;
import com.alrelor.android.tools.network.OnDownListener;
import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.RunThread;
import com.alrelor.android.tools.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class MyMediaPlayer {
	/**将要播放的文件来,是保存在本地(含SD卡)的文件*/
	public final static  int TYPE_DATA_SOURCE_FILE=1;
	/**将要播放的文件来,是一个http链接*/
	public final static  int TYPE_DATA_SOURCE_URL=2;

	private Context context = null;
	private MediaFileAbstractService mfas = null;

	private MediaPlayer mediaPlayer = null;
	/**
	 * Created up front so setStopInfo and start can call stop() before any playback; each start
	 * replaces it, because a stopped instance keeps check false and cannot run again.
	 */
	private CheckPlayStatusThread checkPlayStatusThread = new CheckPlayStatusThread();
	private boolean isPlay = false;
	private boolean isPause = false;
	/**
	 * Last known position in milliseconds, written by the poller, the seek-complete callback and
	 * setStopInfo; play() without arguments resumes from here, and release resets it to 0.
	 */
	private int seekTo = 0;
	/**
	 * Becomes true only in onPrepared and false on completion; it gates start(), seekTo(),
	 * isPlay() and isPause().
	 */
	private boolean isValid = false;

	//AudioManager.STREAM_MUSIC;
	private int audioStreamType = 3;
	private SurfaceHolder surfaceHolder = null;
	/**
	 * Set just before setDataSource and reported to the listener in onPrepared.
	 */
	private int typeDataSource=1;
	private MediaPlayerListener mediaPlayerListener = null;

	private HttpGetProxy proxy = null;

	public MyMediaPlayer(Context context, MediaFileAbstractService mfas) {
		this.context = context;
		this.mfas = mfas;
		MLog.i("准备播放:"+mfas);
		this.mediaPlayer = null;
		this.surfaceHolder = null;
		this.mediaPlayerListener = null;
		this.isPlay = false;
		this.isPause = false;
		this.seekTo = 0;
		this.isValid = false;
	}

	/**
	 * @param audioStreamType
	 *            AudioManager.STREAM_MUSIC：播放音乐 <br/>
	 */
	public void setAudioStreamType(int audioStreamType) {
		this.audioStreamType = audioStreamType;
	}

	public void setDisplay(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	public void setMediaFile(MediaFileAbstractService mfas) {
		this.mfas = mfas;
	}

	public void setMediaPlayerListener(MediaPlayerListener mediaPlayerListener) {
		this.mediaPlayerListener = mediaPlayerListener;
	}

	public boolean isPlay() {
		// Reflects what the poller last saw, not a live isPlaying() call, and is false whenever no
		// prepared player exists.
		return this.mediaPlayer != null&&isValid?this.isPlay:false;
	}

	public boolean isPause() {
		return this.mediaPlayer != null&&isValid?this.isPause:false;
	}

	/**
	 * Returns the cached value without asking the player, so it can lag by up to one poll
	 * interval.
	 */
	public int getCurrentPosition() {
		return this.seekTo;
	}

	/**
	 * A prepared player that is playing or paused seeks in place and reports through
	 * onSeekComplete; otherwise play(msec) prepares and then starts at that offset.
	 */
	public void seekTo(int msec) {
		if (mediaPlayer != null && isValid && (isPlay || isPause)) {
			mediaPlayer.seekTo(msec);
		} else {
			play(msec);
		}
	}

	/**
	 * After release seekTo is 0, so this starts from the beginning.
	 */
	public void play() {
		play(this.seekTo);
	}

	public void play(final int to) {
		MLog.i("xxxxxx播放位置:"+to);
		//先判断当前是否要恢复到播放状态
		if (isPause && mediaPlayer != null && !mediaPlayer.isPlaying()) {// 暂停状态
			MLog.i("不用初始化，直接播放:"+to);
			// start(0) skips the seek because it seeks only for positive values, so playback
			// continues where it paused and the requested position is ignored here.
			start(0);
			return;
		}

		//先停止当前播放
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}

		//再从头开始播放
		//先要判断文件是否可以正常打开
		if (mfas != null && mfas.isValid()) {
			// do nothing 不用初始化
		} else {
			if (mediaPlayerListener != null) {
				mediaPlayerListener.onError(new Exception("打开文件失败！"));
			}
			return;
		}

		// A negative position only prepares: with an existing valid player nothing happens, and
		// with a new player onPrepared skips start(), so play(-1) loads the source without playing
		// it.
		if (mediaPlayer != null && isValid) {
			// 不用初始化，直接播放
			if (to > -1) {
				start(to);
			}
			return;
		} else {// 需要重新初始化
			// Listeners belong to a player instance, so every rebuild attaches them again to the
			// new one.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(audioStreamType);

			if (surfaceHolder != null) {
				mediaPlayer.setDisplay(surfaceHolder);
			}

			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// Set before start() runs, because start() refuses to act while
							// isValid is false.
							isValid = true;
							if (mediaPlayerListener != null&&mp!=null) {//-NullPointerException
								mediaPlayerListener.onPrepared(mp,mp.getDuration(),typeDataSource);
							}
							if (to > -1) {
								start(to);
							}
						}
					});

			mediaPlayer
					.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mp, int percent) {
							if (mediaPlayerListener != null) {
								mediaPlayerListener.onBufferingUpdate(mp, percent);
							}
						}
					});

			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// release() stops the poller and proxy, nulls mediaPlayer, resets
							// seekTo to 0 and fires onStop and onRelease before onCompletion,
							// whose argument is still the old instance.
							isValid = false;
							release();
							if (mediaPlayerListener != null) {
								mediaPlayerListener.onCompletion(mp);
							}
						}
					});

			mediaPlayer
					.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
						@Override
						public void onSeekComplete(MediaPlayer mp) {
							seekTo = mediaPlayer.getCurrentPosition();
							if (mediaPlayerListener != null) {
								mediaPlayerListener.onSeekComplete(mp,seekTo);
							}
						}
					});

			mediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							if (mediaPlayerListener != null) {
								//MediaPlayer.MEDIA_ERROR_SERVER_DIED错误代码参照
								mediaPlayerListener.onError(new Exception("错误代码:"+extra));
							}
							// Returning false tells MediaPlayer the error was not handled, so it
							// also calls the completion listener, which releases the player.
							return false;
						}
					});

			mediaPlayer
					.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
						@Override
						public void onVideoSizeChanged(MediaPlayer mp,
								int width, int height) {
							if (mediaPlayerListener != null) {
								mediaPlayerListener.onVideoSizeChanged(mp,width,height);
							}
						}
					});

			mediaPlayer
					.setOnInfoListener(new MediaPlayer.OnInfoListener() {
						@Override
						public boolean onInfo(MediaPlayer mp, int what,
								int extra) {
							if (mediaPlayerListener != null) {
								mediaPlayerListener.onInfo(mp,what,extra);
							}
							return false;
						}
					});
		}

		//设置好监听器后，准备开始播放
		try {
			mfas.saveOpenInfo();
			
			if(mfas.getMediaType()==MediaFileAbstractService.MEDIA_FILE_TYPE_URL){// 网络文件
				// The cache name is the md5 of the file URI inside the video cache dir; a
				// non-empty regular file there is played whole, from offset 0 to its length.
				File downDoneFile=new File(AppUtil.getVideoCacheDir(context)+File.separator+Util.md5(mfas.getFileUri()));
				MLog.i("缓存文件:"+downDoneFile.getPath());
				if(downDoneFile.exists()&&downDoneFile.isFile()&&downDoneFile.length()>0){//已缓存过，直接从本地播放
					typeDataSource=MyMediaPlayer.TYPE_DATA_SOURCE_FILE;
					mediaPlayer.setDataSource(new FileInputStream(downDoneFile).getFD(), 0, downDoneFile.length());
					mediaPlayer.prepareAsync();//异步执行prepare
					return;
				}else{//未缓存，从通信服务器获取播放地址，通过本地代理播放
					MLog.i("URL:"+mfas.getFileUri());
					// The server is asked asynchronously, so play() returns before any data source
					// is set, and the player stays unprepared until downDone.
					NetworkThread.getUrlData(context,mfas.getFileUri(),null,new AndroidUtil(context).getPostParams(),"application/x-www-form-urlencoded",0,new OnDownListener(){

						@Override
						public void downStart(RunThread runThread, String urlString,String downFilePath) {
							
						}

						@Override
						public void downIng(String urlString, long downSize,long fileSize) {
							
						}

						@Override
						public void downErr(String urlString, String downFilePath, Exception ex, int errCode) {
							if (mediaPlayerListener != null) {
								mediaPlayerListener.onError(ex);
							}
						}

						@Override
						public void downDone(String urlString, Object obj) {
							HttpDataBean hdb=(HttpDataBean)obj;
							// Needs HTTP 200 and JSON status 1; for example, a reply with status 0
							// reports the JSON "msg" text through onError and plays nothing.
							if(hdb!=null&&hdb.getHcode()==HttpURLConnection.HTTP_OK){//连接到服务器成功
								String json=hdb.getBody("UTF-8");
								MLog.i("json:"+json);
								if(Util.getIntByJson(json, "status")==1){
									// Only one proxy is kept, so the previous one is stopped
									// before a new one is made.
									if(proxy!=null){
										proxy.stop();
										proxy=null;
									}
									String url=Util.getStringByJson(json, "Url");
									// The four header values come from the same JSON reply and are
									// handed to the proxy along with the real Url.
									HashMap<String,String>httpHead=new HashMap<String,String>();
									httpHead.put("Authorization", Util.getStringByJson(json, "Authorization"));
									httpHead.put("Content-Md5", Util.getStringByJson(json, "Content-Md5"));
									httpHead.put("Content-Type", Util.getStringByJson(json, "Content-Type"));
									httpHead.put("Date", Util.getStringByJson(json, "Date"));
									proxy=HttpGetProxy.getInstance(9454, AppUtil.getVideoCacheDir(context),url,mfas.getFileUri(),httpHead);
									new Thread(proxy).start();
									MLog.i("原地址:"+mfas.getFileUri());
									// The player reads the proxy's local URL, not the server URL,
									// while the proxy runs on its own thread.
									String proxyUrl=proxy.getNewUrl();
									MLog.i("代理地址:"+proxyUrl);
									try {
										typeDataSource=MyMediaPlayer.TYPE_DATA_SOURCE_URL;
										mediaPlayer.setDataSource(context,Uri.parse(proxyUrl));
										mediaPlayer.prepareAsync();//异步执行prepare
									}catch(Exception ex){
										ex.printStackTrace();
									}
								}else{
									if(mediaPlayerListener!=null){
										mediaPlayerListener.onError(new Exception(Util.getStringByJson(json, "msg")));
									}
								}
							}else{
								if(mediaPlayerListener!=null){
									mediaPlayerListener.onError(new Exception("网络异常！"));
								}
							}
						}}).start();
				}
			}else{
				typeDataSource=MyMediaPlayer.TYPE_DATA_SOURCE_FILE;
				// Offset and length come from mfas, so the source may be a segment inside a larger
				// file.
				mediaPlayer.setDataSource(new FileInputStream(new File(mfas.getFileUri())).getFD(), mfas.getOffset(), mfas.getLength());
				mediaPlayer.prepareAsync();//异步执行prepare
			}
		} catch (Exception e) {
			if (mediaPlayerListener != null) {
				mediaPlayerListener.onError(e);
			}
			e.printStackTrace();
		}
	}

	/**
	 * Nothing starts without a listener, or when onStartReady returns false; a position of 0 or
	 * less plays from the current position.
	 */
	private void start(int to) {
		if (mediaPlayer != null && isValid) {
			if (mediaPlayerListener != null) {
				boolean ready = mediaPlayerListener.onStartReady(mediaPlayer);
				if (ready) {
					if(to>0){
						mediaPlayer.seekTo(to);
					}
					
					this.isPause = false;
					mediaPlayer.start();

					// The old poller is stopped first so that only one thread reports status at a
					// time.
					checkPlayStatusThread.stop();
					checkPlayStatusThread = new CheckPlayStatusThread();
					new Thread(checkPlayStatusThread).start();
					if (mediaPlayerListener != null) {
						mediaPlayerListener.onStart(mediaPlayer);
					}
				}
			}
		}
	}

	/**
	 * isPause and onPause change only if the player was actually playing, but setStopInfo runs in
	 * every case.
	 */
	public void pause() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				this.isPause = true;
				if (mediaPlayerListener != null) {
					mediaPlayerListener.onPause(mediaPlayer);
				}
			}
		}
		setStopInfo();//设置停止播放信息
		
	}
	
	/**
	 * With no player, this still fires onStop, stops the proxy and resets seekTo to 0, so a second
	 * call is harmless to state.
	 */
	public void release(){
		setStopInfo();//设置停止播放信息
		if (mediaPlayer != null) {
			MLog.i("停止播放.释放资源......");
			try{
				mediaPlayer.reset();// 释放自身
			}catch (Exception ex) {
				MLog.e("报错了： reset "+ex.toString());
			}
			try{
				mediaPlayer.release();// 释放自身
			}catch (Exception ex) {
				MLog.e("报错了： release "+ex.toString());
			}
			
			mediaPlayer = null;

			if (mediaPlayerListener != null) {
				mediaPlayerListener.onRelease();
			}
		}
		
		if(proxy!=null){
			proxy.stop();
			proxy=null;
		}
		this.seekTo = 0;
	}

	/**
	 * Called from pause() after the player is paused, so isPlaying() is false there and seekTo
	 * keeps the value the poller last wrote.
	 */
	private void setStopInfo(){
		checkPlayStatusThread.stop();
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			seekTo = mediaPlayer.getCurrentPosition();
			MLog.i("暂停-播放放位置:"+seekTo);
		}
		
		if (mediaPlayerListener != null) {
			mediaPlayerListener.onStop(mediaPlayer);
		}
	}
	
	/**
	 * 取得视频在其时长31/160处的一帧截图
	 * @return
	 */
	@SuppressLint("NewApi")
	public Bitmap createVideoThumbnail() {
		// Stays null when the source is invalid or any step throws.
		Bitmap bitmap = null;
		// 获取视频的截图
		if (mfas != null && mfas.isValid()) {
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			try{
				if (mfas.getMediaType() == MediaFileAbstractService.MEDIA_FILE_TYPE_URL) {
					media.setDataSource(context, Uri.parse(mfas.getFileUri()));
				}else{
					media.setDataSource(new FileInputStream(mfas.getFileUri())
							.getFD(), mfas.getOffset(), mfas.getLength());
				}
				String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// 取得视频的长度(单位为毫秒)
				// Duration is in milliseconds and getFrameAtTime takes microseconds; for 160000 ms
				// this gives 160000000 µs, and 31/160 of it is 31000000 µs, a frame at 31 s.
				long timeMillis = Long.parseLong(duration) * 1000; 
				long time = timeMillis * 31 / 160;// 时长的31/160处(单位为微秒)
				bitmap = media.getFrameAtTime(time);
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				try{
					// The retriever is released in every case, and a failure while releasing is
					// ignored.
					media.release();
				}catch (Exception e) {}
			}
		}
		
		return bitmap;
	}

	/**
	 * Polls every sleepTime milliseconds until stop() or onChecking returning false, and turns the
	 * player state into onPlaying and onPlayChange calls.
	 */
	private class CheckPlayStatusThread implements Runnable {
		volatile boolean check = true;
		long sleepTime = 10;

		@Override
		public void run() {
			while (check) {
				// Copied to a local because release() on another thread can set the field to null
				// between the check and the call.
				MediaPlayer mp = mediaPlayer;
				boolean playing = false;
				try{//-IllegalStateException
					playing = mp != null && mp.isPlaying();
				}catch (Exception e) {}
				if (playing) {// 播放中
					try{//-IllegalStateException
						seekTo = mediaPlayer.getCurrentPosition();
					}catch (Exception e) {}
					if(mediaPlayerListener!=null){
						mediaPlayerListener.onPlaying(mediaPlayer, seekTo);
					}
					// onPlayChange fires only on a transition, not on every poll.
					if (!isPlay) {// 从暂停状态变成播放状态
						isPlay = true;
						if(mediaPlayerListener!=null){
							mediaPlayerListener.onPlayChange(mediaPlayer, isPlay);
						}
					}
				} else {// 停止中
					if (isPlay) {// 从播放状态变成暂停状态
						isPlay = false;
						if(mediaPlayerListener!=null){
							mediaPlayerListener.onPlayChange(mediaPlayer, isPlay);
						}
					}
				}
				
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Checked after the sleep, so a false from onChecking ends the loop after one more
				// full iteration.
				if(mediaPlayerListener!=null&&!mediaPlayerListener.onChecking(mediaPlayer, sleepTime)){
					check=false;
				}
			}

			// 播放停止
			isPlay = false;
			// On exit onPlayChange(false) is always sent, even if isPlay was already false.
			if(mediaPlayerListener!=null){
				mediaPlayerListener.onPlayChange(mediaPlayer, isPlay);
			}
		}

		public void stop(){
			// check is volatile, so the loop sees this at its next test, within about one sleep.
			check=false;
		}
	}

	/**
	 * Normal order is onPrepared, onStartReady, onStart, then repeated onPlaying and onChecking;
	 * pause and release both end with onStop.
	 */
	public static interface MediaPlayerListener {
		public void onPrepared(MediaPlayer mp, int playLength,int typeDataSource);

		public void onBufferingUpdate(MediaPlayer mp, int percent);

		public void onCompletion(MediaPlayer mp);
		
		public void onSeekComplete(MediaPlayer mp,int seek);

		public void onError(Exception ex);
		
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height);
		
		public void onInfo(MediaPlayer mp, int what, int extra);

		public boolean onStartReady(MediaPlayer mp);// 直接返回false的话不执行播放

		public void onStart(MediaPlayer mp);

		public void onPause(MediaPlayer mp);

		public void onStop(MediaPlayer mp);

		public void onRelease();

		public void onPlaying(MediaPlayer mp, int cur);
		
		public void onPlayChange(MediaPlayer mp, boolean isPlay);
		
		public boolean onChecking(MediaPlayer mp, long sleepTime) ;
	}
}
