/*
 * Serves a project week report in two modes chosen by themethod. With "update", it sends every
 * other request parameter as the updateReport command to pjWeekReportService, writes a short text
 * reply straight to the response and returns null. Otherwise it loads the report for rptID with
 * getPjWeekReport and copies five sections of the result into request attributes for the "success"
 * view. Both modes share isError, which records the first problem found. Any thrown exception
 * leads to the "error" forward.
 */
package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PjWeekReportAction extends Action {

	/**
	 * Holds the request of the latest execute call; execute itself reads its parameter, not this
	 * field.
	 */
	protected HttpServletRequest request;
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Stored first, so the field is set even if a later step fails.
		setRequest(request);
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();	
		
		HashMap map = new HashMap();
		String themethod = request.getParameter("themethod");
		
		try {
			//---------------------------更新数据--------------------------//
			if("update".equals(themethod)){
				CommandResponse cr = tu.doProcess(getServiceMap(request), "updateReport", "pjWeekReportService",userInfo);
				// On failure the message is already on the request and no text is written.
				if(isError(cr , request)) 
					return mapping.findForward("error");
				Write2Page("保存成功！",response);
				return null;
			}
			
			String reportID = request.getParameter("rptID");
			// A missing or empty rptID is sent to the service as "0".
			if(reportID==null||reportID.equals(""))
				reportID="0";
			
			//---------------------------构造后台参数mapping--------------------------//
			map.put("rptID", reportID);

			//---------------------------调用后台功能--------------------------//
			CommandResponse cr = tu.doProcess(map, "getPjWeekReport", "pjWeekReportService",userInfo);
			
			if( isError(cr , request) ) return mapping.findForward("error");

			//---------------------------返回页面数据--------------------------//
			HashMap data = cr.getData();
			
			// The values are stored untyped, so the view decides how to read each of the five
			// sections.
			request.setAttribute("pjinfo" ,  data.get("pjinfo"));
			request.setAttribute("weeksum",  data.get("weeksum"));
			request.setAttribute("milestone",  data.get("milestone"));
			request.setAttribute("delivery",  data.get("delivery"));
			request.setAttribute("question",  data.get("question"));
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
	
	/**
	 * Copies each parameter except themethod using getParameter, which keeps only the first value.
	 * For example, ?themethod=update&a=1&a=2&b=x gives {a=1, b=x}.
	 */
	protected HashMap getServiceMap(HttpServletRequest request){
		HashMap map = new HashMap();
		Enumeration e = request.getParameterNames();

		while(e.hasMoreElements()){
			String key = (String)e.nextElement();
			if(!"themethod".equals(key)){
				map.put(key,request.getParameter(key));
			}
		}
		return map;
	}

	
	protected void setRequest(HttpServletRequest req){
		request = req;
	}
	
	/**
	 * Same ordered checks as the other actions: null, then fail flag, then exception flag. Each
	 * later check is skipped once one has matched, so a null response is never dereferenced.
	 */
	private boolean isError(CommandResponse cr , HttpServletRequest request)
	{
		boolean isError = false;
		
		if (!isError && cr == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			isError = true;
		}
		if (!isError && cr.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
			isError = true;
		}
		if (!isError && cr.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
			isError = true;
		}
		return isError;
	}
	
	/**
	 * Writes the text once and closes the writer, so nothing else can be added to the response
	 * afterwards.
	 */
	private void Write2Page(String str ,HttpServletResponse response)throws IOException {
		PrintWriter out = response.getWriter();		
		out.write(str);
		out.close();
	}
}
