/*
 * Holds users with a usage rate and reports the average, maximum and minimum rate, along with
 * per-user values by index. getUserNum sorts the list in place through ResUseRate.compareTo, which
 * reads the outer sorttype. It must therefore run before the index getters so that the indexes
 * follow the sorted order.
 */
package com.galnevia.process.resource.vo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class ResUseRateList {
	private ArrayList list = new ArrayList();
	private int sorttype = 1;

	public ResUseRateList() {
	}

	/**
	 * An empty list returns 0 rather than dividing by zero; rates 0.5 and 0.9 average to 0.7.
	 */
	public double getAvgUseRate() {
		double sum = 0;

		if (list.size() <= 0)
			return sum;

		Iterator it = list.iterator();
		while (it.hasNext()) {
			ResUseRate o = (ResUseRate) it.next();
			sum += o.userate;
		}

		return sum / list.size();
	}

	/**
	 * Starts from 0, so an empty list, or one whose rates are all negative, returns 0.
	 */
	public double getMaxUseRate() {
		double max = 0;
		Iterator it = list.iterator();
		while (it.hasNext()) {
			ResUseRate o = (ResUseRate) it.next();
			max = Math.max(max, o.userate);
		}

		return max;
	}

	public double getMinUseRate() {
		double min = 0;
		int j = 1;
		Iterator it = list.iterator();
		while (it.hasNext()) {
			ResUseRate o = (ResUseRate) it.next();
			// start from the first element instead of 0
			if (j == 1) {
				min = o.userate;
				j++;
			}
			min = Math.min(min, o.userate);
		}

		return min;
	}

	/**
	 * Sorting happens here: sorttype 1 gives ascending rates and any other value descending, so a
	 * later setSorttype call takes effect only at the next call.
	 */
	public int getUserNum() {
		Collections.sort(list);
		return list.size();
	}

	public String getUserName(int index) {
		return ( (ResUseRate) list.get(index)).username;
	}

		public String getUserDescription(int index) {
			return ( (ResUseRate) list.get(index)).description;
	}

	public double getUserUseRate(int index) {
		return ( (ResUseRate) list.get(index)).userate;
	}

	public void addUser(String username, String description, double userate) {
		ResUseRate rur = new ResUseRate();

		rur.username = username;
		rur.description = description;
		rur.userate = userate;

		list.add(rur);
	}

		public void setSorttype(int sorttype) {
			this.sorttype = sorttype;
		}

	private class ResUseRate implements Comparable
	{
		String username;
		String description;
		double userate;

		public int compareTo(Object o){
			int result = 0;
			if (o instanceof ResUseRate) {
				Double dtmp = new Double(((ResUseRate)o).userate);
				if(sorttype == 1)
					result = new Double(userate).compareTo(dtmp);
				else
					result = (dtmp.compareTo(new Double(userate)));

			}
			return result;
		}
	}
}
