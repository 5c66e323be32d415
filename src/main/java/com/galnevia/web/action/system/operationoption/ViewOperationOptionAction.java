/*
 * Loads the operation option settings for display by running the getOperationOption command of
 * operationOptionService through TranUtil with an empty request map. A null, failed or exceptional
 * response sets errorMessage and goes to the "error" forward. Otherwise the returned data entries
 * are copied onto request attributes for the view. The session's userInfo is passed along with the
 * call.
 */
package com.galnevia.web.action.system.operationoption;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.operationoption.vo.OperationOptionVO;
import com.galnevia.process.system.operationoption.vo.SearchforidVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewOperationOptionAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		
		UserInfo user=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap requestMap=new HashMap();
		OperationOptionVO vo=new OperationOptionVO();
		SearchforidVO vo3=new SearchforidVO();
		try {
			// The request map stays empty, so the command gets no input beyond the session user;
			// getAttribute yields null when the session holds no userInfo.
			CommandResponse res = tranUtil.doProcess(requestMap,"getOperationOption","operationOptionService",user);
			if (res == null) {
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			// The null test must come first so the flag getters are never called on null; a
			// response that is both failed and exceptional reports the failure text.
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage","调用错误信息!"+res.getRetMsg());
				return mapping.findForward("error");
			}
			if (res.getIsException()) {
				request.setAttribute("errorMessage","调用异常信息!"+res.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap data=res.getData();
			request.setAttribute("displayFlag", new Integer(res.getDisplayFlag()));
			// A successMessage already set on this request takes precedence over the service's
			// return message.
			request.setAttribute("successMessage",request.getAttribute("successMessage")!=null?request.getAttribute("successMessage"):res.getRetMsg());
			
			// These casts only check types: a missing key gives a null attribute, while an entry
			// of another type throws ClassCastException, which the CommandException catch below
			// does not handle.
			vo=(OperationOptionVO)data.get("operationOptionValues");
			request.setAttribute("operationOptionValues",vo);
			request.setAttribute("modevalue",(Integer) data.get("modevalues"));
			request.setAttribute("optionnames",(LinkedList)data.get("option"));
			request.setAttribute("returnids",(String)data.get("ids3"));
			

		} catch (CommandException e) {
			// Only CommandException raised by doProcess reaches this branch.
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("sucess");
	}
}
