/*
 * Keeps a process-wide list of the UserInfo objects bound as the "userInfo" session attribute,
 * updated by the container's attribute events. Adding appends the value, removing drops it, and
 * replacing swaps the old value for the one now in the session. Other attribute names are ignored.
 */
package com.galnevia.web.utils;

import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

public class OnlineUserListener implements HttpSessionAttributeListener {

	/**
	 * Shared by all sessions. Callers that iterate the list returned by getList must synchronize
	 * on it, as with any Collections.synchronizedList.
	 */
	private static List list = Collections.synchronizedList(new ArrayList());

	public void attributeAdded(HttpSessionBindingEvent httpsessionbindingevent) {
		if ("userInfo".equals(httpsessionbindingevent.getName())) {
			list.add((UserInfo)httpsessionbindingevent.getValue());
		}
	}
	public void attributeReplaced(HttpSessionBindingEvent httpsessionbindingevent){
		if ("userInfo".equals(httpsessionbindingevent.getName())) {
			// For a replace event getValue returns the old value, so the new one is read from the
			// session.
			list.remove((UserInfo)httpsessionbindingevent.getValue());
			list.add((UserInfo)httpsessionbindingevent.getSession().getAttribute("userInfo"));
		}
	}
	public void attributeRemoved(HttpSessionBindingEvent httpsessionbindingevent) {
		if ("userInfo".equals(httpsessionbindingevent.getName())) {
			list.remove((UserInfo)httpsessionbindingevent.getValue());
		}
	}
	public static List getList() {
		return list;
	}
}
