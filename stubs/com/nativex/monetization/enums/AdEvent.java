// Stand-in for the NativeX SDK: the events of a placement.
package com.nativex.monetization.enums;

public enum AdEvent {
    ALREADY_FETCHED,
    FETCHED,
    ALREADY_SHOWN,
    DISMISSED,
    ERROR,
    NO_AD,
    BEFORE_DISPLAY,
    VIDEO_COMPLETED
}
