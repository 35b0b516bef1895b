package com.fensalix.bfolders.imp.dsv;

import com.fensalix.bfolders.imp.ImportException;
import com.fensalix.db.exceptions.DataException;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits delimited text from a reader into rows and passes each row to the handler as a list of
 * column strings.
 */
public interface DsvParser {

	void parse(Reader reader,DsvRowHandler handler) throws IOException, DataException, ImportException;

}
