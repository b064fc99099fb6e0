/*
 * Stand-in for the IM SDK's message states (see YsfClient).
 */
package com.qiyukf.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending,
    success,
    fail
}
