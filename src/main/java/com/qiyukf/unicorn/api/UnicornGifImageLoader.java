package com.qiyukf.unicorn.api;

import android.widget.ImageView;

/**
 * Loads a gif image into a view.
 */
public interface UnicornGifImageLoader {
    void loadGifImage(String url, ImageView imageView);
}
