package com.mivorio.dev86290.app246546;

/**
 * Stands in for the LeadBolt (fourth) fallback ad network, whose SDK is not part of this build.
 */
public final class LeadBoltAd extends AbsentNetworkBanner {
}
