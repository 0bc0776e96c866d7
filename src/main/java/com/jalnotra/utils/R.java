package com.jalnotra.utils;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 下载确认框的确定按钮
 */
public class R implements DialogInterface.OnClickListener {
    private final VideoViewModelSurfaceView controller;
    private final boolean isDownload;
    private final Intent intent;
    private final String url;

    public R(VideoViewModelSurfaceView controller, boolean isDownload, Intent intent, String url) {
        this.controller = controller;
        this.isDownload = isDownload;
        this.intent = intent;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (isDownload) {
            controller.startDownload(controller.context, intent);
        } else {
            AdViewUtils.openWebBrowser(controller.context, url, intent);
        }
    }
}
