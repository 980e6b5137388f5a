package io.agora.openvcall.model;

import io.agora.rtc.RtcEngine;

/**
 * Stand-in for the ConstantApp of Agora's OpenVCall sample: the video profiles a call picks from by index.
 */
public class ConstantApp {
    public static final int[] VIDEO_PROFILES = new int[]{
            RtcEngine.VIDEO_PROFILE_120P,
            RtcEngine.VIDEO_PROFILE_180P,
            RtcEngine.VIDEO_PROFILE_240P,
            RtcEngine.VIDEO_PROFILE_360P,
            RtcEngine.VIDEO_PROFILE_480P,
            RtcEngine.VIDEO_PROFILE_720P};
}
