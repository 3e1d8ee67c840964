/*
 * Wraps a MediaSource and gives its URL only for the matching type; media held as bytes give null
 * from both getters.
 */
package im.getsocial.sdk.media;

import im.getsocial.sdk.internal.media.model.MediaSource;
import im.getsocial.sdk.internal.media.model.MediaType;

public class MediaAttachment {
    final MediaSource source;

    MediaAttachment(MediaSource source) {
        this.source = source;
    }

    public String getImageUrl() {
        return source.type == MediaType.IMAGE ? source.url : null;
    }

    public String getVideoUrl() {
        return source.type == MediaType.VIDEO ? source.url : null;
    }
}
