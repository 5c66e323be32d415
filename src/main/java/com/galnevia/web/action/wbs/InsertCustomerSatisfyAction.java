/*
 * Saves one customer-satisfaction contact for a project. The customer's name, type, duty,
 * department, email and phone number, plus the project id, are copied from request parameters into
 * a CustomerSatisfyVO. The vo is sent as "insertCustomerSatisfy" to "customerSatisfyService"
 * through TranUtil. A null, failed or exception response, or a CommandException, forwards to
 * "error" with a message; otherwise the result is "success".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.vo.CustomerSatisfyVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InsertCustomerSatisfyAction extends Action{
	/**
	 * Reads form values straight from request parameters; the ActionForm argument is not used.
	 */
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	throws UnsupportedEncodingException{
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil util=new TranUtil();
		DateUtil du= new DateUtil();
		String repTime = du.getTimeNow(new Date());
		// Requires a "userInfo" session attribute whose user id parses as an int, or the request
		// fails before any service call.
		int userID= Integer.parseInt(userInfo.getUserID());
		String customerName=request.getParameter("customerName");
		String customerType=request.getParameter("customerType");
		String duty=request.getParameter("duty");
		String departmentName=request.getParameter("departmentName");
		String projectID=request.getParameter("projectID");
		String email=request.getParameter("email");
		String phoneNumber=request.getParameter("phoneNumber");
		
		HashMap map=new HashMap();
		CustomerSatisfyVO vo=new CustomerSatisfyVO();
		vo.setCustomerName(customerName);
		// projectID must be a decimal integer, or Integer.parseInt throws NumberFormatException
		// before the call.
		vo.setProjectID(Integer.parseInt(projectID));
		vo.setCustomerType(customerType);
		vo.setDuty(duty);
		vo.setDepartmentName(departmentName);
		vo.setEmail(email);
		vo.setPhoneNumber(phoneNumber);
		map.put("vo", vo);
		try
        {
            // No project id is set on TranUtil here; the project reaches the service only inside
            // the vo.
            CommandResponse rb = util.doProcess(map,"insertCustomerSatisfy","customerSatisfyService",userInfo);
            if (rb == null)
            {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (rb.getFailFlag())
            {
                request.setAttribute("errorMessage", "调用错误信息!" + rb.getRetMsg());
                return mapping.findForward("error");
            }
            if (rb.getIsException())
            {
                request.setAttribute("errorMessage", "调用异常信息!" + rb.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap data = rb.getData();
            // The response data is not copied to the request, so the success view gets no output
            // from the service.
            return mapping.findForward("success");
        }
        catch (CommandException ex)
        {
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            return mapping.findForward("error");
        }
	}
}
