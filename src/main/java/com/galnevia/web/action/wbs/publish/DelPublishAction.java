/*
 * Deletes publish records. Every publishid request value is joined into one comma-separated string
 * and sent with the user id to publishService's delPublish command. A null, failed or exceptional
 * response, or a CommandException, sets errorMessage and forwards to error; otherwise the action
 * forwards to success.
 */
package com.galnevia.web.action.wbs.publish;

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

public class DelPublishAction extends Action{
	public DelPublishAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo ui = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		HashMap hm = new HashMap();
		
		/**
		 * 获取前台传递的参数
		 */
		String[] publishid = request.getParameterValues("publishid");
		String publishlist = "";
		if(publishid!=null){
			// Values join in request order, with no comma before the first; for example, 3, 7 and
			// 9 give 3,7,9. With no publishid values the string stays empty and is still sent.
			for(int i = 0;i<publishid.length;i++){
				if(i==0){
					publishlist += publishid[i];
				}else{
					publishlist += ","+publishid[i];
				}
			}
		}
		hm.put("publishid",publishlist);
		// Requires userInfo in the session; the id travels with the list so the service knows who
		// asked.
		hm.put("userID", ui.getUserID());
		CommandResponse cr = null;
		try {
			cr = tu.doProcess(hm,"delPublish",
					"publishService",ui);
			//调用错误
			if(cr==null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}else if(cr.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"+cr.getRetMsg());
				return mapping.findForward("error");				
			}else if(cr.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
				return mapping.findForward("error");			
			}else{
				cr.getData();

			}
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
		return mapping.findForward("success");
	}
}
