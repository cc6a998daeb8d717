/*
 * Shrinks a bitmap into JPEG bytes that fit a byte limit by re-encoding at falling quality.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor {
    private static final String TAG = BitmapCompressor.class.getSimpleName();

    public static byte[] compressToLimit(Bitmap bmp, boolean recycle, int sizeLimit) {
        int compress = 95;
        byte[] data = null;
        try {
            do {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality drops before each encode, so the first try is 94, then 93, and so on
                // until the output is at most sizeLimit bytes; an exception ends the loop and
                // returns the last bytes produced, or null.
                compress = compress - 1;
                bmp.compress(Bitmap.CompressFormat.JPEG, compress, baos);
                data = baos.toByteArray();
                baos.close();
            } while (data.length > sizeLimit);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (recycle)
            bmp.recycle();
        Log.d(TAG, " compress is: " + compress);
        return data;
    }
}
