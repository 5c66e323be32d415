/*
 * Serves one page of a project's resource assignments for a paged grid. The start and limit
 * parameters become a page number and a page size, which go with the sort settings and the project
 * id to projectResourceService. In the reply, reslist holds resource requests, each with its own
 * list of assignments, and every assignment becomes one row in root. Keys are unquoted and strings
 * single-quoted, so the output is a JavaScript object literal rather than strict JSON. A failed
 * call forwards to error, while an exception writes a fixed empty, unsuccessful result.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.ProjectResAssignmentVO;
import com.galnevia.process.resource.vo.ProjectResRequestVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class WbsProjectOfResourceListDataAction extends Action {

	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paras = new HashMap();
		PrintWriter out = null;

		try {
			out = response.getWriter();

			String sort = RequestUtils.getStringParameter(request, "sort", "");
			String dir = RequestUtils.getStringParameter(request, "dir", "");
			int start = RequestUtils.getIntParameter(request, "start", 0);
			int limit = RequestUtils.getIntParameter(request, "limit", 30);
			// Offsets map to one-based pages: start 60 with limit 30 gives 60/30+1 = 3. An offset
			// that is not a multiple rounds down, so start 45 gives page 2. A limit of 0 throws
			// ArithmeticException and ends in the catch.
			int pageNo = start / limit + 1;
			//获取ProjectID
			String projectID = request.getParameter("projectID");
			// If neither source supplies projectID, Long.valueOf throws and the catch writes the
			// failure result.
			if (projectID == null)
				projectID = (String) request.getAttribute("projectID");
			paras.put("projectID", Long.valueOf(projectID));
			paras.put("sortName", sort);
			paras.put("sortDir", dir);
			paras.put("pageNo", new Integer(pageNo));
			paras.put("pageSize", new Integer(limit));
			tranUtil.setProjectId(Integer.parseInt(projectID));
			CommandResponse cr = tranUtil.doProcess(paras, "getProjectOfResourceListData", "projectResourceService", userInfo);

			if (cr == null) {
                request.setAttribute("errorMessage", SystemConfig.getMsg("meiyouwanchengdiaoyong"));
                out = null;
                return mapping.findForward("error");
            } else if (cr.getFailFlag()) {
                request.setAttribute("errorMessage", SystemConfig.getMsg("diaoyongcuowuxinxi") + cr.getRetMsg());
                out = null;
                return mapping.findForward("error");
            } else if (cr.getIsException()) {
                request.setAttribute("errorMessage", SystemConfig.getMsg("diaoyongyichangxinxi") + cr.getRetMsg());
                out = null;
                return mapping.findForward("error");
            } 
			// 用来生成JSON数据
			@SuppressWarnings("unchecked")
			ArrayList<ProjectResRequestVO> reslist = (ArrayList) cr.getData().get("reslist");
			// totalNum is written unquoted as its text, so it must be numeric for totalProperty to
			// be a number on the client; a missing entry throws NullPointerException.
			String totalNumStr = cr.getData().get("totalNum").toString();
			StringBuffer json = new StringBuffer("{" + "totalProperty:" + totalNumStr
					+ ", successProperty:true");
			json.append(" ,root:[");
			// Rows from all requests are flattened into one root array; the request level does not
			// appear in the output.
			if (reslist != null && reslist.size() > 0) {
				for (int i = 0; i < reslist.size(); i++) {
					ArrayList assignlist = reslist.get(i).reslist;
					for (int a = 0; a < assignlist.size(); a++) {
						ProjectResAssignmentVO cluster = (ProjectResAssignmentVO) assignlist.get(a);
						json.append(convert2Json(cluster, "yyyy-MM-dd") + ",");
					}
				}
				// Drops the comma after the last row. If every assignment list was empty, the last
				// character is the opening bracket and nothing is removed.
				if (json.charAt(json.length() - 1) == ',') json.deleteCharAt(json.length() - 1);
			}
			json.append("]}");
			out.write(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// The buffer is written only once complete, so an exception while building it, for
			// example from a null name or remark, leaves nothing partial before this zero-count
			// failure result.
			out.write("{totalProperty:" + "0" + ","
					+ "successProperty:false, root:[]}");
			return null;
		} finally {
			// Runs on every path; the writer is closed here except on the error forwards, which
			// leave the response open for the error page.
			if (out != null) out.close();
		}
		return null;
	}

	private String convert2Json(ProjectResAssignmentVO vo, String sdf) {
		// A new formatter is made per call, so no SimpleDateFormat instance is shared between
		// requests.
		SimpleDateFormat dateFormat = new SimpleDateFormat(sdf);
		StringBuffer json = new StringBuffer("{");

		json.append("assignmentid:" + vo.assignmentid)
				.append(",username:'"
						+ toJsString(vo.name)
								+ "'")
				.append(",assignmentpercent:" + vo.percent);
		// A null date becomes an empty quoted string rather than being left out, so every row has
		// the same keys.
		if (vo.actualstartdate != null) {
			String tmp = dateFormat.format(vo.actualstartdate);
			json.append(",actualstartdate:'"
							+ tmp.replaceAll("\n", "\\n").replace("\r", "\\r").replaceAll("\\\\",
									"\uFE68") + "'");
		} else
			json.append(",actualstartdate:" + "''");

		if (vo.actualenddate != null) {
			String tmp = dateFormat.format(vo.actualenddate);
			json.append(",actualenddate:'"
							+ tmp.replaceAll("\n", "\\n").replace("\r", "\\r").replaceAll("\\\\",
									"\uFE68") + "'");
		} else
			json.append(",actualenddate:" + "''");
		if (vo.forecaststartdate != null) {
			String tmp = dateFormat.format(vo.forecaststartdate);
			json.append(",forecaststartdate:'"
							+ tmp.replaceAll("\n", "\\n").replace("\r", "\\r").replaceAll("\\\\",
									"\uFE68") + "'");
		} else
			json.append(",forecaststartdate:" + "''");

		if (vo.forecastenddate != null) {
			String tmp = dateFormat.format(vo.forecastenddate);
			json.append(",forecastenddate:'"
							+ tmp.replaceAll("\n", "\\n").replace("\r", "\\r").replaceAll("\\\\",
									"\uFE68") + "'");
		} else
			json.append(",forecastenddate:" + "''");
		if (vo.planstartdate != null) {
			String tmp = dateFormat.format(vo.planstartdate);
			json.append(",planstartdate:'"
							+ tmp.replaceAll("\n", "\\n").replace("\r", "\\r").replaceAll("\\\\",
									"\uFE68") + "'");
		} else
			json.append(",planstartdate:" + "''");

		if (vo.planenddate != null) {
			String tmp = dateFormat.format(vo.planenddate);
			json.append(",planenddate:'"
							+ tmp.replaceAll("\n", "\\n").replace("\r", "\\r").replaceAll("\\\\",
									"\uFE68") + "'");
		} else
			json.append(",planenddate:" + "''");
		if (vo.modifystartdate != null) {
			String tmp = dateFormat.format(vo.modifystartdate);
			json.append(",modifystartdate:'"
							+ tmp.replaceAll("\n", "\\n").replace("\r", "\\r").replaceAll("\\\\",
									"\uFE68") + "'");
		} else
			json.append(",modifystartdate:" + "''");
		if (vo.modifyenddate != null) {
			String tmp = dateFormat.format(vo.modifyenddate);
			json.append(",modifyenddate:'"
							+ tmp.replaceAll("\n", "\\n").replace("\r", "\\r").replaceAll("\\\\",
									"\uFE68") + "'");
		} else
			json.append(",modifyenddate:" + "''");
		json.append(",remark:'"
				+ toJsString(vo.remark)
				+ "'");
		// stateid is always quoted, so the client receives the status as a string.
		json.append(",stateid:'" + vo.assignstatus + "'");

		return json.append("}").toString();
	}

	/**
	 * Each backslash is first replaced with U+FE68, the small reverse solidus, so the backslashes
	 * added later for newline, carriage return and quote are not altered. Angle brackets become
	 * \x3c and \x3e, so the text cannot form HTML tags when the literal is embedded in a page. A
	 * null input throws NullPointerException.
	 */
	private static String toJsString(String s) {
		return s.replaceAll("\\\\", "\uFE68").replace("\n", "\\n").replace("\r", "\\r")
				.replace("'", "\\'").replace("<", "\\x3c").replace(">", "\\x3e");
	}
}
