/*
 * Encodes a string under a key into a reversible text form. Subkeys come from MD5 hashes of the
 * key, plus a 4-character part taken from a hash of System.nanoTime(), so the same input encodes
 * differently on each call. The bytes are XORed with an RC4-style keystream, and the result is
 * those 4 characters followed by Base64.
 */
package net.taltaria.lottery.utils.http;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The keyed, reversible "authcode" encoding of the request parameters (4-character random key
 * part, no expiry). The server decodes with the same key.
 */
public class Authcode {

    public static String Encode(String source, String key) {
        String keyMd5 = md5(key);
        String keya = md5(keyMd5.substring(0, 16));
        String keyb = md5(keyMd5.substring(16, 32));
        // substring(28) of a 32-character hex digest leaves 4 characters. They lead the output so
        // the decoder can rebuild cryptkey.
        String keyc = md5(String.valueOf(System.nanoTime())).substring(28);
        // cryptkey is 64 hex characters, so the schedule below cycles over them with i % 64.
        String cryptkey = keya + md5(keya + keyc);

        // The plaintext is ten '0' characters, then 16 hex characters of md5(source + keyb) as a
        // check value, then the source, all in UTF-8.
        byte[] plain = ("0000000000" + md5(source + keyb).substring(0, 16) + source).getBytes(StandardCharsets.UTF_8);

        int[] box = new int[256];
        for (int i = 0; i < 256; i++) {
            box[i] = i;
        }
        // RC4 key schedule: the 256-entry box is permuted by cryptkey's character codes.
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + box[i] + cryptkey.charAt(i % cryptkey.length())) % 256;
            int tmp = box[i];
            box[i] = box[j];
            box[j] = tmp;
        }
        byte[] out = new byte[plain.length];
        // Each plaintext byte is XORed with the next keystream byte as the box keeps swapping.
        for (int i = 0, a = 0, j = 0; i < plain.length; i++) {
            a = (a + 1) % 256;
            j = (j + box[a]) % 256;
            int tmp = box[a];
            box[a] = box[j];
            box[j] = tmp;
            out[i] = (byte) ((plain[i] & 0xff) ^ box[(box[a] + box[j]) % 256]);
        }
        return keyc + Base64.encodeToString(out, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Returns the 32-character lowercase hex form of the 16-byte MD5 digest.
     */
    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
