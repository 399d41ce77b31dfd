/*
 * Two string sets in the shared preferences held by MibevelConfig store the e-mails and the UTMs,
 * one set per key. Every write reads the stored set, copies it, changes the copy and stores it
 * back with apply. The UTM reads sort a copy of the set. The filtered read is built on the sorted
 * one, so its result keeps that order.
 */
package br.com.mibevel.base.utils;

import android.content.Context;

import br.com.mibevel.service.singleton.MibevelConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The e-mails logged in with and the seller UTMs used on this device, kept in the app's
 * preferences; UTMs are listed in alphabetical order.
 */
public class MibevelAccountManager {
    private static final String EMAILS = "MibevelAccountManagerEmails";
    private static final String UTMS = "MibevelAccountManagerUtms";

    public MibevelAccountManager(Context context) {
    }

    public void addEmail(String email) {
        add(EMAILS, email);
    }

    public void addUtm(String utm) {
        add(UTMS, utm);
    }

    /**
     * Returns false when the UTM wasn't stored. The set is written back either way.
     */
    public boolean removeUtm(String utm) {
        Set<String> utms = new HashSet<>(MibevelConfig.getInstance().getPreferences().getStringSet(UTMS, new HashSet<>()));
        boolean removed = utms.remove(utm);
        MibevelConfig.getInstance().getPreferences().edit().putStringSet(UTMS, utms).apply();
        return removed;
    }

    public List<String> getAllUtms() {
        // TreeSet uses the natural String order, which is case-sensitive: "b", "A" and "a" come
        // out as "A", "a", "b".
        return new ArrayList<>(new TreeSet<>(MibevelConfig.getInstance().getPreferences().getStringSet(UTMS, new HashSet<>())));
    }

    /**
     * The UTMs that contain the filter, ignoring case.
     */
    public List<String> getAllUtms(String filter) {
        List<String> utms = new ArrayList<>();
        for (String utm : getAllUtms()) {
            // An empty filter matches every UTM. A null filter throws a NullPointerException at
            // toLowerCase.
            if (utm.toLowerCase().contains(filter.toLowerCase())) {
                utms.add(utm);
            }
        }
        return utms;
    }

    private void add(String key, String value) {
        // The set from getStringSet must not be changed in place, so the value is added to a copy.
        // Adding a value already stored leaves the set as it was.
        Set<String> values = new HashSet<>(MibevelConfig.getInstance().getPreferences().getStringSet(key, new HashSet<>()));
        values.add(value);
        MibevelConfig.getInstance().getPreferences().edit().putStringSet(key, values).apply();
    }
}
