/*
 * Query with a list of ids, which Getson writes as a JSON array.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

import java.util.List;

public class RemoveActivitiesQuery {
    @Key("ids")
    List<String> ids;
}
