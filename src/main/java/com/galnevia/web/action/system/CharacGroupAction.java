/*
 * Saves one characteristic group. The id, name and description from the request and the current
 * user's id go into a CharacGroupVO for the characManageService "characGroup" operation. A
 * characGroupID of "0" means a new group; any other id relabels an existing tree node.
 */
package com.galnevia.web.action.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.vo.CharacGroupVO;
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

public class CharacGroupAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			                     ActionForm form,
			                     HttpServletRequest request,
			                     HttpServletResponse response) {
		
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		//取用户信息
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		String charaID = request.getParameter("characGroupID");
		String name = request.getParameter("name");
		String description = request.getParameter("description");
		
		CharacGroupVO characGroup = new CharacGroupVO();
		characGroup.setCharacGroupID(Integer.parseInt(charaID));
		characGroup.setName(name);
		characGroup.setDescription(description);
		// The session must hold a UserInfo whose user id is numeric, because it is parsed as the
		// modifier id.
		characGroup.setModifyPersonID(Integer.parseInt(userInfo.getUserID()));
		HashMap parameters = new HashMap();
		parameters.put("characGroupID",charaID);
		parameters.put("characGroup",characGroup);
		try {
			CommandResponse commResp = tranUtil.doProcess(parameters,"characGroup","characManageService", userInfo);
			// A null reply, the fail flag and the exception flag each lead to the error forward,
			// checked in that order.
			if(commResp==null)
			{
			    request.setAttribute("errorMessage","没有完成调用");
			    return mapping.findForward("error");
			}
			if(commResp.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!"+commResp.getRetMsg());
			    return mapping.findForward("error");
			}
			if(commResp.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+commResp.getRetMsg());
			    return mapping.findForward("error");
			}
			HashMap retData = commResp.getData();
			request.setAttribute("successMessage",commResp.getRetMsg());
			if(!charaID.equals("0")){
				// Group nodes use the "CG_" prefix, so id 5 gives "CG_5", and the label is the
				// name and description joined by "|".
				String treeID = "CG_"+charaID;
				String updateTreeStr = name+"|"+description;
				request.setAttribute("update","update");
				request.setAttribute("treeID",treeID);
				request.setAttribute("updateTreeStr",updateTreeStr);
				return mapping.findForward("updateCharacGroup");			
			}else{
				// For a new group the service returns the generated id as a String under
				// "characGroupID", and that id goes into the right-frame URL.
				charaID = (String)retData.get("characGroupID");
				request.setAttribute("middle","/project/system/charac/characTreeAction.do");
				request.setAttribute("right","/project/system/charac/characMenuCard.jsp?url=/project/system/charac/getCharacGorupAction.do?characGroupID="+charaID);
				return mapping.findForward("addCharacGroup");			
			}
		} catch (CommandException ce) {
		    request.setAttribute("errorMessage","未知的错误信息!"+ce.getMessage());
		    return mapping.findForward("error");
		}
	}
}
