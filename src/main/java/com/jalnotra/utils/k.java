/*
 * Root layout of the video ad. a() sets its size and background, y() adds the video view with id
 * 10009 and z() adds the loading spinner. Other views are added by id, replacing any old view with
 * the same id. z() must run before t(), and a() before q(), because density is 0 until a() sets
 * it.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * 视频广告的根布局：视频、加载提示以及各个角标都加在这里
 */
public class k extends RelativeLayout {
    private final VideoViewModelSurfaceView controller;
    private ProgressBar loading;
    private float density;

    public k(Context context, VideoViewModelSurfaceView controller) {
        super(context);
        this.controller = controller;
    }

    /**
     * 设置尺寸和背景色
     */
    public void a(int screenWidth, int screenHeight, float density, String bgColor) {
        this.density = density;
        setLayoutParams(new LayoutParams(screenWidth, screenHeight));
        setBackgroundColor(Color.parseColor(bgColor));
    }

    /**
     * 加入视频控件，id为10009
     */
    public void y() {
        u video = new u(getContext(), controller);
        video.setId(10009);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(video, params);
    }

    /**
     * 加入加载提示
     */
    public void z() {
        loading = new ProgressBar(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(loading, params);
    }

    /**
     * @param status 0 正在播放，隐藏加载提示；1 正在加载下一个素材
     */
    public void t(int status) {
        // Status 0 hides the spinner; any other value shows it.
        loading.setVisibility(status == 0 ? GONE : VISIBLE);
    }

    /**
     * 角标控件的边长（像素）
     */
    public int q() {
        // 40dp in pixels, e.g. 120 at density 3.
        return (int) (40 * density);
    }

    /**
     * 加入一个子控件，替换同id的旧控件
     */
    public void a(View view, LayoutParams params) {
        // Removing the old child with the same id first keeps one view per id, as long as every
        // add goes through this method, so findViewById lookups find the newest view.
        u(view.getId());
        addView(view, params);
    }

    /**
     * 移除指定id的子控件
     */
    public void u(int id) {
        View view = findViewById(id);
        if (view != null) {
            removeView(view);
        }
    }
}
