/*
 * Checks two plain-text importers. TextImporter reads UTF-16 text as blocks separated by blank
 * lines; each block starts with a title line followed by "Label: value" lines, and the labels
 * choose the item type. TextWalletImporter reads UTF-8 lines in which "Category:" starts a folder,
 * "Card" starts an item, and the lines after it are labels followed by values.
 */
package com.fensalix.bfolders.imp.txt;

import static com.fensalix.bfolders.imp.ImportTestDb.child;
import static com.fensalix.bfolders.imp.ImportTestDb.list;
import static org.junit.Assert.*;

import com.fensalix.bfolders.imp.ImportTestDb;
import com.fensalix.db.Transaction;
import com.fensalix.xwork.NullProgressMonitor;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextImporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void titledLabelBlocksOfUtf16TextBecomeItems() throws Exception {
		ImportTestDb c = new ImportTestDb(tmp.newFolder());
		Transaction t = c.begin();
		// Four blocks; the last one has no blank line after it.
		String text = "Mail login\nUser Name: ann\nPassword: pw\nWeb Site: http://mail\n\n"
				+ "Visa\nCard #: 4111\nExpires: 12/30\nOwner: Ann\n\n"
				+ "Site\nWeb Site: http://s\nsome remark\n\nPlain\njust text";
		Object imported = new TextImporter(c.formats).importFile(
				ImportTestDb.write(tmp.newFile(), text, StandardCharsets.UTF_16), t, new NullProgressMonitor());
		// Only the login block lands at the import root; the other three go under "Detected
		// Items".
		assertEquals(Arrays.asList("jla:Password Mail login", "jla:Folder Detected Items"), list(t, imported));
		Object login = child(t, imported, "Mail login");
		assertEquals("ann", t.getPropertyAsText(login, "jlas:user"));
		assertEquals("http://mail", t.getPropertyAsText(login, "jlas:location"));
		Object detected = child(t, imported, "Detected Items");
		assertEquals(Arrays.asList("jla:CreditCard Visa", "jla:Bookmark Site", "jla:Note "), list(t, detected));
		assertEquals("12/30", t.getPropertyAsText(child(t, detected, "Visa"), "jla:expiry"));
		// A line without a known label becomes the note, with a line break added. A block with no
		// labels at all becomes a Note titled by its lines.
		assertEquals("some remark\n", t.getPropertyAsText(child(t, detected, "Site"), "jlas:note"));
		assertNotNull(child(t, detected, "Plain\njust text\n"));
		c.end(t);
	}

	@Test
	public void walletCategoriesAndCardsBecomeFoldersAndItems() throws Exception {
		ImportTestDb c = new ImportTestDb(tmp.newFolder());
		Transaction t = c.begin();
		// Labels and values are separated by a space, not a colon. The lines after "Card Notes"
		// become the note of the card before them. The login's title joins the card name and the
		// Site Name value with " - ".
		String text = "Category: Web\nCard Mail\nSite Name Example\nUser Name ann\nPassword pw\nURL http://mail\n"
				+ "Card Notes\nremember me\nCard Visa\nName on Card Ann\nCredit Card Type Visa\nCard Number 4111\n"
				+ "Expiration Date 12/30\nCategory: Misc\nCard Passport\nPassport No. X1\nNationality NZ\n"
				+ "Place of birth Here\nCard Short\nJust a line\n";
		Object imported = new TextWalletImporter(StandardCharsets.UTF_8, c.formats).importFile(
				ImportTestDb.write(tmp.newFile(), text, StandardCharsets.UTF_8), t, new NullProgressMonitor());
		Object web = child(t, imported, "Web");
		assertEquals(Arrays.asList("jla:Password Mail - Example", "jla:CreditCard Visa"), list(t, web));
		Object login = child(t, web, "Mail - Example");
		assertEquals("pw", t.getPropertyAsText(login, "jlas:pass"));
		assertEquals("remember me\n", t.getPropertyAsText(login, "jlas:note"));
		assertEquals("4111", t.getPropertyAsText(child(t, web, "Visa"), "jlas:number"));
		Object misc = child(t, imported, "Misc");
		Object card = child(t, misc, "Passport");
		// The Passport card's unknown labels fill custom slots 1 to 3. Comparing sets allows them
		// in any order.
		assertEquals(new HashSet<String>(Arrays.asList("Passport No.", "Nationality", "Place of birth")),
				new HashSet<String>(Arrays.asList(t.getPropertyAsText(card, "jlal:1"),
						t.getPropertyAsText(card, "jlal:2"), t.getPropertyAsText(card, "jlal:3"))));
		// A card with one unlabelled line becomes a note titled by its lines.
		assertNotNull(child(t, misc, "Short\nJust a line\n"));
		c.end(t);
	}
}
