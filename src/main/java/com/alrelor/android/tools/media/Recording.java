/*
 * Records microphone audio as raw 16-bit mono PCM at 8000 Hz into one scratch file, plays it back
 * through an AudioTrack, and hands the file and its line metadata to MyRecordFile for saving.
 * Recording, playback and saving each run on a new background thread. The isRecord and isPlay
 * flags are the state they share: they gate whether a task may start and tell a running loop when
 * to end. startRecord must run before play or save, since it creates the file and stores the
 * metadata they read.
 */
package com.alrelor.android.tools.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.alrelor.android.tools.util.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 录音
 */
public class Recording {

	// 音频源:麦克风
	private int audioSource = MediaRecorder.AudioSource.MIC;
	// 设置音频的采样频率
	private static int sampleRateInHz = 8000;
	// 设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
	private static int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	// 音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	// 回调监听器
	private OnRecordListener onRecordListener = null;
	private OnPlayListener onPlayListener = null;
	private OnOtherListener onOtherListener = null;

	private final static String REC_FIR = "TEMP_RECORD_FILE";
	private final static String REC_FODER = "Record";
	private static Recording instance;
	private AudioRecord audioRecord;
	private AudioTrack audioTrack;

	private File audioSrcFile = null;

	/**
	 * Volatile because the recording thread polls it in its read loop while stopRecord clears it
	 * from another thread.
	 */
	private volatile boolean isRecord;
	private boolean isPlay;

	private boolean save;

	/**
	 * While true, autoStop ends a recording once no chunk has had a peak sample above
	 * recordMaxValue for longer than spaceTime milliseconds.
	 */
	private boolean autoStop = true;
	/**
	 * Threshold compared with the largest absolute 16-bit sample in a chunk, whose range is 0 to
	 * 32768.
	 */
	private int recordMaxValue = 1000;
	// 记录最后一次达到规定音量的时间
	private long recordTime = 0;
	// 规定没有声音的时间
	private long spaceTime = 3000;

	// 播放备注
	private String otherName = null;
	/**
	 * Metadata stored by startRecord and written with the audio by the save thread, which needs
	 * otherName and dzdFileName to be non-null.
	 */
	private String dzdFileName = null;
	private int line = 0;
	private String en = null;
	private String cn = null;

	
	// 工作文件夹
	private String workPath = null;
	// 源文件路径
	private String srcMp3Path = null;
	/**
	 * Byte offset and length of the segment of srcMp3Path that playContrast plays; a length of 0
	 * or less skips the segment.
	 */
	private int srcMp3Offset = 0;
	private int srcMp3Len = 0;
	
	private Recording(String workPath) {
		this.isRecord = false;
		this.isPlay = false;
		this.audioRecord = null;
		this.audioTrack = null;
		this.onRecordListener = null;
		this.onOtherListener = null;
		this.save = false;
		this.workPath = workPath;
	}

	/**
	 * Lazily creates the single instance; workPath is taken from the first call only and ignored
	 * afterwards.
	 */
	public static synchronized Recording getInstance(String workPath) {
		if (instance == null) {
			instance = new Recording(workPath);
		}

		return instance;
	}

	public void startRecord(String otherName, String dzdFileName,int line,String en,String cn,String srcMp3Path,int srcMp3Offset,int srcMp3Len) {
		// A second start while recording only logs, and the running session keeps its file and
		// metadata.
		if (isRecord) {
			// 还在录音呢
			MLog.i("还在录音呢.");
		} else {
			// createFile deletes and recreates the same scratch file, so each new recording
			// overwrites the last.
			if (createFile()) {
				this.otherName = otherName;
				this.dzdFileName = dzdFileName;
				this.line = line;
				this.en = en;
				this.cn = cn;
				this.srcMp3Path = srcMp3Path;
				this.srcMp3Offset = srcMp3Offset;
				this.srcMp3Len = srcMp3Len;
				// Clearing save lets the new take be saved even if the previous one was already
				// saved.
				save = false;
				// 创建成功
				MLog.i("开始录音");
				// 启动线程写入文件
				new Thread(new AudioRecordThread()).start();
			} else {
				// 创建失败
				MLog.i("文件生成失败");
			}
		}
	}

	public File stopRecord() {
		// 停止录音
		MLog.i("关闭录音");
		// Only clears the flag. The worker notices once its current read returns, then closes the
		// device and file and calls the listener's stop, so the returned file may still be
		// receiving its last chunk.
		isRecord = false;
		return audioSrcFile;
	}

	public boolean isRecord() {
		return isRecord;
	}

	public boolean isPlay() {
		return isPlay;
	}

	public void stopPlay() {
		this.isPlay = false;
	}

