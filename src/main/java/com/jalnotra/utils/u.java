/*
 * Plays a video through one reused MediaPlayer, or shows an image as the view background, and
 * reports progress to listener a. While a video plays, ticker posts updateTime with the real
 * position every 250 ms; after a failure, stall reports size 0 by 0 and stalled posts
 * updateTime(0, 0) at the same rate, leaving the listener to notice that time does not move.
 * setPlaying is the only place that posts either loop, and it removes both first, so at most one
 * runs at a time. The last touch-down and touch-up points are kept for a().
 */
package com.jalnotra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.json.JSONObject;

/**
 * 用MediaPlayer播放视频素材的SurfaceView，图片素材直接显示
 */
public class u extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Milliseconds between progress reports, so four reports per second.
     */
    private static final int INTERVAL = 250;

    /**
     * 播放状态回调
     */
    public interface a {
        void surfaceCreated();

        void videoPrepared();

        void videoSizeChanged(int w, int h);

        void updateTime(int current, int total);

        void videoCompleted();
    }

    private final a listener;
    private MediaPlayer player;
    /**
     * True only between start (prepare or resume) and pause, completion, skip or destroy;
     * setPlaying keeps it in step with the ticker.
     */
    private boolean playing;
    /**
     * Set only when a playing video is paused, so resume does nothing for a video that was never
     * started.
     */
    private boolean paused;
    /**
     * Distinguishes the first surface from one rebuilt later.
     */
    private boolean created;
    /**
     * All four coordinates stay -1 until the first touch of that kind.
     */
    private int downX = -1;
    private int downY = -1;
    private int upX = -1;
    private int upY = -1;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself as soon as playing is false.
            if (playing) {
                listener.updateTime(player.getCurrentPosition(), player.getDuration());
                postDelayed(this, INTERVAL);
            }
        }
    };

    /** 停住的视频：报告不动的时间，由卡顿检测报错并切换 */
    private final Runnable stalled = new Runnable() {
        @Override
        public void run() {
            // Keeps posting a frozen time until setPlaying clears it, which happens on the next
            // aR.
            listener.updateTime(0, 0);
            postDelayed(this, INTERVAL);
        }
    };

    public u(Context context, a listener) {
        super(context);
        this.listener = listener;
        getHolder().addCallback(this);
    }

    /**
     * 播放一个视频或显示一张图片（本地路径或网络地址）
     */
    public void aR(String path) {
        // Stops the ticker or stall loop of the previous creative before switching.
        setPlaying(false);
        paused = false;
        // The whole lowercased path must match, so "AD.JPG" counts as an image but "a.jpg?x=1"
        // does not and goes to the player.
        if (path.toLowerCase().matches(".*\\.(png|jpe?g|gif)")) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            setBackground(new BitmapDrawable(getResources(), bitmap));
            // An image is reported prepared with its pixel size, and no time ticks follow because
            // playing stays false.
            listener.videoPrepared();
            listener.videoSizeChanged(bitmap.getWidth(), bitmap.getHeight());
            return;
        }
        // Removes any image left from an earlier creative.
        setBackground(null);
        try {
            // The player and its listeners are built once; later calls reset it so a new data
            // source can be set.
            if (player == null) {
                player = new MediaPlayer();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Playback starts by itself once preparation finishes.
                        mp.start();
                        setPlaying(true);
                        listener.videoPrepared();
                        listener.videoSizeChanged(mp.getVideoWidth(), mp.getVideoHeight());
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        setPlaying(false);
                        listener.videoCompleted();
                    }
                });
                // 出错后不再前进，由播放计时的卡顿检测处理
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // An error while playing leaves the ticker running; returning true marks
                        // the error handled, so the completion listener is not called.
                        if (!playing) {
                            stall();
                        }
                        return true;
                    }
                });
            } else {
                player.reset();
            }
            player.setDataSource(path);
            player.setDisplay(getHolder());
            // Preparation runs in the background and onPrepared fires later, so aR returns before
            // playback begins.
            player.prepareAsync();
        } catch (Exception e) {
            AdViewUtils.logInfo("play failed " + path + " " + e);
            stall();
        }
    }

    /**
     * 打不开或准备失败的视频按卡顿处理：显示控件，时间停在0
     */
    private void stall() {
        // A size of 0 by 0 is the failure signal; the frozen time follows from the stalled loop.
        listener.videoSizeChanged(0, 0);
        post(stalled);
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        // Removing both runnables before posting avoids two loops doubling the report rate.
        removeCallbacks(ticker);
        removeCallbacks(stalled);
        if (playing) {
            post(ticker);
        }
    }

    /**
     * 视频的显示尺寸
     */
    public void setFixedSize(int width, int height) {
        // The view must already have layout params from a parent, since they are changed in place.
        getLayoutParams().width = width;
        getLayoutParams().height = height;
        getHolder().setFixedSize(width, height);
        requestLayout();
    }

    public void pause() {
        if (playing) {
            player.pause();
            setPlaying(false);
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            // Continues from the paused position.
            player.start();
            setPlaying(true);
        }
    }

    /**
     * 停止当前素材（跳过）
     */
    public void A() {
        setPlaying(false);
        if (player != null) {
            // Leaves the player stopped; the next aR resets it before use.
            player.stop();
        }
    }

    public void destory() {
        setPlaying(false);
        if (player != null) {
            // Dropping the reference makes the next aR build a fresh player.
            player.release();
            player = null;
        }
    }

    /**
     * 最后一次触摸的位置：downX, downY, upX, upY
     */
    public JSONObject a() {
        // Fields never touched still read -1.
        JSONObject json = new JSONObject();
        try {
            json.put("downX", downX).put("downY", downY).put("upX", upX).put("upY", upY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only exact DOWN and UP actions are recorded; moves and extra pointers leave the values
        // alone.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            downY = (int) event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = (int) event.getX();
            upY = (int) event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 从后台回来时surface重建，继续原来的播放
        if (!created) {
            created = true;
            listener.surfaceCreated();
        } else if (player != null) {
            // A rebuilt surface is handed to the existing player so playback shows again without a
            // new surfaceCreated report.
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Detaches the player so it does not draw to a surface that is gone.
            player.setDisplay(null);
        }
    }
}
