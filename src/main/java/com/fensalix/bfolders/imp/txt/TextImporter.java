/*
 * Converts a line-oriented text export into database items under an "Imported Data" folder.
 * importStream feeds each line to handleLine, a two-state machine: when idle, a non-blank line
 * becomes the item title; inside an item, lines are buffered as body; a blank line flushes the
 * item and returns to idle. writeItem splits the body into label/value fields, picks an item type
 * from the labels present, and writes typed properties plus a note of whatever is left. The title,
 * buffers, state and folder name are instance fields shared by these calls.
 */
package com.fensalix.bfolders.imp.txt;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.imp.AbstractImporter;
import com.fensalix.bfolders.imp.ImportException;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Imports items from a UTF-16 text export. Each item is a title line followed
 * by "Label: value" lines; a blank line ends the item.
 */
public class TextImporter extends AbstractImporter {

	private static final String workAddressLabel = "Work Address:";
	private static final String emailLabel = "Email:";
	private static final char newlineChar = '\n';
	/**
	 * Idle means no title has been read since the start or the last blank line, so the next
	 * non-blank line becomes a title.
	 */
	private static final int stateIdle = 0;
	/**
	 * In-item means a title was read, so following non-blank lines are body lines until a blank
	 * line.
	 */
	private static final int stateInItem = 1;

	// Bookmarks
	private static final String webSiteLabel = "Web Site:";
	
	// Passwords
	private static final String userNameLabel = "User Name:";
	private static final String passwordLabel = "Password:";

	// Credit Cards
	private static final String cardNumberLabel = "Card #:";
	private static final String cardTypeLabel = "Card Type:";
	private static final String expiresLabel = "Expires:";
	private static final String bankLabel = "Bank:";
	private static final String ownerLabel = "Owner:";
	private static final String pinLabel = "PIN:";
	private static final String cvvLabel = "CVV:";

	// Contacts
	private static final String nameLabel = "Name";
	private static final String companyLabel = "Company";
	private static final String homePhoneLabel = "Home Phone:";
	private static final String workPhoneLabel = "Work Phone:";
	private static final String mobilePhoneLabel = "Mobile Phone:";
	private static final String workFaxLabel = "Work Fax:";
	private static final String homeAddressLabel = "Home Address:";

	/**
	 * Checked in this order for each body line, and the first label that is a prefix wins; the
	 * value starts one character after the label, so "Web Site: x" yields "x".
	 */
	private static final String[] fieldLabels = new String[] { webSiteLabel,
			userNameLabel, passwordLabel, cardNumberLabel, cardTypeLabel,
			expiresLabel, bankLabel, ownerLabel, pinLabel, cvvLabel, nameLabel,
			companyLabel, homePhoneLabel, workPhoneLabel, mobilePhoneLabel,
			workFaxLabel, homeAddressLabel, workAddressLabel, emailLabel };

	/**
	 * Empty for items that end before the first blank line; handleLine switches it to "Detected
	 * Items" at each blank line, and writeItem resolves the target folder from it.
	 */
	private String folderName = "";
	private int state;
	private String itemTitle;
	/**
	 * importStream sets this before reading and returns it; each item's folder is resolved beneath
	 * it.
	 */
	Object rootFolder;

	private List<String> bodyLines = new ArrayList<String>();
	private List<String> noteLines = new ArrayList<String>();
	/**
	 * Filled by parseFields with body lines that match no label, and appended to the note of typed
	 * items.
	 */
	private List<String> unparsedLines = new ArrayList<String>();

	public TextImporter(DateFormats dateFormats) {
		super(Charset.forName("UTF-16"), dateFormats);
	}

	private Map<String, String> parseFields() {
		Map<String, String> fields = new HashMap<String, String>();
		for (String line : bodyLines) {
			boolean found = false;
			for (String label : fieldLabels) {
				// The length test requires at least one character past the label and separator:
				// "Password: " (10 chars against a 9-char label) fails and goes to unparsedLines.
				// A repeated label overwrites the earlier value.
				if (line.startsWith(label) && line.length() > label.length() + 1) {
					String value = line.substring(label.length() + 1);
					fields.put(label, value);
					found = true;
					break;
				}
			}
			if (!found) {
				unparsedLines.add(line);
			}
		}
		return fields;
	}

