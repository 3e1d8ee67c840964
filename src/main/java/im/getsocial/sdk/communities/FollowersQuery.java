/*
 * Followers filter with the fields of PostActivityTarget and nothing added.
 */
package im.getsocial.sdk.communities;

public class FollowersQuery extends PostActivityTarget {
}
