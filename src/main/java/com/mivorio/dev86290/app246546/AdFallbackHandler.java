/*
 * Implementers keep the chain position themselves; the interface carries only the two events that
 * move it.
 */
package com.mivorio.dev86290.app246546;

import android.view.View;

/**
 * Told by a banner listener when an ad arrived (the chain starts over) or failed (the next
 * fallback network is tried under the given view).
 */
public interface AdFallbackHandler {
    void resetIndex();

    void loadNextFallback(View v);
}
