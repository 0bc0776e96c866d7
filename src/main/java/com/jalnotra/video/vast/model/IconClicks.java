package com.jalnotra.video.vast.model;

/** Clicks of an icon. */
public class IconClicks extends VideoClicks {
}
