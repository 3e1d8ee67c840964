/*
 * Follow target: an entity type and the ids of entities of that type.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

import java.util.List;

public class FollowQuery {
    @Key("type")
    CommunitiesEntityType type;
    @Key("ids")
    List<String> ids;
}
