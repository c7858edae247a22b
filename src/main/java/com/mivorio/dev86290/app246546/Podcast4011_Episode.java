/*
 * Activity that shows one podcast episode from a Playlist and controls its playback and offline
 * caching. onStart binds an audio player service and an audio cache service and registers the
 * three receivers that feed their broadcasts back into the screen; onStop saves the cache,
 * unbinds, unregisters and nulls audioService and cacheService, so nearly every method checks
 * those fields first. playTrack fills the screen for currentTrack, startPlayback chooses between
 * direct play, cached play, streaming and download, and the context and options menus are built
 * from the item's cache status. Views are looked up lazily and kept in fields, and statusText and
 * seekBar are cleared in onStop so they are fetched again.
 */
package com.mivorio.dev86290.app246546;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast4011_Episode extends SherlockActivity {
	/**
	 * Name of the file the cache is saved to in onStop; the cache receiver reacts to a LOADED
	 * broadcast only for this name.
	 */
	private static final String FILENAME = "Podcast4011_cache.dat";
	
	/**
	 * Context menu item ids; onContextItemSelected dispatches on them and addMenuItem adds each
	 * one at most once.
	 */
	private static final int POPUPMENUITEM_DOWNLOAD_AND_PLAY = 11;
	private static final int POPUPMENUITEM_DOWNLOAD = 12;
	private static final int POPUPMENUITEM_CANCEL_DOWNLOAD = 13;
	private static final int POPUPMENUITEM_STREAM = 14;
	private static final int POPUPMENUITEM_PLAY = 15;
	private static final int POPUPMENUITEM_PAUSE = 16;
	private static final int POPUPMENUITEM_STOP = 17;
	private static final int POPUPMENUITEM_REWIND = 18;
	private static final int POPUPMENUITEM_DELETE = 19;

	/**
	 * Position of this screen in the activity_classes array, found in onCreate; while -1 the
	 * action bar shows the app name.
	 */
	int activityIndex = -1;
	Playlist playlist;
	/**
	 * Index into playlist of the episode on screen, -1 for none; saved in the instance state under
	 * "Track".
	 */
	int currentTrack = -1;
	
	/**
	 * Decides in onCreateOptionsMenu between filling the share provider and removing the share
	 * item.
	 */
	private boolean shareEnabled = false;
	
	/**
	 * Mode used by the Play menu item; reread from preferences in each onStart.
	 */
	PlaybackMode playMode = PlaybackMode.STREAM;
	
	/**
	 * Main-thread handler; the cache receiver posts its delayed status update here.
	 */
	final Handler handler = new Handler();
	
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    TextView currentTimeText;
    private TextView totalTimeText;
    SeekBar seekBar;
    private TextView statusText;
    private ImageView backgroundFrosting;
    /**
     * Shared with the receivers, which look it up lazily and show or hide it.
     */
    ProgressBar downloadProgress;
    
    boolean blinkVisible;
    
    /**
     * Clicking in the play state opens the context menu, while the pause listener toggles playback
     * directly.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private ToggleClickListener pauseClickListener = new ToggleClickListener();
    
    /**
     * Each connection object is kept for the activity's lifetime so onStop unbinds the same
     * instance that was bound.
     */
    private ServiceConnection audioConnection = new EpisodeAudioServiceConnection(this); 
    private ServiceConnection cacheConnection = new CacheServiceConnection(this); 
    AudioService audioService;
    /**
     * The connection callbacks are expected to set the service references; onStop clears them
     * together with these flags.
     */
    boolean audioBound;
    /**
     * Set while a bind is pending, so onStart does not request a second bind before the first
     * connects.
     */
    private boolean audioConnecting;    
    AudioCacheService cacheService;
    boolean cacheBound;
    private boolean cacheConnecting;
	/**
	 * Each receiver is created and registered in onStart only when null, and unregistered and
	 * nulled in onStop, so each is registered at most once at a time.
	 */
	private Podcast4011_Episode$AudioServiceReceiver audioReceiver;
	private Podcast4011_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast4011_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * Periodic task around a BlinkRunnable for this activity; startProgressTicker and
	 * stopProgressTicker drive it through its handler, tick, intervalMs and running fields.
	 */
	private PeriodicTask progressTicker = new PeriodicTask(new BlinkRunnable(this));
	
	/**
	 * Refreshes the seek bar and elapsed time from the audio service and reposts itself every 1000
	 * ms while the service plays the track on screen; once playback stops or another track plays,
	 * it stops rescheduling. setupSeekBar starts it.
	 */
	Runnable seekUpdater = new Runnable() {

		@Override
		public void run() {
			SeekBar seek = getSeekBar();
			if (seek != null) {
				if (audioService != null) {					
					if (audioService.isPrepared() && isCurrentTrackPlaying()) {
						// Max is set on each tick before progress, so a duration known only after
						// preparing is picked up and progress is not clamped to an older max.
						seek.setMax(audioService.getDuration());
						int progress = audioService.getPosition();
						seek.setProgress(progress);
						setCurrentTime(FormatUtils.formatMillis(progress));
						if (audioService.isPlaying()) {
							seekBar.postDelayed(seekUpdater, 1000);
						}
					}
				}
			}						
		}		
	};
	
	/**
	 * Looks the bar up once and keeps it; onStop clears the field so the next start finds the bar
	 * again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}
	
	/**
	 * Returns the cache's status for path, or defaultValue when it is NONE or no cache service is
	 * bound; for example a stored STREAMING stays STREAMING, while NONE with default PLAYING gives
	 * PLAYING.
	 */
	final CacheStatus getStatusOr(String path, CacheStatus defaultValue) {
		CacheStatus result;
		result = cacheService != null ? cacheService.getItemStatus(path) : CacheStatus.NONE;
		return result == CacheStatus.NONE ? defaultValue : result;
	}
	
	/**
	 * Makes trackIndex the track on screen and fills title, counter, date, description and times
	 * from its AudioItem, then syncs menus, buttons and status with the audio service. Without a
	 * playlist or an item at that index nothing changes, not even currentTrack.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem track = playlist.getItem(trackIndex);
			if (track != null) {
				currentTrack = trackIndex;
				String title = track.getTitle();
				String description = track.getDescription();
				String pubDate = "";
				if (track.getPubDate() != null && track.getPubDate().length() > 0) {
					// A parsable date is shown relative to now, abbreviated and at minute
					// resolution; an unparsable one is shown as the raw string.
					Date date = DateParser.parse(track.getPubDate());
					Date now = new Date();
					if (date != null) {
						pubDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					} else {
						pubDate = track.getPubDate();
					}
				}
		        
				TextView titleText = (TextView)findViewById(R.id.title_text);
		        if (titleText != null) titleText.setText(title);
		        
		        String episode = "";
		        TextView trackText = (TextView)findViewById(R.id.track_text);
		        
        		if (currentTrack != -1 && playlist != null) {
        			// The counter is 1-based: currentTrack 0 in a list of 12 passes 1 and 12 to
        			// the x_of_y format.
        			episode += getString(R.string.x_of_y, currentTrack+1, playlist.getCount());
		        	if (trackText != null) {
		        		trackText.setText(episode);
	        			trackText.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (trackText != null) trackText.setVisibility(View.GONE);
		        }        			        
		        
		        TextView tv; 
		        tv = (TextView)findViewById(R.id.date_text);
		        if (pubDate != null && pubDate.length() > 0) {
		        	if (tv != null) {
		        		tv.setText(pubDate);
		        		tv.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (tv != null) tv.setVisibility(View.GONE);
		        }                

		        tv = (TextView)findViewById(R.id.description_text);
				if (tv != null) { 
					if (description != null) {
						tv.setText(description);
					} else {
						tv.setText(getString(R.string.no_description));
					}
				}

		        View line;
		        TextView heading = (TextView)findViewById(R.id.artist_heading);
		        line = findViewById(R.id.artist_line);
		        tv = (TextView)findViewById(R.id.artist_text);
		        String artistText = "";

		        if (artistText.length() > 0) {
		        	if (heading != null) heading.setVisibility(View.VISIBLE);
		        	if (line != null) line.setVisibility(View.VISIBLE);
		        	if (tv != null) {
    	        		tv.setText(artistText);
    	        		tv.setVisibility(View.VISIBLE);
    	        }
		        } else {
		        	if (heading != null) heading.setVisibility(View.GONE);
		        	if (line != null) line.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
		        }
		        
				// Status is restored first; the saved position only after the duration step below
				// sets the seek bar maximum, which would otherwise clamp it.
				updateStatusFor(track.getUrl());
				
		        // The item's duration is in seconds while the bar works in milliseconds, so 1800 s
		        // gives a max of 1,800,000.
		        if (track.getDuration() > 0) {
		        	setTotalTime(FormatUtils.formatSeconds(track.getDuration()));
		        	if (getSeekBar() != null) seekBar.setMax(track.getDuration() * 1000);
		        }
				updateProgressFor(track.getUrl());
		        
		        updateGotoMenuItem();
		        updateDownloadMenuItems();
		        
		        // With the service bound, the same state handling as the STATE_CHANGED broadcast
		        // runs here, so a track opened mid-playback shows the right buttons and status
		        // without waiting for a broadcast.
		        if (audioService != null) {
		        	updatePlayPauseButtons(audioService.isPlaying());
		        	PlaybackState status = audioService.getPlaybackState();
		        	if (status == PlaybackState.Playing) {
				        setupSeekBar();
				        stopProgressTicker();
		        		updateStatusText(getStatusOr(getCurrentUrl(), CacheStatus.PLAYING));
		        	} else if (status == PlaybackState.Paused) {
		        		startProgressTicker();
		        		updateStatusText(CacheStatus.PAUSED);
		        	} else if (status == PlaybackState.Stopped) {
		        		resetProgress();
		        		stopProgressTicker();
		        		updateStatusText(getStatusOr(getCurrentUrl(), CacheStatus.STOPPED));
		        	} else if (status == PlaybackState.Preparing) {
		        		stopProgressTicker();
			        	if (playlist != null) {
		    		        AudioItem item = playlist.getItem(currentTrack);
		    		        if (item != null) {
		    		        	if (item.isRemote()) {
		    		        		if (cacheService == null || !cacheService.isCached(item.getUrl())) {
			    		        		setStatusMessage(getString(R.string.buffering));
		    		        		}
		    		        	}
		    		        }
			        	}
		        	}
		        }
		        
		        // The event category includes the screen title found through activityIndex.
		        Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, activityIndex) + ")", "Show Track", title);
			}
		}		
	}
	
	/**
	 * Sends the command with startService and binds on first use; when already bound, setupSeekBar
	 * runs at once to refresh the bar.
	 */
	void startAudioService(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioConnecting = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}		
	}
	
	/**
	 * Skips ids already in the menu, so each id appears at most once.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int title) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, title);
		}
	}
	
	/**
	 * Shows exactly one of the play and pause buttons and points the buttons container's click at
	 * the matching listener; views are looked up once and kept.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);		
    	if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
    	if (buttonsView != null) {
    		buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
    	}
		if (playButton != null) playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (pauseButton != null) pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);		
	}
	
	/**
	 * STOPPED and READY clear the line instead of showing a label; every other status shows its
	 * getLabel text.
	 */
	void updateStatusText(CacheStatus status) {
		if (statusText == null) statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
	        if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {          	
	        	statusText.setText("");
	        } else {
		        statusText.setText(status.getLabel(this));
	        }
		}
	}

	/**
	 * Starts the track on screen. Local files, live streams and cached remote items play directly.
	 * An uncached remote item streams in STREAM mode and is otherwise downloaded first. Unplayable
	 * items do nothing. Every path stores the seek bar position, in milliseconds, through
	 * setItemPosition.
	 */
	void startPlayback(PlaybackMode mode) {
    	if (playlist != null) {
    		if (playlist.isValidIndex(currentTrack)) {
    	        // The service gets this playlist and is reset before any PLAY intent, so the
    	        // TRACK_INDEX extra refers to this list.
    	        if (audioService != null) {
    	        	audioService.setPlaylist(playlist);
    	        	audioService.reset();
    	        	audioService.setActive(true);
    	        }

    	        AudioItem audioItem = playlist.getItem(currentTrack);
    	        if (audioItem != null) { 
    	        	if (audioItem.isLocalFile() || audioItem.isLiveStream()) {
    	        	
        	        	// Play this item directly, without the cache.
        	        	Intent intent = new Intent("com.mivorio.dev86290.app246546.audio.action.PLAY");
        	        	intent.putExtra("com.mivorio.dev86290.app246546.extra.TRACK_INDEX", currentTrack);
        	        	intent.putExtra("com.mivorio.dev86290.app246546.extra.PLAYER_TYPE", 2);
        	        	// The bar's current position in milliseconds is sent as SEEK_TO, so
        	        	// playback starts where the bar shows.
        	        	int seekPos = getSeekProgress();
        	        	intent.putExtra("com.mivorio.dev86290.app246546.extra.SEEK_TO", seekPos);
        	        	if (cacheService != null) cacheService.setItemPosition(audioItem.getUrl(), seekPos);
        	        	updateStatusText(CacheStatus.PLAYING);
        	        	startAudioService(intent);
    	        	} else if (audioItem.isUnplayable()) {
    	        		
    	        	} else if (audioItem.isRemote()) {
    	        		if (cacheService != null) {
    	        			if (cacheService.isCached(audioItem.getUrl())) {
    	        				// Play from cache
    	        				Intent intent = new Intent("com.mivorio.dev86290.app246546.audio.action.PLAY");
    	        	        	intent.putExtra("com.mivorio.dev86290.app246546.extra.TRACK_INDEX", currentTrack);
    	        	        	intent.putExtra("com.mivorio.dev86290.app246546.extra.PLAYER_TYPE", 2);
    	        	        	int seekPos = getSeekProgress();
    	        	        	intent.putExtra("com.mivorio.dev86290.app246546.extra.SEEK_TO", seekPos);
    	        	        	cacheService.setItemPosition(audioItem.getUrl(), seekPos);
    		        			// If the service is already streaming this same file, the label
    		        			// stays STREAMING because it describes the running stream.
    		        			if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isStreaming()) {
    		        				updateStatusText(CacheStatus.STREAMING);
    		        			} else {
    		        				updateStatusText(CacheStatus.PLAYING);
    		        			}
    	        	        	startAudioService(intent);
    	        			} else if (mode == PlaybackMode.STREAM) {
    	        				// Play network as stream				
    	        				Intent intent = new Intent("com.mivorio.dev86290.app246546.audio.action.PLAY");
    	        	        	intent.putExtra("com.mivorio.dev86290.app246546.extra.TRACK_INDEX", currentTrack);
    	        	        	intent.putExtra("com.mivorio.dev86290.app246546.extra.PLAYER_TYPE", 2);
    	        	        	int seekPos = getSeekProgress();
    	        	        	intent.putExtra("com.mivorio.dev86290.app246546.extra.SEEK_TO", seekPos);
    	        	        	cacheService.setItemPosition(audioItem.getUrl(), seekPos);
    		        			// A stream request for a file the service already plays from the
    		        			// cache keeps the PLAYING label.
    		        			if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isPlayingCached()) {
    		        				updateStatusText(CacheStatus.PLAYING);
    		        			} else {
    		        				updateStatusText(CacheStatus.STREAMING);
    		        			}
    	        	        	startAudioService(intent);
    	        			} else {
    	        				// In any mode other than STREAM, an uncached remote item is queued
    	        				// for download and no PLAY intent is sent; canDownload refuses
    	        				// while it is queued, downloading, downloaded or playing.
    	        				if (canDownload(audioItem.getUrl())) {
	    	        	        	String uri = audioItem.getUrl();
	    	        	        	if (uri != null && uri.length() > 0) {
	    	        	        		// Downloading needs external storage; the bar position is
	    	        	        		// saved before the download starts, and a false return
	    	        	        		// from startDownload shows an error toast.
	    	        	        		if (NetworkPolicy.isStorageAvailable()) {
											cacheService.setItemPosition(audioItem.getUrl(), getSeekProgress());
	    	    	        	        	if (!cacheService.startDownload(uri, false, true)) {
	    	        	        	            Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
	    	        	        	        }		    	        	        		
	    	        	        		} else {
	    	        	        			Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
	    	        	        		}
	    	        	        	}	    	        	
    	        				}    	        			
    	        			}
    	        		} else {
    	        			// Remote items need the cache service for every path, so without it
    	        			// only this toast appears.
    	        			Toast.makeText(Podcast4011_Episode.this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
    	        		}
    	        	}
    	        }
    		}
    	}
	}
	
	/**
	 * True when a cache service is bound and the status is not QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING; NONE, CANCELLED or ERROR, for instance, allow a new download. Without a cache
	 * service the result is false.
	 */
	private boolean canDownload(String fromUri) {
		boolean result = false;
		if (cacheService != null) {
			CacheStatus status = cacheService.getItemStatus(fromUri);
			result = status != CacheStatus.QUEUED
					&& status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED
					&& status != CacheStatus.PLAYING;
		}
		return result;
	}
	
	/**
	 * True when the service's playlist matches this one, whichever track it is on.
	 */
	private boolean isPlaylistPlaying() {
    	return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * False without a cache service; otherwise true only for QUEUED or DOWNLOADING, which is what
	 * offers the cancel items.
	 */
	private boolean isQueuedOrDownloading(String fromUri) {
		boolean result = false;
		if (cacheService != null) {
			CacheStatus status = cacheService.getItemStatus(fromUri);
			result = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
		}
		return result;
	}
	
	/**
	 * Stricter than isPlaylistPlaying because the service's track index must also be the one on
	 * screen; it does not check that audio is actually playing.
	 */
	private boolean isCurrentTrackPlaying() {
    	return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
	}
	
	/**
	 * Null or empty never matches, even though getCurrentUrl returns an empty string when nothing
	 * is shown.
	 */
	final boolean isCurrentFile(String url) {
		return url != null && url.length() > 0 && url.equals(getCurrentUrl());
	}
	
	/**
	 * Only pauses when the service is on the track on screen; the cache records PAUSED before the
	 * PAUSE intent is sent.
	 */
	final void pausePlayback() {
    	if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
        	if (cacheService != null) {
        		cacheService.setItemStatus(getCurrentUrl(), CacheStatus.PAUSED);
        	}
    		startService(new Intent("com.mivorio.dev86290.app246546.audio.action.PAUSE"));
    	}
	}
	
	/**
	 * Shows free text such as buffering or error messages, unlike updateStatusText, which shows a
	 * status label.
	 */
	final void setStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) statusText.setText(message);
	}
	
	/**
	 * Returns 0 when the layout has no seek bar.
	 */
	private int getSeekProgress() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	/**
	 * Without a cache service the status line is left as it is.
	 */
	final void updateStatusFor(String url) {
		if (cacheService != null) {
			updateStatusText(cacheService.getItemStatus(url));
		}
	}
	
	/**
	 * Empty string when there is no playlist or no item at currentTrack.
	 */
	final String getCurrentUrl() {
		AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
		return item != null ? item.getUrl() : "";
	}
	
	/**
	 * Restores the position saved through setItemPosition when it is above zero; zero leaves the bar
	 * unchanged.
	 */
	final void updateProgressFor(String url) {
		if (cacheService != null) {
			int progress = cacheService.getItemPosition(url);
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
		        setCurrentTime(FormatUtils.formatMillis(progress));
			}
		}
	}
	
	/**
	 * Shows the goto item when the service plays this playlist but its current index is another
	 * track, for example service on track 3 and screen on track 5; the menu is invalidated only
	 * when visibility actually changes.
	 */
	final void updateGotoMenuItem() {
		if (gotoTrackItem != null) {
			boolean isVisible = gotoTrackItem.isVisible();
			boolean shouldBeVisible = audioService != null && currentTrack != -1 && isPlaylistPlaying()
					&& (playlist != null ? !(playlist.getCurrentIndex() == currentTrack) : false);
			if (isVisible != shouldBeVisible) {
				gotoTrackItem.setVisible(shouldBeVisible);
				invalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTime(String timeText) {
        if (totalTimeText == null) totalTimeText = (TextView)findViewById(R.id.time_total);
        if (totalTimeText != null) totalTimeText.setText(timeText);		
	}
	
	/**
	 * Recomputes the download, cancel and delete options-menu items from the current item's cache
	 * status. Download and cancel are evaluated only for a remote item not yet cached; otherwise,
	 * or without a cache service or playlist, all three are hidden.
	 */
	final void updateDownloadMenuItems() {
		// Changes are collected so invalidateOptionsMenu runs at most once per call.
		boolean invalidate = false;
		if (cacheService != null && playlist != null) {
			String url = getCurrentUrl();
			AudioItem item = playlist.getItem(currentTrack);
			boolean onlineSource = item != null ? item.isRemote() : false;
	        if (onlineSource && !cacheService.isCached(url)) {
	        	if (downloadItem != null) {
	        		boolean isVisible = downloadItem.isVisible();
	        		// For example status QUEUED hides download and shows cancel, while CANCELLED
	        		// shows download and hides cancel.
	        		boolean shouldBeVisible = onlineSource && canDownload(url);
	        		if (isVisible != shouldBeVisible) {
	        			downloadItem.setVisible(shouldBeVisible);
	        			invalidate = true;
	        		}
	        	}
	        	
	        	if (cancelDownloadItem != null) {
	        		boolean isVisible = cancelDownloadItem.isVisible();
	        		boolean shouldBeVisible = onlineSource && cacheService != null 
	        				&& isQueuedOrDownloading(url);
	        		if (isVisible != shouldBeVisible) {
	        			cancelDownloadItem.setVisible(shouldBeVisible);
	        			invalidate = true;
	        		}
	        	}
	        	if (deleteItem != null) {
	        		boolean isVisible = deleteItem.isVisible();
	        		boolean shouldBeVisible = onlineSource && cacheService.isCached(getCurrentUrl());
	        		if (isVisible != shouldBeVisible) {
	        			deleteItem.setVisible(shouldBeVisible);
	        			invalidate = true;
	        		}
	        	}
	        } else { 
	        	// Hide the download menu items.
	        	if (downloadItem != null && downloadItem.isVisible()) {
	        		downloadItem.setVisible(false);
	        		invalidate = true;
	        	}
	        	if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
	        		cancelDownloadItem.setVisible(false);
	        		invalidate = true;
	        	}
	        	if (deleteItem != null && deleteItem.isVisible()) {
	        		deleteItem.setVisible(false);
	        		invalidate = true;
	        	}
	        }
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidate = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidate = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidate = true;
			}
		}
		if (invalidate) {
			invalidateOptionsMenu();
		}
	}
	
	/**
	 * Looks the time view up on first use; onStop does not clear this one.
	 */
	final void setCurrentTime(String timeText) {
        if (currentTimeText == null) currentTimeText = (TextView)findViewById(R.id.time_current);
        if (currentTimeText != null) currentTimeText.setText(timeText);		
	}
	
	/**
	 * Moves the bar to 0 and the time text to 0:00, as used when playback stops.
	 */
	final void resetProgress() {
    	if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) seekBar.setProgress(0);
        setCurrentTime("0:00");
	}
	
	/**
	 * Re-fetches the seek bar, then fills it from the audio service when that is prepared on the
	 * track on screen, or else from the position saved in the cache. It also attaches the seek
	 * listener and sets the buttons; without an audio service or a seek bar nothing happens.
	 */
	final void setupSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
        	boolean match = playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
        	// Service duration and position are in milliseconds like the bar; a position of 0 or
        	// less shows 0:00.
        	if (audioService.isPrepared() && match) {
        		seekBar.setMax(audioService.getDuration());
        		int position = audioService.getPosition();
        		if (position > 0) {
        			seekBar.setProgress(position);
	        		setCurrentTime(FormatUtils.formatMillis(position));
        		} else {
        			seekBar.setProgress(0);
	        		setCurrentTime("0:00");
        		}
	        	int duration = audioService.getDuration();
	        	if (duration > 0) {
	        		setTotalTime(FormatUtils.formatMillis(duration));
	        	} else {
	        		setTotalTime("0:00");
	        	}
	        	// The periodic seekUpdater is only started while playing, and it reposts itself
	        	// from there.
	        	if (audioService.isPlaying()) {
	        		seekBar.postDelayed(seekUpdater, 1000);
	        	}
        	} else {
        		AudioItem current = playlist != null ? playlist.getItem(currentTrack) : null;
        		if (cacheService != null && current != null) {
        			int position = cacheService.getItemPosition(current.getUrl());
        			if (position > 0) {
	        			seekBar.setProgress(position);
	        			setCurrentTime(FormatUtils.formatMillis(position));
        			} else {
	        			seekBar.setProgress(0);
		        		setCurrentTime("0:00");
        			}
        		} else {
        			// Without a cache service or an item the bar goes to 0, but the time text is
        			// not changed.
        			seekBar.setProgress(0);
        		}
        	}
    		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
    		// match is false whenever another track plays, so the play button shows in that case.
    		updatePlayPauseButtons(audioService.isPlaying() && match);
        }
	}
	
	/**
	 * Posts the first tick after intervalMs; the running flag keeps a second start from posting a
	 * duplicate callback.
	 */
	final void startProgressTicker() {
		if (progressTicker != null) {
			PeriodicTask ticker = progressTicker;
			if (!ticker.running) {
				ticker.handler.postDelayed(ticker.tick, ticker.intervalMs);
				ticker.running = true;
			}
		}
	}
	
	/**
	 * Acts only once the time view has been looked up, then removes the pending tick and forces
	 * the time view visible.
	 */
	final void stopProgressTicker() {
		if (progressTicker != null && currentTimeText != null) {
			PeriodicTask ticker = progressTicker;
			ticker.handler.removeCallbacks(ticker.tick);
			ticker.running = false;
			currentTimeText.setVisibility(View.VISIBLE);
		}		
	}

	@Override
	public void onBackPressed() {
		// AdManager gets the back press first, then the screen finishes.
		AdManager.onBackPressed(this);
		finish();
	}
	
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		
		// Context ids run from 11 to 19; any other id goes to the superclass.
		switch (item.getItemId()) {
		case POPUPMENUITEM_DOWNLOAD_AND_PLAY:
        	// With the cache service bound the download starts directly; otherwise a DOWNLOAD
        	// intent with AUTOPLAY true is sent through startService.
        	if (cacheService != null) {
        		cacheService.startDownload(getCurrentUrl(), false, true);
        	} else {
		        Intent intent = new Intent("com.mivorio.dev86290.app246546.AudioCache.action.DOWNLOAD");
		        intent.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", getCurrentUrl());
		        intent.putExtra("com.mivorio.dev86290.app246546.extra.AUTOPLAY", true);
		        startService(intent);
        	}      
        	Analytics.trackEvent("Podcast Episode", "Play", "Podcast4011");
		    break;

		case POPUPMENUITEM_DOWNLOAD:
			if (cacheService != null) {
				cacheService.startDownload(getCurrentUrl(), false, false);
			} else {
				Intent intent = new Intent("com.mivorio.dev86290.app246546.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev86290.app246546.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
			
		case POPUPMENUITEM_CANCEL_DOWNLOAD:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUrl());
			}
			break;
			
		case POPUPMENUITEM_STREAM:
			startPlayback(PlaybackMode.STREAM);
        	Analytics.trackEvent("Podcast Episode", "Play", "Podcast4011");
			break;
			
		case POPUPMENUITEM_PLAY:
			startPlayback(playMode);
        	Analytics.trackEvent("Podcast Episode", "Play", "Podcast4011");
			break;
			
		case POPUPMENUITEM_PAUSE:
			// Pause only applies when the service is on the track on screen.
			if (isCurrentTrackPlaying()) pausePlayback();
			break;
			
		case POPUPMENUITEM_STOP:
			if (isPlaylistPlaying()) {
				startService(new Intent("com.mivorio.dev86290.app246546.audio.action.STOP"));
			}
			break;
			
		case POPUPMENUITEM_REWIND:
			if (isPlaylistPlaying()) {
				// Seeks the service to 0 and clears the saved position of the playlist's current
				// item, which may differ from the track on screen; the bar is reset only when they
				// are the same.
				audioService.seekTo(0);
	        	if (cacheService != null && playlist != null) {
	        		AudioItem currentItem = playlist.getCurrentItem();
	        		if (currentItem != null) {
	        			cacheService.setItemPosition(currentItem.getUrl(), 0);
	        		}
	        	}
				if (getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
			
		case POPUPMENUITEM_DELETE:
			if (cacheService != null) {
				cacheService.deleteItem(getCurrentUrl());
			} else {
        		Intent intent = new Intent("com.mivorio.dev86290.app246546.AudioCache.action.DELETE");
        		intent.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", getCurrentUrl());
        		startService(intent);
			}
			break;
			
		default:
			result = super.onContextItemSelected(item);
		}
		
        return result;
        	
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast4011);
        
        Analytics.setContext(this);

        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
        	playButton.setOnClickListener(playClickListener);
        	registerForContextMenu(playButton);
        }
        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(pauseClickListener);
        	registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
        	registerForContextMenu(buttonsView);
        }
        
        if (activityIndex == -1) {
        	// Finds this screen's index by prefixing each activity_classes entry with the package
        	// name; the first match wins.
        	String[] activities = getResources().getStringArray(R.array.activity_classes);
        	String prefix = getPackageName() + ".";
        	for (int i = 0, n = activities.length; i != n; i++) {
        		if ("com.mivorio.dev86290.app246546.Podcast4011".equals(prefix + activities[i])) {
        			activityIndex = i;
        			break;
        		}
        	}
        }
        
		// Customize the actionbar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
	        ActionBarHelper.setDisplayHomeAsUpEnabled(actionBar, true);
	        if (activityIndex >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, activityIndex));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));			
			}
        }		
		
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) frosting.setBackgroundColor(0x7f333333);
		
        // playlist is only assigned in onStart and onNewIntent, so on a fresh instance the
        // branches below find it null, and onStart shows the restored track instead.
        if (savedInstanceState != null) {
        	// getInt returns 0 when the key is absent.
        	currentTrack = savedInstanceState.getInt("Track");
        	
        	if (playlist != null && currentTrack != -1) {
        		playTrack(currentTrack);
        	}
        }
        
        if (playlist != null && currentTrack == -1) {
	        Intent intent = getIntent();
	        if (intent != null) {
	        	int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	        	playlist = intent.getParcelableExtra("PLAYLIST");
	        	playTrack(trackIndex);
	        }
        }
        
		AdManager.setup(this, null);

		// Hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
        	menu.setHeaderTitle(R.string.audio_context_menu_title);	
        	if (cacheService != null && playlist != null) {
		        AudioItem item = playlist.getItem(currentTrack);
	        	if (item != null && item.isRemote() && !cacheService.isCached(getCurrentUrl())) {
	        		// Not cached yet, so offer downloading and streaming.
        			if (canDownload(getCurrentUrl())) {
	        			addMenuItem(menu, POPUPMENUITEM_DOWNLOAD_AND_PLAY, R.string.podcast_context_menu_download_and_play);
	        			addMenuItem(menu, POPUPMENUITEM_DOWNLOAD, R.string.podcast_context_menu_download);
			        }
        			if (isQueuedOrDownloading(getCurrentUrl())) {
        				addMenuItem(menu, POPUPMENUITEM_CANCEL_DOWNLOAD, R.string.podcast_context_menu_cancel_download);
        			}
        			String url = getCurrentUrl();
        			boolean canStream = false;
        			if (cacheService != null) {
        				CacheStatus status = cacheService.getItemStatus(url);
        				// Streaming is offered unless the item is already streaming, downloading,
        				// downloaded, playing or paused; QUEUED, for example, still allows it.
        				canStream = status != CacheStatus.STREAMING
        						&& status != CacheStatus.DOWNLOADING
        						&& status != CacheStatus.DOWNLOADED
        						&& status != CacheStatus.PLAYING
        						&& status != CacheStatus.PAUSED;
        			}
        			if (canStream) {
        				addMenuItem(menu, POPUPMENUITEM_STREAM, R.string.podcast_context_menu_stream);
        			}
        			// Pause needs the service playing this exact track, while Stop also appears
        			// when that track is paused.
        			if (isCurrentTrackPlaying() && audioService.isPlaying()) {
        				addMenuItem(menu, POPUPMENUITEM_PAUSE, R.string.podcast_context_menu_pause);
        			}
        			if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
        				addMenuItem(menu, POPUPMENUITEM_STOP, R.string.podcast_context_menu_stop);
        			}		    		        	
	        	} else {
	        		if (audioService != null) {
	        			// Cached or local items get Play whenever the track on screen is not the
	        			// one playing.
	        			if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
	        				addMenuItem(menu, POPUPMENUITEM_PLAY, R.string.podcast_context_menu_play);
	        			}
        				if (isCurrentTrackPlaying() && audioService.isPlaying()) {
            				addMenuItem(menu, POPUPMENUITEM_PAUSE, R.string.podcast_context_menu_pause);
            			}
            			if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
            				addMenuItem(menu, POPUPMENUITEM_STOP, R.string.podcast_context_menu_stop);
	        			}		    		        			
	        		} else {
	        			if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
	        				addMenuItem(menu, POPUPMENUITEM_PLAY, R.string.podcast_context_menu_play);
	        			}
	        		}
	        	}
	        	// Rewind is only offered once the bar has moved past 0.
	        	if (seekBar != null && seekBar.getProgress() > 0) {
	        		addMenuItem(menu, POPUPMENUITEM_REWIND, R.string.podcast_context_menu_rewind);
	        	}
	        	// cacheService is known to be bound here from the outer check.
	        	if (cacheService.isCached(getCurrentUrl())) {
	        		addMenuItem(menu, POPUPMENUITEM_DELETE, R.string.podcast_context_menu_delete);
	        	}
        	}
        }        
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog id 0 is the about dialog, and onPrepareDialog refreshes its analytics notice each
        // time it is shown.
        switch (id) {
        case 0:
        	dialog = AboutDialogHelper.createAboutDialog(Podcast4011_Episode.this);
        	break;
        default:
        	dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
        // References are kept so updateGotoMenuItem and updateDownloadMenuItems can toggle these
        // items later without the menu object.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
        if (shareEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                ShareActionProvider provider = (ShareActionProvider)share.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                
                String sharedText = "";
                String listeningTo = getString(R.string.listening_to);
                String podcastTitle = getTitle().toString();

                // With artist A, album B and no date, the text reads the listening_to string, "
                // Title (A, B) " and then the URL; without a playlist only the podcast title
                // follows listening_to.
                if (playlist != null) {
	                AudioItem item = playlist.getItem(currentTrack);
	                if (item != null) {
                		String episodeTitle = item.getTitle();
                		sharedText = listeningTo + " " + episodeTitle;
                		String episodeArtist = item.getArtist();
                		String episodeAlbum = item.getAlbum();
                		String episodePubDate = item.getPubDate();
                		
                		boolean hasArtist = episodeArtist != null && episodeArtist.length() > 0;
                		boolean hasAlbum = episodeAlbum != null && episodeAlbum.length() > 0;
                		boolean hasPubDate = episodePubDate != null && episodePubDate.length() > 0;
                		
                		if (hasArtist || hasAlbum || hasPubDate) {
                			sharedText += " (";
	                		if (hasArtist) {
	                			sharedText += episodeArtist;
	                			if (hasAlbum) {
	                				sharedText += ", " + episodeAlbum;
	                			}
	                			if (hasPubDate) {
                					Date pubDate = DateParser.parse(episodePubDate);
                					if (pubDate != null) {
                						sharedText += ", " + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                					}
	                			}
	                		} else if (hasAlbum) {
	                			sharedText += episodeAlbum;
	                			if (hasPubDate) {
                					Date pubDate = DateParser.parse(episodePubDate);
                					if (pubDate != null) {
                						sharedText += ", " + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                					}
	                			}
	                		}
	                		if (hasPubDate) {
	                			Date pubDate = DateParser.parse(episodePubDate);
	                			if (pubDate != null) {
		                			sharedText += DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL); 		 
	                			}
	                		}
                			sharedText += ")";
                		}
                		sharedText += " " + item.getUrl();	                		
	                }
                } else {
	                sharedText = listeningTo + " " + podcastTitle;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                provider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
		// Common items are added after the episode's own items.
		ActionBarHelper.inflateCommonItems(inflater, menu);
        
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (backgroundFrosting != null) {
	    	backgroundFrosting.setImageDrawable(null);
	    	backgroundFrosting.setBackgroundDrawable(null);
	    	backgroundFrosting = null;
    	}
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
	        setIntent(intent);
	    	Playlist nextList = intent.getParcelableExtra("PLAYLIST");
	        if (nextList != null) {
	        	playlist = nextList;
	        }
	        
	        int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	        if (trackIndex != -1) {
        		playTrack(trackIndex);
	        }
        }
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
            break;
            
		case R.id.stop:
       		if (isPlaylistPlaying()) {
       			startService(new Intent("com.mivorio.dev86290.app246546.audio.action.STOP"));
       		}
			break;
			
		case R.id.download:
	        if (cacheService != null) {
	        	cacheService.startDownload(getCurrentUrl(), false, false);
	        } else {
		        Intent intent = new Intent("com.mivorio.dev86290.app246546.AudioCache.action.DOWNLOAD");
		        intent.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", getCurrentUrl());
		        intent.putExtra("com.mivorio.dev86290.app246546.extra.AUTOPLAY", false);
		        startService(intent);
	        }              
			break;
			
		case R.id.cancel_download:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUrl());
			}
			break;
			
		case R.id.goto_current_track:
			if (playlist != null) {
				// The jump target is the playlist's current index, not the track on screen; -1
				// means none and shows an error toast.
				int track = playlist.getCurrentIndex();
				if (track != -1) {
					playTrack(track);
				} else {
		            Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
	            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
			
		case R.id.rewind:
			// Same rewind rules as the context menu: the service seeks to 0 and the playlist's
			// current item position is cleared.
			if (isPlaylistPlaying()) {
				audioService.seekTo(0);
	        	if (cacheService != null && playlist != null) {
	        		AudioItem currentItem = playlist.getCurrentItem();
	        		if (currentItem != null) {
	        			cacheService.setItemPosition(currentItem.getUrl(), 0);
	        		}
	        	}
				if (getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
			
		case R.id.delete:
			if (cacheService != null) {
				cacheService.deleteItem(getCurrentUrl());
			} else {
        		Intent intent = new Intent("com.mivorio.dev86290.app246546.AudioCache.action.DELETE");
        		intent.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", getCurrentUrl());
        		startService(intent);
			}
			break;
		
		default:
			
			// Unhandled ids go to the shared helper first, then to the superclass.
			if (ActionBarHelper.handleCommonItem(this, item)) {
				result = true;
			} else {
				result = super.onOptionsItemSelected(item);
				
			}
			
		}
		
        return result;
	}
    
	@Override
	protected void onPause() {
		super.onPause();
	    // Ads are paused and their refresh stopped while the screen is not in front.
	    AdManager.onPause();
	    AdManager.stopRefresh();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 0) {
			AboutDialogHelper.updateAnalyticsNotice(dialog);
		}
	}	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if  (playlist != null && audioService != null) {
		        boolean match = playlist.matches(audioService.getPlaylist());
		        int playlistTrack = playlist.getCurrentIndex(); 
		        gotoTrackItem.setVisible(match && playlistTrack != -1 && playlistTrack != currentTrack);
			} else {
	        	gotoTrackItem.setVisible(false);
			}
		}

		if (cacheService != null && playlist != null) {
			String url = getCurrentUrl();
			AudioItem item = playlist.getItem(currentTrack);
			boolean onlineSource = item != null ? item.isRemote() : false;
	        if (onlineSource && !cacheService.isCached(url)) {
	        	if (downloadItem != null) {
	        		downloadItem.setVisible(onlineSource && canDownload(url));
	        	}
	        	if (cancelDownloadItem != null) {
	        		cancelDownloadItem.setVisible(onlineSource && isQueuedOrDownloading(url));
	        	}
	        	if (deleteItem != null) {
	        		deleteItem.setVisible(onlineSource && cacheService.isCached(getCurrentUrl()));
	        	}
	        } else { 
	        	// Hide the download menu items.
	        	if (downloadItem != null) {
	        		downloadItem.setVisible(false);
	        	}
	        	if (cancelDownloadItem != null) {
	        		cancelDownloadItem.setVisible(false);
	        	}
	        	if (deleteItem != null) {
	        		deleteItem.setVisible(false);
	        	}
	        }
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}

        return super.onPrepareOptionsMenu(menu);
    }	
	
	
	@Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
    }

	@Override
	protected void onResume() {
		super.onResume();
	    AdManager.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the track index is saved; the playlist comes back from the launching intent in
		// onStart.
		outState.putInt("Track", currentTrack);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onStart();
		
		if (playlist == null) {
			// No playlist yet, so take it from the intent.
			playlist = getIntent().<Playlist>getParcelableExtra("PLAYLIST");
		}
		
		if (playlist != null) {
			// A restored or earlier track wins over the intent's TRACK_INDEX.
			if (currentTrack != -1) {
				playTrack(currentTrack);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						playTrack(trackIndex);
					}
				}
			}
		}
				
		// Reread on each start, so a change made in PodcastPreferences applies on return.
		playMode = PodcastPreferences.getPlaybackMode(this);
		
		// A bind is requested only when neither bound nor pending, since onStart runs on every
		// return to the screen.
		if (!audioBound && !audioConnecting) {
			audioConnecting = true;
			Intent intent = new Intent("com.mivorio.dev86290.app246546.audio.action.START");
			// Player type 2 matches the type the state receiver accepts.
			intent.putExtra("com.mivorio.dev86290.app246546.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheConnecting) {
			cacheConnecting = true;
			bindService(new Intent("com.mivorio.dev86290.app246546.AudioCache.action.START"), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app246546.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev86290.app246546.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev86290.app246546.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev86290.app246546.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev86290.app246546.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast4011_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		
		if (fileDownloaderReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app246546.FileDownloader.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev86290.app246546.FileDownloader.broadcast.PROGRESS");
	        filter.addAction("com.mivorio.dev86290.app246546.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev86290.app246546.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast4011_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}		
		
		if (audioCacheReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app246546.AudioCache.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.STATUS_CHANGE");
	        filter.addAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.ALREADY_IN_CACHE");
	        filter.addAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.DELETED");
	        filter.addAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioCacheReceiver = new Podcast4011_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		
        // Runs right after the binds are requested; if the audio service has not connected yet,
        // setupSeekBar does nothing.
        setupSeekBar();	
		
	    Analytics.onActivityStart(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The cache is saved before unbinding, through the bound service if there is one, or else
		// by a SAVE_CACHE intent carrying FILENAME.
		if (cacheService != null) {
			cacheService.saveCache(FILENAME);
		} else {
			Intent intent = new Intent("com.mivorio.dev86290.app246546.AudioCache.action.SAVE_CACHE");
            intent.putExtra("com.mivorio.dev86290.app246546.extra.FILENAME", FILENAME);
            startService(intent);
		}
		
		// Each service is unbound and its reference and flags cleared, so the next onStart binds
		// again.
		if (audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioConnecting = false;
			audioService = null;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheConnecting = false;
			cacheService = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		
		// Cached views are dropped so they are looked up again after the next start.
		statusText = null;
		seekBar = null;
		
		AdManager.onStop();
		
	    Analytics.onActivityStop(this);
	}	

	/**
	 * Clicking play opens the context menu rather than starting playback, so play, stream or
	 * download is chosen there.
	 */
	private class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			v.showContextMenu();			
		}
	}
	
	/**
	 * Pauses when the track on screen is playing; when it is paused or another track is on, it
	 * starts playback in STREAM mode, which still plays cached items from the cache. A current
	 * track that is neither playing nor paused is left alone.
	 */
	private class ToggleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (audioService != null && playlist != null) {
				if (isCurrentTrackPlaying()) {
					if (audioService.isPlaying()) {
						startService(new Intent("com.mivorio.dev86290.app246546.audio.action.PAUSE"));
					} else if (audioService.isPaused()) {
						startPlayback(PlaybackMode.STREAM);
					}
				} else {
					startPlayback(PlaybackMode.STREAM);
				}
			}					
		}
	}
	
}
