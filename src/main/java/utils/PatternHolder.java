package utils;

import java.util.regex.Pattern;

/** The app's shared helpers; PATTERN is the shared pattern that its callers read. */
public final class PatternHolder {
    public static final Pattern PATTERN = Pattern.compile("^[0-9]+$");

    private PatternHolder() {
    }
}
