/*
 * Lists the workflow processes for an object and a type, renders them to XML for the view and
 * works out a display flag. It can also store a return page in the session. It picks a service
 * bean from the typeID and channel parameters and runs the getworkflowlist transaction through
 * TranUtil. Failures go to error; on success the XML, the object and type ids, the demand access
 * object and the display flag are placed on the request.
 */
package com.galnevia.web.action.system.workflow;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.demand.DemandAccess;
import com.galnevia.process.wbs.bean.WorkFlowXML;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetWorkFlowListAction extends Action {

	public GetWorkFlowListAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm from, HttpServletRequest request,
			HttpServletResponse res) {
		HttpSession session = request.getSession();
		UserInfo ui = (UserInfo) session.getAttribute("userInfo");
		TranUtil tu = new TranUtil();

		String objectID = request.getParameter("objectID");
		String pageUrl = request.getParameter("pageUrl");
		String fromType = request.getParameter("fromType");
		// When pageUrl is given, it is saved in the session with fromType under objectworkflow;
		// without pageUrl, any earlier entry is left untouched.
		if (pageUrl != null) {
			HashMap aimMap = new HashMap();
			aimMap.put("pageUrl", pageUrl);
			aimMap.put("fromType", fromType);
			session.setAttribute("objectworkflow", aimMap);
		}

		// typeID defaults to -1 when absent; an empty string is kept as it is.
		String typeID = "-1";
		if (request.getParameter("typeID") != null) {
			typeID = request.getParameter("typeID");
		}
		String transactionID = "getworkflowlist";

		// A missing or empty objectID becomes 0 so the Long conversion can succeed; a non-numeric
		// value throws NumberFormatException before the try block, so it never reaches the error
		// forward.
		if (objectID == null || objectID.equals("")) {
			objectID = "0";
		}

		HashMap obj = new HashMap();
		obj.put("objectID", new Long(objectID));
		obj.put("typeID", new Long(typeID));

		String beanName = "workflowManageService";

		// The alternate bean is used only when a channel parameter is present and typeID is
		// exactly 0; for example, channel=x with typeID=0 calls
		// workflowManageService_for_mainpage_projectcompages.
		if (request.getParameter("channel") != null)// 表明是主页面项目流程
			if (typeID.equals("0")) {
				beanName = beanName + "_for_mainpage_projectcompages";
			}

		try {
			CommandResponse cmdRes = tu.doProcess(obj, transactionID, beanName, ui);

			if (cmdRes == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cmdRes.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cmdRes.getRetMsg());
				return mapping.findForward("error");
			} else if (cmdRes.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cmdRes.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap m = cmdRes.getData();
				ArrayList list = (ArrayList) m.get("processList");

				request.setAttribute("xmlStr", new WorkFlowXML().getWorkFlowListXML(list));
				request.setAttribute("objectID", objectID);
				request.setAttribute("typeID", typeID);
				request.setAttribute("demandAccess", (DemandAccess) m.get("demandAccess"));

				// The display flag depends on typeID: 1 or 2 take the flow level from the
				// DemandAccess in the data, 21 or 119 map a displayFlag string of "true" to 2 and
				// any other value to 1, and all other types use the response's own flag, stored as
				// an Integer.
				if (typeID.equals("1") || typeID.equals("2")) {
					DemandAccess da = (DemandAccess) m.get("demandAccess");
					request.setAttribute("displayFlag", new Integer(da.getFlowLevel()));
				} else if (typeID.equals("21") || typeID.equals("119")) {
					// A missing displayFlag entry throws NullPointerException, which the catch-all
					// below turns into the error forward.
					if (((String) m.get("displayFlag")).equals("true"))
						request.setAttribute("displayFlag", new Integer("2"));
					else
						request.setAttribute("displayFlag", new Integer("1"));
				} else
					request.setAttribute("displayFlag", new Integer(cmdRes.getDisplayFlag()));
				return mapping.findForward("success");
			}
		} catch (Exception e) {
			// This catch takes any Exception, so null data, a bad cast or a failing WorkFlowXML
			// conversion inside the try also lead to error.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
