/*
 * Ranks resolve infos by recent use: each info's weight is reset, then summed from matching usage
 * history with older entries damped, and the list is sorted by the infos' own ordering.
 */
package com.mivorio.dev86290.app246546;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ResolverSorter implements ListPairCallback {
    ResolverSorter(final RankingModel owner) {
        this.owner = owner;
        byPackage = new HashMap();
    }

    @Override
    public final void combine(final List infos, final List history) {
        Map packages = byPackage;
        packages.clear();
        int count = infos.size();

        int index;
        for (index = 0; index < count; ++index) {
            WeightedResolveInfo info = (WeightedResolveInfo) infos.get(index);
            info.weight = 0.0F;
            // Infos are keyed by package name, so of two infos from one package only the later one
            // collects weight.
            packages.put(info.resolveInfo.activityInfo.packageName, info);
        }

        float decay = 1.0F;

        // Newer history entries count more; each older one is damped by 0.95
        for (index = history.size() - 1; index >= 0; --index) {
            UsageEntry entry = (UsageEntry) history.get(index);
            WeightedResolveInfo info = (WeightedResolveInfo) packages.get(entry.activity.getPackageName());
            if (info != null) {
                info.weight = entry.weight * decay + info.weight;
                // The decay shrinks only after a match; for example two history entries of weight
                // 1 for one package give 1 + 0.95 = 1.95.
                decay *= 0.95F;
            }
        }

        Collections.sort(infos);
    }

    private final Map byPackage;
    final RankingModel owner;
}
