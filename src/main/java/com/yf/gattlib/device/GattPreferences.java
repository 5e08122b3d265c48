/*
 * Wraps the private SharedPreferences file "gattlib" behind typed getters and setters. Every
 * setter opens its own editor and applies it, so each value is visible to reads at once while the
 * disk write happens in the background. Objects are layered: getObject decodes what getBytes
 * returns, which decodes the Base64 string from getString, and putObject reverses this. The put
 * overloads forward to the typed setters, except the long one, which writes directly.
 */
package com.yf.gattlib.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The library's settings, kept in one SharedPreferences file. Byte arrays and objects are stored
 * as Base64 strings.
 */
public class GattPreferences {

    private final SharedPreferences prefs;

    public GattPreferences(Context context) {
        prefs = context.getSharedPreferences("gattlib", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public byte[] getBytes(String key) {
        String s = prefs.getString(key, null);
        // A missing key gives null, not an empty array; a stored string that is not valid Base64
        // makes Base64.decode throw IllegalArgumentException.
        return s == null ? null : Base64.decode(s, Base64.NO_WRAP);
    }

    public Object getObject(String key) {
        byte[] data = getBytes(key);
        if (data == null) {
            return null;
        }
        // The stream is closed on every path; a read or class lookup failure returns null, the
        // same as a missing key, so callers cannot tell the two apart.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public void putInt(String key, int value) {
        // Each put is its own apply, so several puts in a row are not one atomic change.
        prefs.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBytes(String key, byte[] value) {
        // A null array stores a null string, which SharedPreferences treats as removing the key,
        // so getBytes then returns null.
        putString(key, value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP));
    }

    public void putObject(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            // If serialization fails, nothing is written and the previous value under the key
            // stays.
            return;
        }
        putBytes(key, bytes.toByteArray());
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    /**
     * No typed long setter exists, so this overload writes the long itself; getLong reads it back.
     */
    public void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void put(String key, byte[] value) {
        putBytes(key, value);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
