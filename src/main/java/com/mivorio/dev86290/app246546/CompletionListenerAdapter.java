/*
 * Forwards the player's completion event by marking the wrapper PLAYBACK_COMPLETED, then calls the
 * client's completion listener if one is set.
 */
package com.mivorio.dev86290.app246546;

import android.media.MediaPlayer;

final class CompletionListenerAdapter implements MediaPlayer.OnCompletionListener {
    final MediaPlayerWrapper owner;

    CompletionListenerAdapter(MediaPlayerWrapper owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.setState(PlayerState.PLAYBACK_COMPLETED);

        if (owner.completionListener != null) {
            owner.completionListener.onCompletion(mp);
        }
    }

}
