package com.qiyukf.videomodule.constant;

/** The camera's resolution: 480p, 720p or 1080p. */
public enum VideoRatio {
    RATIO_480,
    RATIO_720,
    RATIO_1080
}
