/*
 * A single Struts action calls "deleteAnnotateAction" on "defaultFormService" for a flow step and
 * object, passing the session user's id. Failures forward to "error" with "errorMessage" set, and
 * service-reported ones also print their message into the body. On success it writes a script
 * instead of a page; the script calls parent.callback with a reviewStepAction.do URL built from
 * the request values. encodeParam URL-encodes each of those values in GBK.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteAnnotateAction extends Action
{
	@Override
	public ActionForward execute(ActionMapping mapping, 
			                     ActionForm         form, 
			                     HttpServletRequest request,
			                     HttpServletResponse response)
	{
		HttpSession session = request.getSession();		
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		// The GBK charset matches encodeParam, which encodes URL values in GBK.
		response.setContentType("text/html;charset=gbk");

		TranUtil util = new TranUtil();
		
		HashMap args = new HashMap();
		// A UserInfo must be in the session; without one this call throws before the try block is
		// reached.
		args.put("userID",userInfo.getUserID());		
		
		String flowid = request.getParameter("flowid");
		String stepid = request.getParameter("stepid");
		String objecttype = request.getParameter("objecttype");
		String objectID = request.getParameter("objectID");
		String fstepid = request.getParameter("fstepid");
		String flowidpz = request.getParameter("flowidpz");
		
		String fromType = request.getParameter("fromType");
		String dotype=request.getParameter("dotype");
		String frame_name=request.getParameter("frame_name");
		String newOwner=request.getParameter("newowner");
		 
		args.put("fstepid",fstepid);
		
		args.put("flowid",flowid);
		args.put("objecttype",objecttype);
		args.put("objectID",objectID);
		args.put("stepid",stepid);
		args.put("newowner",newOwner);

		try
		{
			CommandResponse commandRes = null;
			//从服务窗取数据
			 commandRes= util.doProcess(args, "deleteAnnotateAction","defaultFormService", userInfo);
			 
			// These checks mirror isError in DefaultFormAction, and each one also prints the
			// message into the response body before forwarding.
			if(commandRes == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().println("没有完成调用");
				return mapping.findForward("error");
			}
			if(commandRes.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!" + commandRes.getRetMsg());
				response.getWriter().println(commandRes.getRetMsg());
				return mapping.findForward("error");
			}
			if(commandRes.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!" + commandRes.getRetMsg());
				response.getWriter().println(commandRes.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap hmapFlowDate = commandRes.getData();
			List steplist = (List) hmapFlowDate.get("steplist");
			String error=(String) hmapFlowDate.get("error");

			
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("objectID", objectID);
			request.setAttribute("stepid", stepid);
			request.setAttribute("flowidpz", flowidpz);
			request.setAttribute("componentid", hmapFlowDate.get("componentid"));
			request.setAttribute("flowid", flowid);
			request.setAttribute("fstepid", fstepid);
			request.setAttribute("steplist", steplist);
			request.setAttribute("over", "over");
			request.setAttribute("fromType", fromType);
			request.setAttribute("error", error);
			request.setAttribute("frame_name", frame_name);
			// c_id is copied from an existing request attribute, not from a parameter.
			request.setAttribute("c_id", request.getAttribute("c_id"));

			ServletOutputStream out=null;
			try {
				out = response.getOutputStream();
				
				String errorstr="";
				String calbackType = "2";
				// Values are renamed in the URL: fstepid goes as stepid, flowidpz as flowid,
				// flowid as flowInsId and stepid as stepInsId. componentid is fixed at 20501. For
				// example, objecttype "a b" is sent as a+b, and a null error is sent as an empty
				// value.
				String url = "/project/bpm/form/reviewStepAction.do?objecttype="+encodeParam(objecttype);
				url+="&objectid="+encodeParam(objectID);
				url+="&stepid="+encodeParam(fstepid);
				url+="&flowid="+encodeParam(flowidpz);
				url+="&dotype="+encodeParam(dotype);
				url+="&componentid=20501";
				url+="&flowInsId="+encodeParam(flowid);
				url+="&stepInsId="+encodeParam(stepid);
				url+="&frame_name="+encodeParam(frame_name);
				url+="&over=over";
				url+="&fromType="+encodeParam(fromType);
				url+="&error="+encodeParam(error);
				url+="&c_id="+encodeParam(request.getAttribute("c_id"));
				
				// The script passes the URL and callback type "2" to the parent frame, and its
				// try/catch suppresses any script error from that call.
				out.println("<script>try{parent.callback('"+url+"','"+calbackType+"');}catch(e){}</script>");
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				out.close();
			}

			// Returns null because the script has already been written as the response.
			return null;
		}catch(CommandException e ) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}catch(Exception e ) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * A null value becomes "". Any other value goes through String.valueOf and is then URL-encoded
	 * in GBK, so the number 7 becomes "7".
	 */
	static String encodeParam(Object value) throws UnsupportedEncodingException
	{
		return value == null ? "" : URLEncoder.encode(String.valueOf(value), "gbk");
	}
}
