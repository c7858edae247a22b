package com.mivorio.dev86290.app246546;

/**
 * Stands in for the third fallback ad network, whose SDK is not part of this build.
 */
public final class ThirdFallbackAd extends AbsentNetworkBanner {
}
