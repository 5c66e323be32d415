/*
 * Calls "appendNextStepService" through TranUtil.doProcess using the object, flow and step
 * identifiers and the session user's ID. It then places the service's "description" and "ht"
 * values in request attributes, along with the page's navigation parameters, and forwards to
 * "success". Its parameter names, nextstepid and flowInsID, match those in the callback URL that
 * AddAnnotateAction builds. A null response, a fail flag, an exception flag or a thrown exception
 * all end with an "errorMessage" attribute and a forward looked up by the empty name.
 */
package com.galnevia.web.action.workflow.system;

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

/**
 * act检查附加信息
 */

public class AnnotateNextStepAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response){
		//取的session中用户信息
		UserInfo userinfo =(UserInfo)request.getSession().getAttribute("userInfo");
		response.setContentType("text/html;charset=gbk");					//设置客户端编码
		TranUtil tran = new TranUtil();
		HashMap disp_FunContext = new HashMap();
		
		//获取步骤参数
		String nextstepid=request.getParameter("nextstepid");
		String objectid=request.getParameter("objectID");//项目ID
		String objectno=request.getParameter("objecttype");
		// The flow id arrives as flowInsID and is sent to the service under the key "flowid".
		String flowid=request.getParameter("flowInsID");
		String operName=request.getParameter("operName");
		String operID=request.getParameter("operID");
		String fstepid=request.getParameter("fstepid");
		String tostop=request.getParameter("tostop");
		// This request userID is only passed to the page. The service always receives the session
		// user's ID.
		String userID=request.getParameter("userID");
		
		String from=request.getParameter("fromType");
		
		String basepage=request.getParameter("basepage");
		String frame_name=request.getParameter("frame_name");
		
		String uls=request.getParameter("uls");
		
		disp_FunContext.put("objectID",objectid);
		disp_FunContext.put("objecttype",objectno);
		disp_FunContext.put("userID",userinfo.getUserID());
		disp_FunContext.put("flowid",flowid);
		disp_FunContext.put("stepid",nextstepid);
		try{
  
			String forward=null;
			CommandResponse comRes = tran.doProcess(disp_FunContext,"/flow/"+"annotateNextStepAction","appendNextStepService",userinfo);//调用服务方法返回某些参数
			// Unlike AddAnnotateAction, failures look up a forward named by the empty string
			// rather than "error".
			if(comRes == null){
				response.getWriter().println("没有完成调用");
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("");
			}else if(comRes.getFailFlag()){
				response.getWriter().println(comRes.getRetMsg());
				request.setAttribute("errorMessage","调用错误信息!"+comRes.getRetMsg());
				return mapping.findForward("");
			}else if(comRes.getIsException()){
				response.getWriter().println(comRes.getRetMsg());
				request.setAttribute("errorMessage","调用异常信息!"+comRes.getRetMsg());
				return mapping.findForward("");
			}
			//获取返回参数
			HashMap retMap = comRes.getData();
			//重要信息传递
			request.setAttribute("description", retMap.get("description"));
			// Only description and ht are read from the service result. Everything else comes from
			// the request.
			request.setAttribute("ht",retMap.get("ht"));
			request.setAttribute("stepid",nextstepid);
			request.setAttribute("objectID",objectid);
			request.setAttribute("objecttype",objectno);
			request.setAttribute("flowInsID",flowid);
			request.setAttribute("operName",operName);
			request.setAttribute("operID",operID);
			request.setAttribute("fstepid",fstepid);
			request.setAttribute("tostop",tostop);
			request.setAttribute("fromType",from);
			request.setAttribute("basepage",basepage);
			request.setAttribute("frame_name",frame_name);
			request.setAttribute("userID",userID);
			request.setAttribute("uls",uls);
			// "success" is reached only when the service call returned without a failure or
			// exception flag.
			return mapping.findForward("success");
		}catch(CommandException e){
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return mapping.findForward("");
		}catch(Exception e){
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return mapping.findForward("");
		}
	}
}
