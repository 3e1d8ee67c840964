/*
 * Holds the SDK's shared state and sign-in flow. init, switchUser and resetUser send a remote call
 * whose answer goes to signedIn, which stores the current user and test-device flag, marks the SDK
 * initialized and notifies listeners; reset clears that state. Other classes read isInitialized,
 * as Analytics does before tracking, and use activity, which finds the Unity activity that Android
 * calls need. handle runs server-defined actions.
 */
package im.getsocial.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import im.getsocial.sdk.actions.Action;
import im.getsocial.sdk.communities.CurrentUser;
import im.getsocial.sdk.communities.Identity;
import im.getsocial.sdk.internal.Api;
import im.getsocial.sdk.internal.common.logging.InternalLogger;
import im.getsocial.sdk.internal.common.logging.LoggerFactory;
import im.getsocial.sdk.json.serializer.Getson;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class GetSocial {
    private static final InternalLogger log = LoggerFactory.create("GetSocial");
    private static final List<CompletionCallback> initializeListeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by ids from addOnCurrentUserChangedListener; removal needs that id.
     */
    private static final Map<String, Callback<CurrentUser>> userListeners = new ConcurrentHashMap<>();
    private static int listenerCount;
    private static volatile String appId;
    private static volatile String language = Locale.getDefault().getLanguage();
    private static volatile boolean initialized;
    private static volatile boolean testDevice;
    private static volatile CurrentUser currentUser;

    public static void init(String appId) {
        // Stored first because init(Identity) reuses it; calling that overload before this one
        // sends a null appId.
        GetSocial.appId = appId;
        Api.call("GetSocial.init", Api.body("appId", appId), GetSocial::signedIn, error -> log.error("Init failed: " + Getson.toJson(error)));
    }

    public static void init(Identity identity, CompletionCallback success, FailureCallback failure) {
        Api.call("GetSocial.init", Api.body("appId", appId, "identity", identity), signedIn(success), failure);
    }

    public static void switchUser(Identity identity, CompletionCallback success, FailureCallback failure) {
        Api.call("GetSocial.switchUser", identity, signedIn(success), failure);
    }

    public static void resetUser(CompletionCallback success, FailureCallback failure) {
        Api.call("GetSocial.resetUser", Api.body(), signedIn(success), failure);
    }

    public static void reset(CompletionCallback success, FailureCallback failure) {
        Api.call("GetSocial.reset", Api.body(), answer -> {
            // Clears only the flag and user; listeners, appId and testDevice stay, so the next
            // sign-in fires initialize listeners again.
            initialized = false;
            currentUser = null;
            success.onSuccess();
        }, failure);
    }

    /**
     * State is updated before the caller's success runs, so the caller already sees the new user.
     */
    private static Callback<Object> signedIn(CompletionCallback success) {
        return answer -> {
            signedIn(answer);
            success.onSuccess();
        };
    }

    private static void signedIn(Object answer) {
        JSONObject json = (JSONObject) answer;
        currentUser = Getson.fromJson(json.optJSONObject("user"), CurrentUser.class);
        testDevice = json.optBoolean("testDevice");
        // Initialize listeners fire only when the flag turns on; later switchUser or resetUser
        // answers skip them.
        if (!initialized) {
            initialized = true;
            initializeListeners.forEach(CompletionCallback::onSuccess);
        }
        // User listeners run on every sign-in answer, after currentUser is set.
        userListeners.values().forEach(listener -> listener.onSuccess(currentUser));
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static CurrentUser getCurrentUser() {
        return currentUser;
    }

    public static void addOnInitializeListener(CompletionCallback listener) {
        initializeListeners.add(listener);
        // A late listener runs at once and is still kept, so after reset and a new sign-in it runs
        // again.
        if (initialized) {
            listener.onSuccess();
        }
    }

    public static String addOnCurrentUserChangedListener(Callback<CurrentUser> listener) {
        // Ids count up from 1 and are never reused after removal.
        String id = String.valueOf(++listenerCount);
        userListeners.put(id, listener);
        return id;
    }

    public static void removeOnUserChangedListener(String id) {
        userListeners.remove(id);
    }

    public static String getLanguage() {
        return language;
    }

    /** Takes a code of Locale.getISOLanguages(); any other keeps the language and answers false. */
    public static boolean setLanguage(String code) {
        // Example: en returns true, while EN or null returns false, since the list holds lowercase
        // codes.
        if (!Arrays.asList(Locale.getISOLanguages()).contains(code)) {
            return false;
        }
        language = code;
        return true;
    }

    public static void handle(Action action) {
        Callback<Object> done = answer -> log.debug("Action done: " + action.type);
        FailureCallback failed = error -> log.warn("Action failed: " + action.type + " " + Getson.toJson(error));
        // A null type throws from the switch; outcomes are only logged.
        switch (action.type) {
            case "add_friend":
                // user_id must be in data, because List.of rejects a null element.
                Api.call("Communities.addFriends", Api.body("ids", List.of(action.data.get("user_id"))), done, failed);
                break;
            case "claim_promo_code":
                PromoCodes.claim(action.data.get("promo_code"), done, failed);
                break;
            case "open_url":
                activity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action.data.get("url"))));
                break;
            default:
                log.warn("Action not handled: " + action.type);
        }
    }

    static Activity activity() {
        try {
            // Reads the static field UnityPlayer.currentActivity; without Unity on the classpath
            // this throws IllegalStateException, and so does every caller.
            return (Activity) Class.forName("com.unity3d.player.UnityPlayer").getField("currentActivity").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Device {
        public static boolean isTestDevice() {
            return testDevice;
        }

        public static String getIdentifier() {
            // ANDROID_ID read through the Unity activity's content resolver.
            return Settings.Secure.getString(activity().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }
}
