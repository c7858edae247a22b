/*
 * Toggles the episode's current-time text between visible and invisible once per run, giving a
 * blink when run repeatedly; the shared blinkVisible flag holds which state comes next, and with
 * no time view the flag stays unchanged.
 */
package com.mivorio.dev86290.app246546;

import android.view.View;

final class BlinkRunnable implements Runnable {

    BlinkRunnable(Podcast4011_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.currentTimeText != null) {
            if (this.episode.blinkVisible) {
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            this.episode.blinkVisible = !this.episode.blinkVisible;
        }
    }

    final Podcast4011_Episode episode;
}
