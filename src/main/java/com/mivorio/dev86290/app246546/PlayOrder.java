package com.mivorio.dev86290.app246546;

/**
 * Order in which a playlist moves to its next track.
 */
enum PlayOrder {
    /** Any track, picked at random each time */
    RANDOM,
    /** Track after track, as listed */
    SEQUENTIAL,
    /** Every track once, in a shuffled order */
    SHUFFLE
}
