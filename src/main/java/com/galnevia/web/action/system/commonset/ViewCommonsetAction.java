/*
 * Loads the stored settings through "getCommonset" on "commonsetService" and shows them on either
 * the common settings page or the finance parameters page. An empty input map is passed. On
 * success, the response's displayFlag and the "commonsetValues" VO are set as request attributes.
 * toWhere decides the page: it comes from the request attribute that SaveCommonsetAction sets, and
 * otherwise from the "toWhere" parameter. Failures set errorMessage and forward to "error", as in
 * the save action.
 */
package com.galnevia.web.action.system.commonset;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.commonset.vo.CommonsetVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *  初始化“公共设置”/“财务参数”页面
 */

public class ViewCommonsetAction
    extends Action
    {

    public ViewCommonsetAction()
        {
        }

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){

		HttpSession session = request.getSession();
		// The session user goes to doProcess unchecked; any null handling is left to TranUtil.
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		//输入参数赋值
		HashMap inValues = new HashMap();
		CommonsetVO commonsetValues =new CommonsetVO();
		CommandResponse resultFromProcess = null;

		try {
		    //调用Process
		    resultFromProcess = tranUtil.doProcess(inValues, "getCommonset", "commonsetService", userInfo);
            //错误处理
			if (resultFromProcess==null) {
                request.setAttribute("errorMessage", "没有完成调用" );
				return mapping.findForward("error");
			}
			if (resultFromProcess.getFailFlag()){
                request.setAttribute("errorMessage", "调用错误信息!"+resultFromProcess.getRetMsg() );
				return mapping.findForward("error");
			}
			if (resultFromProcess.getIsException()){
                request.setAttribute("errorMessage", "调用异常信息!"+resultFromProcess.getRetMsg() );
				return mapping.findForward("error");
			}

	        HashMap retValues = resultFromProcess.getData();
            // The int flag is boxed so it can be stored as a request attribute.
            request.setAttribute("displayFlag",new Integer(resultFromProcess.getDisplayFlag()));
			request.setAttribute("commonsetValues",(CommonsetVO)retValues.get("commonsetValues"));
			// The attribute comes first so a request that has just been saved keeps the branch
			// chosen there. A direct request has to carry the parameter instead.
			String toWhere = (String)request.getAttribute("toWhere");
			if( toWhere == null)
				toWhere = request.getParameter("toWhere");
            // 已有 "successMessage" 时保留原值，不覆盖
            request.setAttribute("successMessage", request.getAttribute("successMessage")!=null?request.getAttribute("successMessage"):resultFromProcess.getRetMsg() );
			// toWhere must come from one of the two sources: if both are null, equals throws
			// NullPointerException. Any value other than "commonset", such as "financeSet",
			// selects the "toFinanceSet" forward.
			if(toWhere.equals("commonset"))
				return mapping.findForward("sucess");
			else
				return mapping.findForward("toFinanceSet");
		} catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage() );
			return mapping.findForward("error");
		}

		}


	}
