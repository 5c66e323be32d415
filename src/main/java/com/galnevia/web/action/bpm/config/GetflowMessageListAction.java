/*
 * Serves a paged, sortable list of workflow messages as a JavaScript object literal for a grid
 * client. It turns the request's start and limit into a one-based page number. It passes scope,
 * type, paging and sort values in a map to the "getflowMessageList" command of
 * "flowmessageservice", then checks the response for null, failure and exception before using it.
 * Each message becomes an object literal whose values pass through jsString. Errors set the
 * "errorMessage" request attribute and forward to "error", while success writes the text straight
 * to the response.
 */
package com.galnevia.web.action.bpm.config;

import com.galnevia.bpm.config.vo.WFmessageVO;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetflowMessageListAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tu = new TranUtil();

		String scope = request.getParameter("scope");
		String fromType = request.getParameter("fromType");
		// A missing sort or dir becomes an empty string, so the map holds no null for either key.
		String sortName = request.getParameter("sort") == null ? ""
				: request.getParameter("sort");
		String sortDir = request.getParameter("dir") == null ? ""
				: request.getParameter("dir");

		int iStartNum = Integer.parseInt(request.getParameter("start"));
		int iLimitNum = Integer.parseInt(request.getParameter("limit"));
		// Integer division gives a zero-based page. For example, start=40 and limit=20 give 2,
		// which is sent as page "3".
		int ipageNo = iStartNum / iLimitNum;

		String pageNo = "";
		pageNo = String.valueOf(ipageNo + 1);
		String pageSize = request.getParameter("limit");

		HashMap hashMap = new HashMap();
		hashMap.put("scope", scope);
		hashMap.put("fromType", fromType);
		hashMap.put("pageNo", pageNo);
		hashMap.put("pageSize", pageSize);

		hashMap.put("sortName", sortName);
		hashMap.put("sortDir", sortDir);

		try {
			CommandResponse cr = tu.doProcess(hashMap, "getflowMessageList",
					"flowmessageservice", userInfo);

			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");

			}

			// 业务处理错误
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");
			}

			// 异常处理
			if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");
			}

			// A missing msgList or rowTotal entry raises a NullPointerException, which the generic
			// catch turns into the error forward.
			List msgList = (List) cr.getData().get("msgList");

			String flag = "";
			for (int i = 0; i < msgList.size(); i++) {

				WFmessageVO wFmessageVO = (WFmessageVO) msgList.get(i);

				// Only the first object has no leading comma, which keeps the joined array well
				// formed.
				if (i == 0) {
					flag = flag + "{";
				} else {
					flag = flag + ",{";
				}

				flag = flag + "msgid:'" + jsString(wFmessageVO.getMsgID()) + "'";
				flag = flag + ",title:'" + jsString(wFmessageVO.getTitle()) + "'";
				flag = flag + ",mestype:'" + jsString(wFmessageVO.getMsgType()) + "'";
				flag = flag + ",mestypename:'" + jsString(wFmessageVO.getMsgTypeName())
						+ "'";
				flag = flag + ",publishdate:'" + jsString(wFmessageVO.getPublishDate())
						+ "'";

				// replaceAll reads the platform line separator as a regex. A percent sign followed
				// by a space becomes a full-width percent sign and the space is dropped. Both
				// steps run before escaping.
				String content1 = wFmessageVO.getcontent().replaceAll(
						System.getProperty("line.separator"), "<br>");
				content1 = content1.replaceAll("% ", "％");

				flag = flag + ",content:'" + jsString(content1) + "'";
				flag = flag + ",readflag:'" + jsString(wFmessageVO.getReadFlag()) + "'";

				flag = flag + ",readflagStr:'" + jsString(wFmessageVO.getReadFlagStr())
						+ "'";

				flag = flag + ",flowid:'" + jsString(wFmessageVO.getFlowid()) + "'";

				flag = flag + ",flowname:'" + jsString(wFmessageVO.getFlowName()) + "'";
				flag = flag + ",stepid:'" + jsString(wFmessageVO.getStepid()) + "'";
				

				flag = flag + "}";

			}
			// 封装返回字符串
			String retstr = "";
			// jsString leaves bare \n and \r alone, so any that remain are turned into <br> here.
			// Keys are unquoted, so the output is a JavaScript literal rather than strict JSON.
			retstr = "{totalProperty:"
					+ cr.getData().get("rowTotal").toString() + ","
					+ "successProperty:true" + ",root:["
					+ flag.toString().replaceAll("\n", "<br>").replaceAll("\r", "<br>") + "]}";

			try {
				response.getWriter().write(retstr);
				response.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The body is already written, so the forward name is left empty.
			return mapping.findForward("");
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "调用异常信息!"
					+ ce.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "调用异常信息!"
					+ e.toString());
			return mapping.findForward("error");
		}

	}

	/**
	 * Escapes a value for a single-quoted JavaScript string; null becomes the text "null". For
	 * example, a<b'c becomes a\x3cb\'c. Angle brackets become hex escapes so the text cannot open
	 * or close an HTML tag.
	 */
	private static String jsString(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c == '<') {
				sb.append("\\x3c");
			} else if (c == '>') {
				sb.append("\\x3e");
			} else if (c == 0x2028) {
				// U+2028 and U+2029 end lines in older JavaScript source, so both are written as
				// an escaped newline.
				sb.append("\\x0a");
			} else if (c == 0x2029) {
				sb.append("\\x0a");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
