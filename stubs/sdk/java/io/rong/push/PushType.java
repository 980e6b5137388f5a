package io.rong.push;

/**
 * Stand-in for RongCloud's PushType: which push channel delivered a notification. The stand-in has only its own.
 */
public enum PushType {
    RONG
}
