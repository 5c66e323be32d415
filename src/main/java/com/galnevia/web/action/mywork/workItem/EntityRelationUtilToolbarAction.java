/*
 * Prepares the toolbar page for an entity relation and decides whether the user may see it.
 * Request parameters are copied to request attributes for the view, then the user ID and relation
 * parameters are sent to "entityRelationUtilService" with operation "getCreateFunc". The reply is
 * checked for a null result, a fail flag and an exception flag in turn, each leading to the
 * "error" forward. It then checks the returned RelationAccess and the "rPropBeThere" flag, and
 * only reaches "success" when both allow it.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.auth.RelationAccess;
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

public class EntityRelationUtilToolbarAction extends Action
{

    /*
     * (non-Javadoc)
     * @see
     * org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping
     * , org.apache.struts.action.ActionForm,
     * javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
	@Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
    {
        HttpSession session = request.getSession();

        // 定义trio 请求响应
        TranUtil myTran = new TranUtil();

        // 获取session中保存的用户信息
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

        try
        {
            // These attributes are set before the service call, so they are available to both the
            // success and the error view.
            request.setAttribute("projectID", request.getParameter("projectID"));
            request.setAttribute("projectName", request.getParameter("projectName"));
            request.setAttribute("fromType", request.getParameter("fromType"));
            request.setAttribute("mainEntityID", request.getParameter("mainEntityID"));
            request.setAttribute("mainEntityInstanseID", request.getParameter("mainEntityInstanseID"));
            request.setAttribute("relationID", request.getParameter("relationID"));
            request.setAttribute("relatedEntityID", request.getParameter("relatedEntityID"));
            request.setAttribute("isMainEntity", request.getParameter("isMainEntity"));
            request.setAttribute("allowRelated", request.getParameter("allowRelated"));
            // 定义请求参数
            HashMap request1 = new HashMap();
            // Reads the user ID from the session's UserInfo, so a logged-in session is required;
            // only CommandException is caught below.
            request1.put("userID", userInfo.getUserID());
            request1.put("mainEntityID", request.getParameter("mainEntityID"));
            request1.put("mainEntityInstanseID", request.getParameter("mainEntityInstanseID"));
            request1.put("relatedEntityID", request.getParameter("relatedEntityID"));
            request1.put("relationID", request.getParameter("relationID"));
            String fromType = request.getParameter("fromType");
            // Null fromType and channel are sent as empty strings, unlike the other parameters,
            // which may be null.
            if(fromType == null){
            	fromType = "";
            }
            request1.put("fromType", fromType);
            String channel = request.getParameter("channel");
            if(channel == null){
            	channel = "";
            }
            request1.put("channel", channel);
            CommandResponse response1 = null;
            response1 = myTran.doProcess(request1, "getCreateFunc", "entityRelationUtilService", userInfo);	
            
            // 判断是否有结果返回
            if (response1 == null)
            {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }

            // 判断是否有错误发生
            if (response1.getFailFlag())
            {
                request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
                return mapping.findForward("error");
            }

            // 判断是否有异常发生
            if (response1.getIsException())
            {
                request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
                return mapping.findForward("error");
            }
            
            // The service data must hold an Integer under "rPropBeThere" and a RelationAccess
            // under "relationAccess", because both are cast without checks.
            HashMap map = response1.getData();
            
            int isHaveProperty = (Integer) map.get("rPropBeThere");
            RelationAccess relationAccess = (RelationAccess) map.get("relationAccess");
            // Set before the permission test so the error view can also read the access settings.
            request.setAttribute("relationAccess", relationAccess);
            // Read access is checked first: a readlist value of 0 gives the no-permission message
            // even when the property flag is 1.
            if (0 == relationAccess.getReadlist())
            {
                request.setAttribute("errorMessage", "您没有访问的权限!");
                return mapping.findForward("error");
            }
            // Only the value 1 means the related entity's property exists; 0 or any other value
            // falls through to the publish-first error message.
            if (1 == isHaveProperty)
            {
                return mapping.findForward("success");
            }
            request.setAttribute("errorMessage", "请确保相关实体新特性已经发布，否则该关联将不能成功!");
            return mapping.findForward("error");
        }
        catch (CommandException ex)
        {
            // A CommandException from doProcess is shown on the error view with its message
            // appended.
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            return mapping.findForward("error");
        }
    }

}
