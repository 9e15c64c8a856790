/*
 * Read access to an ad's identity, priority, count and load state, with setters only for the count
 * and the load flag.
 */
package ads.manager;

/**
 * State shared by ads: id, name, priority, load flag, expiry and a count.
 */
public interface AdBase {

    String getId();

    String getName();

    int getPriority();

    void setCount(int value);

    boolean isLoaded();

    boolean available();

    int getCount();

    void setLoaded(boolean loaded);
}
