/*
 * Converts between Calendar and fixed-width ISO 8601 text: an optional sign,
 * YYYY-MM-DDThh:mm:ss.sss, then Z or a signed hh:mm offset. parse reads each field at a fixed
 * position and returns null for malformed or out-of-range input, throwing only for null. format
 * writes the calendar's own fields and its zone offset at that instant. Both use astronomical
 * years, so year 0 is 1 BC.
 */
package lordevio;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class Iso8601Format {
    private static final DecimalFormat twoDigits = new DecimalFormat("00");
    private static final DecimalFormat threeDigits = new DecimalFormat("000");
    private static final DecimalFormat fourDigits = new DecimalFormat("0000");

    public static Calendar parse(String s) {
        if (s == null)
            throw new IllegalArgumentException("argument can not be null");

        int offset = 0;
        // A leading sign shifts every field position by one, and '-' marks a year before year 1.
        int sign = '+';
        if (s.startsWith("-")) {
            offset = 1;
            sign = '-';
        } else if (s.startsWith("+")) {
            offset = 1;
            sign = '+';
        }

        int year;
        int month;
        int day;
        int hour;
        int minute;
        int second;
        int millis;
        String tzId;
        try {
            year = Integer.parseInt(s.substring(offset + 0, offset + 4));
            if (s.charAt(offset + 4) != '-') return null;
            month = Integer.parseInt(s.substring(offset + 5, offset + 7));
            if (s.charAt(offset + 7) != '-') return null;
            day = Integer.parseInt(s.substring(offset + 8, offset + 10));
            if (s.charAt(offset + 10) != 'T') return null;
            hour = Integer.parseInt(s.substring(offset + 11, offset + 13));
            if (s.charAt(offset + 13) != ':') return null;
            minute = Integer.parseInt(s.substring(offset + 14, offset + 16));
            if (s.charAt(offset + 16) != ':') return null;
            second = Integer.parseInt(s.substring(offset + 17, offset + 19));
            if (s.charAt(offset + 19) != '.') return null;
            millis = Integer.parseInt(s.substring(offset + 20, offset + 23));
            if (s.charAt(offset + 23) == '+' || s.charAt(offset + 23) == '-') {
                // An offset such as +05:30 becomes the zone ID GMT+05:30.
                tzId = "GMT" + s.substring(offset + 23);
            } else if (s.substring(offset + 23).equals("Z")) {
                tzId = "GMT";
            } else {
                return null;
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        } catch (NumberFormatException e) {
            return null;
        }

        TimeZone tz = TimeZone.getTimeZone(tzId);
        // getTimeZone falls back to GMT for IDs it does not recognise and can normalise others, so
        // any change in the ID rejects the offset.
        if (!tz.getID().equals(tzId))
            return null;

        Calendar result = Calendar.getInstance(tz);
        result.setLenient(false);
        // Year 0 becomes 1 BC, and -0001 becomes 2 BC because the parsed 1 is stored as year + 1
        // in the BC era.
        if (sign != '-' && year != 0) {
            result.set(Calendar.YEAR, year);
            result.set(Calendar.ERA, GregorianCalendar.AD);
        } else {
            result.set(Calendar.YEAR, year + 1);
            result.set(Calendar.ERA, GregorianCalendar.BC);
        }
        result.set(Calendar.MONTH, month - 1);
        result.set(Calendar.DAY_OF_MONTH, day);
        result.set(Calendar.HOUR_OF_DAY, hour);
        result.set(Calendar.MINUTE, minute);
        result.set(Calendar.SECOND, second);
        result.set(Calendar.MILLISECOND, millis);
        // With leniency off, getTime validates the fields, so a month of 13 or a day 31 in a
        // 30-day month throws and parse returns null.
        try {
            result.getTime();
        } catch (IllegalArgumentException e) {
            return null;
        }
        return result;
    }

    public static String format(Calendar cal) {
        if (cal == null)
            throw new IllegalArgumentException("argument can not be null");

        // astronomical year numbering: 1 BC is written as year 0
        int year = cal.get(Calendar.YEAR);
        // 2 BC becomes 1 - 2 = -1, printed as -0001.
        if (cal.isSet(Calendar.ERA) && cal.get(Calendar.ERA) == GregorianCalendar.BC)
            year = 1 - year;

        StringBuffer buf = new StringBuffer();
        buf.append(fourDigits.format(year));
        buf.append('-').append(twoDigits.format(cal.get(Calendar.MONTH) + 1));
        buf.append('-').append(twoDigits.format(cal.get(Calendar.DAY_OF_MONTH)));
        buf.append('T').append(twoDigits.format(cal.get(Calendar.HOUR_OF_DAY)));
        buf.append(':').append(twoDigits.format(cal.get(Calendar.MINUTE)));
        buf.append(':').append(twoDigits.format(cal.get(Calendar.SECOND)));
        buf.append('.').append(threeDigits.format(cal.get(Calendar.MILLISECOND)));

        // The offset includes daylight saving at this instant: 19800000 ms is 330 minutes, printed
        // +05:30, and -12600000 ms gives -3 hours and -30 minutes, printed -03:30 after Math.abs.
        int offset = cal.getTimeZone().getOffset(cal.getTimeInMillis());
        if (offset != 0) {
            int hours = Math.abs((offset / 60000) / 60);
            int minutes = Math.abs((offset / 60000) % 60);
            buf.append((offset >= 0) ? '+' : '-');
            buf.append(twoDigits.format(hours));
            buf.append(':').append(twoDigits.format(minutes));
        } else {
            buf.append('Z');
        }

        return buf.toString();
    }
}
