/*
 * Prepares a combined cost analysis page. It sends a fixed cost type to the "compagesAnalyse"
 * service as the "initPara" command, and on success exposes the current year, the fiscal year list
 * and the category list as request attributes before forwarding to "success". The "type" request
 * parameter is only echoed back to the page. A null response, a fail flag, an exception flag or a
 * caught exception forward to "error".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class initCompagesAnalyseAction extends Action
{
	public ActionForward execute(ActionMapping mapping, 
	    ActionForm form,
		HttpServletRequest request, 
		HttpServletResponse response)
	{
	    HashMap<String,Object>reqParam = new HashMap<String,Object>();
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
	    TranUtil tran = new TranUtil();
	    // type is not sent to the service; it only goes back into a request attribute.
	    String type = request.getParameter("type");
		
		
		// The cost type is always "成本" (cost), whatever the request contains.
		reqParam.put("costtype", "成本");
		
		try
		{
			CommandResponse cmdRep = 
				tran.doProcess(reqParam, "initPara", "compagesAnalyse", userInfo);

            if (cmdRep == null)
            {
                request.setAttribute("errorMessage", "没有完成调用");              
                return mapping.findForward("error");
            }
            else
            {
                if (cmdRep.getFailFlag())
                {
                    request.setAttribute("errorMessage", "调用错误信息!"+cmdRep.getRetMsg());
                    return mapping.findForward("error");
                }
                else if (cmdRep.getIsException())
                {
                    request.setAttribute("errorMessage", "调用异常信息!"+ cmdRep.getRetMsg());
                    return mapping.findForward("error");
                }
                else
                {
                	request.setAttribute("type", type);
                	// currentyear must be present; toString on a missing entry throws
                	// NullPointerException, which the catch turns into the error forward.
                	request.setAttribute("currentyear", cmdRep.getData().get("currentyear").toString());
                	request.setAttribute("fyList", (List)cmdRep.getData().get("fyList"));
                	// The service's "allCategoryList" is exposed to the page under the name
                	// "typeList".
                	request.setAttribute("typeList", (List)cmdRep.getData().get("allCategoryList"));
					return mapping.findForward("success");           
                }
            }
		}
		catch (Exception e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
		}
		  // Reached only after the catch block, because every path inside the try returns.
		  return mapping.findForward("error");
	}
}
