/*
 * Loads one meeting communication record for a project and passes it to the view. The request
 * parameters are read, and a map holding projectID and commID goes to TranUtil.doProcess under the
 * command getMeetCommInfo, with the service name chosen from commType. Three cases lead to the
 * error forward with an errorMessage attribute: a response that is null, a response flagged as
 * failed or as an exception, and a thrown CommandException. Otherwise the record, the name list,
 * the file list and the incoming parameters are stored as request attributes for the success
 * forward.
 */
package com.galnevia.web.action.wbs.communicate;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.communicate.vo.MeetCommPlanVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetCommMeetInfoAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo loginInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		
		String meetOrg = request.getParameter("meetOrg");
		String projectID = request.getParameter("projectID");
		// projectID must be a decimal integer, or parseInt throws NumberFormatException, which the
		// catch below does not handle; the map still receives the original String.
		tranUtil.setProjectId(Integer.parseInt(projectID));
		String commType = request.getParameter("commType");
		String commID = request.getParameter("commID");
		String isNote = request.getParameter("isNote");
		String relateCommID = request.getParameter("relateCommID");
		String absent = request.getParameter("absent");
		String newCommID = request.getParameter("newCommID");
		
		HashMap hashmap = new HashMap();	
	
		hashmap.put("projectID", projectID);
		hashmap.put("commID",commID);
		String service = "";
		// commType must not be null. Only "0" selects the plan service; any other value, such as
		// "1" or an empty string, selects the note service.
		if(commType.equals("0"))
			service = "communicateService_plan";
		else
			service = "communicateService_note";
		
		try {
			CommandResponse response1 = tranUtil.doProcess(hashmap,
					"getMeetCommInfo", service, loginInfo);
			// The checks run in the order null, failure flag, exception flag, so a response with
			// both flags set reports the failure message.
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (response1.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response1.getRetMsg());
				return mapping.findForward("error");
			}
			if (response1.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response1.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("displayFlag", String.valueOf(response1.getDisplayFlag()));
			MeetCommPlanVO commInfo = (MeetCommPlanVO) response1.getData().get("commInfo");			
			List nameList = (List)response1.getData().get("nameList");
			request.setAttribute("commInfo", commInfo);
			request.setAttribute("nameList", nameList);
		    //得到文件列表中的数据
			List fileList = (List)response1.getData().get("filelist");
			HashMap retMap = new HashMap();
			// Any non-null relateCommID, even an empty string, replaces the file list with a new
			// empty list. Only when the parameter is absent does the service's "filelist" entry
			// reach the view, under the key fileInfoList.
			if (relateCommID==null)
				retMap.put("fileInfoList", fileList);
			else
				retMap.put("fileInfoList", new ArrayList());
			request.setAttribute("retMap", retMap);
			request.setAttribute("projectID", projectID);
			request.setAttribute("commType", commType);
			request.setAttribute("commID", commID);
			request.setAttribute("isNote", isNote);
			request.setAttribute("absent", absent);
			request.setAttribute("relateCommID", relateCommID);
			request.setAttribute("newCommID", newCommID);
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
