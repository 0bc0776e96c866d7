/*
 * Runs when a download the player was waiting on fails: it clears the waiting flag and calls
 * switchPlay(false) on the controller.
 */
package com.jalnotra.utils;

/**
 * 等待中的素材下载失败：播放下一个
 */
public class X implements Runnable {
    private final VideoViewModelSurfaceView.DownloadCallback callback;

    public X(VideoViewModelSurfaceView.DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.outer.isWaittingDownload = false;
        callback.outer.switchPlay(false);
    }
}
