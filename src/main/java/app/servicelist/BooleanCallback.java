/*
 * Single-method callback that receives one boolean result, named changed.
 */
package app.servicelist;

public interface BooleanCallback {
    void onResult(boolean changed);
}
