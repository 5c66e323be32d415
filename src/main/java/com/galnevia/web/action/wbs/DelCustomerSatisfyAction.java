/*
 * Deletes customer satisfaction records selected by the ids request parameter, through the
 * delCustomerSatisfy operation of customerSatisfyService. It then forwards to "success", or to
 * "error" with an errorMessage attribute. The whole array of selected values is passed to the
 * service as-is.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelCustomerSatisfyAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		//获取用户信息
		UserInfo userinfo=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil=new TranUtil();
        DateUtil date=new DateUtil();
        date.getTimeNow(new Date());
        // parseInt requires the session user ID to be a decimal int. This runs outside the try
        // block, which only catches CommandException.
        int Position =  Integer.parseInt(userinfo.getUserID());
        // getParameterValues returns every value sent under ids, or null when none were sent.
        // Either result is handed to the service unchanged.
        String[] ids = request.getParameterValues("ids");
		HashMap params = new HashMap();
		params.put("ids",ids);
		
		CommandResponse cres=null;
		try {
			cres=tranUtil.doProcess(params,"delCustomerSatisfy","customerSatisfyService", userinfo);
			if(cres==null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			else
			{
				// The fail flag is tested before the exception flag, so a response with both set
				// reports the call-error message.
				if(cres.getFailFlag()){
					request.setAttribute("errorMessage","调用错误信息!"+cres.getRetMsg());
					return mapping.findForward("error");
				}
				else
				{
					if(cres.getIsException())
					{
						request.setAttribute("errorMessage","调用异常信息!"+cres.getRetMsg());
						return mapping.findForward("error");
					}
					else
					{
						HashMap data = cres.getData();
			    		return mapping.findForward("success");
					}
				}
			}
		
	    }
		catch (CommandException e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
        }
	}
}
