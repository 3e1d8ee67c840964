/*
 * Static invite and referral calls. send creates an invite on the backend and then offers its text
 * and subject through the Android share chooser on the Unity activity from GetSocial.activity.
 * referralDataListener is the hook SdkStarter calls when the app opens through an invite link, so
 * it must be set before that happens.
 */
package im.getsocial.sdk;

import android.app.Activity;
import android.content.Intent;

import im.getsocial.sdk.common.PagingQuery;
import im.getsocial.sdk.communities.UserId;
import im.getsocial.sdk.internal.Api;
import im.getsocial.sdk.invites.InviteContent;
import im.getsocial.sdk.invites.ReferralData;
import im.getsocial.sdk.invites.ReferralUsersQuery;

import java.util.Map;

import org.json.JSONObject;

public final class Invites {
    /**
     * Package-visible so SdkStarter can deliver referral data; a null listener there throws when
     * data arrives.
     */
    static volatile Callback<ReferralData> referralDataListener;

    public static void getAvailableChannels(Callback<Object> success, FailureCallback failure) {
        Api.call("Invites.getAvailableChannels", Api.body(), success, failure);
    }

    public static void create(InviteContent content, Callback<Object> success, FailureCallback failure) {
        Api.call("Invites.create", Api.body("content", content), success, failure);
    }

    public static void createLink(Map<String, Object> linkParams, Callback<Object> success, FailureCallback failure) {
        Api.call("Invites.createLink", Api.body("linkParams", linkParams), success, failure);
    }

    /** Creates the invite and shares its text; cancel when the device has no app to share it with. */
    public static void send(InviteContent content, String channelId, CompletionCallback sent, CompletionCallback cancel, FailureCallback failure) {
        // Unlike create, the body adds channelId; the share below is the same plain-text chooser
        // whatever channel is given.
        Api.call("Invites.create", Api.body("content", content, "channelId", channelId), answer -> {
            JSONObject invite = (JSONObject) answer;
            // optString turns a missing text or subject into an empty string, so the share is
            // built even then.
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, invite.optString("text"))
                    .putExtra(Intent.EXTRA_SUBJECT, invite.optString("subject"));
            Activity activity = GetSocial.activity();
            if (activity.getPackageManager().queryIntentActivities(share, 0).isEmpty()) {
                cancel.onSuccess();
                return;
            }
            activity.startActivity(Intent.createChooser(share, null));
            // sent runs right after the chooser opens, before the user picks an app or finishes
            // sharing.
            sent.onSuccess();
        }, failure);
    }

    public static void getReferredUsers(PagingQuery<ReferralUsersQuery> query, Callback<Object> success, FailureCallback failure) {
        Api.call("Invites.getReferredUsers", query, success, failure);
    }

    public static void getReferrerUsers(PagingQuery<ReferralUsersQuery> query, Callback<Object> success, FailureCallback failure) {
        Api.call("Invites.getReferrerUsers", query, success, failure);
    }

    public static void setReferrer(UserId userId, String eventName, Map<String, String> customData, CompletionCallback success, FailureCallback failure) {
        // Referrer with event name and custom data; success carries no value.
        Api.call("Invites.setReferrer", Api.body("userId", userId, "eventName", eventName, "customData", customData), Api.done(success), failure);
    }

    public static void setReferralDataListener(Callback<ReferralData> listener) {
        referralDataListener = listener;
    }
}
