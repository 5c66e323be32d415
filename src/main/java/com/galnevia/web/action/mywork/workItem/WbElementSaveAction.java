/*
 * Saves element fields posted from a page and writes a single-quoted JSON-like reply instead of
 * rendering a view. It rebuilds the posted fields into a WorkItemFormVO, skips server-maintained
 * fields, and gathers attachments with FileInfoTools. It then calls wbsElementService with addWBE
 * when workItemID is "0", or updateWBE otherwise. Any exception, including number parse errors and
 * failed responses, becomes a success false reply carrying the message.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WbElementSaveAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String outString = "";
		try {
			// This must run before the first getParameter call, because the container applies the
			// request encoding only when parameters are first parsed.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String mainEntityID = request.getParameter("mainEntityID");
		String mainEntityInstanseID = request
				.getParameter("mainEntityInstanseID");
		String relationID = request.getParameter("relationID");
		String fromType = request.getParameter("fromType");
		if (fromType == null) {
			fromType = "";
		}

		String objectID = request.getParameter("objectID");
		String workItemID = request.getParameter("workItemID");

		String textValueFilter = "";
		String method = "";
		try {
			WorkItemFormVO form1 = new WorkItemFormVO();
			form1.setEntityID(Integer.parseInt(objectID));
			form1.setWorkItemID(Integer.parseInt(workItemID));
			// fieldLen is the number of indexed fieldList[i][...] parameter groups posted; zero
			// ends the save with an error reply.
			int fieldLen = Integer.parseInt(request.getParameter("fieldLen"));
			if (fieldLen == 0)
				throw new Exception("缺少有效字段");

			// 添加的时候不能被更新的字段数组：修改人，修改日期
			ArrayList addExcludedFields = new ArrayList(0);
			addExcludedFields.add("modifyperson");
			addExcludedFields.add("modifydate");
			addExcludedFields.add("userid");
			addExcludedFields.add("schdindicator");
			addExcludedFields.add("cpflag");

			ArrayList updateExcludedFields = new ArrayList(0);
			updateExcludedFields.add("userid");// 创建人
			updateExcludedFields.add("modifyperson");// 修改信息
			updateExcludedFields.add("modifydate");
			updateExcludedFields.add("schdindicator");
			updateExcludedFields.add("cpflag");

			for (int i = 0; i < fieldLen; i++) {

				String fieldID = request.getParameter("fieldList[" + i
						+ "][fieldID]");
				String fieldText = request.getParameter("fieldList[" + i
						+ "][fieldText]");
				String fieldType = request.getParameter("fieldList[" + i
						+ "][fieldType]");
				String fieldValue = request.getParameter("fieldList[" + i
						+ "][fieldValue]");
				String systype = request
						.getParameter("fieldList[" + i + "][systype]");

				if(fieldID.equalsIgnoreCase("taskname")) {
					textValueFilter = fieldValue;
				}

				// The posted taskstat is renamed to taskstatus before the exclusion check and
				// before it is stored.
				if (fieldID.equals("taskstat")) {
					fieldID = "taskstatus";
				}

				// The method depends only on workItemID, and each iteration sets it before any
				// skip, so it is set whenever at least one field is read.
				if (workItemID.equals("0")) {
					method = "addWBE";
					if (addExcludedFields.contains(fieldID)) {
						continue;
					}
				} else {
					method = "updateWBE";
					if (updateExcludedFields.contains(fieldID)) {
						continue;
					}
				}
				WorkItemFieldVO field1 = new WorkItemFieldVO();
				field1.setName(fieldID);
				field1.setValue(fieldValue);
				field1.setSystype(Integer.parseInt(systype));
				field1.setDataType(Integer.parseInt(fieldType));
				form1.addField(field1);
			}

			int fileListLen = Integer.parseInt(request
					.getParameter("fileListLen"));
			FileInfoTools fti = new FileInfoTools();
			List fileList = fti.getFileListFromPage(fileListLen, request);

			HashMap toProcess = new HashMap();
			toProcess.put("fromType", fromType);
			toProcess.put("mainEntityID", mainEntityID);
			toProcess.put("mainEntityInstanseID", mainEntityInstanseID);
			toProcess.put("relationID", relationID);
			toProcess.put("workItemForm", form1);
			toProcess.put("objectID", objectID);
			toProcess.put("workItemID", workItemID);
			toProcess.put("fileList", fileList);
			CommandResponse result = null;

			result = util.doProcess(toProcess, method, "wbsElementService",
					userInfo);
			if (result == null)
				throw new Exception("没有完成调用!");

			if (result.getFailFlag())
				throw new Exception("调用错误!" + result.getRetMsg());
			if (result.getIsException())
				throw new Exception("调用错误!" + result.getRetMsg());

			// 调用成功
			HashMap data = result.getData();
			// The reply takes workItemID and taskName from the service data, not from the request;
			// both keys must be present because toString is called on them.
			String newWorkItemID = data.get("workItemID").toString();
			String textValue = data.get("taskName").toString();

			outString = "{'success':true,'workItemID':'" + escapeJs(newWorkItemID)
					+ "','workItemName':'"+escapeJs(textValue)+"'}";

		} catch (Exception e) {
			// A null message becomes empty, and CR and LF are removed before escaping so the reply
			// stays on one line.
			String errMessage = e.getMessage() == null ? "" : e.getMessage();
			outString = "{'success':false,'errMessage':'错误信息:"
					+ escapeJs(errMessage.replaceAll("\n", "").replaceAll("\r", ""))
					+ "'}";
		}

		try {
			response.getWriter().write(outString);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The body is already written and closed, so the forward returned here is the one looked
		// up under an empty name.
		return mapping.findForward("");
	}

	private static String escapeJs(String s) {
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&'
					|| c == '\u2028' || c == '\u2029') {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
