/*
 * Referral details read by Key: token, referrer user and channel ids, and link parameters.
 */
package im.getsocial.sdk.invites;

import im.getsocial.sdk.json.serializer.Key;

import java.util.Map;

public class ReferralData {
    @Key("token")
    String token;
    @Key("referrerUserId")
    String referrerUserId;
    @Key("referrerChannelId")
    String referrerChannelId;
    @Key("linkParams")
    Map<String, Object> linkParams;
}
