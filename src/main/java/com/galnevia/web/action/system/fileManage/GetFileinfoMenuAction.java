/*
 * Fetches one file's details through the getfileinfo operation of fileManageService, as
 * GetFileinfoAction does, but picks the view from the returned file record instead of a
 * caller-supplied type. The file id and folder path come from parameters or else request
 * attributes, and the configured FileManagerPath and session user id are added. A null, failed or
 * exceptional response, or a CommandException, sets errorMessage and forwards to error. On success
 * the vo, displayFlag and inputs are stored as request attributes, and the record's related object
 * type and info object id choose success2 or success.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetFileinfoMenuAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		// 获取用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		// 所需参数
		String folderPath = request.getParameter("folderPath");
		String fileinfoid = request.getParameter("fileinfoid");
		// Request attributes are only a fallback here; for both fileinfoid and folderPath a
		// parameter wins when both are present.
		if(fileinfoid == null){
			fileinfoid = (String)request.getAttribute("fileinfoid");
		}
		if(folderPath == null) {
			folderPath = (String)request.getAttribute("folderPath");
		}
		if(folderPath == null){
			folderPath = "";
		}
		// Stays empty when reading FileManagerPath throws SystemConfigException, since that error
		// is only printed and the call goes ahead.
		String systemPath="";				//系统目录
		try {
			systemPath=Environment.getInstance().getParameter("FileManagerPath").getValue();
		} catch (SystemConfigException e) {
			e.printStackTrace();
		}
		// 参数封装
		HashMap parameters = new HashMap();
		parameters.put("fileinfoid", fileinfoid);
		parameters.put("systempath", systemPath);
		parameters.put("userID", userInfo.getUserID());
		parameters.put("folderPath", folderPath);
		try {
			CommandResponse scmResponse = tranUtil.doProcess(parameters,"getfileinfo","fileManageService",userInfo);
			if (scmResponse == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (scmResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"+ scmResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (scmResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ scmResponse.getRetMsg());
				return mapping.findForward("error");
			} else {
				// The record's relateobjecttype and infoobjectid read below decide the forward, so
				// this vo must be present in the response data.
				FIleInfoVO fileinfovo = (FIleInfoVO) scmResponse.getData().get("vo");
				request.setAttribute("fileinfo", fileinfovo);
				request.setAttribute("folderPath", folderPath);
				request.setAttribute("systempath", systemPath);
				request.setAttribute("displayFlag", (String)scmResponse.getData().get("displayFlag"));
				if(request.getAttribute("successMessage")== null && request.getParameter("message")== null){
					request.setAttribute("successMessage", scmResponse.getRetMsg());
				}
				// 特定的关联对象类型与信息对象组合使用 success2 视图
				if ((fileinfovo.getRelateobjecttype() == 0
						|| fileinfovo.getRelateobjecttype() == 1
						|| fileinfovo.getRelateobjecttype() == 3
						|| fileinfovo.getRelateobjecttype() == 4)
						&& (fileinfovo.getInfoobjectid() == 40202
								|| fileinfovo.getInfoobjectid() == 31402
								|| fileinfovo.getInfoobjectid() == 40201
								|| fileinfovo.getInfoobjectid() == 90201
								|| fileinfovo.getInfoobjectid() == 100201 || 
								fileinfovo.getInfoobjectid() == 0)) {
					// Reached only when the related object type is 0, 1, 3 or 4 and the info
					// object id is one of the listed values or 0. For example, type 1 with id 0
					// lands here, while type 2 with id 0 does not.
					return mapping.findForward("success2");
				}
				// 关联对象类型为 40 时同样使用 success2 视图
				if (fileinfovo.getRelateobjecttype()==40){
					// Type 40 uses success2 whatever the info object id; every other combination
					// goes to success, e.g. type 3 with id 12 falls through to success.
					return mapping.findForward("success2");
				}
				else {
					return mapping.findForward("success");
				}
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
