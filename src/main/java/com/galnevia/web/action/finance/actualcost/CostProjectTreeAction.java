/*
 * Builds the cost project tree page. It collects paging, sorting and view-type input into one
 * parameter map. When the view type is "searchproject", it adds the search criteria and also
 * copies them into the session. It then calls the "mainview" command through TranUtil with
 * "costMainViewService". A good reply forwards to "success", or to "getUserFilters" when isFilter
 * is "1". A null, failed or exceptional reply, or a CommandException, forwards to "error" with a
 * message.
 */
package com.galnevia.web.action.finance.actualcost;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.UserSort;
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
import org.springframework.web.bind.RequestUtils;

public class CostProjectTreeAction extends Action {
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession ();
        UserInfo ui = (com.galnevia.web.action.UserInfo)session.getAttribute ("userInfo");
		TranUtil control=new TranUtil();
		String viewType = request.getParameter("viewType");
		String isFilter=request.getParameter("isFilter");
		String projectID = request.getParameter("projectID");
		HashMap hashMap=new HashMap();
		// The request, the map and object type "300" go in here before the paging and view entries
		// are added, so later puts on any shared key overwrite what this call put.
		new UserSort().request4Sort(request, hashMap, "300");
		// Falls back to page 1 when the currentPage parameter is absent.
		int iPageNow = RequestUtils.getIntParameter(request, "currentPage", 1);
		hashMap.put("currentPage",new Integer(iPageNow));
		// A viewType request attribute set earlier in the same request takes priority over the
		// viewType parameter.
		if (request.getAttribute("viewType") != null) {
			viewType = (String)request.getAttribute("viewType");
		}
		//设置显示类型
		session.setAttribute("viewType",viewType);
		if ("searchproject".equals(viewType)) {
			hashMap.put("projectcode",request.getParameter("projectCode"));
			hashMap.put("projectname", request.getParameter("projectName"));
			hashMap.put("departmentid", request.getParameter("departmentid"));
			hashMap.put("departmentname", request.getParameter("departmentName"));
			hashMap.put("parentprojectcode", request.getParameter("parentProjectCode"));
			hashMap.put("parentprojectname", request.getParameter("parentProjectName"));
			hashMap.put("description", request.getParameter("description"));
			hashMap.put("startYear", request.getParameter("startYear"));
			hashMap.put("type", request.getParameter("type"));
			hashMap.put("projectStatus", request.getParameter("projectStatus"));
			hashMap.put("projectType", request.getParameter("projectType"));
			String haveChild =request.getParameter("haveChild");
			hashMap.put("haveChild", haveChild);
			// The literal string "undefined" counts as no value, so childStatus is only sent when
			// haveChild carries a real value.
			if (haveChild != null && !haveChild.equals("undefined")) {
			    hashMap.put("childStatus", request.getParameter("childStatus"));
			}
			if (isFilter != null) {
			    hashMap.put("isFilter", isFilter);
			    hashMap.put("filtername", request.getParameter("filtername"));
			    hashMap.put("filterid", request.getParameter("filterid"));
			    hashMap.put("filterdescription", request.getParameter("filterdescription"));
			}
			hashMap.put("isCharac", request.getParameter("isCharac") == null ? "" : request.getParameter("isCharac"));
			ArrayList projectCharacList=(ArrayList)session.getAttribute("characList_by_searchProject");
			ArrayList projectCharacList_sum=(ArrayList)session.getAttribute("characList_by_searchProject_SUM");
			// The characteristic list is taken from the per-search list first, then the "_SUM"
			// list, then a new empty list. The map therefore never holds null here: with only the
			// SUM list present, the SUM list is sent.
			if(projectCharacList==null){
				if(projectCharacList_sum!=null){
					hashMap.put("projectCharacList", projectCharacList_sum);
				}else{
					hashMap.put("projectCharacList", new ArrayList());
				}
			}else{
				hashMap.put("projectCharacList", projectCharacList);
			}
			// Each criterion overwrites the session value from any earlier search. childStatus is
			// only overwritten when haveChild is real, so an older childStatus can stay in the
			// session.
			session.setAttribute("projectcode",request.getParameter("projectCode"));
			session.setAttribute("projectname", request.getParameter("projectName"));
			session.setAttribute("departmentid", request.getParameter("departmentid"));
			session.setAttribute("departmentname", request.getParameter("departmentName"));
			session.setAttribute("parentprojectcode", request.getParameter("parentProjectCode"));
			session.setAttribute("parentprojectname", request.getParameter("parentProjectName"));
			session.setAttribute("description", request.getParameter("description"));
			session.setAttribute("startYear", request.getParameter("startYear"));
			session.setAttribute("type", request.getParameter("type"));
			session.setAttribute("projectStatus", request.getParameter("projectStatus"));
			session.setAttribute("projectType", request.getParameter("projectType"));
			session.setAttribute("haveChild", haveChild);
			if (haveChild != null && !haveChild.equals("undefined")) {
			    session.setAttribute("childStatus", request.getParameter("childStatus"));
			}
			session.setAttribute("isCharac", request.getParameter("isCharac") == null ? "" : request.getParameter("isCharac"));
			// Writes the SUM list back unchanged. If it was null, the servlet rule for a null
			// value removes the attribute.
			session.setAttribute("characList_by_searchProject_SUM",projectCharacList_sum);
		}
		else if("searchByFilterid".equals(viewType)){
			String filterid = request.getParameter("searchByFilterid");
			// A missing filter id is sent as "0".
			hashMap.put("searchByFilterid", (filterid == null ? "0" : filterid));
		}
		
		hashMap.put("viewtype",viewType);
		// An empty projectID is left out of the map entirely rather than sent as "".
		if(projectID != null && !projectID.equals("")) {
			hashMap.put("projectid", projectID);
		}
		try {
			CommandResponse cResponse = control.doProcess(hashMap,"mainview","costMainViewService",ui);
			// The reply is checked in order: null reply, then fail flag, then exception flag. Each
			// check stops with its own message before any data is read.
			if(cResponse==null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(cResponse.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!"+cResponse.getRetMsg());
				return mapping.findForward("error");
			}
			if(cResponse.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+cResponse.getRetMsg());
				return mapping.findForward("error");
			}
			// The per-search characteristic list is cleared only after a good reply, so after an
			// error it is still there for the next request. The SUM list is not cleared.
			session.removeAttribute("characList_by_searchProject");
			HashMap resultMap = cResponse.getData();
			request.setAttribute("xmlStr",resultMap.get("xmlStr"));
			request.setAttribute("currentPage",Integer.toString(iPageNow));
			// A missing page total is shown as "1".
			if(resultMap.get("pageTotal") == null) {
				request.setAttribute("pageTotal","1");
			} else {
				request.setAttribute("pageTotal",resultMap.get("pageTotal").toString());
			}
			
			request.setAttribute("userFilters", resultMap.get("userFilters"));
			// The filter view returns here, so successMessage is not set on this path.
			if (null != isFilter && isFilter.equals("1")) {
				request.setAttribute("objecttype", "300");
				request.setAttribute("userFiltersSub", (List) cResponse.getData().get("userFiltersSub"));
				return mapping.findForward("getUserFilters");
			}
			
			// Only an existing successMessage attribute or a message parameter stops the reply
			// message from becoming the success message.
			if (request.getAttribute("successMessage") == null && request.getParameter("message") == null)
				request.setAttribute("successMessage", cResponse.getRetMsg());			    
			return mapping.findForward("success");
		} catch(CommandException e) {
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
}
