/*
 * Filter for Communities.getActivities by entity type and id, author and tag, each sent under its
 * @Key name.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class ActivitiesQuery {
    @Key("type")
    CommunitiesEntityType type;
    @Key("id")
    String id;
    @Key("author")
    UserId author;
    @Key("tag")
    String tag;
}
