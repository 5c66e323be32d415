/*
 * Handles message requests for an object: adding a top-level message, deleting one, listing them
 * and adding a reply. The "themethod" parameter picks the branch. Each branch adds its own fields
 * to a shared map of object id and type and calls the matching operation of "interactMsgService".
 * The add, delete and reply branches write a short JSON-like body straight to the response and
 * return null, while the list branch forwards to the "interactMsg" view; isError turns a bad
 * service response into an error message and the "error" forward.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class InteractMsgAction extends Action {

	public InteractMsgAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo ui = (UserInfo) session.getAttribute("userInfo");

		String subMethod = request.getParameter("themethod");
		// objectID must parse as an int, and this parse is outside the try, so a missing or
		// non-numeric value throws out of execute. Any id that EntityUtils classes as a WBS object
		// is replaced by "31".
		String objectID = request.getParameter("objectID");		// WBS管理OBJECT ID 为31
		if(EntityUtils.isWBSObject(Integer.parseInt(objectID))) {
			objectID = "31";
		}
		String objectType = request.getParameter("objecttype");
		HashMap msg = new HashMap();
		msg.put("objectID", objectID);
		msg.put("objectType", objectType);
		try {

			// Only this branch URL-decodes msgcontent as UTF-8; the reply branch passes it on as
			// received. Here fileListLen defaults to 0 when absent.
			if ("addsummarymsg".equals(subMethod)) {
				msg.put("msgcontent", URLDecoder.decode(request
						.getParameter("msgcontent"), "UTF-8"));
				int fileListLen = RequestUtils.getIntParameter(request,
						"fileListLen", 0);

				// 如果有附件，得到附件列表，加到msg中。
				FileInfoTools fit = new FileInfoTools();
				msg.put("fileList", fit.getFileListFromPage(fileListLen,
						request));

				CommandResponse cmd = tran.doProcess(msg, "addSummaryMsg",
						"interactMsgService", ui);
				if (isError(cmd, request))
					return mapping.findForward("error");
				HashMap obj = cmd.getData();
				// The service's new message id is returned as {'success':true,'msgid':'...'}; the
				// body is written directly, so execute ends with null.
				String msgid = cmd.getData().get("msgid").toString();
				this.Write2Page(
						"{'success':true,'msgid':'" + msgid + "'}", response);
			} else if ("delMsg".equals(subMethod)) {
				String msgID = request.getParameter("msgid");
				msg.put("msgid", msgID);

				CommandResponse cmd = tran.doProcess(msg, "delMsg",
						"interactMsgService", ui);
				if (isError(cmd, request))
					return mapping.findForward("error");
				// The id taken from the request goes through WebUITools.escapeJs before it is
				// placed in the body.
				this.Write2Page(
						"{'success':true,'msgid':'" + WebUITools.escapeJs(msgID) + "'}", response);

			} else if ("getMsgList".equals(subMethod)) {
				CommandResponse cmd = tran.doProcess(msg, "getMsgList",
						"interactMsgService", ui);
				if (isError(cmd, request))
					return mapping.findForward("error");
				request.setAttribute("msgList", cmd.getData().get("msgList"));
				return mapping.findForward("interactMsg");

			} else if ("addreplymsg".equals(subMethod)) {
				String msgID = request.getParameter("msgid");
				msg.put("msgid", msgID);
				msg.put("msgtype", request.getParameter("msgtype"));
				msg.put("msgcontent", request.getParameter("msgcontent"));
				// Unlike the summary branch, fileListLen is required here: a missing or
				// non-numeric value raises NumberFormatException, which is caught below as an
				// unknown error.
				int fileListLen = Integer.parseInt(request
						.getParameter("fileListLen"));
				FileInfoTools fit = new FileInfoTools();
				msg.put("fileList", fit.getFileListFromPage(fileListLen,
						request));
				CommandResponse cmd = tran.doProcess(msg, "addReplyMsg",
						"interactMsgService", ui);
				if (isError(cmd, request))
					return mapping.findForward("error");
				HashMap obj = cmd.getData();
				String newMsgid = cmd.getData().get("msgid").toString();
				this.Write2Page("{'success':true,'msgid':'" + newMsgid
						+ "'}", response);
			}

		} catch (Exception e) {
			// Catches any exception from the branches, including parse and write errors, and
			// prints the stack trace before forwarding to error.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			e.printStackTrace();
			return mapping.findForward("error");
		}
		// Null tells Struts that no forward follows. It is also returned when themethod matches no
		// branch, which leaves the response empty.
		return null;
	}

	/**
	 * Returns true and sets errorMessage when the response is null, failed or an exception. Each
	 * check is guarded by !flag, so after a null response sets the flag, the getter calls that
	 * follow are skipped.
	 */
	private boolean isError(CommandResponse cmd, HttpServletRequest request) {
		boolean flag = false;
		// 错误判断
		if (!flag && cmd == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			flag = true;
		}
		if (!flag && cmd.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!" + cmd.getRetMsg());
			flag = true;
		}
		// 其他异常错误
		if (!flag && cmd.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + cmd.getRetMsg());
			flag = true;
		}
		return flag;
	}

	/**
	 * Writes the text and closes the writer, after which nothing more can be written to this
	 * response.
	 */
	private void Write2Page(String strClient, HttpServletResponse response)
			throws IOException {
		PrintWriter out = response.getWriter();
		out.write(strClient);
		out.close();
	}
}
