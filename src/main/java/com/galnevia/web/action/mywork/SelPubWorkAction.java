/*
 * Runs the public-work search: it collects project and task name filters and a yyyy-MM-dd date
 * range from the request. It sends them with the session's UserInfo to the searchpubwork command
 * of myWorkService via TranUtil, then converts the returned pubworklist to XML with AddTaskXML.
 * The XML and the original filter values are stored as request attributes before forwarding to
 * selPubWork. A null response, a set fail flag, a set exception flag or a CommandException instead
 * stores an errorMessage and forwards to error.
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

public class SelPubWorkAction extends Action {
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws ParseException,CommandException,Exception{
		HttpSession se = request.getSession();
		TranUtil tran = new TranUtil();
		
		// The session must already hold userInfo. It is cast and passed to the command layer
		// without a check.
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
        // Parsing happens before the try block. An absent date parameter becomes an empty string,
        // which fails to parse, so execute throws ParseException instead of using the error
        // forward.
        Date startdate = sdf.parse(start);
		Date enddate = sdf.parse(end);
        
        String subType = "";
        if (request.getParameter("subType") != null) {
        	subType = request.getParameter("subType");
        }
        
        HashMap map = new HashMap();
        map.put("startdate",startdate);
       	map.put("enddate",enddate);
        
        // Only the exact value all drops both name filters by sending empty strings. A missing
        // subType stays an empty string and falls into the else branch.
        if (subType.equals("all")) {
        	map.put("projectname","");
            map.put("taskname","");
        } else {        
	        map.put("projectname",projectname);
	        map.put("taskname",taskname);
	        
        }
		try{
			CommandResponse commandresponse = tran.doProcess(map,"searchpubwork","myWorkService",userInfo); 
            
			// The null test must come first, because the next two checks call methods on the
			// response. Each failing check returns at once, so only the first problem is reported.
			if(commandresponse == null){
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } 
            
            if(commandresponse.getFailFlag()){
                request.setAttribute("errorMessage", "调用错误信息!" +  commandresponse.getRetMsg());
                return mapping.findForward("error");
            }

            if(commandresponse.getIsException()){
                request.setAttribute("errorMessage", "调用异常信息!" +  commandresponse.getRetMsg());
                return mapping.findForward("error");
            
            }
			
            HashMap resMap = commandresponse.getData();
            // The result is expected under pubworklist, not the myworklist key used by the
            // personal search.
            ArrayList pubworklist = (ArrayList) resMap.get("pubworklist");
			String strxml = new AddTaskXML().getXMLData(pubworklist);
			request.setAttribute("xmlStr",strxml);	
            
            // The names are echoed exactly as typed, even when the all option cleared them for the
            // search. This lets the page show the user's inputs again.
            request.setAttribute("projectName",projectname);
            request.setAttribute("taskName", taskname);
			request.setAttribute("startDate", startdate);
			request.setAttribute("endDate", enddate);
			// timesheetmode is never sent to the command; it may be null and is only handed on to
			// the page.
			request.setAttribute("timesheetmode", timesheetmode);
		}catch(CommandException e){
			request.setAttribute("errorMessage", "未知的错误信息!" +  e.getMessage());
            return mapping.findForward("error");
		}
		return mapping.findForward("selPubWork");
	}

}
