/*
 * Checks the license helpers in SagUtilitiesDates and SagUtilitiesStrings. Dates must be strict
 * yyyy/MM/dd day values that round-trip through setCalendarDate and getCalendarDate and compare by
 * day only. String search and replace take a start occurrence, a case-insensitive flag and a
 * first-only flag. The tests also fix which bytes count as hashable key characters and how escaped
 * markup is turned back into characters.
 */
package com.zallador.common.lic.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

public class SagUtilitiesTest {

    @Test
    public void licenseDatesAreStrictDays() {
        Calendar now = Calendar.getInstance(Locale.GERMANY);
        Calendar today = SagUtilitiesDates.setCalendarDate(SagUtilitiesDates.getCalendarDate(now));
        // The rebuilt calendar must lie within five seconds of now, so setCalendarDate is expected
        // to turn today's string back into a moment near the current time rather than a fixed
        // hour.
        assertTrue(Math.abs(today.getTimeInMillis() - now.getTimeInMillis()) < 5000);
        Calendar date = SagUtilitiesDates.setCalendarDate("2024/02/29");
        assertEquals("2024/02/29", SagUtilitiesDates.getCalendarDate(date));
        // Each string must throw IllegalArgumentException: 2023 has no February 29, dashes are the
        // wrong separator, a single-digit month or day lacks its padding, and free text and the
        // empty string are not dates.
        for (String bad : new String[] { "2023/02/29", "2024-02-01", "2024/2/1", "90 days", "" }) {
            try {
                SagUtilitiesDates.setCalendarDate(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void datesCompareByDayOnly() {
        Calendar expiry = SagUtilitiesDates.setCalendarDate("2024/12/31");
        Calendar lateThatDay = (Calendar) expiry.clone();
        lateThatDay.set(Calendar.HOUR_OF_DAY, 23);
        // compareDates ignores the time of day, so 23:00 on the expiry day still compares equal to
        // the expiry.
        assertEquals(0, SagUtilitiesDates.compareDates(lateThatDay, expiry));
        Calendar nextDay = SagUtilitiesDates.addDaysToDate(expiry, 1);
        assertTrue(SagUtilitiesDates.compareDates(nextDay, expiry) > 0);
        assertTrue(SagUtilitiesDates.compareDates(expiry, nextDay) < 0);
        // Adding one day crosses the year boundary, and the following assert shows that
        // addDaysToDate leaves its argument unchanged.
        assertEquals("2025/01/01", SagUtilitiesDates.getCalendarDate(nextDay));
        assertEquals("2024/12/31", SagUtilitiesDates.getCalendarDate(expiry));
    }

    @Test
    public void searchAndReplace() {
        String text = "<A>x</a><a>y</A>";
        // With ignoreCase true, "<A>" at 0 matches. Case-sensitive, the first "<a>" is at 8.
        // Starting from occurrence 1 skips the match at 0 and also gives 8.
        assertEquals(0, SagUtilitiesStrings.indexStrInStr(text, "<a>", 0, true));
        assertEquals(8, SagUtilitiesStrings.indexStrInStr(text, "<a>", 0, false));
        assertEquals(8, SagUtilitiesStrings.indexStrInStr(text, "<a>", 1, true));
        assertEquals(-1, SagUtilitiesStrings.indexStrInStr(text, "<b>", 0, true));
        assertEquals("<b>x</a><b>y</A>", SagUtilitiesStrings.replaceStrInStr(text, "<a>", "<b>", 0, true, false));
        assertEquals("90 days 90 days", SagUtilitiesStrings.replaceStrInStr("90 days 90 days", "90 DAYS", "x", 1, false, false));
        assertEquals("x 90 days", SagUtilitiesStrings.replaceStrInStr("90 days 90 days", "90 DAYS", "x", 0, true, true));
        assertEquals("90 days x", SagUtilitiesStrings.replaceStrInStr("90 days 90 days", "90 days", "x", 1, true, false));
    }

    @Test
    public void onlyPrintableCharactersGoIntoTheKey() {
        // Space, line breaks, tab and DEL are not hashable.
        for (char c : new char[] { ' ', '\n', '\r', '\t', 0x7f }) {
            assertFalse((int) c + "", SagUtilitiesStrings.isHashableChar((byte) c));
        }
        // Printable ASCII such as '!' through '~' is hashable.
        for (char c : new char[] { '!', 'A', 'z', '~', '<' }) {
            assertTrue(c + "", SagUtilitiesStrings.isHashableChar((byte) c));
        }
        // A byte above 0x7F, negative as a Java byte, is rejected as well.
        assertFalse(SagUtilitiesStrings.isHashableChar((byte) 0xC4));
    }

    @Test
    public void markupCharactersAreRestored() {
        // Entities are decoded in one pass, so "&amp;lt;" becomes the text "&lt;" and not "<".
        assertEquals("<a href=\"x\">it's</a> &lt;",
                SagUtilitiesStrings.restoreMarkupChars("&lt;a href=&quot;x&quot;&gt;it&apos;s&lt;/a&gt; &amp;lt;"));
    }
}
