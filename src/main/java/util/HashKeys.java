/*
 * Joins a prefix and an id into one key: "lesson" and 101 give "lesson101".
 */
package util;

/** Builds the text keys the app stores and queries by: the prefix followed by the id. */
public final class HashKeys {
    private HashKeys() {
    }

    public static String hashFor(String prefix, int id) {
        return prefix + id;
    }
}
