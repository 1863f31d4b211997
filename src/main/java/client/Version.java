/*
 * Holds a version string and orders versions numerically part by part, splitting on dots,
 * underscores and hyphens.
 */
package client;

public class Version implements Comparable<Version> {
    private String version;

    public Version(String version) {
        this.version = version;
    }

    public String get() {
        return this.version;
    }

    /* compare part by part as numbers: "1.8" < "17" */
    @Override
    public int compareTo(Version other) {
        String[] a = this.version.split("[._-]");
        String[] b = other.version.split("[._-]");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int r = Long.compare(number(a, i), number(b, i));
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        // Only a part's leading digits count and a missing part counts as 0: "17" equals "17.0",
        // and "8u5" counts as 8.
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*$", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
