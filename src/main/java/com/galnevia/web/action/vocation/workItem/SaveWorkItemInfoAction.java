/*
 * Saves a work item from a form post and answers with a single-quoted object literal written
 * straight to the response. The request's field list is walked once to build a WorkItemFormVO:
 * some fields also go to dedicated setters, system fields are dropped, and the rest become
 * WorkItemFieldVO entries. A workItemID of "0" selects addWorkItem and also builds a creation
 * remark, the project field, a risk value and stat users; any other ID selects uptWorkItem. The
 * form, the page's file list and the menu parameters go to workItemService4Vocation, and the saved
 * ID or any exception's message is written back through escapeJsString.
 */
package com.galnevia.web.action.vocation.workItem;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemRemarkVO;
import com.galnevia.process.mywork.vo.WorkItemStatUserVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 功能描述 工作事项信息保存Action
 */
public class SaveWorkItemInfoAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		CommandResponse resp = null;
		String resString = "";
		try {
			// Set before any getParameter call so that parameters are decoded as UTF-8.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		// 前端标志信息
		String loadmenudata = request.getParameter("loadmenudata");
		if (loadmenudata == null) {
			loadmenudata = "";
		}
		String mentityid = request.getParameter("mentityid");
		String mentityinstid = request.getParameter("mentityinstid");
		String relationid = request.getParameter("relationid");

		String objectID = request.getParameter("objectID");
		String workItemID = request.getParameter("workItemID");
		String projectID = request.getParameter("projectID");
		if (projectID == null) {
			projectID = "";
		}
		String remark = "";
		String name = "";
		String method = "";
		int probability = 0;
		int aftereffect = 0;
		int influence = 0;
		try {
			WorkItemFormVO workItemForm = new WorkItemFormVO();
			workItemForm.setEntityID(Integer.parseInt(objectID));
			workItemForm.setWorkItemID(Integer.parseInt(workItemID));
			// A missing or non-numeric fieldLen, objectID or workItemID throws
			// NumberFormatException, which the catch below turns into the failure response.
			int fieldLen = Integer.parseInt(request.getParameter("fieldLen"));
			String fieldID = "";
			String fieldText = "";
			String fieldType = "";
			String fieldValue = "";
			String systype = "";
			// Rejecting zero also guarantees the loop runs at least once, so method is always set
			// before the service call.
			if (fieldLen == 0) {
				throw new Exception("缺少有效字段");
			}
			// Fields left out of the generic field list when creating; owner, assignto, objstat,
			// objtype and code still reach the form through their own setters earlier in the loop.
			ArrayList skipFields = new ArrayList(0);
			skipFields.add("creator");
			skipFields.add("createdate");
			skipFields.add("modifyperson");
			skipFields.add("modifydate");
			skipFields.add("assigndate");
			skipFields.add("id");
			skipFields.add("accessories");
			skipFields.add("assignto");
			skipFields.add("owner");
			skipFields.add("objtype");
			skipFields.add("objstat");

			skipFields.add("code");

			// Edit-mode counterpart: unlike creation it keeps code as a generic field and drops
			// remark.
			ArrayList skipFields_edit = new ArrayList(0);
			skipFields_edit.add("id");
			skipFields_edit.add("accessories");
			skipFields_edit.add("creator");
			skipFields_edit.add("createdate");
			skipFields_edit.add("modifyperson");
			skipFields_edit.add("modifydate");
			skipFields_edit.add("objtype");
			skipFields_edit.add("objstat");
			skipFields_edit.add("owner");
			skipFields_edit.add("assignto");
			skipFields_edit.add("assigndate");
			skipFields_edit.add("remark");
			// Each field arrives as indexed parameters such as fieldList[0][fieldID]; a missing
			// fieldID makes equals throw and fails the whole save.
			for (int j = 0; j < fieldLen; j++) {
				fieldID = request.getParameter("fieldList[" + j
						+ "][fieldID]");
				fieldText = request.getParameter("fieldList[" + j
						+ "][fieldText]");
				fieldType = request.getParameter("fieldList[" + j
						+ "][fieldType]");
				fieldValue = request.getParameter("fieldList[" + j
						+ "][fieldValue]");
				systype = request.getParameter("fieldList[" + j
						+ "][systype]");
				if (fieldID.equals("name")) {
					name = fieldValue;
				}
				// When the request carries projectID it wins over any projectid field; on creation
				// it is added back after the loop.
				if (fieldID.equals("projectid") && !projectID.equals("")) {
					continue;
				}
				if (fieldID.equals("owner")) {
					workItemForm.setOwner(fieldValue);
				}
				if (fieldID.equals("assignto")) {
					workItemForm.setAssignto(fieldValue);
				}
				if (fieldID.equals("objstat")) {
					workItemForm.setObjstat(fieldValue);
				}
				if (fieldID.equals("objtype")) {
					workItemForm.setObjtype(fieldValue);
				}
				if (fieldID.equals("probability")) {
					probability = Integer.parseInt(fieldValue);
				}
				if (fieldID.equals("aftereffect")) {
					aftereffect = Integer.parseInt(fieldValue);
				}
				if (fieldID.equals("influence")) {
					influence = Integer.parseInt(fieldValue);
				}
				if (fieldID.equals("code")) {
					workItemForm.setCode(fieldValue);
				}

				// The mode is chosen per field, but workItemID does not change, so every iteration
				// picks the same method.
				if (workItemID.equals("0")) { // 新建
					method = "addWorkItem";
					// On creation the remark is kept aside for the WorkItemRemarkVO instead of
					// becoming a field.
					if (fieldID.equals("remark")) {
						remark = fieldValue;
						continue;
					} else if (skipFields.contains(fieldID)) {
						continue;
					}
				} else { // 修改
					method = "uptWorkItem";
					if (skipFields_edit.contains(fieldID)) {
						continue;
					}
				}
				WorkItemFieldVO field = new WorkItemFieldVO();
				field.setName(fieldID);
				field.setValue(fieldValue);
				// systype and fieldType must be integers; a blank value fails the save.
				field.setSystype(Integer.parseInt(systype));
				field.setDataType(Integer.parseInt(fieldType));
				workItemForm.addField(field);
			}
			// The remark, project field, risk value and stat users are built only when creating.
			if (workItemID.equals("0")) {
				WorkItemRemarkVO remarkObj = new WorkItemRemarkVO();
				Date now = new Date();
				// The parsed ID is always 0 here, since this branch runs only when workItemID is
				// "0".
				remarkObj.setItemID(Integer.parseInt(workItemID));
				remarkObj.setOpUser(userInfo.getUserID());
				remarkObj.setOpName("新建");
				remarkObj.setOpResult("");
				if (remark.equals("")) {
					remarkObj.setRemark("");
				} else {
					remarkObj.setRemark(remark);
				}
				workItemForm.setRemark(remarkObj);
				if (!projectID.equals("")) {
					WorkItemFieldVO projectif = new WorkItemFieldVO();
					projectif.setName("projectid");
					projectif.setValue(projectID);
					projectif.setSystype(1);
					projectif.setDataType(0);
					workItemForm.addField(projectif);
				}

				// 计算风险等级
				int[][] p = { { 0, 0, 0, 0, 0 }, { 1, 1, 3, 6, 10 },
						{ 2, 2, 5, 9, 14 }, { 4, 4, 8, 13, 17 },
						{ 7, 7, 12, 16, 19 }, { 11, 11, 15, 18, 20 } };
				// An influence of 0 is replaced by the table cell at row probability+1 and column
				// aftereffect+1; for example probability 1 and aftereffect 2 give p[2][3] = 9.
				// Probability outside -1..4 or aftereffect outside -1..3 falls outside the table
				// and ends in the failure response.
				if (influence == 0) {
					influence = p[probability / 1 + 1][aftereffect / 1 + 1];
				}
				// A missing statUserFlag parameter makes this call throw, which also ends in the
				// failure response.
				if (request.getParameter("statUserFlag").equals("true")) {
					String[] statUserList = request
							.getParameterValues("statUserList[]");
					ArrayList userList = new ArrayList(0);
					String[] user;
					for (int i = 0; i < statUserList.length; i++) {
						// Each entry has the form statID_userID, so "3_17" gives statID 3 and
						// userID 17; an entry without an underscore, a non-number, or a true flag
						// with no statUserList[] values fails the save.
						user = statUserList[i].split("_");
						WorkItemStatUserVO statUserVO = new WorkItemStatUserVO();
						statUserVO.setStatID(Integer.parseInt(user[0]));
						statUserVO.setUserID(Integer.parseInt(user[1]));
						userList.add(statUserVO);
					}
					workItemForm.setStatUser(userList);
				}
			}
			// This count is passed with the request to FileInfoTools to build the file list.
			int fileListLen = Integer.parseInt(request
					.getParameter("fileListLen"));
			FileInfoTools fitools = new FileInfoTools();
			// 从界面自动构建文件对象集合
			List Filelist = fitools.getFileListFromPage(fileListLen, request);
			HashMap param = new HashMap();
			param.put("loadmenudata", loadmenudata);
			param.put("mentityid", mentityid);
			param.put("mentityinstid", mentityinstid);
			param.put("relationid", relationid);
			param.put("workItemForm", workItemForm);
			param.put("fileList", Filelist);
			resp = null;
			resp = tran.doProcess(param, method, "workItemService4Vocation",
					userInfo);
			// Checked in this order because the later checks call methods on resp.
			if (resp == null) {
				throw new Exception("没有完成调用!");
			} else if (resp.getFailFlag()) {
				throw new Exception("调用错误!" + resp.getRetMsg());
			} else if (resp.getIsException()) {
				throw new Exception("调用错误!" + resp.getRetMsg());
			}

			HashMap resPonseData = resp.getData();
			// 返回保存的工作事项ID
			String itemID = resPonseData.get("workItemID").toString();
			resString = "{'success':true,'workItemID':'" + escapeJsString(itemID)
					+ "','workItemName':'" + escapeJsString(String.valueOf(name)) + "'}";
		} catch (Exception e) {
			// Line breaks are removed and the message escaped so it stays inside one quoted value;
			// String.valueOf turns a null message into "null".
			resString = "{'success':false,'errMessage':'错误信息:"
					+ escapeJsString(String.valueOf(e.getMessage()).replaceAll("\n", "").replaceAll("\r", ""))
					+ "'}";
		}
		try {
			response.getWriter().write(resString);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mapping.findForward("");
	}

	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
