package com.apple.cocoa.foundation;

import java.util.Calendar;

/**
 * Stand-in for Cocoa's NSGregorianDateFormatter: formats a date with Cocoa's %-conversions (%Y %y
 * %m %d %e %H %I %M %S %p %b %%), in the local time zone.
 */
public class NSGregorianDateFormatter extends NSObject {
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
        "Sep", "Oct", "Nov", "Dec"};

    private String format;

    public NSGregorianDateFormatter(String fmt, boolean natural) {
        // The natural flag is ignored here; in Cocoa it only affects reading dates from text.
        format = fmt;
    }

    public String stringForObjectValue(Object o) {
        if (!(o instanceof NSDate)) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis((long) (((NSDate) o).timeIntervalSince1970() * 1000));
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < format.length(); i++) {
            char ch = format.charAt(i);
            if (ch != '%' || i + 1 == format.length()) {
                out.append(ch);
                continue;
            }
            ch = format.charAt(++i);
            switch (ch) {
                case 'Y': out.append(c.get(Calendar.YEAR)); break;
                case 'y': out.append(two(c.get(Calendar.YEAR) % 100)); break;
                case 'm': out.append(two(c.get(Calendar.MONTH) + 1)); break;
                case 'd': out.append(two(c.get(Calendar.DAY_OF_MONTH))); break;
                case 'e': out.append(c.get(Calendar.DAY_OF_MONTH)); break;
                case 'H': out.append(two(c.get(Calendar.HOUR_OF_DAY))); break;
                case 'I': out.append(two(c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR))); break;
                case 'M': out.append(two(c.get(Calendar.MINUTE))); break;
                case 'S': out.append(two(c.get(Calendar.SECOND))); break;
                case 'p': out.append(c.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM"); break;
                case 'b': out.append(MONTHS[c.get(Calendar.MONTH)]); break;
                // Any other conversion prints just its letter here, including Cocoa's %a %A %B %j
                // %w %F %Z %z.
                default: out.append(ch);
            }
        }
        return out.toString();
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
