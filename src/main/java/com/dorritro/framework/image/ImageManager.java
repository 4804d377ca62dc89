/*
 * Singleton that shows thumbnails in RecycleImageViews. A cache hit is set at once. A miss shows a
 * default and queues the VideoThumbFetcher on one worker thread, whose result is cached and posted
 * back to the main thread. The view's tag carries the path last asked for, which decides whether a
 * late result is still wanted.
 */
package com.dorritro.framework.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.dorritro.client.ui.localvideo.VideoThumbFetcher;
import com.dorritro.framework.mediaEngine.VideoInfo;
import com.dorritro.framework.util.log.MLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into views off the main thread and keeps them in a memory cache by path.
 */
public class ImageManager {

    private static ImageManager sInstance;
    /**
     * The budget is an eighth of the maximum heap, in bytes since sizeOf counts bytes: a 256 MB
     * heap gives 32 MB.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };
    /**
     * One worker, so fetches run one at a time in request order. A path asked for twice before its
     * result arrives is fetched twice.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized ImageManager instance() {
        if (sInstance == null) {
            sInstance = new ImageManager();
        }
        return sInstance;
    }

    /**
     * Shows the cached image of path, or the default image until the fetcher's thumbnail comes.
     * A recycled row view that has moved on to another path keeps the other path's image.
     */
    public void loadLocalImage(final String path, final RecycleImageView view,
            final ImageConfig config, int defaultResId, final VideoThumbFetcher fetcher,
            final VideoInfo info) {
        // Set before anything else, so a result still pending for this view's previous path is
        // ignored.
        view.setTag(path);
        Bitmap cached = mCache.get(path);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(defaultResId);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    bitmap = fetcher.fetch(path, info, config);
                } catch (Throwable e) {
                    // Throwable is caught, so an OutOfMemoryError while decoding is also logged;
                    // the default image stays.
                    MLog.error(this, "thumbnail of " + path + " failed: " + e);
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                mCache.put(path, bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
