/*
 * Struts dispatch action behind the report management screens: each public action method reads
 * request parameters, packs them into a map and sends it, under an operation name, to the
 * "rptMgrService" service together with the session's userInfo. Page methods copy the service's
 * response data into request attributes and forward to a named view. When anything throws, they
 * set errorMessage and still forward to that view. Ajax methods instead write a JavaScript object
 * literal straight to the response writer, and a failure becomes a success:false or _errMessage
 * reply rather than a thrown exception. The static helpers at the end turn report and role value
 * objects into those literals, escaping text so it fits inside single-quoted strings.
 */
package com.galnevia.web.action.system.report;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.process.system.report.vo.ReportVO;
import com.galnevia.report.ReportAuthRoleVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.system.report.tool.JsonTool;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

/**
 * Struts picks the method by name from the request parameter set in the action mapping, so each
 * public method with this signature is an entry point, and renaming one changes what the pages
 * must call; handlers that return null leave the response as written, with no view rendered.
 */
public class RptMgrAction extends DispatchAction{
	
	
	/**
	 * Shared across all requests; exception messages go through it before being embedded in a
	 * single-quoted msg value of an Ajax reply.
	 */
	public static CommonUtils.SpecialReplacer replacer = new CommonUtils.SpecialReplacer();
	static{
		// Line breaks map to spaces so a message stays on one line of the reply, and the two ASCII
		// quote characters map to typographic ones so they cannot close the quoted msg value
		// early.
		replacer.getSpecialMap().put("\r", " ");
		replacer.getSpecialMap().put("\n", " ");
		replacer.getSpecialMap().put("'", "‘");
		replacer.getSpecialMap().put("\"", "“");
	}
	
	/**
	 * 系统设置->自定义报表设置界面
	 */
	public ActionForward listToolbar(ActionMapping mapping,ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
		CommandResponse commandResponse=null;
    	String toForward="listToolbar";
    	try{

			UserInfo userInfo =
	            (UserInfo) request.getSession().getAttribute("userInfo");
			// The request map stays empty, so only the operation name and userInfo reach the
			// service; the response is not read and the toolbar view is returned unless an
			// exception escapes.
			Map reqMap = new HashMap();
			
//			组装请求的对象信息
			String serviceName = "listToolbar";
			
			commandResponse =ServiceUtils.processService(reqMap, serviceName,
					                                     "rptMgrService", userInfo);
			
    	}catch (Exception ex) {
//			 处理异常信息
			ex.printStackTrace();
			// On failure the same view is still returned, with the exception message in
			// errorMessage.
			request.setAttribute("errorMessage", ex.getMessage());
		}
		return mapping.findForward(toForward);    
	}
	
	/**
	 * 系统设置->自定义报表设置界面
	 */
	public ActionForward listPage(ActionMapping mapping,ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
		CommandResponse commandResponse=null;
    	String toForward="list";
    	try{

			UserInfo userInfo =
	            (UserInfo) request.getSession().getAttribute("userInfo");
			Map reqMap = new HashMap();
			
//			组装请求的对象信息
			String serviceName = "listPage";
			
			commandResponse =ServiceUtils.processService(reqMap, serviceName,
					                                     "rptMgrService", userInfo);
			
			// Both values go to the list view as they come; if the service omits a key, the
			// attribute is set to null, which removes it from the request.
			Map respMap = commandResponse.getData();
 
			List filterList = (List)respMap.get("filterList");
			String lastFilterId = (String)respMap.get("lastFilterId");
			
			request.setAttribute("filterList", filterList);
			request.setAttribute("lastFilterId", lastFilterId);
			
    	}catch (Exception ex) {
//			 处理异常信息
			ex.printStackTrace();
			request.setAttribute("errorMessage", ex.getMessage());
		}
		return mapping.findForward(toForward);    
	}
	
