/*
 * Declares a hook that builds a customized menu item for a user and request parameters.
 */
package com.galnevia.menu.handle;

import com.galnevia.business.utils.DBManager;

import java.util.Map;

/**
 * 菜单项定制接口
 * 
 */
public interface MenuItemHandle {
	public abstract MenuItemVO process(DBManager dbMgr,int userId,Map parameterMap) throws Exception;
}
