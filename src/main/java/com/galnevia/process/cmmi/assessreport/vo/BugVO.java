/*
 * Carries four int counters for bug figures in a mutable bean with plain accessors; each starts at
 * 0, accepts any int, and none is derived from another.
 */
package com.galnevia.process.cmmi.assessreport.vo;

public class BugVO {

	private int planbug;
	private int actualfindbug;
	private int actualbug;
	private int bugserious;
	

	public int getBugserious() {
		return bugserious;
	}

	public void setBugserious(int bugserious) {
		this.bugserious = bugserious;
	}

	public int getActualbug() {
		return actualbug;
	}

	public void setActualbug(int actualbug) {
		this.actualbug = actualbug;
	}

	public int getActualfindbug() {
		return actualfindbug;
	}

	public void setActualfindbug(int actualfindbug) {
		this.actualfindbug = actualfindbug;
	}

	public int getPlanbug() {
		return planbug;
	}

	public void setPlanbug(int planbug) {
		this.planbug = planbug;
	}

}
