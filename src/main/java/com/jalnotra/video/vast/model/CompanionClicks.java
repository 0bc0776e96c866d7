package com.jalnotra.video.vast.model;

/** 伴随广告的点击 */
public class CompanionClicks extends VideoClicks {
}
