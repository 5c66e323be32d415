/*
 * Struts action that hands a step-annotation request to the service layer and then tells the
 * parent page where to go next. It copies request parameters and the session user's ID into a map.
 * It sends the map through TranUtil.doProcess under "/flow/addAnnotateAction" with service
 * "stepOverService". If the call returns nothing, reports failure, or reports an exception, it
 * prints the message and forwards to "error". On success it copies the results into request
 * attributes and writes a script that calls parent.callback with a URL to
 * annotateNextStepAction.do.
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileArrayForm;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * act检查加注
 */
public class AddAnnotateAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UploadFileArrayForm caf = (UploadFileArrayForm)form;
		//取的session中用户信息
		UserInfo userinfo =(UserInfo)request.getSession().getAttribute("userInfo");
		response.setContentType("text/html;charset=gbk");					//设置客户端编码
		TranUtil tran = new TranUtil();
		// Only these keys go to the service. fromType, dotype and frame_name are used only in the
		// response.
		HashMap dispContext = new HashMap();
		dispContext.put("userID", userinfo.getUserID());
		String flowid=request.getParameter("flowid");
		String objecttype=request.getParameter("objecttype");
		String objectid=request.getParameter("objectID");
		String fstepid=request.getParameter("fstepid");
		String stepid=request.getParameter("stepid");
		String fromType=request.getParameter("fromType");
		String dotype=request.getParameter("dotype");
		String frame_name=request.getParameter("frame_name");
		String newowner=request.getParameter("newowner");
		
		dispContext.put("fstepid",fstepid);
		dispContext.put("flowid",flowid);
		dispContext.put("objecttype",objecttype);
		dispContext.put("objectID",objectid);
		dispContext.put("stepid",stepid);
		dispContext.put("newowner",newowner); 
		
		try{
			String forward=null;
			//dispContext为将来传递的参数列表
			CommandResponse comRes = tran.doProcess(dispContext,"/flow/"+"addAnnotateAction","stepOverService",userinfo);//调用服务方法返回某些参数
			
			// The three failure cases are checked in order. Each one writes through getWriter and
			// returns at once, so getOutputStream below is reached only on success, and the
			// servlet API allows just one of the two per response.
			if(comRes == null){
				//service构件服务处理异常
				response.getWriter().println("没有完成调用");
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}else if(comRes.getFailFlag()){
				//框架给出的调用错误信息
				response.getWriter().println(comRes.getRetMsg());
				request.setAttribute("errorMessage","调用错误信息!"+comRes.getRetMsg());
				return mapping.findForward("error");
			}else if(comRes.getIsException()){
				//构件给出的调用异常信息
				response.getWriter().println(comRes.getRetMsg());
				request.setAttribute("errorMessage","调用异常信息!"+comRes.getRetMsg());
				return mapping.findForward("error");
				
			}
			
			//获取返回参数
			HashMap retMap = comRes.getData();
			List steplist=(List)retMap.get("steplist");
			String error=(String)retMap.get("error");
			//重要信息传递
			request.setAttribute("objecttype",objecttype);
			request.setAttribute("objectID",objectid);
			request.setAttribute("stepid",stepid);
			request.setAttribute("componentid",retMap.get("componentid"));
			request.setAttribute("flowid",flowid);
			request.setAttribute("fstepid",fstepid);
			request.setAttribute("steplist",steplist);
			request.setAttribute("over","over");
			request.setAttribute("fromType",fromType);
			request.setAttribute("error",error);
			request.setAttribute("frame_name",frame_name);
			request.setAttribute("c_id",request.getAttribute("c_id"));
			
			 ServletOutputStream out=null;
			    try{
			        out = response.getOutputStream();
			    }catch(IOException e1){
			        e1.printStackTrace();
			    }
			
			    try {
			    
			    	String str="";
					String flag;
					// The URL is joined by plain concatenation, and flowid is passed on as
					// flowInsID.
					String forwardpath="/project/system/flow/annotateNextStepAction.do?objecttype="+ objecttype;
					// The flag "2" is the second argument passed to parent.callback.
					flag="2";
					
					forwardpath+="&objectID="+objectid;
					forwardpath+="&nextstepid="+stepid;
					forwardpath+="&dotype="+dotype;
					forwardpath+="&componentid=20501";
					forwardpath+="&flowInsID="+flowid;
					forwardpath+="&fstepid="+fstepid;
					forwardpath+="&frame_name="+frame_name;
					forwardpath+="&over=over";
					forwardpath+="&fromType="+fromType;
					forwardpath+="&error="+error;
					forwardpath+="&c_id="+request.getAttribute("c_id");
							               
				
					// escapeJs keeps the URL inside the single-quoted JavaScript string. The
					// try/catch in the script stops the page from raising an error if the parent
					// has no callback.
					str="<script>try{parent.callback('"+WebUITools.escapeJs(forwardpath)+"','"+flag+"');}catch(e){}</script>";				
					out.println(str);
								
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			    finally{
			        // Closing in finally ends the response whether or not the write succeeded.
			        out.close();
			    }
			
			// The script is the whole response, so no forward is returned.
			return null;
		}catch(CommandException e){//调用框架或服务器错误
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}catch(Exception e){//其他异常
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}

}
