/*
 * Imports CSV or tab-separated rows as items of a single chosen type, matching columns to form
 * elements by position. The constructor picks the parser from the format and rejects item types
 * outside SUPPORTED_ITEM_TYPES. It also picks the folder type used for subfolders. For each row,
 * the column in the position of the FolderTitle element selects the subfolder, and an item is
 * added there. Each column is then written into the form field at the same index.
 */
package com.fensalix.bfolders.imp.dsv;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.forms.FieldType;
import com.fensalix.bfolders.forms.FolderTitle;
import com.fensalix.bfolders.forms.FormElement;
import com.fensalix.bfolders.forms.FormField;
import com.fensalix.bfolders.imp.DataFormatException;
import com.fensalix.bfolders.imp.csv.CsvRecordParser;
import com.fensalix.bfolders.imp.tab.TabRecordParser;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class DsvItemImporter  extends DsvImporter {

	public enum DsvFormat {
		CSV,
		TSV
	}

	public static final String[] SUPPORTED_ITEM_TYPES = new String[] {
		"jla:Password",
		"jla:Note",
		"jla:CreditCard",
		"jla:Bookmark",
		"jla:Card",
		"jla:Contact",
		"jla:Task",
		"jla:JEntry",
	};

	/**
	 * Only form fields whose type is in this list receive column values; any other element is
	 * skipped.
	 */
	public static final FieldType[] FIELD_TYPES = new FieldType[] {

		FieldType.AUTO,

		FieldType.EMAIL,
		FieldType.LONG_TEXT,
		FieldType.MAILING_ADDRESS,
		FieldType.PASSWORD,
		FieldType.PERSON_NAME,
		FieldType.PHONE,
		FieldType.SECRET_NUMBER,

		FieldType.TEXT,
		FieldType.TITLE,
		FieldType.URI_UNC,
	};

	String folderType;

	private String itemType;
	private ArrayList<FormElement> formFields;

	/**
	 * formFields runs parallel to the row's columns: element i receives column i.
	 */
	public DsvItemImporter(DsvFormat format, Charset charset, DateFormats dateFormats,ArrayList<FormElement> formFields,String itemType) {
		super(charset, dateFormats,  format == DsvFormat.CSV ? new CsvRecordParser() : new TabRecordParser());
		this.formFields = formFields;
		this.itemType = itemType;

		// The check runs after the fields are assigned and throws IllegalArgumentException for an
		// unlisted type.
		if (!ItemFormatter.contains(itemType, SUPPORTED_ITEM_TYPES)) {
			throw new IllegalArgumentException("Item type not supported");
		}

		// Tasks, journal entries and contacts get their own folder types, and every other item
		// type goes into jla:Folder.
		if ("jla:Task".equals(this.itemType)) {
			folderType = "jla:TaskList";
		} else if ("jla:JEntry".equals(this.itemType)) {
			folderType = "jla:Journal";
		} else if ("jla:Contact".equals(this.itemType)) {
			folderType = "jla:ContactList";
		} else {
			folderType = "jla:Folder";
		}
	}

	/**
	 * Returns the position of the first FolderTitle element, or -1 when there is none.
	 */
	private int indexOfKeyField() {
		for (int i = 0; i < formFields.size(); i++) {
			FormElement element = formFields.get(i);
			if (element instanceof FolderTitle) {
				return i;
			}
		}

		return -1;
	}


	@Override
	protected void importRecord(Object folder,List<String> fields,Transaction tx) throws DataFormatException, DataException {
		// The column mapped to the folder title selects the sub folder
		int cnt = indexOfKeyField();
		// The key stays empty when there is no FolderTitle or the row is shorter than that
		// position, and resolvePath then receives "".
		String key = "";
		if (cnt  > -1 && cnt  < fields.size()) key = fields.get(cnt);

		Object f = resolvePath(folder, key, folderType, tx);
		Object item = tx.addItem(f, itemType);

		// Stops at the shorter of the row and the form, so extra columns or extra form elements
		// are ignored.
		for (int i = 0; i < fields.size() && i < formFields.size(); i++) {
			String string = normalizeNewlines(fields.get(i));

			FormElement element = formFields.get(i);
			if (element instanceof FormField) {
				FormField ff = (FormField) element;
				FieldType fieldType = ff.getFieldType(tx, item);
				if (ItemFormatter.contains(fieldType, FIELD_TYPES)) {
					String field = (String) ff.getValue(tx, item);
					// A value already in the field is kept, and the column is appended on a new
					// line: existing "a" and column "b" give "a\nb".
					if (field != null && field.length() > 0) {
						string = field + "\n" + string;
					}
					// Only LONG_TEXT and MAILING_ADDRESS keep line breaks; other types turn them
					// into spaces, so "a\nb" becomes "a b".
					if (fieldType != FieldType.LONG_TEXT && fieldType != FieldType.MAILING_ADDRESS) {
						string = string.replace('\n', ' ');
					}
					ff.setValue(string, tx, item);
				}
			}
		}
	}

	/**
	 * "\r\r\n" is replaced first so it becomes a single newline instead of two. CRLF, CR and
	 * vertical tab are replaced after it.
	 */
	String normalizeNewlines(String string) {
		return string.replace("\r\r\n","\n").replace("\r\n", "\n").replace('\r', '\n').replace((char)0x0b, '\n');
	}


}
