package com.mivorio.dev86290.app246546;

/**
 * Stands in for the sixth fallback ad network, whose SDK is not part of this build.
 */
public final class SixthFallbackAd extends AbsentNetworkBanner {
}
