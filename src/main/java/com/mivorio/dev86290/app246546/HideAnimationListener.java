/*
 * Only the end callback acts: the panel stays visible while it slides, then becomes GONE and stops
 * taking layout space.
 */
package com.mivorio.dev86290.app246546;

import android.view.View;
import android.view.animation.Animation;

/**
 * Set on the hide slide of a SlidingPanel: once the slide ends the panel is set GONE.
 */
final class HideAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    HideAnimationListener(final SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        panel.setVisibility(View.GONE);
    }
}
