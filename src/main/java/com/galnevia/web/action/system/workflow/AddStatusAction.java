/*
 * Creates a workflow status from name, description, flag, statid and objectid. It also builds a
 * StatUserDefVO describing who handles the status: the initial user type, the initial user or
 * group id, the initial-user flag, the last-user flag and the start flag. Both objects go as "vo"
 * and "statVo" to addStatus of workflowService. On success objectid and the command's retMsg, as
 * successMessage, are put into the request before forwarding to "success"; failures set
 * errorMessage and forward to "error".
 */
package com.galnevia.web.action.system.workflow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.workflow.vo.StatUserDefVO;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddStatusAction extends Action {

    public ActionForward execute(ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response) {
        UserInfo userInfo = (UserInfo)(request.getSession().getAttribute("userInfo"));
        TranUtil controller = new TranUtil();
        String statname = request.getParameter("name");
        String statdescr = request.getParameter("description");
        String flag = request.getParameter("flag");
        String statid = request.getParameter("statid");
        String objectid = request.getParameter("objectid");
        StatusVO statvo = new StatusVO();
        statvo.setDescription(statdescr);
        statvo.setStatname(statname);
        // statid and objectid must be present and numeric, otherwise Integer.parseInt throws
        // before any call.
        statvo.setStatid(Integer.parseInt(statid));
        statvo.setObjectid(Integer.parseInt(objectid));
        // An absent flag parameter is stored as 0, while a present one must parse as an int.
        if(flag==null){
        	statvo.setFlag(0);
		}
		else{
			statvo.setFlag(Integer.parseInt(flag));
		}


		StatUserDefVO statusdefvo=new StatUserDefVO();

		// firperson chooses the source of the initial user id: 1 reads userID, 3 reads
		// userGroupID, and any other value leaves it unset. Only type 1 also reads initUserFlag.
		// For example, firperson=3 parses userGroupID and never reads initUserFlag.
		statusdefvo.setInitusertype(Integer.parseInt(request.getParameter("firperson")));
		if(statusdefvo.getInitusertype()==1){
			statusdefvo.setInituserid(Integer.parseInt(request.getParameter("userID")));
		}
		if(statusdefvo.getInitusertype()==3){
			statusdefvo.setInituserid(Integer.parseInt(request.getParameter("userGroupID")));
		}
		if(statusdefvo.getInitusertype()==1){
		   statusdefvo.setInituserflag(Integer.parseInt(request.getParameter("initUserFlag")));
		}
		// lastperson and startwfperson are required whatever firperson is, since parseInt throws
		// if either is missing.
		statusdefvo.setLastuserflag(Integer.parseInt(request.getParameter("lastperson")));
		statusdefvo.setStartsetflag(Integer.parseInt(request.getParameter("startwfperson")));


        HashMap params = new HashMap();
        params.put("vo", statvo);
		params.put("statVo",statusdefvo);
        /**
        * 调用WebController处理类调度command
        */
        CommandResponse CmdReturnBase = null;
        try{
            CmdReturnBase = controller.doProcess(params,"addStatus","workflowService",userInfo);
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
        // The success text shown to the user is the retMsg returned by the command, not a fixed
        // message.
        request.setAttribute("successMessage",CmdReturnBase.getRetMsg());
        return mapping.findForward("success");
    }
}
