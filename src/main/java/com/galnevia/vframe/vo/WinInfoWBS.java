/*
 * Window description that takes its top and left frame URLs from WinTopInfoWBS and WinLeftInfoWBS
 * objects and adds one shared params query string to the left and right frame URLs. Both frame
 * objects must be set before their URL getters are called.
 */
package com.galnevia.vframe.vo;

import java.io.UnsupportedEncodingException;

public class WinInfoWBS implements WinInfo {
	private Integer userId = null;

	private String title = "VisualProject";

	private WinTopInfoWBS topFrame = null;

	private String rightFrame = "";

	private WinLeftInfoWBS leftFrame = null;

	private String params = "";

	/**
	 * An unset id yields the text "null" through String.valueOf.
	 */
	public String getUserId() {
		return String.valueOf(this.userId);
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTopFrameURL() throws UnsupportedEncodingException {
		return this.topFrame.getUrl();
	}

	public WinTopInfoWBS getTopFrame() {
		return this.topFrame;
	}

	public void setTopFrame(WinTopInfoWBS topFrame) {
		this.topFrame = topFrame;
	}

	/**
	 * Empty stays empty; otherwise params is joined with & when a query already exists:
	 * "/a.do?x=1" with "p=2" gives "/a.do?x=1&p=2", and "/a.do" gives "/a.do?p=2".
	 */
	public String getRightFrameURL() {
		if ("".equals(this.rightFrame)) {
			return "";
		}
		if (this.rightFrame.contains("?")) {
			return this.rightFrame + "&" + this.params;
		}
		return this.rightFrame + "?" + this.params;
	}

	public void setRightFrameURL(String rightFrame) {
		this.rightFrame = rightFrame;
	}

	public String getLeftFrameURL() {
		return this.leftFrame.getURL(getParams());
	}

	public WinLeftInfoWBS getLeftFrame() {
		return this.leftFrame;
	}

	public void setLeftFrame(WinLeftInfoWBS leftFrame) {
		this.leftFrame = leftFrame;
	}

	public String getParams() {
		return this.params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
