/*
 * Holds the Excel file uploaded for a work-item import under the theFile field. If a request sends
 * no file, reset leaves theFile null, so the import sees no file rather than an earlier one.
 */
package com.galnevia.web.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * 工作项Excel导入的表单（页面字段名 theFile）
 */
public class WorkItemImportExcelActionForm extends ActionForm {
	private FormFile theFile;

	public FormFile getTheFile() {
		return theFile;
	}

	public void setTheFile(FormFile theFile) {
		this.theFile = theFile;
	}

	/** 每次请求前清空上次的文件 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		theFile = null;
	}
}
