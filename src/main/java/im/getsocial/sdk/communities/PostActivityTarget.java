/*
 * Post target made of an entity type and an id, both Key fields for Getson.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class PostActivityTarget {
    @Key("type")
    CommunitiesEntityType type;
    @Key("id")
    String id;
}
