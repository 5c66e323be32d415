/*
 * Creates a score group from the paraname and description request parameters. Both values go onto
 * a ScoreCardVO, which is sent under "vo" to the insertGroup operation of scoreCardService, and
 * the reply picks the forward. Only the name and description are set; no id, date or user is put
 * on the VO here.
 */
package com.galnevia.web.action.system.scorecard;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.scorecard.vo.ScoreCardVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InsertGroupAction extends Action{

    @Override
	public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

		 UserInfo userInfo =
	                (UserInfo)request.getSession().getAttribute("userInfo");
	         TranUtil tranUtil = new TranUtil();
		 // Missing parameters stay null and are passed on as they are. Nothing is parsed, so this
		 // action raises no NumberFormatException.
		 String paraName=request.getParameter("paraname");
		 String description=request.getParameter("description");
		 Map commandMap = new HashMap();
		 ScoreCardVO vo = new ScoreCardVO();
		 vo.setParaName(paraName);
		 vo.setDescription(description);
		 commandMap.put("vo", vo);
		 try {
			 CommandResponse cr = tranUtil.doProcess(commandMap, "insertGroup", "scoreCardService", userInfo);
			 // The checks run in a fixed order: a null reply first, then the fail flag, then the
			 // exception flag. Only a reply that passes all three reaches success. Each error
			 // branch uses its own message prefix so the cases can be told apart.
			 if ((cr == null)) {
            		request.setAttribute("errorMessage", "没有完成调用");
            		return mapping.findForward("error");
        	}else if (cr.getFailFlag()) {
            		request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
            		return mapping.findForward("error");
        	} else if (cr.getIsException()) {
            		request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
            		return mapping.findForward("error");
        	}else{
        		Map map=cr.getData();;

        		// No data from the reply is passed to the success view.
        		return mapping.findForward("success");
        	}
		 } catch (CommandException cx) {
            		request.setAttribute("errorMessage", "未知的错误信息!" + cx.getMessage());
            		return mapping.findForward("error");
         }
	    }
}
