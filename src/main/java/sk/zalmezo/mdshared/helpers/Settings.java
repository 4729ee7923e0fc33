package sk.zalmezo.mdshared.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.properties.Property;

/**
 * Settings kept in the app's SharedPreferences: one preferences file a settings class, each
 * Property field stored under its own name. Subclasses call load() at the end of their
 * constructor, once their fields hold the defaults.
 */
public abstract class Settings {

    private SharedPreferences getPreferences() {
        return ApplicationFramework.getApplication().getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    protected void load() {
        SharedPreferences preferences = getPreferences();
        for (Property<Object> property : getProperties()) {
            Object value = property.getValue();
            if (!preferences.contains(property.getName())) continue;
            if (value instanceof Boolean) property.setValue(preferences.getBoolean(property.getName(), (Boolean) value));
            else if (value instanceof Integer) property.setValue(preferences.getInt(property.getName(), (Integer) value));
            else if (value instanceof Long) property.setValue(preferences.getLong(property.getName(), (Long) value));
            else property.setValue(preferences.getString(property.getName(), (String) value));
        }
    }

    public void save() {
        SharedPreferences.Editor editor = getPreferences().edit();
        for (Property<Object> property : getProperties()) {
            Object value = property.getValue();
            if (value instanceof Boolean) editor.putBoolean(property.getName(), (Boolean) value);
            else if (value instanceof Integer) editor.putInt(property.getName(), (Integer) value);
            else if (value instanceof Long) editor.putLong(property.getName(), (Long) value);
            else editor.putString(property.getName(), (String) value);
        }
        editor.commit();
    }

    @SuppressWarnings("unchecked")
    private List<Property<Object>> getProperties() {
        List<Property<Object>> properties = new ArrayList<>();
        for (Class<?> c = getClass(); c != Settings.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Property.class.isAssignableFrom(field.getType())) continue;
                try {
                    field.setAccessible(true);
                    properties.add((Property<Object>) field.get(this));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return properties;
    }
}
