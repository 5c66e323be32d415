/*
 * Records an annotation on a workflow step and then tells the enclosing frame to reload the step
 * review page. Request parameters and the session user's ID go into a map that TranUtil.doProcess
 * hands to "defaultFormService" under "addAnnotateAction". A null, failed or exception response
 * writes the service message to the response and forwards to "error". On success the returned step
 * list, error text and componentid are copied into request attributes. A script calling
 * parent.callback with a rebuilt reviewStepAction.do URL is then written straight to the output
 * stream, and null is returned so Struts performs no forward.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileArrayForm;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddAnnotateAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UploadFileArrayForm addFileForm = (UploadFileArrayForm) form;

		// The session must already hold "userInfo", because its user ID is read below without a
		// check.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");//当前用户信息

		response.setContentType("text/html;charset=gbk");
		TranUtil util = new TranUtil();
		// Only the user ID, fstepid, flowid, objecttype, objectID, stepid and newowner reach the
		// service; dotype, frame_name, flowidpz and fromType are used only for the reply.
		HashMap hmvo = new HashMap();
		hmvo.put("userID", userInfo.getUserID());
		String flowid = request.getParameter("flowid");
		String stepid = request.getParameter("stepid");
		String objecttype = request.getParameter("objecttype");
		String objectID = request.getParameter("objectID");
		String fstepid = request.getParameter("fstepid");
		String flowidpz = request.getParameter("flowidpz");
		String fromType = request.getParameter("fromType");//流程审批步骤标示，需要传递下去的参数
		String dotype= request.getParameter("dotype");
		String frame_name= request.getParameter("frame_name");
		String newowner  = request.getParameter("newowner");
		hmvo.put("fstepid", fstepid);
		hmvo.put("flowid", flowid);
		hmvo.put("objecttype", objecttype);
		hmvo.put("objectID", objectID);
		hmvo.put("stepid", stepid);
		hmvo.put("newowner", newowner);
		List resultString = null;
		try {
			CommandResponse rep = util.doProcess(hmvo, "addAnnotateAction", "defaultFormService", userInfo);
			// Each of the three failure checks does the same thing: it sets errorMessage, prints
			// the text, and forwards to "error".
			if (rep == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				PrintWriter out = response.getWriter();
				out.println("没有完成调用");
				return mapping.findForward("error");
			}
			if (rep.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + rep.getRetMsg());
				PrintWriter out = response.getWriter();
				out.println(rep.getRetMsg());
				return mapping.findForward("error");
			}
			if (rep.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + rep.getRetMsg());
				PrintWriter out = response.getWriter();
				out.println(rep.getRetMsg());
				return mapping.findForward("error");
			}
			// "steplist", "error" and "componentid" are the keys this action expects in the
			// service data.
			HashMap hmobj = rep.getData();
			resultString = (List) hmobj.get("steplist");
			String error = (String) hmobj.get("error");
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("objectID", objectID);
			request.setAttribute("stepid", stepid);
			request.setAttribute("flowidpz", flowidpz);
			request.setAttribute("componentid", hmobj.get("componentid"));
			request.setAttribute("flowid", flowid);
			request.setAttribute("fstepid", fstepid);
			request.setAttribute("steplist", resultString);
			request.setAttribute("over", "over");
			request.setAttribute("fromType", fromType);
			request.setAttribute("error", error);
			request.setAttribute("frame_name", frame_name);
			request.setAttribute("c_id", request.getAttribute("c_id"));
			ServletOutputStream outPrint = null;
			try {
				outPrint = response.getOutputStream();
			}
			catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				String jumpUrl = "";
				String flag = "2";//刷新标示
				// The names are remapped for the review page: stepid takes fstepid, flowid takes
				// flowidpz, flowInsId takes flowid, and stepInsId takes stepid.
				String returnstrgo = "/project/bpm/form/reviewStepAction.do?objecttype=";
				returnstrgo = returnstrgo + DeleteAnnotateAction.encodeParam(objecttype);
				returnstrgo = returnstrgo + "&objectid=" + DeleteAnnotateAction.encodeParam(objectID);
				returnstrgo = returnstrgo + "&stepid=" + DeleteAnnotateAction.encodeParam(fstepid);
				returnstrgo = returnstrgo + "&flowid=" + DeleteAnnotateAction.encodeParam(flowidpz);
				returnstrgo = returnstrgo + "&dotype=" + DeleteAnnotateAction.encodeParam(dotype);
				returnstrgo = returnstrgo + "&componentid=20501";
				returnstrgo = returnstrgo + "&flowInsId=" + DeleteAnnotateAction.encodeParam(flowid);
				returnstrgo = returnstrgo + "&stepInsId=" + DeleteAnnotateAction.encodeParam(stepid);
				returnstrgo = returnstrgo + "&frame_name=" + DeleteAnnotateAction.encodeParam(frame_name);
				returnstrgo = returnstrgo + "&over=over";
				returnstrgo = returnstrgo + "&fromType=" + DeleteAnnotateAction.encodeParam(fromType);
				returnstrgo = returnstrgo + "&error=" + DeleteAnnotateAction.encodeParam(error);
				returnstrgo = returnstrgo + "&c_id=" + DeleteAnnotateAction.encodeParam(request.getAttribute("c_id"));
				jumpUrl = returnstrgo;
				// escape for use inside a single-quoted script string
				jumpUrl = jumpUrl.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
				// The bytes are encoded as GBK to match the charset set in the content type. The
				// flag "2" is passed as the second callback argument.
				outPrint
						.write(("<script>try{parent.callback('" + jumpUrl + "'," + "'" + flag + "'" + ");" + "}catch(e){}</script>\r\n").getBytes("GBK"));
			}
			catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			finally {
				outPrint.close();
			}
			// Returning null tells Struts that the response has already been written.
			return null;
		}
		catch (CommandException cmd) {
			request.setAttribute("errorMessage", "未知的错误信息!" + cmd.getMessage());
			return mapping.findForward("error");
		}
		catch (Exception e) {

			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
