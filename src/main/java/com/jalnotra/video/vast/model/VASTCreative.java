/*
 * One linear creative: tracking URLs per event, video clicks, icons and the media file picked for
 * playback with its local path, size and state flags. The collections are created with the object
 * and their getters return the live instances, so parsers fill them in place. The class is
 * Serializable, so every field type added must be serializable too.
 */
package com.jalnotra.video.vast.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 线性素材：监测、点击、图标和选中的媒体文件 */
public class VASTCreative implements Serializable {

    /**
     * Starts empty; an event without a key has no tracking URLs.
     */
    private HashMap<TRACKING_EVENTS_TYPE, List<String>> trackings = new HashMap<>();
    private VideoClicks videoClicks = new VideoClicks();
    private ArrayList<VASTIcon> vastIcons = new ArrayList<>();
    /**
     * The picked URL, type, width and height describe the one media file chosen for playback, and
     * stay null or 0 until set.
     */
    private String pickedVideoUrl;
    private String pickedVideoType;
    /**
     * Local path of the downloaded file, null until set.
     */
    private String pickedVideoPath;
    private int pickedVideoWidth;
    private int pickedVideoHeight;
    private int duration;
    /**
     * -1 until a value is set.
     */
    private int skipoffset = -1;
    /**
     * Ready and failed are separate flags, both false at first; nothing here stops both being
     * true.
     */
    private boolean ready;
    private boolean failed;

    public HashMap<TRACKING_EVENTS_TYPE, List<String>> getTrackings() {
        return trackings;
    }

    public VideoClicks getVideoClicks() {
        return videoClicks;
    }

    public ArrayList<VASTIcon> getVastIcons() {
        return vastIcons;
    }

    public String getPickedVideoUrl() {
        return pickedVideoUrl;
    }

    public void setPickedVideoUrl(String pickedVideoUrl) {
        this.pickedVideoUrl = pickedVideoUrl;
    }

    public String getPickedVideoType() {
        return pickedVideoType;
    }

    public void setPickedVideoType(String pickedVideoType) {
        this.pickedVideoType = pickedVideoType;
    }

    public int getPickedVideoWidth() {
        return pickedVideoWidth;
    }

    public void setPickedVideoWidth(int pickedVideoWidth) {
        this.pickedVideoWidth = pickedVideoWidth;
    }

    public int getPickedVideoHeight() {
        return pickedVideoHeight;
    }

    public void setPickedVideoHeight(int pickedVideoHeight) {
        this.pickedVideoHeight = pickedVideoHeight;
    }

    public String getPickedVideoPath() {
        return pickedVideoPath;
    }

    public void setPickedVideoPath(String pickedVideoPath) {
        this.pickedVideoPath = pickedVideoPath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSkipoffset() {
        return skipoffset;
    }

    public void setSkipoffset(int skipoffset) {
        this.skipoffset = skipoffset;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }
}
