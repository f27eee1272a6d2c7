package animation;

/**
 * Expands or collapses a view between two heights.
 */
public interface ViewAnimation {
    /**
     * Set both heights before the first mode change; they are read when it starts.
     */
    void setDimensions(int heightToExpand, int heightToCollapse);

    void setMode(int mode);

    void setEnabled(boolean enabled);
}
