/*
 * Loads one work item for display through the myWorkItemService "getWorkItem" command and passes
 * its parts to the view as request attributes. execute fills in defaults for the request
 * parameters and copies the entity context onto the request. It then sends the parameters, with
 * the session's userInfo, through TranUtil and checks the response in three steps before unpacking
 * it. A failed check or a CommandException stores an errorMessage and selects the "error" forward;
 * otherwise "success" is returned.
 */
package com.galnevia.web.vocation.mywork.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WorkItemInfoAction extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String objectID = request.getParameter("objectID");
		String workItemID = request.getParameter("workItemID");
		// workItemID must be present, since equals is called on it; an empty value is sent to the
		// service as "0".
		if (workItemID.equals(""))
			workItemID = "0";
		String loadmenudata = request.getParameter("loadmenudata");
		if(loadmenudata == null){
			loadmenudata = "0";
		}
		String eid = request.getParameter("eid");
		String iid = request.getParameter("iid");
		String relationid = request.getParameter("relationid");
		String isMainEntity=request.getParameter("isMainEntity");
		
		// These are set before the service call, so they also reach the error page; eid and iid
		// are exposed as mentityid and mentityinstid.
		request.setAttribute("loadmenudata", loadmenudata);
		request.setAttribute("mentityid", eid);
		request.setAttribute("mentityinstid", iid);
		request.setAttribute("relationid", relationid);
		
		HashMap para = new HashMap();
		para.put("objectID", objectID);
		para.put("workItemID", workItemID);
		para.put("loadmenudata", loadmenudata);
		para.put("eid", eid);
		para.put("iid", iid);
		para.put("relationid", relationid);
		para.put("isMainEntity", isMainEntity);
		try {
			CommandResponse rsp = null;
			
			
			rsp = tran.doProcess(para, "getWorkItem",
					"myWorkItemService", userInfo);
			// The checks run in this order: no response, then a fail flag, then an exception flag,
			// and each adds the service's retMsg to its own message prefix.
			if (rsp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (rsp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ rsp.getRetMsg());
				return mapping.findForward("error");
			}
			if (rsp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ rsp.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap rspdata = rsp.getData();
			
			// Each value is cast to its expected type, so a response holding another type throws
			// ClassCastException, which the CommandException handler below does not catch.
			request.setAttribute("statlist",(ArrayList)rspdata.get("statlist"));
			request.setAttribute("typelist",(ArrayList)rspdata.get("typelist"));
			request.setAttribute("workItemData",(WorkitemForm)rspdata.get("workItemData"));
			request.setAttribute("fieldConfig",(Hashtable)rspdata.get("fieldConfig"));
			request.setAttribute("access",(WorkitemAccess)rspdata.get("access"));
			request.setAttribute("statCfgList",(Hashtable)rspdata.get("statCfgList"));
			request.setAttribute("initStatCfg",(Hashtable<String,String>)rspdata.get("initStatCfg"));
			request.setAttribute("roleVector", (Vector<String>) rspdata.get("roleVector"));
			request.setAttribute("simpobjRoleVector", (Vector<String>) rspdata.get("simpobjRoleVector"));
			// Only when loadmenudata is exactly "1" must the response carry a "simpobj" map with
			// all three keys; otherwise simpobjID is "-1" and the name fields are empty.
			if("1".equals(loadmenudata)){
				HashMap<String, String> singleobj = (HashMap) rspdata.get("simpobj");
				request.setAttribute("simpobjID", singleobj.get("simpobjID").toString());
				request.setAttribute("simpobjName", singleobj.get("simpobjName").toString());
				request.setAttribute("propertyName", singleobj.get("propertyName").toString());
			}else{
				request.setAttribute("simpobjID", "-1");
				request.setAttribute("simpobjName", "");
				request.setAttribute("propertyName", "");
			}
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
