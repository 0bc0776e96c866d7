package com.jalnotra.video.vast.model;

/** Tracking event types of a linear creative. */
public enum TRACKING_EVENTS_TYPE {
    start, firstQuartile, midpoint, thirdQuartile, complete, mute, unmute, pause, resume
}
