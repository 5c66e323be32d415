/*
 * Creates or updates one workflow step. It collects the step fields, URL-decoding the text ones as
 * UTF-8, adds the session user's ID, and picks the "newwfsinfo" or "updatewfsinfo" command of
 * "workFlowInfoService2" from the check parameter. Success writes
 * {success:true,returnid:<newtypeid>} and returns null. Service failures print their message and
 * set errorMessage, while thrown exceptions only set errorMessage.
 */
package com.galnevia.web.action.bpm.config;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdatewfsAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tran = new TranUtil();
		CommandResponse ret = null;

		Object para = null;
		String forwardstr = "";
		try {
			HashMap map = new HashMap();
			map.put("userID", userInfo.getUserID());
			map.put("flowid", request.getParameter("flowid"));
			map.put("stepid", request.getParameter("stepid"));
			// The value is decoded again after the container's own parameter decoding, so a '+'
			// left in it becomes a space and "a%20b" becomes "a b". A missing value makes decode
			// throw, which ends in the generic catch.
			map.put("stepname", URLDecoder.decode(request.getParameter("stepname"),"UTF-8"));
			
			map.put("stepcode",URLDecoder.decode(request.getParameter("stepcode"),"UTF-8"));
			map.put("description",URLDecoder.decode(request.getParameter("description"), "UTF-8"));
			map.put("shapeid", request.getParameter("shapeid"));
			map.put("shapetype", request.getParameter("shapetype"));
			// check must be present, since equals is called on it directly. Any value other than
			// exactly "1" selects the update command.
			String check = request.getParameter("check");
			String type = "";
			// check 为 "1" 时新建，否则更新
			if (check.equals("1")) {
				type = "newwfsinfo";
			} else {
				type = "updatewfsinfo";
			}
			PrintWriter out = response.getWriter();
			String newtypeid = null;
			ret = tran
					.doProcess(map, type, "workFlowInfoService2", userInfo);
			if (ret == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().println("没有完成调用");
				return mapping.findForward("");
			} else if (ret.getFailFlag()) {
				request
						.setAttribute("errorMessage", "调用错误信息!" + ret.getRetMsg());
				response.getWriter().println(ret.getRetMsg());
				return mapping.findForward("");
			} else if (ret.getIsException()) {
				request
						.setAttribute("errorMessage", "调用异常信息!" + ret.getRetMsg());
				response.getWriter().println(ret.getRetMsg());
				return mapping.findForward("");
			} else {
				// The id is read from the data key "newtypeid" and written unquoted after
				// returnid, e.g. returnid:17.
				newtypeid = (String)ret.getData().get("newtypeid");
				out.write("{success:" + "true" + ",returnid:" + newtypeid
						+ "}");
				out.close();
				// Returning null tells Struts the body is complete, so no page is forwarded.
				return null;
			}
		} catch (CommandException ex) {
			// Decode failures and a missing check also land in these catches. They set
			// errorMessage only and leave the body empty.
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("");
		}
	}
}
