package com.mivorio.dev86290.app246546;

/**
 * Stands in for the third fallback ad network, whose SDK can't be had.
 */
public final class ThirdFallbackAd extends AbsentNetworkBanner {
}
