/*
 * Collects users with their last release date and reports how many days each has been free, one by
 * one and as average, maximum and minimum. Free days come from ResContFree.getContFreeDay,
 * measured against the shared today field. The inner class reads the outer sorttype to choose the
 * sort order. Callers should call getUserNum before the index getters, because that call sorts the
 * list in place and fixes the order the indexes refer to.
 */
package com.galnevia.process.resource.vo;

import com.galnevia.business.utils.DateUtil1;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

public class ResContFreeList {
	private ArrayList list = new ArrayList();
	/**
	 * Captured once in the constructor, so every free-day figure uses the same reference time
	 * however late it is read.
	 */
	private Date today;
	private int sorttype = 1;

	public ResContFreeList() {
		today = Calendar.getInstance().getTime();
	}


	/**
	 * Sums the integer day counts, then divides as a double; for example free days 3, 4 and 6 give
	 * 13 / 3, about 4.33. An empty list returns 0.
	 */
	public double getAvgFreeDay() {
		int sum = 0;

		if (list.size() <= 0)
			return sum;

		Iterator it = list.iterator();
		while (it.hasNext()) {
			ResContFree o = (ResContFree) it.next();
			sum += o.getContFreeDay(today);
		}

		return (double) sum / list.size();
	}

	public double getMaxFreeDay() {
		double max = 0;
		Iterator it = list.iterator();
		while (it.hasNext()) {
			ResContFree o = (ResContFree) it.next();
			max = Math.max(max, o.getContFreeDay(today));
		}

		return max;
	}

	/**
	 * Seeds min with the first element's days so the starting 0 does not win; an empty list
	 * returns 0.
	 */
	public double getMinFreeDay() {
		double min = 0;
		int j = 1;
		Iterator it = list.iterator();
		while (it.hasNext()) {
			ResContFree o = (ResContFree) it.next();
			if (j == 1) {
				min = o.getContFreeDay(today);
				j++;
			}
			min = Math.min(min, o.getContFreeDay(today));
		}

		return min;
	}

	public Date getToday()
	{
		return today;
	}
	
	/**
	 * Sorts the list as a side effect: ascending free days when sorttype is 1, descending for any
	 * other value.
	 */
	public int getUserNum() {
		Collections.sort(list);
		return list.size();
	}

	public String getUserName(int index) {
		return ( (ResContFree) list.get(index)).username;
	}

		public String getUserDescription(int index) {
			return ( (ResContFree) list.get(index)).description;
	}

	public Date getUserLastReleasedDate(int index) {
		return ((ResContFree)list.get(index)).lastReleaseDate;
	}

	public double getUserFreeDay(int index) {
		return ( (ResContFree) list.get(index)).getContFreeDay(today);
	}

	public void addUser(String username, String description,
						Date lastReleaseDate) {
		ResContFree rcf = new ResContFree();

		rcf.username = username;
		rcf.description = description;
		rcf.lastReleaseDate = lastReleaseDate;

		list.add(rcf);
	}

	public void setSorttype(int sorttype) {
		this.sorttype = sorttype;
	}

	private class ResContFree implements Comparable
	{
		String username;
		String description;
		Date lastReleaseDate;

		/**
		 * Returns 0 when the release date is not before the given date, otherwise the day count
		 * from DateUtil1.getDays.
		 */
		int getContFreeDay(Date today)
		{
			int dayCount=0;
			if(lastReleaseDate.before(today))
				dayCount=DateUtil1.getDays(lastReleaseDate,today);
			return dayCount;

		}

		public int compareTo(Object o){
			int result = 0;
			if (o instanceof ResContFree) {
				Double dtmp = new Double(((ResContFree)o).getContFreeDay(today));
				if(sorttype == 1)
					result = new Double(getContFreeDay(today)).compareTo(dtmp);
				else
					result = (dtmp.compareTo(new Double(getContFreeDay(today))));

			}
			return result;
		}


	}
}
