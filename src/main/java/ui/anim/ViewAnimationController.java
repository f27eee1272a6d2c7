package ui.anim;

import android.view.View;

import animation.ViewAnimation;
import animation.ViewAnimationImpl;

/**
 * A single process-wide instance that forwards every call to a ViewAnimation delegate.
 */
public class ViewAnimationController {

    private static ViewAnimationController instance;
    private ViewAnimation delegate;
    private final View view;

    private ViewAnimationController(int mode, View view) {
        delegate = new ViewAnimationImpl(mode, view);
        this.view = view;
    }

    private static synchronized void ensureInstance(int mode, View view) {
        if (instance == null || instance.view != view) {
            instance = new ViewAnimationController(mode, view);
        }
    }

    /**
     * Only the first call for a view uses mode. Later calls with the same view return the existing
     * instance; a call with another view, such as one of a recreated screen, replaces it.
     */
    public static ViewAnimationController getInstance(int mode, View view) {
        ensureInstance(mode, view);
        return instance;
    }

    public void setDimensions(int heightToExpand, int heightToCollapse) {
        delegate.setDimensions(heightToExpand, heightToCollapse);
    }

    public void setMode(int mode) {
        delegate.setMode(mode);
    }

    /**
     * The new delegate, including one that replaces the constructor's, receives all later calls.
     */
    public void setDelegate(ViewAnimation delegate) {
        this.delegate = delegate;
    }

    public void setEnabled(boolean enabled) {
        delegate.setEnabled(enabled);
    }
}
