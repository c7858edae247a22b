/*
 * Marks the wrapper PREPARED when asynchronous preparation finishes, then calls the client's
 * prepared listener if one is set.
 */
package com.mivorio.dev86290.app246546;

import android.media.MediaPlayer;

final class PreparedListenerAdapter implements MediaPlayer.OnPreparedListener {
    final MediaPlayerWrapper owner;

    PreparedListenerAdapter(MediaPlayerWrapper owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        owner.setState(PlayerState.PREPARED);

        if (owner.preparedListener != null) {
            owner.preparedListener.onPrepared(mp);
        }
    }

}
