/*
 * Serves the cost subject tree screen through a Struts DispatchAction, where the request parameter
 * named in the action mapping picks which public method runs. Two methods run the checkAccess
 * command of costSubjectService and forward to a page carrying the resulting display flag. The
 * third writes the tree data as JSON straight into the response and forwards nowhere.
 */
package com.galnevia.web.action.system.costsubject;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class ViewCostSubjectAction extends DispatchAction {

	/**
	 * Runs checkAccess with an empty parameter map for the session user and gives the toolbar view
	 * the response's display flag. Any exception, not only command failures, stores its message
	 * under errorMessage and goes to the error forward.
	 */
	public ActionForward treeToolbar(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception{
		try {
			UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
			Map map = new HashMap();
			CommandResponse commandResponse = ServiceUtils.processService(map,"checkAccess","costSubjectService",userInfo);
			request.setAttribute("displayFlag",commandResponse.getDisplayFlag()); 
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("errorMessage",e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("toolBar");
		
	}
	
	/**
	 * Performs the same access check as treeToolbar; only the forward name differs, so the toolbar
	 * and the tree page always get a display flag from the same rule.
	 */
	public ActionForward treePage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception{
		try {
			UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
			Map map = new HashMap();
			CommandResponse commandResponse = ServiceUtils.processService(map,"checkAccess","costSubjectService",userInfo);
			request.setAttribute("displayFlag",commandResponse.getDisplayFlag()); 
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("errorMessage",e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("treePage");
		
	}

	public ActionForward treeData( ActionMapping mapping,
		      ActionForm form,
			  HttpServletRequest request, HttpServletResponse response)throws Exception{
		// Returning null at the end tells Struts not to forward, so whatever this method prints is
		// the entire response body.
		PrintWriter writer = null;
				try {
					writer = response.getWriter();
					UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
					Map map = new HashMap();
					CommandResponse commandResponse = ServiceUtils.processService(map,"getCostSubjectTreeData","costSubjectService",userInfo);
					// The service result is read from the data map under the key json and cast to
					// JSONArray; any other type there fails the cast and is handled by the catch
					// block below.
					JSONArray array = (JSONArray)commandResponse.getData().get("json");
					JSONObject jsonObj = new JSONObject();
					// totalProperty is the count of top-level entries in the array, so three root
					// nodes give 3; root carries the array itself.
					jsonObj.element("totalProperty",array.size());
					jsonObj.element("successProperty",true);
					jsonObj.element("root",array);
					writer.print(jsonObj.toString());
				} catch (Exception e) {	
					e.printStackTrace();
					// Failures still report successProperty true with a total of 0. The message,
					// after CommonUtils.DefSpecialReplacer processes it, sits in the _errorMessage
					// field of a single root entry, so a reader of the response can only detect
					// the failure through that field.
					writer.print("{totalProperty:0, successProperty:true, root:[{_errorMessage: \""+ CommonUtils.DefSpecialReplacer.replace(e.getMessage())+"\"}]}");
				}
				return null;
		}
}
