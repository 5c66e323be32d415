/*
 * Builds a parameter map for each bug query and runs it through a CMMIIFMain instance. A non-empty
 * product name is added to every map. Each public query writes its result into the shared list
 * field and returns that field. Any failure in the lookup leaves an empty list instead.
 */
package com.galnevia.process.cmmi.report.bug;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.process.cmmi.inf.CMMIIFMain;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CMMIBugUtil {
	private String productname = "";
	private CMMIIFMain bug = new CMMIIFMain();
	/**
	 * Holds the result of the most recent query; each query replaces it with a new list rather
	 * than adding to it.
	 */
	private ArrayList list = new ArrayList();

	/**
	 * An empty product name means no productName filter is sent with any query.
	 */
	public CMMIBugUtil(String productname) {
		this.productname = productname;
	}

	private String convertDate(Date date) {
		return DateUtil2.getDateFormat(date, "yyyy-MM-dd");
	}

	private void getBugs(HashMap param) {
		// On failure the exception is only printed, and list is set to an empty list.
		try {
			list = bug.getTestData(param);
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList();
		}
	}

	/**
	 * On failure the exception is printed and an empty list is returned instead.
	 */
	private void getStayBugs(HashMap param) {
		try {
			list = bug.getStayTestData(param);
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList();
		}
	}

	private void getOpenCloseBugs(HashMap param) {
		try {
			list = bug.getOpenClose(param);
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList();
		}
	}

	/**
	 * Hands the database manager to the query object that every lookup below goes through.
	 */
	public void setDBManager(DBManager db) {
		bug.setDBManager(db);
	}

	/**
	 * If the lookup throws, the caller gets an empty list.
	 */
	public ArrayList getBugs(Date date1, Date date2, int idx1, String value1, String groupby) {
		HashMap param = new HashMap();
		param.put("Date1", convertDate(date1));
		param.put("Date2", convertDate(date2));
		// The key name is built from the index; for example, idx1 = 2 puts value1 under "Key2".
		param.put("Key" + idx1, value1);
		param.put("GroupBy", groupby);
		if (!productname.equals(""))
			param.put("productName", productname);
		getBugs(param);
		return list;
	}

	/**
	 * Same as the five-argument form, but without a Key entry.
	 */
	public ArrayList getBugs(Date date1, Date date2, String groupby) {
		HashMap param = new HashMap();
		param.put("Date1", convertDate(date1));
		param.put("Date2", convertDate(date2));
		param.put("GroupBy", groupby);
		if (!productname.equals(""))
			param.put("productName", productname);
		getBugs(param);
		return list;
	}

	public ArrayList getBugs(Date date1, Date date2) {
		HashMap param = new HashMap();
		param.put("Date1", convertDate(date1));
		param.put("Date2", convertDate(date2));
		if (!productname.equals(""))
			param.put("productName", productname);
		getBugs(param);
		return list;
	}

	public ArrayList getBugs(int idx1, String value1, String groupby) {
		HashMap param = new HashMap();
		param.put("Key" + idx1, value1);
		param.put("GroupBy", groupby);
		if (!productname.equals(""))
			param.put("productName", productname);
		getBugs(param);
		return list;
	}

	/**
	 * Only the product name, when set, is sent as a parameter.
	 */
	public ArrayList getStayBugs() {
		HashMap param = new HashMap();
		if (!productname.equals(""))
			param.put("productName", productname);
		getStayBugs(param);
		return list;
	}

	public ArrayList getOpenCloseBugs(Date date1, Date date2) {
		HashMap param = new HashMap();
		param.put("Date1", convertDate(date1));
		param.put("Date2", convertDate(date2));
		if (!productname.equals(""))
			param.put("productName", productname);
		getOpenCloseBugs(param);
		return list;
	}

	/**
	 * Passes the lookup straight to the query object.
	 */
	public String getParam(String key) {
		return bug.getParam(key);
	}

}
