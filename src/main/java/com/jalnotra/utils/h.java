/*
 * Sends one tracking request with the given method and an optional UTF-8 body, using 10 s connect
 * and read timeouts, and only logs the outcome.
 */
package com.jalnotra.utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向一个监测地址发一次请求
 */
public class h implements Runnable {
    private final String body;
    private final String url;
    private final String method;

    public h(String body, String url, String method) {
        this.body = body;
        this.url = url;
        this.method = method;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null && body.length() > 0) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            // getResponseCode sends the request and waits for the reply, so a request with no body
            // is actually sent here.
            AdViewUtils.logInfo("report " + conn.getResponseCode() + " " + url);
        } catch (Exception e) {
            AdViewUtils.logInfo("report failed " + url + " " + e);
        } finally {
            if (conn != null) {
                // Disconnecting in finally frees the connection even when the request fails.
                conn.disconnect();
            }
        }
    }
}
