/*
 * Checks MediaPlayerEngine under Robolectric with both backends, through the listeners a playback
 * screen sets. Events turns every callback into a string in the order it arrives. Callbacks are
 * posted to the main looper, so each test idles that looper before comparing the whole list. The
 * FFmpeg tests cover prepare, seek, a clock that stops on pause, and an unhandled error that turns
 * into completion. The Android test fires ShadowMediaPlayer's listeners directly, and the last
 * test drives the audio thread with a subclass that returns fixed stereo data.
 */
package com.dorritro.android.player.mediaPlayerEngine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.dorritro.testing.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerEngineTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Records the engine's callbacks as the playback screen receives them. */
	static class Events implements OnPreparedListener, OnCompletionListener, OnBufferingUpdateListener,
			OnSeekCompleteListener, OnVideoSizeChangedListener, OnErrorListener, OnInfoListener {
		/**
		 * Callback names in arrival order; each test compares the whole list after idling the
		 * looper.
		 */
		final List<String> got = new ArrayList<>();
		/**
		 * Returned from onPlaybackError: false lets the engine follow the error with a completion
		 * callback, true keeps it to the error alone.
		 */
		boolean handleErrors;

		Events(MediaPlayerEngine engine) {
			engine.setOnPreparedListener(this);
			engine.setOnCompletionListener(this);
			engine.setOnBufferingUpdateListener(this);
			engine.setOnSeekCompleteListener(this);
			engine.setOnVideoSizeChangedListener(this);
			engine.setOnErrorListener(this);
			engine.setOnInfoListener(this);
		}

		public void onPlaybackPrepared() { got.add("prepared"); }
		public void onPlaybackCompletion() { got.add("completion"); }
		public void onBufferingUpdate(int code) { got.add("buffering " + code); }
		public void onSeekComplete() { got.add("seek"); }
		public void onVideoSizeChanged() { got.add("size"); }
		public boolean onPlaybackError(int what, int extra) { got.add("error " + what); return handleErrors; }
		public boolean onPlaybackInfo(int what, int extra) { got.add("info " + what); return false; }
	}

	/**
	 * Runs the messages queued on the main looper; engine callbacks only reach Events once this
	 * has run.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ffmpegEngineDeliversPreparedAndSeekFromNativeLibrary() throws Exception {
		File video = tmp.newFile("clip.mp4");
		MediaPlayerEngine engine = new MediaPlayerEngine(MediaPlayerEngine.MEDIA_FFMPEG);
		Events events = new Events(engine);
		engine.setDataSource(RuntimeEnvironment.getApplication(), video.getPath());
		engine.prepare();
		assertTrue("delivered on the looper, not inline", events.got.isEmpty());
		idle();
		engine.start();
		assertTrue(engine.isPlaying());
		// A seek to 5000 ms while playing, so the position read after idling is at least 5000.
		engine.seekTo(5000);
		idle();
		assertEquals(List.of("prepared", "seek"), events.got);
		assertTrue(engine.getCurrentPosition() >= 5000);
		engine.pause();
		int paused = engine.getCurrentPosition();
		// A running clock would move within 30 ms; a paused one must read the same.
		Thread.sleep(30);
		assertEquals("clock stops while paused", paused, engine.getCurrentPosition());
		engine.stop();
		engine.release();
	}

	@Test
	public void ffmpegEngineErrorForMissingFileEndsAsCompletionOnlyWhenUnhandled() throws Exception {
		String missing = new File(tmp.getRoot(), "gone.mp4").getPath();
		MediaPlayerEngine engine = new MediaPlayerEngine(MediaPlayerEngine.MEDIA_FFMPEG);
		Events events = new Events(engine);
		engine.setDataSource(RuntimeEnvironment.getApplication(), missing);
		engine.prepare();
		idle();
		assertEquals(List.of("error 1", "completion"), events.got);

		events.got.clear();
		events.handleErrors = true;
		// The same engine prepares the same missing file again, now with the error handled, so no
		// completion follows.
		engine.prepare();
		idle();
		assertEquals(List.of("error 1"), events.got);

		events.got.clear();
		// A network URL is not looked up on disk, so prepare reports success without any server
		// behind it.
		engine.setDataSource(RuntimeEnvironment.getApplication(), "http://example.com/v.flv");
		engine.prepare();
		idle();
		assertEquals("a network url is not checked on disk", List.of("prepared"), events.got);
		engine.release();
	}

	@Test
	public void androidEngineHandsMediaPlayerCallbacksOn() throws Exception {
		String path = "/sdcard/movie.3gp";
		// ShadowMediaPlayer only prepares data sources registered like this; 60000 is the duration
		// getDuration must report, with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayerEngine engine = new MediaPlayerEngine(MediaPlayerEngine.MEDIA_ANDROID);
		Events events = new Events(engine);
		engine.setDataSource(RuntimeEnvironment.getApplication(), path);
		engine.prepare();
		idle();
		engine.seekTo(1000);
		idle();
		assertEquals(60000, engine.getDuration());
		// The platform player is read from the engine's private mMediaPlayer field so its volume
		// can be checked and its listeners fired by hand.
		ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(engine, "mMediaPlayer"));
		engine.setVolume(0.5f, 0.25f);
		assertEquals(0.5f, player.getLeftVolume(), 0f);
		assertEquals(0.25f, player.getRightVolume(), 0f);
		// 701 is MediaPlayer's buffering-start info and 1 with -1004 an unknown error with an I/O
		// extra; the error is unhandled, so completion follows it.
		player.invokeInfoListener(701, 0);
		player.invokeErrorListener(1, -1004);
		assertEquals(List.of("prepared", "seek", "info 701", "error 1", "completion"), events.got);
	}

	/** The native engine with a stream's audio: stereo at 96 kHz, four frames once, then none. */
	static class Stereo96k extends MediaPlayerEngine {
		/**
		 * Counts getAudioData calls; only the first returns data, later ones return 0.
		 */
		int reads;

		Stereo96k() {
			super(MEDIA_FFMPEG);
		}

		@Override
		public int getAudioChannles() {
			return 2;
		}

		@Override
		public int getAudioSampleRateInHertz() {
			return 96000;
		}

		/**
		 * The 16 bytes are four frames of 4 bytes each, two channels of two bytes, holding the
		 * values 0 to 15.
		 */
		@Override
		public int getAudioData(byte[] buffer, int length) {
			if (reads++ > 0)
				return 0;
			for (int i = 0; i < 16; i++)
				buffer[i] = (byte) i;
			return 16;
		}
	}

	@Test
	public void audioThreadPlaysHalfRateByWholeFramesAndEndsWhenStoppedOrFailing() throws Exception {
		List<byte[]> written = new CopyOnWriteArrayList<>();
		// Collects every buffer the shadow AudioTrack is given; the list is copy-on-write because
		// the audio thread adds to it while the test thread reads it.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data));
		MediaPlayerEngine engine = new Stereo96k();
		engine.start();
		// Kept before release so the thread can still be joined afterwards.
		AudioThread audio = engine.mAudioThread;
		Device.waitFor(() -> !written.isEmpty());
		// At half rate every other whole frame is kept: frame 0 is bytes 0 to 3, frame 2 is bytes
		// 8 to 11, and frames 1 and 3 are dropped.
		assertArrayEquals("frames 0 and 2, each left and right", new byte[] { 0, 1, 2, 3, 8, 9, 10, 11 }, written.get(0));
		engine.pause();
		engine.release();
		audio.join(2000);
		assertFalse("release without stop ends the audio thread", audio.isAlive());

		// An AudioThread with no engine, told to Stop before it starts; the loop must see the flag
		// and end at once.
		AudioThread stoppedEarly = new AudioThread(null);
		stoppedEarly.setDaemon(true);
		stoppedEarly.Stop();
		stoppedEarly.start();
		stoppedEarly.join(2000);
		assertFalse("a stop before the loop starts is kept", stoppedEarly.isAlive());

		// From here the shadow AudioTrack throws IllegalStateException on play, and the thread
		// must end without that exception escaping.
		ShadowAudioTrack.enableIllegalStateOnPlay(true);
		AudioThread failing = new AudioThread(null);
		failing.setDaemon(true);
		Throwable[] crash = new Throwable[1];
		// Records anything that escapes the thread's run, so the assertion below can require that
		// nothing did.
		failing.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
		failing.start();
		failing.join(2000);
		assertNull("a track that cannot play ends the thread quietly", crash[0]);
		assertFalse(failing.isAlive());
	}
}
