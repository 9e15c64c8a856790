/*
 * Final class with no members that only implements the empty AdMarker interface.
 */
package ads.manager;

public final class EmptyAdapterListener implements AdMarker {
}
