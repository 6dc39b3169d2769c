/*
 * Stand-in for the maker's com.obrobex.simplecache.CachedPreferences (no registry serves it): a
 * SharedPreferences that reads from an in-memory copy of the store it wraps. Its own edits, and
 * changes reported by any store it listens to, drop the copy.
 */
package com.obrobex.simplecache;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class CachedPreferences implements SharedPreferences, SharedPreferences.OnSharedPreferenceChangeListener {

    private final SharedPreferences preferences;
    // a copy of the store, read again after a change; the store holds no null values, so a null
    // from it means the key is absent
    private Map<String, ?> values;

    public CachedPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    private synchronized Map<String, ?> values() {
        if (values == null) {
            values = preferences.getAll();
        }
        return values;
    }

    private synchronized void invalidate() {
        values = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        invalidate();
    }

    @Override
    public Map<String, ?> getAll() {
        return values();
    }

    @Override
    public String getString(String key, String defValue) {
        Object value = values().get(key);
        return value != null ? (String) value : defValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        Object value = values().get(key);
        return value != null ? (Set<String>) value : defValues;
    }

    @Override
    public int getInt(String key, int defValue) {
        Object value = values().get(key);
        return value != null ? (Integer) value : defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        Object value = values().get(key);
        return value != null ? (Long) value : defValue;
    }

    @Override
    public float getFloat(String key, float defValue) {
        Object value = values().get(key);
        return value != null ? (Float) value : defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Object value = values().get(key);
        return value != null ? (Boolean) value : defValue;
    }

    @Override
    public boolean contains(String key) {
        return values().containsKey(key);
    }

    @Override
    public Editor edit() {
        final Editor editor = preferences.edit();
        return new Editor() {
            public Editor putString(String key, String value) { editor.putString(key, value); return this; }
            public Editor putStringSet(String key, Set<String> values) { editor.putStringSet(key, values); return this; }
            public Editor putInt(String key, int value) { editor.putInt(key, value); return this; }
            public Editor putLong(String key, long value) { editor.putLong(key, value); return this; }
            public Editor putFloat(String key, float value) { editor.putFloat(key, value); return this; }
            public Editor putBoolean(String key, boolean value) { editor.putBoolean(key, value); return this; }
            public Editor remove(String key) { editor.remove(key); return this; }
            public Editor clear() { editor.clear(); return this; }

            public boolean commit() {
                boolean done = editor.commit();
                invalidate();
                return done;
            }

            public void apply() {
                editor.apply();
                invalidate();
            }
        };
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
