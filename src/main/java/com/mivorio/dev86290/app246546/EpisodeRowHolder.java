/*
 * Keeps one playlist row's child views, stored as the row's tag so PlaylistAdapter looks them up
 * only once.
 */
package com.mivorio.dev86290.app246546;

import android.widget.ImageView;
import android.widget.TextView;

final class EpisodeRowHolder {
    TextView description;
    TextView date;
    ImageView playMarker;
    TextView status;
    TextView title;
}
