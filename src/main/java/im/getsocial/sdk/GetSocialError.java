/*
 * Holds a failed call's numeric code and message, both mapped by @Key so Getson can log them as
 * JSON.
 */
package im.getsocial.sdk;

import im.getsocial.sdk.json.serializer.Key;

public class GetSocialError {
    @Key("code")
    int code;
    @Key("message")
    String message;

    public GetSocialError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
