/*
 * Serves a work-time report in three request shapes, and each one is answered by a call to
 * workTimeUnsteadyService through TranUtil. A request with getprojectname=1 writes only the
 * project name back as UTF-8 text. A request with method=project asks for one project's data. Any
 * other method asks for data filtered by project, resource, department and the sub-department
 * flag. Both data paths pass the returned JSON fragment to returnData, which either wraps it for
 * the page and chart or exports it as Excel. Failures caught by isError, and any exception, end at
 * the error forward.
 */
package com.galnevia.web.action.report.stdreport;

import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelUtilVO;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WorkTimeUnsteadyAction extends GenReportAction {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		setRequest(request);
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		String cmd = null;
		HashMap data = new HashMap();
		CommandResponse cmdRsp = null;
		String method = request.getParameter("method");
		String errorMessage = null;
		String getProjectName = request.getParameter("getprojectname");
		try {
			// The project-name lookup is checked before method, so getprojectname=1 wins whatever
			// method says. Returning null tells Struts that no forward follows, because the
			// response body has already been written.
			if("1".equals(getProjectName))
			{
				String projectID = request.getParameter("projectid");
				cmd = "getProjectName";
				data.put("projectid", projectID);
				cmdRsp = tranUtil.doProcess(data, cmd, "workTimeUnsteadyService", userInfo);
				
				if (isError(cmdRsp, request)) {
					return mapping.findForward("error");
				}

				String projectName = (String) (cmdRsp.getData().get("projectname"));
				// The encoding must be set before getWriter is called, because a writer that has
				// already been obtained keeps its earlier charset.
				response.setCharacterEncoding("UTF-8");
				response.getWriter().write(projectName);
				return null;
			}
			// method=project covers one project. projectid, resourcename and timesheetexamine go
			// to the service as sent, and each is null if absent.
			if ("project".equals(method)) {
				cmd = "getWorkTimeUnsteadyProjectData";
				setCharSet(request);
				String projectID = request.getParameter("projectid");
				String resourceName = request.getParameter("resourcename");
				String timesheetExamine = request.getParameter("timesheetexamine");
				data.put("projectid", projectID);
				data.put("resourcename", resourceName);
				data.put("timesheetexamine", timesheetExamine);
				cmdRsp = tranUtil.doProcess(data, cmd, "workTimeUnsteadyService", userInfo);
				
				if (isError(cmdRsp, request)) {
					return mapping.findForward("error");
				}

				String jsonStr = (String) (cmdRsp.getData().get("jsonStr"));

				// The total count sent to the page is fixed at 1, whatever number of records the
				// JSON holds.
				long articleNum = 1;

				returnData(request, response, jsonStr, (int) articleNum, method);
				return null;
			}
			else {
				// Every other method value, including a missing one, lands here and filters by
				// project name, code, resource, department, containsub and timesheetexamine.
				cmd = "getWorkTimeUnsteadyData";
				setCharSet(request);

				String projectName = request.getParameter("projectname");
				String projectCode = request.getParameter("projectcode");
				String userName = request.getParameter("resourcename");
				String departmentID = request.getParameter("departmentid");

				String containSub = request.getParameter("containsub");
				String timesheetExamine = request.getParameter("timesheetexamine");
				data.put("projectname", projectName);
				data.put("projectcode", projectCode);
				data.put("resourcename", userName);
				data.put("departmentid", departmentID);
				data.put("containsub", containSub);
				data.put("timesheetexamine", timesheetExamine);
				cmdRsp = tranUtil.doProcess(data, cmd, "workTimeUnsteadyService", userInfo);
				
				if (isError(cmdRsp, request)) {
					return mapping.findForward("error");
				}

				String jsonStr = (String) (cmdRsp.getData().get("jsonStr"));

				long articleNum = 1;

				returnData(request, response, jsonStr, (int) articleNum, method);
				return null;
			}
		} catch (Exception e) {
			// Any exception reaches this block, including one raised while writing the response,
			// and its message is shown through the error forward with a fixed prefix.
			e.printStackTrace();
			errorMessage = "未知的错误信息!" + e.getMessage();
		}
		request.setAttribute("errorMessage", errorMessage);
		return mapping.findForward("error");
	}

	/**
	 * dumpExcel=0 wraps the fragment for the page grid and also builds the chart from it, while
	 * any other value exports Excel with titles chosen by method. The request must carry dumpExcel
	 * because equals is called on it directly. For jsonStr {a:1},{a:2} and articleNum 1 the page
	 * receives {'successProperty':true,'totalProperty':'1',root:[{a:1},{a:2}]}.
	 */
	public void returnData(HttpServletRequest request,
			HttpServletResponse response, String jsonStr, int articleNum,
			String method) throws IOException {
		if (request.getParameter("dumpExcel").equals("0")) {
			String jsonResult = "{'successProperty':true,'totalProperty':'"
					+ articleNum + "',root:[" + jsonStr + "]}";
			genChart(request, jsonStr);
			Write2Page(jsonResult, response);
		} else if ("project".equals(method)) {
			dumpExcel(getExcelTitlesForProject(request), jsonStr, response);
		} else {
			dumpExcel(getExcelTitlesForExcel(), jsonStr, response);
		}
	}

	/**
	 * Builds the export layout for the general report: three titles named STAT, NUM and SCALE,
	 * added in that order, each with a display label.
	 */
	private ExportExcelUtilVO getExcelTitlesForExcel() {
		ExportExcelUtilVO excelUtilVO = new ExportExcelUtilVO();
		excelUtilVO.setFilename("工时活动类型");
		ExportExcelTitleVO stat = new ExportExcelTitleVO();
		stat.setName("stat".toUpperCase());
		stat.setDisplayName("工时类型");
		ExportExcelTitleVO num = new ExportExcelTitleVO();
		num.setName("num".toUpperCase());
		num.setDisplayName("工时");
		ExportExcelTitleVO scale = new ExportExcelTitleVO();
		scale.setName("scale".toUpperCase());
		scale.setDisplayName("所占比例");

		excelUtilVO.getTitleVOList().add(stat);
		excelUtilVO.getTitleVOList().add(num);
		excelUtilVO.getTitleVOList().add(scale);
		return excelUtilVO;
	}
	
	/**
	 * Uses the same three titles as the general layout, with only the file name set differently.
	 */
	private ExportExcelUtilVO getExcelTitlesForProject(HttpServletRequest request) {
		ExportExcelUtilVO excelUtilVO = new ExportExcelUtilVO();
		excelUtilVO.setFilename("项目工时活动类型");
		ExportExcelTitleVO stat = new ExportExcelTitleVO();
		stat.setName("stat".toUpperCase());
		stat.setDisplayName("工时类型");
		ExportExcelTitleVO num = new ExportExcelTitleVO();
		num.setName("num".toUpperCase());
		num.setDisplayName("工时");
		ExportExcelTitleVO scale = new ExportExcelTitleVO();
		scale.setName("scale".toUpperCase());
		scale.setDisplayName("所占比例");

		excelUtilVO.getTitleVOList().add(stat);
		excelUtilVO.getTitleVOList().add(num);
		excelUtilVO.getTitleVOList().add(scale);
		return excelUtilVO;
	}

	/**
	 * Wraps the fragment in a root array and turns each object into a Hashtable with upper-cased
	 * keys and string values. For {stat:"a",num:2} the row is STAT=a, NUM=2.
	 */
	private Vector getDataForExcel(String jsonStr) {
		String jsonObjStr = "{root:[" + jsonStr + "]}";
		JSONObject jsonObj = JSONObject.fromObject(jsonObjStr);
		JSONArray jsonArr = jsonObj.getJSONArray("root");
		Vector result = new Vector();
		for (int index = 0; index < jsonArr.size(); index++) {
			JSONObject o = jsonArr.getJSONObject(index);
			Iterator keys = o.keys();
			Hashtable data = new Hashtable();
			while (keys.hasNext()) {
				String key = (String) (keys.next());
				data.put(key.toUpperCase(), o.getString(key));
			}
			result.add(data);
		}
		return result;
	}
}
