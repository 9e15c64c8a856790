/*
 * Empty marker interface with no methods; implementing it adds no behaviour.
 */
package ads.manager;

public interface AdMarker {
}
