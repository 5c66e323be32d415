/*
 * Loads one page of equipment groups through the "getequipmentGroupList" command of
 * "equipmentService" and puts the list, paging values and display flags on the request for the
 * view. Paging and sort settings are added first, then search fields chosen by viewType. A
 * "searchEquipfirst" search reads characteristic filters from the request and keeps them in the
 * session, and later "searchEquip" pages reuse that session copy. When isFilter is "1", the saved
 * user filters are shown instead of the list. pageUrl carries the search fields so paging links
 * can repeat the same query.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.share.ObjectCharac;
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

public class RequestViewAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		//用于调用的工具类
		TranUtil tran = new TranUtil();
		// budgetType is taken from the parameter, then from a request attribute set by a
		// forwarding action, and is "0" if neither exists.
		String budgetType = request.getParameter("budgetType");
		String searchByFilterid = request.getParameter("searchByFilterid");
		if(searchByFilterid==null)
			 searchByFilterid = "0";	
		
		if(budgetType==null){
			budgetType =(String) request.getAttribute("budgetType");		
		}
		if(budgetType==null)
			 budgetType = "0";
		HashMap paramters = new HashMap();

		  //显示页面数传入值
		String currentPage = request.getParameter("currentPage");
		if (currentPage == null) {
			currentPage = (String)request.getAttribute("currentPage");	
		}
		String pageSize="20";
		String pageNo = "1";
		// A missing page, the literal string "null" or "0" all mean page 1; any other text is
		// passed to the service unparsed.
		if (currentPage != null && !currentPage.equals("null")
				&& !currentPage.equals("0"))
			pageNo = currentPage;
		//取得排序条件
		new UserSort().request4Sort(request, paramters,"121");
		paramters.put("currentPage", String.valueOf(pageNo));
		paramters.put("pageSize",String.valueOf(pageSize));
		String viewType = request.getParameter("viewType");

	    String pageUrl="";
	    if(viewType == null)viewType="";
		paramters.put("budgetType",budgetType);
		paramters.put("userID",userInfo.getUserID());
		paramters.put("viewType", viewType);

		paramters.put("searchByFilterid",searchByFilterid);
		// Filter details are sent only when isFilter is exactly "1"; that same flag later chooses
		// the filter forward.
		if(request.getParameter("isFilter")!=null && request.getParameter("isFilter").equals("1")){
			paramters.put("isFilter",request.getParameter("isFilter"));
			paramters.put("filterid",request.getParameter("filterid"));
			paramters.put("filtername",request.getParameter("filtername"));
			paramters.put("filterdescription",request.getParameter("filterdescription"));
		}
		
		if(viewType!=null){
			 if(viewType.equals("searchEquipfirst")){
				 paramters.put("equipmentgroupname",request.getParameter("equipmentgroupname"));						
				 paramters.put("departmentID",request.getParameter("departmentID"));						
				 paramters.put("isCharac",request.getParameter("isCharac") == null ? "" : request.getParameter("isCharac"));						
				 paramters.put("depIDs",request.getParameter("depIDs") == null ? "0" : request.getParameter("depIDs"));						
					
	    			// The first search stores the characteristic list in the session so
	    			// "searchEquip" paging requests, which carry no characteristic fields, can
	    			// send the same list.
	    			List oci=ObjectCharac.getCharacListFromRequest(request, userInfo);
	    			session.setAttribute("characList_by_searchEquip", oci);
	    			paramters.put("characList", oci);
	    			// Group name and department ID are URL-encoded with urlParam; isCharac and
	    			// depIDs are appended raw with the same defaults as the map.
	    			pageUrl=pageUrl+"equipmentgroupname="+urlParam(request, request.getParameter("equipmentgroupname"));						
	    			pageUrl=pageUrl+"＆departmentID="+urlParam(request, request.getParameter("departmentID"));						
	    			pageUrl=pageUrl+"＆isCharac=" + (request.getParameter("isCharac") == null ? "" : request.getParameter("isCharac"));						
	    			pageUrl=pageUrl+"＆depIDs="+(request.getParameter("depIDs") == null ? "0" : request.getParameter("depIDs"));		
			}else if(viewType.equals("searchEquip")){
				 paramters.put("equipmentgroupname",request.getParameter("equipmentgroupname"));						
				 paramters.put("departmentID",request.getParameter("departmentID"));						
				 paramters.put("isCharac",request.getParameter("isCharac") == null ? "" : request.getParameter("isCharac"));						
				 paramters.put("depIDs",request.getParameter("depIDs") == null ? "0" : request.getParameter("depIDs"));	
				 paramters.put("characList", (List)session.getAttribute("characList_by_searchEquip"));		
					
	    			pageUrl=pageUrl+"equipmentgroupname="+urlParam(request, request.getParameter("equipmentgroupname"));						
	    			pageUrl=pageUrl+"＆departmentID="+urlParam(request, request.getParameter("departmentID"));						
	    			pageUrl=pageUrl+"＆isCharac=" + (request.getParameter("isCharac") == null ? "" : request.getParameter("isCharac"));						
	    			pageUrl=pageUrl+"＆depIDs="+(request.getParameter("depIDs") == null ? "0" : request.getParameter("depIDs"));
			}
		} 
		try{
			CommandResponse cr = tran.doProcess(paramters,"getequipmentGroupList","equipmentService",userInfo);
			if(cr == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}else if(cr.getFailFlag() == true){
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}else if(cr.getIsException() == true){
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}else{
				//设置需要返回到页面上的信息
			    HashMap hm = cr.getData();
			    // The user's saved filters are set on both paths before the isFilter branch.
			    request.setAttribute("userFilters",(List)cr.getData().get("userFilters"));		
				if(request.getParameter("isFilter")!=null && request.getParameter("isFilter").equals("1")){
					request.setAttribute("objecttype", "121");
				    request.setAttribute("userFiltersSub",(List)cr.getData().get("userFiltersSub"));
				    return mapping.findForward("getUserFilters");
				}
				request.setAttribute("equipmentList", (ArrayList)hm.get("equipmentList"));
				request.setAttribute("budgetType", (String)hm.get("budgetType"));
				
				request.setAttribute("objectType","121");
				request.setAttribute("isFilter","1");				
				request.setAttribute("newDisplayFlag", (String)hm.get("newDisplayFlag"));
				request.setAttribute("delDisplayFlag", (String)hm.get("delDisplayFlag"));
				request.setAttribute("seeDisplayFlag", (String)hm.get("seeDisplayFlag"));
				// Any non-empty viewType, including "searchEquipfirst", goes back to the page as
				// "searchEquip", so the next page reuses the session characteristic list.
				if(viewType.equals("")){
					request.setAttribute("viewType",viewType);
				}else{
					request.setAttribute("viewType","searchEquip");
				}

				request.setAttribute("userpanel", (Userpanel)hm.get("userpanel"));
				request.setAttribute("pageTotal", (String)hm.get("pageTotal"));
				request.setAttribute("pageSize", pageSize);
				// The result is discarded; a null or non-numeric pageTotal throws
				// NumberFormatException, which the CommandException handler below does not catch.
				Integer.parseInt(((String)hm.get("pageTotal")));
				request.setAttribute("currentPage", String.valueOf(pageNo));

				// The service message is used only if no success message is set and no "message"
				// parameter was sent.
				if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) {
					request.setAttribute("successMessage", cr.getRetMsg());
				}
				request.setAttribute("pageUrl", pageUrl);
				
				return mapping.findForward("success");
			}
		}catch(CommandException ex){
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}

	// 查询条件写入pageUrl前按请求编码转义
	private static String urlParam(HttpServletRequest request, String value) {
		// A null value is encoded as the text "null", because String.valueOf turns null into that
		// string. The request's character encoding is used, or ISO-8859-1 when none is set. An
		// unsupported encoding name yields an empty string.
		try {
			return java.net.URLEncoder.encode(String.valueOf(value), request.getCharacterEncoding() == null ? "ISO-8859-1" : request.getCharacterEncoding());
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}
}
