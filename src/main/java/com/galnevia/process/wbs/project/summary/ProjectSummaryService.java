/*
 * Dispatches project-summary commands by action name to DAO calls and packs each result into a
 * HashMap set as the response data. getSummary gathers the summary VO, messages, an access list,
 * user names, the project name and the shortcut lists. saveIndicator writes indicators and then
 * falls into the getIndicator branch, which reloads them. The other actions read or update one
 * item each, and any exception inside the try becomes a failed response carrying its message.
 */
package com.galnevia.process.wbs.project.summary;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.shortcut.vo.PjGuideVO;
import com.galnevia.process.wbs.mutualMessage.dao.MutualMessageDAO;
import com.galnevia.process.wbs.project.dao.ProjectProcessDAO;
import com.galnevia.process.wbs.project.summary.dao.ProjectSumaryDAO;
import com.galnevia.process.wbs.project.summary.vo.ProjectSummaryVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no request state beyond the logger; the dbm connection handed to every DAO is inherited
 * from AbstractService.
 */
public class ProjectSummaryService extends AbstractService {

	private ILogger log = LoggerManager.getInstance().create(ProjectSummaryService.class.getName());

	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();

		String actionName = request.getActionName();
		HashMap data = request.getData();
		// Parsed before the try block, so a non-numeric user ID propagates as a
		// NumberFormatException rather than becoming a failed response.
		int uID = Integer.parseInt(request.getUserInfo().getUserID());
		ProjectSumaryDAO pdao = new ProjectSumaryDAO(dbm);
		// Set only after a successful save, so the getIndicator branch keeps the save message
		// instead of overwriting it.
		boolean flag = false;
		try {
			if (actionName.equals("getSummary")) {
				// Requires projectID as a numeric String; a NumberFormatException or
				// ClassCastException here is caught below and returned as a failure.
				int projectID = Integer.parseInt((String) data.get("projectID"));
				int indicatormode=pdao.getIndicatormode(projectID);
				String typeID = (String) data.get("typeID");				
				// 封装项目信息
				ProjectSummaryVO vo = pdao.getSummary(projectID, typeID, uID);
				
				// 封装信息列表
				if (typeID.equals("1")) {
					MutualMessageDAO mmDAO = new MutualMessageDAO();
					List msglist = mmDAO.searchMsgList(dbm, String.valueOf(projectID),request.getUserInfo().getUserID());// 我接收参与人的沟通信息
					vo.setMsglist(msglist);
				}
				// 获取权限列表
				ProjectProcessDAO daop = new ProjectProcessDAO();
				ArrayList accessList = null;
				// typeID maps to an access code: 0 to 3, 1 to 4, 3 to 9, 4 to 10; any other value,
				// such as 2, leaves accessList null in the response.
				if (Integer.parseInt(typeID) == 0) {
					accessList = daop.initProjectAccess2(dbm, 3);
				} else if (Integer.parseInt(typeID) == 1) {
					accessList = daop.initProjectAccess2(dbm, 4);
				} else if (Integer.parseInt(typeID) == 3) {
					accessList = daop.initProjectAccess2(dbm, 9);
				} else if (Integer.parseInt(typeID) == 4) {
					accessList = daop.initProjectAccess2(dbm, 10);
				}
					
				HashMap accessStr = new HashMap();
				accessStr = pdao.getUserName(dbm, projectID);
				
				String projectName = dbm.executeQueryString(
						"select projectname from pj_baseinfo where projectid=" + projectID);

				// 封装pjguide信息
				ArrayList ShortcutList = pdao.getShortcutList(dbm, projectID, Integer.parseInt(typeID), uID);
                ArrayList ShortcutList0 = new ArrayList();  //项目组管理
                ArrayList ShortcutList1 = new ArrayList();  //我的项目导航
                // Shortcuts with shortcuttype 0 go to list0 and every other type goes to list1,
                // preserving the DAO's order within each list.
                for(int i=0; i< ShortcutList.size(); i++){
                  PjGuideVO vo0 = (PjGuideVO)ShortcutList.get(i);
                  if(vo0.getShortcuttype() == 0){
                    ShortcutList0.add(vo0);  
                  }else{
                    ShortcutList1.add(vo0);
                  }
                  
                }


				// 封装返回值
				HashMap hm = new HashMap();
				hm.put("vo", vo);
				hm.put("userName", accessStr);
				hm.put("projectName", projectName);
				hm.put("accessList", accessList);
				hm.put("list0", ShortcutList0);
                hm.put("list1", ShortcutList1);
				hm.put("typeID", typeID);
				// indicatormode is stored as a String, matching how the getIndicator branch
				// returns it.
				hm.put("indicatormode", Integer.toString(indicatormode));
				response.setData(hm);
				response.setRetMsg("成功查询");
				return response;
			}else if(actionName.equals("getMsgList")){
				  // Uses toString rather than a String cast, so any non-null projectID object is
				  // accepted here.
				  String projectID=data.get("projectID").toString();
				  MutualMessageDAO mmDAO=new MutualMessageDAO();
				  List msgList=mmDAO.searchMsgList(dbm, projectID, request.getUserInfo().getUserID());
				  HashMap map=new HashMap();
				  map.put("msgList", msgList);
				  response.setData(map);
				  // The message reports the count, e.g. five messages give the success text
				  // followed by 5.
				  response.setRetMsg("成功查询"+msgList.size()+"条记录");
			}else if (actionName.equals("saveIndicator")) {
				int projectID = Integer.parseInt((String) data.get("projectID"));
				ProjectSummaryVO vo = (ProjectSummaryVO) data.get("vo");
				vo.setProjectId(projectID);
				int row = pdao.saveIndicator(projectID, vo);
				HashMap hm = new HashMap();
				hm.put("vo", vo);
				// A row count of zero means nothing was saved.
				if (row > 0) {
					flag = true;
					response.setRetMsg("成功保存");
					// Renaming the action lets the separate if below run, so a successful save
					// returns freshly reloaded indicators.
					actionName = "getIndicator"; // 跳出if循环 执行getIndicator分支
				} else {
					response.setFailFlag(true);
					response.setRetMsg("更新失败");
					// The failure path returns the submitted vo without reloading.
					response.setData(hm);
					return response;
				}
			}
			// A plain if rather than else-if, so it runs both for direct getIndicator requests and
			// after a successful save.
			if (actionName.equals("getIndicator")) {

				int projectID = Integer.parseInt((String) data.get("projectID"));
				int indicatormode=pdao.getIndicatormode(projectID);
				ProjectSummaryVO vo = new ProjectSummaryVO();
				vo.setProjectId(projectID);
				// 获取项目基本情况
				pdao.getPjInfo(projectID, vo);
				// 获取项目指标信息
				pdao.getPjIndicator(projectID, vo);

				HashMap hm = new HashMap();
				hm.put("vo", vo);
				hm.put("indicatormode", Integer.toString(indicatormode));
				// typeID comes from the database here, not from the request.
				hm.put("typeID", Integer.toString(pdao.getTypeID(projectID)));
				response.setData(hm);
				if (flag == false) {
					response.setRetMsg("成功查询");
				}
				return response;
			}else if(actionName.equals("getSummaryDescription")){
				String projectID=(String)data.get("projectID");
				String type=(String)data.get("type");
				String description=pdao.getSummaryDescription(Integer.parseInt(projectID), type);
				HashMap hm = new HashMap();
				hm.put("html", description);
				response.setData(hm);
				response.setRetMsg("成功查询");
			}else if(actionName.equals("updateProjectIndicator")){
				// This action reads the lowercase key projectid and passes all values to the DAO
				// as unparsed Strings.
				String projectid = (String)data.get("projectid");
				String sorttype = (String)data.get("sorttype");
				String variance = (String)data.get("variance");
				String indicatortype = (String)data.get("indicator");
				String description = (String)data.get("description");
				pdao.updateprojectIndicator(dbm,projectid,sorttype,variance, indicatortype,description);
				response.setData(new HashMap());
				response.setRetMsg("保存成功");
			}

			// An unrecognised action reaches here and returns a response with no data or message
			// set.
			return response;
		} catch (Exception e) {
			// The exception is logged with its stack trace before its message is copied into the
			// response.
			log.error("[" + e + "]", e);
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
			return response;
		}
	}

}
