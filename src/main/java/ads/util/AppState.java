/*
 * Process-wide state kept in public static mutable fields, so every reader and writer shares one
 * copy; INSTANCE itself carries no state.
 */
package ads.util;

import android.app.Activity;

public final class AppState {

    public static final AppState INSTANCE = new AppState();

    public static boolean inBackground = false;

    public static boolean paused = false;

    public static boolean resumed = false;

    public static boolean locked = false;

    public static boolean visible = false;

    public static boolean foreground = false;

    public static long lastShownTime = 0L;

    public static long lastResumeTime = 0L;

    public static Activity currentActivity = null;

    public static int adapterIndex = 0;
}
