package app.refresh;

/**
 * Something whose state can be refreshed.
 */
public interface Refreshable {

    /**
     * Triggers a refresh.
     */
    void refresh();
}
