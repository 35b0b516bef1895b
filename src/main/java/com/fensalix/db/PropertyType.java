package com.fensalix.db;

/**
 * Plain int codes rather than an enum, so any int passes where a type is expected. UNDEFINED is 0,
 * the default of an unset int.
 */
public final class PropertyType {

    /** property is undefined */
    public static final int UNDEFINED = 0;
    /** property is String */
    public static final int STRING = 1;
    /** property is binary data */
    public static final int BINARY = 2;
    /** property is Long */
    public static final int LONG = 3;
    /** property is Double (floating point) */
    public static final int DOUBLE = 4;
    /** property is Date */
    public static final int DATE = 5;
    /** property is Boolean */
    public static final int BOOLEAN = 6;
    /** property is Name */
    public static final int NAME = 7;
    /** property is Path */
    public static final int PATH = 8;
    /** property is a unique id */
    public static final int UNIQUE_ID = 9;
    /** property is a Reference */
    public static final int REFERENCE = 10;

    /**
     * Private so the class holds constants only.
     */
    private PropertyType() {
    }
}
