package im.getsocial.sdk.communities;

/** {"name"}: the text that the name contains. */
public class UsersQuery extends TagsQuery {
}
