/*
 * Test harness shared by the test classes. It keeps creative files in a temporary directory and
 * runs a loopback HTTP server that serves bytes from served and records every request URI. It also
 * hooks Robolectric's MediaPlayer shadow to record each data source and to return media. start()
 * must come before view, play or actions. It registers a receiver for the Activity's broadcasts,
 * builds VASTActivity with the ads and raises surfaceCreated. play advances the fake main looper
 * and also sleeps in real time, because downloads and HTTP calls run on real threads. stop() opens
 * the gate, destroys the Activity and shuts the server.
 */
package com.jalnotra.utils;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jalnotra.video.vast.VASTActivity;
import com.jalnotra.video.vast.model.VASTCreative;
import com.jalnotra.video.vast.model.VASTModel;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** The host's part of a test: files, a local HTTP server, the Activity, the surface and the clock. */
public class Host {
    /**
     * Synchronized because the server thread appends while the test thread reads; readers copy it
     * before they iterate.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Keyed by URI path without the query, so "/v?id=1" looks up "/v".
     */
    public final Map<String, byte[]> served = new HashMap<>();
    /**
     * A request whose URI starts with "/gated" blocks on this latch until a test or stop() counts
     * it down, which lets a test hold a download open.
     */
    public final CountDownLatch gate = new CountDownLatch(1);
    public final String base;
    /**
     * Read lazily by the media provider each time a data source is set, so a change takes effect
     * with the next player.
     */
    public MediaInfo media = new MediaInfo(1000, 100);
    public final List<DataSource> sources = new ArrayList<>();
    /**
     * The shadow of the most recently created MediaPlayer; each new player replaces it.
     */
    public ShadowMediaPlayer player;
    public ActivityController<VASTActivity> controller;
    public VASTActivity activity;
    private final HttpServer server;
    private final File dir;

    public Host() throws Exception {
        dir = Files.createTempDirectory("vast").toFile();
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The full URI, query included, is recorded and checked for the gate, while the body
            // lookup below uses the path only.
            String path = exchange.getRequestURI().toString();
            requests.add(path);
            try {
                if (path.startsWith("/gated")) {
                    gate.await();
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // The status is 404 only when nothing is served and the URI contains "missing";
            // otherwise it is 200. A length of -1 means no body, so "/error?code=405" gets an
            // empty 200.
            exchange.sendResponseHeaders(body == null && path.contains("missing") ? 404 : 200,
                    body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // These hooks are static on ShadowMediaPlayer, so each new Host replaces those of the one
        // before it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return media;
        });
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    public static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    public String file(String name, byte[] content) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), content);
        return file.getPath();
    }

    /** A ready creative of one second, a video unless the path ends with .png. */
    public static VASTCreative creative(String url) {
        VASTCreative creative = new VASTCreative();
        creative.setPickedVideoUrl(url);
        creative.setPickedVideoType(url.endsWith(".png") ? "image/png" : "video/mp4");
        creative.setPickedVideoWidth(320);
        creative.setPickedVideoHeight(180);
        creative.setDuration(1);
        creative.setReady(true);
        return creative;
    }

    public static VASTModel ad(VASTCreative... creatives) {
        VASTModel model = new VASTModel();
        model.getCreativeList().addAll(Arrays.asList(creatives));
        return model;
    }

    public void start(VASTModel... ads) {
        start(new ArrayList<>(Arrays.asList(ads)), null);
    }

    /** Starts the Activity with the ads and creates the video surface. */
    public void start(ArrayList<VASTModel> ads, ArrayList<VASTModel> wrappers) {
        Context app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"vasterror", "vastvideoerror", "vaststart", "vastclick",
                "vastcomplete", "vastdismiss"}) {
            // Actions are registered with the "action_" prefix, which actions() strips again.
            filter.addAction("action_" + action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        Intent intent = new Intent(app, VASTActivity.class).putExtra("vastModels", ads)
                .putExtra("wrapperModels", wrappers);
        // setup() drives the Activity through create, start and resume.
        controller = Robolectric.buildActivity(VASTActivity.class, intent).setup();
        activity = controller.get();
        SurfaceView surface = (SurfaceView) view(10009);
        // Robolectric never creates a real surface, so surfaceCreated is raised by hand on each
        // callback of the fake holder. Without this, the Activity would not receive the surface it
        // waits for.
        if (surface != null) {
            SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
        // Flushes tasks posted during startup so the first views exist before the test looks them
        // up.
        play(0);
    }

    public View view(int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    /** Runs the clock for ms milliseconds, in real time too, so that the 250 ms timer keeps up. */
    public void play(int ms) {
        // Steps in 250 ms slices, and the last slice advances no fake time. Example: play(500)
        // advances 250, 250, then 0 ms of looper time and sleeps 250, 250, then 50 ms, so 500 ms
        // fake and about 550 ms real; play(0) only idles and sleeps 50 ms.
        for (int t = 0; t <= ms; t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t < ms ? 250 : 0));
            sleep(t < ms ? 250 : 50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : broadcasts) {
            actions.add(intent.getAction().replace("action_", ""));
        }
        return actions;
    }

    /** Waits up to 5 s until the server has had every one of the paths. */
    public boolean requested(String... paths) {
        // Up to 100 polls of 50 ms each; the list is copied every time because the server thread
        // may append during the check.
        for (int i = 0; i < 100 && !new ArrayList<>(requests).containsAll(Arrays.asList(paths)); i++) {
            sleep(50);
        }
        return new ArrayList<>(requests).containsAll(Arrays.asList(paths));
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        // The gate is opened first so blocked handler threads return before the server stops;
        // controller is null when a test has already destroyed the Activity itself.
        gate.countDown();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop(0);
    }
}
