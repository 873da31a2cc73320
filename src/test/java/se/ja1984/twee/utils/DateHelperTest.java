/*
 * Checks DateHelper's air-time conversion under the timezone, localized-timezone and day-offset
 * settings, along with its day comparison, relative-day text and episode-number formatting. The
 * tests change the Joda default zone and static Utils settings, and tearDown puts them back so
 * later tests see the defaults.
 */
package se.ja1984.twee.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateHelperTest {

    /**
     * Captured when the instance is built, before any test changes the default, so tearDown can
     * restore it.
     */
    private final DateTimeZone zone = DateTimeZone.getDefault();

    @After
    public void tearDown() {
        DateTimeZone.setDefault(zone);
        Utils.useLocalizedTimezone = false;
        Utils.offsetDays = 0;
        Utils.numberFormat = null;
    }

    @Test
    public void airTimeMovesToTheUsersZoneAndOffset() {
        DateHelper helper = new DateHelper();
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Stockholm"));
        Utils.useLocalizedTimezone = false;
        // With the localized zone off, the 9:00PM air time is kept as written.
        assertEquals("2015-03-02T21:00", helper.ConvertToLocalTime("2015-03-02", "9:00PM", null, "us"));
        Utils.useLocalizedTimezone = true;
        // With it on, the "us" air time moves six hours later into Stockholm time, crossing into
        // the next day.
        assertEquals("2015-03-03T03:00", helper.ConvertToLocalTime("2015-03-02", "9:00PM", null, "us"));
        Utils.offsetDays = 1;
        // The offset adds a whole day on top, and the spaced form "9:00 PM" parses the same way.
        assertEquals("2015-03-04T03:00", helper.ConvertToLocalTime("2015-03-02", "9:00 PM", null, "us"));
        // An empty time gives only the date, still shifted by the offset day.
        assertEquals("2015-03-03", helper.ConvertToLocalTime("2015-03-02", "", null, null));
        assertEquals("", helper.ConvertToLocalTime("", "9:00PM", null, "us"));
    }

    @Test
    public void datesCompareByDayAndNumbersFollowTheFormat() {
        DateHelper helper = new DateHelper();
        String today = helper.GetTodaysDate();
        // Only the day counts: a late time today still compares equal to today.
        assertEquals(0, helper.CompareDates(today + "T23:30", today));
        assertTrue(helper.CompareDates(LocalDate.now().plusDays(1).toString(), today) > 0);
        // An empty date sorts after any real date.
        assertTrue(helper.CompareDates("", today) > 0);
        assertEquals("Tomorrow", helper.DaysTilNextEpisode(LocalDate.now().plusDays(1).toString(), false));
        // The arguments are episode then season, but the output puts the season first.
        assertEquals("2x5", helper.Episodenumber("5", "2", "%sx%s"));
        // A set Utils.numberFormat replaces the empty format argument and zero-pads each number to
        // two digits.
        Utils.numberFormat = "S%02dE%02d";
        assertEquals("S02E05", helper.Episodenumber("5", "2", ""));
    }
}
