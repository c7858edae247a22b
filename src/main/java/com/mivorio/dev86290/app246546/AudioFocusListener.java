package com.mivorio.dev86290.app246546;

/**
 * Callbacks invoked by the {@link AudioFocusHelper} to notify the {@link AudioService} regarding
 * the system's audio focus state.
 */
public interface AudioFocusListener {
    /**
     * Signals that audio focus was gained.
     */
    void onFocusGained();

    /**
     * Signals that audio focus was lost.
     *
     * @param canDuck if true, playback may continue at a lower volume ("ducking" the volume).
     * If false, playback must be paused.
     */
    void onFocusLost(boolean canDuck);
}
