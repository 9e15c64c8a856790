/*
 * Holds a one-element array of styleable attribute ids in a public static field.
 */
package app.config.remote;

public final class ThemeAttrs {
    /**
     * Styleable attribute ids.
     */
    public static final int[] themeAttrs = {2130969397};
}
