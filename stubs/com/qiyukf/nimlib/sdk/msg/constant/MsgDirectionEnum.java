/*
 * Stand-in for the IM SDK's message directions (see YsfClient): Out is the user's side.
 */
package com.qiyukf.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out,
    In
}
