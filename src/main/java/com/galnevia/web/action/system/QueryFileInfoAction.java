/*
 * Lists one page of file attachments for a file type and WBS, picking the "searchFileService"
 * command from the type, and forwards the list to "success". execute reads type, wbsid and
 * projectID from request attributes as well as parameters, so values set by a forwarding action
 * are picked up. It fills a FIleInfoVO with paging values and sets a contract or project ID on the
 * TranUtil when the chosen command needs one before calling doProcess. Every failure path forwards
 * to "error"; on success the resolved keys are written back as attributes.
 */
package com.galnevia.web.action.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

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
 * 
 * 文件附件表action
 */
public class QueryFileInfoAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		
		// 声明公用函数
		TranUtil tranUtil = new TranUtil();
		
		UserInfo user = (UserInfo) session.getAttribute("userInfo");

		HashMap params = new HashMap();
		String fileType = "";		//文件类型
		String wbsId;				//WBSID
		String projectId = "";		//工程ID
		String pageNo;				//页码
		String pageSize;			//每页记录数

		if (request.getParameter("type") != null) {
			fileType = request.getParameter("type");
		}
		// Checked second, an attribute overrides a parameter of the same name.
		if (request.getAttribute("type") != null) {
			fileType = request.getAttribute("type").toString();
		}
//		导航菜单执行时type后面有 分号，去掉些分号
		if (fileType.indexOf(";") > 0) {
			fileType = fileType.substring(0, fileType.indexOf(";"));
		}
		if (fileType == null) {
			fileType = (String) request.getAttribute("type");
		}

		wbsId = request.getParameter("wbsid");
		if (wbsId == null) {
			wbsId = (String) request.getAttribute("wbsid");
		}

		// projectID prefers the attribute and falls back to the parameter; with neither it stays
		// "".
		if (request.getParameter("projectID") == null
				&& request.getAttribute("projectID") == null) {
			projectId = "";
		} else if (request.getAttribute("projectID") != null) {
			projectId = (String) request.getAttribute("projectID");
		} else if (request.getParameter("projectID") != null) {
			projectId = request.getParameter("projectID");
		}

		//读取页码
		pageNo = request.getParameter("pageNo");
		pageSize = request.getParameter("pageSize");
		// Paging is honoured only when both values are sent; e.g. pageNo=3 without pageSize resets
		// to "1" and "10".
		if (pageNo == null || pageSize == null) {
			pageNo = "1";
			pageSize = "10";
		}
		FIleInfoVO fileVO = new FIleInfoVO();
		// An empty type or wbsid leaves that VO field unset instead of parsing it.
		if (!fileType.equals("")) {
			fileVO.setType(Integer.parseInt(fileType));
		}
		if (!wbsId.equals("")) {
			fileVO.setWbsid(Integer.parseInt(wbsId));
		}

		params.put("fileinfo", fileVO);
		params.put("pageNo",pageNo);
		params.put("pageSize",pageSize);
		String command = "";
		String flag = request.getParameter("flag");
		// For type 4, wbsid doubles as the contract ID and flag=project picks the project-level
		// command; types 2 and 6 set no ID; 0, 1, 3 and every other value, including "", parse
		// projectID, which must then be numeric.
		if (fileType != null) {
//			合同
			if (fileType.equals("4") ) {
				tranUtil.setContractId(Integer.parseInt(wbsId));
				if (request.getParameter("flag") != null
						&& request.getParameter("flag").equals("project")) {
					command = "getProjectContractFile";
				} else {
					command = "getContractFile";
				}

			} else if (fileType.equals("6")) {//		公司级WBS模板
				
				command = "getMethodTemplateFile";
				
			} else if (fileType.equals("1")) {//	 项目文件
				tranUtil.setProjectId(Integer.parseInt(projectId));
				command = "getProjectFile";
				
			} else if (fileType.equals("0")) {//	公司级项目文件
				tranUtil.setProjectId(Integer.parseInt(projectId));
				command = "getCompagesProjectFile";
				
			} else if (fileType.equals("2")) { //模板
				
				command = "getMethodTemplateFile";
				
			} else if (fileType.equals("3")) {		//阶段任务
				tranUtil.setProjectId(Integer.parseInt(projectId));
				command = "getphasetaskfile";
			} else {								//项目任务
				tranUtil.setProjectId(Integer.parseInt(projectId));
				command = "getwbstaskfile";
			}
		}

		try { 
			FIleInfoVO retFileVO = null;
			CommandResponse cmdRsp = tranUtil.doProcess(params, command,"searchFileService", user);
			if (cmdRsp == null) {
				// 调用未完成
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				// 判断本次调用状态
				if (cmdRsp.getFailFlag()) {
					// 失败
					request.setAttribute("errorMessage",
							"调用错误信息!" + cmdRsp.getRetMsg());
					return mapping.findForward("error");
				} else {
					if (cmdRsp.getIsException()) {
						// 异常
						request.setAttribute("errorMessage",
								"调用异常信息!" + cmdRsp.getRetMsg());
						return mapping.findForward("error");
					} else {
						HashMap data = cmdRsp.getData();
						// The project-contract listing always shows display flag 1; other commands
						// use the flag from the response.
						if (fileType.equals("4")
								&& request.getParameter("flag") != null
								&& request.getParameter("flag").equals(
										"project")) {
							request.setAttribute("pageDisplayFlag", "1");
						} else {
							request.setAttribute("pageDisplayFlag",cmdRsp.getDisplayFlag()+ "");
						}
						request.setAttribute("filelist", (List) data.get("filelist"));
						request.setAttribute("wbsid", wbsId);
						request.setAttribute("type", fileType);
						request.setAttribute("pageNo", pageNo);
						// pageTotal must be an Integer and filelist a List in the data map, or the
						// casts throw ClassCastException.
						request.setAttribute("pageTotal", (Integer)data.get("pageTotal"));
						request.setAttribute("projectID", projectId);
						if (request.getParameter("flag") != null) {
							request.setAttribute("flag", flag);
						}
						return mapping.findForward("success");
					}
				}
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("error");
		}

	}

}
