/*
 * Stand-in written for this project for the unpublished org.jschd scheduling library
 * (only the members its callers in process.wbs use).
 */
package org.jschd.date;

/** A length of work time in a given unit. */
public class Duration {
	private final double value;
	private final TimeUnit unit;

	public Duration(double value, TimeUnit unit) {
		this.value = value;
		this.unit = unit;
	}

	public double getDuration(TimeUnit u) {
		return u == unit ? value : value * unit.getValue() / u.getValue();
	}

	/** Whole work days, rounded. */
	public int getDays() {
		return (int) Math.round(getDuration(TimeUnit.DAY));
	}
}
