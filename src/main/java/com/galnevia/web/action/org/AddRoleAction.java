/*
 * Creates a role from form parameters. It fills a RoleSummaryVO with defaults for missing optional
 * fields and builds a RoleAccessVO per selected read component. It runs addRole on
 * roleManageService with both, then forwards to the "addRole" mapping. Null, failed or exceptional
 * responses, and CommandException, set errorMessage and forward to "error".
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.vo.RoleAccessVO;
import com.galnevia.process.org.vo.RoleSummaryVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddRoleAction extends Action {
	
	@Override
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){
		TranUtil tu = new TranUtil();
		UserInfo ui =(UserInfo)request.getSession().getAttribute("userInfo");
		//角色标识
		String roleId = request.getParameter("roleID");
		//角色名称
		String roleName = request.getParameter("roleName");
		//描述
		String description = request.getParameter("description");
		//是否专用角色
		String namedRole = request.getParameter("namedRole");
		//所属承担角色  中轴类型
		String roleTypeId = request.getParameter("roleTypeID");
		//所属承担角色  是否强制分配
		String isMandatory = request.getParameter("isMandatory");
		//所属承担角色  委托人
		String principal = request.getParameter("principal");
		
		//角色定义信息
		RoleSummaryVO roleInfo = new RoleSummaryVO();
		// roleID is required: a missing or non-numeric value throws NumberFormatException outside
		// the try block.
		roleInfo.setRoleID(Integer.parseInt(roleId));
		roleInfo.setRoleName(roleName);
		roleInfo.setDescription(description);
		//是否是专用角色
		if(namedRole != null) {
			roleInfo.setNamedRole(Integer.parseInt(namedRole));
		}else {
			roleInfo.setNamedRole(-1);
		}
		//所属承担角色 中轴类型
		if(roleTypeId != null)
			roleInfo.setRoleTypeID(Integer.parseInt(roleTypeId));
		//所属承担角色  是否强制分配
		if(isMandatory != null)
			roleInfo.setMandatory(Integer.parseInt(isMandatory));
		else
			roleInfo.setMandatory(0);
		//所属承担角色  委托人
		if(principal != null)
			roleInfo.setPrincipal(Integer.parseInt(principal));
		else
			roleInfo.setPrincipal(0);
		
		roleInfo.setModifyPersonID(Integer.parseInt(ui.getUserID()));
		
		//角色资源访问
//		选中的只读组件
		String readIDs[]=request.getParameterValues("read");
		//选中的读写组件
		String writeIDs[]=request.getParameterValues("write");
		
		//角色访问
		List<RoleAccessVO> roleAccessList = new ArrayList<RoleAccessVO>();
		// Each "read" component gets access level 1, raised to 2 if the same id also appears in
		// "write". With read=[4,9] and write=[9], component 4 gets 1 and component 9 gets 2. A
		// write id missing from read produces no entry.
		if(readIDs != null) {
			for(int i=0; i < readIDs.length; i++) {
				RoleAccessVO ria = new RoleAccessVO();
				ria.setModifyPerson(Integer.parseInt(ui.getUserID()));
				String readid = readIDs[i];
				ria.setComponentID(Integer.parseInt(readid));
				ria.setAccessLevel(1);
				if(writeIDs != null)
					for(int j = 0;j<writeIDs.length;j++){
						if(readid.equals(writeIDs[j])){
							ria.setAccessLevel(2);
						}
					}
				roleAccessList.add(ria);
			}
		}
		HashMap hash = new HashMap();
		hash.put("roleInfo", roleInfo);
		hash.put("roleAccessList", roleAccessList);
		
		try{
		    
			CommandResponse rsp=tu.doProcess(hash, "addRole", "roleManageService", ui);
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
			
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
		// On success the forward used is "addRole", not "success".
		return mapping.findForward("addRole");
	}

}
