/*
 * Runs playlist load, expand and save jobs in the background, one queued intent at a time, and
 * reports each outcome through broadcasts. onStartCommand sees every intent first on the main
 * thread, so a CANCEL can flag the current job and stop the service, while onHandleIntent does the
 * actual work on the worker thread. The volatile fields hand the current file job, builder, status
 * and cancel flag between those two threads. Each step records its status both in a field and in
 * shared preferences, where the static query methods read it back from any context. An expand can
 * chain into a save when the save flag and a filename are given.
 */
package com.mivorio.dev86290.app246546;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast4011_PlaylistManager extends IntentService {

	/**
	 * Current file job, replaced by each load or save; onStartCommand and onDestroy mark it
	 * cancelled from the main thread, hence volatile.
	 */
	private volatile PlaylistFile 			f_PlaylistFile 				= null;
	/**
	 * Builder for the current expand, created on the worker thread and cancelled from the main
	 * thread on CANCEL or destroy.
	 */
	private volatile PlaylistBuilder 		f_PlaylistBuilder 			= null;
	/**
	 * Last status passed to setStatus; broadcastError copies its name into the STATUS extra, so it
	 * must be set before any error broadcast.
	 */
	private volatile PlaylistStatus 		f_status 					= PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent and never reset, so it stays true for the rest of this service
	 * instance.
	 */
	private volatile boolean 				f_Cancelled 				= false;
	


	public Podcast4011_PlaylistManager() {
		super("Podcast4011_PlaylistManager");

	}

	
	
	
	@Override
	public void onCreate() {
		
		super.onCreate();

	}
	
	
	
	
	@Override
	public void onDestroy() {
		
		
		// While a save is in progress the file job keeps its state; otherwise a pending or running
		// job is marked cancelled.
		if (f_status != PlaylistStatus.SAVING) {

			if (f_PlaylistFile != null) {
				
				if (f_PlaylistFile.state == JobState.PENDING
						|| f_PlaylistFile.state == JobState.RUNNING) {

					f_PlaylistFile.state = JobState.CANCELLED;
					
				}
				
			}

		}
		
		
				
		// The builder is cancelled whatever the status, and an expand in flight then sees
		// isCancelled in onHandleIntent.
		if (f_PlaylistBuilder != null) {
			
			if (f_PlaylistBuilder.isPending() || f_PlaylistBuilder.isRunning()) {

				f_PlaylistBuilder.cancel();
			}

		}		

		
		super.onDestroy();
		
				
	}

	
	
	
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			
			final String action = intent.getAction();


			
			if ("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.action.LOAD".equals(action)) {
				
				// Recorded before reading so isLoading reports true while the file is read.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.FILENAME");
				// Defaults to one day; zero or a negative value turns off the staleness check in
				// loadPlaylist.
				final long maxAge = intent.getLongExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				Playlist playlist =  null;
				
				// A null or empty filename skips loading and is reported as ERROR_LOADING.
				if (filename != null && !("".equals(filename))) {
				

					playlist = loadPlaylist(filename, maxAge);
					
					
					// Checked after loading because a CANCEL can arrive mid-read; any of the three
					// flags gives CANCELLED_LOADING even when a playlist was read.
					if ((f_Cancelled) || (f_PlaylistFile != null && f_PlaylistFile.isCancelled())
							|| (f_PlaylistBuilder != null && f_PlaylistBuilder.isCancelled())) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						
						
					} else if (playlist != null) {
						
						// Success!
						
						if (playlist != null) {
		
							final Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.PLAYLIST", playlist);
							broadcast.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.FILENAME", filename);
							
							sendBroadcast(broadcast);
							
						}
						
						
					} else {
						
						// Reached for STALE, NOT_FOUND and ERROR_LOADING; the STATUS extra tells
						// receivers which one applied.
						final Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.STATUS", f_status.name());
						broadcast.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.FILENAME", filename);
						
						sendBroadcast(broadcast);
						
					}

					
				} else {
					
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					
				}
					


			} else if ("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.action.EXPAND".equals(action)) {
				
				
				setStatus(PlaylistStatus.EXPANDING);
				
				final Playlist shortList = intent.getParcelableExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.PLAYLIST");
				final int filesResId = intent.getIntExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResId = intent.getIntExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descrResId = intent.getIntExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int typesResId = intent.getIntExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String filename = intent.getStringExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.FILENAME");
				// True only when the flag is set and the filename is not empty. A null filename
				// with the flag set still passes, since "".equals(null) is false, and savePlaylist
				// then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				
				if (shortList != null) {
				
					Resources res = null;
					Playlist fullList = null;
					
					
					// Cancelled before building starts: the error is broadcast here and building
					// is skipped.
					if (f_Cancelled) {
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, shortList.getId());
						
						
					} else if ((res = getResources()) != null) {
					
						
						f_PlaylistBuilder = new PlaylistBuilder(shortList.getId(), shortList.getTitle());
						
						if (f_PlaylistBuilder != null) {
							
				
							// The four ids come from extras that default to 0; each must name a
							// string array resource, and the arrays are passed together to
							// addTracks.
							String[] sounds = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descr = res.getStringArray(descrResId);
							String[] types = res.getStringArray(typesResId);
			
							// Copies the short list's metadata, adds the tracks from the arrays,
							// and build yields the full list.
							fullList = f_PlaylistBuilder.setDescription(shortList.getDescription()).setImageUrl(shortList.getImageUrl()).setAuthor(shortList.getAuthor()).setCategory(shortList.getCategory()).addTracks(sounds, titles, descr, types).build();
							
						}
							
					}
					
					
					if (f_Cancelled) {
						
						// reported above
						
					} else if (f_PlaylistBuilder != null && f_PlaylistBuilder.isCancelled()) {
						
						// The builder was cancelled by CANCEL or onDestroy while building.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, shortList.getId());					
						
						
					} else if (fullList != null) {

						
						// Success!
						
						
						setStatus(PlaylistStatus.EXPANDED);
						
						
						if (fullList != null) {
						
							final Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.PLAYLIST", fullList);
							broadcast.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.PLAYLIST_ID", fullList.getId());
							
							sendBroadcast(broadcast);
							
						}
						
						
						// Runs after the EXPANDED broadcast, so receivers get the full list before
						// the file is written; savePlaylist then moves the status to SAVING, and
						// on to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							
							savePlaylist(fullList, filename);	
							
						} 
						

					} else {

						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, shortList.getId());
						
					}
					
				} else {
					
					// Without a playlist extra the error carries neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					
				}
				
				
			} else if ("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.action.SAVE".equals(action)) {
				
				// Set before inputs are checked; savePlaylist replaces it with ERROR_SAVING when
				// the playlist or filename is missing.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(intent.getParcelableExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.PLAYLIST"), intent.getStringExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.FILENAME"));
				
			
			} else if ("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.action.CANCEL".equals(action)) {

				// DO NOTHING
				// STOP IS HANDLED IN onStartCommand
				
			}
			

		}
	}


	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			
			final String action = intent.getAction();

			
			// Handled here on the main thread so a cancel takes effect at once instead of waiting
			// behind the job it is meant to stop.
			if ("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.action.CANCEL".equals(action)) {
				
				f_Cancelled = true;

				if (f_PlaylistFile != null) {
					
					f_PlaylistFile.state = JobState.CANCELLED;
					
				}
				
				if (f_PlaylistBuilder != null) {
					
					f_PlaylistBuilder.cancel();
					
				}
				
				stopSelf();
			
			}
		}

		// Queues the intent for onHandleIntent, which ignores CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}


	
	
	/**
	 * Returns a playlist only when the read succeeds and the file is fresh; otherwise it returns
	 * null and the status tells why.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {

		Playlist result = null;
		
		/*
		 * Instantiate first, then read from the file.
		 */
	
		f_PlaylistFile = new PlaylistFile();

		
		if (f_PlaylistFile != null) {
			
			try {

				// Taken before the read, so the time spent reading does not count toward the
				// file's age.
				long now = System.currentTimeMillis();
				f_PlaylistFile.read(this, filename);

				
				// A cancelled or failed read yields null and leaves the status unchanged here.
				if (f_PlaylistFile.isCancelled() || f_PlaylistFile.state == JobState.ERROR) {

					result = null;

				} else {

					
					long age = now - f_PlaylistFile.timestamp;

					
					// With maxAge 86,400,000 (one day) and a timestamp 90,000,000 ms before now,
					// age exceeds maxAge and the file is STALE; a timestamp in the future gives a
					// negative age and is also STALE.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {

						setStatus(PlaylistStatus.STALE);

					} else {
						
						result = new Playlist(f_PlaylistFile, this);
						setStatus(PlaylistStatus.FRESH);

					}
					
				}

				
			} catch (FileNotFoundException e) {
				
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to tell NOT_FOUND apart from other read errors.
				setStatus(PlaylistStatus.NOT_FOUND);
				
				
			} catch (IOException e) {
				
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			
			} 

			
		}

		
		return result;
	}


	
	
	/**
	 * Writes the playlist to a private app file and broadcasts SAVED, or ERROR_SAVING when the
	 * input is missing or the write fails.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		if (playlist == null || filename == null || "".equals(filename)) {
			
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			
			
		} else {
		
			setStatus(PlaylistStatus.SAVING);
			
			
			// Replaces any previous file job, so onDestroy sees this save's state.
			f_PlaylistFile = new PlaylistFile(playlist);
		
			try {
	
				if (f_PlaylistFile != null) {
					
					
					f_PlaylistFile.state = JobState.RUNNING;
					DataOutputStream out = null;
						
					try {
						
						// MODE_PRIVATE replaces any existing file of that name in the app's own
						// files directory.
						out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
							
						f_PlaylistFile.write(out);
							
						f_PlaylistFile.state = JobState.DONE;

							
					} catch (IOException e) {
						
						// Marks the job failed and rethrows to the outer catch, which sets
						// ERROR_SAVING and broadcasts; the finally block still closes the stream.
						f_PlaylistFile.state = JobState.ERROR;
						throw e;
						
					} finally {
						
						if (out != null) {
							
							try {
								
								// The nested try makes close run even if flush throws; an
								// exception from either reaches the outer catch.
								try {
									out.flush();
								} finally {
									out.close();
								}
								
							} catch (IOException e) {
		
								throw e;
								
							}
							
						}
						
					}
					
					
					// Success!
					
					setStatus(PlaylistStatus.SAVED);
					
					// Reached only when the write, flush and close all completed without an
					// exception.
					final Intent saved = new Intent();
					saved.setAction("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.broadcast.PLAYLIST_SAVED");
					saved.addCategory(Intent.CATEGORY_DEFAULT);
					saved.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.FILENAME", filename);
		
					sendBroadcast(saved);
					
				}
				
			} catch (IOException e) {
				
				e.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
				
			}
		
	
		}

		
	}
	
	
	
	
	/**
	 * commit writes synchronously, so readStatus in another component sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		
		f_status = status;
		
		
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager", MODE_PRIVATE);

		
		if (prefs != null) {
			
		    final SharedPreferences.Editor editor = prefs.edit();
			
			
		    if (editor != null) {
				
		    	editor.putString("STATUS", status.name());
		    	editor.commit();

		    }
			
		}
		
	}
	
	
	
	
	/**
	 * Uses the current f_status for the STATUS extra; filename and id are added only when
	 * non-null.
	 */
	private void broadcastError(String filename, String id) {
		
		final Intent error = new Intent();
		error.setAction("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.broadcast.ERROR");
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.STATUS", f_status.name());
		
		if (filename != null) {
			error.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.FILENAME", filename);
		}
		
		if (id != null) {
			error.putExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.PLAYLIST_ID", id);
		}
		
		
		sendBroadcast(error);
		
	}
	
	
	
	
	/**
	 * True while loading or expanding.
	 */
	static boolean isLoading(ContextWrapper context) {
		
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);

	}
	
	
	
	/**
	 * Counts EXPANDING as saving as well as SAVING itself.
	 */
	static boolean isSaving(ContextWrapper context) {
		
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);

	}
	
	
	
	static boolean isExpanding(ContextWrapper context) {

		return readStatus(context) == PlaylistStatus.EXPANDING;

	}

	
	
	
	/**
	 * Returns UNKNOWN when no status was stored; stored values are written only by setStatus as
	 * enum names, which valueOf maps back.
	 */
	private static PlaylistStatus readStatus(ContextWrapper ctx) {
		
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		

		final SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager", MODE_PRIVATE);

		
		if (prefs != null && prefs.contains("STATUS")) {
		
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			
		}
				

		return result;

	}

	}
