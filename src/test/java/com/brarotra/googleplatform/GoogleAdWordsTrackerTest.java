/*
 * Checks that the tracker hands conversions to the AdWords reporters, reading them back from the
 * reporters' log lines.
 */
package com.brarotra.googleplatform;

import static org.junit.Assert.assertEquals;

import com.brarotra.UnityPlayerActivityTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdWordsTrackerTest {
	@Test
	public void conversionsReachTheReporters() {
		UnityPlayerActivityTest.launch();
		GoogleAdWordsTracker.sendEventConversion("AW-1", "buy", "0.99", 1);
		// Repeatable 1 is passed on as true, and 2 as false.
		GoogleAdWordsTracker.sendEventConversion("AW-1", "buy", "0.99", 2);
		// Traced: pairs split on ';', the item x without '=' is dropped, a=b=c keeps a=b, and the
		// second lvl replaces lvl=5.
		GoogleAdWordsTracker.sendRemarketConversion("AW-2", "lvl=5;x;a=b=c;lvl=6");
		assertEquals(List.of("conversion AW-1 buy 0.99 true", "conversion AW-1 buy 0.99 false",
				"remarketing AW-2 {a=b, lvl=6}"), UnityPlayerActivityTest.logged("AdWords"));
	}

	@Test
	public void shortOrNullExtraDataIsReportedWithoutAMap() {
		UnityPlayerActivityTest.launch();
		// Null and the single item x both use the report without a map.
		GoogleAdWordsTracker.sendRemarketConversion("AW-2", null);
		GoogleAdWordsTracker.sendRemarketConversion("AW-2", "x");
		assertEquals(List.of("remarketing AW-2", "remarketing AW-2"), UnityPlayerActivityTest.logged("AdWords"));
	}
}
