/*
 * Builds a project record from the request and submits it to the "addProjectProperty" operation of
 * "projectProcessService" through TranUtil, along with stakeholder role assignments and extended
 * attribute values. A ProjectVO, a list of ProjectAccessVO and a list of TeamCharacVO go into one
 * map under "project", "accessList" and "projectCharacList". That map is wrapped under
 * "projectValue" next to the raw "from" parameter. A date parse failure, a null response, a fail
 * flag, an exception flag or a CommandException each lead to the "error" forward with an
 * "errorMessage" attribute. Otherwise success attributes are set and "success" is returned.
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.wbs.project.vo.ProjectAccessVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Keeps no instance fields, so all per-request data lives in locals inside execute.
 */
public class AddProjectInfoAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {

		// The session must hold a UserInfo under "userInfo"; its user ID string is parsed to an
		// int for every modify-person field set below.
		UserInfo user = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil t = new TranUtil();
		// projectID, typeID and changeID are later passed to Integer.parseInt, so they must be
		// present and numeric.
		String projectID = request.getParameter("projectID");
		String typeID = request.getParameter("typeID");
		String from = request.getParameter("from");
		String changeID = request.getParameter("changeID");
		//is ms project item
		String isopItem = request.getParameter("isopItem");
		//没有传过来时设为0
		if(isopItem == null || isopItem.equals("null")){
			// Defaulting to "0" here lets the parseInt below succeed when the parameter is missing
			// or arrives as the literal text "null".
			isopItem = "0";
		}
		HashMap projectMap = new HashMap();
		HashMap containerMap = new HashMap();
		ProjectVO project = new ProjectVO();
		project.projectid = Integer.parseInt(projectID);
		project.type = Integer.parseInt(typeID);
		project.isopitem = Integer.parseInt(isopItem);
		project.projectname = request.getParameter("projectName");
		project.projectcode = request.getParameter("projectCode");
		project.description = request.getParameter("description");
		// typeID picks which field groups are read: type "0" reads the status fields only, type
		// "3" reads the mode fields only, and any other type reads both.
		if(!typeID.equals("3")){
			// projectstatusid is filled from the "projectType" parameter and currentstatus from
			// "projectStatusID".
			project.projectstatusid = Integer.parseInt(request.getParameter("projectType"));
			project.currentstatus = Integer.parseInt(request.getParameter("projectStatusID"));
		}
		if(!typeID.equals("0")){
			project.effortmode=Integer.parseInt(request.getParameter("effortMode"));
			project.timesheetmode=Integer.parseInt(request.getParameter("timesheetmode"));
			project.taskmode = Integer.parseInt(request.getParameter("taskMode"));
			// A missing pptype or tracktype parameter is replaced by "0" before parsing.
			project.pptype=Integer.parseInt(request.getParameter("pptype")==null?"0":request.getParameter("pptype"));
			project.tracktype=Integer.parseInt(request.getParameter("tracktype")==null?"0":request.getParameter("tracktype"));
		}
		// A missing or empty priorityTypeID gives 0.
		if(request.getParameter("priorityTypeID") != null && !request.getParameter("priorityTypeID").equals("")){
			project.prioritytypeid=Integer.parseInt(request.getParameter("priorityTypeID"));
		}else{
			project.prioritytypeid=0;
		}
		project.remark = request.getParameter("remark");
		project.departmentid = Integer.parseInt(request.getParameter("departmentID"));
		project.parentprojectid = Integer.parseInt(request.getParameter("parentProjectID"));
		DateUtil dateUtil = new DateUtil();
		try {
	        // Date parameters hold only a day, so " 00:00:00" is appended to give
	        // convertStringToDate a full date-time at midnight. The required dates are always
	        // converted. Plan and actual dates are left unset when their parameter is an empty
	        // string.
	        project.requirestartdate = DateUtil.convertStringToDate(request.getParameter("requireStartDate") + " 00:00:00");
	        project.requireenddate = DateUtil.convertStringToDate(request.getParameter("requireEndDate") + " 00:00:00");
	        if(!request.getParameter("planStartDate").equals(""))
				project.planstartdate = DateUtil.convertStringToDate(request.getParameter("planStartDate") + " 00:00:00");
	        if(!request.getParameter("planEndDate").equals(""))
	        	project.planenddate = DateUtil.convertStringToDate(request.getParameter("planEndDate") + " 00:00:00");
			if(!request.getParameter("actualStartDate").equals(""))
				project.actualstartdate = DateUtil.convertStringToDate(request.getParameter("actualStartDate") + " 00:00:00");
			if(!request.getParameter("actualEndDate").equals(""))
				project.actualenddate = DateUtil.convertStringToDate(request.getParameter("actualEndDate") + " 00:00:00");
        } catch (ParseException e) {
        	// A ParseException ends the action here, before anything is sent to the service.
        	request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
        	return mapping.findForward("error");
        }
        // startYear stays unset when its parameter is empty.
        if(!request.getParameter("startYear").equals(""))
        	project.startyear = Integer.parseInt(request.getParameter("startYear"));
		project.modifyperson = Integer.parseInt(user.getUserID());
		project.sequencekey = request.getParameter("sequenceKey");
		// "change" maps to original 2 and "maintain" to 1; any other value must be numeric and is
		// stored as is, e.g. from="3" gives original 3.
		if(from.equals("change")){
			project.original = 2;
		}else if(from.equals("maintain")){
			project.original = 1;
		}else{
			project.original = Integer.parseInt(from);
		}
		project.originalid = Integer.parseInt(changeID);
		projectMap.put("project", project);//项目基本信息
		//项目干系人信息
		List projectAccess = new ArrayList();
		// Each roleID names its assigned user in a parameter "userID" plus that ID, e.g. roleID
		// "5" reads "userID5". Roles whose user value is empty or "0" get no access entry. Every
		// entry gets access type 1.
		String[] roleID = request.getParameterValues("roleID");
		ProjectAccessVO projectAccessVO = null;
		if (roleID != null) {
			for (int j = 0; j < roleID.length; j++) {
				if(!request.getParameter("userID"+roleID[j]).equals("") && !request.getParameter("userID"+roleID[j]).equals("0")){
					projectAccessVO = new ProjectAccessVO();
					projectAccessVO.setRoleID(Integer.parseInt(roleID[j]));
					projectAccessVO.setUserID(Integer.parseInt(request.getParameter("userID"+roleID[j])));
					projectAccessVO.setAccessType(1);
					projectAccessVO.setModifyPerson(Integer.parseInt(user.getUserID()));
					projectAccess.add(projectAccessVO);
				}
			}
		}
		projectMap.put("accessList", projectAccess);
		//项目扩展属性
		Enumeration enu =request.getParameterNames();
		List projectCharac = new ArrayList();
		while (enu.hasMoreElements()) {
			String EnumParameter=(String) enu.nextElement();//得到下一个元素
			String[] value = EnumParameter.split("_");
			if(value[0].equals("charac")){
				TeamCharacVO characVO = new TeamCharacVO();
				characVO.setCharacID(Integer.parseInt(value[2]));
				characVO.setModifyPerson(Integer.parseInt(user.getUserID()));
				if(value[1].equals("S") || value[1].equals("T")){
					characVO.setStringValue(request.getParameter(EnumParameter));
				}else if(value[1].equals("I")){
					if(request.getParameter(EnumParameter) != null && !request.getParameter(EnumParameter).equals("")){
						characVO.setIntValue(Integer.parseInt(request.getParameter(EnumParameter)));
					}else{
						characVO.setIntValue(0);
					}
				}else if(value[1].equals("D")){
					characVO.setDateTimeValue(request.getParameter(EnumParameter));
				}else if(value[1].equals("L")){
					String ID = "";
					String[] IDCheck = request.getParameterValues(EnumParameter);
					// Multi-valued parameters are joined with "_", e.g. values "3", "9", "12" give
					// "3_9_12".
					for(int a = 0; a<IDCheck.length; a++){
						if(ID.equals("")){
							ID = IDCheck[a];
						}else{
							ID = ID + "_" + IDCheck[a];
						}
					}
					characVO.setCharacValueID(ID);
				}else if(value[1].equals("C")){
					String ID = "";
					String[] IDCheck = request.getParameterValues(EnumParameter);
					for(int a = 0; a<IDCheck.length; a++){
						if(ID.equals("")){
							ID = IDCheck[a];
						}else{
							ID = ID + "_" + IDCheck[a];
						}
					}
					characVO.setCharacValueID(ID);
				}
				projectCharac.add(characVO);
			}
		}
		
		projectMap.put("projectCharacList", projectCharac);
		// The service receives the project data under "projectValue" and the untouched "from"
		// string under "from".
		containerMap.put("projectValue", projectMap);
		containerMap.put("from", from);
		String retMessage = "";
		String functionName = "addProjectProperty";
		try {
			CommandResponse response1 = t.doProcess(containerMap, functionName,"projectProcessService", user);
			// Checked in order: no response, then fail flag, then exception flag; only a response
			// passing all three counts as success.
			if (response1 == null) {
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			} else if (response1.getFailFlag()) {
				request.setAttribute("errorMessage","调用错误信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}else if (response1.getIsException()) {
				request.setAttribute("errorMessage","调用异常信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			} else {
				request.setAttribute("successMessage", response1.getRetMsg());
				request.setAttribute("name", request.getParameter("projectName"));
				// Only typeID "1" is passed through to the success page; every other type is
				// reported as "2". "add" is set to "0".
				if(typeID.equals("1")){
					request.setAttribute("typeID", typeID);
				}else{
					request.setAttribute("typeID", "2");
				}
				request.setAttribute("add", "0");
			}	
		} catch (CommandException e) {
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
