/*
 * Builds the relative URL that opens a user's window in the three-frame viewer. The top frame gets
 * a title, name and icon, the left frame is named userBar, and the right frame loads the user info
 * toolbar. The four-argument overload ignores parentObjId and delegates to the three-argument one.
 */
package com.galnevia.report.selfreport.graph;

public class UserURL implements IURL {

	@SuppressWarnings("unused")
	public String loadURL(int objectId, int workItemId,String entityName,int parentObjId) {
		
		return loadURL(objectId, workItemId, entityName);
	}

	// 用户
	public String loadURL(int objectId, int workItemId,String entityName) {
		String winTitle = "用户";// 窗口标题
		String objTitle = "用户";
		String objIcon = "position_yh.gif";// 图标
		String leftFileName = "userBar";
		StringBuffer rightFrameBuffer = new StringBuffer();
		rightFrameBuffer
				.append("/project/org/userInfoToolbarAction.do?objectID=")
				.append(objectId);
		// projectID is always sent empty, both here and in the left frame.
		rightFrameBuffer.append(";projectID=").append("");
		rightFrameBuffer.append(";workItemID=").append(workItemId);

		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer
				.append("/project/vframe/openWindowAction.do?winTitle=").append(winTitle);
		urlBuffer.append("&topFrame=objTitle=").append(objTitle);
		urlBuffer.append(";objName=").append(entityName);
		urlBuffer.append(";objType=信息").append(";objIcon=").append(objIcon);
		urlBuffer
				.append("&leftFrame=fileName=").append(leftFileName);
		urlBuffer.append(";objectID=").append(objectId);
		urlBuffer.append(";projectID=").append("");
		urlBuffer.append(";workItemID=").append(workItemId);
		urlBuffer.append(";disable=false").append(";loadextramenu=1");
		urlBuffer.append(";display=1").append(";start=1").append(";limit=50");
		urlBuffer.append(";rtype=1");
		urlBuffer.append(";iid=").append(workItemId);
		urlBuffer.append(";eid=").append(objectId);
		// The right-frame value is itself a URL whose parameters are joined by ';', so it sits
		// inside the outer '&'-separated query as one value; for objectId 5 and workItemId 7 it
		// becomes /project/org/userInfoToolbarAction.do?objectID=5;projectID=;workItemID=7.
		urlBuffer.append("&rightFrame=").append(
				rightFrameBuffer.toString().replaceAll("&", ";"));
		return urlBuffer.toString();
	}	
}
