/*
 * Builds the query for a paged, searchable list of change requests from request parameters and
 * session state, runs the "getRequestChangeFollowList" command of "changeService" through
 * TranUtil, and forwards to a view. Paging, sort, budget type and user ID always go into one
 * HashMap. A first search or a filter save adds the raw form fields, joining multi-valued ones
 * with commas, while a "searchChange" request reads those already-joined values back as single
 * parameters. Search characteristics pass between the two through the session key
 * "characList_by_searchProject". A null response, a fail flag, an exception flag or a
 * CommandException each end at the "error" forward with a message.
 */
package com.galnevia.web.action.wbs.change;

import static com.galnevia.web.action.wbs.change.RequestViewChangeAction.urlParam;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.UserSort;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RequestViewChangeFollowAction extends Action {

	/**
	 * Returns "getUserFilters" when isFilter is "1", "success" after a normal load, or "error";
	 * the map "arg" built here is the whole input to the service call.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		// The session must hold a UserInfo under "userInfo", because getUserID is called on it
		// below without a null check.
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		
		String budgetType = request.getParameter("budgetType");
		String searchByFilterid=request.getParameter("searchByFilterid");
		if(searchByFilterid==null){
			searchByFilterid="0";
		}
		// Falls back from the parameter to a request attribute, which lets another action forward
		// here with its own value, and then to "7".
		if (budgetType == null) {
			budgetType = (String) request.getAttribute("budgetType");
		}
		if (budgetType == null) {
			budgetType = "7";
		}
		HashMap arg = new HashMap();
		arg.put("pid", request.getParameter("pid"));
		arg.put("tid", request.getParameter("tid"));
		arg.put("projectID",request.getParameter("projectID"));
		//分页信息start
		String currentPage = request.getParameter("currentPage");
		// Same fallback as budgetType, and the literal text "null" also counts as missing, so a
		// link carrying currentPage=null opens page "1".
		if (currentPage == null) {
			currentPage = (String) request.getAttribute("currentPage");
		}
		// The page size is fixed and never read from the request; the same value is echoed to the
		// view as "pageSize".
		String pageSize = "20";
		if (currentPage == null || currentPage.equals("null")) {
			currentPage = "1";
		}
		
		//保存排序信息 start	
    	new UserSort().request4Sort(request, arg, "21");
    	//保存排序信息 end
		
		arg.put("currentPage", String.valueOf(currentPage)); // 当前第几页
		// Both values are already non-null Strings here, so String.valueOf leaves them unchanged.
		arg.put("pageSize", String.valueOf(pageSize)); // 每页条数
		//分页信息end
		
		String viewType = request.getParameter("viewType");
		String pageUrl="";
		
		// An empty viewType falls through both search branches below and is passed to the view
		// unchanged.
		if (viewType == null) {
			viewType = "";
		}
		arg.put("budgetType", budgetType);		
		arg.put("userID", userInfo.getUserID());
		arg.put("viewType", viewType);
		arg.put("searchByFilterid", searchByFilterid);
		
		// Filter name and description are only sent when isFilter is exactly "1"; any other value,
		// including "true", skips them.
		if(request.getParameter("isFilter")!=null&&request.getParameter("isFilter").equals("1")){
			arg.put("isFilter", request.getParameter("isFilter"));
			arg.put("filterid", request.getParameter("filterid"));
			arg.put("filtername", request.getParameter("filtername"));
			arg.put("filterdescription", request.getParameter("filterdescription"));
			
		}
		
		// A first search or a filter save reads the raw form, where reason, status, severity and
		// priority can each be checked more than once.
		if((viewType!=null&&viewType.equals("searchChangefirst"))||(request.getParameter("isFilter")!=null&&request.getParameter("isFilter").equals("1"))){
			arg.put("changeNumber", request.getParameter("changeNumber"));
			arg.put("changeName", request.getParameter("changeName"));
			// Multiple values are joined in order with commas, e.g. reasons "1" and "3" give
			// "1,3", and no values give "". An empty first value is replaced by the next, so ""
			// and "2" give "2".
			String[] changeReasons = request.getParameterValues("changeReason");
			String changeReasonValue = "";
			if(changeReasons != null) {
				for(int i=0; i<changeReasons.length; i++) {
					if(changeReasonValue.equals("")) {
						changeReasonValue = changeReasons[i];
					} else {
						changeReasonValue = changeReasonValue +","+changeReasons[i];
					}
				}
			}
			// The map keys "status" and "seriousrank" differ from the form names "changeStatus"
			// and "severity"; pageUrl uses the map keys so the "searchChange" branch can read them
			// straight back.
			arg.put("changeReason", changeReasonValue);
			
			String[] changeStatuses = request.getParameterValues("changeStatus");
			String changeStatusValue = "";
			if(changeStatuses != null) {
				for(int i=0; i<changeStatuses.length; i++) {
					if(changeStatusValue.equals("")) {
						changeStatusValue = changeStatuses[i];
					} else {
						changeStatusValue = changeStatusValue +","+changeStatuses[i];
					}
				}
			}
			arg.put("status", changeStatusValue);
			
			String[] severities = request.getParameterValues("severity");
			String severityValue = "";
			if(severities != null) {
				for(int i=0; i<severities.length; i++) {
					if(severityValue.equals("")) {
						severityValue = severities[i];
					} else {
						severityValue = severityValue +","+severities[i];
					}
				}
			}
			arg.put("seriousrank", severityValue);
			
			String[] changePriorities = request.getParameterValues("changepriority");
			String changePriorityValue = "";
			if(changePriorities != null) {
				for(int i=0; i<changePriorities.length; i++) {
					if(changePriorityValue.equals("")) {
						changePriorityValue = changePriorities[i];
					} else {
						changePriorityValue = changePriorityValue +","+changePriorities[i];
					}
				}
			}
			arg.put("changepriority", changePriorityValue);
			arg.put("grpname", request.getParameter("grpname"));
			arg.put("ownerName", request.getParameter("ownerName"));
			arg.put("departmentName", request.getParameter("departmentName"));
			arg.put("principalName", request.getParameter("principalName"));
			arg.put("fileflag", request.getParameter("fileflag"));
			arg.put("planstartdate", request.getParameter("planstartdate"));
			arg.put("planenddate", request.getParameter("planenddate"));
			
			arg.put("planWorkLoad", request.getParameter("planWorkLoad"));
			arg.put("projectName", request.getParameter("projectName"));//所属项目
			
			arg.put("date3", request.getParameter("date3"));
			arg.put("date4", request.getParameter("date4"));
			arg.put("date5", request.getParameter("date5"));
			arg.put("date6", request.getParameter("date6"));
			arg.put("date9", request.getParameter("date9"));
			arg.put("date10", request.getParameter("date10"));
			arg.put("date11", request.getParameter("date11"));
			arg.put("date12", request.getParameter("date12"));
			
			arg.put("identifyPersonName", request.getParameter("identifyPersonName"));
			arg.put("identifyDate", request.getParameter("identifyDate"));
			arg.put("modifyPersonName", request.getParameter("modifyPersonName"));
			arg.put("modifyDate", request.getParameter("modifyDate"));
			//特征查询
			arg.put("isCharac", ((request.getParameter("isCharac")==null)?"":request.getParameter("isCharac")));
			// The characteristics are saved in the session because pageUrl does not carry them; a
			// later "searchChange" request takes them from there.
			List charList = ObjectCharac.getCharacListFromRequest(request,userInfo);
			session.setAttribute("characList_by_searchProject",charList);
			arg.put("characList", charList);
			// Holds the joined values so a paging link can repeat this search. Every value passes
			// through urlParam except isCharac, which is appended as it is.
			pageUrl="changeNumber="+urlParam(request, request.getParameter("changeNumber"))
					+"＆changeName="+urlParam(request, request.getParameter("changeName"))
					+"＆changeReason="+urlParam(request, changeReasonValue)
					+"＆status="+urlParam(request, changeStatusValue)
					+"＆seriousrank="+urlParam(request, severityValue)
					+"＆changepriority="+urlParam(request, changePriorityValue)
					+"＆principalName="+urlParam(request, request.getParameter("principalName"))
					+"＆fileflag="+urlParam(request, request.getParameter("fileflag"))
					+"＆planstartdate="+urlParam(request, request.getParameter("planstartdate"))
					+"＆planenddate="+urlParam(request, request.getParameter("planenddate"))
					+"＆planWorkLoad="+urlParam(request, request.getParameter("planWorkLoad"))
					+"＆projectName="+urlParam(request, request.getParameter("projectName"))
					
					+"＆date3="+urlParam(request, request.getParameter("date3"))
					+"＆date4="+urlParam(request, request.getParameter("date4"))
					+"＆date5="+urlParam(request, request.getParameter("date5"))
					+"＆date6="+urlParam(request, request.getParameter("date6"))
					+"＆date9="+urlParam(request, request.getParameter("date9"))
					+"＆date10="+urlParam(request, request.getParameter("date10"))
					+"＆date11="+urlParam(request, request.getParameter("date11"))
					+"＆date12="+urlParam(request, request.getParameter("date12"))
					
					+"＆grpname="+urlParam(request, request.getParameter("grpname"))
					+"＆ownerName="+urlParam(request, request.getParameter("ownerName"))
					+"＆departmentName="+urlParam(request, request.getParameter("departmentName"))
					+"＆identifyPersonName="+urlParam(request, request.getParameter("identifyPersonName"))
					+"＆identifyDate="+urlParam(request, request.getParameter("identifyDate"))
					+"＆modifyPersonName="+urlParam(request, request.getParameter("modifyPersonName"))
					+"＆modifyDate="+urlParam(request, request.getParameter("modifyDate"))
					+"＆isCharac="+((request.getParameter("isCharac")==null)?"":request.getParameter("isCharac"));
		}else if (viewType != null && viewType.equals("searchChange")) {
			// Follow-up pages send the values that pageUrl joined earlier, so each field is read
			// as one parameter with no joining.
			arg.put("changeNumber", request.getParameter("changeNumber"));
			arg.put("changeName", request.getParameter("changeName"));
			arg.put("changeReason", request.getParameter("changeReason"));
			arg.put("status", request.getParameter("status"));
			arg.put("seriousrank", request.getParameter("seriousrank"));
			arg.put("changepriority", request.getParameter("changepriority"));
			arg.put("principalName", request.getParameter("principalName"));
			arg.put("fileflag", request.getParameter("fileflag"));
			arg.put("planstartdate", request.getParameter("planstartdate"));
			arg.put("planenddate", request.getParameter("planenddate"));
			
			arg.put("planWorkLoad", request.getParameter("planWorkLoad"));
			arg.put("projectName", request.getParameter("projectName"));//所属项目
			
			arg.put("grpname", request.getParameter("grpname"));
			arg.put("ownerName", request.getParameter("ownerName"));
			arg.put("departmentName", request.getParameter("departmentName"));

			arg.put("date3", request.getParameter("date3"));
			arg.put("date4", request.getParameter("date4"));
			arg.put("date5", request.getParameter("date5"));
			arg.put("date6", request.getParameter("date6"));
			arg.put("date9", request.getParameter("date9"));
			arg.put("date10", request.getParameter("date10"));
			arg.put("date11", request.getParameter("date11"));
			arg.put("date12", request.getParameter("date12"));
			
			arg.put("identifyPersonName", request.getParameter("identifyPersonName"));
			arg.put("identifyDate", request.getParameter("identifyDate"));
			arg.put("modifyPersonName", request.getParameter("modifyPersonName"));
			arg.put("modifyDate", request.getParameter("modifyDate"));
			//特征查询
			arg.put("isCharac", ((request.getParameter("isCharac")==null)?"":request.getParameter("isCharac")));
			// The list comes only from the session, so it is null here if no first search stored
			// one during this session.
			List charList = (List)session.getAttribute("characList_by_searchProject");
			session.setAttribute("characList_by_searchProject",charList);
			arg.put("characList", charList);
			pageUrl="changeNumber="+urlParam(request, request.getParameter("changeNumber"))
					+"＆changeName="+urlParam(request, request.getParameter("changeName"))
					+"＆changeReason="+urlParam(request, request.getParameter("changeReason"))
					+"＆status="+urlParam(request, request.getParameter("status"))
					+"＆seriousrank="+urlParam(request, request.getParameter("seriousrank"))
					+"＆changepriority="+urlParam(request, request.getParameter("changepriority"))
					+"＆principalName="+urlParam(request, request.getParameter("principalName"))
					+"＆fileflag="+urlParam(request, request.getParameter("fileflag"))
					+"＆planstartdate="+urlParam(request, request.getParameter("planstartdate"))
					+"＆planenddate="+urlParam(request, request.getParameter("planenddate"))
					+"＆planWorkLoad="+urlParam(request, request.getParameter("planWorkLoad"))
					+"＆projectName="+urlParam(request, request.getParameter("projectName"))
					
					+"＆date3="+urlParam(request, request.getParameter("date3"))
					+"＆date4="+urlParam(request, request.getParameter("date4"))
					+"＆date5="+urlParam(request, request.getParameter("date5"))
					+"＆date6="+urlParam(request, request.getParameter("date6"))
					+"＆date9="+urlParam(request, request.getParameter("date9"))
					+"＆date10="+urlParam(request, request.getParameter("date10"))
					+"＆date11="+urlParam(request, request.getParameter("date11"))
					+"＆date12="+urlParam(request, request.getParameter("date12"))
					
					+"＆grpname="+urlParam(request, request.getParameter("grpname"))
					+"＆ownerName="+urlParam(request, request.getParameter("ownerName"))
					+"＆departmentName="+urlParam(request, request.getParameter("departmentName"))
					+"＆identifyPersonName="+urlParam(request, request.getParameter("identifyPersonName"))
					+"＆identifyDate="+urlParam(request, request.getParameter("identifyDate"))
					+"＆modifyPersonName="+urlParam(request, request.getParameter("modifyPersonName"))
					+"＆modifyDate="+urlParam(request, request.getParameter("modifyDate"))
					+"＆isCharac="+((request.getParameter("isCharac")==null)?"":request.getParameter("isCharac"));
		}


		try {
			// The call sits inside try because doProcess can throw CommandException.
			CommandResponse resp = tranUtil.doProcess(arg,"getRequestChangeFollowList", "changeService", userInfo);
			// The checks run in order null, fail flag, exception flag; each stops with "error", so
			// later code may assume a usable data map.
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (resp.getFailFlag()) {// 失败
				request.setAttribute("errorMessage", "调用错误信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}

			if (resp.getIsException()) {// 异常
				request.setAttribute("errorMessage", "调用异常信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap ret = resp.getData();
						
            // Set before the branch so both the filter view and the list view get the user's saved
            // filters.
            request.setAttribute("userFilters", (List) resp.getData().get("userFilters"));
			
			// A filter save goes back to the filter view with objecttype "21" and the sub-filters,
			// and sets none of the list or paging attributes.
			if(request.getParameter("isFilter")!=null&&request.getParameter("isFilter").equals("1")){
				request.setAttribute("objecttype", "21");
				request.setAttribute("userFiltersSub", (List) resp.getData().get("userFiltersSub"));
				return mapping.findForward("getUserFilters");
			}
			else{
				request.setAttribute("changeListXML", ret.get("changeListXML"));
				request.setAttribute("budgetType", ret.get("budgetType"));
				request.setAttribute("objectType", "21");
				// The list view always gets isFilter "1", whatever the request sent.
				request.setAttribute("isFilter", "1");
				request.setAttribute("statlist", ret.get("statlist"));
				request.setAttribute("typelist", ret.get("typelist"));	
				// Any non-empty viewType, including "searchChangefirst", is shown as
				// "searchChange", so links built by the view take the follow-up branch and read
				// pageUrl's joined values.
				if (viewType.equals("")) {
					request.setAttribute("viewType", viewType);
				} else {
					request.setAttribute("viewType", "searchChange");
				}
				
				request.setAttribute("userpanel", (Userpanel) ret.get("userpanel"));
				
				//分页信息start
				request.setAttribute("pageTotal",(String)ret.get("pageTotal"));
				// pageTotal comes from the service, while pageSize and currentPage echo what this
				// action sent.
				request.setAttribute("pageSize",pageSize);
				request.setAttribute("currentPage", String.valueOf(currentPage));
				//分页信息end
				
				
				if (request.getAttribute("successMessage") == null
						&& request.getParameter("message") == null) {
					// Only fills successMessage when neither an earlier action set one nor a
					// "message" parameter was given, so those are not overwritten.
					request.setAttribute("successMessage", resp.getRetMsg());
				}
				// pageUrl stays "" unless one of the two search branches ran.
				request.setAttribute("pageUrl", pageUrl);
				return mapping.findForward("success");
			}

		} catch (CommandException ce) {
			// The message prefix marks a thrown exception, unlike the fail and exception flags
			// handled above.
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ce.getMessage());
			return mapping.findForward("error");
		}


	}
}
