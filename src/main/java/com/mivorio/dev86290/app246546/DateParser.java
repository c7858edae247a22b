/*
 * Turns feed date text into a Date by trying each pattern of FORMATS in order, using a fresh
 * US-locale SimpleDateFormat each time. It returns the first result that consumes the whole
 * trimmed text. The class has only a static method and cannot be instantiated.
 */
package com.mivorio.dev86290.app246546;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates of RSS feeds (RFC 822, as in "Tue, 03 Jun 2014 09:00:00 GMT", with or without
 * the day name and seconds).
 */
final class DateParser {
    /** For parsing, Z takes zone names such as GMT as well as offsets such as +0100 */
    private static final String[] FORMATS = {
        "EEE, dd MMM yyyy HH:mm:ss Z",
        "EEE, dd MMM yyyy HH:mm Z",
        "dd MMM yyyy HH:mm:ss Z",
        "dd MMM yyyy HH:mm Z",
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
        final String value = text.trim();
        for (String format : FORMATS) {
            // A new parser for each attempt, since SimpleDateFormat keeps mutable state. Locale.US
            // keeps day and month names English whatever the device locale is.
            final SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            final ParsePosition position = new ParsePosition(0);
            final Date date = parser.parse(value, position);
            // Requiring the index at the end rejects partial matches: "Tue, 03 Jun 2014 09:00:00
            // GMT x" stops before " x" under every format, so the result is null.
            if (date != null && position.getIndex() == value.length()) {
                return date;
            }
        }
        return null;
    }
}
