/*
 * Drives the forgotten-password and reset-password pages as a Struts action. Each request sends
 * loginName, password and oldPassword with the action parameter to loginService through TranUtil,
 * under an operator whose user id is "0". It then turns the returned data into request attributes,
 * including the next action for the page to post, and forwards to success or error. forgetPassword
 * looks up the user and the user's email, initResetPassword and resetPassword prepare and complete
 * a reset, and any other action reports whether the password was sent. A successful reset logs the
 * user in and redirects.
 */
package com.galnevia.web.action;

import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ForgetPasswordAction extends Action{
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		String loginName = request.getParameter("loginName");
		String password = request.getParameter("password");
		String oldPassword = request.getParameter("oldPassword");
		String action = request.getParameter("action");
		if (password != null && !password.equals("")) {
			// Full-width ampersand and plus characters are turned into their ASCII forms before
			// the password is sent.
			password = password.replaceAll("＆", "&").replaceAll("＋", "+");
		}
		
		request.setAttribute("loginName", loginName);
		request.setAttribute("action", action);
		
		// With no login name the service is not called, and the page is shown again with a prompt.
		if (loginName == null || loginName.equals("")) {
			request.setAttribute("loginName", "");
			request.setAttribute("msg", "您尚未指定要取回密码的用户登录名，请输入登录名后按“继续”按钮！");
			return mapping.findForward("success");
		}
		
		HashMap param = new HashMap();
		param.put("loginName", loginName);
		param.put("password", password);
		param.put("oldPassword", oldPassword);
		UserInfo operateUser = new UserInfo();
		operateUser.setUserID("0");
		
		try {
			Object result = null;
			CommandResponse response1 = tranUtil.doProcess(param, action,
					"loginService", operateUser);
			// A null response, the failure flag and the exception flag each write a message to the
			// response and forward to error.
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().println("没有完成调用");
				return mapping.findForward("error");
			}
			if (response1.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
				response.getWriter().println(response1.getRetMsg());
				return mapping.findForward("error");
			}
			if (response1.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
				response.getWriter().println(response1.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap attributs = response1.getData();
			
			// If action is null, action.equals throws NullPointerException, and the generic catch
			// turns that into the error forward.
			if (action.equals("forgetPassword"))//查询用户信息
			{
				Map u = (Map)attributs.get("u");
				request.setAttribute("user", u);
				if (u == null || u.size() == 0) {
					request.setAttribute("msg", "您输入的用户登录名不存在或者已禁用，请修改登录名后按“继续”按钮！");
				} else {
					String email = (String)u.get("EMAIL");
								
					// Only a usable email moves the page on to sendPassword; otherwise the page
					// stays and explains why.
					if (email != null && !email.equals("") && checkEmail(email)) {
						request.setAttribute("msg", "系统将自动提取以上用户的登录密码，发送到该用户的电子邮箱中，请确认是否继续？");
						request.setAttribute("email", email);
						request.setAttribute("action", "sendPassword");
					} else {
						request.setAttribute("email", "");
						request.setAttribute("msg", "该用户未设置电子邮件地址，无法使用“取回密码”功能！");
					}
					
					request.setAttribute("user", u);
				}
			} else if(action.equals("initResetPassword")){
				String oldpassword = (String)attributs.get("resetPassword");
				request.setAttribute("resetPassword", oldpassword);
				request.setAttribute("action", "resetPassword");
				
			} else if(action.equals("resetPassword")){	
				Integer ret = ((Integer)attributs.get("ret"));
				
				response.getWriter().print("0");
				// A ret other than 0 skips the login and ends at the success forward, and a null
				// ret throws on unboxing and ends at error.
				if(ret == 0){
				//add login-user to session attribute list
				UserInfo userinfo = (UserInfo)attributs.get("userInfo");
				String bundle = "zh_CN";
				userinfo.setBundle(bundle);
				SystemConfig.setBundle(bundle);
				//登录成功后换用新的会话，登录前的会话标识不再有效
				session.invalidate();
				session = request.getSession(true);
				if(userinfo.getRemark().equals("adminuser")){
					// The id added here is that of the new session created just above.
					GlobalVariable.global_sessionid_adminuser.add(request.getSession().getId());
					// The counter is incremented under a lock on the servlet context so that
					// concurrent logins do not lose counts, and a missing counter starts at 1. A
					// remark other than adminuser or genuser is added to neither set nor counter.
					synchronized (this.getServlet().getServletContext()) {
						Integer admincount = (Integer)(this.getServlet().getServletContext().getAttribute("admincount"));
						this.getServlet().getServletContext().setAttribute("admincount",new Integer(admincount == null ? 1 : admincount.intValue()+1));
					}
				}else if(userinfo.getRemark().equals("genuser")){
					GlobalVariable.global_sessionid_generaluser.add(request.getSession().getId());
					synchronized (this.getServlet().getServletContext()) {
						Integer count = (Integer)(this.getServlet().getServletContext().getAttribute("count"));
						this.getServlet().getServletContext().setAttribute("count",new Integer(count == null ? 1 : count.intValue()+1));
					}
				}

				userinfo.setIPAddr(request.getRemoteAddr());
				BizLogger.getInstance().info("登录/退出", "用户登录", "", userinfo, null);
				
				userinfo.setIPAddr(request.getRemoteAddr());
				userinfo.setLoginTime(new Date());
				//put UserInfo object into the session
				session.setAttribute("userInfo", userinfo);
				session.setAttribute("systemfunctionlist", (List)attributs.get("allData"));
				
				// Returning null tells Struts that the redirect has already produced the response.
				response.sendRedirect("index.jsp");
				return null;
				}
				

			} else {
				// Any other action value, such as sendPassword, lands here, and a null or "-1"
				// sendPassword result is reported as a failure.
				String sendpwd = (String)attributs.get("sendPassword");
				request.setAttribute("action", "sendedPassword");
				if (sendpwd == null || sendpwd.equals("-1")) {
					request.setAttribute("msg", "系统在提取并发送用户登录密码的过程中发生错误，请确保用户的电子邮件地址设置正确，<br/>稍后再执行“取回密码”操作。");
				} else {
					Map u = (Map)attributs.get("u");
					request.setAttribute("msg", "系统已成功提取 "+loginName+" 的登录密码，发送到 "+u.get("EMAIL")+" 中，<br/>请登录电子邮箱查看登录密码。");
				}					
			}
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
		return mapping.findForward("success");

	}
	
	public boolean checkEmail(String str) {

        String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

        Pattern p = Pattern.compile(regex);

        Matcher m = p.matcher(str);

        boolean result = m.find();

        return result;

	}
}
