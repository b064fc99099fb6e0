package com.qiyukf.videomodule.constant;

/** In: the service calls the user; Out: the user calls the service. */
public enum CallDirection {
    In,
    Out
}
