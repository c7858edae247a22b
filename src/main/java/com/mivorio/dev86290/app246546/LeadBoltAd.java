package com.mivorio.dev86290.app246546;

/**
 * Stands in for the LeadBolt (fourth) fallback ad network, whose SDK can't be had.
 */
public final class LeadBoltAd extends AbsentNetworkBanner {
}
