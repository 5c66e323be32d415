/*
 * Forwards each container session creation and destruction to the shared MySessionContext
 * singleton, keeping its id map in step with live sessions.
 */
package com.galnevia.web.utils;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * 会话创建时登记到 MySessionContext，销毁时移除（在 web.xml 中注册）。
 */
public class MySessionListener implements HttpSessionListener {

	public void sessionCreated(HttpSessionEvent event) {
		MySessionContext.getInstance().addSession(event.getSession());
	}

	public void sessionDestroyed(HttpSessionEvent event) {
		MySessionContext.getInstance().delSession(event.getSession());
	}
}
