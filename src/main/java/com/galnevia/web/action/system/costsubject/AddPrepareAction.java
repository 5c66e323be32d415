/*
 * Prepares the add-cost-subject page by loading the would-be parent subject. The "financeTypeId"
 * parameter is read first. The literal string "undefined" forwards straight to "sucess" without
 * calling any service. Any other value is sent as "financeTypeId" to "getDetail" on
 * "costSubjectService", and the returned "costSubjectDetail" VO is set as a request attribute.
 * Both success paths use the same "sucess" forward, so the page must cope with that attribute
 * being absent.
 */
package com.galnevia.web.action.system.costsubject;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.costsubject.vo.CostSubjectVO;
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
 *  添加费用科目前显示父级科目
 */

public class AddPrepareAction
    extends Action
    {
    public AddPrepareAction()
        {
        }

	/**
	 *  @param mapping
	 *  @param request
	 *  @param actionForm
	 *  @return actionForword
	 */
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		//输入参数赋值
		HashMap inValues = new HashMap();
		// The parameter must be present: a null financeTypeId makes the equals call below throw
		// NullPointerException.
		CommandResponse resultFromProcess = null;String financeTypeId = request.getParameter("financeTypeId");
		// The comparison is exact and case-sensitive, so an empty string or "Undefined" is still
		// sent to the service as a parent id.
		if (financeTypeId.equals("undefined")){
            //既然在新增第一级科目， 就不要获得父级科目的信息了
		    return mapping.findForward("sucess");
		}
		else{
			inValues.put("financeTypeId",financeTypeId);
		}
			
		try {
		    //调用Process
		    resultFromProcess = tranUtil.doProcess(inValues, "getDetail", "costSubjectService", userInfo);
            //错误处理
			if (resultFromProcess==null) {
                request.setAttribute("errorMessage", "没有完成调用" );
				return mapping.findForward("error");
			}
			// A fail flag and an exception flag are told apart only by the error text prefix; both
			// forward to "error".
			if (resultFromProcess.getFailFlag()){
                request.setAttribute("errorMessage", "调用错误信息!"+resultFromProcess.getRetMsg() );
				return mapping.findForward("error");
			}
			if (resultFromProcess.getIsException()){
                request.setAttribute("errorMessage", "调用异常信息!"+resultFromProcess.getRetMsg() );
				return mapping.findForward("error");
			}

	        HashMap retValues = resultFromProcess.getData();
			// The cast assumes the service stores a CostSubjectVO under this key; a missing key
			// simply stores null.
			request.setAttribute("costSubjectDetail",(CostSubjectVO)retValues.get("costSubjectDetail"));
			return mapping.findForward("sucess");
		} catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage() );
			return mapping.findForward("error");
		}

		}

	}
