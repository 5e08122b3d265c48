/*
 * Base for JSON beans: toString and fromJson both use CustomGson's lenient number parsing.
 */
package com.yf.smart.lenovo.data;

/**
 * Json Object Bean
 */
public abstract class IsGson {
	@Override
	public String toString() {
		return CustomGson.obtain().toJson(this);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return CustomGson.obtain().fromJson(json, clazz);
	}
}
