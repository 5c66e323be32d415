/*
 * Loads the main project view as a tree or a paged list, for browsing, advanced search, role
 * search or a saved filter. execute builds a request map from parameters and session state, lets
 * UserSort add sorting entries and report the display mode, then calls mainViewService's mainview
 * command through TranUtil. Project search criteria are also copied into the session. The result
 * picks the forward: redirectPJView for a non-filter project search, getUserFilters in filter
 * mode, otherwise success with tree XML, list panel and paging attributes; failures forward to
 * error.
 */
package com.galnevia.web.action.wbs;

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

public class ProjectTreeAction extends Action {
	public ActionForward execute(ActionMapping actionmapping,ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo user = (UserInfo)session.getAttribute("userInfo");
        // displayType is stored in the session on every request; when the parameter is absent the
        // null value removes any earlier session entry.
        session.setAttribute("pjDisplayType",request.getParameter("displayType"));
		TranUtil tran = new TranUtil();
		String viewType = request.getParameter("viewType");
		String projectID = request.getParameter("projectID");
		String projectName = request.getParameter("projectName");
		String typeID = request.getParameter("typeID");
		String parentID = request.getParameter("parentID");
		String isadd = request.getParameter("isadd");
		String isFilter = request.getParameter("isFilter");
		HashMap data = new HashMap();
		//排序处理,添加的参数
		String viewTypeInUserSort = new UserSort().request4Sort(request,data,"1");
		// currentPage defaults to 1 when absent; it is sent to the service as an Integer and
		// echoed back as a string only in list mode.
		int currentPage = RequestUtils.getIntParameter(request,"currentPage",1);
		data.put("currentPage",new Integer(currentPage));
		// A missing or empty isadd becomes 0, so the service always receives a non-null isadd.
		if (isadd == null || isadd.equals("")){
			isadd = "0";
		}

		// A viewType request attribute, set by a forwarding action, overrides the parameter. After
		// this viewType may still be null; the comparisons below allow that.
		if(request.getAttribute("viewType")!=null){
			viewType = (String)request.getAttribute("viewType");
		}
		/**
		 * 如果是显示搜索结果，则取出搜索的参数
		 */
		session.setAttribute("viewType",viewType);
		if ("searchproject".equals(viewType)){
			viewType = "searchproject";		
			// When projectID1 is present, the highlighted project's id, name, type and parent come
			// from the suffixed parameters. The search's own projectname criterion still uses the
			// plain parameter.
			if (request.getParameter("projectID1") != null){
				//highlight处理
				projectID = request.getParameter("projectID1");
				projectName = request.getParameter("projectName1");
				typeID = request.getParameter("typeID1");
				parentID = request.getParameter("parentID1");
			}
			/**
			 * 取出各个查找参数
			 */
			data.put("projectcode", request.getParameter("projectCode"));
			data.put("projectname", request.getParameter("projectName"));
			data.put("departmentid", request.getParameter("departmentid"));
			data.put("departmentname", request.getParameter("departmentName"));
			data.put("parentprojectcode", request.getParameter("parentProjectCode"));
			data.put("parentprojectname", request.getParameter("parentProjectName"));
			data.put("description", request.getParameter("description"));
			data.put("startYear", request.getParameter("startYear"));
			data.put("type", request.getParameter("type"));
			data.put("projectStatus", request.getParameter("projectStatus"));
			data.put("projectType", request.getParameter("projectType"));

			String haveChild = request.getParameter("haveChild");
			data.put("haveChild", haveChild);
			// childStatus is forwarded only when haveChild is present and is not the string
			// undefined.
			if (haveChild != null && !haveChild.equals("undefined"))
				data.put("childStatus", request.getParameter("childStatus"));
			
			// Any non-null isFilter, not just 1, adds the filter fields here; only the value 1
			// later switches to the getUserFilters forward.
			if(isFilter!=null){
				data.put("isFilter", isFilter);
				data.put("filtername", request.getParameter("filtername"));
				data.put("filterid", request.getParameter("filterid"));
				data.put("filterdescription", request.getParameter("filterdescription"));
			}

			//查找特性
			data.put("isCharac", (request.getParameter("isCharac") ==
			 		 null ? "" : request.getParameter("isCharac")));

			//查询特性
			ArrayList arrayListCharac = (ArrayList)session.getAttribute("characList_by_searchProject") ;
			ArrayList characListSum = (ArrayList)session.getAttribute("characList_by_searchProject_SUM") ;
			if ( null == arrayListCharac) {
			  if( null != characListSum) {
			    data.put("projectCharacList", characListSum);
			  } else {
			    data.put("projectCharacList", new ArrayList());
			  }
			} else {
			  data.put("projectCharacList", arrayListCharac);
			}


			/**
			 * 保存各个查找参数
			 */
			session.setAttribute("projectcode", request.getParameter("projectCode"));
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
			if (haveChild != null && !haveChild.equals("undefined"))
				session.setAttribute("childStatus", request.getParameter("childStatus"));

			session.setAttribute("isCharac",  ( (request.getParameter("isCharac") ==
		 	               null ? "" : request.getParameter("isCharac")) ));

			// The SUM list is written back exactly as read, so this search does not change it.
			session.setAttribute("characList_by_searchProject_SUM", characListSum);
		}else if("searchrole".equals(viewType)){                                             //根据角色查找项目
			data.put("roleuserID", request.getParameter("roleuserID"));
			session.setAttribute("roleuserID", request.getParameter("roleuserID"));
		}else if("searchByFilterid".equals(viewType)){
			String filterid = request.getParameter("searchByFilterid");
			// Without a searchByFilterid parameter, the filter id defaults to the string 0.
			if(filterid == null)
				filterid ="0";
			data.put("searchByFilterid", filterid);
		}
		data.put("viewtype", viewType);
		data.put("isadd", isadd);
		// projectid is sent only when non-empty, but an empty projectID still counts as present
		// for the request attributes set after the call.
		if (projectID != null && !projectID.equals("")){
			data.put("projectid", projectID);
		}
		try{
			CommandResponse res = tran.doProcess(data,"mainview","mainViewService",user);
			if (res == null) {
				request.setAttribute("errorMessage","没有完成调用");
				return actionmapping.findForward("error");
			}
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage","调用错误信息!"+res.getRetMsg());
				return actionmapping.findForward("error");
			}

			if (res.getIsException()) {
				request.setAttribute("errorMessage","调用异常信息!"+res.getRetMsg());
				return actionmapping.findForward("error");	
			}
			// The per-search characteristic list is cleared only after every failure check passes,
			// so a failed call leaves it in the session.
			session.removeAttribute("characList_by_searchProject");
			// From here data refers to the response map, so the request map built above is no
			// longer reachable through it.
			data = res.getData();
	        
	         //高级搜索，获取指定搜索条件的记录集合
	         if(isFilter == null || !isFilter.equals("1")){
	        	 if(viewType!=null && viewType.equals("searchproject")){
					 String pType =  (String)session.getAttribute("pjDisplayType");
					 if (pType == null ){
					 	 pType = viewTypeInUserSort;
					 }
					 	return actionmapping.findForward("redirectPJView");
	        	 }
	         }
				 
	         // Tree mode sets only xmlStr. List mode also sets userpanel and paging, with
	         // pageTotal defaulting to 1 when the service returns none.
	         if(viewTypeInUserSort.equals("tree")){				 	
				 request.setAttribute("xmlStr",data.get("xmlStr"));
			 }else{//以列表形式显示
			 	 request.setAttribute("userpanel",data.get("userpanel"));
			 	 request.setAttribute("xmlStr",data.get("xmlStr"));
				 
			 	 //value存在的话，表示进行了分页处理，不存在的话，表示进行了tree的显示方式处理
			 	 request.setAttribute("currentPage",Integer.toString(currentPage));
			 	 if(data.get("pageTotal") == null)
				 	request.setAttribute("pageTotal","1");
			 	 else
					request.setAttribute("pageTotal",data.get("pageTotal").toString());
			 }
				 
			 // userFilters is set in both modes, before the filter-mode forward, so the
			 // getUserFilters page receives it too.
			 request.setAttribute("userFilters",data.get("userFilters"));

	         if(isFilter != null && isFilter.equals("1")){
	 			request.setAttribute("objecttype","1");
				request.setAttribute("userFiltersSub",(List)res.getData().get("userFiltersSub"));
		 		return actionmapping.findForward("getUserFilters");	        		
	     	 }
	         // The service's retMsg becomes successMessage only when no earlier action set one and
	         // no message parameter was sent.
	         if(request.getAttribute("successMessage")==null&&request.getParameter("message")==null){
				request.setAttribute("successMessage",res.getRetMsg());				
			 }
	         // Highlight values, possibly taken from the suffixed search parameters, are echoed
	         // back whenever projectID is non-null, even if it is empty.
	         if(projectID != null){
	         	request.setAttribute("projectID",projectID);
	         	request.setAttribute("typeID",typeID);
	         	request.setAttribute("parentID",parentID);
	         	request.setAttribute("projectName",projectName);	         		         	
	         }
		}catch (CommandException ce) {
			request.setAttribute("errorMessage","未知的错误信息!"+ce.getMessage());
			return actionmapping.findForward("error");
		}
		return actionmapping.findForward("success");
	}
}
