package com.galnevia.process.wbs.projectReport.vo;

import java.util.Date;

/**
 * 项目报告的附件(PJ_FILEINFO)
 */
public class FIleInfoVO {
	private int fileinfoid;
	private int projectid;
	private int wbsid;
	private int type;
	private int categoryID;
	private int stage;
	private int status;
	private String filePath = "";
	private String systemFileName = "";
	private String originalFileName = "";
	private String url = "";
	private int fileVersion;
	private String remark = "";
	private Date uploadTime;
	private int uploadUser;
	private String uploadUserName = "";

	public int getFileinfoid() {
		return fileinfoid;
	}

	public void setFileinfoid(int fileinfoid) {
		this.fileinfoid = fileinfoid;
	}

	public int getProjectid() {
		return projectid;
	}

	public void setProjectid(int projectid) {
		this.projectid = projectid;
	}

	public int getWbsid() {
		return wbsid;
	}

	public void setWbsid(int wbsid) {
		this.wbsid = wbsid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getSystemFileName() {
		return systemFileName;
	}

	public void setSystemFileName(String systemFileName) {
		this.systemFileName = systemFileName;
	}

	public String getOriginalFileName() {
		return originalFileName;
	}

	public void setOriginalFileName(String originalFileName) {
		this.originalFileName = originalFileName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFileVersion() {
		return fileVersion;
	}

	public void setFileVersion(int fileVersion) {
		this.fileVersion = fileVersion;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(Date uploadTime) {
		this.uploadTime = uploadTime;
	}

	public int getUploadUser() {
		return uploadUser;
	}

	public void setUploadUser(int uploadUser) {
		this.uploadUser = uploadUser;
	}

	public String getUploadUserName() {
		return uploadUserName;
	}

	public void setUploadUserName(String uploadUserName) {
		this.uploadUserName = uploadUserName;
	}

}
