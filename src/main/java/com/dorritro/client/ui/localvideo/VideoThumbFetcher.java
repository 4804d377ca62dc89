/*
 * Each fetch builds its own FFmpeg retriever and releases it in the finally block, so no retriever
 * is shared between calls and the bitmap is returned to the caller. Missing or non-numeric
 * metadata reads as 0.
 */
package com.dorritro.client.ui.localvideo;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorritro.android.player.mediaRetrieverEngine.MediaRetrieverEngine;
import com.dorritro.framework.image.ImageConfig;
import com.dorritro.framework.mediaEngine.VideoInfo;

/**
 * Takes a video's frame through the media retriever, at a third of its duration, scaled by the
 * factor. The retriever's metadata is written into the VideoInfo on the way.
 */
public class VideoThumbFetcher {

    private final Context mContext;
    /**
     * Applied to both sides: 0.5 on a 1920 x 1080 video gives 960 x 540.
     */
    private final double mScale;

    public VideoThumbFetcher(Context context, double scale) {
        mContext = context;
        mScale = scale;
    }

    /**
     * Runs off the main thread. A video of unknown frame size gets a 16:9 frame half the screen
     * wide.
     */
    public Bitmap fetch(String path, VideoInfo info, ImageConfig config) {
        MediaRetrieverEngine retriever = new MediaRetrieverEngine(MediaRetrieverEngine.FFMPEG_RETRIEVER);
        // Exceptions from setDataSource or extraction still propagate, after release in finally.
        try {
            retriever.setDataSource(path);
            long duration = number(retriever.extractMetadata(MediaRetrieverEngine.METADATA_KEY_DURATION));
            int width = (int) number(retriever.extractMetadata(MediaRetrieverEngine.METADATA_KEY_VIDEO_WIDTH));
            int height = (int) number(retriever.extractMetadata(MediaRetrieverEngine.METADATA_KEY_VIDEO_HEIGHT));
            // A null info only skips copying the metadata; the frame is still taken.
            if (info != null) {
                info.duration = duration;
                info.videoWidth = width;
                info.videoHeight = height;
                info.videoFramerate = (int) number(retriever.extractMetadata(MediaRetrieverEngine.METADATA_KEY_VIDEO_FRAME_RATE));
                info.videoBitrate = (int) number(retriever.extractMetadata(MediaRetrieverEngine.METADATA_KEY_VIDEO_BIT_RATE));
                info.videoCodec = retriever.extractMetadata(MediaRetrieverEngine.METADATA_KEY_VIDEO_CODEC);
                info.audioCodec = retriever.extractMetadata(MediaRetrieverEngine.METADATA_KEY_AUDIO_CODEC);
                info.audioChannles = (int) number(retriever.extractMetadata(MediaRetrieverEngine.METADATA_KEY_AUDIO_CHANNLES));
                info.audioSampleRate = (int) number(retriever.extractMetadata(MediaRetrieverEngine.METADATA_KEY_AUDIO_SAMPLE_RATE));
            }
            // With a 1080-pixel-wide screen the fallback is 540 wide and 540 * 9 / 16 = 303 high.
            if (width <= 0 || height <= 0) {
                width = mContext.getResources().getDisplayMetrics().widthPixels / 2;
                height = width * 9 / 16;
            }
            // Each side is kept at least 1 because createBitmap rejects zero; 0.001 times 540
            // casts to 0 and becomes 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (width * mScale)),
                    Math.max(1, (int) (height * mScale)), config.transparency.config);
            // A duration of 0 asks for the frame at time 0.
            retriever.getFrameAtTime(bitmap, duration / 3);
            return bitmap;
        } finally {
            retriever.release();
        }
    }

    /**
     * A null or non-integer value, such as "29.97", makes parseLong throw NumberFormatException,
     * which returns 0.
     */
    private static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
