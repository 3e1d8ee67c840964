/*
 * Gives each call a new InternalLogger, whose constructor is package-private.
 */
package im.getsocial.sdk.internal.common.logging;

public final class LoggerFactory {
    public static InternalLogger create(String tag) {
        return new InternalLogger(tag);
    }
}
