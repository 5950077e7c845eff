/*
 * Wrappers that encrypt or decrypt with the key from KeyProvider, building a new AesCipher on each
 * call.
 */
package com.cybozu.kunailite.crypto;

import android.content.Context;

import com.cybozu.kunailite.common.log.Logger;

public final class CryptoUtil {

    /**
     * On any failure, such as the key file not being readable or input that is not valid
     * ciphertext, the error is logged and the input is returned unchanged, so the result may be
     * the unmodified input.
     */
    public static String decrypt(Context context, String encrypted) {
        try {
            String key = KeyProvider.getInstance(context).getKey();
            AesCipher cipher = new AesCipher(key);
            return cipher.decrypt(encrypted);
        } catch (Exception e) {
            Logger.warning(e);
            return encrypted;
        }
    }

    /**
     * Same fallback as decrypt: any failure yields normalString itself.
     */
    public static String encrypt(Context context, String normalString) {
        try {
            String key = KeyProvider.getInstance(context).getKey();
            AesCipher cipher = new AesCipher(key);
            return cipher.encrypt(normalString);
        } catch (Exception e) {
            Logger.warning(e);
            return normalString;
        }
    }

}
