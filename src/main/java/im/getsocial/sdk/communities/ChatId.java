/*
 * Identifies a chat by an id or a user id; used as a target and as a body.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class ChatId {
    @Key("id")
    String id;
    @Key("userId")
    UserId userId;
}