	/**
	 * 获得自定义报表数据
	 */
	public ActionForward list(ActionMapping mapping,ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
		CommandResponse commandResponse=null;
		PrintWriter pw = null;
		StringBuffer json = new StringBuffer();
    	try{
    		pw = response.getWriter();
    		
			UserInfo userInfo =
	            (UserInfo) request.getSession().getAttribute("userInfo");
			Map reqMap = new HashMap();
//			 获取请求中的数据
			int filterId = RequestUtils.getIntParameter(request, "filterId", -1);
			
			reqMap.put("filterId", new Integer(filterId));
			
//			组装请求的对象信息
			String serviceName = "list";
			
			commandResponse =ServiceUtils.processService(reqMap, serviceName,
					                                     "rptMgrService", userInfo);
			
			Map respMap = commandResponse.getData();
 
			// totalProperty counts only the top-level entries of rptList, while root flattens each
			// entry's children into the same array. For example, 2 groups with 3 children each
			// give totalProperty 2 but 8 rows in root, because listToJson gets true for both flags
			// and so writes every entry and every child.
			List rptList = (List)respMap.get("rptList");
			
			json.append("{totalProperty:" + rptList.size() + ", successProperty:true");
			json.append(", root:" + listToJson(rptList, true, true));
			json.append("}");
			
			
			// The literal is written only once it is fully built; if any earlier step throws, the
			// catch prints a reply that still says successProperty:true and holds one row carrying
			// _errMessage, with a null message written as the text null after escaping.
			pw.print(json);
    	}catch (Exception ex) {
//			 处理异常信息
    		pw.print("{totalProperty:0, successProperty:true, root:[{_errMessage:'" + escapeJsString(String.valueOf(ex.getMessage())) + "'}]}");
			ex.printStackTrace();
		}
		return null;    
	}
	
	
	/**
	 * 报表注册页面
	 */
	public ActionForward registPage(ActionMapping mapping,ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
		CommandResponse commandResponse=null;
    	String toForward="regInfoEdit";
    	try{

			UserInfo userInfo =
	            (UserInfo) request.getSession().getAttribute("userInfo");
			
			// 获取请求中的数据
			int reportId = RequestUtils.getIntParameter(request, "reportId", 0);
			// Both ids default to 0 when missing; only reportId is sent to the editPage operation,
			// while groupId goes straight to the view.
			int groupId = RequestUtils.getIntParameter(request, "groupId", 0);
			
			Map reqMap = new HashMap();
			reqMap.put("id", new Integer(reportId));
			
//			组装请求的对象信息
			String serviceName = "editPage";
			
			commandResponse =ServiceUtils.processService(reqMap, serviceName,
					                                     "rptMgrService", userInfo);
			
			Map respMap = commandResponse.getData();
			
			// editPage answers with the report in vo, the group list and an int[] of role ids;
			// groupEditPage calls the same operation but reads only vo.
			ReportVO vo = (ReportVO)respMap.get("vo");
			List groups = (List)respMap.get("groups");
			int[] roleIdArr = (int[])respMap.get("roleIdArr");
			
			request.setAttribute("vo", vo);
			request.setAttribute("groups", groups);
			request.setAttribute("groupId", groupId);
			request.setAttribute("roleIdArr", roleIdArr);
			
    	}catch (Exception ex) {
//			 处理异常信息
			ex.printStackTrace();
			request.setAttribute("errorMessage", ex.getMessage());
		}
		return mapping.findForward(toForward);    
	}
	
	public ActionForward toCopyCustomRpt(ActionMapping mapping,ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
		CommandResponse commandResponse=null;
    	String toForward="toCopyCustomRpt";
    	try{

			UserInfo userInfo =
	            (UserInfo) request.getSession().getAttribute("userInfo");
			
			// 获取请求中的数据
			int rptId = RequestUtils.getIntParameter(request, "rptID", 0);
			// This handler reads rptID with a capital ID, and 0 stands for a missing or
			// non-numeric value; the id is echoed back as a string attribute.
			request.setAttribute("rptID", rptId+"");
			
			Map reqMap = new HashMap();
			reqMap.put("id", new Integer(rptId));
			
//			组装请求的对象信息
			String serviceName = "toCopyCustomRpt";
			
			commandResponse =ServiceUtils.processService(reqMap, serviceName,
					                                     "rptMgrService", userInfo);
			
			Map respMap = commandResponse.getData();
			
			// The service answers with the source report and a second ReportVO, and both reach the
			// view under the same keys they came with.
			ReportVO oldvo = (ReportVO)respMap.get("oldReportVO");
			ReportVO newvo = (ReportVO)respMap.get("newReportVO");
			
			request.setAttribute("oldReportVO", oldvo);
			request.setAttribute("newReportVO", newvo);
			
    	}catch (Exception ex) {
//			 处理异常信息
			ex.printStackTrace();
			request.setAttribute("errorMessage", ex.getMessage());
		}
		return mapping.findForward(toForward);    
	}
	
	
	/**
	 * 新建自定义报表页面
	 */
	public ActionForward toNewCustomRptPage(ActionMapping mapping,ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
		CommandResponse commandResponse=null;
    	String toForward="newCustomRpt";
    	try{

			UserInfo userInfo =
	            (UserInfo) request.getSession().getAttribute("userInfo");
			
			// 获取请求中的数据
			int reportId = RequestUtils.getIntParameter(request, "reportId", 0);
			int groupId = RequestUtils.getIntParameter(request, "groupId", 0);
			// fromType has no default, so it is null when absent; it is not sent to the service
			// and is only passed to the view.
			String fromType = RequestUtils.getStringParameter(request, "fromType");
			
			Map reqMap = new HashMap();
			reqMap.put("id", new Integer(reportId));
			
//			组装请求的对象信息
			String serviceName = "toNewCustomRptPage";
			
			commandResponse =ServiceUtils.processService(reqMap, serviceName,
					                                     "rptMgrService", userInfo);
			
			Map respMap = commandResponse.getData();
			
			ReportVO vo = (ReportVO)respMap.get("vo");
			List groups = (List)respMap.get("groups");
			// The two entity lists feed the page's two entity selects; saveCustomRpt later reads
			// the chosen entity from selectAll or selectProject depending on typeId.
			List entityListAll = (List)respMap.get("entityListAll");
			List entityListForProject = (List)respMap.get("entityListForProject");
			int[] roleIdArr = (int[])respMap.get("roleIdArr");
			
			request.setAttribute("vo", vo);
			request.setAttribute("groups", groups);
			request.setAttribute("groupId", groupId);
			request.setAttribute("roleIdArr", roleIdArr);
			request.setAttribute("entityListAll", entityListAll);
			request.setAttribute("entityListForProject", entityListForProject);
			request.setAttribute("fromType", fromType);
			
    	}catch (Exception ex) {
//			 处理异常信息
			ex.printStackTrace();
			request.setAttribute("errorMessage", ex.getMessage());
		}
		return mapping.findForward(toForward);    
	}
	
