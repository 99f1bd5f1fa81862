/*
 * Provides a LiveData list that saves itself as JSON in SharedPreferences under a fixed key. The
 * constructor restores the stored JSON, or an empty list when nothing is stored. Every setValue,
 * including the ones made by add and by clear(true), notifies observers and then writes the whole
 * list back with apply.
 */
package com.ralnezo.sdk.repo;

import android.content.SharedPreferences;

import androidx.lifecycle.MediatorLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Objects;

// List LiveData whose value is stored as JSON in SharedPreferences under the given key
public class PersistedList<T> extends MediatorLiveData<ArrayList<T>> {
    public final SharedPreferences preferences;
    public final String key;

    public PersistedList(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;

        // T is a type variable here, so Gson resolves each element from its JSON form. A stored
        // list of strings loads back as strings.
        ArrayList<T> list = new Gson().fromJson(preferences.getString(key, null), new TypeToken<ArrayList<T>>() {
        }.getType());
        setValue(list == null ? new ArrayList<>() : list);
    }

    public void add(T value) {
        ArrayList<T> arrayList = getValue();
        Objects.requireNonNull(arrayList);
        // Duplicates are ignored without writing. A new value is added to the same list object,
        // and setValue then persists it.
        if(!arrayList.contains(value)) {
            arrayList.add(value);
            setValue(arrayList);
        }
    }

    @Override
    public void setValue(ArrayList<T> value) {
        super.setValue(value);
        preferences.edit().putString(key, new Gson().toJson(value)).apply();
    }

    public void clear(boolean handleClear) {
        ArrayList<T> arrayList = getValue();
        Objects.requireNonNull(arrayList);
        arrayList.clear();
        // With false, the list empties in memory only: observers are not told, and the stored JSON
        // keeps its old entries until the next setValue.
        if(handleClear)
            setValue(arrayList);
    }
}
