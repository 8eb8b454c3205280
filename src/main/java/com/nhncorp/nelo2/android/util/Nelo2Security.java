/*
 * Turns log text into Base64-encoded AES ciphertext and back, and hashes strings to lowercase hex
 * MD5. encrypt and decrypt are inverses: both build their key from the same static seed string, so
 * text encrypted here decrypts only with that same seed, and decrypt expects the unwrapped Base64
 * that encrypt produces.
 */
package com.nhncorp.nelo2.android.util;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Nelo2Security {
    private static String NELO2_AES_SECURITY_SEED = "YOUR_32_BYTE_AES_KEY_PLACEHOLDER";

    public static String encrypt(String strLog) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        // Key bytes come from the seed in the platform default charset.
        Key key = new SecretKeySpec(NELO2_AES_SECURITY_SEED.getBytes(), "AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] byteLog = cipher.doFinal(strLog.getBytes("UTF-8"));
        return Base64.encodeToString(byteLog, Base64.NO_WRAP);
    }

    public static String decrypt(String newLog) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        Key key = new SecretKeySpec(NELO2_AES_SECURITY_SEED.getBytes(), "AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] byteOriginalLog = cipher.doFinal(Base64.decode(newLog, Base64.NO_WRAP));
        return new String(byteOriginalLog, "UTF-8");
    }

    public static String md5(String s) {
        String CODE = "MD5";

        try {
            MessageDigest digest = java.security.MessageDigest.getInstance(CODE);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF gives the unsigned value, so byte -1 becomes "ff" instead of a
                // negative number; byte 0x0A gives "a", which the loop pads to "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, so the input comes back unhashed.
        return s;
    }
}