	/**
	 * 保存编辑信息或新增信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveNewCustomRptAccess(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();       
		TranUtil tranUtil=new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		
		String json= "";
		try{
			// The encoding must be set before the first getParameter call, or the container may
			// already have decoded the form with another charset and non-ASCII values arrive
			// garbled; a failure here is only logged.
			request.setCharacterEncoding("utf-8");
		}catch(UnsupportedEncodingException e1){
			e1.printStackTrace();
		}
		try{
		List rptRoleList = new ArrayList();
		// length is the number of rows posted under bracketed names such as dataList[0][roleID]
		// and dataList[0][reportId]. For example, length=2 reads indices 0 and 1 into two maps,
		// each holding the two values as strings.
		String length = request.getParameter("length");
		String reportId = request.getParameter("reportId");
		
		// A missing or blank length sends an empty dataList; a non-numeric one makes parseInt
		// throw, which the catch turns into a success:false reply.
		if(length!=null&&length.trim().length()!=0)
		{
		for(int index = 0;index < Integer.parseInt(length);index++)
		{
			Map rptRoleMap = new HashMap();
	
			String roleId = request.getParameter("dataList["+index+"][roleID]");
			// Each row keeps the report id it was posted with, next to the top-level reportId that
			// is sent separately in rMap.
			String reportId1 = request.getParameter("dataList["+index+"][reportId]");
	
			rptRoleMap.put("reportId", reportId1);
			rptRoleMap.put("roleID", roleId);
	
			rptRoleList.add(rptRoleMap);
		}
		}
		Map rMap=new HashMap();
		rMap.put("dataList", rptRoleList);
		rMap.put("reportId", reportId);
		
		CommandResponse commandResponse=null;
		//组装请求的对象信息
		String serviceName="saveNewCustomRptAccess";
        // Unlike the other handlers, this one calls TranUtil.doProcess and checks the response
        // itself. A null response, a fail flag or an exception flag each become an Exception whose
        // message ends up in the error reply.
        commandResponse=tranUtil.doProcess(rMap, serviceName,"rptMgrService",userInfo);
        if(commandResponse==null)
            throw new Exception("没有完成调用!");
        if(commandResponse.getFailFlag())
            throw new Exception("调用错误!"+commandResponse.getRetMsg());
        if(commandResponse.getIsException())
            throw new Exception("调用错误!"+commandResponse.getRetMsg());
 
        Map respMap=(Map)commandResponse.getData();
		
		// Keys and values are single-quoted, so the reply is a JavaScript literal rather than
		// strict JSON, like the other replies written here.
		json= "{'success':true}";
		
	}catch(Exception e)
	{
		// Only CR and LF are stripped from the message, which keeps the reply on one line.
		json= "{'success':false,'errMessage':'错误信息:"+String.valueOf(e.getMessage()).replaceAll("\n", "").replaceAll("\r", "")+"'}";
	}
	try {
		// The writer is closed after this single write, so nothing further can be added to the
		// response.
		response.getWriter().write(json);
		response.getWriter().close();
	} catch (IOException e) {
		e.printStackTrace();
	}
		return mapping.findForward("");
		
	}
	
	
	//根据报表id和报表类型获取角色列表，和报表可见角色列表
	public ActionForward toNewCustomRptAccess(ActionMapping mapping,ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		CommandResponse commandResponse=null;
		PrintWriter pw = null;
		StringBuffer json = new StringBuffer();
    	try{
    		
    		// Both values are raw strings, null when absent; reportId is sent to the service under
    		// the key rptid.
    		String reportId = RequestUtils.getStringParameter(request, "reportId");
    		String type = RequestUtils.getStringParameter(request, "type");
		
    		pw = response.getWriter();
    		
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
			Map reqMap = new HashMap();
//			 获取请求中的数据
			reqMap.put("rptid", reportId);
			reqMap.put("type", type);
			
//			组装请求的对象信息
			String serviceName = "toNewCustomRptAccess";
			
			commandResponse =ServiceUtils.processService(reqMap, serviceName,
					                                     "rptMgrService", userInfo);
			
			Map respMap = commandResponse.getData();
 
			List roleList = (List)respMap.get("roleList");  //所有角色列表
			List roleAccessList = (List)respMap.get("roleAccessList");  //已经可见到角色列表
			
			// totalProperty is the size of the full role list. roleAccessList is compared in
			// voToJson2 against each role id's string form, so its ids must be strings for ischeck
			// to come out true.
			json.append("{totalProperty:" + roleList.size() + ", successProperty:true");
			json.append(", root:" + listToJson2(roleList, roleAccessList, true, true));
			json.append("}");
			
			// On any earlier failure, nothing from json is written; the catch prints a
			// successProperty:true reply with a single _errMessage row instead.
			pw.print(json);
    	}catch (Exception ex) {
//			 处理异常信息
    		pw.print("{totalProperty:0, successProperty:true, root:[{_errMessage:'" + escapeJsString(String.valueOf(ex.getMessage())) + "'}]}");
			ex.printStackTrace();
		}
		return null;    
	}
	
	
	/**
	 * 另存为自定义报表
	 */
	public ActionForward saveCopyCustomRpt(ActionMapping mapping,ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
    	PrintWriter pw = null;
		   	try{
    			// The request is wrapped and given the UTF-8 charset before any parameter is read,
    			// so every read below goes through the wrapper.
    			request =new DecorderRequest(request);    
	        	((DecorderRequest)request).setCharSet("UTF-8");
	    		//获取当前操作用户的信息，设置业务过程请求关联用户context
	            pw = response.getWriter();
	            UserInfo userInfo =
	                (UserInfo) request.getSession().getAttribute("userInfo");
	            
	            //中间层数据填装对象
	            ReportVO rptNewVO = new ReportVO();
	            // 获取请求中的数据
	            //原来的rptId
				String rptId = RequestUtils.getStringParameter(request, "rptId");
				// rptId, the report being copied, stays a string. name, id and code are null when
				// absent, and description defaults to an empty string.
				String name = RequestUtils.getStringParameter(request, "name");
				String rid = RequestUtils.getStringParameter(request, "id");
				String code = RequestUtils.getStringParameter(request, "code");
	            String description = RequestUtils.getStringParameter(request, "description","");
	            rptNewVO.setName(name);
	            rptNewVO.setId(rid);
	            rptNewVO.setCode(code);
	            rptNewVO.setDescription(description);
	            //组装请求的对象信息
	            Map reqMap = new HashMap();
	            
	            // The new object carries only the four fields read above, and the source report id
	            // goes in separately under rptId.
	            reqMap.put("vo", rptNewVO);  //另存为的对象
	            reqMap.put("rptId", rptId);  //原来的报表id
	
	            String serviceName = "saveCopyCustomRpt";
	            CommandResponse commandResponse =ServiceUtils.processService(reqMap, serviceName,
	                                                                         "rptMgrService", userInfo);
	
	            String msg = "";
	           
	            // The service response is not inspected; reaching this line means processService
	            // returned without throwing, and that alone counts as success.
	            pw.print("{success:true, msg:'"+msg+"'}");
	        }catch (Exception ex) {
	            // 处理异常信息
	            ex.printStackTrace();
	            // The message passes through the shared replacer first, so the line breaks and
	            // ASCII quotes registered in the static block are substituted before it is
	            // embedded.
	            pw.print("{success:false, msg:'错误信息："+replacer.replace(ex.getMessage())+"'}");
	        }
		return null;    
	}
	

