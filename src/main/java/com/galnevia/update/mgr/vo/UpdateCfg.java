/*
 * Describes one update entry: its uuid, name, description, run status, the time it was run, the
 * version it brings, the class name of its updater, and a fingerprint. Values are only stored and
 * returned; nothing here runs the class or checks the fingerprint.
 */
package com.galnevia.update.mgr.vo;

import java.util.Date;

public class UpdateCfg {
	private String uuid;
	private String updateName; // 更新名称
	private String description; // 描述
	/**
	 * An Integer, so it can be null besides 0 and 1; unboxing a null status to int throws a
	 * NullPointerException.
	 */
	private Integer status; // 0 未执行 1 已执行
	/**
	 * getUpdateDate returns the stored Date object itself, so changing that object changes this
	 * entry.
	 */
	private Date updateDate; // 更新时间
	private String newVersion; // 新版本
	private String className; // 更新程序类名
	private String fingerPrint; // 指纹

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUpdateName() {
		return updateName;
	}

	public void setUpdateName(String updateName) {
		this.updateName = updateName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getFingerPrint() {
		return fingerPrint;
	}

	public void setFingerPrint(String fingerPrint) {
		this.fingerPrint = fingerPrint;
	}
}
