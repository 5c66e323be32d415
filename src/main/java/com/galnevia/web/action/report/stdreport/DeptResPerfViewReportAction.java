/*
 * Serves a department resource performance overview report through Struts. execute dispatches on
 * themethod to a query handler or a condition-page handler, and each calls
 * deptResPerfViewReportService through TranUtil as the session's UserInfo. The query handler sends
 * time level, month, week, department and paging parameters. returnDataForDeptResPerfViewReport
 * then either writes the rows as grid JSON with a chart or exports them under twelve fixed titles.
 * The condition handler puts month and week lists into request attributes for its forward.
 * Failures store errorMessage and forward to "error".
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeptResPerfViewReportAction extends GenReportAction {

	private static ILogger log = LoggerManager.getInstance().create(DeptResPerfViewReportAction.class.getName());

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		try {
			// Matching ignores case; any other themethod, including a missing one, returns null
			// and no forward happens.
			String themeMethod = request.getParameter("themethod");
			if ("initDeptResPerfViewReport".equalsIgnoreCase(themeMethod)) {
				return doDeptResPerfViewReport(mapping, form, request, response);
			} else if ("initDeptResPerfViewReportCon".equalsIgnoreCase(themeMethod)) {
				return doDeptResPerfViewReportCon(mapping, form, request,response);
			}else {
				return null;
			}
		} catch (Exception exp) {
			request.setAttribute("errorMessage", "未知的错误信息!"+exp.getMessage());
			return mapping.findForward("error");
		}
	}
	
	protected void returnDataForDeptResPerfViewReport(HttpServletRequest request,HttpServletResponse response,String json,int totalProperty)throws java.io.IOException {
		// Any dumpExcel value other than "0" takes the export branch.
		if(request.getParameter("dumpExcel").equals("0")){
			
			// The rows arrive comma-joined and are wrapped in brackets as they are, with no
			// childnum added; single quotes make this a lenient JavaScript literal rather than
			// strict JSON.
			String result = "{'successProperty':true,'totalProperty':'" + totalProperty +"',root:["+json+"]}";
			
			genChart(request, json);
			Write2Page(result, response);
		}else{
			// Non-breaking space entities meant for the grid are stripped before the rows reach
			// the spreadsheet.
			json = json.replaceAll("&nbsp;", "");
			ExportExcelUtilVO vo = getExcelTitlesForDeptResPerfViewReport();
			dumpExceldumpExcelForDeptResPerfViewReport(vo,json,response);
		}
	}
	
	// Queries the department performance overview and writes it as JSON or exports it to Excel
	public ActionForward doDeptResPerfViewReport(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap map = new HashMap();
		
		try {
			// The three time fields are forwarded as received, and absent ones go in as null.
			String timelevel = request.getParameter("timelevel");
			String timemonth = request.getParameter("timemonth");
			String timeweek = request.getParameter("timeweek");
			String departmentid = request.getParameter("departmentid");
			String containsub = request.getParameter("containsub");
			// When the grid sends no paging, the defaults are offset "0" and limit "65536", both
			// passed as strings.
			String start= request.getParameter("start") == null ? "0":request.getParameter("start");
			String limit= request.getParameter("limit") == null ? "65536":request.getParameter("limit");
			
			map.put("start",start);
			map.put("limit",limit);
			map.put("timelevel",timelevel);
			map.put("timemonth",timemonth);
			map.put("timeweek",timeweek);
			map.put("departmentid",departmentid);
			map.put("containsub",containsub);
			
			CommandResponse commandResponse = tranUtil.doProcess(map,"initDeptResPerfViewReport", "deptResPerfViewReportService",
					userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			} else {
				HashMap resultMap = commandResponse.getData();
				String jsonstr = resultMap.get("jsonStr").toString();
				// total is parsed to an int for totalProperty; a non-numeric value throws and ends
				// at the error forward.
				returnDataForDeptResPerfViewReport(request, response, jsonstr, Integer.valueOf(resultMap
						.get("total").toString()));
				return null;
			}
		} catch (Exception exp) {
			request.setAttribute("errorMessage", "未知的错误信息!"+exp.getMessage());
			return mapping.findForward("error");
		}
	}
	
	public ActionForward doDeptResPerfViewReportCon(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		HttpSession session = request.getSession();
		UserInfo userInfo= (UserInfo)session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap map = new HashMap();
	
		try {
			// The map is sent empty; the condition page needs only the month and week lists the
			// service returns.
			CommandResponse commandResponse = tranUtil.doProcess(map,"initDeptResPerfViewReportCon", "deptResPerfViewReportService", userInfo);
			if(isError(commandResponse,request)){
				return mapping.findForward("error");
			}else{
				List monthList = (List)commandResponse.getData().get("monthList");
				List weekList = (List)commandResponse.getData().get("weekList");
				request.setAttribute("monthList", monthList);
				request.setAttribute("weekList", weekList);
				return mapping.findForward("initDeptResPerfViewReportCon");
			}
		}catch(Exception e){
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
	
	protected void dumpExceldumpExcelForDeptResPerfViewReport(ExportExcelUtilVO vo,String json,HttpServletResponse response){
		
		// getData and getExelName come from GenReportAction; the reply carries only the generated
		// file name.
		String exelName = getExelName(vo, getData(json));
		String result = "{'success':true,'fileName':'"+exelName+"'}";
		try {
			// Line breaks are removed so the one-line literal stays parseable, and closing the
			// writer ends the response.
			response.getWriter().write(result.replaceAll("\n","").replaceAll("\r",""));
			response.getWriter().close();
		} catch (IOException ie) {
			ie.printStackTrace();
		}	
	}
	
	//添加汇总绩效一览表Excel标题
	protected ExportExcelUtilVO getExcelTitlesForDeptResPerfViewReport() {
		// Twelve titles are built and added in display order, from department name to efficiency;
		// each name is the upper-cased key string.
		ExportExcelUtilVO vo = new ExportExcelUtilVO();

		vo.setFilename("汇总绩效一览表");

		ExportExcelTitleVO deptname = new ExportExcelTitleVO();
		deptname.setName("deptname".toUpperCase());
		deptname.setDisplayName("部门");

		ExportExcelTitleVO resnum = new ExportExcelTitleVO();
		resnum.setName("resnum".toUpperCase());
		resnum.setDisplayName("资源数");
		
		ExportExcelTitleVO calwork = new ExportExcelTitleVO();
		calwork.setName("calwork".toUpperCase());
		calwork.setDisplayName("日历工时");
		
		ExportExcelTitleVO assignwork = new ExportExcelTitleVO();
		assignwork.setName("assignwork".toUpperCase());
		assignwork.setDisplayName("项目分配工时");
		
		ExportExcelTitleVO timework = new ExportExcelTitleVO();
		timework.setName("timework".toUpperCase());
		timework.setDisplayName("报工工时");
		
		ExportExcelTitleVO pjtswork = new ExportExcelTitleVO();
		pjtswork.setName("pjtswork".toUpperCase());
		pjtswork.setDisplayName("项目报工工时");
		
		ExportExcelTitleVO commonwork = new ExportExcelTitleVO();
		commonwork.setName("commonwork".toUpperCase());
		commonwork.setDisplayName("公共活动工时");

		ExportExcelTitleVO misswork = new ExportExcelTitleVO();
		misswork.setName("misswork".toUpperCase());
		misswork.setDisplayName("漏报工");
		
		ExportExcelTitleVO bhd = new ExportExcelTitleVO();
		bhd.setName("bhd".toUpperCase());
		bhd.setDisplayName("工作饱和度");
		
		ExportExcelTitleVO gszb = new ExportExcelTitleVO();
		gszb.setName("gszb".toUpperCase());
		gszb.setDisplayName("项目工时占比");
		
		ExportExcelTitleVO gzfh = new ExportExcelTitleVO();
		gzfh.setName("gzfh".toUpperCase());
		gzfh.setDisplayName("工作负荷");
		
		ExportExcelTitleVO gsxn = new ExportExcelTitleVO();
		gsxn.setName("gsxn".toUpperCase());
		gsxn.setDisplayName("工时效率");
		
		vo.getTitleVOList().add(deptname);
		vo.getTitleVOList().add(resnum);
		vo.getTitleVOList().add(calwork);
		vo.getTitleVOList().add(assignwork);
		vo.getTitleVOList().add(timework);
		vo.getTitleVOList().add(pjtswork);
		vo.getTitleVOList().add(commonwork);
		vo.getTitleVOList().add(misswork);
		vo.getTitleVOList().add(bhd);
		vo.getTitleVOList().add(gszb);
		vo.getTitleVOList().add(gzfh);
		vo.getTitleVOList().add(gsxn);
		
		return vo;
	}
	
	@Override
	public boolean isError(CommandResponse commandResponse,HttpServletRequest request){
		boolean haveError = false;
		// Checks run in order: null, then fail flag, then exception flag. The guard stops at the
		// first hit, so a null response never reaches getFailFlag and only one message is stored.
		if(false == haveError && commandResponse == null){
			request.setAttribute("errorMessage","没有完成调用");
			haveError = true;
		}
		if(false == haveError && commandResponse.getFailFlag()){
			request.setAttribute("errorMessage", "调用错误信息!"+ commandResponse.getRetMsg());
			haveError = true;
		}
		if(false == haveError && commandResponse.getIsException()){
			request.setAttribute("errorMessage", "调用异常信息!"+ commandResponse.getRetMsg());
			haveError = true;
		}
		return haveError;
	} 
}
