package com.galnevia.process.finance.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.system.workitem.vo.EntityRelation;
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
import java.util.regex.Pattern;

public class BudgetManagerDAO {

	private ILogger log = LoggerManager.getInstance().create(BudgetManagerDAO.class.getName());
	private DBManager dbm;
	public static final int HZQX = 80451;
	private static final Pattern SORT_COLUMN = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#.]*");

	private static String sortColumnName(String sortColumn) {
		if (!SORT_COLUMN.matcher(sortColumn).matches()) {
			throw new IllegalArgumentException("invalid sort column: " + sortColumn);
		}
		return sortColumn;
	}

	private static String sortDirection(String sortOrder) {
		if (sortOrder == null || sortOrder.trim().length() == 0) {
			return "";
		}
		String order = sortOrder.trim();
		if (!order.equalsIgnoreCase("asc") && !order.equalsIgnoreCase("desc")) {
			throw new IllegalArgumentException("invalid sort order: " + sortOrder);
		}
		return order;
	}

	public BudgetManagerDAO(DBManager dbm){
		this.dbm = dbm;		
	}
	
	private int pageTotal;
	
	private int rowTotla;
	
	/**
	 * 
	 * @param rowCount 总行数
	 * @param pageRows  每页显示的行数
	 */
	private void setPageTotal(int rowCount,int pageRows) {
		this.rowTotla = rowCount;
		if(rowCount % pageRows == 0){
			this.pageTotal = rowCount / pageRows;
		}else{
			this.pageTotal = rowCount / pageRows + 1;
		}
	}

	public int getPageTotal() {
		return pageTotal;
	}
	
