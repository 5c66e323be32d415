/*
 * Tracks logged-in users by watching the session attribute named userInfo. Binding it records the
 * user, and removing or replacing it, or destroying the session, drops the record. Two static maps
 * are shared by all sessions and are written under a lock on list: list maps login-name-and-IP
 * keys to UserInfo in insertion order, and user_session maps each login name to its session. When
 * a login name is bound while a session is already recorded for it, that older session is
 * invalidated. Session destruction also logs the logout and lowers the admincount or count context
 * attribute.
 */
package com.galnevia.web.servlet;

import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * <p>Description:记录用户登录情况</p>
 */
public final class CounterListener
        implements HttpSessionListener, HttpSessionAttributeListener
{

    private static Map list = new LinkedHashMap();
    /**
     * Holds one session per login name; a new login for the same name overwrites the entry once
     * the earlier session has been invalidated.
     */
    private static HashMap user_session = new HashMap();

    public void attributeAdded(HttpSessionBindingEvent se)
    {

        if ("userInfo".equals(se.getName()))
        {
            UserInfo userinfo = (UserInfo) se.getValue();
            HttpSession session;
            synchronized (list)
            {
                // A non-null result means this login name already has a session recorded from an
                // earlier binding.
                session = (HttpSession) user_session.get(userinfo
                        .getLoginName());
            }

            // 同一登录名已有会话时，使旧会话失效
            if (session != null)
            {
                // This reads userInfo from the session that fired the event, not from the older
                // session, so the key removed is built from that session's user.
                UserInfo user = (UserInfo) se.getSession()
                        .getAttribute("userInfo");
                if (user != null)
                {
                    synchronized (list)
                    {
                        list.remove(user.getLoginName() + "_" + user.getIPAddr());
                    }
                }
                // Invalidating unbinds "userInfo" from the old session, which runs
                // attributeRemoved and clears this login name from user_session.
                // It runs outside the lock: the old session's own thread may hold its
                // session while it waits for the lock in attributeRemoved or sessionDestroyed.
                session.invalidate();
            }
            synchronized (list)
            {
                // Both maps are updated in one locked block, so code that locks on list sees them
                // change together.
                user_session.put(userinfo.getLoginName(), se.getSession());
                list.put(userinfo.getLoginName() + "_" + userinfo.getIPAddr(),
                         userinfo);
            }

        }
    }

    public void attributeRemoved(HttpSessionBindingEvent se)
    {
        if ("userInfo".equals(se.getName()))
        {
            UserInfo userinfo = (UserInfo) se.getValue();
            synchronized (list)
            {
                // The key is rebuilt from the removed UserInfo, so it matches the stored entry
                // only if the login name and IP address are the same as when it was added.
                list.remove(userinfo.getLoginName() + "_" + userinfo.getIPAddr());
                user_session.remove(userinfo.getLoginName());
            }
        }
    }

    public void attributeReplaced(HttpSessionBindingEvent se)
    {
        if ("userInfo".equals(se.getName()))
        {
            // For a replacement se.getValue() holds the old value, so that value is removed first,
            // and the add is built from the value now stored in the session.
            attributeRemoved(se);
            attributeAdded(new HttpSessionBindingEvent(se.getSession(), se.getName(),
                    se.getSession().getAttribute(se.getName())));
        }
    }


    /**
     * Both getters return the shared maps themselves, not copies; the writers in this class lock
     * on the list map.
     */
    public static Map getList()
    {
        return list;
    }
    
    public static HashMap getUserSessionList()
    {
    	return user_session;
    }

    public synchronized void sessionCreated(HttpSessionEvent se)
    {
    }


    public synchronized void sessionDestroyed(HttpSessionEvent se)
    {
        // Sessions without a userInfo attribute are skipped, so no logout is logged and no counter
        // changes.
        UserInfo user = (UserInfo) se.getSession().getAttribute(
                "userInfo");
        if(user == null)
        	return;
        BizLogger.getInstance().info("登录/退出", "用户退出", "",
                                        user, null);
        try{
	        // The admin set is checked before the general set, so a session lowers at most one
	        // counter, and neither counter goes below zero.
	        if(GlobalVariable.global_sessionid_adminuser.contains(se.getSession().getId())){
	        	Integer admincount = (Integer) se.getSession().getServletContext().getAttribute("admincount");
	        	if(admincount.intValue()>0)
	        		se.getSession().getServletContext().setAttribute("admincount", new Integer(admincount.intValue()-1));
	        	GlobalVariable.global_sessionid_adminuser.remove(se.getSession().getId());
	        }else if(GlobalVariable.global_sessionid_generaluser.contains(se.getSession().getId())){
	        	Integer count = (Integer) se.getSession().getServletContext().getAttribute("count");
	        	if(count.intValue()>0)
	        		se.getSession().getServletContext().setAttribute("count", new Integer(count.intValue()-1));
	        	GlobalVariable.global_sessionid_generaluser.remove(se.getSession().getId());
        	}
        }catch(Exception e){};
        // Any exception from the counter update is swallowed, so this cleanup still runs and both
        // maps drop the user.
        synchronized (list)
        {
            list.remove(user.getLoginName() + "_" + user.getIPAddr());
            user_session.remove(user.getLoginName());
        }
    }
}
