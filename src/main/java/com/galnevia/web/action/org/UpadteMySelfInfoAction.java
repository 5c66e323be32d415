/*
 * Updates the session user's own profile from request parameters and answers with a single-quoted,
 * JSON-like text written straight to the response. It URL-decodes the ID, name, description, email
 * and phone into a UserInfoVO under key "userInfo". That map goes to TranUtil.doProcess with
 * "updateMySelfInfo", "userManageService" and the session's "userInfo" object. Any exception,
 * including a missing parameter or a non-numeric ID, becomes a success:false reply.
 */
package com.galnevia.web.action.org;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.vo.UserInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpadteMySelfInfoAction extends Action {

    public UpadteMySelfInfoAction() {
        
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response){
        HttpSession httpsession = request.getSession();
        // Set before the try, so the channel is echoed whether or not the update succeeds.
        request.setAttribute("channel",request.getParameter("channel"));
        // May be null when the session holds no "userInfo"; it is only passed on to doProcess.
        UserInfo userInfo = (UserInfo)httpsession.getAttribute("userInfo");
        String result = "";
        try{
	        TranUtil tran = new TranUtil();
	        
	        // 设置页面传递过来的输入参数
            String userID = URLDecoder.decode(request.getParameter("userID"),"UTF-8");
	        HashMap data = new HashMap();
	        
	        
	        
	        UserInfoVO userInfo1 = new UserInfoVO();
	        // A value such as "12a" throws NumberFormatException, also reported as success:false.
	        userInfo1.setUserID(Integer.parseInt(userID));
	        userInfo1.setUserName(URLDecoder.decode(request.getParameter("userName"),"UTF-8"));
	        userInfo1.setDescription(URLDecoder.decode(request.getParameter("description"),"UTF-8"));
	        userInfo1.setEmail(URLDecoder.decode(request.getParameter("email"),"UTF-8"));
	        userInfo1.setPhoneNumber(URLDecoder.decode(request.getParameter("phoneNumber"),"UTF-8"));
	        
	        data.put("userInfo", userInfo1);
	        
	        CommandResponse res = tran.doProcess(data,
	        		"updateMySelfInfo",
	        		"userManageService",userInfo);
	        // Checked in order: no response, then the fail flag, then the exception flag; the last
	        // two carry the service's own message.
	        if(res == null)
	        {
	        	throw new CommandException("没有完成调用");
	        }
	        if(res.getFailFlag())
	        {
	        	throw new CommandException(res.getRetMsg());
	        }
	        if(res.getIsException())
	        {
	        	throw new CommandException(res.getRetMsg());
	        }
	        request.setAttribute("successMessage",res.getRetMsg());
	        request.setAttribute("success","true");
	        // Only the user name is echoed back, run through WebUITools.escapeJs before it goes
	        // between single quotes.
	        result = "{'success':true,'userName':'"+WebUITools.escapeJs(userInfo1.getUserName()) + "'}";
        }
        catch(Exception e){
        	// A null message becomes an empty string; CR and LF are removed so the reply stays on
        	// one line.
        	result = "{'success':false,'errMessage':'错误信息:"+ (e.getMessage() == null ? "" : e.getMessage().replaceAll("\n","").replaceAll("\r",""))+"'}";
        }
        
        // Runs for both outcomes; an IOException while writing or closing is only printed.
        try {
			response.getWriter().write(result);
			response.getWriter().close();
		
		} catch (IOException e) {
			e.printStackTrace();
		}
        return mapping.findForward("");
    }

}
