/*
 * Checks that two successive uids differ and take the form of eight digits, T, six digits, Z, then
 * -42@host.
 */
package net.fortuna.ical4j.util;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UidGeneratorTest {
	@Test
	public void twoCallsGiveDifferentUids() {
		UidGenerator generator = new UidGenerator(new SimpleHostInfo("host"), "42");
		String first = generator.generateUid().getValue();
		String second = generator.generateUid().getValue();
		assertNotEquals(first, second);
		// The first uid is the failure message, so a mismatch shows it.
		assertTrue(first, first.matches("\\d{8}T\\d{6}Z-42@host"));
	}
}
