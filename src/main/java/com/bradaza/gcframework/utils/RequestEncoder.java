package com.bradaza.gcframework.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class RequestEncoder {

    private RequestEncoder() {
    }

    /** URL-safe Base64 of the UTF-8 text, so it can stand in a query value as it is. */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
