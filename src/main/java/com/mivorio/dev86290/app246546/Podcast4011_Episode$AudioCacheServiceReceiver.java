/*
 * Turns broadcasts from the audio cache service into updates on the episode activity passed to the
 * constructor. Every action except LOADED is filtered by comparing a URI extra (FILE for
 * STATUS_CHANGE, FROM_URI otherwise) with the activity's current URL, so events for other episodes
 * are dropped. The branches read and write the activity's package-private fields
 * (downloadProgress, cacheService, audioService, playlist, currentTrack, handler) and call its
 * status, menu and playback methods. The activity registers the receiver in onStart and
 * unregisters it in onStop, so it only acts while the screen is started.
 */
package com.mivorio.dev86290.app246546;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4011_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Owning activity, whose fields and methods every branch reads or updates.
	 */
	final Podcast4011_Episode activity;
	
	public Podcast4011_Episode$AudioCacheServiceReceiver(Podcast4011_Episode activity) {
		this.activity = activity;
	}   
	
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.mivorio.dev86290.app246546.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FILENAME");
            // Only the cache file this activity saves in onStop counts; loading any other file
            // leaves the menu alone.
            if (filename != null && filename.equals("Podcast4011_cache.dat")) {
            	activity.updateDownloadMenuItems();		 
            }
        } else if ("com.mivorio.dev86290.app246546.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FROM_URI");
			// Empty or missing URIs are rejected before the comparison because getCurrentUrl
			// returns an empty string when no track is shown, and an empty URI would otherwise
			// match it.
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentUrl())) {
				activity.updateDownloadMenuItems();
			}
        } else if ("com.mivorio.dev86290.app246546.AudioCache.broadcast.DOWNLOADED".equals(action) 
        		|| "com.mivorio.dev86290.app246546.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentUrl())) {
				// The bar is looked up on first use and kept on the activity; if the layout has
				// none, hiding is skipped.
				if (activity.downloadProgress == null) activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				if (activity.downloadProgress != null) activity.downloadProgress.setVisibility(View.GONE);
				
				activity.updateDownloadMenuItems();
			    boolean autoplay = false;
	        	// With AUTOPLAY set, the status reads PLAYING and the finished file is played at
	        	// once below; otherwise it reads DOWNLOADED.
	        	if (intent.getBooleanExtra("com.mivorio.dev86290.app246546.extra.AUTOPLAY", false)) {
	        		activity.updateStatusText(CacheStatus.PLAYING);
	        		autoplay = true;
	        	} else {
	        	    activity.updateStatusText(CacheStatus.DOWNLOADED);
	        	}	        	
				// The item's new status is stored in the cache as well. When the audio service is
				// bound, its position is saved with it, so a later resume starts there; unbound,
				// progress stays -1 and only the status is set.
				if (url != null && activity.cacheService != null && activity.playlist != null) {
					int progress = -1;
					if (activity.audioService != null) {
						progress = activity.audioService.getPosition();
					}
					if (progress != -1) {
						activity.cacheService.setItemProgress(url, progress, autoplay ? CacheStatus.PLAYING : CacheStatus.DOWNLOADED);
					} else {
						activity.cacheService.setItemStatus(url, autoplay ? CacheStatus.PLAYING : CacheStatus.DOWNLOADED);
					}
				}	        	

	        	if (autoplay) {
	        		// Uses player type 2 like every PLAY intent in the activity, and
	        		// startAudioService also binds the service if it is not bound yet.
	        		Intent play = new Intent("com.mivorio.dev86290.app246546.audio.action.PLAY");
	        		play.putExtra("com.mivorio.dev86290.app246546.extra.TRACK_INDEX", activity.currentTrack);
	        	    play.putExtra("com.mivorio.dev86290.app246546.extra.PLAYER_TYPE", 2);
	        	    activity.startAudioService(play);
	        	}
			}
        } else if ("com.mivorio.dev86290.app246546.AudioCache.broadcast.DELETED".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentUrl())) {
    			activity.setStatusMessage(context.getString(R.string.status_deleted));
    			if (activity.handler != null) {
    				// The deleted notice is shown now, and a CacheStateUpdater built from this
    				// receiver is posted to run 4500 ms later on the activity's main-thread
    				// handler.
    				activity.handler.postDelayed(new CacheStateUpdater(this), 4500);
    			}
    			Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
        	}		
        } else if ("com.mivorio.dev86290.app246546.AudioCache.broadcast.CANCELLED".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentUrl())) {
	            activity.updateStatusText(CacheStatus.CANCELLED);
	            activity.updateDownloadMenuItems();
	        }
        } else if ("com.mivorio.dev86290.app246546.AudioCache.broadcast.ERROR".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.ERROR_MESSAGE");
				// A non-empty error text from the service is shown after "Error: "; a missing or
				// empty one falls back to the generic ERROR label.
				if (errorMessage != null && errorMessage.length() > 0) {
					activity.setStatusMessage("Error: " + errorMessage);
				} else {
					activity.updateStatusText(CacheStatus.ERROR);
				}
				activity.updateDownloadMenuItems();
			}
        } else if ("com.mivorio.dev86290.app246546.AudioCache.broadcast.STATUS_CHANGE".equals(action)) { 
			String file = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FILE");
            if (file != null && file.length() > 0 && file.equals(activity.getCurrentUrl())) {
                String status = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.STATUS");
            	if (status != null) {
            		// valueOf throws IllegalArgumentException for a name that is not a CacheStatus
            		// constant, so senders must put enum names in STATUS.
            		activity.updateStatusText(CacheStatus.valueOf(status));
        			activity.updateDownloadMenuItems();
            	}
			}
        }
    }
}
