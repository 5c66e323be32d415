/*
 * Formats and parses dates with a new SimpleDateFormat per call, and computes day, week, month and
 * year boundaries on a default-time-zone Calendar. Range starts are midnight via dayStart and
 * range ends are 23:59:59.000 via dayEnd; the next and previous variants shift the date with add
 * before taking the boundary. Two week methods delegate to DateUtil, and getCfgHoursOfDay reads a
 * working-hours value through DBManager.
 */
package com.galnevia.business.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类：日期与字符串的转换，月、周、年的起止日期。
 * 起始日期为当天0点，截止日期为当天23:59:59。
 */
public class DateUtil2 {

	public static final String DAY_FORMAT = "yyyy-MM-dd";
	public static final String SECOND_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 日期转字符串，withTime为true时带时分秒，日期为空时返回"" */
	public static String toString(Date date, boolean withTime) {
		return toString(date, withTime ? SECOND_FORMAT : DAY_FORMAT);
	}

	public static String toString(Date date, String format) {
		return toString(date, new SimpleDateFormat(format));
	}

	public static String toString(Date date, DateFormat format) {
		if (date == null) {
			return "";
		}
		// Locking on the format lets callers share one DateFormat across threads, since DateFormat
		// instances are not thread-safe.
		synchronized (format) {
			return format.format(date);
		}
	}

	public static String getDateFormat(Date date, String format) {
		return toString(date, format);
	}

	/** 当天，yyyy-MM-dd */
	public static String getDateDayFormat() {
		return toString(new Date(), false);
	}

	public static String getDateDayFormat(Date date) {
		return toString(date, false);
	}

	/** 日期为空时返回nullValue */
	public static String getDateDayFormat(Date date, String nullValue) {
		return date == null ? nullValue : toString(date, false);
	}

	public static String getDateSecondFormat(Date date) {
		return toString(date, true);
	}

