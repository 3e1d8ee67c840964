/*
 * Invite fields written by Key name. linkParams starts as an empty map, and getLinkParams returns
 * that same map, so callers edit it in place.
 */
package im.getsocial.sdk.invites;

import im.getsocial.sdk.json.serializer.Key;
import im.getsocial.sdk.media.MediaAttachment;

import java.util.HashMap;
import java.util.Map;

public class InviteContent {
    @Key("subject")
    LocalizableText subject;
    @Key("text")
    LocalizableText text;
    @Key("mediaAttachment")
    MediaAttachment mediaAttachment;
    @Key("linkParams")
    Map<String, Object> linkParams = new HashMap<>();

    public Map<String, Object> getLinkParams() {
        return linkParams;
    }
}
