/*
 * Builds the relative URL that opens a task's WBS window, picking the page template from the
 * management mode of the project that owns the task. The mode is read with one nested SQL query
 * through DBManager before the URL is assembled. The four-argument overload ignores parentObjId
 * and delegates.
 */
package com.galnevia.report.selfreport.graph;

import com.galnevia.business.utils.DBManager;

public class WBSURL implements IURL {

	@SuppressWarnings("unused")
	public String loadURL(int objectId, int taskId,String entityName,int parentObjId) {		
		return loadURL(objectId, taskId, entityName);
	}	
	
	public String loadURL(int objectId, int taskId,String entityName) {
		DBManager dbManager = new DBManager();
		String ppType = "";
		try {
			dbManager.newConnection();
			ppType = dbManager
					.executeQueryString("SELECT pptype FROM pj_baseinfo WHERE projectid = (SELECT projectid FROM tk_baseinfo WHERE taskid="
							+ taskId + ")");
			// A null or empty mode raises an exception that the catch only prints, so the URL is
			// still built; the finally block closes the connection on every path.
			if (ppType == null || ppType.equals("")) {
				throw new Exception("查找任务管理模式出错！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeConnection();
		}
		String fileName = "wbs_task_std";
		// Mode "0" selects wbs_task_std2; any other value, including null or "" after a failed
		// lookup, keeps wbs_task_std.
		if ("0".equals(ppType)) {
			fileName = "wbs_task_std2";
		}
		
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("/project/vframe/openWindowAction.do?entityId=")
				.append(objectId);
		urlBuffer.append("&wbsObjId=").append(taskId);
		urlBuffer.append("&fileName=").append(fileName);
		urlBuffer.append("&selectItemID=");
		urlBuffer.append("&params=");
		urlBuffer.append("wbsObjectID=").append(objectId);
		urlBuffer.append(";objectID=").append(objectId);
		urlBuffer.append(";taskID=").append(taskId);
		// projectID is fixed at 0, while taskId also fills workItemID, detailobjectid and iid.
		urlBuffer.append(";projectID=").append(0);
		urlBuffer.append(";workItemID=").append(taskId);
		urlBuffer.append(";detailobjectid=").append(taskId);
		urlBuffer.append(";loadextramenu=1");
		urlBuffer.append(";iid=").append(taskId);
		urlBuffer.append(";eid=").append(objectId);
		return urlBuffer.toString();
	}
}
