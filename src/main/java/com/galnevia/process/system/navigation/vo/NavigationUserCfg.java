/*
 * Pairs a user id with one integer configuration value for that user; both are plain fields stored
 * and returned unchanged.
 */
package com.galnevia.process.system.navigation.vo;

public class NavigationUserCfg {
	private int userId;
	private int useSelfdefiningMywork;
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public int getUseSelfdefiningMywork() {
		return useSelfdefiningMywork;
	}
	public void setUseSelfdefiningMywork(int useSelfdefiningMywork) {
		this.useSelfdefiningMywork = useSelfdefiningMywork;
	}
}
