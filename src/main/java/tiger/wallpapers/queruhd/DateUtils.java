package tiger.wallpapers.queruhd;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the feed tables: one stored form that sorts as text ("yyyy-MM-dd HH:mm:ss", UTC), and
 * parsing of that form and of RSS (RFC 822) and ISO 8601 dates. SimpleDateFormat is not
 * thread-safe, so every call makes its own.
 */
public final class DateUtils
{
	private static final String STORED = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Tried in order; a pattern matches only when it reads the whole string. The RFC 822 weekday
	 * is cut off before (it is optional, and a wrong one would fail the strict parse), and
	 * "Z" / "+hh:mm" are turned into "+0000" / "+hhmm" for the "Z" pattern.
	 */
	private static final String[] PATTERNS = {
			STORED,
			"d MMM yyyy HH:mm:ss Z",
			"d MMM yyyy HH:mm Z",
			"yyyy-MM-dd'T'HH:mm:ssZ",
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ",
			"yyyy-MM-dd'T'HH:mmZ"
	};

	private DateUtils()
	{
	}

	private static SimpleDateFormat format(String pattern)
	{
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		format.setLenient(false);
		return format;
	}

	/**
	 * The given time in the stored form, e.g. "2026-06-10 04:00:00".
	 */
	public static String format(Date date)
	{
		return format(STORED).format(date);
	}

	public static String now()
	{
		return format(new Date());
	}

	/**
	 * Reads the stored form, RSS dates ("Tue, 10 Jun 2003 04:00:00 GMT", "+0000", with or without
	 * weekday or seconds) and ISO 8601 ("2003-06-10T04:00:00Z"); null when none matches.
	 */
	public static Date parse(String text)
	{
		if (text == null) return null;
		String s = text.trim()
				.replaceFirst("^[A-Za-z]{3},\\s*", "")
				.replaceFirst("Z$", "+0000")
				.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		for (String pattern : PATTERNS)
		{
			ParsePosition position = new ParsePosition(0);
			Date date = format(pattern).parse(s, position);
			if (date != null && position.getIndex() == s.length()) return date;
		}
		return null;
	}

	public static Date parseDate(String text)
	{
		return parse(text);
	}

	/**
	 * The date relative to now, e.g. "5 minutes ago".
	 */
	public static String formatRelative(Date date, Date now)
	{
		return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
				android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
