/*
 * Holds one uploaded file bound from the file field, replaced on each request.
 */
package com.galnevia.web.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * 单个上传文件的表单（页面字段名 file）
 */
public class UploadFileForm extends ActionForm {
	private FormFile file;

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}

	/** 每次请求前清空上次的文件 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		file = null;
	}
}
