/*
 * Thrown by CsvRecordParser when a closing quote is followed by anything but a quote, comma or
 * line break.
 */
package com.fensalix.bfolders.imp.csv;

import com.fensalix.bfolders.imp.ImportException;

public class ImproperCsvFormatException extends ImportException
{
    public ImproperCsvFormatException(String msg) { super(msg); }
    public ImproperCsvFormatException() { super("Improper CSV formatting"); }
}