	/**
	 * 保存自定义报表信息
	 */
	public ActionForward saveCustomRpt(ActionMapping mapping,ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
    	PrintWriter pw = null;
		   	try{
    			request =new DecorderRequest(request);    
	        	((DecorderRequest)request).setCharSet("UTF-8");
	    		//获取当前操作用户的信息，设置业务过程请求关联用户context
	            pw = response.getWriter();
	            UserInfo userInfo =
	                (UserInfo) request.getSession().getAttribute("userInfo");
	            
	            //中间层数据填装对象
	            ReportVO vo = new ReportVO();
	            // 获取请求中的数据
				int rptId = RequestUtils.getIntParameter(request, "rptId", 0);
				// rptId defaults to 0 when absent, and description to an empty string; the other
				// numeric fields are read without a default.
				String name = RequestUtils.getStringParameter(request, "name");
				String rid = RequestUtils.getStringParameter(request, "id");
				String code = RequestUtils.getStringParameter(request, "code");
				int styleTypeId = RequestUtils.getIntParameter(request, "styleTypeId");
				int typeId = RequestUtils.getIntParameter(request, "typeId");
				int statusId = RequestUtils.getIntParameter(request, "statusId");
				int groupId = RequestUtils.getIntParameter(request, "groupId");
				int dataTypeId = RequestUtils.getIntParameter(request, "dataTypeId");
	            String description = RequestUtils.getStringParameter(request, "description","");   
	            
	            int entityId = 0;  //实体Id
	            // typeId chooses which select supplied the entity: 1 takes selectAll, and any
	            // other value takes selectProject. For example, typeId=2 with selectProject=15
	            // stores data object 15.
	            if(typeId==1)
				{
					entityId = RequestUtils.getIntParameter(request, "selectAll");  //下拉框选中实体
				}else
				{
					entityId = RequestUtils.getIntParameter(request, "selectProject"); //下拉框选中实体
				}
	            
	    		// Role ids arrive under the bracketed name roleArr[], with each value read as an
	    		// int.
	    		int[] roleArr = RequestUtils.getIntParameters(request, "roleArr[]");    		
	            
	            vo.setRptid(new Integer(rptId));
	            vo.setName(name);
	            vo.setId(rid);
	            vo.setCode(code);
	            // Lookup fields are sent as ParaInfo holding only the id as a string and a null
	            // name; for example, statusId 1 becomes ParaInfo("1", null).
	            vo.setStyleType(new ParaInfo(String.valueOf(styleTypeId), null));
	            vo.setType(new ParaInfo(String.valueOf(typeId),null));
	            vo.setStatus(new ParaInfo(String.valueOf(statusId),null));
	            // The group is a bare ReportVO carrying just its id in rptid, the same field
	            // voToJson reads back through getGroup().getRptid() as a report's parent.
	            ReportVO groupVO = new ReportVO();
	            groupVO.setRptid(groupId);
	            vo.setGroup(groupVO);
	            vo.setDataType(new ParaInfo(String.valueOf(dataTypeId),null));
	            vo.setDataObject(new ParaInfo(String.valueOf(entityId),null));
	            vo.setDescription(description);
	            
	            //组装请求的对象信息
	            Map reqMap = new HashMap();
	            reqMap.put("vo", vo);
	            reqMap.put("roleArr", roleArr);
	
	            String serviceName = "saveCustomRpt";
	            CommandResponse commandResponse =ServiceUtils.processService(reqMap, serviceName,
	                                                                         "rptMgrService", userInfo);
	
	            String msg = "";
	           
	            pw.print("{success:true, msg:'"+msg+"'}");
	        }catch (Exception ex) {
	            // 处理异常信息
	            ex.printStackTrace();
	            pw.print("{success:false, msg:'错误信息："+replacer.replace(ex.getMessage())+"'}");
	        }
		return null;    
	}
	
	
	/**
	 * 报表注册
	 */
	public ActionForward regist(ActionMapping mapping,ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
    	PrintWriter pw = null;
		   	try{
    			request =new DecorderRequest(request);    
	        	((DecorderRequest)request).setCharSet("UTF-8");
	    		//获取当前操作用户的信息，设置业务过程请求关联用户context
	            pw = response.getWriter();
	            UserInfo userInfo =
	                (UserInfo) request.getSession().getAttribute("userInfo");
	            
	            //中间层数据填装对象
	            ReportVO vo = new ReportVO();
	            // 获取请求中的数据
				int rptId = RequestUtils.getIntParameter(request, "rptId", 0);
				String name = RequestUtils.getStringParameter(request, "name");
				String rid = RequestUtils.getStringParameter(request, "id");
				String code = RequestUtils.getStringParameter(request, "code");
				int styleTypeId = RequestUtils.getIntParameter(request, "styleTypeId");
				int typeId = RequestUtils.getIntParameter(request, "typeId");
				int statusId = RequestUtils.getIntParameter(request, "statusId");
				int groupId = RequestUtils.getIntParameter(request, "groupId");
				int dataTypeId = RequestUtils.getIntParameter(request, "dataTypeId");
	            String description = RequestUtils.getStringParameter(request, "description","");   
	            // Registration takes a url and sets no data object, where saveCustomRpt does the
	            // reverse; everything else is built the same way.
	            String url = RequestUtils.getStringParameter(request, "url");
	            
	    		int[] roleArr = RequestUtils.getIntParameters(request, "roleArr[]");    		
	            
	            vo.setRptid(new Integer(rptId));
	            vo.setName(name);
	            vo.setId(rid);
	            vo.setCode(code);
	            vo.setStyleType(new ParaInfo(String.valueOf(styleTypeId), null));
	            vo.setType(new ParaInfo(String.valueOf(typeId),null));
	            vo.setStatus(new ParaInfo(String.valueOf(statusId),null));
	            ReportVO groupVO = new ReportVO();
	            groupVO.setRptid(groupId);
	            vo.setGroup(groupVO);
	            vo.setDataType(new ParaInfo(String.valueOf(dataTypeId),null));
	            vo.setDescription(description);
	            vo.setUrl(url);
	            
	            //组装请求的对象信息
	            Map reqMap = new HashMap();
	            reqMap.put("vo", vo);
	            reqMap.put("roleArr", roleArr);
	
	            String serviceName = "regist";
	            CommandResponse commandResponse =ServiceUtils.processService(reqMap, serviceName,
	                                                                         "rptMgrService", userInfo);
	
	            String msg = "";
	           
	            pw.print("{success:true, msg:'"+msg+"'}");
	        }catch (Exception ex) {
	            // 处理异常信息
	            ex.printStackTrace();
	            pw.print("{success:false, msg:'错误信息："+replacer.replace(ex.getMessage())+"'}");
	        }
		return null;    
	}
	
	
	/**
	 * 报表分组编辑页面
	 */
	public ActionForward groupEditPage(ActionMapping mapping,ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
		CommandResponse commandResponse=null;
    	String toForward="groupEdit";
    	try{

			UserInfo userInfo =
	            (UserInfo) request.getSession().getAttribute("userInfo");
			
			// 获取请求中的数据
			int id = RequestUtils.getIntParameter(request, "id", 0);
			
			// id defaults to 0 when missing, and only vo is read from the editPage reply.
			Map reqMap = new HashMap();
			reqMap.put("id", new Integer(id));
			
//			组装请求的对象信息
			String serviceName = "editPage";
			
			commandResponse =ServiceUtils.processService(reqMap, serviceName,
					                                     "rptMgrService", userInfo);
			
			Map respMap = commandResponse.getData();
			
			ReportVO vo = (ReportVO)respMap.get("vo");
			
			request.setAttribute("vo", vo);
			
    	}catch (Exception ex) {
//			 处理异常信息
			ex.printStackTrace();
			request.setAttribute("errorMessage", ex.getMessage());
		}
		return mapping.findForward(toForward);    
	}
	
