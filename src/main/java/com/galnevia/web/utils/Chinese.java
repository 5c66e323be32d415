/*
 * Wraps the Struts ActionServlet request cycle with a session check and GBK character encoding.
 * Two listed URIs go straight through. Every other request needs a userInfo session attribute, or
 * it is forwarded to /timeOut.jsp and never reaches Struts. For the multi-attachment upload URI,
 * the session checked is the one MySessionContext returns for the vpsessionid parameter when it
 * finds one, so the user check uses that session in place of the request's own.
 */
package com.galnevia.web.utils;

import com.galnevia.web.action.UserInfo;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionServlet;

public class Chinese extends ActionServlet{
    protected void process(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    	HttpSession session = request.getSession();
    	//判断资料附件上传的情况，session需要特殊处理
    	if ("/project/system/documnet/attachments/objectAttachmentsMultiUploadAction.do".equals(request.getRequestURI())){
    		String vpsessionid = request.getParameter("vpsessionid");
    		HttpSession _session = MySessionContext.getInstance().getSession(vpsessionid);
    		// If no session matches the id, the request's own session is kept.
    		if (_session!=null) session = _session;
    	}
    	// The entries are compared with getRequestURI, so each must equal the full request path
    	// exactly.
    	String url = "/project/loginAction.do,/project/forgetPasswordAction.do";
        String character = request.getCharacterEncoding();
        //判断是否不需要登录就可以访问的页面，如登录页面等
        if (Arrays.asList(url.split(",")).contains(request.getRequestURI())){
        	// The encoding is set before super.process so that request parameters are decoded as
        	// GBK. Setting it after the parameters have been read would have no effect.
        	request.setCharacterEncoding("GBK");
            response.setCharacterEncoding("GBK");
            super.process(request, response);
            return;
        }
        Object userInfo = session.getAttribute("userInfo");
        //判断session是否已经超时了
        if (userInfo == null) {
            // The forward replaces normal handling, so no encoding is set and no action runs.
            getServletContext().getRequestDispatcher("/timeOut.jsp").forward(request, response);
        } else {
            request.setCharacterEncoding("GBK");
            response.setCharacterEncoding("GBK");
            super.process(request, response);
        }
    }
}
