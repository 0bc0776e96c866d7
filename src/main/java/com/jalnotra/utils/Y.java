/*
 * Runs once the video size is known. It adds three action views, then views for the current
 * creative's VAST icons and for the ad's companion ads. It reads the ad and creative indexes when
 * it runs, so they must already point at the creative being shown.
 */
package com.jalnotra.utils;

import com.jalnotra.video.vast.model.VASTCreative;
import com.jalnotra.video.vast.model.VASTModel;

/**
 * 视频尺寸确定后加入倒计时、静音、跳过按钮以及图标和伴随广告
 */
public class Y implements Runnable {
    private final VideoViewModelSurfaceView.MessageHandler handler;

    public Y(VideoViewModelSurfaceView.MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        VideoViewModelSurfaceView c = handler.outer;
        c.createActionView(10003, 1, true, false);
        c.createActionView(10004, 3, true, false);
        c.createActionView(10002, 5, false, false);
        VASTModel model = (VASTModel) c.mVastModel.get(c.adCount);
        c.createBehavedView(((VASTCreative) model.getCreativeList().get(c.creativeCount))
                .getVastIcons(), 2, 0);
        c.createBehavedView(model.getCompanionAdList(), 1, 0);
    }
}
