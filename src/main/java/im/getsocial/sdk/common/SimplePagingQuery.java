/*
 * Page size and next-page cursor; built with new, limit stays 0 and next null until set.
 */
package im.getsocial.sdk.common;

import im.getsocial.sdk.json.serializer.Key;

public class SimplePagingQuery {
    @Key("limit")
    int limit;
    @Key("next")
    String next;

    public static SimplePagingQuery simple(int limit) {
        SimplePagingQuery query = new SimplePagingQuery();
        query.limit = limit;
        return query;
    }

    public void next(String next) {
        this.next = next;
    }
}
