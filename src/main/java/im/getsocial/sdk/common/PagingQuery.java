/*
 * Adds a typed filter under the query key to the inherited limit and next cursor.
 */
package im.getsocial.sdk.common;

import im.getsocial.sdk.json.serializer.Key;

public class PagingQuery<Q> extends SimplePagingQuery {
    @Key("query")
    Q query;

    public PagingQuery(Q query) {
        this.query = query;
    }

    public void withLimit(int limit) {
        this.limit = limit;
    }
}
