/*
 * Struts action that loads the same annotation data as GetAnnotateInfoAction, through the same
 * getAnnotateInfoAction command of defaultFormService, but sets no status attribute. The
 * reviewPerid parameter is used first, with a request attribute of that name as the fallback. The
 * reply's ht and vo become request attributes before the success forward. Failures of any kind put
 * a message into errorMessage and into the response body, then return the forward for an empty
 * name.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.bpm.form.vo.DefReviewPerVO;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 获取标注信息
 * */
public class GetAnnotateInfoReadAction extends Action{
	
	public GetAnnotateInfoReadAction(){
		super();
	}

	/**
	 *<p>获取标注信息</p>
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return ActionForward
	 */	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		UserInfo userInfo=(UserInfo) request.getSession().getAttribute("userInfo");
		// GBK is set first so that any error text written later uses it.
		response.setContentType("text/html;charset=gbk");
		TranUtil tu=new TranUtil();
		HashMap parameters=new HashMap();
		String reviewPerid=request.getParameter("reviewPerid");
		if(reviewPerid==null)
		reviewPerid=(String) request.getAttribute("reviewPerid");
		parameters.put("reviewPerid",reviewPerid);
		try {
			CommandResponse commandResponse=null;
			commandResponse=tu.doProcess(parameters,"getAnnotateInfoAction", "defaultFormService", userInfo);
			// A null reply, the failure flag and the exception flag are checked in that order; the
			// first match writes its message and returns.
			if(commandResponse==null){
				request.setAttribute("errorMessage", "没有完成调用");
				 
				response.getWriter().println("没有完成调用");	
				return mapping.findForward("");
			}
			if(commandResponse.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"+commandResponse.getRetMsg());
				 
				response.getWriter().println(commandResponse.getRetMsg());		
				return mapping.findForward("");
			}
			if(commandResponse.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+commandResponse.getRetMsg());
				 
				response.getWriter().println(commandResponse.getRetMsg());			
				return mapping.findForward("");			
			}
			HashMap hashmap=commandResponse.getData();			
			request.setAttribute("ht", hashmap.get("ht"));
			request.setAttribute("vo", (DefReviewPerVO)hashmap.get("vo"));
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			// Errors while writing the message are swallowed so that the forward is still
			// returned.
			try {
				response.getWriter().println("未知的错误信息!"+e.getMessage());
			} catch (IOException ioe) {
			}
			return mapping.findForward("");
		}catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			try {
				response.getWriter().println("未知的错误信息!"+e.getMessage());
			} catch (IOException ioe) {
			}
			return mapping.findForward("");
		}
	
		
	}
}
