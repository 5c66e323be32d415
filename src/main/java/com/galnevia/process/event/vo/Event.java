/*
 * Carries one fired event: the entity and instance it concerns, its type, free parameters, the
 * current user, a database manager, a response handler and the listeners that handle it.
 */
package com.galnevia.process.event.vo;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.event.responsehandler.ResponseHandler;
import com.galnevia.web.action.UserInfo;

import java.util.List;

/**
 * 一次触发的事件：实体、实例、事件类型、参数及处理它的监听器
 */
public class Event {
	private int entityId;
	private int instanceId;
	private EventType eventType;
	/**
	 * Stored by reference, so the array the caller passed in and the one getParams returns are the
	 * same array.
	 */
	private Object[] params;
	private UserInfo userInfo;
	private DBManager dbm;
	private ResponseHandler responseHandler;
	private List<EventListener> allListener;

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public int getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(int instanceId) {
		this.instanceId = instanceId;
	}

	public EventType getEventType() {
		return eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public Object[] getParams() {
		return params;
	}

	public void setParams(Object[] params) {
		this.params = params;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * The accessor names use DBManager while the field is dbm; both refer to the single manager
	 * passed to the setter.
	 */
	public DBManager getDBManager() {
		return dbm;
	}

	public void setDBManager(DBManager dbm) {
		this.dbm = dbm;
	}

	public ResponseHandler getResponseHandler() {
		return responseHandler;
	}

	public void setResponseHandler(ResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	public List<EventListener> getAllListener() {
		return allListener;
	}

	public void setAllListener(List<EventListener> allListener) {
		this.allListener = allListener;
	}
}
