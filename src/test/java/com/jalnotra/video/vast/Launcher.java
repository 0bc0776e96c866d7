package com.jalnotra.video.vast;

import com.jalnotra.utils.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts VASTActivity with two ads (a video, then a picture) under Robolectric and prints its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        host.start(Host.ad(Host.creative(host.file("video.mp4", new byte[1]))),
                Host.ad(Host.creative(host.file("picture.png", Host.png(320, 180)))));
        for (int i = 0; i < 40 && !host.actions().contains("vastcomplete"); i++) {
            host.play(250);
        }
        host.broadcasts.forEach(intent -> System.out.println("broadcast: " + intent.getAction()));
        host.stop();
    }
}
