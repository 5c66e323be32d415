/*
 * Struts dispatch actions for entity views, each passing request parameters in a map to
 * TranUtil.doProcess on "workItemService" with the session's UserInfo. Listing, saving and
 * deleting answer with JSON-style strings, building payloads with net.sf.json JSONArray and
 * returning a null forward. The base-info method sets request attributes and forwards to
 * createEntityView.jsp. Saving first builds an EntityViewVO and a list of EntityViewFieldVO from
 * URL-encoded parameters through the two private helpers.
 */
package com.galnevia.web.action.system.workitem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workitem.vo.EntityViewFieldVO;
import com.galnevia.process.system.workitem.vo.EntityViewVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 视图ACTION
 *
 */
public class EntityViewAction extends DispatchAction{
	/**
    * 获取数据实体视图列表
    */
	public ActionForward getEntityViewList(ActionMapping mapping, 
			ActionForm form, 
			HttpServletRequest request, 
			HttpServletResponse response) throws IOException
	{
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil t=new TranUtil();
		HashMap paramsMap = new HashMap();
		try
		{
			paramsMap.put("entityID",request.getParameter("entityID"));
    		CommandResponse res = t.doProcess(paramsMap,"getEntityViewList","workItemService",userInfo);
    		// A failed or exceptional response is rethrown so the client gets
    		// successProperty:false with an empty root.
    		if(res.getFailFlag()||res.getIsException()) throw new CommandException(res.getRetMsg());
    		List entityViewList = (List)res.getData().get("entityViewList");
    		JSONArray jsonArray = JSONArray.fromObject(entityViewList);
    		// totalProperty is the list size: three views give totalProperty:3 and a root array of
    		// three serialized objects.
    		String resultJSON =  "{totalProperty:"+entityViewList.size()+",successProperty:true,root:"+jsonArray+"}";
    		response.getWriter().print(resultJSON);
    	}catch(CommandException ce)
    	{
    		ce.printStackTrace();
    		response.getWriter().print("{totalProperty:0,successProperty:false,root:[]}");
    	}
    	return null;
	}
	/**
	 * 保存实体视图信息
	 */
	public ActionForward saveEntityView(ActionMapping mapping, 
			ActionForm form, 
			HttpServletRequest request, 
			HttpServletResponse response) throws IOException
	{
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil t=new TranUtil();
		HashMap paramsMap = new HashMap();
		try
		{
			// The helpers decode with UTF-8; an UnsupportedEncodingException is an IOException, so
			// it leaves this method instead of reaching the catch block.
			EntityViewVO entityViewVO = wrapEntityViewBaseInfo(request);
    		List entityViewFieldList = wrapEntityViewFieldList(request);
    		String showType = request.getParameter("showType");
    		String relationID = request.getParameter("relationID");
    		
    		paramsMap.put("entityViewVO",entityViewVO);
    		paramsMap.put("entityViewFieldList",entityViewFieldList);
    		paramsMap.put("showType",showType);
    		paramsMap.put("relationID",relationID);
			CommandResponse res = t.doProcess(paramsMap,"saveEntityView","workItemService",userInfo);
			if(res.getFailFlag()||res.getIsException()) throw new CommandException(res.getRetMsg());
			// The root echoes the VO built from the request, not data from the service;
			// JSONArray.fromObject wraps the single bean in a one-element array.
			JSONArray jsonArray = JSONArray.fromObject(entityViewVO);
	    	String resultJSON =  "{success:true,root:"+jsonArray+"}";
	    	response.getWriter().print(resultJSON);
		}catch(CommandException ce)
		{
			ce.printStackTrace();
			response.getWriter().print("{success:false,root:[]}");
		}
		return null;
	}
	/**
	 * 删除实体视图信息
	 */
	public ActionForward deleteEntityView(ActionMapping mapping, 
			ActionForm form, 
			HttpServletRequest request, 
			HttpServletResponse response) throws IOException
	{
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil t=new TranUtil();
		HashMap paramsMap = new HashMap();
		try
		{
			List paramList = new ArrayList();
    		// Each "<P>"-separated piece becomes one item without trimming; an empty decoded value
    		// still gives a list holding one empty string, because Java's split returns [""] for
    		// "".
    		String _paramArr = URLDecoder.decode(request.getParameter("paramArr"),"UTF-8");
    		String[] _arr = _paramArr.split("<P>");
    		for(int i=0;i<_arr.length;i++)
    		{
    			paramList.add(_arr[i]);
    		}
    		
    		paramsMap.put("paramList",paramList);
			CommandResponse res = t.doProcess(paramsMap,"deleteEntityView","workItemService",userInfo);
			if(res.getFailFlag()||res.getIsException()) throw new CommandException(res.getRetMsg());
			// An empty ArrayList prints as "[]", so the reply reads root:[].
			String resultJSON =  "{success:true,root:"+new ArrayList()+"}";
	    	response.getWriter().print(resultJSON);
		}catch(CommandException ce)
		{
			ce.printStackTrace();
			response.getWriter().print("{success:false,root:[]}");
		}
		return null;
	}
	/**
    * 数据实体视图基本信息
    */
	public ActionForward getEntityViewBaseIno(ActionMapping mapping, 
			ActionForm form, 
			HttpServletRequest request, 
			HttpServletResponse response) throws IOException
	{
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil t=new TranUtil();
		HashMap paramsMap = new HashMap();
		try
		{
			String entityID = request.getParameter("entityID");
			String viewName =request.getParameter("viewName");
			
    		paramsMap.put("entityID",entityID);
    		paramsMap.put("viewName",viewName);
    		
    		// Flags are not checked here; the attributes below take whatever the data map holds.
    		CommandResponse res = t.doProcess(paramsMap,"getEntityViewBaseIno","workItemService",userInfo);
    		List selectableFieldList = (List)res.getData().get("selectableFieldList");
    		List selectedFieldList = (List)res.getData().get("selectedFieldList");
    		EntityViewVO entityViewVO = (EntityViewVO)res.getData().get("entityViewVO");
    		ArrayList sortFieldList=(ArrayList)res.getData().get("sortFieldList");//排序字段
    		//设置数据实体继承显示
    		if("rstview".equals(viewName)){
    			LinkedList onselflist=(LinkedList)res.getData().get("onselflist");
    		    String res_=(String) res.getData().get("res");
    		    String linces=(String) res.getData().get("linces");
    		    request.setAttribute("onselflist", onselflist);	
    		    request.setAttribute("res", res_);
    		    request.setAttribute("linces", linces);
    		}

    		
    		request.setAttribute("selectableFieldList", selectableFieldList);
    		request.setAttribute("selectedFieldList", selectedFieldList);
    		request.setAttribute("entityViewVO", entityViewVO);
    		request.setAttribute("entityID", entityID);
    		request.setAttribute("viewName", viewName);
    		request.setAttribute("sortFieldList", sortFieldList);
		}catch(CommandException ce)
		{
			ce.printStackTrace();
		}
		// The forward is built from a fixed path, not looked up in the mapping, and is returned
		// even after a logged CommandException.
		return new ActionForward("/workitem/createEntityView.jsp");
	}
	/**
	 * Text fields are URL-decoded as UTF-8; entityID, sortField and sortRule are taken from the
	 * request undecoded.
	 */
	private EntityViewVO wrapEntityViewBaseInfo(HttpServletRequest request)throws UnsupportedEncodingException {
		EntityViewVO entityViewVO = new EntityViewVO();
		entityViewVO.setEntityID(request.getParameter("entityID"));
		entityViewVO.setViewName(URLDecoder.decode(request.getParameter("viewName"), "UTF-8"));
		entityViewVO.setViewOldName(URLDecoder.decode(request.getParameter("viewOldName"), "UTF-8"));
		entityViewVO.setDescription(URLDecoder.decode(request.getParameter("description"), "UTF-8"));
		entityViewVO.setDisplayName(URLDecoder.decode(request.getParameter("displayName"), "UTF-8"));
		entityViewVO.setSysType(URLDecoder.decode(request.getParameter("sysType"), "UTF-8"));
		entityViewVO.setSortField(request.getParameter("sortField"));
		entityViewVO.setSortRule(request.getParameter("sortRule"));
		
		return entityViewVO;
	}
	private List wrapEntityViewFieldList(HttpServletRequest request)throws UnsupportedEncodingException {
		List entityViewFieldList = new ArrayList();
		String _fieldArr = URLDecoder.decode(request.getParameter("fieldArr"), "UTF-8");
		String _fieldArr2 = URLDecoder.decode(request.getParameter("fieldArr2"), "UTF-8");
		// fieldArr records, split on "<P>", give name, sequence key and width in comma fields 0 to
		// 2; the fieldArr2 record at the same index supplies field 2, decoded again, as display
		// name. For example, "NAME,1,120" with "a,b,Name" yields fieldName NAME, sequencekey 1,
		// width 120 and displayName Name.
		if(null!=_fieldArr&&!_fieldArr.trim().equals("")){
			String[] _arr = _fieldArr.split("<P>");
			String[] _arr2 =_fieldArr2.split("<P>");
			for(int i=0;i<_arr.length;i++){
				EntityViewFieldVO fieldVO = new EntityViewFieldVO();
				fieldVO.setFieldName(_arr[i].split(",")[0]);
				fieldVO.setSequencekey(_arr[i].split(",")[1]);
				//字段宽度
				fieldVO.setWidth(_arr[i].split(",")[2]);
				fieldVO.setEntityID(request.getParameter("entityID"));
				// Every field VO repeats the view's entityID and its decoded viewName, so the
				// service receives self-contained rows.
				fieldVO.setViewName(URLDecoder.decode(request.getParameter("viewName"), "UTF-8"));
				fieldVO.setDisplayName(URLDecoder.decode(_arr2[i].split(",")[2], "UTF-8"));
				entityViewFieldList.add(fieldVO);
			} 
		}
		return entityViewFieldList;
	}
}
