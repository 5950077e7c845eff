/*
 * Derives one process-wide key string for CryptoUtil from a random seed kept in a file, so the
 * same key is produced across launches. The first getInstance call reads the seed file, or creates
 * it with 8 random bytes, and builds the key; later calls return the cached instance and ignore
 * their Context. The key is the SHA-1 hex of a string built from createBuilder, the hash code of
 * the seed's SHA-1 hex, and a fixed suffix. Replacing or deleting the seed file changes the key,
 * so strings encrypted before can no longer be decrypted.
 */
package com.cybozu.kunailite.crypto;

import android.content.Context;

import com.cybozu.kunailite.common.log.Logger;

import helper.ApiParameterWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

final class KeyProvider {

    private static KeyProvider instance;

    private String key;

    /**
     * The seed file is located from the parent of the app's files directory and the name excyb.se;
     * bytes ends up holding the seed from whichever branch runs.
     */
    private KeyProvider(Context context) throws IOException, NoSuchAlgorithmException {
        StringBuilder sb = ApiParameterWriter.createBuilder("KEY_PREFIX_PLACEHOLDER");

        //ファイルのアドレスを生成
        StringBuilder sb2 = new StringBuilder();
        sb2.append(context.getFilesDir().getParentFile().getAbsoluteFile());
        File file = new File(ApiParameterWriter.join(sb2, File.separator, "excyb.se"));

        //ファイルにバイナリを格納
        byte[] bytes;
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        try {
            // If the path exists but is not a regular file, opening the output stream throws and
            // getInstance fails.
            if (!file.exists() || !file.isFile()) {
                bytes = new byte[8];
                new SecureRandom().nextBytes(bytes);
                bos = new BufferedOutputStream(new FileOutputStream(file));
                bos.write(bytes);
                bos.close();
            } else {
                // Reads the whole file in 1024-byte chunks, so a seed of any length is accepted,
                // not only 8 bytes.
                bis = new BufferedInputStream(new FileInputStream(file));
                baos = new ByteArrayOutputStream(1024);

                byte[] buf = new byte[1024];
                while (true) {
                    int line = bis.read(buf);
                    if (line == -1) {
                        break;
                    }
                    baos.write(buf, 0, line);
                }
                bytes = baos.toByteArray();
            }
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    Logger.warning(e);
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    Logger.warning(e);
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    Logger.warning(e);
                }
            }
        }

        // derive the key from the stored device seed
        sb.append(sha1Hex(new String(bytes)).hashCode());
        // The seed digest was appended as its decimal String.hashCode, which may carry a leading
        // minus sign, before this suffix.
        sb.append("KEY_SUFFIX_PLACEHOLDER");
        // The final key is 40 lowercase hex characters; AesCipher later reduces it to 16 bytes
        // with MD5.
        key = sha1Hex(sb.toString());
    }


    /**
     * Lazy init under the class lock, so concurrent first callers build only one instance; if the
     * constructor throws, instance stays null and the next call retries.
     */
    static KeyProvider getInstance(Context context) throws IOException, NoSuchAlgorithmException {
        synchronized (KeyProvider.class) {
            if (instance == null) {
                instance = new KeyProvider(context);
            }
        }
        return instance;
    }

    String getKey() {
        return key;
    }


    /**
     * Returns the SHA-1 of str's ISO-8859-1 bytes as 40 lowercase hex characters.
     */
    private static String sha1Hex(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {

        MessageDigest instance = MessageDigest.getInstance("SHA-1");

        byte[] strB = str.getBytes("iso-8859-1");
        // ISO-8859-1 encodes each char as exactly one byte, so str.length() equals strB.length and
        // the whole array is hashed.
        instance.update(strB, 0, str.length());
        byte[] digest = instance.digest();

        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            int cnt = 0;
            int value = 0;
            int offset = b;

            do {
                // cnt 0 takes the high nibble (shift 4) and cnt 1 the low nibble (shift 0); the
                // mask keeps 0..15 even for negative bytes, so byte -1 gives 15 twice.
                value = 0xf & (offset >>> (1 - cnt) * 4);
                // 48 is '0'; values 10..15 add 39 more to reach 'a'..'f', so byte 0x3c becomes
                // "3c".
                sb.append((char) (48 + ((value < 0) || (value > 9) ? 39 : 0) + value));
            } while (++cnt <= 1);
        }
        return sb.toString();
    }
}
