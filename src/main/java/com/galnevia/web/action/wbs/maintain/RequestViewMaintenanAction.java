/*
 * Builds the query for a paged list of maintenance records from request parameters and session
 * data, calls the getRequestMaintenanList process of wbsmaintenanService through TranUtil, and
 * forwards to a page with the results. The viewType parameter picks one of three paths. With
 * searchMaintenancefirst (or isFilter=1), multi-valued form fields are read and joined with
 * commas, and the characteristic list is built and stored in the session. With searchMaintenance,
 * the already-joined single values are read and that list is taken back from the session; any
 * other viewType sends only paging, sort, filter and budget keys. Both search paths also build
 * pageUrl, an encoded query string the page can send back to repeat the search, so
 * searchMaintenance relies on an earlier searchMaintenancefirst call in the same session.
 */
package com.galnevia.web.action.wbs.maintain;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.UserSort;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

public class RequestViewMaintenanAction extends Action {
	public RequestViewMaintenanAction() {
	}

	/**
	 * Percent-encodes a value for pageUrl with the request's character encoding, or UTF-8 when
	 * none is set. String.valueOf turns a null parameter into the text "null", so a missing field
	 * encodes as "null"; a space becomes "+", so "a b" gives "a+b". If the encoding name is not
	 * supported, the value is dropped and an empty string is returned.
	 */
	private static String encodeParam(HttpServletRequest request, String value) {
		String enc = request.getCharacterEncoding();
		try {
			return URLEncoder.encode(String.valueOf(value), enc != null ? enc : "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) {
		// The session must hold a UserInfo under "userInfo", because its user ID is put into the
		// query map below without a null check.
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String viewtype = null;
		// searchByFilterid defaults to "0" when absent and is always passed to the service.
		String searchByFilterid = request.getParameter("searchByFilterid");

		//查询类型：全部或者后三种之一
		String budgettype = request.getParameter("budgetType");

		if (searchByFilterid == null) {
			searchByFilterid = "0";
		}

		// budgetType is resolved in order: the request parameter, then a request attribute of the
		// same name, then "7".
		if (budgettype == null) {
			budgettype = (String) request.getAttribute("budgetType");
		}
		if (budgettype == null) {
			budgettype = "7";
		}
		viewtype = request.getParameter("viewType");
		String pageUrl = "";
		// An absent viewType becomes "", so the equals calls below never see null, and neither
		// search branch runs.
		if (viewtype == null) {
			viewtype = "";
		}
		String processId = "getRequestMaintenanList";
		HashMap map = new HashMap();
		//分页
		String currentPage = null;
		String pageSize = null;

		// currentPage follows the same parameter-then-attribute fallback; absent or the literal
		// text "null" both give page "1".
		currentPage = request.getParameter("currentPage");
		if (currentPage == null) {
			currentPage = (String) request.getAttribute("currentPage");
		}

		// The page size is fixed at 20 rows and is also echoed to the page.
		pageSize = "20";

		if ( (currentPage == null) || (currentPage.equals("null"))) {
			currentPage = "1";
		}

		UserSort userSort = new UserSort();
		// request4Sort reads sort settings from the request into the same map; "22" is also the
		// object type set on the result and filter pages below.
		userSort.request4Sort(request, map, "22");

		map.put("currentPage", String.valueOf(currentPage));
		map.put("pageSize", String.valueOf(pageSize));

		map.put("searchByFilterid", searchByFilterid);

		//{{过滤
		if ( (request.getParameter("isFilter") != null) &&
				 (request.getParameter("isFilter").equals("1"))
				 ) {
			map.put("isFilter", request.getParameter("isFilter"));
			map.put("filterid", request.getParameter("filterid"));
			map.put("filtername", request.getParameter("filtername"));
			map.put("filterdescription", request.getParameter("filterdescription"));
		}
		//}}

		map.put("budgetType", budgettype);
		map.put("userID", userInfo.getUserID());
		map.put("viewType", viewtype);
		
		
		// The first-search branch also runs for isFilter=1, so a filter request carries the full
		// set of search fields.
		if(viewtype.equals("searchMaintenancefirst")||
				(request.getParameter("isFilter")!=null&&request.getParameter("isFilter").equals("1"))){
			map.put("maintaincode", request.getParameter("maintaincode"));
			map.put("maintainName", request.getParameter("maintainName"));
			
			// Selected values are joined with commas: ["1","3"] gives "1,3", and no selection
			// gives "". Because the test is on the running string, an empty first element is
			// dropped without a comma: ["","2"] gives "2". Status, severity, priority and
			// transformtype below use the same loop.
			String[] maintaintype=request.getParameterValues("maintaintype");
			String maintaintypes="";
			if (maintaintype!=null){
				for(int i=0;i<maintaintype.length;i++){
					if (maintaintypes.equals("")){
						maintaintypes=maintaintype[i];
					}else{
						maintaintypes=maintaintypes+","+maintaintype[i];
					}
				}
			}
			map.put("maintaintype", maintaintypes);
			
			String[] status=request.getParameterValues("status");
			String statusa="";
			if (status!=null){
				for(int i=0;i<status.length;i++){
					if (statusa.equals("")){
						statusa=status[i];
					}else{
						statusa=statusa+","+status[i];
					}
				}
			}
			map.put("status", statusa);
			
			String[] severity=request.getParameterValues("severity");
			String severitys="";
			if (severity!=null){
				for(int i=0;i<severity.length;i++){
					if (severitys.equals("")){
						severitys=severity[i];
					}else{
						severitys=severitys+","+severity[i];
					}
				}
			}
			map.put("severity", severitys);
			
			String[] priority=request.getParameterValues("priority");
			String prioritys="";
			if (priority!=null){
				for(int i=0;i<priority.length;i++){
					if (prioritys.equals("")){
						prioritys=priority[i];
					}else{
						prioritys=prioritys+","+priority[i];
					}
				}
			}
			map.put("priority", prioritys);
			
			String[] transformtype=request.getParameterValues("transformtype");
			String transformtypes="";
			if (transformtype!=null){
				for(int i=0;i<transformtype.length;i++){
					if (transformtypes.equals("")){
						transformtypes=transformtype[i];
					}else{
						transformtypes=transformtypes+","+transformtype[i];
					}
				}
			}
			map.put("transformtype", transformtypes);
			
			map.put("transformtypeName", request.getParameter("transformtypeName"));
			map.put("assignuserName", request.getParameter("assignuserName"));
			map.put("fileflag", request.getParameter("fileflag"));
			map.put("planstartdate", request.getParameter("planstartdate"));
			map.put("planenddate", request.getParameter("planenddate"));
			map.put("planWorkLoad", request.getParameter("planWorkLoad"));
			map.put("projectName", request.getParameter("projectName"));
			map.put("date3", request.getParameter("date3"));
			map.put("date4", request.getParameter("date4"));
			map.put("date5", request.getParameter("date5"));
			map.put("date6", request.getParameter("date6"));
			map.put("date9", request.getParameter("date9"));
			map.put("date10", request.getParameter("date10"));
			map.put("date11", request.getParameter("date11"));
			map.put("date12", request.getParameter("date12"));
			map.put("ownerName", request.getParameter("ownerName"));
			map.put("departmentName", request.getParameter("departmentName"));
			map.put("identifyPersonName", request.getParameter("identifyPersonName"));
			
			map.put("identifyDate", request.getParameter("identifyDate"));
			map.put("modifyPersonName", request.getParameter("modifyPersonName"));
			map.put("modifyDate", request.getParameter("modifyDate"));
			
			// A missing isCharac becomes "" rather than null, both here and in pageUrl.
			map.put("isCharac",(request.getParameter("isCharac")==null)?"":request.getParameter("isCharac"));
			
			// Characteristic conditions are read from the request only on this path and saved in
			// the session under characList_by_searchProject, where the searchMaintenance branch
			// finds them when the user pages.
			List characList = ObjectCharac.getCharacListFromRequest(request, userInfo);
			session.setAttribute("characList_by_searchProject", characList);
			
			map.put("characList", characList);
			
			// pageUrl carries the joined strings rather than the raw arrays, so a follow-up
			// request with viewType searchMaintenance gets each list as one comma-separated
			// parameter, which that branch reads with getParameter. Every value goes through
			// encodeParam, so missing fields appear as "null", except isCharac, which is left
			// empty.
			pageUrl = "maintaincode="+encodeParam(request, request.getParameter("maintaincode"))+"＆maintainName="+encodeParam(request, request.getParameter("maintainName"))+
					"＆maintaintype="+encodeParam(request, maintaintypes)+"＆status="+encodeParam(request, statusa)+
					"＆severity="+encodeParam(request, severitys)+"＆priority="+encodeParam(request, prioritys)+
					"＆transformtype="+encodeParam(request, transformtypes)+
					"＆transformtypeName="+encodeParam(request, request.getParameter("transformtypeName"))+
					"＆assignuserName="+encodeParam(request, request.getParameter("assignuserName"))+
					"＆fileflag="+encodeParam(request, request.getParameter("fileflag"))+
					"＆planstartdate="+encodeParam(request, request.getParameter("planstartdate"))+
					"＆planenddate="+encodeParam(request, request.getParameter("planenddate"))+
					"＆planWorkLoad="+encodeParam(request, request.getParameter("planWorkLoad"))+
					"＆projectName="+encodeParam(request, request.getParameter("projectName"))+
					"＆date3="+encodeParam(request, request.getParameter("date3"))+
					"＆date4="+encodeParam(request, request.getParameter("date4"))+
					"＆date5="+encodeParam(request, request.getParameter("date5"))+
					"＆date6="+encodeParam(request, request.getParameter("date6"))+
					"＆date9="+encodeParam(request, request.getParameter("date9"))+
					"＆date10="+encodeParam(request, request.getParameter("date10"))+
					"＆date11="+encodeParam(request, request.getParameter("date11"))+
					"＆date12="+encodeParam(request, request.getParameter("date12"))+
					"＆ownerName="+encodeParam(request, request.getParameter("ownerName"))+
					"＆departmentName="+encodeParam(request, request.getParameter("departmentName"))+
					"＆identifyPersonName="+encodeParam(request, request.getParameter("identifyPersonName"))+
					"＆identifyDate="+encodeParam(request, request.getParameter("identifyDate"))+
					"＆modifyPersonName="+encodeParam(request, request.getParameter("modifyPersonName"))+
					"＆modifyDate="+encodeParam(request, request.getParameter("modifyDate"))+
					"＆isCharac="+((request.getParameter("isCharac")==null)?"":encodeParam(request, request.getParameter("isCharac")));
		}
		else if (viewtype.equals("searchMaintenance")){
			// Values arrive here already joined, so getParameter is used instead of
			// getParameterValues; the map keys match the first branch.
			map.put("maintaincode", request.getParameter("maintaincode"));
			map.put("maintainName", request.getParameter("maintainName"));
			map.put("maintaintype", request.getParameter("maintaintype"));
			map.put("status", request.getParameter("status"));
			map.put("severity", request.getParameter("severity"));
			map.put("priority", request.getParameter("priority"));
			map.put("transformtype", request.getParameter("transformtype"));
			map.put("transformtypeName", request.getParameter("transformtypeName"));
			map.put("assignuserName", request.getParameter("assignuserName"));
			map.put("fileflag", request.getParameter("fileflag"));
			map.put("planstartdate", request.getParameter("planstartdate"));
			map.put("planenddate", request.getParameter("planenddate"));
			map.put("planWorkLoad", request.getParameter("planWorkLoad"));
			map.put("projectName", request.getParameter("projectName"));
			
			map.put("date3", request.getParameter("date3"));
			map.put("date4", request.getParameter("date4"));
			map.put("date5", request.getParameter("date5"));
			map.put("date6", request.getParameter("date6"));
			map.put("date9", request.getParameter("date9"));
			map.put("date10", request.getParameter("date10"));
			map.put("date11", request.getParameter("date11"));
			map.put("date12", request.getParameter("date12"));
			map.put("ownerName", request.getParameter("ownerName"));
			map.put("departmentName", request.getParameter("departmentName"));
			map.put("identifyPersonName", request.getParameter("identifyPersonName"));
			
			map.put("identifyDate", request.getParameter("identifyDate"));
			map.put("modifyPersonName", request.getParameter("modifyPersonName"));
			map.put("modifyDate", request.getParameter("modifyDate"));
			
			
			map.put("isCharac",(request.getParameter("isCharac")==null)?"":request.getParameter("isCharac"));
			
			// No new characteristics are read; the list saved by the first search is reused.
			// getAttribute gives null if that search never ran in this session.
			List characList = (List)session.getAttribute("characList_by_searchProject");
			
			map.put("characList", characList);
			
			// pageUrl is rebuilt the same way from single values, so each further page move stays
			// in this branch with the same search.
			pageUrl = "maintaincode="+encodeParam(request, request.getParameter("maintaincode"))+"＆maintainName="+encodeParam(request, request.getParameter("maintainName"))+
					"＆maintaintype="+encodeParam(request, request.getParameter("maintaintype"))+"＆status="+encodeParam(request, request.getParameter("status"))+
					"＆severity="+encodeParam(request, request.getParameter("severity"))+"＆priority="+encodeParam(request, request.getParameter("priority"))+
					"＆transformtype="+encodeParam(request, request.getParameter("transformtype"))+
					"＆transformtypeName="+encodeParam(request, request.getParameter("transformtypeName"))+
					"＆assignuserName="+encodeParam(request, request.getParameter("assignuserName"))+
					"＆fileflag="+encodeParam(request, request.getParameter("fileflag"))+
					"＆planstartdate="+encodeParam(request, request.getParameter("planstartdate"))+
					"＆planenddate="+encodeParam(request, request.getParameter("planenddate"))+
					"＆planWorkLoad="+encodeParam(request, request.getParameter("planWorkLoad"))+
					"＆projectName="+encodeParam(request, request.getParameter("projectName"))+
					"＆date3="+encodeParam(request, request.getParameter("date3"))+
					"＆date4="+encodeParam(request, request.getParameter("date4"))+
					"＆date5="+encodeParam(request, request.getParameter("date5"))+
					"＆date6="+encodeParam(request, request.getParameter("date6"))+
					"＆date9="+encodeParam(request, request.getParameter("date9"))+
					"＆date10="+encodeParam(request, request.getParameter("date10"))+
					"＆date11="+encodeParam(request, request.getParameter("date11"))+
					"＆date12="+encodeParam(request, request.getParameter("date12"))+
					"＆ownerName="+encodeParam(request, request.getParameter("ownerName"))+
					"＆departmentName="+encodeParam(request, request.getParameter("departmentName"))+
					"＆identifyPersonName="+encodeParam(request, request.getParameter("identifyPersonName"))+
					"＆identifyDate="+encodeParam(request, request.getParameter("identifyDate"))+
					"＆modifyPersonName="+encodeParam(request, request.getParameter("modifyPersonName"))+
					"＆modifyDate="+encodeParam(request, request.getParameter("modifyDate"))+
					"＆isCharac="+((request.getParameter("isCharac")==null)?"":encodeParam(request, request.getParameter("isCharac")));
			
		}
		
		
		try {
			// The response is checked in order for null, the fail flag and the exception flag;
			// each sends its own message to the error forward.
			CommandResponse cmdRes = tranUtil.doProcess(map, processId,
				"wbsmaintenanService", userInfo);
			if (cmdRes == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (cmdRes.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" +
					cmdRes.getRetMsg());
				return mapping.findForward("error");
			}
			if (cmdRes.getIsException()) {
				request.setAttribute("errorMessage",
									 "调用异常信息!" + cmdRes.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap modelMap = cmdRes.getData();
			// userFilters is put on the request on both the filter and the list outcomes.
			List mylist = (List) cmdRes.getData().get("userFilters");
			request.setAttribute("userFilters", mylist);
			// In filter mode the list data is not copied; only the object type and sub-filter list
			// go to the getUserFilters page.
			if ( (request.getParameter("isFilter") != null) &&
				 (request.getParameter("isFilter").equals("1"))) {
				
				request.setAttribute("objecttype", "22");
				List mylist2 = (List) cmdRes.getData().get("userFiltersSub");
				request.setAttribute("userFiltersSub", mylist2);
				return mapping.findForward("getUserFilters");
			}
			else{
				request.setAttribute("maintenanList",
						 (ArrayList) modelMap.get("maintenanList"));
				request.setAttribute("budgetType", (String) modelMap.get("budgetType"));
				request.setAttribute("objectType","22");
				// isFilter is set to "1" for the page whatever the incoming parameter was.
				request.setAttribute("isFilter","1");
				// An empty viewType is echoed as is. Any other value, including both search types,
				// is sent to the page as "searchMaintenance", the branch above that reads pageUrl.
				if (viewtype.equals("")){
					request.setAttribute("viewType", viewtype);
				}
				else{
					request.setAttribute("viewType", "searchMaintenance");
				}
				// pageUrl is "" when neither search branch ran.
				request.setAttribute("pageUrl", pageUrl);
				request.setAttribute("newDisplayFlag",(String) modelMap.get("newDisplayFlag"));
				request.setAttribute("delDisplayFlag",(String) modelMap.get("delDisplayFlag"));
				request.setAttribute("seeDisplayFlag",(String) modelMap.get("seeDisplayFlag"));
				request.setAttribute("successMessage", cmdRes.getRetMsg());
				request.setAttribute("userpanel",
						 (Userpanel) modelMap.get("userpanel"));
				request.setAttribute("pageTotal", (String) modelMap.get("pageTotal"));
				request.setAttribute("pageSize", pageSize);
				// The resolved page number is sent back, so it is "1" when none was given.
				request.setAttribute("currentPage", String.valueOf(currentPage));
				request.setAttribute("statlist",
									 (ArrayList) modelMap.get("statlist"));
				request.setAttribute("typelist",
									 (ArrayList) modelMap.get("typelist"));
				
				request.setAttribute("flowlist",
						 (ArrayList) modelMap.get("flowlist"));
				
				return mapping.findForward("success");
			
			}
				
		}

		catch (CommandException ex) {
			// A CommandException from doProcess ends at the error forward with its message.
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}
}
