/*
 * Full-screen activity that builds a VideoViewModelSurfaceView controller from its launching
 * Intent, uses the view from init as its content and forwards pause, resume and destroy to the
 * controller. It finishes itself when a local broadcast of either action_vastdismiss or
 * action_vasterror arrives.
 */
package com.jalnotra.video.vast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.jalnotra.utils.VideoViewModelSurfaceView;

/**
 * 全屏播放Intent中的VAST视频广告，关闭或出错时结束
 */
public class VASTActivity extends Activity {
    private VideoViewModelSurfaceView controller;

    /**
     * Finishes on either action, with no check of the Intent's contents.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("action_vastdismiss");
        filter.addAction("action_vasterror");
        // 先注册：Intent中的数据有误时，控制器在构造时就会报错
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
        controller = new VideoViewModelSurfaceView(this, getIntent());
        setContentView(controller.init(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded after super so the controller sees the activity already paused.
        controller.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the controller is destroyed, so a broadcast sent during teardown
        // cannot call finish again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        controller.onDestroy();
        super.onDestroy();
    }
}
