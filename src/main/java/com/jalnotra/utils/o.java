/*
 * Pre-downloads one creative's media file on whatever thread runs it and reports the outcome
 * through callback a, always keyed by adPos and creativePos. HTML creatives skip the network and
 * are reported ready at once. For other creatives, each failure path, whether a gate call, a
 * non-200 status, lack of space or an exception, reports a(adPos, creativePos, code) with the
 * status code or -1. Success reports a file path: through a(adPos, creativePos, path) when an
 * existing file is reused, or b(adPos, creativePos, path) after a fresh download.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.net.Uri;

import com.jalnotra.interfaces.a;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 预下载一个素材到ConstantValues.DOWNLOAD_VIDEO_PATH，HTML素材只标记为就绪
 */
public class o implements Runnable {
    private final Context context;
    private final String url;
    private final boolean isHtml;
    private final int adPos;
    private final int creativePos;
    private final a callback;

    public o(Context context, String url, boolean isHtml, int adPos, int creativePos, a callback) {
        this.context = context;
        this.url = url;
        this.isHtml = isHtml;
        this.adPos = adPos;
        this.creativePos = creativePos;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (isHtml) {
            callback.a(adPos, creativePos);
            return;
        }
        HttpURLConnection conn = null;
        try {
            // When callback.b() returns false nothing is fetched and -1 is reported.
            if (!callback.b()) {
                callback.a(adPos, creativePos, -1);
                return;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            int code = conn.getResponseCode();
            // Every status other than 200, redirects included, is passed on unchanged as the
            // failure code.
            if (code != HttpURLConnection.HTTP_OK) {
                callback.a(adPos, creativePos, code);
                return;
            }
            long size = conn.getContentLengthLong();
            // The same URL always yields the same id, so a later run finds the earlier file; for
            // example a URL ending in "/v/clip.mp4" gives the hex of its hash, then "_clip.mp4". A
            // URL without path segments ends the id in "_null".
            String id = Integer.toHexString(url.hashCode()) + "_" + Uri.parse(url).getLastPathSegment();
            File file = new File(ConstantValues.DOWNLOAD_VIDEO_PATH, id);
            // A result of 1 means the file under this id counts as complete, so its path is
            // reported and the response body is never read.
            if (callback.a(id, url, size) == 1) {
                callback.a(adPos, creativePos, file.getPath());
                return;
            }
            if (!callback.a(size)) {
                callback.a(adPos, creativePos, -1);
                return;
            }
            callback.k();
            try (InputStream in = conn.getInputStream()) {
                // REPLACE_EXISTING overwrites any incomplete file left under the same id.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            callback.b(adPos, creativePos, file.getPath());
        } catch (Exception e) {
            AdViewUtils.logInfo("download failed " + url + " " + e);
            callback.a(adPos, creativePos, -1);
        } finally {
            // Runs on every exit, including the early returns above.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
