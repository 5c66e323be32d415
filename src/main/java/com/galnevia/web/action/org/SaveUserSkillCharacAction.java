/*
 * Turns the posted characteristic fields for one user into a list of TeamCharacVO objects and
 * passes that list, with the target user ID, to the "updateUserSkillCharac" command of
 * "userManageService" through TranUtil. Only parameters whose names start with "charac" are
 * collected, and every other parameter is ignored. The response is checked in a fixed order:
 * missing, then failed, then exception. The first match sends the request to "error"; otherwise
 * the returned list goes to the "success" page.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveUserSkillCharacAction extends Action {
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res) {
		TranUtil tran = new TranUtil();
		UserInfo usr = (UserInfo) req.getSession().getAttribute("userInfo");
		boolean isException = false;
		String userID = req.getParameter("userID");
		
		Enumeration eNum = req.getParameterNames();
		String paraName;
		String paraValue;
		String[] tmpStr;
		List teamCharacList = new ArrayList();
		TeamCharacVO teamCharac;
		
		while(eNum.hasMoreElements()) {
			paraName = (String) eNum.nextElement();
			// A name such as "charac_I_12" splits into ["charac", "I", "12"]: index 1 picks how
			// the value is stored and index 2 becomes the characteristic ID, so a "charac" name
			// needs at least three "_"-separated parts with a numeric third part.
			tmpStr = paraName.split("_");
			if (tmpStr[0].equals("charac")) {
				teamCharac = new TeamCharacVO();
				teamCharac.setCharacID(Integer.parseInt(tmpStr[2]));
				// The session user's ID is stamped on every entry as the modifier, so it must be
				// numeric text.
				teamCharac.setModifyPerson(Integer.parseInt(usr.getUserID()));
				if (tmpStr[1].equals("S") || tmpStr[1].equals("T")) 
					teamCharac.setStringValue(req.getParameter(paraName));
				else if (tmpStr[1].equals("I")){
					// A missing or blank integer field is saved as 0 instead of being parsed.
					if (req.getParameter(paraName) == null || req.getParameter(paraName).equals(""))
						teamCharac.setIntValue(0);
					else
						teamCharac.setIntValue(Integer.parseInt(req.getParameter(paraName)));
				}
				else if (tmpStr[1].equals("D"))
					teamCharac.setDateTimeValue(req.getParameter(paraName));
				else if (tmpStr[1].equals("L")) {
					// Multiple values are joined with "_", so values "3" and "5" for "charac_L_7"
					// give characValueID "3_5", and a single value is stored unchanged.
					paraValue = "";
					String[] strValues = req.getParameterValues(paraName);
					for (int i = 0; i < strValues.length; i++) {
						if (paraValue.equals("")) {
							paraValue = strValues[i];
						} else {
							paraValue = paraValue + "_" + strValues[i];
						}
					}
					teamCharac.setCharacValueID(paraValue);
				} else if (tmpStr[1].equals("C")) {
					paraValue = "";
					String[] strValues = req.getParameterValues(paraName);
					for (int i = 0; i < strValues.length; i++) {
						if (paraValue.equals("")) {
							paraValue = strValues[i];
						} else {
							paraValue = paraValue + "_" + strValues[i];
						}
					}
					teamCharac.setCharacValueID(paraValue);
				}
				// An unrecognised type code still adds an entry that carries only the
				// characteristic ID and the modifier.
				teamCharacList.add(teamCharac);
			}
		}
		
		// 调用服务进行数据库保存操作
		CommandResponse cr;
		HashMap data = new HashMap();
		data.put("userID", userID);
		data.put("teamCharacList", teamCharacList);
		try {
			cr = tran.doProcess(data, "updateUserSkillCharac", "userManageService", usr );
			if (cr == null) {
				isException = true;
				req.setAttribute("errorMessage", "没有完成调用");
			}
			else if (cr.getFailFlag()) {
				isException = true;
				req.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
			} else if (cr.getIsException()){
				isException = true;
				req.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
			} else {
				req.setAttribute("skillCharacList", cr.getData().get("skillCharacList"));
				req.setAttribute("userID", userID);
				// A success message already on the request is kept, and the service message is
				// used only when none is set.
				req.setAttribute("successMessage", (req.getAttribute("successMessage") != null) ? req.getAttribute("successMessage") : cr.getRetMsg());
			}
		} catch (CommandException ce) {
			isException = true;
			req.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
		}

		if (isException) {
			return mapping.findForward("error");
		}

		return mapping.findForward("success");
	}
}
