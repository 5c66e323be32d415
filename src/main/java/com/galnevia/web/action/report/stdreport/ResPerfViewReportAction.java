/*
 * Serves a resource performance overview report as a Struts action. execute reads the "themethod"
 * parameter and hands the request to one of two handlers. Both handlers send an argument map, the
 * session's UserInfo and a command name to "resPerfViewReportService" through TranUtil.doProcess,
 * then check the CommandResponse with isError before reading its data map. The query handler
 * either writes a paged JSON grid after calling genChart, or builds an Excel export and returns
 * its file name. The condition handler puts the month, week and resource type lists into request
 * attributes and forwards to the form page; on any failure either handler sets "errorMessage" and
 * forwards to "error".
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
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ResPerfViewReportAction extends GenReportAction {
	private static ILogger log = LoggerManager.getInstance().create(ResPerfViewReportAction.class.getName());
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try{
			String themethod = request.getParameter("themethod");
			// The literal is compared against the parameter, so a missing "themethod" does not
			// throw; it matches neither branch.
			if ("initResPerfViewReport".equalsIgnoreCase(themethod)) {
				return doResPerfViewReport(mapping, form, request, response);
			}else if("initResPerfViewReportCon".equalsIgnoreCase(themethod)){
				return doResPerfViewReportCon(mapping, form, request, response);
			}
		}catch(Exception e){
			// A null exception message is appended as the text "null".
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		// A null ActionForward tells Struts the response is already complete, which is also the
		// outcome when "themethod" matches neither command.
		return null;
	}
	protected void returnDataForResPerfViewReport(HttpServletRequest request,
			HttpServletResponse response, String jsonStr, int pagerecnum) throws IOException {
		// Only the exact value "0" selects the JSON grid; a missing dumpExcel parameter or any
		// other value goes to the Excel export.
		if ("0".equals(request.getParameter("dumpExcel"))) {
			// jsonStr is inserted unchanged between the brackets, so it must be a comma-separated
			// run of row objects; for example two rows and pagerecnum 2 give
			// {'successProperty':true,'totalProperty':'2',root:[{...},{...}]}.
			String jsonStr2 = "{'successProperty':true,'totalProperty':'"
				+ pagerecnum + "',root:[" + jsonStr + "]}";
			// genChart gets the bare rows rather than the wrapped grid string.
			genChart(request, jsonStr);
			Write2Page(jsonStr2,response);
		}else {
			dumpExceldumpExcelForResPerfViewReport(getExcelTitlesForResPerfViewReport(),jsonStr,response);
		}
	}
	/**
	 * 资源绩效一览查询
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward doResPerfViewReport(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		// If the session has no "userInfo" attribute, null is passed on to doProcess unchanged.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap args = new HashMap();
		try {
			String isShowResType = request.getParameter("isShowResType");
			String timeLevel = request.getParameter("timelevel");
			String month = request.getParameter("timemonth");
			String week = request.getParameter("timeweek");
			String resName = request.getParameter("ressourcename");
			String orgName = request.getParameter("departmentid");
			String subFlag = request.getParameter("containsub");
			String resType = request.getParameter("resourcetypeid");
			// When the paging parameters are absent, the query runs from row 0 with a limit of
			// 65536.
			String begin = request.getParameter("start") == null ? "0"
					: request.getParameter("start");
			String end = request.getParameter("limit") == null ? "65536"
					: request.getParameter("limit");
			args.put("start", begin);
			args.put("limit", end);
			// Each value is stored under the same key as its request parameter, including the
			// spelling "ressourcename"; parameters missing from the request go in as null.
			args.put("isShowResType", isShowResType);
			args.put("timelevel", timeLevel);
			args.put("timemonth", month);
			args.put("timeweek", week);
			args.put("ressourcename", resName);
			args.put("departmentid", orgName);
			args.put("containsub", subFlag);
			args.put("resourcetypeid", resType);
			// The command name sent here is the same string as the themethod value that selects
			// this handler.
			CommandResponse commandResponse = tranUtil.doProcess(args, "initResPerfViewReport", "resPerfViewReportService", userInfo);
			if(isError(commandResponse, request)){
				return mapping.findForward("error");
			}
			HashMap retMap = commandResponse.getData();
			// A missing "jsonStr" or "total" entry throws NullPointerException, and a non-numeric
			// total throws NumberFormatException; the catch below turns both into the error
			// forward.
			String jsonStr = retMap.get("jsonStr").toString();
			int total =Integer.valueOf(retMap.get("total").toString());
			returnDataForResPerfViewReport(request, response, jsonStr, total);
		}catch(Exception e){
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		// The data or file name has already been written to the response, so no forward is
		// returned.
		return null;
	}
	/**
	 * 资源绩效查询条件初始化
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward doResPerfViewReportCon(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		// The condition query takes no arguments, so the map is sent empty.
		HashMap args = new HashMap();
		try{
			CommandResponse commandResponse = tranUtil.doProcess(args, "initResPerfViewReportCon", "resPerfViewReportService", userInfo);
			if(isError(commandResponse, request)){
				return mapping.findForward("error");
			}
			HashMap retMap = commandResponse.getData();
			// If an entry has a different type, the cast throws ClassCastException, which is
			// caught below; by the servlet contract, setting an attribute to null removes it.
			List monthList = (List) retMap.get("monthList");
			request.setAttribute("monthList", monthList);
			List weekList = (List) retMap.get("weekList");
			request.setAttribute("weekList", weekList);
			Vector vector = (Vector) retMap.get("resTypeVector");
			request.setAttribute("resTypeVector", vector);
		}catch(Exception e){
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("initResPerfViewReportCon");
	}
	protected void dumpExceldumpExcelForResPerfViewReport(ExportExcelUtilVO excelvo,String jsonStr,HttpServletResponse response){
		// getData parses the row string and getExelName builds the workbook from these titles,
		// returning the name that is sent back to the client.
		String exelName = getExelName(excelvo,getData(jsonStr));
		String s = "{'success':true,'fileName':'" + exelName + "'}";
		try{
			// Line breaks are removed so the reply stays a single-line JSON object.
			response.getWriter().write(s.replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		}catch(IOException e){
			// A write failure is only printed, so the client may receive an empty response.
			e.printStackTrace();
		}
	}
	/**
	 * Defines thirteen export columns; each title pairs an upper-case field name with the Chinese
	 * header shown for it.
	 */
	protected ExportExcelUtilVO getExcelTitlesForResPerfViewReport(){
		ExportExcelUtilVO export = new ExportExcelUtilVO();
		export.setFilename("资源绩效一览表");
		ExportExcelTitleVO compulsoryinfovo1 = new ExportExcelTitleVO();
		compulsoryinfovo1.setName("resname".toUpperCase());
		compulsoryinfovo1.setDisplayName("资源名称");
		ExportExcelTitleVO compulsoryinfovo2 = new ExportExcelTitleVO();
		compulsoryinfovo2.setName("deptname".toUpperCase());
		compulsoryinfovo2.setDisplayName("隶属部门");
		ExportExcelTitleVO compulsoryinfovo3 = new ExportExcelTitleVO();
		compulsoryinfovo3.setName("restype".toUpperCase());
		compulsoryinfovo3.setDisplayName("资源类型");
		ExportExcelTitleVO compulsoryinfovo4 = new ExportExcelTitleVO();
		compulsoryinfovo4.setName("calwork".toUpperCase());
		compulsoryinfovo4.setDisplayName("日历工时");
		ExportExcelTitleVO compulsoryinfovo5 = new ExportExcelTitleVO();
		compulsoryinfovo5.setName("assignwork".toUpperCase());
		compulsoryinfovo5.setDisplayName("项目分配工时");
		ExportExcelTitleVO compulsoryinfovo6 = new ExportExcelTitleVO();
		compulsoryinfovo6.setName("timework".toUpperCase());
		compulsoryinfovo6.setDisplayName("报工工时");
		ExportExcelTitleVO compulsoryinfovo7 = new ExportExcelTitleVO();
		compulsoryinfovo7.setName("pjtswork".toUpperCase());
		compulsoryinfovo7.setDisplayName("项目报工工时");
		ExportExcelTitleVO compulsoryinfovo8 = new ExportExcelTitleVO();
		compulsoryinfovo8.setName("commonwork".toUpperCase());
		compulsoryinfovo8.setDisplayName("公共活动工时");
		ExportExcelTitleVO compulsoryinfovo9 = new ExportExcelTitleVO();
		compulsoryinfovo9.setName("misswork".toUpperCase());
		compulsoryinfovo9.setDisplayName("漏报工");
		ExportExcelTitleVO compulsoryinfovo10 = new ExportExcelTitleVO();
		compulsoryinfovo10.setName("bhd".toUpperCase());
		compulsoryinfovo10.setDisplayName("工作饱和度");
		ExportExcelTitleVO compulsoryinfovo11 = new ExportExcelTitleVO();
		compulsoryinfovo11.setName("gszb".toUpperCase());
		compulsoryinfovo11.setDisplayName("项目工时占比");
		ExportExcelTitleVO compulsoryinfovo12 = new ExportExcelTitleVO();
		compulsoryinfovo12.setName("gzfh".toUpperCase());
		compulsoryinfovo12.setDisplayName("工作负荷");
		ExportExcelTitleVO compulsoryinfovo13 = new ExportExcelTitleVO();
		compulsoryinfovo13.setName("gsxn".toUpperCase());
		compulsoryinfovo13.setDisplayName("工时效率");
		// The titles go into the list in this sequence, from resource name through hour
		// efficiency.
		export.getTitleVOList().add(compulsoryinfovo1);
		export.getTitleVOList().add(compulsoryinfovo2);
		export.getTitleVOList().add(compulsoryinfovo3);
		export.getTitleVOList().add(compulsoryinfovo4);
		export.getTitleVOList().add(compulsoryinfovo5);
		export.getTitleVOList().add(compulsoryinfovo6);
		export.getTitleVOList().add(compulsoryinfovo7);
		export.getTitleVOList().add(compulsoryinfovo8);
		export.getTitleVOList().add(compulsoryinfovo9);
		export.getTitleVOList().add(compulsoryinfovo10);
		export.getTitleVOList().add(compulsoryinfovo11);
		export.getTitleVOList().add(compulsoryinfovo12);
		export.getTitleVOList().add(compulsoryinfovo13);
		return export;
	}

	/**
	 * 判断是否出错
	 * 
	 * @param cr
	 * @param request
	 * @return
	 */
	@Override
	public boolean isError(CommandResponse cr, HttpServletRequest request) {
		// The checks run in order: null response, fail flag, then exception flag, and the !f guard
		// keeps only the first match. Because of that guard, a null cr is never dereferenced, and
		// a response that has both flags set reports only the "调用错误信息!" message.
		boolean f = false;
		if (!f && (cr == null)) {
			request.setAttribute("errorMessage", "没有完成调用");
			f = true;
		}
		if (!f && (cr.getFailFlag())) {
			request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
			f = true;
		}
		if (!f && (cr.getIsException())) {
			request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
			f = true;
		}
		return f;
	}
}
