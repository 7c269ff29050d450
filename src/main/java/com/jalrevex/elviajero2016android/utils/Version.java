/*
 * Holds a two-part version, parses it from text and orders versions by major number, then minor
 * number.
 */
package com.jalrevex.elviajero2016android.utils;

/** A major.minor version number. */
public class Version implements Comparable<Version> {

    private final int _major;
    private final int _minor;

    public Version(int major, int minor) {
        _major = major;
        _minor = minor;
    }

    /** Parses "major.minor" or "major"; parts after the minor number are ignored. */
    public static Version fromString(String version) {
        // split takes a regex, hence the escaped dot. For example, " 2.10.3 " trims to the parts
        // 2, 10 and 3 and gives 2.10, which compares above 2.9. A non-numeric part throws
        // NumberFormatException.
        String[] parts = version.trim().split("\\.");
        return new Version(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }

    @Override
    public int compareTo(Version other) {
        return _major != other._major ? Integer.compare(_major, other._major) : Integer.compare(_minor, other._minor);
    }

    @Override
    public String toString() {
        return _major + "." + _minor;
    }
}
