/*
 * Decodes asset images into small thumbnails on one background thread and hands them to views on
 * the main thread. getInstance builds one shared loader over the application context. load first
 * asks the shared ThumbnailCache; on a miss it queues decode, which reads the asset once for its
 * bounds and once at a power-of-two sample size. The result is cached, then posted to the view
 * only if the view's tag still equals the path.
 */
package com.mivorio.dev337735.app645643;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads index thumbnails from the assets off the main thread, through ThumbnailCache.
 */
public final class ImageLoader {
    /** Thumbnails are decoded no larger than this many pixels on their longer side, or close. */
    private static final int THUMBNAIL_PX = 256;

    /**
     * Lazily created by getInstance under the class lock, so every caller shares one executor and
     * one cache.
     */
    private static ImageLoader instance;

    private final AssetManager assets;
    private final Resources resources;
    private final ThumbnailCache cache;
    /**
     * One thread runs the decodes one at a time, in the order load queued them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Views may only be touched on the main thread, so finished thumbnails are posted through this
     * handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        assets = context.getAssets();
        resources = context.getResources();
        cache = ThumbnailCache.getInstance(context);
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the long-lived singleton
            // holds no activity.
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached thumbnail at once. Otherwise returns null and decodes it in the
     * background; it is then cached and set on the request's view if the view is still tagged with
     * the path, and the tag is cleared.
     */
    public BitmapDrawable load(final String assetPath, final ImageLoadRequest request) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable = decode(assetPath);
                if (drawable == null) {
                    return;
                }
                // Cached even when no view still wants it, so a later load for the same path
                // returns at once.
                cache.put(assetPath, drawable);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled view is tagged with another path by now; this check keeps an
                        // older result off it. Clearing the tag marks the view as served.
                        if (assetPath.equals(request.imageView.getTag())) {
                            request.imageView.setImageDrawable(drawable);
                            request.imageView.setTag(null);
                        }
                    }
                });
            }
        });
        return null;
    }

    private BitmapDrawable decode(String assetPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight and returns no bitmap.
            options.inJustDecodeBounds = true;
            decodeStream(assetPath, options);
            options.inSampleSize = 1;
            // Doubles the sample size while halving again still leaves the longer side at
            // THUMBNAIL_PX or more. For 1000x600: 1000/2 = 500 ≥ 256 gives 2, then 1000/4 = 250 <
            // 256 stops, so the bitmap is 500x300.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_PX) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decodeStream(assetPath, options);
            return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The asset is opened fresh for each pass because the bounds pass has used up its stream;
     * finally closes it even when decoding throws.
     */
    private Bitmap decodeStream(String assetPath, BitmapFactory.Options options) throws IOException {
        InputStream in = assets.open(assetPath);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
