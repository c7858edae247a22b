/*
 * Starts an animation on a weakly held view when run. Views that were collected or set to GONE are
 * skipped, so a delayed post never animates them.
 */
package com.mivorio.dev86290.app246546;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
	private final WeakReference<View> viewRef;
	private final Animation animation;

	public AnimationStarter(final View view, final Animation anAnimation) {
		viewRef = new WeakReference<View>(view);
		animation = anAnimation;
	}

	@Override
	public void run() {
		final View view = viewRef.get();
		if ((null != view) && (null != animation) && (view.getVisibility() != View.GONE)) {
			view.startAnimation(animation);
		}
	}
}
