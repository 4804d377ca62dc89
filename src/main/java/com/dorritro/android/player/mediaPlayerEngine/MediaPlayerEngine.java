/*
 * Wraps two playback backends behind one API: for MEDIA_ANDROID each call goes to a platform
 * MediaPlayer, and for any other type it goes to JNI methods in the library loaded at class init.
 * On the native path, start() also launches an AudioThread that pulls decoded PCM through
 * getAudioData. pause() and seekTo() park that thread, and stop() ends and joins it before
 * native_stop. Wake-lock and screen-on state is shared through stayAwake: prepare and start turn
 * it on, and pause, stop, reset and release turn it off. Listeners are stored here, and native
 * events are queued onto an EventHandler bound to a looper chosen at construction.
 */
package com.dorritro.android.player.mediaPlayerEngine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.dorritro.android.player.util.AppConfig;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class MediaPlayerEngine {
	private int mNativeContext; // accessed by native methods
	private int mListenerContext; // accessed by native methods
	private Surface mSurface; // accessed by native methods
	private SurfaceHolder mSurfaceHolder;
	private PowerManager.WakeLock mWakeLock = null;
	private boolean mScreenOnWhilePlaying;
	private boolean mStayAwake;
	/**
	 * Created by start() on the native path and cleared by stop() once joined. A finished Thread
	 * cannot be restarted, so each start after a stop makes a new one.
	 */
	AudioThread mAudioThread = null;
	EventHandler mEventHandler;

	OnPreparedListener mOnPreparedListener;
	OnCompletionListener mOnCompletionListener;
	OnBufferingUpdateListener mOnBufferingUpdateListener;
	OnSeekCompleteListener mOnSeekCompleteListener;
	OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	OnErrorListener mOnErrorListener;
	OnInfoListener mOnInfoListener;

	private MediaPlayer mMediaPlayer;
	int mPlayerEngineType = MEDIA_FFMPEG;

	/**
	 * Values for the constructor's type argument: MEDIA_ANDROID selects the platform player, and
	 * any other value selects the native engine.
	 */
	public static final int MEDIA_UNKNOW = 0;
	public static final int MEDIA_ANDROID = 1;
	public static final int MEDIA_FFMPEG = 2;

	private static final int MEDIA_NOP = 0;
	private static final int MEDIA_PREPARED = 1;
	private static final int MEDIA_SEEK_COMPLETE = 4;
	private static final int MEDIA_SET_VIDEO_SIZE = 5;

	// ...............................................OnErrorListener
	private static final int MEDIA_ERROR = 100;

	// ...............................................OnInfoListener
	private static final int MEDIA_INFO = 200;

	public static final int MEDIA_INFO_UNKNOWN = 1;
	// ...............................................OnBufferingUpdateListener
	private static final int MEDIA_BUFFERING_UPDATE = 3;
	// ...............................................OnCompletionListener
	private static final int MEDIA_PLAYBACK_COMPLETE = 2;

	static {
		// Runs once per class load, before any instance exists, so native_init runs before any
		// native_setup call.
		System.loadLibrary(AppConfig.libraryName);
		native_init();
	}

	public int getPlayerEngineType() {
		return mPlayerEngineType;
	}

	public MediaPlayerEngine(int type) {
		Looper looper;
		// Events are delivered on the constructing thread's looper when it has one, otherwise on
		// the main looper.
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}

		mPlayerEngineType = type;
		switch (mPlayerEngineType) {
		// Android backend: the platform player's callbacks go through adapters built with this
		// engine, and it plays on the music stream.
		case MEDIA_ANDROID:
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer
					.setOnBufferingUpdateListener(new BufferingUpdateAdapter(
							this));
			mMediaPlayer.setOnCompletionListener(new CompletionAdapter(this));
			mMediaPlayer.setOnPreparedListener(new PreparedAdapter(this));
			mMediaPlayer
					.setOnVideoSizeChangedListener(new VideoSizeChangedAdapter(
							this));
			mMediaPlayer.setOnErrorListener(new ErrorAdapter(this));
			mMediaPlayer.setOnInfoListener(new InfoAdapter(this));
			mMediaPlayer.setOnSeekCompleteListener(new SeekCompleteAdapter(
					this));
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			break;
		// Any type other than MEDIA_ANDROID, including MEDIA_UNKNOW, is set up natively. The
		// native side gets a weak reference, which does not by itself keep this engine reachable.
		default:
			native_setup(new WeakReference<MediaPlayerEngine>(this), type);
			break;
		}
	}

	public native void native_setPlayerEngineType(int type);

	private final native void native_setup(Object mediaplayer_this,
			int playerType);

	public native void native_setNetFile(boolean isNetFile);

	@SuppressWarnings("rawtypes")
	private static void postEventFromNative(Object mediaplayer_ref, int what,
			int arg1, int arg2, Object obj) {
		// Unwraps the weak reference given to native_setup. If the engine was already collected,
		// the event is dropped. Otherwise what, arg1, arg2 and obj are queued on mEventHandler and
		// handled on its looper thread rather than the caller's.
		MediaPlayerEngine mp = (MediaPlayerEngine) ((WeakReference) mediaplayer_ref)
				.get();
		if (mp == null) {
			return;
		}

		if (mp.mEventHandler != null) {
			Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			mp.mEventHandler.sendMessage(m);
		}

	}

	private static final native void native_init();

	private final native void native_finalize();

	public native void native_prepare();

	private native void native_start();

	private native void native_stop();

	private native void native_reset();

	private native void native_release();

	public native void native_setVolume(float leftVolume, float rightVolume);

	public native void native_setDataSource(String path);

	public native int native_getCurrentPosition();

	public native int native_getDuration();

	public native boolean native_isPlaying();

	private native void native_pause();

	public native int native_getVideoWidth();

	public native int native_getVideoHeight();

	public native void native_seekTo(int msec);

	private native void native_setVideoSurface();

	/**
	 * Holds the wake lock only if setWakeMode created one. mStayAwake feeds the keep-screen-on
	 * flag, which is set only while both it and mScreenOnWhilePlaying are true.
	 */
	final void stayAwake(boolean awake) {
		if (mWakeLock != null) {
			if (awake && !mWakeLock.isHeld()) {
				mWakeLock.acquire();
			} else if (!awake && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
		mStayAwake = awake;
		updateSurfaceScreenOn();
	}

	private void updateSurfaceScreenOn() {
		if (mSurfaceHolder != null) {
			mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
		}
	}

	/**
	 * The three audio getters return -1 unless the type is MEDIA_FFMPEG. AudioThread treats a
	 * non-positive channel count or rate as unsupported and ends.
	 */
	public int getAudioChannles() {
		if (mPlayerEngineType == MEDIA_FFMPEG)
			return native_getAudioChannles();
		return -1;
	}

	public int getAudioData(byte[] pBuffer, int nBufferLen) {
		if (mPlayerEngineType == MEDIA_FFMPEG)
			return native_getAudioData(pBuffer, nBufferLen);
		return -1;
	}

	public int getAudioSampleRateInHertz() {
		if (mPlayerEngineType == MEDIA_FFMPEG)
			return native_getAudioSampleRateInHertz();
		return -1;
	}

	/**
	 * On the native path, the decoder pauses and the audio thread switches to its pause state,
	 * pausing its track within about 500 ms.
	 */
	public void pause() {
		stayAwake(false);
		if (mPlayerEngineType == MEDIA_ANDROID) {
			mMediaPlayer.pause();
		} else {
			native_pause();
			if (mAudioThread != null)
				mAudioThread.Pause();
		}
	}

	/**
	 * Only the audio thread is paused; no native call is made.
	 */
	public void pauseAudio() {
		if (mAudioThread != null)
			mAudioThread.Pause();
	}

	public void setOnBufferingUpdateListener(
			OnBufferingUpdateListener onBufferingUpdateListener) {
		mOnBufferingUpdateListener = onBufferingUpdateListener;

	}

	public void setOnCompletionListener(
			OnCompletionListener onCompletionListener) {
		mOnCompletionListener = onCompletionListener;
	}

	public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
		mOnPreparedListener = onPreparedListener;
	}

	public void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener onVideoSizeChangedListener) {
		mOnVideoSizeChangedListener = onVideoSizeChangedListener;
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		mOnErrorListener = onErrorListener;
	}

	public void setOnInfoListener(OnInfoListener onInfoListener) {
		mOnInfoListener = onInfoListener;
	}

	public void setOnSeekCompleteListener(
			OnSeekCompleteListener onSeekCompleteListener) {
		mOnSeekCompleteListener = onSeekCompleteListener;
	}

	public int getCurrentPosition() {
		int v = 0;
		if (mPlayerEngineType == MEDIA_ANDROID) {
			v = mMediaPlayer.getCurrentPosition();
		} else {
			v = native_getCurrentPosition();
		}
		return v;
	}

	public int getDuration() {
		int v = 0;
		if (mPlayerEngineType == MEDIA_ANDROID) {
			v = mMediaPlayer.getDuration();
		} else {
			v = native_getDuration();
		}
		return v;
	}

	public int getVideoWidth() {
		int v = 0;
		if (mPlayerEngineType == MEDIA_ANDROID) {
			v = mMediaPlayer.getVideoWidth();
		} else {
			v = native_getVideoWidth();
		}
		return v;
	}

	public int getVideoHeight() {
		int v = 0;
		if (mPlayerEngineType == MEDIA_ANDROID) {
			v = mMediaPlayer.getVideoHeight();
		} else {
			v = native_getVideoHeight();
		}
		return v;
	}

	public boolean isPlaying() {
		boolean v = false;
		if (mPlayerEngineType == MEDIA_ANDROID) {
			v = mMediaPlayer.isPlaying();
		} else {
			v = native_isPlaying();
		}
		return v;
	}

	/**
	 * The wake state is turned on before preparing, so the device stays awake during preparation.
	 */
	public void prepare() throws IOException {
		stayAwake(true);
		if (mPlayerEngineType == MEDIA_ANDROID)
			mMediaPlayer.prepare();
		else
			native_prepare();
	}

	public void release() {
		stayAwake(false);
		updateSurfaceScreenOn();
		if (mPlayerEngineType == MEDIA_ANDROID)
			mMediaPlayer.release();
		else {
			// A started engine's audio thread is stopped and joined first, as stop() does.
			if (mAudioThread != null)
				stop();
			// This runs after the join, so the audio thread no longer reads from the native side
			// when it is released.
			native_release();
		}
	}

	public void reset() {
		stayAwake(false);
		if (mPlayerEngineType == MEDIA_ANDROID) {
			mMediaPlayer.reset();

		} else {
			native_reset();
		}
		// Drops every queued event, so callbacks posted before the reset are not delivered
		// afterwards.
		mEventHandler.removeCallbacksAndMessages(null);
	}

	public void seekTo(int seekto) {
		if (mPlayerEngineType == MEDIA_ANDROID) {

			mMediaPlayer.seekTo(seekto);
		} else {

			native_seekTo(seekto);
			// The audio thread stays paused after a seek; only start() or startAudio() sets it
			// running again.
			if (mAudioThread != null)
				mAudioThread.Pause();
		}
	}

	public void setDataSource(Context context, String url) throws IOException {
		if (mPlayerEngineType == MEDIA_ANDROID) {
			mMediaPlayer.setDataSource(url);
		} else {
			native_setDataSource(url);
		}

	}

	public void setDisplay(SurfaceHolder sh) {

		mSurfaceHolder = sh;
		if (sh != null) {
			// The surface is stored first because native_setVideoSurface takes no argument;
			// mSurface is the field the native methods access.
			mSurface = sh.getSurface();
		} else {
			mSurface = null;
		}

		updateSurfaceScreenOn();
		if (mPlayerEngineType == MEDIA_ANDROID) {
			mMediaPlayer.setDisplay(mSurfaceHolder);
		} else {
			native_setVideoSurface();
		}
	}

	public void setNetFile(boolean isNetFile) {
		if (mPlayerEngineType == MEDIA_FFMPEG) {
			native_setNetFile(isNetFile);
		}
	}

	/**
	 * Changes only the field and, for MEDIA_FFMPEG, the native type. mMediaPlayer is created only
	 * in the constructor, and for any type other than MEDIA_ANDROID, calls take the native branch.
	 */
	public void setPlayerEngineType(int type) {
		mPlayerEngineType = type;
		if (mPlayerEngineType == MEDIA_FFMPEG) {
			native_setPlayerEngineType(type);
		}
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		if (mScreenOnWhilePlaying != screenOn) {
			mScreenOnWhilePlaying = screenOn;
			updateSurfaceScreenOn();
		}
	}

	public void setSurface(Surface surface) {

	}

	public void setVolume(float leftVolume, float rightVolume) {
		if (mPlayerEngineType == MEDIA_ANDROID)
			mMediaPlayer.setVolume(leftVolume, rightVolume);
		else
			native_setVolume(leftVolume, rightVolume);
	}

	/**
	 * Replaces any existing lock and re-acquires the new one if the old one was held, so the
	 * current awake state carries over. The lock is not reference counted, so a single release
	 * frees it however many acquires came before.
	 */
	public void setWakeMode(Context context, int mode) {
		boolean washeld = false;
		if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				washeld = true;
				mWakeLock.release();
			}
			mWakeLock = null;
		}

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE,
				MediaPlayerEngine.class.getName());
		mWakeLock.setReferenceCounted(false);
		if (washeld) {
			mWakeLock.acquire();
		}
	}

	/**
	 * On the native path, the audio thread is created once, at maximum priority, and started.
	 * Start() is then called every time, so a thread left in the pause state by pause() or
	 * seekTo() resumes.
	 */
	public void start() {

		stayAwake(true);
		if (mPlayerEngineType == MEDIA_ANDROID) {

			mMediaPlayer.start();
		} else {

			native_start();
			if (mAudioThread == null) {
				mAudioThread = new AudioThread(this);
				mAudioThread.setPriority(Thread.MAX_PRIORITY);
				mAudioThread.start();

			}

			mAudioThread.Start();
		}
	}

	public void startAudio() {
		if (mAudioThread != null)
			mAudioThread.Start();
	}

	public void stop() {
		stayAwake(false);
		if (mPlayerEngineType == MEDIA_ANDROID) {
			mMediaPlayer.stop();
		} else {
			// Stop then join waits until run() has stopped and released its track. An interrupted
			// join is ignored, and the field is cleared so the next start() makes a new thread.
			// native_stop runs only after this.
			if (mAudioThread != null) {
				mAudioThread.Stop();
				try {
					mAudioThread.join();
				} catch (Exception e) {
				}
				mAudioThread = null;
			}
			native_stop();
		}

	}

	/**
	 * Forwarded only for MEDIA_FFMPEG; other types ignore it.
	 */
	public void setCPUParameter(int index, int v) {
		if (mPlayerEngineType == MEDIA_FFMPEG) {
			native_setCPUParameter(index, v);
		}
	}

	// ============native interface============
	public native void native_setCPUParameter(int index, int v);

	public native int native_getPlayerEngineType();

	public native int native_getAudioChannles();

	public native int native_getAudioSampleRateInHertz();

	public native int native_getAudioData(byte[] pBuffer, int nBufferLen);

	static String TAG = "<MediaPlayerEngine>";

	// ----------------------------------------------------------
	// Error codes and Info codes

	/**
	 * Unspecified media player error.
	 */
	public static final int MEDIA_ERROR_UNKNOWN = 1;

	/**
	 * Media server died. In this case, the application must release the
	 * MediaPlayer object and instantiate a new one.
	 */
	public static final int MEDIA_ERROR_SERVER_DIED = 100;

	/**
	 * The video is streamed and its container is not valid for progressive
	 * playback i.e the video's index (e.g moov atom) is not at the start of the
	 * file.
	 */
	public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

	/**
	 * Bad interleaving means that a media has been improperly interleaved or
	 * not interleaved at all, e.g has all the video samples first then all the
	 * audio ones. Video is playing but a audio still missing.
	 */
	public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;

	/**
	 * The media cannot be seeked (e.g live stream)
	 */
	public static final int MEDIA_INFO_NOT_SEEKABLE = 801;

	/**
	 * A new set of metdata is available.
	 */
	public static final int MEDIA_INFO_METADATA_UPDATE = 802;

	public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

	public static final int MEDIA_INFO_BUFFERING_START = 701;

	public static final int MEDIA_INFO_BUFFERING_END = 702;

}
