/*
 * Answers a filter-data request by writing JSON straight into the HTTP response instead of
 * forwarding to a view. When themethod is initProjectTypes, it runs that command on
 * initSifterService, turns the returned project types into JSON and writes them out. It then
 * returns null so Struts performs no forward. Any failure, including a missing themethod, sets
 * errorMessage and forwards to "error".
 */
package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.workflow.vo.VPNameList;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InitSifterAcion extends Action
{
	private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());
	
	public InitSifterAcion()
	{
	}
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();	
		HashMap map = new HashMap();
		setCharSet(request);
		// A missing themethod makes equalsIgnoreCase throw NullPointerException, which the catch
		// below turns into the error forward. Any other unmatched value writes nothing and returns
		// null.
		String themethod = request.getParameter("themethod");
		String retStr = "";
		
		try
		{
				if( themethod.equalsIgnoreCase("initProjectTypes") )
				{
					CommandResponse cr = tu.doProcess(map,"initProjectTypes","initSifterService",userInfo);
					// isError has already put the message on the request, so only the forward
					// remains.
					if( isError(cr , request)) return mapping.findForward("error");
					retStr = getProjectTypes(cr);
					Write2Page(retStr,response);
				}
		}
		catch (Exception e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return null;
	}
	
	/**
	 * Builds {"projecttypes":[...]} with one {"id","name"} object per VPNameList entry, in list
	 * order. For example, two entries give an array of two objects, and an empty list gives an
	 * empty array.
	 */
	private String getProjectTypes(CommandResponse cr)
	{		
		// A null list makes size() throw, and execute reports that through its generic catch.
		List list = (List) cr.getData().get("projecttypes");
		JSONArray array = new JSONArray();		
		int i=0;
		while(i<list.size() )
		{
			JSONObject json = new JSONObject();
			VPNameList vo = (VPNameList)list.get(i++);
			json.put("id", vo.id);
			json.put("name", vo.name);
			array.add(json);
		}
		JSONObject json = new JSONObject();
		json.put("projecttypes", array);
		return json.toString();
	}
	
	/**
	 * The writer is closed after the single write, ending the response body.
	 */
	private void Write2Page(String str ,HttpServletResponse response)throws IOException
	{
		PrintWriter out = response.getWriter();		
    	out.write(str);
    	out.close();
	}
	private void setCharSet(HttpServletRequest request) {
		return;
	}
	private boolean isError(CommandResponse cr , HttpServletRequest request)
	{
		boolean isError = false;
		// Each check is guarded by !isError. Once a null response is found, the later checks
		// short-circuit and never call methods on the null response. Only the first problem's
		// message is kept.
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
}
