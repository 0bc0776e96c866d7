/*
 * Tests of how VASTActivity sequences creatives, and of two static VASTPlayer helpers. They cover
 * the order of creatives across ads, the loading indicator, downloads of creatives that are not
 * ready (held through Host's "/gated" path), error reporting with the [ERRORCODE] macro, pictures
 * shown for their duration, player pause and resume, and the file-status rules. Playback length
 * comes from host.media, and host.sources shows which data each player received and in what order.
 */
package com.jalnotra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.jalnotra.video.vast.VASTPlayer;
import com.jalnotra.video.vast.model.VASTCreative;
import com.jalnotra.video.vast.model.VASTModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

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

    private String video(String name) throws Exception {
        // Here name carries its extension, so the file name is exactly name.
        return host.file(name, new byte[1]);
    }

    /** A creative that is downloaded from the host first. */
    private VASTCreative remote(String path) {
        // Eight bytes are served under path, and setReady(false) makes the Activity download the
        // file before it can play it.
        host.served.put(path, new byte[8]);
        VASTCreative creative = Host.creative(host.base + path);
        creative.setReady(false);
        return creative;
    }

    private View loading() {
        for (int i = 0; ; i++) {
            // Scans the children of 10009's parent, cast to k, from index 0 and returns the first
            // ProgressBar.
            if (((k) host.view(10009).getParent()).getChildAt(i) instanceof ProgressBar) {
                return ((k) host.view(10009).getParent()).getChildAt(i);
            }
        }
    }

    @Test
    public void emptyAdListSendsErrorAndFinishes() {
        host.start(new ArrayList<VASTModel>(), null);
        assertEquals(Arrays.asList("vasterror"), host.actions());
        // With no ads, a single vasterror carries this exact message and the Activity finishes
        // without playing anything.
        assertEquals("Data Error,Video Activity Closed", host.broadcasts.get(0).getStringExtra("msg"));
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void playsEveryCreativeInOrderThenCompletes() throws Exception {
        String a1 = video("a1.mp4"), a2 = video("a2.mp4"), b1 = video("b1.mp4");
        // Both models are passed as ads, not wrappers, so three one-second creatives play in turn
        // and only one vastcomplete follows the last.
        host.start(Host.ad(Host.creative(a1), Host.creative(a2)), Host.ad(Host.creative(b1)));
        assertEquals(View.VISIBLE, loading().getVisibility());
        // Advancing only fake time by 1150 ms leaves the ProgressBar visible; the play(250) that
        // follows also lets real time pass, and the bar is hidden after it.
        ShadowLooper.idleMainLooper(1150, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, loading().getVisibility());
        host.play(250);
        assertEquals(View.GONE, loading().getVisibility());
        host.play(2500);
        assertEquals(Arrays.asList("vaststart", "vaststart", "vaststart", "vastcomplete"), host.actions());
        // One data source per creative, in play order, shows that no creative was set twice or
        // skipped.
        assertEquals(Arrays.asList(toDataSource(a1), toDataSource(a2), toDataSource(b1)), host.sources);
    }

    @Test
    public void playsAVideoWithNoTypeFromAUrlWithAQuery() throws Exception {
        VASTCreative creative = Host.creative(host.base + "/v?id=1");
        creative.setPickedVideoType(null);
        host.start(Host.ad(creative));
        host.play(1500);
        // A ready creative with no type is handed to the player as its URL, query included.
        assertEquals(Arrays.asList(toDataSource(host.base + "/v?id=1")), host.sources);
        assertEquals(Arrays.asList("vaststart", "vastcomplete"), host.actions());
    }

    @Test
    public void waitsForTheDownloadOfTheNextCreativeThenPlaysItsFile() throws Exception {
        host.start(Host.ad(Host.creative(video("a1.mp4")), remote("/gated/a2.mp4")));
        // The second creative's download is blocked at the gate, so at 1500 ms only the first
        // vaststart has been sent.
        host.play(1500);
        assertEquals(Arrays.asList("vaststart"), host.actions());
        host.gate.countDown();
        for (int i = 0; i < 20 && host.actions().size() < 2; i++) {
            host.play(250);
        }
        // After the gate opens, exactly one downloaded file ending in a2.mp4 exists under the
        // download path, and the player got that local file rather than the URL.
        File[] files = new File(ConstantValues.DOWNLOAD_VIDEO_PATH).listFiles((dir, name) -> name.endsWith("a2.mp4"));
        assertEquals(1, files.length);
        assertEquals(toDataSource(files[0].getPath()), host.sources.get(1));
        assertEquals(Arrays.asList("vaststart", "vaststart"), host.actions());
    }

    @Test
    public void failedDownloadReportsAnErrorAndMovesOn() throws Exception {
        VASTModel ad = Host.ad(Host.creative(video("a1.mp4")), remote("/gated/missing.mp4"));
        // Removing the body makes the gated request return 404, since its URI contains "missing".
        host.served.remove("/gated/missing.mp4");
        ad.getErrorUrl().add(host.base + "/error?code=[ERRORCODE]");
        host.start(new ArrayList<>(Arrays.asList(ad, Host.ad(Host.creative(video("b1.mp4"))))), null);
        host.play(1500);
        host.gate.countDown();
        // [ERRORCODE] in the ad's error URL is replaced with 405 for this failure, and the next ad
        // still starts after the vastvideoerror.
        assertTrue(host.requested("/error?code=405"));
        host.play(500);
        assertEquals(Arrays.asList("vaststart", "vastvideoerror", "vaststart"), host.actions());
    }

    /** An ad whose video fails, with an error URL. */
    private VASTModel failing(String path) {
        VASTModel ad = Host.ad(Host.creative(path));
        ad.getErrorUrl().add(host.base + "/err?c=[ERRORCODE]");
        return ad;
    }

    private void assertErrorThenNext() {
        // Ten seconds give the failing player time to report, then polling allows up to another 5
        // s for the three broadcasts.
        host.play(10000);
        for (int i = 0; i < 20 && host.actions().size() < 3; i++) {
            host.play(250);
        }
        assertEquals(Arrays.asList("vastvideoerror", "vaststart", "vastcomplete"), host.actions());
        assertTrue(host.requested("/err?c=405"));
    }

    @Test
    public void refusedVideoReportsAnErrorAndMovesOn() throws Exception {
        String a = video("a.mp4");
        // setDataSource on this file throws the IOException, so the first player is refused before
        // it prepares.
        ShadowMediaPlayer.addException(toDataSource(a), new IOException("unsupported"));
        host.start(failing(a), Host.ad(Host.creative(video("b.mp4"))));
        assertErrorThenNext();
    }

    @Test
    public void videoThatFailsToPrepareReportsAnErrorAndMovesOn() throws Exception {
        // With a preparation delay of -1 the first player stays in PREPARING while the loop waits.
        // host.media is restored before the error is fired by hand, so the next creative's player
        // prepares normally.
        host.media = new MediaInfo(1000, -1);
        host.start(failing(video("a.mp4")), Host.ad(Host.creative(video("b.mp4"))));
        for (int i = 0; i < 20 && host.player.getState() != State.PREPARING; i++) {
            host.play(250);
        }
        host.media = new MediaInfo(1000, 100);
        host.player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertErrorThenNext();
    }

    @Test
    public void pictureGoesOnAfterAPause() throws Exception {
        VASTCreative picture = Host.creative(host.file("p.png", Host.png(32, 18)));
        // A 3 s picture, followed by a 5 s video. Counting shown time only, 1750 + 250 + 1750 =
        // 3750 ms, which passes 3000, so the video starts; it is too long to complete.
        picture.setDuration(3);
        host.media = new MediaInfo(5000, 100);
        host.start(Host.ad(picture, Host.creative(video("v.mp4"))));
        host.play(1750);
        int shown = Integer.parseInt(((j) host.view(10003)).getText().toString());
        host.controller.pause();
        host.play(500);
        host.controller.resume();
        host.play(250);
        // The value in 10003 must not go up after the pause and resume, so the pause does not
        // reset the picture's countdown.
        assertTrue(Integer.parseInt(((j) host.view(10003)).getText().toString()) <= shown);
        host.play(1750);
        assertEquals(Arrays.asList("vaststart", "vaststart"), host.actions());
    }

    @Test
    public void showsAPictureForItsDurationThenPlaysTheNext() throws Exception {
        String video = video("v.mp4");
        long start = System.currentTimeMillis();
        host.start(Host.ad(Host.creative(host.file("p.png", Host.png(32, 18))), Host.creative(video)));
        // A picture creative is drawn as a bitmap background on 10009 instead of going through
        // MediaPlayer.
        assertTrue(host.view(10009).getBackground() instanceof BitmapDrawable);
        for (int i = 0; i < 20 && host.actions().size() < 2; i++) {
            host.play(250);
        }
        // The second start must come at least one second of wall-clock time after launch, the
        // picture's default duration.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertEquals(Arrays.asList("vaststart", "vaststart"), host.actions());
        // Only the video reaches a player; the picture adds no data source.
        assertEquals(Arrays.asList(toDataSource(video)), host.sources);
    }

    @Test
    public void pausesResumesAndReleasesThePlayer() throws Exception {
        host.start(Host.ad(Host.creative(video("a1.mp4"))));
        host.play(500);
        host.controller.pause();
        int position = host.player.getCurrentPositionRaw();
        // Pausing the Activity pauses the player and keeps its position, so two seconds in the
        // paused state bring no vastcomplete.
        assertEquals(State.PAUSED, host.player.getState());
        host.play(2000);
        assertEquals(Arrays.asList("vaststart"), host.actions());
        host.controller.resume();
        assertEquals(State.STARTED, host.player.getState());
        assertEquals(position, host.player.getCurrentPositionRaw());
        host.play(1000);
        assertEquals(Arrays.asList("vaststart", "vastcomplete"), host.actions());
        // Destroying the Activity releases the player, leaving it in END; controller is cleared so
        // Host.stop does not destroy it again.
        host.controller.pause().stop().destroy();
        host.controller = null;
        assertEquals(State.END, host.player.getState());
    }

    @Test
    public void downloadStatusAndRoomRules() throws Exception {
        File file = new File(ConstantValues.DOWNLOAD_VIDEO_PATH, "x.mp4");
        file.getParentFile().mkdirs();
        // Status is 0 while the file is missing and while it holds 2 of the expected 4 bytes, and
        // it becomes 1 once its length equals 4.
        assertEquals(0, VASTPlayer.getDownloadStatus(RuntimeEnvironment.getApplication(), "x.mp4", "u", 4));
        Files.write(file.toPath(), new byte[2]);
        assertEquals(0, VASTPlayer.getDownloadStatus(RuntimeEnvironment.getApplication(), "x.mp4", "u", 4));
        Files.write(file.toPath(), new byte[4]);
        assertEquals(1, VASTPlayer.getDownloadStatus(RuntimeEnvironment.getApplication(), "x.mp4", "u", 4));
        assertTrue(VASTPlayer.checkFileSize(RuntimeEnvironment.getApplication(), 4));
        // A request for 4 bytes of room passes, while Long.MAX_VALUE does not.
        assertFalse(VASTPlayer.checkFileSize(RuntimeEnvironment.getApplication(), Long.MAX_VALUE));
    }
}
