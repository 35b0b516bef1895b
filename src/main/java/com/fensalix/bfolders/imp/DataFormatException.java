/*
 * Import error for input whose data does not match the expected format.
 */
package com.fensalix.bfolders.imp;

public class DataFormatException extends ImportException {
	public DataFormatException() {
		super("Data is not in the expected format");
	}

	public DataFormatException(String message) {
		super(message);
	}
}
