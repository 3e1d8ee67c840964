/*
 * Page request for Communities.getChatMessages that adds the chat to the limit and cursor.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.common.SimplePagingQuery;
import im.getsocial.sdk.json.serializer.Key;

public class ChatMessagesPagingQuery extends SimplePagingQuery {
    @Key("chatId")
    ChatId chatId;
}
