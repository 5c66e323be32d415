/*
 * Stand-in written for this project for the unpublished org.jschd scheduling library
 * (only the members its callers in process.wbs use).
 */
package org.jschd.date;

/** Time units; getValue() is the size of the unit in work minutes (a work day has 480). */
public enum TimeUnit {
	MINUTE(1), DAY(480);

	private final int value;

	TimeUnit(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
