/*
 * Records domain access for a workflow access id and object id, built from two multi-valued
 * parameters, read and write. Each read id becomes a DomainVO with baseflag 1, which is raised to
 * 2 when the same id also appears among the write values. The list goes with accessid and objectid
 * to addDomain of workflowService. On success both ids are echoed into the request and the action
 * forwards to "success"; failures set errorMessage and forward to "error".
 */
package com.galnevia.web.action.system.workflow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workflow.vo.DomainVO;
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

public class AddDomainAction extends Action {

    public ActionForward execute(ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response) {
		TranUtil controller = new TranUtil();
        UserInfo userInfo = (UserInfo)(request.getSession().getAttribute("userInfo"));
        String accessid = request.getParameter("accessid");
		String objectid = request.getParameter("objectid");
		String[] aryread=request.getParameterValues("read");
		String[] arywrite=request.getParameterValues("write");
		ArrayList domainlist=new ArrayList();
		// Only ids in read create entries, so a write id with no matching read id is dropped;
		// read={"3","5"} and write={"5","7"} give domain 3 flag 1, domain 5 flag 2, and 7 is
		// ignored.
		if (aryread!=null){
			for (int i=0;i<aryread.length;i++){
				DomainVO domainvo=new DomainVO();
				String readstr=aryread[i];
				domainvo.setDomainid(Integer.parseInt(readstr));
				domainvo.setBaseflag(1);
				if (arywrite!=null){
					for (int j=0;j<arywrite.length;j++){
						// Matching compares the raw strings, so "05" and "5" do not match even
						// though both parse to 5.
						if (readstr.equals(arywrite[j])){
							domainvo.setBaseflag(2);
						}
					}
				}
				domainlist.add(domainvo);
			}
		}
		HashMap params = new HashMap();
		params.put("domainAccessList", domainlist);
		// accessid and objectid travel as unparsed strings and may be null when the parameters are
		// absent.
		params.put("accessid", accessid);
		params.put("objectid", objectid);
		/**
		 * 调用WebController处理类调度command
		 */
		CommandResponse CmdReturnBase = null;
		try{
			CmdReturnBase = controller.doProcess(params,"addDomain","workflowService",userInfo);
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
		// Both ids go back into the request so the next page can address the same access entry and
		// object.
		request.setAttribute("objectid",objectid);
	    request.setAttribute("accessid",accessid);
        return mapping.findForward("success");
    }
}
