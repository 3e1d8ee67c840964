/*
 * Encodes a Bitmap as PNG bytes in memory; PNG is lossless, so the quality value 100 has no
 * effect.
 */
package im.getsocial.sdk.internal.imaging;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class BitmapCompressor {
    public static byte[] compress(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
