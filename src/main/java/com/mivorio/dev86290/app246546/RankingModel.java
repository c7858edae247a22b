package com.mivorio.dev86290.app246546;

import android.content.ComponentName;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Share targets (for example from queryIntentActivities) ranked by weighted recent use. The
 * history is kept oldest first; each use re-sorts the targets through ResolverSorter.
 */
final class RankingModel {
    final List targets = new ArrayList();
    final List history = new ArrayList();
    private final ListPairCallback sorter = new ResolverSorter(this);

    RankingModel(final List resolveInfos) {
        for (int i = 0; i < resolveInfos.size(); i++) {
            targets.add(new WeightedResolveInfo(this, (ResolveInfo) resolveInfos.get(i)));
        }
    }

    void addUsage(final ComponentName activity, final float weight) {
        history.add(new UsageEntry(activity, weight));
        sorter.combine(targets, history);
    }
}
