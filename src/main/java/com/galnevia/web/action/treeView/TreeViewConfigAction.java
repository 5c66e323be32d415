/*
 * Handles Struts dispatch requests for configuring tree views: loading one view's base info for a
 * page, listing views, saving, deleting, listing candidate main entities, fetching the parameters
 * of a personal level and checking whether a view can be configured. Each method passes request
 * values and the session's userInfo to TranUtil.doProcess against treeViewConfigService, naming
 * its own operation. Apart from getTreeViewBaseInfo, the methods write a hand-assembled
 * object-text reply or plain text to the response body, most of them through write2Page, which
 * closes the writer. Most methods call isError first; it turns a missing or failed CommandResponse
 * into an errorMessage request attribute and sends them to the error forward.
 */
package com.galnevia.web.action.treeView;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.treeView.vo.ParaVO;
import com.galnevia.process.treeView.vo.TreeViewBaseInfo;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class TreeViewConfigAction extends DispatchAction {
	
	/**
	 * Forwards to baseInfo with the view under the tvbi request attribute; a missing treeViewID is
	 * sent as an empty string, and any failure goes to the error forward with errorMessage set.
	 */
	public ActionForward getTreeViewBaseInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{		
		
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo user = (UserInfo)session.getAttribute("userInfo");
		String treeViewId = request.getParameter("treeViewID");
		treeViewId = (treeViewId==null?"":treeViewId);
		HashMap param = new HashMap();
		param.put("treeViewID", treeViewId);		
		try {
			CommandResponse cr = tu.doProcess(param, "getTreeViewBaseInfo", "treeViewConfigService", user);
			if(isError(cr, request)) {
				return mapping.findForward("error");
			}
			TreeViewBaseInfo tvbi = (TreeViewBaseInfo)cr.getData().get("tvbi");
			request.setAttribute("tvbi", tvbi);
			return mapping.findForward("baseInfo");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}		
		
	}
	
	/**
	 * Lists tree views filtered by accessFlag (default "1") and vocationID (default empty) and
	 * writes them as one reply; exceptions are reported inside that reply instead of through the
	 * error forward.
	 */
	public ActionForward getTreeViewData(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{		
		
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo user = (UserInfo)session.getAttribute("userInfo");
		String accessFlag=request.getParameter("accessFlag");
		String vocationID=request.getParameter("vocationID");
		accessFlag=accessFlag==null?"1":accessFlag;
		vocationID=vocationID==null?"":vocationID;
		HashMap param = new HashMap();
		param.put("accessFlag", accessFlag);
		param.put("vocationID", vocationID);
		StringBuffer msg=new StringBuffer();
		try {						
			CommandResponse cr = tu.doProcess(param, "getTreeViewData", "treeViewConfigService", user);
			if(isError(cr, request)){
				return mapping.findForward("error");
			}
			// The list holds TreeViewBaseInfo objects, each serialised by JSON-lib from its bean
			// properties.
			ArrayList data =(ArrayList)cr.getData().get("list");
			StringBuffer r=new StringBuffer();
			StringBuffer returnstr = new StringBuffer();
			Iterator iterator = data.iterator();
			while(iterator.hasNext()) {
				TreeViewBaseInfo tvbi = (TreeViewBaseInfo)iterator.next();
			    JSONObject json = JSONObject.fromObject(tvbi);
			    returnstr.append(json.toString());
			    returnstr.append(",");
			}
			// The trailing comma is cut as the last character; an empty list leaves the buffer
			// empty, giving root:[].
			if(returnstr.length()>0){
				r.append(returnstr.substring(0, returnstr.length()-1));
			}
			// totalProperty holds the row count; e.g. two views give
			// {totalProperty:2,successProperty:true,root:[{...},{...}]}.
			msg.append("{totalProperty:"+data.size());
			msg.append(",successProperty:true,root:["+r.toString()+"]}");
		} catch (CommandException cex) {
			cex.printStackTrace();
			msg.append("{successProperty:true,root:[{_errMessage:'"+WebUITools.escapeJs(cex.getMessage())+"'}]}");
		}catch (Exception ex) {
			ex.printStackTrace();
			msg.append("{successProperty:true,root:[{_errMessage:'"+WebUITools.escapeJs(ex.getMessage())+"'}]}");
		}
		try {
			write2Page(msg.toString(), response);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}
	
	public ActionForward saveTreeView(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo user = (UserInfo)session.getAttribute("userInfo");
		String treeViewId = request.getParameter("treeViewID");				
		// name and description arrive URL-encoded and are decoded as UTF-8; name has no null
		// default, unlike description, which becomes an empty string.
		String name = URLDecoder.decode(request.getParameter("name"),"UTF-8");
		String viewType = request.getParameter("viewType");		
		String mainEntityID = request.getParameter("mainEntityID");
		String description = request.getParameter("description") == null ? "" : URLDecoder.decode(request.getParameter("description"),"UTF-8");
		// oneselfLevel and relationID default to "0" when absent, while treeViewID, viewType and
		// mainEntityID pass through as they are, possibly null.
		String oneselfLevel = request.getParameter("oneselfLevel") == null ? "0" : request.getParameter("oneselfLevel");
		String relationID = request.getParameter("relationID") == null ? "0" : request.getParameter("relationID");
		HashMap param = new HashMap();
		param.put("treeViewID", treeViewId);
		param.put("name", name);
		param.put("viewType", viewType);
		param.put("mainEntityID", mainEntityID);
		param.put("description", description);
		param.put("oneselfLevel", oneselfLevel);
		param.put("relationID", relationID);
		StringBuffer msg=new StringBuffer();
		try {						
			CommandResponse cr = tu.doProcess(param, "saveTreeView", "treeViewConfigService", user);
			if(isError(cr, request)){
				return mapping.findForward("error");
			}
			String flag = (String)cr.getData().get("returnVal");
			// returnVal goes in unquoted, so the service's string becomes the value; e.g. "true"
			// gives {success:true}.
			msg.append("{success:"+flag+"}");
		} catch (CommandException cex) {
			cex.printStackTrace();
			// Failures reply with successProperty:false and the raw message inside single quotes.
			msg.append("{successProperty:false,_errMessage:'"+cex.getMessage()+"'}");
		}catch (Exception ex) {
			ex.printStackTrace();
			msg.append("{successProperty:false,_errMessage:'"+ex.getMessage()+"'}");
		}
		try {
			write2Page(msg.toString(), response);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}
	
	/**
	 * 根据实体ID获取个人层级所需要的参数
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getOneselfLevel(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		// Given entityID, lists the parameters needed for a personal level as object text with a
		// count.
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo user = (UserInfo)session.getAttribute("userInfo");
		String entityID = request.getParameter("entityID");
		HashMap param = new HashMap();
		param.put("entityID", entityID);	
		StringBuffer msg=new StringBuffer();
		try {						
			CommandResponse cr = tu.doProcess(param, "getOneselfLevel", "treeViewConfigService", user);
			if(isError(cr, request)) {
				return mapping.findForward("error");
			}
			// The cast needs the service to return a LinkedList; any other List type throws
			// ClassCastException, which the generic catch handles.
			LinkedList data =(LinkedList)cr.getData().get("pvlist");
			StringBuffer r=new StringBuffer();
			StringBuffer returnstr = new StringBuffer();
			// The header and count are written into msg before the items, which is why both catch
			// blocks clear msg with setLength(0) first; e.g. two parameters give
			// {success:true,listSize:2,list:[{...},{...}]}.
			msg.append("{success:true,listSize:");
			msg.append(data.size());
			msg.append(",list:[");			
			Iterator iterator = data.iterator();
			while(iterator.hasNext()) {
				ParaVO pvo = (ParaVO)iterator.next();
			    JSONObject json = JSONObject.fromObject(pvo);
			    returnstr.append(json.toString());
			    returnstr.append(",");
			}
			if(returnstr.length()>0){
				r.append(returnstr.substring(0, returnstr.length()-1));
			}
			msg.append(r.toString());
			msg.append("]}");
		} catch (CommandException cex) {
			cex.printStackTrace();
			msg.setLength(0);
			msg.append("{successProperty:false,_errMessage:'"+WebUITools.escapeJs(cex.getMessage())+"'}");
		}catch (Exception ex) {
			ex.printStackTrace();
			msg.setLength(0);
			msg.append("{successProperty:false,_errMessage:'"+WebUITools.escapeJs(ex.getMessage())+"'}");
		}
		try {
			write2Page(msg.toString(), response);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}
	
	/**
	 * 删除树视图方法
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward delTreeViewData(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo user = (UserInfo)session.getAttribute("userInfo");
		StringBuffer msg=new StringBuffer();
		try {	
			HashMap param = new HashMap();
			// Every treeID[] value is passed as one String array.
			param.put("treeID", request.getParameterValues("treeID[]"));
			CommandResponse cr = tu.doProcess(param, "delTreeViewData", "treeViewConfigService", user);
			if(isError(cr, request)){
				return mapping.findForward("error");
			}
			// toString lets returnVal be any object, e.g. a Boolean as well as a String.
			String flag = cr.getData().get("returnVal").toString();
			msg.append("{success:"+flag+"}");
		} catch (Exception ex) {
			ex.printStackTrace();
			// This reply uses the keys success and errMessage rather than successProperty and
			// _errMessage.
			msg.append("{success:false,errMessage:'"+ex.getMessage()+"'}");
		}
		try {
			write2Page(msg.toString(), response);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}
	
	/**
	 * 获取所有可以配置树视图的实体
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getMainEntityList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws IOException{
		
		UserInfo user = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		HashMap params = new HashMap();
		
		try{
			// No isError check here; only CommandException is caught, and on it nothing is written
			// and null is still returned.
			CommandResponse cr = tran.doProcess(params, "getMainEntityList", "treeViewConfigService", user);
			
			List entityList = (List)cr.getData().get("entityList");
			
			//实体列表展示
			JSONArray entityJson = JSONArray.fromObject(entityList);
			// JSONArray renders each entity from its bean properties; e.g. three entities give
			// {totalProperty:3,successProperty:true,root:[...]}.
			String json = "{"+ "totalProperty:"+ entityList.size() + ","
							 + "successProperty:"+ true + ","
							 + "root:" + entityJson + "}";
			response.getWriter().print(json);
			
		}catch(CommandException ce){
			ce.printStackTrace();
		}
		// Null tells Struts the reply is already in the response and no forward follows.
		return null;
	}
	
	/**
	 * 校验方法，判断树视图是否可以进行配置
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward checkTreeView(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo user = (UserInfo)session.getAttribute("userInfo");
		String treeViewId = request.getParameter("treeViewID");
		HashMap param = new HashMap();
		param.put("treeViewID", treeViewId);
							
		try {
			CommandResponse cr = tu.doProcess(param, "checkTreeView", "treeViewConfigService", user);
			// Any failure prints the same fixed notice as plain text; otherwise the service's
			// checkTreeView string is printed as is, so this reply is text, not object text.
			if(isError(cr, request)){
				response.getWriter().print("树视图数据异常，无法进行配置。");
			}else{
				String msg = (String)cr.getData().get("checkTreeView");
				response.getWriter().print(msg);
			}
			
			
		} catch (Exception ex) {
			response.getWriter().print("树视图数据异常，无法进行配置。");
		}

		return mapping.findForward("");
	}
	
	private boolean isError(CommandResponse cr, HttpServletRequest request) {
		// The checks stop at the first hit, each with its own errorMessage prefix; testing null
		// first keeps cr.getFailFlag and cr.getIsException from running on a null response.
		boolean flag = false;
		if (!flag && cr == null) {
			flag = true;
			request.setAttribute("errorMessage", "没有完成调用");
		}
		if (!flag && cr.getFailFlag()) {
			flag = true;
			request.setAttribute("errorMessage", "调用错误信息!"+cr.getRetMsg());
		}
		if (!flag && cr.getIsException()) {
			flag = true;
			request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
		}
		return flag;
	}
	
	private void write2Page(String content, HttpServletResponse response)
	throws IOException
	{
		PrintWriter out = response.getWriter();
		out.write(content);
		// Closing the writer ends the body, so each caller writes its reply in a single call.
		out.close();
	}
}
