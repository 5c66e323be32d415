/*
 * Holds the single uploaded Excel file from the flie field. It does not override reset, so nothing
 * clears the file before the form is populated.
 */
package com.galnevia.web.form;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

/**
 * 离线Excel工时上传的表单（页面字段名 flie）
 */
public class ExcelTimeSheetActionForm extends ActionForm {
	private FormFile flie;

	public FormFile getFlie() {
		return flie;
	}

	public void setFlie(FormFile flie) {
		this.flie = flie;
	}
}
