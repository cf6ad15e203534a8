package com.fenrolia.comm;

import com.alrelor.android.tools.media.SoundController;
import com.alrelor.android.tools.media.SoundController.OnPlayListener;

/**
 * 播放zip包中的音频（单词、场景文字）及查词的声音，同时只播放一个
 */
public class AudioPlayer {

	/**
	 * 播放音频数据，正在播放的声音先停止
	 */
	public static void play(byte[] data, OnPlayListener onPlayListener) {
		SoundController.getInstance().play(data, onPlayListener);
	}

	/**
	 * 停止正在播放的声音
	 */
	public static void playAudio(String path) {
		SoundController.getInstance().stop();
	}
}
