/*
 * Stand-in for Glide (its jar needs androidx, which is served only as AARs): the calls the image
 * loaders make, handed on to Universal Image Loader, which QiYuSDK initialises.
 */
package com.bumptech.glide;

import android.content.Context;

public final class Glide {

    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager();
    }
}
