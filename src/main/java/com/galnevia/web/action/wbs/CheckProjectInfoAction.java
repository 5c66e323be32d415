/*
 * Answers a project check by calling the checkProjectInfo operation of projectProcessService and
 * writing the returned projectflag value straight into the response body. Request parameters are
 * normalised first and then passed through TranUtil along with the session user. On any failure
 * the stack trace goes to the server log and the client gets an empty body.
 */
package com.galnevia.web.action.wbs;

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

public class CheckProjectInfoAction  extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		response.setContentType("text/html;charset=gbk");
		HttpSession session = request.getSession();	
		TranUtil treUtil = new TranUtil();
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
        String empcode = request.getParameter("EmployeeCode");
        // An absent parameter and the literal string "null" both count as unset.
        if(empcode==null || "null".equals(empcode))
        	empcode = "";
        String wbsproid = "0";
        wbsproid = request.getParameter("projectID");
        // An unset project ID becomes "0", not empty like the two codes. The "0" assigned above is
        // overwritten by the parameter and is only restored here.
        if(wbsproid == null || "null".equals(wbsproid)){
        	wbsproid = "0";
        }
        String projectcode = request.getParameter("projectcode");
        if(projectcode == null || "null".equals(projectcode))
        	projectcode = "";
		CommandResponse cres = null;
        try {
			HashMap params = new HashMap();
			params.put("projectcode", projectcode);
	        params.put("projectID",wbsproid);
			cres = treUtil.doProcess(params, "checkProjectInfo", "projectProcessService", userinfo);
			// A null response, a fail flag and an exception flag each become an Exception, so the
			// single catch below handles all three the same way. Nothing is written to the client
			// in those cases.
			if (cres == null) {
				throw new Exception("没有完成调用!");
			} else {	
				if (cres.getFailFlag()) {
					throw new Exception("调用错误!"+cres.getRetMsg());
				} else {	
					if (cres.getIsException()) {
						throw new Exception("调用错误!"+cres.getRetMsg());
					} else {
					
						HashMap data = cres.getData();
						String projectflag = (String)data.get("projectflag");

						// The flag is printed as-is. If the map has no projectflag entry,
						// PrintWriter.print writes the text "null".
						response.getWriter().print(projectflag);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	    // Returning null tells Struts the response is already complete, so no forward is followed.
	    return null;
 }
}
