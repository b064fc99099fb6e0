/*
 * Stand-in for Glide's request builder (see Glide): the load runs on Universal Image Loader.
 */
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class RequestBuilder {

    private String uri;
    private ImageSize size;

    public RequestBuilder load(String uri) {
        this.uri = uri;
        return this;
    }

    public RequestBuilder override(int width, int height) {
        size = new ImageSize(width, height);
        return this;
    }

    public void into(ImageView view) {
        // The override size is not used here, unlike Glide, which applies it to an ImageView load
        // too.
        ImageLoader.getInstance().displayImage(uri, view);
    }

    public void into(final CustomTarget<Bitmap> target) {
        ImageLoader.getInstance().loadImage(uri, size, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                target.onResourceReady(loadedImage, null);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                target.onLoadFailed(null);
            }
        });
    }
}
