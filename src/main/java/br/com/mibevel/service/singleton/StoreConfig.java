/*
 * Holds the store configuration in use in static fields and answers typed lookups against its
 * key/value list. updateConfig stores a StorePreference and parses its navigation menu once. Every
 * getter, static or called on INSTANCE, then reads that same shared state, so before the first
 * updateConfig the answers are null, false or empty. All lookups go through getValue, which
 * matches the enum constant's name against each item's key and treats a JSON null like a missing
 * key.
 */
package br.com.mibevel.service.singleton;

import android.content.Context;

import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.enumeration.DisplayEnum;
import br.com.mibevel.provider.model.ConfigurationItem;
import br.com.mibevel.provider.model.ConfigurationSalesChannels;
import br.com.mibevel.provider.model.Contact;
import br.com.mibevel.provider.model.CustomMenu;
import br.com.mibevel.provider.model.CustomPage;
import br.com.mibevel.provider.model.DTOStorePreferenceData;
import br.com.mibevel.provider.model.StorePreference;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The store configuration in use (StorePreference from /storepreference/config). A missing key
 * reads as false, null or an empty menu.
 */
public class StoreConfig {
    public static final StoreConfig INSTANCE = new StoreConfig();
    private static final Gson gson = new Gson();
    /**
     * Replaced as a whole by updateConfig and read by every caller.
     */
    private static StorePreference storePreference;
    private static CustomMenu navigationMenu;

    @Deprecated
    public static StoreConfig getInstance(Context context) {
        return INSTANCE;
    }

    public static void updateConfig(StorePreference preference) {
        storePreference = preference;
        // Calls preference.getConfiguration(), so preference must not be null. The menu is parsed
        // here once, so getNavigationMenu() needs no JSON work on each call.
        navigationMenu = getNavigationMenu(preference.getConfiguration());
    }

    public static CustomMenu getNavigationMenu(List<ConfigurationItem> configuration) {
        JsonElement value = getValue(configuration, ConfigurationEnum.navigationMenu.name());
        return value == null ? null : gson.fromJson(value, CustomMenu.class);
    }

    public CustomMenu getNavigationMenu() {
        // An empty CustomMenu instead of null lets callers use the menu without a null check.
        return navigationMenu == null ? new CustomMenu() : navigationMenu;
    }

    public static List<Contact> getContacts() {
        return storePreference == null ? null : storePreference.getContacts();
    }

    /**
     * The store's web pages (customPages), which CustomPageActivity shows by id.
     */
    public List<CustomPage> getCustomPages() {
        JsonElement value = getConfiguration(ConfigurationEnum.customPages);
        // The anonymous TypeToken keeps the generic type, so Gson builds CustomPage objects rather
        // than maps. A missing key gives a new empty list.
        return value == null ? new ArrayList<>() : gson.fromJson(value, new TypeToken<List<CustomPage>>() { }.getType());
    }

    public static String getStoreName() {
        return storePreference == null || storePreference.getGlobal() == null ? null : storePreference.getGlobal().getStoreName();
    }

    public static DTOStorePreferenceData getStorePreferenceData() {
        return storePreference == null ? null : storePreference.getData();
    }

    public static JsonElement getConfiguration(ConfigurationEnum key) {
        return getValue(storePreference == null ? null : storePreference.getConfiguration(), key.name());
    }

    public static boolean getBoolean(ConfigurationEnum key) {
        JsonElement value = getConfiguration(key);
        // Only a primitive can give true: the JSON boolean true, or the text "true" in any letter
        // case. The values 1 and "yes", objects and arrays all give false.
        return value != null && value.isJsonPrimitive() && Boolean.parseBoolean(value.getAsString());
    }

    public static String getString(ConfigurationEnum key) {
        JsonElement value = getConfiguration(key);
        // A primitive comes back as its text, so the number 5 becomes "5". An object or array
        // comes back as its JSON text, for example {"a":1}.
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public static String getKey(ConfigurationEnum key) {
        return getString(key);
    }

    public static JsonObject getJson(ConfigurationEnum key) {
        return getJson(key.name());
    }

    /**
     * A value given as a JSON text is read as the object it holds.
     */
    public static JsonObject getJson(String key) {
        JsonElement value = getValue(storePreference == null ? null : storePreference.getConfiguration(), key);
        if (value != null && value.isJsonPrimitive()) {
            try {
                // A string holding "{\"a\":1}" is parsed into that object. A number primitive
                // parses back to a primitive and ends as null below.
                value = JsonParser.parseString(value.getAsString());
            } catch (JsonParseException e) {
                // Text that is not valid JSON gives null instead of an exception.
                return null;
            }
        }
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    public static Object getObjectAny(ConfigurationEnum key) {
        JsonElement value = getConfiguration(key);
        return value == null ? null : gson.fromJson(value, Object.class);
    }

    public static ConfigurationSalesChannels getConfigurationSalesChannels(ConfigurationEnum key) {
        JsonElement value = getConfiguration(key);
        return value == null ? null : gson.fromJson(value, ConfigurationSalesChannels.class);
    }

    public boolean getConfigurationBoolean(ConfigurationEnum key) {
        return getBoolean(key);
    }

    public String getConfigurationString(ConfigurationEnum key) {
        return getString(key);
    }

    public DisplayEnum getConfigurationDisplayType() {
        // Any value that getBoolean does not read as true, a missing key included, gives List.
        return getBoolean(ConfigurationEnum.hasGridCategoryLayout) ? DisplayEnum.Grid : DisplayEnum.List;
    }

    private static JsonElement getValue(List<ConfigurationItem> configuration, String key) {
        if (configuration != null) {
            for (ConfigurationItem item : configuration) {
                // The first item with the key wins, and later duplicates are never reached. The
                // item's key may be null, because key is the receiver of equals.
                if (key.equals(item.getKey())) {
                    return item.getValue() == null || item.getValue().isJsonNull() ? null : item.getValue();
                }
            }
        }
        return null;
    }
}
