/*
 * Profile changes that Getson writes by Key name; the avatar is a decoded Bitmap, unlike the
 * Base64 string in UserUpdateModel.
 */
package im.getsocial.sdk.communities;

import android.graphics.Bitmap;

import im.getsocial.sdk.json.serializer.Key;

import java.util.Map;

public class UserUpdate {
    @Key("displayName")
    String displayName;
    @Key("avatarUrl")
    String avatarUrl;
    @Key("avatar")
    Bitmap avatar;
    @Key("publicProperties")
    Map<String, String> publicProperties;
    @Key("privateProperties")
    Map<String, String> privateProperties;
}