	/**
	 * 保存报表分组
	 */
	public ActionForward saveGroup(ActionMapping mapping,ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
    	PrintWriter pw = null;
		   	try{
    			request =new DecorderRequest(request);    
	        	((DecorderRequest)request).setCharSet("UTF-8");
	    		//获取当前操作用户的信息，设置业务过程请求关联用户context
	            pw = response.getWriter();
	            UserInfo userInfo =
	                (UserInfo) request.getSession().getAttribute("userInfo");
	            
	            //中间层数据填装对象
	            ReportVO vo = new ReportVO();
	            // 获取请求中的数据
				int id = RequestUtils.getIntParameter(request, "id", 0);
				String groupName = RequestUtils.getStringParameter(request, "groupName");
				
	            // An id of 0 (missing or non-numeric) leaves rptid unset on the new object, while
	            // any other id is placed in rptid; a missing groupName stays null.
	            if(id!=0) {
	            	vo.setRptid(id);
	            }
	            vo.setName(groupName);
	            // This boolean setGroup flags the object as a group, which voToJson reads through
	            // isGroup to blank out the report-only fields.
	            vo.setGroup(true);
	            //组装请求的对象信息
	            Map reqMap = new HashMap();
	            reqMap.put("vo", vo);
	
	            String serviceName = "saveGroup";
	            CommandResponse commandResponse =ServiceUtils.processService(reqMap, serviceName,
	                                                                         "rptMgrService", userInfo);
	            Map respMap = (Map) commandResponse.getData();
	
	            pw.print("{success:true, msg:''}");
	        }catch (Exception ex) {
	            // 处理异常信息
	            ex.printStackTrace();
	            pw.print("{success:false, msg:'错误信息："+replacer.replace(ex.getMessage())+"'}");
	        }
		return null;    
	}
	
