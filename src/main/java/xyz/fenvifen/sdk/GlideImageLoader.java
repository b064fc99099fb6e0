/*
 * Decodes the image at a URI into a bitmap of the requested size with Glide and hands it to the
 * caller's listener, reporting null when the load fails. It keeps the application context, so
 * loads are not tied to a screen.
 */
package xyz.fenvifen.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * The customer-service SDK's image loading, through Glide.
 */
public class GlideImageLoader implements UnicornImageLoader {

    private final Context context;

    public GlideImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
        // override sets the decoded size to width by height. The bare CustomTarget would otherwise
        // ask for the image's original size.
        Glide.with(context).asBitmap().load(uri).override(width, height).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                listener.onLoadComplete(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                listener.onLoadFailed(null);
            }

            // Left empty because this target keeps no reference to the bitmap, so there is nothing
            // to drop when Glide clears the request.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
