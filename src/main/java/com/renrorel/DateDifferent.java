package com.renrorel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates sent by the server, read as times in GMT+8.
 */
public final class DateDifferent {

    private static final TimeZone GMT8 = TimeZone.getTimeZone( "GMT+8" );
    /**
     * Longest first: parsing need not use the whole text, so the minute pattern would accept a
     * text with seconds and drop them.
     */
    private static final String[] FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

    private DateDifferent() {
    }

    /**
     * Parses a GMT+8 date string in one of FORMATS; null when none fits.
     */
    public static Date coverStringToDate( String text ) {
        for ( String format : FORMATS ) {
            // A new parser for each try, since SimpleDateFormat keeps state between calls.
            SimpleDateFormat parser = new SimpleDateFormat( format );
            parser.setTimeZone( GMT8 );
            // Strict, so out-of-range fields such as month 13 fail instead of rolling over.
            parser.setLenient( false );
            try {
                return parser.parse( text );
            }
            catch ( ParseException e ) {
            }
        }
        return null;
    }

    /**
     * The moment of a timestamp in milliseconds.
     */
    public static Date getDateAsGMT8( long timestamp ) {
        return new Date( timestamp );
    }
}
