/*
 * Deletes client expectation records selected by the expectID request parameter, through the
 * delClientHope operation of ClientHopeService. It then forwards to "success", or to "error" with
 * an errorMessage attribute.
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

public class DeleteClientHopeAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		//获取用户信息
		UserInfo userinfo=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil=new TranUtil();
        DateUtil date=new DateUtil();
        date.getTimeNow(new Date());
        // The session user ID must parse as an int before anything is sent.
        int Position =  Integer.parseInt(userinfo.getUserID());
        // Every value of expectID is sent, but under the key expectIDS, which is the name the
        // service receives.
        String[] ids = request.getParameterValues("expectID");
		HashMap params = new HashMap();
		params.put("expectIDS",ids);
		
		CommandResponse cres=null;
		try {
			cres=tranUtil.doProcess(params,"delClientHope","ClientHopeService", userinfo);
			if(cres==null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			else
			{
				// The fail flag wins over the exception flag when both are set.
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
						cres.getData();
			    		return mapping.findForward("success");
					}
				}
			}
		
	    }
		catch (CommandException e)
		{
			// Only CommandException is caught here; any other exception propagates to Struts.
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
        }
	}
}
