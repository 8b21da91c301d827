/*
 * Tests DonationUtils date rules on histories parsed from JSON, comparing results as calendar days
 * so that the time of day of each Calendar does not matter.
 */
package ralvifen.widget;

import com.wojewgames.ralvifen.model.BloodDonate;

import org.junit.Test;

import parser.ProfileParser;

import java.time.LocalDate;
import java.time.Year;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static ralvifen.widget.WidgetTest.donate;
import static ralvifen.widget.WidgetTest.profile;

public class DonationUtilsTest {
    /**
     * Parses the entries through ProfileParser with sex 0, so they get the same Gson field mapping
     * the saved profile gets.
     */
    private static List<BloodDonate> history(String... donates) {
        return new ProfileParser().parse(profile(0, donates)).getBloodDonates();
    }

    /**
     * Calendar.MONTH is 0-based and LocalDate months are 1-based, hence the +1.
     */
    private static LocalDate day(Calendar calendar) {
        return LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static LocalDate inDays(int days) {
        return LocalDate.now().plusDays(days);
    }

    /**
     * Calendar.set leaves the milliseconds of getInstance in place and uses the default time zone
     * at the moment of the call. That is why the Warsaw case builds its dates after switching the
     * zone.
     */
    private static Calendar at(int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.MARCH, day, hour, minute, second);
        return calendar;
    }

    /**
     * Every donation is dated today, so the expected date is today plus the last column. For
     * example, {1, 1, 1, 0, 84} expects whole blood with the 3-month flag to give 84 days, where
     * {1, 1, 0, 0, 56} gives 56.
     */
    @Test
    public void nextEligibleDateByKindModeAndFlags() {
        // type, mode, check3Months, check4Weeks, days after the donation
        int[][] cases = {
                {1, 1, 0, 0, 56}, {1, 1, 1, 0, 84}, {1, 2, 1, 0, 28}, {1, 3, 0, 0, 28}, {1, 5, 1, 1, 28},
                {2, 1, 0, 0, 2}, {2, 1, 0, 1, 4}, {2, 2, 1, 1, 14}, {2, 3, 0, 1, 2}, {2, 5, 0, 0, 14},
                {3, 1, 0, 0, 2}, {3, 2, 0, 0, 2}, {3, 3, 0, 0, 14}, {3, 5, 0, 0, 14},
                {5, 1, 0, 0, 2}, {5, 2, 0, 0, 14}, {5, 3, 0, 0, 14}, {5, 5, 0, 0, 14},
        };
        // Arrays.toString(c) is the failure message, so a failing row names itself.
        for (int[] c : cases) {
            BloodDonate donate = history(donate(c[0], 0, 0)).get(0);
            Calendar date = DonationUtils.getNextEligibleDate(donate, c[1], c[2] == 1, c[3] == 1);
            assertEquals(Arrays.toString(c), inDays(c[4]), day(date));
        }
        // Type 4 ignores the mode and both flags.
        assertEquals(inDays(30), day(DonationUtils.getNextEligibleDate(history(donate(4, 0, 30)).get(0), 7, true, true)));
        // A known type with an unknown mode has no date; no donation or an unknown type gives now.
        assertNull(DonationUtils.getNextEligibleDate(history(donate(1, 0, 0)).get(0), 4, false, false));
        // A null donation is checked only to the day: daysBetween is 0 unless the result is at
        // least one calendar day after now.
        assertEquals(0, DonationUtils.daysBetween(DonationUtils.getNextEligibleDate(null, 1, false, false), Calendar.getInstance()));
        // Type 9 dated 40 days ago still yields today, not a date derived from the donation.
        assertEquals(LocalDate.now(), day(DonationUtils.getNextEligibleDate(history(donate(9, 40, 0)).get(0), 1, false, false)));
    }

