/*
 * Builds the window-opening URL for a change-request work item. It follows the same layout as the
 * change-event URL, with its own icon and left-frame file and no req parameter. The object name
 * goes through NameValider.validName and projectID is left empty. The four-argument overload
 * ignores param.
 */
package com.galnevia.report.selfreport.graph;

import com.galnevia.process.workitem.config.WorkitemConfiguration;

public class ChangeReqURL implements IURL {
	public String loadURL(int id, int queid, String name, int param) {
		return this.loadURL(id, queid, name);
	}
	
	public String loadURL(int id, int queid, String name) {
		WorkitemConfiguration wc = new WorkitemConfiguration();
		String winTitle = wc.getWorkitem(id).getDisplayname();
		String objTitle = winTitle;
		
		String objIcon = "52bgqq.gif";
		String leftFrame = "vnWorkItem4newchange2";
		
		StringBuffer rightFrame = new StringBuffer();
		rightFrame.append("/project/vn/change/workItemInfoToolbarAction.do?objectID=").append(id);
		rightFrame.append(";workItemID=").append(queid);
		rightFrame.append(";projectID=");
        
		StringBuffer url = new StringBuffer();
		url.append("/project/vframe/openWindowAction.do?winTitle=").append(winTitle);
		url.append("&topFrame=objTitle=").append(objTitle);
		url.append(";objName=").append(NameValider.validName(name));
		url.append(";objType=信息;objIcon=").append(objIcon);
		url.append("&leftFrame=fileName=").append(leftFrame);
		url.append(";objectID=").append(id);
		url.append(";projectID=").append("");
		url.append(";workItemID=").append(queid);
		url.append(";loadextramenu=1;display=1;start=1;limit=50;rtype=1;iid=").append(queid);
		url.append(";eid=").append(id);
		// Converting '&' to ';' keeps the right-frame address from splitting into separate
		// parameters of the outer URL.
		url.append("&rightFrame=").append(rightFrame.toString().replaceAll("&", ";"));
		return url.toString();
	}
}
