/*
 * Struts dispatch actions that send request values and the session's userInfo object to
 * newphaseTreeViewService through TranUtil.doProcess, then turn the CommandResponse into request
 * attributes or a JSON body. getShowColumn and isShowPhaseTreeView check the response with isError
 * and then choose a forward. getUserProjeectPhase builds a JSON string, even on failure, and
 * writes it straight to the response with Write2Page. Each call builds its own TranUtil and
 * parameter map, so the methods share no state.
 */
package com.galnevia.web.action.system.newplan;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class PhaseTreeViewAction extends DispatchAction
{
	
	/**
	 * Sends fromPage and projectID to the service unchanged, copies the returned column and filter
	 * data into request attributes, and forwards to the forward named by fromPage.
	 */
	public ActionForward getShowColumn(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException
	{
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		CommandResponse res=null;
		
		UserInfo mod=(UserInfo)session.getAttribute("userInfo");
		String fromPage=request.getParameter("fromPage");
		HashMap paramM = new HashMap();
		paramM.put("fromPage",fromPage);
		paramM.put("projectID", request.getParameter("projectID"));
		
		try {

			res = tu.doProcess(paramM, "getShowColumn",
					"newphaseTreeViewService", mod);
			
			// When isError returns true it has already stored errorMessage, so the error page can
			// show why the call failed.
			if (isError(res, request))
			{
				return mapping.findForward("error");
			}

			HashMap d = res.getData();
			
			
			// A value of another type makes these casts throw ClassCastException, and the catch
			// below turns that into the error forward.
			request.setAttribute("showColumn", (LinkedList)d.get("showColumn"));
			request.setAttribute("startplandate", d.get("startplandate"));
			request.setAttribute("endplandate", d.get("endplandate"));			

			request.setAttribute("userFilters", (List) d.get("userFilters"));
			request.setAttribute("lastFilter", (String) d.get("lastFilter"));
			request.setAttribute("namelist",(LinkedList)d.get("namelist"));
			
	            // A forward is found only if the mapping defines one under the fromPage value the
	            // caller sent.
	            return    mapping.findForward(fromPage);
	           
		} catch (Exception e) {
			
			// Any exception in the block ends here, with its message appended to a fixed prefix.
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return   mapping.findForward("error");
		}

		
	}
	
	public ActionForward isShowPhaseTreeView(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException
	{
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		CommandResponse res=null;
		
		UserInfo mod=(UserInfo)session.getAttribute("userInfo");
		
		HashMap paramM = new HashMap();
		
		try {

			res = tu.doProcess(paramM, "isShowPhaseTreeView",
					"newphaseTreeViewService", mod);
			
			if (isError(res, request))
			{
				return mapping.findForward("error");
			}

			HashMap d = res.getData();
			
			// isShow is read through toString, so the service may return a String or a number. A
			// missing value throws NullPointerException and a non-numeric one throws
			// NumberFormatException; the catch below handles both.
			int isShow=Integer.parseInt(d.get("isShow").toString());
			
			// Codes 21 to 24 each set their own errorMessage and go to the error forward. Any
			// other value, for example 0, goes to success.
			switch (isShow){
			     case 21:
				request.setAttribute("errorMessage", "请确保[阶段]新特性已经发布!");
				return mapping.findForward("error");
			     case 22:
				request.setAttribute("errorMessage", "请确保[交付物]新特性已经发布!");
				return mapping.findForward("error");
			     case 23:
				request.setAttribute("errorMessage", "请确保[里程碑]新特性已经发布!");
				return mapping.findForward("error");
			     case 24:
				request.setAttribute("errorMessage", "请确保[活动]新特性已经发布!");
				return mapping.findForward("error");	
			     default:				
				return mapping.findForward("success");	
			}
			
		} catch (Exception e) {
			
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return   mapping.findForward("error");
		}

		
	}
	
	/**
	 * Answers with a JSON body written to the response, not with a page forward.
	 */
	public ActionForward getUserProjeectPhase(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException
	{
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		CommandResponse res=null;
		
		UserInfo mod=(UserInfo)session.getAttribute("userInfo");
		
		HashMap paramM = new HashMap();		
		StringBuffer phaseJson = new StringBuffer();				
		String exportExcel=request.getParameter("exportExcel");
		String searchByFilterid=request.getParameter("searchByFilterid");
		String quickSearchText=request.getParameter("quickSearchText");
		// A null filter id and the literal quicksearch both reach the service as -1.
		if (searchByFilterid == null || "quicksearch".equals(searchByFilterid)) 
			searchByFilterid = "-1";		
		if (quickSearchText == null) 
			quickSearchText = "";
		if (exportExcel == null)
		    exportExcel = "";
		
		paramM.put("searchByFilterid", searchByFilterid);
		paramM.put("quickSearchText", quickSearchText);
		paramM.put("exportExcel", exportExcel);
		
		try {

			res = tu.doProcess(paramM, "getUserProjeectPhase",
					"newphaseTreeViewService", mod);
			
			// On this path the method returns the error forward and writes no JSON, unlike the
			// catch blocks below.
			if (isError(res, request))
			{
				return mapping.findForward("error");
			}

			HashMap d = res.getData();
			
			if ("exportExcel".equals(exportExcel))
			{
			    String fileName=d.get("fileName").toString();			    
			    // Export mode replies only with the generated file name; for example, fileName
			    // report.xls gives {'success':true,'fileName':'report.xls'}.
			    phaseJson.append("{'success':true,'fileName':'"+fileName+"'}");
			}else{
			   String objNodeJson=d.get("phaseJson").toString();			    
				// The service's phaseJson is placed inside the root array unchanged, so it must
				// already be a comma-separated list of JSON objects.
				phaseJson.append("{successProperty:true,root:[").append(objNodeJson).append("]}");		
		   }					
			
		}catch (CommandException e) {
			// Failures still produce the usual shape: a single root node whose _errMessage holds
			// the JS-escaped exception message.
			phaseJson.append("{successProperty:true,root:[{_errMessage:'" + WebUITools.escapeJs(e.getMessage()) + "'}]}");		
		} catch (Exception e) {
			e.printStackTrace();			
			phaseJson.append("{successProperty:true,root:[{_errMessage:'" + WebUITools.escapeJs(e.getMessage()) + "'}]}");
		}
		
			try {

				this.Write2Page(phaseJson.toString(), response);

			} catch (IOException e) {

				e.printStackTrace();
			}		
		
		// The body has already been written and the writer closed, so this forward only ends the
		// action.
		return mapping.findForward("");
		
	}
	
	/**
	 * Checks run in a fixed order: null response, then the fail flag, then the exception flag. The
	 * first match sets errorMessage, and the !isError guards skip the later checks, which also
	 * keeps a null res from being dereferenced.
	 */
	private boolean isError(CommandResponse res, HttpServletRequest request) {
		boolean isError = false;
		
		if (!isError && res == null){
			request.setAttribute("errorMessage", "没有完成调用");
			isError = true;
		}

		if (!isError && res.getFailFlag()){
			request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
			isError = true;
		}

		if (!isError && res.getIsException()){
			request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
			isError = true;
		}

		return isError;
	}
	
	/**
	 * Closes the writer after writing, so nothing can be added to the body afterwards.
	 */
	private void Write2Page(String ftr, HttpServletResponse response) throws IOException
	{

		PrintWriter out = response.getWriter();
		out.write(ftr);
		out.close();
	}
}
