/*
 * Lifecycle states the wrapper tracks for its MediaPlayer, from IDLE to RELEASED.
 */
package com.mivorio.dev86290.app246546;

public enum PlayerState {
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASED
}
