/*
 * Checks the delimiter-separated importer, which maps each column to a chosen form field and makes
 * every row an item of one given type. The columns are a FolderTitle and then the Android bookmark
 * form's first two elements, with the second one used twice. The same columns and database serve a
 * CSV run and then a TSV run in one transaction. Each run returns its own import root.
 */
package com.fensalix.bfolders.imp.dsv;

import static com.fensalix.bfolders.imp.ImportTestDb.child;
import static com.fensalix.bfolders.imp.ImportTestDb.list;
import static org.junit.Assert.*;

import com.fensalix.bfolders.app.BookmarkItemType;
import com.fensalix.bfolders.app.Platform;
import com.fensalix.bfolders.forms.FolderTitle;
import com.fensalix.bfolders.forms.FormElement;
import com.fensalix.bfolders.imp.ImportTestDb;
import com.fensalix.db.Transaction;
import com.fensalix.xwork.NullProgressMonitor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DsvItemImporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void csvAndTabColumnsMappedToFormFieldsBecomeItemsOfTheChosenType() throws Exception {
		ImportTestDb c = new ImportTestDb(tmp.newFolder());
		// folder, title, location, location again: the second location column is appended
		FormElement[] form = BookmarkItemType.getInstance().getForm(Platform.ANDROID).elements;
		// The assertions show that form[0] fills the title and form[1] the location.
		ArrayList<FormElement> fields = new ArrayList<FormElement>(Arrays.asList(new FolderTitle(), form[0], form[1], form[1]));
		Transaction t = c.begin();
		// The first row has the folder path "Links > Web" and a quoted location holding a comma.
		// The second row has an empty folder column and only three columns, so its bookmark lands
		// under the import root.
		File csv = ImportTestDb.write(tmp.newFile(), "Links > Web,Example,\"http://a,b\",tail\r\n,Top,http://t\r\n",
				StandardCharsets.UTF_8);
		Object imported = new DsvItemImporter(DsvItemImporter.DsvFormat.CSV, StandardCharsets.UTF_8, c.formats, fields,
				"jla:Bookmark").importFile(csv, t, new NullProgressMonitor());
		assertEquals(Arrays.asList("jla:Folder Links", "jla:Bookmark Top"), list(t, imported));
		Object web = child(t, child(t, imported, "Links"), "Web");
		assertEquals(Arrays.asList("jla:Bookmark Example"), list(t, web));
		assertEquals("http://a,b tail", t.getPropertyAsText(child(t, web, "Example"), "jlas:location"));

		// The TSV row gives no third location column and still imports; its tab-separated fields
		// need no quoting.
		File tsv = ImportTestDb.write(tmp.newFile(), "Links\tTabbed\thttp://x\n", StandardCharsets.UTF_8);
		imported = new DsvItemImporter(DsvItemImporter.DsvFormat.TSV, StandardCharsets.UTF_8, c.formats, fields,
				"jla:Bookmark").importFile(tsv, t, new NullProgressMonitor());
		assertEquals("http://x", t.getPropertyAsText(child(t, child(t, imported, "Links"), "Tabbed"), "jlas:location"));
		c.end(t);
	}
}
