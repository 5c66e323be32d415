/*
 * Serves the pages and data of a tree view through Struts DispatchAction, which calls the method
 * named by the request parameter configured in the mapping. toolBar and treePage both run the
 * checkAccess command of otherManageService and put its display flag on the request before
 * forwarding to their own view. treeData writes the tree nodes from getTreeData directly to the
 * response as one JSON object and returns no forward.
 */
package com.galnevia.web.action.system.othermanage;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

@SuppressWarnings("deprecation")
public class PubActivityTreeAction extends DispatchAction{
	
	/**
	 * 设计ToolBar显示状况
	 * 
	 */
	public ActionForward toolBar(ActionMapping mapping, ActionForm form,
			      HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Any exception here, including a null response when reading the display flag, is logged
		// and sent to the "error" forward with its message.
		try{
		UserInfo user=(UserInfo)request.getSession().getAttribute("userInfo");
		HashMap data=new HashMap();
		CommandResponse res = ServiceUtils.processService(data,"checkAccess","otherManageService",user);
		// The flag is exposed for the view to decide what it shows.
		request.setAttribute("displayFlag", new Integer(res.getDisplayFlag()));
		}catch(Exception ex){
		    	ex.printStackTrace();
		    	request.setAttribute("errorMessage",ex.getMessage());
		    	return mapping.findForward("error");
		}
		return mapping.findForward("toolBar");
	}
	
	/**
	 * 树页面
	 * 
	 */
	public ActionForward treePage(ActionMapping mapping, ActionForm form,
			      HttpServletRequest request, HttpServletResponse response) throws Exception {
		try{
		UserInfo user=(UserInfo)request.getSession().getAttribute("userInfo");
		HashMap data=new HashMap();
		// Same access check as toolBar; only the success forward differs.
		CommandResponse res = ServiceUtils.processService(data,"checkAccess","otherManageService",user);
		request.setAttribute("displayFlag", new Integer(res.getDisplayFlag()));
		}catch(Exception ex){
	    	ex.printStackTrace();
	    	request.setAttribute("errorMessage",ex.getMessage());
	    	return mapping.findForward("error");
		}
		return mapping.findForward("treePage");
	}
	
	/**
	 * 取树数据
	 */
	public ActionForward treeData(ActionMapping mapping, ActionForm form,
			      HttpServletRequest request, HttpServletResponse response) throws Exception {
		UserInfo user=(UserInfo)request.getSession().getAttribute("userInfo");
		HashMap data=new HashMap();
		
		PrintWriter out=null;
	     try{
	        // The writer is taken first so the catch can still answer in the same JSON shape.
	        out=response.getWriter();
		//取树结构
	        CommandResponse res = ServiceUtils.processService(data, "getTreeData", "otherManageService",user);
		// The service must return its nodes as a JSONArray under "jArr"; another type raises
		// ClassCastException, which the catch handles.
		JSONArray jArr = (JSONArray)res.getData().get("jArr");  //JSON对象      
		JSONObject treeResultJSON = new JSONObject();
		// totalProperty is the count of top-level entries in the array, e.g. 3 for a three-element
		// root.
		treeResultJSON.element("totalProperty", jArr.size()); //代表有多少个节点
		treeResultJSON.element("successProperty", true);
		treeResultJSON.element("root", jArr);
		out.print(treeResultJSON.toString());
		}catch (Exception e) {
			e.printStackTrace();
			// Failures still report successProperty true, with one root entry whose _errorMessage
			// holds the message after DefSpecialReplacer.
			out.print("{totalProperty:0, successProperty:true, root:[{_errorMessage: \"" +  CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
		}
		// Returning null tells Struts the response body is already written.
		return null;
	}
	
	
	
	
	
	
}