	/**
	 * 删除报表分组
	 */
	public ActionForward delete(ActionMapping mapping,ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
    	PrintWriter pw = null;
		   	try{
	    		//获取当前操作用户的信息，设置业务过程请求关联用户context
	            pw = response.getWriter();
	            UserInfo userInfo =
	                (UserInfo) request.getSession().getAttribute("userInfo");
	            
	            // 获取请求中的数据
				int reportId = RequestUtils.getIntParameter(request, "reportId", 0);
				// Both ids default to 0 and are sent together as Integers, and success is reported
				// whenever the service call returns without throwing.
				int groupId = RequestUtils.getIntParameter(request, "groupId", 0);
				
	            //组装请求的对象信息
	            Map reqMap = new HashMap();
	            reqMap.put("reportId", new Integer(reportId));
	            reqMap.put("groupId", new Integer(groupId));
	
	            String serviceName = "delete";
	            ServiceUtils.processService(reqMap, serviceName,
	                                        "rptMgrService", userInfo);
	
	            pw.print("{success:true, msg:''}");
	        }catch (Exception ex) {
	            // 处理异常信息
	            ex.printStackTrace();
	            pw.print("{success:false, msg:'错误信息："+replacer.replace(ex.getMessage())+"'}");
	        }
		return null;    
	}

	/**
	 * 修改报表的明细表状态：启用/禁用
	 */
	public ActionForward setInUserStat(ActionMapping mapping,ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
    	PrintWriter pw = null;
    	// stateId starts at -1 outside the try so the catch can still build its message. 0 reads
    	// as disable and any other value reads as enable, including that -1 when the failure comes
    	// before the parameter is read.
    	int stateId = -1;
		   	try{
	    		//获取当前操作用户的信息，设置业务过程请求关联用户context
	            pw = response.getWriter();
	            UserInfo userInfo =
	                (UserInfo) request.getSession().getAttribute("userInfo");
	            
	            // 获取请求中的数据
				int rptId = RequestUtils.getIntParameter(request, "rptId");
				stateId = RequestUtils.getIntParameter(request, "stateId");
				
	            //组装请求的对象信息
	            Map reqMap = new HashMap();
	            reqMap.put("rptId", rptId);
	            reqMap.put("stateId", stateId);
	
	            String serviceName = "setInUserStat";
	            CommandResponse commandResponse =ServiceUtils.processService(reqMap, serviceName,
	                                                                         "rptMgrService", userInfo);
	
	            pw.print("{success:true, msg:'报表已"+(stateId==0?"禁用":"启用")+"'}");
	        }catch (Exception ex) {
	            // 处理异常信息
	            ex.printStackTrace();
	            pw.print("{success:false, msg:'报表"+(stateId==0?"禁用":"启用")+"失败！错误信息："+replacer.replace(ex.getMessage())+"'}");
	        }
		return null;    
	}
	
