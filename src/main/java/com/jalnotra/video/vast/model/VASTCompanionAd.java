/*
 * A companion ad: resource fields from VASTResource plus click data created with the object, so
 * getCompanionClicks never returns null.
 */
package com.jalnotra.video.vast.model;

/** VAST返回中的一个伴随广告 */
public class VASTCompanionAd extends VASTResource {

    private CompanionClicks companionClicks = new CompanionClicks();

    public CompanionClicks getCompanionClicks() {
        return companionClicks;
    }
}
