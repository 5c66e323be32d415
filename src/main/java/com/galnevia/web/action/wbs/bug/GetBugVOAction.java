/*
 * Prepares the bug detail view by resolving bugid, flowid, stepid and fromType from parameters or
 * request attributes and looking up the current workflow step when a step is given. It then calls
 * the "getBugVo" command of "bugService" and copies the result into request attributes. The step
 * list, component id, flowid and stepid are set before the call, so they are on the request even
 * when an error forward follows. After a save made from "mywork", the action forwards itself to a
 * fresh getBugVOAction.do query and returns null; otherwise it returns the "success" forward.
 */
package com.galnevia.web.action.wbs.bug;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.bug.vo.BugVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.workflow.ChangeBaseInfoButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class GetBugVOAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tu = new TranUtil();
		String bugid = request.getParameter("bugid");
		if(request.getAttribute("bugid") !=null)
			bugid = request.getAttribute("bugid").toString();
		
		String flowid = request.getParameter("flowid");

		String stepid = request.getParameter("stepid");

		String fromType = request.getParameter("fromType");

		// When the flowid parameter is absent, all three values are read from request attributes,
		// replacing any stepid or fromType parameters that were sent.
		if (flowid == null) {

			flowid = (String) request.getAttribute("flowid");

			stepid = (String) request.getAttribute("stepid");

			fromType = (String) request.getAttribute("fromType");

		}

		// Example: with no flowid parameter and no flowid attribute, flowid becomes "0", stepid
		// "0" and fromType "".
		if (flowid == null) {
			flowid = "0";
			stepid = "0";
			fromType = "";
		}

		HashMap postData = new HashMap();
		postData.put("bugid", bugid);
		// variType defaults to "0" when the parameter is absent.
		String variType = RequestUtils.getStringParameter(request, "variType", "0");
		postData.put("variType", variType);
		postData.put("flowid", flowid);
		postData.put("stepid", stepid);

		List stepList = new ArrayList();
		ChangeBaseInfoButton baseButton = new ChangeBaseInfoButton();
		// 获取到圆圈里面的数字
		int componentid = 0;

		// stepid can be null here when flowid came as a parameter without stepid; the lookup is
		// then skipped, leaving an empty step list and componentid 0.
		if (stepid != null && !stepid.equals("0")) {
			Vector stepV = new Vector();
			stepV.add(stepid);
			// The step id is wrapped in a one-element Vector, and componentid() is read from the
			// same ChangeBaseInfoButton right after the search.
			stepList = baseButton.searchWorkFlowStep(userInfo.getUserID(), flowid, stepV);
			componentid = baseButton.componentid();
		
		}
		

		request.setAttribute("steplist", stepList);

		// The value is stored as a string, e.g. 3 becomes "3".
		request.setAttribute("componentid", componentid + "");

		request.setAttribute("flowid", flowid);
		request.setAttribute("stepid", stepid);

		CommandResponse response_info;
		try {
			response_info = tu.doProcess(postData, "getBugVo", "bugService",
					userInfo);

			if (response_info == null) {

				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

			if (response_info.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response_info.getRetMsg());
				return mapping.findForward("error");
			}

			if (response_info.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response_info.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap retData = response_info.getData();
			request.setAttribute("vo", (BugVO) retData.get("vo"));
			request.setAttribute("varilist", retData.get("varilist"));
			request.setAttribute("statlist", retData.get("statlist"));
			request.setAttribute("typelist", retData.get("typelist"));
			request.setAttribute("variType", variType);
			request.setAttribute("addnewid", retData.get("addnewid"));
			request.setAttribute("fileInfoList", retData.get("fileInfoList"));
			request.setAttribute("demandAccess", retData.get("demandAccess"));
			request.setAttribute("domainHM", retData.get("domainHM"));
			// This replaces the variType set a few lines above with the service's value, so the
			// view sees what the service returned.
			request.setAttribute("variType", retData.get("variType"));
			
			request.setAttribute("demandDealer", retData.get("demandDealer"));
			
					

			if (request.getAttribute("successMessage") == null
					&& request.getParameter("message") == null) {

				request
						.setAttribute("successMessage", response_info
								.getRetMsg());

			}
			
			request.setAttribute("traitList", (ArrayList) response_info.getData().get("traitList"));
			
			String save = request.getParameter("save");

			// 如果是在我的事项里并且已保存，那么需要转向另一url

			if ("mywork".equals(fromType) && save != null
					&& save.equals("1")) {

				String stepidtemp = "";

				// The new query sets fromType=mywork, variType=0 and save=0 (so the forwarded
				// request does not forward again) and passes on bugid, flowid and stepid.
				String gotourl = "getBugVOAction.do?fromType=mywork&variType=0&save=0&bugid="
						+ bugid + "&flowid=" + flowid + "&stepid=" + stepid;

				// Request attributes, including this viewType, carry over to the forwarded
				// request.
				request.setAttribute("viewType", "searchChange");
				// If the forward fails, the exception is printed and the "error" view is
				// returned.
				try {
					request.getRequestDispatcher(gotourl).forward(request,
							response);
				} catch (ServletException e) {
					e.printStackTrace();
					request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
					return mapping.findForward("error");
				} catch (IOException e) {
					e.printStackTrace();
					request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
					return mapping.findForward("error");
				}

				// Returning null tells Struts that the forward has already produced the response,
				// so no further view is selected.
				return null;

			} else {
				return mapping.findForward("success");
			}

		} catch (CommandException e) {
			// A CommandException from doProcess lands here; exceptions from the mywork forward are
			// handled by the inner catch.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
