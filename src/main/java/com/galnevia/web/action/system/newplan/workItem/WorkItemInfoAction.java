/*
 * Loads one work item for display. Request parameters, with defaults for workItemID, loadmenudata
 * and displayFlag, are copied into a map, and TranUtil runs the "getWorkItem" command on
 * "workItemService4phase" as the session's UserInfo. Any failed call forwards to "error" with a
 * message. On success the returned form's sections are scanned for the "parent" and "phaseid"
 * fields to fill a ParentVO. That object and the other entries of the response data become request
 * attributes for the "success" view.
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.newplan.config.vo.NewPlanWorkiteminfoVo;
import com.galnevia.process.system.newplan.vo.ParentVO;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WorkItemInfoAction extends Action {
	
	/**
	 * Returns the "error" forward for a null response, a set fail flag, a set exception flag or a
	 * CommandException, and "success" otherwise.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String objId = request.getParameter("objectID");
		String itemId = request.getParameter("workItemID");
		// An absent or empty workItemID becomes "0". loadmenudata and displayFlag default to "0"
		// only when absent, so an empty value passes through unchanged.
		if(itemId==null || itemId.equals("")) itemId="0";
		String loadmenudata =  request.getParameter("loadmenudata");
		if(loadmenudata==null) loadmenudata="0";
		String eid = request.getParameter("eid");
		String iid = request.getParameter("iid");
		String relationid = request.getParameter("relationid");
		String isMainEntity = request.getParameter("isMainEntity");
		// These attributes are set before the service call, so the error view sees them too. eid
		// and iid are exposed under the names mentityid and mentityinstid.
		request.setAttribute("loadmenudata", loadmenudata);
		request.setAttribute("mentityid", eid);
		request.setAttribute("mentityinstid", iid);
		request.setAttribute("relationid", relationid);
		
		String displayFlag = request.getParameter("displayFlag");
		if(displayFlag==null) displayFlag="0";
		
		// Keys match the request parameter names, and an absent parameter is stored as a null
		// value.
		HashMap innerMap = new HashMap();
		String parent = request.getParameter("parent");
		String phaseworkitemid = request.getParameter("phaseworkitemid");
		String projectID = request.getParameter("projectID");
		String dqentityid = request.getParameter("dqentityid");
		innerMap.put("parent", parent);
		innerMap.put("phaseworkitemid", phaseworkitemid);
		innerMap.put("projectID", projectID);
		innerMap.put("dqentityid",dqentityid);
		innerMap.put("objectID", objId);
		innerMap.put("workItemID", itemId);
		innerMap.put("loadmenudata", loadmenudata);
		innerMap.put("eid", eid);
		innerMap.put("iid", iid);
		innerMap.put("relationid", relationid);
		innerMap.put("isMainEntity", isMainEntity);
		innerMap.put("displayFlag", displayFlag);
		try {
			CommandResponse response_main = null;
			response_main = util.doProcess(innerMap, "getWorkItem",
					"workItemService4phase", userInfo);
			// The null check must come first because the flags are read from the response. When
			// both flags are set, the fail flag decides the message.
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
			// The cast expects the service to have stored a WorkitemForm under "workItemData".
			WorkitemForm form_work = (WorkitemForm) hm.get("workItemData");
			List l = form_work.getSections();
			WorkitemFormField ff;
			WorkitemFormSection fs;
			String projectid = null;
			String projectname = null;
			String phaseid = null;
			String phasename = null;
			ParentVO pvo = new ParentVO();
			// Every field of every section is visited. If several fields are named "parent" or
			// "phaseid", the last one seen sets the ParentVO. Fields with other names are ignored,
			// and an empty ParentVO is still published when neither name occurs.
			for (int i = 0; i < l.size(); i++) {
				fs = (WorkitemFormSection) l.get(i);
				List ll = fs.getFieldList();
				for (int j = 0; j < ll.size(); j++) {
					ff = (WorkitemFormField) ll.get(j);
					String name = ff.getName();
					String value = ff.getValue();
					if (name.equals("parent")) {
						projectid = value;
						projectname = value;
						pvo.setProjectID(projectid);
						pvo.setProjectName(projectname);
					} else if (name.equals("phaseid")) {
						phaseid = value;
						phasename = value;
						pvo.setPhaseID(phaseid);
						pvo.setPhaseName(phasename);
					}
				}
			}
			request.setAttribute("parentVO", pvo);
			// The remaining entries are passed through under their own keys. The casts only check
			// the type, so a missing key yields a null attribute.
			request.setAttribute("returnValue", (String) hm.get("returnValue"));
			request.setAttribute("statlist", (ArrayList) hm.get("statlist"));
			request.setAttribute("typelist", (ArrayList) hm.get("typelist"));
			request.setAttribute("workItemData", form_work);
			request.setAttribute("fieldConfig",
					(Hashtable) hm.get("fieldConfig"));
			request.setAttribute("access", (WorkitemAccess) hm.get("access"));
			request.setAttribute("statCfgList",
					(Hashtable) hm.get("statCfgList"));
			request.setAttribute("initStatCfg",
					(Hashtable) hm.get("initStatCfg"));
			request.setAttribute("roleVector", (List) hm.get("roleVector"));
			request.setAttribute("simpobjRoleVector",
					(Vector) hm.get("simpobjRoleVector"));
		    request.setAttribute("newPlanVo", (NewPlanWorkiteminfoVo)hm.get("newPlanVo"));
		    // The "simpobj" map is read only when loadmenudata is exactly "1", and each of its
		    // three entries is converted with toString. Any other value publishes the placeholders
		    // "-1" for the ID and empty strings for the names.
		    if("1".equals(loadmenudata)){
		    	HashMap simObj = (HashMap) hm.get("simpobj");
		    	request.setAttribute("simpobjID", simObj.get("simpobjID").toString());
		    	request.setAttribute("simpobjName", simObj.get("simpobjName").toString());
		    	request.setAttribute("propertyName", simObj.get("propertyName").toString());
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
