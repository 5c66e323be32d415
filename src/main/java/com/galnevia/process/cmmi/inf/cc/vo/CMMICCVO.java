/*
 * Mutable record of one file's history: name, deleted flag and a revision map created empty, so
 * getRevisionList returns null only if a caller sets null.
 */
package com.galnevia.process.cmmi.inf.cc.vo;

import java.util.HashMap;

/**
 * ClearCase里一个文件的历史：版本号 -> CMMICCRevisionVO；isDelete 1 表示已删除
 */
public class CMMICCVO {

	private String fileName;
	private int isDelete;
	/**
	 * Raw HashMap; the setter replaces the map reference rather than copying entries.
	 */
	private HashMap revisionList = new HashMap();

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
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
