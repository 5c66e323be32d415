/*
 * Builds the top frame URL from four object fields, each URL-encoded as GBK, and defines icon file
 * names for kinds of task.
 */
package com.galnevia.vframe.vo;

import java.io.UnsupportedEncodingException;

public class WinTopInfoWBS {
	public static final String ICON_TITLE_TASK = "open_taskgz.gif";

	public static final String ICON_TITLE_MILESTONE = "open_task_milestone.gif";

	public static final String ICON_TITLE_GOODS = "";

	public static final String ICON_TITLE_SUMMARYTASK = "open_taskzy.gif";

	private String objTitle = "";

	private String objName = "";

	private String objIcon = "";

	private String objType = "";

	private String action = "/project/vframe/openWindowTopAction.do";

	/**
	 * Field order is title, name, icon, type; URLEncoder.encode rejects null, and an unsupported
	 * charset throws UnsupportedEncodingException to the caller.
	 */
	public String getUrl() throws UnsupportedEncodingException {
		String objTitleEnc = java.net.URLEncoder.encode(this.objTitle, "GBK");

		return this.action + "?objTitle="
				+ java.net.URLEncoder.encode(this.objTitle, "GBK")
				+ "&objName="
				+ java.net.URLEncoder.encode(this.objName, "GBK")
				+ "&objIcon="
				+ java.net.URLEncoder.encode(this.objIcon, "GBK") + "&objType="
				+ java.net.URLEncoder.encode(this.objType, "GBK");
	}

	public String getObjTitle() {
		return this.objTitle;
	}

	public void setObjTitle(String objTitle) {
		this.objTitle = objTitle;
	}

	public String getObjName() {
		return this.objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public String getObjIcon() {
		return this.objIcon;
	}

	public void setObjIcon(String objIcon) {
		this.objIcon = objIcon;
	}

	public String getObjType() {
		return this.objType;
	}

	/**
	 * Null is ignored, so objType keeps its earlier value, empty at first, and stays encodable in
	 * getUrl.
	 */
	public void setObjType(String objType) {
		if (objType != null)
			this.objType = objType;
	}
}
