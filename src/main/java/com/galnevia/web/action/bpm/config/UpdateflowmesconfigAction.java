/*
 * Builds four WFconfig objects that share the request's flowcode, with mestype 1 to 4, each taking
 * its descriptionN and sendtypeN parameters. It passes them under keys wfconfig1 to wfconfig4 to
 * the "updatewfconfig" command of "workFlowInfoService2" through TranUtil. Success writes the
 * plain text true and returns null. A null, fail-flagged or exception-flagged response prints its
 * message into the body and sets errorMessage. A thrown exception only sets errorMessage.
 */
package com.galnevia.web.action.bpm.config;

import com.galnevia.bpm.config.vo.WFconfig;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateflowmesconfigAction  extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		// The content type is set before any getWriter call, so the GBK encoding applies to every
		// reply.
		response.setContentType("text/html;charset=gbk");
		TranUtil tran = new TranUtil();
		CommandResponse ret = null;
		
		String xtemp = null ;
		HashMap map = new HashMap();
		// 四种消息类型各一份配置
		WFconfig wfconfig1= new WFconfig();
		WFconfig wfconfig2= new WFconfig();
		WFconfig wfconfig3= new WFconfig();
		WFconfig wfconfig4= new WFconfig();
		wfconfig1.flowcode=request.getParameter("flowcode");
		// mestype is fixed by position: the Nth config always gets type N and is paired with
		// descriptionN and sendtypeN.
		wfconfig1.mestype=1;
		wfconfig1.mescontent=request.getParameter("description1");
		// parseInt runs before the try, so sendtype1 to sendtype4 must all be present and integer
		// text. For example, "2" gives 2, and a NumberFormatException is not caught by this
		// method.
		wfconfig1.sendtype=Integer.parseInt(request.getParameter("sendtype1"));
		wfconfig2.flowcode=request.getParameter("flowcode");
		wfconfig2.mestype=2;
		wfconfig2.mescontent=request.getParameter("description2");
		wfconfig2.sendtype=Integer.parseInt(request.getParameter("sendtype2"));
		wfconfig3.flowcode=request.getParameter("flowcode");
		wfconfig3.mestype=3;
		wfconfig3.mescontent=request.getParameter("description3");
		wfconfig3.sendtype=Integer.parseInt(request.getParameter("sendtype3"));
		wfconfig4.flowcode=request.getParameter("flowcode");
		wfconfig4.mestype=4;
		wfconfig4.mescontent=request.getParameter("description4");
		wfconfig4.sendtype=Integer.parseInt(request.getParameter("sendtype4"));
		
		// The keys follow the same numbering, so config N travels as wfconfigN in the single
		// command call.
		map.put("wfconfig1", wfconfig1);
		map.put("wfconfig2", wfconfig2);
		map.put("wfconfig3", wfconfig3);
		map.put("wfconfig4", wfconfig4);
		
		try {
			PrintWriter out = response.getWriter();
			String newstepid = null;
			ret = tran
					.doProcess(map, "updatewfconfig", "workFlowInfoService2", userInfo);
			if (ret == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().println("没有完成调用");
				return mapping.findForward("");
			} else if (ret.getFailFlag()) {
				request
						.setAttribute("errorMessage", "调用错误信息!" + ret.getRetMsg());
				response.getWriter().println(ret.getRetMsg());
				return mapping.findForward("");
			} else if (ret.getIsException()) {
				request
						.setAttribute("errorMessage", "调用异常信息!" + ret.getRetMsg());
				response.getWriter().println(ret.getRetMsg());
				return mapping.findForward("");
			} else {
				ret.getData();
				// The reply is the bare word true, not JSON, so the client must compare the text
				// as is.
				out.write("true");
				out.close();
				return null;
			}
		} catch (CommandException ex) {
			// Only the attribute is set here and the body stays empty, unlike the service-failure
			// branches that print the message.
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("");
		}
	}
}
