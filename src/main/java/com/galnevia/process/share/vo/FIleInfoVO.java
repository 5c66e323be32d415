/*
 * Holds one attachment record as seventeen private fields. Each field has a getter and setter that
 * store and return the value unchanged, with no validation and no derived values.
 */
package com.galnevia.process.share.vo;

import java.util.Date;

/**
 * 附件信息（pj_fileinfo），与文件管理的 FIleInfoVO 不同：版本为 int，上传时间为 Date。
 */
public class FIleInfoVO {
	/**
	 * The int fields start at 0 when never set, so a zero id cannot be told apart from one that
	 * was never filled in.
	 */
	private int fileinfoid; // 文件标识
	private int projectid; // 项目标识
	private int wbsid; // 所属对象标识
	private int type; // 类型
	private int categoryID; // 分类
	private int stage; // 阶段
	private int statusID; // 状态
	private String filePath; // 存放路径
	private String systemFileName; // 系统文件名
	private String originalFileName; // 原文件名
	private String url; // 文件地址
	/**
	 * File size is kept as text in whatever form the caller supplies; nothing here parses it or
	 * checks it against the stored file.
	 */
	private String filesize; // 文件大小
	private int fileVersion; // 版本
	private String remark; // 备注
	/**
	 * The setter keeps the Date reference it is given and the getter returns that same object, so
	 * changing that Date elsewhere changes what this record reports.
	 */
	private Date uploadTime; // 上传时间
	/**
	 * The uploader id and the uploader name are separate fields; setting one does not update or
	 * check the other.
	 */
	private int uploadUser; // 上传人
	private String uploadUserName; // 上传人姓名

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

	public int getStatusID() {
		return statusID;
	}

	public void setStatusID(int statusID) {
		this.statusID = statusID;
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

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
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
