/*
 * Turns a Base64 string into a Bitmap; Android's decoder returns null when the bytes are not a
 * supported image.
 */
package im.getsocial.sdk.internal.unity;

import android.graphics.Bitmap;
import android.util.Base64;

public final class BitmapFactory {
    public static Bitmap decodeBase64(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
