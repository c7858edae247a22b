/*
 * Marks the wrapper ERROR on a player error, then returns the client error listener's result, or
 * false when none is set.
 */
package com.mivorio.dev86290.app246546;

import android.media.MediaPlayer;

final class ErrorListenerAdapter implements MediaPlayer.OnErrorListener {
    final MediaPlayerWrapper owner;

    ErrorListenerAdapter(MediaPlayerWrapper owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        owner.setState(PlayerState.ERROR);
        return owner.errorListener == null ? false : owner.errorListener.onError(mp, what, extra);
    }
}
