/*
 * Downloads the app at the Intent's "adview_url" on a background thread, reporting the URLs in
 * "downloadstart_report" before the fetch and "downloaded_report" after it. The file is written
 * into a PackageInstaller session whose status comes back as a new start of this same service
 * carrying EXTRA_STATUS and the install report URLs. Such starts only launch the system
 * confirmation screen when user action is pending, or report "install_report" on success. Each
 * start ends with stopSelf(startId) from its own thread.
 */
package com.kyview;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.IBinder;

import com.jalnotra.utils.AdViewUtils;
import com.jalnotra.utils.h;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * 下载Intent的"adview_url"指向的应用并交给系统安装，前后上报下载开始、下载完成和安装成功
 */
public class DownloadService extends Service {
    /**
     * Marks a start without EXTRA_STATUS, which this service treats as a fresh download request.
     */
    private static final int NO_STATUS = Integer.MIN_VALUE;

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // 安装会话的结果：需要用户确认时打开系统的确认界面，安装成功才上报
        final int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, NO_STATUS);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK.
            startActivity(((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every status start ends here; only STATUS_SUCCESS reports, and failure or
                // pending action report nothing.
                if (status != NO_STATUS) {
                    if (status == PackageInstaller.STATUS_SUCCESS) {
                        report(intent.getStringArrayExtra("install_report"));
                    }
                    stopSelf(startId);
                    return;
                }
                report(intent.getStringArrayExtra("downloadstart_report"));
                // A null result skips the downloaded report and install; any other result is cast
                // to a file path.
                Object path = AdViewUtils.getInputStreamOrPath(DownloadService.this,
                        intent.getStringExtra("adview_url"), 1);
                if (path != null) {
                    report(intent.getStringArrayExtra("downloaded_report"));
                    try {
                        install(new File((String) path), intent.getStringArrayExtra("install_report"));
                    } catch (Exception e) {
                        // An install error still reaches stopSelf below; the download reports have
                        // already been sent.
                        AdViewUtils.logInfo("install failed " + e);
                    }
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void install(File apk, String[] installReport) throws Exception {
        PackageInstaller installer = getPackageManager().getPackageInstaller();
        int sessionId = installer.createSession(new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            // The whole file is written under one entry name with its exact length declared up
            // front.
            try (OutputStream out = session.openWrite("app.apk", 0, apk.length())) {
                Files.copy(apk.toPath(), out);
                // Flushes the written bytes to storage before the stream closes and the session is
                // committed.
                session.fsync(out);
            }
            // The request code sessionId gives each session its own PendingIntent, and
            // FLAG_MUTABLE lets the installer add EXTRA_STATUS to it; install_report is carried
            // along so the success start can send it.
            session.commit(PendingIntent.getService(this, sessionId,
                    new Intent(this, DownloadService.class).putExtra("install_report", installReport),
                    PendingIntent.FLAG_MUTABLE).getIntentSender());
        }
    }

    private void report(String[] urls) {
        if (urls != null) {
            for (String url : urls) {
                // Each URL is fetched in turn on the calling thread, which is why report is only
                // called from the worker thread.
                new h("", url, "GET").run();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }
}
