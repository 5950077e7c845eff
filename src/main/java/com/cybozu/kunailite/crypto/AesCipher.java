/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying ciphertext as
 * Base64 text. The password's MD5 digest becomes the key and a fixed IV is used for every call, so
 * a string encrypted with one password decrypts with any AesCipher built from the same password.
 */
package com.cybozu.kunailite.crypto;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 暗号化器/複合器です.
 */
public class AesCipher {

    private static final byte[] ZERO_IV = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private Cipher cipher;
    private SecretKey key;
    private IvParameterSpec iv;

    /**
     * コンストラクタ.
     *
     * @param password パスワード
     */
    public AesCipher(String password) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // MD5 always yields 16 bytes, which SecretKeySpec accepts as a 128-bit AES key; the
        // password bytes use the platform default charset.
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(password.getBytes());

        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        key = new SecretKeySpec(digest, "AES");
        iv = new IvParameterSpec(ZERO_IV);
    }

    public String decrypt(String message) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // The shared Cipher is re-initialized on every call, so one instance can alternate between
        // encrypting and decrypting.
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        // A wrong password or corrupted input typically fails the padding check and throws
        // BadPaddingException.
        byte[] plain = cipher.doFinal(Base64.decode(message, Base64.DEFAULT));
        return new String(plain);
    }

    public String encrypt(String message) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] encrypt = cipher.doFinal(message.getBytes());
        // Base64.DEFAULT inserts line breaks, so the returned text ends with a newline; the decode
        // in decrypt accepts it back.
        return Base64.encodeToString(encrypt, Base64.DEFAULT);
    }
}
