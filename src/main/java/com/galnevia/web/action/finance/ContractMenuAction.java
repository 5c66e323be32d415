/*
 * Struts action that loads a contract's menu domain list and status for a page. It resolves the
 * contract ID and reads channel, flag, flowid and stepid from the request, then packs them into a
 * map for TranUtil.doProcess. The service it calls depends on channel and flag. On success it
 * copies "domainlist" and "stat" into request attributes and forwards to "success". Every failure
 * sets "errorMessage" and returns the forward named by an empty string.
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandException;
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

public class ContractMenuAction extends Action {

	//根据登陆后消息的到合同菜单及合同自定义域列表
	/**
     * Description: perform the action
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
    	
    	HttpSession session = request.getSession();
           
        UserInfo pUserInfo = (UserInfo)session.getAttribute("userInfo");

    	// Set before any getWriter call so the GBK charset applies to the error text written
    	// later.
    	response.setContentType("text/html;charset=gbk");
    	
    	TranUtil tran = new TranUtil();
    	
    	String channel = request.getParameter("channel");
		if(channel == null){
			channel = "";
		}
		String flag = request.getParameter("flag");
		if(flag == null){
			flag = "";
		}
    	HashMap map = new HashMap();
    	
    	// The contract ID comes from the parameter first, then from the request attribute. A
    	// parameter of "0" also defers to the attribute, and "0" is the final default. For
    	// example, parameter "0" with attribute "15" gives "15", and parameter "0" with no
    	// attribute gives "0".
    	String contractID = request.getParameter("contractID");
		if(contractID == null) {
			contractID = (String)request.getAttribute("contractID");
		}
		if(contractID != null && contractID.equals("0")){
			contractID = (String)request.getAttribute("contractID");	
		}
		if(contractID == null) {
			contractID = "0";
		}
		// Stored back so the forwarded view sees the resolved ID.
		request.setAttribute("contractID",contractID);
		map.put("contractID",contractID);
		map.put("channel",channel);
		String flowid = request.getParameter("flowid");
        String stepid = request.getParameter("stepid");
        map.put("stepid",stepid);
        map.put("flowid",flowid);
        
    	// A main page with no contract needs no data, so no service is called.
    	if(channel != null && channel.equals("mainpage") && contractID != null && contractID.equals("0")) {
    		return mapping.findForward("success");
    	}
    	CommandResponse retObj = null;
    	try
    	{
    		// A non-numeric ID throws NumberFormatException here, which the generic catch below
    		// handles.
    		tran.setContractId(Integer.parseInt(contractID));
    		
        	if(channel != null && channel.equals("mainpage")) {
        		//进入资料第一页
        		retObj = tran.doProcess(map,"getMainPageContractInfo","contractAccessService",pUserInfo);
    		} else {
    			String CommandName = "contractMenuAction";
    			//查询
    			if(flag.equalsIgnoreCase("finance"))
    			{
    				CommandName = "contractMenuAction";
    				retObj = tran.doProcess(map,CommandName,"contractAccessService",pUserInfo);
    			}
    			else
    			{    			
	    			CommandName = "contractMenuAction";
	    			retObj = tran.doProcess(map,CommandName,
	    					"contractMainPageAccessService",pUserInfo);
    			}
    		}
    		
    		// A missing response, a fail flag and an exception flag are each also written to the
    		// response body.
    		if(retObj == null) {
        		request.setAttribute("errorMessage","没有完成调用");
        		response.getWriter().println("没有完成调用");
        		return mapping.findForward("");
			}
    		if(retObj.getFailFlag()) {
    			 request.setAttribute("errorMessage","调用错误信息!" + retObj.getRetMsg());
    			 response.getWriter().println(retObj.getRetMsg());
    			 return mapping.findForward("");
			}
        	if(retObj.getIsException()){
        		 request.setAttribute("errorMessage","调用异常信息!" + retObj.getRetMsg());
        		 response.getWriter().println(retObj.getRetMsg());
        		 return mapping.findForward("");
        	}
        	
        	HashMap hm = retObj.getData();
        	//读取合同菜单
        	request.setAttribute("domainlist",hm.get("domainlist"));
        	//读取合同状态
        	request.setAttribute("stat",hm.get("stat"));
        	request.setAttribute("channel",channel);     	
    	}
    	catch(CommandException ce) {
    		 request.setAttribute("errorMessage","未知的错误信息!" + ce.getMessage());
    		 return mapping.findForward("");
    	}
		catch(Exception e ) {
			 request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
    		 return mapping.findForward("");
		}
        return mapping.findForward("success");
    }
}
