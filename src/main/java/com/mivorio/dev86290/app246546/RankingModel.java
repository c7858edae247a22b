package com.mivorio.dev86290.app246546;

/**
 * The model that owns a ResolverSorter and its WeightedResolveInfos (share targets ranked by
 * weighted recent use); they keep it only as their owner.
 */
final class RankingModel {
}
