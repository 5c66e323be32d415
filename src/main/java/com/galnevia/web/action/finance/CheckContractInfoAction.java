/*
 * Checks a contract code by sending "contractcode" and "contractid" to the "checkContractInfo"
 * command of "contractService". It writes the "contractcode" entry of the returned checkMap
 * straight into the response body as GBK text. It returns null, so Struts renders no view and the
 * caller reads only that body.
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandResponse;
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
 *创建合同，编辑合同的编号检查
 */

public class CheckContractInfoAction extends Action{
    public ActionForward execute(ActionMapping mapping,
    		ActionForm form,
    		HttpServletRequest request,
    		HttpServletResponse response){
		response.setContentType("text/html;charset=gbk");   
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();

		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		String contractcode = request.getParameter("contractcode");
		// Both null and the literal text "null" become an empty string; the contractid below is
		// normalised the same way.
		if(contractcode == null || "null".equals(contractcode ))
			contractcode = "";
		
		String contractid = request.getParameter("contractid");
		if(contractid == null || "null".equals(contractid ))
			contractid = "";
		
		try{
			HashMap data = new HashMap();
			data.put("contractcode",contractcode);
			data.put("contractid",contractid);
			Object workitemform = null;

		    CommandResponse response_command = util.doProcess(data,"checkContractInfo","contractService",userInfo);
		    if(response_command == null){
		        // Failures are thrown inside the try so that they all reach the single catch,
		        // which sets status 500 and writes no body.
		        throw new Exception("没有完成调用!");
		      }else if(response_command.getFailFlag() == true){
		        throw new Exception("调用错误!"+response_command.getRetMsg());
		      }
		      else if(response_command.getIsException() == true){
		    	throw new Exception("调用错误!"+response_command.getRetMsg());
		      }
		    HashMap checkMap = (HashMap)response_command.getData().get("checkMap");
		    // print takes the Object as returned, so a missing "contractcode" entry writes the
		    // text "null".
		    response.getWriter().print(checkMap.get("contractcode"));
		}catch (Exception e) {
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
    }
}
