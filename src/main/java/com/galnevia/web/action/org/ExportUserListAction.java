/*
 * Handles a user-list export request by collecting list, sort, filter and relation parameters from
 * the request and defaulting missing ones. They go into one map, with a nested table of
 * field-search values, which is sent with the session's userInfo to TranUtil.doProcess as
 * operation "exportUserViewListExcel" on "myUserService". A null, failed or exception-flagged
 * response becomes an exception. Success yields a single-quoted object literal holding the
 * generated file name; any exception yields success false with the escaped message. The text is
 * written to the response writer, which is then closed.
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

public class ExportUserListAction extends Action {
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
		// Empty strings stand in for missing sort and dir, which are forwarded as sortName and
		// sortDir.
		String sort = request.getParameter("sort")==null?"":request.getParameter("sort");
		String dir = request.getParameter("dir")==null?"":request.getParameter("dir");
		String searchByFilterid = request.getParameter("searchByFilterid");
		String quickSearchText=request.getParameter("quickSearchText");
		String projectID = request.getParameter("projectID");
		// "-1" is sent as the filter id when the request has none.
		if (searchByFilterid == null)searchByFilterid = "-1";
		if (quickSearchText == null)quickSearchText = "";
		if (projectID == null)projectID = "";
		HashMap requestMap = new HashMap();	
		// objectID and isMainEntity are stored as received, so either may be null in the map.
		requestMap.put("objectID", objectID);
		requestMap.put("isMainEntity", isMainEntity);
		// pageNo and pageSize are both stored as the boxed Integer 0.
		requestMap.put("pageNo", 0);
		requestMap.put("pageSize", 0);
		requestMap.put("sortName",sort);
		requestMap.put("sortDir",dir);
		requestMap.put("searchByFilterid",searchByFilterid);
		requestMap.put("mainEntityInstanseID",mainEntityInstanseID);
		requestMap.put("relationID",relationID);
		requestMap.put("fromType",fromType);
		StringBuffer errorMessage = new StringBuffer();
		String result = "";
		try{		
			String fieldName = request.getParameter("fieldName");
			String fieldType = request.getParameter("fieldType");
			String fieldValue= request.getParameter("fieldValue");

			Hashtable requestTable=new Hashtable();
			// Each missing search field becomes "" because a Hashtable throws NullPointerException
			// on a null value.
			requestTable.put("fieldName", ((fieldName==null)?"":fieldName));
			requestTable.put("fieldType", ((fieldType==null)?"":fieldType));
			requestTable.put("fieldValue", ((fieldValue==null)?"":fieldValue));
			requestTable.put("quickSearchText", ((quickSearchText==null)?"":quickSearchText));
			// quickSearchText is passed only inside this nested table, not as its own top-level
			// key.
			requestMap.put("searchFieldMap", requestTable);
		
		CommandResponse response1 = null;

		response1 = tranUtil.doProcess(requestMap, "exportUserViewListExcel", "myUserService", userInfo);
		// The checks run in order (null response, fail flag, exception flag), and each throws into
		// the generic catch with the service's return message appended.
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
		// A response without a fileName entry throws NullPointerException here, which the generic
		// handler reports as a failure.
		String fileName = responseMap.get("fileName").toString();
		result="{'success':true,'fileName':'"+WebUITools.escapeJs(fileName)+"'}";
		} catch (CommandException e){
			// CommandException produces the same error reply but skips printing the stack trace.
			result="{'success':false,'errMessage':'错误信息:" + WebUITools.escapeJs(e.getMessage()) + "'}";
	  } catch (Exception e) {
	     e.printStackTrace();
		 result="{'success':false,'errMessage':'错误信息:" + WebUITools.escapeJs(e.getMessage()) + "'}";
	   }
       try {
				// Newlines are removed so the reply goes out on one line, and the writer is closed
				// after the write.
				response.getWriter().write(result.replaceAll("\n","").replaceAll("\r",""));
				response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return mapping.findForward("");
	}
}
