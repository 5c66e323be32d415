/*
 * Holds one process-wide map from session id to session. All three methods synchronize on the
 * single instance, so listener updates and lookups do not interleave. Null sessions are ignored,
 * and a null or unknown id yields null.
 */
package com.galnevia.web.utils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * 按 sessionId 保存当前所有会话，供上传控件等不带 cookie 的请求找回会话。
 * 由 MySessionListener 在会话创建、销毁时登记和移除。
 */
public class MySessionContext {

	private static final MySessionContext instance = new MySessionContext();

	private final Map<String, HttpSession> sessions = new HashMap<String, HttpSession>();

	private MySessionContext() {
	}

	public static MySessionContext getInstance() {
		return instance;
	}

	public synchronized void addSession(HttpSession session) {
		if (session != null) {
			sessions.put(session.getId(), session);
		}
	}

	public synchronized void delSession(HttpSession session) {
		if (session != null) {
			sessions.remove(session.getId());
		}
	}

	public synchronized HttpSession getSession(String sessionId) {
		if (sessionId == null) {
			return null;
		}
		return sessions.get(sessionId);
	}
}
