/*
 * Prepares the page for adding tasks to a timesheet. It parses the required date range, reads the
 * query and type codes, the lists of tasks and projects to leave out, and an optional project id,
 * then runs the inittimesheet4add command of myWorkService. The service returns ready-made XML and
 * a project name, which go on the request together with the inputs echoed back. query 2 forwards
 * to optwork, 3 to pubwork and any other value to mywork, and failed calls forward to error.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class InitTimeSheet4AddAction extends Action {

    private static long oneDay = 86400000L;

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ParseException, Exception {
    	HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo users = (UserInfo)session.getAttribute("userInfo");
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyy-MM-dd");
        String theType = null;
        String exTasks = null;
        Date startDate = null;
        Date endDate = null;
        String startDateParam = request.getParameter("startDate");
        String endDateParam = request.getParameter("endDate");
        // Both dates are required. A missing parameter makes parse throw NullPointerException and
        // an unparsable one throws ParseException, and neither is caught here.
        startDate = sdf.parse(startDateParam);
        endDate = sdf.parse(endDateParam);
        // query and type default to 1, so a request without query forwards to mywork. The
        // exclusion lists and the project id default to the string "0".
        Integer query=new Integer(RequestUtils.getIntParameter(request, "query", 1));
        Integer type=new Integer(RequestUtils.getIntParameter(request, "type", 1));
        String exTasks1=RequestUtils.getStringParameter(request, "exTasks", "0");
        String exProjects=RequestUtils.getStringParameter(request, "exProjects", "0");//不打开项目id，用来在添加任务时暂时不会添加的项目
        String theProjectId=RequestUtils.getStringParameter(request, "theprojectid", "0");//指定项目下的任务初始化列表
       
        HashMap map = new HashMap();
        map.put("startdate", startDate);
        map.put("enddate", endDate);
        map.put("query", query);
        map.put("type", type);
        map.put("exTasks", exTasks1);
        map.put("exProjects", exProjects);
        map.put("theprojectid", theProjectId);
        try{
        	CommandResponse resp = tran.doProcess(map, "inittimesheet4add", "myWorkService", users);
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
			 HashMap m = resp.getData();
			 String xmlStr=(String)m.get("xmlStr");
			 request.setAttribute("theprojectname",m.get("theprojectname"));
			 request.setAttribute("xmlStr", xmlStr);
			 request.setAttribute("exTasks", exTasks1);
	         request.setAttribute("exProjects", exProjects);
	         request.setAttribute("type", type.toString());
	         request.setAttribute("query", query.toString());
	         // Dates go back reformatted with the same yyyy-MM-dd pattern rather than as Date
	         // objects, so a single-digit month in the input comes back padded to two digits.
	         request.setAttribute("startDate", sdf.format(startDate));
	         request.setAttribute("endDate", sdf.format(endDate));
	         request.setAttribute("displayFlag",new Integer(resp.getDisplayFlag()));
	         if(query.intValue()==2)
	        	 return mapping.findForward("optwork");
	         else if(query.intValue()==3)
	        	 return mapping.findForward("pubwork");
	         else
	        	 return mapping.findForward("mywork");
        }catch(CommandException e) {
			// Only CommandException is caught here, and other exceptions propagate out of execute.
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
    }
    
}
