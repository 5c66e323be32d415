/*
 * Builds the window-opening URL for a budget work item. The window and top-frame titles come from
 * the work item's display name, the object name is passed through unchanged and projectID is fixed
 * at 0. The right-frame address is embedded as a single parameter value.
 */
package com.galnevia.report.selfreport.graph;

import com.galnevia.process.workitem.config.WorkitemConfiguration;

public class BudgetURL implements IURL {
	/**
	 * param is ignored; this overload gives the same result as the three-argument form.
	 */
	public String loadURL(int id, int queid, String name, int param) {
		return this.loadURL(id, queid, name);
	}
	
	public String loadURL(int id, int queid, String name) {
		WorkitemConfiguration wc = new WorkitemConfiguration();
		String winTitle = wc.getWorkitem(id).getDisplayname();
		String objTitle = winTitle;
		
		String objIcon = "open_budgetManager.gif";
		String leftFrame = "budgetManager";
		
		// The right-frame parameters are separated by ';' instead of '&'. This keeps the inner
		// address from splitting the outer query string when it is passed as the rightFrame value.
		StringBuffer rightFrame = new StringBuffer();
		rightFrame.append("/project/finance/budgetManager/budgetManagerInfoToolbarAction.do?objectID=").append(id);
		rightFrame.append(";workItemID=").append(queid);
		rightFrame.append(";projectID=").append(0);

		StringBuffer url = new StringBuffer();
		url.append("/project/vframe/openWindowAction.do?winTitle=").append(winTitle);
		url.append("&topFrame=objTitle=").append(objTitle);
		url.append(";objName=").append(name);
		url.append(";objType=信息;objIcon=").append(objIcon);
		url.append("&leftFrame=fileName=").append(leftFrame);
		url.append(";objectID=").append(id);
		url.append(";projectID=").append(0);
		url.append(";workItemID=").append(queid);
		url.append(";disable=false;loadextramenu=1;display=1;start=1;limit=50;rtype=1;iid=").append(queid);
		url.append(";eid=").append(id);
		// replaceAll turns any '&' still present into ';', so the whole right-frame address stays
		// inside the single rightFrame parameter.
		url.append("&rightFrame=").append(rightFrame.toString().replaceAll("&", ";"));
		return url.toString();
	}
}
