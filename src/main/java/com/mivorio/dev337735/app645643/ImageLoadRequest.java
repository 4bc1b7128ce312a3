package com.mivorio.dev337735.app645643;

import android.widget.ImageView;

/**
 * The view that waits for the thumbnail of an asset path.
 */
public final class ImageLoadRequest {
    final ImageView imageView;
    final String path;

    public ImageLoadRequest(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }
}
