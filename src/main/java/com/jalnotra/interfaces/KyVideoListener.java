/*
 * Callbacks a caller supplies to hear of video ad errors, clicks, the close button and the start
 * and end of playback.
 */
package com.jalnotra.interfaces;

import android.view.View;

/** 视频广告事件回调，由调用方通过setVideoListener传入 */
public interface KyVideoListener {

    void onError(String msg);

    void onVideoClicked(View view);

    void onCloseBtnClicked();

    void onVideoPlayStarted(View view);

    void onVideoPlayFinished(View view);
}
