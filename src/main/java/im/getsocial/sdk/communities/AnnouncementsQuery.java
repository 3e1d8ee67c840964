/*
 * Announcement filter with the same fields as PostActivityTarget, adding none of its own.
 */
package im.getsocial.sdk.communities;

public class AnnouncementsQuery extends PostActivityTarget {
}
