/*
 * Builds a paged query for the user's workflow list from request parameters and the session user,
 * sends it as the getWorkFlowList command to mainPageService through TranUtil, and forwards on the
 * outcome. Parameters missing from the request fall back to request attributes or defaults.
 * UserSort adds sort keys to the same map, and a filter block copies more criteria when a view
 * type is given or isFilter is 1. A null, failed or exception response, or any thrown exception,
 * sets errorMessage and forwards to error. Otherwise isFilter=1 forwards to getUserFilters, and
 * anything else forwards to success with the list and paging data.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.share.UserSort;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetWorkFlowListAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		// The session must hold userInfo. Without it users is null, and the getUserID call below
		// throws outside the try block, so the exception leaves execute.
		UserInfo users = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		String objectType = request.getParameter("objectType");
		String statefilter = request.getParameter("statefilter");
		if (statefilter==null) statefilter="0";
		
		String viewType = request.getParameter("viewType");
		if (viewType == null) viewType = "";
		
		// When the parameter is absent the value is read from a request attribute instead, and
		// both may be null.
		if(objectType == null)
		    objectType=(String)request.getAttribute("objectType");
        String searchByFilterid = request.getParameter("searchByFilterid");
        if(searchByFilterid == null) 
        	searchByFilterid="0";
		HashMap map = new HashMap();
		String currentPage = request.getParameter("currentPage");
		if(currentPage==null)
			currentPage = (String)request.getAttribute("currentPage");
		// Page size is fixed at 20. It is sent to the service and also echoed back to the page.
		String pagesize = "20";
		// The literal string "null" and "0" are treated like a missing page, so currentPage=0
		// becomes page 1.
		if(currentPage==null||currentPage.equals("null")||currentPage.equals("0"))
			currentPage="1";
        UserSort us = new UserSort();
		// This runs before the puts below, so for any key that both write, the values below win.
		us.request4Sort(request,map,objectType);
		map.put("currentPage",String.valueOf(currentPage));
        map.put("pageSize",String.valueOf(pagesize));
		map.put("searchByFilterid",searchByFilterid);
		map.put("userID",users.getUserID());
		map.put("objectType",objectType);
		map.put("viewType",viewType);
		map.put("statefilter",statefilter);
		// The filter block runs when viewType is non-empty or isFilter equals 1. Each value is
		// copied as sent, so absent parameters are stored as null.
		if (!viewType.equals("") || ((request.getParameter("isFilter")!=null) && (request.getParameter("isFilter").equals("1")))){
			map.put("isFilter",request.getParameter("isFilter"));
			map.put("filterid",request.getParameter("filterid"));
			map.put("filtername",request.getParameter("filtername"));
			map.put("filterdescription",request.getParameter("filterdescription"));
			map.put("workflowName",request.getParameter("workflowName"));
			map.put("objectname",request.getParameter("objectname"));
			map.put("userID",request.getParameter("userID"));
			map.put("userName",request.getParameter("userName"));
	        // All objtype values are joined with commas, so a, b and c give "a,b,c", and no values
	        // give an empty string.
	        String[] objTypes = request.getParameterValues("objtype");
	        String objTypeStr = "";
	        if (objTypes!=null) {
	        	for (int i=0; i<objTypes.length; i++) {
	        		if (objTypeStr.equals(""))
	        			objTypeStr = objTypes[i];
	        		else objTypeStr = objTypeStr+","+objTypes[i];
	        	}
	        }
			
			map.put("objtype",objTypeStr);
			map.put("startdateflag",request.getParameter("startdateflag"));
			map.put("flagtype",request.getParameter("flagtype"));
			map.put("date3",request.getParameter("date3"));
			map.put("date4",request.getParameter("date4"));
		}
		try {
			CommandResponse resp = tran.doProcess(map,"getWorkFlowList","mainPageService",users);

			// The checks run in this order: no response, fail flag, exception flag. Each one stops
			// with the error forward, and the two flag checks append the service message.
			if (resp==null){
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			if (resp.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!"+resp.getRetMsg());
				return mapping.findForward("error");
			}
			if (resp.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+resp.getRetMsg());
				return mapping.findForward("error");
			}
			
			HashMap m=resp.getData();

		    	// userFilters is set on both outcome paths below.
		    	request.setAttribute("userFilters",(List)resp.getData().get("userFilters"));

		    	// isFilter is read again from the request. A request that entered the filter block
		    	// only through viewType therefore still takes the success path.
		    	if ((request.getParameter("isFilter")!=null)&&(request.getParameter("isFilter").equals("1"))){
		    		request.setAttribute("objecttype",objectType);
		    		request.setAttribute("userFiltersSub",(List)resp.getData().get("userFiltersSub"));
		    		return mapping.findForward("getUserFilters");
		    	}
		    	else{
		    		request.setAttribute("workFlowList",(List)resp.getData().get("workFlowList"));
		    		request.setAttribute("objectType",objectType);
		    		// isFilter is set to 1 for the page, whatever the request sent.
		    		request.setAttribute("isFilter","1");
		    		request.setAttribute("userpanel",(Userpanel)m.get("userpanel"));
		    		request.setAttribute("pageTotal",(String)m.get("pageTotal"));
		    		request.setAttribute("pageSize",pagesize);
		    		request.setAttribute("currentPage",String.valueOf(currentPage));
		    		request.setAttribute("startAction",(String)m.get("startAction"));
		    		// The service message becomes successMessage only when no earlier success
		    		// message is set and no message parameter came in.
		    		if (request.getAttribute("successMessage")==null&&request.getParameter("message")==null)
		    		   request.setAttribute("successMessage",resp.getRetMsg());
		    	return mapping.findForward("success");
		    	}
		    	
			}catch(CommandException e) {
				// CommandException and every other Exception are handled the same way, with the
				// exception message appended to the error prefix.
				request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
				return mapping.findForward("error");
			}catch(Exception e) {
				request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
				return mapping.findForward("error");
			}
	}
}
