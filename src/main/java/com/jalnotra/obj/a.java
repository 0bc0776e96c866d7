/*
 * Holds an ad's shown size, requested size, last touch-down and touch-up points, and its video
 * info, each through an overloaded setter and getter pair that share a name.
 * KyAdBaseView.getHK_Values reads every getter to fill its macros, so values set here end up in
 * tracking URLs. Ints that are never set read as 0.
 */
package com.jalnotra.obj;

/** 广告的尺寸与点击位置，供URL宏替换使用 */
public class a {

    private int adWidth;
    private int adHeight;
    private int reqWidth;
    private int reqHeight;
    private int downX;
    private int downY;
    private int upX;
    private int upY;
    /**
     * Must be set before getHK_Values runs, which reads its duration without a null check.
     */
    private g videoBean;

    public void e(int adWidth) {
        this.adWidth = adWidth;
    }

    public int e() {
        return adWidth;
    }

    public void f(int adHeight) {
        this.adHeight = adHeight;
    }

    public int f() {
        return adHeight;
    }

    public void r(int reqWidth) {
        this.reqWidth = reqWidth;
    }

    public int r() {
        return reqWidth;
    }

    public void q(int reqHeight) {
        this.reqHeight = reqHeight;
    }

    public int q() {
        return reqHeight;
    }

    public void i(int downX) {
        this.downX = downX;
    }

    public int i() {
        return downX;
    }

    public void j(int downY) {
        this.downY = downY;
    }

    public int j() {
        return downY;
    }

    public void g(int upX) {
        this.upX = upX;
    }

    public int g() {
        return upX;
    }

    public void h(int upY) {
        this.upY = upY;
    }

    public int h() {
        return upY;
    }

    public void setVideoBean(g videoBean) {
        this.videoBean = videoBean;
    }

    public g getVideoBean() {
        return videoBean;
    }
}
