/*
 * The three repeat settings: no repeat, repeat the same track, or repeat the whole track list.
 */
package com.mivorio.dev86290.app246546;

enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
