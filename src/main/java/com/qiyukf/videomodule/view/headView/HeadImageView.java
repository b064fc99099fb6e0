/*
 * Shows the default avatar at once, then asks the core's loaders from ServiceHelper for the image
 * at the url. A url ending in .gif goes to the gif loader; any other url goes to the bitmap loader
 * at size by size. The url is stored as the view's tag, so a late bitmap for an earlier url is
 * dropped once the view shows another one.
 */
package com.qiyukf.videomodule.view.headView;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qiyukf.basemodule.ServiceHelper;
import com.qiyukf.unicorn.api.UnicornGifImageLoader;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qiyukf.videomodule.R;

/**
 * An avatar: the default one until the image at the url is loaded, by the customer-service core's
 * image loaders.
 */
public class HeadImageView extends ImageView {

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadBuddyAvatar(final String url, int size) {
        // Resetting first means an empty url or a missing loader leaves the default avatar, not
        // the previous image.
        setImageResource(R.drawable.ysf_def_avatar);
        setTag(url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        UnicornGifImageLoader gifLoader = ServiceHelper.getService(UnicornGifImageLoader.class);
        // The check ignores case, so ".GIF" matches too. Without a gif loader, a gif url falls
        // through to the bitmap loader.
        if (url.toLowerCase().endsWith(".gif") && gifLoader != null) {
            gifLoader.loadGifImage(url, this);
            return;
        }
        UnicornImageLoader loader = ServiceHelper.getService(UnicornImageLoader.class);
        if (loader == null) {
            return;
        }
        loader.loadImage(url, size, size, new UnicornImageLoader.ImageLoaderListener() {
            @Override
            public void onLoadComplete(Bitmap bitmap) {
                // For example, after loadBuddyAvatar("a") and then loadBuddyAvatar("b"), a bitmap
                // for "a" that arrives later finds the tag "b" and is ignored.
                if (url.equals(getTag())) {
                    setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed(Throwable cause) {
            }
        });
    }
}
