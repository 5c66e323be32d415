/*
 * Groups the items of one dashboard into a left list and a right list, tagged with a type code and
 * a user id.
 */
package com.galnevia.process.system.report.vo;

import java.util.LinkedList;

public class DashboardListVO {

	/**
	 * No list is created here, so both getters return null until the setters are called.
	 */
	private LinkedList<DashboardVO> leftList;
	private LinkedList<DashboardVO> rightList;
	private int type = 0;
	private int userID = 0;

	public LinkedList<DashboardVO> getLeftList() {
		return leftList;
	}
	public void setLeftList(LinkedList<DashboardVO> leftList) {
		this.leftList = leftList;
	}
	public LinkedList<DashboardVO> getRightList() {
		return rightList;
	}
	public void setRightList(LinkedList<DashboardVO> rightList) {
		this.rightList = rightList;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
}
