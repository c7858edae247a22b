/*
 * Immutable pair of a chosen activity and the weight of that use, held in package-visible final
 * fields set once in the constructor.
 */
package com.mivorio.dev86290.app246546;

import android.content.ComponentName;

/**
 * One use of a share target in the history ResolverSorter reads: the activity chosen and the
 * weight of that use.
 */
final class UsageEntry {
    final ComponentName activity;
    final float weight;

    UsageEntry(final ComponentName activity, final float weight) {
        this.activity = activity;
        this.weight = weight;
    }
}
