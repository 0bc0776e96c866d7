/*
 * Runs when a download the player was waiting on finishes. It clears the waiting flag, which lets
 * S count image time again, and passes the current creative's picked video path to the view with
 * id 10009 that k.y() adds.
 */
package com.jalnotra.utils;

import com.jalnotra.video.vast.model.VASTCreative;
import com.jalnotra.video.vast.model.VASTModel;

/**
 * 等待中的素材下载完成：播放它
 */
public class W implements Runnable {
    private final VideoViewModelSurfaceView.DownloadCallback callback;

    public W(VideoViewModelSurfaceView.DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        VideoViewModelSurfaceView c = callback.outer;
        c.isWaittingDownload = false;
        VASTCreative creative = (VASTCreative) ((VASTModel) c.mVastModel.get(c.adCount))
                .getCreativeList().get(c.creativeCount);
        ((u) c.findViewById(10009)).aR(creative.getPickedVideoPath());
    }
}
