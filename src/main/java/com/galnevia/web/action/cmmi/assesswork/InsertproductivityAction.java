/*
 * Saves a project's productivity rows. The parallel request arrays moduleunit, avgvalue and
 * codevalue are turned into a list of ProductivityVO objects, which is sent with projectID as the
 * "insertproductivity" command to assessWorkService under the session user. A null response, a
 * fail flag, an exception flag or a CommandException each forward to "error" with a message. On
 * success the page gets projectID, closeType and displayFlag and forwards to "success".
 */
package com.galnevia.web.action.cmmi.assesswork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.cmmi.assesswork.vo.ProductivityVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *保存生产率数据
 */
public class InsertproductivityAction extends Action {
	public InsertproductivityAction() {
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
		//从session中取得当前用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
// 得到调用Service的帮助类
		TranUtil tran = new TranUtil();
//设置参数
		HashMap pamt = new HashMap();
// 接收其他参数
		String projectID = request.getParameter("projectID");
		String moduleunit[] = request.getParameterValues("moduleunit");
		String avgvalue[] = request.getParameterValues("avgvalue");
		String codevalue[] = request.getParameterValues("codevalue");
		
		ArrayList list = new ArrayList();
		// One VO is built per moduleunit entry. avgvalue and codevalue are read at the same index,
		// so each must have at least as many entries as moduleunit. With no moduleunit values an
		// empty list is still sent.
		if(moduleunit != null && moduleunit.length>0){
		for(int i = 0 ;i<moduleunit.length;i++){
			ProductivityVO vo = new ProductivityVO();
			vo.setModuleunit(moduleunit[i]);
			// Row i pairs moduleunit[i] with avgvalue[i] and codevalue[i]; with three moduleunit
			// entries and two avgvalue entries, i=2 throws ArrayIndexOutOfBoundsException before
			// any command runs.
			vo.setAvgvalue(CommonUtilFunction.parseDouble(avgvalue[i]));
			vo.setCodevalue(CommonUtilFunction.parseDouble(codevalue[i]));
			list.add(vo);									
		}}
		
		// projectID is passed unparsed, so a missing parameter goes to the service as a null
		// value.
		pamt.put("projectID", projectID);
		pamt.put("list", list);
		 //	调用tran
		try {
// 得到tran返回的命令对象
		CommandResponse cmdRes = tran.doProcess(pamt, "insertproductivity", "assessWorkService", userInfo);
	if (cmdRes == null) {
			request.setAttribute("errorMessage", "没有完成调用");
	return mapping.findForward("error");
	} else {
// 判断是否Tran调用失败
		if (cmdRes.getFailFlag()) {
// 失败信息
		request.setAttribute("errorMessage", "调用错误信息!" + cmdRes.getRetMsg());
		return mapping.findForward("error");
		}
		if (cmdRes.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + cmdRes.getRetMsg());
			return mapping.findForward("error");
		}
		cmdRes.getData();
		
		request.setAttribute("projectID",new String (projectID));
		// displayFlag is stored here as an Integer, while GetproductivityAction stores it as a
		// String, so a page reading it must accept that type.
		request.setAttribute("closeType", "1");	
		request.setAttribute("displayFlag", new Integer(cmdRes.getDisplayFlag()));
		return mapping.findForward("success");
	}
	} catch (CommandException e) {
// 未知错误
	request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
	return mapping.findForward("error");
		}
	}

}
