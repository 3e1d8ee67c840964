/*
 * Query with a list of ids; groups(ids) builds one that keeps the given list itself rather than a
 * copy.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

import java.util.List;

public class RemoveGroupsQuery {
    @Key("ids")
    List<String> ids;

    public static RemoveGroupsQuery groups(List<String> ids) {
        RemoveGroupsQuery query = new RemoveGroupsQuery();
        query.ids = ids;
        return query;
    }
}
