package com.fensalix.bfolders.base;

import com.fensalix.bfolders.app.ItemFilter;
import com.fensalix.bfolders.app.ItemType;
import com.fensalix.bfolders.app.ItemTypeRegistry;
import com.fensalix.bfolders.app.PatternItemFilter;
import com.fensalix.bfolders.app.Platform;
import com.fensalix.bfolders.app.TaskFlags;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolder;
import com.fensalix.bfolders.dataview.DataView;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.ItemIterator;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers that format items as text, walk the item tree and read small texts.
 */
public class ItemFormatter {

	/**
	 * The platform's line separator; on some platforms it is more than one character.
	 */
	public static final String NEWLINE = System.getProperty("line.separator");

	/**
	 * Joins the folder names of a path, as in "Work > Projects".
	 */
	public static final String SEPARATOR = " > ";

	/**
	 * Item type keys offered as search categories.
	 */
	public static final String[] categoryNames = { "jla:Folder", "jla:Note", "jla:Task", "jla:TaskList",
			"jla:Contact", "jla:ContactList", "jla:Password", "jla:Bookmark", "jla:CreditCard", "jla:Card",
			"jla:Journal", "jla:JEntry" };

	private static final String DIGITS = "0123456789";
	private static final String LOWERCASE = "abcdefghijklmnopqrstuvwxyz";
	private static final String UPPERCASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String SYMBOLS = "!#$%&()*+,-./:;<=>?@[]^_{|}~";

	private static final SecureRandom random = new SecureRandom();

	private ItemFormatter() {
	}

