/*
 * Serves the department project work-hour deviation report. For themethod "deptProjWorkReport",
 * execute lets the inherited setData fill the parameter map from the request. It then sends the
 * map to genReportService as the session user and hands the returned jsonStr to the inherited
 * returnData. getExcelTitles overrides the parent's export titles with three fixed columns.
 */
package com.galnevia.web.action.report.stdreport;

import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelUtilVO;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>
 * Title: 部门项目工时偏差
 */
public class DeptProjWorkReportAction extends GenReportAction {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The request and character set are recorded on the parent before any parameter is read.
		setRequest(request);
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		setCharSet(request);

		String themeMethod = request.getParameter("themethod");
		try {
			// A missing themethod throws inside the try and ends at the error forward; any other
			// value returns null without writing.
			if (themeMethod.equalsIgnoreCase("deptProjWorkReport")) {
				setData(paramMap,request);
				CommandResponse commandResponse = tranUtil.doProcess(paramMap,
						"deptProjWorkReport", "genReportService", userInfo);

				if (isError(commandResponse, request)) {
					return mapping.findForward("error");
				} else {
					String jsonStr = (String) commandResponse.getData().get("jsonStr");
					returnData(request, response, jsonStr, 2);
				}
			} else {
				return null;
			}
			
		} catch (Exception exp) {
			request.setAttribute("errorMessage", "未知的错误信息!"+exp.getMessage());
			return mapping.findForward("error");
		}

		return null;
	}

	@Override
	protected ExportExcelUtilVO getExcelTitles() {
		
		// Titles use upper-cased keys WORK, NUM and SCALE and are added in that display order.
		ExportExcelUtilVO vo = new ExportExcelUtilVO();
		vo.setFilename("项目分布工时偏差");

		ExportExcelTitleVO work = new ExportExcelTitleVO();
		work.setName("work".toUpperCase());
		work.setDisplayName("工时偏差");
		
		ExportExcelTitleVO num = new ExportExcelTitleVO();
		num.setName("num".toUpperCase());
		num.setDisplayName("项目数");
		
		ExportExcelTitleVO scale = new ExportExcelTitleVO();
		scale.setName("scale".toUpperCase());
		scale.setDisplayName("所占比例");
		
		vo.getTitleVOList().add(work);
		vo.getTitleVOList().add(num);
		vo.getTitleVOList().add(scale);
						
		return vo;
	}
}
