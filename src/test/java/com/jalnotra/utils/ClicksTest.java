/*
 * Robolectric tests covering ad clicks, download ads and the install service, each using a fresh
 * Host that serves files and records the paths requested from host.base. Helpers build creatives
 * backed by served files, tap a view with a down and up at one point, and pop the next activity or
 * service started. Click tests check that __DOWN_X__ and __DOWN_Y__ in tracking and click-through
 * URLs become the tap point, and that landing pages load the final URL. The service test feeds
 * DownloadService install status Intents by hand to check which status sends the install report.
 */
package com.jalnotra.utils;

import static android.net.ConnectivityManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.*;
import android.view.*;
import android.webkit.WebView;
import com.jalnotra.video.vast.model.*;
import com.kyview.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ClicksTest {
    private final Host host;

    /**
     * JUnit builds a new instance per test, so each test gets its own Host, stopped after it.
     */
    public ClicksTest() throws Exception { host = new Host(); }

    @After
    public void stop() { host.stop(); }

    private String url(String p) { return host.base + p; }

    private String[] urls(String p) { return new String[]{url(p)}; }

    private VASTCreative video(String n, String through, String... tracking) throws Exception {
        // Each video is backed by a one-byte file served as n + ".mp4".
        VASTCreative c = Host.creative(host.file(n + ".mp4", new byte[1]));
        c.getVideoClicks().setClickThrough(through);
        for (String t : tracking) c.getVideoClicks().getClickTracking().add(url(t));
        return c;
    }

    private void tap(View v, int x, int y) {
        // Down at time 0 and up at 9 ms at the same point, then host.play(0) before the caller
        // asserts.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, x, y, 0));
        host.play(0);
    }

    /**
     * Pops the next started activity, or null when there is none.
     */
    private Intent started() { return shadowOf(host.activity).getNextStartedActivity(); }

    private Intent service() { return shadowOf(host.activity).getNextStartedService(); }

    private void net(int type) {
        // Makes the active network a connected one of the given type.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, 0, true, State.CONNECTED));
    }

    /**
     * Checks both the Intent's URL and that a real AdViewLandingPage built from it loads exactly
     * that URL in its WebView.
     */
    private void landsOn(Intent i, String p) {
        assertEquals(url(p), i.getStringExtra("adview_url"));
        Activity a = Robolectric.buildActivity(AdViewLandingPage.class, i).setup().get();
        WebView w = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url(p), shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void videoTapReportsAndOpensLandingPage() throws Exception {
        VASTCreative w = new VASTCreative();
        // The second list passed to host.start holds this creative, whose __DOWN_Y__ tracking must
        // also be filled from the tap.
        w.getVideoClicks().getClickTracking().add(url("/w?y=__DOWN_Y__"));
        host.start(new ArrayList<>(List.of(Host.ad(video("a", url("/l?x=__DOWN_X__"), "/c?x=__DOWN_X__&y=__DOWN_Y__"),
                video("b", null, "/none")))), new ArrayList<>(List.of(Host.ad(w))));
        host.play(500);
        tap(host.view(10009), 12, 34);
        // A tap at 12, 34 turns "/c?x=__DOWN_X__&y=__DOWN_Y__" into "/c?x=12&y=34" and the second
        // list's tracking into "/w?y=34".
        assertTrue(host.requested("/c?x=12&y=34", "/w?y=34"));
        assertEquals(List.of("vaststart", "vastclick"), host.actions());
        landsOn(started(), "/l?x=12");
        host.play(750);
        tap(host.view(10009), 12, 34);
        Host.sleep(200);
        // After moving on to video b, whose click-through is null, a tap sends no new request:
        // "/none" and "/w" stay unrequested, so the count stays 2, no page opens and no second
        // vastclick is broadcast.
        assertEquals(2, host.requests.size());
        assertNull(started());
        assertEquals(List.of("vaststart", "vastclick", "vaststart"), host.actions());
    }

    /**
     * Checks the started service Intent: the app URL, the start report with __DOWN_X__ replaced by
     * x, and the downloaded and install reports.
     */
    private void downloads(int x) {
        Intent i = service();
        assertEquals(url("/app.apk"), i.getStringExtra("adview_url"));
        assertArrayEquals(urls("/ds?x=" + x), i.getStringArrayExtra("downloadstart_report"));
        assertArrayEquals(urls("/dd"), i.getStringArrayExtra("downloaded_report"));
        assertArrayEquals(urls("/in"), i.getStringArrayExtra("install_report"));
    }

    /**
     * Taps at x, 5; on a mobile network no service starts until the dialog is answered.
     */
    private AlertDialog confirm(int x) {
        tap(host.view(10009), x, 5);
        assertNull(service());
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void downloadAdStartsServiceOnWifiElseAfterConfirm() throws Exception {
        VASTModel ad = Host.ad(video("a", url("/app.apk")));
        com.jalnotra.obj.e x = ad.getExtensionBean();
        x.i(2);
        x.h_2(urls("/ds?x=__DOWN_X__"));
        x.g_2(urls("/dd"));
        x.f(urls("/in"));
        // On Wi-Fi the tap starts the download service directly and opens no page.
        net(TYPE_WIFI);
        host.start(ad);
        host.play(500);
        tap(host.view(10009), 12, 34);
        downloads(12);
        assertNull(started());
        net(TYPE_MOBILE);
        // Declining starts nothing; accepting after a tap at x 56 starts a service whose start
        // report carries 56.
        confirm(20).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.play(0);
        assertNull(service());
        confirm(56).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.play(0);
        downloads(56);
    }

    @Test
    public void serviceDownloadsInstallsAndReportsTheInstall() throws Exception {
        host.served.put("/app.apk", new byte[9]);
        Intent i = new Intent().putExtra("adview_url", url("/app.apk")).putExtra("downloadstart_report", urls("/ds"))
                .putExtra("downloaded_report", urls("/dd")).putExtra("install_report", urls("/in"));
        Application app = RuntimeEnvironment.getApplication();
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        var s = Robolectric.buildService(DownloadService.class, i).create().startCommand(0, 1);
        // Polls up to 100 times 50 ms, five seconds, for the worker thread to call stopSelf.
        for (int n = 0; n < 100 && !shadowOf(s.get()).isStoppedBySelf(); n++) Host.sleep(50);
        assertEquals(List.of("/ds", "/app.apk", "/dd"), host.requests);
        // the committed session's status receiver, which the system fills with the status
        shadowOf(installer).setSessionSucceeds(installer.getAllSessions().get(0).getSessionId());
        // The status Intent the service sent to itself serves as the template for the status
        // starts below.
        Intent sent = shadowOf(app).getNextStartedService();
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        s.withIntent(new Intent(sent).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm)).startCommand(0, 2);
        // A pending-action status launches the confirmation Intent it carried.
        assertEquals(confirm.getAction(), shadowOf(app).getNextStartedActivity().getAction());
        // A failure status reports nothing, which the final request list confirms.
        s.withIntent(new Intent(sent).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE))
                .startCommand(0, 3);
        s.withIntent(new Intent(sent).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
                .startCommand(0, 4);
        assertTrue(host.requested("/in"));
        Host.sleep(200);
        // After 200 ms the list holds "/in" exactly once, from the success start only.
        assertEquals(List.of("/ds", "/app.apk", "/dd", "/in"), host.requests);
    }

    /**
     * Checks left and top margins, width and height in pixels, and that the WebView's loaded data
     * contains the resource URL.
     */
    private void at(View v, String src, int... r) {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        assertArrayEquals(r, new int[]{p.leftMargin, p.topMargin, p.width, p.height});
        assertTrue(shadowOf((m) v).getLastLoadData().data.contains(url(src)));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void iconsAndCompanionsShowAndOpenTheirClicks() throws Exception {
        // The media lasts 1500 ms in this test.
        host.media = new ShadowMediaPlayer.MediaInfo(1500, 100);
        VASTCreative c = video("a", null);
        VASTIcon n = new VASTIcon();
        n.setStaticValue(url("/i.png"));
        n.setWidth(20);
        n.setHeight(20);
        n.setXPosition("right");
        n.setYPosition("top");
        n.setOffset("1");
        n.getIconClicks().setClickThrough(url("/il"));
        n.getIconClicks().getClickTracking().add(url("/ic"));
        c.getVastIcons().add(n);
        VASTModel ad = Host.ad(c);
        VASTCompanionAd m = new VASTCompanionAd();
        m.setStaticValue(url("/c.png"));
        m.setWidth(100);
        m.setHeight(50);
        m.getCompanionClicks().setClickThrough(url("/cl"));
        m.getCompanionClicks().getClickTracking().add(url("/cc"));
        ad.getCompanionAdList().add(m);
        host.start(ad, Host.ad(video("b", null)));
        host.play(500);
        View i = host.view(610001), o = host.view(710001);
        // At xhdpi, twice the base density, the 20 by 20 icon becomes 40 by 40 pixels and the 100
        // by 50 companion becomes 200 by 100.
        at(i, "/i.png", 600, 290, 40, 40);
        at(o, "/c.png", 220, 550, 200, 100);
        // The icon with offset "1" is still hidden after the first 500 ms while the companion
        // shows at once.
        assertEquals(View.INVISIBLE, i.getVisibility());
        assertEquals(View.VISIBLE, o.getVisibility());
        host.play(750);
        assertEquals(View.VISIBLE, i.getVisibility());
        // Icon and companion taps each send their own tracking URL and open their own
        // click-through page.
        tap(i, 5, 5);
        assertTrue(host.requested("/ic"));
        landsOn(started(), "/il");
        tap(o, 5, 5);
        assertTrue(host.requested("/cc"));
        landsOn(started(), "/cl");
        host.play(500);
        // After another 500 ms both views are gone.
        assertNull(host.view(610001));
        assertNull(host.view(710001));
    }
}
