/*
 * Handles a department-list export request by reading sort, filter and relation parameters from
 * the request and putting in defaults for the ones that are missing. They go into one map, with a
 * nested table of field-search values, which is passed with the session's userInfo to
 * TranUtil.doProcess as operation "exportDeptList" on "deptService". A null response, a fail flag
 * or an exception flag is turned into an exception. Success yields a single-quoted object literal
 * carrying the generated file name; any exception yields success false with the escaped message.
 * The literal is written straight to the response writer, which is then closed.
 */
package com.galnevia.web.action.org;

import com.galnevia.business.utils.WebUITools;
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

public class ExportDeptListAction extends Action {
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
		String relationID = request.getParameter("relationID");
		if (mainEntityInstanseID == null)mainEntityInstanseID = "";
		if (relationID == null)	relationID = "";
		String isMainEntity = request.getParameter("isMainEntity");
		String fromType = request.getParameter("fromType");
		if (fromType == null)fromType = "";
		String objectID = request.getParameter("objectID");
		// Missing sort and dir become empty strings and are sent under the keys sortName and
		// sortDir.
		String sort = request.getParameter("sort")==null?"":request.getParameter("sort");
		String dir = request.getParameter("dir")==null?"":request.getParameter("dir");
		String searchByFilterid = request.getParameter("searchByFilterid");
		String quickSearchText=request.getParameter("quickSearchText");
		// Without a filter id the service receives "-1".
		if (searchByFilterid == null)searchByFilterid = "-1";
		if (quickSearchText == null)quickSearchText = "";
		HashMap requestMap = new HashMap();	
		// objectID and isMainEntity go in exactly as received and may be null, which HashMap
		// accepts.
		requestMap.put("objectID", objectID);
		requestMap.put("sortName",sort);
		requestMap.put("sortDir",dir);
		requestMap.put("searchByFilterid",searchByFilterid);
		requestMap.put("mainEntityInstanseID",mainEntityInstanseID);
		requestMap.put("relationID",relationID);
		requestMap.put("fromType",fromType);
		requestMap.put("isMainEntity",isMainEntity);
		StringBuffer errorMessage = new StringBuffer();
		String result = "";
		try{		
			String fieldName = request.getParameter("fieldName");
			String fieldType = request.getParameter("fieldType");
			String fieldValue= request.getParameter("fieldValue");

			Hashtable requestTable=new Hashtable();
			// Absent search fields are replaced by "" because putting a null value into a
			// Hashtable throws NullPointerException.
			requestTable.put("fieldName", ((fieldName==null)?"":fieldName));
			requestTable.put("fieldType", ((fieldType==null)?"":fieldType));
			requestTable.put("fieldValue", ((fieldValue==null)?"":fieldValue));
			requestTable.put("quickSearchText", ((quickSearchText==null)?"":quickSearchText));
			// The search fields reach the service only through this nested table; quickSearchText
			// has no top-level entry.
			requestMap.put("searchFieldMap", requestTable);
		
		CommandResponse response1 = null;

		response1 = tranUtil.doProcess(requestMap, "exportDeptList", "deptService", userInfo);
		// The response is checked in order for null, then the fail flag, then the exception flag,
		// and the first match aborts into the generic catch.
		if (response1 == null) {
			throw new Exception("没有完成调用");
		}
		if (response1.getFailFlag()) {
			throw new Exception("调用错误信息!" + response1.getRetMsg());
		}

		if (response1.getIsException()) {
			throw new Exception("调用错误信息!" + response1.getRetMsg());
		}



		HashMap responseMap = response1.getData();
		// If the data has no fileName entry, toString throws NullPointerException, which ends in
		// the generic Exception handler as a failure reply.
		String fileName = responseMap.get("fileName").toString();
		result="{'success':true,'fileName':'"+WebUITools.escapeJs(fileName)+"'}";
		} catch (CommandException e){
			// A CommandException gets the same failure reply as other exceptions, but without a
			// printed stack trace.
			result="{'success':false,'errMessage':'错误信息:" + WebUITools.escapeJs(e.getMessage()) + "'}";
	  } catch (Exception e) {
	     e.printStackTrace();
		 result="{'success':false,'errMessage':'错误信息:" + WebUITools.escapeJs(e.getMessage()) + "'}";
	   }
       try {
				// Carriage returns and line feeds are stripped so the reply is sent as a single
				// line.
				response.getWriter().write(result.replaceAll("\n","").replaceAll("\r",""));
				response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return mapping.findForward("");
	}
}
