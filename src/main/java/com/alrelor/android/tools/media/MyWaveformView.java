/*
 * Draws an int sample array as a red line on a TextView, with a blinking record or play indicator,
 * and plays a stored audio file through MediaPlayer. setData supplies the samples and the mode,
 * then requests a redraw. setMediaFile stores the file that play() later opens. While playback
 * runs, a CheckPlayCurrentPosition runnable on its own thread polls the player every 5 ms under
 * the view's lock and invalidates the view when the position changes.
 */
package com.alrelor.android.tools.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alrelor.android.tools.util.MLog;

import java.io.File;
import java.io.FileInputStream;

/**
 * 波形图显示控件
 */

public class MyWaveformView extends TextView {
	private int[] fileData = null;
	private File mediaFile = null;
	private MediaPlayer player = null;
	private long currentPosition = 0;
	/**
	 * Indicator mode: 1 draws a circle, 2 draws a triangle, and any other value draws nothing.
	 */
	private int type = 1;
	// 播放进度检查
	private CheckPlayCurrentPosition checkPlay = new CheckPlayCurrentPosition();
	
	public MyWaveformView(Context context) {
		super(context);
	}
	
	public MyWaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint barPaint = new Paint();
		drawWaveform(canvas, barPaint);
	}
	
	/**
	 * 绘制波形图
	 * @param canvas
	 * @param p
	 */
	private void drawWaveform(Canvas canvas, Paint p) {
		if(fileData == null || fileData.length <= 0) return ;
		
		//抗锯齿
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		int width = getWidth();
		int height = getHeight();
		
		p.setColor(Color.WHITE);
		
		canvas.clipRect(0, 0, width, height);
		
		//当前绘制的数据
		int currentX = 2;//x坐标
		int currentY = 0;//y坐标
		//上一个绘制的数据
		int currentPreX = 2;//x坐标
		int currentPreY = 0;//y坐标
		//选取数据的步长，数据量多于宽度时按步长跳过数据
		int subint = fileData.length / width + 1;
		
		p.setColor(Color.RED);
		//图像基准线 取高度的70%
		int baseLineY = (int) (height * 0.7);
		//每一份量化值对应的画布值系数
		double factor = height / 2.0 / 32768.0;
		//start画线
		for(int currentIndex=0; currentIndex<fileData.length; currentIndex += subint, currentX ++) {
			// Worked example: 1000 samples on a 400-pixel view give subint 3, so about 334 points
			// are drawn starting at x=2. A height of 100 gives baseline 70 and factor 50/32768, so
			// sample 0 lands at y=59 and sample 32767 at y=10.
			currentY = baseLineY - (int) (fileData[currentIndex] * factor + 11);
			// The first point has no predecessor, so segments start from the second point.
			if(currentIndex != 0) {
				canvas.drawLine(currentX, currentY, currentPreX, currentPreY, p);
			}
			
			currentPreX = currentX;
			currentPreY = currentY;
		}
		
		// Extends the last value flat to the right edge.
		canvas.drawLine(currentPreX, currentPreY, width, currentPreY, p);
		
		//每隔一秒闪烁显示状态图标
		if((System.currentTimeMillis() / 1000) % 2 == 0) {
			// The indicator shows only during even seconds and changes only when something
			// triggers a redraw.
			int indicatorEdge = Math.min(20, height/3);
			int startX = indicatorEdge * 2;
			int startY = height/2;
			
			//录音
			if(type == 1) {
				p.setColor(Color.argb(0x55, 0xff, 0x00, 0x00));
				canvas.drawCircle(startX, startY, indicatorEdge, p);
			} else if(type == 2) {//播放
				p.setColor(Color.argb(0x55, 0x00, 0x00, 0xff));
				Path path = new Path();
			
				path.moveTo(startX - indicatorEdge, startY - indicatorEdge);
				path.lineTo(startX + indicatorEdge, startY);
				path.lineTo(startX - indicatorEdge, startY + indicatorEdge);
				path.close();
				canvas.drawPath(path, p);
			}
		}
		
		// 如果不够长,那么就将View 设置得长一点.否则,后半部分的声音波形就不能显示 设置画布长度 以便显示
		if (fileData.length != getWidth()){
			// Requests a minimum width of one pixel per sample.
			setMinimumWidth(fileData.length);
		}
	}
	
	public void setMediaFile(File soundFile) {
		if(soundFile == null || !soundFile.exists()) return ;
		this.mediaFile = soundFile;
		
		MLog.i("开始格式化数据1:" + System.currentTimeMillis());
		new WaveFileReader(soundFile.getPath());
		MLog.i("开始格式化数据2:" + System.currentTimeMillis());
		MLog.i("数据格式化完毕:" + System.currentTimeMillis());
		postInvalidate();
	}
	
	/**
	 * Replaces the samples and the mode; postInvalidate allows this to be called off the UI
	 * thread.
	 */
	public void setData(int[] data, int type) {
		fileData = data;
		this.type = type;
		postInvalidate();
	}
	
	public void play() {
		// Stops any running position checker before a new player is created.
		checkPlay.stop();
		play(mediaFile);
	}
	
	/**
	 * 格式化数据
	 * @param input
	 * @param p
	 * @return
	 */
	private int[] formatData(byte[] input, int p) {
		// Keeps the largest signed byte of each group of p bytes. For example, 10 bytes with p=4
		// give 2 values and drop the last 2 bytes. Outputs start at 0, so groups of only negative
		// bytes stay 0.
		int len = input.length / p;
		int[] output = new int[len];
		for(int i=0; i < input.length; i++) {
			int index = i/p;
			//超出截断
			if(index >= len) {
				break;
			}
			output[index] = Math.max(output[index], input[i]);
		}
		return output;
	}
	
	private synchronized void play(File soundFile) {
		if(soundFile == null || !soundFile.exists()) return ;
		
		try {
			// Shares the checker's lock, so the old player is released only when no poll is in
			// progress.
			if(player != null) {
				player.reset();
				player.release();
				player = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback and the checker thread start only after preparation completes.
				player.start();
				
				new Thread(checkPlay).start();
			}
			
		});
		
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
		
		try {
			FileInputStream fis = new FileInputStream(soundFile);
			player.setDataSource(fis.getFD());
			// prepare runs synchronously; a failure is only printed and leaves the player
			// unstarted.
			player.prepare();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private class CheckPlayCurrentPosition implements Runnable {

		private volatile boolean stop = false;
		
		@Override
		public void run() {
			// Resets the flag so that a runnable stopped earlier can run again.
			stop = false;
			
			while(!stop) {

				try {

					synchronized (MyWaveformView.this) {
						// The loop exits once playback ends or the player has been cleared.
						if (player == null || !player.isPlaying()) {
							break;
						}
						if (currentPosition != player.getCurrentPosition()) {
							
							// 当前播放进度,进度一变化,就调用一次postInvalidate();
							currentPosition = player.getCurrentPosition();
							// 刷新当前
							postInvalidate();
						}
					}
					
					Thread.sleep(5);

				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
		
		public void stop() {
			stop = true;
		}
		
	}
}
