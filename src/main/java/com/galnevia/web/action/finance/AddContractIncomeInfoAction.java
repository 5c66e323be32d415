/*
 * Adds or updates one contract income plan entry. A contractIncomeID of "0" selects
 * "addContractIncomeInfo"; any other id selects "updateContractIncomeInfo". It copies request
 * parameters into a ContractIncomeVO and chooses the service from the channel parameter. It then
 * sends the payload through TranUtil.doProcess and maps the CommandResponse to an "error" or
 * "success" forward, passing messages as request attributes.
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.finance.vo.ContractIncomeVO;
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
import org.springframework.web.bind.RequestUtils;

public class AddContractIncomeInfoAction extends Action {

  public ActionForward execute(ActionMapping mapping,
    ActionForm form,
    HttpServletRequest request,
    HttpServletResponse response){
    HttpSession session = request.getSession();
    UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");

    TranUtil util = new TranUtil();
    
    String contractIncomeID = request.getParameter("contractIncomeID");
    ContractIncomeVO vo = new ContractIncomeVO();
    vo.setContractID(request.getParameter("contractID"));;//收款合同ID
    vo.setEventID(contractIncomeID);//计划ID
    vo.setEventName(request.getParameter("eventName"));//收款计划名称
    vo.setDescription(request.getParameter("description"));//收款计划简介
    vo.setPlanDate(request.getParameter("planDate"));//计划收款日期
    // Thousands separators are stripped before parsing, and a value that is empty after stripping
    // becomes "0". For example, "1,250.50" becomes "1250.50" and then 1250.5, while "" becomes
    // 0.0. The same rule is used for actualFee below.
    vo.setPlanFee(Double.parseDouble(request.getParameter("planFee").replaceAll(",","").equals("")?"0":request.getParameter("planFee").replaceAll(",","")));//计划收款总额
    // These parses run before the try block, so a parse failure here leaves execute instead of
    // reaching the "error" forward.
    vo.setPlanPercent(Float.parseFloat(request.getParameter("planPercent")));//计划收款%
    vo.setActualDate(request.getParameter("actualDate"));//实际收款日期
    vo.setActualFee(Double.parseDouble(request.getParameter("actualFee").replaceAll(",","").equals("")?"0":request.getParameter("actualFee").replaceAll(",","")));//实际收款总额
    // The Spring helpers return the given default when the parameter is missing or not a number.
    // Type falls back to 3; the other numeric fields fall back to 0.
    vo.setActualPercent(RequestUtils.getFloatParameter(request,"actualPercent",0));//实际收款%
    vo.setRelmilestone(RequestUtils.getIntParameter(request,"relmilestone",0));
    vo.setReldelay(RequestUtils.getIntParameter(request,"reldelay",0));
    vo.setType(RequestUtils.getIntParameter(request,"type",3));
    vo.setAdescription(RequestUtils.getStringParameter(request,"adescription",""));
    vo.setUuid(request.getParameter("uuid"));
    HashMap data = new HashMap();
    data.put("contractIncomeInfo",vo);
    String operateType = "";
    // The id "0" marks a new entry. The parameter must be present because equals is called on it.
    if(contractIncomeID.equals("0")){
      operateType = "addContractIncomeInfo";
    }else{
      operateType = "updateContractIncomeInfo";
    }
    String channel=request.getParameter("channel");
    // A missing channel becomes "", so the payload always carries a string under "channel".
    if(channel==null)channel="";
    data.put("channel",channel);
    
	try{
      String projectarea = "contractIncomeService";
      // Only the channel "mainpage" routes to contractMainPageIncomeService; every other channel
      // uses contractIncomeService with the same operation name.
      if(channel!=null&&channel.equals("mainpage"))projectarea = "contractMainPageIncomeService";
	  CommandResponse response_command = util.doProcess(data,operateType,projectarea,userInfo);
      if(response_command == null){
        request.setAttribute("errorMessage","没有完成调用");
        return mapping.findForward("error");
      }else if(response_command.getFailFlag() == true){
        request.setAttribute("errorMessage","调用错误信息!"+response_command.getRetMsg());
        return mapping.findForward("error");
      }
      else if(response_command.getIsException() == true){
        request.setAttribute("errorMessage","调用异常信息!"+response_command.getRetMsg());
        return mapping.findForward("error");
      }
      // The service's retMsg becomes the success message only when no earlier step set one and no
      // "message" parameter came in.
      if(request.getAttribute("successMessage")==null&&request.getParameter("message")==null)request.setAttribute("successMessage",response_command.getRetMsg());
	  request.setAttribute("isAdd","");
      return mapping.findForward("success");
	}catch(CommandException e){
		request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
		return mapping.findForward("error");
	}catch(Exception e){
		request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());     
		return mapping.findForward("error");      
	}   

  }
}
