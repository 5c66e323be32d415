/*
 * Handles the contract income forecast report, dispatching on the "themethod" parameter. The three
 * branches load the filter page's lookup lists, produce the report rows, or return the month
 * column headers. Each branch sends its parameters to the "contractIncomeReportService" service
 * through TranUtil and checks the response with isError, which sets "errorMessage" for the "error"
 * forward. Report rows go either to the page as a paged JSON object or, when "dumpExcel" is not
 * "0", into an Excel export. The export's month headers come from getColumn, a local calculation
 * that turns a date range into one label per month.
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
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Write2Page, getExelName and getData, called below, are inherited from GenReportAction, whose
 * isError this class overrides.
 */
public class ContractIncomeReportAction extends GenReportAction{
	private static ILogger log = LoggerManager.getInstance().create(ContractIncomeReportAction.class.getName());
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try { 
			String themethod=request.getParameter("themethod");
			// Names are matched ignoring case; an unknown or missing themethod falls through to
			// return null, so no forward is taken and nothing is written.
			if ("initContractIncomeReport".equalsIgnoreCase(themethod)) 
				return doContractIncomeReport(mapping, form, request, response);
			if ("initContractIncomeReportCon".equalsIgnoreCase(themethod)) 
				return doContractIncomeReportCon(mapping, form, request, response);
			 if("getColumn".equalsIgnoreCase(themethod))
					return doGetColumn(mapping, form, request, response);
				
			 
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return null;
	}
	/**
	 * Asks the service for the month labels of the given range and writes them straight into the
	 * response as text, or "0" when blank; returning null tells Struts the response is already
	 * complete.
	 */
	public ActionForward doGetColumn(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		// The content type has to be set before getWriter is first called for the GBK charset to
		// apply to the written text.
		response.setContentType("text/html;charset=gbk");
		UserInfo info =(UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil util = new TranUtil();
		try{
			HashMap<String,Object> param=new HashMap<String,Object>();
			String starttime =request.getParameter("starttime");
			String endtime =request.getParameter("endtime");
			String timelevel =request.getParameter("timelevel");
			String timeyear =request.getParameter("timeyear");
			param.put("starttime", starttime);
			param.put("endtime", endtime);
			param.put("timelevel", timelevel);
			param.put("timeyear", timeyear);
			CommandResponse cmdResp=util.doProcess(param,"getColumn", "contractIncomeReportService", info);
			if (isError(cmdResp, request)) {
				return mapping.findForward("error");
			} else {
				//输出页面信息。
				String column=cmdResp.getData().get("column").toString();
				if(column==null||column.trim().length()==0)
				response.getWriter().print("0");
				else
					response.getWriter().print(column);
			}
		}catch(Exception e){
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
			
		}
		return null;
	}
	/**
	 * A "dumpExcel" value of "0" sends the rows to the page, wrapped by getDatastr into an object
	 * with the total row count for paging; any other value builds Excel titles for the same date
	 * range, exports the rows and replies only with the file name.
	 */
	protected void returnDataForContractIncomeReport(HttpServletRequest request,
			HttpServletResponse response, String jsonStr, int totalProperty)
			throws IOException {
		if (request.getParameter("dumpExcel").equals("0")) {

			String resultStr = "{'successProperty':true,'totalProperty':'"
					+ totalProperty
					+ "',root:"  
					+ getDatastr(jsonStr) + "}";

			this.Write2Page(resultStr, response);
		} else {
			ExportExcelUtilVO exportVO = this
					.getExcelTitlesForContractIncomeReport(request.getParameter("starttime"),
							request.getParameter("endtime"), request.getParameter("timelevel"), request.getParameter("timeyear"));
			this.dumpExceldumpExcelForContractIncomeReport(exportVO, jsonStr,response);
		}
	}
	/**
	 * Copies the report filters from the request into the condition map unchanged; after a
	 * successful call it writes the rows itself and returns null, so only failures take a forward.
	 */
	public ActionForward doContractIncomeReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		UserInfo info = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil util = new TranUtil();
		HashMap<String, Object> conditionMap = new HashMap<String, Object>();
		try{
			String timelevel = request.getParameter("timelevel");
			String timeyear = request.getParameter("timeyear");
			String incometype = request.getParameter("incometype");
			String constarttime = request.getParameter("constarttime");
			String conendtime = request.getParameter("conendtime");
			String starttime = request.getParameter("starttime");
			String endtime = request.getParameter("endtime");
			String departmentid = request.getParameter("departmentid");
			String containsub = request.getParameter("containsub");
			String owner = request.getParameter("owner");
			String contracttypeid = request.getParameter("contracttypeid");
			// When the grid sends no paging values, the request starts at row 0 and asks for at
			// most 65536 rows.
			String start = request.getParameter("start") == null ? "0": request.getParameter("start");
			String limit = request.getParameter("limit") == null ? "65536": request.getParameter("limit");
			
			conditionMap.put("timelevel", timelevel);
			conditionMap.put("timeyear", timeyear);
			conditionMap.put("incometype", incometype);
			conditionMap.put("constarttime", constarttime);
			conditionMap.put("conendtime", conendtime);
			conditionMap.put("starttime", starttime);
			conditionMap.put("endtime", endtime);
			conditionMap.put("departmentid", departmentid);
			conditionMap.put("containsub", containsub);
			conditionMap.put("owner", owner);
			conditionMap.put("contracttypeid", contracttypeid);
			conditionMap.put("start", start);
			conditionMap.put("limit", limit);
			CommandResponse cmdResp = util.doProcess(conditionMap, "initContractIncomeReport", "contractIncomeReportService", info);
			if(this.isError(cmdResp, request)){
				return mapping.findForward("error");
			}else{
				HashMap<String, Object> map = cmdResp.getData();
				// The service returns the rows under "jsonStr" as a fragment that getDatastr wraps
				// in brackets, and the full row count under "total"; a non-numeric total throws
				// and lands in the catch.
				returnDataForContractIncomeReport(request, response,map.get("jsonStr").toString(),Integer.valueOf(map.get("total").toString()));
				return null;
			}
		}catch(Exception e){
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
	/**
	 * Wrapping in "[...]" lets a comma-separated list of objects parse as one array; for example
	 * "{a:1},{a:2}" becomes two objects that each gain childnum "0", overwriting any value already
	 * there, and an empty fragment gives "[]".
	 */
	private String getDatastr(String dataStr){
		JSONObject jsObj = JSONObject.fromObject("{root:["+dataStr+"]}");
		JSONArray jsonArray = jsObj.getJSONArray("root");
		int arraySize = jsonArray.size();
		JSONObject object = null;
		for(int i=0;i<arraySize;i++){
			object = jsonArray.getJSONObject(i);
			object.put("childnum", "0");
		}
		return jsonArray.toString();
	}
	
	/**
	 * Sends an empty condition map; the service returns the current year, the from and to month
	 * lists, the contract type vector, the year list and default start and end dates, each copied
	 * onto the request for the "initContractIncomeReportCon" page.
	 */
	public ActionForward doContractIncomeReportCon(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response){
		UserInfo info = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil util = new TranUtil();
		HashMap<String, Object> conditionMap = new HashMap<String, Object>();
		try{
			CommandResponse cmdResp = util.doProcess(conditionMap, "initContractIncomeReportCon", "contractIncomeReportService", info);
			if(this.isError(cmdResp, request)){
				return mapping.findForward("error");
			}else{     
				request.setAttribute("nowYear", (String)cmdResp.getData().get("nowYear"));
				List<String> monthListfrom = (List<String>)cmdResp.getData().get("monthListfrom");
				request.setAttribute("monthListfrom", monthListfrom);
				List<String> monthListto = (List<String>)cmdResp.getData().get("monthListto");
				request.setAttribute("monthListto", monthListto);
				Vector conTypeList = (Vector)cmdResp.getData().get("conTypeVector");
				request.setAttribute("conTypeVector", conTypeList);
				List<String> yearList = (List<String>)cmdResp.getData().get("yearList");
				request.setAttribute("yearList", yearList);
				String startDate= cmdResp.getData().get("startDate").toString();
				String endDate=cmdResp.getData().get("endDate").toString();
				request.setAttribute("startDate", startDate);
				request.setAttribute("endDate", endDate);
				return mapping.findForward("initContractIncomeReportCon");
			}
		}catch(Exception e){
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * getData turns the row fragment into data for the export and getExelName produces the file,
	 * whose name is sent back in a small JSON reply.
	 */
	protected void dumpExceldumpExcelForContractIncomeReport(ExportExcelUtilVO exportVO, String dataString,
			HttpServletResponse response) {

		String fileName = this.getExelName(exportVO, this.getData(dataString));

		String resultStr = "{\'success\':true,\'fileName\':\'" + fileName + "\'}";

		try {
			Writer writer = response.getWriter();
			// Line breaks are stripped so the reply stays a single line even if the file name
			// contains them; closing the writer finishes the response.
			resultStr = resultStr.replaceAll("\n", "");
			resultStr = resultStr.replaceAll("\r", "");
			writer.write(resultStr);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one label per month, formatted as four-digit year and two-digit month, each followed
	 * by a comma, and returns them under "column"; on any failure the exception is printed and the
	 * map comes back without that key.
	 */
	public HashMap  getColumn(String starttime,String endtime,String timelevel ,String timeyear){
		HashMap map=new HashMap();
		StringBuffer column=new StringBuffer("");
		try{
			int frommonth = 0;
			int tomonth = 0;
			int fromyear = 0;
			int formyear=0;
			// Level "2" reads year and month from "yyyy-MM" strings and shifts months to
			// Calendar's 0-based numbering: starttime "Y-11" and endtime "(Y+1)-02" give frommonth
			// 10, tomonth 1, fromyear Y and formyear Y+1.
			if ("2".equals(timelevel)){
				String f_starttime = starttime.split("-")[1];
				String e_endtime = endtime.split("-")[1];
				frommonth = Integer.parseInt(f_starttime) - 1;
				tomonth = Integer.parseInt(e_endtime) - 1;
				fromyear = Integer.parseInt(starttime.split("-")[0]);
				formyear = Integer.parseInt(endtime.split("-")[0]);
			} else {
				// Level "4" covers January to December of timeyear; both year fields stay 0 here,
				// so the single-year branch below always runs for it.
				if ("4".equals(timelevel)) {
					 frommonth = 0;
					 tomonth = 11;
				}
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
			// Single-year case: "Y-03" to "Y-05" gives months 2 through 4, three labels, and an
			// end month before the start month gives none.
			if (fromyear==formyear){
				for (int i = frommonth; i <= tomonth; i++) {
					Calendar cal = Calendar.getInstance();
					// The day is set to 1 before the month so that a current day past the end of
					// the target month, such as the 31st, does not roll the lenient Calendar into
					// the following month.
					cal.set(Calendar.DATE, 1);
					cal.set(Calendar.MONTH, i);
					cal.set(Calendar.YEAR, "4".equals(timelevel) ? Integer.parseInt(timeyear) : fromyear);
					column.append(sdf.format(DateUtil2.getFirstDayOfMonth(cal.getTime()))).append(",");
				}
			}else{
				// When the years differ, the months run from frommonth through December of the
				// start year, then all twelve months of each year in between, then January
				// through tomonth of the end year. The example above gives four columns.
				for(int i=frommonth;i<=11;i++){
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.DATE, 1);
					cal.set(Calendar.MONTH, i);
					cal.set(Calendar.YEAR, fromyear);
					column.append(sdf.format(DateUtil2.getFirstDayOfMonth(cal.getTime()))).append(",");
				}  
				
				// Each full year strictly between the start and end year contributes all twelve
				// months; adjacent years skip this loop.
				for(int y=fromyear+1;y<formyear;y++){
					for(int i=0;i<=11;i++){
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.DATE, 1);
						cal.set(Calendar.MONTH, i);
						cal.set(Calendar.YEAR, y);
						column.append(sdf.format(DateUtil2.getFirstDayOfMonth(cal.getTime()))).append(",");
					}
				}
				
				// The end year contributes January through tomonth.
				for(int i=0;i<=tomonth;i++){
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.DATE, 1);
					cal.set(Calendar.MONTH, i);
					cal.set(Calendar.YEAR, formyear);
					column.append(sdf.format(DateUtil2.getFirstDayOfMonth(cal.getTime()))).append(",");
				}  
			}
			map.put("column", column.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Four fixed columns come first, then one column per month label keyed TIMESHEET0, TIMESHEET1
	 * and so on in label order, so the exported rows must use the same upper-case keys.
	 */
	protected ExportExcelUtilVO getExcelTitlesForContractIncomeReport(String starttime,String endtime,String timelevel ,String timeyear)
	{
		ExportExcelUtilVO exportVO=new ExportExcelUtilVO();
		exportVO.setFilename("合同收付预测");	
		ExportExcelTitleVO contractname=new ExportExcelTitleVO();
		contractname.setName("contractname".toUpperCase());
		contractname.setDisplayName("合同名称");	
		ExportExcelTitleVO contractcode=new ExportExcelTitleVO();
		contractcode.setName("contractcode".toUpperCase());
		contractcode.setDisplayName("合同编号");
		ExportExcelTitleVO owner=new ExportExcelTitleVO();
		owner.setName("owner".toUpperCase());
		owner.setDisplayName("负责人");
		ExportExcelTitleVO deptname=new ExportExcelTitleVO();
		deptname.setName("deptname".toUpperCase());
		deptname.setDisplayName("隶属部门");
		exportVO.getTitleVOList().add(contractname);
		exportVO.getTitleVOList().add(contractcode);
		exportVO.getTitleVOList().add(owner);
		exportVO.getTitleVOList().add(deptname);

		
		//添加 月份
		String[] month=getColumn(starttime,endtime,timelevel ,timeyear).get("column").toString().split(",");
		// String.split drops the empty piece after the final comma, so the trailing separator adds
		// no blank month column.
		for(int i=0;i<month.length;i++){
			ExportExcelTitleVO mon=new ExportExcelTitleVO();
			mon.setName(("TIMESHEET"+i).toUpperCase());
			mon.setDisplayName(month[i]);
			exportVO.getTitleVOList().add(mon);
		}
		 
		return exportVO;
	}
	//判断是否出错，若是则用request返回信息，并返回true,否则返回false
	@Override
	public boolean isError(CommandResponse cmdResp,HttpServletRequest request){
		boolean isError=false;
		//客户代码状态为失败: 没有完成调用	
		if (isError==false&&cmdResp==null) {									
			request.setAttribute("errorMessage","没有完成调用");isError=true;
		}	
		//客户代码状态为失败: 调用错误信息
		if (isError==false&&cmdResp.getFailFlag()) {									
			request.setAttribute("errorMessage","调用错误信息!"+cmdResp.getRetMsg());isError=true;
		}
		//客户代码状态为失败: 调用异常信息
		if (isError==false&&cmdResp.getIsException()) {									
			request.setAttribute("errorMessage","调用异常信息!"+cmdResp.getRetMsg());isError=true;
		}
		return isError;
	}

}
