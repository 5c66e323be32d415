package com.galnevia.process.mywork.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 工作事务管理类。
 */

public class WorkItemDAO {
	
	private ILogger log = (ILogger) LoggerManager.getInstance().create(
	        "com.galnevia.process.mywork.dao.WorkItemDAO");
	
	private DBManager dbm;
	

	public ArrayList getWorkViewListDataForRelation(WorkitemView wv,
			String sortField, String sortWay, Hashtable fieldmap, String where, String where1,
			HashMap map
			) throws Exception {
		ArrayList workitemlist = new ArrayList();
		int entityid = wv.getEntityid();
		ArrayList tstayList = new ArrayList();
		List fieldlist = wv.getFieldList();		
		StringBuffer sqlall = new StringBuffer();
		StringBuffer sql = new StringBuffer();
		java.util.List datefield = new ArrayList(0);
		datefield.add("opendate");
		datefield.add("closedate");
		datefield.add("reqstartdate");
		datefield.add("reqfinishdate");
		datefield.add("planstartdate");
		datefield.add("planfinishdate");
		datefield.add("actualstartdate");
		datefield.add("actualfinishdate");
		datefield.add("assigndate");
		datefield.add("createdate");
		datefield.add("modifydate");
		StringBuffer vanswerSQL = new StringBuffer();

		
		vanswerSQL.append("SELECT a.ID, a.entityid, a.code,");
		vanswerSQL.append("a.NAME, a.description, ");
		vanswerSQL
				.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		vanswerSQL
				.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		vanswerSQL
				.append("(select username from org_userinfo where userid = a.owner) as owner,");
		vanswerSQL
				.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		vanswerSQL.append("a.assigndate, ");
		vanswerSQL
				.append("(select username from org_userinfo where userid = a.creator) as creator,");
		vanswerSQL.append("a.createdate,");
		vanswerSQL
				.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		vanswerSQL.append("a.modifydate, ");
		vanswerSQL
				.append("(select username from org_userinfo where userid = a.opener) as opener,");
		vanswerSQL.append("a.opendate, ");
		vanswerSQL
				.append("(select username from org_userinfo where userid = a.closer) as closer,");
		vanswerSQL.append("a.closedate,");
		vanswerSQL.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		vanswerSQL.append("(select projectname from pj_baseinfo pj where " +
				"pj.projectid = a.projectid) as projectid,");

		vanswerSQL.append("(select departmentname from dpt_department d where " +
				"d.departmentid = a.departmentid) as departmentid,");
		
		vanswerSQL.append("(select phasename from pj_phase d where " +
				"d.phaseid = a.phaseid) as phaseid,");

		vanswerSQL.append("a.reqstartdate, a.reqfinishdate,");
		vanswerSQL.append("a.reqworktime, a.planstartdate,");
		vanswerSQL.append("a.planfinishdate, a.planworktime,");
		vanswerSQL.append("a.completepercent, a.actualstartdate,");
		vanswerSQL.append("a.actualfinishdate, a.actualworktime,");
		if(("" + entityid).equals(WorkitemConfiguration.OBJTYPE_RISK)){
			vanswerSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			vanswerSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			vanswerSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			vanswerSQL.append("a.influence,");
		}
		vanswerSQL.append("a.delflag,b.*");
		vanswerSQL.append(" FROM "+EntityUtils.getTableName(entityid) + " a, ");
		EntityFileSupporter efs = new EntityFileSupporter(entityid);
		vanswerSQL.append("(" + efs.entityExtraView() + ") b");
		vanswerSQL.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		vanswerSQL.append(where);
		
		sqlall.append("select *");
		sqlall.append(" from (" + vanswerSQL.toString() + ") wi");
		sqlall.append(where1);
		if (!sortField.equals("")) {
			sqlall.append(" order by " + sortField + " " + sortWay);
		} else {
			sqlall.append(" order by id");
		}
		sql = null;
		vanswerSQL = null;
		try {

			log.info("工作项列表[sql]：" + sqlall.toString());
			Vector vs = dbm.executeQueryVector3(sqlall.toString());

			for (int k = 0; k < vs.size(); k++) {
				Hashtable hs = (Hashtable) vs.get(k);
				int id = Integer.parseInt(hs.get("ID").toString());
				List newfieldlist = new ArrayList();
				for (int i = 0; i < fieldlist.size(); i++) {
					WorkitemFormField workitemFormField = (WorkitemFormField) fieldlist
					.get(i);
					String fieldName = workitemFormField.getName();
					String ufieldName = fieldName.toUpperCase();

					if (ufieldName.equals("id".toUpperCase())) {
						continue;
					}

					// 暂存与驻留时间
					if (ufieldName.equals("tstay".toUpperCase())
							|| ufieldName.equals("curstay".toUpperCase())) {
						WorkitemFormField newFormField = new WorkitemFormField();
						newFormField.setDisplayName(workitemFormField
								.getDisplayName());
						newFormField.setName(workitemFormField.getName());
						newFormField.setWidth("80");
						newfieldlist.add(newFormField);
						continue;
					}
					WorkitemFormField newFormField = new WorkitemFormField();
					newFormField.setDisplayName(workitemFormField
							.getDisplayName());
					newFormField.setName(workitemFormField.getName());
					
					WorkitemField field = (WorkitemField) fieldmap
							.get(workitemFormField.getName());
					WorkitemFieldType type = field.getType();
					if (type.getDatatype() == 8
							|| datefield.contains(workitemFormField.getName())) {
						if (!hs.get(ufieldName).toString().equals(""))
							newFormField.setValue(DateUtil
									.convertStringToString2(hs.get(ufieldName)
											.toString()));
					} else {
						newFormField.setValue(hs.get(ufieldName).toString());
					}
					newFormField.setWidth(workitemFormField.getWidth());
					// 如果是系统字段的一般性枚举
					if (field.getSystype() == 0) {
						EntityUtils.setEntityListFieldValue(type, newFormField, dbm, hs, ufieldName, entityid, newFormField);
					}
					newfieldlist.add(newFormField);
				}
				setTstayAndCurStay(entityid, id, newfieldlist, map, true, workitemlist, tstayList ,sortField, sortWay);
			}
			return workitemlist;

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
	
	public ArrayList getWorkViewListData2(WorkitemView wv, String sortField,
			String sortWay, Hashtable fieldmap, Hashtable condMap) throws Exception {
		ArrayList workitemlist = new ArrayList();
		int entityid = wv.getEntityid();
		List fieldlist = wv.getFieldList();
		StringBuffer sqlall = new StringBuffer();
		StringBuffer sql = new StringBuffer();
		java.util.List datefield = new ArrayList(0);
		datefield.add("opendate");
		datefield.add("closedate");
		datefield.add("reqstartdate");
		datefield.add("reqfinishdate");
		datefield.add("planstartdate");
		datefield.add("planfinishdate");
		datefield.add("actualstartdate");
		datefield.add("actualfinishdate");
		datefield.add("createdate");
		datefield.add("modifydate");
		StringBuffer vanswerSQL = new StringBuffer();
		
		vanswerSQL.append("SELECT a.ID, a.entityid, a.code,");
		vanswerSQL.append("a.NAME, a.description, ");
		vanswerSQL.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		vanswerSQL.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		vanswerSQL.append("(select username from org_userinfo where userid = a.owner) as owner,");
		vanswerSQL.append("(select username from org_userinfo where userid = a.creator) as creator,");
		vanswerSQL.append("a.createdate,");
		vanswerSQL.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		vanswerSQL.append("a.modifydate, ");
		vanswerSQL.append("(select projectname from pj_baseinfo pj where " +
				"pj.projectid = a.projectid) as projectid,");

		vanswerSQL.append("(select departmentname from dpt_department d where " +
				"d.departmentid = a.departmentid) as departmentid,");

		vanswerSQL.append("a.delflag,b.*");
		vanswerSQL.append(" FROM "+EntityUtils.getTableName(entityid) + " a, ");
		EntityFileSupporter efs = new EntityFileSupporter(entityid);
		vanswerSQL.append("(" + efs.entityExtraView() + ") b");
		vanswerSQL.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		makeSearchCondition(condMap, vanswerSQL);
		
		sqlall.append("select *");
		sqlall.append(" from (" + vanswerSQL.toString() + ") wi");
		if (!sortField.equals("")) {
			sqlall.append(" order by " + sortField + " " + sortWay);
		} else {
			sqlall.append(" order by id");
		}
		sql = null;
		try {
			log.info("工作项列表[sql]：" + sqlall.toString());
			Vector vs = dbm.executeQueryVector3(sqlall.toString());
			for (int k = 0; k < vs.size(); k++) {
				Hashtable hs = (Hashtable) vs.get(k);
				int id = Integer.parseInt(hs.get("ID").toString());
				List newfieldlist = new ArrayList();
				for (int i = 0; i < fieldlist.size(); i++) {
					WorkitemFormField workitemFormField = (WorkitemFormField) fieldlist
							.get(i);
					String fieldName = workitemFormField.getName();
					String ufieldName = fieldName.toUpperCase();

					if (ufieldName.equals("id".toUpperCase())) {
						continue;
					}

					if (ufieldName.equals("NAMEROLE")) {
						continue;
					}
					WorkitemFormField newFormField = new WorkitemFormField();
					newFormField.setDisplayName(workitemFormField
							.getDisplayName());
					newFormField.setName(workitemFormField.getName());
					WorkitemField field = (WorkitemField) fieldmap
							.get(workitemFormField.getName());
					WorkitemFieldType type = field.getType();
					if (type.getDatatype() == 8
							|| datefield.contains(workitemFormField.getName())) {
						if (!hs.get(ufieldName).toString().equals(""))
							newFormField.setValue(DateUtil
									.convertStringToString2(hs.get(ufieldName)
											.toString()));
					} else {
						newFormField.setValue(hs.get(ufieldName).toString());
					}
					newFormField.setWidth(workitemFormField.getWidth());
					// 如果是系统字段的一般性枚举
					if (field.getSystype() == 0) {
						EntityUtils.setEntityListFieldValue(type, newFormField, dbm, hs, ufieldName, entityid, newFormField);
					}
					newfieldlist.add(newFormField);
				}

				workitemlist.add(newfieldlist);
			}
			return workitemlist;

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
	
	
	public ArrayList getWorkViewListData2ForRelation(WorkitemView wv, String sortField,
			String sortWay, Hashtable fieldmap, String where, String where1) throws Exception {
		ArrayList workitemlist = new ArrayList();
		int entityid = wv.getEntityid();
		List fieldlist = wv.getFieldList();
		StringBuffer sqlall = new StringBuffer();
		StringBuffer sql = new StringBuffer();
		java.util.List datefield = new ArrayList(0);
		datefield.add("opendate");
		datefield.add("closedate");
		datefield.add("reqstartdate");
		datefield.add("reqfinishdate");
		datefield.add("planstartdate");
		datefield.add("planfinishdate");
		datefield.add("actualstartdate");
		datefield.add("actualfinishdate");
		datefield.add("createdate");
		datefield.add("modifydate");
		StringBuffer vanswerSQL = new StringBuffer();
		
		vanswerSQL.append("SELECT a.ID, a.entityid, a.code,");
		vanswerSQL.append("a.NAME, a.description, ");
		vanswerSQL.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		vanswerSQL.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		vanswerSQL.append("(select username from org_userinfo where userid = a.owner) as owner,");
		vanswerSQL.append("(select username from org_userinfo where userid = a.creator) as creator,");
		vanswerSQL.append("a.createdate,");
		vanswerSQL.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		vanswerSQL.append("a.modifydate, ");
		vanswerSQL.append("(select projectname from pj_baseinfo pj where " +
				"pj.projectid = a.projectid) as projectid,");

		vanswerSQL.append("(select departmentname from dpt_department d where " +
				"d.departmentid = a.departmentid) as departmentid,");

		vanswerSQL.append("a.delflag,b.*");
		vanswerSQL.append(" FROM "+EntityUtils.getTableName(entityid) + " a, ");
		EntityFileSupporter efs = new EntityFileSupporter(entityid);
		vanswerSQL.append("(" + efs.entityExtraView() + ") b");
		vanswerSQL.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		vanswerSQL.append(where);
		
		sqlall.append("select *");
		sqlall.append(" from (" + vanswerSQL.toString() + ") wi");
		sqlall.append(where1);
		if (!sortField.equals("")) {
			sqlall.append(" order by " + sortField + " " + sortWay);
		} else {
			sqlall.append(" order by id");
		}
		sql = null;
		vanswerSQL = null;
		try {
			log.info("工作项列表[sql]：" + sqlall.toString());
			Vector vs = dbm.executeQueryVector3(sqlall.toString());

			for (int k = 0; k < vs.size(); k++) {
				Hashtable hs = (Hashtable) vs.get(k);
				int id = Integer.parseInt(hs.get("ID").toString());
				List newfieldlist = new ArrayList();
				for (int i = 0; i < fieldlist.size(); i++) {
					WorkitemFormField workitemFormField = (WorkitemFormField) fieldlist
							.get(i);
					String fieldName = workitemFormField.getName();
					String ufieldName = fieldName.toUpperCase();

					if (ufieldName.equals("id".toUpperCase())) {
						continue;
					}

					if (ufieldName.equals("NAMEROLE")) {
						continue;
					}
					WorkitemFormField newFormField = new WorkitemFormField();
					newFormField.setDisplayName(workitemFormField
							.getDisplayName());
					newFormField.setName(workitemFormField.getName());
					WorkitemField field = (WorkitemField) fieldmap
							.get(workitemFormField.getName());
					WorkitemFieldType type = field.getType();
					if (type.getDatatype() == 8
							|| datefield.contains(workitemFormField.getName())) {
						if (!hs.get(ufieldName).toString().equals(""))
							newFormField.setValue(DateUtil
									.convertStringToString2(hs.get(ufieldName)
											.toString()));
					} else {
						newFormField.setValue(hs.get(ufieldName).toString());
					}
					newFormField.setWidth(workitemFormField.getWidth());
					// 如果是系统字段的一般性枚举
					if (field.getSystype() == 0) {
						EntityUtils.setEntityListFieldValue(type, newFormField, dbm, hs, ufieldName, entityid, newFormField);
					}
					newfieldlist.add(newFormField);
				}

				workitemlist.add(newfieldlist);
			}
			return workitemlist;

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
	 * 将条件表中的每个键及其值以 " and " 拼接到SQL语句后
	 * @param condMap 条件表
	 * @param sqlall SQL语句
	 * @throws Exception
	 */
	private void makeSearchCondition(Hashtable condMap, StringBuffer sqlall) throws Exception{
		try{	
			Enumeration enume = condMap.keys();
			while(enume.hasMoreElements()){
				String key = enume.nextElement().toString();
				sqlall.append(" and "+key+condMap.get(key).toString());	
			}
		}catch(Exception e){
			throw e;
		}
	}
}
