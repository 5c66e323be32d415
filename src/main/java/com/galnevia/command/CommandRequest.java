/*
 * Serializable request holder for an action name, session id, HashMap payload, user info and
 * several context ids. It implements Command, so payload access works the same as in
 * CommandResponse. Every member is a plain getter or setter with no validation.
 */
package com.galnevia.command;

import com.galnevia.web.action.UserInfo;

import java.io.Serializable;
import java.util.HashMap;

/*
 * Title:Command Request  
 * Desc:此文件中定义了请求传递的格式
 * 只要是保存了用于与后台交互的数据
 */
public class CommandRequest implements Command,Serializable {

	//the name of the action
	private String actionName = null;

	//the sessionID
	private String sid = null;
	// data for the body
	private HashMap data = null;

	//the info of the user
	private UserInfo userInfo = new UserInfo();
	
	/**
	 * Each context id stays 0 unless its setter is called.
	 */
	private int projectId = 0;
	
	private int departmentId = 0;
	
	private int contractId = 0;
	
	private int taskId = 0;
	
	private int resTeamId = 0;
	private int phaseId = 0;
	private int objectId = 0;
	private int workItemID = 0;


	public CommandRequest() {
		
	}
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getActionName() {
		return actionName;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSid() {
		return sid;
	}

	/**
	 * Stores the caller's map reference without copying it, so later changes to that map show
	 * through getData.
	 */
	public void setData(HashMap data) {
		this.data = data;
	}

	public HashMap getData() {
		return data;
	}


	/**
	 * Replaces the UserInfo created with the request; passing null makes getUserInfo return null.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}


	public UserInfo getUserInfo() {
		return userInfo;
	}

	public int getContractId() {
		return contractId;
	}
	public void setContractId(int contractId) {
		this.contractId = contractId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}
	public int getDepartmentId() {
		return departmentId;
	}

	public int getProjectId() {
		return projectId;
	}
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	public int getResTeamId() {
		return resTeamId;
	}
	public void setResTeamId(int resTeamId) {
		this.resTeamId = resTeamId;
	}
	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public int getPhaseId() {
		return phaseId;
	}
	public void setPhaseId(int phaseId) {
		this.phaseId = phaseId;
	}
	public int getObjectId() {
		return objectId;
	}
	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}
	public int getWorkItemID() {
		return workItemID;
	}
	public void setWorkItemID(int workItemID) {
		this.workItemID = workItemID;
	}
}
