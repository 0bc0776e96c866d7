package com.jalnotra.video.vast.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Click-through and click-tracking URLs of a video, icon or companion. */
public class VideoClicks implements Serializable {

    private String clickThrough;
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
