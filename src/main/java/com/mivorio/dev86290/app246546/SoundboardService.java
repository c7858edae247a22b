/*
 * Plays short sound clips as a music-stream AudioService driven by Intent actions. onStartCommand
 * matches the action string against the action names this class returns and calls the matching
 * playback method of the base service. A play request for a clip that is already playing first
 * seeks back to the start. Focus is requested with full gain, and most lifecycle hooks do nothing.
 */
package com.mivorio.dev86290.app246546;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService
{
	
	@Override
	protected final void onMessage(String msg)
	{
		// do nothing
	}
	
	@Override
	final void requestFocus()
	{
    	// Focus is requested only while not yet held and only if a focus helper exists; focusState
    	// changes only on success, so a refused request is retried on the next call.
    	if( focusState!=AudioFocusState.Focused && audioFocus != null )
    	{
    		// request focus for the music stream
    		if( audioFocus.requestFocus(AudioManager.STREAM_MUSIC)==true )
    		{
    			focusState = AudioFocusState.Focused;
    		}
    	}
	}
 	
	@Override
	final void play(Intent intent)
	{
		// already playing: seek back to the start first
		if( playbackState==PlaybackState.Playing && player!=null && player.isActionAllowed(PlayerAction.SEEK_TO)==true )
		{
			player.seekTo(0);			        		
		}
		super.play(intent);
	}
	
	@Override
	final int getFocusGain()
	{
		// Asks for focus for an unknown length of time, not a transient one.
		return AudioManager.AUDIOFOCUS_GAIN;
	}
	
	@Override
	final int getPlayerType()
	{
		return 2;
	}
	
	@Override
	protected final void onReset()
	{
	}

	@Override
    protected final void onRelease()
    {
    }
    
    @Override
    protected final void onProgress(String name, long position)
    {	
    }

	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev86290.app246546.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev86290.app246546.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.mivorio.dev86290.app246546.soundboard.action.STOP";
	}

	@Override
	public final String getNextAction() {
		return "com.mivorio.dev86290.app246546.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev86290.app246546.soundboard.action.REWIND";
	}	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// An action that matches none of the branches is ignored.
		String action = intent.getAction();
		
		if( action.equals(getPlayAction()) )
		{
			// play media   
			play( intent );
		}
		else if( action.equals(getPauseAction()) )
		{
			// toggle pause
			togglePause();
		}
		else if (action.equals(getNextAction()))
		{
			// skip to next
			skipToNext();
		}
		else if (action.equals(getStopAction()))
		{
			// stops playback
			stopPlayback();
		}		
		else if (action.equals(getRewindAction()))
		{
			// rewind
			rewind();
		}
		else if( action.equals("com.mivorio.dev86290.app246546.soundboard.action.URL") )
		{
			// play url
			playUrl(intent);	
		}
		// After the system kills this service it is not recreated unless start intents are still
		// pending.
		return START_NOT_STICKY;
	}	
	
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// State and status text are set before playback starts, once the player is prepared.
		setPlaybackState(PlaybackState.Playing);
		setStatusText(getTrackTitle() + " (playing)");
		startPlayback();
	}

	@Override
	protected final void onFailure()
	{		
		// do nothing
	}

	@Override
	protected final void onComplete()
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{		
        // Binder for activities
        return new ServiceBinder(this);
	}
}
