/*
 * Wraps one private SharedPreferences file that holds flags and objects stored by reflection.
 * setPreferencesObject writes, in one editor, each non-static String field declared by the
 * object's own class, plus a true mark under the bare prefix. getPreferencesObject checks that
 * mark, builds a fresh instance and reads the same keys back. Fields inherited from a superclass
 * are neither written nor read.
 */
package com.chinamobile.ots.util.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The library's preferences: one named file (by default "OTSSharedPreferences"). An object is
 * kept as its String fields under "<class name>.<field>", with a mark that it is there.
 */
public class OTSSharedPreferencesUtil {
    private static final String DEFAULT_NAME = "OTSSharedPreferences";

    private final SharedPreferences sp;

    public OTSSharedPreferencesUtil(Context context) {
        this(context, DEFAULT_NAME);
    }

    public OTSSharedPreferencesUtil(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean dflt) {
        return sp.getBoolean(key, dflt);
    }

    public void setBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        sp.edit().putBoolean(key, value).apply();
    }

    public void removeKey(String key) {
        sp.edit().remove(key).apply();
    }

    /** Keeps the object's String fields (null as ""). */
    public void setPreferencesObject(Object object) {
        SharedPreferences.Editor editor = sp.edit();
        String prefix = object.getClass().getName() + ".";
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                try {
                    Object value = field.get(object);
                    // A null field is stored as "", so it reads back as "", not null.
                    editor.putString(prefix + field.getName(), value == null ? "" : (String) value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // The mark goes through the same editor, so the fields and the mark are applied together.
        // For a class a.Foo with a field name, the keys are "a.Foo.name" and the mark "a.Foo.".
        editor.putBoolean(prefix, true).apply();
    }

    /** The kept object of the class, or null when none is kept. */
    public <T> T getPreferencesObject(Class<T> type) {
        String prefix = type.getName() + ".";
        if (!sp.getBoolean(prefix, false)) {
            return null;
        }
        try {
            // Needs a no-argument constructor that can be reached from here; otherwise the
            // reflective failure is rethrown as IllegalStateException.
            T object = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    // Replaces any field initializer; a field with no stored key gets "".
                    field.set(object, sp.getString(prefix + field.getName(), ""));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
