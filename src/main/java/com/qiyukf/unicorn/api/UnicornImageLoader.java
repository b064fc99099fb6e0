package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

/**
 * Loads the images the SDK's screens show.
 */
public interface UnicornImageLoader {

    interface ImageLoaderListener {
        void onLoadComplete(Bitmap bitmap);

        void onLoadFailed(Throwable cause);
    }

    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
