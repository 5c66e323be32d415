/*
 * Computes license usage figures. For each licensed module it collects the component IDs the
 * module grants, then counts the active, non-deleted users whose roles reach any of those
 * components, and it also counts active projects. The module list is read from the shared
 * GlobalVariable.global_moudlelist, so that list must be filled before getusers is called. Each
 * module name selects one comma-separated ID string, each string feeds one SQL IN clause, and the
 * counts and matched user-ID vectors are packed into one LicenseVO.
 */
package com.galnevia.process.system.dao;

import com.galnevia.business.license.LicenseModuleVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.process.system.vo.LicenseVO;

import java.util.ArrayList;
import java.util.Vector;

public class SystemDAO{
	private static ILogger log = LoggerManager.getInstance().create(TdInfoDAO.class.getName());
	private DateUtil dateUtil = new DateUtil();
	
	/**
	 * Runs every query on the caller's DBManager. Any failure is logged and rethrown as a plain
	 * Exception that carries only the message, so the original exception type and stack trace do
	 * not reach the caller.
	 */
	public LicenseVO getusers(DBManager dbManager)throws Exception{
		LicenseVO vo = new LicenseVO();
		try {
			//统计收费用户
			ArrayList global_moudlelist = (ArrayList)GlobalVariable.global_moudlelist;
			// Each string collects one module's component IDs in "a,b,c," form. If a string is
			// still empty after the loop, that module was not in the license list.
			String pjrole_a = "";
			String pjrole_b = "";
			String fnrole_a = "";
			String fnrole_b = "";
			String cmrole_a = "";
			String cmrole_b = "";
			String dcrole_a = "";
			String dcrole_b = "";
			String ptrole_a = "";
			String ptrole_b = "";
			String otherrole_a = "";
			// Each known module name overwrites its own variable, so if a name appears twice the
			// later entry wins. Names that match none of them are appended together into
			// otherrole_a.
			for(int i=0;i<global_moudlelist.size();i++){
				LicenseModuleVO licensevo = (LicenseModuleVO)global_moudlelist.get(i);
				// The ';' separators become ',' so the string can be placed straight into SQL; for
				// example "12;15;" becomes "12,15,".
				if(licensevo.moduleName.equals("个人工作台")){
					pjrole_a = licensevo.moduleFunc.replaceAll(";", ",");
				}else if(licensevo.moduleName.equals("人力资源管理")){
					cmrole_a = licensevo.moduleFunc.replaceAll(";", ",");
				}else if(licensevo.moduleName.equals("设备资源管理")){
					dcrole_a = licensevo.moduleFunc.replaceAll(";", ",");
				}else if(licensevo.moduleName.equals("组织级管理")){
					ptrole_a = licensevo.moduleFunc.replaceAll(";", ",");
				}else if(licensevo.moduleName.equals("研发管理")){
					fnrole_a = licensevo.moduleFunc.replaceAll(";", ",");
				}else if(licensevo.moduleName.equals("工时与报工管理")){
					fnrole_b = licensevo.moduleFunc.replaceAll(";", ",");
				}else if(licensevo.moduleName.equals("项目基础管理")){
					pjrole_b = licensevo.moduleFunc.replaceAll(";", ",");
				}else if(licensevo.moduleName.equals("任务计划管理")){
					cmrole_b = licensevo.moduleFunc.replaceAll(";", ",");
				}else if(licensevo.moduleName.equals("项目成本管理")){
					dcrole_b = licensevo.moduleFunc.replaceAll(";", ",");
				}else if(licensevo.moduleName.equals("项目采购管理")){
					ptrole_b = licensevo.moduleFunc.replaceAll(";", ",");
				}else {
					// All names outside the list above pool into otherrole_a; for instance "3;4;"
					// followed by "7;" gives "3,4,7,". The join adds no separator of its own, so
					// it relies on each function list ending with its own ';'.
					String role = licensevo.moduleFunc.replaceAll(";", ",");
					// Until a non-empty list has been stored, each entry is assigned rather than
					// appended, so empty lists at the start leave no stray text.
					if(otherrole_a.equals("")){
						otherrole_a = licensevo.moduleFunc.replaceAll(";", ",");
					}else{
						if(role!=null && !role.equals(""))otherrole_a = otherrole_a + role;
					}
				}
			}
			//去掉末尾的逗号，没有组件时用-100占位
			if(pjrole_a==null || pjrole_a.equals(""))pjrole_a = "-100";
			else pjrole_a = pjrole_a.substring(0,pjrole_a.length()-1);
			// Each block drops the last character, the trailing comma, which turns "3,4,7," into
			// "3,4,7". An empty list becomes -100 instead, because an empty IN () would be a SQL
			// syntax error.
			if(otherrole_a==null || otherrole_a.equals(""))otherrole_a = "-100";
			else otherrole_a = otherrole_a.substring(0,otherrole_a.length()-1);
			if(pjrole_b==null || pjrole_b.equals(""))pjrole_b = "-100";
			else pjrole_b = pjrole_b.substring(0,pjrole_b.length()-1);
			if(cmrole_b==null || cmrole_b.equals(""))cmrole_b = "-100";
			else cmrole_b = cmrole_b.substring(0,cmrole_b.length()-1);
			if(dcrole_b==null || dcrole_b.equals(""))dcrole_b = "-100";
			else dcrole_b = dcrole_b.substring(0,dcrole_b.length()-1);
			if(ptrole_b==null || ptrole_b.equals(""))ptrole_b = "-100";
			else ptrole_b = ptrole_b.substring(0,ptrole_b.length()-1);
			if(ptrole_a==null || ptrole_a.equals(""))ptrole_a = "-100";
			else ptrole_a = ptrole_a.substring(0,ptrole_a.length()-1);
			if(cmrole_a==null || cmrole_a.equals(""))cmrole_a = "-100";
			else cmrole_a = cmrole_a.substring(0,cmrole_a.length()-1);
			if(dcrole_a==null || dcrole_a.equals(""))dcrole_a = "-100";
			else dcrole_a = dcrole_a.substring(0,dcrole_a.length()-1);
			if(fnrole_a==null || fnrole_a.equals(""))fnrole_a = "-100";
			else fnrole_a = fnrole_a.substring(0,fnrole_a.length()-1);
			if(fnrole_b==null || fnrole_b.equals(""))fnrole_b = "-100";
			else fnrole_b = fnrole_b.substring(0,fnrole_b.length()-1);
			//统计项目个数
			StringBuffer pjb = new StringBuffer();
			// Counts distinct projects of type 0, 1 or 4 that are not deleted and whose current
			// status is not one of the workprocess_stat rows with flag 2 defined for that project
			// type.
			pjb.append("select  count(distinct a.projectid) from pj_baseinfo a where (a.type=1 or a.type=0 or a.type=4) ");
			pjb.append(" and a.delflag=0 and a.currentstatus not in (select ws.statid from workprocess_stat ws where ws.objectid = a.type and ws.delflag = 0 and ws.flag = 2)   "); 
			int projectcont = dbManager.executeQueryInt(pjb.toString());
			//获取人员个数（非离线角色）
			int commonUser = dbManager.executeQueryInt("select count(distinct userid) from org_userinfo where offlineusr='0' and  delflag=0 ");
			//获取人员列表
			Vector resourceUserIdVec = dbManager.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+cmrole_a+")) union select userid from res_teamaccess where roleid in (select roleid from org_roleaccess where componentid in ("+cmrole_a+")))");
			// These counts are the size of the returned ID list. commonUser and the demand count
			// use COUNT queries instead and have no list to hand back.
			int resourceUser = resourceUserIdVec.size();
			// Every per-module query has the same shape: users with offlineusr '0' and delflag 0
			// whose role reaches a listed component, either directly through ORG_USERROLEINFO or
			// through the object-level access table after the UNION. UNION removes duplicates, so
			// each user counts once per module.
			Vector deviceUserIdVec = dbManager.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+dcrole_a+")) union select userid from eq_equipmentaccess where roleid in (select roleid from org_roleaccess where componentid in ("+dcrole_a+")))");
			int deviceUser = deviceUserIdVec.size();
			Vector timesheetUserIdVec = dbManager.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+fnrole_b+")) union select userid from pj_projectaccess where roleid in (select roleid from org_roleaccess where componentid in ("+fnrole_b+")))");
			int timesheetUser = timesheetUserIdVec.size();
			//研发中心用户
			int demandUser = dbManager.executeQueryInt("select count(distinct userid) from org_userinfo where offlineusr='0' and delflag=0 and userid in(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+fnrole_a+")))");
			// The base, task, cost and stock queries all use pj_projectaccess as their
			// object-level source. The demand count above checks only direct roles in
			// ORG_USERROLEINFO.
			Vector baseUserIdVec = dbManager.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+pjrole_b+")) union select userid from pj_projectaccess where roleid in (select roleid from org_roleaccess where componentid in ("+pjrole_b+")))");
			int baseUser = baseUserIdVec.size();
			Vector taskUserIdVec = dbManager.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+cmrole_b+")) union select userid from pj_projectaccess where roleid in (select roleid from org_roleaccess where componentid in ("+cmrole_b+")))");
			int taskUser = taskUserIdVec.size();
			Vector costUserIdVec = dbManager.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+dcrole_b+")) union select userid from pj_projectaccess where roleid in (select roleid from org_roleaccess where componentid in ("+dcrole_b+")))");
			int costUser = costUserIdVec.size();
			// The stock count adds a third source on top of direct and project-level roles:
			// contract-level roles in fin_contractaccess.
			Vector stockUserIdVec = dbManager.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+ptrole_b+")) union select userid from pj_projectaccess where roleid in (select roleid from org_roleaccess where componentid in ("+ptrole_b+")) " +
			"union select userid from fin_contractaccess where roleid in (select roleid from org_roleaccess where componentid in ("+ptrole_b+")))");
			int stockUser = stockUserIdVec.size();
			// Counts users holding a role on any component from the pooled unmatched modules,
			// matched directly or through pj_projectaccess.
			Vector manageUserIdVec = dbManager.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+otherrole_a+")) union select userid from pj_projectaccess where roleid in (select roleid from org_roleaccess where componentid in ("+otherrole_a+")))");
			int manageUser = manageUserIdVec.size();
			// Organization-level roles are matched through dpt_departmentaccess rather than
			// project access.
			Vector organizeUserIdVec = dbManager.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+ptrole_a+")) union select userid from dpt_departmentaccess where roleid in (select roleid from org_roleaccess where componentid in ("+ptrole_a+")))");
			int organizeUser = organizeUserIdVec.size();
			// The setters copy each count into the VO. projectcont holds the project total, not a
			// user count.
			vo.setCommonUser(commonUser);
			vo.setTimesheetUser(timesheetUser);
			vo.setDemandUser(demandUser);
			vo.setManageUser(manageUser);
			vo.setPjBaseUser(baseUser);
			vo.setPjTaskUser(taskUser);
			vo.setPjCostUser(costUser);
			vo.setPjStockUser(stockUser);
			vo.setOrganizeUser(organizeUser);
			vo.setProjectcont(projectcont);
			vo.setResourceUser(resourceUser);
			vo.setDeviceUser(deviceUser);
			// The ID vectors are stored alongside the counts so callers can see which users were
			// counted. No vector is kept for commonUser or the demand count.
			vo.setManageUserIdVector(manageUserIdVec);
			vo.setOrganizeUserIdVector(organizeUserIdVec);
			vo.setDeviceUserIdVector(deviceUserIdVec);
			vo.setResourceUserIdVector(resourceUserIdVec);
			vo.setStockUserIdVector(stockUserIdVec);
			vo.setBaseUserIdVector(baseUserIdVec);
			vo.setTaskUserIdVector(taskUserIdVec);
			vo.setCostUserIdVector(costUserIdVec);
			vo.setTimesheetUserIdVector(timesheetUserIdVec);
			return vo;
		} catch (Exception e) {
			// Only the message text is logged here, so the stack trace of the failure is not
			// recorded.
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
	}
}
