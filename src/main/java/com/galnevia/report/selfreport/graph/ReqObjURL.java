/*
 * Builds the relative link that opens a requirement's detail window from a report. The window is
 * titled from the work item configuration for the entity ID. Its nested right-frame action passes
 * the object ID both as workItemID and as reqId.
 */
package com.galnevia.report.selfreport.graph;

import com.galnevia.process.workitem.config.WorkitemConfiguration;

/**
 *<p>Name: ReqObjURL</p> 
 *<p>Description:需求链接</p> 
 */
public class ReqObjURL implements IURL
{

	public String loadURL(int entityID, int objectID, String name)
	{
		//加载标题
		String display = (new WorkitemConfiguration()).getWorkitem(entityID).getDisplayname();
		String winTitle = display ;
		String objTitle = display ;
		// The icon file name is built from the entity ID minus 210; for example, entity 213 gives
		// "52R3.png".
		String iid = "52R"+(entityID-210)+".png";
		String leftFile = "demandinfo2" ;
		
		StringBuffer rightFrameParams = new StringBuffer();
		rightFrameParams.append("/project/vn/manager/demandInfoToolbarAction.do?objectID=").append(entityID);
		rightFrameParams.append(";workItemID=").append(objectID);
		rightFrameParams.append(";projectID=");
		rightFrameParams.append(";reqId=").append(objectID);
		
		StringBuffer url = new StringBuffer();
		url.append("/project/vframe/openWindowAction.do?winTitle=").append(winTitle);
		url.append("&topFrame=objTitle=").append(objTitle);
		// The name goes through NameValider.validName before it is placed in the link, as in the
		// other work item link builders.
		url.append(";objName=").append(NameValider.validName(name));
		url.append(";objType=信息;objIcon=").append(iid);
		url.append("&leftFrame=fileName=").append(leftFile);
		url.append(";objectID=").append(entityID);
		url.append(";projectID=").append("");
		url.append(";workItemID=").append(objectID);
		url.append(";loadextramenu=1;display=1;start=1;limit=50;rtype=1;iid=").append(objectID);
		url.append(";eid=").append(entityID);
		// Any '&' in the nested path becomes ';' so that it cannot split the outer '&'-separated
		// query.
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
