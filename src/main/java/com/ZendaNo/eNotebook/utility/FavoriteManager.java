/*
 * Stores favourites as one JSON string in a private SharedPreferences file, so every operation
 * loads the whole array, edits it and writes it back. No instance caches anything, so several
 * instances over the same context see the same data. getFavorites turns the stored rows into four
 * columns for the adapter, and removal matches an entry by its serialized text.
 */
package com.ZendaNo.eNotebook.utility;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Arrays;

/**
 * Keeps the favourite PDFs in SharedPreferences, in the order added, as one JSON array of
 * [title, url, uniqueId, password] entries.
 */
public class FavoriteManager {
    /**
     * Used both as the name of the preferences file and as the key of the single stored string.
     */
    private static final String KEY = "favorites";
    private final SharedPreferences preferences;

    public FavoriteManager(Context context) {
        preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }

    /**
     * The titles, urls, uniqueIds and passwords of the favourites, in the order added.
     */
    public String[][] getFavorites() {
        JSONArray favorites = load();
        // Four rows of equal length n. With two favourites, columns[2] is {uniqueId of the first,
        // uniqueId of the second}. An empty store gives four empty arrays.
        String[][] columns = new String[4][favorites.length()];
        for (int i = 0; i < favorites.length(); i++) {
            for (int column = 0; column < 4; column++) {
                // optString gives an empty string when an entry has fewer than four values.
                columns[column][i] = favorites.optJSONArray(i).optString(column);
            }
        }
        return columns;
    }

    public void addFavorite(String title, String url, String uniqueId, String password) {
        JSONArray favorites = load();
        favorites.put(new JSONArray(Arrays.asList(title, url, uniqueId, password)));
        save(favorites);
    }

    /**
     * Forgets the first favourite that has all four values.
     */
    public void removeFavorite(String title, String url, String uniqueId, String password) {
        JSONArray favorites = load();
        // Builds the entry exactly as addFavorite does and compares serialized text, so only an
        // entry matching all four strings is removed; if there are duplicates, only the first one
        // goes.
        String removed = new JSONArray(Arrays.asList(title, url, uniqueId, password)).toString();
        for (int i = 0; i < favorites.length(); i++) {
            if (favorites.optJSONArray(i).toString().equals(removed)) {
                favorites.remove(i);
                save(favorites);
                return;
            }
        }
    }

    public void clearFavorites() {
        // Removes the key instead of writing [], which load treats the same way.
        preferences.edit().remove(KEY).apply();
    }

    private JSONArray load() {
        try {
            // The "[]" default turns a missing key into an empty list.
            return new JSONArray(preferences.getString(KEY, "[]"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void save(JSONArray favorites) {
        // apply writes to disk asynchronously, but later reads through the same SharedPreferences
        // already see the new value.
        preferences.edit().putString(KEY, favorites.toString()).apply();
    }
}
