/*
 * Fetches one publish record for display by calling publishService's getPublishVo with the publish
 * id and user id. It then copies the returned PublishVO, the display flags, the status and type
 * lists and the trait list into request attributes for the success view. As in the publish menu
 * action, a request attribute overrides the publishid parameter, and the service message is used
 * only when no other message is present. A null, failed or exceptional response, or a
 * CommandException, sets errorMessage and forwards to error.
 */
package com.galnevia.web.action.wbs.publish;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.publish.vo.PublishVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetPublishVOAction extends Action{
	public GetPublishVOAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo ui = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		CommandResponse cr = null;
		String publishid = request.getParameter("publishid");
		// An id already placed on the request by earlier handling wins over the submitted
		// parameter.
		if(request.getAttribute("publishid")!=null){
			publishid = request.getAttribute("publishid").toString();
		}
		HashMap hm = new HashMap();
		hm.put("publishid", publishid);
		hm.put("userID", ui.getUserID());
		HashMap ret;
		try {
			cr = tu.doProcess(hm,"getPublishVo",
					"publishService",ui);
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
				ret = cr.getData();
				request.setAttribute("vo", (PublishVO)ret.get("vo"));
				request.setAttribute("publishid", publishid);
				// The view's displayFlag attribute comes from the seeDisplayFlag data key, while
				// jDisplayFlag keeps its own name. Both are cast to String, so the service must
				// store text under these keys.
				request.setAttribute("displayFlag", (String)ret.get("seeDisplayFlag"));
				request.setAttribute("jDisplayFlag", (String)ret.get("jDisplayFlag"));
				request.setAttribute("statlist", (ArrayList)ret.get("statlist"));
				request.setAttribute("typelist", (ArrayList)ret.get("typelist"));
				request.setAttribute("userID", ui.getUserID());
				
				// Keeps any message already set in this request, or requested through the message
				// parameter, instead of overwriting it.
				if(request.getAttribute("successMessage")==null && request.getParameter("message")==null){
					request.setAttribute("successMessage", cr.getRetMsg());	
				}
				
				request.setAttribute("traitList", (ArrayList)cr.getData().get("traitList"));
			}		
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
		return mapping.findForward("success");
	}
}