	/**
	 * Checks run in fixed precedence, so a body with card number, expiry, user name and password
	 * becomes a credit card. A contact needs Name plus a company, email or phone, and anything
	 * else falls back to a note.
	 */
	private String detectItemType(Map<String, String> fields) {		
		Set<String>keys = fields.keySet();
		if (keys.contains(cardNumberLabel) && keys.contains(expiresLabel)) {
			return "jla:CreditCard";
		} else if (keys.contains(userNameLabel) && keys.contains(passwordLabel)) {
			return "jla:Password";
		} else if (keys.contains(nameLabel)
				&& (keys.contains(companyLabel) || keys.contains(emailLabel)
						|| keys.contains(mobilePhoneLabel) || keys.contains(workPhoneLabel) 
						|| keys.contains(homePhoneLabel))) {
			return "jla:Contact";
		} else if (keys.contains(webSiteLabel)) {
			return "jla:Bookmark";
		} else {
			return "jla:Note";
		}
	}

	/**
	 * Writes each remaining field as label, space, value on its own line, e.g. "Bank:" and "X"
	 * give "Bank: X", then the note and unparsed lines. HashMap iteration decides the field order.
	 */
	private String buildNote(Map<String, String> fields) {
		StringBuffer buffer = new StringBuffer();
		for (String field : fields.keySet()) {
			buffer.append(field);
			buffer.append(' ');
			buffer.append(fields.get(field));
			buffer.append(newlineChar);
		}
		for (String line : noteLines) {
			buffer.append(line);
			buffer.append(newlineChar);
		}
		for (String line : unparsedLines) {
			buffer.append(line);
			buffer.append(newlineChar);
		}
		return buffer.toString();
	}

	private void flushItem(Transaction tx) throws DataException {
		// A null title means no item is pending, so repeated blank lines and the final flush after
		// a trailing blank line write nothing.
		if (itemTitle != null) {
			writeItem(tx);
			itemTitle = null;
			bodyLines.clear();
			noteLines.clear();
			unparsedLines.clear();
		}
	}

