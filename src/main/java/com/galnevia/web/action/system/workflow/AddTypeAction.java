/*
 * Creates a workflow type from name, description, defaultstatid, classid, objectid and the
 * optional phasemutual parameter. These fill a TypeVO sent as "vo" to addType of workflowService.
 * On success objectid and the command's retMsg, as successMessage, go into the request and the
 * action forwards to "success"; a null response, fail flag, exception flag or CommandException set
 * errorMessage and forward to "error".
 */
package com.galnevia.web.action.system.workflow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddTypeAction extends Action {

    public ActionForward execute(ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response) {
        UserInfo userInfo = (UserInfo)(request.getSession().getAttribute("userInfo"));
        TranUtil controller = new TranUtil();
        String classname = request.getParameter("name");
        String description = request.getParameter("description");
        String defaultstatid = request.getParameter("defaultstatid");
        String classid = request.getParameter("classid");
        String objectid = request.getParameter("objectid");
		String phasemutual=request.getParameter("phasemutual");
		// A missing phasemutual becomes "0" before parsing, which makes it the only numeric field
		// that may be absent; classid, objectid and defaultstatid must be present and numeric or
		// parseInt throws.
		if(phasemutual==null){
			phasemutual="0";
		}
        TypeVO typevo = new TypeVO();
        typevo.setDescription(description);
        typevo.setClassname(classname);
        typevo.setClassid(Integer.parseInt(classid));
        typevo.setObjectid(Integer.parseInt(objectid));
        typevo.setDefaultstatid(Integer.parseInt(defaultstatid));
		typevo.setPhasemutual(Integer.parseInt(phasemutual));
        HashMap params = new HashMap();
        // The whole type travels as one value object under the single key "vo".
        params.put("vo", typevo);
		/**
        * 调用WebController处理类调度command
        */
        CommandResponse CmdReturnBase = null;
        try{
            CmdReturnBase = controller.doProcess(params,"addType","workflowService",userInfo);
            if(CmdReturnBase == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (CmdReturnBase.getFailFlag()==true){
                request.setAttribute("errorMessage", "调用错误信息!"+ CmdReturnBase.getRetMsg());
                return mapping.findForward("error");
            }else if (CmdReturnBase.getIsException()){
                request.setAttribute("errorMessage", "调用异常信息!"+ CmdReturnBase.getRetMsg());
                return mapping.findForward("error");
            }
        }catch(CommandException ex){
            request.setAttribute("errorMessage", "未知的错误信息!"+ ex.getMessage());
            return mapping.findForward("error");
        }
        /**
        * 获取Command处理后返回的结果集,并装入request
        */
        HashMap mapResult = CmdReturnBase.getData();
		request.setAttribute("objectid",objectid);
        // The success message is the command's retMsg, and objectid is echoed so the next page
        // stays on the same object.
        request.setAttribute("successMessage",CmdReturnBase.getRetMsg());
        return mapping.findForward("success");
    }
}
