/*
 * Tracks a bug total for one phase together with per-type entries. Every add raises the total. add
 * appends an entry each time, while add2 adds into the existing entry for that id or creates one.
 */
package com.galnevia.process.cmmi.report.bug;

import java.util.ArrayList;

public class CMMIBugTypeInfo {
	private class BugtypeItem {
		private int typeid;
		private int bug = 0;
	}

	public int findid = 0;
	public int phaseid = 0;
	public int bug = 0;
	public ArrayList items = new ArrayList();

	public void add(int id, int bug) {
		BugtypeItem py = new BugtypeItem();
		py.typeid = id;
		py.bug = bug;
		this.bug += bug;
		items.add(py);
	}

	/**
	 * Finds the first entry with the id. For example, add2(4,1) then add2(4,2) gives one entry of
	 * 3, and bug grows by 3.
	 */
	public void add2(int id, int bug) {
		BugtypeItem py = null;
		for (int ii = 0; ii < items.size(); ii++) {
			BugtypeItem py1 = (BugtypeItem) items.get(ii);
			if (py1.typeid == id) {
				py = py1;
				break;
			}
		}
		/*
		 * 無ければ追加
		 */
		if (py == null) {
			py = new BugtypeItem();
			py.typeid = id;
			py.bug = bug;
			items.add(py);
		} else
			py.bug += bug;//足す
		this.bug += bug;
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
