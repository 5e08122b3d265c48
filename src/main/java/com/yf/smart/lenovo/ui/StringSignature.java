/*
 * Glide cache key whose identity is a non-null string: equal strings give equal keys, equal hash
 * codes and the same disk cache digest input.
 */
package com.yf.smart.lenovo.ui;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * A simple cache key implementation built from a string signature.
 */
public class StringSignature implements Key {
	private final String signature;

	public StringSignature(String signature) {
		if (null == signature) {
			throw new NullPointerException("Signature cannot be null!");
		}
		this.signature = signature;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		StringSignature that = (StringSignature) o;
		return signature.equals(that.signature);
	}

	@Override
	public int hashCode() {
		return signature.hashCode();
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		try {
			// Feeds the UTF-8 bytes into the digest. UTF-8 is a required charset on every Java
			// platform, so the catch is not expected to run.
			messageDigest.update(signature.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "StringSignature{" +
				"signature='" + signature + '\'' +
				'}';
	}
}
