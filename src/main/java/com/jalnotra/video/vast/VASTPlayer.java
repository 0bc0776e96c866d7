/*
 * Checks the download directory for a complete media file and for enough free space before a
 * download.
 */
package com.jalnotra.video.vast;

import android.content.Context;

import com.jalnotra.utils.ConstantValues;

import java.io.File;

/**
 * VAST视频素材的下载检查
 */
public class VASTPlayer {

    /**
     * 下载目录中的文件id是否已下载完整
     * @return 1 已完整；0 不完整或不存在
     */
    public static int getDownloadStatus(Context context, String id, String url, long fileSize) {
        File file = new File(ConstantValues.DOWNLOAD_VIDEO_PATH, id);
        // A size of 0 or less, such as -1 for an unknown length, always gives 0, and a missing
        // file has length 0, so both count as not downloaded.
        return (fileSize > 0 && file.length() == fileSize) ? 1 : 0;
    }

    /**
     * 下载目录是否有足够的空间
     */
    public static boolean checkFileSize(Context context, long size) {
        // Strictly greater, so exactly size bytes of free space is not enough.
        return new File(ConstantValues.DOWNLOAD_VIDEO_PATH).getUsableSpace() > size;
    }
}
