/*
 * Handles commands that turn a related entity instance into a project task. getWorkItemProjectName
 * builds default task fields for a form: name, plan dates, workload, project id and project name.
 * addTask creates the task with its assignees through TaskManager and then records the link
 * between the new task and the source item. getPersonid and insertPerson read and add project
 * members. Each branch puts its result under a fixed key in a new map set as the response data,
 * and any exception inside the try block is returned as an exception response instead of being
 * thrown.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DoEntityFieldMapping;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.DocTask;
import com.galnevia.process.mywork.dao.EntityRelationNewTaskDAO;
import com.galnevia.process.mywork.dao.WorkItemDAO;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.wbs.task.TaskManager;
import com.galnevia.process.wbs.task.vo.TkAssignmentVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EntityRelationNewTaskService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(
			EntityRelationNewTaskService.class.getName());

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galnevia.business.service.AbstractService#service(com.galnevia.command.Command)
	 */
	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = ((CommandRequest) command);
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		// The user id is parsed before the try block, so a non-numeric id throws
		// NumberFormatException to the caller instead of becoming an error response.
		int userID = Integer.parseInt(request.getUserInfo().getUserID());
		HashMap errorData = new HashMap();
		// 得到所有请求数据
		HashMap<Object, Object> data = request.getData();
		DoEntityFieldMapping doEFM=null;
		try {
			if ("getWorkItemProjectName".equals(actionName)) {

				// These defaults are kept when the object is not a work item or workItemID is null
				// or empty; they seed the projectid and projectname entries of the field map
				// below.
				String projectid = "0";
				String projectname = "";
				String objectID = (String) data.get("objectID");
				String workItemID =  (String) data.get("workItemID");
				Hashtable<String, String> keyValue = null;
				// objectID must be present and numeric; a null or non-numeric value makes
				// Integer.parseInt throw, which is reported through the catch block.
				if (EntityUtils.isWorkitemObject(Integer.parseInt(objectID))// 当前实体是工作项实体
						&& workItemID!= null && !workItemID.equals("")) {
					keyValue = (new EntityRelationNewTaskDAO(dbm))
							.getWorkItemProjectName(objectID, workItemID);
					// A missing projectid or projectname entry in the DAO result falls back to the
					// same defaults as above.
					projectid = (String) keyValue.get("projectid") == null ? "0"
							: (String) keyValue.get("projectid");
					projectname = (String) keyValue.get("projectname") == null ? ""
							: (String) keyValue.get("projectname");
				}
				
				doEFM = new DoEntityFieldMapping();
				// entityid, relationid and isMainEntity must all be present; toString on a missing
				// key throws NullPointerException, reported through the catch block.
				String objectid = data.get("entityid").toString();
				String informationidentifyid = data.get("relationid").toString();
				String isMainEntity = data.get("isMainEntity").toString();
				//取得实体映射关系字段值，默认值为""
				Map fieldValueMap = new HashMap();
				fieldValueMap.put("taskname", "");
				fieldValueMap.put("planstartdate", "");
				fieldValueMap.put("planenddate", "");
				fieldValueMap.put("planworkload", "");
				fieldValueMap.put("projectid", projectid);
				fieldValueMap.put("projectname", projectname);
				// fieldValueMap is passed in here and then returned as taskInfo, so whatever this
				// call writes into it reaches the client, and keys it leaves alone keep the
				// defaults set above.
				doEFM.getEntityFieldMappingMap(fieldValueMap, dbm, objectid, 
						objectID, informationidentifyid, workItemID, isMainEntity);
				
				HashMap retData = new HashMap();
				
				retData.put("taskInfo", fieldValueMap);
				response.setData(retData);

			} else if ("addTask".equals(actionName)) {
				String relationid = (String)data.get("relationid");//关系标识
				String objectID = (String) data.get("objectID");
				String workItemID = (String) data.get("workItemID");
				String projectid = (String) data.get("projectid");
				String taskname =  (String) data.get("taskname");
				String startDate =  (String) data.get("startDate");
				String endDate =  (String) data.get("endDate");
				String workTime = (String) data.get("workTime");
				// taskfId falls back to "0" when absent or empty, so Long.parseLong below always
				// gets digits for those cases; for example "" becomes "0".
				String taskfId = "0";
				if(data.get("taskfId")!=null){
					taskfId = (String)data.get("taskfId");
				}
				if(taskfId.length()==0)taskfId = "0";
				String picidlist;
				List<TkAssignmentVO> tkAssVOList = new ArrayList<TkAssignmentVO>();
				// inchargepersonid and assignmentpercent are parallel comma lists: "12,15" with
				// "60,40" gives userid 12 at loadrate 0.6 and userid 15 at loadrate 0.4. A shorter
				// percent list throws ArrayIndexOutOfBoundsException, which becomes an error
				// response.
				if(data.get("inchargepersonid")!=null){
					picidlist = (String) data.get("inchargepersonid");
					if (picidlist.length() > 0) {
						String[] picid = picidlist.split(",");
						String[] inchargepercent = ((String) data.get("assignmentpercent")).split(",");
						TkAssignmentVO tkAssignmentVO = null;
						for (int i = 0; i < picid.length; i++) {
							tkAssignmentVO = new TkAssignmentVO();
							tkAssignmentVO.userid = Integer.parseInt(picid[i]);
							tkAssignmentVO.loadrate = Double.parseDouble(inchargepercent[i]) / 100;
							tkAssVOList.add(tkAssignmentVO);
						}
					}
					
				}
				// projectid and workTime must be numeric strings; the returned taskid is the value
				// stored in the relation link and sent back to the client.
				int taskid = new TaskManager(dbm).addTaskInfo(Integer.parseInt(projectid), taskname, userID, startDate, endDate, Double.parseDouble(workTime), Long.parseLong(taskfId), tkAssVOList);
				
				//记录关系信息，保存任务与IR的对应关系
				EntityRelationManageDAO entityRelationManageDAO = new EntityRelationManageDAO();
				// This runs only after addTaskInfo returns, because the new taskid is what gets
				// attached to the relation and work item.
				entityRelationManageDAO.attachIRs(dbm, Integer.parseInt(relationid), Integer.parseInt(objectID), Integer.parseInt(workItemID), String.valueOf(taskid));
				//对象为41时批量执行DocTask生成的语句
				if(objectID.equals("41")){
					// When objectID is 41, DocTask.addnm returns statements that run together in
					// one batch; a null result means nothing is executed.
					List sqls = new DocTask(dbm).addnm(workItemID, "" + taskid, relationid);
					if(sqls != null){
						dbm.executeBatch(sqls);
					}
				}
				HashMap retData = new HashMap();
				retData.put("taskid", taskid);
				response.setData(retData);
			} else if ("getPersonid".equals(actionName)) { // 得到项目成员的id
				String projectidstr = (String) data.get("projectid");
				List list = (new WorkItemDAO(dbm))
						.getPjassignment(dbm, projectidstr);
				HashMap retData = new HashMap();
				retData.put("pjassList", list);
				response.setData(retData);
			} else if ("insertPerson".equals(actionName)) { // 插入项目成员
				String projectidstr = (String) data.get("projectid");
				String useridstr = (String) data.get("userid");
				// The int returned by insertPjassignment is sent back boxed under the key "i".
				int i = (new WorkItemDAO(dbm)).insertPjassignment(dbm,
						projectidstr, useridstr);
				HashMap retData = new HashMap();
				retData.put("i", Integer.valueOf(i));
				response.setData(retData);
			}

		} catch (Exception e) {
			// The exception object itself goes under errorMsg, and its message is used as both the
			// error code and the return message.
			e.printStackTrace();
			errorData.put("errorMsg", e);
			response.setData(errorData);
			response.setIsException(true);
			response.setErrorCode(e.getMessage());
			response.setRetMsg(e.getMessage());
		}
		return response;
	}
}
