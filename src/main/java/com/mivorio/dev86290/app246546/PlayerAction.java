/*
 * Each constant pairs a flag, whether the wrapper records it as its last action, with the
 * PlayerState values in which the call is accepted. isAllowedIn scans that list linearly. Mutating
 * calls are recordable, while NONE and the three queries are not.
 */
package com.mivorio.dev86290.app246546;

/**
 * The calls a {@link MediaPlayerWrapper} passes on to its MediaPlayer, each with the player states
 * in which MediaPlayer accepts it.
 */
public enum PlayerAction {
    /**
     * NONE lists no states, so isAllowedIn is false for every state.
     */
    NONE(false),
    SET_DATA_SOURCE(true, PlayerState.IDLE),
    /**
     * Accepted from STOPPED too, so a stopped player can be prepared again without a reset.
     */
    PREPARE_ASYNC(true, PlayerState.INITIALIZED, PlayerState.STOPPED),
    START(true, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    PAUSE(true, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    STOP(true, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.STOPPED, PlayerState.PAUSED,
            PlayerState.PLAYBACK_COMPLETED),
    SEEK_TO(true, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    /**
     * Apart from RELEASE, RESET is the only action accepted in ERROR.
     */
    RESET(true, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED, PlayerState.STARTED,
            PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED, PlayerState.ERROR),
    /**
     * values() includes every PlayerState, so RELEASE is accepted in any state.
     */
    RELEASE(true, PlayerState.values()),
    SET_VOLUME(true, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    SET_LOOPING(true, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    IS_PLAYING(false, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED, PlayerState.STARTED,
            PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED),
    GET_CURRENT_POSITION(false, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED),
    /**
     * Unlike the other queries, duration excludes IDLE and INITIALIZED, where no source has been
     * prepared yet.
     */
    GET_DURATION(false, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED,
            PlayerState.PLAYBACK_COMPLETED);

    private final boolean recordable;
    private final PlayerState[] allowedStates;

    PlayerAction(boolean recordable, PlayerState... allowedStates) {
        this.recordable = recordable;
        this.allowedStates = allowedStates;
    }

    /**
     * Queries leave the wrapper's last action as it was.
     */
    public boolean isRecordable() {
        return recordable;
    }

    /**
     * A released player takes nothing but another release.
     */
    public boolean isAllowedIn(PlayerState state) {
        // Identity comparison is enough for enum constants, and a state listed twice does no harm.
        for (PlayerState allowed : allowedStates) {
            if (allowed == state) {
                return true;
            }
        }
        return false;
    }
}
