/*
 * Builds a new cost subject from the add form's parameters and submits it through addDetail of
 * costSubjectService. Missing optional fields are given defaults before parsing, and the parent id
 * comes from financeTypeId. The modifier and modify time come from the session user and the
 * current clock. On success the card parameter and the financetypeid returned in the response data
 * are put on the request for the closeWin forward; failures go to error with errorMessage.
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
 *  保存新添加的费用科目
 */

public class AddAction
    extends Action
    {
    public AddAction()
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
		DateUtil dateUtil=new DateUtil();
		String dateNow=dateUtil.getTimeNow((new Date()));
		// The session must hold a UserInfo with a numeric user id, which is stored as the
		// modifier.
		int userId=Integer.parseInt(userInfo.getUserID());
		//输入参数赋值
		HashMap inValues = new HashMap();
		String financeTypeId = request.getParameter("financeTypeId");
		String name = request.getParameter("name");
		String remark = request.getParameter("remark");
		String accountCode = request.getParameter("accountCode");
		String radiobutton = request.getParameter("radiobutton");
		String labor = request.getParameter("labor");
		String ismodify = request.getParameter("ismodify");
		String fixfee = request.getParameter("fixfee");
		String feerate = request.getParameter("feerate");
		String feeunit = request.getParameter("feeunit");
		String isEdit = request.getParameter("isEdit");
		String ifdefault = request.getParameter("ifdefault");
		
		CostSubjectVO vo = new CostSubjectVO();
		
		// As in AddPrepareAction, "undefined" marks a top-level subject and gives parent id 0. Any
		// other value must be an integer, and a missing parameter throws on equals.
		if(financeTypeId.equals("undefined"))
			vo.setParentFinancetypeId(Integer.parseInt("0"));
		else
			vo.setParentFinancetypeId(Integer.parseInt(financeTypeId));	
		
		// labor becomes "0" when it is missing or blank.
		if(labor==null || labor.trim().equals("")){
			labor = "0";
		}
			
		
		// radiobutton becomes "1" when it is missing or blank, and the labor check below can still
		// override it.
		if(radiobutton == null || radiobutton.trim().equals("")){
			radiobutton = "1" ;
		}
		
		// A labor subject always gets payBack "0". For example, labor=1 with radiobutton=1 stores
		// payBack 0.
		if(labor.equals("1")){
			
			radiobutton = "0";
			
			}	
		// ismodify, fixfee, feerate and isEdit get defaults only when absent, so an empty string
		// still reaches the parse calls below. ifdefault also gets its default when blank.
		if (ismodify==null){
			ismodify = "0";
		}
		
		if(ifdefault==null || ifdefault.trim().equals("")){
			ifdefault = "0" ;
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
		CommandResponse resultFromProcess = null;
		vo.setLabor(Integer.parseInt(labor));
		vo.setName(name);
		vo.setRemark(remark);
		vo.setAccountCode(accountCode);
		vo.setPayBack(radiobutton);
		vo.setModifydate(dateNow);
		vo.setModifyPerson(userId);
		// fixfee and ismodify are parsed as int and feerate as float, so a non-numeric value
		// throws NumberFormatException before the service is called.
		vo.setFixfee(Integer.parseInt(fixfee));
		vo.setIsModify(Integer.parseInt(ismodify));
		vo.setFeeRate(Float.parseFloat(feerate));
		vo.setFeeUnit(feeunit);
		vo.setIsEdit(Integer.parseInt(isEdit));
		vo.setIfDefault(new Integer(ifdefault));
		inValues.put("costToAdd",vo);
		// card is only echoed back on the request after a successful add.
		String card = request.getParameter("card");
		try {
		    //调用Process
		    resultFromProcess = tranUtil.doProcess(inValues, "addDetail", "costSubjectService", userInfo);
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
            HashMap responseData = resultFromProcess.getData();
            // The response data must carry the new subject's id under financetypeid as a String,
            // or the cast throws ClassCastException.
            request.setAttribute("financeTypeId", (String) responseData.get("financetypeid"));
            return mapping.findForward("closeWin");	        
		} catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage() );
			return mapping.findForward("error");
		}

		}

	}
