/*
 * Handles the web requests of a form designer that sets up forms, their sections and fields, and
 * the events of forms and fields for one entity. Each public handler reads request parameters,
 * most of them URL-decoded as UTF-8, and packs them into a map or into a value object built by a
 * private wrap helper. It passes that map to the workItemService through TranUtil.doProcess under
 * a command name. Page handlers put results in request attributes and forward to a JSP; the rest
 * print a JavaScript object literal with unquoted keys and return null. The four check handlers
 * instead open their own DBManager connection and query FormDAO directly.
 */
package com.galnevia.web.action.system.workitem;

import com.galnevia.business.utils.DBManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workitem.dao.FormDAO;
import com.galnevia.process.system.workitem.vo.FormEventVO;
import com.galnevia.process.system.workitem.vo.FormFieldEventVO;
import com.galnevia.process.system.workitem.vo.FormFieldVO;
import com.galnevia.process.system.workitem.vo.FormSectionVO;
import com.galnevia.process.system.workitem.vo.FormVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.util.JSONUtils;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Struts DispatchAction calls the public method whose name matches the dispatch parameter set in
 * the action mapping, so each public method is an endpoint and its name is part of the URL
 * contract. The class keeps no fields; every handler builds its own TranUtil and parameter map per
 * request.
 */
public class FormAction extends DispatchAction{
	
	/**
	 * 获取配置界面信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getFormView(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		
		try {
			String entityID = request.getParameter("entityID");
			String formName = request.getParameter("formName");
			
			paramMap.put("entityID", entityID);
			paramMap.put("formName", formName);
			// The command name and the service name select the server operation; the two keys put
			// above and the session user are all it receives.
			CommandResponse commandResponse = tranUtil.doProcess(paramMap, "getFormView", "workItemService", userInfo);
			// The section-to-fields layout comes back as a TreeMap, so a JSP iterating it sees
			// sections in key order. If doProcess throws, no attribute is set, but the forward
			// below still runs and formConfig.jsp gets no sectionMapFields.
			TreeMap tmap = (TreeMap) commandResponse.getData().get("sectionMapFields");
			
			// entityID and formName are stored as received, without the URL decoding most other
			// handlers apply.
			request.setAttribute("entityID", entityID);
			request.setAttribute("formName", formName);
			request.setAttribute("sectionMapFields", tmap);
		} catch (CommandException e) {
			e.printStackTrace();
		}
		return new ActionForward("/workitem/formConfig.jsp");
	}
	
	/**
	 * 获取当前表单下字段信息和片段信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getFieldAndSection(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		FormFieldVO formFieldVO=null;
		String type = "";
		try {
			String entityID = request.getParameter("entityID");
			String formName = request.getParameter("formName");
			String fieldName = request.getParameter("fieldName");
			String secName=request.getParameter("secName");
			type = request.getParameter("type");//共用同个方法，非空时是批量创建字段
			paramMap.put("entityID", entityID);
			paramMap.put("formName", formName);
			paramMap.put("secName", secName);
			// fieldName is decoded and put in the map only when it has non-blank text, so a
			// request without it sends no fieldName key at all.
			if(null != fieldName && !fieldName.trim().equals("")){
				paramMap.put("fieldName", URLDecoder.decode(fieldName, "UTF-8"));
			}
			//获取当前表单下的所有字段信息和片段信息
			CommandResponse commandResponse = tranUtil.doProcess(paramMap, "getFieldAndSection", "workItemService", userInfo);
			// Only the fieldList and sectionList entries of this Hashtable are used, each copied
			// out as its own request attribute.
			Hashtable hashtable = (Hashtable) commandResponse.getData().get("fieldAndSection");
			//如果点击修改字段操作，从后台获取字段信息
			formFieldVO = (FormFieldVO) commandResponse.getData().get("formFieldVO");
			request.setAttribute("entityID", entityID);
			request.setAttribute("formName", formName);
			request.setAttribute("fieldList", hashtable.get("fieldList"));
			request.setAttribute("sectionList", hashtable.get("sectionList"));
			request.setAttribute("formFieldVO", formFieldVO);
		} catch (CommandException e) {
			e.printStackTrace();
		}
		//跳转
		String forwardURL = null != type && !type.equals("") ? "/workitem/batchCreateFormField.jsp" : "/workitem/createFormField.jsp";
		return new ActionForward(forwardURL);
	}
	
	/**
	 * 保存创建的片段信息
	 * @return
	 * @throws IOException 
	 */
	public ActionForward savaSectionInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		
		try {
			//一、创建片段
			FormSectionVO formSectionVO = wrapSectionInfo(request);
			paramMap.put("formSectionVO", formSectionVO);
			CommandResponse commandResponse = tranUtil.doProcess(paramMap, "savaSectionInfo", "workItemService", userInfo);
			// The service can report failure through flags without throwing; turning either flag
			// into a CommandException routes the flow to the catch, which prints the failure reply
			// instead of a section.
			if(commandResponse.getFailFlag()||commandResponse.getIsException()) throw new CommandException(commandResponse.getRetMsg());
			//二、成功后将片段信息反馈给页面
			formSectionVO = (FormSectionVO) commandResponse.getData().get("formSectionVO");
			// json-lib's JSONArray.fromObject wraps a single bean in a one-element array, so root
			// holds the section as returned by the service, not the one built from the request.
			JSONArray jsonArray = JSONArray.fromObject(formSectionVO);
			String returnValue = "{success:true,root:"+jsonArray+"}";
			response.getWriter().print(returnValue);
			
		} catch (CommandException e) {
			e.printStackTrace();
			response.getWriter().print("{success:false,root:[]}");
		}
		
