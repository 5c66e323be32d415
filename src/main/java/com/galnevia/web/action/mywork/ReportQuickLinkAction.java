/*
 * Struts dispatch action for report quick-link configuration, with three AJAX handlers that each
 * take the user id from the session's userInfo and call reportQuickLinkService through
 * processService. toReportCfgPage loads the full report list for the configuration page and writes
 * it as a grid-store literal with totalProperty, successProperty and root. getMyReportList loads
 * the user's saved quick links and renders them with RptMgrAction.buildChildrenListJson.
 * saveReportCfgPage collects the chosen report ids from the request and sends them to
 * saveRptQkLnkCfg. Each handler writes its reply directly to the response and returns null, and on
 * error it writes a successProperty:false or success:false payload instead.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.system.report.RptMgrAction;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 报表快捷方式配置   Actoin
 */
public class ReportQuickLinkAction extends DispatchAction {
	
	public ActionForward toReportCfgPage(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		
		StringBuffer buf = new StringBuffer();
		PrintWriter writer = response.getWriter();
		try{
			HttpSession session = request.getSession();
			UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
			//传入参数
			int userId = new Integer(userInfo.getUserID());
			
			//构造传入参数
			HashMap inputMap = new HashMap();
			inputMap.put("userId", new Integer(userId));
			//处理服务
			CommandResponse rsp = this.processService(inputMap, "toRptQkLnkCfg",
					"reportQuickLinkService", userInfo);
			
			HashMap outputMap = rsp.getData();
			List rptList = (List) outputMap.get("rptList");
			
			// totalProperty is the number of reports the service returned. For example, five
			// reports give totalProperty:5.
			buf.append("{totalProperty:"+rptList.size()+", successProperty:true");
			// The rows themselves are serialised by RptMgrAction.listToJson, with the two boolean
			// flags passed as they stand.
			buf.append(", root:"+RptMgrAction.listToJson(rptList, false, true));
			buf.append("}");
			
			writer.print(buf);
			
		}catch(Exception e){
			e.printStackTrace();
			// String.valueOf turns a null message into the text "null", and single quotes become ’
			// so the _errMessage literal stays intact.
			writer.print("{totalProperty:0, successProperty:false, root:[{_errMessage:'"+String.valueOf(e.getMessage()).replaceAll("'", "’")+"'}]}");
		}
		
		return null;
	}
	
	public ActionForward getMyReportList(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception{
		PrintWriter writer = null;
		try{
			writer = response.getWriter();
			HttpSession session = request.getSession();
			UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
			
			int userId = new Integer(userInfo.getUserID());
			
			//创建传入参数
			HashMap inputMap = new HashMap();
			inputMap.put("userId", new Integer(userId));
			
			//处理服务
			CommandResponse rsp = this.processService(inputMap, "getMyRptQkLnk", "reportQuickLinkService", userInfo);
			
			HashMap outputMap = rsp.getData();
			List rptList = (List) outputMap.get("rptList");
			
			
			// The quick links are rendered by RptMgrAction.buildChildrenListJson rather than by
			// listToJson.
			String retJson = RptMgrAction.buildChildrenListJson(rptList, false);
			StringBuffer buf = new StringBuffer();
			// totalProperty is fixed at 0 here, not taken from the list size.
			buf.append("{successProperty:true,totalProperty:0,root:").append(retJson).append("}");
			
			writer.print(buf.toString());
			return null;
			
		}catch(Exception e){
			e.printStackTrace();
			String errorMessage = e.getMessage();
			errorMessage = errorMessage.replaceAll("'", "’");
			writer.print("{successProperty:false,totalProperty:0,root:[{_errMessage:'"+errorMessage+"'}]}");
			return null;
		}
	}
	
	public ActionForward saveReportCfgPage(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		PrintWriter writer = null;
		try{
			writer = response.getWriter();
			HttpSession session = request.getSession();
			UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
			
			int userId = new Integer(userInfo.getUserID());
			// The parameter name includes the literal "[]" suffix, so the client must send the ids
			// under exactly that name.
			String[] idArr = request.getParameterValues("idArr[]");
			List rptIdList = new ArrayList();
			// When no ids are sent, rptIdList stays empty and an empty list is still passed to the
			// save.
			if(idArr != null){
				for(int i=0,len=idArr.length;i<len;i++){
					// Each id is parsed as an integer, so ids 3 and 7 become [3, 7]. A non-numeric
					// value throws NumberFormatException and ends up in the success:false reply.
					rptIdList.add(new Integer(new Integer(idArr[i])));
				}
			}
			
			
			//构造传入参数
			HashMap inputMap = new HashMap();
			inputMap.put("userId", new Integer(userId));
			inputMap.put("rptIdList", rptIdList);
			
			this.processService(inputMap, "saveRptQkLnkCfg", "reportQuickLinkService", userInfo);
			writer.print("{success:true,msg:'',data:{}}");
			return null;
			
		}catch(Exception e){
			e.printStackTrace();
			writer.print("{success:false,msg:'"+(e.getMessage() == null ? "" : e.getMessage()).replaceAll("'", "’")+"',data:{}}");
			return null;
		}
		
	}
	
	/**
	 * Turns an unusable service result into a CommandException: a null response gets an empty
	 * message, and a failure or exception flag gets the service's retMsg. Callers can therefore
	 * read getData() only from a good response.
	 */
	private CommandResponse processService(HashMap map,String methodName,String serviceName ,UserInfo userInfo) throws CommandException{
		TranUtil trans = new TranUtil();
		CommandResponse rsp = null;
		rsp = trans.doProcess(map,methodName, serviceName, userInfo);
		if (rsp == null) {
			throw new CommandException("");
		}
		if (rsp.getFailFlag()){
			throw new CommandException(rsp.getRetMsg());
		}
		if (rsp.getIsException()) {
			throw new CommandException(rsp.getRetMsg());
		}
		return rsp;
	}
	
}
