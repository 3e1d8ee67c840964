/*
 * Topic query that adds no fields to the name inherited from TagsQuery.
 */
package im.getsocial.sdk.communities;

public class TopicsQuery extends TagsQuery {
}
