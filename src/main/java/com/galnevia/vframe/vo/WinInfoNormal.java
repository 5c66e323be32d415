/*
 * Window description whose top and left frame URLs are built by putting fixed action paths in
 * front of caller-supplied query strings, while the right frame URL is stored exactly as given.
 */
package com.galnevia.vframe.vo;

public class WinInfoNormal implements WinInfo {
	private String userId = "";

	private String title = "VisualProject";

	private String topFrame = "";

	private String rightFrame = "";

	private String leftFrame = "";

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Example: "id=5" gives "/project/vframe/openWindowTopAction.do?id=5"; the text is not
	 * encoded.
	 */
	public void setTopFrameCfg(String topFrameCfg) {
		this.topFrame = "/project/vframe/openWindowTopAction.do?"
				+ topFrameCfg;
	}

	public void setRightFrameURL(String rightFrame) {
		this.rightFrame = rightFrame;
	}

	/**
	 * Same pattern, using the menu action path.
	 */
	public void setLeftFrameCfg(String leftFrameCfg) {
		this.leftFrame = "/project/vframe/openWindowMenuAction.do?"
				+ leftFrameCfg;
	}

	public String getUserId() {
		return this.userId;
	}

	public String getTitle() {
		return this.title;
	}

	public String getTopFrameURL() {
		return this.topFrame;
	}

	public String getRightFrameURL() {
		return this.rightFrame;
	}

	public String getLeftFrameURL() {
		return this.leftFrame;
	}
}
