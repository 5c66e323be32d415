/*
 * Saves a project guide shortcut entry. Request fields, including several stat checkbox values
 * joined into one string, are converted into a PjGuideVO. That vo is the only map entry sent to
 * the insertPjGuideInfo operation of shortcutService. On success only pjguideid and type are
 * echoed back as attributes, with the success message, before forwarding to success. A null,
 * failed or exception-flagged response, or a CommandException, forwards to error instead.
 */
package com.galnevia.web.action.system.shortcut;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.shortcut.vo.PjGuideVO;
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
 * 描述：项目指南-保存项目快捷信息
 */
public class InsertPjGuideInfoAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		
		HashMap commandParam = new HashMap();
		
		String pjguideid = request.getParameter("pjguideid");
		String shortcuttype = request.getParameter("shortcuttype");	
		if(shortcuttype == null)
			shortcuttype = "0";
		String shortcutid = request.getParameter("shortcutid");	
		String description = request.getParameter("description");	
		String[] stats = request.getParameterValues("stat");
		// 多个状态值用下划线连接
		String statStr = "";
		// Stat values "1", "3" and "5" join to "1_3_5", and no stat values give "". The test
		// checks whether the accumulated string is still empty, so empty leading values are
		// absorbed: "" followed by "2" gives "2", not "_2".
		if(stats != null){
			for(int i=0;i<stats.length;i++){
				if(statStr.equals(""))
					statStr = stats[i];
				else
					statStr = statStr + "_" + stats[i];
				
			}
		}
		String type = request.getParameter("type");

		
		PjGuideVO vo = new PjGuideVO();
		// The numeric fields go through CommonUtilFunction.parseInt, while stat and description
		// stay as strings.
		vo.setShortcuttype(CommonUtilFunction.parseInt(shortcuttype));
		vo.setPjguideid(CommonUtilFunction.parseInt(pjguideid));
		vo.setShortcutid(CommonUtilFunction.parseInt(shortcutid));
		vo.setStat(statStr);
		vo.setDescription(description);
		vo.setType(CommonUtilFunction.parseInt(type));
		
		commandParam.put("vo", vo);

		CommandResponse commandResponse;
		
		try {
			commandResponse = tranUtil.doProcess(commandParam, "insertPjGuideInfo", "shortcutService", userInfo);
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			if (commandResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			commandResponse.getData();	
			// The raw pjguideid and type strings, not their parsed forms, are put back on the
			// request for the success view.
			request.setAttribute("pjguideid", pjguideid);	
			request.setAttribute("type", type);	
			// The service's message is shown only when nothing earlier set successMessage and no
			// message parameter was sent.
			if(request.getAttribute("successMessage") == null && request.getParameter("message") == null){
				request.setAttribute("successMessage", commandResponse.getRetMsg());
			}
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
