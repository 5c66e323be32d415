/*
 * Holds one version of a file: its id and version label, size, type, remark, upload date, uploader
 * and an image string. Everything is stored as text through plain accessors.
 */
package com.galnevia.process.document.attachments.vo;

/**
 * 文件版本信息（fileinfo_version）
 */
public class FileVersionInfo {
	private String fileid;
	private String version;
	/**
	 * Raw size as text; filesizeStr is a separate value and is not computed from this one, so
	 * setting one leaves the other unchanged.
	 */
	private String filesize;
	private String filesizeStr;
	private String filetype;
	private String remark;
	/**
	 * The upload date is a string; no format is imposed here.
	 */
	private String uploaddate;
	private String uploaduser;
	/**
	 * The display name is kept beside the uploader id, and this class does not link the two.
	 */
	private String uploaduserName;
	private String img;

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getFilesizeStr() {
		return filesizeStr;
	}

	public void setFilesizeStr(String filesizeStr) {
		this.filesizeStr = filesizeStr;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUploaddate() {
		return uploaddate;
	}

	public void setUploaddate(String uploaddate) {
		this.uploaddate = uploaddate;
	}

	public String getUploaduser() {
		return uploaduser;
	}

	public void setUploaduser(String uploaduser) {
		this.uploaduser = uploaduser;
	}

	public String getUploaduserName() {
		return uploaduserName;
	}

	public void setUploaduserName(String uploaduserName) {
		this.uploaduserName = uploaduserName;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
