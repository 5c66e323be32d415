/*
 * Builds a WBS cost page for one project with two service calls. The first runs the command named
 * by the actionName parameter on "projectProcessService" to obtain the project name. The same
 * parameter map, with a cost type added, then goes to "initPara" on "projectCostService". The
 * second response supplies the current year, fiscal years, categories and the page display flag.
 * Any failed step or exception forwards to "error" with a message.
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

public class InitcountMoneyPageAction extends Action
{
	public InitcountMoneyPageAction(){

	}

	/**
	 * Both calls share one TranUtil with the same project id, and the second runs only if the
	 * first passes all three checks.
	 */
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");

		TranUtil util=new TranUtil();
		String projectID=request.getParameter("projectID");

		// A missing projectID becomes "0", which is also what is parsed and echoed to the view.
		if(projectID==null)projectID="0";
	   	HashMap map = null;
        //生成页面中需要map参数
        map=new HashMap();
    	map.put("projectID",projectID);
    	util.setProjectId(Integer.parseInt(projectID));

	try{
        	// The command name comes straight from the actionName request parameter.
        	CommandResponse rb = util.doProcess(map,request.getParameter("actionName"),"projectProcessService",userInfo);
          	if (rb == null)
            {
			 	request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
     	  	}
           	if (rb.getFailFlag())
            {
               	request.setAttribute("errorMessage", "调用错误信息!" + rb.getRetMsg());
                return mapping.findForward("error");
            }
     	 	if (rb.getIsException())
            {
                request.setAttribute("errorMessage", "调用异常信息!" + rb.getRetMsg());
                return mapping.findForward("error");
            }
            String  projectName="";
            // A missing projectName leaves it "", so the view always gets a string.
            if(rb.getData().get("projectName")!=null)
            {
            	projectName=rb.getData().get("projectName").toString();
            }

			// The map still holds projectID from the first call, so "initPara" receives both
			// projectID and costtype.
			map.put("costtype","成本");



			CommandResponse wrb = util.doProcess(map,"initPara","projectCostService",userInfo);
			if (wrb == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (wrb.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!" + wrb.getRetMsg());
				return mapping.findForward("error");
			}
			if (wrb.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!" + wrb.getRetMsg());
				return mapping.findForward("error");
			}
			//根据标记显示WBS页面
			request.setAttribute("pageDisplayFlag", wrb.getDisplayFlag()+"");

            // "currentyear" must be in the response; if it is absent, toString throws and the
            // catch below forwards to "error".
            String currentyear =wrb.getData().get("currentyear").toString();


            request.setAttribute("projectID", projectID);
            request.setAttribute("projectName", projectName);
			request.setAttribute("currentyear", currentyear);
			request.setAttribute("fyList", (List)wrb.getData().get("fyList"));
			request.setAttribute("typeList", (List)wrb.getData().get("allCategoryList"));

			return mapping.findForward("success");
	}
	catch (Exception ex)
    {
        request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
        return mapping.findForward("error");
    }

	}

}
