/*
 * Identity fields written by Key name: provider id, provider user id and access token.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class Identity {
    @Key("providerId")
    String providerId;
    @Key("providerUserId")
    String providerUserId;
    @Key("accessToken")
    String accessToken;
}
