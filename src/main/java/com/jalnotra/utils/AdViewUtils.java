/*
 * Static helpers shared by the video ad code. They cover downloading a URL once to a cached local
 * file, screen size, muting and restoring the music stream, a round color drawable, a manifest
 * check for an activity, a WiFi check, the mobile-data confirm dialog and opening the landing
 * page. The two executors and the confirm flag are public static fields that get no value in this
 * class. lastVolume is the only state the methods keep between calls.
 */
package com.jalnotra.utils;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 视频广告的公共工具
 */
public class AdViewUtils {
    /** 监测上报等网络任务的线程池 */
    public static ScheduledExecutorService repScheduler;
    /** 视频素材预下载的线程池 */
    public static ExecutorService videoExecutorService;
    /** 非WiFi网络下载前是否询问 */
    public static boolean downloadConfirm = true;

    /**
     * Written on mute and read on unmute; it is 0 until the first mute.
     */
    private static int lastVolume;

    public static void logInfo(String msg) {
        Log.i("VASTVideo", msg);
    }

    /**
     * 取得url对应的本地文件路径，网络文件只下载一次到缓存目录
     * @param type 1 返回路径
     */
    public static Object getInputStreamOrPath(Context context, String url, int type) {
        // Null or non-http strings, such as a local path, come back unchanged; https URLs also
        // pass this prefix test.
        if (url == null || !url.startsWith("http")) {
            return url;
        }
        // The cache name is the URL's hash in hex plus its last path segment, so a URL maps to one
        // file, and an existing file skips the network.
        File file = new File(context.getCacheDir(), Integer.toHexString(url.hashCode())
                + "_" + Uri.parse(url).getLastPathSegment());
        if (!file.exists()) {
            // Downloading blocks the calling thread, and Android forbids network access on the
            // main thread.
            try (InputStream in = new URL(url).openStream()) {
                // Writing to a .part file and then renaming it keeps a half-written download from
                // being taken as the cached file on a later call.
                File part = new File(file.getPath() + ".part");
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                part.renameTo(file);
            } catch (Exception e) {
                logInfo("download failed: " + url);
                return null;
            }
        }
        return file.getPath();
    }

    /**
     * 屏幕的宽高
     * @param isReal true 包括系统栏在内的整个屏幕，false 应用可用的区域
     * @param isPixel true 像素，false dp
     */
    public static int[] getWidthAndHeight(Context context, boolean isReal, boolean isPixel) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (isReal) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        // Dividing by density turns pixels into dp, e.g. 1080 px at density 2.75 gives 392.
        float scale = isPixel ? 1 : dm.density;
        return new int[]{(int) (dm.widthPixels / scale), (int) (dm.heightPixels / scale)};
    }

    public static boolean isMediaMuted(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    /**
     * 静音时记下音量并置0，取消静音时恢复原来的音量
     */
    public static void setCurrentVolume(Context context, boolean mute) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mute) {
            // Each mute overwrites lastVolume, so two mutes in a row store 0, and unmute then
            // falls back to half the maximum, e.g. 7 of 15.
            lastVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Flags of 0 change the volume without showing the system volume panel.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            // 广告开始前就是静音时，恢复到一半音量
            am.setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume > 0 ? lastVolume
                    : am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        }
    }

    /**
     * 指定颜色的圆形背景
     */
    public static Drawable getColorDrawable(Context context, String color, int size) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // Color.parseColor accepts #RRGGBB and #AARRGGBB and throws IllegalArgumentException on an
        // unknown string.
        drawable.setColor(Color.parseColor(color));
        drawable.setSize(size, size);
        return drawable;
    }

    /**
     * 应用的清单是否声明了这个组件
     * @param type 1 Activity
     */
    public static boolean checkClickPermission(Context context, String className, int type) {
        try {
            // Looks the class up as an activity of this app's own package; NameNotFoundException
            // means the manifest does not declare it.
            context.getPackageManager().getActivityInfo(
                    new ComponentName(context.getPackageName(), className), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            logInfo(className + " is not declared in AndroidManifest.xml");
            return false;
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no network, which the null check turns
        // into false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 使用移动网络下载前的确认框
     */
    public static AlertDialog createConfirmDialog(Context context,
            DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // show() has already been called, so the returned dialog is on screen.
        return new AlertDialog.Builder(context).setMessage("当前不是WiFi网络，确定要下载吗？")
                .setPositiveButton("确定", ok).setNegativeButton("取消", cancel).show();
    }

    /**
     * 在落地页中打开intent的"adview_url"
     */
    public static void openWebBrowser(Context context, String url, Intent intent) {
        logInfo("openWebBrowser " + url);
        // The caller's intent is reused, with its component set to the landing-page activity in
        // this app's package. From a context that is not an Activity, the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setComponent(new ComponentName(context.getPackageName(),
                "com.kyview.AdViewLandingPage"));
        context.startActivity(intent);
    }
}
