/*
 * Tests for the dashboard parser and WidgetUpdater's helpers. Parsing is lenient: entries of the
 * wrong type are dropped or defaulted, and numbers out of range are clamped. Dates become epoch
 * days after a format and range check. Placeholders are replaced starting from the longest key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardJsonParserTest {
    @Test
    public void wrongTypedAndIncompleteEntriesAreDroppedOrDefaulted() throws Exception {
        // The companies array holds a number, a full entry and an empty object. The number is
        // dropped, so two companies remain.
        WidgetState s = DashboardJsonParser.parseDashboard(new JSONObject("{\"v\":2,\"writtenAt\":5,"
                + "\"appLock\":true,\"rtl\":true,\"strings\":{\"a\":\"x\",\"n\":3},\"companies\":[3,{\"id\":\"a\","
                + "\"canViewDashboard\":\"yes\",\"runningCount\":0,\"timers\":[{\"taskId\":\"t1\",\"runningSince\":100,"
                + "\"canStop\":true},{\"taskId\":\"t2\"},{\"taskId\":\"t3\",\"runningSince\":null}],"
                + "\"figures\":{\"periods\":{\"this_month\":{\"invoices\":{\"text\":\"$1,000\",\"compact\":\"$1K\","
                + "\"deltaPct\":12,\"good\":true},\"payments\":{\"text\":\"$5\"}},\"bad\":1},"
                + "\"outstanding\":{\"amount\":{\"text\":\"$10\"},\"pastDueShare\":1.7},\"attention\":{\"pastDue\":"
                + "[{\"id\":\"i1\",\"lateSince\":\"\"},{\"number\":\"8\"}],\"dueSoon\":\"none\",\"nextDue\":{\"number\":\"9\"}}},"
                + "\"today\":{\"date\":\"2024-05-01\",\"doneSeconds\":-5}},{}]}"));
        assertEquals(2, s.version);
        // A v of 2 is flagged as newer, while the empty object below is not.
        assertTrue(s.newer);
        assertEquals(5, s.refreshedAt);
        // appLock is read into hideAmounts.
        assertTrue(s.hideAmounts && s.rtl);
        // The numeric entry n is dropped because only string values are kept.
        assertEquals(Map.of("a", "x"), s.strings);
        assertEquals(2, s.companies.size());

        CompanyState a = (CompanyState) s.companies.get(0);
        // The string "yes" is not a boolean, so the flag falls back to false.
        assertFalse(a.canViewDashboard);
        // Only the timer with a start is kept, and the count never falls below it.
        assertEquals(1, a.timers.size());
        assertEquals("t1", ((RunningTimer) a.timers.get(0)).taskId);
        // runningCount was 0 in the JSON but is raised to the one kept timer.
        assertEquals(1, a.runningCount);
        // The bad entry is not an object, so it is left out of periods.
        assertEquals(List.of("this_month"), List.copyOf(a.snapshot.periods.keySet()));
        PeriodSummary month = (PeriodSummary) a.snapshot.periods.get("this_month");
        assertEquals("$1K", month.invoices.amount.compact);
        assertEquals(Integer.valueOf(12), month.invoices.change);
        // Payments has only text, so compact falls back to that text, and its change and good stay
        // null.
        assertEquals("$5", month.payments.amount.compact);
        assertNull(month.payments.change);
        assertNull(month.payments.good);
        assertNull(month.expenses);
        // pastDueShare of 1.7 is clamped to 1.0.
        assertEquals(Double.valueOf(1.0), a.snapshot.outstanding.pastDueRatio);
        assertNull(a.snapshot.outstanding.pastDueCount);
        // Only one of the two past-due entries survives, and an empty or missing lateSince comes
        // out null.
        assertEquals(1, a.snapshot.attention.pastDue.size());
        assertNull(((InvoiceItem) a.snapshot.attention.pastDue.get(0)).lateSince);
        // A dueSoon that is a string gives an empty list, and a nextDue holding only a number
        // gives null.
        assertTrue(a.snapshot.attention.dueSoon.isEmpty());
        assertNull(a.snapshot.attention.nextDue);
        // The negative doneSeconds of −5 is raised to 0.
        assertEquals(0, a.today.doneSeconds);

        CompanyState empty = (CompanyState) s.companies.get(1);
        // A company object without fields gets an empty id and no snapshot or today.
        assertEquals("", empty.id);
        assertNull(empty.snapshot);
        assertNull(empty.today);

        WidgetState none = DashboardJsonParser.parseDashboard(new JSONObject("{}"));
        assertFalse(none.newer || none.signedIn || none.hideAmounts);
        assertEquals("", none.userId);
        assertTrue(none.companies.isEmpty());
    }

    @Test
    public void datesBecomeEpochDays() {
        assertEquals(Long.valueOf(0), WidgetUpdater.parseDateToEpochDay("1970-01-01"));
        // 1970–1999 span 30 × 365 + 7 leap days = 10957 days. January and February 2000 (a leap
        // year) add 31 + 29 = 60, giving 11017. The time after the date is ignored.
        assertEquals(Long.valueOf(11017), WidgetUpdater.parseDateToEpochDay("2000-03-01T10:00"));
        assertEquals(Long.valueOf(19782), WidgetUpdater.parseDateToEpochDay("2024-02-29"));
        // Only the ranges are checked: 30 February runs on into March.
        assertEquals(Long.valueOf(19418), WidgetUpdater.parseDateToEpochDay("2023-02-30"));
        assertEquals(-719893, WidgetUpdater.toEpochDay(-1, 1, 1));
        // These are rejected: null, a leading space, month 13, month 0, day 32 and a two-digit
        // year.
        for (String bad : new String[]{null, " 2024-05-01", "2024-13-01", "2024-00-10", "2024-05-32", "24-05-01"}) {
            assertNull(bad, WidgetUpdater.parseDateToEpochDay(bad));
        }
    }

    @Test
    public void longerPlaceholdersGoFirst() {
        // count is put first on purpose: replacing it before counts would turn :counts into 1s and
        // give "1 of 1s".
        Map values = new LinkedHashMap();
        values.put("count", "1");
        values.put("counts", "2");
        assertEquals("1 of 2", WidgetUpdater.applyPlaceholders(":count of :counts", values));
    }
}
