/*
 * Chat message content; same fields as ActivityContent, sent by Communities.sendChatMessage.
 */
package im.getsocial.sdk.communities;

public class ChatMessageContent extends ActivityContent {
}
