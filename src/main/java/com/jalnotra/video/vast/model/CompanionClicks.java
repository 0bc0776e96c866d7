package com.jalnotra.video.vast.model;

/** Clicks of a companion ad. */
public class CompanionClicks extends VideoClicks {
}
