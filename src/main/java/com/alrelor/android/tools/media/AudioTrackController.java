/*
 * Plays raw PCM audio from a recorded file through one shared AudioTrack, one file at a time,
 * using a process-wide singleton. play() records the file, flags any running PlayThread to stop,
 * and starts a CheckPlayThread. That thread polls isPlay every 10 ms until the earlier playback
 * has finished, then calls playDefault() to start a fresh PlayThread. PlayThread streams the file
 * into the AudioTrack under playLock and reports start, per-chunk progress and stop to the
 * optional OnPlayListener from its own background thread.
 */
package com.alrelor.android.tools.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.alrelor.android.tools.util.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioTrackController {
    private static AudioTrackController instance = null;
    private AudioTrack audioTrack = null;
    private PlayThread playThread = null;
    private OnPlayListener onPlayListener = null;
    /**
     * Set true by PlayThread for the whole of a playback and cleared when it ends; CheckPlayThread
     * polls it to hold back the next playback.
     */
    private boolean isPlay = false;
    /**
     * A single Runnable reused by every play() call, with each call wrapping it in a new Thread.
     */
    private CheckPlayThread checkPlayThread = new CheckPlayThread();
    private MyRecordFile myRecordFile = null;
    /**
     * PlayThread.run holds this for a whole playback, so two playbacks never write to the
     * AudioTrack at the same time.
     */
    private final Object playLock = new Object();

    private AudioTrackController() {
    }

    public static synchronized AudioTrackController getInstance() {
        if (instance == null) {
            instance = new AudioTrackController();
        }
        return instance;
    }

    /**
     * The new file does not start here; playDefault reads the field only once isPlay is false, so
     * a later play() call made before then replaces the file that plays.
     */
    public void play(MyRecordFile myRecordFile) {
        this.myRecordFile = myRecordFile;
        if (playThread != null) {
            playThread.stop();
            playThread = null;
        }
        new Thread(checkPlayThread).start();
    }

    /**
     * Only sets a flag: the loop notices it after its current read and write, and isPlay stays
     * true until the finally block has run.
     */
    public void stop() {
        if (playThread != null) {
            playThread.stop();
        }
    }

    public boolean isPlay() {
        return this.isPlay;
    }

    /**
     * Synchronized so that two waiting CheckPlayThreads cannot interleave while replacing
     * playThread.
     */
    private synchronized void playDefault() {
        if (playThread != null) {
            playThread.stop();
            playThread = null;
        }
        playThread = new PlayThread(myRecordFile);
        new Thread(playThread).start();
    }

    private class PlayThread implements Runnable {
        private boolean stop = false;
        private MyRecordFile myRecordFile = null;

        public PlayThread(MyRecordFile myRecordFile) {
            this.myRecordFile = myRecordFile;
        }

        @Override
        public void run() {
            synchronized (playLock) {
            // A null or incomplete file is skipped silently: isPlay stays false and no listener is
            // called.
            if (myRecordFile != null && myRecordFile.isComplete()) {
                isPlay = true;
                if (onPlayListener != null) {
                    onPlayListener.start(myRecordFile.getMySoundFile());
                }
                FileInputStream inputStream = null;
                int bufferSize = 0;
                try {
                    // The platform minimum buffer for this rate, channel and encoding sizes both
                    // the AudioTrack and each read chunk.
                    bufferSize = AudioTrack.getMinBufferSize(myRecordFile.getSampleRateInHz(),
                            myRecordFile.getChannelConfig(),
                            myRecordFile.getAudioFormat());
                    // Logs the sample rate, mono or stereo, and 16- or 8-bit depth, followed by
                    // the buffer size.
                    MLog.i("采样率:" + myRecordFile.getSampleRateInHz() + ((myRecordFile.getChannelConfig() == AudioFormat.CHANNEL_CONFIGURATION_MONO) ? " 单声道" : " 双声道") + " 音频位数:" + (myRecordFile.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT ? "16" : "8"));
                    MLog.i("数据大小:" + bufferSize);
                    // The finally block of the previous run only stopped this track, so it is
                    // released here before a new one is built.
                    if (audioTrack != null) {
                        audioTrack.stop();
                        audioTrack.release();
                        audioTrack = null;
                    }
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                            myRecordFile.getSampleRateInHz(),
                            myRecordFile.getChannelConfig(),
                            myRecordFile.getAudioFormat(),
                            bufferSize,
                            AudioTrack.MODE_STREAM);
                    audioTrack.setStereoVolume(1.0f, 1.0f);
                    audioTrack.play();
                    inputStream = new FileInputStream(myRecordFile.getMySoundFile());
                    inputStream.skip(myRecordFile.getOffset());
                    byte[] tempBuffer = new byte[bufferSize];
                    // Each pass writes only the number of bytes actually read, so a short last
                    // chunk is not padded, and the stop flag is checked once per chunk.
                    while (!stop) {
                        int recordLength = inputStream.read(tempBuffer);
                        if (recordLength == -1) {
                            break;
                        }
                        // In MODE_STREAM this write blocks until the data is queued, which paces
                        // the loop at playback speed.
                        audioTrack.write(tempBuffer, 0, recordLength);
                        if (onPlayListener != null) {
                            onPlayListener.play();
                        }
                    }
                } catch (Exception e) {
                    // any setup or read error simply ends playback
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (audioTrack != null) {
                        audioTrack.stop();
                    }
                }
                // Reached after a normal end, a stop request or an error, which releases any
                // CheckPlayThread that is waiting.
                isPlay = false;
                if (onPlayListener != null) {
                    onPlayListener.stop(myRecordFile.getMySoundFile());
                }
            }
            }
        }

        public void stop() {
            stop = true;
        }
    }

    private class CheckPlayThread implements Runnable {

        @Override
        public void run() {
            // Waits in 10 ms steps until the previous playback has cleared isPlay; when nothing is
            // playing it falls straight through.
            while (isPlay) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            playDefault();
        }
    }

    /**
     * start and stop receive the sound file, and play is called once per chunk written; all three
     * run on the playback thread.
     */
    public interface OnPlayListener {
        void start(File file);
        void play();
        void stop(File file);
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }
}
