/*
 * Top level of the timesheet tree: one user's id and name plus that user's projects keyed by
 * project id. The map is built at construction, kept in insertion order, and filled through its
 * getter.
 */
package com.galnevia.process.mywork.vo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用户工时：按项目分组
 */
public class UserTimeSheet {
	private int userId;
	private String userName;
	/** 项目ID -- 项目工时 */
	private Map<Integer, TimeSheetProject> timeSheetProjectMap = new LinkedHashMap<Integer, TimeSheetProject>();

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Map<Integer, TimeSheetProject> getTimeSheetProjectMap() {
		return timeSheetProjectMap;
	}
}
