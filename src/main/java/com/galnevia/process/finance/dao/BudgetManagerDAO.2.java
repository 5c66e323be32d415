package com.galnevia.process.finance.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityRelationMappingUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.finance.bean.FinanceAccessChecker;
import com.galnevia.process.org.dao.UserDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class BudgetManagerDAO {

	private ILogger log = LoggerManager.getInstance().create(BudgetManagerDAO.class.getName());
	private DBManager dbm;
	
	
	/**
	 * 获得工作项列表数据,带阶段停留时间
	 * @param view
	 * @param sortType
	 * @param sortdirect
	 * @param fieldTypes
	 * @param searchParams
	 * @param stayParams
	 * @return
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData(WorkitemView view, String sortType, String sortdirect,Hashtable fieldTypes,Hashtable searchParams,HashMap stayParams) throws Exception {
		ArrayList value = new ArrayList();
		ArrayList stayComparaValue = new ArrayList();
		int entityid = view.getEntityid();
		List fieldList = view.getFieldList();
		
		StringBuffer sql = new StringBuffer();
		StringBuffer mainSql = new StringBuffer();
		
		/**
		 * 日期的字段组合
		 */
		List dateElements = new ArrayList(0);
		dateElements.add("opendate");// 创建日期
		dateElements.add("closedate");// 关闭时间
		dateElements.add("reqstartdate");// 需求开始时间
		dateElements.add("reqfinishdate");// 需求完成时间
		dateElements.add("planstartdate");// 计划开始时间
		dateElements.add("planfinishdate");// 计划完成时间
		dateElements.add("actualstartdate");// 实际开始时间
		dateElements.add("actualfinishdate");// 实际完成时间
		dateElements.add("assigndate");// 分派时间
		dateElements.add("createdate");// 录入日期
		dateElements.add("modifydate");// 缺陷修复时间
		
		mainSql.append("SELECT a.ID, a.entityid, a.code,");
		mainSql.append("a.NAME, a.description, ");
		mainSql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		mainSql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		mainSql.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner,");
		mainSql.append("(select username from org_userinfo o2 where o2.userid = a.assignto) as assignto,");
		mainSql.append("a.assigndate, ");
		mainSql.append("(select username from org_userinfo o3 where o3.userid = a.creator) as creator,");
		mainSql.append("a.createdate,");
		mainSql.append("(select username from org_userinfo o4 where o4.userid = a.modifyperson) as modifyperson,");
		
		mainSql.append("a.modifydate, ");
		mainSql.append("(select username from org_userinfo o5 where o5.userid = a.opener) as opener,");
		mainSql.append("a.opendate, ");
		mainSql.append("(select username from org_userinfo o6 where o6.userid = a.closer) as closer,");
		mainSql.append("a.closedate,");
		mainSql.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		mainSql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		mainSql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		mainSql.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		
		mainSql.append("a.reqstartdate, a.reqfinishdate,");
		
		
		mainSql.append("a.reqworktime, a.planstartdate,");
		mainSql.append("a.planfinishdate, a.planworktime,");
		mainSql.append("a.completepercent, a.actualstartdate,");
		mainSql.append("a.actualfinishdate, a.actualworktime,");
			
		if(String.valueOf(entityid).equals(WorkitemConfiguration.OBJTYPE_RISK)){
			mainSql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");// 风险概率
			mainSql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");// 风险后果级别
			mainSql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");// 发生时间框架
			mainSql.append("a.influence,");// 风险影响分
		}
		
		mainSql.append("a.delflag,b.*");
		mainSql.append(" FROM " + getSysTableName(dbm, entityid) + " a," + getSysTableName(dbm, entityid) + "_field b");
		mainSql.append(" WHERE a.delflag = 0 AND a.ID = b.itemid");
		
		this.makeSearchCondition(searchParams, mainSql);
		
		sql.append("select *");
		sql.append(" from (" + mainSql.toString() + ") wi");
		if(sortType.equals("") || sortType.equals("tstay") || sortType.equals("curstay")){
			if(sortType.equals("tstay") || sortType.equals("curstay")){
				// 停留时间的排序不在SQL中进行
			}else{
				sql.append(" order by id");
			}
		}else{
			sql.append(" order by " + sortType + " " + sortdirect);
		}
		
		Vector v = null;
		try {
			log.info("工作项列表[sql]："+sql.toString());
			
			v = dbm.executeQueryVector3(sql.toString());
			
			WorkitemField field;
			WorkitemFieldType typeForField;
			int id ;
			for (Iterator iterator = v.iterator(); iterator.hasNext();) {
				Hashtable htable = (Hashtable) iterator.next();
				id = Integer.parseInt(htable.get("ID").toString());
				List valuelist = new ArrayList();
				
				for(int i = 0; i < fieldList.size(); i ++){
					WorkitemFormField wfield = (WorkitemFormField)fieldList.get(i);
					String fildName = wfield.getName().toUpperCase();
					if(!fildName.equals("accessories".toUpperCase()) && !fildName.equals("id".toUpperCase())){
						if(!fildName.equals("tstay".toUpperCase()) && !fildName.equals("curstay".toUpperCase())){
							// 存放字段对应的值
							WorkitemFormField valuefield = new WorkitemFormField();
							valuefield.setDisplayName(wfield.getDisplayName());
							valuefield.setName(wfield.getName());
							field = (WorkitemField)fieldTypes.get(wfield.getName());
							typeForField = field.getType();
							if (typeForField.getDatatype() == 8 || dateElements.contains(wfield.getName())) {
								if(!htable.get(fildName).toString().equals("")){
									valuefield.setValue(DateUtil.convertStringToString2(htable.get(fildName).toString()));
								}
							} else {
								valuefield.setValue(htable.get(fildName).toString());
							}
							valuefield.setWidth(wfield.getWidth());
							if(field.getSystype() == 0)	{	
								// 自定义字段
								EntityUtils.setEntityListFieldValue(typeForField,valuefield,dbm,htable,fildName,entityid,valuefield);
							}
							valuelist.add(valuefield);
						}else{
							// 停留时间列只放名称和宽度
							WorkitemFormField valuefield = new WorkitemFormField();
							valuefield.setDisplayName(wfield.getDisplayName());
							valuefield.setName(wfield.getName());
							valuefield.setWidth("80");
							valuelist.add(valuefield);
						}
					}
				}
				
				setTstayAndCurStay(entityid,id,valuelist,stayParams,true,value,stayComparaValue,sortType,sortdirect);
			}

			return value;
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
	 * 工作项列表 关联
	 * @param view
	 * @param sortType
	 * @param sortdirect
	 * @param fieldTypes
	 * @param relationSql
	 * @param searchParam
	 * @return
	 * @throws Exception
	 */
	public ArrayList getWorkViewListDataForRelation(WorkitemView view, String sortType, String sortdirect, Hashtable fieldTypes,String relationSql,String searchParam) throws Exception {
		ArrayList value = new ArrayList();
		int entityid = view.getEntityid();
		List fieldList = view.getFieldList();

		StringBuffer sql = new StringBuffer();
		StringBuffer mainSql = new StringBuffer();
		
		/**
		 * 日期的字段组合
		 */
		List dateElements = new ArrayList(0);
		dateElements.add("opendate");// 创建日期
		dateElements.add("closedate");// 关闭时间
		dateElements.add("reqstartdate");// 需求开始时间
		dateElements.add("reqfinishdate");// 需求完成时间
		dateElements.add("planstartdate");// 计划开始时间
		dateElements.add("planfinishdate");// 计划完成时间
		dateElements.add("actualstartdate");// 实际开始时间
		dateElements.add("actualfinishdate");// 实际完成时间
		dateElements.add("assigndate");// 分派时间
		dateElements.add("createdate");// 录入日期
		dateElements.add("modifydate");// 缺陷修复时间
		
		mainSql.append("SELECT a.ID, a.entityid, a.code,");
		mainSql.append("a.NAME, a.description, ");
		mainSql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		mainSql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");

		mainSql.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner,");
		mainSql.append("(select username from org_userinfo o2 where o2.userid = a.assignto) as assignto,");
		
		
		mainSql.append("a.assigndate, ");
		mainSql.append("(select username from org_userinfo o3 where o3.userid = a.creator) as creator,");
		mainSql.append("a.createdate,");
		mainSql.append("(select username from org_userinfo o4 where o4.userid = a.modifyperson) as modifyperson,");
		
		mainSql.append("a.modifydate, ");
		mainSql.append("(select username from org_userinfo o5 where o5.userid = a.opener) as opener,");
		mainSql.append("a.opendate, ");
		mainSql.append("(select username from org_userinfo o6 where o6.userid = a.closer) as closer,");
		mainSql.append("a.closedate,");
		mainSql.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		mainSql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		mainSql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		mainSql.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		
		mainSql.append("a.reqstartdate, a.reqfinishdate,");
		
		
		mainSql.append("a.reqworktime, a.planstartdate,");
		mainSql.append("a.planfinishdate, a.planworktime,");
		mainSql.append("a.completepercent, a.actualstartdate,");
		mainSql.append("a.actualfinishdate, a.actualworktime,");
			
		if(String.valueOf(entityid).equals(WorkitemConfiguration.OBJTYPE_RISK)){
			mainSql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");// 风险概率
			mainSql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");// 风险后果级别
			mainSql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");// 发生时间框架
			mainSql.append("a.influence,");// 风险影响分
		}
		
		mainSql.append("a.delflag,b.*");
		mainSql.append(" FROM " + getSysTableName(dbm, entityid) + " a," + getSysTableName(dbm, entityid) + "_field b");
		mainSql.append(" WHERE a.delflag = 0 AND a.ID = b.itemid");
		mainSql.append(relationSql);//条件拼接
		
		sql.append("select *");
		sql.append(" from (" + mainSql.toString() + ") wi");
		sql.append(searchParam);//条件拼接
		if (!sortType.equals("")) {
			sql.append(" order by " + sortType + " " + sortdirect);
		} else {
			sql.append(" order by id");
		}
		
		Vector v = null;
		try {
			log.info("工作项列表[sql]："+sql.toString());
			
			v = dbm.executeQueryVector3(sql.toString());
			
			WorkitemField field;
			WorkitemFieldType typeForField;
			for (Iterator iterator = v.iterator(); iterator.hasNext();) {
				Hashtable htable = (Hashtable) iterator.next();
				Integer.parseInt(htable.get("ID").toString());
				List valuelist = new ArrayList();
				
				for(int i = 0; i < fieldList.size(); i ++){
					WorkitemFormField wfield = (WorkitemFormField)fieldList.get(i);
					String fildName = wfield.getName().toUpperCase();
					if(!fildName.equals("accessories".toUpperCase()) && !fildName.equals("id".toUpperCase())){
						// 存放字段对应的值
						WorkitemFormField valuefield = new WorkitemFormField();
						valuefield.setDisplayName(wfield.getDisplayName());
						valuefield.setName(wfield.getName());
						field = (WorkitemField)fieldTypes.get(wfield.getName());
						typeForField = field.getType();
						if (typeForField.getDatatype() == 8 || dateElements.contains(wfield.getName())) {
							if(!htable.get(fildName).toString().equals("")){
								valuefield.setValue(DateUtil.convertStringToString2(htable.get(fildName).toString()));
							}
						} else {
							valuefield.setValue(htable.get(fildName).toString());
						}
						valuefield.setWidth(wfield.getWidth());
						if(field.getSystype() == 0)	{	
							// 自定义字段
							EntityUtils.setEntityListFieldValue(typeForField,valuefield,dbm,htable,fildName,entityid,valuefield);
						}
						valuelist.add(valuefield);
					}
				}
					value.add(valuelist);
			}
			
			return value;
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

	public ArrayList getWorkViewListData2(WorkitemView view, String sortType, String sortdirect, 
			Hashtable fieldTypes,Hashtable searchParams,HashMap params,int accessLevel,String depreadSql) throws Exception {
		ArrayList value = new ArrayList();
		int entityid = view.getEntityid();
		List fieldList = view.getFieldList();
		
		StringBuffer sql = new StringBuffer();
		StringBuffer mainSql = new StringBuffer();
		
		/**
		 * 日期的字段组合
		 */
		List dateElements = new ArrayList(0);
		dateElements.add("opendate");// 创建日期
		dateElements.add("closedate");// 关闭时间
		dateElements.add("reqstartdate");// 需求开始时间
		dateElements.add("reqfinishdate");// 需求完成时间
		dateElements.add("planstartdate");// 计划开始时间
		dateElements.add("planfinishdate");// 计划完成时间
		dateElements.add("actualstartdate");// 实际开始时间
		dateElements.add("actualfinishdate");// 实际完成时间
		dateElements.add("createdate");// 录入日期
		dateElements.add("modifydate");// 缺陷修复时间
		dateElements.add("occurdate");// 发生日期
		
		String relationID = (String)params.get("relationID");
		String mainInstanceID = (String)params.get("mainEntityInstanseID");
		String relationInstanceID = "";
		int relationInstanceID_value=Integer.parseInt(params.get("objectID").toString());
		if(relationID != null && !relationID.trim().equals("")){
			
			Vector vec = EntityRelationMappingUtil.getRelationInfo(dbm,relationID);
			if(vec != null && vec.size() != 0){
				if("1".equals(((Hashtable)vec.get(0)).get("relationType".toUpperCase()).toString())){
					UserDAO userDAO = new UserDAO(dbm);
					String relPropertyName = userDAO.getRalationPropertyName(relationID,dbm);
					try{
						if(relPropertyName != null && relPropertyName.trim().length() != 0){
							dbm.executeQueryString("select " + relPropertyName + " from budgetdetails_field");
						}
					}catch(Exception e){
						throw new Exception("确认实体新特性是否已经重新发布");
					}
				
					if(relPropertyName != null && relPropertyName.trim().length() != 0)
						relationInstanceID = " and " +relPropertyName.trim() + "=" + mainInstanceID;
				}else{
						String isMainEntity = params.get("isMainEntity").toString();
						relationInstanceID = " and "+
							EntityRelationMappingUtil.getMainEntityRelationIDSql(dbm, relationID, mainInstanceID,relationInstanceID_value+"",isMainEntity);
				    
				}
			}
		}
		
		mainSql.append("SELECT a.ID, a.entityid, a.code,");
		mainSql.append("a.NAME, a.description, ");
		mainSql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		mainSql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");

		mainSql.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner, ");
		mainSql.append("(select username from org_userinfo o2 where o2.userid = a.creator) as creator,");
		mainSql.append("a.createdate, ");
		
		mainSql.append("(select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson,");
		mainSql.append("a.modifydate, ");
		
		mainSql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		mainSql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid, ");
		
		mainSql.append("  (SELECT name FROM CFG_RESOURCETYPE cr where a.resourcestype=cr.resourcetypeid) as resourcestype, ");
        mainSql.append("  (SELECT name FROM  cfg_financeaccountpara cf where cf.financetypeid=a.costsubject ) as costsubject, ");
        mainSql.append("  (SELECT PHASENAME  FROM PJ_PHASE pjph WHERE pjph.phaseid = a.stageid AND pjph.PHASEORSTEP =0 AND pjph.DELFLAG =0  ) as stageid, ");
        mainSql.append("(case a.costtype when '1' then '人力成本'  when '2' then '材料成本' when '4' then '一般费用' when '8' then '设备费用'  else ''  end  ) as costtype  ,"); 

        mainSql.append("a.delflag,a.money,a.price,a.count,a.occurdate,");
        mainSql.append("(select username from org_userinfo o1 where o1.userid=(select ba.userid from budgetdetails_access ba where ba.id=a.id and ba.roleid=(select roleid from org_role where roletypeid=7 and principal=1)))principal,");
		mainSql.append("b.*");
		mainSql.append(" FROM "+getSysTableName(dbm, entityid) + " a,");
		EntityFileSupporter entityFileSupporter = new EntityFileSupporter(entityid);
		mainSql.append("(" + entityFileSupporter.entityExtraView() + ") b");
		mainSql.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		if(relationInstanceID != ""){
			mainSql.append(relationInstanceID);
		}
		
		String principal="";
		try{
			principal=searchParams.get("principal").toString();
			searchParams.remove("principal");
		}catch(Exception e){
			
		}
		//向SQL语句增加权限控制条件
		String accessSql =new FinanceAccessChecker().getAccessSQL(dbm, entityid, accessLevel, "a.id");
		if (null != accessSql) {
			mainSql.append(" and (" + accessSql);
			if (!"".equals(depreadSql)) {
				mainSql.append(" or (departmentid"+depreadSql+")" );
			}
			mainSql.append(" )");
		}
		this.makeSearchCondition(searchParams, mainSql);
		
		sql.append("select *");
		sql.append(" from (" + mainSql.toString() + ") wi where 1=1");
		if(principal != null && principal.trim().length() != 0)
			sql.append(" and principal "+principal);
		if(sortType.equals("")){
			sql.append(" order by id");
		}else{
			sql.append(" order by " + sortType + " " + sortdirect);
		}
		
		Vector v = null;
		try {
			log.info("工作项列表[sql]："+sql.toString());
			
			v = dbm.executeQueryVector3(sql.toString());
			
			WorkitemField field;
			WorkitemFieldType typeForField;
			for (Iterator iterator = v.iterator(); iterator.hasNext();) {
				Hashtable htable = (Hashtable) iterator.next();
				Integer.parseInt(htable.get("ID").toString());
				List valuelist = new ArrayList();
				
				for(int i = 0; i < fieldList.size(); i ++){
					WorkitemFormField wfield = (WorkitemFormField)fieldList.get(i);
					String fildName = wfield.getName().toUpperCase();
					if(!fildName.equals("id".toUpperCase()) && !fildName.equals("NAMEROLE")){
						// 存放字段对应的值
						WorkitemFormField valuefield = new WorkitemFormField();
						valuefield.setDisplayName(wfield.getDisplayName());
						valuefield.setName(wfield.getName());
						field = (WorkitemField)fieldTypes.get(wfield.getName());
						typeForField = field.getType();
						if (typeForField.getDatatype() == 8 || dateElements.contains(wfield.getName())) {
							if(!htable.get(fildName).toString().equals("")){
								valuefield.setValue(DateUtil.convertStringToString2(htable.get(fildName).toString()));
							}
						} else {
							valuefield.setValue(htable.get(fildName).toString());
						}
						valuefield.setWidth(wfield.getWidth());
						if(field.getSystype() == 0)	{	
							// 自定义字段
							EntityUtils.setEntityListFieldValue(typeForField,valuefield,dbm,htable,fildName,entityid,valuefield);
						}
						valuelist.add(valuefield);
					}
				}
	
					value.add(valuelist);
				
			}
			return value;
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

}
