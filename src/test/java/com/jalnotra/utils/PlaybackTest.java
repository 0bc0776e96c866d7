package com.jalnotra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnotra.video.vast.model.VASTModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final Host host;

    public PlaybackTest() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void emptyAdListSendsErrorAndFinishes() {
        host.start(new ArrayList<VASTModel>(), null);
        assertEquals(Arrays.asList("vasterror"), host.actions());
        assertEquals("Data Error,Video Activity Closed", host.broadcasts.get(0).getStringExtra("msg"));
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void playsEveryCreativeInOrderThenCompletes() throws Exception {
        host.start(Host.ad(Host.creative(host.file("a1.mp4", new byte[1])),
                Host.creative(host.file("a2.mp4", new byte[1]))),
                Host.ad(Host.creative(host.file("b1.mp4", new byte[1]))));
        host.play(4000);
        assertEquals(Arrays.asList("vaststart", "vaststart", "vaststart", "vastcomplete"), host.actions());
    }
}
