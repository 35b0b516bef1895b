package com.fensalix.bfolders.app;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SearchQueryParserTest {

	@Test
	public void wordsAndQuotedPhrase() {
		assertEquals(Arrays.asList("bank", "pin code", "card"), SearchQueryParser.parse("  bank \"pin code\" card "));
		// an empty pair of quotes gives no term, an unclosed phrase runs to the end
		assertEquals(Arrays.asList("a", "b c"), SearchQueryParser.parse("a \"\" \"b c"));
	}
}
