/*
 * User reference made of an id and a provider id, both Key fields.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class UserId {
    @Key("id")
    String id;
    @Key("providerId")
    String providerId;
}
