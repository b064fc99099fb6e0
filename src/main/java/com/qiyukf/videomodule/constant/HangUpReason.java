package com.qiyukf.videomodule.constant;

/**
 * Why a call ended: the type the server and the client exchange, and the text shown for it.
 */
public enum HangUpReason {
    USER_HANGUP(1, "通话已结束"),
    GUEST_QUIT(2, "已取消视频呼叫"),
    REJECT(3, "已拒绝视频通话"),
    STAFF_HANGUP(4, "客服已挂断"),
    NET_ERROR(5, "网络异常，通话已结束"),
    SAFE_ILLEGAL(6, "通话内容违规，通话已结束"),
    TIMEOUT(7, "客服暂时无法接听");

    private final int type;
    private final String message;

    HangUpReason(int type, String message) {
        this.type = type;
        this.message = message;
    }

    /** The reason of the type, or null for an unknown one. */
    public static HangUpReason fromType(int type) {
        for (HangUpReason reason : values()) {
            if (reason.type == type) {
                return reason;
            }
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
