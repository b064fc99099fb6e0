/*
 * Stand-in for the IM SDK's entry point (the IM SDK is not served; see YsfClient).
 */
package com.qiyukf.nimlib.sdk;

import com.qiyukf.nimlib.sdk.ysf.YsfClient;

public final class NIMClient {

    private NIMClient() {
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(YsfClient.get());
    }
}
