/*
 * Drives a view's layout height with a ValueAnimator whenever the mode switches between collapsed
 * and expanded. setDimensions supplies the two target heights and should come before the first
 * mode change, or the target is 0. While disabled, mode changes are ignored and not stored.
 */
package animation;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animates the view's height to the expanded or the collapsed height when the mode changes, while
 * enabled.
 */
public class ViewAnimationImpl implements ViewAnimation {
    public static final int MODE_COLLAPSED = 0;
    public static final int MODE_EXPANDED = 1;

    private final View view;
    private int mode;
    private int heightToExpand;
    private int heightToCollapse;
    private boolean enabled = true;

    public ViewAnimationImpl(int mode, View view) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public void setDimensions(int heightToExpand, int heightToCollapse) {
        this.heightToExpand = heightToExpand;
        this.heightToCollapse = heightToCollapse;
    }

    @Override
    public void setMode(int mode) {
        // An unchanged mode does nothing, so repeated calls do not restart the animation. A mode
        // requested while disabled is not recorded, so asking for it again after re-enabling still
        // animates.
        if (!enabled || mode == this.mode) return;
        this.mode = mode;
        animateHeight(mode == MODE_EXPANDED ? heightToExpand : heightToCollapse);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void animateHeight(int toHeight) {
        // Starts from the current measured height, so a new change continues from where the view
        // is; each frame writes the value into the layout params and reapplies them so the view is
        // laid out again.
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), toHeight);
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = (int) animation.getAnimatedValue();
            view.setLayoutParams(params);
        });
        animator.start();
    }
}
