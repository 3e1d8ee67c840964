/*
 * The signed-in user's profile plus private properties, with calls that change it on the backend.
 * removeIdentity, updateDetails and refresh hand their answer to update, as addIdentity does when
 * no conflict comes back; update parses a fresh CurrentUser and copies its fields into this
 * instance, so references already held see the new values. update does not notify the user-changed
 * listeners in GetSocial, which fire only on sign-in.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.Callback;
import im.getsocial.sdk.CompletionCallback;
import im.getsocial.sdk.FailureCallback;
import im.getsocial.sdk.internal.Api;
import im.getsocial.sdk.json.serializer.Getson;
import im.getsocial.sdk.json.serializer.Key;

import java.util.Map;

import org.json.JSONObject;

public class CurrentUser extends ConflictUser {
    @Key("privateProperties")
    Map<String, String> privateProperties;

    public void addIdentity(Identity identity, CompletionCallback success, Callback<ConflictUser> conflict, FailureCallback failure) {
        Api.call("CurrentUser.addIdentity", identity, answer -> {
            JSONObject json = (JSONObject) answer;
            // When the answer has a conflictUser key, the conflict callback gets that user, and
            // neither update nor success runs.
            if (json.has("conflictUser")) {
                conflict.onSuccess(Getson.fromJson(json.optJSONObject("conflictUser"), ConflictUser.class));
            } else {
                update(json, success);
            }
        }, failure);
    }

    public void removeIdentity(String providerId, CompletionCallback success, FailureCallback failure) {
        Api.call("CurrentUser.removeIdentity", Api.body("providerId", providerId), answer -> update(answer, success), failure);
    }

    public void updateDetails(UserUpdate update, CompletionCallback success, FailureCallback failure) {
        Api.call("CurrentUser.updateDetails", update, answer -> update(answer, success), failure);
    }

    public void refresh(CompletionCallback success, FailureCallback failure) {
        Api.call("CurrentUser.refresh", Api.body(), answer -> update(answer, success), failure);
    }

    /**
     * Fields are copied before success runs, so the callback reads updated values; answer must be
     * a JSONObject.
     */
    private void update(Object answer, CompletionCallback success) {
        CurrentUser user = Getson.fromJson((JSONObject) answer, CurrentUser.class);
        id = user.id;
        displayName = user.displayName;
        avatarUrl = user.avatarUrl;
        identities = user.identities;
        publicProperties = user.publicProperties;
        privateProperties = user.privateProperties;
        success.onSuccess();
    }
}
