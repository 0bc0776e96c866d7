/*
 * Builds the bottom banner from a Bundle: an icon at left, a button at right, and the title over
 * the subtitle between them. setData clears the old children first, so it can be called again. D()
 * frees the icon bitmap and empties the view. Children are made neither clickable nor focusable,
 * so a tap anywhere reaches the banner itself.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 视频底部的图标横幅：图标、标题、副标题和按钮。
 */
public class D extends RelativeLayout {

    private Bitmap icon;

    public D(Context context) {
        super(context);
        setBackgroundColor(0xCC000000);
    }

    public void setData(Bundle data) {
        removeAllViews();
        Context ctx = getContext();
        // 8dp in pixels, used for the banner padding, the button padding and the text margins;
        // e.g. 24 at density 3.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        ImageView iconView = new ImageView(ctx);
        // Generated ids let the texts' RelativeLayout rules refer to the icon, button and title.
        // The subtitle gets none because nothing is placed against it.
        iconView.setId(View.generateViewId());
        iconView.setAdjustViewBounds(true);
        String iconPath = data.getString("iconPath");
        if (iconPath != null) {
            icon = BitmapFactory.decodeFile(iconPath);
            iconView.setImageBitmap(icon);
        }
        // The icon matches the banner's height, and adjustViewBounds scales its width to keep its
        // aspect ratio.
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        iconParams.addRule(ALIGN_PARENT_LEFT);
        addChild(iconView, iconParams);

        TextView button = new TextView(ctx);
        button.setId(View.generateViewId());
        button.setText(data.getString("iconButtonText", ""));
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xFF2E7DFF);
        button.setGravity(Gravity.CENTER);
        button.setPadding(pad * 2, pad, pad * 2, pad);
        button.setSingleLine(true);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(ALIGN_PARENT_RIGHT);
        buttonParams.addRule(CENTER_VERTICAL);
        addChild(button, buttonParams);

        TextView title = newText(ctx, data.getString("iconTitle"), Color.WHITE, 16);
        title.setId(View.generateViewId());
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RIGHT_OF, iconView.getId());
        // Because the title sits between the icon and the button, newText's single line and end
        // ellipsis cut a long title short rather than letting it overlap the button.
        titleParams.addRule(LEFT_OF, button.getId());
        titleParams.leftMargin = pad;
        titleParams.rightMargin = pad;
        addChild(title, titleParams);

        TextView subTitle = newText(ctx, data.getString("iconSubTitle"), Color.LTGRAY, 12);
        LayoutParams subParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subParams.addRule(RIGHT_OF, iconView.getId());
        subParams.addRule(LEFT_OF, button.getId());
        subParams.addRule(BELOW, title.getId());
        subParams.leftMargin = pad;
        subParams.rightMargin = pad;
        addChild(subTitle, subParams);
    }

    void D() {
        if (icon != null) {
            icon.recycle();
            icon = null;
        }
        removeAllViews();
    }

    private TextView newText(Context ctx, String text, int color, int sp) {
        TextView view = new TextView(ctx);
        // Null or empty text becomes "", so the view still takes its place in the layout.
        view.setText(TextUtils.isEmpty(text) ? "" : text);
        view.setTextColor(color);
        view.setTextSize(sp);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    private void addChild(View child, LayoutParams params) {
        child.setClickable(false);
        child.setFocusable(false);
        addView(child, params);
    }
}
