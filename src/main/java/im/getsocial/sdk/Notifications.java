/*
 * Push notification glue. registerDevice listens for push broadcasts on the application context
 * and asks the backend for a push token; each incoming broadcast is parsed by notification and
 * passed to the received listener, and the token goes to the token listener. The listeners are
 * read when events arrive, so they must be set first and can be swapped later. clickedListener is
 * package-visible because SdkStarter reports taps from the launch intent. Other methods are plain
 * remote calls for listing, counting, status and sending.
 */
package im.getsocial.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import im.getsocial.sdk.common.PagingQuery;
import im.getsocial.sdk.internal.Api;
import im.getsocial.sdk.internal.common.logging.InternalLogger;
import im.getsocial.sdk.internal.common.logging.LoggerFactory;
import im.getsocial.sdk.json.serializer.Getson;
import im.getsocial.sdk.notifications.Notification;
import im.getsocial.sdk.notifications.NotificationContent;
import im.getsocial.sdk.notifications.NotificationContext;
import im.getsocial.sdk.notifications.NotificationsQuery;
import im.getsocial.sdk.notifications.SendNotificationTarget;

import java.util.List;
import java.util.function.BiConsumer;

import org.json.JSONException;
import org.json.JSONObject;

public final class Notifications {
    private static final InternalLogger log = LoggerFactory.create("Notifications");
    private static volatile Callback<Notification> receivedListener;
    /**
     * Gets the notification and a context holding the tap action; read by SdkStarter.
     */
    static volatile BiConsumer<Notification, NotificationContext> clickedListener;
    private static volatile Callback<String> tokenListener;

    public static void registerDevice() {
        // Each call registers one more receiver, so calling it twice delivers every broadcast to
        // the listener twice.
        GetSocial.activity().getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receivedListener.onSuccess(notification(intent));
            }
        }, new IntentFilter("com.google.android.c2dm.intent.RECEIVE"), Context.RECEIVER_EXPORTED);
        // The success answer is cast to String; a failure only logs, and the token listener is not
        // called.
        Api.call("Notifications.registerDevice", Api.body(), token -> tokenListener.onSuccess((String) token),
                error -> log.warn("No push token: " + Getson.toJson(error)));
    }

    static Notification notification(Intent intent) {
        try {
            // Reads the notification extra as JSON; a malformed string becomes
            // IllegalArgumentException, which reaches the receiver or SdkStarter.
            return Getson.fromJson(new JSONObject(intent.getStringExtra("notification")), Notification.class);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void get(PagingQuery<NotificationsQuery> query, Callback<Object> success, FailureCallback failure) {
        Api.call("Notifications.get", query, success, failure);
    }

    public static void getCount(NotificationsQuery query, Callback<Object> success, FailureCallback failure) {
        Api.call("Notifications.getCount", query, success, failure);
    }

    public static void setStatus(String status, List<String> ids, CompletionCallback success, FailureCallback failure) {
        Api.call("Notifications.setStatus", Api.body("status", status, "ids", ids), Api.done(success), failure);
    }

    public static void setPushNotificationsEnabled(boolean enabled, CompletionCallback success, FailureCallback failure) {
        Api.call("Notifications.setPushNotificationsEnabled", Api.body("enabled", enabled), Api.done(success), failure);
    }

    public static void arePushNotificationsEnabled(Callback<Object> success, FailureCallback failure) {
        Api.call("Notifications.arePushNotificationsEnabled", Api.body(), success, failure);
    }

    /**
     * Sends content to the target; success carries no value.
     */
    public static void send(NotificationContent content, SendNotificationTarget target, CompletionCallback success, FailureCallback failure) {
        Api.call("Notifications.send", Api.body("content", content, "target", target), Api.done(success), failure);
    }

    public static void setOnNotificationReceivedListener(Callback<Notification> listener) {
        receivedListener = listener;
    }

    public static void setOnNotificationClickedListener(BiConsumer<Notification, NotificationContext> listener) {
        clickedListener = listener;
    }

    public static void setOnTokenReceivedListener(Callback<String> listener) {
        tokenListener = listener;
    }
}
