/*
 * Mutable pair of an enabled flag and an int value that starts at Integer.MAX_VALUE.
 */
package ads.util;

public final class DisplayState {

    public boolean enabled;

    public int value = Integer.MAX_VALUE;
}
