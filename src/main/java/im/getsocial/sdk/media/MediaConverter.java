/*
 * Wraps a MediaSource as a MediaAttachment and reads its bytes back as Base64 text.
 */
package im.getsocial.sdk.media;

import android.util.Base64;

import im.getsocial.sdk.internal.media.model.MediaSource;
import im.getsocial.sdk.internal.media.model.MediaType;

public final class MediaConverter {
    public static MediaAttachment toMediaAttachment(MediaSource source) {
        return new MediaAttachment(source);
    }

    public static String getContent(MediaAttachment attachment, MediaType type) {
        MediaSource source = attachment.source;
        // The result is null unless the type matches and bytes exist; DEFAULT ends the encoded
        // text with a line break.
        return source.type == type && source.bytes != null ? Base64.encodeToString(source.bytes, Base64.DEFAULT) : null;
    }
}
