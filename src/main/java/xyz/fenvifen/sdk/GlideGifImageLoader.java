/*
 * Loads the gif at a URL into an ImageView with Glide. Because it keeps the application context,
 * the loads follow the application's lifecycle rather than a screen's.
 */
package xyz.fenvifen.sdk;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qiyukf.unicorn.api.UnicornGifImageLoader;

/**
 * The customer-service SDK's gif loading, through Glide.
 */
public class GlideGifImageLoader implements UnicornGifImageLoader {

    private final Context context;

    public GlideGifImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void loadGifImage(String url, ImageView imageView) {
        Glide.with(context).asGif().load(url).into(imageView);
    }
}
