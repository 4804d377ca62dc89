/*
 * Plays the engine's decoded PCM audio through a streaming AudioTrack on its own thread. run()
 * reads the channel count and sample rate once, builds a 16-bit track, then loops pulling bytes
 * with getAudioData and writing them to the track. Pause(), Start() and Stop() are called from
 * other threads and only set the volatile fields that the loop polls. The track is created, used
 * and released only inside run().
 */
package com.dorritro.android.player.mediaPlayerEngine;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.dorritro.android.player.util.Logger;

public class AudioThread extends Thread {
	// 状态常量定义
	private static final int AUDIO_THREAD_START = 0x00; // run
	private static final int AUDIO_THREAD_PAUSE = 0x01; // pause
	private static final int AUDIO_THREAD_STOP = 0x02; // stop

	private volatile int mAudioThreadState = AUDIO_THREAD_START;
	private AudioTrack mAudioTrack = null;
	private int mSampleRateInHertz = 44100;
	private int mChannles = 2;
	private byte[] pAudioDataBuffer = null;
	// Set before the thread starts, so a Stop that comes before the loop is kept.
	private volatile boolean misRunAudioThread = true;
	private int mChannlesconfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
	private static final String TAG = "<AudioThread>";
	private MediaPlayerEngine mFfmpegPlayer = null;
	private static final int MAXSAMPLERATEINHZ = 96000;
	public AudioThread(MediaPlayerEngine mFfmpegPlayer) {
		this.mFfmpegPlayer = mFfmpegPlayer;
	}

	public synchronized void Pause() {
		mAudioThreadState = AUDIO_THREAD_PAUSE;
	}

	public synchronized void Start() {
		mAudioThreadState = AUDIO_THREAD_START;
	}

	public synchronized void Stop() {
		Logger.info(TAG, "AudioThread entern stop ++++");
		misRunAudioThread = false;
		mAudioThreadState = AUDIO_THREAD_STOP;
		interrupt();
	}
	
	@Override
	public void interrupt() {
		super.interrupt();
	}

	@Override
	public void run() {
		int bufferSize = 0;
		int bufsize = 0;
		boolean ishalf = false;
		boolean issupport = false;
		// With a null engine the defaults of 44100 Hz stereo are used. A non-FFMPEG engine reports
		// -1 here, so the thread logs and ends without creating a track.
		if (mFfmpegPlayer != null) {
			try {
				mChannles = mFfmpegPlayer.getAudioChannles();
				mSampleRateInHertz = mFfmpegPlayer.getAudioSampleRateInHertz();
			} catch (IllegalStateException e) {
				return;
			}
			issupport = (mChannles > 0 && mSampleRateInHertz > 0 ? true : false);
			if (!issupport) {
				Logger.error(TAG, "getAudioStreamInfo failed");
				return;
			}
		}

		if (mChannles>=2)
			mChannlesconfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		else 
			mChannlesconfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		
		// very high sample rates are played at half rate
		ishalf = mSampleRateInHertz>=MAXSAMPLERATEINHZ;
		// The rate is halved only once: 96000 becomes 48000, but 192000 becomes 96000.
		if (ishalf)
			mSampleRateInHertz/=2;
		// This minimum size, for the final rate and channel layout, sets both the track's buffer
		// and the read size asked of the engine.
		bufsize = AudioTrack.getMinBufferSize(mSampleRateInHertz,
				mChannlesconfig, AudioFormat.ENCODING_PCM_16BIT);
		try {
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					mSampleRateInHertz, mChannlesconfig,
					AudioFormat.ENCODING_PCM_16BIT,
					bufsize, AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException e) {
			return;
		}

		if (mAudioTrack != null) {

			try {
				mAudioTrack.play();
			} catch (IllegalStateException e) {
				// A track that did not initialize cannot play: release it and end the thread.
				mAudioTrack.release();
				mAudioTrack = null;
				return;
			}
			if(ishalf) {
				bufferSize = bufsize*2;
				pAudioDataBuffer = new byte[bufferSize];
			}else {
				bufferSize = bufsize;
				pAudioDataBuffer = new byte[bufferSize];
			}
			
			while (misRunAudioThread) {
				// While paused, the loop checks every 500 ms, so the track may go on playing
				// buffered data for up to that long before it is paused.
				if (mAudioThreadState == AUDIO_THREAD_PAUSE) {
					try {
						sleep(500);
					} catch (InterruptedException e) {
					}

					if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
						mAudioTrack.pause();
					}

					continue;
				}

				if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED
						|| mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
					mAudioTrack.play();
				}
				int datesize = 0;
				try {
					if (misRunAudioThread && mFfmpegPlayer != null && !isInterrupted()) {
						datesize = mFfmpegPlayer.getAudioData(pAudioDataBuffer,
								bufsize);
					}
				} catch (IllegalStateException e) {
					datesize = 0;
				}
				if (misRunAudioThread && datesize > 0 && !isInterrupted()) {
					if (ishalf) {
						// drop every other frame (2 bytes a channel) to match the halved rate
						int frameSize = (mChannles >= 2) ? 4 : 2;
						// Example, stereo with 4096 bytes read: i=0 keeps bytes 0-3, i=4 copies
						// bytes 8-11 to 4-7, and i=8 copies bytes 16-19 to 8-11. Frames 0, 2, 4
						// and so on are packed to the front, and 2048 bytes are written.
						for (int i = 0;i < datesize/2; i+=frameSize) {
							System.arraycopy(pAudioDataBuffer, i * 2, pAudioDataBuffer, i, frameSize);
						}
						datesize /= 2;

					} 
					mAudioTrack.write(pAudioDataBuffer, 0, datesize);
					continue;
				}

				// When there is no data or the thread is stopping, it waits 50 ms before polling
				// again. An interrupt from Stop ends that sleep early.
				try {
					sleep(50);
				} catch (InterruptedException e) {
				}

			}

			// Reached only after Stop clears the run flag. The engine's stop() joins this thread,
			// so it waits for this release.
			if (mAudioTrack != null) {
				mAudioTrack.stop();
				mAudioTrack.release();
				mAudioTrack = null;
			}
			Logger.info(TAG, "audiotrack entern stop ----");
		}

	}

}
