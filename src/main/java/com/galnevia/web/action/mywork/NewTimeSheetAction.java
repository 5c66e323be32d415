/*
 * Runs a timesheet operation whose service method name comes straight from the request's action
 * parameter. The id, status, remark, exTasks and date-range parameters go into one map, and
 * myWorkService runs the named method through TranUtil. The result is always printed as plain text
 * and never forwarded. Success gives "成功_" plus the data's ret value, and failures give a message
 * with a prefix.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.utils.DateUtil2;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class NewTimeSheetAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		TranUtil trans= new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		DateUtil2 dateutil = new DateUtil2();
		HashMap map = new HashMap();
		// A missing parameter gets the given default. action defaults to "", exTasks defaults to
		// "0", and every other parameter defaults to "".
		String action = RequestUtils.getStringParameter(request,"action","");
		String id = RequestUtils.getStringParameter(request,"id","");
		String status = RequestUtils.getStringParameter(request,"status","");
		String remark = RequestUtils.getStringParameter(request,"remark","");
		String exTasks = RequestUtils.getStringParameter(request,"exTasks","0");
		String thestartdate = RequestUtils.getStringParameter(request, "thestartdate", "");
		String theenddate = RequestUtils.getStringParameter(request, "theenddate", "");


		map.put("id",id);
		map.put("status",status);
		map.put("remark",remark);
		map.put("exTasks",exTasks);
		map.put("thestartdate",thestartdate);
		map.put("theenddate",theenddate);
		CommandResponse rsp = null;
		String retmsg = null;
		try {
			
			rsp = trans.doProcess(map,action, "myWorkService", userInfo);
			if (rsp == null) {
				retmsg="没有完成调用";
			}
			else if (rsp.getFailFlag()){
				retmsg="调用错误信息!" + rsp.getRetMsg();
			}
			else if (rsp.getIsException()) {
				retmsg="调用异常信息!" + rsp.getRetMsg();
			}
			else {
				HashMap retmap = rsp.getData();
				// If the data has no ret entry, the text becomes "成功_null", because string
				// concatenation turns null into "null".
				retmsg = "成功_"+retmap.get("ret");
			}
		} catch (CommandException e) {
			retmsg="未知的错误信息!" + e.getMessage();
		}
	
		// The content type is set before getWriter is called, because a charset set after the
		// writer is obtained no longer applies.
		response.setContentType("text/html;charset=UTF-8");
		String retMess = retmsg;
		response.getWriter().print(retMess);
		response.getWriter().close();
		
		
		return null;
	}
	
}
