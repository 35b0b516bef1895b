/*
 * A public, mutable holder for two DateFormat fields and two Calendar fields that callers set
 * directly.
 */
package com.fensalix.bfolders.base;

import java.text.DateFormat;
import java.util.Calendar;

public class DateFormats {
    
    public DateFormat dateFormat;
    public DateFormat timeFormat;
    
    public Calendar startCalendar;
    public Calendar endCalendar;
    
}
