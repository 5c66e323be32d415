/*
 * Struts dispatch actions for entity states: each one reads request parameters into a fresh map
 * and passes it to TranUtil.doProcess with an operation name, the "workItemService" service and
 * the session's UserInfo. getEntityStateList and getVariMatrixDiagram copy the returned data into
 * request attributes and forward to a JSP through the mapping. saveEntityRelationForm instead
 * turns a delimited parameter into EntityStateVO objects and writes JSON-style text straight to
 * the response, returning a null forward. Every call builds its own TranUtil and map, so nothing
 * is kept between requests.
 */
package com.galnevia.web.action.system.workitem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workitem.vo.EntityStateVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 状态action
 *
 */
public class EntityStateAction extends DispatchAction{
	/**
	 * 状态关联表列表
	 */
	public ActionForward getEntityStateList(ActionMapping mapping, 
			ActionForm form, 
			HttpServletRequest request, 
			HttpServletResponse response) throws IOException
	{
		// The session attribute "userInfo" is handed to doProcess as it is; this method does not
		// check it for null.
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil t=new TranUtil();
		HashMap paramsMap = new HashMap();
		try
		{
			String entityID = request.getParameter("entityID");
			paramsMap.put("entityID",entityID);
			
			// The response's fail and exception flags are not checked here, so both lists are
			// copied to the request whatever the data map holds.
			CommandResponse res = t.doProcess(paramsMap,"getEntityStateList","workItemService",userInfo);
    		List entityStateList = (List)res.getData().get("entityStateList");
    		List entityFormList = (List)res.getData().get("entityFormList");
    		request.setAttribute("entityStateList", entityStateList);
    		request.setAttribute("entityFormList", entityFormList);
    		request.setAttribute("entityID", entityID);
		}catch(CommandException ce)
		{
			ce.printStackTrace();
		}
		// The same forward is returned after a logged CommandException, and the page then sees
		// only the attributes set before the failure.
		return mapping.findForward("stateRelationFormList");
	}
	/**
	 * 流程变迁关系矩阵图
	 */
	public ActionForward getVariMatrixDiagram(ActionMapping mapping, 
			ActionForm form, 
			HttpServletRequest request, 
			HttpServletResponse response) throws IOException
	{
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil t=new TranUtil();
		HashMap paramsMap = new HashMap();
		try
		{
			String  entityID = request.getParameter("entityID");
			// A missing classID becomes "" so the service always receives a string for it, while
			// entityID is passed on exactly as given, possibly null.
			String classID = request.getParameter("classID") == null ? "" : request.getParameter("classID");
			paramsMap.put("entityID",entityID);
			paramsMap.put("classID",classID); 
			
			CommandResponse res = t.doProcess(paramsMap,"getVariMatrixDiagram","workItemService",userInfo);
			// A failed or exceptional response is turned into a CommandException so it takes the
			// thrown path: logged, an HTTP 500 sent, and null returned.
			if(res.getFailFlag()||res.getIsException()) throw new CommandException(res.getRetMsg());
    		List entityStateList = (List)res.getData().get("entityStateList");
    		Hashtable matrixHt = (Hashtable)res.getData().get("matrixHt");
    		Hashtable entityClassHs = (Hashtable)res.getData().get("entityClassHs");
    		request.setAttribute("entityStateList", entityStateList);
    		request.setAttribute("matrixHt", matrixHt);
    		request.setAttribute("entityClassHs", entityClassHs);
    		request.setAttribute("entityID", entityID);
    		request.setAttribute("classID", classID);
		}catch(CommandException ce)
		{
			ce.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// Returning null after sendError tells Struts the response is already complete and no
			// forward is wanted.
			return null;
		}
		return mapping.findForward("variMatrixDiagram");
	}
	/**
	 * 保存
	 */
	public ActionForward saveEntityRelationForm(ActionMapping mapping, 
			ActionForm form, 
			HttpServletRequest request, 
			HttpServletResponse response) throws IOException
	{
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil t=new TranUtil();
		HashMap paramsMap = new HashMap();
		try
		{
			String  entityID = request.getParameter("entityID");
			// The decoded text holds records separated by the literal "<P>" and fields separated
			// by commas; field 0 is skipped and fields 1 to 3 become stat name, stat type and form
			// name, so "x,Open,1,formA" yields statName Open, statType 1, formname formA.
			String  paramArr = URLDecoder.decode(request.getParameter("paramArr"), "UTF-8");
			List paramList = new ArrayList();
			// A blank paramArr leaves paramList empty, and the empty list is still sent to the
			// service with the entityID.
			if(paramArr!=null && paramArr.trim().length()>0)
			{
				String[] rArr = paramArr.split("<P>");
				for(int i=0;i<rArr.length;i++)
				{
					EntityStateVO entityState = new EntityStateVO();
					entityState.setEntityID(entityID);
					entityState.setStatName(rArr[i].split(",")[1]);
					entityState.setStatType(rArr[i].split(",")[2]);
					entityState.setFormname(rArr[i].split(",")[3]);
					paramList.add(entityState);
				}
			}
			paramsMap.put("entityID",entityID);
			paramsMap.put("paramList",paramList);
			CommandResponse res = t.doProcess(paramsMap,"saveEntityRelationForm","workItemService",userInfo);
			String count = (String)res.getData().get("count");
			String errorMsg = (String)res.getData().get("errorMsg");
			String resultJSON = "";
			// A missing errorMsg, or the literal text "null", counts as success; any other text is
			// inserted unquoted as the root value.
			if (errorMsg == null || "null".equals(errorMsg))
				resultJSON =  "{totalProperty:0,success:true,root:[]}";
			else 
				resultJSON =  "{totalProperty:0,error:true,root:"+errorMsg+"}";
			response.getWriter().print(resultJSON);
		}catch(CommandException ce)
		{
			// The exception message is wrapped in brackets without quoting, so the client receives
			// it as the only element of the root array.
			response.getWriter().print("{totalProperty:0,error:true,root:["+ce.getMessage()+"]}");
			ce.printStackTrace();
		}
		// The body has already been written, so no forward is needed.
		return null;
	}
}