	/** 按格式解析字符串，空串或格式不符时返回null */
	public static Date parseDateFormat(String str, String format) {
		if (str == null || str.trim().length() == 0) {
			return null;
		}
		try {
			// Parsing is lenient by default, so a month of 13 rolls into the next year instead of
			// failing, and text after the matched pattern is ignored.
			return new SimpleDateFormat(format).parse(str.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** 带时分秒的先按秒解析，否则按天解析 */
	public static Date parseDateFormat(String str) {
		// A colon after the first character selects the seconds pattern; a null string falls
		// through to the day parse, which returns null.
		if (str != null && str.indexOf(':') > 0) {
			return parseDateSecondFormat(str);
		}
		return parseDateDayFormat(str);
	}

	public static Date parseDateDayFormat(String str) {
		return parseDateFormat(str, DAY_FORMAT);
	}

	public static Date parseDateSecondFormat(String str) {
		return parseDateFormat(str, SECOND_FORMAT);
	}

	public static Calendar getCalendar() {
		return Calendar.getInstance();
	}

	private static Calendar dayStart(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// HOUR_OF_DAY rather than HOUR, so afternoon times also reset to midnight.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private static Date dayEnd(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		// Milliseconds are zeroed, so the end is 23:59:59.000 and a time later within that last
		// second falls outside the range.
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Calendar.add carries into larger fields and clamps the day, so adding one month to the 31st
	 * of a month before a 30-day month gives the 30th.
	 */
	private static Date add(Date date, int field, int amount) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(field, amount);
		return cal.getTime();
	}

	public static Date getNextDay(Date date) {
		return add(date, Calendar.DATE, 1);
	}

	public static Date getNextWeek(Date date) {
		return add(date, Calendar.DATE, 7);
	}

	public static Date getPrevWeek(Date date) {
		return add(date, Calendar.DATE, -7);
	}

	public static Date getNextMonth(Date date) {
		return add(date, Calendar.MONTH, 1);
	}

	/** 月的第一天 */
	public static Date getFirstDayOfMonth(Date date) {
		Calendar cal = dayStart(date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal.getTime();
	}

	/** 月的最后一天 */
	public static Date getLastDayOfMonth(Date date) {
		Calendar cal = dayStart(date);
		// getActualMaximum gives the real month length, such as 29 for February in a leap year.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return dayEnd(cal);
	}

	public static Date getFirstDayOfNextMonth(Date date) {
		// Any clamping from the month shift does not matter, because the day is then set to 1.
		return getFirstDayOfMonth(add(date, Calendar.MONTH, 1));
	}

	public static Date getLastDayOfNextMonth(Date date) {
		return getLastDayOfMonth(getFirstDayOfNextMonth(date));
	}

	/** 从下月起三个月的最后一天 */
	public static Date getLastDayOfNextThreeMonth(Date date) {
		// Anchoring on day 1 before adding three months avoids clamping; from any day of January
		// the result is the last moment of April.
		return getLastDayOfMonth(add(getFirstDayOfMonth(date), Calendar.MONTH, 3));
	}

	public static Date getFirstDayOfYear(Date date) {
		Calendar cal = dayStart(date);
		cal.set(Calendar.DAY_OF_YEAR, 1);
		return cal.getTime();
	}

	public static Date getLastDayOfYear(Date date) {
		Calendar cal = dayStart(date);
		// December 31 is fixed for every year, so no actual-maximum lookup is needed.
		cal.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 31);
		return dayEnd(cal);
	}

	public static Date getFirstDayOfNextYear(Date date) {
		return getFirstDayOfYear(add(date, Calendar.YEAR, 1));
	}

	/** 周的第一天，按系统配置的每周起始日 */
	public static Date getFirstDayOfWeek(Date date) {
		return DateUtil.getFirstDayOfWeek(date);
	}

	/** 周的最后一天，按系统配置的每周起始日 */
	public static Date getLastDayOfWeek(Date date) {
		return DateUtil.getLastDayOfWeek(date);
	}

	/** sunfirst为true时周日为一周的开始，否则周一 */
	public static Date getFirstDayOfWeek(Date date, boolean sunfirst) {
		Calendar cal = dayStart(date);
		// DAY_OF_WEEK is resolved within the week defined by the first-day setting, so a Sunday
		// with sunfirst false moves back six days to Monday, while with sunfirst true it stays
		// put.
		cal.setFirstDayOfWeek(sunfirst ? Calendar.SUNDAY : Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		return cal.getTime();
	}

	public static Date getLastDayOfWeek(Date date, boolean sunfirst) {
		Calendar cal = Calendar.getInstance();
		// Six days after the week's first day is its last day; dayEnd then sets 23:59:59.
		cal.setTime(add(getFirstDayOfWeek(date, sunfirst), Calendar.DATE, 6));
		return dayEnd(cal);
	}

	/** 周一至周日 */
	public static Date getFirstDayOfWeek1(Date date) {
		return getFirstDayOfWeek(date, false);
	}

	public static Date getLastDayOfWeek1(Date date) {
		return getLastDayOfWeek(date, false);
	}

	public static Date getFirstDayOfNextWeek(Date date) {
		// Shifting by seven days lands in the following week whatever the weekday, and DateUtil
		// then picks that week's first day.
		return getFirstDayOfWeek(getNextWeek(date));
	}

	public static Date getLastDayOfNextWeek(Date date) {
		return getLastDayOfWeek(getNextWeek(date));
	}

	public static Date getFirstDayOfPrevWeek(Date date) {
		return getFirstDayOfWeek(getPrevWeek(date));
	}

	/** 系统配置的每天工作小时数，取不到时为8 */
	public static double getCfgHoursOfDay() {
		DBManager dm = new DBManager();
		try {
			dm.newConnection();
			double hours = dm.executeQueryDouble("select hoursofday from cfg_system");
			// A zero or negative value falls back to 8 hours, as does any query or connection
			// error.
			return hours > 0 ? hours : 8;
		} catch (Exception e) {
			return 8;
		} finally {
			// Runs on every path, including both fallback returns.
			dm.closeConnection();
		}
	}
}
