/*
 * Holds one department's id, sequence key and names, loaded from a Hashtable row, with id and
 * key-prefix checks.
 */
package com.galnevia.business.utils;

import java.util.Hashtable;

public class DeptInfo {
	public int deptid=-1;        // 部門ID
	public String sequencekey="1000";
	public String deptname=""; //部門単位の名称
	public String deptallname=""; //部門の全名称

	protected boolean isNull(){
		// Zero or negative ids, including the default -1, count as empty.
		if (deptid<=0) return true;
		else return false;
	}
	protected boolean isRoot(){
		if (deptid==1) return true;
		else return false;
	}
	// 親のシーケンスキーで始まる場合は子部門とみなす
	protected boolean isChild(DeptInfo parentDept){
		// A key equal to the parent's also counts as a child.
		if (sequencekey.startsWith(parentDept.sequencekey)) return true;
		else return false;
	}
	public void toInfo(Hashtable deptinfo){
		// A missing key throws NullPointerException; a non-numeric id throws
		// NumberFormatException.
		deptid=Integer.parseInt(deptinfo.get("DEPARTID").toString());
	    sequencekey=deptinfo.get("SEQUENCEKEY").toString();
	    deptname=deptinfo.get("DEPARTMENTNAME").toString();
	    deptallname=deptinfo.get("DEPARTMENTOWNER").toString();
	}
 }
