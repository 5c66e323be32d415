/*
 * Works out which file-management command to run from the request's type, object and from
 * parameters, sets the matching contract, project, phase or task ID on a TranUtil, and calls that
 * command on "fileManageService". On success, it copies the request identifiers back as attributes
 * and sets a displayFlag. That flag comes from a task's in-charge person, from the
 * contract-project case, or from the response. Errors and failed calls forward to "error".
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetDisplayFlagAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo user = (UserInfo) session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		
		// A missing wbsObjectID is exposed to the page as "" rather than null.
		String wbsObjectID = request.getParameter("wbsObjectID");
		if(wbsObjectID == null){
			wbsObjectID = "";
		}
		request.setAttribute("wbsObjectID", wbsObjectID);
		
		String projectID = request.getParameter("projectID");
		String object = request.getParameter("object");
		String type = request.getParameter("type");
		String detailobjectid = request.getParameter("detailobjectid");
		String flag = request.getParameter("flag");
		String from = request.getParameter("from"); // 用于我的工作任务文档管理
		if(flag == null){
			flag = "";
		}
		if(from == null){
			from = "";
		}

		// A missing or empty detailobjectid becomes "0". Where it is parsed as a phase or task ID,
		// that gives ID 0.
		if (detailobjectid == null || detailobjectid.equals("")) {
			detailobjectid = "0";
		}
		String actionname = "";
		// The "type" parameter is required, since equals is called on it directly. projectID must
		// parse as an int wherever an ID is set, and a NumberFormatException is not caught.
		if (type.equals("2")) {
			tran.setContractId(Integer.parseInt(projectID));
			if(flag != null && flag.equals("project")){
				actionname = "getContract1";
			}else{
				actionname = "getContract";
			}
		} else if (type.equals("1")) {
//			对象类型为阶段任务的
			if (object.equals("10")) {
				tran.setProjectId(Integer.parseInt(projectID));
				tran.setPhaseId(Integer.parseInt(detailobjectid));
				actionname = "getPhase";
			} else if (object.equals("11")){// 任务
				// A task opened from "mywork" sets no project or task ID on TranUtil, and flag is
				// replaced with "mywork".
				if(!from.equals("mywork")){
					tran.setProjectId(Integer.parseInt(projectID));
					tran.setTaskId(Integer.parseInt(detailobjectid));
					actionname = "getTask";
				}else{ //从我的工作进入的任务
					flag = "mywork";
					actionname = "getMyTask";
				}
				
			} else {
				tran.setProjectId(Integer.parseInt(projectID));
				actionname = "getprojectfile";// 项目
			}
		} else {
			// Any type other than "1" or "2" uses "getmode" and sets no IDs.
			actionname = "getmode";
		}

		HashMap paramValues = new HashMap();
		paramValues.put("object", object);
		paramValues.put("projectID", projectID);
		paramValues.put("detailobjectid", detailobjectid);
		paramValues.put("from", from);
		request.getParameter("fromType");
		String channel = request.getParameter("channel");
		if(channel == null){
			channel = "";
		}
		paramValues.put("channel",channel);
		String flowid = request.getParameter("flowid");
		String stepid = request.getParameter("stepid");
		paramValues.put("stepid", stepid);
		paramValues.put("flowid", flowid);
		// Every call sends the same fixed domainID, whatever the type or object.
		paramValues.put("domainID", "70102");
		request.setAttribute("flowid", flowid);
		request.setAttribute("stepid", stepid);
		request.setAttribute("channel", channel);
		
		try {
			Object o = null;
			CommandResponse res = tran.doProcess(paramValues, actionname, "fileManageService", user);
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				if (res.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
					return mapping.findForward("error");
				} else {
					if (res.getIsException() == true) {
						request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
						return mapping.findForward("error");
					} else {
						request.setAttribute("projectID", projectID);
						request.setAttribute("object", object);
						// Type "2" is exposed to the page as "9". Other types pass through
						// unchanged.
						request.setAttribute("type", type.equals("2") ? "9" : type);
						request.setAttribute("detailobjectid", detailobjectid);
						request.setAttribute("flag", flag);
						//从我的工作进入的任务，按负责人是否为当前用户设置显示标志
					    if("11".equals(object) && from.equals("mywork")){
						    String personID = (String)res.getData().get("inchargepersonID");
					    	if(personID.equals(user.getUserID())){
					    		request.setAttribute("displayFlag", "2");
					    	}else{
					    		request.setAttribute("displayFlag", "1");
					    	}
					    }else if(flag!= null && flag.equals("project") && type.equals("2")){
					    	request.setAttribute("displayFlag", "1");
					    }else{
						    request.setAttribute("displayFlag",  String.valueOf(res.getDisplayFlag()));
					    }
						if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) {
							request.setAttribute("successMessage", res.getRetMsg());
						}
						// This session attribute is cleared only on the success path. Error
						// forwards leave it in place.
						session.removeAttribute("characList_by_searchProject");
						return mapping.findForward("success");
					}
				}
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
