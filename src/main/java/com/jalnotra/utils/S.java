/*
 * Runs once per timer interval while an ad plays, reading the current creative through the
 * controller's adCount and creativeCount. For image creatives it counts the time shown and ends
 * the creative. Each tick fires at most one quartile event and raises one error when a hold lasts
 * past the timeout. It also posts messages that show VAST icons and toggle the banner. It changes
 * the controller's fields directly and sends view changes through the handler.
 */
package com.jalnotra.utils;

import android.view.View;

import com.jalnotra.obj.e;
import com.jalnotra.video.vast.model.TRACKING_EVENTS_TYPE;
import com.jalnotra.video.vast.model.VASTCreative;
import com.jalnotra.video.vast.model.VASTIcon;
import com.jalnotra.video.vast.model.VASTModel;

import java.util.List;
import java.util.TimerTask;

/**
 * 每250毫秒一次的播放计时：四分位监测、图片素材计时、卡顿检测、图标与横幅的显示
 */
public class S extends TimerTask {
    private static final TRACKING_EVENTS_TYPE[] QUARTILES = {TRACKING_EVENTS_TYPE.start,
            TRACKING_EVENTS_TYPE.firstQuartile, TRACKING_EVENTS_TYPE.midpoint,
            TRACKING_EVENTS_TYPE.thirdQuartile};

    private final VideoViewModelSurfaceView controller;
    private final boolean isVideo;
    /** 图片素材已显示的毫秒数 */
    private int pictureTime;

    public S(VideoViewModelSurfaceView controller, boolean isVideo, boolean isFinalMedia) {
        this.controller = controller;
        this.isVideo = isVideo;
        // Resets the hold time so a new task never inherits a stall counted by an earlier one.
        controller.holdOnTime = 0;
        // 暂停后恢复时图片从已显示的时间继续
        pictureTime = controller.currentVideoPlayTime;
    }

    @Override
    public void run() {
        VideoViewModelSurfaceView c = controller;
        try {
            VASTModel model = (VASTModel) c.mVastModel.get(c.adCount);
            VASTCreative creative = (VASTCreative) model.getCreativeList().get(c.creativeCount);
            int total = creative.getDuration() * 1000;
            if (!isVideo && !c.isWaittingDownload) {
                // Clamping makes the last update show exactly the total; with a total of 0, the
                // first tick completes the creative.
                int shown = Math.min(pictureTime, total);
                c.updateTime(shown, total);
                if (shown == total) {
                    cancel();
                    c.videoCompleted();
                }
                pictureTime += VideoViewModelSurfaceView.QUARTILE_TIMER_INTERVAL;
            }
            int played = c.currentVideoPlayTime;
            // Quartile n fires once played time reaches n/4 of the total, e.g. at 5000, 10000 and
            // 15000 ms for a 20 s creative. The start event needs played > 0.
            if (c.mQuartile < QUARTILES.length && played > 0
                    && played >= total * c.mQuartile / 4) {
                c.processEvent(QUARTILES[c.mQuartile++]);
            }
            if (c.isHoldOn && !c.hasError) {
                c.holdOnTime += VideoViewModelSurfaceView.QUARTILE_TIMER_INTERVAL;
                // Setting hasError stops further counting, so the error message goes out only
                // once.
                if (c.holdOnTime > VideoViewModelSurfaceView.WAITTIMEOUT) {
                    c.hasError = true;
                    c.handler.sendEmptyMessage(VideoViewModelSurfaceView.STATUS_ERROR_MESSAGE);
                }
            } else {
                c.holdOnTime = 0;
            }
            List icons = creative.getVastIcons();
            for (int i = 0; i < icons.size(); i++) {
                String offset = ((VASTIcon) icons.get(i)).getOffset();
                View icon = c.findViewById(610001 + i);
                // Offsets are whole seconds, and each icon is shown only once because a visible
                // icon is skipped.
                if (icon != null && icon.getVisibility() != View.VISIBLE
                        && offset != null && played >= Integer.parseInt(offset) * 1000) {
                    c.handler.obtainMessage(VideoViewModelSurfaceView.STATUS_VISIBLE_CHANGE_MESSAGE,
                            View.VISIBLE, 610001 + i).sendToTarget();
                }
            }
            View banner = c.findViewById(10006);
            if (banner != null) {
                e extension = model.getExtensionBean();
                boolean inside = played >= extension.j() * 1000 && played < extension.k() * 1000;
                // A message goes out only when the wanted state differs from the current one, not
                // on every tick.
                if (inside != (banner.getVisibility() == View.VISIBLE)) {
                    c.handler.sendEmptyMessage(inside
                            ? VideoViewModelSurfaceView.STATUS_ICON_BANNER_VISIBLE_MESSAGE
                            : VideoViewModelSurfaceView.STATUS_ICON_BANNER_GONE_MESSAGE);
                }
            }
        } catch (Throwable e) {
            // Catching everything keeps the Timer thread alive, since an exception escaping a
            // TimerTask ends its Timer; the rest of that tick is skipped.
            e.printStackTrace();
        }
    }
}
