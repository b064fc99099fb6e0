package com.qiyukf.videomodule.util.callback;

/**
 * Receives the commands and session events registered for with VideoUIKit, on the main thread.
 */
public interface CmdCallback {
    void onReceive(int cmd, String content);
}
