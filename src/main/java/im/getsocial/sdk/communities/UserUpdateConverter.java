/*
 * Copies a UserUpdateModel into a new UserUpdate, decoding the Base64 avatar into a Bitmap; the
 * property maps are shared rather than copied.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.dto.communities.user.UserUpdateModel;
import im.getsocial.sdk.internal.unity.BitmapFactory;

public final class UserUpdateConverter {
    public static UserUpdate toUserUpdate(UserUpdateModel model) {
        UserUpdate update = new UserUpdate();
        update.displayName = model.displayName;
        update.avatarUrl = model.avatarUrl;
        // A null avatar stays null and never reaches the decoder.
        update.avatar = model.avatar == null ? null : BitmapFactory.decodeBase64(model.avatar);
        update.publicProperties = model.publicProperties;
        update.privateProperties = model.privateProperties;
        return update;
    }
}
