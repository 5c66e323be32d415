/*
 * Collects several uploaded files in a list that grows as indexed values arrive, and exposes them
 * either as an array or one by one.
 */
package com.galnevia.web.form;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * 多个上传文件的表单（页面字段名 fileTemp[0]、fileTemp[1]...），未提交的下标为 null
 */
public class UploadFileArrayForm extends ActionForm {
	private List fileTemp = new ArrayList();

	public FormFile[] getFileTemp() {
		// Returns a new array on each call, so changing that array does not change the form.
		return (FormFile[]) fileTemp.toArray(new FormFile[fileTemp.size()]);
	}

	public void setFileTemp(FormFile[] files) {
		fileTemp = new ArrayList();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				fileTemp.add(files[i]);
			}
		}
	}

	public FormFile getFileTemp(int index) {
		// An index past the end gives null instead of throwing.
		return index < fileTemp.size() ? (FormFile) fileTemp.get(index) : null;
	}

	public void setFileTemp(int index, FormFile file) {
		// Pads the list with nulls so indexes can arrive out of order: setting index 2 on an empty
		// list gives [null, null, file].
		while (fileTemp.size() <= index) {
			fileTemp.add(null);
		}
		fileTemp.set(index, file);
	}

	/** 每次请求前清空上次的文件 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fileTemp = new ArrayList();
	}
}
