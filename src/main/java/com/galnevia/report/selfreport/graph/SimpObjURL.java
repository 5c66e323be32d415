/*
 * Builds the relative link that opens a card-style work item window from a report. The window is
 * titled from the work item configuration for the entity ID. Its right frame nests the work item
 * toolbar action with the entity ID and object ID.
 */
package com.galnevia.report.selfreport.graph;

import com.galnevia.process.workitem.config.WorkitemConfiguration;

/**
 *<p>Name:SimpObj </p> 
 *<p>Description: 卡片链接</p> 
 */
public class SimpObjURL implements IURL
{

	public String loadURL(int entityID, int objectID, String name)
	{
		//加载标题
		String display = (new WorkitemConfiguration()).getWorkitem(entityID).getDisplayname();
		String winTitle = display ;
		String objTitle = display ;
		String iconURL = "open_edit.gif";
		String leftFile = "workItem4" ;
		
		StringBuffer rightFrameParams = new StringBuffer();
		rightFrameParams.append("/project/vocation/workItem/workItemInfoToolbarAction.do?objectID=").append(entityID);
		rightFrameParams.append(";workItemID=").append(objectID);
		rightFrameParams.append(";projectID=");
		
		StringBuffer url = new StringBuffer();
		url.append("/project/vframe/openWindowAction.do?winTitle=").append(winTitle);
		url.append("&topFrame=objTitle=").append(objTitle);
		url.append(";objName=").append(NameValider.validName(name));
		url.append(";objType=信息;objIcon=").append(iconURL);
		// The left frame gets the same entity, object and paging parameters as the other work item
		// links.
		url.append("&leftFrame=fileName=").append(leftFile);
		url.append(";objectID=").append(entityID);
		url.append(";projectID=").append("");
		url.append(";workItemID=").append(objectID);
		url.append(";loadextramenu=1;display=1;start=1;limit=50;rtype=1;iid=").append(objectID);
		url.append(";eid=").append(entityID);
		// Any '&' in the nested right-frame path becomes ';' so that it cannot split the outer
		// query, whose frames are separated by '&'.
		url.append("&rightFrame=").append(rightFrameParams.toString().replaceAll("&", ";"));
		
		return url.toString();
	}

	
	/**
	 * extra is ignored, so both overloads give the same link.
	 */
	public String loadURL(int entityID, int objectID,String name,int extra) {
		return loadURL(entityID,objectID,name);
	}
}