	 /**
	 * 获取RowTotal
	 * @return rowTotla 
	 */
	public int getRowTotal() {
		return rowTotla;
	}
	public HashMap getSimpobjInfo(String relType,String relID,String simName,DBManager dbm)throws Exception{
		
		 HashMap hs = new HashMap();
		
		try {
			String tblSql = "select name from " + getSysTableName(dbm,Integer.parseInt(relType)) + " where id = " + Long.parseLong(relID.trim());
			String simSql = "select a.rpropname from entity_rel_entityrelation a where relationid =" + Long.parseLong(simName.trim());
		
			String simName1 = dbm.executeQueryString(tblSql);
			String propName1 = dbm.executeQueryString(simSql);
			
			if(simName1 != null && simName1.trim().length() != 0){
				hs.put("simpobjID", relID);
				hs.put("simpobjName", simName1);
				hs.put("propertyName", propName1);
			}else{
				hs.put("simpobjID", "");
				hs.put("simpobjName", "");
				hs.put("propertyName", "");
			}
			
			return hs;
			
		} catch (Exception e) {
			e.printStackTrace();
			log.equals(e);
			throw new Exception(e);
		}
	}
	/**
	 * 根据用户定义的视图配置信息，获得以String类型保存的列表数据
	 * @param view 视图
	 * @param currentPage 当前页
	 * @param pageRows 每页显示的行数
	 * @param sortColumn 排序列
	 * @param sortOrder 排序方式
	 * @param cols 字段定义
	 * @param searchCon 查询条件
	 * @param cond2 附加查询条件
	 * @param map 参数
	 */
	public ArrayList getWorkViewListData(WorkitemView view,int currentPage,int pageRows, String sortColumn,String sortOrder,Hashtable cols,Hashtable searchCon,Hashtable cond2,HashMap map)throws Exception {
		
		ArrayList list = new ArrayList();
		ArrayList slist = new ArrayList();
		
		int entityid = view.getEntityid();
		List colList = view.getFieldList();

		StringBuffer condSql = new StringBuffer();

		StringBuffer sbsql = new StringBuffer();
		
		List dataTimeList = new ArrayList(0);
		dataTimeList.add("opendate");
		dataTimeList.add("closedate");
		dataTimeList.add("reqstartdate");
		dataTimeList.add("reqfinishdate");
		dataTimeList.add("planstartdate");
		dataTimeList.add("planfinishdate");
		dataTimeList.add("actualstartdate");
		dataTimeList.add("actualfinishdate");
		dataTimeList.add("assigndate");
		dataTimeList.add("createdate");
		dataTimeList.add("modifydate");
		
		StringBuffer tmpSQL = new StringBuffer();
		tmpSQL.append("SELECT a.ID, a.entityid, a.code,");
		tmpSQL.append("a.NAME, a.description, ");
		tmpSQL.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		tmpSQL.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		tmpSQL.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner,");
		tmpSQL.append("(select username from org_userinfo o2 where o2.userid = a.assignto) as assignto,");
		tmpSQL.append("a.assigndate, ");
		tmpSQL.append("(select username from org_userinfo o3 where o3.userid = a.creator) as creator,");
		tmpSQL.append("a.createdate,");
		tmpSQL.append("(select username from org_userinfo o4 where o4.userid = a.modifyperson) as modifyperson,");
		tmpSQL.append("a.modifydate, ");
		tmpSQL.append("(select username from org_userinfo o5 where o5.userid = a.opener) as opener,");
		tmpSQL.append("a.opendate, ");
		tmpSQL.append("(select username from org_userinfo o6 where o6.userid = a.closer) as closer,");
		tmpSQL.append("a.closedate,");
		tmpSQL.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		tmpSQL.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		tmpSQL.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		tmpSQL.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		tmpSQL.append("a.reqstartdate, a.reqfinishdate,");
		tmpSQL.append("a.reqworktime, a.planstartdate,");
		tmpSQL.append("a.planfinishdate, a.planworktime,");
		tmpSQL.append("a.completepercent, a.actualstartdate,");
		tmpSQL.append("a.actualfinishdate, a.actualworktime,");
		
		if(String.valueOf(entityid).equals(WorkitemConfiguration.OBJTYPE_RISK)){
			tmpSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			tmpSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			tmpSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			tmpSQL.append("a.influence,");
		}
		
		tmpSQL.append("a.delflag,");
		
		tmpSQL.append("b.*");

		tmpSQL.append(" FROM " + getSysTableName(dbm,entityid) + " a," + getSysTableName(dbm,entityid) +"_field b");
		tmpSQL.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		
		if (map.get("loadmenudata").equals("1")) {
			
			EntityRelation relation = (EntityRelation) map.get("relation");
			String iid = (String)map.get("iid");
			
			tmpSQL.append(" and b.").append(relation.getRPropName()).append("=").append(Long.parseLong(iid.trim()));
		}
		
		//解析查询条件
		makeSearchCondition(searchCon,tmpSQL);
		
		makeSearchCondition(cond2,tmpSQL);
		condSql.append("select *");
		condSql.append(" from (" + tmpSQL.toString() + ") wi");

		StringBuffer sbsqlBack = new StringBuffer();
		sbsqlBack.append(condSql);
		
		if (!sortColumn.equals("") && !sortColumn.equals("tstay") && !sortColumn.equals("curstay")) {
			condSql.append(" order by "+ sortColumnName(sortColumn) +" " + sortDirection(sortOrder));
		} else {
			
			if(sortColumn.equals("tstay") || sortColumn.equals("curstay")){
			
			}else {
				condSql.append(" order by id");
			}
		}
		
		Vector vector = new Vector();
		WorkitemFormField firstCol = null;

		try {
			log.info("工作项列表[sql]：" + condSql.toString());
			vector = dbm.executeQueryVector4(condSql.toString(),currentPage,pageRows);
			
			for(Enumeration dataList = vector.elements();dataList.hasMoreElements();){
				Hashtable hs = (Hashtable)dataList.nextElement();
				
				int id = Integer.parseInt(hs.get("ID").toString());
				List listItem = new ArrayList();
				
				for(Enumeration colsKey = hs.keys();colsKey.hasMoreElements();){
					
					String name = colsKey.nextElement().toString();
					
					for(int i=0;i<colList.size();i++){
						WorkitemFormField obj = (WorkitemFormField)colList.get(i);
						
						if(obj.getName().equals("accessories".toUpperCase()) || obj.getName().equals("id".toUpperCase()))
							continue;
						
						if(name.equals(obj.getName().toUpperCase())) {
							WorkitemFormField record = new WorkitemFormField();
							
							record.setDisplayName(obj.getDisplayName());
							record.setName(obj.getName());

							WorkitemField wifield = (WorkitemField)cols.get(obj.getName());
							WorkitemFieldType type = wifield.getType();
							
						
							
							if (type.getDatatype() == 8||dataTimeList.contains(obj.getName())) {
								if(!hs.get(name).toString().equals(""))
								record.setValue(DateUtil.convertStringToString2(hs.get(name).toString()));
							} else {
								record.setValue(hs.get(name).toString());
							}

							record.setWidth(((WorkitemFormField)obj).getWidth());
							
							if(wifield.getSystype() == 0){
								EntityUtils.setEntityListFieldValue(type,record,dbm,hs,name,entityid,record);
							}

							listItem.add(record);
							
							continue;
						} else if(name.equals("OWNER")) {
							WorkitemFormField record = new WorkitemFormField();
							record.setDisplayName("所有者");
							record.setName("owner");
							record.setValue(hs.get(name).toString());
							record.setWidth("80");

							listItem.add(record);
							continue;
						}
					}
					
					if(name.equals("ID")){
						WorkitemFormField record = new WorkitemFormField();
						
						record.setDisplayName("记录ID");
						record.setName("id");
						record.setValue(hs.get(name).toString());
						record.setWidth("80");
						
						listItem.add(record);
					}
				}
				
				firstCol = new WorkitemFormField();
				WorkitemFormField field = new WorkitemFormField();
				
				firstCol.setDisplayName("总滞留时长");
				firstCol.setName("tstay");
				firstCol.setWidth("80");

				field.setDisplayName("当前状态滞留时长");
				field.setName("curstay");
				field.setWidth("80");

				listItem.add(firstCol);
				listItem.add(field);
				
				//设置滞留时长
				setTstayAndCurStay(entityid,id,listItem,map,false,list,slist,sortColumn,sortOrder);
				
			}
			
			StringBuffer sbTotalRow = new StringBuffer();
			sbTotalRow.append("select count(*) as rowTotal from (");
			sbTotalRow.append(sbsqlBack.toString());
			sbTotalRow.append(")");
			
			setPageTotal(dbm.executeQueryInt(sbTotalRow.toString()), pageRows);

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

	public ArrayList getWorkViewListDataForRel(WorkitemView view,int currentPage,int pageRows, String sortColumn,String sortOrder,Hashtable cols,String searchCon,String cond2)throws Exception {
		
		ArrayList list = new ArrayList();
		
		int entityid = view.getEntityid();
		List colList = view.getFieldList();

		StringBuffer condSql = new StringBuffer();

		StringBuffer sbsql = new StringBuffer();
		
		List dataTimeList = new ArrayList(0);
		dataTimeList.add("opendate");
		dataTimeList.add("closedate");
		dataTimeList.add("reqstartdate");
		dataTimeList.add("reqfinishdate");
		dataTimeList.add("planstartdate");
		dataTimeList.add("planfinishdate");
		dataTimeList.add("actualstartdate");
		dataTimeList.add("actualfinishdate");
		dataTimeList.add("assigndate");
		dataTimeList.add("createdate");
		dataTimeList.add("modifydate");
		
		StringBuffer tmpSQL = new StringBuffer();
		tmpSQL.append("SELECT a.ID, a.entityid, a.code,");
		tmpSQL.append("a.NAME, a.description, ");
		tmpSQL.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		tmpSQL.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		tmpSQL.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner,");
		tmpSQL.append("(select username from org_userinfo o2 where o2.userid = a.assignto) as assignto,");
		tmpSQL.append("a.assigndate, ");
		tmpSQL.append("(select username from org_userinfo o3 where o3.userid = a.creator) as creator,");
		tmpSQL.append("a.createdate,");
		tmpSQL.append("(select username from org_userinfo o4 where o4.userid = a.modifyperson) as modifyperson,");
		tmpSQL.append("a.modifydate, ");
		tmpSQL.append("(select username from org_userinfo o5 where o5.userid = a.opener) as opener,");
		tmpSQL.append("a.opendate, ");
		tmpSQL.append("(select username from org_userinfo o6 where o6.userid = a.closer) as closer,");
		tmpSQL.append("a.closedate,");
		tmpSQL.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		tmpSQL.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		tmpSQL.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		tmpSQL.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		tmpSQL.append("a.reqstartdate, a.reqfinishdate,");
		tmpSQL.append("a.reqworktime, a.planstartdate,");
		tmpSQL.append("a.planfinishdate, a.planworktime,");
		tmpSQL.append("a.completepercent, a.actualstartdate,");
		tmpSQL.append("a.actualfinishdate, a.actualworktime,");
		
		if(String.valueOf(entityid).equals(WorkitemConfiguration.OBJTYPE_RISK)){
			tmpSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			tmpSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			tmpSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			tmpSQL.append("a.influence,");
		}
		
		tmpSQL.append("a.delflag,");
		
		tmpSQL.append("b.*");
		tmpSQL.append(" FROM " + getSysTableName(dbm,entityid) + " a," + getSysTableName(dbm,entityid) +"_field b");
		tmpSQL.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		tmpSQL.append(searchCon);
		
		condSql.append("select *");
		condSql.append(" from (" + tmpSQL.toString() + ") wi");
		condSql.append(cond2);
		StringBuffer sbsqlBack = new StringBuffer();
		sbsqlBack.append(condSql);
		
		if (!sortColumn.equals("") ) {
			condSql.append(" order by "+ sortColumnName(sortColumn) +" " + sortDirection(sortOrder));
		} else {	
				condSql.append(" order by id");		
		}
		
		Vector vector = new Vector();

		try {
			log.info("工作项列表[sql]：" + condSql.toString());
			vector = dbm.executeQueryVector4(condSql.toString(),currentPage,pageRows);

			for(Enumeration dataList = vector.elements();dataList.hasMoreElements();){
				Hashtable hs = (Hashtable)dataList.nextElement();
				
				int id = Integer.parseInt(hs.get("ID").toString());
				List listItem = new ArrayList();
				
				for(Enumeration colsKey = hs.keys();colsKey.hasMoreElements();){
					
					String name = colsKey.nextElement().toString();
					
					for(int i=0;i<colList.size();i++){
						WorkitemFormField obj = (WorkitemFormField)colList.get(i);
						
						if(obj.getName().equals("accessories".toUpperCase()) || obj.getName().equals("id".toUpperCase()))
							continue;
						
						if(name.equals(obj.getName().toUpperCase())) {
							WorkitemFormField record = new WorkitemFormField();
								
								record.setDisplayName(obj.getDisplayName());
								record.setName(obj.getName());

								WorkitemField wifield = (WorkitemField)cols.get(obj.getName());
								WorkitemFieldType type = wifield.getType();
								
							
								
								if (type.getDatatype() == 8||dataTimeList.contains(obj.getName())) {
									if(!hs.get(name).toString().equals(""))
									record.setValue(DateUtil.convertStringToString2(hs.get(name).toString()));
								} else {
									record.setValue(hs.get(name).toString());
								}

								record.setWidth(((WorkitemFormField)obj).getWidth());
								
								if(wifield.getSystype() == 0){
									EntityUtils.setEntityListFieldValue(type,record,dbm,hs,name,entityid,record);
								}

								listItem.add(record);
								
								continue;
							} else if(name.equals("OWNER")) {
								WorkitemFormField record = new WorkitemFormField();
								record.setDisplayName("所有者");
								record.setName("owner");
								record.setValue(hs.get(name).toString());
								record.setWidth("80");

								listItem.add(record);
								continue;
							}
						}
						
					if(name.equals("ID")){
						WorkitemFormField record = new WorkitemFormField();
						
						record.setDisplayName("记录ID");
						record.setName("id");
						record.setValue(hs.get(name).toString());
						record.setWidth("80");
						
						listItem.add(record);
					}
				}
				
				list.add(listItem);
				
			}
			
			StringBuffer sbTotalRow = new StringBuffer();
			sbTotalRow.append("select count(*) as rowTotal from (");
			sbTotalRow.append(sbsqlBack.toString());
			sbTotalRow.append(")");
			
			setPageTotal(dbm.executeQueryInt(sbTotalRow.toString()), pageRows);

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
	
	public Vector getSimpobjRoleAccess(DBManager dbm,int typeid,int simid,String userid,String userName) throws Exception{
    	
    	Vector result = new Vector();
    	
    	String sql = "select s1.roleid,s1.userid,(select ou.username from org_userinfo ou  where ou.userid=s1.userid and ou.delflag=0)username from "
    		+ getSysTableName(dbm,typeid)
    		+"_access s1 where id = "
    		+ simid;
    	
    	try {
    		
    		result = dbm.executeQueryVector3(sql);
    	    if(result==null || result.size()==0){
    	    	result = new Vector();
    	    	Hashtable h = new Hashtable();
    			String pid = getRoleP(dbm,typeid);
    			h.put("ROLEID",pid==null?"0":pid);
    	    	h.put("USERID", userid);
    	    	h.put("USERNAME", userName);
    	    	result.add(h);
    	    }
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		
		return result;
	}
	
	public String getRoleP(DBManager dbm,int objType) throws Exception{
		
		String sql = "select roleid from org_role where principal = 1 and roletypeid = "+objType;
		
		String roleId = null;
		
		try {
			roleId = dbm.executeQueryString(sql);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		return roleId;
	}
	
	public Vector getRoleList(DBManager dbm,String type,int parentId) throws Exception {
		Vector roleListV = new Vector();
		String sql = "select a.roleid,a.rolename from org_role a where a.roletypeid=7 and a.namedrole=0 and a.delflag=0 and exists(select b.componentid from org_roleaccess b,org_functioncomponent c where b.roleid=a.roleid and b.accesslevel>0 and c.componentid=b.componentid and c.sequencekey like '703%')";
		try
        {
			roleListV = dbm.executeQueryVector3(sql);
			if(roleListV==null){
				roleListV=new Vector();
			}
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            throw new Exception(exception);
        }
        return roleListV;
	}
	
}
