/*
 * Handles a search of the current user's own work items. It reads a project name, a task name and
 * a yyyy-MM-dd date range from the request and passes them, with the session's UserInfo, to the
 * searchmywork command of myWorkService through TranUtil. The returned myworklist is turned into
 * an XML string by AddTaskXML. That XML and the echoed filter values become request attributes for
 * the selMyWork forward. A null, failed or exception-flagged response, or a CommandException, puts
 * a message in errorMessage and forwards to error.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.AddTaskXML;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SelMyWorkAction extends Action{
	private static long oneDay = 86400000;
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws ParseException,Exception {
		HttpSession se = request.getSession();
		TranUtil tran = new TranUtil();
		// The userInfo session attribute is cast without a null check and handed unchanged to the
		// command layer.
		UserInfo userInfo = (UserInfo) se.getAttribute("userInfo");
		
		SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyy-MM-dd");
        
        
        String projectname = "";
        if (request.getParameter("projectName")!=null){
            projectname = request.getParameter("projectName");
        }    
        String taskname = "";
        if (request.getParameter("taskName")!=null){
            taskname = request.getParameter("taskName");
        }       
        String start = "";
        if (request.getParameter("startDate")!=null){
            start = request.getParameter("startDate");
        }
        String end = "";
        if (request.getParameter("endDate")!=null){
            end = request.getParameter("endDate");
        }
        String timesheetmode = request.getParameter("timesheetmode"); 
        // Both dates are parsed outside the try block, so a missing startDate or endDate throws
        // ParseException out of execute instead of reaching the error forward. A missing parameter
        // becomes an empty string above, and an empty string cannot be parsed.
        Date startdate = sdf.parse(start);
		Date enddate = sdf.parse(end);
        
        String subType = "";
        if (request.getParameter("subType") != null) {
        	subType = request.getParameter("subType");
        }
        
        HashMap sendMap = new HashMap();
        sendMap.put("startdate",startdate);
        sendMap.put("enddate",enddate);
        
        // A subType of all clears both name filters, so the command receives empty strings. Any
        // other subType, including a missing one, keeps the names as entered.
        if (subType.equals("all")) {
        	sendMap.put("projectname","");
            sendMap.put("taskname","");
        } else {        
	        sendMap.put("projectname",projectname);
	        sendMap.put("taskname",taskname);
	        
        }
		try {

			CommandResponse commandresponse = tran.doProcess(sendMap,"searchmywork","myWorkService",userInfo);
            // The checks run in this order so that a null response is caught before getFailFlag is
            // called on it. Each check stops at the first problem and sets the message that the
            // error page reads.
            if (commandresponse == null) {
    			request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (commandresponse.getFailFlag()) {
    			request.setAttribute("errorMessage", "调用错误信息!" +  commandresponse.getRetMsg());
    			return mapping.findForward("error");
    		}
            if (commandresponse.getIsException()) {
    			request.setAttribute("errorMessage", "调用异常信息!" +  commandresponse.getRetMsg());
    			return mapping.findForward("error");
                
            }
            
            HashMap resMap = commandresponse.getData();
			// The list is read under the key myworklist, and no other entry of the result map is
			// used here.
			ArrayList myworklist = (ArrayList) resMap.get("myworklist");
			String strxml = new AddTaskXML().getXMLData(myworklist);
			request.setAttribute("xmlStr",strxml);
		
			// The filter values go back to the page as entered, even when subType is all, so the
			// search fields can be refilled. The dates go back as Date objects rather than the
			// original strings.
			request.setAttribute("projectName",projectname);
            request.setAttribute("taskName", taskname);
			request.setAttribute("startDate", startdate);
			request.setAttribute("endDate", enddate);
			// timesheetmode is never sent to the command. It may be null and is only passed
			// through to the page.
			request.setAttribute("timesheetmode", timesheetmode);
			
		
		}catch(CommandException e){
			request.setAttribute("errorMessage", "未知的错误信息!" +  e.getMessage());
            return mapping.findForward("error");
		}
		return mapping.findForward("selMyWork");
	}
}
