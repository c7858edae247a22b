/*
 * Binding callback for the episode list: it stores the service and bound flag on Podcast4011,
 * passes the list's playlist to syncServicePlaylist, then refreshes the adapter and options menu.
 * Disconnecting clears both fields.
 */
package com.mivorio.dev86290.app246546;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

/**
 * Links the episode list to the audio service: the list's playlist goes to the service, and the
 * rows are redrawn with the service's current track and state.
 */
final class ListAudioServiceConnection implements ServiceConnection {

    ListAudioServiceConnection(Podcast4011 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        podcast.audioService = ((AudioService) ((ServiceBinder) binder).getService());
        podcast.serviceBound = true;
        if (podcast.audioService != null) {
            podcast.syncServicePlaylist(podcast.playlist);
            // Assumes the list adapter is a BaseAdapter; the refresh makes rows redraw with the
            // service's current track and state.
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            podcast.invalidateOptionsMenu();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.serviceBound = false;
        podcast.audioService = null;
    }

    final Podcast4011 podcast;
}
