/*
 * Query for groups that carries only the name field inherited from TagsQuery.
 */
package im.getsocial.sdk.communities;

public class GroupsQuery extends TagsQuery {
}
