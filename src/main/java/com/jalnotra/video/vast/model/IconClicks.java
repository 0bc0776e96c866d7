package com.jalnotra.video.vast.model;

/** 图标的点击 */
public class IconClicks extends VideoClicks {
}
