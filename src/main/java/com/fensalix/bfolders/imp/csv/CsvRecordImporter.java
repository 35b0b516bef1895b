/*
 * Turns rows from CsvRecordParser into stored items inside the "Imported Data" folder that
 * DsvImporter creates. The first column picks the kind of item: "Web Logins" and "Email Accts"
 * become jla:Password items, "Credit Cards" become jla:CreditCard items, and any other value
 * becomes a jla:Note. Column 12 holds a folder path resolved beneath the import folder, and column
 * 10 is never read. Rows with two or fewer fields are skipped, and every other row must have
 * exactly 13 fields or DataFormatException is thrown.
 */
package com.fensalix.bfolders.imp.csv;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.imp.DataFormatException;
import com.fensalix.bfolders.imp.dsv.DsvImporter;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.nio.charset.Charset;
import java.util.List;

public class CsvRecordImporter extends DsvImporter {

	public CsvRecordImporter(Charset charset, DateFormats dateFormats) {
		super(charset, dateFormats, new CsvRecordParser());
	}

	/**
	 * Rewrites each field in place so that CRLF, a lone CR and vertical tab (0x0b) all become LF.
	 * CRLF is replaced first, because the CR rule alone would turn it into two newlines. The list
	 * must support set.
	 */
	private void normalizeNewlines(List<String> fields) {
		for (int i = 0; i < fields.size(); i++) {
			fields.set(i, fields.get(i).replace("\r\n", "\n").replace('\r', '\n').replace((char)0x0b, '\n'));
		}
	}

	@Override
	protected void importRecord(Object folder, List<String> fields, Transaction tx) throws DataFormatException, DataException {
		// Normalizing before anything else means the note text built below holds only LF line
		// breaks.
		normalizeNewlines(fields);

		// Rows with two or fewer fields create nothing and raise no error.
		if (fields.size() > 2) {

			if ("Web Logins".equals(fields.get(0))) {
				// The size check comes before any item is added, so a malformed row throws before
				// anything is written for it.
				if (fields.size() != 13) throw new DataFormatException();

				String folderPath = fields.get(12);

				// The folder path in column 12 is resolved beneath the import folder by the
				// inherited resolvePath, using folder type jla:Folder.
				Object f = resolvePath(folder, folderPath, "jla:Folder", tx);

				Object password = tx.addItem(f, "jla:Password");

				tx.setPropertyAsString(password, "jlas:title", fields.get(1));
				tx.setPropertyAsString(password, "jlas:user", fields.get(2));
				tx.setPropertyAsString(password, "jlas:pass", fields.get(3));

				tx.setPropertyAsString(password, "jlas:location", fields.get(4));

				// Each non-empty column from 5 to 9 becomes one line of the note, and column 11 is
				// added last with no trailing newline; empty columns leave no blank lines. For
				// example, column 5 "a", columns 6 to 9 empty and column 11 "b" give "a\nb".
				StringBuffer buf = new StringBuffer();
				String string = fields.get(5);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(6);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(7);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(8);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(9);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(11);
				if (string.length() > 0) {
					buf.append(string);
				}

				// The note property and the jla:HasNote mixin are added only when at least one
				// column gave text.
				if (buf.length() > 0) {
					tx.setPropertyAsString(password, "jlas:note", buf.toString());
					tx.addMixin(password, "jla:HasNote");
				}

			} else if ("Credit Cards".equals(fields.get(0))) {
				if (fields.size() != 13) throw new DataFormatException();

				String folderPath = fields.get(12);

				Object f = resolvePath(folder, folderPath, "jla:Folder", tx);

				Object card = tx.addItem(f, "jla:CreditCard");

				tx.setPropertyAsString(card, "jlas:title", fields.get(1));
				tx.setPropertyAsString(card, "jlas:number", fields.get(2));
				tx.setPropertyAsString(card, "jla:expiry", fields.get(3));
				tx.setPropertyAsString(card, "jlas:holder", fields.get(4));
				tx.setPropertyAsString(card, "jlas:pin", fields.get(5));
				tx.setPropertyAsString(card, "jlas:bank", fields.get(6));
				
				// Columns 1 to 6 are already stored as card properties, so only columns 7, 8, 9
				// and 11 go into the note.
				StringBuffer buf = new StringBuffer();
				String string = fields.get(7);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(8);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(9);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(11);
				if (string.length() > 0) {
					buf.append(string);
				}

				if (buf.length() > 0) {
					tx.setPropertyAsString(card, "jlas:note", buf.toString());
					tx.addMixin(card, "jla:HasNote");
				}

			} else if ("Email Accts".equals(fields.get(0))) {
				if (fields.size() != 13) throw new DataFormatException();

				String folderPath = fields.get(12);

				Object f = resolvePath(folder, folderPath, "jla:Folder", tx);

				Object password = tx.addItem(f, "jla:Password");

				tx.setPropertyAsString(password, "jlas:title", fields.get(1));
				tx.setPropertyAsString(password, "jlas:user", fields.get(2));
				tx.setPropertyAsString(password, "jlas:pass", fields.get(3));

				tx.setPropertyAsString(password, "jlas:location", fields.get(4));

				// The note is built as for web logins, except that column 5 gets the prefix "SMTP
				// Host: ".
				StringBuffer buf = new StringBuffer();
				String string = fields.get(5);
				if (string.length() > 0) {
					buf.append("SMTP Host: " + string);
					buf.append('\n');
				}

				string = fields.get(6);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(7);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(8);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(9);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(11);
				if (string.length() > 0) {
					buf.append(string);
				}

				if (buf.length() > 0) {
					tx.setPropertyAsString(password, "jlas:note", buf.toString());
					tx.addMixin(password, "jla:HasNote");
				}

				
			} else {
				// Any other first column produces a plain note that gathers every column except 10
				// and 12 into its text.
				if (fields.size() != 13) throw new DataFormatException();

				String folderPath = fields.get(12);

				Object f = resolvePath(folder, folderPath, "jla:Folder", tx);

				Object note = tx.addItem(f, "jla:Note");

				// Column 0 plus " - " forms a heading on the same line as column 1; for example,
				// "Misc" and "Wifi" give "Misc - Wifi\n".
				StringBuffer buf = new StringBuffer();
				String string = fields.get(0);
				if (string.length() > 0) {
					buf.append(string);
					buf.append(" - ");
				}

				string = fields.get(1);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(2);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(3);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(4);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(5);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(6);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(7);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(8);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(9);
				if (string.length() > 0) {
					buf.append(string);
					buf.append('\n');
				}

				string = fields.get(11);
				if (string.length() > 0) {
					buf.append(string);
				}

				// Unlike the other branches, the note property is set even when the text is empty,
				// and no HasNote mixin is added.
				tx.setPropertyAsString(note, "jlas:note", buf.toString());
			}
		}
	}



}
