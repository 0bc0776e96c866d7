/*
 * Shows the end page after an ad in one of two forms. One is a WebView with JavaScript enabled,
 * loaded with the header HTML plus the end HTML. The other is a scaled background image under a
 * centered column of icon, title, subtitle and button. Call c() before setData so the image can
 * keep its aspect ratio, and call D() afterwards to release the WebView and bitmaps. The view
 * intercepts every touch, so its children never get events and a click listener set on this view
 * covers the whole page.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 广告结束页：网页或图片形式，点击任意位置视为点击本页。
 */
public class A extends RelativeLayout {

    private final boolean isHtml;
    private int bgWidth;
    private int bgHeight;
    private WebView webView;
    private Bitmap bg;
    private Bitmap icon;

    public A(Context context, boolean isHtml) {
        super(context);
        this.isHtml = isHtml;
        setBackgroundColor(Color.BLACK);
    }

    public void setData(Bundle data) {
        Context ctx = getContext();
        if (isHtml) {
            webView = new WebView(ctx);
            webView.getSettings().setJavaScriptEnabled(true);
            String html = data.getString("htmlHeader", "") + data.getString("endHtml");
            // With a null base URL, WebView uses about:blank as the page's base.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return;
        }
        String bgPath = data.getString("bgPath");
        if (!TextUtils.isEmpty(bgPath)) {
            bg = BitmapFactory.decodeFile(bgPath);
            ImageView bgView = new ImageView(ctx);
            bgView.setScaleType(ImageView.ScaleType.FIT_XY);
            bgView.setImageBitmap(bg);
            int w = LayoutParams.MATCH_PARENT;
            int h = LayoutParams.MATCH_PARENT;
            // Without a size from c(), the image fills the view and FIT_XY stretches it. With a
            // size, it fills the screen width, or the screen height if the width would overflow
            // it. E.g. a 1000x2000 image on a 1080x1920 screen gives h=2160 > 1920, so h=1920 and
            // w=960.
            if (bgWidth > 0 && bgHeight > 0) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                w = dm.widthPixels;
                h = w * bgHeight / bgWidth;
                if (h > dm.heightPixels) {
                    h = dm.heightPixels;
                    w = h * bgWidth / bgHeight;
                }
            }
            LayoutParams bgParams = new LayoutParams(w, h);
            bgParams.addRule(CENTER_IN_PARENT);
            addView(bgView, bgParams);
        }
        LinearLayout column = new LinearLayout(ctx);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        String iconPath = data.getString("iconPath");
        if (!TextUtils.isEmpty(iconPath)) {
            icon = BitmapFactory.decodeFile(iconPath);
            ImageView iconView = new ImageView(ctx);
            iconView.setImageBitmap(icon);
            column.addView(iconView);
        }
        addText(column, data.getString("title"), Color.WHITE, 22, 0);
        addText(column, data.getString("subTitle"), Color.LTGRAY, 15, 0);
        addText(column, data.getString("buttonText"), Color.WHITE, 17, 0xFF2E7DFF);
        LayoutParams columnParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        columnParams.addRule(CENTER_IN_PARENT);
        addView(column, columnParams);
    }

    /**
     * A zero or negative side is ignored, so a bad size keeps the earlier one; the size only
     * affects a later setData call.
     */
    void c(int bgWidth, int bgHeight) {
        if (bgWidth > 0 && bgHeight > 0) {
            this.bgWidth = bgWidth;
            this.bgHeight = bgHeight;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    void D() {
        // Views are removed before the bitmaps are recycled and the WebView destroyed, so nothing
        // still attached draws a freed bitmap or a destroyed WebView.
        removeAllViews();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (bg != null) {
            bg.recycle();
            bg = null;
        }
        if (icon != null) {
            icon.recycle();
            icon = null;
        }
    }

    private void addText(LinearLayout column, String text, int color, int sp, int bgColor) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(sp);
        view.setGravity(Gravity.CENTER);
        // 8dp in pixels, e.g. 16 at density 2; the button then gets 48 px side padding and 16 px
        // top and bottom padding, and every text gets a 16 px top margin.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        // A bgColor of 0 marks plain text; only the button passes a color, and it alone gets the
        // wider padding.
        if (bgColor != 0) {
            view.setBackgroundColor(bgColor);
            view.setPadding(pad * 3, pad, pad * 3, pad);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = pad;
        column.addView(view, params);
    }
}
