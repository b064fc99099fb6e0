/*
 * Stand-in for Glide's request manager (see Glide).
 */
package com.bumptech.glide;

public class RequestManager {

    public RequestBuilder asBitmap() {
        return new RequestBuilder();
    }

    /** Universal Image Loader shows a gif's first frame. */
    public RequestBuilder asGif() {
        return new RequestBuilder();
    }
}
