package com.mivorio.dev86290.app246546;

/**
 * Represents the various states of audio focus that the player can be in.
 */
enum AudioFocusState {
    /** This app does not have audio focus and may not play at a lower volume */
    NoFocusNoDuck,
    /** This app does not have audio focus, but may keep playing at a lower volume */
    NoFocusCanDuck,
    /** This app has full audio focus */
    Focused
}
