/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters, or null if the
 * algorithm or charset is unavailable.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String str) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder hexString = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Bytes below 0x10 get a leading zero so each byte gives two digits, e.g. 0x0a becomes
            // "0a", not "a".
            if ((b & 0xFF) < 0x10) hexString.append("0");
            hexString.append(Integer.toHexString(b & 0xFF));
        }

        return hexString.toString();
    }
}
