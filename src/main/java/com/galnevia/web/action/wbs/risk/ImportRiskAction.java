/*
 * Imports risks from an uploaded spreadsheet. ReadExcelFile opens the FormFile from UploadFileForm
 * and reads it into a list of risk rows. That list, the project ID, the current time and the user
 * ID go to the "importRiskInfo" command of "riskService". File and read errors stop before the
 * service call. Otherwise the response is checked for null, the fail flag and the exception flag,
 * and success forwards with projectID and type echoed on the request.
 */
package com.galnevia.web.action.wbs.risk;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileForm;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class ImportRiskAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 取得保存在session中的用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String projectID = request.getParameter("projectID");
		String type = request.getParameter("type");
		DateUtil date = new DateUtil();
		String nowTime = date.getTimeNow(new Date());
		// 计算当前日期
		String todayStart = nowTime; // 当前日期
		int userId = Integer.parseInt(userInfo.getUserID());
		// The form must be an UploadFileForm, or this cast throws ClassCastException.
		UploadFileForm temp = (UploadFileForm) form;
		FormFile file = temp.getFile();

		ReadExcelFile excelFile = null;
		InputStream in = null;
		// Opening the stream and constructing the reader are caught as any Exception, so a null
		// file or an unreadable spreadsheet becomes a "文件错误!" message.
		try {
			in = file.getInputStream();
			excelFile = new ReadExcelFile(in);
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "文件错误!" + ex.getMessage());
			return mapping.findForward("error");
		}
		List riskInfoList = new ArrayList();
		// Extracting the rows has the same error handling, so a file that opens but cannot yield
		// its rows also goes to "error".
		try {
			// 取得有效的风险行list
			riskInfoList = excelFile.getRiskInfoList();
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "文件错误!" + ex.getMessage());
			return mapping.findForward("error");
		}

		// 生成一个HashMap用于保存要传到服务端的属性
		HashMap requestParamMap = new HashMap();
		// 将文件内容的list放进去
		requestParamMap.put("riskInfoList", riskInfoList);
		// 将项目编号放进去
		requestParamMap.put("projectID", projectID);
		// 将当前日期加入到HashMap中
		requestParamMap.put("today", todayStart);
		// 将当前用户的id加到HashMap中
		requestParamMap.put("modifyPerson", userId+ "");

		// The service receives the user ID as a string, so 42 is sent as "42", and "today" holds
		// the nowTime value.
		try {
			// 调用服务
			CommandResponse res = tranUtil.doProcess(requestParamMap, "importRiskInfo", "riskService",
					userInfo);

			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// 如果调用时发生错误
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			// 如果调用时发生异常
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			// The success page receives the same project ID and type that came in on the request.
			request.setAttribute("projectID", projectID);
			request.setAttribute("type", type);
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
