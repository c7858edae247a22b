/*
 * Shows a podcast's episodes as a list and drives playback through a bound audio service,
 * downloads through a bound audio cache service, and playlist loading or expansion through the
 * Podcast4011_PlaylistManager service, whose replies arrive by broadcast. Four receivers and two
 * bindings are set up in onStart and torn down in onStop. audioService and audioCacheService stay
 * null until their connections deliver them, so every use checks them first. Receivers share state
 * through package-private fields such as playlist, audioService and seekBar. The list's scroll
 * position is saved to preferences on pause or refresh and restored by refreshList.
 */
package com.mivorio.dev86290.app246546;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast4011 extends SherlockListActivity implements View.OnClickListener {
    private final static String TAG = "Podcast4011";
    /**
     * Dialog ids passed to showDialog; onCreateDialog builds each dialog once and onPrepareDialog
     * fills it every time it is shown.
     */
    private static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Context menu groups
    private static final int RINGTONE = 1;
    /**
     * Context menu group ids. onCreateContextMenu adds each entry under one of these groups with
     * the row's list position as its item id, and onContextItemSelected switches on the group to
     * pick the action.
     */
    private static final int NOTIFICATION = 2;
    private static final int ALARM = 3;
    private static final int SHARE = 4;
    private static final int GET_INFO = 6;
    private static final int DOWNLOAD_AND_PLAY = 11;
    private static final int DOWNLOAD = 12;
    private static final int CANCEL_DOWNLOAD = 13;
    private static final int STREAM = 14;
    private static final int PLAY_SONG = 15;
    private static final int PAUSE = 16;
    private static final int STOP = 17;
    private static final int REWIND = 18;
    private static final int DELETE_DOWNLOAD = 19;

    // Fields
    int activityIndex = -1;
    /**
     * Added to an adapter position to turn it into a playlist index in the context menu, list
     * click and playback paths.
     */
    private int listOffset;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * Set when the activity is retained across a configuration change and cleared again in
     * onPause.
     */
    private boolean configChanging;
    /**
     * List scroll state restored by onRestoreInstanceState; onResume applies it once and clears it
     * so later resumes keep the user's current scroll.
     */
    private Parcelable listState;
    /**
     * Created lazily by setRepeatMode and reused, so a new repeat message replaces the text of the
     * toast already on screen instead of stacking another one.
     */
    private Toast toast = null;
    /**
     * Last text put in the track title view; saved in onSaveInstanceState and shown again by
     * onCreate.
     */
    String statusText;
    /**
     * Scroll offset of the track info dialog; it is read from the dialog's scroll view when state
     * is saved and restored with the other track info fields.
     */
    int trackInfoScrollY;
    /**
     * Track info values shown by onPrepareDialog, where each section is hidden when its value is
     * null or empty; all of them survive recreation through the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. It is saved under GettingTrackInfo so a recreated
     * activity knows a fetch was in progress, and cleared when opening an asset fails or the
     * activity is destroyed.
     */
    AudioItem pendingTrack;
    boolean showingTrackInfo;
    /**
     * Inflated once in onCreateDialog and reused by onPrepareDialog and by onSaveInstanceState,
     * which reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Info task started by onPrepareDialog; onDestroy cancels it.
     */
    Cancellable currentTask;

    // Service
    boolean serviceBound = false;
    /**
     * serviceBound and serviceBinding keep startPlayerService from calling bindService again while
     * a bind is pending; onStop clears both after unbinding.
     */
    private boolean serviceBinding = false;
    /**
     * Null until the service connection delivers it, and null again after onDestroy.
     */
    AudioService audioService;

    // Cache Service
    CacheStatusTask cacheLoadTask;
    /**
     * When this is null, download and delete actions fall back to sending intents to the cache
     * service, and the context menu offers only sharing.
     */
    AudioCacheService audioCacheService;
    boolean audioCacheBound;
    /**
     * Guards onStart against a second bind while the first is pending; onStop clears it together
     * with audioCacheBound.
     */
    private boolean audioCacheBinding;
    CacheStore statusProvider;

    // List menu options
    private boolean ringtoneEnabled = false;
    /**
     * Flags checked by onContextItemSelected before acting; shareEnabled also decides whether
     * onCreateContextMenu offers the share entry.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When true, the action bar share item is kept and given a ShareActionProvider; otherwise
     * onCreateOptionsMenu removes it.
     */
    private boolean shareMenuEnabled = false;

    // Playlist
    Playlist playlist;
    /**
     * True when the playlist comes from the playlist manager service rather than being built
     * directly. It decides whether onStop saves the playlist and is kept in the saved state.
     */
    private boolean playlistExpandable;
    boolean trackInfoReady = false;

    // Menu
    private MenuItem refreshItem;
    /**
     * Records a spinner request made while refreshItem did not exist yet, so onCreateOptionsMenu
     * can show the spinner once the item is found.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for playlists that can
     * be expanded.
     */
    private boolean needRefreshAction;

    // Player controls
    SeekBar seekBar;
    /**
     * Looked up lazily by setCurrentTime.
     */
    TextView currentTimeView;
    private TextView trackTitleView;

    private ImageView albumArtView;

    // Handler
    private final Handler handler = new Handler();

    // Broadcast Receivers
    private Podcast4011$AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver is null while unregistered. onStart creates and registers one only when it is
     * null, and onStop unregisters and nulls it, so none is registered twice.
     */
    private Podcast4011$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast4011$SetRingtoneReceiver ringtoneReceiver;
    private Podcast4011$PlaylistManagerReceiver playlistReceiver;

    // Service connection
    private ServiceConnection audioServiceConnection = new ListAudioServiceConnection(this);
    /**
     * Connection objects are reused for every bind and unbind, since unbindService must get the
     * same connection that was passed to bindService.
     */
    private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);

    // Helper
    private PeriodicTask positionTicker = new PeriodicTask(new PlaylistListener(this));

    // Runnable
    Runnable refreshRunnable = new RefreshRunnable(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gives AdManager the back press before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the player control buttons; each service command is sent as an intent through
     * startService, using an action the bound service supplies.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The playlist is handed to the service and synced before the play intent so
                    // TRACK_INDEX refers to this list; with no playlist, index 0 is sent.
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent svc = new Intent(audioService.getPlayAction());
                    svc.putExtra("com.mivorio.dev86290.app246546.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    svc.putExtra("com.mivorio.dev86290.app246546.extra.PLAYER_TYPE", 2);
                    startService(svc);
                    Analytics.trackEvent("Podcast", "Play", TAG);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction()));
                }
            } else if (id == R.id.prev) {
                // When the service is playing this playlist it moves tracks itself; otherwise only
                // the local current index moves and the list is redrawn to show the new selection.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The toggled play order is not applied
                PlayOrder playOrder;
                if (currentShuffleMode() == PlayOrder.SEQUENTIAL) {
                    playOrder = PlayOrder.SHUFFLE;
                } else {
                    playOrder = PlayOrder.SEQUENTIAL;
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, announcing each step in a
                // toast.
                switch (currentRepeatMode()) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id is the list position stored by onCreateContextMenu, and -1 goes to the default
     * handling. Example: with listOffset 0, a long press on row 3 gives offset 3, the playlist
     * index used below. Each known group returns true even when its flag blocks the action, so the
     * selection is consumed.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int position = item.getItemId();
        if (position != -1) {
            int offset = listOffset + position;
            switch (item.getGroupId()) {
                case RINGTONE:
                    if (ringtoneEnabled) {
                        setRingtone(offset, RingtoneManager.TYPE_RINGTONE);
                    }
                    result = true;
                    break;

                case NOTIFICATION:
                    if (notificationEnabled) {
                        setRingtone(offset, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;

                case ALARM:
                    if (alarmEnabled) {
                        setRingtone(offset, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;

                case SHARE:
                    // The share intent is built only when sharing is on and the row's track
                    // exists; a null intent starts nothing.
                    Intent share = null;
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(offset);
                            if (track != null) {
                                String listeningTo = describeItem(track);
                                // describeItem returns an empty string only for a track with
                                // neither a title nor a URL; in that case the activity title is
                                // shared instead.
                                if (listeningTo.length() == 0) {
                                    listeningTo = ActionBarHelper.getActivityTitle(this, activityIndex);
                                    listeningTo = getString(R.string.listening_to) + " " + listeningTo;
                                }

                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                        }
                    }

                    if (share != null) {
                        startActivity(share);
                    }
                    result = true;
                    break;

                case GET_INFO: {
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(offset);
                        if (track != null) {
                            track.getSourceType().isLiveStream();
                            // Only records the track and shows the progress dialog; the fetch
                            // itself starts in onPrepareDialog for DIALOG_GETTING_TRACK_INFO.
                            pendingTrack = track;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    result = true;
                    break;
                }

                case DOWNLOAD_AND_PLAY: {
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(offset);
                        // Live streams and tracks that are not downloadable are skipped.
                        if ((track != null) && track.isDownloadable() && !track.getSourceType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // Called directly when the cache service is bound; otherwise the
                                // DOWNLOAD intent starts the service. The last argument and the
                                // AUTOPLAY extra are the only difference from the plain download
                                // case, and the cache receiver starts playback when a
                                // finished-download broadcast carries AUTOPLAY true.
                                audioCacheService.startDownload(track.getUrl(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev86290.app246546.AudioCache.action.DOWNLOAD");
                                intent.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", track.getUrl());
                                intent.putExtra("com.mivorio.dev86290.app246546.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Podcast", "Play", TAG);
                        }
                    }

                    result = true;
                    break;
                }

                case DOWNLOAD: {
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(offset);
                        if ((track != null) && track.isDownloadable() && !track.getSourceType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(track.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev86290.app246546.AudioCache.action.DOWNLOAD");
                                intent.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", track.getUrl());
                                intent.putExtra("com.mivorio.dev86290.app246546.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }

                    result = true;
                    break;
                }

                case CANCEL_DOWNLOAD: {
                    // Cancelling needs the bound cache service; there is no intent fallback here.
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem track = playlist.getItem(offset);
                        if (track != null) {
                            audioCacheService.cancelDownload(track.getUrl());
                        }
                    }

                    result = true;
                    break;
                }

                case DELETE_DOWNLOAD: {
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(offset);
                        if (track != null) {
                            // Same pattern as the download actions: a direct call when the service
                            // is bound, otherwise a DELETE intent.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(track.getUrl());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev86290.app246546.AudioCache.action.DELETE");
                                intent.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", track.getUrl());
                                startService(intent);
                            }
                        }
                    }

                    result = true;
                    break;
                }

                case STREAM: {
                    // Streaming and playing a cached copy take the same path; playTrack forwards
                    // any saved position.
                    playTrack(offset);
                    Analytics.trackEvent("Podcast", "Play", TAG);
                    result = true;
                    break;
                }

                case PLAY_SONG: {
                    playTrack(offset);
                    Analytics.trackEvent("Podcast", "Play", TAG);
                    result = true;
                    break;
                }

                case PAUSE: {
                    boolean isCurrent = false;
                    // Pause and stop act only when this row is the current track of the playlist
                    // the service holds; for any other row the selection is consumed without
                    // effect.
                    if ((audioService != null) && (playlist != null)
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offset)) {
                        isCurrent = true;
                    }
                    if (isCurrent) {
                        audioService.syncPlaylist();
                        audioService.setUserControlled(true);
                        startService(new Intent(audioService.getPauseAction()));
                    }
                    result = true;
                    break;
                }

                case STOP: {
                    boolean isCurrent = false;
                    if ((audioService != null) && (playlist != null)
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offset)) {
                        isCurrent = true;
                    }
                    if (isCurrent) {
                        audioService.syncPlaylist();
                        audioService.setUserControlled(true);
                        startService(new Intent(audioService.getStopAction()));
                    }
                    result = true;
                    break;
                }

                case REWIND: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean changed = false;
                        // For the service's current track, the player seeks to 0 and the saved
                        // position is cleared too. For any other row, only the saved position held
                        // by the cache service is reset. The list is redrawn only when one of
                        // these ran.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offset)) {
                            audioService.syncPlaylist();
                            audioService.setUserControlled(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemPosition(playlist.getUri(offset), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemPosition(playlist.getUri(offset), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    result = true;
                    break;
                }

                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Sets up the list and action bar and restores dialog and refresh state. It then either
     * requests the playlist from the manager service or builds it directly.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        Analytics.setContext(this);

        // -1 marks an index not yet resolved, so an index that is already set is kept.
        if (activityIndex == -1) {
            activityIndex = ActionBarHelper.getActivityIndex(this);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setDisplayHomeAsUpEnabled(ab, false);
            ActionBarHelper.setupActionBar(ab, activityIndex);
        }

        ListView lv = getListView();
        // Long presses on rows open the menu built by onCreateContextMenu.
        registerForContextMenu(lv);
        View v = findViewById(R.id.background_frosting);
        if (v != null) {
            v.setBackgroundColor(0x7F333333);
        }

        // True when the info dialog was open, or an info fetch was pending, when state was saved;
        // it selects the maxAge sent below.
        boolean isShowingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            isShowingTrackInfo = showingTrackInfo;
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                isShowingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // The saved refreshInProgress lets onCreateOptionsMenu show the spinner again once the
            // refresh item exists.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // When the manager is not already loading, an expandable playlist is requested with LOAD
        // and arrives through the playlist receiver; otherwise the list is built directly from the
        // bundled source and shown at once. While a load is already running nothing is sent again,
        // since its result still reaches the receiver.
        if (!Podcast4011_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; 0 is sent instead while track info
                // is being restored.
                long maxAge = (showingTrackInfo || isShowingTrackInfo) ? 0 : 24 * 60 * 60 * 1000;    // 1 day
                Intent load = new Intent("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.action.LOAD",
                        null, this, Podcast4011_PlaylistManager.class);
                load.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.FILENAME",
                        "Podcast4011_playlist.json");
                load.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(load);
            } else {
                playlist = new PlaylistBuilder(this).setSource("Podcast4011/podcast_playlist_246546_86290_4011")
                        .setContext(this).setExpandMode(PlaylistExpandMode.MANUAL).setShuffleMode(currentShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev86290.app246546.Podcast4011_Episode").build();
                refreshList(lv);
            }
        } else {
            // Only a fresh start derives these flags here; after recreation the values restored
            // above are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this);
                needRefreshAction = playlistExpandable;
            }
            // An expansion that is already running gets its spinner back.
            if (Podcast4011_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.setup(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
    }

    /**
     * Builds the row's menu from the playlist, cache and playback state; an invalid offset or a
     * missing playlist adds nothing.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int offset = listOffset + info.position;
        if ((playlist != null) && playlist.isValidIndex(offset)) {
            AudioItem track = playlist.getItem(offset);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Play and download entries need the bound cache service; without it only the share
            // entry can appear.
            if (audioCacheService != null) {
                // This branch covers tracks that play without downloading: a null track, one that
                // is not downloadable, a local file, or one already cached.
                if ((track == null) || !track.isDownloadable() || track.isLocalFile()
                        || audioCacheService.isCached(track.getUrl())) {
                    boolean isCurrent = ((audioService != null) && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(offset));
                    PlaybackState state = playlist.getPlaybackState();

                    // Play is offered unless this row is the current track and is already playing.
                    if (!isCurrent || (state != PlaybackState.Playing)) {
                        menu.add(PLAY_SONG, info.position, 0, R.string.podcast_context_menu_play);
                    }

                    if (isCurrent) {
                        // Pause appears for a playing or preparing current track, stop for any
                        // state but Stopped, and rewind when the service reports a position past
                        // 0.
                        if ((state == PlaybackState.Playing) || (state == PlaybackState.Preparing)) {
                            menu.add(PAUSE, info.position, 0, R.string.podcast_context_menu_pause);
                        }
                        if (state != PlaybackState.Stopped) {
                            menu.add(STOP, info.position, 0, R.string.podcast_context_menu_stop);
                        }
                        if ((audioService != null) && (audioService.getPosition() > 0)) {
                            menu.add(REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    } else {
                        // For other rows, rewind appears when the cache service has a saved
                        // position past 0.
                        if (audioCacheService.getItemPosition(track.getUrl()) > 0) {
                            menu.add(REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    }

                    if ((track != null) && audioCacheService.isCached(track.getUrl())) {
                        menu.add(DELETE_DOWNLOAD, info.position, 0, R.string.podcast_context_menu_delete);
                    }
                } else {
                    // The first branch catches a null track, so track is non-null in this branch.
                    String uri = track.getUrl();
                    CacheStatus status;

                    // Example: status DOWNLOADING hides both download entries and Stream but adds
                    // Cancel. Status STREAMING keeps plain Download but hides Download and play
                    // and Stream.
                    boolean canDownload = true;
                    if (audioCacheService != null) {
                        status = audioCacheService.getItemStatus(uri);
                        if ((status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING) ||
                                (status == CacheStatus.DOWNLOADED) || (status == CacheStatus.PLAYING)) {
                            canDownload = false;
                        }
                    }
                    if (canDownload) {
                        if (audioCacheService.getItemStatus(track.getUrl()) != CacheStatus.STREAMING) {
                            menu.add(DOWNLOAD_AND_PLAY, info.position, 0, R.string.podcast_context_menu_download_and_play);
                        }
                        menu.add(DOWNLOAD, info.position, 0, R.string.podcast_context_menu_download);
                    }

                    boolean canCancel = false;
                    uri = track.getUrl();
                    if (audioCacheService != null) {
                        status = audioCacheService.getItemStatus(uri);
                        if (status == CacheStatus.DOWNLOADING) {
                            canCancel = true;
                        }
                    }
                    if (canCancel) {
                        menu.add(CANCEL_DOWNLOAD, info.position, 0, R.string.podcast_context_menu_cancel_download);
                    }

                    boolean canStream = true;
                    uri = track.getUrl();
                    if (audioCacheService != null) {
                        status = audioCacheService.getItemStatus(uri);
                        if ((status == CacheStatus.STREAMING) || (status == CacheStatus.DOWNLOADING) ||
                                (status == CacheStatus.DOWNLOADED) || (status == CacheStatus.PLAYING)) {
                            canStream = false;
                        }
                    }
                    if (canStream) {
                        menu.add(STREAM, info.position, 0, R.string.podcast_context_menu_stream);
                    }

                    boolean isCurrent = ((audioService != null) && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(offset));
                    // Pause needs the current track to be playing. Stop and the service-position
                    // rewind need it playing or paused; otherwise rewind depends on the cache's
                    // saved position.
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(PAUSE, info.position, 0, R.string.podcast_context_menu_pause);
                    }
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(STOP, info.position, 0, R.string.podcast_context_menu_stop);

                        // Must be either playing or paused for the rewind option to show
                        if ((audioService != null) && (audioService.getPosition() > 0)) {
                            menu.add(REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getItemPosition(track.getUrl()) > 0) {
                            menu.add(REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    }
                }
            }

            // Share is added for every valid row whenever sharing is enabled.
            if (shareEnabled) {
                menu.add(SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The framework calls this once per id and keeps the dialog, so content that changes between
     * showings is set in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                // Kept in trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can
                // read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(R.string.ok, new ResetFlagClickListener(this))
                        .setOnCancelListener(new DismissFlagCancelListener(this))
                        .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;

                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelTaskListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Keeps or removes the share and refresh items according to their flags and adds the common
     * items from ActionBarHelper.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem mi = menu.findItem(R.id.share);
            if (mi != null) {
                ShareActionProvider sap = (ShareActionProvider) mi.getActionProvider();
                sap.setShareHistoryFileName("share_history.xml");
                // The share text is fixed when the menu is built, taken from buildShareIntent at
                // that moment.
                sap.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.inflateCommonItems(inflater, menu);

        if (needRefreshAction) {
            // refreshItem is kept for showRefreshProgress and hideRefreshProgress, and a spinner
            // requested before the menu existed is shown now.
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            // With no refresh item, later spinner requests only set refreshInProgress.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any running info task and releases the service and album art references.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingTrack = null;
        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView list, final View view, final int position, final long id) {
        // Opens the episode screen with the tapped index and the whole playlist;
        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing episode screen in the
        // task.
        int offset = listOffset + position;
        if (offset >= 0) {
            Intent intent = new Intent(this, Podcast4011_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", offset);
            intent.putExtra("PLAYLIST", playlist);
            startActivity(intent);
        }
        super.onListItemClick(list, view, position, id);
    }

    /**
     * Refresh saves the list position and asks the manager to expand the playlist, whose reply
     * arrives as PLAYLIST_EXPANDED or ERROR. Repeat items are handled only when a playlist exists.
     * Unhandled items fall through to ActionBarHelper and then to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                Analytics.trackEvent("Podcast", "Refresh", TAG);
                Analytics.trackCustomEvent("Podcast", "Refresh", null);
                handled = true;
                break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction()));
                }
                handled = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on: {
                // The play order is not applied
                PlayOrder playOrder = PlayOrder.SHUFFLE;
                break;
            }

            case R.id.shuffle_mode_off: {
                PlayOrder playOrder = PlayOrder.SEQUENTIAL;
                break;
            }

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                // Opens the current track only when the service holds a matching playlist that has
                // a current index; otherwise a toast says no track is available.
                boolean isPlaying = false;
                int trackIndex = -1;
                if ((playlist != null) && (audioService != null)) {
                    isPlaying = playlist.matches(audioService.getPlaylist());
                    trackIndex = playlist.getCurrentIndex();
                    if (isPlaying && (trackIndex != -1)) {
                        Intent intent = new Intent(this, Podcast4011_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        intent.putExtra("PLAYLIST", playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                }

                handled = true;
                break;
        }
        return handled || ActionBarHelper.handleCommonItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position and playback state on every pause so refreshList can restore the
     * scroll later.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savePlaybackState();
        AdManager.stopRefresh();
        AdManager.onPause();
        configChanging = false;
    }

    /**
     * In the track info dialog, each optional section (heading, divider line and text) is shown
     * only for a non-empty value and set to GONE otherwise, so the layout closes up. A missing
     * title shows the no_title string. For the progress dialog, this method starts the fetch for
     * pendingTrack.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if ((showingTrackInfo) && (trackInfoView != null)) {
                TextView text;
                View heading;
                View view;

                text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        text.setText(trackInfoTitle);
                    } else {
                        text.setText(getString(R.string.no_title));
                    }
                }

                heading = trackInfoView.findViewById(R.id.artist_heading);
                view = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                view = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                view = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                view = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                view = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        // Posted rather than run directly, so the scroll is applied after the new
                        // text has been laid out.
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            sv.post(new ScrollRunnable(this, sv));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            TrackInfoCallback callback;
            AudioItem item = pendingTrack;
            if (item != null) {
                // Live streams go through CacheFileTask. Other tracks use TrackInfoCallback with
                // MetadataTask for bundled assets or StreamInfoTask for URLs. Each task is kept in
                // currentTask so onDestroy can cancel it.
                if (item.getSourceType().isLiveStream()) {
                    pendingTrack = item;
                    CacheFileListener listener = new CacheFileListener(this, item);
                    CacheFileTask task = new CacheFileTask(listener);
                    currentTask = task;
                    task.execute(item.getUrl());
                } else {
                    pendingTrack = item;
                    callback = new TrackInfoCallback(this, item);

                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        currentTask = task;
                        try {
                            AssetManager assetManager = getAssets();
                            String path = item.getUrl();
                            // Asset paths are relative to the playlist's asset folder: folder
                            // audio and URL a.mp3 open audio/a.mp3, while a null or empty folder
                            // uses the URL as it is.
                            String folder = (playlist != null) ? playlist.getAssetFolder() : null;
                            if ((folder != null) && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            AssetFileDescriptor descriptor = assetManager.openFd(path);
                            task.execute(descriptor);
                        } catch (IOException e) {
                            // On failure the task and the pending track are cleared, and the error
                            // is reported from a posted runnable after this method returns.
                            e.printStackTrace();
                            currentTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        currentTask = task;
                        task.execute(item.getUrl());
                    }
                }
            } else {
                // A missing pending track is reported through a posted runnable and an analytics
                // event.
                if (handler != null) {
                    handler.post(new TrackInfoFailedRunnable(this));
                }
                Analytics.trackCustomEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
            AboutDialogHelper.updateAnalyticsNotice(dialog);
        }
    }

    /**
     * Shows the go-to-current-track item only when the service holds a playlist matching this one
     * and that playlist has a current index; the playlist receiver calls invalidateOptionsMenu to
     * rerun this.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        boolean isPlaying = false;
        int trackIndex = -1;
        MenuItem gotoCurrentTrack = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrack != null) {
            if ((playlist != null) && (audioService != null)) {
                isPlaying = playlist.matches(audioService.getPlaylist());
                trackIndex = playlist.getCurrentIndex();
                gotoCurrentTrack.setVisible(isPlaying && (trackIndex != -1));
            } else {
                gotoCurrentTrack.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Stored here and applied in onResume.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once, then cleared so later resumes do not jump back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back. The dialog scroll offset is read live only while
     * the info dialog is showing; otherwise the key is left out and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Saved under this key so onCreateOptionsMenu can restart the spinner after recreation.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the playback mode, binds the player and cache services unless they are bound or
     * binding, and registers the four receivers; onStop reverses each step.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart();
        ActionBarHelper.updateActionBar(getSupportActionBar(), activityIndex);

        playbackMode = PodcastPreferences.getPlaybackMode(this);
        startPlayerService();
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            bindService(new Intent("com.mivorio.dev86290.app246546.AudioCache.action.START"), audioCacheConnection,
                    BIND_AUTO_CREATE);
        }

        // Every filter also carries CATEGORY_DEFAULT, and each receiver is registered only when
        // its field is null.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app246546.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast4011$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app246546.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev86290.app246546.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev86290.app246546.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev86290.app246546.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev86290.app246546.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast4011$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app246546.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev86290.app246546.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast4011$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast4011$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        Analytics.onActivityStart(this, "Podcast");
    }

    /**
     * Saves the playlist, cancels the cache status task, unbinds both services, unregisters the
     * receivers and forgets the views that are looked up lazily.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Only manager-backed playlists are saved, and not while the manager is already saving.
        if (playlistExpandable && !Podcast4011_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // The cache service is detached from the adapter before its binding ends; refreshList
        // attaches it again.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setStatusProvider(null);
        }
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cleared so setTrackTitle and the receivers find these views again after a restart.
        trackTitleView = null;
        seekBar = null;
        // Clears the spinner state when the activity stops.
        hideRefreshProgress();
        AdManager.onStop();
        Analytics.onActivityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Creates the adapter on first use with the playlist and cache service; afterwards it swaps in
     * the current playlist and reattaches the cache service as status provider. It then scrolls to
     * the listIndex and listTop saved by savePlaybackState, or to the top when none were saved.
     */
    void refreshList(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService));
            } else {
                PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
                if (pa != null) {
                    pa.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        pa.setStatusProvider(audioCacheService);
                    }
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);

                lv.setSelectionFromTop(index, top);
            }
        }
    }

    /**
     * Stores the text in statusText even when the view is missing, so onSaveInstanceState keeps
     * it; the view is looked up on first use.
     */
    void setTrackTitle(final String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    void setCurrentTime(final String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    static String formatPosition(int position) {
        return FormatUtils.formatMillis(position);
    }

    /**
     * False for a null or empty URI or an unbound cache service; otherwise true when a file exists
     * at the path the cache service gives for the URI.
     */
    boolean isCacheFilePresent(String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getItemPath(uri)).exists();
    }

    /**
     * Kept in cacheLoadTask so onStop can cancel it.
     */
    void loadCacheStatus() {
        cacheLoadTask = new CacheStatusTask(this);
        if (cacheLoadTask != null) {
            cacheLoadTask.execute();
        }
    }

    // Hands the new playlist to the audio service, keeping the service's current track selected
    void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isDebugEnabled();
                // When the service already holds the same object as this activity's playlist, the
                // index lookup is skipped. Otherwise, a service list that does not match
                // newPlaylist stays with the service and nothing is handed over.
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's own index is used only when its item equals the item the
                    // service is playing; otherwise that item is looked up in newPlaylist, first
                    // as an item and then by URL. Example: the service index is 4 but the playing
                    // item is the third entry of the new list, so indexOf gives 2.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if ((trackIndex == -1)
                            || !AudioItem.areEqual(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUrl());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // -1 or an out-of-range index leaves newPlaylist's current index as it is.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copies the service's playback state so the rows reflect what the service is
                // doing.
                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }
            // Reached directly when the service has no playlist, so the new list is always handed
            // over in that case.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Makes index current and reads the track from the adapter at the same index. When the service
     * is bound, it hands the service the playlist and sends a play intent with the index and any
     * saved position; a missing item or an unbound service sends nothing.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setUserControlled(true);
            Intent svc = new Intent(audioService.getPlayAction());
            svc.putExtra("com.mivorio.dev86290.app246546.extra.TRACK_INDEX", index);
            if (audioCacheService != null) {
                int savedPosition = audioCacheService.getItemPosition(item.getUrl());
                // Only a non-negative saved position from the cache service is sent as SEEK_TO.
                if (savedPosition >= 0) {
                    svc.putExtra("com.mivorio.dev86290.app246546.extra.SEEK_TO", savedPosition);
                }
            }
            startService(svc);

            // Cleared so the next setTrackTitle looks the view up again.
            trackTitleView = null;
            // Binds with the same play intent when the service is not yet bound.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(svc, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE in
     * the preferences file that currentRepeatMode reads. It then shows message in the reused
     * toast; a null or empty message, as from the options menu, shows nothing.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = this.getSharedPreferences(
                "com.mivorio.dev86290.app246546.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (this.toast == null) {
                    this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (this.toast != null) {
                    this.toast.setText(message);
                    this.toast.show();
                }
            }
        }
    }

    /**
     * Builds the share text: listening_to, the title, a parenthesised list of album, artist and
     * abbreviated publication date joined by comma and space, then the URL. Example: title Ep 1
     * and artist Ann, with no album or date, give listening_to Ep 1 (Ann) followed by the URL.
     * Without a title the text is listening_to plus the URL, and without either it is empty.
     */
    private String describeItem(final AudioItem item) {
        String result = "";
        if (item != null) {
            String listening = getString(R.string.listening_to);
            String title = item.getTitle();
            if ((title != null) && (title.length() > 0)) {
                result = listening + " " + title;

                String album = item.getAlbum();
                String artist = item.getArtist();
                String date = item.getPubDate();
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasDate = (date != null) && (date.length() > 0);

                if (hasAlbum || hasArtist || hasDate) {
                    result = result + " (";
                    if (hasAlbum) {
                        result = result + album;
                        if (hasArtist) {
                            result = result + ", " + artist;
                        }
                        if (hasDate) {
                            result = result + ", " +
                                    DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasArtist) {
                        result = result + artist;
                        if (hasDate) {
                            result = result + ", " +
                                    DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasDate) {
                        result = result + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                    }
                    result = result + ")";
                }

                if (result.length() > 0) {
                    result = result + " ";
                }
                result = result + item.getUrl();
            } else {
                String url = item.getUrl();
                if ((url != null) && (url.length() > 0)) {
                    result = listening + " " + item.getUrl();
                }
            }
        }
        return result;
    }

    /**
     * Prefers the service's now-playing text, unless it is the no_track string, followed by the
     * current item's URL. Without an active service it describes the playlist's current item. An
     * empty result falls back to listening_to plus the activity title.
     */
    private Intent buildShareIntent() {
        String body = "";

        if ((audioService != null) && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                body = getString(R.string.listening_to) + " " + title;
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (body.length() > 0) {
                    body = body + " ";
                }
                body = body + item.getUrl();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            body = describeItem(playlist.getCurrentItem());
        }

        if (body.length() == 0) {
            String appName = ActionBarHelper.getActivityTitle(this, activityIndex);
            body = getString(R.string.listening_to) + " " + appName;
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, body);
        return share;
    }

    /**
     * Builds a reference playlist from the same bundled source as onCreate and sends it with the
     * resource arrays of track files, titles, descriptions and types. The manager saves after
     * expanding and replies with PLAYLIST_EXPANDED or ERROR, and the spinner runs until then.
     */
    final void expandPlaylist() {
        Intent expand = new Intent("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.action.EXPAND", null,
                this, Podcast4011_PlaylistManager.class);
        Playlist refList = new PlaylistBuilder(this)
                .setSource("Podcast4011/podcast_playlist_246546_86290_4011").setExpandMode(PlaylistExpandMode.MANUAL)
                .setShuffleMode(currentShuffleMode()).setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev86290.app246546.Podcast4011_Episode").build();
        if (refList != null) {
            expand.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.PLAYLIST", refList);
            expand.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast4011_track_files);
            expand.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast4011_track_titles);
            expand.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast4011_track_descriptions);
            expand.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast4011_track_types);
            expand.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.FILENAME",
                    "Podcast4011_playlist.json");
            expand.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expand);

            showRefreshProgress();
        } else {
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * With the refresh item present, the spinner is shown and the pending flag cleared; without
     * it, the request is only recorded for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears the pending flag in both cases so a later menu build does not restart the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Asks the manager to write the current playlist to the same file that the LOAD request reads.
     */
    final void savePlaylist() {
        Intent save = new Intent("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.action.SAVE", null,
                this, Podcast4011_PlaylistManager.class);
        save.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.FILENAME", "Podcast4011_playlist.json");
        save.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.PLAYLIST", playlist);
        startService(save);
    }

    /**
     * Takes the shuffle mode from the playlist, then from the service, and falls back to
     * SEQUENTIAL.
     */
    final PlayOrder currentShuffleMode() {
        PlayOrder result = null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.getShuffleMode();
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = PlayOrder.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * Reads the name stored by setRepeatMode, defaulting to OFF; valueOf throws
     * IllegalArgumentException for a stored name that matches no constant.
     */
    final RepeatMode currentRepeatMode() {
        return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev86290.app246546.SoundBoardActivity", MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Stores the first visible row and its pixel offset for refreshList. Example: row 12 scrolled
     * 30 px up gives listIndex 12 and listTop -30. The playback state and current track are stored
     * only when a playlist exists, and commit writes synchronously.
     */
    private void savePlaybackState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound, a playlist exists and the service's playlist matches
     * it; the service receiver uses this to ignore other playlists.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Requires mounted external storage, a valid index and a track that is not a live stream, then
     * sends the track, the asset folder and the type to SetRingtoneService. Each failed condition
     * shows its own toast.
     */
    private void setRingtone(int offset, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem track = null;
                if (playlist.isValidIndex(offset)) {
                    track = playlist.getItem(offset);
                }
                if (track != null) {
                    if (!track.getSourceType().isLiveStream()) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev86290.app246546.SetRingtoneService.AUDIO_ITEM", track);
                        intent.putExtra("com.mivorio.dev86290.app246546.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getAssetFolder());
                        intent.putExtra("com.mivorio.dev86290.app246546.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to names for the toasts and throws
     * IllegalArgumentException for any other value.
     */
    private String ringtoneTypeName(final int type) {
        String result = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    /**
     * Binds the player service with a START intent unless it is bound or a bind is pending; called
     * from onStart and after an autoplay download.
     */
    final void startPlayerService() {
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent svc = new Intent("com.mivorio.dev86290.app246546.audio.action.START");
            svc.putExtra("com.mivorio.dev86290.app246546.extra.PLAYER_TYPE", 2);
            bindService(svc, audioServiceConnection, BIND_AUTO_CREATE);
        }
    }
}
