/*
 * Base class for delimited-text imports. importStream first adds an "Imported Data" folder under
 * the folders root, then runs the parser chosen by the subclass. That parser hands each row to the
 * subclass's importRecord with that folder and the same transaction. The handler always returns
 * true, and the new folder is returned.
 */
package com.fensalix.bfolders.imp.dsv;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.imp.AbstractImporter;
import com.fensalix.bfolders.imp.DataFormatException;
import com.fensalix.bfolders.imp.ImportException;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public abstract class DsvImporter extends AbstractImporter {

	/**
	 * The subclass supplies this parser, and it decides how the input is split into rows and
	 * columns.
	 */
	DsvParser parser;

	protected DsvImporter(Charset charset, DateFormats dateFormats,DsvParser parser) {
		super(charset, dateFormats);
		this.parser = parser;
	}

	@Override
	public Object importStream(Reader reader, final Transaction tx, IProgressMonitor monitor) throws DataException, ImportException, IOException {
		final Object importedFolder = FolderAppInitializer.addFolder(FolderAppInitializer.getFolders(tx),"Imported Data",tx);
        parser.parse(reader, new DsvRowHandler(){
			@Override
			public boolean onRow(ArrayList<String> record) throws DataFormatException, DataException {
				importRecord(importedFolder,record,tx);
				return true;
			}
        });

		return importedFolder;
	}

	/**
	 * Called once per parsed row, in input order. An exception thrown here leaves onRow and so
	 * reaches the parser.
	 */
	protected abstract void importRecord(Object folder,List<String> record,Transaction tx) throws DataFormatException, DataException;

}
