/*
 * Handles a login request as a Struts action. It turns the request parameters into a map, runs the
 * "login" command of "loginService" through TranUtil, and answers in one of two ways: it writes
 * plain text to the response body, or it returns a mapping forward. On success it swaps the
 * session for a new one and stores the returned user info and menu list there. It then counts the
 * session by role in servlet-context counters, logs the login through BizLogger, and starts a
 * LoginProcess thread that calls "updateLoginDate".
 */
package com.galnevia.web.action;

import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.servlet.CounterListener;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LoginAction extends Action {
    public LoginAction() {
    }


    /**
     * Returns null whenever it has already handled the response itself: the password-reset
     * forward, a rejected user, an expired password or an online conflict. Every other path
     * returns a forward from the mapping.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

        // A session is created up front so the language flag can be stored on it; on success this
        // session is invalidated and replaced.
        HttpSession session = request.getSession(true);
        TranUtil tran = new TranUtil();
        // errorForward is never set to anything but the empty string, so every failure path looks
        // up a forward named "" in the mapping.
        String errorForward = "";

        UserInfo userInfo;
        String userID;
        String pwd;
        response.setContentType("text/html;charset=gb2312");
        String action = request.getParameter("action");
        // Requests with action "forgetPassword" are forwarded to "forgetPasswordAction.do". Any
        // exception from the forward is only printed, and null is returned either way.
        if (action != null && action.equals("forgetPassword")) {
            try {
                RequestDispatcher rd = request.getRequestDispatcher(
                        "forgetPasswordAction.do");
                rd.forward(request, response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        userID = request.getParameter("loginName");
        pwd = request.getParameter("password");
        String frompage = request.getParameter("frompage");
        String params = request.getParameter("params");
        // Missing parameters become empty strings, so later calls such as frompage.equals("u8")
        // cannot throw on null.
        if (params == null) {
            params = "";
        }

        if (frompage == null) {
            frompage = "";
        }
        if (pwd == null) {
            pwd = "";
        }
        // pwd is never null at this point, so the test only skips empty passwords. Full-width "＆"
        // and "＋" are turned into ASCII "&" and "+" before the password goes into the map.
        if (pwd != null && !pwd.equals("")) {
            pwd = pwd.replaceAll("＆", "&");
            pwd = pwd.replaceAll("＋", "+");
        }
        String bundle = "";
        String vp_i18n_flag = null;
        if (request.getParameter("vp_i18n_flag") != null) {
            vp_i18n_flag = request.getParameter("vp_i18n_flag");

        }
        // With no vp_i18n_flag parameter the bundle defaults to "zh_CN"; otherwise the parameter
        // value is used as given.
        if (vp_i18n_flag == null) {
            bundle = "zh_CN";
        } else {
            bundle = vp_i18n_flag;
        }
        if (request.getSession(false) != null) {
            session.setAttribute("vp_i18n_flag", bundle);
        }
        HashMap userMap = new HashMap();


        userMap.put("loginName", userID);
        userMap.put("password", pwd);
        userMap.put("frompage", frompage);
        userMap.put("params", params);

        // No user is logged in yet, so a UserInfo with ID "0" and the chosen bundle is passed as
        // the caller for the login command.
        userInfo = new UserInfo();
        userInfo.setUserID("0");


        userInfo.setBundle(bundle);
        SystemConfig.setBundle(bundle);

        try {
            CommandResponse response_ = null;
            response_ = tran.doProcess(userMap, "login", "loginService",
                                       userInfo);
            HashMap hash_ret;
            // Three failure cases are checked in order: no response, the fail flag, then the
            // exception flag. Each sets errorMessage, writes a message to the body and returns the
            // "" forward.
            if (response_ == null) {
                errorForward = "";
                request.setAttribute("errorMessage", "没有完成调用");
                response.getWriter().println("没有完成调用");
                return mapping.findForward(errorForward);
            } else {
                if (response_.getFailFlag()) {
                    errorForward = "";
                    request.setAttribute("errorMessage", "调用错误信息!" + response_.getRetMsg());
                    response.getWriter().println(response_.getRetMsg());
                    return mapping.findForward(errorForward);
                } else {
                    if (response_.getIsException()) {
                        request.setAttribute("errorMessage",
                                             "调用异常信息!" + response_.getRetMsg());
                        response.getWriter().println(response_.getRetMsg());
                        return mapping.findForward(errorForward);

                    }
                    hash_ret = response_.getData();
                    //如果用户名或密码出错，直接返回错误的提示信息
                    String validUser = hash_ret.get("validuser").toString();
                    // An empty validuser, or one that starts with "Warning", lets the login go on.
                    // Any other text is written to the body as the error, e.g. "x" is printed,
                    // while "Warning: ..." passes. A missing key throws NullPointerException,
                    // which the generic catch handles.
                    if (validUser.length() > 0 && validUser.indexOf("Warning") != 0) {
                        response.getWriter().print(validUser);
                        return null;
                    }
                    Boolean isPasswordOutOfDate = (Boolean) hash_ret.get(
                            "isPasswordOutOfDate");
                    // If the map lacks "isPasswordOutOfDate", unboxing throws NullPointerException
                    // and the request ends in the generic catch.
                    if (isPasswordOutOfDate.booleanValue()) {
                        response.getWriter().print("PasswordOutOfDate");
                        return null;
                    }

                    String clientAddr = request.getRemoteAddr();
                    // For "checkOnline", the session stored under userID in CounterListener's list
                    // is looked up. If its user logged in from a different IP, a confirmation
                    // prompt is printed and the method stops. When the IP matches or no session is
                    // found, login continues, and any exception during the lookup is ignored.
                    if (action != null && action.equals("checkOnline")) {
                        try {
                            HttpSession userSession = (HttpSession) CounterListener.
                                    getUserSessionList().get(userID);
                            if (userSession != null) {
                                UserInfo us = (UserInfo) userSession.getAttribute("userInfo");
                                if (us != null) {
                                    if (!clientAddr.equalsIgnoreCase(us.
                                                                     getIPAddr())) {
                                        response.getWriter().print("已有相同的用户在IP：" +
                                                                   us.getIPAddr() +
                                                                   "登录，请确认是否强行断开已经登录的用户？");
                                        return null;
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    userInfo = (UserInfo) hash_ret.get("userInfo");
                    userInfo.setBundle(bundle);
                    //登录成功后换用新的会话，登录前的会话标识不再有效
                    session.invalidate();
                    // Attributes of the old session are lost on invalidation, so the language flag
                    // is stored again on the new one.
                    session = request.getSession(true);
                    session.setAttribute("vp_i18n_flag", bundle);
                    // getRemark() must not be null. Only "adminuser" and "genuser" get their
                    // session id recorded and a counter raised. The read-and-increment runs under
                    // a lock on the servlet context, so a missing counter becomes 1 and 4 becomes
                    // 5 without losing concurrent updates from code that locks the same object.
                    if (userInfo.getRemark().equals("adminuser")) { //管理员
                        GlobalVariable.global_sessionid_adminuser.add(request.
                                getSession().getId());
                        synchronized (getServlet().getServletContext()) {
                            Integer adminCount = (Integer) getServlet().getServletContext().getAttribute(
                                    "admincount");
                            getServlet().getServletContext().setAttribute("admincount",
                                    new Integer((adminCount == null ? 0 : adminCount.intValue()) + 1));
                        }
                    } else if (userInfo.getRemark().equals("genuser")) {
                        GlobalVariable.global_sessionid_generaluser.add(request.
                                getSession().getId());
                        synchronized (getServlet().getServletContext()) {
                            Integer userCount = (Integer) getServlet().getServletContext().getAttribute(
                                    "count");
                            getServlet().getServletContext().setAttribute("count",
                                    new Integer((userCount == null ? 0 : userCount.intValue()) + 1));
                        }
                    }

                    // The client address is set before the BizLogger call so the log entry carries
                    // it; it is then set again to the same value.
                    userInfo.setIPAddr(clientAddr);
                    BizLogger.getInstance().info("登录/退出", "用户登录", "", userInfo,
                                                 null);
                    userInfo.setIPAddr(request.getRemoteAddr());
                    userInfo.setLoginTime(new Date());
                    if (request.getSession(false) != null) {
                        session.setAttribute("userInfo", userInfo);
                    }
                    // The "allData" list from the command is stored as the session's
                    // "systemfunctionlist".
                    List menuDateList_all = (List) hash_ret.get("allData");
                    if (request.getSession(false) != null) {
                        session.setAttribute("systemfunctionlist",
                                             menuDateList_all);
                    }


                    ///线程更新登陆时间。
                    LoginProcess log = new LoginProcess();
                    // The userInfo field must be assigned before start(), since run() passes it to
                    // the service. The thread runs apart from the response, so its failures never
                    // reach the user.
                    log.userInfo = userInfo;
                    log.start();
                    // frompage "u8" gets the "success" forward. Every other caller gets "success"
                    // written to the body and the "" forward.
                    if (frompage.equals("u8")) {
                        return mapping.findForward("success");
                    } else {
                        response.getWriter().print("success");
                        return mapping.findForward("");
                    }
                }
            }
        } catch (CommandException e) {
            // CommandException and every other exception are handled alike: errorMessage is set,
            // an empty string is written, and the "" forward is returned. An IOException from the
            // writer is ignored.
            errorForward = "";
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            try {
                response.getWriter().print("");
            } catch (IOException e1) {
            }
            return mapping.findForward(errorForward);
        } catch (Exception e) {
            errorForward = "";
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            try {
                response.getWriter().print("");
            } catch (IOException e1) {
            }
            return mapping.findForward(errorForward);
        }
    }

    /**
     * Background thread that runs the "updateLoginDate" command of "loginService" once, as the
     * logged-in user.
     */
    private static class LoginProcess extends Thread {
        private static ILogger log = LoggerManager.getInstance().create(
                LoginProcess.class.getName());

        public UserInfo userInfo;

        public LoginProcess() {
        }

        /**
         * Every exception is caught here, printed and logged as a warning, so a failed update only
         * ends the thread.
         */
        public void run() {
            try {

                updateLoginDate();

            } catch (Exception e) {
                e.printStackTrace();
                log.warn("登陆时发现异常！异常信息：" + e.getMessage(), e);
            }
        }

        private void updateLoginDate() throws Exception {
            // An empty parameter map is sent; the only data the command gets is the userInfo
            // passed as the caller.
            ServiceUtils.processService(new HashMap(), "updateLoginDate",
                                        "loginService", userInfo);

        }

    }

}
