/*
 * Carries the outcome of a document delete check: the ids that may and may not be deleted, each
 * held as one comma-joined string, plus two lists of names. The class holds no logic of its own.
 */
package com.galnevia.process.document.vo;

import java.util.ArrayList;

public class DelDocumentVO {
	private String enableDocumentID;//允许删除的文档id，例如"2,3,6"
	private String disableDocumentID;//不能删除的文档id，例如"5,8"
	
	/**
	 * Nothing here ties these lists to the id strings, so their order and counts stay aligned only
	 * if the code that fills them keeps them so. The getters return the lists themselves, so a
	 * caller's edits change this object.
	 */
	private ArrayList<String> enableDocumentName;
	private ArrayList<String> disableDocumentName;
	
	public String getEnableDocumentID() {
		return enableDocumentID;
	}

	public void setEnableDocumentID(String enableDocumentID) {
		this.enableDocumentID = enableDocumentID;
	}

	public String getDisableDocumentID() {
		return disableDocumentID;
	}

	public void setDisableDocumentID(String disableDocumentID) {
		this.disableDocumentID = disableDocumentID;
	}

	public ArrayList<String> getEnableDocumentName() {
		return enableDocumentName;
	}
	public void setEnableDocumentName(ArrayList<String> enableDocumentName) {
		this.enableDocumentName = enableDocumentName;
	}
	public ArrayList<String> getDisableDocumentName() {
		return disableDocumentName;
	}
	public void setDisableDocumentName(ArrayList<String> disableDocumentName) {
		this.disableDocumentName = disableDocumentName;
	}
	
}