	private void closeRecord() {
		isRecord = false;
		if (audioRecord != null) {
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}

	private void closeTrack() {
		isPlay = false;
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
	}

	/**
	 * Returns true only when the Record folder under workPath exists as a directory and a fresh,
	 * empty TEMP_RECORD_FILE.src was created in it; an IOException is printed and yields false.
	 */
	private boolean createFile() {
		boolean flag = false;
		File audioFoder = new File(workPath + File.separator + REC_FODER);
		if (!audioFoder.exists()) {
			audioFoder.mkdirs();
		}
		if (audioFoder.exists() && audioFoder.isDirectory()) {
			try {
				String fileName = REC_FIR;
				audioSrcFile = new File(audioFoder.getPath() + File.separator + fileName + ".src");
				if (audioSrcFile.exists()) {
					audioSrcFile.delete();
				}
				flag = audioSrcFile.createNewFile();
				if (flag) {
					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private class AudioRecordThread implements Runnable {
		@Override
		public void run() {
			writeDateTOFile();
		}

	}

	private void writeDateTOFile() {
		// Runs on the worker thread. An active recording only gets a message and active playback
		// blocks recording; otherwise the device is opened and the read loop runs until isRecord
		// is cleared.
		if (isRecord) {
			if (onOtherListener != null) {
				onOtherListener.message("录音中...");
			}
		} else if (isPlay) {
			if (onOtherListener != null) {
				onOtherListener.message("正在播放,还不能进行录音.");
			}
			return;// 不做任何事情
		} else {
			if (!isRecord) {
				if (audioSrcFile != null && audioSrcFile.exists()) {
					// 先关闭之前的录音设备
					closeRecord();
					// 计算出最小的音频缓存
					int bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig,
							audioFormat);
					// 构造设备，准备录音
					try {
						// The minimum buffer size is also the read chunk size. If construction or
						// start throws, the partly built device is released and the flag stays
						// false, so a later start can retry.
						audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat,
								bufferSizeInBytes);
					// 开始录音
						audioRecord.startRecording();
					} catch (Exception e) {
						if (onOtherListener != null) {
							onOtherListener.message("录音设备启用失败!");
						}
						if (audioRecord != null) {
							audioRecord.release();
							audioRecord = null;
						}
						return;
					}


					// The flag is set only after the device has started, and recordTime is reset
					// so the silence timer counts from now.
					isRecord = true;
					recordTime = System.currentTimeMillis();
					if (onRecordListener != null) {
						onRecordListener.start(audioSrcFile);
					}
					byte audiodata[] = new byte[bufferSizeInBytes];
					FileOutputStream fos = null;
					try {
						try {
							fos = new FileOutputStream(audioSrcFile);
						} catch (Exception e) {
							e.printStackTrace();
						}
						int readsize = 0;
						while (isRecord) {
							// read blocks until a chunk arrives; ERROR_INVALID_OPERATION results
							// are skipped, and any other result is used as the byte count to
							// write.
							readsize = audioRecord.read(audiodata, 0, bufferSizeInBytes);
							if (AudioRecord.ERROR_INVALID_OPERATION != readsize) {
								fos.write(audiodata, 0, readsize);
								int[] data = byteToInt(audiodata);
								if (onRecordListener != null) {
									onRecordListener.record(data);
								}
								autoStop(data);// 开始自动停止录音
							}
						}
					} catch (Exception e) {
						if (onOtherListener != null) {
							onOtherListener.message("出错了:" + e.toString());
						}
					} finally {
						// Runs on every exit path, including auto stop and exceptions, so the
						// device is released and the file closed before the listener's stop
						// receives it.
						isRecord = false;
						closeRecord();
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (onRecordListener != null) {
						onRecordListener.stop(audioSrcFile);
					}
				}
			}
		}

	}

	public void playContrast() {
		if (srcMp3Path != null) {
			File mp3File = new File(srcMp3Path);
			// Without an existing source file or a positive length, only the recording is played.
			if (mp3File != null && mp3File.exists() && srcMp3Len > 0) {
				SoundController soundController = SoundController.getInstance();
				soundController.play(mp3File, srcMp3Offset, srcMp3Len, new SoundController.OnPlayListener() {

					@Override
					public void stop() {
						// Chaining from the completion callback makes the recording follow the
						// source segment.
						play();
					}

					@Override
					public void start() {
						if (onPlayListener != null) {
							onPlayListener.startSrc();
						}
					}
				});
			} else {
				play();
			}
		} else {
			// srcMp3Path stays null until startRecord stores a non-null path.
			if (onOtherListener != null) {
				onOtherListener.save(false, "请先录音!");
				onOtherListener.message("请先录音!");
			}
		}
	}

	public void play() {
		new Thread(new AudioTrackThread()).start();
	}




	private class AudioTrackThread implements Runnable {
		@Override
		public void run() {
			playByAudioTrack();
		}
	}



	private void playByAudioTrack() {
		if (isRecord) {
			// 正在录音
			if (onOtherListener != null) {
				onOtherListener.message("正在录音,还不能播放!");
			}
		} else if (isPlay) {
			if (onOtherListener != null) {
				onOtherListener.message("正在播放中...");
			}

		} else {
			if (!isPlay) {
				if (audioSrcFile != null && audioSrcFile.exists()) {
					// 先关闭之前的播放设备
					closeTrack();
					// Set before the device is built, so a concurrent playback request sees it. If
					// the device fails, the early return still passes through finally, which
					// clears the flag, but it skips the listener's stop.
					isPlay = true;
					if (onPlayListener != null) {
						onPlayListener.start(audioSrcFile);
					}
					InputStream is = null;
					try {
						// 构造设备，准备播放
						int bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
						try {
							audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig,
									audioFormat, bufferSize, AudioTrack.MODE_STREAM);
							// 播放
							audioTrack.setStereoVolume(1.0f, 1.0f);
							audioTrack.play();
						} catch (Exception e) {
							if (onOtherListener != null) {
								onOtherListener.message("播放设备启用失败!");
							}
							return;
						}


						
						is = new FileInputStream(audioSrcFile);
						byte[] buf = new byte[bufferSize];
						// stopPlay clears isPlay to end the loop early; otherwise the loop ends at
						// end of file.
						while (isPlay) {
							int len = is.read(buf);
							if (len == -1) {
								break;
							}
							audioTrack.write(buf, 0, len);
							if (onPlayListener != null) {
								onPlayListener.play(byteToInt(buf));
							}
						}
					} catch (Exception e) {
						if (onOtherListener != null) {
							onOtherListener.message("出错了:" + e.toString());
						}
					} finally {
						isPlay = false;
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (audioTrack != null) {
							audioTrack.stop();
						}
					}
					if (onPlayListener != null) {
						onPlayListener.stop(audioSrcFile);
					}
				}

			}
		}

	}

	public void save() {
		// The flag is set only after a complete save and is cleared by startRecord, so one take is
		// saved at most once.
		if (!save) {
			new Thread(new SaveMyAudioThread()).start();
		} else {
			if (onOtherListener != null) {
				onOtherListener.message("已经保存!");
			}
		}
	}

	private class SaveMyAudioThread implements Runnable {
		@Override
		public void run() {
			// 组装MyAudio文件
			if (audioSrcFile != null && otherName != null && dzdFileName != null) {
				
				// The saved file goes in the scratch file's folder and carries the fixed sample
				// rate, channel and encoding constants along with the line metadata.
				MyRecordFile ma = new MyRecordFile(audioSrcFile.getParentFile(), audioSrcFile, otherName,
						dzdFileName, line, en, cn, sampleRateInHz, channelConfig, audioFormat);

				if (ma != null && ma.isComplete()) {
					save = true;
					if (onOtherListener != null) {
						onOtherListener.save(true, "文件保存完毕!");
						onOtherListener.message("文件保存完毕!");
					}
				} else {
					if (onOtherListener != null) {
						onOtherListener.save(false, "保存文件的时候出错了!");
						onOtherListener.message("保存文件的时候出错了!");
					}
				}
			} else {
				if (onOtherListener != null) {
					onOtherListener.save(false, "请先录音!");
					onOtherListener.message("请先录音!");
				}
			}

		}
	}

	public void setOnRecordListener(OnRecordListener onRecordListener) {
		this.onRecordListener = onRecordListener;
	}

	public void setOnPlayListener(OnPlayListener onPlayListener) {
		this.onPlayListener = onPlayListener;
	}

	public void setOnOtherListener(OnOtherListener onOtherListener) {
		this.onOtherListener = onOtherListener;
	}

	/**
	 * 录音接口方法，用来将录音的数据传出去
	 */
	public interface OnRecordListener {
		public void start(File recFile);

		public void record(int[] buffer);

		public void stop(File recFile);

	}

	/**
	 * 播放接口方法，用来将播放的数据传出去
	 */
	public interface OnPlayListener {
		public void start(File srcFile);

		public void startSrc();

		public void play(int[] buffer);

		public void stop(File srcFile);
	}

	/**
	 * 其他接口方法，用来将信息传出去
	 */
	public interface OnOtherListener {
		public void save(boolean saveStatus, String message);

		public void message(String msg);
	}

	/**
	 * byte[] 转 int[] 因为原始的音频数据是PCM 16位的。转化为更好处理的int[]
	 * 
	 * @param bytes
	 * @return int[]
	 */
	private int[] byteToInt(byte[] bytes) {
		if (bytes != null) {
			int[] ints = new int[bytes.length / 2];
			for (int i = 0; i < ints.length; i++) {
				// Little-endian: the low byte is masked to 0..255 and the high byte keeps its
				// sign, giving a signed 16-bit sample. Bytes 0x34, 0x12 give 4660, and bytes 0x00,
				// 0xFF give -256. An odd trailing byte is dropped.
				ints[i] = ((bytes[i * 2] & 0xFF) + (bytes[i * 2 + 1] << 8));
			}
			return ints;
		}
		return null;
	}

	private void autoStop(int[] audiodata) {
		if (autoStop && audiodata != null) {
			int value = 0;
			for (int i = 0; i < audiodata.length; i++) {
				value = Math.max(value, Math.abs(audiodata[i]));
			}
			// With a peak of 1500 the timer resets. If peaks stay at 800 for more than 3000 ms
			// since the last reset, closeRecord runs, which clears isRecord and ends the read
			// loop.
			if (value > recordMaxValue) {
				recordTime = System.currentTimeMillis();
			} else {
				if (System.currentTimeMillis() - recordTime > spaceTime) {
					MLog.i("时间到了,还没收到声音.停止.");
					closeRecord();
				}
			}
		}
	}
}
