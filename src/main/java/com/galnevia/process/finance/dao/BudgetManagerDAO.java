/*
 * Builds and runs SQL for configurable work-item entities, mainly budget and fee detail records,
 * through the DBManager given to the constructor. It covers listing, reading, creating, updating
 * and deleting items, and also handles their remark history, state changes, attachments,
 * role-access rows and saved views. List methods turn each result row into a list of
 * WorkitemFormField cells. A row arrives as a Hashtable keyed by upper-case column names. Some
 * list methods also work out how long the item has stayed in its states from its
 * workitem_<id>_stat history, then filter or re-sort rows by that time. Most write methods collect
 * their statements and run them in one executeBatch call, then write any rich-text values. Paged
 * methods store page and row totals in instance fields for getPageTotal and getRowTotal, and a
 * final group reads cost types, accounts, dated fee rates and per-record access levels.
 */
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
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.utils.EntityRelationMappingUtil;
import com.galnevia.business.utils.MsgBoardGenerator;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ViewFilterUtil;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.document.attachments.vo.PageFileInfoVO;
import com.galnevia.process.entity.code.CodeUtils;
import com.galnevia.process.finance.bean.FinanceAccessChecker;
import com.galnevia.process.finance.vo.BudgetVO;
import com.galnevia.process.finance.vo.RateVO;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.process.mywork.vo.WorkItemRemarkVO;
import com.galnevia.process.mywork.vo.WorkItemStatUserVO;
import com.galnevia.process.org.dao.UserDAO;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.indicator.vo.ResAndCostVO;
import com.galnevia.process.system.workflow.vo.VariVO;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.web.action.UserInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import org.apache.struts.upload.FormFile;

/**
 * 预算管理数据访问
 */
/**
 * <p>
 * Title: 预算管理DAO
 * </p>
 * <p>
 * Description: 预算管理的一些操作
 * </p>
 */
/**
 * 工作项表单数据库操作类
 * 
 * 
 */
/**
 * Finance budget data access methods that look up costs, fees, rates and
 * access levels.
 */

public class BudgetManagerDAO {

	private ILogger log = LoggerManager.getInstance().create(BudgetManagerDAO.class.getName());
	/**
	 * Connection wrapper set once by the constructor; every method that takes no DBManager
	 * argument queries through this one.
	 */
	private DBManager dbm;
	/**
	 * Public constant equal to the component id that isWorkItemMgr and the access lookups compare
	 * org_roleaccess.componentid against.
	 */
	public static final int HZQX = 80451;
	/**
	 * Matches one identifier: a letter or underscore, then letters, digits, _, $, # or dots, such
	 * as a.createdate. Spaces, commas, quotes and brackets make the match fail.
	 */
	private static final Pattern SORT_COLUMN = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#.]*");

	/**
	 * Returns the column unchanged only when the whole text matches SORT_COLUMN, and throws
	 * IllegalArgumentException otherwise, so text like "id desc" never reaches an ORDER BY clause.
	 * A null argument throws NullPointerException from the matcher.
	 */
	private static String sortColumnName(String sortColumn) {
		if (!SORT_COLUMN.matcher(sortColumn).matches()) {
			throw new IllegalArgumentException("invalid sort column: " + sortColumn);
		}
		return sortColumn;
	}

	/**
	 * Null or blank input gives an empty string, so the ORDER BY has no direction and the database
	 * default (ascending) applies. Otherwise the trimmed text must be asc or desc in any case,
	 * e.g. " DESC " returns "DESC", and any other word throws IllegalArgumentException.
	 */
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

	/**
	 * Every method that takes no DBManager argument uses the manager passed here; the instance
	 * also keeps the paging totals of its latest paged call.
	 */
	public BudgetManagerDAO(DBManager dbm){
		this.dbm = dbm;		
	}
	
	/**
	 * Page count from the latest paged call on this instance (getWorkViewListData with paging,
	 * getWorkViewListDataForRel, the paged getWorkViewListData2 and getWorkItemFile), so read it
	 * right after that call.
	 */
	private int pageTotal;
	
	/**
	 * Row count behind pageTotal, returned by getRowTotal.
	 */
	private int rowTotla;
	
