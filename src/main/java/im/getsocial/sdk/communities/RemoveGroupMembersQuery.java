/*
 * Query pairing a group id with the user ids held in a UserIdList.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class RemoveGroupMembersQuery {
    @Key("groupId")
    String groupId;
    @Key("userIdList")
    UserIdList userIdList;
}
