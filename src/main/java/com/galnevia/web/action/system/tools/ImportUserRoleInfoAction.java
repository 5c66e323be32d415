/*
 * Imports user-role assignments from an uploaded Excel file in two phases. First the upload is
 * parsed into a map while a database connection is open. The connection is closed in finally, and
 * then the map is passed to importUserRoleInfo of roleManageService through TranUtil. Business
 * errors found while parsing stop the import and reach the success page as errorList. Technical
 * failures and bad service responses go to the error page with errorMessage, and a clean run sets
 * flg to isImported.
 */
package com.galnevia.web.action.system.tools;

import com.galnevia.business.utils.DBManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileForm;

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
import org.apache.struts.upload.FormFile;

/**
 * 导入用户角色信息Action类
 */
public class ImportUserRoleInfoAction extends Action {

	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) {
		
		//获取操作用户信息	
		HttpSession session = request.getSession();
		UserInfo uinfo = (UserInfo) session.getAttribute("userInfo");
		
		//事务处理控制类
		TranUtil tran = new TranUtil();
		//读取Excel文件类
		ReadExcelFileBean excelFileBean = null;
		//存储Excel文件内容
		HashMap userRoleMap = null;
		
		//获得上传文件
		UploadFileForm theForm = (UploadFileForm) form;
		FormFile theFile = theForm.getFile();
		//创建读取Excel文件类
		try {
			// Any failure while reading the upload or building the reader ends here with the error
			// forward, before a database connection is opened.
			excelFileBean = new ReadExcelFileBean(theFile.getInputStream());
		} catch (Exception e) {
			request.setAttribute("errorMessage", "文件错误!" + e.getMessage());
			return mapping.findForward("error");
		}
		
		//创建存储Excel文件内容Map
		userRoleMap = new HashMap();
		//创建DBManager对象
		DBManager dbManager = new DBManager();
		//创建一个空的List对象存储业务里的错误信息
		List result = new ArrayList();
		try {
			//创建数据库连接
			dbManager.newConnection();
			// The parser adds row-level business errors to result rather than throwing, so the
			// import goes on only when result stays empty. An exception here means the file or its
			// lookups failed outright.
			userRoleMap = excelFileBean.getUserRoleInfoMap(dbManager, result);
		} catch (Exception e) {
			request.setAttribute("errorMessage", "文件错误!" + e.getMessage());
			return mapping.findForward("error");
		} finally {
			//释放数据库连接
			dbManager.closeConnection();
		}
		//对Excel内容解析中的业务错误信息进行处理
		if (result.size() > 0) {
			// Business errors go to the success forward, not error, so the page can list them, and
			// no service call is made.
			request.setAttribute("errorList", result);
			return mapping.findForward("success");
		}
		
		HashMap conditions = new HashMap();
		conditions.put("roleMap", userRoleMap);
		
		//调用roleManageService中的importUserRoleInfo进行处理
		try {
			CommandResponse response2 = tran.doProcess(
						conditions,
						"importUserRoleInfo",
						"roleManageService",
						uinfo);
				
			// A null response, a fail flag and an exception flag are checked in that order, and
			// each leads to the error forward with its own message prefix.
			if (response2 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (response2.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + response2.getRetMsg());
				return mapping.findForward("error");
			} else if (response2.getIsException()) {
				request.setAttribute(
					"errorMessage",
					"调用异常信息!" + response2.getRetMsg());
				return mapping.findForward("error");
			} else {	
				//成功处理
				//flg为用来标记是否成功导入Excel文件内容的标志
				request.setAttribute("flg", "isImported");
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			request.setAttribute(
				"errorMessage",
				"未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
