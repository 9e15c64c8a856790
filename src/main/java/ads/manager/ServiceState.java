package ads.manager;

/**
 * State shared by ads: id, name, status, load flags, enabled flag and a count.
 */
public interface ServiceState {

    String getId();

    String getName();

    int getStatus();

    void setState(int value);

    boolean isLoaded();

    boolean available();

    int getCount();

    void setEnabled(boolean isEnabled);
}
