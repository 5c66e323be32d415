/*
 * Changes a user's password from request parameters and answers with a short single-quoted,
 * JSON-like text. It URL-decodes the ID and both passwords, then stores a UserInfoVO with the ID
 * and new password under "userInfo" and the old password under "oldPassword". That map goes to
 * TranUtil.doProcess with "updatePassword", "userManageService" and the session's UserInfo. A null
 * response, fail flag or exception flag throws CommandException, which becomes a success:false
 * reply carrying its message.
 */
package com.galnevia.web.action.org;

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

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @desc 修改用户密码Action类
 */

public class UpadteUserPasswordAction extends Action {

    public UpadteUserPasswordAction() {
        
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        // Read from the session as is, possibly null, and only forwarded to doProcess.
        UserInfo userInfo = null;
        userInfo = (UserInfo)request.getSession().getAttribute(
                "userInfo");
        String result = "";
        try{
	        TranUtil tran = new TranUtil();
	        String pwd="";
	        // A missing parameter makes decode throw and a non-numeric ID makes parseInt throw;
	        // both reach the catch and yield success:false.
	        String userID = URLDecoder.decode(request.getParameter("userID"),"UTF-8");
	        String oldPwd = URLDecoder.decode(request.getParameter("oldPassword"),"UTF-8");
	        UserInfoVO userInfo1 = new UserInfoVO();
	        userInfo1.setUserID(Integer.parseInt(userID));
	        pwd = URLDecoder.decode(request.getParameter("password"),"UTF-8");
            // 将全角的＆、＋还原为半角字符
            if (pwd!=null && !pwd.equals("")){
                pwd = pwd.replaceAll("＆","&");
                pwd = pwd.replaceAll("＋","+");
            }
	        userInfo1.setPassword(pwd);
	
	        HashMap data = new HashMap();
	        data.put("userInfo", userInfo1);
	        // The old password is passed decoded but without the full-width restoration applied to
	        // the new one.
	        data.put("oldPassword", oldPwd);
	        CommandResponse res = tran.doProcess(data,
	                "updatePassword",
	                "userManageService", userInfo);
	        if (res == null) {
	            throw new CommandException("没有完成调用");
	        }
	        if (res.getFailFlag()) {
	            throw new CommandException(res.getRetMsg());
	        }
	        if (res.getIsException()) {
	            throw new CommandException(res.getRetMsg());
	        }
	        result = "{'success':true}";
        }
        catch(Exception e){
        	// String.valueOf turns a null message into the text "null", unlike the empty string
        	// the profile action uses.
        	result = "{'success':false,'errMessage':'错误信息:"+ String.valueOf(e.getMessage()).replaceAll("\n","").replaceAll("\r","")+"'}";
        }
        
        // Runs for both outcomes; a write failure is only printed.
        try {
			response.getWriter().write(result);
			response.getWriter().close();
		
		} catch (IOException e) {
			e.printStackTrace();
		}
        return mapping.findForward("");
    }

}
