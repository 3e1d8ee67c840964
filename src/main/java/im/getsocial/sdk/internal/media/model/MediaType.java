/*
 * The two kinds of media a MediaSource can carry: image or video.
 */
package im.getsocial.sdk.internal.media.model;

public enum MediaType {
    IMAGE, VIDEO
}
