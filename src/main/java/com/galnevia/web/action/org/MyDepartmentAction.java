package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**显示我管理的部门一览
 * 
 */
public class MyDepartmentAction extends Action {
	
	/**
	 * This is the Action used by Struts framework
	 * 
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The ActionForm bean for this request
	 * @param request The HTTP request that channle the business flow
	 * @param response The HTTP response we are creating
	 * @return ActionForward instance telling Struts the "next" page(JSP) to
	 *         present to client
	 */
	public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
	    // 取得线程安全容器session
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

	    //封装公共方法
	    TranUtil tu = new TranUtil();
	    String type = request.getParameter("type");
	    String deptID = request.getParameter("deptID");

	    CommandResponse cr = null;
	    String USER_COMMAND_NAME = null;
	    if("my".equals(type)){
	    	USER_COMMAND_NAME = "myDepartment";
	    }else{
	    	USER_COMMAND_NAME = "allDepartment";
	    }
	    HashMap para = new HashMap();
	    
        try {
    	    //调用TranUtil中的doProcess方法，返回调用的结果
    	    cr = tu.doProcess(para, USER_COMMAND_NAME, "deptManageService", userInfo);
            
            //取得返回值
            if (cr == null) {
                request.setAttribute(
                		"errorMessage", 
                		"没有完成调用");
                return mapping.findForward("error");
            }
            if (cr.getFailFlag()) {
                request.setAttribute(
                		"errorMessage", 
                		("调用错误信息!" + cr.getRetMsg()));
                return mapping.findForward("error");

            }
            if (cr.getIsException()) {
                request.setAttribute(
                		"errorMessage", 
                		("调用异常信息!" + cr.getRetMsg()));
                return mapping.findForward("error");
            }
    	    String xmlStr = cr.getData().get("xmlStr").toString();
    	    request.setAttribute("xmlStr", xmlStr);
  	    	request.setAttribute("deptID", deptID);

    	    return (mapping.findForward("success"));
        } catch (CommandException ce) {
            request.setAttribute(
            		"errorMessage", 
            		("未知的错误信息!" + ce.getMessage()));
            return mapping.findForward("error");
        }
	
	}
}
