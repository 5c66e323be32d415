/*
 * Searches for people by name, employee code, department and login name, one page at a time. The
 * action normalises the paging parameters and sends the criteria as searchCommonuser to
 * riskService through TranUtil. On success it passes the user list, total page count, current page
 * and typeID to the view; failures forward to "error" with errorMessage set.
 */
package com.galnevia.web.action.wbs.risk;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.risk.vo.CommonUserVO;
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

/**
 * 类描述：查询人员
 */
public class SearchCommonUserAction extends Action {
     public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){

    	HttpSession session = request.getSession();
    	TranUtil tran = new TranUtil();
    	UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
    	HashMap dataMap = new HashMap();
 		//取出传递参数
    	String userName=request.getParameter("userName");
    	String employeeCode=request.getParameter("employeeCode");
 		String departmentName=request.getParameter("departmentName");
    	String loginName=request.getParameter("loginName");
    	String currentPage = request.getParameter("currentPage");
 		// A missing or non-positive page number falls back to 1, so "0" or "-2" give 1. Text that
 		// is not a number throws NumberFormatException outside the try block.
 		int intCurrentPage = 1;
 		if ( currentPage != null )
 			intCurrentPage = Integer.parseInt(currentPage);
		if ( intCurrentPage <= 0 )
			intCurrentPage = 1;
		String pageSize=request.getParameter("pageSize");
		// Page size follows the same rule, with a default of 10.
		int intPageSize=10;
		if ( pageSize != null )
			intPageSize = Integer.parseInt(pageSize);
		if ( intPageSize <= 0 )
			intPageSize = 10;
		// typeID is not sent to the service; it is only echoed back to the view, with "0" as the
		// default.
		String typeID = request.getParameter("typeID");
		if ( typeID == null )
			typeID = "0";
		CommonUserVO vo=new CommonUserVO();
		vo.setUserName(userName);
		vo.setEmployeeCode(employeeCode);
		vo.setDepartmentName(departmentName);
		vo.setLonginName(loginName);
 		// The search criteria travel under the key "userInfo", separately from the session
 		// UserInfo passed to doProcess.
 		dataMap.put("userInfo",vo);
 		dataMap.put("currentPage",String.valueOf(intCurrentPage));
 		dataMap.put("pageSize",String.valueOf(intPageSize));

		CommandResponse commandResponse = null;
		try {
			commandResponse = tran.doProcess(dataMap, "searchCommonuser", "riskService", userInfo);
			if(commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			if(commandResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap retMap = commandResponse.getData();
			// The normalised page number is echoed back, so a request for page 0 shows page 1.
			request.setAttribute("currentPage", String.valueOf(intCurrentPage));
			request.setAttribute("userList", (List) retMap.get("userList"));
			// The service must put totalPage into the data map as a String, or this cast fails.
			request.setAttribute("totalPage", (String)retMap.get("totalPage"));
			request.setAttribute("typeID", typeID);

			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}



    }
}
