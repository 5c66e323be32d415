/*
 * Exports a self-defined report to an Excel file and answers with a small JSON-like object
 * carrying the generated file name. execute picks one of three ExportDataAbstract subclasses by
 * the numeric type parameter. It feeds that object a title list and a data list through
 * generateTitelList and generateDataList, then calls exportExcel with the template name and the
 * report name. Table reports (type 0) pull both columns and rows from services, while pie (10) and
 * column (11) reports take both from request parameters posted by the page.
 */
package com.galnevia.web.action.report.stdreport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.exportExcelUtil.selfDefineReport.ColumnExportData;
import com.galnevia.business.utils.exportExcelUtil.selfDefineReport.ExportDataAbstract;
import com.galnevia.business.utils.exportExcelUtil.selfDefineReport.PieExportData;
import com.galnevia.business.utils.exportExcelUtil.selfDefineReport.TableExportData;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReportExportExcelAction extends Action{

	private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());



	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// UTF-8 is set first because the container picks the body encoding when the first
		// parameter is read; a later call would have no effect on parameters already decoded.
		setCharSet(request);
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		UserInfo sessionUserInfo = (UserInfo)request.getSession().getAttribute(
				"userInfo");
		TranUtil tu = new TranUtil();
		HashMap parameters = new HashMap();
		int currentUserID=Integer.parseInt(userInfo.getUserID());
		
		try{
			ExportDataAbstract export=null;
			int reportType=Integer.parseInt(request.getParameter("type"));
			String reportId=request.getParameter("reportId");
			String excelTempName=request.getParameter("templateName");
			parameters.put("reportId", reportId);
			parameters.put("userId", currentUserID);
			// The report name is looked up for every report type, and exportExcel receives it as
			// its second argument.
			CommandResponse cmdRes = tu.doProcess( parameters, "getRptName", "rptConfigService", sessionUserInfo);
			HashMap resultData = cmdRes.getData();
			String rptName=(String)resultData.get("rptName");
			
			// Types other than 0, 10 and 11 leave export null, so exportExcel throws and the catch
			// sends the request to the error forward.
			if(reportType==0){
				export=new TableExportData();
				int projectId=Integer.valueOf(request.getParameter("projectId"));
				String condition=request.getParameter("condition");
				// The condition arrives URL-encoded; it is decoded as UTF-8 and parsed as a JSON
				// array, and a missing one is stored as null.
				if (condition!=null) {
					parameters.put("condition",JSONArray.fromObject(URLDecoder.decode(condition,"utf-8")));
				}else {
					parameters.put("condition", null);
				}
				parameters.put("projectId", projectId);
				// One parameter map serves both service calls below, so these drill-down and
				// paging values (pageno 1, pagenum -1) reach the config request and the data
				// request alike.
				parameters.put("drillDown", 0);
				parameters.put("drillPara", new JSONArray());
				parameters.put("pageno", 1);
				parameters.put("pagenum", -1);
				cmdRes = tu.doProcess( parameters, "getReportConfig", "selfDefineReportService", sessionUserInfo);
				resultData = cmdRes.getData();
				// Column titles come from reportCfg.grid.columns in the config response.
				export.generateTitelList(((JSONObject)resultData.get("reportCfg")).getJSONObject("grid").getJSONArray("columns"));
				cmdRes = tu.doProcess( parameters, "loadReportData", "selfDefineReportService", sessionUserInfo);
				resultData = cmdRes.getData();
				// Only the first element of the returned data array is exported as the rows.
				export.generateDataList(((JSONArray)resultData.get("data")).getJSONArray(0));
			}else if(reportType==10){
				export=new PieExportData();
				// Left curly double quotes in the posted text become straight ones before parsing,
				// and the result must be a JSON array.
				final String dataStr =request.getParameter("dataStr").replaceAll("“", "\"");
				JSONArray dataList = JSONArray.fromObject(dataStr);
				// The pie title list holds a single object giving the group and value parameters.
				JSONObject titleObj=new JSONObject();
				titleObj.put("group", request.getParameter("group"));
				titleObj.put("value", request.getParameter("value"));
				JSONArray titleList = new JSONArray();
				titleList.add(titleObj);
				export.generateTitelList(titleList);
				export.generateDataList(dataList);
				
			}else if(reportType==11){
				export=new ColumnExportData();
				final String titleStr=request.getParameter("titleStr").replaceAll("“", "\"");
				JSONObject titleObj = JSONObject.fromObject(titleStr);
				// The column-chart title list is positional: index 0 holds legends, 1 holds series
				// and 2 the group parameter.
				JSONArray titleList = new JSONArray();
				titleList.add(0,titleObj.getJSONArray("legends"));
				titleList.add(1,titleObj.getJSONArray("series"));
				titleList.add(2,request.getParameter("group"));
				export.generateTitelList(titleList);
				final String dataStr =request.getParameter("dataStr").replaceAll("“", "\"");
				JSONArray dataList = JSONArray.fromObject(dataStr);
				export.generateDataList(dataList);
			}
			String excelName=export.exportExcel(excelTempName,rptName);
			String temp = "{success:true,fileName:'"+excelName+"'}";
			Write2Page(temp,response);
			
		}catch (Exception e) {
			e.printStackTrace();
			return mapping.findForward("error");
		}
		// Returning null after the JSON has been written tells Struts to perform no forward.
		return null;
	}
	private void setCharSet(HttpServletRequest request){
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
		}
	
	}

	/**
	 * The writer is closed after writing, so nothing more can be sent on this response.
	 */
	private void Write2Page(String json, HttpServletResponse response) throws IOException {
        PrintWriter pw = response.getWriter();
        pw.write(json);
        pw.close();
    }
}
