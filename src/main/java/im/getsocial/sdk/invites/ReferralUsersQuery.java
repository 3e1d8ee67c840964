/*
 * Query holding one event name, written under the key eventName.
 */
package im.getsocial.sdk.invites;

import im.getsocial.sdk.json.serializer.Key;

public class ReferralUsersQuery {
    @Key("eventName")
    String eventName;
}
