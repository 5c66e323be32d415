/*
 * Creates a department under a parent department from form parameters. It builds three inputs: a
 * DeptInfoVO, a list of DeptAccessVO role-to-user assignments, and a list of TeamCharacVO
 * characteristic values. All three go in one map for the addDeptStructrue command on
 * deptStructrueService. On success the deptID returned by the command builds the URLs for the
 * "middle" tree frame and the "right" detail frame, and the command's message becomes
 * successMessage.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.vo.DeptAccessVO;
import com.galnevia.process.org.vo.DeptInfoVO;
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

public class AddDeptStructrueInfoAction extends Action {
	
	@Override
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){
		// The session user's id is parsed with Long.parseLong and Integer.parseInt below, so it
		// must be a numeric string.
		UserInfo ui =(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		HashMap hash = new HashMap();
		//部门基本信息
		DeptInfoVO deptInfo = new DeptInfoVO();
		//获得父部门id
		String strParentDeptId = request.getParameter("deptID");
		// deptID is the parent department id. A missing or non-numeric value throws
		// NumberFormatException here, before the try block, so no error forward is produced.
		deptInfo.setSuperiorDepartmentID(Long.parseLong(strParentDeptId));
		//部门名称
		deptInfo.setDepartmentName(request.getParameter("departmentName"));
		deptInfo.setDepartmentOwner(request.getParameter("departmentName"));
		//部门描述
		deptInfo.setDescription(request.getParameter("description"));
		//部门编号
		deptInfo.setDepartmentCode(request.getParameter("departmentCode"));
		//部门主要成本号
		deptInfo.setAccountCode(request.getParameter("accountCode"));
		deptInfo.setModifyPerson(ui.getUserID());
		hash.put("deptInfo", deptInfo);
		//部门角色访问
		List<DeptAccessVO> deptRoleList = new ArrayList<DeptAccessVO>();
		// Each roleID value points to a companion parameter named "userID" plus that role id. For
		// example, roleID=7 reads userID7. An empty companion value skips that role.
		String[] roleIDArray = request.getParameterValues("roleID");
		if(roleIDArray != null) {
			for(int i=0;i<roleIDArray.length; i++) {
				if(!request.getParameter("userID"+roleIDArray[i]).equals("")) {
					DeptAccessVO deptRoleInfo = new DeptAccessVO();
					//部门id
					deptRoleInfo.setDepartmentID(Long.parseLong(strParentDeptId));
					//角色id
					deptRoleInfo.setRoleID(Long.parseLong(roleIDArray[i]));
					//用户id
					deptRoleInfo.setUserID(Long.parseLong(request.getParameter("userID"+roleIDArray[i])));
					// Each assignment records the parent deptID from the request as its department
					// id.
					deptRoleInfo.setModifyPerson(Long.parseLong(ui.getUserID()));
					deptRoleList.add(deptRoleInfo);
				}
			}
		}
		hash.put("deptRoleList", deptRoleList);
		//特性信息
		Enumeration pNames = request.getParameterNames();
		List<TeamCharacVO> teamCharacList = new ArrayList<TeamCharacVO>();
		while(pNames.hasMoreElements()) {
			String pname = (String)pNames.nextElement();
			// Characteristic fields are named charac_<type>_<id>. For example, charac_I_12 gives
			// type "I" and characID 12. Parameter names without this prefix are ignored.
			String[] pvalueandname = pname.split("_");
			if(pvalueandname[0].equals("charac")){
				TeamCharacVO uci = new TeamCharacVO();
				uci.setCharacID(Integer.parseInt(pvalueandname[2]));
				uci.setModifyPerson(Integer.parseInt(ui.getUserID()));
				if(pvalueandname[1].equals("S") || pvalueandname[1].equals("T")) {
					uci.setStringValue(request.getParameter(pname));
				}else if(pvalueandname[1].equals("I")) {
					if(request.getParameter(pname) != null && !request.getParameter(pname).equals("")) {
						uci.setIntValue(Integer.parseInt(request.getParameter(pname)));
					}else {
						uci.setIntValue(0);
					}
				}else if(pvalueandname[1].equals("D")) {
					uci.setDateTimeValue(request.getParameter(pname));
				}else if(pvalueandname[1].equals("L")) {
					String lsValue = "";
					String[] lsValueName =  request.getParameterValues(pname);
					// Joins the multiple values with underscores, so values 3 and 5 become "3_5".
					// The separator is only added once lsValue is non-empty, so leading empty
					// values are dropped.
					for(int i=0; i < lsValueName.length; i++) {
						if(lsValue.equals(""))
							lsValue = lsValueName[i];
						else
							lsValue = lsValue + "_" +lsValueName[i];
					}
					uci.setCharacValueID(lsValue);
				}else if(pvalueandname[1].equals("C")) {
					String clsValue = "";
					String[] clsValueName =  request.getParameterValues(pname);
					for(int i=0; i < clsValueName.length; i++) {
						if(clsValue.equals(""))
							clsValue = clsValueName[i];
						else
							clsValue = clsValue + "_" +clsValueName[i];
					}
					uci.setCharacValueID(clsValue);
				}
				// The VO is added even for an unrecognised type letter. It then carries only its
				// characID and modifier.
				teamCharacList.add(uci);
			}
		}
		hash.put("teamCharacList", teamCharacList);
		try{
			CommandResponse rsp=tu.doProcess(hash, "addDeptStructrue", "deptStructrueService", ui);
			if (rsp==null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			//失败
			if (rsp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + rsp.getRetMsg());
				return mapping.findForward("error");
			}
			//异常
			if (rsp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + rsp.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap hsrt=rsp.getData();
			// toString() on the returned deptID requires the command to put a non-null deptID in
			// its data map.
			String strDeptId = hsrt.get("deptID").toString();
			request.setAttribute("middle", "/project/org/deptStructrueTreeAction.do?deptID="+strDeptId);
			request.setAttribute("right", "/project/org/deptTitle.jsp?url=/project/org/getDeptStructrueAction.do?deptID="+strDeptId);
			request.setAttribute("successMessage", rsp.getRetMsg());
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}

}
