/*
 * Sends a work description to myWorkService, choosing the operation from the "action" parameter,
 * which defaults to addmyworkdes. For addmyworkdes, the request's date range and project id are
 * added to the parameters. For any other action name, a non-zero taskid is required instead, and
 * that name itself is used as the operation. The taskName parameter is always sent as
 * "description", and success writes "success" to the response body.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class AddMyWorkDesAction extends Action {
  public AddMyWorkDesAction() {
  }

  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) throws
          ParseException,
          CommandException, IOException {
    HttpSession session = request.getSession();
    TranUtil tranUtil = new TranUtil();
    UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

String command=RequestUtils.getStringParameter(request,"action","addmyworkdes");

HashMap params=new HashMap();

String des = request.getParameter("taskName");
params.put("description",des);

if(command.equals("addmyworkdes")){
SimpleDateFormat formatter = new SimpleDateFormat();
formatter.applyPattern("yyyy-MM-dd");
String startDate = request.getParameter("startDate");
String endDate=request.getParameter("endDate");
String projectid=request.getParameter("projectID");
params.put("startdate", formatter.parse(startDate));
params.put("enddate", formatter.parse(endDate));
// new Long throws NumberFormatException for a missing or non-numeric projectID. Like a
// ParseException from the dates, it is not caught in this method.
params.put("projectid",new Long(projectid));
}else {
	  // taskid defaults to 0 when absent. The check uses intValue(), so only the low 32 bits
	  // count, and an id of 4294967296 is rejected as well.
	  Long taskid=new Long(RequestUtils.getLongParameter(request, "taskid",0));
		if(taskid.intValue()==0) {
	    request.setAttribute("errorMessage", "不存在任务");
	    return mapping.findForward("error");
		}
params.put("taskid", taskid);
  }
   /*************调用tran,参数不能为空********************/
   System.out.println("["+command+"]"+'['+des+']');
    try {
    	// command is passed through unchanged as the operation name, so the caller's action value
    	// decides which operation runs.
    	CommandResponse response1 = tranUtil.doProcess(params,command,"myWorkService",userInfo);
        if (response1 == null) {
          request.setAttribute("errorMessage", "没有完成调用");
          return mapping.findForward("error");
        }
        if (response1.getFailFlag()) { //失败情况
          request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
          return mapping.findForward("error");
        }
        if (response1.getIsException()) {
          request.setAttribute("errorMessage", "调用异常信息!"+ response1.getRetMsg());
           return mapping.findForward("error");
                   }
         response1.getData();
                  response.getWriter().print("success");
        return mapping.findForward("");

     }catch (CommandException e) {
    	  request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
    	  return mapping.findForward("error");
       }
  }
}
