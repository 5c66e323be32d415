/*
 * Saves edits to an existing cost subject through updateDetail of costSubjectService. The form
 * parameters are defaulted and parsed into a CostSubjectVO identified by financeTypeId, with the
 * session user and current time as modifier. Unlike AddAction, this action sets no parent id,
 * labor or payBack on the VO. On success the card parameter and the submitted financeTypeId go
 * back on the request for the closeWin forward; failures go to error with errorMessage.
 */
package com.galnevia.web.action.system.costsubject;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.costsubject.vo.CostSubjectVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *  更新费用科目
 */

public class UpdateAction
    extends Action
    {
    public UpdateAction()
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
	     DateUtil dateUtil = new DateUtil();
	     String timeNow = dateUtil.getTimeNow(new Date());
		 // The session must hold a UserInfo whose user id parses as an int.
		 int userId = Integer.parseInt(userInfo.getUserID());
		TranUtil tranUtil = new TranUtil();
		//输入参数赋值
		HashMap inValues = new HashMap();
		String financeTypeId = request.getParameter("financeTypeId");
		String name = request.getParameter("name");
		String remark = request.getParameter("remark");
		String accountCode = request.getParameter("accountCode");
		String radiobutton = request.getParameter("radiobutton");
		String ismodify = request.getParameter("ismodify");
		String fixfee = request.getParameter("fixfee");
		String feerate = request.getParameter("feerate");
		String feeunit = request.getParameter("feeunit");
		String isEdit = request.getParameter("isEdit");
		String ifdefault = request.getParameter("ifdefault");
		
		// ifdefault becomes "0" when missing or empty, while the other optional fields below get
		// defaults only when missing, so an empty fixfee or feerate still throws on parsing.
		if (ifdefault==null || ifdefault.equals("")){
			ifdefault = "0";
		}
		if (ismodify==null){
			ismodify = "0";
		}
		if (fixfee==null){
			fixfee = "0";
		}
		if (feerate==null){
			feerate = "0";
		}
		if (feeunit==null){
			feeunit = "";
		}
		if (isEdit==null){
			isEdit = "0";
		}
		CostSubjectVO vo = new CostSubjectVO();
		CommandResponse resultFromProcess = null;
		// financeTypeId is required and must be an integer, because it selects the subject to
		// update.
		vo.setFinanceTypeId(Integer.parseInt(financeTypeId));
		vo.setName(name);
		vo.setRemark(remark);
		vo.setFixfee(Integer.parseInt(fixfee));
		vo.setIsModify(Integer.parseInt(ismodify));
		vo.setFeeRate(Float.parseFloat(feerate));
		vo.setFeeUnit(feeunit);
		vo.setIsEdit(Integer.parseInt(isEdit));
		
		vo.setAccountCode(accountCode);
		vo.setModifydate(timeNow);
		vo.setModifyPerson(userId);
		// The ifdefault value is boxed into an Integer from the string, so it must also be
		// numeric.
		vo.setIfDefault(new Integer(ifdefault));
		inValues.put("costToUpdate",vo);
		// card is only echoed back on the request after a successful update.
		String card = request.getParameter("card");
		try {
		    //调用Process
		    resultFromProcess = tranUtil.doProcess(inValues, "updateDetail", "costSubjectService", userInfo);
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
			request.setAttribute("card",card);
			// The id echoed back is the one submitted, whereas AddAction reads it from the
			// response data.
			request.setAttribute("financeTypeId", financeTypeId);
			return mapping.findForward("closeWin");
		} catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage() );
			return mapping.findForward("error");
		}
		}

	}
