/*
 * Serves Struts dispatch requests for the workflow intervention monitor pages. Each public method
 * takes the session's "userInfo", packs request parameters into a map and calls the
 * "wfInterventionService". The page methods then check the result with isError and forward to a
 * named view, or to "error" with an "errorMessage" request attribute. getWFInterventionListData
 * writes a paged grid payload with one row per step straight to the response and keeps its filter
 * values in the session. changeUser writes an AjaxRespVO string instead of forwarding.
 */
package com.galnevia.web.action.bpm.monitor;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.bpm.process.vo.ObjectVO;
import com.galnevia.bpm.process.vo.StepVO;
import com.galnevia.bpm.process.vo.WorkflowVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.share.vo.AjaxRespVO;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

@SuppressWarnings({ "unchecked", "unused" })
public class WFInterventionAction extends DispatchAction {

	private static ILogger log = LoggerManager.getInstance().create(WFInterventionAction.class.getName());

	/**
	 * 得到工作流控制工具条
	 */
	public ActionForward getWFInterventionListToolbar(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// session
		HttpSession session = request.getSession();
		// command
		TranUtil commandUtil = new TranUtil();
		// user
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		// The toolbar command gets no request parameters; the only input is the session user
		// passed alongside the empty map.
		HashMap<String,String> data = new HashMap<String, String>();
		// command response
		CommandResponse cr = null;
		try {
			// doProcess may give back null or a response flagged as failed, so isError must run
			// before getData is read.
			cr = commandUtil.doProcess(data,"getWFInterventionListToolbar", "wfInterventionService",
					userInfo);

			// isError has already stored the errorMessage attribute, so only the forward is left
			// to do here.
			if(isError(cr, request)){
				return mapping.findForward("error");
			}

			HashMap ret = cr.getData();
			
			return mapping.findForward("getWFInterventionListToolbar");
		} catch (Exception e) {
			// Any exception, including a runtime one thrown while reading the response, lands on
			// the error page with its message after a fixed prefix.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}


	/**
	 * 工作流控制 更换责任人
	 */
	public ActionForward getWFInterventionChangeUser(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// session
		HttpSession session = request.getSession();
		// command
		TranUtil commandUtil = new TranUtil();
		// user
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		HashMap<String,String> data = new HashMap<String, String>();
		String flowInsID = request.getParameter("flowInsID");
		String stepInsID = request.getParameter("stepInsID");
		String stepname = request.getParameter("stepname");
		String steptype = request.getParameter("steptype");
		// stepname and steptype are copied to the view before the service call, so they are set
		// even when the call fails.
		request.setAttribute("stepname", stepname);
		request.setAttribute("steptype", steptype);
		
		
		// command response
		CommandResponse cr = null;
		try {
			// A missing parameter is stored as a null value, which HashMap accepts; the service
			// receives null rather than an empty string.
			data.put("flowInsID", flowInsID);
			data.put("stepInsID", stepInsID);
			cr = commandUtil.doProcess(data,"getWFInterventionChangeUser", "wfInterventionService",
					userInfo);
			if(isError(cr, request)){
				return mapping.findForward("error");
			}

			// If the response has no "usermodeStr" entry, get returns null and toString throws
			// NullPointerException, which the catch below turns into the error page.
			String usermodeStr = cr.getData().get("usermodeStr").toString();
			request.setAttribute("usermodeStr", usermodeStr);
			
			HashMap ret = cr.getData();
			
			return mapping.findForward("getWFInterventionChangeUser");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}


	/**
	 * 显示工作流列表
	 */
	public ActionForward getWFInterventionList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// session
		HttpSession session = request.getSession();
		// command
		TranUtil commandUtil = new TranUtil();
		// user
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		HashMap<String,String> data = new HashMap<String, String>();
		// command response
		CommandResponse cr = null;
		try {
			cr = commandUtil.doProcess(data,"getWFInterventionList", "wfInterventionService",
					userInfo);

			if(isError(cr, request)){
				return mapping.findForward("error");
			}

			HashMap ret = cr.getData();
			
			return mapping.findForward("getWFInterventionList");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * 显示工作流查询
	 */
	public ActionForward getWFInterventionQuery(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// session
		HttpSession session = request.getSession();
		// command
		TranUtil commandUtil = new TranUtil();
		// user
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		HashMap<String,String> data = new HashMap<String, String>();
		// command response
		CommandResponse cr = null;
		try {
			cr = commandUtil.doProcess(data,"getWFInterventionQuery", "wfInterventionService",
					userInfo);

			if(isError(cr, request)){
				return mapping.findForward("error");
			}

			HashMap ret = cr.getData();

			//工作流 主工作流
			Hashtable flowObjectHash = (Hashtable)ret.get("flowObject");
			
			request.setAttribute("flowObject", flowObjectHash);

			return mapping.findForward("getWFInterventionQuery");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}


	/**
	 * 显示工作流列表 Data
	 */
	public ActionForward getWFInterventionListData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// session
		HttpSession session = request.getSession();
		// command
		TranUtil commandUtil = new TranUtil();
		// user
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		//---分页
		String sort = request.getParameter("sort")==null?"":request.getParameter("sort");// 排序字段
		// A missing sort field or direction becomes an empty string rather than null.
		String dir = request.getParameter("dir")==null?"":request.getParameter("dir");// 排序方式
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		// Without paging parameters the grid gets the first 30 rows.
		if (start == null) start = "0";if(limit == null)	limit = "30";

		//---页码
		int currentPageNo=Integer.parseInt(start);//---开始
		int pageSize=Integer.parseInt(limit);//---页最大到
		// Integer division turns the offset into a one-based page, e.g. start=60, limit=30 gives
		// 60/30+1 = 3, and start=45 gives 1+1 = 2.
		int pageNo = ((currentPageNo/pageSize)+1);//---页码
		String pageNoStr = pageNo+"";
		
		String flowName = request.getParameter("flowName")==null?"":request.getParameter("flowName");
		String stepName = request.getParameter("stepName")==null?"":request.getParameter("stepName");
		String objectName = request.getParameter("objectName")==null?"":request.getParameter("objectName");
		String startUserID = request.getParameter("startUserID")==null?"":request.getParameter("startUserID");
		String startUser = request.getParameter("startUser")==null?"":request.getParameter("startUser");
		String startDate = request.getParameter("startDate")==null?"":request.getParameter("startDate");
		String endDate = request.getParameter("endDate")==null?"":request.getParameter("endDate");
		String entityid = request.getParameter("entityid")==null?"":request.getParameter("entityid");
		String stepOver = request.getParameter("stepOver")==null?"":request.getParameter("stepOver");
		// An absent or empty stepOver is sent to the service as "1".
		if("".equals(stepOver)){
			stepOver ="1";
		}
		String userNull = request.getParameter("userNull")==null?"":request.getParameter("userNull");

    // Each call overwrites these session keys with the current filters, so the last search made in
    // this session stays stored after the request.
    session.setAttribute("xxflowName", flowName);
    session.setAttribute("xxstepName", stepName);
    session.setAttribute("xxobjectName", objectName);
    session.setAttribute("xxstartUserID", startUserID);
    session.setAttribute("xxstartUser", startUser);
    session.setAttribute("xxstartDate", startDate);
    session.setAttribute("xxendDate", endDate);
    session.setAttribute("xxentityid", entityid);
    session.setAttribute("xxstepOver", stepOver);
    session.setAttribute("xxuserNull", userNull);
			
		HashMap data = new HashMap();
		// command attributes
		data.put("sortName", sort);
		data.put("sortDir", dir);
		data.put("pageNo", pageNoStr);
		// The page size goes over as the raw limit string, while the page number is the derived
		// value.
		data.put("pageSize", limit);
		data.put("flowName", flowName);
		data.put("stepName", stepName);
		data.put("objectName", objectName);
		data.put("startUserID", startUserID);
		data.put("startUser", startUser);
		data.put("startDate", startDate);
		data.put("endDate", endDate);
		data.put("entityid", entityid);
		data.put("stepOver", stepOver);
		data.put("userNull", userNull);
		// command response
		CommandResponse cr = null;
		// sb holds the whole response body; the success path and both catch blocks each append one
		// complete object to it.
		StringBuffer sb = new StringBuffer();
		try {
			
			cr = commandUtil.doProcess(data,"getWFInterventionListData",
					"wfInterventionService", userInfo);

			if(isError(cr, request)){
				return mapping.findForward("error");
			}
			
			
			HashMap ret = cr.getData();
			
			ObjectVO objectVo = null;
			StepVO stepVo = null;
			// isStart lives outside both loops, so commas separate rows across workflows as well
			// as across steps.
			boolean isStart = true;
			// A missing list makes dataList null; the size call then throws and the generic catch
			// writes the error payload.
			List dataList = (List) ret.get("wfInterventionListData");
			
			StringBuffer jsonBuffer = new StringBuffer();
			for (int i = 0; i < dataList.size(); i++) {
				WorkflowVO wfobject = (WorkflowVO) dataList.get(i);
				List<StepVO> stepList = wfobject.getStep();
				objectVo = wfobject.object;
				//可能 没有流程
				if(stepList != null && stepList.size() != 0 ){
					for (int j = 0; j < stepList.size(); j++) {
						stepVo = stepList.get(j);

						// With two workflows of 2 and 1 steps this builds "{..},{..},{..}": only
						// the very first row opens without a comma.
						if (isStart == false){
							jsonBuffer.append(",{");
						}else{
							jsonBuffer.append("{");
							isStart = false;
						}
						// Each value is escaped and wrapped in single quotes, so the payload is a
						// JavaScript object literal rather than strict JSON.
						jsonBuffer.append("'flowid':'" + WebUITools.escapeJs(wfobject.flowid) + "',");
						jsonBuffer.append("'flowInsID':'" + WebUITools.escapeJs(wfobject.flowInsID)+ "',");

						jsonBuffer.append("'flowname':'" + WebUITools.escapeJs(wfobject.flowname) + "',");

						// The entity icon is looked up from the object's entityid; a workflow with
						// a null object throws here and ends in the error payload.
						jsonBuffer.append("'entityid':'" + WebUITools.escapeJs(objectVo.entityid) + "',");
						jsonBuffer.append("'entityICON':'" + WebUITools.escapeJs(EntityUtils.getCfgEntityIcon(objectVo.entityid)) + "',");
						jsonBuffer.append("'objectid':'" + WebUITools.escapeJs(objectVo.objectid) + "',");

						jsonBuffer.append("'objectname':'" + WebUITools.escapeJs(objectVo.objectname) + "',");

						jsonBuffer.append("'flowver':'" + WebUITools.escapeJs(wfobject.flowver) + "',");
						jsonBuffer.append("'status':'" + WebUITools.escapeJs(wfobject.status) + "',");
						jsonBuffer.append("'user':'" + WebUITools.escapeJs(wfobject.user) + "',");
						jsonBuffer.append("'userid':'" + WebUITools.escapeJs(wfobject.userid) + "',");
						jsonBuffer.append("'endDate':'" + WebUITools.escapeJs(wfobject.getEndDate()) + "',");
						jsonBuffer.append("'stepNames':'" + WebUITools.escapeJs(wfobject.getStepNames()) + "',");
						
						// The step's userid is sent under the key 'principal', so it stays
						// distinct from the workflow's 'user' and 'userid'.
						jsonBuffer.append("'principal':'" + WebUITools.escapeJs(stepVo.userid) + "',");
						jsonBuffer.append("'stepid':'" + WebUITools.escapeJs(stepVo.stepid) + "',");
						jsonBuffer.append("'stepInsID':'" + WebUITools.escapeJs(stepVo.stepInsID) + "',");
						jsonBuffer.append("'stepname':'" + WebUITools.escapeJs(stepVo.stepname) + "',");
						jsonBuffer.append("'steptype':'" + WebUITools.escapeJs(stepVo.steptype) + "',");
						
						jsonBuffer.append("'startdate':'" + WebUITools.escapeJs(stepVo.startdate)+ "',");
						jsonBuffer.append("'usermode':'" + WebUITools.escapeJs(stepVo.getUserMode()) + "',");
						// 'status' was already written from the workflow; when the literal is
						// evaluated the later key wins, so the step status is the one the client
						// sees.
						jsonBuffer.append("'status':'" + WebUITools.escapeJs(stepVo.status) + "'");
						jsonBuffer.append("}");
					}
				}
			}

			// totalProperty comes from the service's "rowTotal", not from the rows built here, so
			// the grid pages by the server's count.
			sb.append("{totalProperty:"+cr.getData().get("rowTotal").toString());
			sb.append(",successProperty:true,root:["+jsonBuffer+"]}");
			
		} catch (CommandException e) {

			// Errors still report successProperty true and carry the message in one row under
			// _errMessage, so the client must look for that field.
			sb.append("{successProperty:true,root:[{_errMessage:'" + e.getMessage() + "'}]}");
		} catch (Exception e) {
			e.printStackTrace();
			sb.append("{successProperty:true,root:[{_errMessage:'" + e.getMessage() + "'}]}");
		}
		
		try {
			// Line breaks are stripped so the whole body is sent as a single line.
			String str = sb.toString().replaceAll("\n","").replaceAll("\r","");
			
	    // The body is written and the writer closed here, so the forward returned below has no
	    // page output left to add.
	    response.getWriter().write(str);
	    response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}				
		
		return mapping.findForward("");
	}

	/**
	 * 工作流更改责任人
	 */
	public ActionForward changeUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 获得session的用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

		// flowid and stepid are read below, but only flowInsID, stepInsID and users are put into
		// the map for the service.
		HashMap data = new HashMap();
		String flowid = "";
		String flowInsID = "";
		String stepid  = "";
		String stepInsID  = "";
		String users = "";
		
		PrintWriter out = null;
		try {

			out = response.getWriter();
			flowid = request.getParameter("flowid");
			flowInsID = request.getParameter("flowInsID");
			stepid = request.getParameter("stepid");
			stepInsID = request.getParameter("stepInsID");
			users = request.getParameter("users");
			
			data.put("flowInsID", flowInsID);
			data.put("stepInsID", stepInsID);
			data.put("users", users);
			
			// No CommandResponse is checked here; success is reported whenever processService
			// returns normally, and a failure must come back as an exception.
			ServiceUtils.processService(data, "changeUser","wfInterventionService",userInfo);
			out.print(new AjaxRespVO(true, null,"").toString());
		} catch (Exception e) {
			e.printStackTrace();
			// The exception message becomes the AjaxRespVO error text, with a false success flag.
			out.print(new AjaxRespVO(false, null, e.getMessage()).toString());
		}
		// Returning null tells Struts the response is complete, so the printed AjaxRespVO string
		// is the whole reply.
		return null;
	}

	/**
	 * 检测 commandResponse是否  正常
	 */
	private boolean isError(CommandResponse cr, HttpServletRequest request) {
		// Once flag is set the later checks are skipped, so only the first problem found sets
		// errorMessage.
		boolean flag = false;
		
		// The null check comes first so that the getFailFlag call below is never made on a null
		// response.
		if (!flag && cr == null) {
			// empty response from command
			request.setAttribute("errorMessage", "没有完成调用");
			flag = true;
		}
		// A failed command takes priority over the exception flag; both messages carry the
		// response's getRetMsg text after different prefixes.
		if (!flag && cr.getFailFlag()) {
			// failed while run command
			request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
			flag = true;
		}
		
		if (!flag && cr.getIsException()) {
			// some exception occurred in request processing
			request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
			flag = true;
		}
		return flag;
	}

}
