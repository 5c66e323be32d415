/*
 * Prepares the timesheet approval page. It parses an optional date range, works out the approval
 * mode, collects filter, project and page values plus custom query fields, and runs the
 * getapprovaltimesheet command of myWorkService. The response data supplies the approval view
 * object, display settings and the id lists for custom queries, and all of them are put on the
 * request. amode 1 forwards to initApprovalTimeSheet1 and any other value to
 * initApprovalTimeSheet, and each request's elapsed time is logged. Unparsable dates and
 * exceptions other than CommandException are not caught and leave execute, as its throws clause
 * allows.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.MyApprovalTimesheetVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class InitApprovalTimeSheetAction extends Action {

	/**
	 * One logger, named after the class, is shared by all requests to this action.
	 */
	private static ILogger log = LoggerManager.getInstance().create(InitApprovalTimeSheetAction.class.getName());
	public ActionForward execute(
			    ActionMapping mapping,
			    ActionForm form,
			    HttpServletRequest request,
			    HttpServletResponse response) throws ParseException, Exception{
			// The start time is taken first, so the logged duration covers parsing, the service
			// call and setting up the request.
			long d1 = System.currentTimeMillis();
				HttpSession session = request.getSession();
				TranUtil tran = new TranUtil();
				UserInfo users = (UserInfo) session.getAttribute("userInfo");
				Date startDate = null;
				Date endDate = null;
				// A new formatter is made per request because SimpleDateFormat keeps parse state
				// and is not safe to share between threads.
				SimpleDateFormat sdf = new SimpleDateFormat();
				sdf.applyPattern("yyyy-MM-dd");
	
				String startDateParam = request.getParameter("startDate");
				String endDateParam = request.getParameter("endDate");
	
				// Each date stays null when its parameter is absent. A present value that does not
				// start with a parsable yyyy-MM-dd date throws ParseException.
				if (startDateParam != null)
					startDate = sdf.parse(startDateParam);
				if (endDateParam != null)
					endDate = sdf.parse(endDateParam);
				// mode is kept as the raw string for the page, while amode is what the service
				// receives under the key mode.
				String mode = request.getParameter("mode");
			    Integer amode=new Integer(RequestUtils.getIntParameter(request, "amode", 0));
				// mode 3 forces amode to 1 whatever amode was sent, so mode=3&amode=0 yields amode
				// 1 and the initApprovalTimeSheet1 forward. A missing amode defaults to 0.
				if(RequestUtils.getIntParameter(request, "mode", 0)==3){//正常报工也可能进行审批
					amode=new Integer(1);
				}
							
				HashMap map = new HashMap();
				map.put("startdate", startDate);
				map.put("enddate", endDate);
			    
				Integer filterid=new Integer(RequestUtils.getIntParameter(request, "filterid", 0));
				map.put("filterid",filterid);
				map.put("theprojectid",new Integer(RequestUtils.getIntParameter(request, "theprojectid", 0)));
				// userpage defaults to 1, and filterid and theprojectid default to 0.
				map.put("userpage",new Integer(RequestUtils.getIntParameter(request, "userpage", 1)));
				// A filter id of 10 or more selects a custom query. Its eight fields default to
				// empty strings and travel as a nested map under params, and below 10 no params
				// key is sent.
				if(filterid.intValue()>=10){//custom
					Map tmp = new HashMap();
					tmp.put("custom_query_pjname", RequestUtils.getStringParameter(request, "custom_query_pjname", ""));
					tmp.put("custom_query_pjtype", RequestUtils.getStringParameter(request, "custom_query_pjtype", ""));
					tmp.put("custom_query_tktype", RequestUtils.getStringParameter(request, "custom_query_tktype", ""));
					tmp.put("custom_query_tkname", RequestUtils.getStringParameter(request, "custom_query_tkname", ""));
					tmp.put("custom_query_username", RequestUtils.getStringParameter(request, "custom_query_username", ""));
					tmp.put("custom_query_dptname", RequestUtils.getStringParameter(request, "custom_query_dptname", ""));
					tmp.put("custom_query_resteamname", RequestUtils.getStringParameter(request, "custom_query_resteamname", ""));
					tmp.put("custom_query_restype", RequestUtils.getStringParameter(request, "custom_query_restype", ""));
					map.put("params", tmp);
				}
				map.put("mode", amode);//报工方式，0=以项目为单位（默认）
											  //1=以任务为单位
			    
				try{
                 CommandResponse resp = tran.doProcess(map, "getapprovaltimesheet", "myWorkService", users);
				 if (resp==null){
						request.setAttribute("errorMessage","没有完成调用");
						return mapping.findForward("error");
					}
				 if (resp.getFailFlag()){
						request.setAttribute("errorMessage","调用错误信息!"+resp.getRetMsg());
						return mapping.findForward("error");
					}
				 if (resp.getIsException()){
						request.setAttribute("errorMessage","调用异常信息!"+resp.getRetMsg());
						return mapping.findForward("error");
					}
				 // Keys missing from the response data are put on the request as null.
				 HashMap m = resp.getData();
				 request.setAttribute("ma",(MyApprovalTimesheetVO)m.get("mytimesheetlist"));
				 request.setAttribute("startDate", startDate);
		         request.setAttribute("endDate", endDate);
		         request.setAttribute("mode", mode);
		         request.setAttribute("amode", amode);
		         request.setAttribute("displayFlag",new Integer(resp.getDisplayFlag()));
		         request.setAttribute("timesheetcycle",m.get("timesheetcycle"));
		         request.setAttribute("cd801101",m.get("cd801101"));
		         request.setAttribute("cd801103",m.get("cd801103"));
		         request.setAttribute("isshowtaskschl",m.get("isshowtaskschl"));
		         request.setAttribute("TK_TASKTYPE_DISPLAY",m.get("TK_TASKTYPE_DISPLAY"));
		         request.setAttribute("TK_PHASE_DISPLAY",m.get("TK_PHASE_DISPLAY"));
		         
		         //为自定义查询添加ids值
		         request.setAttribute("custom_query_pjids", m.get("pjids"));
		         request.setAttribute("custom_query_tkids", m.get("tkids"));
		         request.setAttribute("custom_query_userids", m.get("userids"));
		         
		         // The log line records the login name, the raw date parameters and the elapsed
		         // milliseconds.
		         log.info("["+users.getLoginName()+"]["+startDateParam+"]["+endDateParam+"]["+"初始化审批报工]["+(System.currentTimeMillis()-d1)+" ms ]");
		         if(amode.intValue()==1)
		        	 return mapping.findForward("initApprovalTimeSheet1");
		         else
		        	 return mapping.findForward("initApprovalTimeSheet");
				}catch(CommandException e) {
					request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
					return mapping.findForward("error");
				}
	}
}
