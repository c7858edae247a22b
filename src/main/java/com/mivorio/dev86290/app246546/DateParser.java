package com.mivorio.dev86290.app246546;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates of RSS feeds (RFC 822, as in "Tue, 03 Jun 2014 09:00:00 GMT", with or without
 * the day name and seconds) and ISO 8601 dates.
 */
final class DateParser {
    private static final String[] FORMATS = {
        "EEE, dd MMM yyyy HH:mm:ss Z",
        "EEE, dd MMM yyyy HH:mm:ss z",
        "EEE, dd MMM yyyy HH:mm Z",
        "EEE, dd MMM yyyy HH:mm z",
        "dd MMM yyyy HH:mm:ss Z",
        "dd MMM yyyy HH:mm:ss z",
        "EEE, dd MMM yyyy",
        "dd MMM yyyy",
        "yyyy-MM-dd'T'HH:mm:ssZ",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd",
    };

    private DateParser() {
    }

    /**
     * Null when the text is null or in none of the formats.
     */
    static Date parse(final String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        // ISO 8601 zones: "Z" and "+01:00" become "+0000" and "+0100"
        if (value.length() > 10 && value.charAt(10) == 'T') {
            if (value.endsWith("Z")) {
                value = value.substring(0, value.length() - 1) + "+0000";
            } else if (value.matches(".*[+-]\\d\\d:\\d\\d$")) {
                value = value.substring(0, value.length() - 3) + value.substring(value.length() - 2);
            }
        }
        for (String format : FORMATS) {
            final SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            final ParsePosition position = new ParsePosition(0);
            final Date date = parser.parse(value, position);
            if (date != null && position.getIndex() == value.length()) {
                return date;
            }
        }
        return null;
    }
}
