package com.jalnotra.video.vast.model;

/** A companion ad of a VAST response. */
public class VASTCompanionAd extends VASTResource {

    private CompanionClicks companionClicks = new CompanionClicks();

    public CompanionClicks getCompanionClicks() {
        return companionClicks;
    }
}
