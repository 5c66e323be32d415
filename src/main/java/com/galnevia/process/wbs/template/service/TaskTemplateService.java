/*
 * Dispatches a command by its action name to one private handler, which reads its inputs from the
 * request's data map, calls TaskTemplateDAO, TaskTemplateManager or TaskTemplateImporter with the
 * inherited dbm, and puts its result into a fresh map set on the response. Any exception a handler
 * throws is caught in service and turned into an error response. The handlers expect different key
 * types: projectid and pid are read as Integer objects in most handlers, while importTemplate and
 * the user ids expect numeric Strings.
 */
package com.galnevia.process.wbs.template.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.task.TaskTemplateImporter;
import com.galnevia.process.wbs.task.TaskTemplateManager;
import com.galnevia.process.wbs.template.bean.TaskTemplate;
import com.galnevia.process.wbs.template.dao.TaskTemplateDAO;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class TaskTemplateService extends AbstractService {
	
	private static ILogger log = LoggerManager.getInstance().create(TaskTemplateService.class.getName());

	@Override
	public CommandResponse service(Command cmd) throws CommandException {
		
		// The cast sits before the try, so a Command that is not a CommandRequest throws
		// ClassCastException straight to the caller instead of producing an error response.
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse res = new CommandResponse();
		req.getUserInfo();
		String action = req.getActionName();
		HashMap data = req.getData();
		HashMap resdata = new HashMap();
		try {
			// The loop body runs exactly once, since a only takes the value 1. Each matched action
			// returns res at once, and an unmatched action leaves the loop and returns the
			// response with nothing set.
			for (int a = 1; a < 2; a++) {
			
				
				// A null action throws NullPointerException here, inside the try, so it ends as an
				// error response.
				if (action.equals("newTemplate")) {
					newTemplate(data, res);
					return res;
				}

				if (action.equals("delTemplate")) {
					delTemplate(data, res);
					return res;
				}

				if (action.equals("changeTTStat")) {
					changeTTStat(data, res);
					return res;
				}
				
				if (action.equals("updateTT")) {
					updateTT(data, res);
					return res;
				}

				if (action.equals("loadTTs")) {
					loadTTs(data, res);
					return res;
				}

				if (action.equals("loadSignleTT")) {
					loadSignleTT(data, res);
					return res;
				}

				if (action.equals("getProjectInfos")) {
					getProjectInfos( data,  res);
					return res;
				}
				
				if (action.equals("saveTemplate")) {
					saveTemplate( data,  res);
					return res;
				}
				
				if (action.equals("loadTemplate")) {
					loadTemplate( data,  res);
					return res;
				}
				
				if (action.equals("importTemplate")) {
					importTemplate( data,  res);
					return res;
				}
				
								
			}
			
		} catch (Exception e) {
			
			// The error map holds the exception object itself. Both errorCode and retMsg take its
			// message, which can be null.
			resdata.put("errorMsg", e);
			e.printStackTrace();
			res.setData(resdata);
			res.setIsException(true);
			res.setErrorCode(e.getMessage());
			res.setRetMsg(e.getMessage());
		}
		return res;
	}

	private void saveTemplate(HashMap data, CommandResponse res) throws Exception {
		// 保存流程模板数据
		TaskTemplateManager m=new TaskTemplateManager(dbm);
		// projectid must be an Integer object here, or the cast fails. userID must be a numeric
		// String.
		int pid=(Integer) data.get("projectid");
		int userid=Integer.valueOf((String)data.get("userID")).intValue();
		String json=m.saveTasks(pid, (String) data.get("tasks"), userid);
		
		HashMap resdata=new HashMap();
		resdata.put("json", json);
		res.setData(resdata);
		
	}
	
	private void loadTemplate(HashMap data, CommandResponse res) throws Exception {
		// 加载流程模板数据
		TaskTemplateManager m=new TaskTemplateManager(dbm);
		int pid=(Integer) data.get("projectid");
		// getTaskInfos takes the user id first and the project id second, the reverse of
		// saveTasks.
		String json=m.getTaskInfos(Integer.valueOf((String)data.get("userID")).intValue(), pid);
		
		HashMap resdata=new HashMap();
		resdata.put("json", json);
		res.setData(resdata);
		
	}

	private void importTemplate(HashMap data, CommandResponse res) throws SQLException, Exception {
		String projectid=(String)data.get("projectid");
		String templateid=(String)data.get("templateid");
		// Boolean.valueOf(String) is true only for "true" in any case. A missing flag reads as
		// false, so absent flags select the project-task, whole-template path.
		Boolean isFromTemplate=Boolean.valueOf((String)data.get("isFromTemplate"));
		Boolean isTask=Boolean.valueOf((String)data.get("isTask"));
		String pos=(String)data.get("pos");
		String taskid=(String)data.get("taskid");
		boolean idIsReal=Boolean.valueOf((String)data.get("idIsReal"));
		// This handler reads the lowercase key "userid", unlike the "userID" key the other
		// handlers use.
		int userid=Integer.valueOf((String)data.get("userid")).intValue();
		
		TaskTemplateImporter importer=new TaskTemplateImporter();
		
		Object aBean=null;
		// Template imports target the task_template tables and pass 1 plus the three table names
		// to the longer overloads. Otherwise the tk_baseinfo tables and the shorter overloads are
		// used.
		if(isFromTemplate){
			if(isTask){
				// 导入template的任务
				int selectTaskid=Integer.valueOf(taskid).intValue();
				int pTaskid=0;
				// pos absent or "0" imports under the task whose mspwbsid is taskid. "1" and "2"
				// look up that task's parent and pass taskid so the import lands right after or
				// right before it. Any other pos value imports nothing.
				if(pos==null || pos.equals("0")){
					// 正常导入
					pTaskid=dbm.executeQueryInt("select taskid from task_template_info where delflag=0 and timesheetflag=0 and projectid="+Long.parseLong(projectid)+" and mspwbsid="+Long.parseLong(taskid));
					TaskTemplateImporter.import4ProjectTask(dbm, templateid, projectid, userid, pTaskid, 1, "task_template", "task_template_info", "task_template_relation", "");
				}else if(pos.equals("1")){
					// 导入到某任务的紧后
					pTaskid=dbm.executeQueryInt("select parenttaskid from task_template_info where delflag=0 and timesheetflag=0 and projectid="+Long.parseLong(projectid)+" and mspwbsid="+Long.parseLong(taskid));
					TaskTemplateImporter.import4ProjectTaskDown(dbm, templateid, projectid, userid, pTaskid, taskid, 1, "task_template", "task_template_info", "task_template_relation", "");
				}else if(pos.equals("2")){
					// 导入到某任务的紧前
					pTaskid=dbm.executeQueryInt("select parenttaskid from task_template_info where delflag=0 and timesheetflag=0 and projectid="+Long.parseLong(projectid)+" and mspwbsid="+Long.parseLong(taskid));
					TaskTemplateImporter.import4ProjectTaskUp(dbm, templateid, projectid, userid, pTaskid, taskid, 1, "task_template", "task_template_info", "task_template_relation", "");
				}
			}else{
				// 导入template


				TaskTemplateImporter.import4Project(dbm, templateid, projectid, userid, 1, "task_template", "task_template_info", "task_template_relation", "");
				
			}
		}else{
			if(isTask){
				int pTaskid=0;
				if(pos==null || pos.equals("0")){
					// 正常导入
					int selectTaskid=idIsReal?Integer.parseInt(taskid):dbm.executeQueryInt("select taskid from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid="+Long.parseLong(projectid)+" and mspwbsid="+Long.parseLong(taskid));
					pTaskid=selectTaskid;
					TaskTemplateImporter.import4ProjectTask(dbm, templateid, projectid, userid, pTaskid);
				}else if(pos.equals("1")){
					// 导入到某任务的紧后
					pTaskid=dbm.executeQueryInt("select parenttaskid from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid="+Long.parseLong(projectid)+" and mspwbsid="+Long.parseLong(taskid));
					TaskTemplateImporter.import4ProjectTaskDown(dbm, templateid, projectid, userid, pTaskid, taskid);
				}else if(pos.equals("2")){
					// 导入到某任务的紧前
					pTaskid=dbm.executeQueryInt("select parenttaskid from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid="+Long.parseLong(projectid)+" and mspwbsid="+Long.parseLong(taskid));
					TaskTemplateImporter.import4ProjectTaskUp(dbm, templateid, projectid, userid, pTaskid, taskid);
				}


			}else{
				// Imports the whole template into the project, with no parent task.
				TaskTemplateImporter.import4Project(dbm, templateid, projectid, userid);
			}
		}
	}

	private void getProjectInfos(HashMap data, CommandResponse res) throws Exception {
		//从项目中取得所有信息并转为json
		TaskTemplateManager m=new TaskTemplateManager(dbm);
		// projectid must be an Integer object here, or the cast fails.
		String json=m.getProjectInfos((Integer) data.get("projectid"));
		
		HashMap resdata=new HashMap();
		resdata.put("json", json);
		res.setData(resdata);
	}
	
	
	/**
	 * Prefixes "T_" to this node's Id and then recurses into children only when leaf is false. Ids
	 * that already start with "T_" are kept, so "12" becomes "T_12" and "T_12" stays as it is.
	 */
	private void changeId(JSONObject jo){
		String id = jo.getString("Id");
		if(!id.startsWith("T_")){
			jo.put("Id","T_"+id);
		}
		if(jo.getBoolean("leaf")==false){
			JSONArray children = jo.getJSONArray("children");
			for(int i=0;i<children.size();i++){
				changeId(children.getJSONObject(i));
			}
		}
		
	}

	private void newTemplate(HashMap data, CommandResponse res) throws Exception {
		TaskTemplateDAO dao=new TaskTemplateDAO();
		// tt must be a TaskTemplate object that the caller put into the map. After the DAO call
		// the same object is returned under "tt".
		TaskTemplate tt=(TaskTemplate)data.get("tt");
		int userid=Integer.valueOf((String) data.get("userID")).intValue();
		dao.newTemplate(dbm,tt);
		
		HashMap resdata=new HashMap();
		resdata.put("tt", tt);
		res.setData(resdata);
	}

	private void delTemplate(HashMap data, CommandResponse res) {
		TaskTemplateDAO dao=new TaskTemplateDAO();
		// For this action, the key "pid" carries the template id and must be an Integer object.
		int tid=(Integer)data.get("pid");
		dao.delTemplate(dbm,tid);
		
		HashMap resdata=new HashMap();
		// The fixed success string is set whenever the DAO call returns without throwing.
		resdata.put("result", "{\"successfull\":true}");
		res.setData(resdata);
	}

	private void changeTTStat(HashMap data, CommandResponse res) {
		TaskTemplateDAO dao=new TaskTemplateDAO();
		TaskTemplate tt=(TaskTemplate)data.get("tt");
		// The DAO receives the whole bean, so the caller must fill in every field the status
		// change needs.
		dao.changeTTStat(dbm, tt);
		HashMap resdata=new HashMap();
		resdata.put("result", "{\"successfull\":true}");
		res.setData(resdata);
	}

	private void updateTT(HashMap data, CommandResponse res) {
		TaskTemplateDAO dao=new TaskTemplateDAO();
		TaskTemplate tt=(TaskTemplate)data.get("tt");
		// The reply is the same fixed success string, set only if updateTT returns normally.
		dao.updateTT(dbm, tt);
		HashMap resdata=new HashMap();
		resdata.put("result", "{\"successfull\":true}");
		res.setData(resdata);
	}

	private void loadTTs(HashMap data, CommandResponse res) {
		TaskTemplateDAO dao=new TaskTemplateDAO();
		// The DAO's list is returned under "tts" as it comes, with no filtering.
		List tts= dao.loadTTs(dbm);
		HashMap resdata=new HashMap();
		resdata.put("tts", tts);
		res.setData(resdata);
	}

	private void loadSignleTT(HashMap data, CommandResponse res) {
		TaskTemplateDAO dao=new TaskTemplateDAO();
		// As in delTemplate, "pid" holds the template id as an Integer object.
		int pid=(Integer)data.get("pid");
		TaskTemplate tt= dao.loadSignleTT(dbm,pid);
		HashMap resdata=new HashMap();
		resdata.put("tt", tt);
		res.setData(resdata);
	}

}
