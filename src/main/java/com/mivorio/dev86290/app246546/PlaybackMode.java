/*
 * Two playback modes: streaming, or downloading before playing.
 */
package com.mivorio.dev86290.app246546;

enum PlaybackMode {
    STREAM,
    DOWNLOAD_AND_PLAY
}