	/**
	 * True when the array holds an element equal to value.
	 */
	public static boolean contains(Object value, Object[] array) {
		for (Object element : array) {
			if (value == null ? element == null : value.equals(element)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for a deleted database item or a disposed virtual folder.
	 */
	public static boolean isDisposed(Object item) {
		if (item instanceof VirtualFolder) {
			return ((VirtualFolder) item).isDisposed();
		}
		return Transaction.isDisposed(item);
	}

	/**
	 * Two null ids count as the same.
	 */
	public static boolean isSameId(UniqueID id1, UniqueID id2) {
		return id1 == null ? id2 == null : id1.equals(id2);
	}

	/**
	 * The item's title as its item type formats it; a virtual folder gives its name.
	 */
	public static String formatItem(Object item, DateFormats formats, Transaction t) throws DataException {
		if (item instanceof VirtualFolder) {
			return ((VirtualFolder) item).getName();
		}
		ItemType type = ItemTypeRegistry.getItemType(t.getPrimaryType(item));
		return type.formatTitle(t, item, formats);
	}

	/**
	 * The title with the session's date formats; a blank title gives the fallback name.
	 */
	public static String getTitle(Object item, Transaction t, Platform platform) throws DataException {
		String title = formatItem(item, SyncManager.getInstance().getSession(), t);
		if (title == null || title.trim().length() == 0) {
			return fallbackName(item, t, platform);
		}
		return title;
	}

	/**
	 * The name of the item's kind on the platform, as its form names it ("Note", "Contact" ...).
	 */
	public static String fallbackName(Object item, Transaction t, Platform platform) throws DataException {
		return ItemTypeRegistry.getItemType(t.getPrimaryType(item)).getForm(platform).name;
	}

	/**
	 * Appends the titles of the item's ancestors in the view, outermost first and joined with
	 * SEPARATOR. The item itself and the view's root are included only when asked for. Returns
	 * the number of titles appended, so 0 means nothing was written; an item outside the view has
	 * no path in it.
	 */
	public static int appendPath(DataView view, Object item, boolean includeItem, boolean includeRoot,
			Transaction t, StringBuilder sb) throws DataException {
		if (!view.isUnderRoot(item, t)) {
			return 0;
		}
		Object root = view.getRoot(t);
		List<String> names = new ArrayList<String>();
		Object node = includeItem ? item : view.getParent(item, t);
		while (node != null) {
			if (node == root && !includeRoot) {
				break;
			}
			names.add(formatItem(node, SyncManager.getInstance().getSession(), t));
			if (node == root) {
				break;
			}
			node = view.getParent(node, t);
		}
		for (int i = names.size() - 1; i >= 0; i--) {
			sb.append(names.get(i));
			if (i > 0) {
				sb.append(SEPARATOR);
			}
		}
		return names.size();
	}

	/**
	 * Adds every item below root that the filter matches to results, depth first in stored order.
	 */
	public static void collectMatches(Object root, ItemFilter filter, Transaction t, List<Object> results)
			throws DataException {
		ItemIterator items = t.getItems(root);
		while (items.hasNext()) {
			Object item = items.nextItem();
			if (filter.matches(item, null, t)) {
				results.add(item);
			}
			collectMatches(item, filter, t, results);
		}
	}

	/**
	 * Every item of the given type below root whose text contains the query's terms; a null query
	 * and a null type match everything.
	 */
	public static List<Object> findItems(Object root, String query, String type, Transaction t) throws DataException {
		List<Object> results = new ArrayList<Object>();
		collectMatches(root, new PatternItemFilter(query, type), t, results);
		return results;
	}

	/**
	 * One list per filter, in filter order, of the items below root that it matches. An item can
	 * be in several lists.
	 */
	public static List<List<Object>> groupItems(Object root, List<ItemFilter> filters, DateFormats formats,
			Transaction t) throws DataException {
		List<List<Object>> groups = new ArrayList<List<Object>>();
		for (int i = 0; i < filters.size(); i++) {
			groups.add(new ArrayList<Object>());
		}
		groupItems(root, filters, formats, t, groups);
		return groups;
	}

	private static void groupItems(Object parent, List<ItemFilter> filters, DateFormats formats, Transaction t,
			List<List<Object>> groups) throws DataException {
		ItemIterator items = t.getItems(parent);
		while (items.hasNext()) {
			Object item = items.nextItem();
			for (int i = 0; i < filters.size(); i++) {
				if (filters.get(i).matches(item, formats, t)) {
					groups.get(i).add(item);
				}
			}
			groupItems(item, filters, formats, t, groups);
		}
	}

	/**
	 * True when the state's folder has a sort order other than 0. Without a state or a
	 * transaction, or for a virtual folder, nothing is sorted.
	 */
	public static boolean isSorted(NavigationState state, Transaction t) throws DataException {
		if (state == null || t == null || state.getFolder() instanceof VirtualFolder) {
			return false;
		}
		return TaskFlags.getSortOrder(t, state.getFolder()) != 0L;
	}

	/**
	 * Clears the time of day, leaving midnight of the same date.
	 */
	public static void normalizeDate(Calendar date) {
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * A random password of the given length from the chosen character classes, with at least one
	 * character of each chosen class when the length allows. No class chosen gives "".
	 */
	public static String generatePassword(int length, boolean digits, boolean lowercase, boolean uppercase,
			boolean symbols) {
		List<String> classes = new ArrayList<String>();
		if (digits)
			classes.add(DIGITS);
		if (lowercase)
			classes.add(LOWERCASE);
		if (uppercase)
			classes.add(UPPERCASE);
		if (symbols)
			classes.add(SYMBOLS);
		if (classes.isEmpty()) {
			return "";
		}
		StringBuilder pool = new StringBuilder();
		for (String c : classes) {
			pool.append(c);
		}
		List<Character> chars = new ArrayList<Character>();
		for (String c : classes) {
			if (chars.size() < length) {
				chars.add(c.charAt(random.nextInt(c.length())));
			}
		}
		while (chars.size() < length) {
			chars.add(pool.charAt(random.nextInt(pool.length())));
		}
		Collections.shuffle(chars, random);
		StringBuilder password = new StringBuilder(length);
		for (char ch : chars) {
			password.append(ch);
		}
		return password.toString();
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
