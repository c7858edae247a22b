/*
 * Binds a Playlist to a list of single-layout rows, each showing title, duration and summary, a
 * play marker, a relative publish date and a cache status line. getView reuses rows through an
 * EpisodeRowHolder tag and reads the item from the playlist and its status and saved position from
 * the CacheStore. A null playlist gives an empty list, and setPlaylist or setStatusProvider swap
 * the sources and redraw.
 */
package com.mivorio.dev86290.app246546;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public final class PlaylistAdapter extends BaseAdapter {
    /**
     * The status provider may be null, in which case status lines are left blank.
     */
    public PlaylistAdapter(final Context context, final Playlist playlist, final CacheStore statusProvider) {
        inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.statusProvider = statusProvider;
        layoutId = R.layout.podcast_list_row_podcast4011;
    }

    @Override
    public final int getCount() {
        return playlist != null ? playlist.getCount() : 0;
    }

    @Override
    public final Object getItem(final int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final int getItemViewType(final int position) {
        return 0;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        EpisodeRowHolder holder;
        // A new row is inflated without attaching it to the parent and its views are looked up
        // once into a holder; a recycled row brings its holder back from the tag. If inflation
        // yields null, no holder exists and null is returned.
        if (convertView == null) {
            view = inflater.inflate(layoutId, parent, false);
            if (view != null) {
                holder = new EpisodeRowHolder();
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.description = (TextView) view.findViewById(R.id.description);
                holder.playMarker = (ImageView) view.findViewById(R.id.play_marker);
                holder.status = (TextView) view.findViewById(R.id.status);
                holder.date = (TextView) view.findViewById(R.id.date);
                view.setTag(holder);
            } else {
                holder = null;
            }
        } else {
            holder = (EpisodeRowHolder) convertView.getTag();
        }

        if (playlist != null && holder != null) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                if (holder.title != null) {
                    holder.title.setText(item.getTitle());
                }

                if (holder.description != null) {
                    String duration = "";
                    String summary = "";
                    // Only a positive duration is shown, so zero or negative durations leave that
                    // part empty.
                    if (item.getDuration() > 0) {
                        duration = FormatUtils.formatSeconds(item.getDuration());
                    }

                    if (item.getDescription() != null) {
                        // When htmlEnabled is set, markup in the description is turned into plain
                        // text.
                        if (htmlEnabled) {
                            summary = Html.fromHtml(item.getDescription()).toString();
                        } else {
                            summary = item.getDescription();
                        }
                    }

                    // The text joins duration and summary with " - " only when both are present,
                    // which the 3 extra characters of capacity allow for; with no summary only the
                    // duration remains, and with no duration only the summary.
                    StringBuilder text = new StringBuilder(duration.length() + summary.length() + 3);
                    text.append(duration);
                    if (summary.length() > 0) {
                        if (duration.length() > 0) {
                            text.append(" - ");
                        }
                        text.append(summary);
                    }
                    holder.description.setText(text);
                }

                if (holder.playMarker != null) {
                    // The current row's marker follows the playlist's playback state: stopped
                    // shows the current-track icon, paused the paused icon, and any other state
                    // the playing icon.
                    if (playlist.isCurrentIndex(position)) {
                        if (playlist.getPlaybackState() == PlaybackState.Stopped) {
                            holder.playMarker.setImageResource(R.drawable.indicator_current_track);
                        } else if (playlist.getPlaybackState() == PlaybackState.Paused) {
                            holder.playMarker.setImageResource(R.drawable.indicator_paused);
                        } else {
                            holder.playMarker.setImageResource(R.drawable.indicator_playing);
                        }

                        holder.playMarker.setVisibility(View.VISIBLE);
                    } else {
                        // Hiding the marker on other rows matters because a recycled row may still
                        // show an earlier icon.
                        holder.playMarker.setVisibility(View.INVISIBLE);
                    }
                }

                if (holder.date != null) {
                    holder.date.setText(item.getPubDate());
                }

                // The raw publication date set above is replaced by a relative span when
                // DateParser can read it, and kept as is when it cannot.
                if (item.getPubDate() != null && item.getPubDate().length() > 0) {
                    Date published = DateParser.parse(item.getPubDate());
                    Date now = new Date();
                    if (published != null) {
                        // Spans are counted in minutes at the finest, with abbreviated units.
                        String relative = DateUtils.getRelativeTimeSpanString(published.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                        holder.date.setText(relative);
                    } else {
                        holder.date.setText(item.getPubDate());
                    }
                }

                if (holder.status != null && statusProvider != null) {
                    CacheStatus itemStatus = statusProvider.getItemStatus(item.getUrl());
                    // A paused item with a saved position shows that time and a percentage; the
                    // position is divided by 1000 to match the duration's seconds, so 90000 ms
                    // into a 180-second item passes 90 and 180 to formatPercent.
                    if (itemStatus == CacheStatus.PAUSED) {
                        Context context = holder.status.getContext();
                        int pausedAt = statusProvider.getItemPosition(item.getUrl());
                        if (pausedAt > 0) {
                            int duration = item.getDuration();
                            if (duration > 0) {
                                holder.status.setText(context.getString(R.string.paused_at_with_percent, FormatUtils.formatMillis(pausedAt), FormatUtils.formatPercent(pausedAt / 1000, duration)));
                            } else {
                                // Without a known duration only the time is shown.
                                holder.status.setText(context.getString(R.string.paused_at, FormatUtils.formatMillis(pausedAt)));
                            }
                        } else {
                            // A paused item with no saved position falls back to the status label.
                            holder.status.setText(itemStatus.getLabel(context));
                        }
                    } else if (itemStatus == CacheStatus.STOPPED) {
                        Context context = holder.status.getContext();
                        int pausedAt = statusProvider.getItemPosition(item.getUrl());
                        if (pausedAt > 0) {
                            int duration = item.getDuration();
                            if (duration > 0) {
                                holder.status.setText(context.getString(R.string.paused_at_with_percent, FormatUtils.formatMillis(pausedAt), FormatUtils.formatPercent(pausedAt / 1000, duration)));
                            } else {
                                holder.status.setText(context.getString(R.string.paused_at, FormatUtils.formatMillis(pausedAt)));
                            }
                        } else {
                            holder.status.setText("");
                        }
                    } else if (itemStatus != CacheStatus.READY && itemStatus != CacheStatus.ERROR && itemStatus != CacheStatus.CANCELLED) {
                        holder.status.setText(itemStatus.getLabel(holder.status.getContext()));
                    } else {
                        holder.status.setText("");
                    }
                } else if (holder.status != null) {
                    holder.status.setText("");
                }
            } else {
                // A null item shows an error naming its position in place of the title, for
                // example "Error: item 4 is null".
                if (holder.title != null) {
                    StringBuilder message = new StringBuilder("Error: item ");
                    message.append(position);
                    message.append(" is null");
                    holder.title.setText(message.toString());
                }

                if (holder.description != null) {
                    holder.description.setText("");
                }
            }
        }

        return view;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    /**
     * notifyDataSetChanged redraws the list from the new playlist.
     */
    public final void setPlaylist(final Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /**
     * Status lines are recomputed from the new provider on the redraw.
     */
    public final void setStatusProvider(final CacheStore statusProvider) {
        this.statusProvider = statusProvider;
        notifyDataSetChanged();
    }

    /**
     * While false, descriptions are shown as raw text.
     */
    private boolean htmlEnabled;
    private LayoutInflater inflater;
    private final int layoutId;
    private Playlist playlist;
    private CacheStore statusProvider;
}
