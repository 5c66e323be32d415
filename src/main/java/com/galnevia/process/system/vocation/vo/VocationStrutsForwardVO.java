/*
 * Carries a forward name and its path as plain strings, both empty by default, with no checks on
 * the path.
 */
package com.galnevia.process.system.vocation.vo;

public class VocationStrutsForwardVO {

	private String forwardName = "";
	private String forwardPath = "";

	public String getForwardName() {
		return forwardName;
	}
	public void setForwardName(String forwardName) {
		this.forwardName = forwardName;
	}
	public String getForwardPath() {
		return forwardPath;
	}
	public void setForwardPath(String forwardPath) {
		this.forwardPath = forwardPath;
	}
}
