package com.jalnotra.utils;

import android.os.Environment;

/**
 * 视频广告使用的常量
 */
public class ConstantValues {
    /** 视频素材的下载目录 */
    public static final String DOWNLOAD_VIDEO_PATH = Environment
            .getExternalStorageDirectory().getPath() + "/kyvideo/";
    /** 角标背景色 */
    public static final String VIDEO_ICON_BG_COLOR = "#66000000";
}
