/*
 * Handles role configuration requests dispatched by method name: it loads role types for a menu
 * page, loads one role's edit data, saves a role with its access settings, and reorders roles.
 * Each handler packs request values into a HashMap and calls "roleManageService" through
 * ServiceUtils.processService with the session's "userInfo". Page handlers copy results into
 * request attributes and forward to a named mapping, or forward to "error" with the exception
 * message. Saving runs parseBaseInfo, then parseCheckBoxes, which fills per-entity and
 * per-component maps through getEAFromMap and getRAFromMap; ChangeRoleseq writes its reply itself.
 */
package com.galnevia.web.action.org;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.vo.EntityAccess;
import com.galnevia.process.org.vo.RoleAccessVO;
import com.galnevia.process.org.vo.RoleInfoVO;
import com.galnevia.process.org.vo.RoleSummaryVO;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

public class RoleMgrAction extends DispatchAction {
	public ActionForward roleCfgMenuCard(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		try{
			UserInfo userInfo = (UserInfo) req.getSession().getAttribute("userInfo");
			// The parsed ID is discarded; the call only makes a missing session user or a
			// non-numeric user ID throw, which the catch turns into the error page before any
			// service call.
			Integer.parseInt(userInfo.getUserID());
			HashMap myMap = new HashMap();
		 	List vocationList = (List)ServiceUtils.processService(myMap,"getVocationRoleTypes","roleManageService",userInfo).getData().get("vocationList");
			req.setAttribute("vocationList", vocationList);
		}catch(Exception e){
			e.printStackTrace();
			req.setAttribute("errorMessage", "请求失败。错误信息："+e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("menuCard");
	}
	
	public ActionForward roleEdit(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		try{
			UserInfo userInfo = (UserInfo) req.getSession().getAttribute("userInfo");
			Integer.parseInt(userInfo.getUserID());
			String roleName = RequestUtils.getStringParameter(req,"roleName");
			TranUtil tran = new TranUtil();
			HashMap myMap = new HashMap();
			// Spring's getIntParameter without a default yields null when roleTypeID is absent and
			// throws when it is not a number; the default form on the next line gives 0 instead.
			myMap.put("roleTypeID",RequestUtils.getIntParameter(req, "roleTypeID"));
			myMap.put("roleID", RequestUtils.getIntParameter(req, "roleID",0));
			myMap.put("roleName", roleName);
			CommandResponse response = ServiceUtils.processService(tran, myMap,"initVocationRole","roleManageService",userInfo);
			Map data = response.getData();
			RoleSummaryVO roleInfo = (RoleSummaryVO) data.get("roleInfo");
			List entityList = (List) data.get("entityList");
			Map entityAccessMap = (Map) data.get("entityAccessMap");
			RoleInfoVO componentTreeVO = (RoleInfoVO) data.get("componentTreeVO");
			Map roleAccessMap = (Map) data.get("roleAccessMap");
			Map entityComponentsMap = (Map) data.get("entityComponentsMap");
			int displayFlag = response.getDisplayFlag();
		 	req.setAttribute("roleInfo", roleInfo);
		 	// The roleName parameter is exposed as roleTypeName, the name saveRoleCfg later reads
		 	// back from the form and hands to the list page.
		 	req.setAttribute("roleTypeName", roleName);
		 	req.setAttribute("entityList", entityList);
		 	req.setAttribute("entityAccessMap", entityAccessMap);
		 	req.setAttribute("componentTreeVO", componentTreeVO);
		 	req.setAttribute("roleAccessMap", roleAccessMap);
		 	req.setAttribute("entityComponentsMap", entityComponentsMap);
		 	req.setAttribute("displayFlag", displayFlag);
		}catch(Exception e){
			e.printStackTrace();
			req.setAttribute("errorMessage", "请求失败。错误信息："+e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("roleEdit");
	}
	
	
	public ActionForward saveRoleCfg(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The user is read outside the try here, so a missing user or non-numeric ID propagates as
		// an exception instead of forwarding to "error"; the parsed ID becomes the modifier on the
		// role and each component access.
		UserInfo userInfo = (UserInfo) req.getSession().getAttribute("userInfo");
		int modifyPersonId = Integer.parseInt(userInfo.getUserID());
		try{
			// A blank roleName makes parseBaseInfo throw, and the catch shows its message on the
			// error page.
			RoleSummaryVO roleInfo = parseBaseInfo(req, modifyPersonId);
			Map mm = parseCheckBoxes(req, modifyPersonId);
			Map eAccessMap = (Map)mm.get("eAccessMap");
			Map rAccessMap = (Map)mm.get("rAccessMap");
			//保存
			HashMap myMap = new HashMap();
			myMap.put("roleInfo", roleInfo);
			myMap.put("eAccessMap", eAccessMap);
			myMap.put("rAccessMap", rAccessMap);
			ServiceUtils.processService(myMap,"saveVocationRole","roleManageService",userInfo);
			req.setAttribute("isForward", true);
			req.setAttribute("roleTypeName",req.getParameter("roleTypeName"));
			req.setAttribute("roleTypeID",roleInfo.getRoleTypeID());
		}catch(Exception e){
			e.printStackTrace();
			req.setAttribute("errorMessage", "请求失败。错误信息："+e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("roleList");
		
	}
	
	/**
	 * Builds the role's base record from request parameters; a missing roleID becomes 0, a missing
	 * namedRole -1, and the system role, mandatory and principal flags and remark are fixed at 0,
	 * 0, 0 and empty.
	 */
	private RoleSummaryVO parseBaseInfo(HttpServletRequest req, int modifyPersonId) throws Exception {
		Integer roleID = RequestUtils.getIntParameter(req, "roleID",0);
		String roleName = RequestUtils.getStringParameter(req, "roleName");
		if(roleName == null || "".equals(roleName))
			throw new RuntimeException("角色名称不能为空！");
		String description = RequestUtils.getStringParameter(req, "description","");
		int namedRole = RequestUtils.getIntParameter(req, "namedRole",-1);
		RoleSummaryVO vo = new RoleSummaryVO(roleID.intValue(), roleName);
		vo.setRoleTypeID(RequestUtils.getIntParameter(req, "roleTypeID"));
		vo.setDescription(description);
		vo.setNamedRole(namedRole);
		vo.setModifyPersonID(modifyPersonId);
		vo.setSystemRole(0);
		vo.setMandatory(0);
		vo.setRemark("");
		vo.setPrincipal(0);
		return vo;
	}
	
	/**
	 * Walks every parameter name once and sorts it by prefix: accessAble_, isMandatory_ and
	 * principal_ set flags on one EntityAccess per entity, read_ and write_ set levels on one
	 * RoleAccessVO per component, and other names are ignored. Entity flags become 1 only for the
	 * value "1" and 0 for any other submitted value, but read_ and write_ count only when "1", so
	 * a component with neither ticked is absent from rAccessMap.
	 */
	private Map parseCheckBoxes(HttpServletRequest req, int modifyPersonId) throws Exception {
		int roleId = RequestUtils.getIntParameter(req, "roleID",0);
		Enumeration nameList = req.getParameterNames();
		Map eAccessMap = new HashMap();
		Map rAccessMap = new HashMap();
		EntityAccess eaVO = null;
		while(nameList.hasMoreElements()){
			String name = (String)nameList.nextElement();
			if(name.startsWith("accessAble_")){
				eaVO = getEAFromMap(name, eAccessMap, true, roleId);
				if("1".equals(req.getParameter(name))){
					eaVO.setAccessAble(1);
				}else{
					eaVO.setAccessAble(0);
				}
			}
			else if(name.startsWith("isMandatory_")){
				eaVO = getEAFromMap(name, eAccessMap, true, roleId);
				if("1".equals(req.getParameter(name))){
					eaVO.setIsMandatory(1);
				}else{
					eaVO.setIsMandatory(0);
				}
			}
			else if(name.startsWith("principal_")){
				eaVO = getEAFromMap(name, eAccessMap, true, roleId);
				if("1".equals(req.getParameter(name))){
					eaVO.setPrincipal(1);
				}else{
					eaVO.setPrincipal(0);
				}
			}
			else if(name.startsWith("read_")){
				if("1".equals(req.getParameter(name))){
					getRAFromMap(name, rAccessMap, 1, modifyPersonId);
				}
			}
			else if(name.startsWith("write_")){
				if("1".equals(req.getParameter(name))){
					getRAFromMap(name, rAccessMap, 2, modifyPersonId);
				}
			}
		}
		Map jieguoMap = new HashMap();
		jieguoMap.put("eAccessMap", eAccessMap);
		jieguoMap.put("rAccessMap", rAccessMap);
		return jieguoMap;
	}
	private EntityAccess getEAFromMap(String key,Map eAccessMap,boolean isNewWhenNull,int roleId){
		// The ID is the text between the first and second underscore, e.g. "accessAble_35" gives
		// 35; a non-numeric suffix throws NumberFormatException, which saveRoleCfg turns into the
		// error page.
		int entityId = Integer.parseInt(key.split("_")[1]);
		EntityAccess eaVO = (EntityAccess)eAccessMap.get(entityId);
		// All three callers pass true, so an entity named under several flag prefixes gets one
		// record that holds all its flags.
		if(eaVO == null && isNewWhenNull){
			eaVO = new EntityAccess();
			eaVO.setEntityId(entityId);
			eaVO.setRoleId(roleId);
			eAccessMap.put(eaVO.getEntityId(),eaVO);
		}
		return eaVO;
	}
	private RoleAccessVO getRAFromMap(String key,Map rAccessMap,int accessLevel,int modifyPersonId){
		int componentID = Integer.parseInt(key.split("_")[1]);
		RoleAccessVO raVO = (RoleAccessVO)rAccessMap.get(componentID);
		if(raVO == null){
			raVO = new RoleAccessVO();
			raVO.setComponentID(componentID);
			raVO.setModifyPerson(modifyPersonId);
			rAccessMap.put(raVO.getComponentID(), raVO);
		}
		// The level is only raised, so with read_12=1 and write_12=1 component 12 ends at level 2
		// whichever name the enumeration returns first.
		if(accessLevel > raVO.getAccessLevel()){
			raVO.setAccessLevel(accessLevel);
		}
		return raVO;
	}
	
	public ActionForward ChangeRoleseq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse res) throws Exception {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		// Parsed only to throw early on a missing user or non-numeric ID; being outside the try,
		// such a failure propagates rather than producing a failure reply.
		Integer.parseInt(userInfo.getUserID());
		PrintWriter out = null;
		try {
			out = res.getWriter();
			String idlist = request.getParameter("idstr");
			String seqlist = request.getParameter("seqstr");
			String roletype = request.getParameter("roletype");
			HashMap myMap = new HashMap();
			myMap.put("idlist", idlist);
			myMap.put("seqlist", seqlist);
			myMap.put("roletype", roletype);
			ServiceUtils.processService(myMap,"changeroleseq","roleManageService",userInfo);
			out.print("{success: true}");
		}catch(Exception ex){
			ex.printStackTrace();
			// escapeJs keeps the exception message inside the single-quoted string of the reply.
			out.print("{success: false, msg:'" + WebUITools.escapeJs(ex.getMessage()) + "'}");
		}
		// Returning null tells Struts not to forward, since the reply has already been written.
		return null;
	}
	
}
