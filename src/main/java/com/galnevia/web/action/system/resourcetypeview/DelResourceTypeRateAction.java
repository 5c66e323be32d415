/*
 * Deletes one resource type rate. The selected radio button's value holds a rate id and a resource
 * type id joined by a dash. Only the rate id goes into the ResourceRateVO sent to the
 * "delResourceTypeRate" command of "resourceTypeViewService". The resource type id is put on the
 * request as "resourcetypeid" after a successful call. Null, failed and exception responses, and a
 * CommandException, all end at the "error" forward.
 */
package com.galnevia.web.action.system.resourcetypeview;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.resourcerate.vo.ResourceRateVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelResourceTypeRateAction extends Action
{
    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
	{
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");  
		TranUtil tranUtil = new TranUtil();
		HashMap hashMap = new HashMap();
		ResourceRateVO resourceRateVO = new ResourceRateVO();
        
		//填值
        String strRateIdAndResTypeId = request.getParameter("radiobutton");
        // For example, "15-3" gives tmpArr {"15","3"}, so rate 15 is deleted and 3 becomes
        // "resourcetypeid". A missing parameter throws a NullPointerException on split. A value
        // with no dash only fails at tmpArr[1], after the delete command has already run.
        String[] tmpArr = strRateIdAndResTypeId.split("-");
		resourceRateVO.setRateId(Integer.parseInt(tmpArr[0]));

        //the vo of resourceRate will be contained in this hashMap.
        hashMap.put("resourceRateVo",resourceRateVO );
		try
		{
            CommandResponse ret = tranUtil.doProcess(hashMap,"delResourceTypeRate","resourceTypeViewService",userInfo);

			if (ret == null)
			{
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			else if (ret.getFailFlag() == true)
			{
				request.setAttribute("errorMessage","调用错误信息!" + ret.getRetMsg());
				return mapping.findForward("error");
			}
			else if (ret.getIsException() == true)
			{
				request.setAttribute("errorMessage","调用异常信息!" + ret.getRetMsg());
				return mapping.findForward("error");
			}

            HashMap ht = ret.getData();
            // This uses the same attribute name that GetRateForUpdateAction and
            // GetResourceTypeRateAction read when the resourceTypeId parameter is absent.
            request.setAttribute("resourcetypeid",tmpArr[1]);
			return mapping.findForward("sucess");
		}
		catch (CommandException ce)
		{
			request.setAttribute("errorMessage","未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
    
    }        
}
