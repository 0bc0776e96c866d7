/*
 * A transparent WebView without scroll bars that reports every single tap to one listener, passing
 * the type and index stored on it at that moment. Each touch goes first to a GestureDetector and
 * then to the WebView itself, so the loaded page still gets its own touches. Callers set the
 * listener with a, the index with v and the type with setType, and switch JavaScript with f.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 显示 VAST 图标或伴随广告的网页视图，单击时回调监听器。
 */
public class m extends WebView {

    public interface a {
        void onClicked(int type, int index);
    }

    private a listener;
    private int index;
    private int type;
    private final GestureDetector detector;

    public m(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    // Type and index are read when the tap happens, so later calls to setType or v
                    // change what subsequent taps report.
                    listener.onClicked(type, index);
                }
                return true;
            }
        });
    }

    void f(boolean enabled) {
        getSettings().setJavaScriptEnabled(enabled);
    }

    void a(a listener) {
        this.listener = listener;
    }

    void v(int index) {
        this.index = index;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's boolean result is ignored, so super still handles every event whether or
        // not it was a tap.
        detector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
