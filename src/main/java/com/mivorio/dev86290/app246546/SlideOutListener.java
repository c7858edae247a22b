/*
 * Animation listener that sets the banner it was given to GONE when the slide-out ends; it ignores
 * the start and repeat events.
 */
package com.mivorio.dev86290.app246546;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Hides the banner once its slide-out animation has ended, so it no longer takes up space.
 */
final class SlideOutListener implements Animation.AnimationListener {
    private final WeakReference<View> viewRef;

    SlideOutListener(final View view) {
        // Held weakly, so a pending animation does not keep a discarded view in memory.
        viewRef = new WeakReference<View>(view);
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        final View view = viewRef.get();
        // The view may have been collected before the animation ended; then nothing is done.
        if (null != view) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
