/*
 * Pairs a ResolveInfo with a mutable float weight so that lists of them sort by descending weight.
 * Equality, hash code and ordering all look only at the weight, so two entries with the same
 * weight are equal whatever their ResolveInfo.
 */
package com.mivorio.dev86290.app246546;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * A utility class for inverse sorting by weight.
 * 
 * @see ResolveInfo
 */
public final class WeightedResolveInfo implements Comparable<Object> {
    public final ResolveInfo resolveInfo;
    public float weight;

    @SuppressWarnings("unused")
    final RankingModel owner;

    public WeightedResolveInfo(RankingModel owner, ResolveInfo resolveInfo) {
        super();
        this.owner = owner;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public int compareTo(Object another) {
        // Subtracting the bit patterns orders by descending weight when weights are non-negative,
        // because such floats' bits rise with their values. E.g. this 2.0 and other 1.0 give a
        // negative result, so this sorts first.
        return Float.floatToIntBits(((WeightedResolveInfo) another).weight)
                - Float.floatToIntBits(this.weight);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        WeightedResolveInfo other = (WeightedResolveInfo) obj;
        if (Float.floatToIntBits(weight)
                != Float.floatToIntBits(other.weight)) {
            return false;
        }

        return true;
    }

    @SuppressWarnings("boxing")
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the float's exact binary value, so 0.1f appears as
        // 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal(weight));
        sb.append("]");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Float.floatToIntBits(weight);
        return result;
    }

}