	private void writeItem(Transaction tx) throws DataException {
		// Resolved on every item write, since folderName can change between items.
		Object folderItem = resolvePath(rootFolder, folderName, "jla:Folder", tx);
		// Must run only once per item because it appends to unparsedLines.
		Map<String, String> fields = parseFields();
		String itemType = detectItemType(fields);
		// Notes ignore the parsed fields and store the title and raw body lines verbatim, one per
		// line.
		if ("jla:Note".equals(itemType)) {
			Object noteItem = tx.addItem(folderItem, "jla:Note");
			StringBuffer buffer = new StringBuffer();
			buffer.append(itemTitle);
			buffer.append(newlineChar);
			for (String line : bodyLines) {
				buffer.append(line);
				buffer.append(newlineChar);
			}
			for (String line : noteLines) {
				buffer.append(line);
				buffer.append(newlineChar);
			}
			tx.setPropertyAsString(noteItem, "jlas:note", buffer.toString());
			return;
		} else if ("jla:Password".equals(itemType)) {
			Object item = tx.addItem(folderItem, "jla:Password");
			// Title
			tx.setPropertyAsString(item, "jlas:title", itemTitle);
			// Username
			tx.setPropertyAsString(item, "jlas:user", fields.get(userNameLabel));
			// Each mapped label is removed right after use so buildNote collects only leftover
			// fields; an absent label gives null from fields.get.
			fields.remove(userNameLabel);
			// Password
			tx.setPropertyAsString(item, "jlas:pass", fields.get(passwordLabel));
			fields.remove(passwordLabel);
			// Website
			tx.setPropertyAsString(item, "jlas:location",
					fields.get(webSiteLabel));
			fields.remove(webSiteLabel);
			// Note
			String note = buildNote(fields);
			// An empty note means nothing is left over, so neither the note property nor the
			// HasNote mixin is added.
			if (note.length() > 0) {
				tx.setPropertyAsString(item, "jlas:note", note);
				tx.addMixin(item, "jla:HasNote");
			}
			return;
		} else if ("jla:CreditCard".equals(itemType)) {

			Object item = tx.addItem(folderItem, "jla:CreditCard");
			// Title
			tx.setPropertyAsString(item, "jlas:title", itemTitle);
			// Number
			tx.setPropertyAsString(item, "jlas:number", fields.get(cardNumberLabel));
			fields.remove(cardNumberLabel);
			// Expiration date
			tx.setPropertyAsString(item, "jla:expiry", fields.get(expiresLabel));
			fields.remove(expiresLabel);
			// Name on card
			tx.setPropertyAsString(item, "jlas:holder", fields.get(ownerLabel));
			fields.remove(ownerLabel);
			// PIN
			tx.setPropertyAsString(item, "jlas:pin", fields.get(pinLabel));
			fields.remove(pinLabel);
			// Bank
			tx.setPropertyAsString(item, "jlas:bank", fields.get(bankLabel));
			fields.remove(bankLabel);
			// Brand
			tx.setPropertyAsString(item, "jlas:brand", fields.get(cardTypeLabel));
			fields.remove(cardTypeLabel);
			// CVV
			tx.setPropertyAsString(item, "jlas:code", fields.get(cvvLabel));
			fields.remove(cvvLabel);
			// Note
			String note = buildNote(fields);
			if (note.length() > 0) {
				tx.setPropertyAsString(item, "jlas:note", note);
				tx.addMixin(item, "jla:HasNote");
			}
			return;
		} else if ("jla:Contact".equals(itemType)) {
			// Contacts do not store the item title; the name comes from the Name field.
			Object item = tx.addItem(folderItem, "jla:Contact");
			// Name
			tx.setPropertyAsString(item, "jlas:name", fields.get(nameLabel));
			fields.remove(nameLabel);
			// Email
			tx.setPropertyAsString(item, "jlas:email", fields.get(emailLabel));
			fields.remove(emailLabel);
			// Mobile phone
			tx.setPropertyAsString(item, "jlas:telcell",
					fields.get(mobilePhoneLabel));
			fields.remove(mobilePhoneLabel);
			// Organization
			tx.setPropertyAsString(item, "jlas:org", fields.get(companyLabel));
			fields.remove(companyLabel);
			// Work phone
			tx.setPropertyAsString(item, "jlas:telwork",
					fields.get(workPhoneLabel));
			fields.remove(workPhoneLabel);
			// Work Fax
			tx.setPropertyAsString(item, "jlas:faxwork",
					fields.get(workFaxLabel));
			fields.remove(workFaxLabel);
			// Work Address
			tx.setPropertyAsString(item, "jlas:adrwork",
					fields.get(workAddressLabel));
			fields.remove(workAddressLabel);
			// Home Phone
			tx.setPropertyAsString(item, "jlas:telhome",
					fields.get(homePhoneLabel));
			fields.remove(homePhoneLabel);
			// Home Address
			tx.setPropertyAsString(item, "jlas:adrhome",
					fields.get(homeAddressLabel));
			fields.remove(homeAddressLabel);
			// Note
			String note = buildNote(fields);
			if (note.length() > 0) {
				tx.setPropertyAsString(item, "jlas:note", note.toString());
				tx.addMixin(item, "jla:HasNote");
			}
			return;
		} else if ("jla:Bookmark".equals(itemType)) {
			Object bookmarkItem = tx.addItem(folderItem, "jla:Bookmark");
			// Title
			tx.setPropertyAsString(bookmarkItem, "jlas:title", itemTitle);
			// Website
			tx.setPropertyAsString(bookmarkItem, "jlas:location",
					fields.get(webSiteLabel));
			fields.remove(webSiteLabel);
			// Note
			String note = buildNote(fields);
			if (note.length() > 0) {
				tx.setPropertyAsString(bookmarkItem, "jlas:note",
						note.toString());
				tx.addMixin(bookmarkItem, "jla:HasNote");
			}
			return;
		}
	}

	private void handleLine(String line, Transaction tx) throws DataException {
		// readLine has already stripped the terminator, so only a truly empty line ends an item; a
		// line of spaces counts as a title or body line.
		if (line.length() == 0) {
			flushItem(tx);
			folderName = "Detected Items";
			state = stateIdle;
		} else if (state == stateInItem) {
			bodyLines.add(line);
		} else {
			flushItem(tx);
			itemTitle = line;
			state = stateInItem;
		}
	}

	@Override
	public Object importStream(Reader reader, Transaction tx,
			IProgressMonitor monitor) throws DataException, ImportException,
			IOException {
		Object folders = FolderAppInitializer.getFolders(tx);
		rootFolder = FolderAppInitializer.addFolder(folders,
				"Imported Data", tx);

		BufferedReader buffReader = new BufferedReader(reader);
		String line;
		while ((line = buffReader.readLine()) != null) {
			handleLine(line, tx);
		}
		// Writes the last item when the stream does not end with a blank line.
		flushItem(tx);
		return rootFolder;
	}
}
