/*
 * Runs a filtered publish search. Request parameters are gathered into a parameter map, with the
 * multi-valued ptype and stat selections joined into comma-separated strings. The map is then sent
 * to the publishService command searchPublish through TranUtil. The characteristic list read from
 * the request is also kept in the session. On success the publish list, the display flags and the
 * stat and type lists are copied into request attributes for the "success" view; failures set
 * errorMessage and forward to "error".
 */
package com.galnevia.web.action.wbs.publish;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchPublishListAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {

		HttpSession session=request.getSession();
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		TranUtil tranUtil=new TranUtil();
		HashMap parameters=new HashMap();
		String namepredicate="";
		String predicate="";
		// Joins each selected ptype with commas, so values A, B and C give "A,B,C"; with no
		// selection the parameter is sent as the empty string rather than null.
		String[] ptypes=request.getParameterValues("ptype");
		if(ptypes!=null){
			for(int i=0;i<ptypes.length;i++){
				if(namepredicate.equals("")){
					namepredicate=ptypes[i];
				}else{
					namepredicate=namepredicate+","+ptypes[i];
				}
			}
		}
		parameters.put("ptype", namepredicate);
		// The same joining is applied to the stat selections, which are stored under stat.
		String[] stats=request.getParameterValues("stat");
		if(stats!=null){
			for(int i=0;i<stats.length;i++){
				if(predicate.equals("")){
					predicate=stats[i];
				}else{
					predicate=predicate+","+stats[i];
				}
			}
		}
		parameters.put("stat",predicate);
		parameters.put("publishcode",request.getParameter("publishcode"));
		parameters.put("publishname",request.getParameter("publishname"));
		parameters.put("crtuserName",request.getParameter("crtuserName"));
		parameters.put("crtdate",request.getParameter("crtdate"));
		parameters.put("date3",request.getParameter("date3"));
		parameters.put("date4",request.getParameter("date4"));
		parameters.put("date5",request.getParameter("date5"));
		parameters.put("date6",request.getParameter("date6"));
		parameters.put("modifyPersonName",request.getParameter("modifyPersonName"));
		parameters.put("modifyDate",request.getParameter("modifyDate"));
		// isCharac is normalised so that an absent parameter is sent as an empty string. The
		// single-valued fields above are different: they are passed through as null when missing.
		String isCharac=request.getParameter("isCharac")==null?"":request.getParameter("isCharac");
		parameters.put("isCharac", isCharac);
		
		List objectCharacList=ObjectCharac.getCharacListFromRequest(request,userInfo);
		// The list is stored in the session under characList_by_searchProject as well as in the
		// parameters, so the same list object reaches the command and outlives this request.
		session.setAttribute("characList_by_searchProject",objectCharacList);
		parameters.put("characList", objectCharacList);
		
		parameters.put("userID", userInfo.getUserID());
		
		

		try {
			CommandResponse comresponse=tranUtil.doProcess(parameters,"searchPublish","publishService",userInfo);
			if (comresponse==null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			else if (comresponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"+comresponse.getRetMsg());
				return mapping.findForward("error");
			}
			else if (comresponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"+comresponse.getRetMsg());
				return mapping.findForward("error");
			}
			else {
				comresponse.getData();
				HashMap result=comresponse.getData();
				request.setAttribute("publishList", (ArrayList)result.get("publishList"));
				// A successMessage already set earlier in this request, or a message request
				// parameter, takes precedence over the command's return message.
				if(request.getAttribute("successMessage")==null && request.getParameter("message")==null){
					request.setAttribute("successMessage", comresponse.getRetMsg());
				}
				request.setAttribute("newDisplayFlag",(String)result.get("newDisplayFlag"));
				request.setAttribute("delDisplayFlag",(String)result.get("delDisplayFlag"));
				request.setAttribute("seeDisplayFlag",(String)result.get("seeDisplayFlag"));
				request.setAttribute("jDisplayFlag",(String)result.get("jDisplayFlag"));
				request.setAttribute("statlist", (ArrayList)result.get("statlist"));
				request.setAttribute("typelist", (ArrayList)result.get("typelist"));
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
}
