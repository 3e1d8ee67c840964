/*
 * Friends filter holding one UserId under the user key.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class FriendsQuery {
    @Key("user")
    UserId user;
}
