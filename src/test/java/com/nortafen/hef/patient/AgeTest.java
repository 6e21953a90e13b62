package com.nortafen.hef.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * An encounter's age as a clinical system gives it, with its unit spelled out or as a letter.
 */
public class AgeTest {

	@Test
	public void anAgeInDaysSortsBelowOneMonth() {
		Age days = new Age("10 days");

		assertEquals("10 days", days.toString());
		assertEquals(new Age("10 D"), days);
		assertTrue(days.compareTo(new Age("1 M")) < 0);
	}
}
