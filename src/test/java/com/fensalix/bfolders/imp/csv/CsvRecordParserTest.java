/*
 * Checks the rules of the record parsers that split text into rows of fields: CSV with quoting,
 * and TabRecordParser without it. The parse helper collects each row the parser passes to its
 * callback. It stops the parser once maxRows rows are held.
 */
package com.fensalix.bfolders.imp.csv;

import static org.junit.Assert.*;

import com.fensalix.bfolders.imp.dsv.DsvParser;
import com.fensalix.bfolders.imp.tab.TabRecordParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules of the CSV and tab record parsers the importers rest on. */
public class CsvRecordParserTest {

	/**
	 * The callback returns whether more rows are wanted. With maxRows 1 it returns false after the
	 * first row, so "a\nb\n" yields only [a].
	 */
	static List<List<String>> parse(DsvParser parser, String text, final int maxRows) throws Exception {
		final List<List<String>> rows = new ArrayList<List<String>>();
		parser.parse(new StringReader(text), row -> {
			rows.add(row);
			return rows.size() < maxRows;
		});
		return rows;
	}

	@Test
	public void csvQuotesHoldCommasLineBreaksAndDoubledQuotes() throws Exception {
		// The trailing comma yields an empty last field, and the CRLF inside quotes stays in the
		// field.
		assertEquals(Arrays.asList(Arrays.asList("a", "b,c", "d\"e", "x\r\ny", "")),
				parse(new CsvRecordParser(), "a,\"b,c\",\"d\"\"e\",\"x\r\ny\",\n", 9));
	}

	@Test
	public void csvLineBreaksEndRecordsAndOneBlankLineIsSkipped() throws Exception {
		// The blank line between "c" and "d" yields no empty row.
		assertEquals(Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("c"), Arrays.asList("d")),
				parse(new CsvRecordParser(), "a,b\r\nc\n\nd\n", 9));
		// Blank lines between records and after the last one are skipped alike.
		assertEquals(Arrays.asList(Arrays.asList("a"), Arrays.asList("b")), parse(new CsvRecordParser(), "a\r\n\r\nb\r\n\r\n", 9));
		assertEquals(Arrays.asList(Arrays.asList("a")), parse(new CsvRecordParser(), "a\nb\n", 1));
		// Empty input still yields one row holding one empty field.
		assertEquals(Arrays.asList(Arrays.asList("")), parse(new CsvRecordParser(), "", 9));
	}

	@Test
	public void tabsSplitFieldsWithoutQuoting() throws Exception {
		// Quotes stay as literal text, a trailing tab gives an empty last field, and a last line
		// with no line break is still a row.
		assertEquals(Arrays.asList(Arrays.asList("\"a,b\"", "c", ""), Arrays.asList("d")),
				parse(new TabRecordParser(), "\"a,b\"\tc\t\r\nd", 9));
		assertEquals(Arrays.asList(Arrays.asList("a"), Arrays.asList("b")), parse(new TabRecordParser(), "a\r\n\r\nb\r\n\r\n", 9));
		assertEquals(Arrays.asList(Arrays.asList("")), parse(new TabRecordParser(), "", 9));
	}
}
