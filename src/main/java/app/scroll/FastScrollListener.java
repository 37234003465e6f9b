package app.scroll;

/**
 * Callbacks fired when fast scrolling starts and when it stops.
 */
public interface FastScrollListener {
    void onFastScrollStart();

    void onFastScrollStop();
}
