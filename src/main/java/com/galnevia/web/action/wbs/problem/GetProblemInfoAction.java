/*
 * Loads one problem record for display. It first resolves the project id, the problem id, the
 * source type and the workflow flow and step ids. When a step is given, ChangeBaseInfoButton
 * supplies the step list and a component id. These values and variType go in a map to
 * "problemService", with the method name chosen by fromType. The service data is merged into the
 * same map, and a new record (id "0") is prefilled with the current user and today's date. Many
 * map entries are then copied to request attributes for the "success" view.
 */
package com.galnevia.web.action.wbs.problem;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.problem.vo.ProblemVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.workflow.ChangeBaseInfoButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class GetProblemInfoAction extends Action {

	public GetProblemInfoAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		// A missing parameter defaults to "0", and the literal text "null" is also mapped to "0".
		String projectId = RequestUtils.getStringParameter(request, "projectID","0");
		if(projectId.equals("null")){
			projectId="0";
		}
		String type = request.getParameter("typeID");
		tranUtil.setProjectId(Integer.parseInt(projectId));
		String problemId = request.getParameter("problemID");

		// A problemID parameter of "0" or "null" falls back to a request attribute of that name.
		// If that attribute is absent, the id ends as "0", which marks a new record.
		if (problemId == null || problemId.equals("0")||problemId.equals("null")) {
			problemId = (String) request.getAttribute("problemID");
		}
		if (problemId == null || problemId.equals("null")){
			problemId = "0";
		}

		String fromType = request.getParameter("fromType");
		// The default "request" selects the method getProblemInforequest below.
		if (fromType == null) {
			fromType = "request";
		}
		String flowid, stepid;
		flowid = request.getParameter("flowid");
		stepid = request.getParameter("stepid");
		// Without flowid, stepid is forced to "0" even when given, which skips the workflow
		// lookup.
		if (flowid == null) {
			flowid = "0";
			stepid = "0";
		}
		List steplist = new ArrayList();
		ChangeBaseInfoButton Cbib = new ChangeBaseInfoButton();
		int componenlID = 0;
		// componentid() is read from the same ChangeBaseInfoButton only after searchWorkFlowStep
		// has run.
		if (stepid != null && !stepid.equals("0")) {
			Vector vect = new Vector();
			vect.add(stepid);
			steplist = Cbib.searchWorkFlowStep(userInfo.getUserID(), flowid,
					vect);
			componenlID = Cbib.componentid();
		}
		request.setAttribute("steplist", steplist);
		// The component id is stored as a string, "0" when no step was looked up.
		request.setAttribute("componentid", componenlID + "");

		HashMap map = new HashMap();
		map.put("problemID", problemId);
		map.put("stepid", stepid);
		map.put("flowid", flowid);

		map.put("projectID", projectId);
		String variType=RequestUtils.getStringParameter(request, "variType","0");
		map.put("variType",variType);
		
		map.put("fromType", fromType);
		String methodName = "getProblemInfo";
		if(fromType.equals("request")){ 		
			methodName="getProblemInforequest";			
		}

		try{
		  tranUtil.setProjectId(Integer.parseInt(projectId));
	  	  CommandResponse response1 = tranUtil.doProcess(map, methodName,
				"problemService", userInfo);
	      if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
	      } else if (response1.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response1.getRetMsg());
				return mapping.findForward("error");
	      } else if (response1.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response1.getRetMsg());
				return mapping.findForward("error");
	      }
	      request.setAttribute("displayFlag",String.valueOf(response1.getDisplayFlag()));
	      // Service data is merged over the request map, so returned keys such as variType or
	      // projectID replace the values put above.
	      map.putAll(response1.getData()); 

	      ProblemVO problemInfo = (ProblemVO) map.get("problemInfo");
	      // For a new record the identifier is the session user, whose id must parse as an int,
	      // and the date uses yyyy-MM-dd, e.g. "2024-03-09".
	      if (problemId.equals("0")) {		
	  	    problemInfo.setIdentifyPerson(Integer.parseInt(userInfo.getUserID()));
		    problemInfo.setIdentifyPersonName(userInfo.getUserName());
		    DateUtil du = new DateUtil();
		    problemInfo.setIdentifyDate(du.getDateTime("yyyy-MM-dd",
				new Date()));
		  }

		  String responseStr = "success";
	      request.setAttribute("typeID", type);
		  request.setAttribute("projectID", projectId);
		  request.setAttribute("problemInfo", problemInfo);
		  request.setAttribute("fromType", fromType);
	      request.setAttribute("addnewid", map.get("addnewid"));
	      request.setAttribute("type", (String) map.get("type"));
	      // A successMessage already on the request is kept; only otherwise is the service message
	      // used.
	      request.setAttribute("successMessage", request.getAttribute("successMessage")!=null?request.getAttribute("successMessage"):response1.getRetMsg());
	      request.setAttribute("traitList", (ArrayList) map.get("traitList"));
	      request.setAttribute("varilist", map.get("varilist"));
	      request.setAttribute("statlist", map.get("statlist"));
	      request.setAttribute("typelist", map.get("typelist"));
	      request.setAttribute("variType",variType);
	      request.setAttribute("fileInfoList",map.get("fileInfoList"));
	      request.setAttribute("demandAccess",map.get("demandAccess"));
	      request.setAttribute("domainHM",map.get("domainHM"));
	      // This second variType setting replaces the one above with the map value, which may come
	      // from the service data.
	      request.setAttribute("variType",map.get("variType"));
	      request.setAttribute("demandDealer",map.get("demandDealer"));


    	  return mapping.findForward(responseStr);

		}catch(CommandException ce){
			// A CommandException forwards to "error" with its message appended.
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
	     }
	}
}
