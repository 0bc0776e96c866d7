/*
 * Holds a video's duration, which KyAdBaseView copies into the __DURATION__ macro.
 */
package com.jalnotra.obj;

/** 视频信息：时长（秒） */
public class g {

    private int duration;

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
