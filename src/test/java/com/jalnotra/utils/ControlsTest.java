/*
 * Robolectric tests that start VASTActivity through Host and check the on-screen controls it adds:
 * views found by id, their visibility, text and images, clicks, touch taps, the music stream
 * volume, tracking requests and broadcast actions. Each test builds creatives from one-byte local
 * files that carry a click-through URL, sets the fake media length on host.media before start,
 * then moves time on with host.play before asserting. JUnit makes a new instance per test, so each
 * test gets its own Host, and stop() tears that Host down afterwards.
 */
package com.jalnotra.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.*;
import android.widget.*;
import com.jalnotra.obj.e;
import com.jalnotra.video.vast.model.*;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    private final Host host;

    public ControlsTest() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    private VASTCreative video(String name) throws Exception {
        VASTCreative c = Host.creative(host.file(name + ".mp4", new byte[1]));
        c.getVideoClicks().setClickThrough("http://x/" + name);
        return c;
    }

    /**
     * Serves a 40x20 PNG under path on the local server and returns its full URL, so image loads
     * by the Activity reach the test server.
     */
    private String png(String path) throws Exception {
        host.served.put(path, Host.png(40, 20));
        return host.base + path;
    }

    private int vis(int id) {
        return host.view(id).getVisibility();
    }

    /**
     * Flattens a view tree depth-first into a comma-terminated string: a TextView adds its text,
     * an ImageView with a drawable adds "img", any other view adds nothing, and children follow in
     * order. Example: an ImageView with a drawable, then TextViews "Go" and "T", gives
     * "img,Go,T,".
     */
    private String seen(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + ","
                : v instanceof ImageView && ((ImageView) v).getDrawable() != null ? "img," : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += seen(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /**
     * Sends ACTION_DOWN (0), then ACTION_UP (1), to the decor view at 20 px right of and below the
     * view's top-left window corner. Then it idles the looper so the click handlers run before the
     * caller asserts.
     */
    private void tap(View v) {
        int[] p = new int[2];
        v.getLocationInWindow(p);
        for (int a = 0; a < 2; a++) {
            host.activity.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, a, p[0] + 20, p[1] + 20, 0));
        }
        host.play(0);
    }

    private void landing(String url) {
        // Robolectric hands out each started activity once, so two landing checks in a row need
        // two separate starts.
        Intent i = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("com.kyview.AdViewLandingPage", i.getComponent().getClassName());
        assertEquals(url, i.getStringExtra("adview_url"));
    }

    private int volume() {
        return host.activity.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Polls at most 20 times, each step 250 ms of fake and real time, so about 5 s in all; it
     * stops early once done holds. A timeout is not reported here but shows up as a failed
     * assertion in the caller.
     */
    private void until(BooleanSupplier done) {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            host.play(250);
        }
    }

    @Test
    public void countdown() throws Exception {
        host.media = new MediaInfo(2000, 100);
        host.start(Host.ad(video("a")));
        // View 10003 does not exist right after start; it shows up only once playback has run for
        // a while.
        assertNull(host.view(10003));
        host.play(500);
        j c = (j) host.view(10003);
        assertEquals("1", c.getText().toString());
        assertTrue(c.degrees > 0 && c.degrees < 180);
        host.play(1000);
        assertEquals("0", c.getText().toString());
        assertTrue(c.degrees > 180 && c.degrees < 360);
    }

    @Test
    public void skip() throws Exception {
        host.media = new MediaInfo(3000, 100);
        VASTCreative a = video("a");
        // With a skip offset of 2 s in 3 s of media, view 10002 stays GONE at 1500 ms and is
        // VISIBLE at 2500 ms.
        a.setSkipoffset(2);
        host.start(Host.ad(a, video("b")));
        host.play(1500);
        assertEquals(View.GONE, vis(10002));
        host.play(1000);
        assertEquals(View.VISIBLE, vis(10002));
        host.view(10002).performClick();
        host.play(750);
        // Skipping moves on to creative b, which sends its own vaststart; no vastcomplete comes
        // for a. Creative b has no skip offset, so 10002 is hidden again.
        assertEquals(Arrays.asList("vaststart", "vaststart"), host.actions());
        assertEquals(View.GONE, vis(10002));
    }

    @Test
    public void mute() throws Exception {
        VASTCreative a = video("a");
        a.getTrackings().put(TRACKING_EVENTS_TYPE.mute, Arrays.asList(host.base + "/mute"));
        a.getTrackings().put(TRACKING_EVENTS_TYPE.unmute, Arrays.asList(host.base + "/unmute"));
        // The volume is set to 5 before start, so the test can check that unmuting brings back
        // that exact level.
        RuntimeEnvironment.getApplication().getSystemService(AudioManager.class)
                .setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        host.start(Host.ad(a));
        host.play(500);
        ImageView m = (ImageView) host.view(10004);
        Drawable on = m.getDrawable();
        m.performClick();
        // play(0) lets work posted by the click run before the volume and drawable are checked;
        // requested() then waits for the tracking call, which arrives on the server thread.
        host.play(0);
        assertEquals(0, volume());
        assertNotSame(on, m.getDrawable());
        assertTrue(host.requested("/mute"));
        m.performClick();
        host.play(0);
        assertEquals(5, volume());
        assertSame(on, m.getDrawable());
        assertTrue(host.requested("/unmute"));
    }

    @Test
    public void cornerMarks() throws Exception {
        VASTModel ad = Host.ad(video("a"));
        ad.getExtensionBean().i_2(png("/icon.png"));
        ad.getExtensionBean().setAdLogoUrl(png("/logo.png"));
        host.start(ad);
        host.play(500);
        View v = host.view(10009), i = host.view(10011), l = host.view(10010);
        // Both corner views must hold a loaded image, and they must sit flush with 10009's
        // bottom-left and bottom-right corners.
        assertEquals("img,img,", seen(i) + seen(l));
        assertEquals(v.getLeft(), i.getLeft());
        assertEquals(v.getBottom(), i.getBottom());
        assertEquals(v.getRight(), l.getRight());
        assertEquals(v.getBottom(), l.getBottom());
    }

    @Test
    public void banner() throws Exception {
        host.media = new MediaInfo(3000, 100);
        VASTModel ad = Host.ad(video("a"));
        e x = ad.getExtensionBean();
        // The banner values are set through the extension bean's own setters, named as they stand.
        x.h(2);
        x.setIconUrl(png("/b.png"));
        x.setTitle("T");
        x.setDesc("S");
        x.av("Go");
        x.j(1);
        x.k(2);
        host.start(ad);
        host.play(500);
        // Media is 3 s long; 10006 is GONE at 500 ms and VISIBLE at 1750 ms, holding the image,
        // then "Go", title and description, in that order.
        assertEquals(View.GONE, vis(10006));
        host.play(1250);
        assertEquals(View.VISIBLE, vis(10006));
        assertEquals("img,Go,T,S,", seen(host.view(10006)));
        host.view(10006).performClick();
        // A banner click opens the creative's own click-through, not an extension URL; by 2750 ms
        // the banner is gone again.
        landing("http://x/a");
        host.play(1000);
        assertEquals(View.GONE, vis(10006));
    }

    @Test
    public void endPage() throws Exception {
        VASTModel ad = Host.ad(video("b"));
        e x = ad.getExtensionBean();
        x.h(2);
        x.ap(png("/bg.png"));
        x.aq(png("/i.png"));
        x.as("T");
        x.ar("S");
        x.at("B");
        x.au("http://x/end");
        // host.media must be set before start because Host's media provider reads it when each
        // player is created; every creative here runs 500 ms.
        host.media = new MediaInfo(500, 50);
        host.start(Host.ad(video("a")), ad);
        // Only ad b carries end-page values, so the end page is awaited after both creatives and
        // checked once its images and texts have loaded.
        until(() -> host.view(10007) != null && !seen(host.view(10007)).isEmpty());
        assertEquals("img,img,T,S,B,", seen(host.view(10007)));
        assertEquals(View.VISIBLE, vis(10001));
        tap(host.view(10009));
        landing("http://x/end");
        tap(host.view(10005));
        host.play(250);
        assertNull(host.view(10007));
        // The final vaststart follows the tap on 10005, and the next click on 10009 opens creative
        // a's click-through, so playback has gone back to creative a.
        assertEquals(Arrays.asList("vaststart", "vaststart", "vastcomplete", "vastclick", "vaststart"),
                host.actions());
        host.view(10009).performClick();
        landing("http://x/a");
    }

    @Test
    public void noEndPage() throws Exception {
        host.media = new MediaInfo(500, 50);
        host.start(Host.ad(video("a")));
        // An ad with no extension values still ends with 10001 shown, but with no end page view
        // 10007; tapping 10001 dismisses the ad and finishes the Activity.
        until(() -> host.view(10001) != null);
        assertNull(host.view(10007));
        assertEquals(View.VISIBLE, vis(10005));
        tap(host.view(10001));
        assertEquals(Arrays.asList("vaststart", "vastcomplete", "vastdismiss"), host.actions());
        assertTrue(host.activity.isFinishing());
    }
}