	/**
	 * 
	 * @param rowCount 总行数
	 * @param pageRows  每页显示的行数
	 */
	private void setPageTotal(int rowCount,int pageRows) {
		// Stores the row count and computes pages by ceiling division: 25 rows at 10 per page
		// gives 25/10 + 1 = 3, and 30 rows gives exactly 3. A pageRows of 0 throws
		// ArithmeticException from the modulo.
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
	/**
	 * Reads the name of record relID from the system table of entity type relType and the relation
	 * property name of relation simName, and returns them under simpobjID, simpobjName and
	 * propertyName. relType, relID and simName must be numeric text; a parse failure or query
	 * error is printed, logged and rethrown wrapped in a new Exception.
	 */
	public HashMap getSimpobjInfo(String relType,String relID,String simName,DBManager dbm)throws Exception{
		
		 HashMap hs = new HashMap();
		
		try {
			String tblSql = "select name from " + getSysTableName(dbm,Integer.parseInt(relType)) + " where id = " + Long.parseLong(relID.trim());
			String simSql = "select a.rpropname from entity_rel_entityrelation a where relationid =" + Long.parseLong(simName.trim());
		
			String simName1 = dbm.executeQueryString(tblSql);
			String propName1 = dbm.executeQueryString(simSql);
			
			// A record without a name still yields all three keys, each set to an empty string, so
			// callers can read them without null checks.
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
			log.error(e.getMessage());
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
		
		// list receives the finished rows for this page and slist the stay value of each row at
		// the same index; both are filled only through setTstayAndCurStay, which keeps them in
		// step.
		ArrayList list = new ArrayList();
		ArrayList slist = new ArrayList();
		
		int entityid = view.getEntityid();
		List colList = view.getFieldList();

		StringBuffer condSql = new StringBuffer();

		StringBuffer sbsql = new StringBuffer();
		
		// Fixed date columns that are reformatted with DateUtil.convertStringToString2 even when
		// their configured data type is not 8.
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
		
		// The inner query joins the item table a to its custom-field table b. Scalar subqueries
		// replace ids with display names, so owner, assignto, creator and similar columns carry
		// user names rather than ids in the result.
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
		// pri 0 and 1 map to the high and medium labels; decode sends every other value, null
		// included, to the low label.
		tmpSQL.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		tmpSQL.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		tmpSQL.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		tmpSQL.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		tmpSQL.append("a.reqstartdate, a.reqfinishdate,");
		tmpSQL.append("a.reqworktime, a.planstartdate,");
		tmpSQL.append("a.planfinishdate, a.planworktime,");
		tmpSQL.append("a.completepercent, a.actualstartdate,");
		tmpSQL.append("a.actualfinishdate, a.actualworktime,");
		
		// Risk entities get four more columns, three of them turned into dictionary names through
		// their own parameter type.
		if(String.valueOf(entityid).equals(WorkitemConfiguration.OBJTYPE_RISK)){
			tmpSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			tmpSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			tmpSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			tmpSQL.append("a.influence,");
		}
		
		tmpSQL.append("a.delflag,");
		
		tmpSQL.append("b.*");

		// Both names come from the entity configuration, and the custom-field table is always the
		// system table name plus _field.
		tmpSQL.append(" FROM " + getSysTableName(dbm,entityid) + " a," + getSysTableName(dbm,entityid) +"_field b");
		tmpSQL.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		
		// map must hold a non-null loadmenudata entry. When that entry is "1", only items are kept
		// whose relation property column in b equals iid, and iid must parse as a long.
		if (map.get("loadmenudata").equals("1")) {
			
			EntityRelation relation = (EntityRelation) map.get("relation");
			String iid = (String)map.get("iid");
			
			tmpSQL.append(" and b.").append(relation.getRPropName()).append("=").append(Long.parseLong(iid.trim()));
		}
		
		//解析查询条件
		makeSearchCondition(searchCon,tmpSQL);
		
		// Both condition tables are appended inside the inner query, so their keys must name
		// columns of a or b, not aliases of the outer select.
		makeSearchCondition(cond2,tmpSQL);
		// Wrapping the join as wi lets ORDER BY use output column names and gives the count query
		// one source.
		condSql.append("select *");
		condSql.append(" from (" + tmpSQL.toString() + ") wi");

		// Copy of the query taken before ORDER BY is added; it is reused for the row count.
		StringBuffer sbsqlBack = new StringBuffer();
		sbsqlBack.append(condSql);
		
		// Stay columns are computed in Java, not stored, so they get no ORDER BY. Their order
		// comes from sortListByStay and covers only the rows of the fetched page. Any other
		// non-empty column is checked by sortColumnName and sortDirection, and an empty column
		// sorts by id.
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
			// executeQueryVector4 receives currentPage and pageRows for paging and returns one
			// Hashtable per row, keyed by upper-case column names.
			vector = dbm.executeQueryVector4(condSql.toString(),currentPage,pageRows);
			
			for(Enumeration dataList = vector.elements();dataList.hasMoreElements();){
				Hashtable hs = (Hashtable)dataList.nextElement();
				
				// Each row must carry a numeric ID, which keys the stay-time lookup below; a
				// missing or non-numeric ID throws.
				int id = Integer.parseInt(hs.get("ID").toString());
				List listItem = new ArrayList();
				
				// Cells are built in Hashtable key order, which is unspecified, and not in the
				// view's column order.
				for(Enumeration colsKey = hs.keys();colsKey.hasMoreElements();){
					
					String name = colsKey.nextElement().toString();
					
					for(int i=0;i<colList.size();i++){
						WorkitemFormField obj = (WorkitemFormField)colList.get(i);
						
						// Attachment and id view columns are passed over here; the id cell is
						// added separately below with a fixed label.
						if(obj.getName().equals("accessories".toUpperCase()) || obj.getName().equals("id".toUpperCase()))
							continue;
						
						if(name.equals(obj.getName().toUpperCase())) {
							WorkitemFormField record = new WorkitemFormField();
							
							record.setDisplayName(obj.getDisplayName());
							record.setName(obj.getName());

							// cols must contain a WorkitemField for every view column name; a
							// missing entry throws NullPointerException on getType.
							WorkitemField wifield = (WorkitemField)cols.get(obj.getName());
							WorkitemFieldType type = wifield.getType();
							
						
							
							// Values of data type 8 and of the fixed date columns are reformatted.
							// An empty date is given no value at all.
							if (type.getDatatype() == 8||dataTimeList.contains(obj.getName())) {
								if(!hs.get(name).toString().equals(""))
								record.setValue(DateUtil.convertStringToString2(hs.get(name).toString()));
							} else {
								record.setValue(hs.get(name).toString());
							}

							record.setWidth(obj.getWidth());
							
							// Systype 0 marks a custom field, and such a field is passed to
							// EntityUtils.setEntityListFieldValue together with the raw row.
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
					
					// The ID cell is added to each row whatever the view holds, so consumers of
					// the list can always find the record id.
					if(name.equals("ID")){
						WorkitemFormField record = new WorkitemFormField();
						
						record.setDisplayName("记录ID");
						record.setName("id");
						record.setValue(hs.get(name).toString());
						record.setWidth("80");
						
						listItem.add(record);
					}
				}
				
				// Two stay cells are appended to each row. setTstayAndCurStay fills them with
				// isAll false, so they hold raw millisecond counts rather than day/hour text. The
				// timeStay entry of map can also drop the row.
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
			
			// Totals are taken from the unsorted SQL query and do not pass through the stay
			// filter.
			StringBuffer sbTotalRow = new StringBuffer();
			sbTotalRow.append("select count(*) as rowTotal from (");
			sbTotalRow.append(sbsqlBack.toString());
			sbTotalRow.append(")");
			
			// Updates pageTotal and rowTotla for getPageTotal and getRowTotal.
			setPageTotal(dbm.executeQueryInt(sbTotalRow.toString()), pageRows);

			return list;

		} catch (SQLException e) {
			// Errors are printed, logged as fatal and rethrown unchanged.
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
	 * Same row building as the paged getWorkViewListData, but the filters arrive as raw SQL text
	 * and no stay cells are added, so rows keep the query's order.
	 */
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
		// searchCon is raw SQL added inside the inner query right after the join condition, so it
		// must start with a connective such as " and ", or be empty.
		tmpSQL.append(searchCon);
		
		condSql.append("select *");
		condSql.append(" from (" + tmpSQL.toString() + ") wi");
		// cond2 is appended after the wi alias, so it must bring its own WHERE clause or be empty,
		// and it may refer to output column names.
		condSql.append(cond2);
		StringBuffer sbsqlBack = new StringBuffer();
		sbsqlBack.append(condSql);
		
		// Here tstay and curstay are not special; like any other column they go through
		// sortColumnName.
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

								record.setWidth(obj.getWidth());
								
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
				
				// Each row is added straight to the result; this variant has no stay filtering and
				// no re-sorting.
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
	
	/**
	 * Returns the role/user rows of the entity's _access table for record simid, each a Hashtable
	 * with ROLEID, USERID and USERNAME; errors are printed and rethrown wrapped.
	 */
	public Vector getSimpobjRoleAccess(DBManager dbm,int typeid,int simid,String userid,String userName) throws Exception{
    	
    	Vector result = new Vector();
    	
    	String sql = "select s1.roleid,s1.userid,(select ou.username from org_userinfo ou  where ou.userid=s1.userid and ou.delflag=0)username from "
    		+ getSysTableName(dbm,typeid)
    		+"_access s1 where id = "
    		+ simid;
    	
    	try {
    		
    		result = dbm.executeQueryVector3(sql);
    	    // When no rows are stored, one default row is built from the principal role of the
    	    // entity type, or "0" when getRoleP returns null, plus the given user id and name. The
    	    // caller therefore always gets at least one entry.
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
	
	/**
	 * Returns the roleid of the role flagged principal for role type objType; getSimpobjRoleAccess
	 * treats a null result as having no principal role.
	 */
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
	
	/**
	 * Lists roles of role type 7 that are unnamed, not deleted and give a positive access level on
	 * at least one function component whose sequence key starts with 703. A null result is
	 * replaced by an empty Vector.
	 */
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
		// value collects finished rows in stay order and stayComparaValue the matching stay
		// numbers at the same indexes. Unlike the paged overload, this one walks the view's field
		// list, so cells follow the view's column order, and it fetches every matching row.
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
		
		// Each searchParams entry becomes an " and key value" fragment inside the inner query.
		this.makeSearchCondition(searchParams, mainSql);
		
		sql.append("select *");
		sql.append(" from (" + mainSql.toString() + ") wi");
		// With an empty sort type rows come back ordered by id; any other column is checked before
		// it goes into ORDER BY.
		if(sortType.equals("") || sortType.equals("tstay") || sortType.equals("curstay")){
			if(sortType.equals("tstay") || sortType.equals("curstay")){
				// 停留时间的排序不在SQL中进行
			}else{
				sql.append(" order by id");
			}
		}else{
			sql.append(" order by " + sortColumnName(sortType) + " " + sortDirection(sortdirect));
		}
		
		Vector v = null;
		try {
			log.info("工作项列表[sql]："+sql.toString());
			
			// executeQueryVector3 returns the whole result set; this variant does no paging.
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
					// Attachments and id are not shown. tstay and curstay become cells that hold
					// only a name and a width, and setStays fills their values later.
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
				
				// isAll is true, so stays are written as day/hour text. The row reaches value only
				// if it passes the timeStay filter in stayParams, and its position follows
				// sortType and sortdirect.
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
		// Unpaged relation listing: relationSql narrows the inner join, searchParam follows the wi
		// alias, and rows keep the query's order without stay cells.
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
		// The sort column and direction are appended as given, so they must already form a valid
		// ORDER BY term.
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
				// Parsing ID makes a row without a numeric ID throw before any cell is built.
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

	/**
	 * Lists budget detail rows with cost columns turned into names. An optional entity relation,
	 * the finance access predicate and the search parameters narrow the rows, and each row comes
	 * back as a list of display cells. searchParams is changed: its principal entry is removed.
	 */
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
		// Compared with the other list methods, this date list adds occurdate and leaves out
		// assigndate, matching the columns this query selects.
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
		
		// params must supply objectID as integer text, because it is parsed on every call.
		// relationID, mainEntityInstanseID and isMainEntity are read only when a relation is
		// requested.
		String relationID = (String)params.get("relationID");
		String mainInstanceID = (String)params.get("mainEntityInstanseID");
		String relationInstanceID = "";
		int relationInstanceID_value=Integer.parseInt(params.get("objectID").toString());
		if(relationID != null && !relationID.trim().equals("")){
			
			Vector vec = EntityRelationMappingUtil.getRelationInfo(dbm,relationID);
			if(vec != null && vec.size() != 0){
				// Relation type "1" keeps detail rows whose relation property column equals the
				// main instance id. Other types get their condition text from
				// EntityRelationMappingUtil.
				if("1".equals(((Hashtable)vec.get(0)).get("relationType".toUpperCase()).toString())){
					UserDAO userDAO = new UserDAO(dbm);
					String relPropertyName = userDAO.getRalationPropertyName(relationID,dbm);
					// A probe select on budgetdetails_field fails when the property column does
					// not exist, and that failure is rethrown as a message asking to check that
					// the entity's new properties were republished.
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
		
		// Resource type, cost subject and stage ids are replaced by their names. costtype codes 1,
		// 2, 4 and 8 become the labour, material, general expense and equipment labels, and any
		// other code becomes an empty string.
		mainSql.append("  (SELECT name FROM CFG_RESOURCETYPE cr where a.resourcestype=cr.resourcetypeid) as resourcestype, ");
        mainSql.append("  (SELECT name FROM  cfg_financeaccountpara cf where cf.financetypeid=a.costsubject ) as costsubject, ");
        mainSql.append("  (SELECT PHASENAME  FROM PJ_PHASE pjph WHERE pjph.phaseid = a.stageid AND pjph.PHASEORSTEP =0 AND pjph.DELFLAG =0  ) as stageid, ");
        mainSql.append("(case a.costtype when '1' then '人力成本'  when '2' then '材料成本' when '4' then '一般费用' when '8' then '设备费用'  else ''  end  ) as costtype  ,"); 

        mainSql.append("a.delflag,a.money,a.price,a.count,a.occurdate,");
        // principal is the user name on the record's access row for the principal role of role
        // type 7, read through nested scalar subqueries.
        mainSql.append("(select username from org_userinfo o1 where o1.userid=(select ba.userid from budgetdetails_access ba where ba.id=a.id and ba.roleid=(select roleid from org_role where roletypeid=7 and principal=1)))principal,");
		mainSql.append("b.*");
		mainSql.append(" FROM "+getSysTableName(dbm, entityid) + " a,");
		// The b side is the view text that EntityFileSupporter supplies for this entity instead of
		// the plain _field table, and it must expose itemid.
		EntityFileSupporter entityFileSupporter = new EntityFileSupporter(entityid);
		mainSql.append("(" + entityFileSupporter.entityExtraView() + ") b");
		mainSql.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		// Relation condition text already starts with " and ", so it is appended directly after
		// the join condition.
		if(relationInstanceID != ""){
			mainSql.append(relationInstanceID);
		}
		
		// principal is an alias computed in the inner select, so it can only be filtered in the
		// outer query; it is taken out of searchParams before those entries are turned into inner
		// conditions. A missing key is swallowed and leaves the filter empty.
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
		// "where 1=1" lets the principal filter follow with a plain " and ". principal must carry
		// its operator and value, e.g. "= 'x'".
		sql.append(" from (" + mainSql.toString() + ") wi where 1=1");
		if(principal != null && principal.trim().length() != 0)
			sql.append(" and principal "+principal);
		if(sortType.equals("")){
			sql.append(" order by id");
		}else{
			sql.append(" order by " + sortColumnName(sortType) + " " + sortDirection(sortdirect));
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
					// id and NAMEROLE cells are left out of each row; unlike the other list
					// methods, attachment columns are kept.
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

	/**
	 * 分页获取工作项列表数据：按上面的方法取全部数据（附加条件并入查询条件），再取第pageNo页并计算页数
	 */
	public ArrayList getWorkViewListData2(WorkitemView view, int pageNo, int pageSize, String sortType, String sortdirect,
			Hashtable fieldTypes, Hashtable searchParams, Hashtable extraSearch, HashMap params, int accessLevel,
			String depreadSql, HashMap treeParams) throws Exception {
		// The copy keeps the caller's table unchanged by the merge and by the principal removal
		// inside the call; extraSearch overwrites any key the two tables share.
		Hashtable search = new Hashtable(searchParams);
		if (extraSearch != null) {
			search.putAll(extraSearch);
		}
		// All matching rows are fetched, and the page is cut out in memory with totals from the
		// full size. Example: 23 rows with pageSize 10 and pageNo 3 give from = 20 and a 3-row
		// page. A pageNo of 0 or less clamps to the first page, and a page past the end returns an
		// empty list.
		ArrayList all = getWorkViewListData2(view, sortType, sortdirect, fieldTypes, search, params, accessLevel, depreadSql);
		setPageTotal(all.size(), pageSize);
		int from = Math.min(all.size(), Math.max(0, (pageNo - 1) * pageSize));
		// Copying the slice means the page does not stay a view of the full list.
		return new ArrayList(all.subList(from, Math.min(all.size(), from + pageSize)));
	}

	/**
	 * Relation listing with a reduced column set. sql_logic goes inside the inner query, sql_where
	 * after the wi alias, and orderbyfield and direction are appended as given; rows keep the
	 * query's order.
	 */
	public ArrayList getWorkViewListData2ForRelation(WorkitemView wv,
			String orderbyfield, String direction, Hashtable typeHash,
			String sql_logic, String sql_where) throws Exception {
		ArrayList alist = new ArrayList();
		try {
			int entityid = wv.getEntityid();
			List list = wv.getFieldList();
			StringBuffer sql = new StringBuffer();
			StringBuffer sql_temp = new StringBuffer();

			List stat_extfields = new ArrayList(0);
			stat_extfields.add("opendate");
			stat_extfields.add("closedate");
			stat_extfields.add("reqstartdate");
			stat_extfields.add("reqfinishdate");
			stat_extfields.add("planstartdate");
			stat_extfields.add("planfinishdate");
			stat_extfields.add("actualstartdate");
			stat_extfields.add("actualfinishdate");
			stat_extfields.add("createdate");
			stat_extfields.add("modifydate");

			StringBuffer sql_string = new StringBuffer();
			sql_string.append("SELECT a.ID, a.entityid, a.code,");
			sql_string.append("a.NAME, a.description, " + "(SELECT classname ");
			sql_string
			.append("from workprocess wp where "
					+ "wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			sql_string
			.append("(select statname from workprocess_stat ws"
					+ " where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			sql_string.append("(select username from org_userinfo o1 where "
					+ "o1.userid = a.owner) as owner, ");
			sql_string.append("(select username from org_userinfo o2 where "
					+ "o2.userid = a.creator) as creator,a.createdate, ");
			sql_string.append("(select username from org_userinfo o3 where "
					+ "o3.userid = a.modifyperson) as modifyperson,a.modifydate, ");
			sql_string
			.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,"
					+ "(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid, ");
			sql_string.append("a.delflag,b.*");
			sql_string.append(" FROM " + getSysTableName(dbm, entityid) + " a"
					+ "," + getSysTableName(dbm, entityid) + "_field b");
			sql_string
			.append(" WHERE delflag = 0 AND a.ID = b.itemid");
			sql_string.append(sql_logic);
			sql.append("select *");
			sql.append(" from (" + sql_string.toString() + ") wi");
			sql.append(sql_where);
			if (!orderbyfield.equals("")) {
				sql.append(" order by " + orderbyfield + " " + direction);
			} else
				sql.append(" order by id");
			Vector vv = null;
			try {
				log.info("工作项列表[sql]：" + sql.toString());
				vv = dbm.executeQueryVector3(sql.toString());
				Iterator it_vv = vv.iterator();
				while (it_vv.hasNext()) {
					Hashtable itemhash = (Hashtable) it_vv.next();

					// A row without a numeric ID throws here, before its cells are built.
					int item_id = Integer.parseInt(itemhash.get(
						"ID".toUpperCase()).toString());
					List item_values = new ArrayList();
					for (int i = 0; i < list.size(); i++) {
						WorkitemFormField field = (WorkitemFormField) list
						.get(i);
						String fieldname = field.getName().toUpperCase();
						// Attachment, id and NAMEROLE cells are left out.
						if (!(fieldname.equals("accessories".toUpperCase())
								|| fieldname.equals("id".toUpperCase()) || fieldname
								.equals("NAMEROLE"))) {
							WorkitemFormField field_temp = new WorkitemFormField();
							field_temp.setDisplayName(field.getDisplayName());
							field_temp.setName(field.getName());
							WorkitemField wf = (WorkitemField) typeHash
							.get(field.getName());
							WorkitemFieldType fieldtype = wf.getType();
							if (fieldtype.getDatatype() == 8
									|| stat_extfields.contains(field.getName())) {
								if (!itemhash.get(fieldname).toString()
										.equals("")) {
									field_temp
									.setValue(DateUtil
											.convertStringToString2(itemhash
													.get(
														field.getName()
														.toUpperCase())
													.toString()));
								}
							} else
								field_temp
								.setValue(itemhash.get(fieldname)
										.toString());
							field_temp.setWidth(field.getWidth());
							if (wf.getSystype() == 0)
								EntityUtils.setEntityListFieldValue(fieldtype,
									field_temp, dbm, itemhash, fieldname,
									entityid, field_temp);

							item_values.add(field_temp);
						}
					}
					alist.add(item_values);
				}
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				log.fatal(sqle.getMessage());
				throw sqle;
			} catch (Exception e) {
				e.printStackTrace();
				log.fatal(e.getMessage());
				throw e;
			}

		} catch (Exception ex) {
			throw ex;
		}
		return alist;
	}

	/**
	 * For every entry appends " and " + key + value, so each value must carry its own operator,
	 * e.g. key objstat with value "=3" gives " and objstat=3". The order of a Hashtable is
	 * unspecified, which does not matter because all parts are ANDed. A null table throws, and the
	 * error is rethrown.
	 */
	private void makeSearchCondition(Hashtable searchHash, StringBuffer sql)
	throws Exception {
		try {
			Enumeration emu = searchHash.keys();
			while (emu.hasMoreElements()) {
				String key = emu.nextElement().toString();
				sql.append(" and " + key + searchHash.get(key).toString());
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Fills every field of every section for one item. Each field's value is reset to "" and its
	 * hidden value to "0", the item row is queried once per section, and each column whose
	 * upper-case name matches a field goes to EntityUtils.setEntityFieldValue. The stay cells are
	 * then set as raw milliseconds.
	 */
	public WorkitemForm getWorkItemData(int entityid, int itemid, WorkitemForm form,Hashtable hfield)
	throws Exception {
		ArrayList retList = new ArrayList();
		try {
			List sectionlist = form.getSections();
			for (int k = 0; k < sectionlist.size(); k++) {
				WorkitemFormSection section = (WorkitemFormSection) sectionlist
				.get(k);
				List list = section.getFieldList();
				for (int i = 0; i < list.size(); i++) {
					WorkitemFormField field = (WorkitemFormField) list.get(i);
					field.setValue("");
					field.setHidvalue("0");
				}
				// Fields whose stored ids have a matching <name>_name column in the query below;
				// EntityUtils.setEntityFieldValue receives this list.
				ArrayList names = new ArrayList(0);
				names.add("owner");
				names.add("assignto");
				names.add("closer");
				names.add("opener");
				names.add("projectid");
				names.add("departmentid");
				names.add("phaseid");
				
				//设置日期类型的字段
				//opendate,CloseDate,ReqStartDate,ReqFinishDate,PlanStartDate,PlanFinishDate,ActualStartDate,ActualFinishDate,assignDate,CREATEDATE,MODIFYDATE
				List stat_timefields = new ArrayList(0);
				stat_timefields.add("opendate");
				stat_timefields.add("closedate");
				stat_timefields.add("reqstartdate");
				stat_timefields.add("reqfinishdate");
				stat_timefields.add("planstartdate");
				stat_timefields.add("planfinishdate");
				stat_timefields.add("actualstartdate");
				stat_timefields.add("actualfinishdate");
				stat_timefields.add("assigndate");
				stat_timefields.add("createdate");
				stat_timefields.add("modifydate");
				
				StringBuffer sql = new StringBuffer();
				sql.append("SELECT a.ID, a.entityid, a.code,");
				sql.append("a.NAME, a.description, ");
				sql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
				sql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
				
				//工作项默认列表字段
				sql.append("a.owner,");
				sql.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,");
				
				sql.append("a.assignto,");
				sql.append("(select username from org_userinfo o2 where o2.userid = a.assignto) as assignto_name,");
				
				sql.append("a.assigndate, ");
				sql.append("(select username from org_userinfo o3 where o3.userid = a.creator) as creator,");
				
				sql.append("a.createdate,");
				sql.append("(select username from org_userinfo o4 where o4.userid = a.modifyperson) as modifyperson,");
				
				sql.append("a.modifydate, ");
				sql.append("a.opener,");
				sql.append("(select username from org_userinfo o5 where o5.userid = a.opener) as opener_name,");
				
				sql.append("a.opendate, ");
				sql.append("a.closer,");
				sql.append("(select username from org_userinfo o6 where o6.userid = a.closer) as closer_name,");
				
				sql.append("a.closedate,");
				
				// Coded columns are selected twice, once raw and once as <name>_name, so a form
				// field can hold both the id and its display text.
				sql.append("a.pri,");
				sql.append("decode(a.pri,0,'高',1,'中','低') as pri_name,");
				
				sql.append("a.projectid,");
				sql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
				
				sql.append("a.departmentid,");
				sql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");
				
				sql.append("a.phaseid,");
				sql.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid_name,");
				
				sql.append("a.reqstartdate, a.reqfinishdate,");
				sql.append("a.reqworktime, a.planstartdate,");
				sql.append("a.planfinishdate, a.planworktime,");
				sql.append("a.completepercent, a.actualstartdate,");
				sql.append("a.actualfinishdate, a.actualworktime,");
				
				//如果是risk还要添加四个字段
				if ((String.valueOf(entityid)).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
					sql.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
				}
				sql.append("a.delflag,b.*");
				
				sql.append(" FROM "
						+ getSysTableName(dbm, entityid)
						+ " a"
						+ ","
						+ getSysTableName(dbm, entityid)
						+ "_field b");
				sql
				.append(" WHERE delflag = 0 and a.id = '"+itemid+"' AND a.ID = b.itemid");
				log.info("工作项信息[sql]：" + sql.toString());
				Vector vv = dbm.executeQueryVector3(sql.toString());
				for (int v = 0; v < vv.size(); v++) {
					Hashtable hash = (Hashtable) vv.get(v);
					Enumeration emu = hash.keys();
					while (emu.hasMoreElements()) {
						String key = emu.nextElement().toString();
						for (int i = 0; i < list.size(); i++) {
							WorkitemFormField field = (WorkitemFormField) list
							.get(i);
							if (!field.getName().equals("accessories")) {
								// remark is not a selected column; its value is the joined remark
								// history from getWorkItemRemark.
								if (field.getName().equals("remark")) {
									String value=getWorkItemRemark(entityid, itemid);
									field.setValue(value);
								} else {
									if (key.equals(field.getName().toUpperCase())) {
										WorkitemField wf = (WorkitemField) hfield
										.get(field.getName());
										WorkitemFieldType fieldtype = wf.getType();

										EntityUtils.setEntityFieldValue(
											stat_timefields, entityid, field,
											names, fieldtype, hash, key,dbm);
									}
								}
							}
						}
					}
				}
				//设置累计停留时间和当前停留时间
				setTstayAndCurStay(entityid, itemid, list,null,false,null,null,null,null);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			log.fatal(sqle.getMessage());
			throw sqle;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		// The form passed in is filled in place and returned.
		return form;
	}

	/**
	 * 设置时间累积情况
	 * @param entityid
	 * @param itemid
	 * @param list
	 * @param filterHash 停留时间过滤条件
	 * @param isAll    是否是所有工作项,false是单个工作项,true是列表
	 * @param alist    工作项列表的字段列表
	 * @param item_values 停留时间
	 * @param sort_field 排序字段
	 * @param sort_mode 排序方式
	 * @throws SQLException
	 * @throws Exception
	 */
	private ArrayList setTstayAndCurStay(int entityid, int itemid, List list,HashMap filterHash,boolean isAll,ArrayList alist ,List item_values,String sort_field,String sort_mode)	throws java.sql.SQLException, Exception {
		//设置累计停留时间和当前停留时间
		int flag = 0;//标示过滤条件是否通过,0表示未通过,1表示通过
		// Computes the item's stays and writes them into the tstay and curstay cells of list when
		// the optional timeStay filter accepts both. For list views it then inserts list into
		// alist at the place sortListByStay chooses. A row that fails the filter is neither filled
		// nor added, which is how the list methods drop it.
		HashMap hash = getTstayAndCurStay(entityid, itemid);
		long tstay = (Long) hash.get("tstay");
		long curstay = (Long) hash.get("curstay");
		// The filter applies only when filterHash has a non-empty timeStay map; its tstay and
		// curstay entries are condition strings for judgeStayCondition.
		if (filterHash != null && filterHash.get("timeStay") != null && ((HashMap)filterHash.get("timeStay")).size() >= 1) {
			HashMap thashmap = (HashMap)filterHash.get("timeStay");
			String tstay_cond = (String) thashmap.get("tstay");
			String curstay_cond = (String) thashmap.get("curstay");
			boolean flag_t = judgeStayCondition(tstay_cond,tstay);
			boolean flag_c = judgeStayCondition(curstay_cond,curstay);
			if (flag_t && flag_c) {
				this.setStays(tstay, curstay, list,isAll);
				flag = 1;
			}
		}else{
			this.setStays(tstay, curstay, list,isAll);
			flag = 1;
		}
		//带入排序字段进行排序
		if (flag != 0) {
			// alist is null for single-item reads, which skip sorting, so sort_field may be null
			// there. Otherwise the value compared is tstay when sort_field is tstay in any case,
			// and curstay for every other sort field.
			if (alist != null) {
				// item_values is the companion list whose entries line up with the rows of alist.
				sortListByStay(alist,item_values,list,sort_field,sort_mode,sort_field.equalsIgnoreCase("tstay") ? tstay : curstay);
			}
		}
		return alist;
	}
	
	/**
	 * 根据设定的排序字段和排序方式对工作项列表进行排序
	 * @param alist
	 * @param item_values
	 * @param list
	 * @param sort_field
	 * @param sort_mode
	 * @param sort_value
	 */
	private void sortListByStay(List alist,List item_values,List list,String sort_field,String sort_mode,long sort_value){
		//累计停留时间倒序或顺序排列
		if (sort_field.equals("tstay") || sort_field.equals("curstay")) {
			// An insertion sort spread over calls: item_values holds the stay number of each row
			// already in alist at the same index, so both lists must grow together. Example, desc
			// with [10,5] and a new 7: at j=0, 10<=7 is false, but 10>=7>=5 holds, so 7 goes to
			// index 1 and gives [10,7,5]. A new 3 reaches the last pair and is appended.
			if (item_values.size() >= 2) {//已有两个及以上值时比较排序
				if (sort_mode.equalsIgnoreCase("desc")) {
					for (int j = 0; j+1<item_values.size(); j++) {
						if (j == 0 && (Long)item_values.get(0) <= sort_value) {//不小于已有值,排在最前面
							alist.add(0, list);
							item_values.add(0, sort_value);
							break;
						}else if((Long)item_values.get(j) >= sort_value && sort_value >= (Long)item_values.get(j+1)){//值介于当前记录和后一个记录之间,插入到当前记录之后
							alist.add(j+1,list);
							item_values.add(j+1,sort_value);
							break;
						}else if(j == item_values.size()-2 ){//循环到list最后一个记录时添加到集合最后
							alist.add(list);
							item_values.add(sort_value);
							break;
						}
					}
				}else{
					for (int j = 0; j+1<item_values.size(); j++) {
						if (j == 0 && (Long)item_values.get(0) >= sort_value) {//不大于已有值,排在最前面
							alist.add(0, list);
							item_values.add(0, sort_value);
							break;
						}else if((Long)item_values.get(j) <= sort_value && sort_value <= (Long)item_values.get(j+1)){//值介于当前记录和后一个记录之间,插入到当前记录之后
							alist.add(j+1,list);
							item_values.add(j+1,sort_value);
							break;
						}else if(j == item_values.size()-2 ){//循环到list最后一个记录时添加到集合最后
							alist.add(list);
							item_values.add(sort_value);
							break;
						}
					}
				}
			}else{//第一和第二次比较排序
				// The first row is simply appended; the second goes before or after it after a
				// single comparison.
				if (item_values.size() < 1) {//第一次排序直接插入
					alist.add(list);
					item_values.add(sort_value);
				}else{//第二次排序
					if (sort_mode.equalsIgnoreCase("desc")) {
						if ((Long)item_values.get(0) >= sort_value) {//不大于已有值,排在最后面
							alist.add(list);
							item_values.add(sort_value);
						}else{
							alist.add(0, list);
							item_values.add(0, sort_value);
						}
					}else{
						if ((Long)item_values.get(0) <= sort_value) {
							alist.add(list);
							item_values.add(sort_value);
						}else{
							alist.add(0, list);
							item_values.add(0, sort_value);
						}
					}
				}
			}
		}else{//创建时间和计划完成时间等直接在表中排序,排到哪一个位置就用哪一个位置
			// item_values still grows here so its indexes stay lined up with alist.
			item_values.add(sort_value);
			alist.add(list);
		}
	}
	
	/**
	 * 得到累积和当前累积的停留时间
	 */
	private HashMap getTstayAndCurStay(int entityid,int itemid) throws Exception{
		// Reads the earliest start, latest start and latest finish of the item's rows in
		// workitem_<entityid>_stat.
		Hashtable date_h = dbm.executeQueryHashtable("select min(startDate) minsdate,max(startdate) maxsdate,max(finishdate) maxfdate from workitem_"+entityid+"_stat where itemid="+itemid);
		Date minSDate = DateUtil.convertStringToDate(date_h.get("minSDate".toUpperCase()).toString());
		Date maxSDate = DateUtil.convertStringToDate(date_h.get("maxSDate".toUpperCase()).toString());
		Date maxFDate = DateUtil.convertStringToDate(date_h.get("maxFDate".toUpperCase()) == null ? "" : date_h.get("maxFDate".toUpperCase()).toString());
		long tstay = 0;//累计停留时间,即当前时间减去最小开始时间,如果已经完成了累计停留时间等于完成时间减去最小开始时间
		long curstay = 0;//当前停留时间,即当前时间减去最大开始时间,如果已经完成,当前停留时间直接归零
		Date date = new Date();
		// Example: earliest start 10:00, latest start 14:00, no finish and now 17:30 give tstay
		// 7.5 h and curstay 3.5 h before truncation. A finish at 16:00, later than the latest
		// start, gives tstay 6 h and curstay 0.
		if (minSDate != null || maxSDate != null || maxFDate != null) {//已经有了停留信息
			if (maxFDate != null && maxFDate.getTime() > maxSDate.getTime()) {//已经有完成时间并且最大日期是完成日期
				tstay = maxFDate.getTime() - minSDate.getTime();
				curstay = 0;
			}else{//没有完成日期和完成日期小于最大开始日期都算正在进行,进行中的日期
				tstay = date.getTime() - minSDate.getTime();
				curstay = date.getTime() - maxSDate.getTime();
			}
		}
		//去掉分钟，取整
		tstay = tstay - tstay%(60*60*1000);
		// Both values are truncated to whole hours in milliseconds, e.g. 7,200,001 ms becomes
		// 7,200,000.
		curstay = curstay - curstay%(60*60*1000);
		HashMap hash = new HashMap();
		hash.put("tstay", tstay);
		hash.put("curstay", curstay);
		return hash;
	}
	
	/**
	 * 判断停留时间的条件设置是否有效
	 */
	private boolean judgeStayCondition(String cond,long time){
		// A condition string has the form mode#a#b with bounds in hours: mode 0 accepts
		// everything, 1 accepts time <= a h, 2 accepts a h <= time <= b h, and 3 accepts time >= a
		// h. Example: "2#3#8" accepts 5 h (18,000,000 ms). Null, a string whose second and third
		// characters are both '#' such as "1##", and an unknown mode all accept.
		boolean flag = true;
		long onehour = 60*60*1000;//一个小时的毫秒数
		if (cond != null && !(cond.charAt(1) == '#' && cond.charAt(2) == '#')) {
			String [] str = cond.split("#");
			if (str[0].equals("0")) {
				flag = true;
			}else if (str[0].equals("1")) {
				flag = time <= Long.valueOf(str[1])*onehour ? true : false;
			}else if (str[0].equals("2")) {
				flag = time >= Long.valueOf(str[1])*onehour && time <= Long.valueOf(str[2])*onehour ? true : false;
			}else if (str[0].equals("3")) {
				flag = time >= Long.valueOf(str[1])*onehour ? true : false;
			}
		}else{
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 设置累积停留时间和当前累计停留时间
	 * @param tstay
	 * @param curstay
	 * @param list
	 * @param isAll 标识是否是所有工作项
	 */
	private void setStays(long tstay,long curstay,List list,boolean isAll){
		int done = 0;//已设置的字段数,两个都设置后结束
		// The loop stops once both stay cells are set. Other cells are left alone, and a list
		// without stay cells is unchanged.
		for (int i = 0; i < list.size() && done != 2; i++) {
			WorkitemFormField field = (WorkitemFormField) list.get(i);
			if (field.getName().equals("tstay")) {
				field.setValue(changeWithUnit(tstay,isAll));
				done++;
				continue;
			}
			if (field.getName().equals("curstay")) {
				field.setValue(changeWithUnit(curstay,isAll));
				done++;
				continue;
			}
		}
	}
	
	/**
	 * 把时间转换成带单位的样式
	 */
	private String changeWithUnit(long stay,boolean isAll){
		// For list views (isAll) the stay is shown as days plus the remaining hours, e.g. 26 h
		// (93,600,000 ms) gives 1天2小时 and 5 h gives 0天5小时. Zero, and values of one hour or less,
		// give 0天0小时. For single items the raw millisecond count is returned as text.
		String stay_str = null;
		if (isAll) {
			if (stay != 0) {
				long l = Long.valueOf(stay).longValue();
				if (l > 24*60*60*1000) {//大于一天
					stay_str = l /(24*60*60*1000) +"天" + (l%(24*60*60*1000))/(60*60*1000) + "小时";
				}else if (l > 60*60*1000) {//大于一个小时
					stay_str = "0"+"天" + l/(60*60*1000) + "小时";
				}else{
					stay_str = "0"+"天" + "0"+"小时";
				}
			}else{
				stay_str = "0"+"天" + "0"+"小时";
			}
		}else{
			stay_str = String.valueOf(stay);
		}
		return stay_str;
	}


    /**
     * 获得工作项数据库表字段对象
     * 
     * @param objType
     *            工作项所属对象
     * @param itemId
     *            工作项ID
     * @return 工作项数据库表字段对象
     * @throws Exception
     * @设计思路 根据工作项所属对象类型和工作项ID,工作对象表+"_field"做条件,查询获得工作项数据库表字段对象
     */
	public WorkItemInfoVO getWorkItemInfo(int objType, int itemId) throws Exception
    {
		// Reads one item, with raw ids plus display names, into a WorkItemInfoVO; an unknown id
		// returns the VO without calling setData. Only SQLException is caught and logged here.
		WorkItemInfoVO workItemInfoVO = new WorkItemInfoVO();
        StringBuffer sql = new StringBuffer();
        try
        {
            sql.append("SELECT a.ID, a.entityid, a.code,");
            sql.append("a.NAME, a.description, ");
            sql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
            sql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
            sql.append("a.owner,");
            sql.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,");
            sql.append("a.assignto,");
            sql.append("(select username from org_userinfo o2 where o2.userid = a.assignto) as assignto_name,");
            sql.append("a.assigndate, ");
            sql.append("(select username from org_userinfo o3 where o3.userid = a.creator) as creator,");
            sql.append("a.createdate,");
            sql.append("(select username from org_userinfo o4 where o4.userid = a.modifyperson) as modifyperson,");
            sql.append("a.modifydate, ");
            sql.append("a.opener,");
            sql.append("(select username from org_userinfo o5 where o5.userid = a.opener) as opener_name,");
            sql.append("a.opendate, ");
            sql.append("a.closer,");
            sql.append("(select username from org_userinfo o6 where o6.userid = a.closer) as closer_name,");
            sql.append("a.closedate,");
            sql.append("a.pri,");
            sql.append("decode(a.pri,0,'高',1,'中','低') as pri_name,");
            sql.append("a.projectid,");
            sql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
            sql.append("a.departmentid,");
            sql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");
            sql.append("a.reqstartdate, a.reqfinishdate,");
            sql.append("a.reqworktime, a.planstartdate,");
            sql.append("a.planfinishdate, a.planworktime,");
            sql.append("a.completepercent, a.actualstartdate,");
            sql.append("a.actualfinishdate, a.actualworktime,");
            if(String.valueOf(objType).equals(WorkitemConfiguration.OBJTYPE_RISK)){ //风险多了几个字段
	            sql.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
            }
            sql.append("a.delflag,b.*");
            sql.append(" FROM " + getSysTableName(dbm, objType) + " a," + getSysTableName(dbm, objType) + "_field b");
            sql.append(" WHERE delflag = 0 and a.id = '" + itemId + "' AND a.ID = b.itemid");

            log.info("工作项信息[sql]：" + sql.toString());
            Vector workitemInfoVector = dbm.executeQueryVector3(sql.toString());
            // 只取第一条记录
            Iterator iter = workitemInfoVector.iterator();
            if (iter.hasNext()){
            	Hashtable htItem = (Hashtable)iter.next();
            	workItemInfoVO.setData(htItem);
            	// The joined remark text is put into the same row table under REMARK after setData
            	// has received it.
            	htItem.put("REMARK", getWorkItemRemark(objType, itemId));
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        return workItemInfoVO;
    }

	/**
	 * Budget-detail version of getWorkItemData that first reshapes the form: a budget field is
	 * replaced by seven detail fields, and a pjphase field by project and stage fields. The form
	 * passed in is changed in place, so a second call finds nothing left to split.
	 */
	public WorkitemForm getWorkItemData2(int objType, int itemId, WorkitemForm workitemForm,
			Hashtable workitemFields) throws Exception {
		ArrayList arRtnInfo = new ArrayList();
		try {
			String strKey="";
			
			List sectionList = workitemForm.getSections();
			for(int j = 0; j < sectionList.size(); j++) {		//section循环开始
				WorkitemFormSection workitemFormSection = (WorkitemFormSection)sectionList.get(j);
				List fieldList = workitemFormSection.getFieldList();
				for(int i = 0; i < fieldList.size(); i++) {		//循环字段
					WorkitemFormField workitemFormField =  (WorkitemFormField)fieldList.get(i);
					// The seven new fields take indexes i to i+6 in the order occurdate, costtype,
					// resourcestype, costsubject, count, price, money. The loop then walks over
					// them, and since none is named budget or pjphase none is split again.
					if(workitemFormField.getName().equals("budget"))
					{
						// 预算字段拆分为多个明细字段
						fieldList.remove(i);
						workitemFormField = new WorkitemFormField();
						workitemFormField.setName("occurdate");
						workitemFormField.setDisplayName("发生时间");
						workitemFormField.setInputtype(2);
						workitemFormField.setDspcol(1);
						fieldList.add(i, workitemFormField);
						workitemFormField = new WorkitemFormField();
						workitemFormField.setName("costtype");
						workitemFormField.setDisplayName("类别");
						workitemFormField.setInputtype(2);
						workitemFormField.setDspcol(1);
						fieldList.add((i+1), workitemFormField);
						
						workitemFormField = new WorkitemFormField();
						workitemFormField.setName("resourcestype");
						workitemFormField.setDisplayName("资源类型");
						workitemFormField.setInputtype(2);
						workitemFormField.setDspcol(1);
						fieldList.add((i+2), workitemFormField);
						
						workitemFormField = new WorkitemFormField();
						workitemFormField.setName("costsubject");
						workitemFormField.setDisplayName("成本科目");
						workitemFormField.setInputtype(2);
						workitemFormField.setDspcol(1);
						fieldList.add((i+3), workitemFormField);
						workitemFormField = new WorkitemFormField();
						workitemFormField.setName("count");
						workitemFormField.setDisplayName("数量");
						workitemFormField.setInputtype(2);
						workitemFormField.setDspcol(1);
						fieldList.add((i+4), workitemFormField);
						workitemFormField = new WorkitemFormField();
						workitemFormField.setName("price");
						workitemFormField.setDisplayName("单价");
						workitemFormField.setInputtype(2);
						workitemFormField.setDspcol(1);
						fieldList.add((i+5), workitemFormField);
						workitemFormField = new WorkitemFormField();
						workitemFormField.setName("money");
						workitemFormField.setDisplayName("金额");
						workitemFormField.setInputtype(2);
						workitemFormField.setDspcol(1);
						fieldList.add((i+6), workitemFormField);
					}
					else if(workitemFormField.getName().equals("pjphase"))
					{
						// 项目阶段字段拆分为归属项目和归属阶段
						int inputtype = ((WorkitemFormField)fieldList.get(i)).getInputtype();
						fieldList.remove(i);
						WorkitemFormField stageField = new WorkitemFormField();
						stageField.setName("stageid");
						stageField.setDisplayName("归属阶段");
						stageField.setInputtype(1);
						stageField.setDspcol(1);
						WorkitemFormField projectField = new WorkitemFormField();
						projectField.setName("projectid");
						projectField.setDisplayName("归属项目");
						projectField.setInputtype(inputtype);
						projectField.setDspcol(1);
						fieldList.add(i, projectField);
						fieldList.add((i+1), stageField);
					}
				}
				for(int i = 0; i < fieldList.size(); i++) {		//循环字段
					WorkitemFormField workitemFormField =  (WorkitemFormField)fieldList.get(i);
					workitemFormField.setValue("");
					workitemFormField.setHidvalue("0");
				}
				// Fields treated as stored ids with matching *_name columns; compared with
				// getWorkItemData this adds namerole, creator and modifyperson.
				ArrayList userList = new ArrayList(0);
				userList.add("owner");
				userList.add("assignto");
				userList.add("closer");
				userList.add("opener");
				userList.add("projectid");
				userList.add("departmentid");
				userList.add("phaseid");
				userList.add("namerole");
				userList.add("creator");
				userList.add("modifyperson");
				List dateList = new ArrayList(0);
				dateList.add("opendate");
				dateList.add("closedate");
		        dateList.add("reqstartdate");
		        dateList.add("reqfinishdate");
		        dateList.add("planstartdate");
		        dateList.add("planfinishdate");
		        dateList.add("actualstartdate");
		        dateList.add("actualfinishdate");
		        dateList.add("createdate");
		        dateList.add("modifydate");

	            StringBuffer sb = new StringBuffer();
	            sb.append(" SELECT a.ID, a.entityid, a.code,");
	            sb.append("a.NAME, a.description,");
	            sb.append(" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
	            sb.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
	            sb.append(" (select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,a.owner,");
	            sb.append(" (select username from org_userinfo o2 where o2.userid = a.creator) as creator_name,a.creator,a.createdate,");
	            sb.append(" (select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
	            sb.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
	            sb.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
	            // These subqueries select the ids themselves rather than names, so the form
	            // receives ids that still exist in the lookup tables.
	            sb.append("  (SELECT resourcetypeid FROM CFG_RESOURCETYPE cr where a.resourcestype=cr.resourcetypeid) as resourcestype, ");
	            sb.append("  (SELECT financetypeid FROM  cfg_financeaccountpara cf where cf.financetypeid=a.costsubject ) as costsubject, ");
	            sb.append("  (SELECT phaseid FROM PJ_PHASE pjph where pjph.phaseid = a.stageid  and pjph.PHASEORSTEP = 0 AND pjph.DELFLAG = 0) as stageid, ");
	            sb.append(" a.delflag,a.costtype,a.money,a.price,a.count,a.occurdate,b.*");
	            sb.append(" FROM " + getSysTableName(dbm, objType) + " a," + getSysTableName(dbm, objType) + "_field b");
	            sb.append(" WHERE delflag = 0 and a.id = '" + itemId + "' AND a.ID = b.itemid");

	            log.info("工作项信息[sql]：" + sb.toString());
	            Vector workitemInfoVec = dbm.executeQueryVector3(sb.toString());

	            for(java.util.Iterator iter = workitemInfoVec.iterator();iter.hasNext();) {	//类循环
	            	Hashtable bdinfo = (Hashtable)iter.next();
					for (Enumeration enumera = bdinfo.keys(); enumera.hasMoreElements();) {
						strKey = enumera.nextElement().toString();

						for(int i = 0; i < fieldList.size(); i++) {		//循环字段
							WorkitemFormField workitemFormField =  (WorkitemFormField)fieldList.get(i);
	                	    if ((!workitemFormField.getName().equals("accessories")))
	                	    {
	                	    	if (workitemFormField.getName().equals("remark")){
	                        		workitemFormField.setValue(getWorkItemRemark(objType, itemId));
	                        	}
	                	    	else{
		                	    	if ((strKey.equals(workitemFormField.getName().toUpperCase()))) {
		                	    		WorkitemField workitemField =  (WorkitemField)workitemFields.get(workitemFormField.getName());
		                	    		WorkitemFieldType workitemFieldType = workitemField.getType();
		                	    		// Setting datatype 11 for stageid changes the type object
		                	    		// held in workitemFields itself, so it stays 11 wherever
		                	    		// that table is used afterwards.
		                	    		if (workitemFormField.getName().equals("stageid")){
		                	    			workitemFieldType.setDatatype(11);
		                	    		}
		        						EntityUtils.setEntityFieldValue(dateList, objType,workitemFormField, userList, 
		        								 workitemFieldType, bdinfo, strKey,dbm);
		                	    	}
		                	    }
	                    	}
	                	}
					}
	            }
			}
			return workitemForm;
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
     * Reads one item with the narrower column set used by budget details (no assignment, date or
     * work-time columns) and adds its remark text under REMARK.
     */
    public WorkItemInfoVO getWorkItemInfo2(int objType, int itemId) throws Exception
    {
        WorkItemInfoVO workItemInfoVO = new WorkItemInfoVO();
        StringBuffer sql = new StringBuffer();
        try
        {
            sql.append(" SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
            sql.append(" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
            sql.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
            sql.append(" (select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,a.owner,");
            sql.append(" (select username from org_userinfo o2 where o2.userid = a.creator) as creator_name,a.creator,a.createdate,");
            sql.append(" (select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
            sql.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
            sql.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
            sql.append(" a.delflag,b.*");
            sql.append(" FROM " + getSysTableName(dbm, objType) + " a," + getSysTableName(dbm, objType) + "_field b");
            sql.append(" WHERE delflag = 0 and a.id = '" + itemId + "' AND a.ID = b.itemid");
            log.info("工作项信息[sql]：" + sql.toString());
            Vector workitemInfoVector = dbm.executeQueryVector3(sql.toString());
            // 只取第一条记录
            Iterator iter = workitemInfoVector.iterator();
            if (iter.hasNext()){
            	Hashtable htItem = (Hashtable)iter.next();
            	workItemInfoVO.setData(htItem);
            	htItem.put("REMARK", getWorkItemRemark(objType, itemId));
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        return workItemInfoVO;
    }

    /**
     * Reads a task record from ts_baseinfo and aliases its ts* columns to the id, code, name and
     * type/state names that WorkItemInfoVO expects. entityid is the given objType, description is
     * always empty, and no remark is added.
     */
    public WorkItemInfoVO getWorkItemInfo3(int objType, int itemId) throws Exception
    {
        WorkItemInfoVO workItemInfoVO = new WorkItemInfoVO();
        StringBuffer sql = new StringBuffer();
        try
        {
            sql.append(" SELECT tsID id, "+ objType + " entityid, tscode code,tsname NAME, '' description,");
            sql.append(" (SELECT classname from workprocess wp where wp.classid = a.TSTYPE and wp.objectid = "+ objType + ") as objtype,");
            sql.append(" (select statname from workprocess_stat ws where ws.statid=a.TSSTAT and ws.objectid="+ objType + ") as objstat,");
            sql.append(" (select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,a.owner,");
            sql.append(" (select username from org_userinfo o2 where o2.userid = a.CREATEPERSON) as creator_name,a.CREATEPERSON,a.createdate,");
            sql.append(" (select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
            sql.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
            sql.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
            sql.append(" a.delflag");
            sql.append(" FROM ts_baseinfo a");
            sql.append(" WHERE delflag = 0 and a.tsid = '" + itemId + "'");
            log.info("任务单信息[sql]：" + sql.toString());
            Vector workitemInfoVector = dbm.executeQueryVector3(sql.toString());
            // 得到工作项信息的VO
            Iterator iter = workitemInfoVector.iterator();
            if (iter.hasNext())
                workItemInfoVO.setData((Hashtable)iter.next());
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        return workItemInfoVO;
    }


	/**
     * 删除工作项
     * 
     * @param objType
     *            工作项所属对象
     * @param itemId
     *            工作项ID列表
     * @throws Exception
     */
    public void delWorkItem(String objType, List itemId) throws Exception
    {

    	// For each id, queues deletes of file rows, remarks, custom fields, the item, its state
    	// users and, for entities of etype 8, its access rows, then runs them all as one batch at
    	// the end. Attachment files on disk are removed by delItemFile as each id is visited,
    	// before the batch runs.
    	List lstBatchSql = new ArrayList();
        try
        {
            for (int i = 0; i < itemId.size(); i++)
            {
            	// Each id and objType must be numeric text; a parse failure stops the method
            	// before the batch is run.
            	String stritemId = itemId.get(i).toString();
                // 删除工作项附件文件
            	delItemFile(Integer.parseInt(objType), Integer.parseInt(stritemId));
                // 删除附件信息
            	lstBatchSql.add("delete " + getSysTableName(dbm, Integer.parseInt(objType)) + "_fileinfo where itemid = " + stritemId);
                // 删除备注
            	lstBatchSql.add("delete " + getSysTableName(dbm, Integer.parseInt(objType)) + "_rec where itemid = " + stritemId);
                // 删除工作项table_field
            	lstBatchSql.add("delete " + getSysTableName(dbm, Integer.parseInt(objType)) + "_field where itemid = " + stritemId);
                // 删除工作项
            	lstBatchSql.add("delete " + getSysTableName(dbm, Integer.parseInt(objType)) + " where id = " + stritemId);
                        

                // 删除工作项收件人里的关联
            	lstBatchSql.add("delete workitem_stat_user where objectid = " + objType + " and workitemid = " + stritemId);
            	// etype 为 8 时同时删除 _access 表中的记录
            	if (getEtype(dbm, Integer.parseInt(objType)) == 8)
            	{
            		lstBatchSql.add("delete " + getSysTableName(dbm, Integer.parseInt(objType)) + "_access" + " where id = " + stritemId);
            	}
            }
            dbm.executeBatch(lstBatchSql);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }

    /**
     * 创建一个新的工作项方法
     * 
     * @param vo
     *            包含了工作项信息 WorkItemFormVO
     * @throws Exception
     * @return int 工作项ID
     */
    public int addWorkItem(WorkItemFormVO vo, int userID) throws Exception {

        // Creates an item with one batch: the system row, the custom-field row and a first
        // state-history row, plus the initial remark and the preset state users. Returns the new
        // id from UIDGenerator, narrowed to int.
        int workItemID = 0;
        HashMap hash = new HashMap();
        List sqlList = new ArrayList();
        try {
            // 获取配置信息列表（结构）

            new WorkitemConfiguration().getWorkitem(vo.getEntityID());
            // 获取到字段的集合
            StringBuffer fieldcode = new StringBuffer(""); // 用户自定义字段
            StringBuffer fieldName = new StringBuffer(""); // 系统默认字段
            StringBuffer value = new StringBuffer(""); // 自定义字段
            StringBuffer valuename = new StringBuffer(""); // 系统默认字段
            List fieldList = vo.getFieldList();

            UIDGenerator idGC = new UIDGenerator();
            // The id is taken before any SQL is built, because the rich-text map and every insert
            // refer to it.
            long workitemid = idGC.getNewID(dbm, "workitemid");
            workItemID = (int) workitemid;
            for (int i = 0; i < fieldList.size(); i++) {
                WorkItemFieldVO dto = (WorkItemFieldVO) fieldList.get(i);
                // systype 1 fields are columns of the system table; every other field goes to the
                // _field table.
                if (dto.getSystype() == 1) {
                    fieldName.append(",");
                    fieldName.append(dto.getName());

                    valuename.append(",");
                    // A non-empty type 8 value goes through to_date, so it must be in yyyy-MM-dd
                    // HH24:mi:ss form.
                    if (dto.getDataType() == 8 && !dto.getValue().equals("")) {
                        valuename
                                .append("to_date('"
                                        + escapeLiteral(dto.getValue())
                                        + "','yyyy-MM-dd HH24:mi:ss')");
                    } else {
                        String valuenameStr = dto.getValue();
                        // Empty system values get column-specific defaults: '0' for department and
                        // project, null for the listed date columns, and 0 for the work times and
                        // percent. Any other value is quoted with its single quotes doubled.
                        if ("departmentid".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "projectid".equals(dto.getName())
                                && "".equals(valuenameStr)) {
                            valuename.append("'value'".replace("value", "0"));
                        } else if ("actualfinishdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "actualstartdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "closedate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "opendate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "planfinishdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "planstartdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "reqfinishdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "reqstartdate".equals(dto.getName())
                                && "".equals(valuenameStr)) {
                            valuename.append("null");
                        } else if ("actualworktime".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "completepercent".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "planworktime".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "reqworktime".equals(dto.getName())
                                && "".equals(valuenameStr)) {
                            valuename.append("0");
                        } else {
                            // "'value'".replace("value", x) just wraps x in quotes, e.g. it's
                            // becomes 'it''s'.
                            valuename.append("'value'".replace("value",
                                    escapeLiteral(dto.getValue())));
                        }
                    }

                } else {
                    fieldcode.append(",");
                    fieldcode.append(dto.getName());

                    value.append(",");
                    if (dto.getDataType() == 8 && !dto.getValue().equals("")) {
                        value.append(DateUtil.convertDate(dto.getValue()));
                    } else if (dto.getDataType() == 30) {
                        UeditorUtil.getRichTextMap(
                                EntityUtils.getTableFieldName(vo.getEntityID()),
                                dto.getName(), " where itemid = " + workitemid,
                                dto.getValue(), hash);
                        value.append(UeditorUtil.getInsertFun(Environment
                                .getInstance().getParameter("jdbc.dbtype")
                                .getValue()));
                    } else {
                        value.append("'value'".replace("value", escapeLiteral(dto.getValue())));
                    }
                }
            } // end for
              // 字段新增。
            String sysInsertSQL = "INSERT INTO " + getSysTableNameHeader(dbm, vo.getEntityID())
                    + "_[xxx] "
                    + "(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,assignto,"
                    + "assigndate,objtype,objstat [fieldName])"
                    + " VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],"
                    + "[owner],[assignto],[assigndate],[objtype],[objstat] [values])"; // 系统固定字段
            sysInsertSQL = sysInsertSQL.replace("[xxx]",
                    String.valueOf(vo.getEntityID()));
            sysInsertSQL = sysInsertSQL.replace("[entityid]",
                    String.valueOf(vo.getEntityID())); // 对应工作项模型ID
            sysInsertSQL = sysInsertSQL.replace("[id]",
                    String.valueOf(workitemid)); // 工作项ID
            sysInsertSQL = sysInsertSQL.replace("[creator]",
                    String.valueOf(userID));

            java.util.Date date = new java.util.Date();
            sysInsertSQL = sysInsertSQL.replace("[createdate]",
                    DateUtil.convertDate(date));
            sysInsertSQL = sysInsertSQL.replace("[modifyperson]",
                    String.valueOf(userID));
            sysInsertSQL = sysInsertSQL.replace("[modifydate]",
                    DateUtil.convertDate(date));

            // The code comes from CodeUtils.newCode for this entity and id and is put into the
            // statement inside quotes.
            String code = CodeUtils.newCode(dbm, vo.getEntityID(),
                    workitemid, vo);

            sysInsertSQL = sysInsertSQL.replace("[code]", "'" + code + "'");

            // An empty or "0" owner makes the creating user the owner.
            if (vo.getOwner().equals("")) {
                sysInsertSQL = sysInsertSQL.replace("[owner]", "'" + userID
                        + "'");
            } else {
                if (vo.getOwner().equals("0")) {
                    sysInsertSQL = sysInsertSQL.replace("[owner]", "'" + userID
                            + "'");
                } else
                    sysInsertSQL = sysInsertSQL.replace("[owner]",
                            "'" + escapeLiteral(vo.getOwner()) + "'");
            }
            // For assignto, an empty value assigns the creator with the current time, "0" stores
            // '0' with an empty assigndate, and any other value is stored with the current time.
            if (vo.getAssignto().equals("")) {
                sysInsertSQL = sysInsertSQL.replace("[assignto]", "'" + userID
                        + "'");
                sysInsertSQL = sysInsertSQL.replace("[assigndate]",
                        DateUtil.convertDate(date));
            } else {
                if (vo.getAssignto().equals("0")) {
                    sysInsertSQL = sysInsertSQL.replace("[assignto]", "'" + "0"
                            + "'");
                    sysInsertSQL = sysInsertSQL.replace("[assigndate]", "''");
                } else {
                    sysInsertSQL = sysInsertSQL.replace("[assignto]", "'"
                            + escapeLiteral(vo.getAssignto()) + "'");
                    sysInsertSQL = sysInsertSQL.replace("[assigndate]",
                            DateUtil.convertDate(date));
                }
            }
            // Without objtype, both type and state are empty. With a type but no state, the state
            // becomes the class default from getStatByType.
            if (vo.getObjtype().equals("")) {
                sysInsertSQL = sysInsertSQL.replace("[objtype]", "''");
                sysInsertSQL = sysInsertSQL.replace("[objstat]", "''");
            } else {
                if (vo.getObjstat().equals("")) {
                    sysInsertSQL = sysInsertSQL.replace("[objtype]", "'"
                            + escapeLiteral(vo.getObjtype()) + "'");
                    sysInsertSQL = sysInsertSQL.replace(
                            "[objstat]",
                            "'"
                                    + getStatByType(vo.getEntityID(),
                                            vo.getObjtype()) + "'");
                } else {
                    sysInsertSQL = sysInsertSQL.replace("[objtype]", "'"
                            + escapeLiteral(vo.getObjtype()) + "'");
                    sysInsertSQL = sysInsertSQL.replace("[objstat]", "'"
                            + escapeLiteral(vo.getObjstat()) + "'");
                }
            }
            sysInsertSQL = sysInsertSQL.replace("[fieldName]",
                    fieldName.toString());
            sysInsertSQL = sysInsertSQL.replace("[values]",
                    valuename.toString());

            // 自定义数据项新增。

            String fieldsInsertSQL = "INSERT INTO "
                    + getSysTableNameHeader(dbm, vo.getEntityID())
                    + "_[xxx]_field (itemid [fieldName]) "
                    + "VALUES ([id] [values])";
            fieldsInsertSQL = fieldsInsertSQL.replace("[xxx]",
                    String.valueOf(vo.getEntityID()));
            fieldsInsertSQL = fieldsInsertSQL.replace("[id]",
                    String.valueOf(workitemid)); // 工作项ID
            fieldsInsertSQL = fieldsInsertSQL.replace("[fieldName]",
                    fieldcode.toString());
            fieldsInsertSQL = fieldsInsertSQL.replace("[values]",
                    value.toString());
            // The id must be on vo before addWorkItemRemark copies it to the remark; a remark
            // whose id is 0 or less yields null instead of SQL.
            vo.setWorkItemID(workItemID);
            sqlList.add(addWorkItemRemark(vo));

            // statuser创建
            ArrayList statUserList = vo.getStatUser();
            String tmpSql = null;
            // Each preset handler row ties one state id to one user for this item.
            for (int i = 0; i < statUserList.size(); i++) {
                WorkItemStatUserVO wiv = (WorkItemStatUserVO) statUserList
                        .get(i);
                tmpSql = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
                tmpSql = tmpSql + vo.getEntityID() + ",";
                tmpSql = tmpSql + workitemid + ",";
                tmpSql = tmpSql + wiv.getStatID() + ",";
                tmpSql = tmpSql + wiv.getUserID() + ")";
                sqlList.add(tmpSql);
                log.info("添加工作项预设处理人[sql]：" + tmpSql);
            }

            log.info("添加工作项系统信息[sql]：" + sysInsertSQL);
            log.info("添加工作项自定义信息[sql]：" + fieldsInsertSQL);
            sqlList.add(sysInsertSQL);
            sqlList.add(fieldsInsertSQL);
            StringBuffer sb = new StringBuffer();
            // The first history row opens the class's default state at creation time with a null
            // finish date, and getTstayAndCurStay later measures stays from these rows.
            sb.append("insert into workitem_").append(vo.getEntityID());
            sb.append("_stat(itemid, objstat, startdate, finishdate) values(");
            sb.append(workitemid).append(",")
                    .append(getStatByType(vo.getEntityID(), vo.getObjtype()));
            sb.append(",").append(DateUtil.convertDate(date)).append(",null)");
            sqlList.add(sb.toString());
            // Batch order: remark, state users, system row, custom row, history row. Rich text is
            // written only after the rows exist.
            dbm.executeBatch(sqlList);
            dbm.updateClob4Oracle(hash);
        } catch (Exception de) {
            de.printStackTrace();
            log.fatal(de.getMessage());
            // 如果非法操作，则抛出异常。
            throw de;
        }
        return (workItemID);
    }

    /**
     * 创建一个新的工作项方法
     * 
     * @param vo
     *            包含了工作项信息 WorkItemFormVO
     * @throws Exception
     * @return int 工作项ID
     */
    public int addWorkItem2(WorkItemFormVO vo, int userID, List uploadFileList)
            throws Exception {

        // Budget-detail creation. Compared with addWorkItem it has no assignment, type/state or
        // history row. Role-access rows come from roleID fields, costtype is copied into objtype,
        // and attachment rows come from FileUploadDAO.
        int workItemID = 0;
        List sqlList = new ArrayList();
        HashMap hash = new HashMap();
        try {
            // 获取配置信息列表（结构）

            new WorkitemConfiguration().getWorkitem(vo.getEntityID());
            // 获取到字段的集合
            StringBuffer fieldcode = new StringBuffer(""); // 用户自定义字段
            StringBuffer fieldName = new StringBuffer(""); // 系统默认字段
            StringBuffer value = new StringBuffer(""); // 自定义字段
            StringBuffer valuename = new StringBuffer(""); // 系统默认字段
            List fieldList = vo.getFieldList();

            List uploadAddSQLs = new ArrayList();
            UIDGenerator idGC = new UIDGenerator();
            long workitemid = idGC.getNewID(dbm, "workitemid");
            workItemID = (int) workitemid;
            java.util.Date date = new java.util.Date();
            for (int i = 0; i < fieldList.size(); i++) {
                WorkItemFieldVO dto = (WorkItemFieldVO) fieldList.get(i);
                if (dto.getSystype() == 1) {
                    // A field named roleID<id> carries a user id for that role. It becomes a row
                    // in the access table instead of a column, with accesstype set to the role's
                    // highest level on components 70301, 70302 and 70303. A blank user, or a role
                    // with no level, adds nothing.
                    boolean flag = dto.getName().startsWith("roleID");
                    if (flag) {
                        // 如果是角色单位权限的配置。
                        String roleID = dto.getName().substring(6,
                                dto.getName().length());
                        String userIDStr = dto.getValue();
                        String accessType = dbm
                                .executeQueryString("select max(accesslevel) from org_roleaccess where roleid='"
                                        + escapeLiteral(roleID)
                                        + "' and componentid in(70301,70302,70303)");
                        if (userIDStr != null && userIDStr.trim().length() != 0
                                && accessType != null) {
                            StringBuilder addSys = new StringBuilder();
                            addSys.append("insert into ");
                            addSys.append(
                                    getSysTableNameAccess(dbm, vo.getEntityID()));
                            addSys.append(" (roleid,accesstype,id,userid,modifyperson,modifydate) ");
                            addSys.append(" values ('").append(escapeLiteral(roleID))
                                    .append("','").append(escapeLiteral(accessType))
                                    .append("','").append(workitemid)
                                    .append("','").append(escapeLiteral(userIDStr))
                                    .append("','").append(String.valueOf(userID))
                                    .append("',").append(DateUtil.convertDate(date)).append(")");
                            uploadAddSQLs.add(addSys.toString());
                        }

                        continue;
                    }
                    fieldName.append(",");
                    fieldName.append(dto.getName());

                    valuename.append(",");
                    if (dto.getDataType() == 8 && !dto.getValue().equals("")) {
                        valuename
                                .append("to_date('"
                                        + escapeLiteral(dto.getValue())
                                        + "','yyyy-MM-dd HH24:mi:ss')");
                    } else {
                        String valuenameStr = dto.getValue();

                        if ("departmentid".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "projectid".equals(dto.getName())
                                && "".equals(valuenameStr)) {
                            valuename.append("'value'".replace("value", "0"));
                        } else if ("actualfinishdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "actualstartdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "closedate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "opendate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "planfinishdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "planstartdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "reqfinishdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "reqstartdate".equals(dto.getName())
                                && "".equals(valuenameStr)) {
                            valuename.append("null");
                        } else if ("actualworktime".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "completepercent".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "planworktime".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "reqworktime".equals(dto.getName())
                                && "".equals(valuenameStr)) {
                            valuename.append("0");
                        } else if ("costtype".equals(dto.getName())) {
                            valuename.append("'value'".replace("value",
                                    escapeLiteral(dto.getValue())));
                            fieldName.append(",");
                            //非常重要。 活动模块的costtype对用工作项的objtype.!!!
                            fieldName.append("objtype");
                            // 存放预算类型code
                            valuename.append(",");
                            //非常重要。 活动模块的costtype对用工作项的objtype.!!!
                            valuename.append("'value'".replace("value",
                                    escapeLiteral(dto.getValue())));
                        } else {
                            valuename.append("'value'".replace("value",
                                    escapeLiteral(dto.getValue())));
                        }
                    }

                } else {
                    fieldcode.append(",");
                    fieldcode.append(dto.getName());

                    value.append(",");
                    if (dto.getDataType() == 8 && !dto.getValue().equals("")) {
                        value.append(DateUtil.convertDate(dto.getValue()));
                    } else if (dto.getDataType() == 30) {
                        UeditorUtil.getRichTextMap(
                                EntityUtils.getTableFieldName(vo.getEntityID()),
                                dto.getName(), " where itemid = " + workitemid,
                                dto.getValue(), hash);
                        value.append(UeditorUtil.getInsertFun(Environment
                                .getInstance().getParameter("jdbc.dbtype")
                                .getValue()));
                    } else {
                        value.append("'value'".replace("value", escapeLiteral(dto.getValue())));
                    }
                }
            } // end for
              // 字段新增。
            String sysInsertSQL = "INSERT INTO " + getSysTableNameHeader(dbm, vo.getEntityID())
                    + "(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner"
                    + " [fieldName])"
                    + " VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],"
                    + "[owner] [values])"; // 系统固定字段新增

            sysInsertSQL = sysInsertSQL.replace("[entityid]",
                    String.valueOf(vo.getEntityID())); // 对应工作项模型ID
            sysInsertSQL = sysInsertSQL.replace("[id]",
                    String.valueOf(workitemid)); // 工作项ID
            sysInsertSQL = sysInsertSQL.replace("[creator]",
                    String.valueOf(userID));
            sysInsertSQL = sysInsertSQL.replace("[createdate]",
                    DateUtil.convertDate(date));
            sysInsertSQL = sysInsertSQL.replace("[modifyperson]",
                    String.valueOf(userID));
            sysInsertSQL = sysInsertSQL.replace("[modifydate]",
                    DateUtil.convertDate(date));

            String code = CodeUtils.newCode(dbm, vo.getEntityID(),
                    workitemid, vo);

            sysInsertSQL = sysInsertSQL.replace("[code]", "'" + code + "'");

            if (vo.getOwner().equals("")) {
                sysInsertSQL = sysInsertSQL.replace("[owner]", "'" + userID
                        + "'");
            } else {
                if (vo.getOwner().equals("0")) {
                    sysInsertSQL = sysInsertSQL.replace("[owner]", "'" + userID
                            + "'");
                } else
                    sysInsertSQL = sysInsertSQL.replace("[owner]",
                            "'" + escapeLiteral(vo.getOwner()) + "'");
            }
            sysInsertSQL = sysInsertSQL.replace("[fieldName]",
                    fieldName.toString());
            sysInsertSQL = sysInsertSQL.replace("[values]",
                    valuename.toString());

            // 自定义数据项新增。
            String fieldsInsertSQL = "INSERT INTO "
                    + getSysTableNameHeader(dbm, vo.getEntityID())
                    + "_field (itemid [fieldName]) "
                    + "VALUES ([id] [values])";
            fieldsInsertSQL = fieldsInsertSQL.replace("[xxx]",
                    String.valueOf(vo.getEntityID()));
            fieldsInsertSQL = fieldsInsertSQL.replace("[id]",
                    String.valueOf(workitemid)); // 工作项ID
            fieldsInsertSQL = fieldsInsertSQL.replace("[fieldName]",
                    fieldcode.toString());
            fieldsInsertSQL = fieldsInsertSQL.replace("[values]",
                    value.toString());
            vo.setWorkItemID(workItemID);
            sqlList.add(addWorkItemRemark(vo));
            // statuser创建
            ArrayList statUserList = vo.getStatUser();
            String tmpSql = null;
            for (int i = 0; i < statUserList.size(); i++) {
                WorkItemStatUserVO wiv = (WorkItemStatUserVO) statUserList
                        .get(i);
                tmpSql = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
                tmpSql = tmpSql + vo.getEntityID() + ",";
                tmpSql = tmpSql + workitemid + ",";
                tmpSql = tmpSql + wiv.getStatID() + ",";
                tmpSql = tmpSql + wiv.getUserID() + ")";
                sqlList.add(tmpSql);
                log.info("添加工作项预设处理人[sql]：" + tmpSql);
            }

            log.info("添加工作项系统信息[sql]：" + sysInsertSQL);
            log.info("添加工作项自定义信息[sql]：" + fieldsInsertSQL);
            sqlList.add(sysInsertSQL);
            sqlList.add(fieldsInsertSQL);

            // Access rows come after the system row they refer to, followed by the attachment rows
            // for this item.
            for (int i = 0; i < uploadAddSQLs.size(); i++) {
                sqlList.add(uploadAddSQLs.get(i));
            }
            FileUploadDAO fup = new FileUploadDAO(dbm, "1");
            sqlList.addAll(fup.getAddFileListSQL(uploadFileList,
                    vo.getEntityID() + "", vo.getWorkItemID() + ""));
            dbm.executeBatch(sqlList);
            dbm.updateClob4Oracle(hash);
        } catch (Exception de) {
            de.printStackTrace();
            log.fatal(de.getMessage());
            // 如果非法操作，则抛出异常。
            throw de;
        }
        return (workItemID);
    }

    /**
     * 转义SQL字符串常量中的单引号
     */
    private static String escapeLiteral(String s) {
        // Doubles every single quote so the value can sit inside a '...' SQL literal, e.g. it's
        // becomes it''s; null is returned as null.
        return s == null ? null : s.replace("'", "''");
    }

	/**
	 * 修改工作项的系统字段、自定义字段、角色访问权限及附件
	 * 
	 * @param vo
	 *            工作项表单对象
	 * @throws Exception
	 */
	public void uptWorkItem(WorkItemFormVO vo, int userid, List pageFileInfoList)
			throws Exception {

		// Builds one UPDATE for the system table and one for the custom table from the submitted
		// fields, adds role-access and attachment statements, runs them all as one batch and then
		// writes the rich text.
		List sql_list = new ArrayList();
		// roleSql用来保存存储角色的集合
		List roleSql = new ArrayList();
		String oldAccessLevel = "";		
		String upSql = "";
		// 最终修改主表的sql
		String sql_flag1 = "";
		// 最终修改系统字段表的sql
		String sql_flag2 = "";
		String modifySql = "";
		HashMap htValueUeditor = new HashMap();
		try{
			// 修改主表的sql
			StringBuffer valueSql1 = new StringBuffer(); // 拼接主表的sql
			// 修改自定义字段的sql
			StringBuffer valueSql2 = new StringBuffer(); // 修改自定义字段的sql
			List fieldsList = vo.getFieldList(); // 字段集合
			WorkItemFieldVO field;
			String sqltemp = "";
			// tmp yields name = 'value'. Replacing "'[fieldValue]'" together with its quotes is
			// how unquoted expressions such as to_date(...), 0 or null are inserted.
			String tmp = "[fieldName] = '[fieldValue]'";
			java.util.Date date = new java.util.Date();
			for (int i = 0; i < fieldsList.size(); i++) {
				field = (WorkItemFieldVO) fieldsList.get(i);
				if (field.getSystype() != 1) {
					// 如果工作项字段类型为自定义字段，拼接自定义字段的sql
					if (!valueSql2.toString().equals("")) {
						valueSql2.append(",");
					}
					// 如果是时间类型的字段，需要进行特殊处理
					if (field.getDataType() == 8
							&& !field.getValue().equals("")) {
						valueSql2
								.append(tmp
										.replace("[fieldName]",
												field
														.getName())
										.replace(
												"'[fieldValue]'",
												"to_date('"
														+ escapeLiteral(field
																.getValue())
														+ "','yyyy-MM-dd HH24:mi:ss')"));
					} else if (field.getDataType()
							== 30) {
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(vo.getEntityID()),
								field.getName(), " where itemid = "
										+ vo.getWorkItemID(), field.getValue(),
								htValueUeditor);
						valueSql2
								.append(tmp
										.replace("[fieldName]",
												field
														.getName())
										.replace(
												"'[fieldValue]'",
												UeditorUtil.getInsertFun(Environment.getInstance()
														.getParameter("jdbc.dbtype").getValue())));
					}else {
						valueSql2.append(tmp.replace("[fieldName]",
								field.getName()).replace("[fieldValue]",
								escapeLiteral(field.getValue())));
						// 附件类型字段
						if (field.getDataType()
								== 95) {
							for (int j = 0; j < pageFileInfoList.size(); j++) {
								PageFileInfoVO pageFileInfo = (PageFileInfoVO) pageFileInfoList
										.get(j);
								if (field.getName().equals(
										pageFileInfo.getFieldName())
										&& "true".equals(pageFileInfo
												.getIsOver())
										&& "true".equals(pageFileInfo
												.getIsSuccess())) {
									sql_list
											.add("delete from "
													+ FileInfoTools
															.getFileInfoRelTable("1",
																	dbm)
													+ " where entityid="
													+ vo.getEntityID()
													+ " and entityinstanceid="
													+ vo.getWorkItemID()
													+ " and fieldName='"
													+ field.getName() + "'");
									break;
								}
							}
						}

					}
				} else {
					// 如果工作项字段类型为系统字段，拼接主表的sql
					// 如果字段名称为roleID 角色ID 则为对该条流程实例有访问权限的角色，将其保存至访问权限表中
					if ( field.getName().startsWith("roleID") ){
						String roleid = field.getName().substring(6,field.getName().length());
						String userid1 = field.getValue();					    
					    // oldAccessLevel 原始访问权限  对应表 org_roleaccess 的 accessLevel 
					    oldAccessLevel = dbm.executeQueryString("select max(accesslevel) from org_roleaccess where roleid='"
										+ escapeLiteral(roleid)
										+ "' and componentid in(70301,70302,70303)");
						if( userid1 != null && ! userid1.trim().equals("") ){
							sqltemp="delete from "+getSysTableNameAccess(dbm,vo.getEntityID())+" where id="+String.valueOf(vo.getWorkItemID())+" and  roleid='"+escapeLiteral(roleid)+"'";
							roleSql.add(sqltemp);
							sqltemp="insert into "+getSysTableNameAccess(dbm,vo.getEntityID())+" (roleid,accesstype,id,userid,modifyperson," +
									"modifydate)  values ('"+escapeLiteral(roleid)+"','"+escapeLiteral(oldAccessLevel)+"','"+String.valueOf(vo.getWorkItemID())+"','"+escapeLiteral(userid1)+"','"+String.valueOf(userid)+"',"+DateUtil.convertDate(date)+")";
							roleSql.add(sqltemp);						
						}
					}else {
						// 已有拼接内容时，字段为“objstat”则跳过当前字段，否则追加分隔符
						if (!valueSql1.toString().equals("")) {
							if(field.getName().equals("objstat")){
								continue;
							}else{
								valueSql1.append(",");
							}
						}
						if (field.getDataType()
								== 8
								&& !field.getValue().equals("")) {
							valueSql1.append(tmp.replace("[fieldName]",
									field.getName()).replace(
									"'[fieldValue]'",
									"to_date('" + escapeLiteral(field.getValue())
											+ "','yyyy-MM-dd HH24:mi:ss')"));
						} else {
							
							// 当字段为departmentid，value为""时，需要set 为0
							// 当字段为projectid ,value为""时，需要set 为0
							
							String tempValue=field.getValue();
							// Empty values get the same column defaults as on insert: 0 for
							// department, project, work times and percent, and null for the date
							// columns.
							if( "departmentid".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"0"));
							}else if( "projectid".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"0"));
							}else if( "actualfinishdate".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"null"));
							}else if( "actualstartdate".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"null"));
							}else if( "actualworktime".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"0"));
							}else if( "closedate".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"null"));
							}else if( "opendate".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"null"));
							}else if( "planfinishdate".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"null"));
							}else if( "planstartdate".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"null"));
							}else if( "completepercent".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"0"));
							}else if( "planworktime".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"0"));
							}else if( "reqfinishdate".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"null"));
							}else if( "reqstartdate".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"null"));
							}else if( "reqworktime".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"0"));
							} else if( "costtype".equals(field.getName())){
							    // 在修改工作项时同时修改objtype
                                valueSql1.append(tmp.replace("[fieldName]",
								        field.getName()).replace(
								        "[fieldValue]",
								        escapeLiteral(field.getValue())));
                                // costtype also writes objtype with the same value, as on insert.
                                valueSql1.append(","+tmp.replace("[fieldName]",
                                        "objtype").replace(
                                        "[fieldValue]",
                                        escapeLiteral(field.getValue())));
                            }else {
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"[fieldValue]",
										escapeLiteral(field.getValue())));
							}
						}
					}
				}
			}
			// 判断当前实体是单对象还是多对象，修改sql语句中多对象不包含 owner 字段
			if (EntityUtils.isSimpleObject(vo.getEntityID())) {
				upSql = "UPDATE "+getSysTableNameHeader(dbm,vo.getEntityID())+" SET owner = [owner],modifyperson = [modifyperson],"
						+ "modifydate = [modifydate],[values] WHERE id = '[idValue]'";
				if(vo.getOwner().equals("")){
					upSql = "UPDATE "+getSysTableNameHeader(dbm,vo.getEntityID())+" SET modifyperson = [modifyperson],"
						+ "modifydate = [modifydate],[values] WHERE id = '[idValue]'";
				}
			} else {
				upSql = "UPDATE "+getSysTableNameHeader(dbm,vo.getEntityID())+" SET modifyperson = [modifyperson],"
						+ "modifydate = [modifydate],[values] WHERE id = '[idValue]'";
			}
			// The system UPDATE is issued only when at least one system field produced a clause;
			// otherwise modifyperson and modifydate are not touched either.
			if (!valueSql1.toString().equals("")) {
				sql_flag1 = upSql.replace("[xxx]", String.valueOf(vo
						.getEntityID()));
				sql_flag1 = sql_flag1.replace("[values]", valueSql1.toString())
						.replace("[idValue]",
								String.valueOf(vo.getWorkItemID())).replace(
								"[modifyperson]", String.valueOf(userid))
						.replace("[modifydate]",
								DateUtil.convertDate(new java.util.Date()));
				// 判断实体是不是简单对象，根据实体ID判断是不是简单对象
				if (EntityUtils.isSimpleObject(vo.getEntityID())) {
					sql_flag1 = sql_flag1.replace("[owner]", "'" + escapeLiteral(vo
							.getOwner()) + "'");
				}
				sql_list.add(sql_flag1);
				log.info("更新工作项系统信息[sql]：" + sql_flag1);
			}
			// 工作项自定义字段sql语句
			modifySql = "UPDATE "+getSysTableNameHeader(dbm,vo.getEntityID())+"_field SET [values] WHERE itemid = '[idValue]'";
			// In the same way, the custom-table UPDATE is skipped when no custom field was
			// submitted.
			if (!valueSql2.toString().equals("")) {
				sql_flag2 = modifySql.replace("[xxx]", String.valueOf(vo
						.getEntityID()));
				sql_flag2 = sql_flag2.replace("[values]", valueSql2.toString())
						.replace("[idValue]",
								String.valueOf(vo.getWorkItemID()));
				sql_list.add(sql_flag2);
				log.info("更新工作项自定义信息[sql]：" + sql_flag2);
			}
			for (int i = 0; i < roleSql.size(); i++) {
				sql_list.add(roleSql.get(i));
			}
	    // 在更新工作项的list里添加更新附件表的sql
			sql_list.addAll(new FileUploadDAO(dbm,"1").getAddFileListSQL(pageFileInfoList,
					vo.getEntityID() + "", vo.getWorkItemID() + ""));
				
			// Batch order: attachment-link deletes, system update, custom update, role rows, new
			// attachment rows. The clob text follows once those rows exist.
			dbm.executeBatch(sql_list);
      dbm.updateClob4Oracle(htValueUeditor);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * 向数据库表中添加一条意见及备注数据
	 * 
	 * @param vo
	 *            工作项表单对象
	 * @return String 生成insert意见及备注的sql
	 * @throws Exception
	 */
	public String addWorkItemRemark(WorkItemFormVO vo) throws Exception {
		// Copies the item id to the remark and returns the remark's insert SQL without running it;
		// the result is null when the id is 0 or less.
		vo.getRemark().setItemID(vo.getWorkItemID());
		return addRemarkSql(vo.getRemark(), vo.getEntityID());
	}

	/**
	 * 向数据库表中添加一条意见及备注数据，并更新备注对应的用户字段
	 * 
	 * @param vo
	 *            工作项表单对象
	 * @throws Exception
	 */
	public void uptWorkItemRemark(WorkItemFormVO vo, int userid)
			throws Exception {
		// Inserts a remark and, when the remark names a user field, points that column at the
		// remark's user and stamps the modifier and time, all in one batch.
		List sql_list = new ArrayList();
		try {
			WorkItemRemarkVO remark = vo.getRemark();
			sql_list.add(addRemarkSql(remark, vo.getEntityID()));
			if (!remark.getUserFieldName().equals("")) {
				java.util.Date date = new java.util.Date();
				String modifySql = "update "
					+ getSysTableNameHeader(dbm,vo.getEntityID())
						+ " set modifyperson = [modifyperson],"
						+ "modifydate = [modifydate],"
						+ "assigndate = [assigndate],"
						+ "[fieldName] = '[fieldValue]' where id = [id]";
				String finalSql = modifySql.replace("[xxx]",
						String.valueOf(vo.getEntityID())).replace("[id]",
						String.valueOf(vo.getWorkItemID())).replace(
						"[fieldName]", String
								.valueOf(remark.getUserFieldName())).replace(
						"[fieldValue]", String.valueOf(remark.getUserID()))
						.replace("[modifyperson]", String.valueOf(userid))
						.replace("[modifydate]", DateUtil.convertDate(date));
				// For assignto, user "0" clears assigndate and any other user sets it to now; for
				// other fields assigndate is set to itself and so stays unchanged.
				if (remark.getUserFieldName().equals("assignto")) {
					if (remark.getUserID().equals("0")) {
						finalSql = finalSql.replace("[assigndate]", "''");
					} else {
						finalSql = finalSql.replace("[assigndate]",
								DateUtil.convertDate(date));
					}
				} else {
					finalSql = finalSql.replace("[assigndate]", "assigndate");
				}
				sql_list.add(finalSql);
			}
			dbm.executeBatch(sql_list);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * 获取当前工作项的意见及备注数据
	 * 
	 * @param entityid
	 *            实体标识
	 * @param workItemID
	 *            工作项标识(ID标识)
	 * @return "\n"分割的字符串
	 * @throws Exception
	 */
	public String getWorkItemRemark(int entityid, int workItemID)
			throws Exception {
		// Returns the formatted remark blocks in OPDATE order, joined by a newline, or an empty
		// string when there are none.
		return concatArr(this.getRemark(dbm, entityid, workItemID), "\n");
	}
	//获取工作项当前状态
	public String getWorkItemStat(int entityid, int workItemID)
			throws Exception {
		// Returns the item's objstat as text. Errors are logged at info level and rethrown as a
		// new Exception that carries only the message.
		String	curStatID = "";
		StringBuffer subsql = new StringBuffer();
		try {	    
	      curStatID=dbm.executeQueryString("select objstat from " + getSysTableName(dbm, entityid)
				+ " where id=" + workItemID);
	
		} catch (Exception e) {
			log.info("Erroe occur while getchangeID:sql String is:"
					+ subsql.toString() + " and Exception info is:"
					+ e.toString());
			throw (new Exception(e.getMessage()));
		}
		return curStatID;
	}
	
		
		
		/**
		 * Returns the transitions available from the item's current state: workprocess_vari rows
		 * of the entity that start at the item's objstat and are enabled for its objtype class.
		 * Each becomes a VariVO with the transition name and target state.
		 */
		public List getChangeStat(int entityid, int workItemID) throws Exception {
			VariVO staVo;
			List result = new ArrayList(0);
		    StringBuffer sql = new StringBuffer();
		    sql.append("SELECT variid, variname, startstatid,arrivestatid");
			sql.append(" FROM workprocess_vari w WHERE objectid = '"+ entityid + "'");
			sql.append(" AND delflag = 0 AND startstatid = (SELECT objstat FROM "
					+ getSysTableName(dbm, entityid)
					+ " WHERE ID = '"
					+ workItemID + "')");
			sql.append(" AND variid IN (SELECT variid FROM workprocess_type_vari wt WHERE objectid = '"
					+ entityid + "'");
			sql.append(" AND classid = (SELECT objtype FROM "
					+ getSysTableName(dbm, entityid)
					+ " WHERE ID = '" + workItemID + "'))");

			try {
				Vector v = dbm.executeQueryVector3(sql.toString());
				for (int i = 0; i < v.size(); i++) {
					staVo = new VariVO();
					Hashtable ht = (Hashtable) v.get(i);
					staVo.setVariname(ht.get("VARINAME").toString());
					staVo.setArrivestatid(Integer.parseInt(ht.get("ARRIVESTATID").toString()));   
					result.add(staVo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				log.fatal(e.getMessage());
				throw e;
			}
			return result;     //返回结果为需要转到的下一个变更名称和对应的stat状态
		}
	
	/**
	 * Collects every start and target state id of the class's transitions as strings, without
	 * duplicates and in first-seen order; e.g. transitions 1→2 and 2→3 give [1, 2, 3].
	 */
	public List getStatListByType(int entityid, int classid) throws Exception {
		List result = new ArrayList(0);    
		StringBuffer sql = new StringBuffer();
		sql.append("select variname,startstatid,arrivestatid from WORKPROCESS_TYPE_VARI wtv, WORKPROCESS_VARI wv");
		sql.append(" where wtv.objectid = " + entityid + " and wtv.classid = "
				+ classid);
		sql
				.append(" and wv.objectid = wtv.objectid and wv.variid = wtv.variid");
		try {
			Vector v = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < v.size(); i++) {
				Hashtable ht = (Hashtable) v.get(i);
				String startid = ht.get("startstatid".toUpperCase()).toString();
				String arrid = ht.get("arrivestatid".toUpperCase()).toString();
				if (!result.contains(startid))
					result.add(startid);
				if (!result.contains(arrid))
					result.add(arrid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return result;
	}

	/**
	 * 变更工作项状态
	 * 
	 * @param entityid
	 *            实体标识
	 * @param workItemID
	 *            工作项标识(ID标识)
	 * @param inputStatID
	 *            工作项状态ID标识
	 * @param userid
	 *            用户ID标识
	 * @param inputReserved
	 *            变更描述
	 * @param assginTo
	 *            受理人ID标识
	 * @param remark
	 *            备注
	 * @param username
	 *            用户名
	 * @throws Exception
	 */
	public void uptWorkItemStat(int entityid, int workItemID, int inputStatID,
			int userid, String inputReserved, int assginTo, String remark,
			String username) throws Exception {
		// Moves an item to inputStatID in one batch: updates state, assignee and modifier on the
		// system row, closes the open history row, opens a new one, and adds a remark.
		try {
			List sql_list = new ArrayList();
			java.util.Date date = new java.util.Date();
			// 修改当前工作项当前状态sql
			String updateSql = "update "
					+ getSysTableNameHeader(dbm,entityid)
					+ "_[xxx] set modifydate = "
					+ DateUtil.convertDate(new java.util.Date())
					+ ",modifyperson = '" + String.valueOf(userid) + "',"
					+ "assignto = '[assignto]',assigndate = [assigndate],"
					+ "[fieldName] = '[fieldValue]' where id = [id]";
			updateSql = updateSql
					.replace("[xxx]", String.valueOf(entityid)).replace("[id]",
							String.valueOf(workItemID)).replace("[fieldName]",
							"objstat").replace("[fieldValue]",
							String.valueOf(inputStatID)).replace("[assignto]",
							String.valueOf(assginTo));
			// Assignee 0 clears assigndate; any other assignee gets the current time.
			if (assginTo == 0) {
				updateSql = updateSql.replace("[assigndate]", "''");
			} else {
				updateSql = updateSql.replace("[assigndate]", DateUtil
						.convertDate(date));
			}
			sql_list.add(updateSql);
			log.info("变更工作项状态[sql]：" + updateSql);

			// 判断当前工作项的状态是否为结束状态
			int flag = dbm.executeQueryInt("select flag from "
					+ "workprocess_stat where objectid=" + entityid
					+ " and statid=" + inputStatID);
			// Both branches first close every open history row of the item at now. A target state
			// whose flag is 2 then gets a row whose start and finish are both now, and any other
			// state gets a row with a null finish.
			if (flag == 2) {
				// 用来保存状态流转的sql记录
				String insertlogstat = "";
				// 修改上一个状态流转表的完成时间为当前的时间
				sql_list.add("update workitem_" + entityid
						+ "_stat set finishdate="
						+ DateUtil.convertDate(date)
						+ " where finishdate is null and itemid=" + workItemID);
				StringBuffer statlogbuffer = new StringBuffer();
				statlogbuffer.append("insert into workitem_" + entityid
						+ "_stat(itemid, objstat, startdate, finishdate)"
						+ " values(");
				statlogbuffer.append(workItemID).append(",").append(inputStatID)
						.append(",").append(DateUtil.convertDate(date)).append(
								",").append(DateUtil.convertDate(date)).append(
								")");
				insertlogstat = statlogbuffer.toString();
				sql_list.add(insertlogstat);
			} else {
				// 用来保存状态流转的sql记录
				String insertlogstat = "";
				sql_list.add("update workitem_" + entityid
						+ "_stat set finishdate="
						+ DateUtil.convertDate(date)
						+ " where finishdate is null and itemid=" + workItemID);
				StringBuffer statlogbuffer = new StringBuffer();
				statlogbuffer.append("insert into workitem_" + entityid
						+ "_stat(itemid, objstat, startdate, finishdate)"
						+ " values(");
				statlogbuffer.append(workItemID).append(",").append(inputStatID)
						.append(",").append(DateUtil.convertDate(date)).append(
								",").append("null").append(")");
				insertlogstat = statlogbuffer.toString();
				sql_list.add(insertlogstat);
			}
			// The remark records the change with an empty result; the remark parameter is reused
			// to hold its SQL.
			WorkItemRemarkVO rv = new WorkItemRemarkVO();
			rv.setItemID(workItemID);
			rv.setRemark(remark);
			rv.setOpUser(userid + "");
			rv.setOpName(username);
			rv.setOpResult("");
			remark = addRemarkSql(rv, entityid);
			sql_list.add(remark);
			dbm.executeBatch(sql_list);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * 根据工作项id和实体id分页查询工作项附件表
	 * 
	 * @param entityid
	 *            实体id
	 * @param itemid
	 *            工作项id
	 * @return 附件集合
	 * @throws Exception
	 */
	public List getWorkItemFile(int entityid, int itemid, int startIndex,
			int pageLength, String orderByFrom, String ascOrDesc)
			throws Exception {
		// Returns one page of the item's attachment records, with the uploader's name and
		// parentpath prefixed by the configured FileManagerPath, and updates the page totals from
		// a count of all its files.
		List result = new ArrayList(0);
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT fileinfoid, originalfilename,remark, uploadtime,");
		sql
				.append(" (select o1.userName from org_userInfo o1 where o1.userid = uploaduser) as uploaduser, filesize, parentpath");
		sql.append(" FROM " + (getSysTableName(dbm, entityid) + "_fileinfo"));
		sql.append(" where itemid = '" + itemid + "'");

		// Copy taken before ORDER BY for the count query.
		StringBuffer sqlTotalRow = new StringBuffer();
		sqlTotalRow.append(sql);

		if (!orderByFrom.equals("")) {
			sql.append(" order by " + sortColumnName(orderByFrom) + " " + sortDirection(ascOrDesc));
		}else {
			sql.append(" order by fileinfoid");
		}

		String rootPath = "";
		// A missing FileManagerPath setting is printed and leaves the prefix empty instead of
		// failing the listing.
		try{
			rootPath = Environment.getInstance().getParameter(
					"FileManagerPath").getValue();
		}catch(SystemConfigException e){
			e.printStackTrace();
		}

		try {
			Vector v = dbm
						.executeQueryVector4(sql.toString(), startIndex,
								pageLength);
			for (int i = 0; i < v.size(); i++) {
				FIleInfoVO fiv = new FIleInfoVO();
				Hashtable ht = (Hashtable) v.get(i);
				fiv.setFileinfoid(Integer.parseInt(ht.get("FILEINFOID")
						.toString()));
				fiv.setOriginalFileName(ht.get("ORIGINALFILENAME").toString());
				fiv.setRemark(ht.get("REMARK").toString());
				fiv.setUploadTime(ht.get("UPLOADTIME").toString());
				fiv.setUploadUserName(ht.get("UPLOADUSER").toString());
				fiv.setFilesize(ht.get("FILESIZE").toString());
				fiv.setParentpath(rootPath+ht.get("PARENTPATH").toString());
				result.add(fiv);
			}

			StringBuffer sqlpage = new StringBuffer();
			sqlpage.append("select count(*) as rowTotal from (");
			sqlpage.append(sqlTotalRow.toString());
			sqlpage.append(")");
			int totalRow = dbm.executeQueryInt(sqlpage.toString());
			setPageTotal(totalRow, pageLength);
		} catch (Exception e) {
			throw e;
		}

		return result;
	}

    /**
     *
     * @param entityClassId
     *            int
     * @param optWorkItemId
     *            int
     * @return int
     * @throws Exception
     */
    public int getWorkItemFileCount(int entityClassId, int optWorkItemId)
            throws Exception {
        // Counts the item's attachment rows in the entity's _fileinfo table.
        int rows = 0;
        StringBuffer sb = new StringBuffer();
        sb
                .append("SELECT count(FILEINFOID) as fileCount FROM "
                        + getSysTableName(dbm, entityClassId)
                        + "_fileinfo where itemid = '"
                        + optWorkItemId
                        + "'");
        try {
            rows = dbm.executeQueryInt(sb.toString());
        } catch (Exception ex) {
            throw ex;
        }
        return rows;
    }

    /**
     *
     * @param entityClassId
     *            int
     * @param optWorkItemId
     *            int
     * @param vo
     *            FIleInfoVO
     * @param file
     *            FormFile
     * @param basePath
     *            String
     * @throws Exception
     */
    public void addWorkItemFile(int entityClassId, int optWorkItemId,
            FIleInfoVO vo, FormFile file, String basePath) throws Exception {
        // Stores an uploaded file under basePath + parentpath and records it in the _fileinfo
        // table. A duplicate name for the same item, or a name that resolves outside that folder,
        // throws before anything is written.
        try {
            // 查询是否有同名文件
            String checkSql = "select count(*) from " + getSysTableName(dbm, entityClassId)
                + "_fileinfo where itemid = " + optWorkItemId
                + " and originalfilename='" + escapeSql(vo.getOriginalFileName()) + "'";
            if (dbm.executeQueryInt(checkSql) > 0) {
                throw new Exception("文件名称重复");
            }
            File oldFile = new File(basePath + vo.getParentpath());
            if (!oldFile.exists()) {
                oldFile.mkdirs();
            }
            File upFile = new File(basePath + vo.getParentpath() + "/" + vo
                    .getOriginalFileName());
            // Canonical paths resolve .. and links, so a name such as ../x ends up outside the
            // folder and fails this prefix test. The trailing separator stops a sibling folder
            // that shares the prefix from passing.
            if (!upFile.getCanonicalPath().startsWith(oldFile.getCanonicalPath() + File.separator)) {
                throw new Exception("文件名称非法");
            }

            // Bytes are copied one at a time, and both streams are closed in finally blocks even
            // when the copy fails.
            FileOutputStream fw = new FileOutputStream(upFile);
            try {
                InputStream ins = file.getInputStream();
                try {
                    int len = 0;
                    while ((len = ins.read()) != -1) {
                        fw.write(len);
                    }
                } finally {
                    ins.close(); // 关闭InputStream
                }
            } finally {
                fw.close();
            }
            StringBuffer sql = new StringBuffer();
            // The record id comes from UIDGenerator and is also set on vo.
            vo.setFileinfoid((int) new UIDGenerator().getNewID(dbm,
                    "fileinfoid"));
            sql.append("insert into "
                    + getSysTableName(dbm, entityClassId)
                    +
                    "_fileinfo(itemid,originalFileName,Remark,UploadTime,UploadUser,fileinfoid,");
            sql
                    .append("parentpath,filesize) values (");
            sql.append("'" + optWorkItemId + "',");
            sql.append("'" + escapeSql(vo.getOriginalFileName()) + "',");
            sql.append("'" + escapeSql(vo.getRemark()) + "',");
            sql.append("" + DateUtil.convertDate(new Date()) + ",");
            sql.append("'" + escapeSql(vo.getUploadUser()) + "',");
            sql.append("'" + vo.getFileinfoid() + "',");
            sql.append("'" + escapeSql(vo.getParentpath()) + "',");
            sql.append("'" + escapeSql(vo.getFilesize()) + "'");
            sql.append(")");
            dbm.insert(sql.toString());

        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     *
     * @param entityClassId
     *            int
     * @param optWorkItemId
     *            int
     * @param fileid
     *            List
     * @throws Exception
     */
    public void delWorkItemFile(int entityClassId, int optWorkItemId,
            List fileid) throws Exception {
        // For each file id, reads its stored path and deletes the file from disk if present, then
        // removes all listed rows with one DELETE ... IN statement.
        try {
            String basePath = Environment.getInstance().getParameter(
                    "FileManagerPath").getValue();
            for (int i = 0; i < fileid.size(); i++) {
                String strId = fileid.get(i).toString();
                String sql = "";
                String path = "";
                sql = "select parentPath , originalfilename from "
                        + getSysTableName(dbm, entityClassId)
                        + "_fileinfo where itemid = '" + optWorkItemId + "' and fileinfoid='" + escapeSql(strId) + "'";
                Vector ret = dbm.executeQueryVector3(sql);
                Iterator i1 = ret.iterator();
                // Only the path of the last matching row read is kept.
                while (i1.hasNext()) {
                    Hashtable h = (Hashtable) i1.next();
                    path = h.get("PARENTPATH").toString() + "/" + h.get("ORIGINALFILENAME").toString();
                }
                File file = new File(basePath + path);
                if (file.exists()) {
                    file.delete();
                }
            }
            // Ids are quoted with their quotes doubled and joined by commas for the IN list.
            StringBuffer idList = new StringBuffer();
            for (int i = 0; i < fileid.size(); i++) {
                if (i > 0) {
                    idList.append(",");
                }
                idList.append("'").append(escapeSql(fileid.get(i).toString().trim())).append("'");
            }
            dbm.delete("delete "
                    + getSysTableName(dbm, entityClassId)
                    + "_fileinfo where itemid = " + optWorkItemId
                    + " and fileinfoid in ("
                    + idList.toString()
                    + ")");
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Deletes every attachment file of the item from disk. Its database rows are left to the
     * caller's batch, as in delWorkItem.
     */
    private void delItemFile(int entityClassId, int optWorkItemId) throws
            Exception {
        try {
            String basePath = Environment.getInstance().getParameter(
                    "FileManagerPath").getValue();
            String sql = "";
            String path = "";
            sql = "select fileinfoid,parentPath , originalfilename from " +
                    getSysTableName(dbm, entityClassId) + "_fileinfo where itemid = '" +
                    optWorkItemId + "'";
            Vector ret = dbm.executeQueryVector3(sql);
            Iterator i1 = ret.iterator();
            while (i1.hasNext()) {
                Hashtable h = (Hashtable) i1.next();
                path = h.get("PARENTPATH").toString() + "/" +
                        h.get("ORIGINALFILENAME").toString();
                File file = new File(basePath + path);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns the name of state newtype in the entity's process, leaving out deleted states;
     * errors are rethrown as a new Exception with the message.
     */
    public String getStatName(int entityClassId, int newtype)
            throws Exception {
        String statName = "";

        StringBuffer sql = new StringBuffer();
        try {
            statName = dbm.executeQueryString("select statname from WORKPROCESS_STAT where objectid='" +
                       entityClassId + "' and statid = '" + newtype +
                       "' and delflag = 0");

        }
        catch (Exception ex) {
            log.info("Erroe occur while getchangeID:sql String is:" +
                     sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
        return statName;
    }
    
    
    /**
     * The parameter is matched against workprocess.classid, and the class's defaultstatid is
     * returned.
     */
    public String getStatByType(int entityid,String defaultstatid)
    throws Exception {
String statName = "";

StringBuffer sql = new StringBuffer();
try {
statName = dbm.executeQueryString("select defaultstatid from workprocess where objectid = "+ entityid + " and classid='"+escapeSql(defaultstatid)+"'");

}
catch (Exception ex) {
log.info("Erroe occur while getStatByType:sql String is:" +
         sql.toString() + " and Exception info is:" + ex.toString());
throw new Exception(ex.getMessage());
}
return statName;
}

    /**
     * True when the form history of this version has a newform entry whose fldname equals newtype.
     */
    public boolean getFormType(int entityClassId, String newtype, long version)
            throws Exception {
        boolean type = false;
        int count = 0;
        StringBuffer sql = new StringBuffer();
        try {
            count = dbm.executeQueryInt("select count(entityid) cnt from FORM_FIELD_HIS where entityid = "
                       + entityClassId
                       + " and name ='newform' and fldname = '" + escapeSql(newtype) +
                       "' and hisver = '" + version + "'");
            if (count != 0) {
                type = true;
            }
        }
        catch (Exception ex) {
            log.info("Erroe occur while getchangeID:sql String is:" +
                     sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
        return type;
    }

    /**
     * Returns the item's assignee id and name. channel is set to the inputType recorded for the
     * assignto field of form newtype in the given version, or "1" when none is recorded. With
     * several rows, the last one read wins.
     */
    public UserInfo getAssingInfo(int entityClassId, int optWorkItemId,
                                  String newtype, long workitemVersion) throws
            Exception {
        UserInfo userinfo = new UserInfo();

        userinfo.setUserID("");
        userinfo.setUserName("");
        userinfo.setChannel("1");
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("select assignto,(select o1.username from org_userinfo o1 where o1.userid = a.assignto) as assigntoUser");

            sql.append(" from " + getSysTableName(dbm, entityClassId) + " a where id = "
                       + optWorkItemId);
            Vector userVect = dbm.executeQueryVector3(sql.toString());
            Iterator i1 = userVect.iterator();
            while (i1.hasNext()) {
                Hashtable h = (Hashtable) i1.next();
                userinfo.setUserID(h.get("ASSIGNTO").toString());
                userinfo.setUserName(h.get("ASSIGNTOUSER").toString());

            }
            String type = "1";
            type = dbm
                   .executeQueryString(
                    "select inputType cnt from FORM_FIELD_HIS where entityid = " +
                    entityClassId + " and name ='" + escapeSql(newtype) +
                    "' and fldname = 'assignto' and hisver = '" +
                    workitemVersion + "'");
            if (type == null) {
                type = "1";
            }
            userinfo.setChannel(type);
        } catch (Exception ex) {
            log.info("Erroe occur while getchangeID:sql String is:" +
                     sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
        return userinfo;
    }

    /**
     * Returns the preset handler for one state of an item. With several rows the last one read
     * wins, and with none the id and name stay empty.
     */
    public UserInfo getStatUserInfo(int entityClassId, int workitemid,
                                    int statid) throws Exception {
        UserInfo userinfo = new UserInfo();

        userinfo.setUserID("");
        userinfo.setUserName("");
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("select b.*,(select username from org_userinfo a where a.userid = b.userid) as username from workitem_stat_user b");
            sql.append(" where objectid = " + entityClassId);
            sql.append(" and workitemid = " + workitemid);
            sql.append(" and statID = " + statid);
            Vector userVect = dbm.executeQueryVector3(sql.toString());
            Iterator i1 = userVect.iterator();
            while (i1.hasNext()) {
                Hashtable h = (Hashtable) i1.next();
                userinfo.setUserID(h.get("USERID").toString());
                userinfo.setUserName(h.get("USERNAME").toString());

            }
        } catch (Exception ex) {
            log.info("Erroe occur while getStatUserInfo:sql String is:" +
                     sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
        return userinfo;
    }

   // 根据ID去数据库取对应的NAME
    public String getNameByID(String tableName, String id, String field, int entityid) throws Exception {
        // A null or empty id returns "" without a query.
        if (id == null || id.equals("")) {
            return "";
        }
        String rName = "";
        StringBuffer sql = new StringBuffer();
        try {
            // "users" takes a comma-separated id list and returns the names joined by commas with
            // every space removed, e.g. ids 3,7 with names alpha and beta give alpha,beta. The
            // order follows the query result, not the id list.
            if (tableName.equals("users")) {
                StringBuffer idList = new StringBuffer();
                String[] idParts = id.split(",");
                for (int j = 0; j < idParts.length; j++) {
                    if (j > 0) {
                        idList.append(",");
                    }
                    idList.append("'").append(escapeSql(idParts[j].trim())).append("'");
                }
                sql.append("select username from org_userInfo where userid in (" + idList.toString() + ")");
                Vector result = dbm.executeQueryVector3(sql.toString());
                Iterator it1 = result.iterator();
                List arr = new ArrayList(0);
                while (it1.hasNext()) {
                    Hashtable h1 = (Hashtable) it1.next();

                    arr.add(h1.get("USERNAME"));
                }
                rName = arr.toString().replace("[", "").replace("]", "").
                        replace(" ", "");
                return rName;
            } else if (tableName.equals("user")) {
                sql.append("select username from org_userInfo where userid = '" + escapeSql(id) + "'");
            } else if (tableName.equals("project")) {
                sql.append("select projectname from pj_baseinfo where projectid = '" + escapeSql(id) + "'");
            } else if (tableName.equals("department")) {
                sql.append("select departmentname from dpt_department where departmentid = '" + escapeSql(id) + "'");
            } else if (tableName.equals("simpleobject")) {
                String sqlStr = "select mentityid from entity_rel_entityrelation where rentityid=" + entityid + " and rpropname='" + escapeSql(field) + "'";
                String etype = dbm.executeQueryString(sqlStr);
                if (etype != null) {
                    sql.append("select name from " + getSysTableName(dbm,
                            Integer.parseInt(etype)) + " where id='" + escapeSql(id) + "'");
                }
            }
            // A null result becomes an empty string.
            rName = dbm.executeQueryString(sql.toString());
            if (rName == null) {
                rName = "";
            }
        } catch (Exception ex) {
            log.info("Erroe occur while getNameByID:sql String is:" +
                     sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
        return rName;
    }

    public List getViewFilter(int eType) throws Exception {

        return ViewFilterUtil.getViewFilterList(eType, dbm);

    }

    /**
     * Returns the user's saved view for the entity if it is still one of the entity's views.
     * Otherwise it returns listview and deletes the user's saved rows for that entity that are not
     * listview.
     */
    public String getLastViewFilter(int eType, int userId) throws Exception {
        String lastView = "";
        StringBuffer sql1 = new StringBuffer();
        sql1.append("select a.lastview from entity_userlastview a,entity_view b");
        sql1.append(" where a.entityid=" + eType);
        sql1.append(" and a.userid=" + userId);
        sql1.append(" and a.entityid=b.entityid");
        sql1.append(
                " and a.lastview in (select c.name from entity_view c where c.entityid = "
                + eType + ")");
        try {
            lastView = dbm.executeQueryString(sql1.toString());
            if (lastView == null) {
                lastView = "listview";
                dbm.delete("delete from entity_userlastview where entityid=" +
                           eType + " and lastview!='listview' and userid = " +
                           userId);
            }
        } catch (Exception ex) {
            log.info("Erroe occur while getViewFilter:sql String is:" + sql1
                     + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
        return lastView;
    }

    /**
     * Always returns an empty string; failures are logged and rethrown as a new Exception with the
     * message.
     */
    public String updateLastViewFilter(int entityClassId, String lastView, int loginUserId) throws
            Exception {
        String result = "";
        String updateSql = "update entity_userlastview set lastview = '" +
                escapeSql(lastView) + "' where entityid=" + entityClassId + " and userid = " +
                loginUserId;

        try {
            dbm.update(updateSql);

        } catch (Exception ex) {
            log.info("Erroe occur while updateLastViewFilter SQL1 is:" +
                     updateSql + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
        return result;
    }

    /**
     * True when the user's saved view still exists. Otherwise every saved row for that user and
     * entity is deleted and false is returned.
     */
    public boolean isHaveLastViewFilter(int entityClassId, int loginUserId) throws
            Exception {
        boolean state = false;
        boolean result = false;
        String findtSql = "select a.lastview from  entity_userlastview a,entity_view b" +
                          " where a.entityid=" + entityClassId +
                          " and a.userid = " + loginUserId +
                          " and a.entityid=b.entityid" +
                          " and a.lastview in (select c.name from entity_view c where c.entityid = " +
                          entityClassId + ")";
        String delSql = "delete from entity_userlastview where entityid = " +
                        entityClassId + " and userid=" + loginUserId;
        try {
            String sql = dbm.executeQueryString(findtSql);
            if (sql == null || sql.trim().length() == 0) {
                state = false;
                dbm.delete(delSql);

            } else {
                state = true;
            }
            result = state;

        } catch (Exception ex) {
            log.info("Erroe occur while isHaveLastViewFilter SQL1 is:" +
                     findtSql + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }

        return result;
    }

    /**
     * Adds one saved-view row for the user and entity, with quotes in the view name doubled.
     */
    public void insertLastViewFilter(int entityClassId, String lastView, int loginUserId
                                     ) throws Exception {
        String insertSql =
                "insert into entity_userLastView (entityid,userid,lastview) " +
                "values (" +
                entityClassId + "," + loginUserId + ",'" + escapeSql(lastView) + "')";

        try {
            dbm.insert(insertSql);

        } catch (Exception ex) {
    log.info("Erroe occur while insertLastViewFilter SQL1 is:" + insertSql + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }


    }

    /**
     *
     * @param dbm
     *            DBManager
     * @param entityid
     *            int
     * @return String
     * @throws Exception
     */
    private String getSysTableName(DBManager dbm, int entityid) throws
            SQLException, Exception {
        // Takes the table name from the entity's WorkitemConfiguration entry.
        return new WorkitemConfiguration().getWorkitem(entityid).getSysTableName();
    }

    // Entity 46 keeps its access rights in the fee details table
    private String getSysTableNameAccess(DBManager dbm, int entityid) throws
            SQLException, Exception {
        // Any entity other than 46 uses BudgetDetails_access.
        String name = "BudgetDetails_access";
        if (entityid == 46) {
            name = "FeeDetails_access";
        }
        return name;
    }

    /**
     *
     * @param dbm
     *            DBManager
     * @param entityid
     *            int
     * @return int
     * @throws Exception
     */
    private int getEtype(DBManager dbm, int entityid) throws SQLException,
            Exception {
        // Takes the entity type from the entity's WorkitemConfiguration entry; delWorkItem checks
        // it for 8.
        return new WorkitemConfiguration().getWorkitem(entityid).getEtype();
    }

    private String getSysTableNameHeader(DBManager dbm, int entityid) throws
            SQLException, Exception {
        // Keeps the part before the first underscore, e.g. a configured name workitem_45 gives
        // workitem; a name without an underscore is returned whole.
        return new WorkitemConfiguration().getWorkitem(entityid).getSysTableName().split("_")[0];
    }

    /**
     * String.valueOf turns null into the text null before quotes are doubled, so the result is
     * never a Java null.
     */
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

  /**
   * Formats one remark as a header line with time, user and operation, a dashed rule, then the
   * remark text between newlines.
   */
  public String remarkStr(WorkItemRemarkVO vo) {
    StringBuffer remark = new StringBuffer();
    remark.append("时间: " + vo.getOpDate());
    remark.append(" 用户: " + vo.getOpUserName());
    remark.append(" 操作: " + vo.getOpName());
    remark.append("\n---------------------------------------------------------");
    remark.append("\n" + vo.getRemark() + "\n");
    return remark.toString();
  }

  //获得remark的数组
  public List getRemark(DBManager dbm, int  entityid,  int itemid) throws Exception {
     List remark = new ArrayList();
     try {
      // Reads the item's remark history oldest first. A null OPUSER reads as 0, and a user missing
      // from org_userinfo gets the unknown-user label.
      Vector vct = dbm.executeQueryVector3(
      "select c.ITEMID,c.REMARK,c.OPDATE,nvl(c.OPUSER,0) OPUSER,nvl(u.username, '未知用户') OPUSERNAME,c.OPNAME,c.OPRESULT from " +  getSysTableName(dbm, entityid) + "_rec c" +
      " left join org_userinfo u on u.userid = c.OPUSER" +
      " where itemid=" + itemid + " order by c.OPDATE");
      if (vct == null) return remark;
      for (int i = 0; i < vct.size(); i++) {
          Hashtable currRow = (Hashtable)vct.get(i);
          // Null or empty rows are skipped instead of producing blank remarks.
          if (currRow == null || currRow.size() == 0) {
              continue;
          }
          WorkItemRemarkVO vo = new WorkItemRemarkVO();
          // Columns are cast to String, so the row values must be text, and ITEMID must be numeric
          // text.
          vo.setItemID(Integer.parseInt((String)currRow.get("ITEMID")));
          vo.setRemark((String)currRow.get("REMARK"));
          vo.setOpDate((String)currRow.get("OPDATE"));
          vo.setOpUser((String)currRow.get("OPUSER"));
          vo.setOpUserName((String)currRow.get("OPUSERNAME"));
          vo.setOpName((String)currRow.get("OPNAME"));
          vo.setOpResult((String)currRow.get("OPRESULT"));
          remark.add(vo);
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    return remark;
  }
  /**
   * Returns null for an item without a positive id. Otherwise it returns an insert stamped with
   * the database sysdate; OPUSER is unquoted and must be numeric text, while the other texts are
   * quoted with their quotes doubled.
   */
  public String addRemarkSql(WorkItemRemarkVO vo, int entityid) throws
      Exception {
    if (vo.getItemID() <= 0) return null;
    StringBuffer sql = new StringBuffer();
    sql.append("insert into " + getSysTableName(dbm, entityid) + "_rec ");
    sql.append(
        "(ITEMID,REMARK,OPDATE,OPUSER,OPNAME,OPRESULT) ");
    sql.append(" values(" + vo.getItemID() +
               ", '" + escapeSql(vo.getRemark()) +
               "', sysdate, "+ vo.getOpUser() +", '" +
               escapeSql(vo.getOpName()) + "', '" + escapeSql(vo.getOpResult()) + "')");
    return sql.toString();
  }

  //添加备注列表
  public void addRemark(DBManager dbm,  WorkItemRemarkVO vo, int entityid) throws
      Exception {
    try {
       String sql = addRemarkSql(vo, entityid);
       // A null SQL, meaning no item id, skips the insert.
       if (sql == null) return;
       dbm.insert(sql);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }

  }

  // 将所有的备注连接起来
  public String concatArr(List arr, String sep) {
      // Each block already ends with a newline, and sep is added after it. The final delete
      // removes the one character just before the last sep. Example with sep "\n" and one block
      // "X\n": "X\n\n" of length 3 loses index 1 and gives "X\n".
      StringBuffer sql = new StringBuffer();
      if (arr == null || arr.size() == 0) {
        return sql.toString();
      }
      for (int i = 0; i < arr.size(); i++) {
          sql.append(remarkStr( (WorkItemRemarkVO) arr.get(i)) + sep);
      }
      if (sql.length() > 0) {
          sql.delete(sql.length() - sep.length() - 1, sql.length() - 1);
      }
      return sql.toString();
  }

  // 判定是否是workitem的管理员
  public static boolean isWorkItemMgr(DBManager dbm,int entityid, int userid) throws Exception{
      // True when any role of the user has a positive access level on component 80451.
      new WorkitemConfiguration().getWorkitem(entityid);
      return dbm.executeQueryInt("select count(1) from org_roleaccess ra join org_userroleinfo ur "+
              "on ur.roleid=ra.roleid where ur.userid="+userid+" and ra.componentid=" +
              80451 + " and ra.accesslevel>0")>0;
  }

	// 根据项目号查分配的用户id
	public String getAssignList(DBManager dbm, String entityId, String itemId) throws Exception{
		// Builds a script-style array of the distinct users who wrote remarks on the item, e.g.
		// [{userid:3,username:'alpha'},{userid:7,username:'beta'}]; no rows give an empty string.
		// Both ids must be numeric text for toNumber.
		String errmsg = "";
		StringBuffer sql = new StringBuffer();
		StringBuffer back = new StringBuffer();
		try{
			sql.append("SELECT DISTINCT A.OPUSER,B.USERNAME FROM WORKITEM_");
			sql.append(toNumber(entityId));
			sql.append("_REC A");
			sql.append(" LEFT JOIN ORG_USERINFO B ON A.OPUSER = B.USERID");
			sql.append(" WHERE ITEMID=");
			sql.append(toNumber(itemId));
			Vector userVect = dbm.executeQueryVector3(sql.toString());
			Iterator i1 = userVect.iterator();
			while (i1.hasNext()) {
				Hashtable h = (Hashtable) i1.next();
				String userid = h.get("OPUSER").toString();
				String username = h.get("USERNAME").toString();
				back.append("{userid:");
				back.append(userid);
				back.append(",username:'");
				back.append(username);
				back.append("'},");
			}
			// The comma after the last entry is cut off before the brackets are added.
			if(back.length() > 0){
				String temp = back.substring(0,back.length()-1);
				errmsg = "[" + temp + "]";
			}
		}catch(Exception ex){
			log.error("[message]:"+ex.getMessage());
			throw ex;
		}
		return errmsg;
	}

	//建立消息并发送邮件流程
	public void sendMailAndMsg(DBManager dbm, int userid, String sendName, String receiveName, String entityId, String itemId, String lastOpUser) throws Exception{
		// Builds an assignment notice from the entity display name and the item name. It posts the
		// notice to the message board for lastOpUser and mails the same text, with commas in
		// lastOpUser turned into semicolons for the recipients.
		try{
			Date date = new Date();
			String entityName = getEntityName(dbm, entityId);
			String itemName = getWorkItemName(dbm, entityId, itemId);
			String msgTitle = entityName + "分配通知";
			String msgDesc = receiveName + " 被 " + sendName + " 在 " + DateUtil.getTimeNow(date) + " 分配到 " + entityName + " [" + itemName + "]";

			MsgBoardGenerator msgb = new MsgBoardGenerator();
			msgb.addMsg(dbm, userid, msgTitle, msgDesc, lastOpUser, entityId, itemId, date);
			msgb.addMail(dbm, msgTitle, msgDesc, lastOpUser.replaceAll(",", ";"));
		}catch(Exception ex){
			log.error("[message]:"+ex.getMessage());
			throw ex;
		}
	}

	// 由entity_id取得entity名称
	public String getEntityName(DBManager dbm, String entityId) throws Exception{
		// entityId is appended as given, so it must be numeric text.
		String entityName = "";
		StringBuffer errmsg = new StringBuffer();
		errmsg.append("SELECT DISPLAYNAME FROM ENTITY_INFO WHERE ENTITYID = ");
		errmsg.append(entityId);
		entityName = dbm.executeQueryString(errmsg.toString());
		return entityName;
	}

	// 取得项目名称
	public String getWorkItemName(DBManager dbm, String entityId, String itemId) throws Exception{
		// Both ids are appended as given; the table is WORKITEM_<entityId>.
		String itemName = "";
		StringBuffer errmsg = new StringBuffer();
		errmsg.append("SELECT NAME FROM WORKITEM_");
		errmsg.append(entityId);
		errmsg.append(" WHERE ID = ");
		errmsg.append(itemId);
		itemName = dbm.executeQueryString(errmsg.toString());
		return itemName;
	}

	/**
	 * Trims and parses as a long, so only an optional sign and digits pass, and the canonical form
	 * is returned, e.g. " 042 " gives 42. Anything else throws NumberFormatException.
	 */
	private static String toNumber(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * Strict yyyy-MM-dd parse: setLenient(false) rejects out-of-range parts such as month 13, and
	 * the ParsePosition check rejects trailing text. The result is reformatted, so a single-digit
	 * month or day comes back zero-padded.
	 */
	private static String toDate(String value) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date parsed = sdf.parse(value, pos);
		if (parsed == null || pos.getIndex() != value.length()) {
			throw new IllegalArgumentException("Invalid date: " + value);
		}
		return sdf.format(parsed);
	}

	/**
	 * 取出userid对应的username
	 */
	public String getUserName(DBManager dbm, String userid) throws Exception {
		// userid must be numeric text; errors are logged and rethrown.
		String returnName = "";
		StringBuffer SQL = new StringBuffer();
		try {
			SQL.append("SELECT USERNAME FROM ORG_USERINFO WHERE USERID=");
			SQL.append(toNumber(userid));
			returnName = dbm.executeQueryString(SQL.toString());
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return returnName;
	}

	/**
	 * 查询出所有的原始的费用项目，富途，材料等
	 */
	@SuppressWarnings("unchecked")
	public ArrayList getCostType(DBManager dbm) throws Exception {
		// Lists resource types that are not marked deleted and have a non-blank name, ordered by
		// id, as ResAndCostVO id/name pairs.
		String resourcestypeSQL = "SELECT RESOURCETYPEID,NAME " +
				"FROM CFG_RESOURCETYPE " +
				"WHERE delflag!=1 and LENGTH(TRIM(NAME)) > 0 " +
				"ORDER BY RESOURCETYPEID";
		
		ArrayList list = new ArrayList();
		ResAndCostVO vo = null;
		Hashtable another = null;
		for (Enumeration en = (dbm.executeQueryVector3(resourcestypeSQL))
				.elements(); en.hasMoreElements();) {
			another = (Hashtable) en.nextElement();
			vo = new ResAndCostVO();
			vo.setId(Integer.parseInt(another.get("RESOURCETYPEID").toString()));
			vo.setName(another.get("NAME").toString());
			list.add(vo);
			vo = null;
		}
		return list;
	}

	/**
	 * 根据id(一般是costtype)，取出子系统表的数据
	 */
	@SuppressWarnings("unchecked")
	public BudgetVO getCostType(DBManager dbm, String id) throws Exception {
		// toNumber runs while the SQL is built, before the "0" check, so a non-numeric id throws,
		// while "0" returns an empty BudgetVO without a query. With several rows the last one
		// wins.
		String SQL = "SELECT costtype,costsubject,RESOURCESTYPE FROM BudgetDetails where id="
				+ toNumber(id);
		Hashtable another = null;
		BudgetVO vo = new BudgetVO();
		if(id.equals("0"))
		{
			return vo;
		}
		log.info("[getCostType:]"+SQL);
		for (Enumeration en = (dbm.executeQueryVector3(SQL)).elements(); en.hasMoreElements();) {
			another = (Hashtable) en.nextElement();
			vo.setCosttype(another.get("COSTTYPE").toString());
			vo.setRid(another.get("RESOURCESTYPE").toString());
			vo.setFid(another.get("COSTSUBJECT").toString());
		}
		return vo;
	}

	/**
	 * 查询出所有的原始的富途，材料等
	 */
	@SuppressWarnings("unchecked")
	public ArrayList getResourcestype(DBManager dbm, String id) throws Exception {
		// Lists all resource types not marked deleted as BudgetVO name/id pairs, in database
		// order.
		ArrayList list = new ArrayList();
		String SQL = "SELECT RESOURCETYPEID,name FROM CFG_RESOURCETYPE where delflag!=1";
		BudgetVO vo = null;
		for (Enumeration en = (dbm.executeQueryVector3(SQL)).elements(); en.hasMoreElements();) {
			Hashtable another = (Hashtable) en.nextElement();
			vo = new BudgetVO();
			vo.setResourceName(another.get("NAME").toString());
			vo.setRid(another.get("RESOURCETYPEID").toString());
			list.add(vo);
			vo = null;
		}
		return list;
	}

	/**
	 * 查询出费用科目，传递去数据库用来查询费用项目
	 */
	@SuppressWarnings("unchecked")
	public List<BudgetVO> getCostsubject(DBManager dbm) {

		// Only leaf accounts are listed: any id that is the parent of another account is excluded.
		// Errors are printed and logged with the SQL, and the list built so far is returned.
		List<BudgetVO> list = new ArrayList<BudgetVO>();
		StringBuffer sql = new StringBuffer();

		sql.append("SELECT financetypeid,name FROM  cfg_financeaccountpara where ");
		sql.append("financetypeid not in(SELECT distinct PARENTFINANCETYPEID FROM  cfg_financeaccountpara  where  PARENTFINANCETYPEID!=0) ");
		sql.append("and delflag!=1 order by financetypeid asc");
		try {
			for (Enumeration en = (dbm.executeQueryVector3(sql.toString()))
							.elements(); en.hasMoreElements();) {
						Hashtable another = (Hashtable) en.nextElement();
						BudgetVO vo = new BudgetVO();
						vo.setFid(another.get("FINANCETYPEID").toString());
						vo.setCostName(another.get("NAME").toString());
						list.add(vo);
						vo = null;
					}

		} catch (Exception e) {
			e.printStackTrace();
			log.error("[查询是获取的成本科目 sql]" + sql.toString());
		}

		return list;
	}

	@SuppressWarnings("unchecked")
	public ArrayList getCostSubject(DBManager dbm, String costSubjectId)
			throws SQLException, Exception {
		ArrayList costsubjectlist = new ArrayList();
		// A blank id becomes -1, which still passes toNumber and selects only an account with that
		// id.
		if (costSubjectId == null || costSubjectId.trim().length() == 0) {
			costSubjectId = "-1";
		}
		String sql = "select financetypeid,name from cfg_financeaccountpara where delflag!=1 and financetypeid="
				+ toNumber(costSubjectId);
		log.info("[getCostSubject:]"+sql);
		BudgetVO vo = null;
		for (Enumeration en = (dbm.executeQueryVector3(sql)).elements(); en
				.hasMoreElements();) {
			Hashtable another = (Hashtable) en.nextElement();
			vo = new BudgetVO();
			vo.setFid(another.get("FINANCETYPEID").toString());
			vo.setCostName(another.get("NAME").toString());
			costsubjectlist.add(vo);
			vo = null;
		}
		return costsubjectlist;
	}

	/**
	 * 取出传递过来的id(资源或者成本)对应的费用费率(对应计算成本中的labor)
	 */
	public double getFee(DBManager dbm, String id) throws Exception {
		// An empty id becomes "0". An id of exactly five characters is looked up as a cost type
		// (CFG_COSTTYPE.COSTID), and any other length as a resource type; e.g. 10023 reads
		// CFG_COSTTYPE and 12 reads CFG_RESOURCETYPE.
		double dfee = 0;
		StringBuffer SQL = new StringBuffer();
		if (id.length() <= 0) {
			id = "0";
		}
		if (id.length() == 5) {
			SQL.append("SELECT FEERATE FROM CFG_COSTTYPE WHERE COSTID = ");
			SQL.append(toNumber(id));
		} else {
			SQL
					.append("SELECT FEERATE FROM CFG_RESOURCETYPE WHERE RESOURCETYPEID = ");
			SQL.append(toNumber(id));
		}
		dfee = dbm.executeQueryDouble(SQL.toString());
		return dfee;
	}

	/**
	 * 取出传递过来的labor(资源或者费用项目)对应的所有数据
	 * labor为1是资源，其他值按labor查询费用项目
	 * 
	 * @param labor 为空时按0处理
	 * @param dateDimension 时间维度，为空时取当前日期
	 */
	@SuppressWarnings("unchecked")
	public List<BudgetVO> getFeeV2(DBManager dbm, String labor, String dateDimension) throws SQLException, Exception {
		// Returns cost entries with their fee rates. For labor "1", each resource type gets its
		// time-based rate from getRate, or the enterprise rate when it has none. For any other
		// labor code, it returns the leaf finance accounts with that code and their own feerate.
		List<BudgetVO> list = new ArrayList<BudgetVO>();
		if (labor.length() <= 0) {
			labor = "0";
		}
		
		if (labor.equals("1")) {// 如果是资源，就要有时间维度，从而找到对应的费用费率
			// 取企业维度的费率
			double resfeerate = this.getResfeerate(dbm);
			// An empty date becomes today as year-month-day without zero padding; getRate's
			// SimpleDateFormat still accepts the single-digit parts.
			if("".equals(dateDimension)){
				Calendar date=Calendar.getInstance();
				dateDimension = date.get(Calendar.YEAR) + "-" + (date.get(Calendar.MONTH) + 1) + "-" + date.get(Calendar.DATE); 
			}
			// 根据dateDimension取出在哪些年哪个月 企业维度的费用费率
			 Map<String, String> omap = this.getRate(dbm, dateDimension);
			// 资源维度表关联原始费用科目(财务的科目)
			StringBuffer  sql = new StringBuffer();
			// Resources are joined to their finance account. The B.DELFLAG test in WHERE also
			// drops resources without an account, because the left-joined columns are null and the
			// comparison is not true.
			sql.append("SELECT A.resourcetypeid rid,B.Financetypeid fid,A.name ResourceName,B.NAME costName,B.FEERATE costFeeRate ");
			sql.append("FROM CFG_RESOURCETYPE A left join cfg_financeaccountpara B ON A.Financetypeid=B.FINANCETYPEID  ");
			sql.append("where A.DELFLAG!=1 AND B.DELFLAG!=1");
			for (Enumeration en = (dbm.executeQueryVector3(sql.toString())).elements(); en.hasMoreElements();) {
				Hashtable another = (Hashtable) en.nextElement();
				BudgetVO vo = new BudgetVO();
				String resourcetyeid=another.get("RID").toString();
				vo.setRid(resourcetyeid);
				vo.setFid(another.get("FID").toString());
				vo.setResourceName(another.get("RESOURCENAME").toString());
				vo.setCostName(another.get("COSTNAME").toString());
				if(omap.containsKey(resourcetyeid)){
					//包含在时间维度费率的，就取时间费率
				    double schedulefeerate=new Double(omap.get(resourcetyeid));
					// omap values are the hourrate text from res_rate, parsed to a double just
					// before this.
					vo.setCostFeeRate(schedulefeerate);
				}else{
					//如果不包含，就取企业费率
					vo.setCostFeeRate(resfeerate);
				}
				list.add(vo);
			}
		} else {
			StringBuffer SQL = new StringBuffer();
			// labor must be numeric text; the same value is used in the outer query and in the
			// subquery.
			String laborValue = toNumber(labor);
			SQL.append("SELECT financetypeid fid,name costName,feerate costFeeRate,PARENTFINANCETYPEID pid FROM  cfg_financeaccountpara  where labor="+laborValue);
			// Keeps only leaf accounts, meaning those that are not the parent of another live account
			// with the same labor code. A parent id of 0 marks a top-level account.
			SQL.append(" and financetypeid not in(SELECT distinct PARENTFINANCETYPEID FROM  cfg_financeaccountpara  where labor="+laborValue+" and PARENTFINANCETYPEID!=0 and delflag!=1) ");
			SQL.append(" and delflag!=1 ");
			SQL.append("order by financetypeid asc ");
			
			for (Enumeration en = (dbm.executeQueryVector3(SQL.toString())).elements(); en
					.hasMoreElements();) {
				Hashtable another = (Hashtable) en.nextElement();
				BudgetVO vo = new BudgetVO();
				vo.setFid(another.get("FID").toString());
				vo.setCostName(another.get("COSTNAME").toString());
				// COSTFEERATE must be non-null numeric text, or the Double constructor throws.
				vo.setCostFeeRate(new Double(another.get("COSTFEERATE").toString()));
				vo.setPid(another.get("PID").toString());
				list.add(vo);
			}
		}
		return list;
	}
	
	/**
	 * 根据时间维度，查询时间维度的费率
	 * @return map中key值是资源id，value值是时间维度的费率
	 */
	
	public Map<String,String>  getRate(DBManager dbm,String dateDimension){
		// Returns, for each resource type with an enterprise-wide rate (no user, department or
		// project), the hourrate whose fiscal range covers dateDimension. Errors are printed and
		// the map built so far is returned.
		Map<String,String>  omap=new  HashMap<String,String>();
		String resrateSQL = "SELECT resourcetypeid,startyear,startnumber,endyear,endnumber,hourrate FROM res_rate where delflag!=1 and userid is null and departmentid is null and projectid is null";
		String fiscalyearSQL="SELECT fiscalyear,fiscalnumber,startdate,enddate FROM cfg_fiscalyearpara where delflag!=1";
		try {
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			Date dateDimension_temp=sdf.parse(dateDimension);
			//获取所有整合以后的参数，key=fiscalyear+fiscalnumber,value=startdate+"#"+enddate
			Map<String, String> rate_map=new HashMap<String,String>();
			// Fiscal periods are keyed by the year text followed by the period number text, and
			// map to "start#end".
			for (Enumeration en = (dbm.executeQueryVector3(fiscalyearSQL.toString()))
					.elements(); en.hasMoreElements();) {
				Hashtable another = (Hashtable) en.nextElement();
				String key=another.get("FISCALYEAR").toString()+""+another.get("FISCALNUMBER").toString();
				String value=another.get("STARTDATE").toString()+"#"+another.get("ENDDATE").toString();
				rate_map.put(key, value);
			}
			//整合参数的rate_map已经得到
			for (Enumeration en2 = (dbm.executeQueryVector3(resrateSQL.toString()))
					.elements(); en2.hasMoreElements();) {
				Hashtable another = (Hashtable) en2.nextElement();
				RateVO vo=new RateVO();
				String resourcetypeid=another.get("RESOURCETYPEID").toString();
				String hourrate=(String) another.get("HOURRATE");
				vo.setResourcetypeid(resourcetypeid);
				vo.setHourrate(hourrate);
				String startyear=(String) another.get("STARTYEAR");
				String startnumber=(String) another.get("STARTNUMBER");
				String endyear=(String) another.get("ENDYEAR");
				String endnumber=(String) another.get("ENDNUMBER");
				// A rate row names its start and end periods with the same key form. Both periods
				// must exist in the fiscal table, or the split below throws and ends the loop.
				String kay1=startyear+""+startnumber;
				String kay2=endyear+""+endnumber;
				vo.setStartDate(rate_map.get(kay1));
				vo.setEndDate(rate_map.get(kay2));
				
				//如果endyear为0，那么高于起始日期就用这个费率
				if(endyear.equals("0")){
					String[] rateDateStr=rate_map.get(kay1).split("#");
					Date temp_start_date=sdf.parse(rateDateStr[0]);
					sdf.parse(rateDateStr[0]);
					// An open-ended rate applies on or after the start date of its start period.
					if(temp_start_date.before(dateDimension_temp)||temp_start_date.equals(dateDimension_temp)){
						omap.put(resourcetypeid, hourrate);
					}
				}else{
					// A bounded rate applies from the start date of its start period to the end
					// date of its end period, both included. When several rows match one resource,
					// the row read last stays in the map.
					String[] rateDateStr=rate_map.get(kay1).split("#");
					String[] rateDateStr2=rate_map.get(kay2).split("#");
					Date date1=sdf.parse(rateDateStr[0]);
					Date date2=sdf.parse(rateDateStr2[1]);
					if(date1.before(dateDimension_temp)&&dateDimension_temp.before(date2)){
						omap.put(resourcetypeid, hourrate);
					}else if(date1.equals(dateDimension_temp)){
						omap.put(resourcetypeid, hourrate);
					}else if(date2.equals(dateDimension_temp)){
						omap.put(resourcetypeid, hourrate);
					}
				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return omap;
		
	}
	
	
	/**
	 * 取出企业维度所有的费率
	 */
	public double getResfeerate(DBManager dbm) throws SQLException, Exception {
		// Returns the single resfeerate value from cfg_system.
		String sql="SELECT resfeerate FROM cfg_system";
		return dbm.executeQueryDouble(sql);
	}
	
	/**
	 * 根据时间维度，查到资源id对应的费率，查不到时取企业维度的费率
	 */
	public double getResfeerate(DBManager dbm, String labor,
			String dateDimension, String resourcetypeid) throws SQLException,
			Exception {
		// Looks up the hourrate of resourcetypeid whose period range contains dateDimension, and
		// falls back to the enterprise rate when none matches.
		double resrate = 0.00;
	    this.getRate(dbm, "2012-12-20");
		// An empty date defaults to today without padding; toDate normalises it below.
		if("".equals(dateDimension)){
			Calendar date=Calendar.getInstance();
			dateDimension = date.get(Calendar.YEAR) + "-" + (date.get(Calendar.MONTH) + 1) + "-" + date.get(Calendar.DATE); 
		}
		StringBuffer sql=new StringBuffer();
		// Each rate is joined to the fiscal period of its start (b) and of its end (a). A rate
		// with endyear "0", or with no matching end period, gets a fixed far-future end date, so
		// its range stays open.
		sql.append("SELECT w.hourrate FROM (SELECT A.resourcetypeid rid,B.Financetypeid ");
		sql.append(" fid,A.name ResourceName, B.NAME costName ");
		sql.append("FROM CFG_RESOURCETYPE A left join cfg_financeaccountpara B ON A.Financetypeid =B.FINANCETYPEID ");
		sql.append("where A.DELFLAG != 1 AND B.DELFLAG != 1) q left join (");
		sql.append(" SELECT b.startdate,b.resourcetypeid,b.hourrate,");
		sql.append("case when a.enddate is null then to_date('2222-12-12', 'yyyy-MM-dd')");
		sql.append(" else a.enddate end enddate FROM ");
		sql.append("(SELECT cfg.startdate,case when endyear = '0' then to_date('2222-12-12', 'yyyy-MM-dd') ");
		sql.append(" else cfg.enddate end enddate,res.resourcetypeid,res.hourrate ");
		sql.append(" FROM cfg_fiscalyearpara cfg right join res_rate res on res.endyear =cfg.fiscalyear ");
		sql.append(" and res.endnumber =cfg.fiscalnumber ");
		sql.append("  where cfg.delflag != 1 and res.delflag != 1) a right join (    ");
		sql.append(" SELECT cfg.startdate,case when endyear = '0' then to_date('2222-12-12', 'yyyy-MM-dd') ");
		sql.append(" else cfg.enddate end enddate,res.resourcetypeid,res.hourrate ");
		sql.append("  FROM cfg_fiscalyearpara cfg right join res_rate res on res.startyear =cfg.fiscalyear ");
		sql.append(" and res.startnumber =cfg.fiscalnumber ");
		sql.append("  where cfg.delflag != 1 and res.delflag != 1) b on a.resourcetypeid=b.resourcetypeid ");
		sql.append(") w on q.rid = w.resourcetypeid ");
		String dateValue = toDate(dateDimension);
		sql.append("where to_date('"+dateValue+"', 'yyyy-MM-dd') >= startdate and to_date('"+dateValue+"', 'yyyy-MM-dd') <= enddate ");
		sql.append("and rid="+toNumber(resourcetypeid));
		// The query runs once to test for rows and again to read the value.
		Vector  v=dbm.executeQueryVector3(sql.toString());
		if(v.size()>0){
			resrate = dbm.executeQueryDouble(sql.toString());
		}else{
			resrate = this.getResfeerate(dbm);
		}
		return resrate;
	}

	/**
	 * Returns the user's access level for one record; record "0" uses getViewAccess. Otherwise the
	 * highest level among the user's roles on the record's BudgetDetails_access rows counts.
	 * Unless that is 2, a department role of role type 8 on component 80451 (entity 45) or 80460
	 * (any other) grants its level when the record's department is in the subtree of one of the
	 * user's work departments. Every other case gives 1.
	 */
	public int getObjAccess(DBManager dbm, int entityID, String entityPk,
			String entityRecordID, int userid) throws Exception {
		int roleaccess = 0;
		try {
			if (entityRecordID.equals("0")) {
				roleaccess = this.getViewAccess(dbm, entityID, userid);
			} else {
				entityRecordID = toNumber(entityRecordID);
				roleaccess = dbm
						.executeQueryInt("select max(ACCESSLEVEL) from org_roleaccess where ROLEID in (select ROLEID from BudgetDetails_access b1 where b1.userid="
								+ userid
								+ " and b1.ID="
								+ entityRecordID
								+ ")");
				// Only level 2 from the record's access rows is final; any other value, 0
				// included, moves on to the department check.
				if (roleaccess != 2) {
					int departmentid = -1;
					departmentid = dbm
							.executeQueryInt("select departmentid from "
									+ this.getSysTableName(dbm, entityID)
									+ " where id=" + entityRecordID);
					Vector userdept = new Vector();
					String sql = "select sequencekey from dpt_department where departmentid in"
							+ "(select departmentid from org_userworkdepartment o1 where o1.userid='"
							+ userid + "')";
					int accesslevel = dbm
							.executeQueryInt("select accesslevel from org_roleaccess where roleid in "
									+ "(select roleid from org_userroleinfo o2 where o2.userid='"
									+ userid
									+ "' and o2.roleid in "
									+ "(select o3.roleid from org_role o3 where roletypeid=8)) and "
									+ "componentid = "
									+ ((entityID == 45) ? "80451"
											: "80460"));
					if (accesslevel > 0) {
						userdept = dbm.executeQueryVector3(sql);
						if (userdept != null && userdept.size() != 0) {
							boolean isYJL = false;
							for (int i = 0; i < userdept.size(); i++) {
								String yuSQL = ((Hashtable) userdept.get(i))
										.get("sequencekey".toUpperCase())
										.toString();
								// Subtrees are matched by sequence-key prefix: a user department
								// with key 0102 covers 0102, 010203 and every deeper key that
								// starts with it.
								sql = "select departmentid from dpt_department where sequencekey like '"
										+ yuSQL + "%'";
								// 该部门及其下级部门
								Vector subdept = dbm.executeQueryVector3(sql);
								if (subdept == null || subdept.size() == 0) {
									continue;
								}
								for (int j = 0; j < subdept.size(); j++) {
									int departmentid_user = Integer
											.parseInt(((Hashtable) subdept
													.get(j)).get(
													"departmentid".toUpperCase())
													.toString());
									if (departmentid_user == departmentid) {
										isYJL = true;
										break;
									}
								}
								if (isYJL) {
									roleaccess = accesslevel;
									break;
								}
							}
							// The user has a positive department-role level but no work department
							// above the record's department, so the result is 1.
							if (!isYJL) {
								roleaccess = 1;
							}
						} else {
							roleaccess = 1;
						}
					} else {
						roleaccess = 1;
					}
				}

			}
		} catch (Exception e) {
			throw e;
		}
		return roleaccess;
	}

	/**
	 * Returns 2 or 1. It gives 2 when a role of role type componentId, or a department role on
	 * component 80451 (for 45) or 80460, grants 2, and 1 in every other case, including a user
	 * with no roles.
	 */
	public int getViewAccess(DBManager dbm, int componentId, int userid) throws Exception {
		int roleaccess = 0;
		try {
			roleaccess = dbm
					.executeQueryInt("select max(ACCESSLEVEL) from org_roleaccess where ROLEID in (select ROLEID from ORG_USERROLEINFO o1 where o1.userid="
							+ userid
							+ " and roleid in (select roleid from org_role where ROLETYPEID="
							+ componentId
							+ " and delflag=0))");
			if (roleaccess != 2) {
				roleaccess = dbm
						.executeQueryInt("select accesslevel from org_roleaccess where roleid in "
								+ "(select roleid from org_userroleinfo o2 where o2.userid='"
								+ userid
								+ "' and roleid in "
								+ "(select roleid from org_role where roletypeid=8)) and "
								+ "componentid = "
								+ ((componentId == 45) ? "80451"
										: "80460"));
				if (roleaccess != 2) {
					roleaccess = 1;
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return roleaccess;
	}

	/**
	 * 计算球按钮组按钮的可操作权限
	 * 
	 * @return key为记录ID，value为权限级别
	 */
	public HashMap<String, String> getIsOption(DBManager dbm,
			int componentId, String entityPk, int userid, List recordsList)
			throws Exception {
		// For each record row, given as a list of cells, the cell named ID supplies the record id.
		// FinanceAccessChecker.getAccessLevel for component 70302 gives the level stored under
		// that id as text. The ID value must be integer text.
		HashMap<String, String> hmOption = new HashMap<String, String>();
		int levelNum = 0;
			FinanceAccessChecker mychcek = new FinanceAccessChecker();
			for (int m = 0; m < recordsList.size(); m++) {// 循环遍历列表对象
				List oneBeanList = (List) recordsList.get(m);
				for (int n = 0; n < oneBeanList.size(); n++) {// 循环遍历字段
					WorkitemFormField parameterVO = (WorkitemFormField) oneBeanList
							.get(n);
					if ("ID".equals(parameterVO.getName().toUpperCase())) {
						levelNum = mychcek.getAccessLevel(dbm, componentId,
								userid, new Integer(parameterVO.getValue()),
								70302, false);
						hmOption.put(parameterVO.getValue(), String
								.valueOf(levelNum));// 按钮权限
					}
				}
			}
		return hmOption;
	}
	
	/**
	 * 从科目获得对应的项目id
	 */
	public Integer getProjectId(DBManager manager,int entityid,int id){
		// Reads the projectid of a budget detail row, or of a fee detail row for entity 46; errors
		// are printed and null is returned.
		Integer projectid=null;
		String tableName="BudgetDetails";
		if(entityid==46){//费用
			tableName="feedetails";
		}
		
		String sql="SELECT projectid FROM  "+tableName+" where entityid="+entityid+" and id="+id;
		try {
			projectid=dbm.executeQueryInt(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return projectid;
	}
	
	/**
	 * 查询projectid对应的阶段
	 * */
	public ArrayList projectidList(DBManager manager,Integer projectid){
		// Lists the project's phases (PHASEORSTEP 0, not deleted) in sequence order. An
		// SQLException is ignored silently and any other error is printed, and the list read so
		// far is returned.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(" SELECT PHASEID stageid,PHASENAME stagename FROM PJ_PHASE  ");
		stringBuffer.append(" WHERE PROJECTID =" + projectid );
		stringBuffer.append(" AND PHASEORSTEP = 0 AND DELFLAG = 0 ORDER BY SEQUENCEKEY");
		ArrayList list =new ArrayList();
		try {
			for (Enumeration en = (dbm.executeQueryVector3(stringBuffer
					.toString())).elements(); en.hasMoreElements();) {
				Hashtable another = (Hashtable) en.nextElement();
				BudgetVO vo = new BudgetVO();
				vo.setStageid(new Integer(another.get("STAGEID").toString()));	
				vo.setStagename(another.get("STAGENAME").toString());
				list.add(vo);
				vo = null;
			}
		} catch (SQLException e) {
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 根据projectid查询projectname
	 */
	public String getProjectName(DBManager dbm,String projectid){
		// Returns the name of a non-deleted project, the last row read winning. On any error, a
		// non-numeric id included, it prints the error and returns what it had, usually "".
		String sql="";
		String projectName="";
		try {
			sql="SELECT projectname FROM pj_baseinfo where delflag=0 and projectid="+toNumber(projectid);
			for (Enumeration en = (dbm.executeQueryVector3(sql
					.toString())).elements(); en.hasMoreElements();) {
				Hashtable another = (Hashtable) en.nextElement();
				projectName=(String) another.get("PROJECTNAME");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return projectName;
	}
	/**
	 * 获取立项与预算小组名单（projectApprovalTeam projectBudgetTeam）
	 * */
	@SuppressWarnings("unchecked")
	public Vector getbudgetteamlist(DBManager dbm,String roletypeid) throws Exception{
		// Lists named, non-deleted roles of the given role type that have a positive access level
		// on at least one component whose sequence key starts with 703, ordered by sequence key.
		// roletypeid must be numeric text.
		Vector budgetteamlist =new Vector();
		StringBuffer SQL= new StringBuffer();
		SQL.append("select \ta.roleid ,a.rolename,a.sequencekey from org_role a where a.namedrole=1 and a.delflag=0").append(" and a.roletypeid=").append(toNumber(roletypeid))
		.append(" and exists(select b.componentid from org_roleaccess b,org_functioncomponent c where b.roleid=a.roleid ")
		.append("and b.accesslevel>0 and c.componentid=b.componentid and c.sequencekey like '703%') order by a.sequencekey");
		budgetteamlist =	dbm.executeQueryVector3(SQL.toString());
		return budgetteamlist;	
	}
}