	/**
	 * 批量修改报表的明细表状态：启用/禁用
	 */
	public ActionForward setInUserStatBatch(ActionMapping mapping,ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
    	PrintWriter pw = null;
    	int count = 0;
    	int stateId = -1;
		   	try{
	    		//获取当前操作用户的信息，设置业务过程请求关联用户context
	            pw = response.getWriter();
	            UserInfo userInfo =
	                (UserInfo) request.getSession().getAttribute("userInfo");
	            
	            // 获取请求中的数据
	            List idList = new ArrayList();
	            
	            // Zero ids are dropped before sending, so rptIdArr[] values 3, 0, 7 send [3, 7]
	            // and the reply reports 2.
	            int[] rptIdArr = RequestUtils.getIntParameters(request, "rptIdArr[]");
		       	for(int i=0;i<rptIdArr.length;i++) {
		       		if(rptIdArr[i] != 0) {
		       			idList.add(new Integer(rptIdArr[i]));
		       		}
		       	}
		       	
	            stateId = RequestUtils.getIntParameter(request, "stateId");
	            
	            //组装请求的对象信息
	            Map reqMap = new HashMap();
	            reqMap.put("idList", idList);
	            reqMap.put("stateId", stateId);
	
	            String serviceName = "setInUserStatBatch";
	            CommandResponse commandResponse =ServiceUtils.processService(reqMap, serviceName,
	                                                                         "rptMgrService", userInfo);
	            // count is the number of ids sent, taken after the service returns, not a figure
	            // returned by the service.
	            count = idList.size();
	
	            pw.print("{success:true, msg:'"+count+"个报表已"+(stateId==0?"禁用":"启用")+"'}");
	        }catch (Exception ex) {
	            // 处理异常信息
	            ex.printStackTrace();
	            pw.print("{success:false, msg:'报表"+(stateId==0?"禁用":"启用")+"失败！错误信息："+replacer.replace(ex.getMessage())+"'}");
	        }
		return null;    
	}
	
	
	public ActionForward roleList(ActionMapping mapping,ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
    	PrintWriter pw = null;
		   	try{
	    		//获取当前操作用户的信息，设置业务过程请求关联用户context
	            pw = response.getWriter();
	            UserInfo userInfo =
	                (UserInfo) request.getSession().getAttribute("userInfo");
	            
	            // 获取请求中的数据
				int rptType = RequestUtils.getIntParameter(request, "rptType", -1);
				
	            // 组装请求的对象信息
	            Map reqMap = new HashMap();
	
	            // rptType defaults to -1 when absent or non-numeric, and it is sent to the service
	            // as an Integer.
	            reqMap.put("rptType", new Integer(rptType));
	            
		        String serviceName = "getRoleList";
		        CommandResponse commandResponse = ServiceUtils.processService(reqMap,
			        serviceName, "rptMgrService", userInfo);
		        Map respMap=(Map)commandResponse.getData();
		    
		        // The list is read under RoleSummaryVOList with a capital R; if the key is
		        // missing, size() throws and the catch writes the failure reply.
		        List roleSummaryVOList=
		            (List) respMap.get("RoleSummaryVOList");
		        String jsonStr = JsonTool.roleSummaryVOList2Json(roleSummaryVOList);
		        
		        pw.print("{totalProperty:" + roleSummaryVOList.size() + 
                    ",successProperty:true, root:" + jsonStr + "}");
	        }catch (Exception ex) {
	            // 处理异常信息
	            ex.printStackTrace();
	            // Unlike list, a failure here reports successProperty:false with an empty root and
	            // no message text.
	            pw.print("{totalProperty:0,successProperty:false, root:[]}");
	        }
		return null;    
	}
	
	//针对“目前分配给以下角色”中使用
	public static String listToJson2(List list, List roleAccessList, boolean _selfFirst,
			boolean _childFixed) {
		// Writes one element per role, in list order; an empty list gives [].
		StringBuffer json = new StringBuffer();
		json.append("[");
		for (int i = 0; i < list.size(); i++) {
			ReportAuthRoleVO vo = (ReportAuthRoleVO) list.get(i);
			json.append(voToJson2(vo,roleAccessList) + ",");
		}
		// On an empty list the buffer holds only "[" and nothing is trimmed; otherwise this
		// removes the comma after the last element.
		if (json.length() > 1) // 去除最后一个“，”
			json.deleteCharAt(json.length() - 1);
		json.append("]");
		return json.toString();
	}
	
	
	/**
	 * 将list对象集转换成json格式字符串
	 * 
	 * @param list
	 * @return
	 */
	public static String listToJson(List list, boolean _selfFirst,
			boolean _childFixed) {
		StringBuffer json = new StringBuffer();
		json.append("[");
		for (int i = 0; i < list.size(); i++) {
			ReportVO vo = (ReportVO) list.get(i);
			boolean selfAppended = false;
			// With _selfFirst, every entry is written before its children. Without it, an entry is
			// written only just before its first visible child, so an entry with no visible
			// children is left out; for example, with both flags false, a group whose only child
			// has showInQk false produces nothing.
			if (_selfFirst) {
				json.append(voToJson(vo) + ",");
				selfAppended = true;
			}
			if (vo.getChildrenSet() != null && vo.getChildrenSet().size() > 0) {
				// The cast needs the children in a LinkedHashSet, whose insertion order becomes
				// the output order; another set type fails the cast.
				for (ReportVO childVo : (LinkedHashSet<ReportVO>) vo.getChildrenSet()) {
					// A child is written when showInQk is null or true, or when _childFixed forces
					// every child in.
					if (childVo.isShowInQk() == null || childVo.isShowInQk() || _childFixed) {
						if(!selfAppended) {
							json.append(voToJson(vo) + ",");
							selfAppended = true;
						}
						json.append(voToJson(childVo) + ",");
					}
				}
			}
		}
		if (json.length() > 1) // 去除最后一个“，”
			json.deleteCharAt(json.length() - 1);
		json.append("]");
		return json.toString();
	}
	
	/**
	 * Applies the same child filter as listToJson but never writes the parents, giving one flat
	 * array of the visible children of all entries.
	 */
	public static String buildChildrenListJson(List list, boolean _childFixed) {
		StringBuffer json = new StringBuffer();
		json.append("[");
		for (int i = 0; i < list.size(); i++) {
			ReportVO vo = (ReportVO) list.get(i);
			if (vo.getChildrenSet() != null && vo.getChildrenSet().size() > 0) {
				for (ReportVO childVo : (LinkedHashSet<ReportVO>) vo.getChildrenSet()) {
					if (childVo.isShowInQk() == null || childVo.isShowInQk() || _childFixed) {
						json.append(voToJson(childVo) + ",");
					}
				}
			}
		}
		if (json.length() > 1) // 去除最后一个“，”
			json.deleteCharAt(json.length() - 1);
		json.append("]");
		return json.toString();
	}
	
