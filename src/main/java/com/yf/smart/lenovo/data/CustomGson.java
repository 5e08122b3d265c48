/*
 * Builds Gson instances that parse numeric primitives leniently: each number field is read as a
 * string and parsed, and text that is not a valid number of the target type becomes zero instead
 * of failing the whole document. Every call to obtain creates a fresh builder and Gson with the
 * six adapters registered.
 */
package com.yf.smart.lenovo.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class CustomGson {

	/**
	 * Reading the element as a string accepts both JSON numbers and quoted numbers such as "3.5";
	 * text like "abc" or "" makes parseDouble throw and yields 0.
	 */
	private static final JsonDeserializer<Double> myDouble = new JsonDeserializer<Double>() {
		@Override
		public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			try {
				return Double.parseDouble(json.getAsString());
			} catch (NumberFormatException e) {
				return 0d;
			}
		}
	};

	private static final JsonDeserializer<Long> myLong = new JsonDeserializer<Long>() {
		@Override
		public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			try {
				return Long.parseLong(json.getAsString());
			} catch (NumberFormatException e) {
				return 0L;
			}
		}
	};

	/**
	 * parseInt rejects fractional or exponent text, so "12.5" or "1e3" in an int field becomes 0
	 * rather than 12 or 1000; the long, short and byte adapters behave the same way, and an
	 * out-of-range value such as "300" for a byte also yields 0.
	 */
	private static final JsonDeserializer<Integer> myInt = new JsonDeserializer<Integer>() {
		@Override
		public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			try {
				return Integer.parseInt(json.getAsString());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	};
	private static final JsonDeserializer<Byte> myByte = new JsonDeserializer<Byte>() {
		@Override
		public Byte deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			try {
				return Byte.parseByte(json.getAsString());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	};
	private static final JsonDeserializer<Short> myShort = new JsonDeserializer<Short>() {
		@Override
		public Short deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			try {
				return Short.parseShort(json.getAsString());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	};
	private static final JsonDeserializer<Float> myFloat = new JsonDeserializer<Float>() {
		@Override
		public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			try {
				return Float.parseFloat(json.getAsString());
			} catch (NumberFormatException e) {
				return 0f;
			}
		}
	};


	public static Gson obtain() {
		// Adapters are registered for the primitive classes only, so fields declared as boxed
		// types such as Double or Integer keep Gson's default parsing.
		GsonBuilder gsonBuilder = new GsonBuilder();
		// register the type adapters after creating the builder object
		gsonBuilder.registerTypeAdapter(double.class, myDouble);
		gsonBuilder.registerTypeAdapter(long.class, myLong);
		gsonBuilder.registerTypeAdapter(int.class, myInt);
		gsonBuilder.registerTypeAdapter(short.class, myShort);
		gsonBuilder.registerTypeAdapter(float.class, myFloat);
		gsonBuilder.registerTypeAdapter(byte.class, myByte);

		return gsonBuilder.create();
	}
}
