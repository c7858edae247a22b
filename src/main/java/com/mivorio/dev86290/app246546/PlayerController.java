/*
 * Holds the MediaPlayerWrapper it was created for; getController creates it lazily.
 */
package com.mivorio.dev86290.app246546;

public final class PlayerController {

    @SuppressWarnings("unused")
    final MediaPlayerWrapper owner;

    public PlayerController(MediaPlayerWrapper owner) {
        super();
        this.owner = owner;
    }

}
