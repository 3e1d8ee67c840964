package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import im.getsocial.sdk.internal.Api;
import im.getsocial.sdk.json.GetSocialJson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stand-in for the game engine and the device: plays the engine's scripts from a calls file,
 * one line each, and prints what comes back. Run: mvn -q test -Dtest=EngineStandIn -Dcalls=FILE
 * Lines: sync METHOD BODY, async METHOD BODY, listen METHOD, share (the device gets an app that shares
 * text), open LINK (the app is opened from that link; "/..." is under the backend's address); a " => "
 * and what follows it is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineStandIn {
    /** What the listeners heard since start. */
    public static final List<String> heard = new CopyOnWriteArrayList<>();
    private static int session;
    private static Process backend;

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
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "stand-in-device");
        if (backend != null) {
            backend.destroy();
        }
        backend = new ProcessBuilder("python3", "stubs/backend.py").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String port = new BufferedReader(new InputStreamReader(backend.getInputStream())).readLine();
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
                ResolveInfo app = new ResolveInfo();
                app.activityInfo = new ActivityInfo();
                app.activityInfo.packageName = "stand.in.share";
                shadowOf(UnityPlayer.currentActivity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
                return "the device has an app that shares text";
            case "open":
                return launch(new Intent(Intent.ACTION_VIEW, Uri.parse(method.startsWith("/") ? Api.base() + method : method)));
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
