/*
 * Query with one name field, extended by the groups, topics and users queries.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class TagsQuery {
    @Key("name")
    String name;
}
