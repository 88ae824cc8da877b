package com.zenrito.satxbs.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESUtils {
    /** DES/CBC/PKCS5Padding with the 8-byte key also as IV, as Base64 (DEFAULT, ends with a newline). */
    public static String encryptDES(String text, String key) throws Exception {
        // The key must be at least 8 UTF-8 bytes. DESKeySpec and the IV both use only the first 8,
        // and a shorter key throws.
        byte[] keyBytes = key.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(keyBytes, 0, 8));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.DEFAULT);
    }
}
