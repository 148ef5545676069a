package app.io.pool;

/**
 * Tracks whether a pooled object is currently released to its pool.
 */
public class StateVerifier {
    private volatile boolean isReleased;

    public void setRecycled(boolean isRecycled) {
        this.isReleased = isRecycled;
    }
}