    /**
     * daysBetween counts calendar days from the second date to the first and returns 0 when the
     * first is earlier or either date is null.
     */
    @Test
    public void daysBetweenIsWholeDaysAndNeverNegative() throws InterruptedException {
        // From 7 March 10:00 to 10 March 23:59:59 is about 3.6 days; both whole elapsed days and
        // the calendar-day difference give 3.
        assertEquals(3, DonationUtils.daysBetween(at(10, 23, 59, 59), at(7, 10, 0, 0)));
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed because at() and the dates compared depend on it. The
        // finally block restores it so later tests see the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
        try {
            // Summer time starts there on 29 March 2026.
            assertEquals(2, DonationUtils.daysBetween(at(30, 23, 59, 59), at(28, 23, 59, 59)));
        } finally {
            TimeZone.setDefault(zone);
        }
        // Donation dates made in different milliseconds still differ by whole days.
        BloodDonate donate = history(donate(1, 0, 0)).get(0);
        Calendar newer = DonationUtils.getDateAfterDonation(donate, 7);
        // The sleep makes the second Calendar about 5 ms newer, so the gap is 7 days minus 5 ms;
        // truncating milliseconds would give 6, not 7.
        Thread.sleep(5);
        assertEquals(7, DonationUtils.daysBetween(newer, DonationUtils.getDateAfterDonation(donate, 0)));
        assertEquals(0, DonationUtils.daysBetween(at(7, 10, 0, 0), at(10, 23, 59, 59)));
        assertEquals(0, DonationUtils.daysBetween(null, at(7, 10, 0, 0)));
        assertEquals(0, DonationUtils.daysBetween(at(7, 10, 0, 0), null));
    }

    /**
     * The expected values grow by one day when the current year is leap, as leap shows.
     */
    @Test
    public void earliestDateUnderTheYearlyCap() {
        int leap = Year.now().isLeap() ? 1 : 0;
        // Four whole blood donations 10, 110, 210 and 310 days ago, each with quantity 450.
        String[] four = {donate(1, 10, 0), donate(1, 110, 0), donate(1, 210, 0), donate(1, 310, 0)};
        // Four is the cap for sex 2: a year after the oldest one.
        assertEquals(inDays(55 + leap), day(DonationUtils.instance.getEarliestDate(2, history(four), false)));
        // Six for sex 1, and only whole blood under 900 counts.
        assertNull(DonationUtils.instance.getEarliestDate(1, history(four), false));
        // A fixed date and quantity 900; with no disqualificationDays key, Gson leaves that field
        // at 0.
        String over900 = "{\"donateType\":1,\"year\":2026,\"month\":1,\"day\":1,\"quantity\":900}";
        // With the plasma entry and the 900 entry excluded, only three donations count, under the
        // cap of four, so the result is null.
        assertNull(DonationUtils.instance.getEarliestDate(2, history(four[0], donate(2, 60, 0), over900, four[1], four[2]), false));
        // Six whole blood donations reach the cap of six for sex 1, and the oldest is still 310
        // days ago, so the date is again 55 days away.
        assertEquals(inDays(55 + leap), day(DonationUtils.instance.getEarliestDate(1,
                history(four[0], donate(1, 30, 0), donate(1, 60, 0), four[1], four[2], four[3]), false)));
        // Spread over a year or more, the cap does not bind.
        assertNull(DonationUtils.instance.getEarliestDate(2, history(four[0], four[1], four[2], donate(1, 380, 0)), false));
        // Close to a year: the newest one plus 56 days, or 84 with the 3-month flag.
        String[] close = {donate(1, 10, 0), donate(1, 110, 0), donate(1, 210, 0), donate(1, 340, 0)};
        // The oldest is 340 days ago, so the cap ends in 25 days, before 56 days after the newest
        // (46 from today). The later 46 is expected, and 74 with the 3-month flag (84 - 10).
        assertEquals(inDays(46 + leap), day(DonationUtils.instance.getEarliestDate(2, history(close), false)));
        assertEquals(inDays(74 + leap), day(DonationUtils.instance.getEarliestDate(2, history(close), true)));
    }
}
