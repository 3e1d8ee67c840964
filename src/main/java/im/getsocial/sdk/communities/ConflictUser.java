/*
 * Public user profile of id, name, avatar, identities and public properties;
 * CurrentUser.addIdentity returns one when the answer holds conflictUser.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

import java.util.Map;

public class ConflictUser {
    @Key("id")
    String id;
    @Key("displayName")
    String displayName;
    @Key("avatarUrl")
    String avatarUrl;
    @Key("identities")
    Map<String, String> identities;
    @Key("publicProperties")
    Map<String, String> publicProperties;
}
