/*
 * Holds one click-through target and any number of click-tracking URLs for a video, icon or
 * companion.
 */
package com.jalnotra.video.vast.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 视频、图标或伴随广告的点击跳转和点击监测地址 */
public class VideoClicks implements Serializable {

    /**
     * May be null.
     */
    private String clickThrough;
    /**
     * Starts empty; getClickTracking returns this list itself, so callers add to it in place.
     */
    private ArrayList<String> clickTracking = new ArrayList<>();

    public String getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public List<String> getClickTracking() {
        return clickTracking;
    }
}
