/*
 * Saves a work item posted as indexed fieldList[i][...] parameters. It builds a WorkItemFormVO and
 * sends it, with the menu and relation parameters, to "myWorkItemService" through TranUtil. The
 * command is "addWorkItem" when workItemID is "0" and "uptWorkItem" otherwise. Some field ids go
 * to dedicated setters, and each mode has its own list of ids kept out of the generic field list.
 * New items also get a creation remark, the project field and optional state-user assignments. The
 * reply is a single-quoted JSON-like string with the saved id and the escaped name, or an error
 * message.
 */
package com.galnevia.web.vocation.mywork.workItem;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandResponse;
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

@SuppressWarnings("unchecked")
public class SaveWorkItemInfoAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();

		TranUtil tran = new TranUtil();

		CommandResponse cmdRsp;
		String retString = "";

		UserInfo user = (UserInfo) session.getAttribute("userInfo");
		try {
			// The encoding is set before the first getParameter call, because under the servlet
			// API it has no effect once parameters have been read.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String loadMenuData = request.getParameter("loadmenudata");
		if (loadMenuData == null)
			loadMenuData = "";

		String mentityid = request.getParameter("mentityid");
		String mentityinstid = request.getParameter("mentityinstid");
		String relationid = request.getParameter("relationid");

		String objectID = request.getParameter("objectID");

		try {
			String workItemID = request.getParameter("workItemID");

			String projectID = request.getParameter("projectID");
			if (projectID == null)
				projectID = "";

			String workItemName = "";

			int aftereffect = 0;
			int influence = 0;
			int probability = 0;

			WorkItemFormVO formVO = new WorkItemFormVO();

			formVO.setEntityID(Integer.parseInt(objectID));
			formVO.setWorkItemID(Integer.parseInt(workItemID));

			// fieldLen must be numeric, and zero aborts with an error reply.
			int fldLen = Integer.parseInt(request.getParameter("fieldLen"));
			if (fldLen == 0)
				throw new Exception("缺少有效字段");

			String strCmdName = "";

			String remark = "";

			// Ids listed here are left out of the generic field list when creating; remark is
			// removed earlier and kept for the creation remark.
			List<String> addfieldDeniedList = new ArrayList<String>(0);

			addfieldDeniedList.add("creator");
			addfieldDeniedList.add("createdate");
			addfieldDeniedList.add("modifyperson");
			addfieldDeniedList.add("modifydate");
			addfieldDeniedList.add("assigndate");
			addfieldDeniedList.add("id");
			addfieldDeniedList.add("accessories");
			addfieldDeniedList.add("assignto");
			addfieldDeniedList.add("owner");
			addfieldDeniedList.add("objtype");
			addfieldDeniedList.add("objstat");
			addfieldDeniedList.add("code");

			// When updating, these ids are skipped. Unlike creation, "code" still goes through as
			// a field and "remark" is dropped.
			List<String> updatefieldDeniedList = new ArrayList<String>(0);

			updatefieldDeniedList.add("id");
			updatefieldDeniedList.add("accessories");
			updatefieldDeniedList.add("creator");
			updatefieldDeniedList.add("createdate");
			updatefieldDeniedList.add("modifyperson");
			updatefieldDeniedList.add("modifydate");
			updatefieldDeniedList.add("objtype");
			updatefieldDeniedList.add("objstat");
			updatefieldDeniedList.add("owner");
			updatefieldDeniedList.add("assignto");
			updatefieldDeniedList.add("assigndate");
			updatefieldDeniedList.add("remark");

			for (int i = 0; i < fldLen; i++) {
				WorkItemFieldVO field = null;

				String fieldID = request.getParameter("fieldList[" + i
						+ "][fieldID]");
				String fieldText = request.getParameter("fieldList[" + i
						+ "][fieldText]");

				String fldType = request.getParameter("fieldList[" + i
						+ "][fieldType]");

				String fieldValue = request.getParameter("fieldList[" + i
						+ "][fieldValue]");

				String fieldSysType = request.getParameter("fieldList[" + i
						+ "][systype]");

				// The name is captured only to return it in the reply.
				if (fieldID.equals("name")) {
					workItemName = fieldValue;
				}

				// When the projectID parameter is given, a posted projectid field is ignored. For
				// new items it is re-added from the parameter after the loop.
				if (fieldID.equals("projectid") && !projectID.equals("")) {
					continue;
				}


				// These setters run before the denied-list checks, so owner, assignto, objstat,
				// objtype and code reach formVO even when they are filtered out of the field list.
				if (fieldID.equals("owner")) {
					formVO.setOwner(fieldValue);
				}

				if (fieldID.equals("assignto")) {
					formVO.setAssignto(fieldValue);
				}

				if (fieldID.equals("objstat")) {
					formVO.setObjstat(fieldValue);
				}

				if (fieldID.equals("objtype")) {
					formVO.setObjtype(fieldValue);
				}

				// A non-numeric value here throws and aborts the save with an error reply.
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
					formVO.setCode(fieldValue);
				}

				// Because fldLen is above zero, the loop always sets strCmdName at least once.
				if (workItemID.equals("0")) {
					strCmdName = "addWorkItem";

					if (fieldID.equals("remark")) {
						remark = fieldValue;
						continue;
					}

					if (addfieldDeniedList.contains(fieldID)) {
						continue;
					}
				} else {
					strCmdName = "uptWorkItem";

					if (updatefieldDeniedList.contains(fieldID)) {
						continue;
					}
				}

				field = new WorkItemFieldVO();

				field.setName(fieldID);
				field.setValue(fieldValue);
				// systype and fieldType must be numeric, or the save aborts.
				field.setSystype(Integer.parseInt(fieldSysType));
				field.setDataType(Integer.parseInt(fldType));

				formVO.addField(field);
			}

			if (workItemID.equals("0")) {
				WorkItemRemarkVO remarkVo = new WorkItemRemarkVO();

				Date optime = new Date();

				// The item id is 0 here, since this branch runs only when workItemID is "0".
				remarkVo.setItemID(Integer.parseInt(workItemID));
				remarkVo.setOpUser(user.getUserID());
				remarkVo.setOpName("新建");
				remarkVo.setOpResult("");

				if (remark.equals("")) {
					remarkVo.setRemark("");
				} else {
					remarkVo.setRemark(remark);
				}

				formVO.setRemark(remarkVo);
				if (!projectID.equals("")) {
					WorkItemFieldVO field = new WorkItemFieldVO();
					field.setName("projectid");
					field.setValue(projectID);
					field.setSystype(1);
					field.setDataType(0);
					formVO.addField(field);
				}

				int[][] grade_Matrix = new int[][] {
						{ 0, 0, 0, 0, 0 },
						{ 1, 1, 3, 6, 10 },
						{ 2, 2, 5, 9, 14 },
						{ 4, 4, 8, 13, 17 },
						{ 7, 7, 12, 16, 19 },
						{ 11, 11, 15, 18, 20 } };

				// When no influence was posted, it is read from the matrix at row probability+1
				// and column aftereffect+1: probability 1 with aftereffect 2 gives row 2, column
				// 3, which is 9. Values outside -1..4 and -1..3 throw
				// ArrayIndexOutOfBoundsException.
				if (influence == 0) {
					influence = grade_Matrix[probability / 1 + 1][aftereffect
							/ 1 + 1];
				}

				// statUserFlag must be sent for new items. Each statUserList[] entry is
				// "statID_userID", so "3_15" means state 3 and user 15. A flag of "true" with no
				// entries fails with a null array.
				if (request.getParameter("statUserFlag").equals("true")) {
					String[] statUserList = request
							.getParameterValues("statUserList[]");
					ArrayList<WorkItemStatUserVO> statUserList1 = new ArrayList<WorkItemStatUserVO>(
							0);

					for (int i = 0; i < statUserList.length; i++) {
						String[] tempStr = statUserList[i].split("_");
						WorkItemStatUserVO statUserVO = new WorkItemStatUserVO();
						statUserVO.setStatID(Integer.parseInt(tempStr[0]));
						statUserVO.setUserID(Integer.parseInt(tempStr[1]));

						statUserList1.add(statUserVO);
					}
					formVO.setStatUser(statUserList1);
				}
			}

			HashMap<String, Object> commandParam = new HashMap<String, Object>();

			commandParam.put("loadmenudata", loadMenuData);

			commandParam.put("mentityid", mentityid);
			commandParam.put("mentityinstid", mentityinstid);
			commandParam.put("relationid", relationid);

			commandParam.put("workItemForm", formVO);

			cmdRsp = tran.doProcess(commandParam, strCmdName,
					"myWorkItemService", user);

			if (cmdRsp == null) {
				throw new Exception("没有完成调用!");
			} else {
				if (cmdRsp.getFailFlag()) {
					throw new Exception("调用错误!" + cmdRsp.getRetMsg());
				} else if (cmdRsp.getIsException()) {
					throw new Exception("调用错误!" + cmdRsp.getRetMsg());
				} else {

					// The id returned by the command replaces the request value, so an add reports
					// the newly assigned id.
					workItemID = cmdRsp.getData().get("workItemID").toString();

				}
			}

			retString = "{'success':true,'workItemID':'" + workItemID
					+ "','workItemName':'" + WebUITools.escapeJs(workItemName) + "'}";

		} catch (Exception e) {
			// String.valueOf turns a null message into "null", and line breaks are removed so the
			// reply stays on one line.
			retString = "{'success':false,'errMessage':'错误信息:"
					+ String.valueOf(e.getMessage()).replaceAll("\n", "").replaceAll("\r", "")
					+ "'}";
		}

		try {
			response.getWriter().write(retString);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}

}
