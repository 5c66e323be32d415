/*
 * Serves the resource-type distribution report as a Struts action. execute dispatches on the
 * "themethod" parameter to one of two handlers. doResourceTypeReport passes the department filters
 * to resourceTypeReportService through TranUtil.doProcess and takes a "jsonStr" row string from
 * the reply. returnDataForResourceTypeReport then either writes that string as paged JSON with a
 * chart or exports it and returns an Excel file name. Both handlers check the service reply with
 * isError, which stops at the first problem it finds and records the message in the request's
 * "errorMessage" attribute.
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>Description: 资源类型分布</p>
 */

public class ResourceTypeReportAction extends GenReportAction {
	private static ILogger log = LoggerManager.getInstance().create(ResourceTypeReportAction.class.getName());	
	@Override
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{		
		try
		{
			setRequest(request);			
			String theMethod = request.getParameter("themethod");
			// Dispatch ignores case, and a missing or unknown themethod falls through to return
			// null, so nothing is forwarded or written.
			if ("initResourceTypeReport".equalsIgnoreCase(theMethod)){
				return this.doResourceTypeReport(mapping, form, request, response);
			}else if ("initResourceTypeReportCon".equalsIgnoreCase(theMethod)){
				return this.doResourceTypeReportCon(mapping, form, request, response);
			}else{
				return null;
			}
		}catch(Exception e){ 		
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
		}
	}
	
	/**
	 * 输出报表数据，或导出Excel
	 * @param request
	 * @param response
	 * @param jsonStr
	 * @param total
	 * @throws IOException
	 */
	protected void returnDataForResourceTypeReport(HttpServletRequest request,HttpServletResponse response,String jsonStr,int total) throws IOException{
		// The value "0" selects the on-page JSON reply; any other value selects the Excel export
		// path.
		if (request.getParameter("dumpExcel").equals("0")){		
			// jsonStr is pasted between the brackets as it is, so it must already be
			// comma-separated JSON objects; for example, jsonStr "{a:1},{a:2}" with total 11
			// yields {'successProperty':true,'totalProperty':'11',root:[{a:1},{a:2}]}.
			String pageJson ="{'successProperty':true,'totalProperty':'"+total+"',root:["+jsonStr+"]}";        		    		
            // The chart is generated from the same row string before the page JSON is written.
            genChart(request, jsonStr);
    		Write2Page(pageJson, response);    
    	}else{
    		this.dumpExceldumpExcelForResourceTypeReport(getExcelTitlesForResourceTypeReport(), jsonStr, response);
    	}
	}
	
	public ActionForward doResourceTypeReport(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response)
	{	
		//获取session中的用户信息
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		//声明工具类
		TranUtil util=new TranUtil();				
		//声明一个map用于接收参数
		HashMap para = new HashMap();
		try 
		{	
			String departmentId = request.getParameter("departmentid"); //部门id、组织机构id
			String containSub = request.getParameter("containsub");   //是否包含子部门		
			para.put("departmentid", departmentId);
			para.put("containsub", containSub);
			
			// Both filters go to the service as raw strings, and each is null when its parameter
			// is absent.
			CommandResponse response1 = util.doProcess(para,"initResourceTypeReport", "resourceTypeReportService", userInfo);
			if (isError(response1,request))
			{							
				return mapping.findForward("error");
			}else
			{
				// The reply's data map must contain "jsonStr"; if it doesn't, the resulting
				// exception is caught below and forwards to "error".
				String jsonStr = response1.getData().get("jsonStr").toString();
				// The total reported to the client is fixed at 11, not counted from the rows.
				int total = 11;
				returnDataForResourceTypeReport(request,response,jsonStr,total);
				// Returning null tells Struts that the response has already been written here.
				return null;
			}
		}catch(Exception e)
		{
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
	        return mapping.findForward("error");
		}
	}	
	
//	查询条件对话框
	public ActionForward doResourceTypeReportCon(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response)
	{	
		//获取session中的用户信息
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		//声明工具类
		TranUtil util=new TranUtil();				
		//声明一个map用于接收参数
		HashMap para = new HashMap();
		try 
		{	
			// The parameter map is empty, and nothing from the reply data is used; only success or
			// failure decides the forward.
			CommandResponse response1 = util.doProcess(para,"initResourceTypeReportCon", "resourceTypeReportService", userInfo);
			if (isError(response1,request))
			{							
				return mapping.findForward("error");
			}else
			{
				return mapping.findForward("initResourceTypeReportCon");
			}
		}catch(Exception e)
		{
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
	        return mapping.findForward("error");
		}
	}
	
	protected void dumpExceldumpExcelForResourceTypeReport(ExportExcelUtilVO vo,String jsonStr,HttpServletResponse response){
		// The rows are parsed by the inherited getData, and the export title VO goes to
		// getExelName; only the resulting file name is returned to the client.
		String exelName = getExelName(vo,getData(jsonStr));
		String responsejson="{'success':true,'fileName':'"+exelName+"'}";	
		try {
			// Line breaks are stripped so the JSON reply stays on a single line.
			responsejson = responsejson.replaceAll("\n", "").replaceAll("\r", "");
			response.getWriter().write(responsejson);
			response.getWriter().close();
		} catch (IOException e) {
			// A write failure is only printed, and the caller receives no signal of it.
			e.printStackTrace();
		} 
	}
	
	/**
	 * 资源类型分布报表  导出vo
	 * @return
	 */
	protected ExportExcelUtilVO getExcelTitlesForResourceTypeReport(){
		ExportExcelUtilVO vo = new ExportExcelUtilVO();
		vo.setFilename("资源类型分布");
		
		//资源类型 restype
		ExportExcelTitleVO restypeTitle = new ExportExcelTitleVO();
		// Column keys are stored upper-cased, so "restype" becomes "RESTYPE", and likewise for NUM
		// and SCALE.
		restypeTitle.setName("restype".toUpperCase());
		restypeTitle.setDisplayName("资源类型");
		
		
		//资源数量  num
		ExportExcelTitleVO numTitle = new ExportExcelTitleVO();
		numTitle.setName("num".toUpperCase());
		numTitle.setDisplayName("资源数量");
		
		//所占比例  scale
		ExportExcelTitleVO scaleTitle = new ExportExcelTitleVO();
		scaleTitle.setName("scale".toUpperCase());
		scaleTitle.setDisplayName("所占比例");
		
		// The add order fixes the export column order: type, count, then share.
		vo.getTitleVOList().add(restypeTitle);
		vo.getTitleVOList().add(numTitle);
		vo.getTitleVOList().add(scaleTitle);
		
		return vo;	
	}
	
	/**
	 * 
	 * @param response
	 * @param request
	 * @return 是否报异常，true为报错
	 */
	@Override
	public boolean isError(CommandResponse response, HttpServletRequest request){
		// The checks run in order: null, then failFlag, then isException. The first one that
		// matches sets errorMessage and skips the rest, and the null check must come first because
		// the later checks dereference the response.
		boolean isError = false;
		if(!isError){
			if(response == null){
				request.setAttribute("errorMessage", "没有完成调用");
				isError = true;
			}
		}
		if (!isError) {
			if (response.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response.getRetMsg());
				isError = true;
			}
		}
		if (!isError) {
			if (response.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response.getRetMsg());
				isError = true;
				
			}
		}
		return isError;
	}
	
}
