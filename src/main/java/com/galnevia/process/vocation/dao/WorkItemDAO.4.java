package com.galnevia.process.vocation.dao;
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
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WorkItemDAO {

	private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());
	
	private DBManager dbm = null;

	private static String orderByClause(String column, String direction) {
		if (column == null || !column.matches("[A-Za-z_][A-Za-z0-9_$#.]*"))
			throw new IllegalArgumentException("sort column: " + column);
		String dir = direction == null ? "" : direction.trim();
		if (!(dir.equals("") || dir.equalsIgnoreCase("asc") || dir.equalsIgnoreCase("desc")))
			throw new IllegalArgumentException("sort direction: " + direction);
		return " order by " + column + " " + dir;
	}
	
	/**
	 * 获得工作项列表数据
	 * @param userid
	 * @param wiview
	 * @param sqlOrderBy
	 * @param orderBy
	 * @param fieldinfo
	 * @param searchHash 前台输入的查询参数
	 * @param extraConditions 系统默认的查询条件
	 * @return ArrayList List<WorkitemFormField> 列表项值及其他相关信息
	 * @throws Exception
	 */	
	public ArrayList getWorkViewListData(int userid,WorkitemView wiview,String sqlOrderBy,String orderBy,Hashtable fieldinfo,Hashtable searchHash,HashMap extraConditions) throws Exception{		

		ArrayList tmp_lst = new ArrayList();
		ArrayList lst = new ArrayList();
		
		int entityid = wiview.getEntityid();
		List field_lst = wiview.getFieldList();
		StringBuffer sb = new StringBuffer(); // 主SQL
		StringBuffer sd = new StringBuffer(); // 附加查询条件SQL
		
		List dateFieldList = new ArrayList(0);
		
		dateFieldList.add("opendate");
		dateFieldList.add("closedate");
		dateFieldList.add("reqstartdate");
		dateFieldList.add("reqfinishdate");
		dateFieldList.add("planstartdate");
		dateFieldList.add("planfinishdate");
		dateFieldList.add("actualstartdate");
		dateFieldList.add("actualfinishdate");
		dateFieldList.add("assigndate");			
		dateFieldList.add("createdate");
		dateFieldList.add("modifydate");
		
		StringBuffer tmp = new StringBuffer();
		tmp.append("SELECT a.ID, a.entityid, a.code,");
		tmp.append("a.NAME, a.description, ");
		tmp.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		tmp.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		
		tmp.append("(select username from org_userinfo where userid = a.owner) as owner,");
		
		tmp.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		
		tmp.append("a.assigndate, ");
		tmp.append("(select username from org_userinfo where userid = a.creator) as creator,");
		tmp.append("a.createdate,");
		tmp.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		tmp.append("a.modifydate, ");
		
		
		tmp.append("(select username from org_userinfo where userid = a.opener) as opener,");
		tmp.append("a.opendate, ");
		tmp.append("(select username from org_userinfo where userid = a.closer) as closer,");
		tmp.append("a.closedate,");
		
		tmp.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		tmp.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		tmp.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		
		
		
		tmp.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		tmp.append("a.reqstartdate, a.reqfinishdate,");
		tmp.append("a.reqworktime, a.planstartdate,");
		tmp.append("a.planfinishdate, a.planworktime,");
		tmp.append("a.completepercent, a.actualstartdate,");
		tmp.append("a.actualfinishdate, a.actualworktime,");
		
		if (String.valueOf(entityid).equals(WorkitemConfiguration.OBJTYPE_RISK)) { // 为风险单独加入probability,aftereffect,timeframework,influence
			tmp.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			tmp.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			tmp.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			tmp.append("a.influence,");	
		}
		
		
		
		VCEntityAccessChecker checker =  new VCEntityAccessChecker(this.dbm, entityid, userid);

		VCAccessJoinSQL joinsql = checker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid),"a.id");//具名权限过滤

		VCAccessJoinSQL sum_joinsql = checker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid),"a.departmentid");

		tmp.append("a.delflag,b.*");
		tmp.append(" FROM " + EntityUtils.getTableName(entityid) + " a join ");
		
		EntityFileSupporter entityFilter = new EntityFileSupporter(entityid);
		tmp.append("("+ entityFilter.entityExtraView() + ") b on a.ID = b.itemid ");
		
		tmp.append(joinsql.getSql()); 

		// 组合累加权限过滤SQL
		tmp.append(sum_joinsql.getSql());
		
		tmp.append(" WHERE a.delflag = 0 ");
		// 在当前视图的SQL的基础上添加查询条件
		this.makeSearchCondition(searchHash,tmp);
		// 构造查询语句
		sb.append("select *");
		sb.append(" from (" + tmp.toString() + ") wi");
				
		if(sqlOrderBy.equals("") || sqlOrderBy.equals("tstay") || sqlOrderBy.equals("curstay"))
		{
			if(sqlOrderBy.equals("tstay") || sqlOrderBy.equals("curstay"))
			{
			}
			else 
				sb.append(" order by id");
				
		}
		else
			sb.append(orderByClause(sqlOrderBy, orderBy));
		Vector vt=null;

		try {
			log.info("工作项列表[sql]：" + sb.toString());

			vt = dbm.executeQueryVector3(sb.toString());
			
			// 操作值域
			//#确定类型按系统类型/自定义类型#
			int id = 0;
			for (Iterator it = vt.iterator(); it.hasNext();) {
				Hashtable ht = (Hashtable) it.next();
				id = Integer.parseInt(ht.get("ID").toString());
				List lst_int = new ArrayList();
				for (int m=0;m<field_lst.size();m++) {
					WorkitemFormField formitem = (WorkitemFormField)field_lst.get(m);

					String key1 = formitem.getName().toUpperCase();
					if (key1.equals("id".toUpperCase()))
						continue;
				
				// 滞留时间列只带表头信息，值另行计算
				if (key1.equals("tstay".toUpperCase())||key1.equals("curstay".toUpperCase()))
				{
					WorkitemFormField field = new WorkitemFormField();
					field.setDisplayName(formitem.getDisplayName());
					field.setName(formitem.getName());
					field.setWidth("80");
					lst_int.add(field);
					continue;
				} 
					WorkitemFormField field = new WorkitemFormField();
					field.setDisplayName(formitem.getDisplayName());
					field.setName(formitem.getName());	
					WorkitemField wiField = (WorkitemField)fieldinfo.get(formitem.getName());
					WorkitemFieldType wt = wiField.getType();
					if(wt.getDatatype() ==8 ||dateFieldList.contains(formitem.getName()))//时间改变
					{
						if(!ht.get(key1).toString().equals(""))
							field.setValue(DateUtil.convertStringToString2(ht.get(key1).toString()));
					}
					else	
						field.setValue(ht.get(key1).toString());
				
					
					field.setWidth(formitem.getWidth());
					if(wiField.getSystype()==0)//自定义字段
						EntityUtils.setEntityListFieldValue(wt, field, dbm, ht, key1,entityid,field);
					
					lst_int.add(field);
				}
				
				setTstayAndCurStay(entityid,id,lst_int,extraConditions,true,lst,tmp_lst,sqlOrderBy,orderBy);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;

		}finally
		{
			vt = null;
		}
		return lst;		
	}
	
	/**
	 * [在关联工作项页面]获得工作项列表数据
	 * @param userid
	 * @param wiview
	 * @param sqlOrderBy
	 * @param orderBy
	 * @param fieldinfo
	 * @param extraCondition 追加到内层查询的条件SQL
	 * @param pageCondition 追加到外层查询的条件SQL
	 * @param extraConditions 系统默认的查询条件
	 * @return ArrayList List<WorkitemFormField> 列表项值及其他相关信息
	 * @throws Exception
	 */	
	public ArrayList getWorkViewListDataForRelation(int userid,WorkitemView wiview,String sqlOrderBy,String orderBy,Hashtable fieldinfo,String extraCondition,String pageCondition,HashMap extraConditions) throws Exception{		
		ArrayList lst = new ArrayList();
		
		int entityid = wiview.getEntityid();
		ArrayList tmp_lst=new ArrayList();
		List field_lst = wiview.getFieldList();
		StringBuffer sb = new StringBuffer(); // 主SQL
		StringBuffer sd = new StringBuffer(); // 附加查询条件SQL
		
		List dateFieldList = new ArrayList(0);
		
		dateFieldList.add("opendate");
		dateFieldList.add("closedate");
		dateFieldList.add("reqstartdate");
		dateFieldList.add("reqfinishdate");
		dateFieldList.add("planstartdate");
		dateFieldList.add("planfinishdate");
		dateFieldList.add("actualstartdate");
		dateFieldList.add("actualfinishdate");
		dateFieldList.add("assigndate");			
		dateFieldList.add("createdate");
		dateFieldList.add("modifydate");
		
		StringBuffer tmp = new StringBuffer();
		tmp.append("SELECT a.ID, a.entityid, a.code,");
		tmp.append("a.NAME, a.description, ");
		tmp.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		tmp.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		
		tmp.append("(select username from org_userinfo where userid = a.owner) as owner,");
		
		tmp.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		
		tmp.append("a.assigndate, ");
		tmp.append("(select username from org_userinfo where userid = a.creator) as creator,");
		tmp.append("a.createdate,");
		
		tmp.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		tmp.append("a.modifydate, ");
		
		
		tmp.append("(select username from org_userinfo where userid = a.opener) as opener,");
		tmp.append("a.opendate, ");
		
		tmp.append("(select username from org_userinfo where userid = a.closer) as closer,");
		tmp.append("a.closedate,");
		
		tmp.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		tmp.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		tmp.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		tmp.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		tmp.append("a.reqstartdate, a.reqfinishdate,");
		tmp.append("a.reqworktime, a.planstartdate,");
		tmp.append("a.planfinishdate, a.planworktime,");
		tmp.append("a.completepercent, a.actualstartdate,");
		tmp.append("a.actualfinishdate, a.actualworktime,");
		if (String.valueOf(entityid).equals(WorkitemConfiguration.OBJTYPE_RISK)) { // 为风险单独加入probability,aftereffect,timeframework,influence
			tmp.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			tmp.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			tmp.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			tmp.append("a.influence,");	
		}
		
		VCEntityAccessChecker checker =  new VCEntityAccessChecker(this.dbm, entityid, userid);
		VCAccessJoinSQL joinsql = checker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid),"a.id");//具名权限过滤
		VCAccessJoinSQL sum_joinsql = checker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid),"a.departmentid");

		tmp.append("a.delflag,b.*");
		tmp.append(" FROM " + EntityUtils.getTableName(entityid) + " a join ");
		
		EntityFileSupporter entityFilter = new EntityFileSupporter(entityid);
		tmp.append("("+ entityFilter.entityExtraView() + ") b on a.ID = b.itemid ");
		
		tmp.append(joinsql.getSql()); 
		
		// 组合累加权限过滤SQL
		tmp.append(sum_joinsql.getSql());
		
		tmp.append(" WHERE a.delflag = 0 ");
		
		// 简单对象只按权限过滤，其他对象还允许所有者和被分配人查看
		if (EntityUtils.isSimpleObject(entityid)) {
			tmp.append(" and (" + joinsql.getAclFieldName() + " >0 or " +sum_joinsql.getAclFieldName()+">0)");
		}
		else {
			tmp.append(" and (owner = '" + userid + "' or " + "assignto = '" + userid + "' or "+ joinsql.getAclFieldName() + ">0 or " +sum_joinsql.getAclFieldName()+">0)");	
		}
		tmp.append(extraCondition);
		// 构造查询语句
		sb.append("select *");
		sb.append(" from (" + tmp.toString() + ") wi");
		
		sb.append(pageCondition);
		
		if(!sqlOrderBy.equals(""))	
			sb.append(orderByClause(sqlOrderBy, orderBy));
		else
			sb.append(" order by id");
		
		
		Vector vt=null;
		try {
			log.info("工作项列表[sql]：" + sb.toString());
			
			vt = dbm.executeQueryVector3(sb.toString());
			
			// 操作值域
			//#确定类型按系统类型/自定义类型#
			int id = 0;
			for (Iterator it = vt.iterator(); it.hasNext();) {
				Hashtable ht = (Hashtable) it.next();
				id = Integer.parseInt(ht.get("ID").toString());
				List lst_int = new ArrayList();
				for (int m=0;m<field_lst.size();m++) {
					WorkitemFormField formitem = (WorkitemFormField)field_lst.get(m);
					String key1 = formitem.getName().toUpperCase();
					if (key1.equals("id".toUpperCase()))
						continue;
					
					// 滞留时间列只带表头信息，值另行计算
					if (key1.equals("tstay".toUpperCase())||key1.equals("curstay".toUpperCase()))
					{
						WorkitemFormField field = new WorkitemFormField();
						field.setDisplayName(formitem.getDisplayName());
						field.setName(formitem.getName());
						field.setWidth("80");
						
						lst_int.add(field);
						continue;
					} 
					WorkitemFormField field = new WorkitemFormField();
					field.setDisplayName(formitem.getDisplayName());
					field.setName(formitem.getName());	
					WorkitemField wiField = (WorkitemField)fieldinfo.get(formitem.getName());
					WorkitemFieldType wt = wiField.getType();
					
					if(wt.getDatatype() ==8 ||dateFieldList.contains(formitem.getName()))//时间改变
					{
						if(!ht.get(key1).toString().equals(""))
							field.setValue(DateUtil.convertStringToString2(ht.get(key1).toString()));
					}
					else	
						field.setValue(ht.get(key1).toString());
				
									
					field.setWidth(formitem.getWidth());
					if(wiField.getSystype()==0)//自定义字段
					{
						EntityUtils.setEntityListFieldValue(wt, field, dbm, ht, key1,entityid,field);
					}
					lst_int.add(field);
				}		
				
				setTstayAndCurStay(entityid,id,lst_int,extraConditions,true,lst,tmp_lst,sqlOrderBy,orderBy);
				
			}
			
			
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
			
		}finally
		{
			vt = null;
		}
		return lst;		
	}
	
	
	/** 获取工作项列表，不带滞留时间 */
	public ArrayList getWorkViewListData2(int userid,WorkitemView wiview,String sqlOrderBy,String orderBy,Hashtable fieldinfo,Hashtable searchHash,HashMap extraConditions) throws Exception{		
		ArrayList lst = new ArrayList();
		
		int entityid = wiview.getEntityid();
		List field_lst = wiview.getFieldList();
		StringBuffer sb = new StringBuffer(); // 主SQL
		StringBuffer sd = new StringBuffer(); // 附加查询条件SQL
		
		List dateFieldList = new ArrayList(0);
		
		dateFieldList.add("opendate");
		dateFieldList.add("closedate");
		dateFieldList.add("reqstartdate");
		dateFieldList.add("reqfinishdate");
		dateFieldList.add("planstartdate");
		dateFieldList.add("planfinishdate");
		dateFieldList.add("actualstartdate");
		dateFieldList.add("actualfinishdate");
		dateFieldList.add("createdate");
		dateFieldList.add("modifydate");
		
		StringBuffer tmp = new StringBuffer();
		tmp.append("SELECT a.ID, a.entityid, a.code,");
		tmp.append("a.NAME, a.description, ");
		tmp.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		tmp.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		tmp.append("(select username from org_userinfo where userid = a.owner) as owner,a.owner ownerid, ");
		tmp.append("(select username from org_userinfo where userid = a.creator) as creator,a.createdate, ");	
		tmp.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
		tmp.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		tmp.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid, ");
		
		
		// 增加责任人
		tmp.append("(select username from org_userinfo where userid = ");
		tmp.append("(select sa.userid from "+EntityUtils.getTableName(entityid)+"_access sa where exists (select oer.roleid from org_entity_role oer where sa.roleid=oer.roleid and entityid="+entityid+" and oer.principal=1 and sa.id=a.id))");
		tmp.append(") principal,"); 
		
		
		
		VCEntityAccessChecker checker =  new VCEntityAccessChecker(this.dbm, entityid, userid);

		VCAccessJoinSQL joinsql = checker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid),"a.id");//具名权限过滤

		VCAccessJoinSQL sum_joinsql = checker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid),"a.departmentid");

		tmp.append("a.delflag,b.*");
		tmp.append(" FROM " + EntityUtils.getTableName(entityid) + " a join ");
		
		EntityFileSupporter entityFilter = new EntityFileSupporter(entityid);
		tmp.append("("+ entityFilter.entityExtraView() + ") b on a.ID = b.itemid ");
		
		tmp.append(joinsql.getSql()); 

		// 组合累加权限过滤SQL
		tmp.append(sum_joinsql.getSql());
		
		tmp.append(" WHERE a.delflag = 0 ");
		// 在当前视图的SQL的基础上添加查询条件
		this.makeSearchCondition(searchHash,tmp);
		// 构造查询语句
		sb.append("select *");
		sb.append(" from (" + tmp.toString() + ") wi where 1=1");
				
		Hashtable subHt = (Hashtable)extraConditions.get("outSide4SimpObj"); //扩展子件对象处理
		if (subHt!=null)
			this.makeSearchCondition(subHt,sb);
		
		
		if(!sqlOrderBy.equals(""))
			sb.append(orderByClause(sqlOrderBy, orderBy));
		else
			sb.append(" order by id");
		Vector vt=null;
		try {
			log.info("工作项列表[sql]：" + sb.toString());
			
			vt = dbm.executeQueryVector3(sb.toString());
			
			// 操作值域
			//#确定类型按系统类型/自定义类型#
			int id = 0;
			for (Iterator it = vt.iterator(); it.hasNext();) {
				Hashtable ht = (Hashtable) it.next();
				id = Integer.parseInt(ht.get("ID").toString());
				List lst_int = new ArrayList();
				for (int m=0;m<field_lst.size();m++) {
					WorkitemFormField formitem = (WorkitemFormField)field_lst.get(m);
					
					String key1 = formitem.getName().toUpperCase();
					if (key1.equals("id".toUpperCase())||key1.equals("NAMEROLE"))
						continue;
					
					WorkitemFormField field = new WorkitemFormField();
					field.setDisplayName(formitem.getDisplayName());
					field.setName(formitem.getName());	
					WorkitemField wiField = (WorkitemField)fieldinfo.get(formitem.getName());
					WorkitemFieldType wt = wiField.getType();
					
					if(wt.getDatatype() ==8 ||dateFieldList.contains(formitem.getName()))//时间改变
					{
						if(!ht.get(key1).toString().equals(""))
							field.setValue(DateUtil.convertStringToString2(ht.get(key1).toString()));
					}
					else	
						field.setValue(ht.get(key1).toString());
				
					
					field.setWidth(formitem.getWidth());
					if(wiField.getSystype()==0)//自定义字段
					{
						EntityUtils.setEntityListFieldValue(wt, field, dbm, ht, key1,entityid,field);
					}
					lst_int.add(field);
				}				
				
				
				lst.add(lst_int);		
			}
			
			
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
			
		}finally
		{
			vt = null;
		}
		return lst;		
	}


}
