/*
 * Base for document security listeners. handle copies the event's user, database manager, instance
 * id and document-or-attachment type into fields, maps the event name to a request type, and
 * delegates to the subclass's check. The subclass reads the copied state back through the getters.
 * Events other than the three named ones pass without any check.
 */
package com.galnevia.process.document.listeners;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.document.DocSecurityException;
import com.galnevia.process.event.exceptions.HandleException;
import com.galnevia.process.event.handler.EntityHandler;
import com.galnevia.process.event.vo.Event;
import com.galnevia.web.action.UserInfo;

public abstract class DocSecurityRules implements EntityHandler {
	public static final String TYPE_DOCUMENT = "document";
	public static final String TYPE_ACCESSORIES = "accessories";
	public static final String REQUESTTYPE_UPDATE = "update";
	public static final String REQUESTTYPE_PREVIEW = "preview";
	public static final String REQUESTTYPE_DOWNLOAD = "download";
	private DBManager dbm;
	private int id;
	private String type;
	private UserInfo userInfo;

	@Override
	public Object handle(Event event, Object... paramsObjs) throws HandleException {
		userInfo = event.getUserInfo();
		dbm = event.getDBManager();
		id = event.getInstanceId();
		// Entity id 41 gives the document type and 5001 the attachment type; any other id leaves
		// type as it was set by an earlier event on this instance.
		if (event.getEntityId() == 41) {
			type = TYPE_DOCUMENT;
		} else if(event.getEntityId() == 5001){
			type = TYPE_ACCESSORIES;
		}
		
		// This true is what events needing no check return.
		Boolean flag = true;
		try {
			if ("updaterequest".equals(event.getEventType().getEventName())) {//修改文档内容
				flag = check(REQUESTTYPE_UPDATE);
			} else if ("beforepreview".equals(event.getEventType().getEventName())) {//预览文档
				flag = check(REQUESTTYPE_PREVIEW);
			}else if ("beforedownload".equals(event.getEventType().getEventName())) {//下载文档
				flag = check(REQUESTTYPE_DOWNLOAD);
			}
			return flag;
		} catch (DocSecurityException e) {
			e.printStackTrace();
			// A failed check is rethrown as HandleException carrying only the message.
			throw new HandleException(e.getMessage());
		}
		
		
	}
	
	public DBManager getDBManager(){
		return dbm;
	}
	
	public String getType(){
		return type;
	}
	
	public UserInfo getUserInfo(){
		return userInfo;
	}
	
	public int getId(){
		return id;
	}
	
	/**
	 * 检查安全策略
	 * @param requestType：修改:update/预览:preview/下载:download
	 * @throws DocSecurityException 失败时抛异常
	 * 
	 * @return 成功标识
	 */
	public abstract boolean check(String requestType)throws DocSecurityException;
}
