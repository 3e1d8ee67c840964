package im.getsocial.sdk.communities;

/** {"type","id"}, as PostActivityTarget. */
public class FollowersQuery extends PostActivityTarget {
}
