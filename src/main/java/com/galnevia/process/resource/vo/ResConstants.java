/*
 * Defines the nine resource-assignment status codes, 0 to 8, and maps each one to a display label
 * and to an image code string.
 */
package com.galnevia.process.resource.vo;

public class ResConstants {
	public static final int RES_ASSIGN_NOTCONFIRM = 0;
	public static final int RES_ASSIGN_CONFIRM = 1;
	public static final int RES_ASSIGN_TEMPCONFIRM = 2;
	public static final int RES_ASSIGN_REFUSEASSIGN = 3;
	public static final int RES_ASSIGN_PRIVATE = 4;
	public static final int RES_ASSIGN_UPDATE = 5;
	public static final int RES_ASSIGN_REFUSEUPT = 6;
	public static final int RES_ASSIGN_DELETE = 7;
	public static final int RES_ASSIGN_REFUSEDEL = 8;

	/**
	 * Returns the label for a status; any value outside 0 to 8 matches no case, so the result is
	 * the empty string.
	 */
	public static final String getAssignStatusString(int status) {
		String s = "";
		switch(status) {
			case 0:
				s = "未确认";
				break;
			case 1:
				s = "确认";
				break;
			case 2:
				s = "暂定";
				break;
			case 3:
				s = "拒绝";
				break;
			case 4:
				s = "私有";
				break;
			case 5:
				s = "修改";
				break;
			case 6:
				s = "拒绝修改";
				break;
			case 7:	
				s = "删除";
				break;
			case 8:
				s = "拒绝删除";
				break;
		}
		return s;
	}

	/**
	 * Returns an image code for a status; 1 and 5 through 8 all share "33", so only 0, 2, 3 and 4
	 * get codes of their own, and unknown values yield the empty string.
	 */
	public static final String getAssignStatusImage(int status) {
		String s = "";
		switch(status) {
			case 0:
				s = "31";
				break;
			case 1:
				s = "33";
				break;
			case 2:
				s = "34";
				break;
			case 3:
				s = "32";
				break;
			case 4:
				s = "38";
				break;
			case 5:
				s = "33";
				break;
			case 6:
				s = "33";
				break;
			case 7:	
				s = "33";
				break;
			case 8:
				s = "33";
				break;
		}
		return s;
	}
}
