package com.mivorio.dev86290.app246546;

/**
 * Stands in for the fifth fallback ad network, whose SDK can't be had.
 */
public final class FifthFallbackAd extends AbsentNetworkBanner {
}
