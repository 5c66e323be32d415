/*
 * Asks "myWorkService" to run "delexceltimesheet" for the week range, project and identified
 * person taken from the request. It adds the timesheet mode and the start day of week read from
 * the SystemPara parameters. Failures store a message under "errorMessage" and forward to "error".
 * On success the display flag, a "success" marker and the start day of week are set on the request
 * before forwarding to "success". Only CommandException is caught; other exceptions leave execute.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelExcelTimeSheetAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws ParseException {

		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		SimpleDateFormat sdf = new SimpleDateFormat() ;
		sdf.applyPattern("yyyy-MM-dd");
		String startWeek = "";
		String endWeek = "";
		String projectID = "";
        String identifyPerson = "";
        String timesheetmode = "";
        String startdayofweek = "";
        List parameterList = null;
        SystemInfo systemInfo = null;
		
		startWeek = request.getParameter("startweek");
		endWeek = request.getParameter("endweek");
		projectID = request.getParameter("projectid");
        identifyPerson = request.getParameter("identifyperson");
        // SystemPara is looked up by name from ParameterManager, and its getAllValue list is
        // walked for the mode settings.
        parameterList = ((SystemPara)ParameterManager.getInstance().getPara("SystemPara")).getAllValue();

        // Each pass overwrites both values, so with several SystemInfo entries the last one wins;
        // an empty list leaves both as "" rather than the "0" fallback.
        for ( int j=0;j<parameterList.size();j++){   
            systemInfo = (SystemInfo)parameterList.get(j);
            // A null or empty setting falls back to "0": timesheetmode null gives "0", and "2"
            // stays "2".
            if ( systemInfo.timesheetmode != null && !systemInfo.timesheetmode.equals("") ){
            	timesheetmode = systemInfo.timesheetmode;
            }else{
            	timesheetmode = "0";
            }
            if ( systemInfo.startdayofweek != null && !systemInfo.startdayofweek.equals("") ){
            	startdayofweek = systemInfo.startdayofweek;
            }else{
            	startdayofweek = "0";
            }
        }
        
		HashMap dataMap = new HashMap();
		// The week bounds go out as the raw request strings under startdate and enddate, not as
		// Date objects.
		dataMap.put("startdate",startWeek);
		dataMap.put("enddate",endWeek);
		dataMap.put("projectid",projectID);
		dataMap.put("timesheetmode",timesheetmode);
        dataMap.put("startdayofweek",startdayofweek);
		dataMap.put("identifyperson",identifyPerson);
		
		try{		
		    
			CommandResponse  response1 = tranUtil.doProcess(dataMap,"delexceltimesheet","myWorkService",userInfo);
			
			if(response1 == null){
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");			
			}
			if(response1.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!"+response1.getRetMsg());
				return mapping.findForward("error");    
			}
			if(response1.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+response1.getRetMsg());
				return mapping.findForward("error"); 		
			}
			response1.getData();
			// The int display flag is boxed as an Integer so it can be stored as a request
			// attribute.
			request.setAttribute("displayFlag",new Integer(response1.getDisplayFlag()));			
			request.setAttribute("success","success");
			// startdayofweek is also set on the request, so the success view gets the same value
			// that was sent to the service.
			request.setAttribute("startdayofweek",startdayofweek);
			return mapping.findForward("success");	
		}catch(CommandException ce){
			request.setAttribute("errorMessage","未知的错误信息!"+ce.getMessage());
			return mapping.findForward("error");	
		}
	}
}
