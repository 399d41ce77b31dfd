/*
 * Parses dotted version strings into integer parts and orders versions numerically, one part at a
 * time. parse keeps only the leading digits of each part, and compareTo pads the shorter version
 * with zeros.
 */
package br.com.mibevel.provider.model;

import androidx.annotation.NonNull;

/**
 * A dotted version; parts compare as numbers and a missing part counts as 0, so "1.10" is above
 * "1.9" and "1.0" equals "1".
 */
public class Version implements Comparable<Version> {
    private final int[] parts;

    private Version(int[] parts) {
        this.parts = parts;
    }

    public static Version parse(String version) {
        // split drops trailing empty strings, so "1.2." yields the parts 1 and 2; an empty string
        // yields a single part, 0.
        String[] texts = version.split("\\.");
        int[] parts = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            // Drops everything from the first non-digit on, so "3-beta" gives 3 and "rc1" gives an
            // empty string, which counts as 0; a run of digits beyond int range makes parseInt
            // throw NumberFormatException.
            String digits = texts[i].replaceAll("\\D.*", "");
            parts[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
        return new Version(parts);
    }

    @Override
    public int compareTo(@NonNull Version other) {
        // Example: comparing 2.1 with 2.1.5 finds 2 and 2, then 1 and 1, then 0 (padded) and 5,
        // and returns a negative value.
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int compared = Integer.compare(i < parts.length ? parts[i] : 0, i < other.parts.length ? other.parts[i] : 0);
            if (compared != 0) {
                return compared;
            }
        }
        return 0;
    }
}
