/*
 * Returns null while the old workflow is in use; otherwise it returns a MenuItemVO whose name
 * postfix is set to an empty string.
 */
package com.galnevia.bpm.process.beans;

import com.galnevia.business.utils.DBManager;
import com.galnevia.menu.handle.MenuItemHandle;
import com.galnevia.menu.handle.MenuItemVO;

import java.util.Map;

public class LinkProcesser implements MenuItemHandle {

	@Override
	public MenuItemVO process(DBManager dbm, int userId, Map params)
			throws Exception {
		if (WFUtils.isUseOldWF())
			return null;
		MenuItemVO vo = new MenuItemVO();
		vo.setNamepostfix("");
		return vo;
	}
}
