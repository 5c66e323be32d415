/*
 * Mutable record of one file's log history: file name, head revision label, deleted flag and a
 * revision map that starts empty.
 */
package com.galnevia.process.cmmi.inf.cvs.vo;

import java.util.HashMap;

/**
 * CVS里一个文件的历史（cvs log）：head版本、版本号 -> CMMICVSRevisionVO；isDelete 1 表示已删除
 */
public class CMMICVSVO {

	private String fileName;
	/**
	 * Held apart from the map, and nothing here checks that the map contains it.
	 */
	private String head;
	/**
	 * int flag that reads 0 until set.
	 */
	private int isDelete;
	private HashMap revisionList = new HashMap();

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public HashMap getRevisionList() {
		return revisionList;
	}

	public void setRevisionList(HashMap revisionList) {
		this.revisionList = revisionList;
	}

}
