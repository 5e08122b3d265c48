/*
 * Computes MD5 digests and renders them as 32 lowercase hex characters. Strings are hashed from
 * their UTF-8 bytes and files from a stream read in chunks. checkMd5 compares a file's digest with
 * an expected hex text and turns any read error into false.
 */
package com.yf.smart.lenovo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as lowercase hex, of a string (its UTF-8 bytes) or of a file.
 */
public class Md5Util {

    public static String md5(String text) {
        MessageDigest digest = newDigest();
        digest.update(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return toHex(digest.digest());
    }

    public static String getFileMd5(File file) throws IOException {
        MessageDigest digest = newDigest();
        try (InputStream in = new FileInputStream(file)) {
            // Reads in 8 KB chunks, so a large file is never held in memory whole; an empty file
            // yields the digest of no bytes.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        }
        return toHex(digest.digest());
    }

    /**
     * True when the file can be read and its MD5 equals md5, in either case.
     */
    public static boolean checkMd5(File file, String md5) {
        try {
            // A null md5 compares unequal and gives false, as does a file that cannot be opened or
            // read.
            return getFileMd5(file).equalsIgnoreCase(md5);
        } catch (IOException e) {
            return false;
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking turns the signed byte into 0..255 and %02x pads it to two digits: byte -1
            // becomes 255, written "ff", and 10 becomes "0a".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
