package im.getsocial.sdk.communities;

/** {"text","attachments","properties"}, as ActivityContent. */
public class ChatMessageContent extends ActivityContent {
}
