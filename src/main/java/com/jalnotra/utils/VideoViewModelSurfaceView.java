/*
 * Plays a sequence of VAST video ads, each holding one or more creatives, inside a container view,
 * and reports playback, click, impression and error tracking URLs for the inline ads and their
 * wrappers. The constructor reads the ad and wrapper models from the Intent and builds per-ad
 * lists. init builds the container and the main-thread MessageHandler and must run before any
 * player callback, because those callbacks post to that handler. surfaceCreated starts the current
 * creative through setNextMediaFile. Player callbacks post messages whose handling fires tracking
 * and calls switchPlay. switchPlay advances the shared adCount/creativeCount cursor and, after the
 * last creative, shows the end page and reports completion. Notifications go to a KyVideoListener
 * when one is set, otherwise out as local broadcasts.
 */
package com.jalnotra.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.KyAdBaseView;
import com.jalnotra.interfaces.KyVideoListener;
import com.jalnotra.video.vast.VASTPlayer;
import com.jalnotra.video.vast.model.CompanionClicks;
import com.jalnotra.video.vast.model.IconClicks;
import com.jalnotra.video.vast.model.TRACKING_EVENTS_TYPE;
import com.jalnotra.video.vast.model.VASTCompanionAd;
import com.jalnotra.video.vast.model.VASTCreative;
import com.jalnotra.video.vast.model.VASTIcon;
import com.jalnotra.video.vast.model.VASTModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * VAST视频广告的播放控制
 */
public class VideoViewModelSurfaceView implements View.OnClickListener, m.a, u.a {
    /**
     * Wrapper event codes pick the branch in reportWrapperEvents, which decides which URL list
     * each wrapper model contributes: impressions, errors, the click tracking of every creative,
     * or the tracking list for one playback event.
     */
    private static final int CLICKTRACKING_WRAPPER_EVENT = 1;
    private static final int ERROR_WRAPPER_EVENT = 2;
    private static final int IMPRESSION_WRAPPER_EVENT = 3;
    /**
     * Period in milliseconds between runs of the S task that startQuartileTimer schedules with
     * Timer.scheduleAtFixedRate.
     */
    static final long QUARTILE_TIMER_INTERVAL = 250;
    /**
     * The STATUS_* values are Message.what codes dispatched in MessageHandler.handleMessage. The
     * ones without private are package-visible, so other classes in the package can refer to them.
     */
    private static final int STATUS_ADICON_CORNERVEW_MESSAGE = 16;
    private static final int STATUS_ADLOGO_CORNERVEW_MESSAGE = 17;

    private static final int STATUS_CLICK_MESSAGE = 8;
    private static final int STATUS_END_MESSAGE = 2;
    static final int STATUS_ERROR_MESSAGE = 3;
    private static final int STATUS_FINALPAGE_CORNERVIEW_DELAY_MESSAGE = 20;
    private static final int STATUS_FINALPAGE_DELAY_MESSAGE = 19;
    private static final int STATUS_FINAL_PAGE_MESSAGE = 13;
    static final int STATUS_ICON_BANNER_GONE_MESSAGE = 14;
    private static final int STATUS_ICON_BANNER_MESSAGE = 12;
    static final int STATUS_ICON_BANNER_VISIBLE_MESSAGE = 15;
    private static final int STATUS_MUTE_MESSAGE = 5;
    private static final int STATUS_SIZE_CHANGE_MESSAGE = 9;
    private static final int STATUS_SKIP_MESSAGE = 4;
    private static final int STATUS_START_MESSAGE = 1;
    private static final int STATUS_TIME_MESSAGE = 6;
    private static final int STATUS_TOTALTIME_MESSAGE = 7;
    private static final int STATUS_UNMUTE_MESSAGE = 11;
    static final int STATUS_VISIBLE_CHANGE_MESSAGE = 10;
    private static final int TRACKING_WRAPPER_EVENT = 4;
    static final int WAITTIMEOUT = 10000;

    /**
     * The container returned by init. It stays null until init runs, which is why findViewById
     * checks it before delegating.
     */
    k customVideoView;
    /**
     * Display density from getScreenSize. createBehavedView multiplies companion and icon sizes by
     * it, so a 100-unit-wide companion becomes 300 px at density 3.0.
     */
    private float density;
    /**
     * Target height in pixels for the video, set by getDesiredSize or fixLayoutSize. With
     * desiredWidth it sizes the icon banner and fills the ad bean used for URL macros.
     */
    int desiredHeight;
    int desiredWidth;
    /**
     * Created in init, so messages can only be posted after init has run.
     */
    MessageHandler handler;
    boolean hasError;
    int holdOnTime;

    private KyVideoListener kyVideoListener;
    /**
     * One entry per ad, each a list with one trackings map per creative in creative order.
     * processEvent reads the map as a HashMap from TRACKING_EVENTS_TYPE to a list of URLs.
     */
    private ArrayList mTrackingEventMap;
    private Timer mTrackingEventTimer;
    int screenHeight;
    int screenWidth;
    private BitmapDrawable volumeOFF;
    private BitmapDrawable volumeON;
    /**
     * Each of these lists gets one entry per ad, added in the constructor in the same order as
     * mVastModel.
     */
    private ArrayList companionAdsList = new ArrayList();
    private ArrayList iconAdsList = new ArrayList();
    private ArrayList videoClicks = new ArrayList();
    /**
     * One extension bean per ad, in ad order. An entry is null when the ad has none. The list
     * stays null if the constructor found no ad models.
     */
    private ArrayList extensionBeanList;

    /**
     * 当前Vast对象
     */
    ArrayList mVastModel;
    /**
     * Wrapper VAST models read from the Intent; may be null. For each reported event, the matching
     * URLs of every wrapper are fired in addition to the inline ad's URLs.
     */
    ArrayList wrapperModel;

    /**
     * 记录当前播放的广告组及其中的视频index
     * 因一个VAST视频文件中可能包含多个视频文件，需要记录它们的播放控制
     * 目前采用总索引+组索引的方式做多个video播放的计数
     */
    int adCount;
    /**
     * switchPlay sets it to -1 just before incrementing it when moving to the next ad, so the
     * first creative of that ad ends up at index 0.
     */
    int creativeCount;

    /**
     * Set once the skip control has been made visible, so later time ticks stop calling
     * showSkipText. switchPlay and cleanActivityUp clear it.
     */
    private boolean isSkippShown;

    /**
     * 记录当前视频播放的总时间长度
     */

    private String currentTotalTime;

    /**
     * 记录当前视频已经播放的时间
     */
    int currentVideoPlayTime;
    /**
     * Play position in milliseconds saved by onPause.
     */
    private int lastPauseVideoTime;
    private long startMessageLock;
    /**
     * Reset to 0 by stopQuartileTimer whenever a timer was running; cleanActivityUp saves and
     * restores it around that call.
     */
    int mQuartile = 0;
    /**
     * Last position passed to updateCountDown, starting at -1. updateTime compares the next
     * reported position with it to set isHoldOn.
     */
    int lastVideoPlayTime = -1;
    Context context;
    /**
     * True when updateTime receives the same position twice in a row, meaning the reported time
     * has stopped advancing.
     */
    boolean isHoldOn = false;
    /**
     * Set by setNextMediaFile when the current creative is not yet downloaded. DownloadCallback
     * checks it before posting W or X to the UI thread.
     */
    boolean isWaittingDownload = false;

    /**
     * Set by onPause, so onResume only fires resume tracking and restarts playback after an actual
     * pause.
     */
    private boolean isPaused;
    /**
     * 是否已经处理过impression
     */
    private boolean mIsProcessedImpressions;

    /**
     * 标识当前的视频播放是否是用户点了skip按钮
     */
    private boolean isSkipped;

    /**
     * Cleared by switchPlay for each new creative.
     */
    private boolean isGotTTime;

    boolean isScaled = false;

    /**
     * Set when switchPlay runs out of creatives. It stops surfaceCreated and onResume from
     * restarting playback. The replay button (10005) clears it.
     */
    private boolean isFinished;

    /**
     * Set once the end page has been requested. While set, createActionView places the close and
     * replay controls against the container edges instead of the video rectangle.
     */
    private boolean isEndFrame = false;
    /**
     * Default background colour, replaced in the constructor by the Intent's bgColor extra when
     * present.
     */
    private String bgColor = "#000000";

    /**
     * Background task run on AdViewUtils.repScheduler. It resolves the extension bean's image
     * resources to local paths, packs the display fields into a Bundle, and posts them to handler
     * with what set to the given status. MessageHandler then builds the icon banner (status 12) or
     * fills the end view (status 13) on the main thread.
     */
    final class AdDataTask implements Runnable {

        private com.jalnotra.obj.e extensionBean;
        private int status;

        public AdDataTask(com.jalnotra.obj.e mExtensionBean, int mStatus) {
            extensionBean = mExtensionBean;
            status = mStatus;
        }

