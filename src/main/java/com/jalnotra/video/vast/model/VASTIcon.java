/*
 * An icon shown over the video: resource fields from VASTResource plus its position, display
 * offset and click data.
 */
package com.jalnotra.video.vast.model;

/** 显示在视频上的图标 */
public class VASTIcon extends VASTResource {

    /**
     * Position and offset are kept as the raw strings, such as "right", "top" or "1", and are not
     * parsed here.
     */
    private String xPosition;
    private String yPosition;
    private String offset;
    /**
     * Created with the icon, so getIconClicks never returns null.
     */
    private IconClicks iconClicks = new IconClicks();

    public String getXPosition() {
        return xPosition;
    }

    public void setXPosition(String xPosition) {
        this.xPosition = xPosition;
    }

    public String getYPosition() {
        return yPosition;
    }

    public void setYPosition(String yPosition) {
        this.yPosition = yPosition;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public IconClicks getIconClicks() {
        return iconClicks;
    }
}
