/*
 * Template base for handlers. The event-taking handle stores the event's entity id, instance id,
 * DBManager and user info, then delegates to the abstract handle(Object...). Subclasses implement
 * that method and read the stored context through the getters.
 */
package com.galnevia.process.event.handler;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.event.exceptions.HandleException;
import com.galnevia.process.event.vo.Event;
import com.galnevia.web.action.UserInfo;

public abstract class EventHandler implements EntityHandler {

	private int entityId;
	
	private int instanceId;
	
	private DBManager dbm;
	
	private UserInfo userInfo;
	
	@Override
	public Object handle(Event event,Object... req)throws HandleException {
		this.entityId = event.getEntityId();
		this.instanceId = event.getInstanceId();
		this.dbm = event.getDBManager();
		this.userInfo = event.getUserInfo();
		return handle(req);
	}

	public int getEntityId() {
		return entityId;
	}

	public int getInstanceId() {
		return instanceId;
	}

	public DBManager getDBManager() {
		return dbm;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
		
	/**
	 * When reached through handle(Event, ...), the getters already hold that event's context;
	 * before any event they return 0 or null.
	 */
	abstract public Object handle(Object... req) throws HandleException;
}
