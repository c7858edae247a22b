/*
 * Mirrors the audio service's broadcasts onto the episode screen: play and pause buttons, seek
 * bar, status line and the goto-track menu item. STATE_CHANGED only updates the screen when all of
 * these hold: the player type is 2, the activity's playlist index equals the track on screen, and
 * the broadcast item is that playlist's current item; otherwise the screen is reset to a
 * not-playing look. Position broadcasts also persist the position in the cache service, and a
 * track change makes the activity show the new track.
 */
package com.mivorio.dev86290.app246546;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4011_Episode$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Owning activity, whose fields are read and updated directly.
	 */
	final Podcast4011_Episode activity;
	
	public Podcast4011_Episode$AudioServiceReceiver(Podcast4011_Episode activity) {
		this.activity = activity;
	}   
	
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.mivorio.dev86290.app246546.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev86290.app246546.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev86290.app246546.extra.CURRENT_ITEM");
			// The index test uses the activity's own playlist, so the isSameAs check is what ties
			// the broadcast to that playlist's current entry; failing any test runs the reset
			// branch.
			if (playerType == 2 && activity.playlist != null 
					&& currentItem != null && activity.playlist.getCurrentIndex() == activity.currentTrack 
					&& currentItem.isSameAs(activity.playlist.getCurrentItem())) {
				// valueOf throws for a null or unknown name, so STATE_CHANGED must carry a
				// PlaybackState constant name.
				PlaybackState stateValue = PlaybackState.valueOf(state);
				activity.updatePlayPauseButtons(stateValue == PlaybackState.Playing);
				if (stateValue == PlaybackState.Playing) {
					activity.setupSeekBar();
					// While playing, the periodic ticker is stopped (stopProgressTicker also
					// leaves the time text visible); the Paused branch starts it instead.
					activity.stopProgressTicker();
	        		// A stored cache status such as STREAMING wins over PLAYING; PLAYING is only
	        		// the fallback when the cache reports NONE or is not bound.
	        		activity.updateStatusText(activity.getStatusOr(activity.getCurrentUrl(), CacheStatus.PLAYING));
				} else if (stateValue == PlaybackState.Paused) {
	        		activity.startProgressTicker();
	        		activity.updateStatusText(CacheStatus.PAUSED);
				} else if (stateValue == PlaybackState.Stopped) {
					activity.resetProgress();
	        		activity.stopProgressTicker();
	        		activity.updateStatusText(activity.getStatusOr(activity.getCurrentUrl(), CacheStatus.STOPPED));
	        	} else if (stateValue == PlaybackState.Preparing) {
	        		activity.stopProgressTicker();
		        	if (activity.playlist != null) {
	    		        AudioItem item = activity.playlist.getItem(activity.currentTrack);
	    		        if (item != null) {
	    		        	if (item.isRemote()) {
	    		        		// Buffering is shown only for remote items not yet in the cache,
	    		        		// or when no cache service is bound to ask.
	    		        		if (activity.cacheService == null || !activity.cacheService.isCached(item.getUrl())) {
		    		        		activity.setStatusMessage(activity.getString(R.string.buffering));
	    		        		}
	    		        	}
	    		        }
		        	}
	        	}
		        // The goto-track menu item is only refreshed on Playing.
		        if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
		            activity.updateGotoMenuItem();
		        }
			} else {
				activity.resetProgress();
				activity.updatePlayPauseButtons(false);
		        activity.stopProgressTicker();			
			}
        } else if ("com.mivorio.dev86290.app246546.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FILE");
			// The position, in milliseconds, is also stored through setItemPosition as the item's
			// resume position.
			if (activity.isCurrentFile(file)) {
				// A missing extra gives 0, which moves the displayed position back to the start.
				int position = intent.getIntExtra("com.mivorio.dev86290.app246546.extra.SEEK_POSITION", 0);
		        // getSeekBar fills the seekBar field on first use, so the field is then used
		        // directly.
		        if (activity.getSeekBar() != null) {
			        activity.seekBar.setProgress(position);
			        activity.setCurrentTime(FormatUtils.formatMillis(position));
		        }
		        if (activity.cacheService != null) {
		        	activity.cacheService.setItemPosition(file, position);
		        }
			}
        } else if ("com.mivorio.dev86290.app246546.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        	
        } else if ("com.mivorio.dev86290.app246546.broadcast.TRACK_CHANGED".equals(action)) {
			int trackIndex = intent.getIntExtra("com.mivorio.dev86290.app246546.extra.TRACK_INDEX", -1);
			// Only a different index calls playTrack, so a repeated broadcast for the track on
			// screen does not redraw it.
			if (trackIndex != activity.currentTrack) {
				activity.playTrack(trackIndex);
			}
        } else if ("com.mivorio.dev86290.app246546.broadcast.ERROR".equals(action)) {
        	// The error label is shown only while the audio service is bound.
        	if (activity.audioService != null) {
        		activity.updateStatusText(CacheStatus.ERROR);
        	}
        }
    }
}
