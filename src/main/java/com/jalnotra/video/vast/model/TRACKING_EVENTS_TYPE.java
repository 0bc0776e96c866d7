/*
 * Keys of VASTCreative's tracking map, each event holding its own list of URLs.
 */
package com.jalnotra.video.vast.model;

/** 线性素材的监测事件类型 */
public enum TRACKING_EVENTS_TYPE {
    start, firstQuartile, midpoint, thirdQuartile, complete, mute, unmute, pause, resume
}
