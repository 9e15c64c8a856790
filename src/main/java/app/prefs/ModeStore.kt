/*
 * Holds one process-wide mutable mode string that starts as smart.
 */
package app.prefs

object ModeStore {
    var mode: String = "smart"
}
