/*
 * One parsed ad: its creatives, companion ads, impression and error URLs and extension data. Every
 * collection is created with the model and returned live, so callers fill them in place.
 */
package com.jalnotra.video.vast.model;

import com.jalnotra.obj.e;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 解析后的一个VAST广告：素材、伴随广告、展示、错误地址和扩展数据 */
public class VASTModel implements Serializable {

    private ArrayList<VASTCreative> creativeList = new ArrayList<>();
    private ArrayList<VASTCompanionAd> companionAdList = new ArrayList<>();
    private ArrayList<String> impressions = new ArrayList<>();
    private ArrayList<String> errorUrl = new ArrayList<>();
    /**
     * Created with the model, so getExtensionBean never returns null.
     */
    private e extensionBean = new e();

    public ArrayList<VASTCreative> getCreativeList() {
        return creativeList;
    }

    public ArrayList<VASTCompanionAd> getCompanionAdList() {
        return companionAdList;
    }

    /**
     * Returns the model's own list typed as List, so additions through it change the model.
     */
    public List<String> getImpressions() {
        return impressions;
    }

    public List<String> getErrorUrl() {
        return errorUrl;
    }

    public e getExtensionBean() {
        return extensionBean;
    }
}
