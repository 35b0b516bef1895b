/*
 * Base class for importers that read text in a set charset and place entries in an item tree
 * inside a transaction. Subclasses implement importStream, and importFile opens a file and passes
 * its reader to it. Helper methods find children by their formatted title, walk or build
 * '>'-separated paths, and pick a free numbered custom field.
 */
package com.fensalix.bfolders.imp;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.forms.CustomField;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.ItemIterator;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public abstract class AbstractImporter {

	protected Charset charset;
	protected DateFormats properties;

	protected AbstractImporter(Charset charset, DateFormats properties) {
		this.charset = charset;
		this.properties = properties;
	}

	public abstract Object importStream(Reader in, Transaction trans,
			IProgressMonitor monitor) throws DataException, ImportException,
			IOException;

	/**
	 * The reader is closed in the finally block, so it is released whether importStream returns or
	 * throws.
	 */
	public Object importFile(File file, Transaction trans,
			IProgressMonitor monitor) throws IOException, ImportException,
			DataException {
		FileInputStream fin = new FileInputStream(file);
		InputStreamReader in = new InputStreamReader(fin, charset);
		try {
			return importStream(in, trans, monitor);
		} finally {
			in.close();
		}

	}

	/**
	 * Returns the first child of parentItem that the current location's data view allows and whose
	 * formatted text equals title exactly, or null if no child matches.
	 */
	protected Object findItem(Object parentItem, String title,
			Transaction trans) throws DataException {
		ItemIterator children = trans.getItems(parentItem);
		while (children.hasNext()) {
			Object child = children.nextItem();
			if (BaseController
					.getInstance()
					.getNavigation()
					.currentLocation()
					.getDataView()
					.isItemAllowed(child, trans)) {
				if (title.equals(ItemFormatter.formatItem(child, properties,
						trans)))
					return child;
			}
		}
		return null;
	}

	/**
	 * Tries custom fields named "1" through "5" in order and returns the first that has no value
	 * on item, or null when all five are set.
	 */
	protected CustomField createUniqueEntry(Object item, Transaction trans)
			throws DataException {
		int count = 0;
		while (count < 5) {
			count++;
			CustomField cf = new CustomField(String.valueOf(count));
			if (!cf.hasValue2(trans, item))
				return cf;
		}
		return null;
	}

	protected Object resolvePath(Object item, String path, String type,
			Transaction trans) throws DataException {
		// An empty path resolves to item itself and creates nothing.
		if (path.length() == 0)
			return item;
		// For "Work > Trips" this finds or creates the folder "Work", then finds or creates
		// "Trips" with the given type.
		String components[] = path.split(">");
		Object curItem = item;
		for (int i = 0; i < components.length; i++) {
			String title = components[i].trim();
			Object nextItem = findItem(curItem, title, trans);
			if (nextItem == null) {
				// the last component is created with the given type,
				// the others as folders
				if (i == components.length - 1) {
					nextItem = trans.addItem(curItem, type);
					trans
							.setPropertyAsString(nextItem, "jlas:title",
									title);
				} else {
					nextItem = FolderAppInitializer.addFolder(curItem, title,
							trans);
				}
			}
			curItem = nextItem;
		}
		return curItem;
	}
}
