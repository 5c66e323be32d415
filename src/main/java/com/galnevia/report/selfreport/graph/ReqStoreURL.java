/*
 * Builds the relative link that opens a requirement library window from a report. The window is
 * titled from the work item configuration for the entity ID and uses a fixed icon and left frame.
 */
package com.galnevia.report.selfreport.graph;

import com.galnevia.process.workitem.config.WorkitemConfiguration;

/**
 *<p>Name: ReqStoreURL</p> 
 *<p>Description: 需求库链接</p> 
 */
public class ReqStoreURL implements IURL
{

	public String loadURL(int entityID, int objectID, String name)
	{
		//加载标题
		String display = (new WorkitemConfiguration()).getWorkitem(entityID).getDisplayname();
		String winTitle = display ;
		String objTitle = display ;
		String iid = "52xqk.gif";
		String leftFile = "vnlibrary" ;
		
		StringBuffer url = new StringBuffer();
		url.append("/project/vframe/openWindowAction.do?winTitle=").append(winTitle);
		url.append("&topFrame=objTitle=").append(objTitle);
		url.append(";objName=").append(NameValider.validName(name));
		url.append(";objType=信息;objIcon=").append(iid);
		url.append("&leftFrame=fileName=").append(leftFile);
		url.append(";objectID=").append(entityID);
		url.append(";projectID=").append("");
		url.append(";workItemID=").append(objectID);
		url.append(";loadextramenu=1;display=1;start=1;limit=50;rtype=1;iid=").append(objectID);
		url.append(";eid=").append(entityID);
		// The right-frame parameter is left empty; the other link builders nest a toolbar action
		// here.
		url.append("&rightFrame=");
		
		return url.toString();
	}

	/**
	 * extra is ignored, so both overloads give the same link.
	 */
	public String loadURL(int entityID, int objectID,String name,int extra) {
		return loadURL(entityID,objectID,name);
	}
}
