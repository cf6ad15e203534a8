package com.alrelor.android.tools.media;

import com.alrelor.android.tools.util.FileUtil;
import com.alrelor.android.tools.util.MLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 读取 WAV 文件的头信息和 16 位采样数据(多声道时取第一声道)
 */
public class WaveFileReader {
	private boolean success = false;
	private int numChannels = 0;
	private int sampleRate = 0;
	private int bitsPerSample = 0;
	private int[] data = null;

	public WaveFileReader(String path) {
		try {
			ByteBuffer bb = ByteBuffer.wrap(FileUtil.readByFile(new File(path))).order(ByteOrder.LITTLE_ENDIAN);
			if (bb.getInt(0) != 0x46464952 || bb.getInt(8) != 0x45564157) { // "RIFF" "WAVE"
				MLog.e("不是WAV文件:" + path);
				return;
			}
			bb.position(12);
			while (bb.remaining() >= 8) {
				int id = bb.getInt();
				int size = bb.getInt();
				int next = bb.position() + size + (size & 1);
				if (id == 0x20746d66) { // "fmt "
					bb.getShort();
					numChannels = bb.getShort();
					sampleRate = bb.getInt();
					bb.getInt();
					bb.getShort();
					bitsPerSample = bb.getShort();
				} else if (id == 0x61746164 && bitsPerSample == 16) { // "data"
					size = Math.min(size, bb.remaining());
					data = new int[size / 2 / numChannels];
					for (int i = 0; i < data.length; i++) {
						data[i] = bb.getShort(bb.position() + i * 2 * numChannels);
					}
					success = true;
					return;
				}
				bb.position(Math.min(next, bb.limit()));
			}
		} catch (Exception e) {
			MLog.e(e);
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public int getNumChannels() {
		return numChannels;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getBitsPerSample() {
		return bitsPerSample;
	}

	public int[] getData() {
		return data;
	}
}
