package com.mivorio.dev86290.app246546;

/**
 * Represents the various states of the audio state machine.
 */
enum PlaybackState {
    /** No audio is ready to be played */
    Stopped,
    /** Audio is loading, but not ready to play */
    Preparing,
    /** Audio is playing */
    Playing,
    /** Audio is paused */
    Paused
}
