package im.getsocial.sdk.communities;

/** {"groupId","userIdList","role","status"}, as AddGroupMembersQuery. */
public class UpdateGroupMembersQuery extends AddGroupMembersQuery {
}
