/*
 * Builds the relative link that opens a work item's detail window from a report, as one query
 * string for openWindowAction.do. The window and top-frame titles come from the work item
 * configuration for the entity ID. The top, left and right frames each take a ';'-separated
 * parameter list inside one '&'-separated parameter. The right frame also carries its own nested
 * action path.
 */
package com.galnevia.report.selfreport.graph;

import com.galnevia.process.workitem.config.WorkitemConfiguration;

/**
 *<p>Name: PhaseWorkitemURL</p> 
 *<p>Description:项目阶段</p> 
 */
public class PhaseWorkitemURL implements IURL
{

	public String loadURL(int entityID, int objectID, String name)
	{
		//加载标题
		String display = (new WorkitemConfiguration()).getWorkitem(entityID).getDisplayname();
		String winTitle = display ;
		String objTitle = display ;
		// The icon file name includes the entity ID, so each work item type can show its own icon.
		String objIcon = "open_plan" + entityID + ".gif";
		String leftFile = "phaseWorkItem" ;
		
		StringBuffer rightFrameParams = new StringBuffer();
		rightFrameParams.append("/project/system/newplan/workItem/workItemInfoToolbarAction.do?objectID=").append(entityID);
		rightFrameParams.append(";workItemID=").append(objectID);
		// projectID is left empty here and in the outer link, so the item is addressed only by
		// entity ID and work item ID.
		rightFrameParams.append(";projectID=");
		
		StringBuffer url = new StringBuffer();
		url.append("/project/vframe/openWindowAction.do?winTitle=").append(winTitle);
		url.append("&topFrame=objTitle=").append(objTitle);
		url.append(";objName=").append(NameValider.validName(name));
		url.append(";objType=信息;objIcon=").append(objIcon);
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
	 * The extra argument is ignored, so both overloads give the same link.
	 */
	public String loadURL(int entityID, int objectID,String name,int extra) {
		return loadURL(entityID,objectID,name);
	}
}
