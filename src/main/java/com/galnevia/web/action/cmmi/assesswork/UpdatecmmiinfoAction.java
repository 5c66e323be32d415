/*
 * Handles a request that updates one project's assessment settings. It reads request parameters,
 * builds a CmmiinfoVO whose fields depend on the "type" parameter, and sends it with the project
 * ID and type to the "updatecmmiinfo" command of "assessWorkService" through TranUtil. The
 * response decides the outcome: a null result, a fail flag, an exception flag or a thrown
 * CommandException forwards to "error" with an errorMessage attribute. Otherwise the request goes
 * to "success" with the project ID, type, display flag and a message.
 */
package com.galnevia.web.action.cmmi.assesswork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.cmmi.assesswork.vo.CmmiinfoVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdatecmmiinfoAction extends Action {
	
	/**
	 * 确定 项目工作量评估信息 更新处理
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The optional ActionForm bean for this request (if any)
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 * @return ActionForward
	 */
	public ActionForward execute(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response) {

		// The session's "userInfo" object is only passed on to doProcess along with the command.
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil ts = new TranUtil();
		HashMap hsMap=new HashMap();
		String projectId = request.getParameter("projectID");
		String reqnum = request.getParameter("reqnum");
		String cfgitemnum = request.getParameter("cfgitemnum");
		String upperlimit = request.getParameter("upperlimit");
		String lowerlimit = request.getParameter("lowerlimit");
		String alarmupper = request.getParameter("alarmupper");
		String alarmlower = request.getParameter("alarmlower");
		
		String loadupperlimit = request.getParameter("loadupperlimit");
		String loadlowerlimit = request.getParameter("loadlowerlimit");
		String loadalarmupper = request.getParameter("loadalarmupper");
		String loadalarmlower = request.getParameter("loadalarmlower");
		
		String completeupperlimit = request.getParameter("completeupperlimit");
		String completelowerlimit = request.getParameter("completelowerlimit");
		String completealarmupper = request.getParameter("completealarmupper");
		String completealarmlower = request.getParameter("completealarmlower");
		
		// The value of type decides which of the parameters above are read into the VO; the rest
		// are ignored.
		String type = request.getParameter("type");
		
		CmmiinfoVO vo= new CmmiinfoVO();
		// With "1" only reqnum is set, with "2" only cfgitemnum, and with any other value all
		// twelve limit and alarm numbers. For example, type=2 and cfgitemnum=5 sets cfgitemnum
		// alone and leaves every other VO field at its default.
		if(type.equals("1")){
			vo.setReqnum(CommonUtilFunction.parseInt(reqnum));
		}else if(type.equals("2")){
			vo.setCfgitemnum(CommonUtilFunction.parseInt(cfgitemnum));
		}else{
			vo.setUpperlimit(CommonUtilFunction.parseDouble(upperlimit));
			vo.setLowerlimit(CommonUtilFunction.parseDouble(lowerlimit));
			vo.setAlarmupper(CommonUtilFunction.parseDouble(alarmupper));
			vo.setAlarmlower(CommonUtilFunction.parseDouble(alarmlower));
			
			vo.setLoadupperlimit(CommonUtilFunction.parseDouble(loadupperlimit));
			vo.setLoadlowerlimit(CommonUtilFunction.parseDouble(loadlowerlimit));
			vo.setLoadalarmupper(CommonUtilFunction.parseDouble(loadalarmupper));
			vo.setLoadalarmlower(CommonUtilFunction.parseDouble(loadalarmlower));
			
			vo.setCompletealarmlower(CommonUtilFunction.parseDouble(completealarmlower));
			vo.setCompletealarmupper(CommonUtilFunction.parseDouble(completealarmupper));
			vo.setCompletelowerlimit(CommonUtilFunction.parseDouble(completelowerlimit));
			vo.setCompleteupperlimit(CommonUtilFunction.parseDouble(completeupperlimit));
		}

		// The raw type goes into the map next to the VO, so the command gets both the partly
		// filled VO and the value that chose its fields.
		hsMap.put("projectID",projectId);	
		hsMap.put("type", type);
		hsMap.put("vo", vo);
		
        try{
			CommandResponse cResp=ts.doProcess(hsMap,"updatecmmiinfo","assessWorkService",userInfo);
			// Three failure checks run in order, and each sets errorMessage and returns the
			// "error" forward.
			if(cResp==null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(cResp.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!"+ cResp.getRetMsg());
				return mapping.findForward("error");
			}
			if(cResp.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+ cResp.getRetMsg());
				return mapping.findForward("error");
			}     
			cResp.getData();   
		    // These attributes pass projectID and type back on the request for the success view.
		    request.setAttribute("projectID", new String(projectId));  
		    request.setAttribute("type", type);
		    
		    request.setAttribute("displayFlag",new Integer(cResp.getDisplayFlag()));
			// A success message already on the request takes priority, and the service's retMsg is
			// used only when none is present.
			request.setAttribute("successMessage", request.getAttribute("successMessage") != null ? request.getAttribute("successMessage") : cResp.getRetMsg() );
			return mapping.findForward("success");
		}catch(CommandException re)
		{
			// The exception's message is added to the error text.
			request.setAttribute("errorMessage", "未知的错误信息!"+ re.getMessage());
			return mapping.findForward("error");
		}
	}
}
