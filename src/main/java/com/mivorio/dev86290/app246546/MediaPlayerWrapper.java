/*
 * Wraps an Android MediaPlayer and keeps its own PlayerState copy of the player's lifecycle. Many
 * calls are checked against PlayerAction.isAllowedIn(state) and throw IllegalStateException when
 * the action is not allowed there. The three adapter classes are installed on the player, so
 * prepared, completion and error events update the state before they reach the client's listeners.
 * For path sources starting with http:, https: or rtsp:, start, pause, seekTo and stop keep a
 * wall-clock position estimate, which getCurrentPosition uses while the player still reports 0.
 */
package com.mivorio.dev86290.app246546;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaPlayerWrapper {

    /**
     * Client listeners are package-private so the adapters can forward to them after updating the
     * state.
     */
    MediaPlayer.OnPreparedListener preparedListener;

    MediaPlayer.OnErrorListener errorListener;

    /**
     * recreate attaches each of these to the new player when it is non-null.
     */
    private MediaPlayer.OnInfoListener infoListener;

    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;

    MediaPlayer.OnCompletionListener completionListener;

    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;

    MediaPlayer.OnSeekCompleteListener seekCompleteListener;

    /**
     * dataSource holds the path only for PATH_OR_URL sources and is empty otherwise.
     */
    DataSourceType dataSourceType = DataSourceType.NONE;
    String dataSource = "";

    /**
     * The adapters are created once and reused across recreate, so every new player reports to
     * this same wrapper.
     */
    private MediaPlayer.OnPreparedListener preparedHandler = new PreparedListenerAdapter(this);

    private MediaPlayer.OnCompletionListener completionHandler = new CompletionListenerAdapter(this);

    private MediaPlayer.OnErrorListener errorHandler = new ErrorListenerAdapter(this);

    MediaPlayer player = new MediaPlayer();
    private PlayerController controller;

    PlayerState state = PlayerState.IDLE;
    private PlayerStateListener stateListener;
    PlayerAction lastAction = PlayerAction.NONE;
    private PlayerActionListener actionListener;

    /**
     * playStartTime is the wall-clock ms when the current run began, or 0 when not running.
     * accumulatedPosition is the ms played before that run. streaming is set only for network path
     * sources.
     */
    long playStartTime;
    boolean streaming;
    private long accumulatedPosition;

    MediaPlayerWrapper() {
        player.setOnPreparedListener(preparedHandler);
        player.setOnCompletionListener(completionHandler);
        player.setOnErrorListener(errorHandler);
    }

    public void recreate() {
        // Starts over in IDLE with no source and cleared position tracking.
        player.release();
        player = new MediaPlayer();
        setState(PlayerState.IDLE);
        lastAction = PlayerAction.NONE;

        if (actionListener != null) {
            PlayerActionListener listener = actionListener;
            PlayerAction action = PlayerAction.NONE;
        }

        dataSourceType = DataSourceType.NONE;
        dataSource = "";
        playStartTime = 0;
        accumulatedPosition = 0;

        // A new MediaPlayer carries none of the old listeners, so the adapters and any stored
        // optional listeners are attached again.
        player.setOnPreparedListener(preparedHandler);
        player.setOnCompletionListener(completionHandler);
        player.setOnErrorListener(errorHandler);

        if (bufferingUpdateListener != null) {
            player.setOnBufferingUpdateListener(bufferingUpdateListener);
        }

        if (infoListener != null) {
            player.setOnInfoListener(infoListener);
        }

        if (seekCompleteListener != null) {
            player.setOnSeekCompleteListener(seekCompleteListener);
        }

        if (videoSizeChangedListener != null) {
            player.setOnVideoSizeChangedListener(videoSizeChangedListener);
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        // The action is recorded before the state check, so lastAction can change even when the
        // call then throws; the other public calls use the same order.
        recordAction(PlayerAction.SET_VOLUME);

        if (!isActionAllowed(PlayerAction.SET_VOLUME)) {
            throw new IllegalStateException();
        }

        player.setVolume(leftVolume, rightVolume);
    }

    public void seekTo(int msec) {
        recordAction(PlayerAction.SEEK_TO);

        if (!isActionAllowed(PlayerAction.SEEK_TO)) {
            throw new IllegalStateException();
        }

        player.seekTo(msec);

        // For streams the seek target becomes the new base, and the clock restarts only when
        // playing. E.g. seekTo(30000) while paused gives an estimate of 30000; while started, it
        // gives 32000 two seconds later.
        if (streaming) {
            accumulatedPosition = msec;
            playStartTime = state == PlayerState.STARTED ? System.currentTimeMillis() : 0;
        }
    }

    /**
     * Only recordable actions replace lastAction.
     */
    final void recordAction(PlayerAction action) {
        if (action.isRecordable()) {
            this.lastAction = action;
        }

        if (actionListener != null) {
            PlayerActionListener listener = actionListener;
        }
    }

    final void setState(PlayerState state) {
        // Setting the same state again does nothing.
        if (state != this.state) {
            if (stateListener != null) {
                PlayerStateListener listener = stateListener;
            }

            this.state = state;
        }
    }

    public void setDataSource(String path) throws IOException {
        recordAction(PlayerAction.SET_DATA_SOURCE);

        // Sources can only be set in IDLE, so call reset or recreate before switching sources.
        if (state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }

        try {
            player.setDataSource(path);
            this.dataSourceType = DataSourceType.PATH_OR_URL;
            this.dataSource = path;
            setState(PlayerState.INITIALIZED);
            // Must come after setState(INITIALIZED). isNetworkSource requires isPreparedState,
            // which is false in IDLE, so computing it earlier would always give false.
            streaming = isNetworkSource();
        } catch (IllegalArgumentException e) {
            // Any of these failures leaves the wrapper in ERROR and rethrows the original
            // exception.
            setState(PlayerState.ERROR);
            throw e;
        } catch (IllegalStateException e) {
            setState(PlayerState.ERROR);
            throw e;
        } catch (IOException e) {
            setState(PlayerState.ERROR);
            throw e;
        }
    }

    public void setLooping(boolean looping) {
        recordAction(PlayerAction.SET_LOOPING);

        if (!isActionAllowed(PlayerAction.SET_LOOPING)) {
            throw new IllegalStateException();
        }

        player.setLooping(looping);
    }

    /**
     * True in INITIALIZED, PREPARING, PREPARED, PAUSED and PLAYBACK_COMPLETED, or when isPlaying
     * reports true. Because it goes through isPlaying, it also records IS_PLAYING.
     */
    public boolean isPreparedState() {
        return isPlaying() || isPaused()
                || state == PlayerState.INITIALIZED
                || state == PlayerState.PREPARING
                || state == PlayerState.PREPARED
                || state == PlayerState.PLAYBACK_COMPLETED;
    }

    public boolean isActionAllowed(PlayerAction action) {
        return action.isAllowedIn(state);
    }

    public boolean isNetworkSource() {
        return isPreparedState() && dataSourceType == DataSourceType.PATH_OR_URL
                && (dataSource != null && (
                (dataSource.length() > 4 && "http:".equalsIgnoreCase(dataSource.substring(0, 5)))
                        || (dataSource.length() > 5 && "https:".equalsIgnoreCase(dataSource.substring(0, 6)))
                        || (dataSource.length() > 4 && "rtsp:".equalsIgnoreCase(dataSource.substring(0, 5)))
        ));
    }

    public boolean isFileSource() {
        // Only a "file:" prefix counts, so a bare path such as "/music/a.mp3" gives false.
        return isPreparedState() && dataSourceType == DataSourceType.PATH_OR_URL
                && (dataSource != null && (
                (dataSource.length() > 4 && "file:".equalsIgnoreCase(dataSource.substring(0, 5)))
        ));
    }

    public boolean isPlaying() {
        recordAction(PlayerAction.IS_PLAYING);
        // Returns false instead of throwing when the state does not allow the query.
        return isActionAllowed(PlayerAction.IS_PLAYING) ? player.isPlaying() : false;
    }

    public boolean isPaused() {
        return state == PlayerState.PAUSED;
    }

    public void pause() {
        recordAction(PlayerAction.PAUSE);

        if (!isActionAllowed(PlayerAction.PAUSE)) {
            throw new IllegalStateException();
        }

        player.pause();

        // Folds the time since start into the base. E.g. started at 1000 ms and paused at 4000 ms
        // with base 0 leaves accumulatedPosition at 3000.
        if (streaming && playStartTime > 0) {
            accumulatedPosition += System.currentTimeMillis() - playStartTime;
            playStartTime = 0;
        }

        setState(PlayerState.PAUSED);
    }

    public void reset() {
        // reset and release are not gated by isActionAllowed.
        recordAction(PlayerAction.RESET);
        player.reset();

        if (streaming) {
            playStartTime = 0;
            accumulatedPosition = 0;
        }

        setState(PlayerState.IDLE);
    }

    public int getCurrentPosition() {
        recordAction(PlayerAction.GET_CURRENT_POSITION);
        int currentPosition = 0;

        if (isActionAllowed(PlayerAction.GET_CURRENT_POSITION)) {
            if (streaming) {
                currentPosition = player.getCurrentPosition();

                // While a stream still reports 0, estimate the position from the tracked time.
                if (currentPosition == 0) {
                    if (accumulatedPosition > 0 || playStartTime > 0) {
                        // E.g. base 3000 with a run started 2000 ms ago gives 5000; while paused,
                        // the base alone is returned.
                        currentPosition = (int) (playStartTime > 0
                                ? accumulatedPosition + (System.currentTimeMillis() - playStartTime)
                                : accumulatedPosition);
                    }
                } else {
                    // Once the player reports a real position, tracking is dropped and streaming
                    // is cleared, so later calls read the player directly.
                    accumulatedPosition = 0;
                    playStartTime = 0;
                    streaming = false;
                }
            } else {
                currentPosition = player.getCurrentPosition();
            }
        }

        // Stays 0 when the state does not allow the query.
        return currentPosition;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Only valid in IDLE, like setDataSource(String); for assets and other open files.
     */
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        recordAction(PlayerAction.SET_DATA_SOURCE);

        if (state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }

        try {
            player.setDataSource(fd, offset, length);
            this.dataSourceType = DataSourceType.FILE_DESCRIPTOR;
            this.dataSource = "";
            setState(PlayerState.INITIALIZED);
            streaming = false;
        } catch (IllegalArgumentException e) {
            setState(PlayerState.ERROR);
            throw e;
        } catch (IllegalStateException e) {
            setState(PlayerState.ERROR);
            throw e;
        } catch (IOException e) {
            setState(PlayerState.ERROR);
            throw e;
        }
    }

    /**
     * The prepared adapter moves the state on to PREPARED.
     */
    public void prepareAsync() {
        recordAction(PlayerAction.PREPARE_ASYNC);

        if (!isActionAllowed(PlayerAction.PREPARE_ASYNC)) {
            throw new IllegalStateException();
        }

        setState(PlayerState.PREPARING);
        player.prepareAsync();
    }

    public void start() {
        recordAction(PlayerAction.START);

        if (!isActionAllowed(PlayerAction.START)) {
            throw new IllegalStateException();
        }

        player.start();

        // The stream's clock runs from here until pause, stop or seek.
        if (streaming && playStartTime == 0) {
            // Set only when zero, so calling start again while running keeps the earlier start
            // time.
            playStartTime = System.currentTimeMillis();
        }

        setState(PlayerState.STARTED);
    }

    public void stop() {
        recordAction(PlayerAction.STOP);

        if (!isActionAllowed(PlayerAction.STOP)) {
            throw new IllegalStateException();
        }

        player.stop();

        // Stopping discards the tracked position.
        if (streaming) {
            playStartTime = 0;
            accumulatedPosition = 0;
        }

        setState(PlayerState.STOPPED);
    }

    /**
     * Returns 0 when the current state does not allow the query; streams may report -1.
     */
    public int getDuration() {
        recordAction(PlayerAction.GET_DURATION);
        return isActionAllowed(PlayerAction.GET_DURATION) ? player.getDuration() : 0;
    }

    /**
     * After release only recreate() gives a usable player again.
     */
    public void release() {
        recordAction(PlayerAction.RELEASE);
        player.release();
        setState(PlayerState.RELEASED);
    }

    public PlayerController getController() {
        if (controller == null) {
            // Created on first call and returned on every later call.
            controller = new PlayerController(this);
        }

        return controller;
    }
}
