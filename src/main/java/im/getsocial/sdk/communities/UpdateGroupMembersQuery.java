/*
 * Adds no fields to AddGroupMembersQuery and only gives update requests their own type.
 */
package im.getsocial.sdk.communities;

public class UpdateGroupMembersQuery extends AddGroupMembersQuery {
}
