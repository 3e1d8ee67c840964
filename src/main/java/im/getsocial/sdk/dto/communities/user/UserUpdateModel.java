/*
 * Public-field form of a user update, with the avatar as a Base64 string that UserUpdateConverter
 * decodes into a Bitmap.
 */
package im.getsocial.sdk.dto.communities.user;

import im.getsocial.sdk.json.serializer.Key;

import java.util.Map;

public class UserUpdateModel {
    @Key("displayName")
    public String displayName;
    @Key("avatarUrl")
    public String avatarUrl;
    @Key("avatar")
    public String avatar;
    @Key("publicProperties")
    public Map<String, String> publicProperties;
    @Key("privateProperties")
    public Map<String, String> privateProperties;
}
