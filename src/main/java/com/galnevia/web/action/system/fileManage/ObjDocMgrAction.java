/*
 * Serves the project document-management views through Struts dispatch methods. pjListToolbar and
 * pjListPage call the objDocMgrService "pjDocViewAccess" command and forward to a JSP view.
 * pjListData answers a grid's paging request by writing JSON straight to the response. pjListPage
 * copies request parameters and the system fileconfig setting into request attributes, while
 * pjListData gathers filter values from parseCondition and paging values into one map for the
 * "pjListData" command. Errors become an errorMessage attribute for the forwarded views, or an
 * _errMessage row inside the JSON root for the data call.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.system.report.DecorderRequest;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

/**
 * 对象的文档管理视图
 */

public class ObjDocMgrAction extends DispatchAction {
	/**
	 * Shared by all requests; the entries map CR and LF to spaces and straight quotes to curly
	 * ones, so pjListData can put exception text inside a single-quoted JSON literal without
	 * ending it early.
	 */
	public static CommonUtils.SpecialReplacer replacer = new CommonUtils.SpecialReplacer();
	static {
		replacer.getSpecialMap().put("\r", " ");
		replacer.getSpecialMap().put("\n", " ");
		replacer.getSpecialMap().put("\'", "\u2018");
		replacer.getSpecialMap().put("\"", "\u201c");
	}

	/**
	 * Any failure is only recorded as errorMessage, so the "toolBar" forward is taken in every
	 * case.
	 */
	public ActionForward pjListToolbar(ActionMapping mapping,
			ActionForm actionform, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		Map reqMap = null;
		try {
			UserInfo userInfo = (UserInfo) req.getSession()
					.getAttribute("userInfo");

			reqMap = new HashMap();

			// The response is not read here; the call is made with an empty map and the session
			// user.
			CommandResponse cmdResp = ServiceUtils
					.processService(reqMap, "pjDocViewAccess", "objDocMgrService", userInfo);
		}
		catch (Exception e) {
			e.printStackTrace();
			req.setAttribute("errorMessage", e.getMessage());
		}

		return mapping.findForward("toolBar");
	}

	public ActionForward pjListPage(ActionMapping mapping,
			ActionForm actionform, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		Map reqMap = null;
		CommandResponse cmdResp = null;

		try {
			UserInfo userInfo = (UserInfo) req.getSession().getAttribute(
					"userInfo");

			// Without a viewType parameter the page opens in "grid" mode.
			String viewType = RequestUtils.getStringParameter(req, "viewType",
					"grid");// default为列表浏览

			String projectID = RequestUtils.getStringParameter(req, "projectID");
			String typeID = RequestUtils.getStringParameter(req, "typeID");
			String fromType = RequestUtils.getStringParameter(req, "fromType", "");

			reqMap = new HashMap();

			cmdResp = ServiceUtils.processService(reqMap, "pjDocViewAccess",
					"objDocMgrService", userInfo);

			// Stays "0" unless the first SystemInfo of SystemPara holds a non-empty fileconfig.
			String fileconfig="0";
			SystemPara para = (SystemPara) ParameterManager.getInstance()
			.getPara("SystemPara");
		    java.util.List ret = para.getAllValue();
			SystemInfo info = (SystemInfo)ret.get(0);
			if(info.fileconfig!=null&&!info.fileconfig.equals(""))
			fileconfig=info.fileconfig;
			
			req.setAttribute("fileconfig",fileconfig);
			
			req.setAttribute("projectID", projectID);
			req.setAttribute("typeID", typeID);
			req.setAttribute("fromType", fromType);
			req.setAttribute("viewType", viewType);
		}
		catch (Exception e) {
			e.printStackTrace();
			req.setAttribute("errorMessage", e.getMessage());
		}

		return mapping.findForward("gridPage");
	}

	/**
	 * Returns null because the JSON reply is written directly to the response writer, so no
	 * forward is taken.
	 */
	public ActionForward pjListData(ActionMapping mapping,
			ActionForm actionform, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		PrintWriter pw = response.getWriter();

		Map reqMap = null;
		CommandResponse cmdResp = null;
		try {
			// 防止乱码
			DecorderRequest req = new DecorderRequest(request);
			req.setCharSet("UTF-8");
			UserInfo userInfo = (UserInfo) req.getSession().getAttribute(
					"userInfo");

			int projectID = RequestUtils.getIntParameter(req, "projectID", 0);
			String viewType = RequestUtils.getStringParameter(req, "viewType",
					"grid");
			String fromType = RequestUtils.getStringParameter(req, "fromType", "");
			int start = RequestUtils.getIntParameter(req, "start", 0);
			int pageSize = RequestUtils.getIntParameter(req, "limit", 20);
			// Converts the grid's row offset into a 1-based page number, e.g. start=40 with
			// limit=20 gives 40/20+1 = 3.
			int currentPage = (start / pageSize) + 1;

			reqMap = new HashMap();
			// Filter values go in first, then the paging and view keys are added.
			parseCondition(reqMap, req, userInfo);
			reqMap.put("projectID", new Integer(projectID));
			reqMap.put("viewType", viewType);
			reqMap.put("fromType", fromType);
			reqMap.put("pageSize", new Integer(pageSize));
			reqMap.put("currentPage", currentPage);

			cmdResp = ServiceUtils.processService(reqMap, "pjListData",
					"objDocMgrService", userInfo);

			String jsonData = (String) cmdResp.getData().get("jsonData");
			Integer allCount = (Integer) cmdResp.getData().get("allCount");

			StringBuffer sbJson = new StringBuffer();
			// With allCount 5 the reply is {totalProperty:5, successProperty:true,
			// root:<jsonData>}; jsonData is inserted as is, so the service must return a JSON
			// array text.
			sbJson.append("{totalProperty:" + allCount
					+ ", successProperty:true");
			sbJson.append(", root:" + jsonData);
			sbJson.append("}");

			pw.print(sbJson);
		}
		catch (Exception e) {
			// Still reports success with a zero total, so the grid loads a single row whose
			// _errMessage field carries the cleaned exception text.
			pw.print("{totalProperty:0, successProperty:true, root:[{_errMessage:'"
					+ replacer.replace(e.getMessage()) + "'}]}");
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Each filter allows several values; each one is stored as one comma-joined string under its
	 * parameter name.
	 */
	private void parseCondition(Map reqMap, ServletRequest request,
			UserInfo userInfo) throws Exception {
		String fileTypeID = CommonUtils.StringUtil.concatSequence(request
				.getParameterValues("fileTypeID"), ",");
		reqMap.put("fileTypeID", fileTypeID);

		String fileStatus = CommonUtils.StringUtil.concatSequence(request
				.getParameterValues("fileStatus"), ",");
		reqMap.put("fileStatus", fileStatus);
		
		String filecontrol =CommonUtils.StringUtil.concatSequence(request
				.getParameterValues("filecontrol"), ",");
		reqMap.put("filecontrol", filecontrol);		
		
		String checkflag =CommonUtils.StringUtil.concatSequence(request
				.getParameterValues("checkflag"), ",");
		reqMap.put("checkflag", checkflag);		
		
	}
	
}
