/*
 * Records which predefined entities, components and menu links a vocation package depends on, then
 * registers the components it collected. doConfig checks the upgrade flag: a fresh install builds
 * insert statements only, while an upgrade first queues deletes of the vocation's earlier rows so
 * the inserts replace them. Statements collect in sqls and run in one dbm.executeBatch call.
 * Component objects are built alongside the SQL in componentList and are passed to
 * SystemUtils.addComponent only after the batch returns without an exception. Any exception is
 * logged through vclog and reported as a false return.
 */
package com.galnevia.process.system.vocation.inf.impl;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.vocation.factory.LogManage;
import com.galnevia.process.system.vocation.factory.LogManageFactory;
import com.galnevia.process.system.vocation.inf.IVocationConfig;
import com.galnevia.process.system.vocation.vo.VocationComponentVO;
import com.galnevia.process.system.vocation.vo.VocationDependentObjectVO;
import com.galnevia.process.system.vocation.vo.VocationLinkVO;
import com.galnevia.process.system.vocation.vo.VocationVO;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class DependentObjectsConfigImpl implements IVocationConfig {

	private VocationVO vo = null;

	private DBManager dbm = null;

	private String id = null;

	private List sqls = new ArrayList();

	private List componentList=new ArrayList();
	LogManage vclog=null; 
	public DependentObjectsConfigImpl(VocationVO vo, DBManager dbm, String id) {
		this.vo = vo;
		this.dbm = dbm;
		this.id = id;
		vclog=LogManageFactory.getLogManage(this.id,this.dbm);
	}

	public boolean doConfig() {
		boolean b = false;
		try {
			   vclog.writeLog("[INFO]配置行业组件依赖的预定义实体信息开始");
			// Only the exact string "0" takes the install-only path; any other value, including
			// null, also runs the deletes.
			if ("0".equals(vo.getVocationInfoVO().getUpgrade()))
				getVocationDependentObjectsVOSQL(
						vo.getVocationDependentObjectVOList(), id);
			else {
				deleteVocationDependentObjectsVOSQLSQL(id);
				getVocationDependentObjectsVOSQL(
						vo.getVocationDependentObjectVOList(), id);
			}
			dbm.executeBatch(sqls);
			sqls.clear();
			// Reached only when executeBatch returned normally, so components are never registered
			// for a batch that threw.
			if(componentList!=null&&componentList.size()!=0){
				for(int i=0;i<componentList.size();i++){
					// Each collected Component is passed with the constant 1.
					SystemUtils.addComponent(dbm,(Component)componentList.get(i),1);
				}
			}
			componentList.clear();
			b = true;
			   vclog.writeLog("[INFO]配置行业组件依赖的预定义实体信息结束");
		} catch (Exception e) {
			e.printStackTrace();
			   vclog.writeLog("[ERROR]配置行业组件依赖的预定义实体信息失败，请检查配置！"+e.getMessage());
		}
		return b;
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. it's
	 * becomes it''s; String.valueOf turns null into the text null.
	 */
	private String escapeSql(Object value) {
		return String.valueOf(value).replaceAll("'", "''");
	}

	/**
	 * The two deletes that use exists subqueries must come first in the batch, because they find
	 * their rows through vocation_components and vocation_links, which the later statements clear.
	 * Only components with ismanagecom=0 are removed, from both org_functioncomponent and
	 * vocation_components.
	 */
	private void deleteVocationDependentObjectsVOSQLSQL(String vocationid) {
		String sql = "delete from org_functioncomponent a where exists (select b.componentid from vocation_components b where b.vocationid="
				+ vocationid
				+ " and b.componentid=a.componentid and b.ismanagecom=0)";
		sqls.add(sql);
		String sqls1 = "delete from temp_menu_workitem a where exists (select b.ENTITYID from vocation_links b where b.vocationid="
				+ vocationid
				+ " and a.entityid=b.entityid and a.menuid=b.menuid)";
		sqls.add(sqls1);
		sql = "delete from vocation_dependentobjects where vocationid="
				+ vocationid;
		sqls.add(sql);
		sql = "delete from vocation_components where vocationid=" + vocationid
				+ " and ismanagecom=0";
		sqls.add(sql);
		sql = "delete from vocation_links where vocationid=" + vocationid;
		sqls.add(sql);
	}

	/**
	 * A null or empty list returns without queuing anything. Each dependent object adds one
	 * vocation_dependentobjects row. Each of its components adds a vocation_components row plus a
	 * Component, and each of its links adds a vocation_links row plus a temp_menu_workitem row.
	 * Ids are appended unquoted, as numeric literals.
	 */
	private void getVocationDependentObjectsVOSQL(List list, String vocationid)
			throws Exception {

		if (list == null || list.size() == 0)
			return;
		for (int i = 0; i < list.size(); i++) {
			VocationDependentObjectVO vdovo = (VocationDependentObjectVO) list
					.get(i);
			String entity_id = vdovo.getId();
			List VocationComponentVOList = vdovo.getVocationComponentVOList();
			List VocationLinkVOList = vdovo.getVocationLinkVOList();

			StringBuffer enSql = new StringBuffer("");
			enSql
					.append("insert into vocation_dependentobjects (vocationid,ENTITYID) values(")
					.append(vocationid).append(",").append(entity_id).append(")");
			sqls.add(enSql.toString());
			if (VocationComponentVOList != null
					&& VocationComponentVOList.size() != 0) {
				for (int j = 0; j < VocationComponentVOList.size(); j++) {
					VocationComponentVO vcvo = (VocationComponentVO) VocationComponentVOList
							.get(j);
					StringBuffer cSql = new StringBuffer("");
					cSql
							.append("insert into vocation_components (vocationid,componentid) values(")
							.append(vocationid).append(",").append(
									vcvo.getComponentid()).append(")");
					sqls.add(cSql.toString());
					Component cp=new Component();
					// A non-numeric id, type or parent id throws NumberFormatException here. That
					// exception reaches doConfig before executeBatch, so none of the queued
					// statements run.
					cp.setComponentID(Integer.parseInt(vcvo.getComponentid()));
					cp.setComponentName(vcvo.getComponentname());
					cp.setComponentType(Integer.parseInt(vcvo.getComponenttype()));
					cp.setDescription(vcvo.getDescription());
					cp.setParentComponentID(Integer.parseInt(vcvo.getParentcomponentid()));
					cp.setModifyPerson(1);
					cp.setDelFlag(0);
					cp.setIfAttach(0);
					cp.setIsLock(0);
					cp.setSequenceKey("");
					// Converts the current time in milliseconds to a java.sql.Date.
					cp.setModifyDate(new Date(new java.util.Date().getTime()));
					componentList.add(cp);
				}
			}
			if (VocationLinkVOList != null && VocationLinkVOList.size() != 0) {
				for (int j = 0; j < VocationLinkVOList.size(); j++) {
					VocationLinkVO vlvo = (VocationLinkVO) VocationLinkVOList
							.get(j);
					StringBuffer lSql = new StringBuffer("");
					lSql
							.append(
									"insert into vocation_links (vocationid,entityid,menuid) values(")
							.append(vocationid).append(",").append(
									vlvo.getEntityid()).append(",").append(
									vlvo.getMenuid()).append(")");

					sqls.add(lSql.toString());
					// Uses the same entityid and menuid as the vocation_links row, which is the
					// pair the upgrade delete matches on.
					StringBuffer tmenl=new StringBuffer();
					// 如果有进入向导菜单的话，需要加入进入向导菜单对应表
					tmenl
					.append(
							"insert into temp_menu_workitem (ENTITYID,MENUID,TEXT,URL,CPID,PREID) values(")
							.append(vlvo.getEntityid()).append(",").append(
									vlvo.getMenuid()).append(",'")
									.append(escapeSql(vlvo.getText())).append("','")
									.append(escapeSql(vlvo.getUrl())).append("','")
									.append(vlvo.getCpid()).append("','")
									.append(vlvo.getPreid()).append("')");
					sqls.add(tmenl.toString());
				}
			}
		}
	}
}
