/*
 * Pairs an integer value with display text, and toString returns the text.
 */
package com.galnevia.bpm.form.vo;

public class WorkitemFieldList {
    private int intval;
    private String dspval;

    public WorkitemFieldList(int intval, String dspval) {
	this.intval = intval;
	this.dspval = dspval;
    }

    public String getDspval() {
	return dspval;
    }

    public void setDspval(String dspval) {
	this.dspval = dspval;
    }

    public int getIntval() {
	return intval;
    }

    public void setIntval(int intval) {
	this.intval = intval;
    }

    /**
     * Only intval counts, so items with the same number but different text are equal, and a set
     * keeps one.
     */
    @Override
    public boolean equals(Object obj) {
	return obj instanceof WorkitemFieldList && ((WorkitemFieldList) obj).getIntval() == intval;
    }

    @Override
    public int hashCode() {
	return intval;
    }

    @Override
    public String toString() {
	return dspval;
    }
}
