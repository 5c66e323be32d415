/*
 * Loads a single problem through the same getProblemInfo command as GetProblemTsInfoAction and
 * fills the same request attributes for display. Unlike that action, it ignores any flowid in the
 * request: flowid and stepid are always sent as "0". As there, a problem id of "0" is treated as
 * new, and the returned ProblemVO gets the current user and today's date as identifier and
 * identification date.
 */
package com.galnevia.web.action.wbs.problem;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.problem.vo.ProblemVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class GetProblemTsReadInfoAction extends Action {
	public GetProblemTsReadInfoAction() {
		super();
	}
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
  		HttpServletRequest request, HttpServletResponse response) {
		UserInfo uinfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu=new TranUtil();
		String typeID=request.getParameter("typeID");
		// A missing value and the literal "null" become "0". Anything else must parse as an
		// integer for setProjectId.
		String projectID =RequestUtils.getStringParameter(request, "projectID", "0"); 
		if(projectID.equals("null"))projectID="0";
		tu.setProjectId(Integer.parseInt(projectID));
		String probleminfo =request.getParameter("problemID");
		// If the parameter is missing, "0" or "null", the request attribute of the same name is
		// used. If that is also absent, the id ends as "0".
		if(probleminfo==null || probleminfo.equals("0") ||probleminfo.equals("null")) probleminfo =(String) request.getAttribute("problemID");
		
		if(probleminfo==null || probleminfo.equals("null")) probleminfo="0";		
		String fromType = request.getParameter("fromType");
		if(fromType==null) fromType = "request";
		HashMap reqVariables=new HashMap();
		
		reqVariables.put("problemID", probleminfo);
		reqVariables.put("projectID", projectID);
		String variType = RequestUtils.getStringParameter(request, "variType", "0");
		reqVariables.put("variType", variType);
		reqVariables.put("fromType", fromType);
		// Fixed zeros are sent regardless of the request, so the service is never asked for a
		// specific flow or step.
		reqVariables.put("flowid", "0");
		reqVariables.put("stepid", "0");
		 
		
		try{
			
			CommandResponse res=tu.doProcess(reqVariables,"getProblemInfo","problemTsService",uinfo);
			if (res == null)
			{//1.如果返回的response为空
						request.setAttribute("errorMessage", "没有完成调用");
						return mapping.findForward("error");
			} else if (res.getFailFlag())
			{ //2.如果调用中出现错误
						request.setAttribute("errorMessage", "调用错误信息!"+res.getRetMsg());
						return mapping.findForward("error");
			} else if (res.getIsException())
			{//3.如果调用中出现异常
						request.setAttribute("errorMessage", "调用异常信息!"+res.getRetMsg());
						return mapping.findForward("error");
			}		 
			request.setAttribute("displayFlag",String.valueOf(res.getDisplayFlag()));
			// The service's data overwrites same-named sent keys, so the flowid attribute below is
			// "0" only when the service returns no flowid of its own.
			reqVariables.putAll(res.getData());
			// The response must contain problemInfo; the new-problem branch calls setters on it
			// without a null check.
			ProblemVO x =(ProblemVO)reqVariables.get("problemInfo");
              /// 新增问题的时候，默认识别人的处理
            if(probleminfo.equals("0")){
            	//识别人
            	x.setIdentifyPerson(Integer.parseInt(uinfo.getUserID())); 
            	x.setIdentifyPersonName(uinfo.getUserName());
            	//识别日期
            	DateUtil dateutil=new DateUtil();
            	x.setIdentifyDate(dateutil.getDateTime("yyyy-MM-dd",new Date()));
            }

			request.setAttribute("typeID",typeID);
			request.setAttribute("projectID",projectID);
			request.setAttribute("problemInfo",x);
			request.setAttribute("fromType", fromType);  
			request.setAttribute("addnewid", reqVariables.get("addnewid"));
			request.setAttribute("type", (String) reqVariables.get("type"));
			

			// A successMessage already on the request wins over the service's return message.
			request.setAttribute("successMessage", request.getAttribute("successMessage")!=null?request.getAttribute("successMessage"):res.getRetMsg());
			
			request.setAttribute("traitList",(ArrayList)reqVariables.get("traitList"));
			request.setAttribute("statlist", reqVariables.get("statlist"));
			request.setAttribute("typelist", reqVariables.get("typelist"));
			request.setAttribute("variType", variType);
			request.setAttribute("fileInfoList", reqVariables.get("fileInfoList"));
			request.setAttribute("demandAccess",reqVariables.get("demandAccess"));
	        request.setAttribute("domainHM",reqVariables.get("domainHM"));
	        request.setAttribute("demandDealer",reqVariables.get("demandDealer"));
			request.setAttribute("componentid",reqVariables.get("componentid"));
			request.setAttribute("flowid",reqVariables.get("flowid"));
			// steplist comes only from the response, since no step list is sent.
			request.setAttribute("steplist",reqVariables.get("steplist"));
			return mapping.findForward("success");
		}catch (CommandException ce) {
						request.setAttribute("errorMessage",
									"未知的错误信息!" + ce.getMessage());
						return mapping.findForward("error");
		}
	}

}
