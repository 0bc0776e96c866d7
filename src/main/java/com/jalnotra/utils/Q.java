/*
 * Resolves a URL to a local path, downloading it if needed, then posts a message to the
 * controller's handler with what set to status and obj set to the path. A failed download sends no
 * message.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.os.Message;

/**
 * 取得角标图片后把它的路径交给播放控制
 */
public class Q implements Runnable {
    private final VideoViewModelSurfaceView controller;
    private final Context context;
    private final String url;
    private final int status;

    public Q(VideoViewModelSurfaceView controller, Context context, String url, int status) {
        this.controller = controller;
        this.context = context;
        this.url = url;
        this.status = status;
    }

    @Override
    public void run() {
        Object path = AdViewUtils.getInputStreamOrPath(context, url, 1);
        if (path != null) {
            controller.handler.sendMessage(Message.obtain(controller.handler, status, path));
        }
    }
}
