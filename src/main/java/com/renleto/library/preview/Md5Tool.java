/*
 * Turns text into its MD5 digest as lowercase hex. The text is encoded as UTF-8 before hashing.
 */
package com.renleto.library.preview;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Tool {

    /**
     * 文本的MD5（32位十六进制）
     */
    public static String hashKey(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Sign 1 makes BigInteger read the 16 bytes as positive. %032x restores leading zeros,
            // so the result always has 32 digits.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
