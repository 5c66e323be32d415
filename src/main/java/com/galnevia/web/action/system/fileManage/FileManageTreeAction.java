/*
 * Handles a Struts request for the document-management folder tree: it gathers the user, a
 * configured root path and the view type, and optionally a large set of filter criteria, into one
 * parameter map. The map goes to the "folderTree" command of "fileManageService" through TranUtil.
 * The returned response picks the forward. A failed or exceptional call, or a null response, goes
 * to "error". A filter request goes to "getUserFilters" with the filter lists. Anything else goes
 * to "success" with the tree XML.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FileManageTreeAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// The session must hold a UserInfo under "userInfo", because its user ID is read later
		// without a null check.
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		String filePath = "";
		String viewType = request.getParameter("viewType");//获取跳转回来的动作名称
		String searchByFilterid = request.getParameter("searchByFilterid");//按过滤器查询的标志

		if (searchByFilterid == null) {
			searchByFilterid = "0";
		}

		String systemPath = "";
		// If the "FileManagerPath" lookup throws, the trace is printed and systemPath stays "", so
		// every folder path built below becomes relative to an empty root.
		try {
			systemPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
		} catch (SystemConfigException e) {
			e.printStackTrace();
		}

		// A request attribute, as set by an action that forwards here, takes priority over the
		// "viewType" request parameter.
		if (request.getAttribute("viewType") != null) {
			viewType = (String) request.getAttribute("viewType");
		}
		HashMap paramValues = new HashMap();
		// && binds tighter than ||, so criteria are collected when isFilter is "1" or when
		// viewType is "searchFlie", whichever holds.
		if (request.getParameter("isFilter") != null && request.getParameter("isFilter").equals("1") || viewType != null
				&& viewType.equals("searchFlie")) {
			paramValues.put("isFilter", request.getParameter("isFilter"));//是否加入了过滤条件
			paramValues.put("filterid", request.getParameter("filterid"));
			paramValues.put("filtername", request.getParameter("filtername"));
			paramValues.put("filterdescription", request.getParameter("filterdescription"));

			paramValues.put("fileName", request.getParameter("fileName")); //文件名称

			// Each multi-valued parameter is joined with commas, and an absent parameter gives "".
			// For example, relateObj=3&relateObj=5 becomes "3,5".
			String[] relateType = request.getParameterValues("relateObj");//关联类型
			String sRelateObj = "";
			if (relateType != null) {
				for (int i = 0; i < relateType.length; i++) {
					// The first non-empty value starts the list, so leading empty values are
					// dropped. For example, ["", "4"] gives "4", while ["4", ""] gives "4,".
					if (sRelateObj.equals("")) {
						sRelateObj = relateType[i];
					} else {
						sRelateObj = sRelateObj + "," + relateType[i];
					}
				}
			}
			paramValues.put("relateObj", sRelateObj);

			paramValues.put("objName", request.getParameter("objName")); //名称

			String[] fileWorkType = request.getParameterValues("fileworktype");
			String fworktype = "";
			if (fileWorkType != null) {
				for (int i = 0; i < fileWorkType.length; i++) {
					if (fworktype.equals("")) {
						fworktype = fileWorkType[i];
					} else {
						fworktype = fworktype + "," + fileWorkType[i];
					}
				}
			}
			paramValues.put("fileworktype", fworktype);

			String[] fileTaskType = request.getParameterValues("fileTypeID");
			String fileTypeID = "";
			if (fileTaskType != null) {
				for (int i = 0; i < fileTaskType.length; i++) {
					if (fileTypeID.equals("")) {
						fileTypeID = fileTaskType[i];
					} else {
						fileTypeID = fileTypeID + "," + fileTaskType[i];
					}
				}
			}
			paramValues.put("fileTypeID", fileTypeID);

			String[] fileStatus = request.getParameterValues("fileStatus");
			String fstatus = "";
			if (fileStatus != null) {
				for (int i = 0; i < fileStatus.length; i++) {
					if (fstatus.equals("")) {
						fstatus = fileStatus[i];
					} else {
						fstatus = fstatus + "," + fileStatus[i];
					}
				}
			}
			paramValues.put("fileStatus", fstatus);

			String[] fileControl = request.getParameterValues("filecontrol");
			String fcontrol = "";
			if (fileControl != null) {
				for (int i = 0; i < fileControl.length; i++) {
					if (fcontrol.equals("")) {
						fcontrol = fileControl[i];
					} else {
						fcontrol = fcontrol + "," + fileControl[i];
					}
				}
			}
			paramValues.put("filecontrol", fcontrol);//文件控制


			String[] checkFlag = request.getParameterValues("checkflag");
			String checkflag = "";
			if (checkFlag != null) {
				for (int i = 0; i < checkFlag.length; i++) {
					if (checkflag.equals("")) {
						checkflag = checkFlag[i];
					} else {
						checkflag = checkflag + "," + checkFlag[i];
					}
				}
			}
			paramValues.put("checkflag", checkflag);//电子签名

			paramValues.put("fileSize", request.getParameter("fileSize"));//大小
			paramValues.put("fileSizeValue", request.getParameter("fileSizeValue"));//数值

			paramValues.put("fileVersionflag", request.getParameter("fileVersionflag")); //版本
			paramValues.put("fileVersionValue", request.getParameter("fileVersionValue"));//数值

			paramValues.put("modifyDateType", request.getParameter("modifyDateType")); //修订日期
			paramValues.put("startModifyDate", request.getParameter("startModifyDate"));//开始日期
			paramValues.put("endModifyDate", request.getParameter("endModifyDate")); //结束时期

			paramValues.put("modifyPerson", request.getParameter("modifyPerson"));//包含我的文档
			// When modifyPerson is "1", the submitted modifyPersonValue is ignored and the current
			// user's ID is used instead.
			if ("1".equals(request.getParameter("modifyPerson"))) {
				paramValues.put("modifyPersonValue", user.getUserID());//操作者
			} else {
				paramValues.put("modifyPersonValue", request.getParameter("modifyPersonValue"));
			}
		}
		// The view type is stored under both "viewtype" and "viewType" (below), so either key is
		// available to the command.
		paramValues.put("viewtype", viewType);
		// Only these three view types map to a folder. Any other value, including null or
		// "searchFlie", leaves filePath as "".
		if ("projectfile".equals(viewType)) {
			filePath = systemPath + "/文档管理/项目文档";
		} else if ("publicfile".equals(viewType)) {
			filePath = systemPath + "/文档管理/公共文档";
		} else if ("allfile".equals(viewType)) {
			filePath = systemPath + "/文档管理";
		}
		paramValues.put("systemPath", systemPath);
		paramValues.put("filePath", filePath);
		paramValues.put("viewType", viewType);
		paramValues.put("userID", user.getUserID());
		paramValues.put("searchByFilterid", searchByFilterid);
		try {
			CommandResponse res = tran.doProcess(paramValues, "folderTree", "fileManageService", user);
			// The response is checked in a fixed order: null, then fail flag, then exception flag.
			// Only a response that passes all three has its data read.
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				if (res.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
					return mapping.findForward("error");
				} else {
					if (res.getIsException() == true) {
						request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
						return mapping.findForward("error");
					} else {
						List userFilters = (List) res.getData().get("userFilters");
						request.setAttribute("userFilters", userFilters);
						// Only the isFilter parameter chooses the filter page. A "searchFlie" view
						// without isFilter=1 still goes to "success" with the tree XML.
						if (request.getParameter("isFilter") != null && request.getParameter("isFilter").equals("1")) {
							request.setAttribute("objecttype", "190");
							List userFiltersSub = (List) res.getData().get("userFiltersSub");
							request.setAttribute("userFiltersSub", userFiltersSub);
							return mapping.findForward("getUserFilters");
						} else {
							// Here the response data must contain "xmlStr", since toString is
							// called on it directly.
							request.setAttribute("xmlStr", res.getData().get("xmlStr").toString());
							request.setAttribute("systemPath", systemPath);
							request.setAttribute("objectType", "190");
							// isFilter is always exposed as "1" to the success page, whatever the
							// request sent.
							request.setAttribute("isFilter", "1");
							// The command's message is used only when no earlier success message
							// exists and no "message" parameter was passed, so a message from a
							// forwarding action is not overwritten.
							if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) {
								request.setAttribute("successMessage", res.getRetMsg());
							}
							return mapping.findForward("success");
						}
					}
				}
			}
		} catch (CommandException e) {
			// A CommandException thrown by doProcess ends in the same "error" forward, with its
			// message appended.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
