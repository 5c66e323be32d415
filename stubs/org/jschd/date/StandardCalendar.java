/*
 * Stand-in written for this project for the unpublished org.jschd scheduling library
 * (only the members its callers in process.wbs use).
 */
package org.jschd.date;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Work calendar: Monday to Friday are work days, unless a WorkTime overrides the date.
 * Days are numbered from 1970-01-01 (local time).
 */
public class StandardCalendar {
	private static final long DAYMS = 86400000L;
	private int[] ovDays = new int[0];      // override days, sorted
	private boolean[] ovWork = new boolean[0];
	private int[] ovAdj = new int[1];       // sum of (override - weekly rule) for overrides before index i

	public void setWorkDays(List<WorkTime> list) {
		TreeMap<Integer, Boolean> m = new TreeMap<Integer, Boolean>();
		for (WorkTime w : list) {
			if (w != null && w.getDate() != null) m.put(dayOf(w.getDate()), w.isWorkDay());
		}
		int n = m.size(), i = 0, adj = 0;
		ovDays = new int[n];
		ovWork = new boolean[n];
		ovAdj = new int[n + 1];
		for (Integer d : m.keySet()) {
			ovDays[i] = d;
			ovWork[i] = m.get(d);
			ovAdj[i] = adj;
			adj += (ovWork[i] ? 1 : 0) - (weekday(d) ? 1 : 0);
			i++;
		}
		ovAdj[n] = adj;
	}

	private static boolean weekday(int day) {
		int dow = (((day + 4) % 7 + 7) % 7); // 0 = Sunday
		return dow >= 1 && dow <= 5;
	}

	public boolean isWorkDay(int day) {
		int i = Arrays.binarySearch(ovDays, day);
		return i >= 0 ? ovWork[i] : weekday(day);
	}

	/** Number of work days before the given day (relative to day 0). */
	public long workDaysBefore(int day) {
		long weeks = Math.floorDiv(day, 7);
		long n = weeks * 5;
		for (int d = (int) (weeks * 7); d < day; d++) if (weekday(d)) n++;
		int i = Arrays.binarySearch(ovDays, day);
		if (i < 0) i = -i - 1;
		return n + ovAdj[i];
	}

	/** The work day that has exactly k work days before it. */
	public int workDayAt(long k) {
		int g = (int) Math.floorDiv(k * 7, 5);
		while (true) {
			long w = workDaysBefore(g);
			if (w < k) g += (int) Math.max(1, k - w);
			else if (w > k) g -= (int) Math.max(1, w - k);
			else {
				while (!isWorkDay(g)) g++;
				return g;
			}
		}
	}

	public static int dayOf(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		GregorianCalendar u = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		u.clear();
		u.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		return (int) Math.floorDiv(u.getTimeInMillis(), DAYMS);
	}

	/** Milliseconds since local midnight. */
	public static long timeOfDay(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return ((c.get(Calendar.HOUR_OF_DAY) * 60L + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND)) * 1000L + c.get(Calendar.MILLISECOND);
	}

	/** Local date at the given day plus ms after midnight. */
	public static Date dateOf(int day, long ms) {
		GregorianCalendar u = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		u.setTimeInMillis(day * DAYMS);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(u.get(Calendar.YEAR), u.get(Calendar.MONTH), u.get(Calendar.DAY_OF_MONTH));
		return new Date(c.getTimeInMillis() + ms);
	}
}
