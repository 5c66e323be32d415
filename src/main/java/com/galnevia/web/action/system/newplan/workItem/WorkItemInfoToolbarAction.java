/*
 * Fetches the state-change data for a work item's toolbar. Request parameters are read and
 * defaulted, the channel is chosen from fromType and recorded on the session's UserInfo, and
 * objectID is parsed and set on TranUtil. TranUtil then runs "getWorkItemChangeStat" on
 * "workItemService4phase". A failed call forwards to "error" with a message; on success statList,
 * property and access from the response data become request attributes for "success".
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public  class WorkItemInfoToolbarAction extends Action {
	public WorkItemInfoToolbarAction() {
        super();
    }

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String objId = request.getParameter("objectID");
		String workItemId = request.getParameter("workItemID");
		String projectId = request.getParameter("projectID");
		// projectID and workItemID become "0" when absent or empty, while loadmenudata defaults to
		// "0" only when absent.
		if(projectId==null || "".equals(projectId)) projectId="0";
		if(workItemId==null || workItemId.equals("")) workItemId="0";
		String loadmenudata =  request.getParameter("loadmenudata");
		if(loadmenudata==null) loadmenudata="0";
		String isMainEntity = request.getParameter("isMainEntity");
		String eid = request.getParameter("eid");
		String iid = request.getParameter("iid");
		String relationid = request.getParameter("relationid");

		// These are set before the call, so the error view sees them as well. They keep their
		// parameter names here, unlike the mentityid naming in WorkItemInfoAction.
		request.setAttribute("loadmenudata", loadmenudata);
		request.setAttribute("eid", eid);
		request.setAttribute("iid", iid);
		request.setAttribute("relationid", relationid);
		request.setAttribute("isMainEntity", isMainEntity);

		HashMap innerMap = new HashMap();
		String fromType = request.getParameter("fromType");
		String channel =  request.getParameter("channel");
		// Example: with fromType "mywork", the channel becomes "mainPage" whatever the channel
		// parameter says, and fromType is sent to the service. With any other fromType, the
		// UserInfo channel is cleared, but the request's own channel value is still sent.
		if(fromType!=null && fromType.equals("mywork")){
			channel = "mainPage";
			userInfo.setChannel(channel);
			innerMap.put("fromType", fromType);
		}else{
			userInfo.setChannel("");
		}
		// Replaces a missing channel with "" so the map never carries a null channel.
		if(channel==null) channel="";
		innerMap.put("objectID", objId);
		innerMap.put("workItemID", workItemId);
		innerMap.put("projectID", projectId);
		innerMap.put("channel", channel);
		try {
			CommandResponse response_main = null;
			// objectID must be a decimal int; a NumberFormatException is caught below and
			// forwards to "error".
			int objectId = Integer.parseInt(objId);
			// objectID reaches TranUtil twice: as an int through setObjectId and as the raw string
			// inside innerMap.
			util.setObjectId(objectId);
			response_main = util.doProcess(innerMap, "getWorkItemChangeStat", "workItemService4phase",
			        userInfo);
			if (response_main == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (response_main.getFailFlag())// 返回错误
			{
				String errorMsg = response_main.getRetMsg();
				request.setAttribute("errorMessage", "调用错误信息!" + errorMsg);
				return mapping.findForward("error");
			} else if (response_main.getIsException())// 返回异常
			{
				String errorMsg = response_main.getRetMsg();
				request.setAttribute("errorMessage", "调用异常信息!" + errorMsg);
				return mapping.findForward("error");
			}
			// 取得返回值
			HashMap hm = response_main.getData();
			// The three values are copied under the same keys, and only statList is cast, to List.
			// A missing key leaves a null attribute.
			request.setAttribute("statList",(java.util.List)hm.get("statList"));
			request.setAttribute("property",hm.get("property"));
			request.setAttribute("access",hm.get("access"));
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (NumberFormatException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
