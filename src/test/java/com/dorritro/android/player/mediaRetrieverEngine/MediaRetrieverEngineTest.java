/*
 * Checks MediaRetrieverEngine's two backends under Robolectric. The FFmpeg backend is read on a
 * three-byte file with nothing to decode, and the check covers the metadata it reports, the frame
 * call and the file size held natively until release. The Android backend answers from
 * ShadowMediaMetadataRetriever, and releasing a second engine's FFmpeg backend must not disturb
 * it.
 */
package com.dorritro.android.player.mediaRetrieverEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dorritro.android.player.core.loader.LibraryLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaRetrieverEngineTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void ffmpegBackendAnswersFromNativeLibrary() throws Exception {
		// The native libraries must be loaded before an FFmpeg backend is created.
		assertTrue(LibraryLoader.loadLibraries());
		File video = tmp.newFile("clip.mp4");
		// Three bytes with no stream in them: the native side records the size but decodes
		// nothing.
		Files.write(video.toPath(), new byte[3]);
		MediaRetrieverEngine engine = new MediaRetrieverEngine(MediaRetrieverEngine.FFMPEG_RETRIEVER);
		engine.setDataSource(video.getPath());
		assertEquals("0", engine.extractMetadata(MediaRetrieverEngine.METADATA_KEY_DURATION));
		assertEquals("0", engine.extractMetadata(MediaRetrieverEngine.METADATA_KEY_VIDEO_WIDTH));
		assertEquals("none", engine.extractMetadata(MediaRetrieverEngine.METADATA_KEY_VIDEO_CODEC));
		assertNull("keys it does not answer", engine.extractMetadata(MediaRetrieverEngine.METADATA_KEY_TITLE));
		Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// -1 means no frame was written: the bitmap keeps its transparent pixels.
		assertEquals(-1, engine.getFrameAtTime(frame, 0));
		assertEquals(Color.TRANSPARENT, frame.getPixel(1, 1));
		// The backend is read from the private field so its native file size can be checked after
		// release.
		FFMpegRetriever backend = ReflectionHelpers.getField(engine, "mFFMpegRetriever");
		assertEquals(3, backend.native_getFileSize());
		engine.release();
		assertEquals("release frees the native side", 0, backend.native_getFileSize());
	}

	@Test
	public void androidBackendAnswersFromPlatformRetriever() {
		String path = "/sdcard/movie.mp4";
		ShadowMediaMetadataRetriever.addMetadata(path, MediaRetrieverEngine.METADATA_KEY_DURATION, "90500");
		MediaRetrieverEngine engine = new MediaRetrieverEngine(MediaRetrieverEngine.ANDROID_RETRIEVER);
		engine.setDataSource(path);
		// A second engine with the FFmpeg backend is made and released at once while the first
		// engine is still open.
		new MediaRetrieverEngine(MediaRetrieverEngine.FFMPEG_RETRIEVER).release();
		assertEquals("another engine's backend leaves this one's as it was", "90500", engine.extractMetadata(MediaRetrieverEngine.METADATA_KEY_DURATION));
		engine.release();
	}
}
