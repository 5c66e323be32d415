/*
 * Answers two task actions for a project. Each takes an @-separated list of task IDs and returns a
 * comma-joined string of JavaScript-style {taskId,taskName} literals under task. getTaskName only
 * looks names up, while upTask clears option2 on each task through WbsToolDao and reports a name
 * only for rows the update changed. Values are escaped with WebUITools.escapeJs before they are
 * placed inside the quoted literals.
 */
package com.galnevia.process.wbs.virtual;

import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;

import java.util.HashMap;

@SuppressWarnings({ "unchecked", "unchecked" })
public class WbsToolService extends AbstractService {

	public CommandResponse service(Command command) throws CommandException {
		CommandRequest req = (CommandRequest) command;
        CommandResponse res = new CommandResponse();

        String actionName = req.getActionName();
        HashMap reqData = req.getData();
        if (actionName == null || actionName.equals("")) {
            res.setRetMsg("此命令不存在");
            res.setFailFlag(true);
            return res;
        }
        WbsToolDao dao = new WbsToolDao();
        HashMap resData = new HashMap();
        String projectID = (String)reqData.get("projectID");
        String tasks = (String)reqData.get("taskIDs");
        // A missing list gives no entries, but an empty string still splits into one empty ID,
        // which produces {taskId:'',taskName:''}.
        String[] taskIDs = tasks == null ? new String[0] : tasks.split("@");
        StringBuffer sb = new StringBuffer();
        
        if("getTaskName".equals(actionName)){
        	for(int i=0;i<taskIDs.length;i++){
        		// An underscore marks an empty slot. For 12@_@7, the middle entry gets an empty
        		// taskId and taskName, and no query runs for it.
        		if("_".equals(taskIDs[i])){
        			taskIDs[i] = "";
        		}
        		sb.append("{taskId:'"+WebUITools.escapeJs(taskIDs[i])+"'");
        		if(!"".equals(taskIDs[i])){
        			// getTaskName throws on a bad ID or an SQL error, and nothing here catches it,
        			// so the whole command ends with that exception.
        			String taskname = dao.getTaskName(projectID, taskIDs[i], dbm);
        			if(taskname==null) taskname="";
        			sb.append(",taskName:'"+WebUITools.escapeJs(taskname)+"'}");
        		}else{
        			sb.append(",taskName:''}");
        		}
        		// Commas go only between entries; the result has no surrounding brackets.
        		if(i!=taskIDs.length-1){
        			sb.append(",");
        		}
        	}
        	resData.put("task", sb.toString());
        	res.setData(resData);
        	return res;
        }else if("upTask".equals(actionName)){
        	// Names are fetched once for the whole project before any update and then looked up by
        	// the exact ID string. An ID written as 07 for stored 7 still updates the row but gets
        	// an empty name.
        	HashMap taskMap = dao.getTaskNameByProjectId(projectID,dbm);
        	for(int i=0;i<taskIDs.length;i++){
        		if("_".equals(taskIDs[i])){
        			taskIDs[i] = "";
        		}
        		sb.append("{taskId:'"+WebUITools.escapeJs(taskIDs[i])+"'");
        		if(!"".equals(taskIDs[i])){
        			
        			int k = dao.updateCutt(projectID, taskIDs[i], dbm);
        			String taskName = "";
        			// A name is reported only when exactly one row was updated; a count of 0 from
        			// a failed or unmatched update leaves it empty.
        			if(k==1 && taskMap.get(taskIDs[i]) != null){
        				taskName = (String)taskMap.get(taskIDs[i]);
        			}
        			sb.append(",taskName:'"+WebUITools.escapeJs(taskName)+"'}");
        		}else{
        			sb.append(",taskName:''}");
        		}
        		if(i!=taskIDs.length-1){
        			sb.append(",");
        		}
        	}
        	resData.put("task", sb.toString());
        	res.setData(resData);
        	return res;
        }
		
		// Any other action name gets the same not-found failure as an empty one.
		res.setRetMsg("此命令不存在");
		res.setFailFlag(true);
		return res;
	}
	

}
