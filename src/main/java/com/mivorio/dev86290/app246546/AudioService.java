/*
 * Drives one MediaPlayerWrapper as a state machine kept in playbackState. playItem resets the
 * player and loads a source, onPrepared seeks and starts, tick sends the position each second, and
 * onCompletion advances through the playlist or stops. Each state change is broadcast, and the
 * bound AudioCacheService gets the status and position of cacheable items. Live streams take a
 * longer path: CacheFileTask resolves the URL, StreamCheckTask checks it, and startStream prepares
 * it. Failures go through retryStream and reloadUrl up to a limit set by the network type.
 * cancelLiveStream drops pending tasks and runnables before any new load.
 */
package com.mivorio.dev86290.app246546;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Plays the playlist the screens hand it, one item at a time, through a {@link MediaPlayerWrapper},
 * and reports what it does with broadcasts. A downloaded item plays from its file in the audio
 * cache, any other from its URL; a live stream is first resolved and checked, and retried when it
 * fails. SoundboardService overrides the hooks and the action names.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusListener {

    /**
     * onStartCommand reads these through the get...Action methods, so a subclass can supply other
     * names.
     */
    static final String ACTION_PLAY = "com.mivorio.dev86290.app246546.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.mivorio.dev86290.app246546.audio.action.PAUSE";
    static final String ACTION_STOP = "com.mivorio.dev86290.app246546.audio.action.STOP";
    static final String ACTION_NEXT = "com.mivorio.dev86290.app246546.audio.action.NEXT";
    static final String ACTION_PREVIOUS = "com.mivorio.dev86290.app246546.audio.action.PREVIOUS";
    static final String ACTION_REWIND = "com.mivorio.dev86290.app246546.audio.action.REWIND";

    /**
     * All sent with CATEGORY_DEFAULT; NOW_PLAYING_TEXT_CHANGED carries no text, which is read from
     * getNowPlayingText.
     */
    static final String STATE_CHANGED = "com.mivorio.dev86290.app246546.broadcast.STATE_CHANGED";
    static final String POSITION_CHANGED = "com.mivorio.dev86290.app246546.broadcast.POSITION_CHANGED";
    static final String TRACK_CHANGED = "com.mivorio.dev86290.app246546.broadcast.TRACK_CHANGED";
    static final String NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev86290.app246546.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String ERROR = "com.mivorio.dev86290.app246546.broadcast.ERROR";

    static final String EXTRA_TRACK_INDEX = "com.mivorio.dev86290.app246546.extra.TRACK_INDEX";
    static final String EXTRA_SEEK_TO = "com.mivorio.dev86290.app246546.extra.SEEK_TO";
    static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev86290.app246546.extra.PLAYER_TYPE";
    static final String EXTRA_STATE = "com.mivorio.dev86290.app246546.extra.STATE";
    static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev86290.app246546.extra.CURRENT_ITEM";
    static final String EXTRA_FILE = "com.mivorio.dev86290.app246546.extra.FILE";
    static final String EXTRA_SEEK_POSITION = "com.mivorio.dev86290.app246546.extra.SEEK_POSITION";
    static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev86290.app246546.extra.ERROR_MESSAGE";
    static final String EXTRA_URL = "com.mivorio.dev86290.app246546.extra.URL";

    /** Live streams: after a resolve that found the stream, when to look again (at least 10 s). */
    static final long RESOLVE_RETRY_UNMETERED_MS = 10000L;
    static final long RESOLVE_RETRY_METERED_MS = 30000L;
    /** Live streams: after a resolve that found nothing, when to try again (at most 60 s). */
    static final long FAILED_RETRY_UNMETERED_MS = 5000L;
    /**
     * retryStream uses this delay instead of the unmetered one when UrlUtils.isOnUnmeteredNetwork
     * is false.
     */
    static final long FAILED_RETRY_METERED_MS = 15000L;
    /** Live streams: from a resolved URL to its check and start. */
    static final long REFRESH_UNMETERED_MS = 250L;
    static final long REFRESH_METERED_MS = 1000L;
    /** Live streams: failed resolves before the stream is given up. */
    static final int MAX_RETRIES_UNMETERED = 5;
    /**
     * The metered limit, checked by both retryStream and finishResolve.
     */
    static final int MAX_RETRIES_METERED = 3;

    /** How often the position is broadcast while playing, and a live stream's metadata read. */
    static final long TICK_MS = 1000L;
    /**
     * The period of metadataTimer's ticks, each of which calls updateMetadata.
     */
    static final long METADATA_MS = 30000L;

    MediaPlayerWrapper player;
    AudioFocusHelper audioFocus;
    /**
     * Starts without focus; requestFocus sets Focused only when the request is granted.
     */
    AudioFocusState focusState = AudioFocusState.NoFocusNoDuck;
    PlaybackState playbackState = PlaybackState.Stopped;

    Playlist playlist;
    AudioItem currentItem;
    /** The live stream's item as listed, whose URL is resolved again on errors. */
    AudioItem playlistSource;
    String nowPlayingText = "";

    AudioCacheService cacheService;
    boolean cacheServiceBound;
    private final AudioServiceConnection cacheConnection = new AudioServiceConnection(this);

    /**
     * Stays 2 until the PLAYER_TYPE extra of a bind or PLAY intent replaces it.
     */
    int playerType = 2;
    /**
     * Set by play and playUrl, and cleared by stopPlayback and reset.
     */
    boolean active;
    boolean userControlled;
    /**
     * True only while the source is the downloaded file, so isStreaming reports false for a remote
     * item played from disk.
     */
    boolean playingCached;
    /**
     * A seek asked for before the player is prepared; onPrepared applies it and clears it.
     */
    int pendingSeek;

    /**
     * Counts live-stream failures of the current item; playItem and reset set it back to 0.
     */
    int retryCount;
    boolean hasError;
    Handler handler;
    /**
     * Kept to one pending post: startPlayback removes it before posting, and tick reposts it only
     * from its own run.
     */
    final Runnable tickRunnable = new ServiceTaskRunnable(this);
    /** Reads a live stream's metadata now and then while it plays. */
    CountDownTimer metadataTimer;
    /**
     * The pending resolve; cancelPendingResolve only drops this reference, while cancelLiveStream
     * cancels the task first.
     */
    Cancellable resolveTask;
    Cancellable checkTask;
    Cancellable metadataTask;
    private Runnable pendingPlay;
    private Runnable pendingReload;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        player = new MediaPlayerWrapper();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        audioFocus = new AudioFocusHelper(getApplicationContext(), this);
        // A CountDownTimer lasting half of Long.MAX_VALUE acts as an endless repeating timer, so
        // onFinish is never reached in practice.
        metadataTimer = new CountDownTimer(Long.MAX_VALUE / 2, METADATA_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateMetadata();
            }

            @Override
            public void onFinish() {
            }
        };
        nowPlayingText = getString(R.string.no_track);
        // Binds to the cache service by action; cacheService stays null until the connection
        // reports, so every use checks it.
        bindService(new Intent("com.mivorio.dev86290.app246546.AudioCache.action.START"), cacheConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Live-stream work is cancelled before the player is released, so no queued step runs
        // against it.
        cancelLiveStream();
        handler.removeCallbacks(tickRunnable);
        player.release();
        abandonFocus();
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheService = null;
        }
        // The subclass hook runs after the release and the unbind.
        onRelease();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            // The current type stays when the extra is absent.
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        }
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing; START_NOT_STICKY keeps the system from recreating the
        // service just to redeliver one.
        String action = (intent != null) ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            play(intent);
        } else if (getPauseAction().equals(action)) {
            togglePause();
        } else if (getStopAction().equals(action)) {
            stopPlayback();
        } else if (getNextAction().equals(action)) {
            skipToNext();
        } else if (getPreviousAction().equals(action)) {
            skipToPrevious();
        } else if (getRewindAction().equals(action)) {
            rewind();
        }
        return START_NOT_STICKY;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getRewindAction() {
        return ACTION_REWIND;
    }

    /** Tells the user about an error. */
    protected void onMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /** After the player was reset. */
    protected void onReset() {
    }

    /** When the service goes away and its player is released. */
    protected void onRelease() {
    }

    /** Every tick while playing, with the file and its position in ms. */
    protected void onProgress(String name, long position) {
        // name is the item's URL, which the cache uses as its key; the position in ms is narrowed
        // to int.
        if (cacheService != null && currentItem != null && currentItem.isCacheable()) {
            cacheService.setItemPosition(name, (int) position);
        }
    }

    /** After an error ended playback. */
    protected void onFailure() {
    }

    /** When an item played to its end, before the next one starts. */
    protected void onComplete() {
    }

    /** The audio focus gain asked for before playing. */
    int getFocusGain() {
        return AudioManager.AUDIOFOCUS_GAIN;
    }

    /** The player type the broadcasts carry; the screens act on type 2. */
    int getPlayerType() {
        return playerType;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * The playlist's repeat mode and current index are the service's from now on; the current
     * item plays on until another is asked for.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Brings the playlist in step with the service: its playback state, and its current index on
     * the item that plays.
     */
    public void syncPlaylist() {
        if (playlist != null) {
            playlist.setPlaybackState(playbackState);
            // A stopped service leaves the playlist's index alone, so a selection made while
            // stopped is kept.
            if (currentItem != null && playbackState != PlaybackState.Stopped) {
                AudioItem item = playlist.getCurrentItem();
                // The index moves only when it points elsewhere; if indexOf gives -1 because the
                // item is no longer listed, the index stays.
                if (item == null || !item.isSameAs(currentItem)) {
                    int index = playlist.indexOf(currentItem);
                    if (index != -1) {
                        playlist.setCurrentIndex(index);
                    }
                }
            }
        }
    }

    /**
     * Makes the playlist's current item the service's, stopped, ready for PLAY.
     */
    public void preparePlaylist() {
        if (playlist != null) {
            if (playbackState != PlaybackState.Stopped) {
                // Stopping first saves STOPPED and position 0 for the old item in the cache.
                stopPlayback();
            }
            // Can be null for an empty playlist; getCurrentItem then gives the empty item.
            currentItem = playlist.getCurrentItem();
            playlist.setPlaybackState(PlaybackState.Stopped);
            broadcastTrackChanged();
        }
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public PlayOrder getShuffleMode() {
        return (playlist != null) ? playlist.getShuffleMode() : PlayOrder.SEQUENTIAL;
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    /**
     * The media is loaded: duration and position can be read and seeks work.
     */
    public boolean isPrepared() {
        // The wrapper's check for SEEK_TO serves as the test for a loaded source.
        return player.isActionAllowed(PlayerAction.SEEK_TO);
    }

    /**
     * Plays from the network (not from a file).
     */
    public boolean isStreaming() {
        // playingCached rules out downloaded files, and isRemote covers both live streams and
        // remote files.
        return playbackState != PlaybackState.Stopped && !playingCached && currentItem != null
                && currentItem.isRemote();
    }

    /**
     * Plays a remote item from its downloaded file.
     */
    public boolean isPlayingCached() {
        return playbackState != PlaybackState.Stopped && playingCached;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Set by the screens before the user's own commands, so a pause the user asked for is not
     * undone when audio focus comes back.
     */
    public void setUserControlled(boolean userControlled) {
        this.userControlled = userControlled;
    }

    /** In ms; 0 while stopped. */
    public int getPosition() {
        // A stopped service answers 0 without asking the player.
        return (playbackState == PlaybackState.Stopped) ? 0 : player.getCurrentPosition();
    }

    /** In ms: the player's, or else the item's listed duration. */
    public int getDuration() {
        // e.g. a player that can't give a duration yet (0) and an item listed at 1800 s gives
        // 1800000 ms.
        int duration = isPrepared() ? player.getDuration() : 0;
        if (duration <= 0 && currentItem != null) {
            duration = currentItem.getDuration() * 1000;
        }
        return duration;
    }

    /** The playlist's current index, or -1. */
    public int getTrackIndex() {
        return (playlist != null) ? playlist.getCurrentIndex() : -1;
    }

    /** The item playing or last played; the empty item before any. */
    public AudioItem getCurrentItem() {
        return currentItem != null ? currentItem : AudioItem.empty();
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /**
     * Stops what plays and clears errors, so the next PLAY starts afresh.
     */
    public void reset() {
        cancelLiveStream();
        handler.removeCallbacks(tickRunnable);
        player.reset();
        playingCached = false;
        pendingSeek = 0;
        hasError = false;
        retryCount = 0;
        active = false;
        // The state is Stopped before onReset runs, so a subclass sees the final state.
        setPlaybackState(PlaybackState.Stopped);
        onReset();
    }

    public void seekTo(int position) {
        // Before preparing, the seek is stored and onPrepared applies it.
        if (isPrepared()) {
            player.seekTo(position);
        } else {
            pendingSeek = position;
        }
        if (currentItem != null) {
            // The cache keeps the new position at once, so a later getSavedPosition for this item
            // resumes there.
            if (cacheService != null && currentItem.isCacheable()) {
                cacheService.setItemPosition(currentItem.getUrl(), position);
            }
            broadcastPosition(position);
        }
    }

    /**
     * Plays TRACK_INDEX of the playlist (its current item without one, or else its first) from
     * SEEK_TO. The item that already plays goes on, moved to SEEK_TO when one is given; a paused
     * one resumes.
     */
    void play(Intent intent) {
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        if (playlist == null) {
            handleError(getString(R.string.error_no_playlist));
            return;
        }
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
        // Without TRACK_INDEX, a current index that isn't valid is moved on by moveToNext so that
        // playback starts from a real item.
        if (!intent.hasExtra(EXTRA_TRACK_INDEX) && !playlist.isValidIndex(index)
                && playlist.moveToNext(AdvanceMode.MANUAL)) {
            index = playlist.getCurrentIndex();
        }
        // -1 means no seek was given; Math.max turns it into 0 for playItem.
        int seek = intent.getIntExtra(EXTRA_SEEK_TO, -1);
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            handleError(getString(R.string.error_could_not_get_selected_item));
            return;
        }
        // The index is set before playing so that the TRACK_CHANGED sent by playItem carries it.
        playlist.setCurrentIndex(index);
        active = true;
        // When the same listed item is loaded and playing or paused there is no reload, only a
        // seek and a resume. Otherwise the item starts over from the seek, and the cache's saved
        // position is not used.
        if (item.isSameAs(currentItem) && isPrepared()
                && (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused)) {
            if (seek >= 0) {
                seekTo(seek);
            }
            if (playbackState == PlaybackState.Paused) {
                resume();
            }
        } else {
            playItem(item, Math.max(seek, 0));
        }
    }

    /**
     * Plays the URL extra of the intent, outside the playlist.
     */
    void playUrl(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        if (url == null || url.length() == 0) {
            return;
        }
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.url = url;
        // mediaId is set to the URL, so getSource still gives it even if url changes later.
        builder.mediaId = url;
        builder.title = url;
        active = true;
        playItem(builder.build(), 0);
    }

    /** The user's PAUSE: a pause it makes stays when audio focus comes back. */
    void togglePause() {
        // Set before acting, so onFocusGained never resumes this pause.
        userControlled = true;
        if (playbackState == PlaybackState.Playing) {
            pause();
        } else if (playbackState == PlaybackState.Paused) {
            resume();
        }
    }

    void pause() {
        // The player is paused only when the wrapper allows it in its state; the state and status
        // text change regardless.
        if (player.isActionAllowed(PlayerAction.PAUSE)) {
            player.pause();
        }
        handler.removeCallbacks(tickRunnable);
        if (cacheService != null && currentItem != null && currentItem.isCacheable()) {
            // Saving the position and PAUSED lets a later play of this item resume at the same
            // spot.
            cacheService.setItemPosition(currentItem.getUrl(), player.getCurrentPosition());
            cacheService.setItemStatus(currentItem.getUrl(), CacheStatus.PAUSED);
        }
        setPlaybackState(PlaybackState.Paused);
        setStatusText(getTrackTitle() + " (paused)");
    }

    void resume() {
        setPlaybackState(PlaybackState.Playing);
        setStatusText(getTrackTitle());
        startPlayback();
    }

    /**
     * The item's resume position goes back to 0.
     */
    void stopPlayback() {
        cancelLiveStream();
        handler.removeCallbacks(tickRunnable);
        // stop is valid only in some player states; otherwise reset brings the player back to
        // idle.
        if (player.isActionAllowed(PlayerAction.STOP)) {
            player.stop();
        } else {
            player.reset();
        }
        if (cacheService != null && currentItem != null && currentItem.isCacheable()) {
            // Unlike pause, stopping clears the resume position.
            cacheService.setItemPosition(currentItem.getUrl(), 0);
            cacheService.setItemStatus(currentItem.getUrl(), CacheStatus.STOPPED);
        }
        playingCached = false;
        active = false;
        setPlaybackState(PlaybackState.Stopped);
        setStatusText(getString(R.string.no_track));
        abandonFocus();
    }

    void skipToNext() {
        if (playlist != null) {
            // moveToNext returns false at the end of the list under the repeat mode, and the
            // service then stops.
            if (playlist.moveToNext(AdvanceMode.MANUAL)) {
                changeTrack();
            } else {
                stopPlayback();
            }
        }
    }

    void skipToPrevious() {
        // When there is no previous item, nothing changes.
        if (playlist != null && playlist.moveToPrevious()) {
            changeTrack();
        }
    }

    void rewind() {
        seekTo(0);
    }

    /**
     * After next or previous: a playing or paused service plays the new current item from its
     * saved position; a stopped one only takes it as its item.
     */
    private void changeTrack() {
        AudioItem item = playlist.getCurrentItem();
        if (playbackState == PlaybackState.Stopped) {
            // A stopped service plays nothing here; it only broadcasts the new item and the state.
            currentItem = item;
            broadcastTrackChanged();
            updatePlaybackState();
        } else if (item != null) {
            playItem(item, getSavedPosition(item));
        }
    }

    private int getSavedPosition(AudioItem item) {
        int position = 0;
        if (cacheService != null && item.isCacheable()) {
            // The cache gives -1 for an unknown URL, and Math.max clamps it to 0.
            position = Math.max(cacheService.getItemPosition(item.getUrl()), 0);
        }
        return position;
    }

    /**
     * Plays the item from the position: from its downloaded file when the cache has one, from the
     * asset, file or URL otherwise; a live stream is resolved first.
     */
    void playItem(AudioItem item, int position) {
        AudioItem previous = currentItem;
        cancelLiveStream();
        handler.removeCallbacks(tickRunnable);
        // The player must be idle before it takes a new data source.
        player.reset();
        // The old item's PLAYING or STREAMING status becomes STOPPED, because the reset above
        // ended its playback; its saved position is kept.
        if (previous != null && !previous.isSameAs(item) && cacheService != null && previous.isCacheable()) {
            CacheStatus status = cacheService.getItemStatus(previous.getUrl());
            if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                cacheService.setItemStatus(previous.getUrl(), CacheStatus.STOPPED);
            }
        }
        currentItem = item;
        // onPrepared applies it, for a live stream as well once startStream has prepared it.
        pendingSeek = position;
        hasError = false;
        retryCount = 0;
        playingCached = false;
        broadcastTrackChanged();
        setPlaybackState(PlaybackState.Preparing);
        setStatusText(getTrackTitle());
        // Focus is asked for before preparing; startPlayback asks again if it wasn't granted.
        requestFocus();
        // Live streams leave here, and startStream sets their source once it is resolved.
        if (item.isLiveStream()) {
            startLiveStream(item);
            return;
        }
        try {
            String url = item.getUrl();
            // The downloaded file is used only for a cacheable item that the cache marks as
            // downloaded. If that file no longer exists, playback falls back to the URL.
            String path = (cacheService != null && item.isCacheable() && cacheService.isCached(url))
                    ? cacheService.getItemPath(url) : "";
            if (path != null && path.length() > 0 && new File(path).exists()) {
                playingCached = true;
                player.setDataSource(path);
            } else if (item.isAsset()) {
                String folder = (playlist != null) ? playlist.getAssetFolder() : null;
                // e.g. the folder sounds and the url bell.mp3 open sounds/bell.mp3 from the
                // assets.
                String asset = (folder != null && folder.length() > 0) ? folder + "/" + url : url;
                AssetFileDescriptor fd = getAssets().openFd(asset);
                // An asset may sit inside the package file, so the offset and length select its
                // bytes.
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                player.setDataSource(url);
            }
            // onPrepared or onError follows later.
            player.prepareAsync();
        } catch (IOException e) {
            // A bad source and a RuntimeException from the player, such as an illegal state, end
            // in the same error.
            handleError(getString(R.string.error_accessing_audio_file));
        } catch (RuntimeException e) {
            handleError(getString(R.string.error_accessing_audio_file));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A position of 0 needs no seek.
        if (pendingSeek > 0) {
            player.seekTo(pendingSeek);
        }
        pendingSeek = 0;
        setPlaybackState(PlaybackState.Playing);
        setStatusText(getTrackTitle());
        startPlayback();
    }

    /**
     * Starts the prepared player: the item's cache status follows, and the position is broadcast
     * every second.
     */
    void startPlayback() {
        // The player starts even if the focus request fails.
        requestFocus();
        if (focusState == AudioFocusState.NoFocusCanDuck) {
            // Ducked to a tenth of full volume while another app may play over it.
            player.setVolume(0.1f, 0.1f);
        } else if (player.isActionAllowed(PlayerAction.SET_VOLUME)) {
            player.setVolume(1.0f, 1.0f);
        }
        player.start();
        if (cacheService != null && currentItem != null && currentItem.isCacheable()) {
            cacheService.setItemStatus(currentItem.getUrl(),
                    isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
        }
        handler.removeCallbacks(tickRunnable);
        // removeCallbacks first keeps a single tick chain when resume and onPrepared both lead
        // here.
        handler.post(tickRunnable);
    }

    /**
     * After the playlist's current item the next follows by its repeat mode; at the end, or after
     * an item played outside the playlist (URL), the service stops. A live stream that ends is an
     * error, and is tried again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(tickRunnable);
        if (currentItem != null && currentItem.isLiveStream()) {
            retryStream();
            return;
        }
        // The hook runs before the cache update and the move to the next item.
        onComplete();
        if (cacheService != null && currentItem != null && currentItem.isCacheable()) {
            // A finished item resumes from 0 next time.
            cacheService.setItemPosition(currentItem.getUrl(), 0);
            cacheService.setItemStatus(currentItem.getUrl(), CacheStatus.STOPPED);
        }
        // Advances only when the finished item is still the playlist's current one; an item played
        // by URL, or a playlist that moved on meanwhile, stops instead.
        if (playlist != null && currentItem != null && currentItem.isSameAs(playlist.getCurrentItem())
                && playlist.moveToNext(AdvanceMode.AUTOMATIC)) {
            AudioItem item = playlist.getCurrentItem();
            if (item != null) {
                // The next item starts at its saved position, not at 0.
                playItem(item, getSavedPosition(item));
                return;
            }
        }
        stopPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (currentItem != null && currentItem.isLiveStream()) {
            retryStream();
        } else {
            handleError(getString(R.string.error_accessing_audio_file));
        }
        // Returning true marks the error as handled, so MediaPlayer doesn't also call
        // onCompletion.
        return true;
    }

    /**
     * Ends playback in the error state: the item's status is ERROR, and ERROR is broadcast with
     * the message.
     */
    void handleError(String message) {
        hasError = true;
        cancelLiveStream();
        handler.removeCallbacks(tickRunnable);
        // The reset leaves the player idle, so the next PLAY can set a new source.
        player.reset();
        playingCached = false;
        if (cacheService != null && currentItem != null && currentItem.isCacheable()) {
            cacheService.setItemStatus(currentItem.getUrl(), CacheStatus.ERROR);
        }
        setPlaybackState(PlaybackState.Stopped);
        // The message serves as the now-playing text until the next item.
        setStatusText(message);
        Intent error = new Intent(ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(error);
        abandonFocus();
        onMessage(message);
        onFailure();
    }

    void requestFocus() {
        // No new request is made while focused; a refused request leaves the state as it was, so
        // the next call tries again.
        if (focusState != AudioFocusState.Focused && audioFocus != null) {
            if (audioFocus.requestFocus(getFocusGain())) {
                focusState = AudioFocusState.Focused;
            }
        }
    }

    void abandonFocus() {
        // The state leaves Focused only when the abandon succeeds.
        if (focusState == AudioFocusState.Focused && audioFocus != null && audioFocus.abandonFocus()) {
            focusState = AudioFocusState.NoFocusNoDuck;
        }
    }

    /**
     * Full volume again; a pause that focus loss made (not the user's) is undone.
     */
    @Override
    public void onFocusGained() {
        focusState = AudioFocusState.Focused;
        if (playbackState == PlaybackState.Playing && player.isActionAllowed(PlayerAction.SET_VOLUME)) {
            player.setVolume(1.0f, 1.0f);
        } else if (playbackState == PlaybackState.Paused && !userControlled) {
            resume();
        }
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        focusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
        if (playbackState == PlaybackState.Playing) {
            if (canDuck) {
                player.setVolume(0.1f, 0.1f);
            } else {
                // Marks this pause as not the user's, so onFocusGained resumes it.
                userControlled = false;
                pause();
            }
        }
    }

    void setPlaybackState(PlaybackState state) {
        // An unchanged state sends nothing, so repeated calls don't repeat the broadcast.
        if (state != playbackState) {
            playbackState = state;
            updatePlaybackState();
        }
    }

    /**
     * Broadcasts STATE_CHANGED with the state, the player type and the current item.
     */
    void updatePlaybackState() {
        if (playlist != null) {
            playlist.setPlaybackState(playbackState);
        }
        Intent state = new Intent(STATE_CHANGED);
        state.addCategory(Intent.CATEGORY_DEFAULT);
        state.putExtra(EXTRA_STATE, playbackState.name());
        state.putExtra(EXTRA_PLAYER_TYPE, getPlayerType());
        // Null before any item has played; AudioItem is Parcelable, so it can travel as an extra.
        state.putExtra(EXTRA_CURRENT_ITEM, currentItem);
        sendBroadcast(state);
    }

    void setStatusText(String text) {
        // Unchanged text sends nothing.
        if (text != null && !text.equals(nowPlayingText)) {
            nowPlayingText = text;
            Intent changed = new Intent(NOW_PLAYING_TEXT_CHANGED);
            changed.addCategory(Intent.CATEGORY_DEFAULT);
            sendBroadcast(changed);
        }
    }

    String getTrackTitle() {
        String title = (currentItem != null) ? currentItem.getTitle() : null;
        return (title != null && title.length() > 0) ? title : getString(R.string.no_title);
    }

    void broadcastTrackChanged() {
        Intent track = new Intent(TRACK_CHANGED);
        track.addCategory(Intent.CATEGORY_DEFAULT);
        track.putExtra(EXTRA_TRACK_INDEX, getTrackIndex());
        sendBroadcast(track);
    }

    void broadcastPosition(int position) {
        Intent changed = new Intent(POSITION_CHANGED);
        changed.addCategory(Intent.CATEGORY_DEFAULT);
        // Needs a non-null currentItem; seekTo and tick check for it before calling.
        changed.putExtra(EXTRA_FILE, currentItem.getUrl());
        changed.putExtra(EXTRA_SEEK_POSITION, position);
        sendBroadcast(changed);
    }

    /**
     * Broadcasts the position while playing, once a second.
     */
    void tick() {
        if (playbackState == PlaybackState.Playing && currentItem != null) {
            // The position is sent only while Playing. While Preparing the chain stays alive
            // without sending, and any other state ends it.
            int position = getPosition();
            broadcastPosition(position);
            onProgress(currentItem.getUrl(), position);
        }
        if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing) {
            handler.postDelayed(tickRunnable, TICK_MS);
        }
    }

    /**
     * The metadata now known for the current item.
     */
    TrackMetadata buildMetadata() {
        if (currentItem == null) {
            return TrackMetadata.none();
        }
        return new TrackMetadataBuilder()
                .title(currentItem.getTitle())
                .artist(currentItem.getArtist())
                .album(currentItem.getAlbum())
                .url(currentItem.getUrl())
                .build();
    }

    void setMetadata(TrackMetadata metadata) {
        // Ignores the none value, an empty title and a stopped service, so a late result can't
        // overwrite the no-track text.
        if (metadata != TrackMetadata.none() && metadata.getTitle().length() > 0
                && playbackState != PlaybackState.Stopped) {
            setStatusText(metadata.getTitle());
        }
    }

    /**
     * The listed URL may be a playlist file (pls, m3u) naming the stream: it is read first.
     */
    void startLiveStream(AudioItem item) {
        // A live stream listed without mediaId gets its source copied into mediaId, so it is still
        // recognized once url is replaced by the resolved stream.
        if (item.mediaId == null || item.mediaId.length() == 0) {
            AudioItemBuilder builder = new AudioItemBuilder(item);
            builder.mediaId = item.getSource();
            item = builder.build();
            currentItem = item;
        }
        // playlistSource keeps the item as listed, for retryStream to resolve its URL again.
        playlistSource = item;
        // StreamResolveCallback takes the result, and resolveTask keeps the task so that it can be
        // cancelled.
        CacheFileTask task = new CacheFileTask(new StreamResolveCallback(this));
        resolveTask = task;
        task.execute(item.getSource());
    }

    void cancelPendingResolve() {
        if (pendingReload != null) {
            handler.removeCallbacks(pendingReload);
            pendingReload = null;
        }
        // Only drops the reference; cancelLiveStream cancels the task before it calls this.
        resolveTask = null;
    }

    /**
     * Plays the current item's URL after the delay, if it is still the item listed at source.
     */
    void schedulePlay(String source, long delayMs) {
        // Any earlier pending play is removed so that only the latest one runs.
        if (pendingPlay != null) {
            handler.removeCallbacks(pendingPlay);
        }
        pendingPlay = new PlayUrlRunnable(this, source);
        handler.postDelayed(pendingPlay, delayMs);
    }

    void scheduleReload(String source, long delayMs) {
        if (pendingReload != null) {
            handler.removeCallbacks(pendingReload);
        }
        pendingReload = new ReloadUrlRunnable(this, source);
        handler.postDelayed(pendingReload, delayMs);
    }

    /**
     * Checks that the current item's stream answers; StreamReadyCallback then starts it.
     */
    void playUrl(String source) {
        pendingPlay = null;
        // The item may have changed during the delay; if it did, the play is dropped.
        if (currentItem == null || !source.equals(currentItem.getSource())) {
            return;
        }
        StreamCheckTask task = new StreamCheckTask(new StreamReadyCallback(this));
        checkTask = task;
        task.execute(currentItem.getUrl());
    }

    /**
     * Resolves the listed URL again, unless the stream plays by now; UrlRetryCallback takes the
     * result.
     */
    void reloadUrl(String source) {
        pendingReload = null;
        // Gives up when the item has changed, is no longer live, or already plays or is paused.
        if (currentItem == null || !currentItem.isLiveStream() || !source.equals(currentItem.getSource())
                || playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused) {
            return;
        }
        if (playbackState == PlaybackState.Stopped) {
            // A stopped service goes back to Preparing while the retry runs.
            setPlaybackState(PlaybackState.Preparing);
        }
        UrlResolveTask task = new UrlResolveTask(new UrlRetryCallback(this));
        resolveTask = task;
        task.execute(source);
    }

    /**
     * A retry found the stream: it is checked and started, unless it plays already.
     */
    void onUrlResolved() {
        if (playbackState != PlaybackState.Playing && playbackState != PlaybackState.Paused) {
            // A delay of 0 starts the check on the handler's next turn.
            schedulePlay(currentItem.getSource(), 0);
        }
    }

    void clearErrorState() {
        hasError = false;
    }

    /**
     * Ends a retry; once the retries are used up without playing, the stream is in error.
     */
    void finishResolve() {
        resolveTask = null;
        // The same limit that retryStream uses, chosen by the network type at this moment.
        int maxRetries = UrlUtils.isOnUnmeteredNetwork(this) ? MAX_RETRIES_UNMETERED : MAX_RETRIES_METERED;
        // retryCount is raised only in retryStream; here it is only compared, and only an item
        // still not playing or paused is put in error.
        if (retryCount >= maxRetries && playbackState != PlaybackState.Playing
                && playbackState != PlaybackState.Paused) {
            handleError(getString(R.string.error_accessing_audio_file));
        }
    }

    /**
     * Opens the current (resolved) URL and prepares it; onPrepared starts it.
     */
    void startStream() {
        checkTask = null;
        try {
            // Reset first, since the player may still hold the source of an earlier attempt.
            player.reset();
            player.setDataSource(currentItem.getUrl());
            player.prepareAsync();
        } catch (IOException e) {
            // A failed open counts as a stream failure, not as a final error.
            retryStream();
        } catch (RuntimeException e) {
            retryStream();
        }
    }

    /**
     * A live stream failed while opening or playing: it is resolved again from its listed URL a
     * little later. Each failure counts toward the retry limit.
     */
    void retryStream() {
        hasError = true;
        handler.removeCallbacks(tickRunnable);
        metadataTimer.cancel();
        player.reset();
        boolean unmetered = UrlUtils.isOnUnmeteredNetwork(this);
        int maxRetries = unmetered ? MAX_RETRIES_UNMETERED : MAX_RETRIES_METERED;
        // The increment comes before the compare: e.g. on a metered network (limit 3) the first
        // two failures retry, and the third ends in error. Without playlistSource there is nothing
        // to resolve again.
        if (playlistSource == null || ++retryCount >= maxRetries) {
            handleError(getString(R.string.error_accessing_audio_file));
        } else {
            setPlaybackState(PlaybackState.Preparing);
            // Resolves the listed URL again after 5 s on an unmetered network, or 15 s on a
            // metered one.
            scheduleReload(playlistSource.getUrl(), unmetered ? FAILED_RETRY_UNMETERED_MS : FAILED_RETRY_METERED_MS);
        }
    }

    /**
     * Reads the playing stream's metadata; MetadataCallback takes it.
     */
    void updateMetadata() {
        // One read at a time: metadataTask stays set until finishMetadataUpdate, so ticks that
        // come during a slow read are skipped.
        if (metadataTask == null && currentItem != null && playbackState == PlaybackState.Playing) {
            StreamInfoTask task = new StreamInfoTask(new MetadataCallback(this));
            metadataTask = task;
            task.execute(currentItem.getUrl());
        }
    }

    void finishMetadataUpdate() {
        metadataTask = null;
    }

    /**
     * Drops every pending step of a live stream.
     */
    void cancelLiveStream() {
        if (resolveTask != null) {
            // The task is cancelled before cancelPendingResolve drops its reference and any posted
            // reload.
            resolveTask.cancel(true);
        }
        cancelPendingResolve();
        if (pendingPlay != null) {
            handler.removeCallbacks(pendingPlay);
            pendingPlay = null;
        }
        if (checkTask != null) {
            checkTask.cancel(true);
            checkTask = null;
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // The timer stops too, so no metadata read starts after this.
        metadataTimer.cancel();
    }
}