        public final void run() {
            // Both paths stay null for any status other than 12 or 13. Status 12 resolves only the
            // icon URL; status 13 resolves aq() as the icon and ap() as the background.
            String iconPath = null;
            String bgPath = null;
            try {
                if (status == STATUS_ICON_BANNER_MESSAGE) {
                    iconPath = (String) AdViewUtils.getInputStreamOrPath(
                            context, extensionBean.getIconUrl(), 1);
                } else if (status == STATUS_FINAL_PAGE_MESSAGE) {
                    iconPath = (String) AdViewUtils.getInputStreamOrPath(
                            context, extensionBean.aq(), 1);
                    bgPath = (String) AdViewUtils.getInputStreamOrPath(context,
                            extensionBean.ap(), 1);
                }
                Bundle data = new Bundle();
                // Type 1 has no break and falls into type 3. Both set isHtml and the click fields,
                // and type 1 keeps its endHtml from an() because the ao() overwrite runs only for
                // type 3. Type 2 carries image data. Any other type adds only the common fields
                // below.
                switch (extensionBean.h()) {
                case 1:
                    data.putString("endHtml", extensionBean.an());
                case 3:
                    data.putBoolean("isHtml", true);
                    if (extensionBean.h() == 3) {
                        data.putString("endHtml", extensionBean.ao());
                    }
                    String startClickUrl = extensionBean.au();
                    // hasAdLink tells the receiving view whether au() gave a click URL. An empty
                    // or null value gives false.
                    data.putString("endClickUrl", extensionBean.au());
                    data.putBoolean("hasAdLink",
                            !TextUtils.isEmpty(startClickUrl));
                    data.putString("htmlHeader", extensionBean.aw());
                    break;
                case 2:
                    // With inJustDecodeBounds set, decodeFile reads only the image header, so
                    // width and height are filled in without allocating pixels. The icon fields
                    // are added only when the icon path was resolved.
                    if (iconPath != null) {
                        data.putString("iconPath", iconPath);
                        data.putString("iconTitle", extensionBean.getTitle());
                        data.putString("iconSubTitle", extensionBean.getDesc());
                        data.putString("iconButtonText",
                                extensionBean.av());
                        data.putInt("iconStartTime",
                                extensionBean.j());
                        data.putInt("iconEndTime",
                                extensionBean.k());
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(iconPath, options);
                        data.putInt("iconWidth", options.outWidth);
                        data.putInt("iconHeight", options.outHeight);
                    }
                    // Background data is added only for a non-empty path, which happens only under
                    // status 13.
                    if (!TextUtils.isEmpty(bgPath)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(bgPath, options);
                        data.putString("bgPath", bgPath);
                        data.putInt("bgWidth", options.outWidth);
                        data.putInt("bgHeight", options.outHeight);
                    }
                    break;
                }
                // Title, texts and the three download report URL arrays are added for every
                // extension type.
                data.putString("title",
                        extensionBean.as());
                data.putString("subTitle", extensionBean.ar());
                data.putString("buttonText",
                        extensionBean.at());
                data.putStringArray("downloadstart_report",
                        extensionBean.h_2());
                data.putStringArray("downloaded_report",
                        extensionBean.g_2());
                data.putStringArray("install_report",
                        extensionBean.f());

                // Posting to handler moves the result onto the main looper. The what value decides
                // which branch of handleMessage consumes the Bundle.
                Message m = new Message();
                m.what = status;
                m.setData(data);
                handler.sendMessage(m);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Attached to each companion or icon web view created in createBehavedView. Any URL the page
     * navigates to is treated as a click-through, with the click tracking of the current creative.
     * Returning false lets the WebView go on loading the URL itself.
     */
    final class ClickWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                infoClicked(
                        url,
                        ((VASTCreative) ((VASTModel) mVastModel.get(adCount))
                                .getCreativeList().get(creativeCount))
                                .getVideoClicks().getClickTracking(), -1, -1);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Callback passed to the o task started in setNextMediaFile. It writes the download outcome
     * into the matching creative (ready, failed, local path). If playback is waiting for that
     * download, it posts W or X to the UI thread.
     */
    final class DownloadCallback implements com.jalnotra.interfaces.a {
        VideoViewModelSurfaceView outer = VideoViewModelSurfaceView.this;

        @Override
        public final int a(String id, String downloadUrl, long fileSize) {
            return VASTPlayer.getDownloadStatus(context, id, downloadUrl,
                    fileSize);
        }

        /**
         * Marks the creative ready without setting a local path, so setNextMediaFile will fall
         * back to its picked URL.
         */
        @Override
        public final void a(int adIndex, int creativeIndex) {
            ((VASTCreative) ((VASTModel) mVastModel.get(adIndex))
                    .getCreativeList().get(creativeIndex)).setReady(true);
        }

        /**
         * Marks the creative failed and fires the error URLs of the ad at adCount, which is the ad
         * being played, not necessarily the adIndex that failed. When playback is waiting for the
         * file, X is posted to the UI thread.
         */
        @Override
        public final void a(int adIndex, int creativeIndex, int statusCode) {
            AdViewUtils.logInfo("onDownloadFailed " + statusCode + "   creativePos " + creativeIndex);
            try {
                ((VASTCreative) ((VASTModel) mVastModel.get(adIndex))
                        .getCreativeList().get(creativeIndex)).setFailed(true);
                processErrorEvent();
                if (isWaittingDownload) {
                    ((Activity) context).runOnUiThread(new X(this));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void a(int adIndex, int creativeIndex, String filePath) {
            // The file-path variant simply forwards to b, the download-finished handler.
            b(adIndex, creativeIndex, filePath);
        }

        @Override
        public final boolean a(long fileSize) {
            // Delegates the size check to VASTPlayer.checkFileSize.
            return VASTPlayer.checkFileSize(context, fileSize);
        }

        @Override
        public final boolean b() {
            // Ensures the download directory exists; returns true if it already existed or mkdirs
            // created it.
            File dir = new File(ConstantValues.DOWNLOAD_VIDEO_PATH);
            return dir.exists() || dir.mkdirs();
        }

        @Override
        public final void b(int adIndex, int creativeIndex, String filePath) {
            // Stores readiness and the local file path. setNextMediaFile prefers this path over
            // the remote URL once it is set.
            AdViewUtils.logInfo("onDownloadFinished " + filePath + ";creativePos " + creativeIndex);
            try {
                ((VASTCreative) ((VASTModel) mVastModel.get(adIndex))
                        .getCreativeList().get(creativeIndex)).setReady(true);
                ((VASTCreative) ((VASTModel) mVastModel.get(adIndex))
                        .getCreativeList().get(creativeIndex))
                        .setPickedVideoPath(filePath);
                if (isWaittingDownload) {
                    ((Activity) context).runOnUiThread(new W(this));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void k() {
        }
    }

    /**
     * Runs on the main looper, so view updates happen on the UI thread no matter which thread
     * posted the message, whether a player callback or an AdDataTask worker.
     */
    final class MessageHandler extends Handler {
        VideoViewModelSurfaceView outer = VideoViewModelSurfaceView.this;

        public MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Calls t(0) on the container and then reports that the video started.
            case STATUS_START_MESSAGE:
                customVideoView.t(0);
                sendVideoStarted();
                break;
            // Fires the complete tracking and then advances to the next creative or finishes via
            // switchPlay(false).
            case STATUS_END_MESSAGE:

                processEvent(TRACKING_EVENTS_TYPE.complete);
                switchPlay(false);

                break;
            // Reports the error, stops the quartile timer and moves on to the next creative, as
            // for a normal end.
            case STATUS_ERROR_MESSAGE:
                Log.i("sa1", "STATUS_ERROR_MESSAGE");
                processErrorEvent();
                stopQuartileTimer();
                switchPlay(false);
                break;
            case STATUS_MUTE_MESSAGE:
                processEvent(TRACKING_EVENTS_TYPE.mute);
                break;
            // arg1 is the current and arg2 the total play time in milliseconds. The duration is
            // stored in whole seconds, so arg2 = 15500 gives 15.5 and then 15. The countdown
            // updates only when view 10003 exists, and the skip check runs only until the skip
            // control is shown.
            case STATUS_TIME_MESSAGE:
                float totalTime = msg.arg2 / 1000f;

                ((VASTCreative) ((VASTModel) mVastModel.get(adCount))
                        .getCreativeList().get(creativeCount)).setDuration((int) totalTime);
                if (findViewById(10003) != null) {
                    updateCountDown(msg.arg1, msg.arg2);
                }

                if (findViewById(10002) != null && !isSkippShown) {
                    showSkipText(msg.arg1);
                }
                break;
            // msg.obj is a string such as "x=120.7&y=33". parseJsReact splits it, and
            // Float.valueOf(...).intValue() truncates to 120 and 33. The click is handled only
            // when both keys are present.
            case STATUS_CLICK_MESSAGE:
                try {
                    String jsResult = msg.obj.toString();
                    HashMap hashMap = parseJsReact(jsResult);
                    if (hashMap.containsKey("x") && hashMap.containsKey("y")) {
                        infoClicked(
                                ((VASTCreative) ((VASTModel) mVastModel.get(adCount))
                                        .getCreativeList().get(creativeCount))
                                        .getVideoClicks().getClickThrough(),
                                ((VASTCreative) ((VASTModel) mVastModel.get(adCount))
                                        .getCreativeList().get(creativeCount))
                                        .getVideoClicks().getClickTracking(),
                                Float.valueOf((String) hashMap.get("x"))
                                        .intValue(), Float.valueOf(
                                        (String) hashMap.get("y")).intValue());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case STATUS_UNMUTE_MESSAGE:
                processEvent(TRACKING_EVENTS_TYPE.unmute);
                break;
            // msg.obj comes from videoSizeChanged as "w=640&h=360". The w= and h= prefixes are
            // stripped to give fixLayoutSize(640, 360). The corner views and Y, posted 200 ms
            // later, run only when both parts were found.
            case STATUS_SIZE_CHANGE_MESSAGE:
                try {
                    if (msg.obj != null
                            && !TextUtils
                                    .isEmpty(msg.obj.toString())) {
                        String[] arg = msg.obj.toString().split("&");
                        if (arg.length == 2) {
                            fixLayoutSize(
                                    Integer.valueOf(arg[0].replace("w=", "")),
                                    Integer.valueOf(arg[1].replace("h=", "")));


                            // Corner icon and logo are requested only for ads that have an
                            // extension bean. initAdCornerView ignores empty URLs.
                            if (extensionBeanList.get(adCount) != null) {
                                initAdCornerView(
                                        context,
                                        ((com.jalnotra.obj.e) extensionBeanList
                                                .get(adCount)).i_2(),
                                        STATUS_ADICON_CORNERVEW_MESSAGE);
                                initAdCornerView(
                                        context,
                                        ((com.jalnotra.obj.e) extensionBeanList
                                                .get(adCount)).getAdLogoUrl(),
                                        STATUS_ADLOGO_CORNERVEW_MESSAGE);
                            }
                            postDelayed(new Y(this), 200);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            // arg1 carries the visibility constant and arg2 the id of the view to change.
            case STATUS_VISIBLE_CHANGE_MESSAGE:
                findViewById(msg.arg2).setVisibility(msg.arg1);
                break;
            case STATUS_ICON_BANNER_MESSAGE:
                try {
                    // The banner width leaves margins of 5 or 3 times q() depending on
                    // orientation. Portrait example: desiredWidth 1080 and margin 120 give 1080 -
                    // 360 = 720 px wide and 720 / 5 = 144 px high. Landscape uses width / 6. It
                    // starts GONE; messages 15 and 14 show and hide it.
                    D iconBanner = new D(
                            context);
                    int margin = customVideoView.q();
                    iconBanner.setId(10006);
                    iconBanner.setOnClickListener(VideoViewModelSurfaceView.this);
                    int width;
                    int height;
                    // 横屏的时候长宽调整一下
                    if (desiredWidth > desiredHeight) {
                        width = desiredWidth - margin * 5;
                        height = width / 6;
                    } else {
                        width = desiredWidth - margin * 3;
                        height = width / 5;
                    }
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            width, height);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.bottomMargin = margin / 8;
                    // Message.obtain(msg) copies the incoming message, including its Bundle,
                    // before the data is handed to the banner.
                    Message m = Message.obtain(msg);
                    customVideoView.a(iconBanner,
                            params);
                    iconBanner.setData(m.getData());
                    iconBanner.setVisibility(View.GONE);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case STATUS_ICON_BANNER_GONE_MESSAGE:
                findViewById(10006).setVisibility(View.GONE);
                break;
            case STATUS_ICON_BANNER_VISIBLE_MESSAGE:
                findViewById(10006).setVisibility(View.VISIBLE);
                break;
            // Creates the corner view 10011 at corner 7, bottom-left of the video, if it is
            // missing, then decodes the downloaded file whose path is in msg.obj into it.
            case STATUS_ADICON_CORNERVEW_MESSAGE:
                createActionView(
                        10011,
                        7, false, false);
                addAdIconLogo(
                        (ImageView) findViewById(10011),
                        (String) msg.obj);
                break;
            // Same as the icon case, but for view 10010 at corner 6, bottom-right of the video.
            case STATUS_ADLOGO_CORNERVEW_MESSAGE:
                createActionView(
                        10010,
                        6, false, false);
                addAdIconLogo(
                        (ImageView) findViewById(10010),
                        (String) msg.obj);
                break;
            // Arrives from AdDataTask with status 13. The end view exists only if
            // STATUS_FINALPAGE_DELAY_MESSAGE created it. It is first sized from the background
            // image dimensions (0 when no background was resolved) and then given the data.
            case STATUS_FINAL_PAGE_MESSAGE:
                if (findViewById(10007) != null) {
                    if (msg != null&&msg.getData()!=null) {
                        (((A) findViewById(10007)))
                                .c(msg.getData().getInt("bgWidth"),
                                        msg.getData().getInt("bgHeight"));
                        (((A) findViewById(10007)))
                                .setData(msg.getData());
                    }
                }
                break;
            // msg.obj is the end view, or null when none was created. The close and replay
            // controls and the two corner images are laid out again relative to it, or to the
            // whole container when it is null.
            case STATUS_FINALPAGE_CORNERVIEW_DELAY_MESSAGE:
                updateActionView((View) msg.obj,
                        10001, 2);

                updateActionView((View) msg.obj,
                        10005, 1);

                updateActionView((View) msg.obj,
                        10011, 7);
                updateActionView((View) msg.obj,
                        10010, 6);

                break;
            // Reached 500 ms after the last creative ends. An end view is built only if the
            // extension bean has at least one of ao(), ap() or an(). Its content is loaded
            // asynchronously through AdDataTask with status 13. isEndFrame is set and the corner
            // relayout is queued in either case.
            case STATUS_FINALPAGE_DELAY_MESSAGE:
                try {
                    A endView = null;
                    com.jalnotra.obj.e extensionBean = ((VASTModel) mVastModel
                            .get(adCount)).getExtensionBean();
                    RelativeLayout.LayoutParams params = null;
                    if (extensionBean != null
                            && (!TextUtils.isEmpty(extensionBean.ao()) || !TextUtils.isEmpty(extensionBean.ap()) || !TextUtils
                                    .isEmpty(extensionBean.an()))){
                        endView = new A(context,extensionBean.h()!=2);
                        endView.setOnClickListener(VideoViewModelSurfaceView.this);
                        endView.setId(10007);
                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        // repScheduler is a shared static pool; it is recreated with four threads
                        // whenever it is missing or already terminated.
                        if (AdViewUtils.repScheduler == null
                                || AdViewUtils.repScheduler.isTerminated()) {
                            AdViewUtils.repScheduler = Executors
                                    .newScheduledThreadPool(4);
                        }
                        AdViewUtils.repScheduler.execute(new AdDataTask(
                                extensionBean, STATUS_FINAL_PAGE_MESSAGE));
                    }
                    if (endView != null) {
                        customVideoView.a(endView,
                                params);
                    }
                    isEndFrame = true;
                    Message message = new Message();
                    message.what = STATUS_FINALPAGE_CORNERVIEW_DELAY_MESSAGE;
                    message.obj = endView;
                    sendMessage(message);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * 读取Intent中的广告数据组，整理每组数据的图标、伴随广告、监测及点击信息
     *
     * @param context
     * @param mIntent
     */
    public VideoViewModelSurfaceView(Activity context, Intent mIntent) {
        // All per-playback state is reset here, so playback starts at ad 0, creative 0.
        mTrackingEventMap = new ArrayList();
        isSkippShown = false;
        adCount = 0;
        creativeCount = 0;
        currentTotalTime = "0";
        startMessageLock = 0;
        hasError = false;
        isPaused = false;
        mIsProcessedImpressions = false;
        isSkipped = false;
        isGotTTime = false;
        isFinished = false;
        // An orientation of -1 means the Intent gave none, and the current configuration is used
        // instead. The value is passed unchanged to setRequestedOrientation only when it differs
        // from Configuration.ORIENTATION_LANDSCAPE.
        int orientation = mIntent.getExtras().getInt("vastOrientation", -1);
        bgColor = mIntent.getExtras().getString("bgColor", "#000000");
        this.context = context;
        if (-1 == orientation)
            orientation = context.getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE != orientation)
            context.setRequestedOrientation(orientation);

        // Both lists arrive as Serializable extras under the keys vastModels and wrapperModels.
        mVastModel = (ArrayList) mIntent
                .getSerializableExtra("vastModels");
        wrapperModel = (ArrayList) mIntent
                .getSerializableExtra("wrapperModels");
        // With no ad models, an error is reported with action_vasterror and the constructor stops
        // early. The per-ad lists stay empty and extensionBeanList stays null.
        if (mVastModel == null || mVastModel.isEmpty()) {
            AdViewUtils.logInfo("数据格式异常");
            sendError("Data Error,Video Activity Closed");
            return;
        } else {
            extensionBeanList = new ArrayList();
            // For each ad, icons, trackings and video clicks are collected per creative in
            // creative order. Index j in these lists therefore matches creativeCount during
            // playback.
            for (int i = 0; i < mVastModel.size(); i++) {
                ArrayList clickTrackingList = new ArrayList();
                ArrayList vastIcons = new ArrayList();
                ArrayList trackings = new ArrayList();
                for (int j = 0; j < ((VASTModel) mVastModel.get(i))
                        .getCreativeList().size(); j++) {
                    vastIcons.add(((VASTCreative) ((VASTModel) mVastModel
                            .get(i)).getCreativeList().get(j)).getVastIcons());
                    trackings.add(((VASTCreative) ((VASTModel) mVastModel
                            .get(i)).getCreativeList().get(j)).getTrackings());
                    clickTrackingList
                            .add(((VASTCreative) ((VASTModel) mVastModel
                                    .get(i)).getCreativeList().get(j))
                                    .getVideoClicks());
                }
                // Added even when null, so extensionBeanList.get(adCount) stays aligned with the
                // ad index.
                extensionBeanList
                        .add(((VASTModel) mVastModel.get(i)).getExtensionBean());
                companionAdsList.add(((VASTModel) mVastModel.get(i))
                        .getCompanionAdList());
                if (vastIcons != null){
                    iconAdsList.add(vastIcons);
                }

                if (trackings != null){
                    mTrackingEventMap.add(trackings);
                }
                if (clickTrackingList != null){
                    videoClicks.add(clickTrackingList);
                }
            }
        }
    }

    /**
     * Decode or view failures are printed and ignored, leaving the image empty.
     */
    private void addAdIconLogo(ImageView endView, String filePath) {
        try {
            endView.setImageBitmap(BitmapFactory.decodeFile(filePath));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * stopQuartileTimer zeroes mQuartile. It is saved and restored here so that quartile progress
     * survives a pause. isSkippShown is cleared so the skip check runs again after resuming.
     */
    private void cleanActivityUp() {
        AdViewUtils.logInfo("cleanActivityUp stopQuartileTimer ");
        int quartile = mQuartile;
        stopQuartileTimer();
        mQuartile = quartile;
        isSkippShown = false;
    }

    /**
     * Turns a VAST position value into a pixel margin measured from the on-screen rectangle of
     * view 10009. left and top give its edge, right and bottom give the far edge minus adWidth,
     * and middle centres the item on the axis chosen by type (1 = x, 2 = y). Example: rect left 0,
     * width 1080, adWidth 300, middle with type 1 gives (1080 - 300) / 2 = 390. A number is an
     * offset from left or top, so "12.5" gives 12. Unparseable values give 0.
     */
    private int convertValue(String value, int adWidth, int type) {
        Rect visibleRect = new Rect();
        customVideoView.findViewById(10009).getGlobalVisibleRect(visibleRect);
        if (value.matches("(left|right|top|bottom|middle)_?[0-9]*")) {
            if (value.equals("left"))
                return visibleRect.left;
            else if (value.equals("right"))
                return visibleRect.right - adWidth;
            else if (value.equals("top"))
                return visibleRect.top;
            else if (value.equals("bottom"))
                return visibleRect.bottom - adWidth;
            else if (value.equals("middle")) {
                if (type == 1)
                    return visibleRect.left
                            + (visibleRect.width() - adWidth) / 2;
                else if (type == 2)
                    return visibleRect.top
                            + (visibleRect.height() - adWidth) / 2;
            }
        } else {
            try {
                if (type == 1)
                    return visibleRect.left + Float.valueOf(value).intValue();
                else if (type == 2)
                    return visibleRect.top + Float.valueOf(value).intValue();
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns the smaller width and the smaller height from the two getWidthAndHeight results and
     * the screen size. If any step throws, the values gathered so far are returned, starting from
     * the stored screen size.
     */
    private int[] findMinWidth() {
        int width=screenWidth;
        int height=screenHeight;
        try {
            int vastSize[]=AdViewUtils.getWidthAndHeight(context, true,true);
             width=vastSize[0];
             height=vastSize[1];
            vastSize=AdViewUtils.getWidthAndHeight(context, false,true);
            if (vastSize[0]<width){
                width=vastSize[0];
            }
            if (vastSize[1]<height){
                height=vastSize[1];
            }
        // getScreenSize refreshes screenWidth and screenHeight before they are compared.
        getScreenSize(context);
        if (screenHeight<height){
           height=screenHeight;
        }
            if (screenWidth<width){
                width=screenWidth;
            }

        } catch (Throwable e) {
        }
        return new int[]{width,height};
    }

    /**
     * Returns null before init has created the container.
     */
    final View findViewById(int id) {
        if (customVideoView != null) {
            return customVideoView.findViewById(id);
        } else {
            return null;
        }
    }

    /**
     * 替换宏后逐条异步请求列表中的监测地址
     */

    private void fireUrls(List urls, HashMap hashMap) {
        // Each URL has its macros replaced by replaceHotKeys using hashMap, and is then handed as
        // an h task with "GET" to the shared four-thread repScheduler. Requests may therefore
        // finish in any order. A null list only logs.
        AdViewUtils.logInfo("entered fireUrls");
        if (urls != null) {
            for (Iterator iterator = urls.iterator(); iterator.hasNext();) {
                String url = KyAdBaseView.replaceHotKeys((String) iterator.next(),
                        hashMap);
                Log.i("fireUrls", "url:" + url);
                // 使用全局UrlExecutor
                if (AdViewUtils.repScheduler == null
                        || AdViewUtils.repScheduler.isTerminated()) {
                    AdViewUtils.repScheduler = Executors.newScheduledThreadPool(4);
                }
                AdViewUtils.repScheduler.execute(new h("", url, "GET"));
            }
        } else {
            AdViewUtils.logInfo("url list is null");
        }
    }


    /**
     * A width or height of -1 means full screen. Otherwise getDesiredSize scales the given size to
     * fit. The resulting desired size is applied to view 10009 with setFixedSize.
     */
    private void fixLayoutSize(int videoWidth, int videoHeight) {
        u videoView = (u) customVideoView
                .findViewById(10009);
        if (videoWidth == -1 || videoHeight == -1) {
            desiredWidth = screenWidth;
            desiredHeight = screenHeight;
        } else {
            getDesiredSize((Activity) context, videoWidth, videoHeight);
            videoView.setFixedSize(desiredWidth, desiredHeight);
        }
        videoView.setFixedSize(desiredWidth, desiredHeight);
    }

    /**
     * Builds the ad bean that getHK_Values uses to fill URL macros. It holds the desired size in
     * both width/height pairs, the down and up touch points from view 10009's JSON (optInt gives 0
     * for missing keys), and the current creative's duration.
     */
    private com.jalnotra.obj.a getAdsBean() {
        u videoView = (u) findViewById(10009);
        JSONObject json = videoView.a();
        com.jalnotra.obj.a bean = new com.jalnotra.obj.a();
        bean.e(desiredWidth);
        bean.f(desiredHeight);
        bean.r(desiredWidth);
        bean.q(desiredHeight);
        bean.i(json.optInt("downX"));
        bean.j(json.optInt("downY"));
        bean.g(json.optInt("upX"));
        bean.h(json.optInt("upY"));
        bean.setVideoBean(new com.jalnotra.obj.g());
        bean.getVideoBean().setDuration(((VASTCreative) ((VASTModel) mVastModel.get(adCount))
                .getCreativeList().get(creativeCount)).getDuration());
        return bean;
    }

    final String getCurrentMediaType() {
        String pickedVideoType;
        try {
            pickedVideoType = ((VASTCreative) ((VASTModel) mVastModel.get(adCount))
                    .getCreativeList().get(creativeCount)).getPickedVideoType();
            String pickedVideoUrl=((VASTCreative) ((VASTModel) mVastModel.get(adCount))
                    .getCreativeList().get(creativeCount)).getPickedVideoUrl();
            if (TextUtils.isEmpty(pickedVideoType)) {
                if (pickedVideoUrl.endsWith("mp4")) {
                    pickedVideoType = "video/mp4";
                } else{
                    if (pickedVideoUrl.endsWith("png") | pickedVideoUrl.endsWith("jpg")
                            | pickedVideoUrl.endsWith("gif")) {
                        pickedVideoType = "image/*";
                    } else {
                        pickedVideoType = "video/*";
                    }
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
            pickedVideoType = "";
        }
        return pickedVideoType;
    }

    /**
     * A zero width or height falls back to the creative's picked video size. Requested orientation
     * 0 or 6 (landscape, sensor landscape) fits the video inside the screen keeping its aspect
     * ratio. For screen 1920x1080 and video 1000x800, cWidth = 0.52 and cHeight = 0.74, so height
     * becomes 1080 and width 1000 / 0.74 = 1350. Orientation 1 or 7 (portrait) fills the width, so
     * a 1280x720 video on a 1080-wide screen gets 720 * 1080 / 1280 = 607. Any other orientation
     * leaves the desired size as it was.
     */
    private void getDesiredSize(Activity activity, int videoWidth,
            int videoHeight) {
        float width,height;
        if (videoWidth == 0) {
            width = ((VASTCreative) ((VASTModel) mVastModel.get(adCount))
                    .getCreativeList().get(creativeCount)).getPickedVideoWidth();
        } else {
            width = videoWidth;
        }
        if (videoHeight == 0) {
            height = ((VASTCreative) ((VASTModel) mVastModel.get(adCount))
                    .getCreativeList().get(creativeCount)).getPickedVideoHeight();
        } else {
            height = videoHeight;
        }
        if (activity.getRequestedOrientation() == 0
                || activity.getRequestedOrientation() == 6) {
            float cHeight = height / screenHeight;
            float cWidth = width / screenWidth;
            if (cWidth > cHeight) {
                desiredWidth = screenWidth;
                desiredHeight = (int) ((1f / cWidth) * height);
            } else {
                desiredWidth = (int) ((1f / cHeight) * width);
                desiredHeight = screenHeight;
            }
        } else if (activity.getRequestedOrientation() == 1
                || activity.getRequestedOrientation() == 7) {
            desiredWidth = screenWidth;
            desiredHeight = (int) (height * ((float) screenWidth / width));
        }
    }

    /**
     * The landing URL has its macros replaced before it is stored under adview_url. If the current
     * ad has no extension bean, the Intent carries only adview_url and isVideo. Otherwise the
     * three report URL arrays are added as macro-replaced copies, along with altype, deep_link and
     * gdt_conversion_link.
     */
    private Intent getIntent(String jumpUrl, HashMap hashMap) {
        Intent intent = new Intent();
        intent.putExtra("adview_url",
                KyAdBaseView.replaceHotKeys(jumpUrl, hashMap));
        intent.putExtra("isVideo", true);
        if (((VASTModel) mVastModel.get(adCount)).getExtensionBean() == null) {
            return intent;
        }
        intent.putExtra("downloadstart_report", justRepace(
                ((VASTModel) mVastModel.get(adCount)).getExtensionBean()
                        .h_2(), hashMap));
        intent.putExtra("downloaded_report", justRepace(
                ((VASTModel) mVastModel.get(adCount)).getExtensionBean()
                        .g_2(), hashMap));
        intent.putExtra("install_report", justRepace(
                ((VASTModel) mVastModel.get(adCount)).getExtensionBean()
                        .f(), hashMap));
        intent.putExtra("altype", ((VASTModel) mVastModel.get(adCount))
                .getExtensionBean().g());
        intent.putExtra(
                "deep_link",
                ((VASTModel) mVastModel.get(adCount)).getExtensionBean()
                        .am());
        intent.putExtra("gdt_conversion_link",
                ((VASTModel) mVastModel.get(adCount)).getExtensionBean()
                        .al());
        return intent;
    }

    /**
     * Loads a VAST icon or companion into the given web view, checking the static resource first,
     * then the HTML resource, then the iFrame resource. A static value whose type contains
     * "javascript" is wrapped in script tags; other static values go into an image template with
     * IMAGE_PATH replaced and width and height set to 100%. HTML and iFrame values starting with
     * "http" are loaded as URLs, and anything else is loaded as inline HTML. Objects of any other
     * type are ignored.
     */
    private void getResourceValue(Object iconObj, WebView iconImage) {
        if (iconImage == null) {
            return;
        }
        if (iconObj != null) {
            String result = "";
            if (iconObj instanceof VASTIcon) {
                if (!TextUtils.isEmpty(((VASTIcon) iconObj).getStaticValue())) {
                    if (!TextUtils.isEmpty(((VASTIcon) iconObj)
                            .getValueType())) {
                        if (((VASTIcon) iconObj).getValueType()
                                .contains("javascript")) {
                            result = "<script>"
                                    + ((VASTIcon) iconObj).getStaticValue()
                                    + "</script>";
                            iconImage.loadData(result, "text/html", "utf-8");
                        } else {
                            result = "<meta charset='utf-8'><style type='text/css'>html,body{}* { padding: 0px; margin: 0px;}a:link { text-decoration: none;}p { white-space:nowrap; overflow:hidden; text-overflow:ellipsis; vertical-align: middle;}</style><body><a href=\"AD_LINK\"><img src=\"IMAGE_PATH\" alt=\"\" width=\"BITMAP_WIDTH\" height=\"BITMAP_HEIGHT\" ></a> </body>";
                            iconImage.loadData(
                                    result.replace("IMAGE_PATH",
                                            ((VASTIcon) iconObj).getStaticValue())
                                            .replace("BITMAP_WIDTH", "100%")
                                            .replace("BITMAP_HEIGHT", "100%"),
                                    "text/html", "utf-8");
                        }
                    } else {
                        result = "<meta charset='utf-8'><style type='text/css'>html,body{}* { padding: 0px; margin: 0px;}a:link { text-decoration: none;}p { white-space:nowrap; overflow:hidden; text-overflow:ellipsis; vertical-align: middle;}</style><body><a href=\"AD_LINK\"><img src=\"IMAGE_PATH\" alt=\"\" width=\"BITMAP_WIDTH\" height=\"BITMAP_HEIGHT\" ></a> </body>";
                        iconImage
                                .loadData(
                                        result.replace("IMAGE_PATH",
                                                ((VASTIcon) iconObj).getStaticValue())
                                                .replace("BITMAP_WIDTH", "100%")
                                                .replace("BITMAP_HEIGHT", "100%"),
                                        "text/html", "utf-8");
                    }
                } else if (!TextUtils.isEmpty(((VASTIcon) iconObj)
                        .getHtmlValue())) {
                    if (((VASTIcon) iconObj).getHtmlValue()
                            .startsWith("http")) {
                        iconImage.loadUrl(((VASTIcon) iconObj)
                                .getHtmlValue());
                    } else {
                        result = ((VASTIcon) iconObj).getHtmlValue();
                        iconImage.loadData(result, "text/html", "utf-8");
                    }
                } else if (!TextUtils.isEmpty(((VASTIcon) iconObj)
                        .getiFrameValue())) {
                    if (((VASTIcon) iconObj).getiFrameValue()
                            .startsWith("http")) {
                        iconImage.loadUrl(((VASTIcon) iconObj)
                                .getiFrameValue());
                    } else {
                        result = ((VASTIcon) iconObj).getiFrameValue();
                        iconImage.loadData(result, "text/html", "utf-8");
                    }
                }
            } else if (iconObj instanceof VASTCompanionAd) {
                if (!TextUtils.isEmpty(((VASTCompanionAd) iconObj)
                        .getStaticValue())) {
                    if (!TextUtils.isEmpty(((VASTCompanionAd) iconObj)
                            .getValueType())) {
                        if (((VASTCompanionAd) iconObj).getValueType()
                                .contains("javascript")) {
                            result = "<script>"
                                    + ((VASTCompanionAd) iconObj)
                                            .getStaticValue() + "</script>";
                            iconImage.loadData(result, "text/html", "utf-8");
                        } else {
                            result = "<meta charset='utf-8'><style type='text/css'>html,body{}* { padding: 0px; margin: 0px;}a:link { text-decoration: none;}p { white-space:nowrap; overflow:hidden; text-overflow:ellipsis; vertical-align: middle;}</style><body><a href=\"AD_LINK\"><img src=\"IMAGE_PATH\" alt=\"\" width=\"BITMAP_WIDTH\" height=\"BITMAP_HEIGHT\" ></a> </body>";
                            iconImage
                                    .loadData(
                                            result
                                                    .replace(
                                                            "IMAGE_PATH",
                                                            ((VASTCompanionAd) iconObj)
                                                                    .getStaticValue())
                                                    .replace("BITMAP_WIDTH",
                                                            "100%").replace(
                                                            "BITMAP_HEIGHT",
                                                            "100%"),
                                            "text/html", "utf-8");
                        }
                    } else {
                        result = "<meta charset='utf-8'><style type='text/css'>html,body{}* { padding: 0px; margin: 0px;}a:link { text-decoration: none;}p { white-space:nowrap; overflow:hidden; text-overflow:ellipsis; vertical-align: middle;}</style><body><a href=\"AD_LINK\"><img src=\"IMAGE_PATH\" alt=\"\" width=\"BITMAP_WIDTH\" height=\"BITMAP_HEIGHT\" ></a> </body>";
                        iconImage
                                .loadData(
                                        result
                                                .replace(
                                                        "IMAGE_PATH",
                                                        ((VASTCompanionAd) iconObj)
                                                                .getStaticValue())
                                                .replace("BITMAP_WIDTH",
                                                        "100%").replace(
                                                        "BITMAP_HEIGHT",
                                                        "100%"), "text/html",
                                        "utf-8");
                    }
                } else if (!TextUtils.isEmpty(((VASTCompanionAd) iconObj)
                        .getHtmlValue())) {
                    if (((VASTCompanionAd) iconObj).getHtmlValue()
                            .startsWith("http")) {
                        iconImage.loadUrl(((VASTCompanionAd) iconObj)
                                .getHtmlValue());
                    } else {
                        result = ((VASTCompanionAd) iconObj).getHtmlValue();
                        iconImage.loadData(result, "text/html", "utf-8");
                    }
                } else if (!TextUtils.isEmpty(((VASTCompanionAd) iconObj)
                        .getiFrameValue())) {
                    if (((VASTCompanionAd) iconObj).getiFrameValue()
                            .startsWith("http")) {
                        iconImage.loadUrl(((VASTCompanionAd) iconObj)
                                .getiFrameValue());
                    } else {
                        result = ((VASTCompanionAd) iconObj).getiFrameValue();
                        iconImage.loadData(result, "text/html", "utf-8");
                    }
                }
            }
        }
    }

    /**
     * 封装视频点击接口，根据传入地址来实现点击监测上报及每次点击实现目的 （点击到landingpage还是直接点击监测上报）
     *
     * @param jumpUrl
     *            点击跳转地址
     * @param clickTrackingUrls
     *            点击监测上报地址
     */
    private void infoClicked(String jumpUrl, List clickTrackingUrls,
            int x, int y) {
        // Only a non-empty jump URL leads on to processClickThroughEvent. With a null or empty
        // click-through, not even the click tracking URLs are fired.
        AdViewUtils.logInfo("entered infoClicked:");
        try {
            if (!TextUtils.isEmpty(jumpUrl)) {
                processClickThroughEvent(jumpUrl, clickTrackingUrls, x, y);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化广告角标（logo和icon下载完成后）
     * @param videoContext 上下文对象
     * @param iconUrl 图标路径（可以是网络也可以是本地）
     * @param status 角标类型对应的消息标识
     */

    private void initAdCornerView(Context videoContext,
            String iconUrl, int status) {
        // Empty URLs are skipped. The Q task goes to repScheduler without first checking that it
        // exists. On the size-change path it was created in videoSizeChanged, under the same
        // extension-bean check that guards this call.
        if (!TextUtils.isEmpty(iconUrl)) {
            AdViewUtils.repScheduler.execute(new Q(this,
                    videoContext, iconUrl, status));
        }
    }

    /**
     * True only on the last creative of the last ad. With two ads holding 3 and 1 creatives, only
     * position (1, 0) qualifies.
     */
    final boolean isFinalMedia() {
        if (adCount == mVastModel.size() - 1) {
            if (creativeCount == ((VASTModel) mVastModel.get(adCount))
                    .getCreativeList().size() - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works on a clone, so the arrays held by the extension bean keep their macros. If a
     * replacement throws, the remaining entries stay unreplaced. A null input gives null.
     */
    private String[] justRepace(String[] urls, HashMap hashMap) {
        if (urls != null) {
            urls = urls.clone();
            try {
                for (int i = 0; i < urls.length; i++) {
                    urls[i] = KyAdBaseView.replaceHotKeys(urls[i],
                            hashMap);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return urls;
        } else {
            return null;
        }
    }

    /**
     * 解析javascript回调的点击事件结果 为了计算实际点击情况传入真实的点击位置
     * 
     * @param jsResult
     *            HashMap 形式的所有的键值对
     * @return
     */
    private HashMap parseJsReact(String jsResult) {
        // Splits on & and then on =. "x=10&y=20" gives {x=10, y=20}. Pieces without exactly one =,
        // such as "flag" or "a=b=c", are dropped, and a repeated key keeps its last value.
        HashMap mHashMap = new HashMap();
        if (!TextUtils.isEmpty(jsResult)) {
            String[] results = jsResult.split("&");
            if (results.length > 0) {
                for (int i = 0; i < results.length; i++) {
                    String[] keyValue = results[i].split("=");
                    if (keyValue.length == 2) {
                        mHashMap.put(keyValue[0], keyValue[1]);
                    }
                }
            }
        }
        return mHashMap;
    }

    /**
     * 处理此条视频下的某次点击事件
     */
    private void processClickThroughEvent(String jumpUrl, List clickTrackingUrls,
            int x, int y) {
        // The steps run in this order: build the macro values with the click point, notify the
        // click, fire the creative's and the wrappers' click tracking, then build the landing
        // Intent. The landing step runs only if checkClickPermission allows it. Ads whose
        // extension i() is 2 download: without Wi-Fi and with downloadConfirm set, R runs from a
        // confirm dialog; otherwise the download service starts at once. All other ads open the
        // browser.
        AdViewUtils.logInfo("entered processClickThroughEvent:");
        try {
            HashMap hashMap = KyAdBaseView.getHK_Values(context, x, y,
                    false, false, getAdsBean());
            sendVideoClicked();
            fireUrls(clickTrackingUrls, hashMap);
            reportWrapperEvents(CLICKTRACKING_WRAPPER_EVENT, x, y);
            Intent intent = getIntent(jumpUrl, hashMap);
            if (AdViewUtils.checkClickPermission(context,
                    "com.kyview.AdViewLandingPage", 1)) {
                boolean isDownload = ((VASTModel) mVastModel.get(adCount))
                        .getExtensionBean() != null && 2 == ((VASTModel) mVastModel
                        .get(adCount)).getExtensionBean().i();
                if (!AdViewUtils.isWifiConnected(context) && AdViewUtils.downloadConfirm && isDownload) {
                    AdViewUtils.createConfirmDialog(context, new R(this,
                            true, intent, jumpUrl), null);
                } else if (isDownload) {
                    startDownload(context, intent);
                } else
                    AdViewUtils.openWebBrowser(context, jumpUrl, intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action_vastvideoerror with "{play_error}", then fires the current ad's error URLs with
     * the error flag set in getHK_Values, then every wrapper's error URLs.
     */
    private void processErrorEvent() {
        AdViewUtils.logInfo("entered processErrorEvent");
        try {
            sendError("action_vastvideoerror", "{play_error}");
            fireUrls(((VASTModel) mVastModel.get(adCount)).getErrorUrl(), KyAdBaseView.getHK_Values(
                    context, -1, -1, false, true, getAdsBean()));
            reportWrapperEvents(ERROR_WRAPPER_EVENT);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报当前素材对应的播放监测事件
     */
    final void processEvent(TRACKING_EVENTS_TYPE event) {
        // Looks up the URL list for event in the trackings map of the current ad and creative. If
        // the index is out of range or no list exists, it only logs. The complete event sets the
        // fourth getHK_Values flag, and the wrappers' lists for the same event are fired
        // afterwards.
        AdViewUtils.logInfo("entered Processing Event: " + event);
        try {
            if (mTrackingEventMap != null
                    && mTrackingEventMap.get(adCount) != null) {
                if ((adCount < mTrackingEventMap.size())
                        && (creativeCount < ((ArrayList) mTrackingEventMap
                                .get(adCount)).size())
                        && ((ArrayList) mTrackingEventMap.get(adCount))
                                .get(creativeCount) != null
                        && ((HashMap) ((ArrayList) mTrackingEventMap
                                .get(adCount)).get(creativeCount))
                                .get(event) != null) {
                    fireUrls(
                            (List) ((HashMap) ((ArrayList) mTrackingEventMap
                                    .get(adCount)).get(creativeCount)).get(event),
                            KyAdBaseView.getHK_Values(context, -1, -1,
                                    event.equals(TRACKING_EVENTS_TYPE.complete),
                                    false, getAdsBean()));

                    reportWrapperEvents(TRACKING_WRAPPER_EVENT, event);

                } else {
                    AdViewUtils.logInfo("entered Processing Event: "
                            + event + " has no address,returned[" + adCount + ","
                            + creativeCount + "]");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag limits impressions to one report per creative. switchPlay clears it when it moves
     * to a new creative.
     */
    private void processImpressions() {
        AdViewUtils.logInfo("entered processImpressions");
        try {
            if (!mIsProcessedImpressions) {
                mIsProcessedImpressions = true;
                fireUrls(((VASTModel) mVastModel.get(adCount)).getImpressions(), KyAdBaseView.getHK_Values(
                        context, -1, -1, false, false, getAdsBean()));
                reportWrapperEvents(IMPRESSION_WRAPPER_EVENT);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理wrapperAd的事件上报，如果有对应的事件情况，则上报
     * @param wrapperEventType 上报事件的类型
     */

    private void reportWrapperEvents(int wrapperEventType) {
            // Convenience overloads that default the event to null and the click point to -1, -1.
            reportWrapperEvents(wrapperEventType, null, -1, -1);
    }
    private void reportWrapperEvents(int wrapperEventType, int x, int y) {
        reportWrapperEvents(wrapperEventType, null, x, y);
    }

    /** 处理wrapperAd的事件上报，针对播放监测事件
     * @param wrapperEventType 上报事件的类型 
     * @param event 监测事件的类型
     */
    private void reportWrapperEvents(int wrapperEventType,
            TRACKING_EVENTS_TYPE event) {
        reportWrapperEvents(wrapperEventType, event, -1, -1);
    }
    /**
     * Does nothing without wrapper models. Otherwise every wrapper contributes: its impressions or
     * error URLs, the click tracking of each of its creatives using the click point, or, for
     * playback events, only those creatives that have a URL list for that event.
     */
    private void reportWrapperEvents(int wrapperEventType,
            TRACKING_EVENTS_TYPE event, int x, int y) {
        if (wrapperModel != null && wrapperModel.size() != 0) {
            switch (wrapperEventType) {
            case IMPRESSION_WRAPPER_EVENT:
                for (int j = 0; j < wrapperModel.size(); j++) {
                    fireUrls(
                            ((VASTModel) wrapperModel.get(j)).getImpressions(),
                            KyAdBaseView.getHK_Values(context, -1, -1, false,
                                    false, getAdsBean()));
                }
                break;
            case CLICKTRACKING_WRAPPER_EVENT:

                for (int j = 0; j < wrapperModel.size(); j++) {
                    ArrayList creativeList = ((VASTModel) wrapperModel.get(j))
                            .getCreativeList();
                    for (int k = 0; k < creativeList
                            .size(); k++) {
                        fireUrls(
                                ((VASTCreative) creativeList.get(k))
                                        .getVideoClicks().getClickTracking(),
                                KyAdBaseView.getHK_Values(context, x, y, false,
                                        false, getAdsBean()));
                    }
                }

                break;
            case TRACKING_WRAPPER_EVENT:
                for (int j = 0; j < wrapperModel.size(); j++) {
                    ArrayList creativeList = ((VASTModel) wrapperModel.get(j))
                            .getCreativeList();
                    for (int k = 0; k < creativeList
                            .size(); k++) {
                        HashMap eventHashMap = ((VASTCreative) creativeList
                                .get(k)).getTrackings();
                        if (eventHashMap != null && eventHashMap.get(event) != null) {
                            fireUrls((List) eventHashMap.get(event),
                                    KyAdBaseView.getHK_Values(context,
                                            -1, -1, event
                                                    .equals(TRACKING_EVENTS_TYPE.complete),
                                            false, getAdsBean()));
                        }
                    }
                }
                break;
            case ERROR_WRAPPER_EVENT:
                for (int j = 0; j < wrapperModel.size(); j++) {
                    fireUrls(
                            ((VASTModel) wrapperModel.get(j)).getErrorUrl(),
                            KyAdBaseView.getHK_Values(context, -1, -1,
                                    false, true, getAdsBean()));
                }
                break;
            default:
                break;
            }
        }
    }

    private void sendError(String message) {
        // Uses action_vasterror as the broadcast action for general errors.
        sendError("action_vasterror", message);
    }

    private void sendError(String action, String message) {
        // A registered listener takes precedence. Without one, the message goes out as a local
        // broadcast with the text in the msg extra. The other send* methods below choose between
        // listener and broadcast in the same way.
        if (kyVideoListener != null) {
            kyVideoListener.onError(message);
        } else {
            Intent dismissIntent = new Intent(action);
            dismissIntent.putExtra("msg", message);
            sendLocalBroadcast(dismissIntent);
        }
    }

    private void sendLocalBroadcast(Intent intent) {
        try {
            // Broadcast failures are swallowed, so a missing receiver or context problem cannot
            // interrupt playback.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Throwable e) {
        }
    }

    private void sendVideoClicked() {
        if (kyVideoListener != null) {
            kyVideoListener.onVideoClicked(null);
        } else {
            sendLocalBroadcast(new Intent("action_vastclick"));
        }
    }

    private void sendVideoClosed() {
        if (kyVideoListener != null) {
            kyVideoListener.onCloseBtnClicked();
        } else {
            sendLocalBroadcast(new Intent("action_vastdismiss"));
        }
    }

    private void sendVideoFinished() {
        if (kyVideoListener != null) {
            kyVideoListener.onVideoPlayFinished(null);
        } else {
            sendLocalBroadcast(new Intent("action_vastcomplete"));
        }
    }

    private void sendVideoStarted() {
        if (kyVideoListener != null) {
            kyVideoListener.onVideoPlayStarted(null);
        } else {
            sendLocalBroadcast(new Intent("action_vaststart"));
        }
    }

    /**
     * 加载下一个视频素材到播放器
     */
    final void setNextMediaFile() {
        // Plays from the downloaded local path when one is set, otherwise from the picked URL. The
        // quartile timer starts before the readiness check. A ready creative is handed to view
        // 10009 through aR. A failed one is skipped with switchPlay(false). Otherwise
        // isWaittingDownload is set, and DownloadCallback continues once the download finishes or
        // fails. Afterwards, the next creative is prefetched unless this is the final one.
        AdViewUtils.logInfo("setNextMediaFile");
        String filePath;
        String videoType;
        String mediaSource;
        try {
            videoType = getCurrentMediaType();
            filePath=((VASTCreative) ((VASTModel)
                    mVastModel.get(adCount)).getCreativeList().get(creativeCount))
                    .getPickedVideoPath();
            mediaSource=(!TextUtils.isEmpty(filePath))?filePath:((VASTCreative) ((VASTModel)
                    mVastModel.get(adCount)).getCreativeList().get(creativeCount))
                    .getPickedVideoUrl();
            startQuartileTimer(videoType.startsWith("video"), isFinalMedia());
            u vv = (u) findViewById(10009);
            if (!((VASTCreative) ((VASTModel)
                    mVastModel.get(adCount)).getCreativeList().get(creativeCount))
                    .isFailed()
                    && ((VASTCreative) ((VASTModel)
                    mVastModel.get(adCount)).getCreativeList().get(creativeCount))
                    .isReady()) {
                vv.aR(mediaSource);
            } else {
                AdViewUtils.logInfo("media not ready");
                if (((VASTCreative) ((VASTModel)
                        mVastModel.get(adCount)).getCreativeList()
                        .get(creativeCount)).isFailed()) {
                    switchPlay(false);
                    return;
                }
                isWaittingDownload = true;
            }
            // 尝试预下载video
            if (!isFinalMedia()) {
                if (AdViewUtils.videoExecutorService == null
                        || AdViewUtils.videoExecutorService
                                .isTerminated()) {
                    AdViewUtils.videoExecutorService = Executors
                            .newFixedThreadPool(1);
                }
                // The next position is the next creative of this ad or, failing that, creative 0
                // of the next ad. If the next ad has no creatives, the target becomes (0, 0). With
                // no next ad, nothing is prefetched.
                int creativePos;
                int adPos;
                if (creativeCount + 1 < ((VASTModel)
                        mVastModel.get(adCount)).getCreativeList().size()) {
                    creativePos = creativeCount + 1;
                    adPos = adCount;
                } else {
                    if ((adCount + 1) < mVastModel.size()) {
                        if (((VASTModel) mVastModel
                                .get(adCount + 1)).getCreativeList().size() > 0) {
                            creativePos = 0;
                            adPos = adCount + 1;
                        } else {
                            creativePos = 0;
                            adPos = 0;
                        }
                    } else
                        return;
                }
                // Only creatives not yet ready are fetched, one at a time on the single-thread
                // videoExecutorService. The HTML flag comes from matching the picked type against
                // "text/.*(?i)(html)", which must match the whole type and is case-insensitive for
                // html, so "text/HTML" counts.
                if (!((VASTCreative) ((VASTModel)
                        mVastModel.get(adPos)).getCreativeList().get(creativePos))
                        .isReady()) {
                    AdViewUtils.videoExecutorService.execute(new o(context,
                            ((VASTCreative) ((VASTModel) mVastModel.get(adPos))
                                    .getCreativeList().get(creativePos))
                                    .getPickedVideoUrl(), ((VASTCreative) ((VASTModel) mVastModel
                                            .get(adPos)).getCreativeList().get(creativePos))
                                            .getPickedVideoType().matches(
                                                    "text/.*(?i)(html)"),
                            adPos, creativePos, new DownloadCallback()));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A skip offset of -1 means the creative cannot be skipped. Otherwise the offset is compared
     * in seconds: offset 5 and a position of 5200 ms give 5.2 >= 5, so the skip text becomes
     * visible and clickable.
     */
    final void showSkipText(int currentVideoPlayTime) {
        try {
            int skipOffset = ((VASTCreative) ((VASTModel)
                    mVastModel.get(adCount)).getCreativeList().get(creativeCount))
                    .getSkipoffset();
            if (skipOffset != -1) {
                TextView skip = (TextView) findViewById(10002);
                float currentTime = currentVideoPlayTime / 1000f;
                if (currentTime >= skipOffset) {
                    isSkippShown = true;
                    skip.setVisibility(View.VISIBLE);
                    skip.setOnClickListener(this);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Points the Intent built by getIntent at the service class com.kyview.DownloadService in the
     * host package, so its extras reach that service.
     */
    final void startDownload(Context context, Intent intent) {
        intent.setComponent(new ComponentName(context.getPackageName(),
                "com.kyview.DownloadService"));
        context.startService(intent);
    }

    /**
     * 停止quartile计时
     */
    private void stopQuartileTimer() {
        // A cancelled java.util.Timer cannot take new tasks, so the field is cleared and
        // startQuartileTimer creates a fresh one. mQuartile resets only when a timer was running.
        try {
            if (mTrackingEventTimer != null) {
                mTrackingEventTimer.cancel();
                mTrackingEventTimer = null;
                mQuartile = 0;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 实现多个素材播放切换
     *isManual 为true时不再播放当前广告组中剩余的素材
     */
    final void switchPlay(boolean isManual) {
        // Resets per-creative state and removes the current creative's icon views (ids 610001 + i)
        // and the current ad's companion views (ids 710001 + i), the ids createBehavedView
        // assigns. It then moves the cursor. Example with ad 0 holding two creatives: from
        // creative 0 it plays creative 1; from creative 1 it moves to ad 1, creative 0, if that
        // exists. isManual skips the rest of the current ad, but only when another ad follows.
        try {
        stopQuartileTimer();
        hasError = false;
        isGotTTime = false;
        currentVideoPlayTime = 0;
        // 移除当前素材的图标
        k iconParent = customVideoView;
        int iconSize = ((VASTCreative) ((VASTModel)
                mVastModel.get(adCount)).getCreativeList().get(creativeCount))
                .getVastIcons().size();
        for (int i = 0; i < iconSize; i++) {
            try {
                View icon = iconParent.findViewById(610001 + i);
                if (icon != null) {
                    Log.i("removeIcons", "removeIcons");
                    iconParent.removeView(icon);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                break;
            }
        }
        // 移除当前广告组的伴随广告
        k companionParent = customVideoView;
        int companionSize = ((VASTModel) mVastModel.get(adCount))
                .getCompanionAdList().size();
        for (int i = 0; i < companionSize; i++) {
            try {
                View companion = companionParent.findViewById(710001 + i);
                if (companion != null) {
                    Log.i("removeIcons", "removeCompanions");
                    companionParent.removeView(companion);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                break;
            }
        }
        if (adCount < mVastModel.size()) {
            if ((isManual || (creativeCount + 1) >= ((VASTModel)
                            mVastModel.get(adCount)).getCreativeList().size())
                    && (adCount + 1) < mVastModel.size()) {
                adCount++;
                creativeCount = -1;
                isManual = false;
            }
            // When a creative remains, the countdown, volume and skip controls are removed, the
            // next file is loaded, and impressions may fire again for the new creative.
            if (!isManual
                    && (creativeCount + 1) < ((VASTModel)
                            mVastModel.get(adCount)).getCreativeList().size()) {
                creativeCount++;
                customVideoView.t(1);
                isSkipped = false;
                if ((findViewById(10002)) != null) {
                    isSkippShown = false;
                }
                customVideoView.u(10003);
                customVideoView.u(10004);
                customVideoView.u(10002);
                setNextMediaFile();
                mIsProcessedImpressions = false;
            } else {
                // No creative is left. The end page is queued after 500 ms only when the cursor is
                // on the final media. A manual skip with no following ad ends playback without it.
                if ((findViewById(10002)) != null) {
                    isSkippShown = false;
                }
                customVideoView.u(10003);
                customVideoView.u(10004);
                customVideoView.u(10002);
                if (isFinalMedia()) {
                    handler.sendEmptyMessageDelayed(
                            STATUS_FINALPAGE_DELAY_MESSAGE, 500);
                }

                mTrackingEventTimer = null;
                isFinished = true;
                sendVideoFinished();
                return;
            }
        }
        } catch (Throwable e) {
            // Any failure while switching is reported as "switchplay error" through sendError.
            sendError("switchplay error");
            e.printStackTrace();
        }
    }

    /**
     * 更新当前播放进度
     * @param current 当前播放时间
     * @param total  视频总时间
     */

    private void updateCountDown(int current, int total) {
        // The ring angle is 360 * current / total, so 7500 of 15000 ms gives 180 degrees. The
        // remaining text uses integer seconds: (15000 - 7500) / 1000 gives "7". currentTotalTime
        // keeps the total as a seconds string such as "15.0".
        try {
            currentTotalTime = "" + total / 1000f;
            j countDownView = (j) findViewById(10003);
            currentVideoPlayTime = current;
            countDownView.r((int) (360f * ((float) current / (float) total)));
            countDownView.aP("" + (total - current) / 1000);
            lastVideoPlayTime = current;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据viewID创建不同的控件，然后把控件加入到视频播放的VIEW中
     * @param viewID 视图的ID标识
     * @param corner 该视图的位置
     * @param isPicture 是否设置背景色
     * @param isFinal 为true时顶部位置不按视频区域偏移
     */

    public void createActionView(int viewID, int corner, boolean isPicture,
            boolean isFinal) {
        // A control is created only if no view with that id exists yet. It is skipped while view
        // 10009 has an empty visible rectangle, for example before layout. Controls are squares of
        // side q(), inset by q() / 8 from the chosen corner. With a right edge of 1080 and q() =
        // 96, corner 2 puts the left margin at 1080 - 96 - 12 = 972.
        if (findViewById(viewID) == null) {
            Rect visibleRect = new Rect();
            customVideoView.findViewById(10009).getGlobalVisibleRect(
                    visibleRect);
            Log.i("createActionView", "size = " + visibleRect);
            if (visibleRect.width() == 0 || visibleRect.height() == 0) {
                return;
            }
            int adWidth = customVideoView.q();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    adWidth, adWidth);
            View view = null;
            switch (viewID) {
            case 10002:
                view = new TextView(context);
                ((TextView) view).setText("跳过视频");
                ((TextView) view).setTextSize(adWidth / 6);
                ((TextView) view).setTextColor(Color.WHITE);
                ((TextView) view).setGravity(Gravity.CENTER);
                ((TextView) view).getPaint().setFlags(
                        Paint.UNDERLINE_TEXT_FLAG);
                break;
            case 10003:
                view = new j(context);
                ((j) view).s(Color.WHITE);
                ((j) view).q(adWidth / 2);
                break;
            case 10004:
                view = new ImageView(context);
                // Volume icons are read once from the /assets classpath entries and cached in
                // fields. onClick swaps between the same two drawables.
                if (volumeON == null) {
                    volumeON = new BitmapDrawable(getClass()
                            .getResourceAsStream(
                                    "/assets/unmute.png"));
                }
                if (volumeOFF == null) {
                    volumeOFF = new BitmapDrawable(getClass()
                            .getResourceAsStream(
                                    "/assets/mute.png"));
                }
                ((ImageView) view).setImageDrawable((AdViewUtils
                        .isMediaMuted(context)) ? volumeOFF : volumeON);
                break;
            case 10005:
                view = new ImageView(context);
                ((ImageView) view).setImageDrawable(new BitmapDrawable(
                        getClass().getResourceAsStream(
                                "/assets/replay.png")));
                break;
            case 10001:
                view = new ImageView(context);
                ((ImageView) view).setImageDrawable(new BitmapDrawable(
                        getClass().getResourceAsStream(
                                "/assets/close_video.png")));
                break;
            case 10010:
                view = new ImageView(context);
                ((ImageView) view)
                        .setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case 10011:
                view = new ImageView(context);
                ((ImageView) view)
                        .setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            }
            view.setId(viewID);
            // Corners 1 to 4 are the top-left, top-right, bottom-left and bottom-right of the
            // video rectangle. Corner 5 is a strip three controls wide, hidden at first. Corners 6
            // and 7 sit flush at the bottom-right (adWidth by adWidth / 3) and bottom-left
            // (adWidth by adWidth / 2). On the end frame, corners 1 and 2 use the container edges
            // and screenWidth instead.
            switch (corner) {
            case 1:
                if (isEndFrame) {
                    params.leftMargin = adWidth / 8;
                    params.topMargin = adWidth / 8;
                } else if (isFinal) {
                    params.leftMargin = adWidth / 8;
                    params.topMargin = adWidth / 8;
                } else {
                    params.leftMargin = visibleRect.left + adWidth / 8;
                    params.topMargin = visibleRect.top + adWidth / 8;
                }
                break;
            case 2:
                if (isEndFrame) {
                    params.leftMargin = screenWidth - adWidth - adWidth / 8;
                    params.topMargin = adWidth / 8;
                } else if (isFinal) {
                    params.leftMargin = visibleRect.right - adWidth - adWidth
                            / 8;
                    params.topMargin = adWidth / 8;
                } else {
                    params.leftMargin = visibleRect.right - adWidth - adWidth
                            / 8;
                    params.topMargin = visibleRect.top + adWidth / 8;
                }
                break;
            case 3:
                params.leftMargin = visibleRect.left + adWidth / 8;
                params.topMargin = visibleRect.bottom - adWidth - adWidth / 8;
                break;
            case 4:
                params.leftMargin = visibleRect.right - adWidth - adWidth / 8;
                params.topMargin = visibleRect.bottom - adWidth - adWidth / 8;
                break;
            case 5:// 宽度为一般角标的三倍
                params.width = adWidth * 3;
                params.height = adWidth;
                params.leftMargin = visibleRect.right - adWidth * 3 - adWidth
                        / 8;
                params.topMargin = visibleRect.top + adWidth / 8;
                view.setBackgroundColor(Color
                        .parseColor(ConstantValues.VIDEO_ICON_BG_COLOR));
                view.setVisibility(View.GONE);
                break;
            case 6:
                params.width = adWidth;
                params.height = adWidth / 3;
                params.leftMargin = visibleRect.right - adWidth;
                params.topMargin = visibleRect.bottom - adWidth / 3;
                break;
            case 7:
                params.width = adWidth;
                params.height = adWidth / 2;
                params.leftMargin = visibleRect.left;
                params.topMargin = visibleRect.bottom - adWidth / 2;
                break;
            }
            // The coloured background is applied to every requested control except the skip text.
            if (isPicture && viewID != 10002) {
                view.setBackground(AdViewUtils.getColorDrawable(
                        context, ConstantValues.VIDEO_ICON_BG_COLOR, adWidth));
            }
            Log.i("createActionView", "view position = " + params.leftMargin
                    + ";" + params.topMargin);
            customVideoView.a(view,
                    params);
            view.setOnClickListener(this);
        }
    }

    /**
     * 生成并显示伴随广告角标
     * @param behaveds,附带广告的对象列表
     * @param type,类型，小图标，icon或者伴随横条
     * @param comNum，类型为11或12时加到点击索引上的偏移量
     */

    public void createBehavedView(ArrayList behaveds, int type,
        int comNum) {
        // Type 1 or 11 lays out companions and type 2 or 12 lays out icons. Sizes are multiplied
        // by density, and for types 11 and 12 the tag is comNum + i. View ids use the list index
        // i, so a skipped entry leaves a gap in the ids. An existing view with the same id is
        // removed before the new one is added.
        int comCount = 0;
        for (int i = 0; i < behaveds.size(); i++) {
            Object behavedObj = null;
            int adWidth = 0;
            int adHeight = 0;
            String strX = "0";
            String strY = "0";
            int id = 0;
            boolean isGone = false;
            int tag = (type == 11 || type == 12) ? comNum + i : i;
            // At most four companions are placed. comCount counts only placed ones, and the slots
            // are bottom-centre, top-centre (the y default "0" means the top edge), left-middle (x
            // "0"), then right-middle.
            if (type == 1 || type == 11) {
                // 伴随横条最多显示四个
                if (comCount == 4) {
                    continue;
                }
                id = 710001 + i;
                behavedObj = behaveds.get(i);
                if (behavedObj == null
                        || ((VASTCompanionAd) behavedObj).getHeight() == null
                        || ((VASTCompanionAd) behavedObj).getWidth() == null) {
                    continue;
                }
                adWidth = (int) (((VASTCompanionAd) behavedObj)
                        .getWidth() * density);
                adHeight = (int) (((VASTCompanionAd) behavedObj)
                        .getHeight() * density);
                switch (comCount) {
                case 0:
                    strX = "middle";
                    strY = "bottom";
                    break;
                case 1:
                    strX = "middle";
                    break;
                case 2:
                    strY = "middle";
                    break;
                case 3:
                    strX = "right";
                    strY = "middle";
                    break;
                default:
                    break;
                }
                comCount++;
            } else if (type == 2 || type == 12) {
                // Icons need width, height and both positions, otherwise they are skipped. An icon
                // with a positive offset starts INVISIBLE.
                behavedObj = behaveds.get(i);
                if (behavedObj == null
                        || ((VASTIcon) behavedObj).getHeight() == null
                        || ((VASTIcon) behavedObj).getWidth() == null
                        || ((VASTIcon) behavedObj).getXPosition() == null
                        || ((VASTIcon) behavedObj).getYPosition() == null) {
                    continue;
                }
                id = 610001 + i;
                strX = ((VASTIcon) behavedObj).getXPosition();
                strY = ((VASTIcon) behavedObj).getYPosition();
                if (!TextUtils.isEmpty(((VASTIcon) behavedObj).getOffset())
                        && Integer.valueOf(((VASTIcon) behavedObj).getOffset()) > 0) {
                    isGone = true;
                }
                adWidth = (int) (((VASTIcon) behavedObj).getWidth() * density);
                adHeight = (int) (((VASTIcon) behavedObj).getHeight() * density);
            }
            if (findViewById(id) != null) {
                customVideoView.u(id);
            }
            m behaved = new m(context);
            behaved.f(true);
            behaved.setId(id);
            RelativeLayout.LayoutParams behavedParams = new RelativeLayout.LayoutParams(
                    adWidth, adHeight);
            behaved.a(this);
            behaved.v(tag);
            behaved.setType(type);
            behaved.setWebViewClient(new ClickWebViewClient());
            // Margins come from convertValue, measured against the on-screen rectangle of view
            // 10009, so the video must already be laid out for the positions to be meaningful.
            behavedParams.leftMargin = convertValue(strX, adWidth, 1);
            behavedParams.topMargin = convertValue(strY, adHeight, 2);
            getResourceValue(behavedObj, behaved);
            if (isGone) {
                behaved.setVisibility(View.INVISIBLE);
            }
            customVideoView.a(behaved, behavedParams);
        }
    }

    /**
     * 获取手机屏幕尺寸信息，传入参数为上下文对象
     * @param contextTemp 上下文对象
     */

    public void getScreenSize(Context contextTemp) {
        // Stores density and the pixel size of the display, which later fitting and layout code
        // read.
        DisplayMetrics dm = contextTemp.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 视频初始化方法，初始化大家需要的容器
     * @param context 上下文对象
     * @return
     */
    public View init(Context context) {
        // Screen metrics must be read first because the container is built from them. The handler
        // is created before processImpressions fires the first impression, and the returned
        // container is what the caller attaches to its layout.
        getScreenSize(context);
        customVideoView = new k(context, this);
        customVideoView.a(screenWidth, screenHeight, density, bgColor);
        customVideoView.y();
        customVideoView.z();
        customVideoView.findViewById(10009)
                .setOnClickListener(this);
        handler = new MessageHandler();
        processImpressions();
        return customVideoView;
    }

    /**
     * 图标或伴随广告被点击时回调
     * @param type 被点击对象的类型
     * @param index 被点击对象的索引
     */

    @Override
    public void onClicked(int type, int index) {
        // Type 2 is an icon of the current creative and type 1 a companion of the current ad, both
        // looked up by index. Type 12 packs its position into the index: 2030005 gives ad 2,
        // creative (30005 / 10000) = 3 and icon 5 % 100 = 5. These locals shadow the fields, so
        // the playback cursor is unchanged. Type 11 reads companion index % 100 of the first
        // wrapper model, so 1002003 gives 3.
        try {
            if (type == 2) {
                IconClicks temIconClicks = ((VASTIcon) ((VASTCreative) ((VASTModel) mVastModel
                        .get(adCount)).getCreativeList().get(creativeCount))
                        .getVastIcons().get(index)).getIconClicks();
                infoClicked(temIconClicks.getClickThrough(),
                        temIconClicks.getClickTracking(), -1, -1);
            } else if (type == 1) {
                CompanionClicks temCompanionClicks = ((VASTCompanionAd) ((VASTModel) mVastModel
                        .get(adCount)).getCompanionAdList().get(index))
                        .getCompanionClicks();
                infoClicked(temCompanionClicks.getClickThrough(),
                        temCompanionClicks.getClickTracking(), -1, -1);
            } else if(type == 12){
                int adCount=index/1000000;
                int creativeCount=(index-adCount*1000000)/10000;
                int iconCount=((index-adCount*1000000-creativeCount*10000)%100);
                IconClicks temIconClicks = ((VASTIcon) ((VASTCreative) ((VASTModel) mVastModel
                        .get(adCount)).getCreativeList().get(creativeCount))
                        .getVastIcons().get(iconCount)).getIconClicks();
                infoClicked(temIconClicks.getClickThrough(),
                        temIconClicks.getClickTracking(), -1, -1);

            }else if(type == 11){
                index=index%100;
                CompanionClicks temCompanionClicks = ((VASTCompanionAd) ((VASTModel) wrapperModel
                        .get(0)).getCompanionAdList().get(index))
                        .getCompanionClicks();
                infoClicked(temCompanionClicks.getClickThrough(),
                        temCompanionClicks.getClickTracking(), -1, -1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The down point recorded by view 10009 is read before dispatch and sent as the click
        // position for clicks on the video, the banner and the end view.
        u vv = (u) findViewById(10009);

        int downX=vv.a().optInt("downX");
        int downY=vv.a().optInt("downY");
        switch (v.getId()) {
        // Skip: the current media is stopped through A(), and the next creative is started.
        case 10002:
            currentVideoPlayTime = 0;
            isSkipped = true;
            vv.A();
            switchPlay(false);
            break;
        case 10009:
            try {
                infoClicked(
                        ((VASTCreative) ((VASTModel) mVastModel
                                .get(adCount)).getCreativeList().get(
                                creativeCount)).getVideoClicks()
                                .getClickThrough(), ((VASTCreative) ((VASTModel) mVastModel
                                .get(adCount)).getCreativeList().get(
                                creativeCount)).getVideoClicks()
                                .getClickTracking(),downX,downY);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            break;
        // The icon and the mute or unmute tracking are chosen from the mute state before the
        // change. setCurrentVolume then gets the negation of the state read after the icon swap.
        case 10004:
            if (AdViewUtils.isMediaMuted(v.getContext())) {
                ((ImageView) v).setImageDrawable(volumeON);
                handler.sendEmptyMessage(STATUS_UNMUTE_MESSAGE);
            } else {
                ((ImageView) v).setImageDrawable(volumeOFF);
                handler.sendEmptyMessage(STATUS_MUTE_MESSAGE);
            }
            AdViewUtils
                    .setCurrentVolume(v.getContext(),
                            !(AdViewUtils
                                    .isMediaMuted(v.getContext())));

            break;
        // Replay removes the end-screen controls and calls D() on the banner and end view, held
        // from before their removal. It then resets the cursor to (0, 0) and clears isFinished and
        // isEndFrame, so playback and later surfaceCreated calls start over.
        case 10005:
            try {
                customVideoView.u(10001);
                customVideoView.u(10005);
                D adsIconBanner = (D) findViewById(10006);
                A adControl = (A) findViewById(10007);
                customVideoView.u(10006);
                customVideoView.u(10007);
                customVideoView.u(10011);
                customVideoView.u(10010);
                if (adsIconBanner != null) {
                    adsIconBanner.D();
                }
                if (adControl != null) {
                    adControl.D();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            isSkipped = false;
            isEndFrame = false;
            isFinished = false;
            adCount = 0;
            creativeCount = 0;
            setNextMediaFile();
            break;
        case 10001:
            sendVideoClosed();
            break;
        case 10006:
            try {
                infoClicked(
                        ((VASTCreative) ((VASTModel) mVastModel
                                .get(adCount)).getCreativeList().get(
                                creativeCount)).getVideoClicks()
                                .getClickThrough(), ((VASTCreative) ((VASTModel) mVastModel
                                .get(adCount)).getCreativeList().get(
                                creativeCount)).getVideoClicks()
                                .getClickTracking(),downX,downY);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            break;
        // The end-view click uses the extension bean's au() as the landing URL, together with the
        // current creative's click tracking.
        case 10007:
            try {
                if ((((VASTModel) mVastModel.get(adCount))
                        .getExtensionBean() != null)
                        && ((VASTModel) mVastModel.get(adCount)) != null) {
                    infoClicked(
                            ((VASTModel) mVastModel.get(adCount))
                                    .getExtensionBean().au(),
                            ((VASTCreative) ((VASTModel) mVastModel
                                    .get(adCount)).getCreativeList()
                                    .get(creativeCount)).getVideoClicks()
                                    .getClickTracking(),downX,downY);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            break;
        }
    }

    /**
     * Stops the quartile timer and then calls destory() on view 10009. A failure, such as init
     * never having run, is only printed.
     */
    public void onDestroy() {
        try {
            stopQuartileTimer();
            u videoView = (u) customVideoView
                    .findViewById(10009);
            videoView.destory();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听VAST的生命周期 强制中断当前播放
     */
    public void onPause() {
        // Saves the position, fires pause tracking, pauses view 10009 only for video media, and
        // stops the timer while keeping quartile progress.
        AdViewUtils.logInfo("entered on onPause --(life cycle event)");
        try {
            u videoView = (u) customVideoView
                    .findViewById(10009);
            isPaused = true;
            lastPauseVideoTime = currentVideoPlayTime;
            processEvent(TRACKING_EVENTS_TYPE.pause);
            String videoType = getCurrentMediaType();
            if (videoType.contains("video")) {
                videoView.pause();
            }
            cleanActivityUp();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听VAST的生命周期 恢复当前播放
     */
    public void onResume() {
        // Acts only after onPause and while playback has not finished. It fires resume tracking,
        // resumes video media, refreshes screen metrics and starts a new quartile timer, since
        // onPause cancelled the old one.
        AdViewUtils.logInfo("entered on onResume --(life cycle event)");
        try {
            u videoView = (u) customVideoView
                    .findViewById(10009);
            if (isPaused) {
                isPaused = false;
                if (!isFinished) {
                    processEvent(TRACKING_EVENTS_TYPE.resume);
                    String videoType = getCurrentMediaType();
                    if (videoType.contains("video")) {
                        videoView.resume();
                    }
                    getScreenSize(context);
                    startQuartileTimer(videoType.contains("video"),
                            isFinalMedia());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setVideoListener(KyVideoListener videoListener) {
        // Once set, every notification goes to this listener instead of being broadcast.
        this.kyVideoListener = videoListener;
    }

    /**
     * 启动播放计时
     */
    public void startQuartileTimer(final boolean isVideo,
            final boolean isFinalMedia) {
        // Reuses an existing timer when there is one, so a second call without stopQuartileTimer
        // adds a second S task to the same timer. S first runs immediately and then every
        // QUARTILE_TIMER_INTERVAL ms.
        try {
            if (mTrackingEventTimer == null) {
                mTrackingEventTimer = new Timer();
            }
            mTrackingEventTimer.scheduleAtFixedRate(new S(this,
                    isVideo, isFinalMedia), 0, QUARTILE_TIMER_INTERVAL);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * SFVIEW就绪信号 加载当前素材
     */
    @Override
    public void surfaceCreated() {
        // Loads the current creative whenever the surface is created, unless playback has
        // finished, in which case the end screen stays.
        if (!isFinished) {
            setNextMediaFile();
        }
    }

    /**
     * 更新广告角标控件
     * @param view 该view的父控件
     * @param viewID 角标ID
     * @param corner 角标在父控件的位置
     */
    public void updateActionView(View view, int viewID, int corner) {
        // Views 10011 and 10010 are only moved when they already exist: for corners 6 and 7 the
        // view is removed and added again at the new position. Corners 1 and 2 build a new replay
        // or close control inset by q() / 8 from the top corners of the given view's rectangle, or
        // of the container's when view is null. Other corners do nothing.
        try {
            View actionView = findViewById(viewID);
                if ((viewID == 10011 || viewID == 10010)
                        && actionView == null) {
                    return;
                } else {
                    Rect visibleRect = new Rect();
                    if (view == null) {
                        customVideoView.getGlobalVisibleRect(visibleRect);
                    } else {
                        view.getGlobalVisibleRect(visibleRect);
                    }
                    int adWidth = customVideoView.q();
                    RelativeLayout.LayoutParams actionViewParams = new RelativeLayout.LayoutParams(
                            adWidth, adWidth);
                    switch (corner) {
                    case 1:
                        actionView = new ImageView(context);
                        actionView.setId(viewID);
                        ((ImageView) actionView)
                                .setImageDrawable(new BitmapDrawable(getClass()
                                        .getResourceAsStream(
                                                "/assets/replay.png")));
                        actionViewParams.leftMargin = visibleRect.left
                                + adWidth / 8;
                        actionViewParams.topMargin = visibleRect.top
                                + adWidth / 8;
                        actionView
                                .setBackground(AdViewUtils
                                        .getColorDrawable(
                                                context,
                                                                ConstantValues.VIDEO_ICON_BG_COLOR,
                                                adWidth));
                        customVideoView.a(actionView, actionViewParams);
                        actionView.setOnClickListener(this);
                        break;
                    case 2:
                        actionView = new ImageView(context);
                        actionView.setId(viewID);
                        ((ImageView) actionView)
                                .setImageDrawable(new BitmapDrawable(getClass()
                                        .getResourceAsStream(
                                                "/assets/close_video.png")));
                        actionViewParams.leftMargin = visibleRect.right
                                - adWidth - adWidth / 8;
                        actionViewParams.topMargin = visibleRect.top + adWidth
                                / 8;
                        actionView
                                .setBackground(AdViewUtils
                                        .getColorDrawable(
                                                context,
                                                                ConstantValues.VIDEO_ICON_BG_COLOR,
                                                adWidth));
                        customVideoView.a(actionView, actionViewParams);
                        actionView.setOnClickListener(this);
                        break;
                    case 6:
                        actionViewParams.width = adWidth;
                        actionViewParams.height = adWidth / 3;
                        actionViewParams.leftMargin = visibleRect.right
                                - adWidth;
                        actionViewParams.topMargin = visibleRect.bottom
                                - adWidth / 3;
                        customVideoView.u(viewID);
                        customVideoView.a(actionView, actionViewParams);
                        break;
                    case 7:
                        actionViewParams.width = adWidth;
                        actionViewParams.height = adWidth / 2;
                        actionViewParams.leftMargin = visibleRect.left;
                        actionViewParams.topMargin = visibleRect.bottom
                                - adWidth / 2;
                        customVideoView.u(viewID);
                        customVideoView.a(actionView, actionViewParams);
                        break;
                    }

                }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新播放剩余时间
     *
     * @param currentVideoPlayTime 当前播放毫秒数
     * @param totalPlayTime 视频总播放毫秒数
     */
    @Override
    public void updateTime(int currentVideoPlayTime, int totalPlayTime) {
        // A position equal to the last one shown by the countdown marks the playback as held. Both
        // times are posted to the main thread, because this callback may arrive on any thread.
        if (lastVideoPlayTime == currentVideoPlayTime) {
            isHoldOn = true;
        } else {
            isHoldOn = false;
        }
        Message message = new Message();
        message.what = STATUS_TIME_MESSAGE;
        message.arg1 = currentVideoPlayTime;
        message.arg2 = totalPlayTime;
        handler.sendMessage(message);
    }

    @Override
    public void videoCompleted() {
        AdViewUtils.logInfo("videoCompleted");
        // Posted to the handler, where the complete tracking fires and switchPlay advances.
        handler.sendEmptyMessage(STATUS_END_MESSAGE);
    }

    @Override
    public void videoPrepared() {
        // Posted so that the started notification and t(0) run on the main thread.
        Message m = new Message();
        m.what = STATUS_START_MESSAGE;
        handler.sendMessage(m);
    }

    @Override
    public void videoSizeChanged(int w, int h) {
        // The size travels as "w=..&h=.." and is parsed in the handler. When the ad has an
        // extension bean, the icon-banner data task starts first on a worker thread, so its
        // message can arrive before or after the size message.
        Message m = new Message();
        m.obj = "w=" + w + "&h=" + h;
        m.what = STATUS_SIZE_CHANGE_MESSAGE;
        com.jalnotra.obj.e extensionBean = ((VASTModel) mVastModel
                .get(adCount)).getExtensionBean();
        if (extensionBean != null) {
            if (AdViewUtils.repScheduler == null
                    || AdViewUtils.repScheduler.isTerminated()) {
                AdViewUtils.repScheduler = Executors.newScheduledThreadPool(4);
            }
            AdViewUtils.repScheduler.execute(new AdDataTask(extensionBean, STATUS_ICON_BANNER_MESSAGE));
        }
        handler.sendMessage(m);
    }
}