		// Returning null tells Struts not to forward, because the reply has already been written
		// to the response.
		return null;
	}
	
	/**
	 * 获取主页面的表单列表信息
	 * @return
	 * @throws IOException
	 */
	public ActionForward getFormList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		
		try {
			
			String entityID = request.getParameter("entityID");
			String type    = request.getParameter("type");
			paramMap.put("entityID", entityID);
			paramMap.put("type", type);
			List formList = (List) tranUtil.doProcess(paramMap, "getFormList", "workItemService", userInfo).getData().get("formList");
			
			JSONArray jsonArray = JSONArray.fromObject(formList);
			// totalProperty is the list size, so three forms give
			// {totalProperty:3,successProperty:true,root:[...]}.
			String formListStr = "{totalProperty:"+formList.size()+",successProperty:true,root:"+jsonArray+"}";
			
			
			response.getWriter().print(formListStr);
		} catch (CommandException e) {
			// Only CommandException is caught, and this path writes nothing, so the client
			// receives an empty body.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取单笔表单信息
	 * @return
	 * @throws IOException
	 */
	public ActionForward getFormInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		
		try {
			String entityID = request.getParameter("entityID");
			String formName = request.getParameter("formName");
			
			// formName arrives URL-encoded and is decoded here; a missing formName makes
			// URLDecoder throw NullPointerException, which is not caught by this handler.
			formName = URLDecoder.decode(formName, "UTF-8");
			
			paramMap.put("entityID", entityID);
			paramMap.put("formName", formName);
			FormVO formVO = (FormVO) tranUtil.doProcess(paramMap, "getFormInfo", "workItemService", userInfo).getData().get("formVO");
			// The single FormVO under formVO is wrapped as a one-element array, so root is a list
			// with one form.
			JSONArray jsonArray = JSONArray.fromObject(formVO);
			String formInfoStr = "{success:true,root:"+jsonArray+"}";
			response.getWriter().print(formInfoStr);
		} catch (CommandException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 
	 * 获取单个表单片段的具体信息
	 * @return
	 * @throws IOException
	 */
	public ActionForward getFormSectionInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		
		try {
			String entityID = request.getParameter("entityID");
			String formName = request.getParameter("formName");
			String secName = request.getParameter("secName");
			
			
			// Both names are decoded; if either parameter is missing, decode throws
			// NullPointerException, which escapes this handler because only CommandException is
			// caught.
			formName = URLDecoder.decode(formName, "UTF-8");
			secName = URLDecoder.decode(secName, "UTF-8");
			
			paramMap.put("entityID", entityID);
			paramMap.put("formName", formName);
			paramMap.put("secName", secName);
			FormSectionVO formSectionVO = new FormSectionVO();
			// The empty FormSectionVO created above is replaced at once, so only the service
			// result is serialized.
			formSectionVO = (FormSectionVO) tranUtil.doProcess(paramMap, "getFormSectionInfo", "workItemService", userInfo).getData().get("formSectionVO");
			JSONArray jsonArray = JSONArray.fromObject(formSectionVO);
			String formInfoStr = "{success:true,root:"+jsonArray+"}";
			
			response.getWriter().print(formInfoStr);
		} catch (CommandException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 保存表单
	 * @return
	 * @throws IOException 
	 */
	public ActionForward saveFormInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) throws IOException{
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		
		try {
			FormVO formVO = wrapFormInfo(request);
			paramMap.put("formVO", formVO);
			CommandResponse commandResponse = tranUtil.doProcess(paramMap, "saveFormInfo", "workItemService", userInfo);
			
			String count = (String)commandResponse.getData().get("count");
			
			// The reply echoes the VO built from the request by wrapFormInfo, not an object from
			// the service data.
			JSONArray jsonArray = JSONArray.fromObject(formVO);
			
			String formInfoStr = "";
			
			formInfoStr = "{success:true,root:"+jsonArray+"}";
			
			response.getWriter().print(formInfoStr);
			
		} catch (CommandException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 保存表单字段
	 * @return
	 * @throws IOException 
	 */
	public ActionForward saveFormFieldInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) throws IOException{
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		try {
			FormFieldVO formFieldVO = wrapFormFieldInfo(request);
			paramMap.put("formFieldVO", formFieldVO);
			// Unlike saveFormInfo, the reply carries the formFieldVO the service returns, so the
			// client sees the service's copy of the field.
			formFieldVO = (FormFieldVO) tranUtil.doProcess(paramMap, "saveFormFieldInfo", "workItemService", userInfo).getData().get("formFieldVO");
			JSONArray jsonArray = JSONArray.fromObject(formFieldVO);
			String formFieldInfo = "{success:true,root:"+jsonArray+"}";
			response.getWriter().print(formFieldInfo);
			
		} catch (CommandException e) {
			e.printStackTrace();
		}
		return null;
	}
			
	/**
	 * 删除表单及其子片段和子字段
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward deleteFormInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) throws IOException{
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		try {
			
			// One list object serves all three phases; it is cleared after each phase's doProcess
			// call has returned, so no phase sends another phase's items.
			List paramList = new ArrayList();
			//删除表单
			if(null != request.getParameter("formArr") && !"".equals(request.getParameter("formArr").trim())){
				String formArr = URLDecoder.decode(request.getParameter("formArr"), "UTF-8");
				// Items are joined by the literal marker "<P>", so "Form1<P>Form2" becomes [Form1,
				// Form2]; String.split drops trailing empty items.
				String[] formStr = formArr.split("<P>");
				for (int i=0; i<formStr.length; i++) {
					paramList.add(formStr[i]);
				}
				paramMap.put("paramList", paramList);
				// delType tells the shared deleteFormInfo command what kind of item the list
				// names; the map is reused, so each phase overwrites both keys.
				paramMap.put("delType", "form");
				CommandResponse commandResponse = tranUtil.doProcess(paramMap, "deleteFormInfo", "workItemService", userInfo);
				if(commandResponse.getFailFlag()||commandResponse.getIsException()) throw new CommandException(commandResponse.getRetMsg());
			}
			paramList.clear();
			//删除片段
			if(null != request.getParameter("secArr") && !"".equals(request.getParameter("secArr").trim())){
				String secArr = URLDecoder.decode(request.getParameter("secArr"), "UTF-8");
				String[] secStr = secArr.split("<P>");
				for (int i=0; i<secStr.length; i++) {
					paramList.add(secStr[i]);
				}
				paramMap.put("paramList", paramList);
				paramMap.put("delType", "section");
				CommandResponse commandResponse = tranUtil.doProcess(paramMap, "deleteFormInfo", "workItemService", userInfo);
				if(commandResponse.getFailFlag()||commandResponse.getIsException()) throw new CommandException(commandResponse.getRetMsg());
			}
			paramList.clear();
			//删除字段
			if(null != request.getParameter("fieldArr") && !"".equals(request.getParameter("fieldArr").trim())){
				String fieldArr = URLDecoder.decode(request.getParameter("fieldArr"), "UTF-8");
				String[] fieldStr = fieldArr.split("<P>");
				for (int i=0; i<fieldStr.length; i++) {
					paramList.add(fieldStr[i]);
				}
				paramMap.put("paramList", paramList);
				paramMap.put("delType", "field");
				CommandResponse commandResponse = tranUtil.doProcess(paramMap, "deleteFormInfo", "workItemService", userInfo);
				if(commandResponse.getFailFlag()||commandResponse.getIsException()) throw new CommandException(commandResponse.getRetMsg());
			}
			
			response.getWriter().print("{success:true,root:[]}");//删除成功
		} catch (CommandException e) {
			e.printStackTrace();
			response.getWriter().print("{success:false,root:[]}");
		}
		return null;
	}
	
	/**
	 * 批量保存字段信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward saveBatchFormField(ActionMapping mapping,	ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		
        try {
        	// wrapBatchFormFieldInfo turns selectFieldList into one FormFieldVO per record; the
        	// saved list comes back under listRes and becomes root.
        	List paramList = wrapBatchFormFieldInfo(request);
        	paramMap.put("formFieldVOList", paramList);
        	List formFieldVOList = (List) tranUtil.doProcess(paramMap, "saveBatchFormField", "workItemService", userInfo).getData().get("listRes");
			JSONArray jsonArray = JSONArray.fromObject(formFieldVOList);
			String formFieldInfo = "{success:true,root:"+jsonArray+"}";
			response.getWriter().print(formFieldInfo);
        
        } catch (CommandException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取表单事件信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getFormEventInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		
		try {
			String entityID = request.getParameter("entityID");
			String formName = request.getParameter("formName");
			// formName is decoded but type is passed as received; wrapFormEventInfo stores that
			// same type parameter as the event ID when saving.
			formName = URLDecoder.decode(formName, "UTF-8");
			String type = request.getParameter("type");
			paramMap.put("entityID", entityID);
			paramMap.put("formName", formName);
			paramMap.put("type", type);
			FormEventVO formEventVO = (FormEventVO) tranUtil.doProcess(paramMap, "getFormEventInfo", "workItemService", userInfo).getData().get("formEventVO");
			JSONArray jsonArray = JSONArray.fromObject(formEventVO);
			String formEventInfo = "{success:true,root:"+jsonArray+"}";
			response.getWriter().print(formEventInfo);
			
		} catch (CommandException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取字段事件信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getFormFieldEventInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		
		try {
			String entityID = request.getParameter("entityID");
			String formName = request.getParameter("formName");
			formName = URLDecoder.decode(formName, "UTF-8");
			String fieldName = request.getParameter("fieldName");
			String type = request.getParameter("type");
			paramMap.put("entityID", entityID);
			paramMap.put("formName", formName);
			// fieldName goes into the map undecoded, while formName is decoded.
			paramMap.put("fieldName", fieldName);
			paramMap.put("type", type);
			FormFieldEventVO formEventVO = (FormFieldEventVO) tranUtil.doProcess(paramMap, "getFormFieldEventInfo", "workItemService", userInfo).getData().get("formEventVO");
			JSONArray jsonArray = JSONArray.fromObject(formEventVO);
			String formEventInfo = "{success:true,root:"+jsonArray+"}";
			response.getWriter().print(formEventInfo);
			
		} catch (CommandException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 保存表单事件信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward saveFormEventInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		
		try {
			FormEventVO formEventVO = wrapFormEventInfo(request); 
			paramMap.put("formEventVO", formEventVO);
			// The service response is not inspected: unless doProcess throws, the reply is success
			// with the submitted event echoed back.
			tranUtil.doProcess(paramMap, "saveFormEventInfo", "workItemService", userInfo);
			JSONArray jsonArray = JSONArray.fromObject(formEventVO);
			String formEventInfo = "{success:true,root:"+jsonArray+"}";
			response.getWriter().print(formEventInfo);
			
		} catch (CommandException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 保存字段事件信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward saveFormFieldEventInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		try {
			FormFieldEventVO formEventVO = wrapFormFieldEventInfo(request);
			paramMap.put("formEventVO", formEventVO);
			CommandResponse commandResponse = tranUtil.doProcess(paramMap, "saveFormFieldEventInfo", "workItemService", userInfo);
			
			// Only a thrown CommandException prevents this bare success reply; the failure and
			// exception flags of the response are not checked.
			response.getWriter().print("{success:true}");
			
		} catch (CommandException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 更新片段序号
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward updateSectionSequence(ActionMapping mapping,	ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		
		try {
			List paramList = new ArrayList();
			// Each "<P>"-separated item is passed on untouched, and reading the sequence values is
			// left to the service. A blank list still reaches the service, as an empty paramList.
			String secParamList = URLDecoder.decode(request.getParameter("secParamList"),"UTF-8");
			if(secParamList!=null && !secParamList.trim().equals("")){
				String [] arr = secParamList.split("<P>");
				if(arr.length>0){
					for(int i = 0;i<arr.length;i++){
						paramList.add(arr[i]);
					}
				}
			}
			paramMap.put("paramList", paramList);
			tranUtil.doProcess(paramMap, "updateSectionSequence", "workItemService", userInfo);
			response.getWriter().print("{success:true,root:[]}");
		} catch (CommandException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 更新字段顺序
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward updateFieldSequence(ActionMapping mapping,	ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		
		try {
			List paramList = new ArrayList();
			// Uses the same secParamList parameter and item format as updateSectionSequence; only
			// the command name differs.
			String secParamList = URLDecoder.decode(request.getParameter("secParamList"),"UTF-8");
			if(secParamList!=null && !secParamList.trim().equals("")){
				String [] arr = secParamList.split("<P>");
				if(arr.length>0){
					for(int i = 0;i<arr.length;i++){
						paramList.add(arr[i]);
					}
				}
			}
			paramMap.put("paramList", paramList);
			tranUtil.doProcess(paramMap, "updateFieldSequence", "workItemService", userInfo);
			response.getWriter().print("{success:true,root:[]}");
		} catch (CommandException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 保存拖动生效的字段
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward saveDragActiveOfField(ActionMapping mapping,	ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		
		try {
			List paramList = new ArrayList();
			//本片段数据
			String fieldParamList = URLDecoder.decode(request.getParameter("fieldParamList"),"UTF-8");
			//其他片段数据
			String fromSecParam = URLDecoder.decode(request.getParameter("fromSecParam"),"UTF-8");
			// isUpdateSecField and the decoded fromSecParam go to the service as received; only
			// the fieldParamList records are rewritten below.
			String isUpdateSecField = request.getParameter("isUpdateSecField");
			if(fieldParamList!=null && !fieldParamList.trim().equals("")){
				String [] arr = fieldParamList.split("<P>");
				if(arr.length>0){
					for(int i = 0;i<arr.length;i++){
						// The fourth comma-separated part is read for every record, so each record
						// needs at least four parts, and five when that part is a or b. Those
						// markers become a_part and b_part, and the record is rebuilt from its
						// first five parts only, so "f1,s1,2,a,1" becomes "f1,s1,2,a_part,1". Any
						// other record is kept whole.
						String [] fieldParam = arr[i].split(",");
						if("a".equals(fieldParam[3])){
							paramList.add(fieldParam[0]+","+fieldParam[1]+","+fieldParam[2]+",a_part,"+fieldParam[4]);
						}else if("b".equals(fieldParam[3])){
							paramList.add(fieldParam[0]+","+fieldParam[1]+","+fieldParam[2]+",b_part,"+fieldParam[4]);
						}else{
							paramList.add(arr[i]);
						}
					}
				}
			}
			
			paramMap.put("paramList", paramList);
			paramMap.put("fromSecParam", fromSecParam);
			paramMap.put("isUpdateSecField", isUpdateSecField);
			CommandResponse commandResponse = tranUtil.doProcess(paramMap, "saveDragActiveOfField", "workItemService", userInfo);
			
			// A null response, a failure flag and an exception flag each become a
			// CommandException. The catch prints the message itself as the reply, so a null
			// response gives an empty body and the flag cases send the service's retMsg text.
			if(commandResponse == null){
				throw new CommandException("");
			}
			if(commandResponse.getFailFlag()){
				throw new CommandException(commandResponse.getRetMsg());
			}
			if(commandResponse.getIsException()){
				throw new CommandException(commandResponse.getRetMsg());
			}
			response.getWriter().print("{success:true,root:[]}");
		} catch (CommandException e) {
			e.printStackTrace();
			response.getWriter().print(e.getMessage());
		}
		return null;
	}
	
	/**
	 * 更新字段占用列数以及展示列数
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward updateHoldColWidth(ActionMapping mapping,	ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		
		try {
			List paramList = new ArrayList();
			List paramList2 = new ArrayList();
			// Two independent lists share the "<P>" format: secParamList fills paramList and
			// secParamList2 fills paramList2, and both go to updateHoldColWidth in a single call.
			String secParamList = URLDecoder.decode(request.getParameter("secParamList"),"UTF-8");
			String secParamList2 = URLDecoder.decode(request.getParameter("secParamList2"),"UTF-8");
			if(secParamList!=null && !secParamList.trim().equals("")){
				String [] arr = secParamList.split("<P>");
				if(arr.length>0){
					for(int i = 0;i<arr.length;i++){
						paramList.add(arr[i]);
					}
				}
			}
			if(secParamList2!=null && !secParamList2.trim().equals("")){
				String [] arr = secParamList2.split("<P>");
				if(arr.length>0){
					for(int i = 0;i<arr.length;i++){
						paramList2.add(arr[i]);
					}
				}
			}
			paramMap.put("paramList", paramList);
			paramMap.put("paramList2", paramList2);
			tranUtil.doProcess(paramMap, "updateHoldColWidth", "workItemService", userInfo);
			response.getWriter().print("{success:true,root:[]}");
		} catch (CommandException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 复制form
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward copyForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		
		try {
			
			String entityID = request.getParameter("entityID");
			String formName = request.getParameter("formName");
			String copyName = request.getParameter("copyName");
			// Both names are decoded before the copy command, while entityID is passed as
			// received.
			formName = URLDecoder.decode(formName, "UTF-8");
			copyName = URLDecoder.decode(copyName, "UTF-8");
			
			paramMap.put("entityID", entityID);
			paramMap.put("formName", formName);
			paramMap.put("copyName", copyName);
			CommandResponse cmdRes = tranUtil.doProcess(paramMap, "copyForm", "workItemService", userInfo);
			
			
			// The service reports a business stop through the errorMsg data entry rather than by
			// exception.
			String errorMsg = (String)cmdRes.getData().get("errorMsg");
					
			String sucInfo = "{success:true,root:[]}";
			
			//中断
			if(errorMsg != null && !errorMsg.equals("")){
				// A non-empty errorMsg replaces the success reply, and its text goes inside the
				// root brackets as is, so errorMsg x gives {error:true,root:[x]}.
				sucInfo = "{error:true,root:["+errorMsg+"]}";
			}
			response.getWriter().print(sucInfo);
					
		} catch (CommandException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public ActionForward checkSectionIsExist(ActionMapping mapping,	ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		
		// The existence checks bypass the service layer. This handler owns the DBManager
		// connection, opens it inside try and closes it in finally, so the close runs on both the
		// success and the error path.
		DBManager dbManager = new DBManager();
		
		try {
			
			String entityID = request.getParameter("entityID");
			String formName = request.getParameter("formName");
			String secName = request.getParameter("secName");
			String compareType = request.getParameter("type");
			formName = URLDecoder.decode(formName, "UTF-8");
			secName = URLDecoder.decode(secName, "UTF-8");
			
			dbManager.newConnection();
			int count = -1;
			
			FormDAO formDAO = new FormDAO();
			
			// The DAO result replaces the initial -1 and is sent back as count.
			count = formDAO.isSectionExist(dbManager, entityID, formName, secName);
			
			String res = "{count:"+count+",success:true}";
			response.getWriter().print(res);
		} catch (Exception e) {
			// Every exception, including a decode failure on a missing parameter, is reported as
			// {msg:...,error:true}; JSONUtils.quote turns the message into a quoted, escaped
			// string literal.
			String res = "{msg:"+JSONUtils.quote(e.getMessage())+",error:true}";
			response.getWriter().print(res);
			e.printStackTrace();
		}finally{
			dbManager.closeConnection();
		}
		return null;
	}
	
	public ActionForward checkSectionFieldIsExist(ActionMapping mapping,	ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		
		DBManager dbManager = new DBManager();
		
		try {
			
			String entityID = request.getParameter("entityID");
			String formName = request.getParameter("formName");
			String secName = request.getParameter("secName");
			String fieldName = request.getParameter("fieldName");
			String compareType = request.getParameter("type");
			formName = URLDecoder.decode(formName, "UTF-8");
			secName = URLDecoder.decode(secName, "UTF-8");
			// All three names are decoded; because Exception is caught below, a missing one yields
			// an error reply rather than escaping.
			fieldName = URLDecoder.decode(fieldName, "UTF-8");
			
			dbManager.newConnection();
			int count = -1;
			
			FormDAO formDAO = new FormDAO();
			
			count = formDAO.isSectionFieldExist(dbManager, entityID, formName, secName, fieldName);
			
			String res = "{count:"+count+",success:true}";
			response.getWriter().print(res);
		} catch (Exception e) {
			// The message is concatenated as is, without the quoting that checkSectionIsExist
			// applies.
			String res = "{msg:"+e.getMessage()+",error:true}";
			response.getWriter().print(res);
			e.printStackTrace();
		}finally{
			dbManager.closeConnection();
		}
		return null;
	}
	
	public ActionForward checkSectionFieldIsExistOfBatch(ActionMapping mapping,	ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		
		DBManager dbManager = new DBManager();
		
		try {
			
			// The batch check uses the same parser as saveBatchFormField, so it checks the same
			// records that a batch save would send.
			List paramList = wrapBatchFormFieldInfo(request);
			
			
			dbManager.newConnection();
			int count = -1;
			
			FormDAO formDAO = new FormDAO();

			
			List rList = new ArrayList();
			int reCount = 0;
			// Every field is checked on the one open connection. Fields with a positive count are
			// tallied and their display names collected, so three records of which two exist give
			// {count:2,success:true,root:["nameA","nameB"]}.
			for(int i=0;i<paramList.size();i++){
				FormFieldVO formFieldVO = (FormFieldVO)paramList.get(i);
			
				count = formDAO.isSectionFieldExist(dbManager, formFieldVO.getEntityID(), formFieldVO.getFormName(),
						formFieldVO.getSecnNme(), formFieldVO.getFieldName());
				if(count > 0){
					reCount++;
					
					rList.add(formFieldVO.getDisplayName());
				}
			}
			
			String res = "{count:"+reCount+",success:true,root:"+JSONArray.fromObject(rList)+"}";
			response.getWriter().print(res);
		} catch (Exception e) {
			String res = "{msg:"+e.getMessage()+",error:true}";
			response.getWriter().print(res);
			e.printStackTrace();
		}finally{
			dbManager.closeConnection();
		}
		return null;
	}
	
	public ActionForward checkFormIsExist(ActionMapping mapping,	ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		
		DBManager dbManager = new DBManager();
		
		try {
			
			String entityID = request.getParameter("entityID");
			String formName = request.getParameter("formName");
			formName = URLDecoder.decode(formName, "UTF-8");
			
			dbManager.newConnection();
			int count = -1;
			
			FormDAO formDAO = new FormDAO();
			
			// count comes from FormDAO.isFormExist for the decoded formName within the given
			// entityID.
			count = formDAO.isFormExist(dbManager, entityID, formName);
			
			String res = "{count:"+count+",success:true}";
			response.getWriter().print(res);
		} catch (Exception e) {
			String res = "{msg:"+e.getMessage()+",error:true}";
			response.getWriter().print(res);
			e.printStackTrace();
		}finally{
			dbManager.closeConnection();
		}
		return null;
	}


	/**
	 * 获取表单事件的开启状态列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getFormEventList(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		try {
			String entityId = request.getParameter("entityID");
			// formName is passed undecoded here, unlike in getFormEventInfo.
			String formName = request.getParameter("formName");
			paramMap.put("entityID", entityId);
			paramMap.put("formName", formName);
			List list = (List) tranUtil.doProcess(paramMap, "getFormEventList", "workItemService", userInfo).getData().get("formEventList");
			String formEventOpenStat = "0"; //表单事件
			String itemEventOpenStat = "0"; //操作事件item event
			// Both states default to "0" and are overwritten by matching VOs: eventID "0" sets the
			// form event state and "1" the item event state. With duplicates the last one in list
			// order wins, and other IDs are ignored.
			for(int i=0;i<list.size();i++){
				FormEventVO vo = (FormEventVO) list.get(i);
				if(vo.getEventID().equals("0"))
					formEventOpenStat = vo.getOpenstat();
				if(vo.getEventID().equals("1"))
					itemEventOpenStat = vo.getOpenstat();
			}
			StringBuffer buff = new StringBuffer();
			// The reply always has exactly these two hand-written entries with single-quoted
			// values, which is why totalProperty is fixed at 2.
			buff.append("{'eventID':'0','openstat':'"+formEventOpenStat+"'},");
			buff.append("{'eventID':'1','openstat':'"+itemEventOpenStat+"'}");
			String formEventArr = "{totalProperty:2,successProperty:true,root:["+buff+"]}";
			response.getWriter().print(formEventArr);
		} catch (CommandException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 获取字段事件的开启状态列表
	* @param mapping
	* @param form
	* @param request
	* @param response
	* @return
	* @throws IOException
	*/
	public ActionForward getFormFieldEventList(ActionMapping mapping,	ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap paramMap = new HashMap();
		try {
			String entityId = request.getParameter("entityID");
			String formName = request.getParameter("formName");
			String fieldName = request.getParameter("fieldName");
			paramMap.put("entityID", entityId);
			paramMap.put("formName", formName);
			paramMap.put("fieldName", fieldName);
			// Items are cast to FormEventVO, so the service must return that type in
			// formFieldEventList. Only eventID "0" is looked for, and the state stays "0" when it
			// is absent.
			List list = (List) tranUtil.doProcess(paramMap, "getFormFieldEventList", "workItemService", userInfo).getData().get("formFieldEventList");
			String formFieldEventOpenStat = "0";
			for(int i=0;i<list.size();i++){
				FormEventVO vo = (FormEventVO) list.get(i);
				if(vo.getEventID().equals("0"))
					formFieldEventOpenStat = vo.getOpenstat();
			}
			StringBuffer buff = new StringBuffer();
			buff.append("{'eventID':'0','openstat':'"+formFieldEventOpenStat+"'}");
			// The reply always holds this single entry, hence totalProperty:1.
			String formEventArr = "{totalProperty:1,successProperty:true,root:["+buff+"]}";
			response.getWriter().print(formEventArr);
		} catch (CommandException e) {
			e.printStackTrace();
		}
		return null;
	}
    

	
	/**
	 * 封装表单信息
	 * @param request
	 * @return formVO
	 * @throws UnsupportedEncodingException 
	 */
	private FormVO wrapFormInfo(HttpServletRequest request) throws UnsupportedEncodingException {
		
		FormVO formVO = new FormVO();
		// Every parameter except sysType is URL-decoded as UTF-8; a missing one makes URLDecoder
		// throw NullPointerException, which saveFormInfo does not catch.
		formVO.setDescription(URLDecoder.decode(request.getParameter("description"), "UTF-8"));
		formVO.setDisplayName(URLDecoder.decode(request.getParameter("displayName"), "UTF-8"));
		formVO.setEntityID(URLDecoder.decode(request.getParameter("entityID"), "UTF-8"));
		formVO.setFormName(URLDecoder.decode(request.getParameter("formName"), "UTF-8"));
		formVO.setFormOldName(URLDecoder.decode(request.getParameter("formOldName"), "UTF-8"));
		formVO.setSysType(request.getParameter("sysType"));
		return formVO;
	}
	
	/**
	 * 封装表单事件信息
	 * @param request
	 * @return vo
	 * @throws UnsupportedEncodingException 
	 */
	private FormEventVO wrapFormEventInfo(HttpServletRequest request) throws UnsupportedEncodingException {
		FormEventVO vo = new FormEventVO();
		vo.setEntityID(request.getParameter("entityID"));
		vo.setFormName(URLDecoder.decode(request.getParameter("formName"), "UTF-8"));
		vo.setEventInfo(URLDecoder.decode(request.getParameter("eventInfo"), "UTF-8"));
		vo.setOpenstat(request.getParameter("openstat"));
		// The client's type parameter becomes the event ID, the same value getFormEventInfo sends
		// as type when loading.
		vo.setEventID(request.getParameter("type"));
		return vo;
	}
	
	/**
	 * 封装字段事件信息
	 * @param request
	 * @return vo
	 * @throws UnsupportedEncodingException 
	 */
	private FormFieldEventVO wrapFormFieldEventInfo(HttpServletRequest request) throws UnsupportedEncodingException {
		FormFieldEventVO vo = new FormFieldEventVO();
		vo.setEntityID(request.getParameter("entityID"));
		vo.setFormName(URLDecoder.decode(request.getParameter("formName"), "UTF-8"));
		// fieldName is stored undecoded, while formName and eventInfo are decoded.
		vo.setFieldName(request.getParameter("fieldName"));
		vo.setEventInfo(URLDecoder.decode(request.getParameter("eventInfo"), "UTF-8"));
		vo.setOpenstat(request.getParameter("openstat"));
		vo.setEventID(request.getParameter("type"));
		return vo;
	}
	
	/**
	 * 封装表单片段信息
	 * @param request
	 * @return formSectionVO
	 * @throws UnsupportedEncodingException 
	 */
	private FormSectionVO wrapSectionInfo(HttpServletRequest request) throws UnsupportedEncodingException {
		
		FormSectionVO formSectionVO = new FormSectionVO();
		// Every one of these eleven parameters is decoded, so each must be present or decode
		// throws before the VO is returned.
		formSectionVO.setDescription(URLDecoder.decode(request.getParameter("description"), "UTF-8"));
		formSectionVO.setDisplayName(URLDecoder.decode(request.getParameter("displayName"), "UTF-8"));
		formSectionVO.setEntityID(URLDecoder.decode(request.getParameter("entityID"), "UTF-8"));
		formSectionVO.setFormName(URLDecoder.decode(request.getParameter("formName"), "UTF-8"));
		formSectionVO.setSecnNme(URLDecoder.decode(request.getParameter("secName"), "UTF-8"));
		formSectionVO.setSecnOldNme(URLDecoder.decode(request.getParameter("secOldName"), "UTF-8"));
		formSectionVO.setWrapable(URLDecoder.decode(request.getParameter("wrapable"), "UTF-8"));//片段能否换行
		formSectionVO.setViewable(URLDecoder.decode(request.getParameter("viewable"), "UTF-8"));//片段收缩隐藏
		formSectionVO.setDefaultwrap(URLDecoder.decode(request.getParameter("defaultwrap"), "UTF-8"));//片段展开隐藏
		formSectionVO.setSysType(URLDecoder.decode(request.getParameter("sysType"), "UTF-8"));//系统创建类型
		formSectionVO.setSequencekey(URLDecoder.decode(request.getParameter("sequencekey"), "UTF-8"));//序列值
		return formSectionVO;
	}
	/**
	 * 封装表单字段信息
	 * @param request
	 * @return formFieldVO
	 * @throws UnsupportedEncodingException 
	 */
	private FormFieldVO wrapFormFieldInfo(HttpServletRequest request) throws UnsupportedEncodingException  {
		FormFieldVO formFieldVO = new FormFieldVO();
		// All parameters are decoded, so a missing one makes URLDecoder throw before any VO
		// reaches the service.
		formFieldVO.setDescription(URLDecoder.decode(request.getParameter("description"), "UTF-8"));
		formFieldVO.setDisplayName(URLDecoder.decode(request.getParameter("displayName"), "UTF-8"));
		formFieldVO.setEntityID(URLDecoder.decode(request.getParameter("entityID"), "UTF-8"));
		formFieldVO.setFieldName(URLDecoder.decode(request.getParameter("fieldName"), "UTF-8"));
		formFieldVO.setFieldOldName(URLDecoder.decode(request.getParameter("fieldOldName"), "UTF-8"));//修改改字段用的
		formFieldVO.setFormName(URLDecoder.decode(request.getParameter("formName"), "UTF-8"));
		formFieldVO.setSecnNme(URLDecoder.decode(request.getParameter("secName"), "UTF-8"));
		formFieldVO.setSecOldName(URLDecoder.decode(request.getParameter("secOldName"), "UTF-8"));//修改改字段用的
		formFieldVO.setLableName(URLDecoder.decode(request.getParameter("lableName"), "UTF-8"));
		formFieldVO.setInputType(URLDecoder.decode(request.getParameter("inputType"), "UTF-8"));
		formFieldVO.setHoldColNum(URLDecoder.decode(request.getParameter("holdColNum"), "UTF-8"));
		formFieldVO.setInputType(URLDecoder.decode(request.getParameter("inputType"), "UTF-8"));
		formFieldVO.setSequencekey(URLDecoder.decode(request.getParameter("sequencekey"), "UTF-8"));//序列值
		return formFieldVO;
	}

	/**
	 * 封装批量创建的表单字段信息
	 * @param request
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private List wrapBatchFormFieldInfo(HttpServletRequest request) throws UnsupportedEncodingException {
		
		List selectedList = new ArrayList();
		// The whole list is decoded once before splitting, so an encoded comma inside a value
		// becomes a separator after this decode.
		String selectFieldList = URLDecoder.decode(request.getParameter("selectFieldList"),"UTF-8");
		if(null != selectFieldList){
			// Records here are split on the lowercase marker "<p>", unlike the uppercase "<P>"
			// used by the other list parameters in this class.
			String [] arr = selectFieldList.split("<p>");
			for(int i = 0;i<arr.length;i++){
				FormFieldVO formFieldVO = new FormFieldVO();
				
				// Each record needs at least five comma-separated parts: field name, display name,
				// input flag, old field name and sequence key. For example,
				// "code,Code,0,NULL,NULL" gives fieldName code, display and label name Code, and
				// inputType "2"; any flag other than "0" gives "1". The literal text NULL becomes
				// empty, so the old name and the sequence key are empty.
				String [] attr = arr[i].split(",");
				// entityID, formName, secName and holdColNum are shared by all records and decoded
				// again for each one.
				formFieldVO.setEntityID(URLDecoder.decode(request.getParameter("entityID"), "UTF-8"));
				formFieldVO.setFormName(URLDecoder.decode(request.getParameter("formName"), "UTF-8"));
				
				formFieldVO.setFieldName(attr[0]);
				formFieldVO.setDisplayName(null == attr[1]?"":attr[1]);
				formFieldVO.setInputType(attr[2].equals("0")?"2":"1");
				formFieldVO.setFieldOldName("NULL".equals(attr[3])?"":attr[3]);
				formFieldVO.setSequencekey("NULL".equals(attr[4])?"":attr[4]);
				formFieldVO.setLableName(attr[1]);
				formFieldVO.setDescription("");
				formFieldVO.setSecnNme(URLDecoder.decode(request.getParameter("secName"), "UTF-8"));
				formFieldVO.setHoldColNum(URLDecoder.decode(request.getParameter("holdColNum"), "UTF-8"));
				selectedList.add(formFieldVO);
			}
		}
		return selectedList;
	}
}
