/*
 * Creates a vari record for a workflow object from name, description, variid, objectid,
 * startstatid, arrivestatid, variAction and any number of typeid values. All of these fill a
 * VariVO sent as "vo" to addVari of workflowService. On success objectid and the command's retMsg,
 * as successMessage, are placed in the request before forwarding to "success". A null response,
 * fail flag, exception flag or CommandException set errorMessage and forward to "error".
 */
package com.galnevia.web.action.system.workflow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workflow.vo.VariVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddVariAction extends Action {
    public ActionForward execute(ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response) {
        UserInfo userInfo = (UserInfo)(request.getSession().getAttribute("userInfo"));
		TranUtil controller = new TranUtil();
        String variname = request.getParameter("name");
        String varidescr = request.getParameter("description");
        String startstatid = request.getParameter("startstatid");
        String arrivestatid = request.getParameter("arrivestatid");
        String variid = request.getParameter("variid");
        String objectid = request.getParameter("objectid");
		String variaction=request.getParameter("variAction");
		String[] typeid=request.getParameterValues("typeid");
		ArrayList typelist=new ArrayList();
		// typeid values are copied unchanged as strings in request order, and an absent parameter
		// leaves an empty list rather than null; typeid=2&typeid=4 gives ["2","4"].
		if (typeid!=null){
			for (int i=0;i<typeid.length;i++){
				String type=typeid[i];
				typelist.add(type);
			}
		}
        VariVO varivo = new VariVO();
        varivo.setDescription(varidescr);
        varivo.setVariname(variname);
        // variid, objectid, startstatid and arrivestatid are parsed with Integer.parseInt, so any
        // missing or non-numeric one throws, while variAction passes through as a string and may
        // be null.
        varivo.setVariid(Integer.parseInt(variid));
        varivo.setObjectid(Integer.parseInt(objectid));
		varivo.setStartstatid(Integer.parseInt(startstatid));
		varivo.setArrivestatid(Integer.parseInt(arrivestatid));
		varivo.setVariAction(variaction);
		varivo.setTypelist(typelist);
        HashMap params = new HashMap();
		params.put("vo",varivo);
        /**
        * 调用WebController处理类调度command
        */
        CommandResponse CmdReturnBase = null;
        try{
            CmdReturnBase = controller.doProcess(params,"addVari","workflowService",userInfo);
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
        // Echoing objectid and retMsg lets the success page return to the same object and show the
        // command's own message.
        request.setAttribute("successMessage",CmdReturnBase.getRetMsg());
        return mapping.findForward("success");
    }
}
