/*
 * Query holding one activity id, written under the key activityId.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class ReactionsQuery {
    @Key("activityId")
    String activityId;
}
