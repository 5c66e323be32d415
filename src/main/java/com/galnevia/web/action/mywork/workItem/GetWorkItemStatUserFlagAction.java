/*
 * Tells the caller whether an object has any state users. It uses the same getStatUserList command
 * of myWorkItemService that feeds the state user page, but reduces the returned list to a boolean
 * and writes it into the response body instead of forwarding. objectID and objtype are the only
 * inputs. Any failure, including a missing list, produces a success:false object.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetWorkItemStatUserFlagAction extends Action {

	public ActionForward execute(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
    {
    	HttpSession session = httpservletrequest.getSession();
    	TranUtil tran = new TranUtil();
    	UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    	
    	try {
			// Set before the parameters are read so that they are decoded as UTF-8; a failure is
			// only logged.
			httpservletrequest.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
		String objectID = httpservletrequest.getParameter("objectID");
		String obtype = httpservletrequest.getParameter("objtype");
		String json = "";
		
		try {
			HashMap requestMap = new HashMap();
			requestMap.put("objectID", objectID);
			requestMap.put("objtype", obtype);
			
			CommandResponse commandResponse = null;
			commandResponse = tran.doProcess(requestMap, "getStatUserList", "myWorkItemService", userInfo);
			// The three failure conditions become exceptions so that the catch below writes a
			// uniform error reply.
			if(commandResponse == null){
				throw new Exception("没有完成调用!");
			}
			else if(commandResponse.getFailFlag()){
				throw new Exception("调用错误!"+commandResponse.getRetMsg());
			}
			else if(commandResponse.getIsException()){
				throw new Exception("调用错误!"+commandResponse.getRetMsg());
			}
			else{
				HashMap hmRs = commandResponse.getData();
				List statUserList = (List) hmRs.get("statUserList");
				String statUserFlag = "";
				// With three users in the list the reply is {'success':true,'statUserFlag':true},
				// and with an empty list it is false. The flag is written without quotes, so it is
				// a boolean rather than a string. A null list throws on size and is reported by
				// the catch.
				statUserFlag = statUserList.size()>0?"true":"false";
				json = "{'success':true,'statUserFlag':" + statUserFlag + "}";
			}
		}
		catch (Exception e) {
			json = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";
		}

		try {
			httpservletresponse.getWriter().write(json);
			httpservletresponse.getWriter().close();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
		return actionmapping.findForward("");
    }
}
