/*
 * Stand-in written for this project for the unpublished org.jschd scheduling library
 * (only the members its callers in process.wbs use).
 */
package org.jschd.date;

import java.util.Date;

/** One calendar date marked as a work day or a non-work day (overrides the weekly rule). */
public class WorkTime {
	private final Date date;
	private boolean work = true;

	public WorkTime(Date date) {
		this.date = date;
	}

	public void setWorkDay() {
		work = true;
	}

	public void setNonWorkDay() {
		work = false;
	}

	public Date getDate() {
		return date;
	}

	public boolean isWorkDay() {
		return work;
	}
}
