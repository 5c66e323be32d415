/*
 * Runs a paged team search for the logged-in user. Request parameters, with fallbacks to request
 * attributes and fixed defaults, are gathered into one map and sent as the "searchTeam" command to
 * "resteamMgrService" through TranUtil. The reply's data is then copied into request attributes
 * for the view. When isFilter is "1", filter and search criteria are added and the action forwards
 * to "getUserFilters"; otherwise it forwards to "success". A null, failed or exceptional reply, or
 * a CommandException, forwards to "error" with a message.
 */
package com.galnevia.web.action.resource;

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

public class SearchTeamAction extends Action {

	/**
	 * 
	 * 搜索团队Action
	 * 
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();

		// The session must already hold "userInfo", because its user ID is read without a null
		// check when the map is filled.
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// 调用业务处理方法
		TranUtil tool = new TranUtil();
		
		//取标签值
		String searchByFilterid =request.getParameter("searchByFilterid");
        String budgetType = request.getParameter("budgetType");
        String teamID = request.getParameter("id");
        // budgetType is taken first from the parameter, then from a request attribute, and finally
        // defaults to "7", so the map never carries a null for it.
        if(budgetType==null){
            budgetType=(String)request.getAttribute("budgetType");
        }
        if(budgetType==null){
        	budgetType="7";
        }
        if(searchByFilterid==null){
            searchByFilterid="0";
        }
        
		//取页表的长度、当前页数
		String currentPage = request.getParameter("currentPage");//获取当前页的页号
		// currentPage falls back to a request attribute in the same way, and both null and the
		// literal text "null" become page "1"; the value is not checked to be numeric.
		if(currentPage == null){
			currentPage=(String)request.getAttribute("currentPage");
		}
		
		// The page size is fixed rather than read from the request, and the same value is echoed
		// back to the view on success.
		String pageSize = "20";//默认每页20条记录
		
		
		//判断当前页号是否合法
		if(currentPage==null||currentPage.equals("null")){
			currentPage="1";//默认为第1页
		}
		
		String viewType =request.getParameter("viewType");
		String pageUrl ="";
		
		// An empty string stands in for a missing viewType, so only an explicit "searchChange"
		// selects the second criteria branch.
		if(viewType==null){
			viewType="";
		}
		
		HashMap map = new HashMap();
		UserSort sort = new UserSort();
		//重新设置排序字段
		sort.request4Sort(request,map,"61");
		
		//取团队信息
		map.put("currentPage",String.valueOf(currentPage));
		map.put("pageSize",String.valueOf(pageSize));
		
		map.put("budgetType",budgetType);		
		map.put("userID",userInfo.getUserID());
		map.put("viewType",viewType);
		map.put("searchByFilterid",searchByFilterid);
		//从过滤单传入的参数
      	if((request.getParameter("isFilter")!=null)&&(request.getParameter("isFilter").equals("1"))){
      		// Filter keys are added only when isFilter is exactly "1"; any of these parameters
      		// that is missing is stored as a null value.
      		map.put("isFilter",request.getParameter("isFilter"));
      		map.put("filterid",request.getParameter("filterid"));
      		map.put("filtername",request.getParameter("filtername"));
      		map.put("filterdescription",request.getParameter("filterdescription"));
      	}
		//从项目检索增加的传入的参数
		if((request.getParameter("isFilter")!=null)&&(request.getParameter("isFilter").equals("1"))){
			// Under the same isFilter condition, or else for viewType "searchChange", both
			// branches add identical criteria keys, build the characteristic list and build
			// pageUrl.
			map.put("teamName",request.getParameter("teamName"));
			map.put("departmentName",request.getParameter("departmentName"));
			map.put("description",request.getParameter("description"));
			map.put("fromflag",request.getParameter("fromflag"));
		
			map.put("date3",request.getParameter("date3"));//开始日期
			map.put("date4",request.getParameter("date4"));//至日期
			map.put("date5",request.getParameter("date5"));//开始日期
			map.put("date6",request.getParameter("date6"));//至日期
			
			map.put("identifyPersonName",request.getParameter("identifyPersonName"));
			map.put("identifyDate",request.getParameter("identifyDate"));
			map.put("modifyPersonName",request.getParameter("modifyPersonName"));
			map.put("modifyDate",request.getParameter("modifyDate"));
		
			// A missing isCharac becomes an empty string, so the map never holds null for it; it
			// is appended to pageUrl without urlParam.
			String isCharac = "";
			if(request.getParameter("isCharac")==null){
				isCharac = "";
			}else{
				isCharac = request.getParameter("isCharac");
			}
			
			map.put("isCharac",isCharac);
			
			// The characteristic list is saved in the session under "characList_by_searchProject"
			// as well as in the map, so it is still available after this request.
			List characList = ObjectCharac.getCharacListFromRequest(request, userInfo);
			session.setAttribute("characList_by_searchProject",characList);
			
			map.put("characList",characList);
			// Each criterion is encoded with urlParam; for example a teamName of "a b" becomes
			// "a+b", and a missing one becomes "null".
			pageUrl="teamName="+urlParam(request, request.getParameter("teamName"))+
			"＆departmentName="+urlParam(request, request.getParameter("departmentName"))+
			"＆description="+urlParam(request, request.getParameter("description"))+
			"＆fromflag="+urlParam(request, request.getParameter("fromflag"))+
			"＆date3="+urlParam(request, request.getParameter("date3"))+
			"＆date4="+urlParam(request, request.getParameter("date4"))+
			"＆date5="+urlParam(request, request.getParameter("date5"))+
			"＆date6="+urlParam(request, request.getParameter("date6"))+
			
			"＆identifyPersonName="+urlParam(request, request.getParameter("identifyPersonName"))+
			"＆identifyDate="+urlParam(request, request.getParameter("identifyDate"))+
			"＆modifyPersonName="+urlParam(request, request.getParameter("modifyPersonName"))+
			"＆modifyDate="+urlParam(request, request.getParameter("modifyDate"))+
			
			"＆isCharac="+isCharac;
		}else if(viewType!=null&&viewType.equals("searchChange")){
			
			map.put("teamName",request.getParameter("teamName"));
			map.put("departmentName",request.getParameter("departmentName"));
			map.put("description",request.getParameter("description"));
			map.put("fromflag",request.getParameter("fromflag"));
		
			map.put("date3",request.getParameter("date3"));//开始日期
			map.put("date4",request.getParameter("date4"));//至日期
			map.put("date5",request.getParameter("date5"));//开始日期
			map.put("date6",request.getParameter("date6"));//至日期
			
			map.put("identifyPersonName",request.getParameter("identifyPersonName"));
			map.put("identifyDate",request.getParameter("identifyDate"));
			map.put("modifyPersonName",request.getParameter("modifyPersonName"));
			map.put("modifyDate",request.getParameter("modifyDate"));
		
			String isCharac = "";
			if(request.getParameter("isCharac")==null){
				isCharac = "";
			}else{
				isCharac = request.getParameter("isCharac");
			}
			
			map.put("isCharac",isCharac);
			
			List characList = ObjectCharac.getCharacListFromRequest(request, userInfo);
			session.setAttribute("characList_by_searchProject",characList);
			
			map.put("characList",characList);
			pageUrl="teamName="+urlParam(request, request.getParameter("teamName"))+
			"＆departmentName="+urlParam(request, request.getParameter("departmentName"))+
			"＆description="+urlParam(request, request.getParameter("description"))+
			"＆fromflag="+urlParam(request, request.getParameter("fromflag"))+
			"＆date3="+urlParam(request, request.getParameter("date3"))+
			"＆date4="+urlParam(request, request.getParameter("date4"))+
			"＆date5="+urlParam(request, request.getParameter("date5"))+
			"＆date6="+urlParam(request, request.getParameter("date6"))+
			
			"＆identifyPersonName="+urlParam(request, request.getParameter("identifyPersonName"))+
			"＆identifyDate="+urlParam(request, request.getParameter("identifyDate"))+
			"＆modifyPersonName="+urlParam(request, request.getParameter("modifyPersonName"))+
			"＆modifyDate="+urlParam(request, request.getParameter("modifyDate"))+
			
			"＆isCharac="+isCharac;
		}
		
		try {
			CommandResponse res = tool.doProcess(map, "searchTeam",
					"resteamMgrService", userInfo);
			// The reply is checked in this order: null, then fail flag, then exception flag, each
			// producing its own error message.
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ res.getRetMsg());
				return mapping.findForward("error");
			}

			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ res.getRetMsg());
				return mapping.findForward("error");
			}
			
			HashMap data = res.getData();
			
			// userFilters is set for both outcomes, so the filter page and the result page can
			// each read it.
			request.setAttribute("userFilters",(List)res.getData().get("userFilters"));
			// isFilter is read from the request again rather than from the map, so it repeats the
			// test used when the map was built.
			if((request.getParameter("isFilter")!=null)&&(request.getParameter("isFilter").equals("1"))){
				request.setAttribute("objecttype","61");
				request.setAttribute("userFiltersSub",(List)res.getData().get("userFiltersSub"));
				
				return mapping.findForward("getUserFilters");
			}else{
				request.setAttribute("panduan","2");
				request.setAttribute("isFilter","1");
				request.setAttribute("objectType","61");
			
			// The reply data must contain "xmlStr", because toString is called on it directly.
			request.setAttribute("xmlStr",res.getData().get("xmlStr").toString());
			request.setAttribute("budgetType", budgetType);
			request.setAttribute("pageUrl", pageUrl);
			request.setAttribute("teamID", teamID);
			
			request.setAttribute("userpanel", (Userpanel) data.get("userpanel"));
			// pageTotal is expected to be stored as a String in the reply data; userpanel is
			// expected to be a Userpanel.
			request.setAttribute("pageTotal", (String) data.get("pageTotal"));
			request.setAttribute("pageSize", pageSize);
			request.setAttribute("currentPage", String.valueOf(currentPage));		
			request.setAttribute("successMessage", res.getRetMsg());
			return mapping.findForward("success");
			}
		} catch (CommandException e) {
			// The exception's message is appended to the error text, so the error page shows the
			// service's own explanation.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}

	// 查询条件写入pageUrl前按请求编码转义
	private static String urlParam(HttpServletRequest request, String value) {
		try {
			// Values are encoded in the request's character encoding, or in ISO-8859-1 when none
			// is set; String.valueOf turns a null value into the text "null", and an unsupported
			// encoding yields an empty string.
			return java.net.URLEncoder.encode(String.valueOf(value), request.getCharacterEncoding() == null ? "ISO-8859-1" : request.getCharacterEncoding());
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}
}
