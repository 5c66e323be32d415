/*
 * Builds a SearchProjectVO from the project code, name, parent code, parent name and description
 * filters, adds the raw paging and typeID parameters, and runs "searchProjectByUser" on
 * "searchProjectService" through TranUtil. On success the matched projectList and pageTotal are
 * placed on the request for the "success" view. A null response, a fail or exception flag, or a
 * CommandException ends on the "error" forward with an errorMessage.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.SearchProjectVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/*
 * 以人员作为维表查询 project
 * */

public class SearchProjectByUserAction  extends Action{
  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form,
          HttpServletRequest request, HttpServletResponse response) {

	  	HttpSession session = request.getSession();
		TranUtil    util    = new TranUtil();
		
	    UserInfo userInfo=(UserInfo) session.getAttribute("userInfo");
		HashMap inputMap = new HashMap();

		SearchProjectVO sProjectVO = new SearchProjectVO();
	   
		String projectcode = 
			request.getParameter("projectCode");
		String projectname = 
			request.getParameter("projectName");
		String parentprojectcode = 
			request.getParameter("parentProjectCode");
		String parentprojectname = 
			request.getParameter("parentProjectName");
		String description = 
			request.getParameter("description");
		
		// Filters are copied as given, with null for any field the form did not send; how blank or
		// null filters are matched is decided by the service.
		sProjectVO.setProjectCode(projectcode);
		sProjectVO.setProjectName(projectname);
		sProjectVO.setParentProjectCode(parentprojectcode);
		sProjectVO.setParentProjectName(parentprojectname);
		sProjectVO.setDescription(description);
		
		inputMap.put("projectInfo", sProjectVO);
	   
	    // pageNo, pageSize and typeID go in as unparsed strings, so this action performs no number
	    // check on them.
	    inputMap.put("pageNo",request.getParameter("pageNo"));
	    inputMap.put("pageSize",request.getParameter("pageSize"));
	    
	    inputMap.put("typeID", request.getParameter("typeID"));
	    
	    try {
			CommandResponse commandRsp = null;
			commandRsp = util.doProcess(inputMap, "searchProjectByUser",
					"searchProjectService", userInfo);
			if (commandRsp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				ActionForward af = mapping.findForward("error");

				return af;
			} else if (commandRsp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ commandRsp.getRetMsg());
				ActionForward af = mapping.findForward("error");

				return af;
			} else if (commandRsp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ commandRsp.getRetMsg());

				ActionForward af = mapping.findForward("error");

				return af;

			}
			HashMap responseMap = commandRsp.getData();
			
			// Both values are cast straight from the response map; pageTotal must be an Integer or
			// null, since a ClassCastException is not among the exceptions caught here.
			request.setAttribute("projectList",(List)responseMap.get("projectList"));
			
	        request.setAttribute("pageTotal",((Integer)responseMap.get("pageTotal")));
	        

			ActionForward af = mapping.findForward("success");

			return af;

		}  catch (CommandException cmdEx) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ cmdEx.getMessage());

			ActionForward af = mapping.findForward("error");

			return af;
			
		}
	}
}
