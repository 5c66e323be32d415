/*
 * Pairs an int id with an int lever value, both starting at 0, through plain getters and setters.
 */
package com.galnevia.process.system.costsubject.vo;

public class LeverVO {

	private int id = 0;
	private int lever = 0;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getLever() {
		return lever;
	}
	public void setLever(int lever) {
		this.lever = lever;
	}
}
