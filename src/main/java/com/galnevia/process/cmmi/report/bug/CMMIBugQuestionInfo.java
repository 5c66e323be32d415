/*
 * Holds bug counts for one phase with a list of per-severity id and count pairs, read back by list
 * index.
 */
package com.galnevia.process.cmmi.report.bug;

import java.util.ArrayList;

public class CMMIBugQuestionInfo {
	private class SeverityItem {
		private int id;
		private int bug;
	}

	public int phaseid;
	public int product;
	public int process;
	public int bug;
	public ArrayList severity = new ArrayList();

	/**
	 * Does not merge repeated ids or update bug. The getters throw IndexOutOfBoundsException for
	 * an index outside the list.
	 */
	public void add(int id, int bug) {
		SeverityItem py = new SeverityItem();
		py.id = id;
		py.bug = bug;
		severity.add(py);
	}

	public int getItemID(int idx) {
		SeverityItem py = (SeverityItem) severity.get(idx);
		return py.id;
	}

	public int getItemBug(int idx) {
		SeverityItem py = (SeverityItem) severity.get(idx);
		return py.bug;
	}

}
