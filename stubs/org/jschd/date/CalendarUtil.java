/*
 * Stand-in written for this project for the unpublished org.jschd scheduling library
 * (only the members its callers in process.wbs use).
 */
package org.jschd.date;

import java.util.Date;
import java.util.List;

/**
 * Date arithmetic over a work calendar. A moment is mapped to a position in work minutes:
 * each work day holds TimeUnit.DAY minutes spread evenly over its 24 hours, non-work days hold
 * none. A start on a day boundary is the next work day 00:00:00, a finish on a day boundary is
 * the previous work day 23:59:59; a start at the end of a work day (a milestone on its
 * predecessor's finish) stays on that day.
 */
public class CalendarUtil {
	private static final double MS_PER_MIN = 86400000d / TimeUnit.DAY.getValue();
	private final StandardCalendar cal;

	public CalendarUtil(StandardCalendar cal) {
		this.cal = cal;
	}

	public void setWorkDay(List<WorkTime> workdays) {
		cal.setWorkDays(workdays);
	}

	private double pos(Date d) {
		int day = StandardCalendar.dayOf(d);
		double p = cal.workDaysBefore(day) * (double) TimeUnit.DAY.getValue();
		if (cal.isWorkDay(day)) p += Math.round(StandardCalendar.timeOfDay(d) / MS_PER_MIN);
		return p;
	}

	private Date date(double p, boolean finish) {
		int dv = TimeUnit.DAY.getValue();
		long k = (long) Math.floor(p / dv);
		double r = p - k * dv;
		if (finish && r == 0) return StandardCalendar.dateOf(cal.workDayAt(k - 1), 86399000L);
		return StandardCalendar.dateOf(cal.workDayAt(k), Math.round(r * MS_PER_MIN));
	}

	public Date formatStart(Date d) {
		return d == null ? null : date(pos(d), cal.isWorkDay(StandardCalendar.dayOf(d)) && Math.round(StandardCalendar.timeOfDay(d) / MS_PER_MIN) == TimeUnit.DAY.getValue());
	}

	public Date formatFinish(Date d) {
		return d == null ? null : date(pos(d), true);
	}

	/** Work time from start to finish (zero when either is missing or finish is earlier). */
	public Duration getDuration(Date start, Date finish) {
		if (start == null || finish == null) return new Duration(0, TimeUnit.MINUTE);
		return new Duration(Math.max(0, pos(finish) - pos(start)), TimeUnit.MINUTE);
	}

	/**
	 * Moves a date by a (possibly negative) lag. cross: the date is a start when a finish is asked
	 * for, or a finish when a start is asked for; toStart: the result is a start. A start that
	 * follows a finish directly on a task of zero duration (a milestone) stays on that finish.
	 */
	public Date computeDate(Date date, Duration lag, boolean cross, boolean toStart, double duration) {
		if (date == null) return null;
		double p = pos(date) + lag.getDuration(TimeUnit.MINUTE);
		return date(p, !toStart || (cross && duration == 0));
	}

	/** Finish of a task starting at start and lasting d. */
	public Date add(Date start, Duration d) {
		if (start == null) return null;
		double m = d.getDuration(TimeUnit.MINUTE);
		return m == 0 ? start : date(pos(start) + m, true);
	}

	/** Start of a task finishing at finish and lasting d. */
	public Date dec(Date finish, Duration d) {
		if (finish == null) return null;
		double m = d.getDuration(TimeUnit.MINUTE);
		return m == 0 ? finish : date(pos(finish) - m, false);
	}
}
