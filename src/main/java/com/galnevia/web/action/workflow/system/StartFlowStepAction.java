/*
 * Starts a flow for an object. It sends the object and flow ids, a start remark and the uploaded
 * files to the startFlowStepService component through TranUtil.doProcess. It then places the
 * returned flow XML, message, step list and component id on the request. The returned re value
 * selects the nextstep forward when it is "1" and success otherwise; every error path forwards by
 * an empty name.
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileArrayForm;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * 开始流程.
 * 调用组件，返回步骤列表，描画xml
 * 
 */
public class StartFlowStepAction extends Action {
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, 
								 HttpServletRequest request, HttpServletResponse response) {
		/**
		 * 获得参数
		 */
		
		UploadFileArrayForm uploadfileform = (UploadFileArrayForm) actionForm;
		FormFile[] fileTemp = uploadfileform.getFileTemp();
		HttpSession session = request.getSession();
		String forward = "";
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		response.setContentType("text/html;charset=gbk");   
        TranUtil tranUtil = new TranUtil();//转接层
	
		/**
		 * 组织数据
		 */
		HashMap reqMap = new HashMap();
		// The session user is dereferenced before the try, so a missing userInfo throws
		// NullPointerException rather than reaching an error forward.
		reqMap.put("userID", userInfo.getUserID());		
		String objectID = request.getParameter("objectID");
		String objecttype = request.getParameter("objecttype");
		String flowid = request.getParameter("flowid");
		String startremark = request.getParameter("startremark");
		reqMap.put("startremark", startremark);
		reqMap.put("objectID",objectID);
		reqMap.put("objecttype",objecttype);
		reqMap.put("flowid",flowid);		
		reqMap.put("upload", fileTemp);

		CommandResponse cmdRes = null;
		
		/**
		 * 调用组件
		 */
		
		try {
			//调用组件
		    cmdRes = tranUtil.doProcess(reqMap, "/flow/startFlowStepAction", 
			"startFlowStepService", userInfo); 
			//组织返回数据

			if (cmdRes == null) {
			    request.setAttribute("errorMessage", "没有完成调用");
			    response.getWriter().println("没有完成调用");
			    return mapping.findForward("");
			}
			if (cmdRes.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!"
				+ cmdRes.getRetMsg());
				response.getWriter().println(cmdRes.getRetMsg());
				return mapping.findForward("");
			}
			if (cmdRes.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
					+ cmdRes.getRetMsg());
				response.getWriter().println(cmdRes.getRetMsg());
				return mapping.findForward("");
			}
			// A null data map throws NullPointerException on the next line, which the generic
			// catch sends to the empty forward.
			HashMap reMap = cmdRes.getData();
			
			request.setAttribute("xmlStr", (String) reMap.get("xmlStr"));

			//返回参数
			request.setAttribute("objectID", objectID);
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("flowid", flowid);
			String re = (String)reMap.get("re");
			request.setAttribute("msg", (String)reMap.get("msg"));
			request.setAttribute("steplist", (List)reMap.get("steplist"));
			request.setAttribute("componentid", reMap.get("componentid"));
			// A status request parameter wins over a status attribute set earlier in the request.
			// With neither present, the attribute is set to null, which the Servlet API treats as
			// removing it.
			if(request.getParameter("status") != null){
			    request.setAttribute("status",request.getParameter("status"));
			}else{
			    request.setAttribute("status",request.getAttribute("status"));
			}
			// start is set to "1" on every successful path, whichever forward follows.
			request.setAttribute("start", "1");
			// For re "1" the forward is nextstep. A missing re or any other value, such as "0",
			// gives success, because the null check runs before equals.
			if( re != null && re.equals("1")){
				forward = "nextstep";
			}else{
				forward = "success";
			}
		} catch (CommandException e){
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("");
		}
		return mapping.findForward(forward);
	}
}
