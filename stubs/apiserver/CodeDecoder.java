// A stand-in replacement for the app's API server (see ApiServer): the decoding side of the app's
// keyed "authcode" encoding of its request parameters (the single "code" form field).
package apiserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;

final class CodeDecoder {

    private CodeDecoder() {
    }

    /** The decoded parameter string, or null when the code is malformed, expired or fails its check. */
    static String decode(String code, String key) {
        if (code == null || key == null || code.length() < 5) {
            return null;
        }
        String keyMd5 = md5(key);
        String keya = md5(keyMd5.substring(0, 16));
        String keyb = md5(keyMd5.substring(16, 32));
        String keyc = code.substring(0, 4);
        String cryptkey = keya + md5(keya + keyc);

        // A form decoder may have turned '+' into ' '; base64 has no spaces.
        StringBuilder b64 = new StringBuilder(code.substring(4).replace(' ', '+'));
        while (b64.length() % 4 != 0) {
            b64.append('=');
        }
        byte[] data;
        try {
            data = Base64.getDecoder().decode(b64.toString());
        } catch (IllegalArgumentException e) {
            return null;
        }

        int[] box = new int[256];
        for (int i = 0; i < 256; i++) {
            box[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + box[i] + cryptkey.charAt(i % cryptkey.length())) % 256;
            int tmp = box[i];
            box[i] = box[j];
            box[j] = tmp;
        }
        byte[] out = new byte[data.length];
        for (int i = 0, a = 0, j = 0; i < data.length; i++) {
            a = (a + 1) % 256;
            j = (j + box[a]) % 256;
            int tmp = box[a];
            box[a] = box[j];
            box[j] = tmp;
            out[i] = (byte) ((data[i] & 0xff) ^ box[(box[a] + box[j]) % 256]);
        }
        if (out.length < 26) {
            return null;
        }
        String expiry = new String(out, 0, 10, StandardCharsets.ISO_8859_1);
        long expires;
        try {
            expires = Long.parseLong(expiry);
        } catch (NumberFormatException e) {
            return null;
        }
        if (expires != 0 && expires < Instant.now().getEpochSecond()) {
            return null;
        }
        String check = new String(out, 10, 16, StandardCharsets.ISO_8859_1);
        String payload = new String(Arrays.copyOfRange(out, 26, out.length), StandardCharsets.UTF_8);
        if (!md5(payload + keyb).substring(0, 16).equals(check)) {
            return null;
        }
        return payload;
    }

    static String md5(String s) {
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
