package com.alrelor.android.app.picturebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrelor.android.tools.media.Recording;
import com.alrelor.android.tools.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

/** the read-along recorder under Robolectric's AudioRecord: its samples and its .src file */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
	Recording recording = Recording.getInstance(AppUtil.getWorkDir());
	volatile int sample;
	volatile boolean stopped;
	AtomicLong given = new AtomicLong();

	@Before
	public void mic() {
		// 麦克风: 每次给出一半的缓冲, 全是同一个样本值(小端)
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
				int n = size / 2 & ~1;
				for (int i = 0; i < n; i += 2) {
					b[off + i] = (byte) sample;
					b[off + i + 1] = (byte) (sample >> 8);
				}
				given.addAndGet(n);
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
				return n;
			}
		});
		recording.setOnOtherListener(null);
		recording.setOnPlayListener(null);
		recording.setOnRecordListener(new Recording.OnRecordListener() {
			public void start(File f) {
			}

			public void record(int[] buf) {
			}

			public void stop(File f) {
				stopped = true;
			}
		});
	}

	void waitFor(java.util.function.BooleanSupplier done, int ms) throws Exception {
		for (int n = 0; n < ms / 10 && !done.getAsBoolean(); n++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void loudSamplesKeepRecordingAndThreeQuietSecondsStopIt() throws Exception {
		sample = 0x03F0; // 1008: 低字节 0xF0 当有符号数读会变成 752
		recording.startRecord("书", "1-P01", 0, "en", "cn", null, 0, 0);
		waitFor(recording::isRecord, 2000);
		Thread.sleep(3400);
		assertTrue(recording.isRecord());
		sample = 0x0100;
		waitFor(() -> stopped, 4000);
		assertTrue(stopped);
	}

	@Test
	public void srcFileHoldsExactlyTheBytesRead() throws Exception {
		sample = 0x7F7F;
		recording.startRecord("书", "1-P01", 0, "en", "cn", null, 0, 0);
		waitFor(recording::isRecord, 2000);
		Thread.sleep(200);
		File src = recording.stopRecord();
		waitFor(() -> stopped, 2000);
		assertTrue(stopped && given.get() > 0);
		assertEquals(given.get(), src.length());
	}
}
