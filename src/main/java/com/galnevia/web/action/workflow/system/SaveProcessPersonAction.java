/*
 * Saves the person chosen for each step of a flow and then routes the user onward. Each submitted
 * step id is paired with its matching productpm parameter. The pairs go to the
 * processPersonService component through TranUtil.doProcess, together with the flow and object
 * ids. The returned createuserflag decides whether the user is sent on to append flow steps or to
 * the second success view. Every error path forwards by an empty name rather than "error".
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 保存流程处理人
 *
 */
public class SaveProcessPersonAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward = "";
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		response.setContentType("text/html;charset=gbk");
		TranUtil tranUtil = new TranUtil();// 转接层
		HashMap reqMap = new HashMap();
		reqMap.put("userID", userInfo.getUserID());

		String flowid = request.getParameter("flowid");// 流程id
		String objecttype = request.getParameter("objecttype");// 对象类型
		String objectID = request.getParameter("objectID");// 对象id
		String stepsID[] = request.getParameterValues("stepsID");// 步骤id
		// Maps each step id to the value of the parameter named productpm plus that id, or to "0"
		// when that parameter is missing. For step ids 3 and 8 with only productpm3=21 sent, the
		// map holds 3->21 and 8->0.
		HashMap stepuser = new HashMap();
		if (stepsID != null) {
			for (int i = 0; i < stepsID.length; i++) {
				String productPm = request.getParameter("productpm"
						+ stepsID[i]);
				if (productPm == null) {
					productPm = "0";
				}
				stepuser.put(stepsID[i], productPm);
			}
		}
		reqMap.put("stepuser", stepuser);
		/**
		 * 组装数据
		 */
		reqMap.put("flowid", flowid);
		reqMap.put("objecttype", objecttype);
		reqMap.put("objectID", objectID);
		CommandResponse cmdRes = null;
		try {
			cmdRes = tranUtil.doProcess(reqMap, "/flow/saveprocessPerson",
					"processPersonService", userInfo);
			// 组织返回数据
			if (cmdRes == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().println("没有完成调用");
				return mapping.findForward("");
			}
			if (cmdRes.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdRes.getRetMsg());
				response.getWriter().println(cmdRes.getRetMsg());
				return mapping.findForward("");
			}
			if (cmdRes.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdRes.getRetMsg());
				response.getWriter().println(cmdRes.getRetMsg());
				return mapping.findForward("");
			}
			HashMap reMap = cmdRes.getData();
			String customformurl = (String) reMap.get("customformurl");
			String createuserflag = (String) reMap.get("createuserflag");
			String nextstep = (String) reMap.get("nextstep");
			String flowInsID=(String) reMap.get("flowInsID");
			String description=(String) reMap.get("description");
			
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("objectID", objectID);
			request.setAttribute("flowid", flowid);
			request.setAttribute("description",description);
			// createuserflag must be present: a null value throws NullPointerException, which the
			// generic handler sends to the empty forward. The URL carries the returned flowInsID
			// as its first flowid and the submitted flowid as a second one.
			if (createuserflag.equals("true")) {
				String temp="/project/system/flow/appendFlowStepAction.do?flowid="+flowInsID;
    			temp += "&objectID="+request.getParameter("objectID");
	    		temp += "&flowid="+request.getParameter("flowid");
	    		temp += "&objecttype="+request.getParameter("objecttype");
	    		temp += "&tolist=1";
				request.setAttribute("hrefURL",temp);
				// This branch returns at once; any other flag value falls through to success2 at
				// the end.
				return mapping.findForward("success1");
			} else {
				forward="success2";
			}

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("");
		}
		return mapping.findForward(forward);
	}
}
