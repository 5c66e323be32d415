/*
 * Loads one equipment-use record by its eqreqid for a given project through equipmentService's
 * getquipUse command. It exposes the returned EquipmentUseVO, the project ID, the display flag and
 * the return message to the success view.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.equipment.vo.EquipmentUseVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetquipUseAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil command = new TranUtil();	//中转命令
		String eqreqid = request.getParameter("eqreqid");
		String projectID = request.getParameter("projectID");
		
		HashMap paraMap = new HashMap();
		paraMap.put("eqreqid", eqreqid);
		
		try {
			
			// projectID must be a decimal integer string: "12" sets project 12, while null or
			// "abc" throws NumberFormatException, which the CommandException handler below does
			// not catch.
			command.setProjectId(Integer.parseInt(projectID));
			CommandResponse commandResponse = command.doProcess(paraMap,"getquipUse", "equipmentService",
							userInfo);
			
            if (commandResponse == null) {		
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

			if (commandResponse.getFailFlag()) {	//返回不成功
			
				request.setAttribute("errorMessage", "调用错误信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			if (commandResponse.getIsException()) {	//返回异常信息
				request.setAttribute("errorMessage", "调用异常信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			// The record is read from the vo key. Unlike the other lookups here, the display flag
			// comes from the response itself rather than from its data map, and String.valueOf
			// turns it into text.
			EquipmentUseVO vo = (EquipmentUseVO)commandResponse.getData().get("vo");
			request.setAttribute("vo", vo);
			request.setAttribute("projectID", projectID);
			request.setAttribute("displayFlag", String.valueOf(commandResponse.getDisplayFlag()));
            request.setAttribute("successMessage", commandResponse.getRetMsg());
		} catch (CommandException e) {
			 request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
             return mapping.findForward("error");	
		}
		return mapping.findForward("success");
	}
	
}
