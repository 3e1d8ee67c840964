/*
 * Sends messages to Android's Log at debug, warning and error levels under one tag fixed at
 * construction; logException also passes the exception so its stack trace is logged.
 */
package im.getsocial.sdk.internal.common.logging;

import android.util.Log;

public class InternalLogger {
    private final String tag;

    InternalLogger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void warn(String message) {
        Log.w(tag, message);
    }

    public void error(String message) {
        Log.e(tag, message);
    }

    public void logException(Exception e) {
        Log.e(tag, e.toString(), e);
    }
}
