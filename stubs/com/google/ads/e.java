// Stand-in for the ad SDK (not served): the error code handed to onFailedToReceiveAd.
package com.google.ads;

public enum e {
    INVALID_REQUEST,
    NO_FILL,
    NETWORK_ERROR,
    INTERNAL_ERROR
}
