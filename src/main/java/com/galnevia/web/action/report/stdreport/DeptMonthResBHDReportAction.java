/*
 * Serves a per-month department workload report over Struts: execute reads the "themethod" request
 * parameter and hands off to one of three handlers. Each handler copies request parameters into a
 * map, calls the "deptMonthResBHDReportService" through TranUtil with the session's userInfo, and
 * checks the reply with isError. Report data comes back as a JSON row string and is either written
 * out as a grid response with a chart, or exported to an Excel file whose name is returned as
 * JSON. The Excel month columns are rebuilt locally by getColumn from the same starttime and
 * endtime values sent to the service.
 */
package com.galnevia.web.action.report.stdreport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelUtilVO;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * genChart, Write2Page, getExelName and getData are inherited, since none is defined here.
 */
public class DeptMonthResBHDReportAction extends GenReportAction {

	private static ILogger log = LoggerManager.getInstance().create(DeptMonthResBHDReportAction.class.getName());

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		try {
			String themeMethod = request.getParameter("themethod");
			// The action names are matched case-insensitively; any other value returns null, so no
			// forward is taken.
			if ("initDeptMonthResBHDReport".equalsIgnoreCase(themeMethod)) {
				return doDeptMonthResBHDReport(mapping, form, request, response);
			} else if ("initDeptMonthResBHDReportCon".equalsIgnoreCase(themeMethod)) {
				return doDeptMonthResBHDReportCon(mapping, form, request,response);
			}else if("getColumn".equalsIgnoreCase(themeMethod)){
				return doGetColumn(mapping,form,request,response);
			}else {
				return null;
			}
		} catch (Exception exp) {
			request.setAttribute("errorMessage", "未知的错误信息!"+exp.getMessage());
			return mapping.findForward("error");
		}
	}
	
	public ActionForward doGetColumn(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		// The reply is a bare string body, not a view, which is why the method returns null on
		// success.
		response.setContentType("text/html;charset=gbk");
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		
		try{
			HashMap map = new HashMap();
			String st = request.getParameter("starttime");
			String es = request.getParameter("endtime");
			
			map.put("starttime",st);
			map.put("endtime",es);
			CommandResponse commandResponse = tranUtil.doProcess(map,"getColumn","deptMonthResBHDReportService",userInfo);
			if(isError(commandResponse,request)){
				return mapping.findForward("error");
			}
			// If the reply has no "column" entry, toString throws inside the try and the request
			// goes to the error forward.
			String column = commandResponse.getData().get("column").toString();
			// A blank column list is sent as "0" so the caller always receives a non-empty body.
			if(column==null||column.trim().length()==0){
				response.getWriter().print("0");
			}else{
				response.getWriter().print(column);
			}
			
		}catch(Exception ex){
			request.setAttribute("errorMessage", "未知的错误信息!"+ex.getMessage());
			return mapping.findForward("error");
		}
		return null;
	}
	
	protected void returnDataForDeptMonthResBHDReport(HttpServletRequest request,HttpServletResponse response,String json,int totalProperty)throws java.io.IOException {
		// "0" selects the on-page grid; any other value selects the Excel export.
		if(request.getParameter("dumpExcel").equals("0")){
			
			// The row string is wrapped with the total for paging, and getDatastr turns the bare
			// rows into an array.
			String result = "{'successProperty':true,'totalProperty':'" + totalProperty +"',root:"+getDatastr(json)+"}";
			genChart(request, json);
			Write2Page(result, response);
		}else{
			// Non-breaking space entities are stripped so they do not appear as text in exported
			// cells.
			json = json.replaceAll("&nbsp;", "");
			ExportExcelUtilVO vo = getExcelTitlesForDeptMonthResBHDReport(request.getParameter("starttime"),request.getParameter("endtime"),((UserInfo)request.getSession().getAttribute("userInfo")).getUserID());
			dumpExceldumpExcelForDeptMonthResBHDReport(vo,json,response);
		}
	}
	
	//添加数据
	private String getDatastr(String json){
		JSONObject jsonObject = null;
		JSONArray jsonarray = null;
		String jsonstr = "";
		// The input is a comma-separated list of objects without brackets, so it is wrapped to
		// parse. For example, "{a:1},{a:2}" becomes two rows, each given childnum "0".
		jsonObject = JSONObject.fromObject("{root:["+json+"]}");
		jsonarray = jsonObject.getJSONArray("root");
		for(int i=0;i<jsonarray.size();i++){
			jsonObject = jsonarray.getJSONObject(i);
			jsonObject.put("childnum","0");
		}
		jsonstr = jsonarray.toString();
		return jsonstr;
	}
	
	public ActionForward doDeptMonthResBHDReport(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap map = new HashMap();
		
		try {
			String starttime = request.getParameter("starttime");
			String endtime = request.getParameter("endtime");
			String departmentid = request.getParameter("departmentid");
			String containsub = request.getParameter("containsub");
			// Without paging parameters the query starts at row 0 with a limit of 65536.
			String start= request.getParameter("start") == null ? "0":request.getParameter("start");
			String limit= request.getParameter("limit") == null ? "65536":request.getParameter("limit");
			
			map.put("start",start);
			map.put("limit",limit);
			map.put("starttime",starttime);
			map.put("endtime",endtime);
			map.put("departmentid",departmentid);
			map.put("containsub",containsub);
			
			CommandResponse commandResponse = tranUtil.doProcess(map,"initDeptMonthResBHDReport", "deptMonthResBHDReportService",
					userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			} else {
				HashMap resultMap = commandResponse.getData();
				String jsonstr = resultMap.get("jsonStr").toString();
				request.setAttribute("count",resultMap.get("count").toString() );
				// The service's "total" must be an integer string, or valueOf throws and the error
				// forward is used.
				returnDataForDeptMonthResBHDReport(request,response,jsonstr,Integer.valueOf(resultMap.get("total").toString()));
				return null;
			}
		} catch (Exception exp) {
			request.setAttribute("errorMessage", "未知的错误信息!"+exp.getMessage());
			return mapping.findForward("error");
		}
	}
	
	public ActionForward doDeptMonthResBHDReportCon(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userInfo= (UserInfo)session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap map = new HashMap();
	
		try {
			// The service is called with an empty map because the month choices do not depend on
			// request input.
			CommandResponse commandResponse = tranUtil.doProcess(map,"initDeptMonthResBHDReportCon", "deptMonthResBHDReportService", userInfo);
			if(isError(commandResponse,request)){
				return mapping.findForward("error");
			}else{
				// The two month lists fill the start and end selectors on the condition page.
				List monthListfrom = (List)commandResponse.getData().get("monthListfrom");
				List monthListto = (List)commandResponse.getData().get("monthListto");
				request.setAttribute("monthListfrom", monthListfrom);
				request.setAttribute("monthListto", monthListto);
				return mapping.findForward("initDeptMonthResBHDReportCon");
			}
		}catch(Exception e){
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
	
	protected void dumpExceldumpExcelForDeptMonthResBHDReport(ExportExcelUtilVO vo,String json,HttpServletResponse response){
		
		// getExelName builds the file from the column titles and the parsed rows; only its name is
		// sent back.
		String exelName = getExelName(vo, getData(json));
		String result = "{'success':true,'fileName':'"+exelName+"'}";
		try {
			// Line breaks are removed so the file name cannot split the JSON reply.
			response.getWriter().write(result.replaceAll("\n","").replaceAll("\r",""));
			response.getWriter().close();
		} catch (IOException ie) {
			ie.printStackTrace();
		}	
	}
	
	//求出出横向坐标的值（时间值）
	public HashMap getColumn(String a,String b){
		HashMap map = new HashMap();
		StringBuffer column = new StringBuffer("");
		try{
			// a and b count whole months back from today, each shifted by one. For a="2", b="0"
			// the loop runs with af = 3, 2, 1 and yields labels for three, two and one months ago,
			// oldest first, each followed by a comma.
			int af = Integer.parseInt(a)+1;
			int bf = Integer.parseInt(b)+1;
			// If a is less than b the loop never runs and the column string is empty.
			for(;af>=bf;){
				SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月");
				Calendar ca = Calendar.getInstance();
				ca.add(Calendar.MONTH, -af);
				Date d = DateUtil2.getFirstDayOfMonth(ca.getTime());
				
				column.append(df.format(d)).append(",");
				af--;
			}
			map.put("column",column.toString());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return map;
	}
	
	// Export titles: department, manager, then one column per month in the range
	protected ExportExcelUtilVO getExcelTitlesForDeptMonthResBHDReport(String starttime,String endtime,String userId) {
		ExportExcelUtilVO vo = new ExportExcelUtilVO();

		vo.setFilename("按月汇总工作饱和度");

		ExportExcelTitleVO deptname = new ExportExcelTitleVO();
		// Title names are upper-cased keys; the display names are the Chinese headers.
		deptname.setName("deptname".toUpperCase());
		deptname.setDisplayName("部门");
		
		ExportExcelTitleVO owner = new ExportExcelTitleVO();
		owner.setName("owner".toUpperCase());
		owner.setDisplayName("部门经理");
		
		vo.getTitleVOList().add(deptname);
		vo.getTitleVOList().add(owner);
		
		String column = getColumn(starttime,endtime).get("column").toString();
		// split drops the trailing empty piece, so "x,y," gives two titles, while an empty string
		// gives one title with a blank name.
		String[] s = column.split(",");
		for(int i=0;i<s.length;i++){
			ExportExcelTitleVO timesheet = new ExportExcelTitleVO();
			// Month columns are keyed TIMESHEET0, TIMESHEET1 and so on in the same oldest-first
			// order as getColumn.
			timesheet.setName(("TIMESHEET"+i).toUpperCase());
			timesheet.setDisplayName(s[i]);
			vo.getTitleVOList().add(timesheet);
		}
		
		return vo;
	}
	
	@Override
	public boolean isError(CommandResponse commandResponse,HttpServletRequest request){
		boolean haveError = false;
		// Checks run in order (missing reply, fail flag, exception flag), and haveError stops
		// later checks once one hits. This also keeps the flag checks from dereferencing a null
		// reply.
		if(false == haveError && commandResponse == null){
			request.setAttribute("errorMessage","没有完成调用");
			haveError = true;
		}
		if(false == haveError && commandResponse.getFailFlag()){
			// Only the first matching condition sets errorMessage, so a failed reply never reports
			// its exception message as well.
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
