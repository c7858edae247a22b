/*
 * True only when an activity is given and its resources set stub_banners_enabled; null gives
 * false.
 */
package com.mivorio.dev86290.app246546;

import android.app.Activity;

/**
 * Whether banners may be inflated into their layout stubs (R.bool.stub_banners_enabled).
 */
final class StubBannerCheck {
    private StubBannerCheck() {
    }

    static boolean isEnabled(final Activity activity) {
        return (null != activity) && activity.getResources().getBoolean(R.bool.stub_banners_enabled);
    }
}
