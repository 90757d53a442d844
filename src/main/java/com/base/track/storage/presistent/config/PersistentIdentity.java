/*
 * Caches one value of type T that lives as a string under a single SharedPreferences key,
 * converting between the two through a PersistentSerializer. get loads lazily on first use,
 * blocking on the preferences future, and commit updates the cache and writes the value back. Both
 * lock on the future object, so identities built on the same future take turns reaching the
 * preferences.
 */
package com.base.track.storage.presistent.config;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.base.track.storage.presistent.interfaces.PersistentSerializer;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

@SuppressLint("CommitPrefEdits")
public abstract class PersistentIdentity<T> {

    private final Future<SharedPreferences> loadStoredPreferences;
    private final PersistentSerializer serializer;
    private final String persistentKey;

    /**
     * Cached value; while it is null, including when create itself returns null, each get reads
     * storage again.
     */
    private T item;

    public PersistentIdentity(Future<SharedPreferences> storedPreferences, String persistentKey, PersistentSerializer<T> serializer){
        this.loadStoredPreferences = storedPreferences;
        this.serializer = serializer;
        this.persistentKey = persistentKey;
    }

    public T get() {
        String rawItem = null;
        if (item == null) {
            synchronized (loadStoredPreferences) {
                try {
                    // Blocks until the preferences are loaded; if loading failed or the thread was
                    // interrupted, rawItem stays null and the create default is used.
                    SharedPreferences preferences = loadStoredPreferences.get();
                    if (preferences != null) {
                        rawItem = preferences.getString(persistentKey, null);
                    }
                } catch (ExecutionException e) {
                } catch (InterruptedException e) {
                }

                if (rawItem == null) {
                    item = (T) serializer.create();
                } else {
                    item = (T) serializer.load(rawItem);
                }
            }
        }
        return item;
    }

    public void commit(T item) {
        // The cache is updated before storage is reached, so get sees the new value even when the
        // preferences are unavailable and the write is skipped.
        this.item = item;
        synchronized (loadStoredPreferences) {
            SharedPreferences storedPreferences = null;
            try {
                storedPreferences = loadStoredPreferences.get();
            } catch (ExecutionException e) {
            } catch (InterruptedException e) {
            }
            if (storedPreferences == null) {
                return;
            }
            SharedPreferences.Editor editor = storedPreferences.edit();
            if (this.item == null) {
                this.item = (T)serializer.create();
            }
            // Android treats putString with a null value as removing the key, which is what
            // happens when save returns null.
            editor.putString(persistentKey, serializer.save(this.item));
            editor.apply();
        }
    }
}
