/*
 * Deletes one or more work items for a Struts request. It gathers every "workItemID[]" value into
 * a list and adds objectID, loadmenudata, eid, iid and relationid to a map. That map is sent
 * through TranUtil.doProcess as command "delWorkItem" of "workItemService4Vocation" with the
 * session's UserInfo. The reply is a JSON-like object with success true, or false with an
 * errMessage, in the same shape for a null response, a fail flag or an exception flag.
 */
package com.galnevia.web.action.vocation.workItem;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelWorkItemAction extends Action {

	public ActionForward execute(ActionMapping actionMapping, ActionForm actionform,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		try {
			// This must run before parameters are read so that values sent as UTF-8 decode
			// correctly.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		String objectID=request.getParameter("objectID");
		String loadmenudata=request.getParameter("loadmenudata");
		// Only loadmenudata gets a default (the empty string), and the other absent parameters
		// reach the map as null.
		if(loadmenudata==null)
			loadmenudata="";
		// The request names eid and iid are stored under the keys entityid and entityinstid in the
		// command map.
		String entityid=request.getParameter("eid");
		String entityinstid=request.getParameter("iid");
		String relationid=request.getParameter("relationid");
		// This reads all repeated values of this name in posted order, so posting ids 5 and 7
		// gives a two-element array, and a repeated id appears twice.
		String workItemIDs[]=request.getParameterValues("workItemID[]");
		String jsonText = "";
		try{
			List workItemIDList=new ArrayList(0);
			for(int i=0;i<workItemIDs.length;i++)
	          {
           workItemIDList.add(workItemIDs[i]);
	          }
			HashMap in=new HashMap();
			in.put("objectID",objectID);
			in.put("workItemIDList", workItemIDList);
			in.put("loadmenudata", loadmenudata);
			in.put("entityid", entityid);
			in.put("entityinstid", entityinstid);
			in.put("relationid", relationid);
			
			String error = null;
			CommandResponse cr=tu.doProcess(in,"delWorkItem","workItemService4Vocation",userInfo);
			// A null response is checked first so the flags are never read on it, and failFlag is
			// tested before isException.
			if (cr == null) {
				error = "没有完成调用!";
			} else if (cr.getFailFlag()) {
				error = "调用错误!" + cr.getRetMsg();
			} else if (cr.getIsException()) {
				error = "调用错误!" + cr.getRetMsg();
			}
			

			if (error != null)
				throw new Exception(error);

			cr.getData();
			
			jsonText = "{'success':" + true + "}";
			
		}catch(Exception e){
			jsonText="{'success':"+false+",'errMessage':'错误信息:"+e.getMessage()+"'}";
		}
		try {
			// The body is written directly to the response, and the returned forward is looked up
			// under an empty name.
			response.getWriter().write(jsonText);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return actionMapping.findForward("");
	}

}
