/*
 * Fetches one page of assessment reports for a project. The project id defaults to 0 and the page
 * number, read from pageNo, to 1, while the page size is fixed at 10; the session user's id is
 * included. The TranUtil instance gets the project id before the "getAssessreportList" command
 * runs. A null response, the fail flag or the exception flag forwards to "error", as does a
 * CommandException. Success copies the list, page total and current page from the response, plus
 * page size, project id, the service message and the display flag.
 */
package com.galnevia.web.action.cmmi.assessreport;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetassessreportListAction extends Action{
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
            		HttpServletRequest request, HttpServletResponse response)
	{
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");

	    TranUtil tu = new TranUtil();
	    HashMap pParam = new HashMap();

	    int projectID =0;
	    int currentPage=1;
	    int pageSize=10;
		
		// Missing or empty gives 0; a non-numeric value makes parseInt throw NumberFormatException
		// before the try block.
		if (request.getParameter("projectID") != null && !request.getParameter("projectID").equals("")) {
            projectID = Integer.parseInt(request.getParameter("projectID"));
        }
        // The page number arrives as pageNo but is sent to the service as currentPage.
        if (request.getParameter("pageNo") != null && !request.getParameter("pageNo").equals("")) {
            currentPage = Integer.parseInt(request.getParameter("pageNo"));
        }
        pParam.put("projectID", new Integer(projectID));
        pParam.put("currentPage", new Integer(currentPage));
        pParam.put("pageSize", new Integer(pageSize));
        // userInfo must be in the session, since getUserID is called on it before the try block.
        pParam.put("userID",userInfo.getUserID());
        try {
	    	tu.setProjectId(projectID);
	    	CommandResponse cmdRp = tu.doProcess(pParam, "getAssessreportList", "assessReportService",userInfo);
	       if (cmdRp == null) {
	        request.setAttribute("errorMessage", "没有完成调用");
	        return mapping.findForward("error");
		}else{
	          // The fail flag is checked before the exception flag, so a response with both set
	          // shows the fail message.
	          if (cmdRp.getFailFlag()) {
		          request.setAttribute("errorMessage",
		          "调用错误信息!"+cmdRp.getRetMsg());
		        return mapping.findForward("error");
		          }
		          if (cmdRp.getIsException()){
		          request.setAttribute("errorMessage","调用异常信息!"+cmdRp.getRetMsg());
		            return mapping.findForward("error");
		          }
		          HashMap hp = cmdRp.getData();
		          request.setAttribute("accessList",hp.get("accessList"));
		          // The casts require pageTotal and currentPage in the data to be Integer values;
		          // the current page shown is the one the service returns, not necessarily the one
		          // requested.
		          request.setAttribute("pageTotal",(Integer)hp.get("pageTotal"));
		          request.setAttribute("currentPage",(Integer)hp.get("currentPage"));
		          request.setAttribute("pageSize",new Integer(pageSize));
		          request.setAttribute("projectID",new Integer(projectID));
		        request.setAttribute("successMessage", cmdRp.getRetMsg());
		        request.setAttribute("displayFlag",
		        new Integer(cmdRp.getDisplayFlag()));
		        return mapping.findForward("success");
		}
      } catch (CommandException e) {
            request.setAttribute("errorMessage",
            "未知的错误信息!"+e.getMessage());
            return mapping.findForward("error");
  		}
	}

}
