/*
 * Reads the Unity activity's launch intent and, for an intent not yet seen, reports a tapped
 * notification to the click listener in Notifications and an invite link's referral data to the
 * referral listener in Invites; both branches can run for one intent.
 */
package im.getsocial.sdk;

import android.content.Intent;
import android.net.Uri;

import im.getsocial.sdk.internal.Api;
import im.getsocial.sdk.internal.common.logging.InternalLogger;
import im.getsocial.sdk.internal.common.logging.LoggerFactory;
import im.getsocial.sdk.invites.ReferralData;
import im.getsocial.sdk.json.serializer.Getson;
import im.getsocial.sdk.notifications.NotificationContext;

import org.json.JSONObject;

/** Handles, once, the push or invite link that the current activity was launched with. */
public final class SdkStarter {
    private static final InternalLogger log = LoggerFactory.create("SdkStarter");
    /**
     * Compared by reference: the same Intent object is skipped, while a new one with equal content
     * is handled again.
     */
    private static Intent handled;

    public static void handleOnStart() {
        Intent intent = GetSocial.activity().getIntent();
        if (intent == null || intent == handled) {
            return;
        }
        handled = intent;
        if (intent.hasExtra("notification")) {
            String action = intent.getStringExtra("action");
            // No action extra means the default action.
            Notifications.clickedListener.accept(Notifications.notification(intent), new NotificationContext(action == null ? "default" : action));
        }
        Uri link = intent.getData();
        // Only data URIs beginning with Api.base() followed by /invite/ ask for referral data; a
        // null answer reaches the listener as null.
        if (link != null && link.toString().startsWith(Api.base() + "/invite/")) {
            Api.call("Invites.getReferralData", Api.body("url", link.toString()),
                    answer -> Invites.referralDataListener.onSuccess(answer == null ? null : Getson.fromJson((JSONObject) answer, ReferralData.class)),
                    error -> log.warn("No referral data: " + Getson.toJson(error)));
        }
    }
}
