/*
 * Keeps downloaded store data across app starts as Gson JSON strings in the preferences from
 * MibevelConfig, one key per kind of data, all going through the read and write helpers. The
 * favorites list also has a save time under its own key, which needUpdate compares with the clock
 * to decide whether the server list must be fetched again. Each call reads or writes the
 * preferences directly, so separate Cache objects see the same data.
 */
package br.com.mibevel.service.singleton;


import br.com.mibevel.provider.model.CategoryTree;
import br.com.mibevel.provider.model.Favorite;
import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.provider.model.StorePreference;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloaded data kept across starts, as JSON in the app's preferences. FAVORITES needs an update
 * when the server's list was not read in the last hour.
 */
public class Cache {
    private static final String STORE_PREFERENCE = "CacheStorePreference";
    private static final String THEME = "CacheTheme";
    private static final String FAVORITES = "CacheFavorites";
    private static final String CATEGORY = "CacheCategory";
    private static final String UPDATED_AT = "CacheUpdatedAt_";
    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long FAVORITES_VALIDITY = 60 * 60 * 1000;
    private final Gson gson = new Gson();

    /**
     * The constant's name forms the time key, so FAVORITES keeps its age under
     * "CacheUpdatedAt_FAVORITES".
     */
    public enum CacheType { FAVORITES }

    public static class Favorites {
        private List<Favorite> favorites;

        public Favorites(List<? extends Favorite> favorites) {
            // A null list stays null.
            this.favorites = favorites == null ? null : new ArrayList<>(favorites);
        }

        public List<Favorite> getFavorites() {
            return favorites;
        }

        public void setFavorites(List<Favorite> favorites) {
            this.favorites = favorites;
        }
    }

    public StorePreference getStorePreference() {
        return read(STORE_PREFERENCE, StorePreference.class);
    }

    public void saveStorePreference(StorePreference storePreference) {
        write(STORE_PREFERENCE, storePreference);
    }

    public MibevelTheme getTheme() {
        return read(THEME, MibevelTheme.class);
    }

    public void saveTheme(MibevelTheme theme) {
        write(THEME, theme);
    }

    public CategoryTree getCategory() {
        return read(CATEGORY, CategoryTree.class);
    }

    public void saveCategory(CategoryTree categoryTree) {
        write(CATEGORY, categoryTree);
    }

    public Favorites getFavorites() {
        return read(FAVORITES, Favorites.class);
    }

    /**
     * online is true for a local change, false for the list read from the server, which renews
     * the cache's age.
     */
    public void saveFavorites(Favorites favorites, boolean online) {
        write(FAVORITES, favorites);
        // Only the server's list (online false) stamps the save time. A local change rewrites the
        // data but keeps the old age, so needUpdate still counts from the last server read.
        if (!online) {
            MibevelConfig.getInstance().getPreferences().edit().putLong(UPDATED_AT + CacheType.FAVORITES, System.currentTimeMillis()).apply();
        }
    }

    public boolean needUpdate(CacheType type) {
        // With no stored time the default 0 makes the difference the whole clock value, so a
        // never-fetched list needs an update. The test is strict: if the list was saved at
        // 10:00:00.000, then at 10:59 the difference is 3,540,000 and the result is false. At
        // exactly one hour it is still false.
        return System.currentTimeMillis() - MibevelConfig.getInstance().getPreferences().getLong(UPDATED_AT + type, 0) > FAVORITES_VALIDITY;
    }

    private <T> T read(String key, Class<T> type) {
        String json = MibevelConfig.getInstance().getPreferences().getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    private void write(String key, Object value) {
        // Android's SharedPreferences editor treats a null string as removing the key, so read
        // then returns null.
        MibevelConfig.getInstance().getPreferences().edit().putString(key, value == null ? null : gson.toJson(value)).apply();
    }
}
