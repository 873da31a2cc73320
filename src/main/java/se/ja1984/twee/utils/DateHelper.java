package se.ja1984.twee.utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import se.ja1984.twee.models.Episode;

/**
 * Air dates are kept as "yyyy-MM-dd'T'HH:mm" in the user's local time, or "yyyy-MM-dd" when the
 * air time is unknown; both sort and compare as text.
 */
public class DateHelper {

    private static final String STORED_PATTERN = "yyyy-MM-dd'T'HH:mm";
    private static final String[] TIME_PATTERNS = {"h:mma", "H:mm", "ha"};

    /**
     * Time zone the air times of a country's networks are given in.
     */
    private static final Map<String, String> COUNTRY_ZONES = new HashMap<String, String>() {{
        put("us", "America/New_York");
        put("ca", "America/Toronto");
        put("gb", "Europe/London");
        put("ie", "Europe/Dublin");
        put("au", "Australia/Sydney");
        put("nz", "Pacific/Auckland");
        put("se", "Europe/Stockholm");
        put("de", "Europe/Berlin");
        put("fr", "Europe/Paris");
        put("jp", "Asia/Tokyo");
    }};

    /**
     * Joins TheTVDB's first-aired date and air time ("9:00PM", "21:00") into the stored form. With
     * the localized time setting the time is moved from the show's zone (timezone, else the
     * country's) to this device's zone; the user's offset days are added last.
     */
    public String ConvertToLocalTime(String date, String time, String timezone, String country) {
        if (Utils.StringIsNullOrEmpty(date))
            return "";
        LocalDate day;
        try {
            day = LocalDate.parse(date.trim());
        } catch (IllegalArgumentException e) {
            return date;
        }
        LocalTime airtime = parseTime(time);
        if (airtime == null)
            return day.plusDays(Utils.offsetDays).toString();

        LocalDateTime aired = day.toLocalDateTime(airtime);
        if (Boolean.TRUE.equals(Utils.useLocalizedTimezone)) {
            String zone = !Utils.StringIsNullOrEmpty(timezone) ? timezone
                    : country == null ? null : COUNTRY_ZONES.get(country.toLowerCase(Locale.US));
            if (zone != null)
                aired = aired.toDateTime(DateTimeZone.forID(zone)).withZone(DateTimeZone.getDefault()).toLocalDateTime();
        }
        return aired.plusDays(Utils.offsetDays).toString(STORED_PATTERN);
    }

    private LocalTime parseTime(String time) {
        if (Utils.StringIsNullOrEmpty(time))
            return null;
        String value = time.replace(" ", "").toUpperCase(Locale.US);
        for (String pattern : TIME_PATTERNS) {
            try {
                return DateTimeFormat.forPattern(pattern).withLocale(Locale.US).parseLocalTime(value);
            } catch (IllegalArgumentException e) {
                // try the next form
            }
        }
        return null;
    }

    /**
     * Null for an empty date.
     */
    public DateTime getAsDateTime(String date) {
        if (Utils.StringIsNullOrEmpty(date))
            return null;
        return LocalDateTime.parse(date).toDateTime();
    }

    public String GetTodaysDate() {
        return LocalDate.now().toString();
    }

    /**
     * Compares the days only: below 0 when date is before other, 0 on the same day. An empty date
     * (not aired yet) counts as later.
     */
    public int CompareDates(String date, String other) {
        if (Utils.StringIsNullOrEmpty(date))
            return 1;
        return getAsDateTime(date).toLocalDate().compareTo(getAsDateTime(other).toLocalDate());
    }

    /**
     * The date in the user's chosen form: the custom pattern when set ("YYYY-MM-DD" style is read
     * as year-month-day), otherwise the locale's date; the time is added when it is known and
     * shown.
     */
    public String DisplayDate(String date) {
        if (Utils.StringIsNullOrEmpty(date))
            return "TBA";
        DateTime aired = getAsDateTime(date);
        if (Boolean.TRUE.equals(Utils.useCustomDateTimePattern) && !Utils.StringIsNullOrEmpty(Utils.customDateTimePattern))
            return aired.toString(Utils.customDateTimePattern.replace('D', 'd').replace('Y', 'y'));
        String text = aired.toString(DateTimeFormat.mediumDate());
        if (hasTime(date) && Boolean.TRUE.equals(Utils.displayDateTime))
            text += " " + aired.toString(DateTimeFormat.shortTime());
        return text;
    }

    public String DaysTilNextEpisode(Episode episode) {
        return DaysTilNextEpisode(episode.getAired(), true);
    }

    /**
     * "Today", "Tomorrow", "In 3 days", "Yesterday", "3 days ago"; with showTime the air time
     * follows when it is known and shown.
     */
    public String DaysTilNextEpisode(String date, boolean showTime) {
        if (Utils.StringIsNullOrEmpty(date))
            return "TBA";
        DateTime aired = getAsDateTime(date);
        int days = Days.daysBetween(LocalDate.now(), aired.toLocalDate()).getDays();
        String text;
        if (days == 0)
            text = "Today";
        else if (days == 1)
            text = "Tomorrow";
        else if (days == -1)
            text = "Yesterday";
        else if (days > 1)
            text = "In " + days + " days";
        else
            text = -days + " days ago";
        if (showTime && hasTime(date) && Boolean.TRUE.equals(Utils.displayDateTime))
            text += " " + aired.toString(DateTimeFormat.shortTime());
        return text;
    }

    private boolean hasTime(String date) {
        return date.length() > 10;
    }

    public String Episodenumber(Episode episode) {
        return Episodenumber(episode.getEpisode(), episode.getSeason(), "");
    }

    /**
     * format (else the user's number format) takes season then episode, e.g. "%sx%s" gives "2x5"
     * and "S%02dE%02d" gives "S02E05".
     */
    public String Episodenumber(String episode, String season, String format) {
        String pattern = Utils.StringIsNullOrEmpty(format) ? Utils.numberFormat : format;
        if (Utils.StringIsNullOrEmpty(pattern) || !pattern.contains("%"))
            pattern = "S%02dE%02d";
        try {
            return String.format(pattern, number(season), number(episode));
        } catch (java.util.IllegalFormatException e) {
            return "S" + season + "E" + episode;
        }
    }

    private Object number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
