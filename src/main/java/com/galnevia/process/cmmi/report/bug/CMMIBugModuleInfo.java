/*
 * Holds bug figures for one module plus a list of per-type counts that the getters read back by
 * index.
 */
package com.galnevia.process.cmmi.report.bug;

import java.util.ArrayList;

public class CMMIBugModuleInfo {
	private class BugtypeItem {
		private int typeid;
		private int bug;
	}

	public int moduleid;
	public double scale;
	public int bug;
	public ArrayList items = new ArrayList();

	/**
	 * Appends without merging, so a repeated id gives two entries; the bug field is not changed.
	 */
	public void add(int id, int bug) {
		BugtypeItem py = new BugtypeItem();
		py.typeid = id;
		py.bug = bug;
		items.add(py);
	}

	public int getItemID(int idx) {
		BugtypeItem py = (BugtypeItem) items.get(idx);
		return py.typeid;
	}

	public int getItemBug(int idx) {
		BugtypeItem py = (BugtypeItem) items.get(idx);
		return py.bug;
	}

}
