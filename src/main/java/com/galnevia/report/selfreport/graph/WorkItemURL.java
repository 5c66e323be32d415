/*
 * Builds the relative URL that opens a work item window in the three-frame viewer, with the
 * vocation toolbar in the right frame and workItem3 in the left frame. The work item's display
 * name, looked up by objectId, becomes both the window title and the top-frame title. The entity
 * name passes through NameValider. The four-argument overload ignores parentObjId and delegates.
 */
package com.galnevia.report.selfreport.graph;

import com.galnevia.process.workitem.config.WorkitemConfiguration;

public class WorkItemURL implements IURL {
	
	@SuppressWarnings("unused")
	public String loadURL(int objectId, int workItemId,String entityName,int parentObjId) {
		return loadURL(objectId, workItemId, entityName);
	}

	// 信息
	public String loadURL(int objectId, int workItemId,String entityName) {
		WorkitemConfiguration configuration = new WorkitemConfiguration();
		// The lookup result is used at once, so getWorkitem must return a work item for this
		// objectId.
		String displayname = configuration.getWorkitem(objectId).getDisplayname();
		String objTitle = displayname;
		String objIcon = "open_work.gif";// 图标
		String leftFileName = "workItem3";
		StringBuffer rightFrameBuffer = new StringBuffer();
		rightFrameBuffer
				.append("/project/vocation/workItem/workItemInfoToolbarAction.do?objectID=")
				.append(objectId);
		rightFrameBuffer.append(";workItemID=").append(workItemId);
		rightFrameBuffer.append(";projectID=").append("");
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer
				.append("/project/vframe/openWindowAction.do?winTitle=")
				.append(displayname);
		urlBuffer.append("&topFrame=objTitle=").append(objTitle);
		urlBuffer.append(";objName=").append(NameValider.validName(entityName));
		urlBuffer.append(";objType=信息").append(";objIcon=")
				.append(objIcon);
		urlBuffer
				.append("&leftFrame=fileName=").append(leftFileName);
		urlBuffer.append(";objectID=").append(objectId);
		urlBuffer.append(";projectID=").append("");
		urlBuffer.append(";workItemID=").append(workItemId);		
		urlBuffer.append(";loadextramenu=1");
		urlBuffer.append(";display=1").append(";start=1")
				.append(";limit=50");
		urlBuffer.append(";rtype=1");
		urlBuffer.append(";iid=").append(workItemId);
		urlBuffer.append(";eid=").append(objectId);
		// The right frame joins its own parameters with ';' so they stay inside the single
		// rightFrame value of the outer query; for objectId 2 and workItemId 6 it reads
		// /project/vocation/workItem/workItemInfoToolbarAction.do?objectID=2;workItemID=6;projectID=.
		urlBuffer.append("&rightFrame=").append(
				rightFrameBuffer.toString().replaceAll("&", ";"));
		return urlBuffer.toString();
	}	
}
