/*
 * Scrolls the given view back to the screen's saved vertical offset trackInfoScrollY, keeping the
 * horizontal offset at zero.
 */
package com.mivorio.dev86290.app246546;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    ScrollRunnable(final Podcast4011 podcast, final ScrollView view) {
        this.podcast = podcast;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, podcast.trackInfoScrollY);
    }

    final Podcast4011 podcast;
    final ScrollView view;
}