    /**
     * 将vo对象转换成json格式字符串
     * 
     * @param vo
     * @return
     */
	public static String voToJson(ReportVO vo) {
		StringBuffer json = new StringBuffer();
		json.append("{");
		// _id, _parent and _is_leaf let the client nest rows: a group has a null parent, a report
		// points at its group's rptid, and _is_leaf is true when the children set is null or
		// empty.
		json.append("_id:" + vo.getRptid());
		json.append(", _parent:" + (vo.isGroup() ? "null" : vo.getGroup().getRptid()));
		json.append(", _is_leaf:" + (vo.getChildrenSet() == null || vo.getChildrenSet().size() == 0));
		json.append(", isGroup:" + vo.isGroup());
		// Names, codes and descriptions swap ASCII quotes for typographic ones so they stay inside
		// the single-quoted values. A non-group entry needs a non-null code, description, status,
		// type, data type and style type; isCustomRpt may be null, and then gives -1 and an empty
		// name.
		json.append(", name:'" + vo.getName().replaceAll("'", "‘").replaceAll("\"", "“") + "'");
		json.append(", code:'" + (vo.isGroup() ? "" : vo.getCode().replaceAll("'", "‘").replaceAll("\"", "“")) + "'");
		json.append(", desc:'" + (vo.isGroup() ? "" : vo.getDescription().replaceAll("'", "‘").replaceAll("\"", "“")) + "'");
		// A group gets -1 for every numeric lookup field and empty text for every name field.
		json.append(", state:" + (vo.isGroup() ? "-1" : vo.getStatus().value));
		json.append(", stateName:'" + (vo.isGroup() ? "" : vo.getStatus().name) + "'");
		json.append(", type:" + (vo.isGroup() ? "-1" : vo.getType().value));
		json.append(", typeName:'" + (vo.isGroup() ? "" : vo.getType().name) + "'");
		json.append(", dataType:" + (vo.isGroup() ? "-1" : vo.getDataType().value));
		json.append(", dataTypeName:'" + (vo.isGroup() ? "" : vo.getDataType().name) + "'");
		json.append(", isCustomRpt:" + (vo.isGroup() ? "-1" : (vo.getIsCustomRpt() == null ? "-1" : vo.getIsCustomRpt().value)));
		json.append(", isCustomRptName:'" + (vo.isGroup() ? "" : (vo.getIsCustomRpt() == null ? "" : vo.getIsCustomRpt().name)) + "'");
		json.append(", styleType:" + (vo.isGroup() ? "-1" : vo.getStyleType().value));
		json.append(", styleTypeName:'" + (vo.isGroup() ? "" : vo.getStyleType().name) + "'");
		// The url is escaped with escapeJsString instead, and String.valueOf turns a missing url
		// into the text null.
		json.append(", url:'" + (vo.isGroup() ? "" : escapeJsString(String.valueOf(vo.getUrl()))) + "'");
		json.append(", showInQk:" + (vo.isShowInQk()));
		// The date is formatted by DateUtil and written as an empty string when the result is
		// null.
		String dateString = DateUtil.convertDateToString(vo.getGenerateDate());
		json.append(", generateDate:'" + (dateString == null ? "" : dateString) + "'");
		json.append("}");
		// Any raw line break still left, for example inside a lookup name, becomes the two
		// characters backslash-r or backslash-n, since a literal line break inside a quoted string
		// would break the literal.
		return json.toString().replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n");
	}
	
	private static String escapeJsString(String s) {
		// Builds an escaped copy character by character, so quotes, backslashes, CR, LF and the
		// U+2028/U+2029 separators, which JavaScript also treats as line ends, cannot end or split
		// a quoted string. For example, It's becomes It\'s. The input must be non-null, so callers
		// wrap values in String.valueOf.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				// Angle brackets become hexadecimal escapes, so text such as a closing script tag
				// cannot end an enclosing script block, while the value reads the same once
				// evaluated.
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '\r': sb.append("\\r"); break;
				case '\n': sb.append("\\n"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public static String voToJson2(ReportAuthRoleVO vo, List roleIds) {
		StringBuffer json = new StringBuffer();
		json.append("{");
		// roleID is written unquoted, and roleType quoted but not escaped; the role name must be
		// non-null because it goes straight into escapeJsString.
		json.append("roleID:" + vo.roleid);
		json.append(", roleName:'" + escapeJsString(vo.rolename) + "'");
		json.append(", roleType:'" + vo.roletype + "'");
		
		// Membership is tested on the role id's string form, so a list holding "5" marks role 5
		// checked while an Integer 5 would not. ischeck is the quoted text 'true' or 'false', not
		// a boolean.
		if(roleIds.contains(vo.roleid+"")){
			json.append(", ischeck:'true'");
		}else{
			json.append(", ischeck:'false'");
		}
		json.append("}");
		// As in voToJson, raw line breaks left in the unescaped roleType become backslash escape
		// sequences.
		return json.toString().replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n");
	}
	
	
}
