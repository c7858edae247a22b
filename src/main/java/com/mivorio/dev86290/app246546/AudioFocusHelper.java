package com.mivorio.dev86290.app246546;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    AudioManager audioManager;
    AudioFocusListener listener;

    public AudioFocusHelper(Context context, AudioFocusListener listener) {
        // The AudioManager comes from the given context and is kept for all later focus requests
        // and abandons.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    /**
     * Requests audio focus. Returns whether request was successful or not.
     *
     * @param focusType type of audio focus request: should be one of the values in
     * {@link AudioManager}
     * (AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, AUDIOFOCUS_GAIN_TRANSIENT, etc).
     */
    public final boolean requestFocus(final int focusType) {
        // Focus is requested for the music stream. Any result other than granted returns false.
        int status = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, focusType);
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == status);
    }

    /**
     * Abandons audio focus. Returns whether request was successful or not.
     */
    public final boolean abandonFocus() {
        int status = audioManager.abandonAudioFocus(this);
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == status);
    }

    /**
     * Changes are dropped when no listener is set. Permanent and transient losses both require
     * pausing, and only the can-duck loss allows playback at lower volume. Other values, such as
     * transient gains, are ignored.
     */
    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (listener != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    listener.onFocusGained();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    listener.onFocusLost(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    listener.onFocusLost(true);
                    break;
            }
        }
    }
}
