/*
 * Static helper that opens a URL string with ACTION_VIEW.
 */
package com.mivorio.dev86290.app246546;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intent helpers.
 */
final class IntentUtils {
    private IntentUtils() {
    }

    /**
     * Opens the URL in a browser. Throws ActivityNotFoundException when nothing can show it.
     */
    static void openUrl(final Context context, final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
