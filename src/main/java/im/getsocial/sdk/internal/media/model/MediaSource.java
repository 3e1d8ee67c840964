/*
 * Media of one type with either raw bytes or a URL. Each of the four factories sets one of them
 * and leaves the other null, and the private constructor means the factories are the only way to
 * build one.
 */
package im.getsocial.sdk.internal.media.model;

public final class MediaSource {
    public final MediaType type;
    /**
     * The array is kept as given, not copied.
     */
    public final byte[] bytes;
    public final String url;

    private MediaSource(MediaType type, byte[] bytes, String url) {
        this.type = type;
        this.bytes = bytes;
        this.url = url;
    }

    public static MediaSource imageFromBytes(byte[] bytes) {
        return new MediaSource(MediaType.IMAGE, bytes, null);
    }

    public static MediaSource videoFromBytes(byte[] bytes) {
        return new MediaSource(MediaType.VIDEO, bytes, null);
    }

    public static MediaSource imageFromUrl(String url) {
        return new MediaSource(MediaType.IMAGE, null, url);
    }

    public static MediaSource videoFromUrl(String url) {
        return new MediaSource(MediaType.VIDEO, null, url);
    }
}
