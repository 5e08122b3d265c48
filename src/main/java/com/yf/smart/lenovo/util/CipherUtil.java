/*
 * Offers two string ciphers: AES in CBC mode with PKCS5 padding and a fixed IV, returning Base64
 * text, and a repeating-key XOR over the platform-default byte encoding.
 */
package com.yf.smart.lenovo.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密算法
 */

public class CipherUtil {
	/** 设置加密方式 */
	private static String algorithm = "AES";
	/** 设置算法/'加密模式'/'填充类型' */
	private static String transformation = "AES/CBC/PKCS5Padding";

	/** 设置CBC模式的IV参数 */
	private static String ivValue = "IV_PLACEHOLDER16";

	/** 常用的是 UTF-8 GBK GB2312 iso8859-1 */
	private static String charset = "UTF-8";

	/**
	 * 以加密方式加密明文
	 * 
	 * @param content
	 *            明文
	 * @return
	 */
	public static String encrypt(String content, String key) {
		String result = null;
		// Only 16-character keys are accepted; other lengths give null. A key whose UTF-8 bytes
		// are not a valid AES key size also gives null, because the exception is caught.
		if (key != null && key.length() == 16) {
			try {
				byte[] keyb = key.getBytes(charset);
				SecretKeySpec secretKey = new SecretKeySpec(keyb, algorithm);
				Cipher cipher = Cipher.getInstance(transformation);
				IvParameterSpec iv = new IvParameterSpec(ivValue.getBytes());
				cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
				byte[] contentByte = content.getBytes(charset);
				byte[] encrypted = cipher.doFinal(contentByte);
				// Base64.DEFAULT wraps lines and ends with a newline, so the result contains
				// newline characters.
				result = Base64.encodeToString(encrypted, Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 异或加密算法
	 * 
	 * @param contentStr
	 * @param key
	 * @return
	 */
	public static String xorCipher(String contentStr, String key ){
		byte[] content = contentStr.getBytes();
		byte[] keyb = key.getBytes();
		
		int k = 0;
		for (int i = 0; i < content.length; i++) {
			// Key bytes repeat: with a 3-byte key, content byte i is XORed with key byte i mod 3.
			// Non-empty content needs a non-empty key, or the index goes out of bounds.
			content[i] ^= keyb[k++];
			if (k == keyb.length) {
				k = 0;
			}
		}
		String result = new String(content);
		return result;
	}
}
