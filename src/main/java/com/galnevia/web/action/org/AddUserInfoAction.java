/*
 * Builds one user record and its team characteristic values from request parameters, then sends
 * them to userManageService through TranUtil. When userID is "0" it calls addUserInfo, otherwise
 * updateUserInfo. Scalar fields, the department and role lists and the characteristic list all go
 * into a single params map, under "userInfo" and "teamCharacList". The session's UserInfo is
 * passed to the call and also recorded as the modifying person on each characteristic. On success
 * it forwards to "menu" for a new user or "success" for an edit; service failures set errorMessage
 * and forward to "error".
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.org.vo.UserInfoVO;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddUserInfoAction extends Action {

	/**
	 * userID, userFrom, offlineusr, attachDeptID, delflag, userRank and resourceTypeID each go
	 * through Integer.parseInt. A missing or non-numeric value therefore throws
	 * NumberFormatException out of this method before any service call is made.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		String channel = request.getParameter("channel");
		request.setAttribute("channel",channel);
		// The session must hold a UserInfo, because its user id is parsed for every characteristic
		// parameter and the object is passed to the service call.
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		String userID = request.getParameter("userID");
		HashMap params = new HashMap();
		// 设置用户信息
		UserInfoVO userInfoVO = new UserInfoVO();
		// The raw userID string also decides, further down, which service is called and which
		// forward is used, with "0" meaning a new user.
		userInfoVO.setUserID(Integer.parseInt(userID));
		userInfoVO.setUserName(request.getParameter("userName"));
		userInfoVO.setDescription(request.getParameter("description"));
		userInfoVO.setUserFrom(Integer
				.parseInt(request.getParameter("userFrom")));
		userInfoVO.setOfflineusr(Integer.parseInt(request.getParameter("offlineusr")));
		userInfoVO.setLoginName(request.getParameter("loginName"));
		/**
		 * 将全角的＆和＋替换回&和+
		 */
		String pwd = request.getParameter("password");
		if (pwd != null && !pwd.equals("")) {
			pwd = pwd.replaceAll("＆", "&").replaceAll("＋", "+");
		}
		userInfoVO.setPassword(pwd);
		userInfoVO.setEmployeeCode(request.getParameter("employeeCode"));
		userInfoVO.setEmail(request.getParameter("email"));
		userInfoVO.setPhoneNumber(request.getParameter("phoneNumber"));
		userInfoVO.setAttachDeptmentID(Integer.parseInt(request
				.getParameter("attachDeptID")));
		userInfoVO.setDelFlag(Integer.parseInt(request.getParameter("delflag")));
		// 处理所属部门
		String[] workDeptValue = request.getParameterValues("workDeptValue");
		// Each submitted department value becomes a ParaInfo with only its id set. When no values
		// arrive the list stays empty rather than null.
		List userWorkList = new ArrayList();
		if(workDeptValue != null){
		   for(int i = 0;i < workDeptValue.length;i++){
				ParaInfo param = new ParaInfo();
				param.id = workDeptValue[i];
				userWorkList.add(param);
			}
		}
		userInfoVO.setUserWork(userWorkList);
		// 处理角色信息
		String[] roleIDValues = request.getParameterValues("roleIDValue");
		// Roles are wrapped in the same way as departments, so the service always gets a list,
		// possibly empty.
		List roleList = new ArrayList();
		if(roleIDValues != null){
	      for(int i = 0;i < roleIDValues.length;i++){
				ParaInfo param = new ParaInfo();
				param.id = roleIDValues[i];
				roleList.add(param);
			}
		}
		userInfoVO.setUserRole(roleList);
		userInfoVO.setUserRankID(Integer.parseInt(request
				.getParameter("userRank")));
		String isSelfManage=request.getParameter("isSelfManage");		
		// An absent or blank isSelfManage is stored as 0, so parseInt cannot fail on this field.
		if (isSelfManage==null||isSelfManage.trim().equals("")){
			   isSelfManage="0";
		   }
		userInfoVO.setIsSelfManage(Integer.parseInt(isSelfManage));
		userInfoVO.setResourceTypeID(Integer.parseInt(request
				.getParameter("resourceTypeID")));
		params.put("userInfo", userInfoVO);
		// 处理团队性状
		Enumeration enParms = request.getParameterNames();
		List teamCharacList = new ArrayList();
		while (enParms.hasMoreElements()) {
			String paramName = enParms.nextElement().toString();
			// A name without "_" splits into one element and just fails the prefix test. A name
			// like "charac_S", with no id part, makes paramValues[2] throw
			// ArrayIndexOutOfBoundsException.
			String[] paramValues = paramName.split("_");
			if (paramValues[0].equals("charac")) {
				TeamCharacVO teamCharacVO = new TeamCharacVO();
				teamCharacVO.setCharacID(Integer.parseInt(paramValues[2]));
				teamCharacVO.setModifyPerson(Integer.parseInt(userInfo
						.getUserID()));
				// 文本和长文本
				if (paramValues[1].equals("S") || paramValues[1].equals("T")) {
					teamCharacVO.setStringValue(request.getParameter(paramName));
				}
				// 整型
				else if (paramValues[1].equals("I")) {
					String characValue = request.getParameter(paramName);
					// An empty integer value is stored as 0 instead of being parsed.
					if (characValue == null || characValue.equals("")) {
						teamCharacVO.setIntValue(0);
					} else {
						teamCharacVO.setIntValue(Integer.parseInt(request
								.getParameter(paramName)));
					}

				}
				// 日期
				else if (paramValues[1].equals("D")) {
					teamCharacVO.setDateTimeValue(request
							.getParameter(paramName));
				}
				// 列表
				else if (paramValues[1].equals("L")) {
					// Selected value ids are joined with "_", so ["3","7","9"] becomes "3_7_9".
					// Leading empty entries leave the string empty, so no separator is added until
					// the first non-empty id.
					String[] characValueIDs = request
							.getParameterValues(paramName);
					String CharacValueID = "";
					for (int i = 0; i < characValueIDs.length; i++) {
						if (CharacValueID.equals("")) {
							CharacValueID = characValueIDs[i];
						} else {
							CharacValueID += ("_" + characValueIDs[i]);
						}
					}
					teamCharacVO.setCharacValueID(CharacValueID);
				}
				// 清单
				else if (paramValues[1].equals("C")) {
					// Checklist values are joined into one string exactly as list values are.
					String[] characValueIDs = request
							.getParameterValues(paramName);
					String CharacValueID = "";
					for (int i = 0; i < characValueIDs.length; i++) {
						if (CharacValueID.equals("")) {
							CharacValueID = characValueIDs[i];
						} else {
							CharacValueID += ("_" + characValueIDs[i]);
						}
					}
					teamCharacVO.setCharacValueID(CharacValueID);
				}
				teamCharacList.add(teamCharacVO);
			}
		}
		params.put("teamCharacList", teamCharacList);
		String serviceId = "";
		if (userID.equals("0")) {
			// 添加
			serviceId = "addUserInfo";
		} else {
			// 修改
            serviceId = "updateUserInfo";
		}
		try {
			CommandResponse cr = tu.doProcess(params, serviceId,
					"userManageService", userInfo);
			// Failures are checked in this order: no response, then the fail flag, then the
			// exception flag. Each one sets errorMessage, using retMsg where there is one.
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");
			} else if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("successMessage", cr.getRetMsg());
            // For an add, the service returns the new id under "userID" in its data. The attribute
            // then becomes, for example, "42;message=add", and the request is forwarded to "menu"
            // instead of "success".
            if (userID.equals("0")) {
               String uid = cr.getData().get("userID").toString();
               request.setAttribute("userID", uid+";message=add");
               return mapping.findForward("menu");				
			} else {
               request.setAttribute("userID", userID);
			}
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
