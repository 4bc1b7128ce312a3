package com.mivorio.dev337735.app645643;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

/**
 * The app's one memory cache of thumbnails, keyed by asset path and bounded by bitmap bytes.
 */
public final class ThumbnailCache {
    private static ThumbnailCache instance;

    private final LruCache<String, BitmapDrawable> cache;

    private ThumbnailCache(int maxBytes) {
        cache = new LruCache<String, BitmapDrawable>(maxBytes) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount();
            }
        };
    }

    /** One eighth of the heap holds the thumbnails. */
    public static synchronized ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailCache((int) (Runtime.getRuntime().maxMemory() / 8));
        }
        return instance;
    }

    public BitmapDrawable get(String assetPath) {
        return cache.get(assetPath);
    }

    public void put(String assetPath, BitmapDrawable drawable) {
        cache.put(assetPath, drawable);
    }
}
