/*
 * Stand-in for one of the real-time video engine's statistics (see NERtcEx); the stand-in reports
 * only network quality.
 */
package com.netease.lava.nertc.sdk.stats;

public class NERtcVideoRecvStats {
}
