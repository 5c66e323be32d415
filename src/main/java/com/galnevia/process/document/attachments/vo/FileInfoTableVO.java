/*
 * Holds a type together with the names of three related tables, for files, remarks and file
 * relations, as plain string properties with getters and setters and no checks.
 */
package com.galnevia.process.document.attachments.vo;

public class FileInfoTableVO {
	private String type;
	private String fileInfoTable;
	private String remarkTable;
	private String fileRelateTable;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFileInfoTable() {
		return fileInfoTable;
	}

	public void setFileInfoTable(String fileInfoTable) {
		this.fileInfoTable = fileInfoTable;
	}

	public String getRemarkTable() {
		return remarkTable;
	}

	public void setRemarkTable(String remarkTable) {
		this.remarkTable = remarkTable;
	}

	public String getFileRelateTable() {
		return fileRelateTable;
	}

	public void setFileRelateTable(String fileRelateTable) {
		this.fileRelateTable = fileRelateTable;
	}
}
