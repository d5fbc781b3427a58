package util;

import java.util.regex.Pattern;

/** The app's shared helpers; pattern is the shared pattern that its callers read. */
public final class PatternHolder {
    public static final Pattern pattern = Pattern.compile("^[0-9]+$");

    private PatternHolder() {
    }
}
