/*
 * Sums resource work per activity: add resolves an id to its name through the constructor's
 * activity list and keeps one StdRptResVO per name in a map, which getResWorkList copies into a
 * new list.
 */
package com.galnevia.report.standard.vo;

import com.galnevia.report.standard.vo.work.StdRptResVO;

import java.util.ArrayList;
import java.util.HashMap;

public class StdResInfo {
	private ArrayList actlist;
	private HashMap resrptlist = new HashMap();
	
	public StdResInfo(ArrayList actlist) {
		super();
		this.actlist = actlist;
	}

	/**
	 * Linear search; an unknown id yields an empty name, so all unknown ids share one entry under
	 * that key.
	 */
	private String getActName(int id) {
		StdActInfo obj;
		String name = "";
		for (int i=0; i<actlist.size(); i++) {
			obj = (StdActInfo)actlist.get(i);
			if (obj.actid == id) {
				name = obj.actname;
				break;
			}
		}
		return name;
	}
	
	public void add(int actid, int days, double workload) {
		String actname = getActName(actid);
		Object obj = resrptlist.get(actname);
		StdRptResVO sres;
		if (obj == null) {
			sres = new StdRptResVO();
			sres.activity = actname;
			resrptlist.put(actname, sres);
		} else {
			sres = (StdRptResVO)obj;
		}
		sres.add(days, workload);
	}
	
	public ArrayList getResWorkList() {
		ArrayList arr = new ArrayList();
		arr.addAll(resrptlist.values());
		return arr;
	}
	
}
