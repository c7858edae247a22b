/*
 * Reports whether the system's transition animation scale is nonzero for the activity's content
 * resolver; with no activity the answer is false.
 */
package com.mivorio.dev86290.app246546;

import android.app.Activity;
import android.provider.Settings;

/**
 * Banners slide out only while the system's transition animations are on (scale not 0).
 */
final class SlideAnimationCheck {
    private SlideAnimationCheck() {
    }

    static boolean isEnabled(final Activity activity) {
        if (null == activity) {
            return false;
        }
        // A device without this setting is read as 1.0, so animations count as on.
        final float scale = Settings.System.getFloat(activity.getContentResolver(),
                Settings.System.TRANSITION_ANIMATION_SCALE, 1.0f);
        return scale != 0.0f;
    }
}
