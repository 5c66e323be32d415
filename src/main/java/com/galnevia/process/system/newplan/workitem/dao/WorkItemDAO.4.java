package com.galnevia.process.system.newplan.workitem.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.org.bean.DefaultVCComponent;
import com.galnevia.process.org.bean.VCAccessJoinSQL;
import com.galnevia.process.org.bean.VCEntityAccessChecker;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class WorkItemDAO {
	/**
	 * 根据查询条件获取工作项列表数据
	 * 
	 * @return ArrayList
	 */
	public ArrayList getWorkViewListData(int current_userid,WorkitemView view,String orderField,String orderType,Hashtable<String,WorkitemField> fieldHash,Hashtable qcon,HashMap staypara) throws Exception{
		ArrayList list = new ArrayList();
		ArrayList tstayCurstay = new ArrayList();
		int entityid = view.getEntityid();
		List fieldList = view.getFieldList();
		StringBuffer sql = new StringBuffer();
		StringBuffer whereSql = new StringBuffer();
		
		List timeFields = new ArrayList(0);
		timeFields.add("opendate");
		timeFields.add("closedate");
		timeFields.add("reqstartdate");
		timeFields.add("reqfinishdate");
		timeFields.add("planstartdate");
		timeFields.add("planfinishdate");
		timeFields.add("actualstartdate");
		timeFields.add("actualfinishdate");
		timeFields.add("assigndate");
		timeFields.add("createdate");
		timeFields.add("modifydate");
		
		StringBuffer baseFieldSQL = new StringBuffer();
		//	基础数据
		baseFieldSQL.append("SELECT a.ID, a.entityid, a.code,");
		baseFieldSQL.append("a.NAME, a.description, ");
		baseFieldSQL.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		baseFieldSQL.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");

		baseFieldSQL.append("(select username from org_userinfo where userid = a.owner) as owner,");
		baseFieldSQL.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		baseFieldSQL.append("a.assigndate, ");
		baseFieldSQL.append("(select username from org_userinfo where userid = a.creator) as creator,");
		baseFieldSQL.append("a.createdate,");
		baseFieldSQL.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		baseFieldSQL.append("a.modifydate, ");
		baseFieldSQL.append("(select username from org_userinfo where userid = a.opener) as opener,");
		baseFieldSQL.append("a.opendate, ");
		baseFieldSQL.append("(select username from org_userinfo where userid = a.closer) as closer,");
		baseFieldSQL.append("a.closedate,");
		
		baseFieldSQL.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		
		baseFieldSQL.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		baseFieldSQL.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		baseFieldSQL.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		baseFieldSQL.append("a.reqstartdate, a.reqfinishdate,");
		baseFieldSQL.append("a.reqworktime, a.planstartdate,");
		baseFieldSQL.append("a.planfinishdate, a.planworktime,");
		baseFieldSQL.append("a.completepercent, a.actualstartdate,");
		baseFieldSQL.append("a.actualfinishdate, a.actualworktime,");
		
		baseFieldSQL.append(getString(true));
		//基础数据
			//风险类工作项的附加字段
        	if(String.valueOf(entityid).equals(WorkitemConfiguration.OBJTYPE_RISK)){
        		baseFieldSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
        		baseFieldSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
        		baseFieldSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
        		
        		baseFieldSQL.append("a.influence,");
        	}
        	
        	VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, entityid, current_userid);
        	VCAccessJoinSQL vcNamed = checker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.id");
        	VCAccessJoinSQL vcSum = checker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.departmentid");
        //基础数据
		baseFieldSQL.append("a.delflag,b.*");
		baseFieldSQL.append(" FROM "+EntityUtils.getTableName(entityid)+" a join ");
		
		
		EntityFileSupporter efs = new EntityFileSupporter(entityid);
		baseFieldSQL.append("("+efs.entityExtraView()+") b on a.ID = b.itemid ");
		
		baseFieldSQL.append(vcNamed.getSql());
		baseFieldSQL.append(vcSum.getSql());
		
		baseFieldSQL.append(" WHERE a.delflag = 0 ");
		
		
		this.makeSearchCondition(qcon, baseFieldSQL);
		
		
		sql.append("select *");
		sql.append(" from ("+baseFieldSQL.toString()+") wi");
		if(orderField.equals("") || orderField.equals("tstay") || orderField.equals("curstay")){
			if(!orderField.equals("tstay") && !orderField.equals("curstay")){
				sql.append(" order by id");
			}
		}else{
			sql.append(orderByClause(orderField, orderType));
		}
		Vector vector=null;
		
		try {
			log.info("工作项列表[sql]："+sql.toString());
			vector = dbm.executeQueryVector3(sql.toString());
			Hashtable hash;
			for (int j = 0; j < vector.size(); j++) {
				hash = (Hashtable) vector.get(j);
				int id = Integer.parseInt(hash.get("ID").toString());
				//获取某一行的字段信息,一行是一个objectid
				List fieldInfo = new ArrayList();
				for (int i = 0; i < fieldList.size(); i++) {
					WorkitemFormField wff = (WorkitemFormField) fieldList.get(i);
					String fieldname = wff.getName().toUpperCase();
					if (fieldname.equals("id".toUpperCase()))
						continue;
					if(!fieldname.equals("tstay".toUpperCase()) && !fieldname.equals("curstay".toUpperCase())){
						WorkitemFormField wff2 = new WorkitemFormField();
						wff2.setDisplayName(wff.getDisplayName());
						wff2.setName(wff.getName());
						WorkitemField wfFromHash = (WorkitemField)fieldHash.get(wff.getName());
						WorkitemFieldType type = wfFromHash.getType();
						if (type.getDatatype() == 8 || timeFields.contains(wff.getName())) {
							if(!hash.get(fieldname).toString().equals("")){
								wff2.setValue(DateUtil.convertStringToString2(hash.get(fieldname).toString()));
							}
		
						}else{
							wff2.setValue(hash.get(fieldname).toString());
						}
						wff2.setWidth(wff.getWidth());
						if (wfFromHash.getSystype() == 0) {
							EntityUtils.setEntityListFieldValue(
									type, wff2, dbm, hash, fieldname, entityid,
									wff2);
						}
						fieldInfo.add(wff2);
					}else{
						WorkitemFormField wff2 = new WorkitemFormField();
						wff2.setDisplayName(wff.getDisplayName());
						wff2.setName(wff.getName());
						wff2.setWidth("80");
						fieldInfo.add(wff2);
					}
					
				
				}	
				
				setTstayAndCurStay(entityid,id, fieldInfo, staypara, true, list,tstayCurstay, orderField, orderType);
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	/**
	 * 根据查询条件获取关联的工作项列表数据
	 * 
	 * @return ArrayList
	 */
	public ArrayList getWorkViewListDataForRelation(int current_userid,WorkitemView view,String orderField,String orderType,Hashtable<String,WorkitemField> fieldHash,String condition,String around_project_dept_ids,HashMap staypara) throws Exception{
		ArrayList list = new ArrayList();
		int entityid = view.getEntityid();
		ArrayList tstayCurstay = new ArrayList();
		List fieldList = view.getFieldList();
		StringBuffer sql = new StringBuffer();
		StringBuffer whereSql = new StringBuffer();
		
		List timeFields = new ArrayList(0);
		timeFields.add("opendate");
		timeFields.add("closedate");
		timeFields.add("reqstartdate");
		timeFields.add("reqfinishdate");
		timeFields.add("planstartdate");
		timeFields.add("planfinishdate");
		timeFields.add("actualstartdate");
		timeFields.add("actualfinishdate");
		timeFields.add("assigndate");
		timeFields.add("createdate");
		timeFields.add("modifydate");
		
		StringBuffer baseFieldSQL = new StringBuffer();
		//	基础数据
		baseFieldSQL.append("SELECT a.ID, a.entityid, a.code,");
		baseFieldSQL.append("a.NAME, a.description, ");
		baseFieldSQL.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		baseFieldSQL.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		
		
		baseFieldSQL.append("(select username from org_userinfo where userid = a.owner) as owner,");
		baseFieldSQL.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		baseFieldSQL.append("a.assigndate, ");
		baseFieldSQL.append("(select username from org_userinfo where userid = a.creator) as creator,");
		baseFieldSQL.append("a.createdate,");
		baseFieldSQL.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		baseFieldSQL.append("a.modifydate, ");
		baseFieldSQL.append("(select username from org_userinfo where userid = a.opener) as opener,");
		baseFieldSQL.append("a.opendate, ");
		baseFieldSQL.append("(select username from org_userinfo where userid = a.closer) as closer,");
		baseFieldSQL.append("a.closedate,");
		
		baseFieldSQL.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		
		baseFieldSQL.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		
		baseFieldSQL.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		baseFieldSQL.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		baseFieldSQL.append("a.reqstartdate, a.reqfinishdate,");
		baseFieldSQL.append("a.reqworktime, a.planstartdate,");
		baseFieldSQL.append("a.planfinishdate, a.planworktime,");
		baseFieldSQL.append("a.completepercent, a.actualstartdate,");
		baseFieldSQL.append("a.actualfinishdate, a.actualworktime,");
		
		baseFieldSQL.append(getString(true));
		//基础数据
			//风险类工作项的附加字段
        	if(String.valueOf(entityid).equals(WorkitemConfiguration.OBJTYPE_RISK)){
        		baseFieldSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
        		baseFieldSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
        		baseFieldSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
        		
        		baseFieldSQL.append("a.influence,");
        	}
        	
        	VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, entityid, current_userid);
        	VCAccessJoinSQL vcNamed = checker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.id");
        	VCAccessJoinSQL vcSum = checker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.departmentid");
        //基础数据
		baseFieldSQL.append("a.delflag,b.*");
		baseFieldSQL.append(" FROM "+EntityUtils.getTableName(entityid)+" a join ");
		
		
		EntityFileSupporter efs = new EntityFileSupporter(entityid);
		
		
		baseFieldSQL.append("("+efs.entityExtraView()+") b on a.ID = b.itemid ");
		
		baseFieldSQL.append(vcNamed.getSql());
		baseFieldSQL.append(vcSum.getSql());
		
		baseFieldSQL.append(" WHERE a.delflag = 0 ");
		baseFieldSQL.append(condition);
		
		
		sql.append("select *");
		sql.append(" from ("+baseFieldSQL.toString()+") wi");
		sql.append(around_project_dept_ids);
		if(!orderField.equals("")){
			sql.append(orderByClause(orderField, orderType));
		}else{
			sql.append(" order by id");
		}
		Vector vector=null;
		
		try {
			log.info("工作项列表[sql]："+sql.toString());
			vector = dbm.executeQueryVector3(sql.toString());
			Hashtable hash;
			for (int j = 0; j < vector.size(); j++) {
				hash = (Hashtable) vector.get(j);
				int id = Integer.parseInt(hash.get("ID").toString());
				//获取某一行的字段信息,一行是一个objectid
				List fieldInfo = new ArrayList();
				for (int i = 0; i < fieldList.size(); i++) {
					WorkitemFormField wff = (WorkitemFormField) fieldList.get(i);
					String fieldname = wff.getName().toUpperCase();
					if (fieldname.equals("id".toUpperCase()))
						continue;
					if(!fieldname.equals("tstay".toUpperCase()) && !fieldname.equals("curstay".toUpperCase())){
						WorkitemFormField wff2 = new WorkitemFormField();
						wff2.setDisplayName(wff.getDisplayName());
						wff2.setName(wff.getName());
						WorkitemField wfFromHash = (WorkitemField)fieldHash.get(wff.getName());
						WorkitemFieldType type = wfFromHash.getType();
						if (type.getDatatype() == 8 || timeFields.contains(wff.getName())) {
							if(!hash.get(fieldname).toString().equals("")){
								wff2.setValue(DateUtil.convertStringToString2(hash.get(fieldname).toString()));
							}
		
						}else{
							wff2.setValue(hash.get(fieldname).toString());
						}
						wff2.setWidth(wff.getWidth());
						if (wfFromHash.getSystype() == 0) {
							EntityUtils.setEntityListFieldValue(
									type, wff2, dbm, hash, fieldname, entityid,
									wff2);
						}
						
						
					
						fieldInfo.add(wff2);
					}else{
						WorkitemFormField wff2 = new WorkitemFormField();
						wff2.setDisplayName(wff.getDisplayName());
						wff2.setName(wff.getName());
						wff2.setWidth("80");
						fieldInfo.add(wff2);
					}
				
				}
				setTstayAndCurStay(entityid,id, fieldInfo, staypara, true, list,tstayCurstay, orderField, orderType);
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	/**
	 * 根据查询条件获取工作项列表数据（含主责人）
	 * 
	 * @return ArrayList
	 */
	public ArrayList getWorkViewListData2(int current_userid,WorkitemView view,String orderField,String orderType,Hashtable<String,WorkitemField> fieldHash,Hashtable qcon,HashMap staypara) throws Exception{
		ArrayList list = new ArrayList();
		int entityid = view.getEntityid();
		List fieldList = view.getFieldList();
		StringBuffer sql = new StringBuffer();
		StringBuffer whereSql = new StringBuffer();
		
		List timeFields = new ArrayList(0);
		timeFields.add("opendate");
		timeFields.add("closedate");
		timeFields.add("reqstartdate");
		timeFields.add("reqfinishdate");
		timeFields.add("planstartdate");
		timeFields.add("planfinishdate");
		timeFields.add("actualstartdate");
		timeFields.add("actualfinishdate");
		timeFields.add("createdate");
		timeFields.add("modifydate");
		
		StringBuffer baseFieldSQL = new StringBuffer();
		//	基础数据
		baseFieldSQL.append("SELECT a.ID, a.entityid, a.code,");
		baseFieldSQL.append("a.NAME, a.description, ");
		baseFieldSQL.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		baseFieldSQL.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		baseFieldSQL.append("(select username from org_userinfo where userid = a.owner) as owner,a.owner ownerid, ");
		
		baseFieldSQL.append("(select username from org_userinfo where userid = a.creator) as creator,a.createdate, ");
		baseFieldSQL.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
		baseFieldSQL.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid, ");
		
		
		
		baseFieldSQL.append("(select username from org_userinfo where userid = (select sa.userid from "+EntityUtils.getTableName(entityid)+"_access sa where exists (select oer.roleid from org_entity_role oer where sa.roleid=oer.roleid and entityid="+entityid+" and oer.principal=1 and sa.id=a.id))) principal,");
		
		
		
        	VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, entityid, current_userid);
        	VCAccessJoinSQL vcNamed = checker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.id");
        	VCAccessJoinSQL vcSum = checker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.departmentid");
        //基础数据
		baseFieldSQL.append("a.delflag,b.*");
		baseFieldSQL.append(" FROM "+EntityUtils.getTableName(entityid)+" a join ");
		
		
		EntityFileSupporter efs = new EntityFileSupporter(entityid);
		baseFieldSQL.append("("+efs.entityExtraView()+") b on a.ID = b.itemid ");
		
		baseFieldSQL.append(vcNamed.getSql());
		baseFieldSQL.append(vcSum.getSql());
		
		baseFieldSQL.append(" WHERE a.delflag = 0 ");
		
		
		this.makeSearchCondition(qcon, baseFieldSQL);
		
		
		sql.append("select *");
		sql.append(" from ("+baseFieldSQL.toString()+") wi where 1=1");

		Hashtable SimpObjHash = (Hashtable)staypara.get("outSide4SimpObj");//附加的查询条件
		if(SimpObjHash!=null){
			makeSearchCondition(SimpObjHash,sql);
		}		
		if(orderField.equals("")){
				sql.append(" order by id");
		}else{
			sql.append(orderByClause(orderField, orderType));
		}

		Vector vector=null;
		
		try {
			log.info("工作项列表[sql]："+sql.toString());
			vector = dbm.executeQueryVector3(sql.toString());
			Hashtable hash;
			for (int j = 0; j < vector.size(); j++) {
				hash = (Hashtable) vector.get(j);
				int id = Integer.parseInt(hash.get("ID").toString());
				//获取某一行的字段信息,一行是一个objectid
				List fieldInfo = new ArrayList();
				for (int i = 0; i < fieldList.size(); i++) {
					WorkitemFormField wff = (WorkitemFormField) fieldList.get(i);
					
					String fieldname = wff.getName().toUpperCase();
					if (fieldname.equals("id".toUpperCase()))
						continue;
					if (fieldname.equals("NAMEROLE"))
						continue;	
						WorkitemFormField wff2 = new WorkitemFormField();
						wff2.setDisplayName(wff.getDisplayName());
						wff2.setName(wff.getName());
						WorkitemField wfFromHash = (WorkitemField)fieldHash.get(wff.getName());
						WorkitemFieldType type = wfFromHash.getType();
						if (type.getDatatype() == 8 || timeFields.contains(wff.getName())) {
							if(!hash.get(fieldname).toString().equals("")){
								wff2.setValue(DateUtil.convertStringToString2(hash.get(fieldname).toString()));
							}
		
						}else{
							wff2.setValue(hash.get(fieldname).toString());
						}
						wff2.setWidth(wff.getWidth());
						if (wfFromHash.getSystype() == 0) {
							EntityUtils.setEntityListFieldValue(
									type, wff2, dbm, hash, fieldname, entityid,
									wff2);
						}
						fieldInfo.add(wff2);
				
				}	

				list.add(fieldInfo);
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	
	private static String orderByClause(String orderField, String orderType) {
		if (orderField == null || !orderField.matches("[A-Za-z_][A-Za-z0-9_$#]*")) {
			return " order by id";
		}
		String direction = orderType == null ? "" : orderType.trim();
		if (!direction.equalsIgnoreCase("asc") && !direction.equalsIgnoreCase("desc")) {
			direction = "";
		}
		return " order by " + orderField + " " + direction;
	}
	
	private DBManager dbm;
	
	private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());
}
