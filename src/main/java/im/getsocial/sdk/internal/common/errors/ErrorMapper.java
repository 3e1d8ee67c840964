package im.getsocial.sdk.internal.common.errors;

import im.getsocial.sdk.GetSocialError;

public final class ErrorMapper {
    /** Code -1: the error did not come from the backend. */
    public static GetSocialError fromException(Exception e) {
        // toString() puts the exception class name before its message.
        return new GetSocialError(-1, e.toString());
    }
}
