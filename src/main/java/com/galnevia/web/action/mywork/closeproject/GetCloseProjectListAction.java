/*
 * Struts action that asks myCloseProjectService, through TranUtil.doProcess with the
 * getCloseProjectList command, for a list filtered by the currentStatusName request parameter, and
 * passes that list to the view. A null response, a fail flag, an exception flag or a thrown
 * CommandException each store an errorMessage attribute and forward to "error". Otherwise the list
 * and the response's display flag become request attributes and control forwards to "success".
 */
package com.galnevia.web.action.mywork.closeproject;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetCloseProjectListAction extends Action {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
	 *      org.apache.struts.action.ActionForm,
	 *      javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		// userInfo is read from the session without a check and passed straight to doProcess, so
		// doProcess receives null if the session holds no such attribute.
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();
        HashMap hm=new HashMap();
        // The parameter goes into the map unchanged, so a missing currentStatusName is stored as
        // null.
        hm.put("currentStatusName",request.getParameter("currentStatusName"));
        try{
			 CommandResponse  commandResponse=tran.doProcess(hm,"getCloseProjectList", "myCloseProjectService",userInfo);
			 // The checks run in a fixed order: null, then fail flag, then exception flag. The
			 // first match decides the error text, so a response that is both failed and
			 // exceptional reports only the fail message.
			 if (commandResponse== null) {
				 // 没有完成的调用
				  request.setAttribute("errorMessage","没有完成调用");
				  return mapping.findForward("error");							
			 }else if (commandResponse.getFailFlag()) {
				 // 调用错误信息
				  request.setAttribute("errorMessage","调用错误信息!"+commandResponse.getRetMsg());
				  return mapping.findForward("error");
			 }else if (commandResponse.getIsException()) {
				  // 调用异常信息
				  request.setAttribute("errorMessage","调用异常信息!"+commandResponse.getRetMsg());
				  return mapping.findForward("error");
			 } else {
				 // 成功的的响应信息
				  Map map = commandResponse.getData();
				 // The data map is expected to hold a List under "list"; the cast only checks the
				 // type, so a missing key sets the attribute to null.
				 request.setAttribute("list",(List)map.get("list"));
				 // displayFlag is boxed into an Integer so the view can read it as a request
				 // attribute.
				 request.setAttribute("displayFlag",new Integer(commandResponse.getDisplayFlag()));
			 }
		 }catch(CommandException e){
		     //管理区调用响应以程序调用异常
			  request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			  return mapping.findForward("error");
		  }
		 return mapping.findForward("success");
	}
}
