/*
 * Tests that impression, tracking and error URLs of ads, wrappers and creatives reach the Host
 * server at the right moments and in the right order. They also test the macro replacement in
 * KyAdBaseView. creative(p) gives every event type its own path "/<p><event>", so a recorded
 * request names both the creative and the event, and got, seq and count compare the recorded paths
 * against expected ones.
 */
package com.jalnotra.utils;

import static org.junit.Assert.*;

import com.jalnotra.KyAdBaseView;
import com.jalnotra.obj.a;
import com.jalnotra.obj.g;
import com.jalnotra.video.vast.model.TRACKING_EVENTS_TYPE;
import com.jalnotra.video.vast.model.VASTCreative;
import com.jalnotra.video.vast.model.VASTModel;

import java.util.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private final Host host;

    public TrackingTest() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    private VASTCreative creative(String p) throws Exception {
        // Example: creative "a" sends "/apause" when it is paused and "/acomplete" when it ends.
        VASTCreative c = Host.creative(host.file(p + ".mp4", new byte[1]));
        for (TRACKING_EVENTS_TYPE t : TRACKING_EVENTS_TYPE.values()) {
            c.getTrackings().put(t, Arrays.asList(host.base + "/" + p + t));
        }
        return c;
    }

    private static ArrayList<VASTModel> list(VASTModel... m) {
        return new ArrayList<>(Arrays.asList(m));
    }

    private List<String> got(String p) {
        List<String> r = new ArrayList<>();
        // Copied first because the server thread may append while this loop runs.
        for (String s : new ArrayList<>(host.requests)) {
            if (s.startsWith("/" + p)) r.add(s);
        }
        return r;
    }

    private static List<String> seq(String... ps) {
        List<String> r = new ArrayList<>();
        for (String p : ps) {
            // Expected order per prefix: the first five TRACKING_EVENTS_TYPE constants, in
            // declaration order.
            for (int i = 0; i < 5; i++) r.add("/" + p + TRACKING_EVENTS_TYPE.values()[i]);
        }
        return r;
    }

    private int count(String path) {
        return Collections.frequency(new ArrayList<>(host.requests), path);
    }

    @Test
    public void impressionsOnce() throws Exception {
        VASTModel ad = Host.ad(creative("a"), creative("b")), w1 = Host.ad(), w2 = Host.ad();
        ad.getImpressions().add(host.base + "/i");
        w1.getImpressions().add(host.base + "/w1");
        w2.getImpressions().add(host.base + "/w2");
        host.start(list(ad), list(w1, w2));
        host.play(1250);
        assertTrue(host.requested("/i", "/w1", "/w2"));
        // Two creatives play, yet the ad's and both wrappers' impressions are each requested once,
        // three in all.
        assertEquals(3, count("/i") + count("/w1") + count("/w2"));
    }

    @Test
    public void quartilesInOrder() throws Exception {
        host.media = new MediaInfo(2000, 100);
        VASTCreative a = creative("a"), b = creative("b");
        a.setDuration(2);
        b.setDuration(2);
        host.start(list(Host.ad(a, b)), list(Host.ad(creative("w"))));
        host.play(750);
        // A quarter of a 2 s creative is 500 ms, so at 750 ms the first quartile has been sent but
        // not the midpoint at 1000 ms.
        assertTrue(host.requested("/afirstQuartile"));
        assertFalse(host.requests.contains("/amidpoint"));
        host.play(4000);
        assertTrue(host.requested("/bcomplete"));
        assertEquals(seq("a"), got("a"));
        assertEquals(seq("b"), got("b"));
        // w's creative sits in a wrapper, and its tracking sequence runs once for each of a and b,
        // hence seq("w", "w").
        assertEquals(seq("w", "w"), got("w"));
    }

    @Test
    public void pauseAndResume() throws Exception {
        host.start(Host.ad(creative("a")));
        host.play(500);
        host.controller.pause();
        assertTrue(host.requested("/apause"));
        // The pause and resume requests follow the Activity lifecycle, and resuming does not send
        // a second start.
        assertEquals(0, count("/aresume"));
        host.controller.resume();
        assertTrue(host.requested("/aresume"));
        host.play(750);
        assertTrue(host.requested("/acomplete"));
        assertEquals(1, count("/astart"));
    }

    @Test
    public void stallReportsError() throws Exception {
        // Playback stalls at 300 ms for 60 s, so creative a is reported with "{play_error}" and
        // code 405 to both the ad's and the wrapper's error URL, and then b starts.
        host.media.scheduleBufferUnderrunAtOffset(300, 60000);
        VASTModel ad = Host.ad(creative("a"), creative("b")), w = Host.ad();
        ad.getErrorUrl().add(host.base + "/e?c=[ERRORCODE]");
        w.getErrorUrl().add(host.base + "/we?c=[ERRORCODE]");
        host.start(list(ad), list(w));
        host.play(10000);
        for (int i = 0; i < 20 && host.actions().size() < 3; i++) host.play(250);
        assertEquals(Arrays.asList("vaststart", "vastvideoerror", "vaststart"), host.actions());
        assertEquals("{play_error}", host.broadcasts.get(1).getStringExtra("msg"));
        assertTrue(host.requested("/e?c=405", "/we?c=405"));
    }

    @Test
    public void macros() {
        a bean = new a();
        bean.i(7);
        bean.j(8);
        bean.setVideoBean(new g());
        String u = "x=__DOWN_X__&y=__DOWN_Y__&e=__PLAY_END__&c=[ERRORCODE]";
        HashMap m = KyAdBaseView.getHK_Values(RuntimeEnvironment.getApplication(), 3, 4, true, false, bean);
        // With x and y given as 3 and 4 and the first flag true, PLAY_END becomes 1 and ERRORCODE
        // becomes empty. With -1 coordinates the values set by bean.i and bean.j, 7 and 8, are
        // used instead, and the second flag yields 405.
        assertEquals("x=3&y=4&e=1&c=", KyAdBaseView.replaceHotKeys(u, m));
        assertEquals("x=7&y=8&e=0&c=405", KyAdBaseView.replaceHotKeys(u,
                KyAdBaseView.getHK_Values(RuntimeEnvironment.getApplication(), -1, -1, false, true, bean)));
        assertEquals("/p?a=1", KyAdBaseView.replaceHotKeys("/p?a=1", m));
        // A URL without macros comes back unchanged, and null stays null.
        assertNull(KyAdBaseView.replaceHotKeys(null, m));
    }
}
