/*
 * Saves a link between a contract and a project. It copies the contractID and projectID parameters
 * into a ContractAccessVO, puts it in the payload map and sends it through TranUtil.doProcess as
 * "addContractAccess" on "contractAccessService". The CommandResponse picks the forward. A null
 * response, a fail flag or an exception flag store an errorMessage request attribute and go to
 * "error"; otherwise the request goes to "success".
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.finance.vo.ContractAccessVO;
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

public class AddContractAccessAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");

	    TranUtil util = new TranUtil();

		String contractID = request.getParameter("contractID");
		String projectID = request.getParameter("projectID");
		
		//创建VO，并将值传入VO
	    ContractAccessVO vo = new ContractAccessVO();
	    vo.setContractID(contractID);
	    vo.setProjectID(projectID);
	    

	    // This map is the whole payload doProcess receives, and the VO travels in it only under
	    // the key "contractAccessInfo".
	    HashMap data = new HashMap();
	    data.put("contractAccessInfo",vo);




	    try{
	      CommandResponse response_command = util.doProcess(data,"addContractAccess","contractAccessService",userInfo);
	      // The null check comes first so the flag getters are never called on a missing response.
	      if(response_command == null){
	        request.setAttribute("errorMessage","没有完成调用");
	        return mapping.findForward("error");
	      }else if(response_command.getFailFlag() == true){
	        // The service's retMsg is appended to a fixed prefix, so the error view shows both.
	        request.setAttribute("errorMessage","调用错误信息!"+response_command.getRetMsg());
	        return mapping.findForward("error");
	      }
	      else if(response_command.getIsException() == true){
	        request.setAttribute("errorMessage","调用异常信息!"+response_command.getRetMsg());
	        return mapping.findForward("error");
	      }
		return mapping.findForward("success");
	      
	    }catch(CommandException e){
	    	// A thrown failure, typed or not, ends in the same "error" forward with the exception
	    	// message appended.
	    	request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
	    }catch(Exception e){
	    	request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");	    	
	    }


	}

}
