/*
 * Request for Communities.addGroupMembers naming the group and the users, with the role and member
 * status sent alongside them.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class AddGroupMembersQuery {
    @Key("groupId")
    String groupId;
    @Key("userIdList")
    UserIdList userIdList;
    @Key("role")
    Role role;
    @Key("status")
    MemberStatus status;
}
