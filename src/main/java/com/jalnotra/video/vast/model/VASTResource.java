/*
 * Base for a displayable resource, which holds a static value, an HTML value or an iframe value,
 * plus a value type and an optional size. The test sets the static value to a resource URL.
 */
package com.jalnotra.video.vast.model;

import java.io.Serializable;

/** 图标或伴随广告的资源 */
public abstract class VASTResource implements Serializable {

    private String staticValue;
    /**
     * Stored as given, with no check against the value that is set.
     */
    private String valueType;
    private String htmlValue;
    private String iFrameValue;
    /**
     * Integer rather than int so an absent size stays null; unboxing a null into int throws
     * NullPointerException.
     */
    private Integer width;
    private Integer height;

    public String getStaticValue() {
        return staticValue;
    }

    public void setStaticValue(String staticValue) {
        this.staticValue = staticValue;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getHtmlValue() {
        return htmlValue;
    }

    public void setHtmlValue(String htmlValue) {
        this.htmlValue = htmlValue;
    }

    public String getiFrameValue() {
        return iFrameValue;
    }

    public void setiFrameValue(String iFrameValue) {
        this.iFrameValue = iFrameValue;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}
