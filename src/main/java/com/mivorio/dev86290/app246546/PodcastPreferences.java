/*
 * Settings screen built from the podcast_preferences XML, with Analytics.addPreferences called
 * after it, plus a static reader that turns the stored playback mode string into a PlaybackMode.
 */
package com.mivorio.dev86290.app246546;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The podcast settings: how an episode is played (streamed, or downloaded first), and the
 * analytics opt-out when analytics is built in.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {
    static final String KEY_PLAYBACK_MODE = "playback_mode";
    static final String PLAYBACK_MODE_DOWNLOAD_AND_PLAY = "download_and_play";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
        Analytics.addPreferences(this);
    }

    /**
     * The chosen playback mode; streaming until something else is chosen.
     */
    static PlaybackMode getPlaybackMode(final Context context) {
        final String mode = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PLAYBACK_MODE, "stream");
        // Any stored value other than "download_and_play" maps to STREAM, so an unknown string
        // falls back to streaming.
        return PLAYBACK_MODE_DOWNLOAD_AND_PLAY.equals(mode) ? PlaybackMode.DOWNLOAD_AND_PLAY : PlaybackMode.STREAM;
    }
}
