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

public class FeeManagerDAO
{
	private ILogger log = LoggerManager.getInstance().create(FeeManagerDAO.class.getName());
	private DBManager dbm;

	/**
	 * 根据给定的工作类型和搜索条件得到工作列表数据
	 * @param sortField 排序字段
	 * @param sortOrder 排序方向
	 * @return 工作列表数据集合
	 */
	public ArrayList getWorkViewListData(WorkitemView clsView, String sortField, String sortOrder, Hashtable visibleFields, Hashtable querys,HashMap map) throws Exception
	{
		ArrayList finalRows = new ArrayList(); //返回的最终结果:一个 ArrayList 实例，ArrayList中的每个元素是一个 ArrayList 实例(代表一行记录),子 ArrayList 中的每个元素是 WorkitemFormField 实例，代表某个字段的定义
		ArrayList finalExtraRows=new ArrayList();//返回的权限shaixuan结果
		int entityID = clsView.getEntityid();
		List vfields = clsView.getFieldList(); //获取已定义的字段信息,是一个 WorkitemFormField 实例集合
		
		StringBuffer sql = new StringBuffer(); // 最终执行的SQL
		StringBuffer countSQL = new StringBuffer(); //查询总记录数的sql
		
		//日期字段
		List dateFormFields = new ArrayList(0); 
		
		dateFormFields.add("opendate");
		dateFormFields.add("closedate");
		dateFormFields.add("reqstartdate");
		dateFormFields.add("reqfinishdate");
		dateFormFields.add("planstartdate");
		dateFormFields.add("planfinishdate");
		dateFormFields.add("actualstartdate");
		dateFormFields.add("actualfinishdate");
		dateFormFields.add("assigndate");
		dateFormFields.add("createdate");
		dateFormFields.add("modifydate");
		
		//构造SQL,取出基础数据
		StringBuffer selectSql = new StringBuffer();
	
		selectSql.append("SELECT a.ID, a.entityid, a.code,");
		selectSql.append("a.NAME, a.description, ");
	
		selectSql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		selectSql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		
		selectSql.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner,");
		selectSql.append("(select username from org_userinfo o2 where o2.userid = a.assignto) as assignto,");
		selectSql.append("a.assigndate, ");
		selectSql.append("(select username from org_userinfo o3 where o3.userid = a.creator) as creator,");

		selectSql.append("a.createdate,");
		selectSql.append("(select username from org_userinfo o4 where o4.userid = a.modifyperson) as modifyperson,");
	
		selectSql.append("a.modifydate, ");
		selectSql.append("(select username from org_userinfo o5 where o5.userid = a.opener) as opener,");
		selectSql.append("a.opendate, ");
		selectSql.append("(select username from org_userinfo o6 where o6.userid = a.closer) as closer,");
		selectSql.append("a.closedate,");
		selectSql.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		selectSql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		selectSql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		selectSql.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		selectSql.append("a.reqstartdate, a.reqfinishdate,");
		selectSql.append("a.reqworktime, a.planstartdate,");
		selectSql.append("a.planfinishdate, a.planworktime,");
		selectSql.append("a.completepercent, a.actualstartdate,");
		selectSql.append("a.actualfinishdate, a.actualworktime,");

		//风险特有的字段
		if (String.valueOf(entityID).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
			//风险的属性
			selectSql
					.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			selectSql
					.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			selectSql
					.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			
		
			selectSql.append("a.influence,");
		}

		selectSql.append("a.delflag,b.*");

		selectSql.append(" FROM " + getSysTableName(dbm, entityID) + " a,"
				+ getSysTableName(dbm, entityID) + "_field b");
		selectSql.append(" WHERE delflag = 0 AND a.ID = b.itemid");
	
		makeSearchCondition(querys, selectSql);
		
		//构造排序条件
		
		sql.append("select *");
		sql.append(" from (" + selectSql.toString() + ") wi");
		if (sortField.equals("") || sortField.equals("tstay")
				|| sortField.equals("curstay")) {
			//没有指定排序字段
			if (sortField.equals("tstay") || sortField.equals("curstay")) {// 按停留时间排序时不在SQL中排序
			} else {
				// 没有指定排序字段
				sql.append(" order by id");
			}
		} else {
			sql.append(orderByClause(sortField, sortOrder));
		}
		Object rsReturn = null;
		try
		{
			log.info("工作项列表[sql]：" + sql.toString());
			Vector rsValue = dbm.executeQueryVector3(sql.toString()); //所有的工作记录
			
			Iterator iterator = rsValue.iterator();
			 //select 过程结束
			while (iterator.hasNext())
			{
				Hashtable aRow = (Hashtable) iterator.next();
				int id = Integer.parseInt(aRow.get("ID").toString());
				List row = new ArrayList();
				int num = 1;
				for (int i = 0; i < vfields.size(); i++)
				{
					WorkitemFormField visbaleWI = (WorkitemFormField) vfields.get(i); // 获取视图中包含的工作项字段
					String fieldName = visbaleWI.getName().toUpperCase();
					
					if (fieldName.equals("accessories".toUpperCase()) || fieldName.equals("id"
					                                       .toUpperCase())){ //如果是附件字段或id字段,则不进行下一列
						continue;
					}
					//判断当前停留时间与停留时间is_tstay,is_curstay
					if (fieldName.equals("tstay"
							.toUpperCase())
							|| fieldName
									.equals("curstay"
											.toUpperCase())) {
						WorkitemFormField wff = new WorkitemFormField();
						wff.setDisplayName(visbaleWI.getDisplayName());
						wff.setName(visbaleWI.getName());
						wff.setWidth("80");
						row.add(wff);
						continue;
					} 
					WorkitemFormField field = new WorkitemFormField();
					field.setDisplayName(visbaleWI.getDisplayName());
					field.setName(visbaleWI.getName());

					WorkitemField wif = (WorkitemField) visibleFields.get(visbaleWI.getName());
					WorkitemFieldType type = wif.getType(); //类型

					if (type.getDatatype() == 8 || dateFormFields.contains(visbaleWI.getName())) // 如果是日期字段
					{

						if (!aRow.get(fieldName).toString().equals(""))//如果不为空的话
						{
							
							String gettime=aRow.get(fieldName).toString();

							field
									.setValue(DateUtil
											.convertStringToString2(gettime));
						}
					} else
					{
						// 如果不是时间类型字段
						field.setValue(aRow.get(fieldName).toString());
					}
					field.setWidth(visbaleWI.getWidth());
					// 处理组件字段
					if (wif.getSystype() == 0) // 系统自定义类型
					{
						EntityUtils.setEntityListFieldValue(type, field, dbm, aRow, fieldName, entityID, field);
					}
					row.add(field);
				}
				setTstayAndCurStay(entityID,id,row,map,true,finalRows,finalExtraRows,sortField,sortOrder);
			}
		} catch (SQLException se)
		{
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		} catch (Exception e)
		{
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		
		return finalRows;
	}

	/**
	 * 构造排序子句,排序字段须为列名,排序方向须为 asc 或 desc
	 */
	private static String orderByClause(String sortField, String sortOrder) {
		if (sortField == null || !sortField.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
			return " order by id";
		}
		String order = sortOrder == null ? "" : sortOrder.trim();
		if (!order.equalsIgnoreCase("asc") && !order.equalsIgnoreCase("desc")) {
			order = "";
		}
		return " order by " + sortField + " " + order;
	}

	  /*
	   *  根据工作列表视图的定义，获取每条工作记录各个字段信息
	   */
  public ArrayList getWorkViewListDataForRelation(
    	WorkitemView clsView, 
				String sortField,
				String sortOrder, 
				Hashtable fieldRoles,
				String addCondition,
				String orderStatement) throws Exception {

		ArrayList rows = new ArrayList();
		int objectid = clsView.getEntityid();
		List vfields = clsView.getFieldList();
		
		StringBuffer sql = new StringBuffer();
		StringBuffer countSQL = new StringBuffer();

		// SETP: 构造SQL, 取出基础数据
		List dateFormFields = new ArrayList(0);

		dateFormFields.add("opendate");
		dateFormFields.add("closedate");
		dateFormFields.add("reqstartdate");
		dateFormFields.add("reqfinishdate");
		dateFormFields.add("planstartdate");
		dateFormFields.add("planfinishdate");
		dateFormFields.add("actualstartdate");
		dateFormFields.add("actualfinishdate");
		dateFormFields.add("assigndate");
		dateFormFields.add("createdate");
    dateFormFields.add("modifydate");

		StringBuffer selectSql = new StringBuffer();

		selectSql.append("SELECT a.ID, a.entityid, a.code,");
		selectSql.append("a.NAME, a.description, ");

		selectSql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		selectSql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		
		selectSql.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner,");
		selectSql.append("(select username from org_userinfo o2 where o2.userid = a.assignto) as assignto,");
		selectSql.append("a.assigndate, ");
		selectSql.append("(select username from org_userinfo o3 where o3.userid = a.creator) as creator,");

		selectSql.append("a.createdate,");
		selectSql.append("(select username from org_userinfo o4 where o4.userid = a.modifyperson) as modifyperson,");
	
		selectSql.append("a.modifydate, ");
		selectSql.append("(select username from org_userinfo o5 where o5.userid = a.opener) as opener,");
		selectSql.append("a.opendate, ");
		selectSql.append("(select username from org_userinfo o6 where o6.userid = a.closer) as closer,");
		selectSql.append("a.closedate,");
		selectSql.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		selectSql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		selectSql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		selectSql.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		selectSql.append("a.reqstartdate, a.reqfinishdate,");
		selectSql.append("a.reqworktime, a.planstartdate,");
		selectSql.append("a.planfinishdate, a.planworktime,");
		selectSql.append("a.completepercent, a.actualstartdate,");
		selectSql.append("a.actualfinishdate, a.actualworktime,");

		if (String.valueOf(objectid).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
			//风险的属性
			selectSql
					.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			selectSql
					.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			selectSql
					.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			
			selectSql.append("a.influence,");
		}

		selectSql.append("a.delflag,b.*");

		selectSql.append(" FROM " + getSysTableName(dbm, objectid) + " a,"
				+ getSysTableName(dbm, objectid) + "_field b");
		selectSql.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		selectSql.append(addCondition);

		sql.append("select *");
		sql.append(" from (" + selectSql.toString() + ") wi");

		sql.append(orderStatement);
		if (!sortField.equals("")) {
			sql.append(orderByClause(sortField, sortOrder));
		} else {
			sql.append(" order by id");
		}

		Object rsReturn = null;
		try {
			log.info("工作项列表[sql]：" + sql.toString());
			Vector rsValue = dbm.executeQueryVector3(sql.toString());

			Iterator iterator = rsValue.iterator();

			while (iterator.hasNext()) {
				Hashtable aRow = (Hashtable) iterator.next();
				int id = Integer.parseInt(aRow.get("ID").toString());
				List row = new ArrayList();

				for (int i = 0; i < vfields.size(); i++) {
					WorkitemFormField visbaleWI = (WorkitemFormField) vfields
							.get(i); 
					String fieldName = visbaleWI.getName().toUpperCase();
					if (fieldName.equals(
							"accessories"
									.toUpperCase()) || fieldName.equals("id"
									    .toUpperCase())) { // 如果是附件字段或id字段,则不进行下一列
						continue;
					}
					WorkitemFormField field = new WorkitemFormField();
					field.setDisplayName(visbaleWI.getDisplayName());
					field.setName(visbaleWI.getName());

					WorkitemField wif = (WorkitemField) fieldRoles.get(visbaleWI
							.getName());
					WorkitemFieldType type = wif.getType(); 

					if (type.getDatatype() == 8 || dateFormFields.contains(visbaleWI.getName())) {

						if (!aRow.get(fieldName).toString().equals("")) {
							field.setValue(DateUtil.convertStringToString2(aRow
									.get(fieldName).toString()));
						}
					} else {

						field.setValue(aRow.get(fieldName).toString());
					}
					field.setWidth(visbaleWI.getWidth());

					if (wif.getSystype() == 0) {
						EntityUtils.setEntityListFieldValue(type, field, dbm, aRow, fieldName, objectid, field);
					}
					row.add(field);
				}
				rows.add(row);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return rows;
	}
  
  /**
	 * 根据给定的工作类型和搜索条件得到工作列表数据,带有权限过滤
	 * 
	 * @param sortField
	 *            排序字段
	 * @param sortOrder
	 *            排序方向
	 * @return 工作列表数据集合 考虑操作员的权限的过虑权限过滤
	 * @throws SQLException
	 */
	public ArrayList getWorkViewListData2(WorkitemView clsView,
			String sortField, String sortOrder, Hashtable visibleFields,
			Hashtable querys,HashMap map,int pid, String userDeptID) throws Exception {
		ArrayList finalRows = new ArrayList(); //返回的最终结果:一个 ArrayList
												// 实例，ArrayList中的每个元素是一个
												// ArrayList
												// 实例(代表一行记录),子 ArrayList 中的每个元素是 WorkitemFormField
												// 实例，代表某个字段的定义
		int entityID = clsView.getEntityid();
		List vfields = clsView.getFieldList(); //获取已定义的字段信息,是一个 WorkitemFormField 实例集合

		StringBuffer sql = new StringBuffer(); // 最终执行的SQL
		StringBuffer countSQL = new StringBuffer(); //查询总记录数的sql

		//日期字段
		List dateFormFields = new ArrayList(0); 
		dateFormFields.add("opendate");
		dateFormFields.add("closedate");
		dateFormFields.add("reqstartdate");
		dateFormFields.add("reqfinishdate");
		dateFormFields.add("planstartdate");
		dateFormFields.add("planfinishdate");
		dateFormFields.add("actualstartdate");
		dateFormFields.add("actualfinishdate");
		dateFormFields.add("createdate");
		dateFormFields.add("modifydate");
		dateFormFields.add("occurdate");
	     
		//构造SQL,取出基础数据
		StringBuffer selectSql = new StringBuffer();
		String relationid=(String)map.get("relationID");//关系的标识
		String mainEntityID=(String)map.get("mainEntityInstanseID");//主实体实例的标识
		
		int objectid=Integer.parseInt(map.get("objectID").toString());
		String relationSql="";
		if(relationid!=null && relationid.trim().length()!=0){
			Vector relationV = EntityRelationMappingUtil.getRelationInfo(dbm, relationid);
			if(relationV!=null&&relationV.size()!=0){
				Hashtable relation=(Hashtable)relationV.get(0);
				String relationtype=relation.get("relationType".toUpperCase()).toString();
				if("1".equals(relationtype)){
					UserDAO userdao=new UserDAO(dbm);
				String	ralationPropertyName=userdao.getRalationPropertyName(relationid,dbm);
					try{
						if(ralationPropertyName !=null&&ralationPropertyName.trim().length()!=0){
						dbm.executeQueryString("select "+ralationPropertyName+" from feedetails_field");
						}
					}catch(Exception e){
						throw new Exception("确认实体新特性是否已经重新发布");
					}
		//			如果生成的关系属性不是null且不是空字符的话，就执行下面的语句
					if(ralationPropertyName !=null&&ralationPropertyName.trim().length()!=0){
					relationSql=" and "+ralationPropertyName.trim()+"="+mainEntityID;
					}
				}
				else{
				String isMainEntity=	map.get("isMainEntity").toString();
					relationSql=" and "+EntityRelationMappingUtil.getMainEntityRelationIDSql(dbm, relationid,mainEntityID , objectid+"", isMainEntity);
				}
			}
		}
		selectSql.append("SELECT a.ID, a.entityid, a.code,");
		selectSql.append("a.NAME, a.description, ");
		selectSql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		selectSql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");		
		selectSql.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner, ");
		selectSql.append("(select username from org_userinfo o2 where o2.userid = a.creator) as creator,");
		selectSql.append("a.createdate, ");
		selectSql.append("(select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson,");
		selectSql.append("a.modifydate, ");
		selectSql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		selectSql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid, ");
		
    //关联资源类别名称表
		selectSql.append(" (SELECT name FROM CFG_RESOURCETYPE CFG where CFG.RESOURCETYPEID=a.RESOURCEsTYPE) as RESOURCEsTYPE,");
		selectSql.append(" (select name  from cfg_financeaccountpara cff where cff.financetypeid=a.costsubject) as  costsubject,");
		selectSql.append("  (SELECT PHASENAME  FROM PJ_PHASE pjph WHERE pjph.phaseid = a.stageid AND pjph.PHASEORSTEP =0 AND pjph.DELFLAG =0  ) as stageid, ");
		selectSql.append("(case a.costtype when '1' then '人力成本' " +
				" when '2' then '材料成本' when '4' then '一般费用' when '8' then '设备费用'  else ''  end  ) as costtype  ,");
	selectSql.append("a.delflag,a.money,a.price,a.count,a.occurdate,(select username from org_userinfo o1 where o1.userid=(select ba.userid from feedetails_access ba where ba.id=a.id and ba.roleid=(select roleid from org_role where roletypeid=7 and " +
			"principal=1)))principal,b.*");
		selectSql.append(" FROM " + getSysTableName(dbm, entityID) + " a,"); 
		EntityFileSupporter efs = new EntityFileSupporter(entityID);
		selectSql.append("(" + efs.entityExtraView() + ") b");

		selectSql.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		//判断关系的ID
		if(relationSql!=""){
			selectSql.append(relationSql);
		}
		String wherePrincipal="";
		try{
		 wherePrincipal = querys.get("principal").toString();
		 querys.remove("principal");
		}catch(Exception e){}
		FinanceAccessChecker field2Purview= new FinanceAccessChecker();
		String accessSQL=field2Purview.getAccessSQL(dbm,entityID,pid,"a.id");
			if (null!=accessSQL) //如果实现接口返回了新的过滤条件,则作为总过滤条件一部分.

			{   // 拼接上权限不能少
				selectSql.append(" and (" + accessSQL);
				if(!"".equals(userDeptID)){
				selectSql.append(" or (departmentid" + userDeptID+")");
				}
				selectSql.append(" )");

			}
		
			
		makeSearchCondition(querys, selectSql);
		//构造排序条件
		sql.append("select *");
		sql.append(" from (" + selectSql.toString() + ") wi");
		sql.append(" where 1=1 ");
		if(wherePrincipal!=null&&wherePrincipal.trim().length()!=0){
			sql.append(" and principal "+wherePrincipal);
		}
		if (!sortField.equals("")) {
			sql.append(orderByClause(sortField, sortOrder));
		} else {
			sql.append(" order by id");
		}
		
		Object rsReturn = null;
		try {
			log.info("工作项列表[sql]：" + sql.toString());
			Vector rsValue = dbm.executeQueryVector3(sql.toString()); //所有的工作记录

			Iterator iterator = rsValue.iterator();
			 //select 过程结束
			while (iterator.hasNext()) {
				Hashtable aRow = (Hashtable) iterator.next();
				int id = Integer.parseInt(aRow.get("ID").toString());
				List row = new ArrayList();
				for (int i = 0; i < vfields.size(); i++) {
					WorkitemFormField visbaleWI = (WorkitemFormField) vfields.get(i); // 获取视图中包含的工作项字段
					String fieldName = visbaleWI.getName().toUpperCase(); 
					if (fieldName.equals("id".toUpperCase()) || fieldName.equals("NAMEROLE")) { //id 和 NAMEROLE 字段不显示
						continue;
					}
					WorkitemFormField field = new WorkitemFormField();
					field.setDisplayName(visbaleWI.getDisplayName());
					field.setName(visbaleWI.getName());

					WorkitemField wif = (WorkitemField) visibleFields.get(visbaleWI.getName());
					WorkitemFieldType type = wif.getType(); //类型

					if (type.getDatatype() == 8 || dateFormFields.contains(visbaleWI.getName())) // 如果是日期字段
					{

						if (!aRow.get(fieldName).toString().equals(""))//如果不为空的话
						{

							String gettime = aRow.get(fieldName).toString();

							field.setValue(DateUtil.convertStringToString2(gettime));
						}
					} else {
						// 如果不是时间类型字段
						field.setValue(aRow.get(fieldName).toString());
					}
					field.setWidth(visbaleWI.getWidth());
					// 处理组件字段
					if (wif.getSystype() == 0) // 系统自定义类型
					{
						EntityUtils.setEntityListFieldValue(type, field, dbm, aRow, fieldName, entityID, field);
					}					
					row.add(field);
				}
				finalRows.add(row);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return finalRows;
	}
  
}
