/*
 * Builds and runs a paged, filterable list query through TranUtil.doProcess as "getRequesttsList"
 * on "tasksService". Paging (fixed size 20), sort options from UserSort, budgetType, the user id
 * and the view type go into one map. When viewType is "searchTsfirst" or isFilter is "1", the
 * multi-valued tstype and tsstat are joined with commas. When viewType is "searchTs", they are
 * read as single values. In both search cases the criteria are also encoded into pageUrl through
 * urlParam. A filter request forwards to "getUserFilters" with the filter lists; any other request
 * copies result lists, flags and paging to the request and forwards to "success".
 */
package com.galnevia.web.action.system.tasks;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.share.UserSort;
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

public class RequestTsViewAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tt = new TranUtil();
		String budgetType = request.getParameter("budgetType");
		// Defaults to "0" when the parameter is absent.
		String searchByFilterid = request.getParameter("searchByFilterid");
		if(searchByFilterid==null)
			searchByFilterid = "0";
		// The parameter wins, then a request attribute set earlier in the same request, and "0"
		// last.
		if (budgetType == null) {
			budgetType = (String) request.getAttribute("budgetType");
		}
		if(budgetType==null){
			budgetType = "0";
		}

		HashMap map = new HashMap();
		
		String currentPage = request.getParameter("currentPage");
		// currentPage follows the same parameter-then-attribute order. A null value, the literal
		// "null" or "0" all become "1", so "?currentPage=0" shows the first page.
		if (currentPage == null) {
			currentPage = (String) request.getAttribute("currentPage");
		}
		// The page size is fixed here and never read from the request.
		String pageSize = "20";
		if(currentPage==null||currentPage.equals("null")||currentPage.equals("0")){
			 currentPage="1";
		}
			// The "400" object code passed here is also set later as objecttype. This call runs
			// before currentPage and pageSize are put, so those two keys hold the values set here.
			new UserSort().request4Sort(request,map,"400");
		
			
		map.put("currentPage", String.valueOf(currentPage));
		map.put("pageSize", String.valueOf(pageSize));

		

		String viewType = request.getParameter("viewType");
		String pageUrl = "";
		// 判断是否传过查询条件

		if (viewType == null) {
			// Normalised to "" so the later viewType.equals test cannot meet null.
			viewType = "";
		}

		
		
		map.put("budgetType", budgetType);
		map.put("userID", userInfo.getUserID());
		map.put("viewType", viewType);		
		map.put("searchByFilterid", searchByFilterid);		
		// 如果为用户自定义过滤器
		if (request.getParameter("isFilter") != null
				&& request.getParameter("isFilter").equals("1")) {
			map.put("isFilter", request.getParameter("isFilter"));
			map.put("filterid", request.getParameter("filterid"));
			map.put("filtername", request.getParameter("filtername"));
			map.put("filterdescription", request
					.getParameter("filterdescription"));

		}

		// 查找条件
		if ((viewType != null && viewType.equals("searchTsfirst")) || (request.getParameter("isFilter")!=null && request.getParameter("isFilter").equals("1"))) {
			map.put("tscode", request.getParameter("tscode"));
			map.put("tsname", request.getParameter("tsname"));
			String[] tstype = request.getParameterValues("tstype");
			String tstypes = "";
			if(tstype!=null){
				for(int i=0;i<tstype.length;i++){
					if(tstypes.equals("")){
						tstypes = tstype[i]; 
					}else{
						tstypes = tstypes+","+tstype[i];
					}
				}
			}
			map.put("tstype", tstypes);
			String[] tsstat = request.getParameterValues("tsstat");
			String tsstats = "";
			if(tsstat!=null){
				for(int i=0;i<tsstat.length;i++){
					if(tsstats.equals("")){
						tsstats = tsstat[i]; 
					}else{
						tsstats = tsstats + "," + tsstat[i];
					}
				}
			}
			map.put("tsstat", tsstats);		
			
			
			map.put("ownerName", request.getParameter("ownerName"));
			map.put("remark", request.getParameter("remark"));
			map.put("projectName", request.getParameter("projectName"));
			map.put("date3", request.getParameter("date3"));
			map.put("date4", request.getParameter("date4"));
			map.put("date5", request.getParameter("date5"));
			map.put("date6", request.getParameter("date6"));			
		    map.put("identifyPersonName", request.getParameter("identifyPersonName"));
		    map.put("identifyDate", request.getParameter("identifyDate"));				  
		    map.put("modifyPersonName", request.getParameter("modifyPersonName"));
		    map.put("modifyDate", request.getParameter("modifyDate"));	
			// pageUrl repeats the same criteria for paging links. Each value passes through
			// urlParam, so a missing parameter is encoded as the text "null".
			pageUrl = "tscode=" + urlParam(request, request.getParameter("tscode"));
			pageUrl += "＆tsname=" + urlParam(request, request.getParameter("tsname"));
			pageUrl += "＆tstype=" + urlParam(request, tstypes);
			pageUrl += "＆tsstat=" + urlParam(request, tsstats);
			
			pageUrl += "＆remark=" + urlParam(request, request.getParameter("remark"));
			pageUrl += "＆projectName="
					+ urlParam(request, request.getParameter("projectName"));			
			pageUrl += "＆date3=" + urlParam(request, request.getParameter("date3"));
			pageUrl += "＆date4=" + urlParam(request, request.getParameter("date4"));
			pageUrl += "＆date5=" + urlParam(request, request.getParameter("date5"));
			pageUrl += "＆date6=" + urlParam(request, request.getParameter("date6"));
			pageUrl += "＆ownerName=" + urlParam(request, request.getParameter("ownerName"));
			pageUrl += "＆identifyPersonName=" + urlParam(request, request.getParameter("identifyPersonName"));
			pageUrl += "＆identifyDate=" + urlParam(request, request.getParameter("identifyDate"));
            pageUrl += "＆modifyPersonName=" + urlParam(request, request.getParameter("modifyPersonName"));
            pageUrl += "＆modifyDate=" + urlParam(request, request.getParameter("modifyDate"));
			
		}else if (viewType != null && viewType.equals("searchTs")) {
			map.put("tscode", request.getParameter("tscode"));
			map.put("tsname", request.getParameter("tsname"));
			map.put("tstype", request.getParameter("tstype"));
			map.put("tsstat", request.getParameter("tsstat"));
			map.put("remark", request.getParameter("remark"));
			map.put("projectName", request.getParameter("projectName"));
			map.put("ownerName", request.getParameter("ownerName"));
			map.put("date3", request.getParameter("date3"));
			map.put("date4", request.getParameter("date4"));
			map.put("date5", request.getParameter("date5"));
			map.put("date6", request.getParameter("date6"));			
		    map.put("identifyPersonName", request.getParameter("identifyPersonName"));
		    map.put("identifyDate", request.getParameter("identifyDate"));				  
		    map.put("modifyPersonName", request.getParameter("modifyPersonName"));
		    map.put("modifyDate", request.getParameter("modifyDate"));	
			pageUrl = "tscode=" + urlParam(request, request.getParameter("tscode"));
			pageUrl += "＆tsname=" + urlParam(request, request.getParameter("tsname"));
			pageUrl += "＆tstype=" + urlParam(request, request.getParameter("tstype"));
			pageUrl += "＆tsstat=" + urlParam(request, request.getParameter("tsstat"));
			
			pageUrl += "＆remark=" + urlParam(request, request.getParameter("remark"));
			pageUrl += "＆projectName="
					+ urlParam(request, request.getParameter("projectName"));			
			pageUrl += "＆date3=" + urlParam(request, request.getParameter("date3"));
			pageUrl += "＆date4=" + urlParam(request, request.getParameter("date4"));
			pageUrl += "＆date5=" + urlParam(request, request.getParameter("date5"));
			pageUrl += "＆date6=" + urlParam(request, request.getParameter("date6"));
			pageUrl += "＆ownerName=" + urlParam(request, request.getParameter("ownerName"));
			pageUrl += "＆identifyPersonName=" + urlParam(request, request.getParameter("identifyPersonName"));
			pageUrl += "＆identifyDate=" + urlParam(request, request.getParameter("identifyDate"));
            pageUrl += "＆modifyPersonName=" + urlParam(request, request.getParameter("modifyPersonName"));
            pageUrl += "＆modifyDate=" + urlParam(request, request.getParameter("modifyDate"));
		}

		try {
			CommandResponse res = tt.doProcess(map, "getRequesttsList",
					"tasksService", userInfo);
			// The checks run in the same order as elsewhere: no response, then failFlag, then
			// isException.
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ res.getRetMsg());
				return mapping.findForward("error");
			} else if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ res.getRetMsg());
				return mapping.findForward("error");
			} else
			{
				HashMap retMap = res.getData(); 
			// userFilters is set before the branch, so both forwards receive it.
			request.setAttribute("userFilters", (List) res.getData().get(
					"userFilters"));
			// 用户过滤器查找
			if (request.getParameter("isFilter") != null
					&& request.getParameter("isFilter").equals("1")) {
				request.setAttribute("objecttype", "400");
				request.setAttribute("userFiltersSub", (List) res.getData()
						.get("userFiltersSub"));				
				return mapping.findForward("getUserFilters");
			}else{
				request.setAttribute("tstypeinfolist",
						(ArrayList)retMap.get("tstypeinfolist"));

				request.setAttribute("tstypelist",(ArrayList) retMap.get("tstypelist"));
				
				request.setAttribute("budgetType", (String)retMap.get("budgetType"));
				request.setAttribute("objectType", "400");
				// This attribute is always "1" on this path, whatever the isFilter parameter was.
				request.setAttribute("isFilter", "1");
				request.setAttribute("statlist", (ArrayList)retMap.get("statlist"));
				request.setAttribute("typelist", (ArrayList)retMap.get("typelist"));
				request.setAttribute("newDisplayFlag", (String)retMap.get("newDisplayFlag"));
				request.setAttribute("delDisplayFlag", (String)retMap.get("delDisplayFlag"));
				request.setAttribute("seeDisplayFlag",(String)retMap.get("seeDisplayFlag"));
								
				// Any non-empty viewType, including "searchTsfirst", is reported as "searchTs", so
				// the next page uses the single-value branch with the joined values from pageUrl.
				if (viewType.equals("")) {
					request.setAttribute("viewType", viewType);
				} else {
					request.setAttribute("viewType", "searchTs");
				}

				
				request.setAttribute("userpanel", (Userpanel)retMap.get("userpanel"));
				request.setAttribute("pageTotal", (String)retMap.get("pageTotal"));
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("currentPage", String.valueOf(currentPage));
				// The service message is shown only when neither an earlier successMessage
				// attribute nor a "message" parameter is present.
				if (request.getAttribute("successMessage") == null && request.getParameter("message")==null)
					request.setAttribute("successMessage", res.getRetMsg());
				request.setAttribute("pageUrl", pageUrl);
				return mapping.findForward("success");
			}

		}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("error");
		}
	}

	// 查询条件写入pageUrl前按请求编码转义
	private static String urlParam(HttpServletRequest request, String value) {
		// The value goes through String.valueOf, so null is encoded as "null". The charset is the
		// request's encoding, or ISO-8859-1 when none is set. An unsupported charset name gives ""
		// for that value instead of an error.
		try {
			return java.net.URLEncoder.encode(String.valueOf(value), request.getCharacterEncoding() == null ? "ISO-8859-1" : request.getCharacterEncoding());
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}
}
