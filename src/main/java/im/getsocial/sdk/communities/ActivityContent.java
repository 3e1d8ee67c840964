/*
 * Activity body of text, media attachments and string properties; ChatMessageContent reuses it
 * unchanged for chat messages.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;
import im.getsocial.sdk.media.MediaAttachment;

import java.util.List;
import java.util.Map;

public class ActivityContent {
    @Key("text")
    String text;
    @Key("attachments")
    List<MediaAttachment> attachments;
    @Key("properties")
    Map<String, String> properties;
}
