/*
 * Countdown view that draws its ring first and the TextView's own text on top of it. s, q and r
 * set the color, radius and sweep, and each one triggers a redraw. aP sets the text.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 倒计时圆圈：外圈显示已播放进度，中间显示剩余秒数。
 */
public class j extends TextView {

    int color = Color.WHITE;
    int radius;
    int degrees;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public j(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
    }

    void s(int color) {
        this.color = color;
        setTextColor(color);
        invalidate();
    }

    void q(int radius) {
        this.radius = radius;
        invalidate();
    }

    void r(int degrees) {
        // The sweep is clamped to 0..360, so progress past the end still draws just a full ring.
        this.degrees = Math.max(0, Math.min(360, degrees));
        invalidate();
    }

    void aP(String text) {
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the radius but at least 2 px; e.g. radius 40 gives a stroke of
        // 4 and r=36. A radius of 2 or less draws no ring.
        float stroke = Math.max(2f, radius / 10f);
        float r = radius - stroke;
        if (r > 0) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            paint.setStrokeWidth(stroke);
            // The track keeps the color's RGB at a fixed alpha, and the arc uses the full color.
            // The arc starts at -90 degrees, the top, and runs clockwise.
            paint.setColor((color & 0x00FFFFFF) | 0x66000000);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(color);
            oval.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(oval, -90f, degrees, false, paint);
        }
        super.onDraw(canvas);
    }
}
