/*
 * Stateless static helpers that build time strings, whole percentages computed in long, byte sizes
 * in 1024-based units, and kilobyte counts for progress bars.
 */
package com.mivorio.dev86290.app246546;

/**
 * Text for times, percentages and byte counts shown by the screens.
 */
final class FormatUtils {
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    private FormatUtils() {
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour; 95 gives "1:35". Negative values count as 0.
     */
    static String formatSeconds(final int seconds) {
        final int total = Math.max(seconds, 0);
        final int hours = total / 3600;
        // Minutes wrap at 60 because hours are shown separately, e.g. 3725 gives 1 h, 2 min and 5
        // s, shown as "1:02:05".
        final int minutes = (total / 60) % 60;
        final int secs = total % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%d:%02d", minutes, secs);
    }

    /**
     * As formatSeconds, for milliseconds; the part of a second is dropped.
     */
    static String formatMillis(final int millis) {
        return formatSeconds(millis / 1000);
    }

    /**
     * part of whole in whole percent, e.g. "50%"; "0%" when whole is not positive.
     */
    static String formatPercent(final int part, final int whole) {
        // The cast to long keeps part*100 from overflowing int; 30000000 times 100 would pass
        // Integer.MAX_VALUE. Division truncates, so 1 of 3 gives "33%".
        final long percent = (whole > 0) ? ((long) part * 100L) / whole : 0L;
        return percent + "%";
    }

    /**
     * The byte count in the largest unit under 1024 of it, given to format with the value
     * (a double) and the unit, e.g. 1572864 with "%.1f %s" gives "1.5 MB".
     */
    static String formatSize(final long bytes, final String format) {
        double value = Math.max(bytes, 0L);
        int unit = 0;
        // The unit stops at TB, so larger sizes show as many TB. For 1572864 the loop divides
        // twice, to 1536 and then 1.5, ending on "MB".
        while (value >= 1024.0 && unit < SIZE_UNITS.length - 1) {
            value /= 1024.0;
            unit++;
        }
        // String.format uses the default locale, so the decimal separator follows the device.
        return String.format(format, value, SIZE_UNITS[unit]);
    }

    /**
     * Both sizes as formatSize gives them with "%.1f %s", handed to format as two strings, e.g.
     * "%1$s of %2$s" gives "1.5 MB of 3.0 MB".
     */
    static String formatProgress(final long progress, final long total, final String format) {
        return String.format(format, formatSize(progress, "%.1f %s"), formatSize(total, "%.1f %s"));
    }

    /**
     * A byte count in kilobytes, so that files up to terabytes fit a ProgressBar's int.
     */
    static int toProgressValue(final long bytes) {
        // Integer division drops the remainder, so 1500 bytes gives 1.
        return (int) (bytes / 1024L);
    }
}
