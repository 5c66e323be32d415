/*
 * Extends the shared file-info bean with one int status, which is 0 until set.
 */
package com.galnevia.process.wbs.projectReport.vo;

/**
 * 项目报告的附件(PJ_FILEINFO), 另有状态
 */
public class FIleInfoVO extends com.galnevia.process.share.vo.FIleInfoVO {
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
