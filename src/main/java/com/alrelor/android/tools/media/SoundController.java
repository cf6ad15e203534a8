/*
 * Plays compressed audio through one shared MediaPlayer, from a byte array, a whole file or a byte
 * range of a file. Each play call releases the previous player and builds a new one, so starting a
 * sound cuts off the one before it. The caller's OnPlayListener is told when the prepared callback
 * has started playback and when playback completes.
 */
package com.alrelor.android.tools.media;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;

import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SoundController {
	private static SoundController instance = null;

	/**
	 * The player made here is released by the first play call before any use.
	 */
	private SoundController() {
		player = new MediaPlayer();
	}

	public static synchronized SoundController getInstance() {
		if (instance == null) {
			instance = new SoundController();
		}
		return instance;
	}

	public interface OnPlayListener {
		public void start();

		public void stop();
	}

	private MediaPlayer player = null;

	/**
	 * The bytes are first written to the shared cache file TEMP, which each call overwrites, and
	 * then played from its descriptor.
	 */
	public void play(byte[] soundData, final OnPlayListener onPlayListener) {
		if (soundData != null && soundData.length > 0) {
			try {
				if (player != null) {
					player.reset();
					player.release();
					player = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			player = new MediaPlayer();
			player.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					player.start();
					if (onPlayListener != null) {
						onPlayListener.start();
					}

				}
			});
			player.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (onPlayListener != null) {
						onPlayListener.stop();
					}
				}
			});
			try {
				File mp3TempFile = byteToTempFile(soundData);
				FileInputStream fis = new FileInputStream(mp3TempFile);
				MLog.i("播放:" + mp3TempFile.getPath());
				// prepare runs synchronously. Any failure is only printed, which leaves the new
				// player unprepared and the listener uncalled.
				player.setDataSource(fis.getFD());
				player.prepare();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			MLog.i("播放音频文件不存在！");
		}
	}

	public void play(File soundFile, final OnPlayListener onPlayListener) {
		if (soundFile != null && soundFile.exists()) {
			try {
				if (player != null) {
					player.reset();
					player.release();
					player = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			player = new MediaPlayer();
			player.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					player.start();
					if (onPlayListener != null) {
						onPlayListener.start();
					}

				}
			});
			player.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (onPlayListener != null) {
						onPlayListener.stop();
					}
				}
			});
			try {
				FileInputStream fis = new FileInputStream(soundFile);
				player.setDataSource(fis.getFD());
				player.prepare();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			MLog.i("播放音频文件不存在！");
		}
	}

	/**
	 * offset and len select a byte range of the file; Recording passes its source segment here.
	 */
	public void play(File soundFile, long offset, long len, final OnPlayListener onPlayListener) {
		if (soundFile != null && soundFile.exists()) {
			try {
				if (player != null) {
					player.reset();
					player.release();
					player = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			player = new MediaPlayer();
			player.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					player.start();
					if (onPlayListener != null) {
						onPlayListener.start();
					}

				}
			});
			player.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (onPlayListener != null) {
						onPlayListener.stop();
					}
				}
			});
			try {
				FileInputStream fis = new FileInputStream(soundFile);
				// Same preparation path as the whole-file overload, but only the given range is
				// exposed to the player.
				player.setDataSource(fis.getFD(), offset, len);
				player.prepare();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			MLog.i("播放音频文件不存在！");
		}
	}

	/**
	 * Writes data to a fixed file in the app cache directory and creates the parent folders on
	 * first use; returns null for null or empty data.
	 */
	private File byteToTempFile(byte[] data) {
		File mp3TempFile = null;
		FileOutputStream fos = null;
		if (data != null && data.length > 0) {
			try {
				mp3TempFile = new File(AppUtil.getCacheDir() + File.separator + "TEMP");
				if (mp3TempFile.exists()) {
					mp3TempFile.delete();
				} else {
					mp3TempFile.getParentFile().mkdirs();
				}
				mp3TempFile.createNewFile();
				fos = new FileOutputStream(mp3TempFile);
				fos.write(data);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return mp3TempFile;
	}

	/**
	 * Ties an animation to the sound: it starts once playback starts and stops on completion; a
	 * null drawable just plays the sound.
	 */
	public void playSound(final AnimationDrawable animationDrawable, byte[] soundData) {
		SoundController media = getInstance();
		media.play(soundData, new OnPlayListener() {
			@Override
			public void stop() {
				if (animationDrawable != null) {
					animationDrawable.stop();
				}

			}

			@Override
			public void start() {
				if (animationDrawable != null) {
					animationDrawable.start();
				}
			}
		});
	}

	/**
	 * Releases the current player; the next play call builds a fresh one, and a second stop does
	 * nothing more.
	 */
	public void stop() {
		try {
			if (player != null) {
				player.reset();
				player.release();
				player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
