package com.base.track.storage.presistent.interfaces;

/**
 * Converts a persisted value to and from the string stored in SharedPreferences.
 */
public interface PersistentSerializer<T> {

    /**
     * Loads an instance of object T previously saved in serialized form.
     */
    T load(String value);

    /**
     * Serializes an instance of object T to a string to be saved in persistent storage.
     */
    String save(T item);

    /**
     * Creates a new instance of object T, to be used in the absence of any previously saved data.
     */
    T create();
}
