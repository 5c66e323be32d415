/*
 * Pairs a start and an end stat id as public fields.
 */
package com.galnevia.process.demand;

public class DemandVari {
	public int startstatid;
	public int endstatid;
}
