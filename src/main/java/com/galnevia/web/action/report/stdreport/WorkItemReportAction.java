/*
 * Serves four work-item statistics reports through one Struts action: execute reads the
 * "themethod" parameter and hands off to one of a pair of handlers per report. Each report handler
 * copies filter parameters into a map, runs a named operation of "workItemReportService" through
 * TranUtil, checks the CommandResponse with isError, and passes the returned "jsonStr" text to a
 * returnData method. That method either writes a grid JSON wrapper plus a chart, or builds an
 * Excel export from a per-report title set. The matching "Con" handlers fetch option lists for the
 * filter form: three print an inline options list, while the type one sets request attributes and
 * forwards to a page. Each handler wraps its work in a catch that forwards to "error" with an
 * "errorMessage" attribute; handlers that write straight to the response return null so Struts
 * does no forward.
 */
package com.galnevia.web.action.report.stdreport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelUtilVO;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WorkItemReportAction extends GenReportAction {
	// ----------------------------------------------------------------------------
	// -- Class Variable
	// --
	// ----------------------------------------------------------------------------
	private static ILogger log = LoggerManager.getInstance().create(
			WorkItemReportAction.class.getName());

	/**
	 * The method value is compared ignoring case, so "INITWORKITEMNUMREPORT" also reaches the
	 * number report. Because each literal is the receiver of equalsIgnoreCase, a missing parameter
	 * matches nothing and falls through to the final branch instead of throwing.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			// Called before the dispatch, so it runs for every request, including ones whose
			// method value is unknown.
			setRequest(request);
			String method = request.getParameter("themethod");
			if ("initWorkitemNumReport"
					.equalsIgnoreCase(method)) {
				return doWorkitemNumReport(mapping, form, request, response);
			} else if ("initWorkitemNumReportCon"
					.equalsIgnoreCase(method)) {
				return doWorkitemNumReportCon(mapping, form, request, response);
			} else if ("initWorkitemStatReportCon"
					.equalsIgnoreCase(method)) {
				return doWorkitemStatReportCon(mapping, form, request, response);
			} else if ("initWorkitemStatReport"
					.equalsIgnoreCase(method)) {
				return doWorkitemStatReport(mapping, form, request, response);
			} else if ("initWorkitemTypeReport"
					.equalsIgnoreCase(method)) {
				return doWorkitemTypeReport(mapping, form, request, response);
			} else if ("initWorkitemTypeReportCon"
					.equalsIgnoreCase(method)) {
				return doWorkitemTypeReportCon(mapping, form, request, response);
			} else if ("initWorkitemPhaseReport"
					.equalsIgnoreCase(method)) {
				return doWorkitemPhaseReport(mapping, form, request, response);
			} else if ("initWorkitemPhaseReportCon"
					.equalsIgnoreCase(method)) {
				return doWorkitemPhaseReportCon(mapping, form, request,
						response);
			} else {
				// An unknown or absent method value yields null with nothing written, so Struts
				// performs no forward and the response carries no output from this action.
				return null;
			}
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("error");
		}
	}

	// ----------------------------------------------------------------------------
	// -- 查询分段统计
	// ----------------------------------------------------------------------------
	protected void returnDataForWorkitemPhaseReport(HttpServletRequest request,
			HttpServletResponse response, String data, int totalProperty) throws IOException {
		// Any "dumpExcel" value other than "0" selects the Excel branch. If the parameter is
		// absent, equals is called on null and the NullPointerException reaches the caller's
		// catch, which turns it into the error forward. For totalProperty 5 and data {a},{b}, the
		// grid wrapper reads {'successProperty':true,'totalProperty':'5',root:[{a},{b}]}. So data
		// must be comma-separated objects without brackets, and the total is sent as a quoted
		// string. genChart receives the same raw data before the page text is written.
		if (request.getParameter("dumpExcel").equals("0")) {
			String jsonStr = "{'" + "successProperty" + "':true,'"
					+ "totalProperty" + "':'" + totalProperty + "'," + "root"
					+ ":[" + data + "]" + "}";
			genChart(request,data);
			Write2Page(jsonStr, response);
		} else {
			ExportExcelUtilVO titleVO = this
					.getExcelTitlesForWorkitemPhaseReport();
			dumpExceldumpExcelForWorkitemPhaseReport(titleVO, data, response);
		}
	}
	/**
	 * Copies eight filter parameters unchanged into the service map, including nulls for absent
	 * ones, and requests "initWorkitemPhaseReport". The total passed on is the constant 5, not a
	 * count of the rows in the result. A missing "jsonStr" entry makes toString throw, and the
	 * catch turns that into the error forward. Returns null once returnData has written the
	 * response.
	 */
	public ActionForward doWorkitemPhaseReport(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// 获取信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap params = new HashMap();
		CommandResponse cr = null;

		// 初始化参数
		try {
			String entityid = request.getParameter("entityid");
			String projectid = request.getParameter("projectid");
			String entitystat = request.getParameter("entitystat");
			String entitytype = request.getParameter("entitytype");
			String departmentid = request.getParameter("departmentid");
			String containsub = request.getParameter("containsub");
			String starttime = request.getParameter("starttime");
			String endtime = request.getParameter("endtime");

			params.put("entityid", entityid);
			params.put("projectid", projectid);
			params.put("entitystat", entitystat);
			params.put("entitytype", entitytype);
			params.put("departmentid", departmentid);
			params.put("containsub", containsub);
			params.put("starttime", starttime);
			params.put("endtime", endtime);

			// 响应处理
			cr = tranUtil.doProcess(params, "initWorkitemPhaseReport",
					"workItemReportService", userInfo);
			// 错误处理
			if (this.isError(cr, request)) {
				return mapping.findForward("error");
			}
			// 取结果集
			String dataList = cr.getData().get("jsonStr").toString();
			returnDataForWorkitemPhaseReport(request,response, dataList, 5);
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return null;
	}
	/**
	 * Ignores the phase report's filters and asks the service for "initWorkitemNumReportCon" with
	 * only "entityid", the same operation the other Con handlers use. It echoes entityid as a
	 * request attribute and uses only the "entitytype" vector of the result.
	 */
	public ActionForward doWorkitemPhaseReportCon(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// 获取信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap params = new HashMap();
		CommandResponse cr = null;
		// 初始化参数
		try {
			String entityid = request.getParameter("entityid");
			request.setAttribute("entityid", entityid);
			params.put("entityid", entityid);
			// 响应处理
			cr = tranUtil.doProcess(params, "initWorkitemNumReportCon",
					"workItemReportService", userInfo);
			// 错误处理
			if (this.isError(cr, request)) {
				return mapping.findForward("error");
			}

			// 工作项类别列表
			Vector entitytype = (Vector) cr.getData().get("entitytype");
			// Builds a JavaScript-style literal rather than strict JSON: the options key is
			// unquoted and the values are single-quoted. For two rows with CLASSID 1/CLASSNAME A
			// and 2/B, the output is
			// {options:[{"classid":'1',"classname":'A'},{"classid":'2',"classname":'B'}]}. A null
			// or empty vector gives {options:[]}.
			StringBuffer buff = new StringBuffer("{options:[");
			if (entitytype != null && entitytype.size() != 0) {
				for (int i = 0; i < entitytype.size(); i++) {
					Hashtable ckpt = (Hashtable) entitytype.get(i);
					// Rows are Hashtables keyed by upper-case column names. A row missing either
					// key returns null here and toString throws; nothing has been printed yet at
					// that point, so the catch can still forward to "error".
					String classid = ckpt.get("classid".toUpperCase()).toString();
					String classname = ckpt.get("classname".toUpperCase())
							.toString();
					// Only rows before the last get a trailing comma, so commas appear strictly
					// between array items.
					if (i == entitytype.size() - 1) {
						// 最后一个
						buff.append("{\"" + "classid" + "\":'" + classid
								+ "',\"" + "classname" + "\":'" + classname + "'}");
					} else {
						buff.append("{\"" + "classid" + "\":'" + classid
								+ "',\"" + "classname" + "\":'" + classname
								+ "'},");
					}
				}
			}
			buff.append("]}");
			response.getWriter().print(buff);
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return null;
	}
	//导出excel
	protected void dumpExceldumpExcelForWorkitemPhaseReport(
			ExportExcelUtilVO titleVO, String dataJsonStr,
			HttpServletResponse response) {
		// getData converts the raw row text into the form getExelName takes. The resulting file
		// name goes back in a reply of the form {'success':true,'fileName':'<name>'}, with CR and
		// LF stripped so the reply stays on one line. An IOException while writing is only
		// printed, so the caller still returns as if the export succeeded.
		String fileName = this.getExelName(titleVO, getData(dataJsonStr));
		String info = "{'success':true,'fileName':'" + fileName + "'}";
		try {
			response.getWriter().write(info.replaceAll("\n", "").replaceAll("\r", ""));
			// Closing the writer ends the response body, so nothing further can be written after
			// this reply.
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Column names are upper-cased ("STAT", "NUM", "SCALE"), the same form the option rows in this
	 * class use for their keys. The display names and file name are the Chinese labels for the
	 * export. Titles are added in the order stage, count, share.
	 */
	protected ExportExcelUtilVO getExcelTitlesForWorkitemPhaseReport(){
		ExportExcelUtilVO titleVO = new ExportExcelUtilVO();
		titleVO.setFilename("工作项分布阶段");
		//初始化标题信息
		ExportExcelTitleVO stage=new ExportExcelTitleVO();
		stage.setName("stat".toUpperCase());
		stage.setDisplayName("工作项阶段");
		
		ExportExcelTitleVO num=new ExportExcelTitleVO();
		num.setName("num".toUpperCase());
		num.setDisplayName("数量");
		
		ExportExcelTitleVO scale=new ExportExcelTitleVO();
		scale.setName("scale".toUpperCase());
		scale.setDisplayName("所占比例");
		
		titleVO.getTitleVOList().add(stage);
		titleVO.getTitleVOList().add(num);
		titleVO.getTitleVOList().add(scale);
		
		return titleVO;
	}

	// ----------------------------------------------------------------------------
	// -- 查询分类统计
	// ----------------------------------------------------------------------------
	protected void returnDataForWorkitemTypeReport(HttpServletRequest request,
			HttpServletResponse response, String data, int totalProperty) throws IOException {
		// Same split as the phase report: "0" gives the grid wrapper and chart, and any other
		// value gives the type-report export. An absent "dumpExcel" throws before either branch
		// runs.
		if (request.getParameter("dumpExcel").equals("0")) {
			String jsonStr = "{'"+"successProperty"+"':true,'"+"totalProperty"+"':'" + totalProperty + "'," + "root"
					+ ":["
					+ data + "]" + "}";
			genChart(request,data);
			this.Write2Page(jsonStr, response);
		} else {
			ExportExcelUtilVO titleVO = this
					.getExcelTitlesForWorkitemTypeReport();
			dumpExceldumpExcelForWorkitemTypeReport(titleVO, data, response);
		}
	}
	/**
	 * Same flow as the phase report, but it sends seven filters, without "entitytype", and
	 * requests "initWorkitemTypeReport". The total is again the constant 5.
	 */
	public ActionForward doWorkitemTypeReport(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// 获取信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap params = new HashMap();
		CommandResponse cr = null;

		// 初始化参数
		try {
			String entityid = request.getParameter("entityid");
			String projectid = request.getParameter("projectid");
			String entitystat = request.getParameter("entitystat");
			String departmentid = request.getParameter("departmentid");
			String containsub = request.getParameter("containsub");
			String starttime = request.getParameter("starttime");
			String endtime = request.getParameter("endtime");

			params.put("entityid", entityid);
			params.put("projectid", projectid);
			params.put("entitystat", entitystat);
			params.put("departmentid", departmentid);
			params.put("containsub", containsub);
			params.put("starttime", starttime);
			params.put("endtime", endtime);

			// 响应处理
			cr = tranUtil.doProcess(params, "initWorkitemTypeReport",
					"workItemReportService", userInfo);
			// 错误处理
			if (this.isError(cr, request)) {
				return mapping.findForward("error");
			}
			// 取结果集
			String dataList = cr.getData().get("jsonStr").toString();
			this.returnDataForWorkitemTypeReport(request,response, dataList, 5);
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return null;
	}
	/**
	 * Unlike the other Con handlers, this one writes nothing itself. It stores the "entitytype"
	 * and "entitystat" vectors as request attributes and forwards to "initWorkitemTypeReportCon",
	 * so the page behind that forward renders the options. Either vector is stored as null if the
	 * result lacks it, since no check is made here.
	 */
	public ActionForward doWorkitemTypeReportCon(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// 获取信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap params = new HashMap();
		CommandResponse cr = null;
		// 初始化参数
		try {
			String entityid = request.getParameter("entityid");
			request.setAttribute("entityid", entityid);
			params.put("entityid", entityid);
			// 响应处理
			cr = tranUtil.doProcess(params, "initWorkitemNumReportCon",
					"workItemReportService", userInfo);
			// 错误处理
			if (this.isError(cr, request)) {
				return mapping.findForward("error");
			}

			// 工作项类别列表
			Vector entitytype = (Vector) cr.getData().get("entitytype");
			request.setAttribute("entitytype", entitytype);
			// 工作项状态列表
			Vector entitystat = (Vector) cr.getData().get("entitystat");
			request.setAttribute("entitystat", entitystat);
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("initWorkitemTypeReportCon");
	}
	//导出excel
	protected void dumpExceldumpExcelForWorkitemTypeReport(
			ExportExcelUtilVO titleVO, String dataJsonStr,
			HttpServletResponse response) {
		// Same reply and IOException handling as the phase export; only the title set passed in
		// differs.
		String fileName = this.getExelName(titleVO, getData(dataJsonStr));
		String info = "{'success':true,'fileName':'" + fileName + "'}";
		try {
			response.getWriter().write(info.replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * "type" is created last but added first, so the list runs type, count, share. The order of
	 * adding, not the order of creation, is what the export receives.
	 */
	protected ExportExcelUtilVO getExcelTitlesForWorkitemTypeReport(){
		ExportExcelUtilVO titleVO = new ExportExcelUtilVO();
		titleVO.setFilename("工作项分布类别");
		//初始化标题信息
		ExportExcelTitleVO num=new ExportExcelTitleVO();
		num.setName("num".toUpperCase());
		num.setDisplayName("数量");
		
		ExportExcelTitleVO scale=new ExportExcelTitleVO();
		scale.setName("scale".toUpperCase());
		scale.setDisplayName("所占比例");
		
		ExportExcelTitleVO type=new ExportExcelTitleVO();
		type.setName("type".toUpperCase());
		type.setDisplayName("工作项类别");
		
		titleVO.getTitleVOList().add(type);
		titleVO.getTitleVOList().add(num);
		titleVO.getTitleVOList().add(scale);
		
		return titleVO;
	}

	// ----------------------------------------------------------------------------
	// -- 查询状态统计
	// ----------------------------------------------------------------------------
	protected void returnDataForWorkitemStatReport(HttpServletRequest request,
			HttpServletResponse response, String data, int totalProperty) throws IOException {
		// Same "dumpExcel" split as the other returnData methods, using the status titles for the
		// export.
		if (request.getParameter("dumpExcel").equals("0")) {
			String jsonStr = "{'"+"successProperty"+"':true,'"+"totalProperty"+"':'" + totalProperty + "'," + "root"
					+ ":["
					+ data + "]" + "}";
			genChart(request,data);
			this.Write2Page(jsonStr, response);
		} else {
			ExportExcelUtilVO titleVO = this
					.getExcelTitlesForWorkitemStatReport();
			dumpExceldumpExcelForWorkitemStatReport(titleVO, data, response);
		}
		
	}
	/**
	 * Sends the filters without "entitystat" and requests "initWorkitemStatReport". The total is
	 * the constant 5.
	 */
	public ActionForward doWorkitemStatReport(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// 获取信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap params = new HashMap();
		CommandResponse cr = null;

		// 初始化参数
		try {
			String entityid = request.getParameter("entityid");
			String projectid = request.getParameter("projectid");
			String entitytype = request.getParameter("entitytype");
			String departmentid = request.getParameter("departmentid");
			String containsub = request.getParameter("containsub");
			String starttime = request.getParameter("starttime");
			String endtime = request.getParameter("endtime");

			params.put("entityid", entityid);
			params.put("projectid", projectid);
			params.put("entitytype", entitytype);
			params.put("departmentid", departmentid);
			params.put("containsub", containsub);
			params.put("starttime", starttime);
			params.put("endtime", endtime);

			// 响应处理
			cr = tranUtil.doProcess(params, "initWorkitemStatReport",
					"workItemReportService", userInfo);
			// 错误处理
			if (this.isError(cr, request)) {
				return mapping.findForward("error");
			}
			// 取结果集
			String dataList = cr.getData().get("jsonStr").toString();
			this.returnDataForWorkitemStatReport(request,response, dataList, 5);
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return null;
	}
	/**
	 * Same option-list builder as the phase Con handler, with the same "initWorkitemNumReportCon"
	 * operation and {options:[...]} output. The "entitystat" list that the type Con handler reads
	 * from this operation is not used here.
	 */
	public ActionForward doWorkitemStatReportCon(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// 获取信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap params = new HashMap();
		CommandResponse cr = null;
		// 初始化参数
		try {
			String entityid = request.getParameter("entityid");
			request.setAttribute("entityid", entityid);
			params.put("entityid", entityid);
			// 响应处理
			cr = tranUtil.doProcess(params, "initWorkitemNumReportCon",
					"workItemReportService", userInfo);
			// 错误处理
			if (this.isError(cr, request)) {
				return mapping.findForward("error");
			}

			// 工作项类别列表
			Vector entitytype = (Vector) cr.getData().get("entitytype");
			StringBuffer buff = new StringBuffer("{options:[");
			if (entitytype != null && entitytype.size() != 0) {
				for (int i = 0; i < entitytype.size(); i++) {
					Hashtable ckpt = (Hashtable) entitytype.get(i);
					String classid = ckpt.get("classid".toUpperCase()).toString();
					String classname = ckpt.get("classname".toUpperCase())
							.toString();
					// Same last-row rule: no comma after the final option.
					if (i == entitytype.size() - 1) {
						// 最后一个
						buff.append("{\"" + "classid" + "\":'" + classid
								+ "',\"" + "classname" + "\":'" + classname + "'}");
					} else {
						buff.append("{\"" + "classid" + "\":'" + classid
								+ "',\"" + "classname" + "\":'" + classname
								+ "'},");
					}
				}
			}
			buff.append("]}");
			// Printed only after the whole buffer is built, so a failure in any row leaves the
			// response unwritten.
			response.getWriter().print(buff);
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return null;
	}
	//导出excel
	protected void dumpExceldumpExcelForWorkitemStatReport(
			ExportExcelUtilVO titleVO, String dataJsonStr,
			HttpServletResponse response) {
		// Same export reply as the phase report, built from the status titles.
		String fileName = this.getExelName(titleVO, getData(dataJsonStr));
		String info = "{'success':true,'fileName':'" + fileName + "'}";
		try {
			response.getWriter().write(info.replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Columns STAT, NUM and SCALE in that order; only the labels and file name differ from the
	 * phase set.
	 */
	protected ExportExcelUtilVO getExcelTitlesForWorkitemStatReport(){
		ExportExcelUtilVO titleVO = new ExportExcelUtilVO();
		titleVO.setFilename("工作项分布状态");
		//初始化标题信息
		ExportExcelTitleVO stat=new ExportExcelTitleVO();
		stat.setName("stat".toUpperCase());
		stat.setDisplayName("工作项状态");
		
		ExportExcelTitleVO num=new ExportExcelTitleVO();
		num.setName("num".toUpperCase());
		num.setDisplayName("数量");
		
		ExportExcelTitleVO scale=new ExportExcelTitleVO();
		scale.setName("scale".toUpperCase());
		scale.setDisplayName("所占比例");
		
		titleVO.getTitleVOList().add(stat);
		titleVO.getTitleVOList().add(num);
		titleVO.getTitleVOList().add(scale);
		
		return titleVO;
	}

	// ----------------------------------------------------------------------------
	// -- 未关闭工作项数
	// ----------------------------------------------------------------------------
	protected void returnDataForWorkitemNumReport(HttpServletRequest request,
			HttpServletResponse response, String data, int totalProperty) throws IOException {
		// Same "dumpExcel" split as the other reports, using the number titles for the export.
		if (request.getParameter("dumpExcel").equals("0")) {
			String jsonStr = "{'"+"successProperty"+"':true,'"+"totalProperty"+"':'" + totalProperty + "'," + "root"
					+ ":["
					+ data + "]" + "}";
			genChart(request,data);
			this.Write2Page(jsonStr, response);
		} else {
			ExportExcelUtilVO titleVO = this
					.getExcelTitlesForWorkitemNumReport();
			dumpExceldumpExcelForWorkitemNumReport(titleVO, data, response);
		}
		
	}
	/**
	 * Uses a different filter set: "timelevel" plus the "wtimefrom"/"wtimeto" and
	 * "mtimefrom"/"mtimeto" pairs, alongside type and status. None of them is checked here, so the
	 * service receives nulls for absent ones. It requests "initWorkitemNumReport" and passes the
	 * constant 1 as the total, unlike the 5 used by the other three reports.
	 */
	public ActionForward doWorkitemNumReport(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// 获取信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap params = new HashMap();
		CommandResponse cr = null;

		// 初始化参数
		try {
			String entityid = request.getParameter("entityid");
			String projectid = request.getParameter("projectid");
			String timelevel = request.getParameter("timelevel");
			String wtimefrom = request.getParameter("wtimefrom");
			String wtimeto = request.getParameter("wtimeto");
			String mtimefrom = request.getParameter("mtimefrom");
			String mtimeto = request.getParameter("mtimeto");
			String entitytype = request.getParameter("entitytype");
			String entitystat = request.getParameter("entitystat");

			params.put("entityid", entityid);
			params.put("projectid", projectid);
			params.put("timelevel", timelevel);
			params.put("wtimefrom", wtimefrom);
			params.put("wtimeto", wtimeto);
			params.put("mtimefrom", mtimefrom);
			params.put("mtimeto", mtimeto);
			params.put("entitytype", entitytype);
			params.put("entitystat", entitystat);

			// 响应处理
			cr = tranUtil.doProcess(params, "initWorkitemNumReport",
					"workItemReportService", userInfo);
			// 错误处理
			if (this.isError(cr, request)) {
				return mapping.findForward("error");
			}
			// 取结果集
			String dataList = cr.getData().get("jsonStr").toString();
			this.returnDataForWorkitemNumReport(request,response, dataList, 1);
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return null;
	}

	/**
	 * Builds its options the same way as the phase and status Con handlers, calling the operation
	 * this handler's own name matches.
	 */
	public ActionForward doWorkitemNumReportCon(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// 获取信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap params = new HashMap();
		CommandResponse cr = null;
		// 初始化参数
		try {
			String entityid = request.getParameter("entityid");
			request.setAttribute("entityid", entityid);
			params.put("entityid", entityid);
			// 响应处理
			cr = tranUtil.doProcess(params, "initWorkitemNumReportCon",
					"workItemReportService", userInfo);
			// 错误处理
			if (this.isError(cr, request)) {
				return mapping.findForward("error");
			}

			// 工作项类别列表
			Vector entitytype = (Vector) cr.getData().get("entitytype");
			// 导出json
			StringBuffer buff = new StringBuffer("{options:[");
			if (entitytype != null && entitytype.size() != 0) {
				for (int i = 0; i < entitytype.size(); i++) {
					Hashtable ckpt = (Hashtable) entitytype.get(i);
					String classid = ckpt.get("classid".toUpperCase()).toString();
					String classname = ckpt.get("classname".toUpperCase())
							.toString();
					if (i == entitytype.size() - 1) {
						// 最后一个
						buff.append("{\"" + "classid" + "\":'" + classid
								+ "',\"" + "classname" + "\":'" + classname + "'}");
					} else {
						buff.append("{\"" + "classid" + "\":'" + classid
								+ "',\"" + "classname" + "\":'" + classname
								+ "'},");
					}
				}
			}

			buff.append("]}");
			// Written only after every row has been appended, so a failing row still lets the
			// catch forward to "error".
			response.getWriter().print(buff);
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return null;
	}
	//导出excel
	
	protected void dumpExceldumpExcelForWorkitemNumReport(
			ExportExcelUtilVO titleVO, String dataJsonStr,
			HttpServletResponse response) {
		// Same export reply, built from the number-report titles.
		String fileName = this.getExelName(titleVO, getData(dataJsonStr));
		String info = "{'success':true,'fileName':'" + fileName + "'}";
		try {
			response.getWriter().write(info.replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Columns PRD, NUM and SCALE; the count column carries its own label here instead of the plain
	 * count label of the other reports.
	 */
	protected ExportExcelUtilVO getExcelTitlesForWorkitemNumReport(){
		ExportExcelUtilVO titleVO = new ExportExcelUtilVO();
		titleVO.setFilename("未关闭工作项");
		//初始化标题信息
		ExportExcelTitleVO prd=new ExportExcelTitleVO();
		prd.setName("prd".toUpperCase());
		prd.setDisplayName("时间段");
		
		ExportExcelTitleVO num=new ExportExcelTitleVO();
		num.setName("num".toUpperCase());
		num.setDisplayName("未关闭工作项数");
		
		ExportExcelTitleVO scale=new ExportExcelTitleVO();
		scale.setName("scale".toUpperCase());
		scale.setDisplayName("所占比例");
		
		titleVO.getTitleVOList().add(prd);
		titleVO.getTitleVOList().add(num);
		titleVO.getTitleVOList().add(scale);
		
		return titleVO;
	}
	
	// ----------------------------------------------------------------------------
	// -- 获取返回错误信息
	// ----------------------------------------------------------------------------
	@Override
	public boolean isError(CommandResponse cr, HttpServletRequest request) {
		// Checks run in the order null, fail flag, exception flag. Each later check is guarded by
		// !isError, so cr is never dereferenced when null, and only the first matching message is
		// stored in "errorMessage". When both flags are set, the fail-flag prefix with getRetMsg
		// wins. Every handler calls this before reading cr.getData().
		boolean isError = false;

		if (!isError) {
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				isError = true;
			}
		}

		// 后台业务错误
		if (!isError) {
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cr.getRetMsg());
				isError = true;
			}
		}

		// 发生异常
		if (!isError) {
			if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cr.getRetMsg());
				isError = true;
			}
		}
		return isError;
	}
}
