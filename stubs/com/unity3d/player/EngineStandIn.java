package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import im.getsocial.sdk.internal.Api;
import im.getsocial.sdk.json.GetSocialJson;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stand-in for the game engine and the device: plays the engine's scripts from a calls file,
 * one line each (as the README says), and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineStandIn {
    /** What the listeners heard since start. */
    public static final List<String> heard = new CopyOnWriteArrayList<>();
    private static int session;
    private static Process backend;
    private static String delivered;

    @Test
    public void play() throws Exception {
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                System.out.println(run(line.split(" => ")[0]));
            }
        }
    }

    /** The device, the app's activity and a new backend stand-in (stubs/backend.py) for the SDK. */
    public static void start() throws Exception {
        launch(new Intent());
        Settings.Secure.putString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "stand-in-device");
        if (backend != null) {
            backend.destroy();
        }
        backend = new ProcessBuilder("python3", "stubs/backend.py").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String port = new Scanner(backend.getInputStream()).nextLine();
        System.setProperty("im.getsocial.sdk.api", "http://127.0.0.1:" + port);
        session++;
        heard.clear();
    }

    public static String run(String line) throws Exception {
        String[] words = line.split(" ", 3);
        String method = words.length > 1 ? words[1] : null;
        String body = words.length > 2 ? words[2] : null;
        switch (words[0]) {
            case "sync":
                String answer = GetSocialJson.callSync(method, body);
                idle();
                return answer;
            case "async":
                String[] result = new String[1];
                CountDownLatch done = new CountDownLatch(1);
                GetSocialJson.callAsync(method, body, value -> {
                    result[0] = value;
                    done.countDown();
                }, error -> {
                    result[0] = "error " + error;
                    done.countDown();
                });
                for (long end = System.currentTimeMillis() + 10000; !done.await(10, TimeUnit.MILLISECONDS); ) {
                    shadowOf(Looper.getMainLooper()).idle();
                    if (System.currentTimeMillis() > end) {
                        return "no answer";
                    }
                }
                return result[0];
            case "listen":
                int listening = session;
                return GetSocialJson.registerListener(method, value -> {
                    if (listening == session) {
                        heard.add(method + " " + value);
                        System.out.println("[" + method + "] " + value);
                    }
                });
            case "share":
                shadowOf(UnityPlayer.currentActivity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), new ResolveInfo());
                return "the device has an app that shares text";
            case "open":
                return launch(new Intent(Intent.ACTION_VIEW, Uri.parse(method.startsWith("/") ? Api.base() + method : method)));
            case "push":
                Object[] pending = new Object[1];
                Api.call("Push.take", Api.body(), taken -> pending[0] = taken, error -> pending[0] = error);
                idle();
                JSONArray pushes = (JSONArray) pending[0];
                for (int i = 0; i < pushes.length(); i++) {
                    delivered = pushes.getJSONObject(i).toString();
                    UnityPlayer.currentActivity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("notification", delivered));
                }
                idle();
                return "delivered " + pushes;
            case "tap":
                return launch(new Intent().putExtra("notification", delivered));
            default:
                return "unknown line";
        }
    }

    /** The app's activity, launched again with that intent. */
    private static String launch(Intent intent) {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        return "launched " + intent;
    }

    private static void idle() throws Exception {
        Api.QUEUE.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
