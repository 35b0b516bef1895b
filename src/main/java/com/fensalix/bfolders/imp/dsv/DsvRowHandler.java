package com.fensalix.bfolders.imp.dsv;

import com.fensalix.bfolders.imp.ImportException;
import com.fensalix.db.exceptions.DataException;

import java.util.ArrayList;

/**
 * Callback that receives each parsed row as a list of column strings; DsvImporter's implementation
 * always returns true.
 */
public interface DsvRowHandler {

	boolean onRow(ArrayList<String> record) throws DataException, ImportException;

}
