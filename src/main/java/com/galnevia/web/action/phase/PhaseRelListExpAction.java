/*
 * Exports a phase or milestone relation list. Sort, filter, quick-search and one field condition
 * are gathered from the request into a parameter map, which is sent to exportPhaseRelList on
 * phaseManageService. Instead of forwarding to a view, the action writes a single-quoted object
 * literal straight to the response, holding either the generated fileName or an error message.
 * escapeJsString keeps every inserted value inside its quoted literal.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 阶段或里程碑相关关系导出表格
 */
public class PhaseRelListExpAction extends Action
{
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		TranUtil tc = new TranUtil();
		UserInfo ui = (UserInfo)session.getAttribute("userInfo");
		String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
		String relationID = request.getParameter("relationID");
		// Missing ids become "" so the service never receives null for them.
		if(mainEntityInstanseID == null)mainEntityInstanseID = "";
		if(relationID == null)relationID = "";
		String isMainEntity = request.getParameter("isMainEntity");
		String fromType = request.getParameter("fromType");
		if(fromType == null)fromType = "";
		String objectID = request.getParameter("objectID");
		// 排序字段及方向
		String sort = request.getParameter("sort") == null ? "" : request.getParameter("sort");
		String dir = request.getParameter("dir") == null ? "" : request.getParameter("dir");
		// 过滤器及模糊查询
		String searchByFilterid = request.getParameter("searchByFilterid");
		String quickSearchText = request.getParameter("quickSearchText");
		// A missing or empty filter id is replaced by the sentinel "-1".
		if(searchByFilterid == null || "".equals(searchByFilterid))
		{
			searchByFilterid = "-1";
		}
		if(quickSearchText == null)
		{
			quickSearchText = "";
		}
		HashMap paramMap = new HashMap();
		paramMap.put("objectID",objectID) ;
		paramMap.put("isMainEntity",isMainEntity) ;
		// pageNo and pageSize are fixed at the integer 0 here, instead of being derived from start
		// and limit as in the list-data action.
		paramMap.put("pageNo", 0);
		paramMap.put("pageSize", 0);
		paramMap.put("sortName", sort);
		paramMap.put("sortDir", dir);
		paramMap.put("mainEntityInstanseID", mainEntityInstanseID);
		paramMap.put("relationID", relationID);
		paramMap.put("fromType", fromType);
		paramMap.put("searchByFilterid", searchByFilterid);
		paramMap.put("quickSearchText", quickSearchText);
		StringBuffer returnXml = new StringBuffer();
		String respStr="";
		try
		{
			//解析排序过滤条件保存map
			String filedName = request.getParameter("fieldName");
			String fieldType = request.getParameter("fieldType");
			String fieldValue = request.getParameter("fieldValue");
			// A Hashtable rejects null values with a NullPointerException, which is why each
			// parameter is defaulted to "" before it is stored.
			Hashtable fieldContion=new Hashtable();
			fieldContion.put("fieldName", filedName==null?"":filedName);
			fieldContion.put("fieldType", fieldType==null?"":fieldType);
			fieldContion.put("fieldValue", fieldValue==null?"":fieldValue);
			paramMap.put("searchFieldMap", fieldContion);

			CommandResponse rps = null;
			rps = tc.doProcess(paramMap, "exportPhaseRelList", "phaseManageService", ui);
			if (rps == null)// 没有处理结果
			{
				// These plain Exceptions fall into the generic catch below, which prints the stack
				// trace and reports the message.
				throw new Exception("没有完成调用");
			}
			if (rps.getFailFlag())// 调用返回失败
			{
				throw new Exception("调用错误信息!" + rps.getRetMsg());
			}
			if (rps.getIsException())// 调用返回异常
			{
				throw new Exception("调用错误信息!" + rps.getRetMsg());
			}
			HashMap rdataMap = rps.getData();
			String fileName = rps.getData().get("fileName").toString();
			// Example: fileName a'b produces {'success':true,'fileName':'a\'b'}.
			respStr = "{'success':true,'fileName':'" + escapeJsString(fileName) + "'}";
		} catch (CommandException e) {
			respStr = "{'success':false,'errMessage':'错误信息:" + escapeJsString(e.getMessage()) + "'}";
		} catch (Exception e) {
			e.printStackTrace();
			respStr = "{'success':false,'errMessage':'错误信息:" + escapeJsString(e.getMessage()) + "'}";
		}
		try
		{
			// After escaping, no raw CR or LF remains in the inserted values. These calls
			// therefore leave the escaped \n sequences, a backslash followed by n, intact.
			respStr=respStr.replaceAll("\n", "");
			respStr=respStr.replaceAll("\r", "");
			//往前台输出
			response.getWriter().write(respStr);
			// Closing the writer ends the body; the forward returned after it names no view.
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The forward name "" is looked up only after the JSON-like body has been written and
		// closed.
		return mapping.findForward("");
	}

	private static String escapeJsString(Object value)
	{
		String str = String.valueOf(value);
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
