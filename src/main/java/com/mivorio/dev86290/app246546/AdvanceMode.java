/*
 * Passed to Playlist.moveToNext. AudioService uses AUTOMATIC only from onCompletion, and MANUAL
 * for skips and for PLAY.
 */
package com.mivorio.dev86290.app246546;

/**
 * Why a playlist moves on: the user asked (MANUAL), or the track ended (AUTOMATIC). Only an
 * automatic move repeats a track in RepeatMode.ONE_TRACK.
 */
enum AdvanceMode {
    MANUAL,
    AUTOMATIC
}
