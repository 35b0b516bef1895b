/*
 * Turns content that other apps share into this one into items inside the current folder, all
 * within a Transaction supplied by the caller. handleShareIntent reads the Activity's intent and
 * dispatches on its action and MIME type. Plain text becomes a bookmark when it parses as a URL,
 * and a note otherwise. vCard streams are read line by line: each BEGIN line starts a new contact,
 * and parseVcardLine, propertyNameFor and extractValue fill in its properties. Results and
 * problems are reported through toasts posted via AppController, and some paths also finish the
 * Activity.
 */
package com.fensalix.bfolders.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.fensalix.bfolders.android.forms.VCard;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.SnapshotDataView;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.ValueFormatException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareIntentHandler {

	public static final String VOICE_SEARCH_AUTO_SEND = "com.google.android.voicesearch.action.AUTO_SEND";
	public static final String GMAIL_AUTO_SEND = "com.google.android.gm.action.AUTO_SEND";

	/**
	 * The location argument is stored as the note's text.
	 */
	private static Object addNote(Transaction txn, Object parent, String location) throws DataException, StorageException, ValueFormatException {
		Object item = txn.addItem(parent, "jla:Note");
		txn.setPropertyAsString(item, "jlas:note", location);
		return item;
	}

	/**
	 * Callers pass the shared URL as location and the subject, or the URL itself, as name.
	 */
	private static Object addBookmark(Transaction txn, Object parent, String location, String name) throws DataException, StorageException, ValueFormatException {
		Object item = txn.addItem(parent, "jla:Bookmark");
		txn.setPropertyAsString(item, "jlas:title", name);
		txn.setPropertyAsString(item, "jlas:location", location);
		return item;
	}

	/**
	 * The string lookup and the toast both run inside the Runnable posted through AppController,
	 * not on the caller's stack; messageResId must be a string resource.
	 */
	public static void showToast(final Activity activity, final int messageResId) {
		AppController.getInstance2().postDelayed(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(activity, activity.getString(messageResId), Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	public static void showToastMessage(final Activity activity, final String message) {
		AppController.getInstance2().postDelayed(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	/* Handle VCard */
	/** Mapping of vCard field name indicator to bfolders field name */
	private static String propertyNameFor (Transaction txn, Object item, String contents) throws DataException {
		// Tests the start of the line against the vCard field indicators in order. A line that
		// matches none of them gives null, as do an ADR with neither WORK nor HOME and a work TEL
		// that cannot be placed; parseVcardLine then treats such a line as a possible
		// continuation.
		if (contents.startsWith(VCard.NAME)) {
			return "jlas:name";
		}
		else if (contents.startsWith(VCard.TITLE)) {
			return "jlas:jtitle" ;
		}
		else if (contents.startsWith(VCard.ORG)) {
			return "jlas:org" ;
		}
		else if (contents.startsWith(VCard.ADR)) {
			// WORK is checked before HOME, so an address marked with both is stored as the work
			// address.
			if (contents.contains(VCard.WORK)) {
				return "jlas:adrwork";
			}
			else if (contents.contains(VCard.HOME)) {
				return "jlas:adrhome";
			}
		}
		else if (contents.startsWith(VCard.EMAIL)) {
			return "jlas:email";
		}
		else if (contents.startsWith(VCard.URL)) {
			return "jlas:url";
		}
		else if (contents.startsWith(VCard.NOTE)) {
			return "jlas:note";
		}
		// Telephone records are told apart by their type parameters
		else if (contents.startsWith(VCard.TEL)) {
			// CELL wins over HOME and WORK, so a number typed as both cell and work is stored as
			// the cell number.
			if (contents.contains(VCard.CELL)) {
				return "jlas:telcell";
			}
			else if (contents.contains(VCard.HOME)) {
				return "jlas:telhome";
			}
			else if (contents.contains(VCard.WORK)) {
				if (contents.contains(VCard.FAX)) {
					return "jlas:faxwork";
				} else {
				    // Handle unmarked or second telephone #
				    String telwork = txn.getPropertyAsString(item, "jlas:telwork");
				    // The first work number goes to telwork, and so does any number marked PREF,
				    // overwriting an earlier one. A second unmarked number goes to telwork2; a
				    // third gets null and is dropped.
				    if (telwork == null || contents.contains(VCard.PREF)) {
				        return "jlas:telwork";
				    }
				    else {
				        String telwork2 = txn.getPropertyAsString(item, "jlas:telwork2");
				        if (telwork2 == null) {
				            return "jlas:telwork2";
				        }
				    }
				}
			}
		}
		return null;
	}

	/** Retreives a value from a vCard line, removes some encoding decorations */
    private static String extractValue(String result, int tokenIndex) {
        // The value is everything after the first separator; for continuation lines tokenIndex is
        // -1, so substring(0) keeps the whole line.
        String value = result.substring(tokenIndex + 1);
        // Decoding is tried whenever the escape string appears anywhere in the line, parameters
        // included.
        if (result.contains(QuotedPrintableDecoder.escapeString)) {
            // A value that is not valid quoted-printable is kept as it is
            byte[] temp = value.getBytes();
            byte[] unqp = QuotedPrintableDecoder.decode(temp);
            if (unqp != null) {
                value = new String(unqp);
            }
        }
        // Values holding the parameter separator, such as structured names or addresses, are
        // rewritten by joinNames into comma-separated groups.
        if (value.contains(VCard.PARAM_SEP)) {
            value = joinNames(value);
        }
        return value;
    }

	/** Return new property name if line returns useful content */
    private static String parseVcardLine(Transaction txn, Object item, String contents, String lastProperty) throws DataException, ValueFormatException, StorageException {

        // tokenIndex is -1 when the line has no value separator, which is how continuation lines
        // are recognised below.
        int tokenIndex  = contents.indexOf(VCard.VALUE_SEP);
        String propertyName = propertyNameFor(txn, item, contents);

        // A recognised line overwrites the property and becomes the target of any continuation
        // lines that follow.
        if (propertyName != null) {
            String value = extractValue(contents, tokenIndex);
            txn.setPropertyAsString(item, propertyName, value);
            lastProperty = propertyName;
        }
        else if (lastProperty != null && tokenIndex == -1) {
            // Continuation of the previous property
            String oldValue = txn.getPropertyAsString(item, lastProperty);
            // The whole continuation line is appended to the stored value with no separator.
            String newValue = oldValue + extractValue(contents, tokenIndex);
            txn.setPropertyAsString(item, lastProperty, newValue);
        }
        // The caller must pass this back in for the next line. A line that matches nothing but
        // contains the separator leaves it unchanged.
        return lastProperty;
    }

    /*
     * Reads vCards from the stream line by line and adds a contact item
     * to the folder for each card found
    */
    private static ArrayList<Object> importVcards(Transaction txn, Object currentFolder, Activity activity, Uri stream) throws DataException {

        // item and lastProperty carry state from one line to the next, so lines must be processed
        // in stream order; the list gathers every contact created from all cards in the stream.
        ArrayList<Object> items = new ArrayList<Object>();
        InputStream in = null;
        String lastProperty = null;
        Object item = null;
        try {
        	in = activity.getContentResolver().openInputStream(stream);
            BufferedReader buffreader = new BufferedReader(new InputStreamReader(in));
            String contents = null;
            while ((contents = buffreader.readLine()) != null) {

                // A BEGIN line starts a new contact; every other line, END included, goes to
                // parseVcardLine against the latest contact.
                if (contents.startsWith(VCard.BEGIN)) {
                    item = txn.addItem(currentFolder, "jla:Contact");
                    items.add(item);
                }
                else {
                    lastProperty = parseVcardLine(txn, item, contents, lastProperty);
                }
            }
        } catch (FileNotFoundException e) {
        	// Open and read failures are reported through AppController and not rethrown, so
        	// contacts already added are still returned.
        	AppController.getInstance2().handleError(e);
		} catch (IOException e) {
			AppController.getInstance2().handleError(e);
		} finally {
			// The stream is closed on every path; a failure while closing is only reported.
			try {
				if(in != null) {
					in.close();
				}
			} catch (IOException e) {
				AppController.getInstance2().handleError(e);
			}
		}
        return items;
    }

    private static String joinNames(String names) {
        // Joins the word groups of the value with commas
        StringBuilder rez = new StringBuilder();
        // Runs of word characters, whitespace and '+' form a group; anything else separates. For
        // example "Doe;John;;Mr." gives "Doe, John, Mr". A value with no such group gives an
        // empty string.
        Pattern p = Pattern.compile("([\\w\\s+]+)");
        Matcher m = p.matcher(names);
        // The first group is appended without a leading comma, and each later one with ", ".
        if (m.find()) {
            rez.append(m.group(1));
        }
        while (m.find()) {
            rez.append(", " + m.group(1));
        }
        return rez.toString();
    }

    /** Decodes quoted-printable bytes; returns null on a malformed escape */
    static class QuotedPrintableDecoder {

        public static String escapeString = "=";
        private static byte escapeByte = 61;

        /**
         * Copies bytes through unchanged until an escape byte, then reads the next two bytes as
         * hex digits, the first as the high nibble: for example '=', '4', '1' gives (4 << 4) + 1 =
         * 65. An escape followed by CR LF is dropped as a soft line break.
         */
        public static final byte[] decode(byte[] bytes) {

            if (bytes == null) return null;

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            try {
                for (int i = 0; i < bytes.length; i++) {
                    byte nextByte = bytes[i];
                    if (nextByte == escapeByte) {
                        if (i + 1 == bytes.length) {
                            // A trailing escape is a soft line break whose line end was already
                            // removed by the reader
                            break;
                        }
                        byte c1 = bytes[i + 1];
                        // When the escape has only one byte after it, bytes[i + 2] is past the
                        // end; the ArrayIndexOutOfBoundsException is caught below and null is
                        // returned.
                        if ('\r' == (char) c1 && '\n' == (char) bytes[i + 2]) {
                            i += 2;
                        }
                        else {
                            int l = Character.digit((char) c1, 16);
                            int h = Character.digit((char) bytes[i + 2], 16);
                            if (l != -1 && h != -1) {
                                int c = (l << 4) + h;
                                buffer.write((char) c);
                            }
                            else {
                                // A non-hex digit after the escape rejects the whole input, and
                                // extractValue then keeps the raw value.
                                return null;
                            }
                            // Skips the two digits just consumed; the loop's own increment moves
                            // past the escape.
                            i += 2;
                        }
                    }
                    else {
                        buffer.write(nextByte);
                    }
                }
            }
            catch(ArrayIndexOutOfBoundsException e) {
                return null;
            }
            return buffer.toByteArray();
        }
    }


	/**
	 * ACTION_SEND and the two auto-send actions accept plain text or a single vCard;
	 * ACTION_SEND_MULTIPLE accepts only vCards. Any other action or type adds nothing and shows
	 * nothing.
	 */
	public static void handleShareIntent(Transaction txn, Activity activity, Object currentFolder, SnapshotDataView view) throws ValueFormatException, StorageException, DataException {
		Intent intent = activity.getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) || GMAIL_AUTO_SEND.equals(action) || VOICE_SEARCH_AUTO_SEND.equals(action)) {
            if ("text/plain".equals(type)) {
                handleSendText(txn, intent, activity, currentFolder, view);
            }
            else if ("text/x-vcard".equals(type)) {
                handleSendVcard(txn, intent, activity, currentFolder, view);
            }
        }
        else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            if ("text/x-vcard".equals(type)) {
                handleSendMultiple(txn, intent, activity, currentFolder, view);
            }
        }
	}

	public static void handleSendMultiple(Transaction txn, Intent intent, Activity activity, Object currentFolder, SnapshotDataView view) throws DataException {
        // A null list finishes the Activity after a toast. An empty list instead reaches the
        // nothing-to-import toast and the Activity stays open.
        ArrayList<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (streams != null) {

            ArrayList<Object> items = new ArrayList<Object>();
            for (int i = 0; i < streams.size(); i++) {
                Uri stream = streams.get(i);
                // Streams are imported one after another into the same folder and transaction; a
                // stream that fails to open contributes no contacts.
                items.addAll(importVcards(txn, currentFolder, activity, stream));
            }

            if (items.size() != 0) {
            	// The message is built from currentFolder, not from the created contacts.
            	showToastMessage(activity, buildResultMessage(activity, txn, currentFolder));
            }
            else {
        		showToast(activity, R.string.nothingToImportMessage);
            }

        }
        else {
    		showToast(activity, R.string.noContentMessage);
    		activity.finish();
        }
	}


	public static void handleSendText(Transaction txn, Intent intent, Activity activity, Object currentFolder, SnapshotDataView view) throws ValueFormatException, StorageException, DataException {
		Object item;
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            // Text that the URL constructor accepts becomes a bookmark named by the intent's
            // subject; anything else becomes a note.
            if (isUrl(sharedText)) {
            	String tname = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            	if(tname==null) {
            		tname = sharedText ;
            	}
                item = addBookmark(txn, currentFolder, sharedText, tname);
            }
            else {
                item = addNote(txn, currentFolder, sharedText);
            }
            if (item != null) {
            	showToastMessage(activity, buildResultMessage(activity, txn, currentFolder));
            }
            // The auto-send actions finish the Activity after saving, while a plain ACTION_SEND
            // leaves it open.
            if (GMAIL_AUTO_SEND.equals(intent.getAction()) || VOICE_SEARCH_AUTO_SEND.equals(intent.getAction())) {
            	activity.finish();
            }
        }
        else {
    		showToast(activity, R.string.noContentMessage);
    		activity.finish();
        }
	}

	public static void handleSendVcard(Transaction txn, Intent intent, Activity activity, Object currentFolder, SnapshotDataView view) throws DataException {
		Object item;
		Bundle extras = intent.getExtras();
		Uri stream = (Uri) extras.get(Intent.EXTRA_STREAM);

        // Only a missing stream finishes the Activity; a stream that yields no contacts just shows
        // a toast.
        if (stream != null) {
            item = importVcards(txn, currentFolder, activity, stream);
            if (!((ArrayList<?>) item).isEmpty()) {
            	showToastMessage(activity, buildResultMessage(activity, txn, currentFolder));
            }
            else {
        		showToast(activity, R.string.nothingToImportMessage);
            }
        }
        else {
    		showToast(activity, R.string.noContentMessage);
    		activity.finish();
        }
	}

	static private boolean isUrl(String text) {
	    try {
	        new URL(text);
	        return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/** Show confirmation message with item name */
    private static String buildResultMessage(Activity activity, Transaction txn, Object item) throws StorageException, ValueFormatException {
        // A DataException while formatting falls back to a fixed message; StorageException and
        // ValueFormatException still propagate.
        try {
            String formatStr = activity.getString(R.string.resultMessageFormat);
            String desc = ItemFormatter.formatItem(item, AppSettings.getInstance().getSession(), txn);
            return String.format(formatStr, desc);
        }
        catch (DataException e) {
            return activity.getString(R.string.resultMessageFallback);
        }
    }

}
