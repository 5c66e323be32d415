/*
 * Project integration methods that ignore their arguments: getProject always returns null,
 * addProject always returns true.
 */
package com.galnevia.eis;

public class ProjectService {
	public ProjectService() {

	}

	/**
	 * 集成接口获取项目的接口函数
	 */
	public String getProject(String strProjectCode, String userid) {
		return null;
	}

	/**
	 * 集成接口添加项目的接口函数
	 */
	public boolean addProject(String strXML, String userid) {
		return true;
	}
}
