/*
 * Struts action that deletes the registration information of one vocation component. It checks the
 * id parameter, passes id and code to vocationService delVocationLic, and answers with a JSON
 * object holding success and msg.
 */
package com.galnevia.web.action.system.vocation;

import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 *  删除行业组件注册信息
 * 
 */
public class DelVocationLicAction extends Action{    
	
	@Override
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception {
        JSONObject jsonObj = new JSONObject();
		PrintWriter out = response.getWriter();

		try {	        
	        UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
	        // The parsed value is discarded; the call only makes a non-numeric session user ID
	        // throw, which the catch reports as a failure.
	        Integer.parseInt(user.getUserID());
			int vocationId = RequestUtils.getIntParameter(request, "id",0);
			String code = RequestUtils.getStringParameter(request, "code");
			
			// An id that is missing or 0 is rejected before the service is called, and the message
			// names the code.
			if(vocationId==0){
				throw new RuntimeException("无效的行业组件！编号:"+code);
			}
			
			HashMap<String, Object> tempMap=new HashMap<String, Object>();
			tempMap.put("vocationId", vocationId);
			tempMap.put("code", code);

			ServiceUtils.processService(tempMap, "delVocationLic",
					"vocationService", user);
			
			jsonObj.element("success", true);
			jsonObj.element("msg", "删除成功！");
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObj.element("success", false);
			jsonObj.element("msg", ex.getMessage());
		}
		// Printing sits outside the first try, so a failed service call still produces a JSON
		// reply.
		try {
			out.print(jsonObj.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			request.setAttribute("errorMessage", "页面写入异常！");
			return mapping.findForward("error");
		}
		return null;
    }

}
