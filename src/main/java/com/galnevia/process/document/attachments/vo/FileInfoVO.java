/*
 * Holds the basic record of one uploaded attachment: its identity, names, location, size, type,
 * upload details and an optional remark object. Values pass through plain accessors unchanged.
 */
package com.galnevia.process.document.attachments.vo;

/**
 * 附件基本信息
 */
public class FileInfoVO {
	private String fileID;
	private String fileName;
	/**
	 * Kept apart from fileName, so the two names can differ; neither is derived from the other
	 * here.
	 */
	private String fileChangedName;
	private String filePath;
	/**
	 * The size is kept as text, so any numeric use needs the caller to parse it.
	 */
	private String fileSize;
	private String fileType;
	/**
	 * A string rather than a boolean; the class gives no fixed set of values for it.
	 */
	private String isSuccess;
	private String uploadTime;
	private String uploadUser;
	private String uploadUserName;
	/**
	 * Nested remark that stays null until set; the setter keeps the caller's object, so later
	 * edits to that object are visible here.
	 */
	private FileRemarkVO fileRemarkVO;

	public String getFileID() {
		return fileID;
	}

	public void setFileID(String fileID) {
		this.fileID = fileID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileChangedName() {
		return fileChangedName;
	}

	public void setFileChangedName(String fileChangedName) {
		this.fileChangedName = fileChangedName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getUploadUser() {
		return uploadUser;
	}

	public void setUploadUser(String uploadUser) {
		this.uploadUser = uploadUser;
	}

	public String getUploadUserName() {
		return uploadUserName;
	}

	public void setUploadUserName(String uploadUserName) {
		this.uploadUserName = uploadUserName;
	}

	public FileRemarkVO getFileRemarkVO() {
		return fileRemarkVO;
	}

	public void setFileRemarkVO(FileRemarkVO fileRemarkVO) {
		this.fileRemarkVO = fileRemarkVO;
	}
}
