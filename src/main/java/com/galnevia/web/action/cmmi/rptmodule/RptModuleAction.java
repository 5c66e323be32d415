/*
 * Serves a report-module screen through two dispatch methods: listPage forwards to the page view,
 * and list writes the report list into the response body. Both read UserInfo from the session and
 * pass the work to rptModuleService through ServiceUtils.processService. The service method is
 * named by the same string as the action method.
 */
package com.galnevia.web.action.cmmi.rptmodule;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.system.report.RptMgrAction;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

/**
 * 报表模块
 */
public class RptModuleAction extends DispatchAction {
	
	/**
	 * 报表模块列表页面
	 */
	@SuppressWarnings("unchecked")
	public ActionForward listPage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ActionForward forward = null;
		try{
			HttpSession session = request.getSession();
			UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
			// The service result is discarded, so this call runs only for its effect. A failure is
			// shown to the view as errorMessage, and the forward still happens.
			ServiceUtils.processService(null, "listPage", "rptModuleService", userInfo);
			
		}catch(Exception e){
			e.printStackTrace();
			request.setAttribute("errorMessage", e.getMessage() );
		}
		
		// Reached on success and on failure alike, so the list page is always rendered.
		forward = mapping.findForward("listPage");

		return forward;
	}
	
	/**
	 * 报表列表
	 */
	@SuppressWarnings("unchecked")
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// 获取返回JSON数据结果
		PrintWriter out = null;
		StringBuffer result = new StringBuffer();
		try {

			out = response.getWriter();

			
			// 获取过滤条件
			HttpSession session = request.getSession();
			UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
			// Defaults apply when a parameter is absent: filterId 1, searchCondition null,
			// moduleType -1 and objId -1. For example, a request carrying only moduleType=3 sends
			// {filterId=1, searchCondition=null, moduleType=3, objId=-1}.
			int filterId = RequestUtils.getIntParameter(request, "filterId", 1);
			String searchCondition = RequestUtils.getStringParameter(request, "searchCondition", null );
			int moduleType = RequestUtils.getIntParameter(request, "moduleType", -1 );
			int objId = RequestUtils.getIntParameter(request, "objId", -1 );
			
			HashMap reqContext = new HashMap();
			reqContext.put("filterId", new Integer(filterId));
			reqContext.put("searchCondition", searchCondition);
			reqContext.put("moduleType", new Integer(moduleType));
			reqContext.put("objId", new Integer(objId));
			
			List rptList = (List) ServiceUtils.processService(reqContext, "list", "rptModuleService", userInfo)
					.getData().get("rptList");
			// totalProperty counts every returned row. Keys are written unquoted, so the body is a
			// JavaScript object literal rather than strict JSON.
			result.append("{totalProperty:" + rptList.size()
					+ ", successProperty:true");
			result.append(", root:" + RptMgrAction.listToJson(rptList,false,true));
		
			result.append("}");
			out.print(result);
		} catch (Exception e) {
			// An error still reports successProperty true, with one row whose _errMessage holds
			// the exception message. The message is escaped with WebUITools.escapeJs so it can sit
			// inside the single-quoted literal.
			out.print("{totalProperty:0, successProperty:true, root:[{" + "_errMessage:'"
					+ WebUITools.escapeJs(e.getMessage()) + "'" + "}]}");
			e.printStackTrace();
		}
		// Returning null tells Struts the response is already written, so no forward follows.
		return null;
	}
	
}
