/*
 * Builds one page of a project's file listing, or the data for the user's filter screen. It
 * collects the project, view and filter values, taking them from request attributes when the
 * projectID parameter is absent. It fills a HashMap with those values, fixed paging values and the
 * configured FileManagerPath, then runs the getObjectpjFiles command on fileManageService. A null
 * response, a fail flag or an exception flag each forward to "error" with a message in
 * errorMessage. When the isFilter parameter is 1, the filter lists are exposed and control goes to
 * getUserFilters; otherwise the returned XML and paging values go to "success".
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class GetObjectPJFilesAction extends Action{


	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) 
	{
		//获取登录用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();

		String projectID = request.getParameter("projectID");		//项目标识
		String viewType = request.getParameter("viewType");
		String typeID = request.getParameter("typeID");
		String fromType = request.getParameter("fromType");			//里程碑按什么文件夹查看标识
		
		// Attributes are read only when the projectID parameter is null, empty or the literal text
		// "null". All four values are then taken from attributes together, so viewType, typeID and
		// fromType parameters sent with an empty projectID are discarded.
		if (projectID == null || projectID.equals("") || projectID.equals("null"))
		{
			projectID = (String) request.getAttribute("projectID");
			viewType = (String) request.getAttribute("viewType");
			typeID = (String) request.getAttribute("typeID");
			fromType = (String) request.getAttribute("fromType");
		}
		// After both sources, a projectID or typeID that is still null, empty or "null" becomes
		// "0"; for example, projectID=null in the query string gives "0".
		if(projectID == null || projectID.equals("") || projectID.equals("null")) 
		{
			projectID = "0";
		}
		if(typeID == null || typeID.equals("") || typeID.equals("null"))
		{
			typeID = "0";
		}

		// searchviewType falls back to the request attribute and then, below, to
		// "searchByFilterid". Only null triggers either fallback, so an empty string is kept as
		// sent.
		String searchviewType = request.getParameter("searchviewType");				//文件筛选标识
		if(searchviewType == null)
			searchviewType = (String) request.getAttribute("searchviewType");
		// Unlike the values above, searchByFilterid has no attribute fallback. Only null becomes
		// "0"; an empty parameter is passed through empty.
		String searchByFilterid = request.getParameter("searchByFilterid");			//根据文件筛选标识进行筛选
		if(searchByFilterid == null)
		{
			searchByFilterid = "0";
		}
		// Unlike projectID and typeID, these default to an empty string rather than "0".
		if(viewType==null)			{viewType="";		}
		if(fromType==null)			{fromType="";		}
		if(searchviewType == null)
			searchviewType = "searchByFilterid";
		
		HashMap hm = new HashMap();
		
//		获取系统配置文件信息
		String systemPath = ""; //系统路径
		// If the lookup throws SystemConfigException, the trace is printed and systemPath stays
		// empty; the command still runs with that empty path.
		try {
			systemPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
		} catch (SystemConfigException e) {
			e.printStackTrace();
		}

		
		
//		首次查询时、自定义筛选文件信息
		if((request.getParameter("isFilter") != null && request.getParameter("isFilter").equals("1"))
				|| (searchviewType != null && searchviewType.equals("searchFlie")))			
		{
			// Filter keys are added only for a filter request (isFilter equal to "1") or a file
			// search (searchviewType equal to "searchFlie"); otherwise the map has none of them.
			// Single-valued fields are copied as sent and may be null.
			hm.put("isFilter", request.getParameter("isFilter"));
			hm.put("filterid", request.getParameter("filterid"));
			hm.put("filtername", request.getParameter("filtername"));
			hm.put("filterdescription", request.getParameter("filterdescription"));
			hm.put("fileName", request.getParameter("fileName"));
			
			// Each multi-valued field is joined with commas in the order sent, e.g. fileworktype=3
			// and fileworktype=5 give "3,5", and no values give "". Because the loop tests whether
			// the joined text is still empty, a leading empty value is replaced by the next one:
			// "" then "5" gives "5".
			String[] fileworktype = request.getParameterValues("fileworktype");
			String returnStr111 = "";
			if (fileworktype != null) {
				for (int k = 0; k < fileworktype.length; k++) {
					if (returnStr111.equals("")) {
						returnStr111 = fileworktype[k];
					} else {
						returnStr111 += "," + fileworktype[k];
					}
				}
			}
			hm.put("fileworktype", returnStr111);
			
			// Same comma join for fileTypeID.
			String[] fileTypeID = request.getParameterValues("fileTypeID");
			String returnStr222 = "";
			if (fileTypeID != null) {
				for (int k = 0; k < fileTypeID.length; k++) {
					if (returnStr222.equals("")) {
						returnStr222 = fileTypeID[k];
					} else {
						returnStr222 += "," + fileTypeID[k];
					}
				}
			}
			hm.put("fileTypeID", returnStr222);
			
			// Same comma join for fileStatus.
			String[] fileStatus = request.getParameterValues("fileStatus");
			String returnStr333 = "";
			if (fileStatus != null) {
				for (int k = 0; k < fileStatus.length; k++) {
					if (returnStr333.equals("")) {
						returnStr333 = fileStatus[k];
					} else {
						returnStr333 += "," + fileStatus[k];
					}
				}
			}
			hm.put("fileStatus", returnStr333);

			// Same comma join for filecontrol.
			String[] filecontrol = request.getParameterValues("filecontrol");
			String returnStr666 = "";
			if (filecontrol != null) {
				for (int k = 0; k < filecontrol.length; k++) {
					if (returnStr666.equals("")) {
						returnStr666 = filecontrol[k];
					} else {
						returnStr666 += "," + filecontrol[k];
					}
				}
			}
			hm.put("filecontrol", returnStr666);

            // Same comma join for checkflag.
            String[] checkflag = request.getParameterValues("checkflag");
            String returnStr777 = "";
            if (checkflag != null) {
                for (int k = 0; k < checkflag.length; k++) {
                    if (returnStr777.equals("")) {
                        returnStr777 = checkflag[k];
                    } else {
                        returnStr777 += "," + checkflag[k];
                    }
                }
            }
			hm.put("checkflag", returnStr777);
		}
		
		//获取当前页
		String currentPage = request.getParameter("currentPage");
		// currentPage comes from the parameter, then the attribute, and becomes "1" when both are
		// null or the value is the text "null". An empty string is not replaced. pageSize is
		// always "20".
		if(currentPage == null)
			currentPage = (String) request.getAttribute("currentPage");
		//设定每页显示条数
		String pageSize = "20";		
		//默认设置为第一页
		if(currentPage == null || currentPage.equals("null"))			
		{
			currentPage = "1";
		}
		
		hm.put("currentPage", String.valueOf(currentPage));
		hm.put("pageSize", String.valueOf(pageSize));
		
		//设置参数
		hm.put("searchByFilterid", searchByFilterid);
		hm.put("projectID", projectID);
		hm.put("systempath", systemPath);					//配置文件路径
		hm.put("searchviewType", searchviewType);
		hm.put("viewType", viewType);
		hm.put("fromType", fromType);
		// Requires a UserInfo in the session under "userInfo".
		hm.put("userID", userInfo.getUserID());			//用户标识
		
		try 
		{
			//执行文件查询命令
			CommandResponse cr = tran.doProcess(hm, "getObjectpjFiles","fileManageService", userInfo);
		
			// The three checks run in this order and each ends the request with its own
			// errorMessage prefix. Only a response that passes all three reaches the data handling
			// below.
			if(cr == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			
			//异常返回
			if (cr.getFailFlag()) 
			{
				request.setAttribute("errorMessage", "调用错误信息!"+ cr.getRetMsg());
				return mapping.findForward("error");
			}
			
			if(cr.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
			
			//获取文件筛选信息
			List userFilters = (List) cr.getData().get("userFilters");
			request.setAttribute("userFilters", userFilters);
			
			// Only the isFilter parameter is tested here. A file search made through
			// searchviewType="searchFlie" without isFilter=1 therefore takes the listing branch.
			if(request.getParameter("isFilter") != null && request.getParameter("isFilter").equals("1"))	//根据筛选标识跳转
			{
				// Fixed value under the lowercase key objecttype; the listing branch sets it under
				// objectType instead.
				request.setAttribute("objecttype", "191");
				List userFiltersSub = (List) cr.getData().get("userFiltersSub");
				request.setAttribute("userFiltersSub", userFiltersSub);
				
				return mapping.findForward("getUserFilters");
			}
			else 
			{			
				// The listing branch echoes the resolved inputs back and sets isFilter to "1"
				// whatever was sent. pageTotal is cast to String, so the command must store it as
				// a String.
				request.setAttribute("xmlStr", cr.getData().get("xmlStr").toString());
				request.setAttribute("viewType", viewType);
				request.setAttribute("typeID", typeID);
				request.setAttribute("fromType", fromType);
				
				request.setAttribute("displayFlag", "2");
				request.setAttribute("projectID", projectID);
				request.setAttribute("objectType", "191");
				request.setAttribute("isFilter", "1");
				request.setAttribute("pageTotal", (String) cr.getData().get("pageTotal"));
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("currentPage", currentPage);
				
				request.setAttribute("successMessage", cr.getRetMsg());
				return mapping.findForward("success");
			}
		}
		catch(CommandException e)
		{
			// Reached when doProcess throws CommandException; the exception message is appended to
			// the error text.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
