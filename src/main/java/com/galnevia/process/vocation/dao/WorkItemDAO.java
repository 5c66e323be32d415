/*
 * Reads and writes work items of configurable entity types by building SQL text and running it
 * through the DBManager given to the constructor. The list loaders share one shape. Each selects
 * from the entity table aliased a, joined to an extension view or _field table aliased b, plus
 * named-role and summary-role access joins, and then appends search fragments through
 * makeSearchCondition. The result is wrapped as an outer select named wi, ordered, fetched, and
 * mapped into lists of WorkitemFormField. Stay times come from the workitem_<entity>_stat rows
 * that addWorkItem and uptWorkItemStat open and close. Paged calls record totals in pageTotal and
 * rowTotla, so getPageTotal and getRowTotal describe only the latest such call on this instance.
 * Write methods gather their statements into one list for a single executeBatch, and CLOB and
 * notice updates run as separate calls afterwards.
 */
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
import com.galnevia.process.system.workitem.vo.EntityRelation;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.utils.MsgBoardGenerator;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ViewFilterUtil;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.document.attachments.vo.PageFileInfoVO;
import com.galnevia.process.entity.code.CodeUtils;
import com.galnevia.process.mywork.dao.NewWorkDAO;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.process.mywork.vo.WorkItemRemarkVO;
import com.galnevia.process.mywork.vo.WorkItemStatUserVO;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.workflow.vo.VariVO;
import com.galnevia.process.workitem.auth.VocationAccessCtl;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.web.action.UserInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import org.apache.struts.upload.FormFile;

/**
 * 工作项信息操作类
 * 
 */
/**
 * 工作项服务类</br>
 * 提供工作项信息的增、删、改、查服务
 */

/**
 * 工作项数据访问类
 **/

public class WorkItemDAO{
	/**
	 * Most catch blocks in this class log the exception message here at fatal level and then
	 * rethrow, so callers still receive the exception.
	 */
	private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());
	/**
	 * Every query without its own DBManager parameter goes through this reference. Several public
	 * methods (getSimpobjInfo, getRemark, getAssignList and others) take a DBManager argument and
	 * use that one instead.
	 */
	private DBManager dbm;
	
	//工作流类型ID-汇总权限
	public static final int HZQX = 80106;

	/**
	 * Set only by setPageTotal after a paged list or file query. Because the state is shared, two
	 * queries run on one DAO instance overwrite each other's totals, and the getters report
	 * whichever ran last.
	 */
	private int pageTotal;
	/**
	 * Row count from the same setPageTotal call, read through getRowTotal; it stays 0 until a
	 * paged query has run.
	 */
	private int rowTotla;

	/**
	 * 保存日期型的属性名称
	 */
	public static List sysDateInputName;

	static{
		// Holds the system column names whose values getWorkViewListData sends through
		// DateUtil.convertStringToString2 whatever the field's datatype. The public static list is
		// filled once when the class loads and can be changed by any caller.
		sysDateInputName = new ArrayList(0);
		// 开单时间
		sysDateInputName.add("opendate");
		// 关闭时间
		sysDateInputName.add("closedate");
		// 要求开始时间
		sysDateInputName.add("reqstartdate");
		// 要求结束时间
		sysDateInputName.add("reqfinishdate");
		// 计划开始时间
		sysDateInputName.add("planstartdate");
		// 计划结束时间
		sysDateInputName.add("planfinishdate");
		// 实际开始时间
		sysDateInputName.add("actualstartdate");
		// 实际结束时间
		sysDateInputName.add("actualfinishdate");
		// 指派时间
		sysDateInputName.add("assigndate");
		// 建立时间
		sysDateInputName.add("createdate");
		// 修改时间
		sysDateInputName.add("modifydate");
	}	


	/**
	 * Keeps the given DBManager reference for all instance queries; nothing is opened or checked
	 * here.
	 */
	public WorkItemDAO(DBManager dbm){
		super();
		this.dbm = dbm;
	}
	
	/**
	 * Returns 0 until setPageTotal has run on this instance.
	 */
	public int getPageTotal(){
		return pageTotal;
	}

	public int getRowTotal(){
		return rowTotla;
	}

	/**
	 * Computes a ceiling division of rows by page size. For example, 25 rows at pageSize 10 leave
	 * a remainder, so pageTotal becomes 3, while 20 rows give exactly 2. A pageSize of 0 throws
	 * ArithmeticException at the modulo before anything is stored.
	 */
	private void setPageTotal(int rowTotla, int pageSize){
		this.rowTotla = rowTotla;
		if (rowTotla % pageSize == 0){
			this.pageTotal = rowTotla / pageSize;
		}else{
			this.pageTotal = (rowTotla / pageSize) + 1;
		}
	}

	/**
	 * Uses the dbm argument, not the field. The ids are parsed before the SQL is built, so
	 * non-numeric text throws NumberFormatException, which the catch below logs and rethrows
	 * wrapped in a new Exception. objecttypeid picks the table through EntityUtils.getTableName.
	 */
	public HashMap getSimpobjInfo(String objecttypeid, String simpobjid, String relationid,
			DBManager dbm) throws Exception{
		HashMap hm = new HashMap();
		try{
			//根据类型ID和记录ID获取关联对象名称
			String simpobjNameSql = "select name from " + EntityUtils.getTableName(Integer.parseInt(objecttypeid)) + " where id = "
					+ Long.parseLong(simpobjid.trim());
			//根据关联ID获从数据库获取关联名称
			String propertyNameSql = "select a.rpropname from entity_rel_entityrelation a where relationid ="
					+ Long.parseLong(relationid.trim());
			String simpobjName = dbm.executeQueryString(simpobjNameSql);
			String propertyName = dbm.executeQueryString(propertyNameSql);
			// A null or blank record name empties all three entries, even when the relation's
			// property name was found. Callers can therefore test simpobjID alone.
			if (simpobjName == null || simpobjName.trim().length() == 0){
				hm.put("simpobjID", "");
				hm.put("simpobjName", "");
				hm.put("propertyName", "");
			}else{
				hm.put("simpobjID", simpobjid);
				hm.put("simpobjName", simpobjName);
				hm.put("propertyName", propertyName);
			}

		}catch (Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
			throw new Exception(e);
		}
		return hm;
	}
	/**
	 * 获取视图列表数据
	 *
	 * @param entityUserId
	 * @param view
	 * @param pageNo
	 * @param pageSize
	 * @param sortName
	 * @param sortDir
	 * @param fieldMap
	 * @param searchCond1
	 * @param searchCond2
	 * @param condition
	 * @param viewParams
	 * @return ArrayList
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData(int entityUserId,WorkitemView view,
			int pageNo,int pageSize,String sortName,String sortDir,Hashtable fieldMap,
			Hashtable searchCond1,Hashtable searchCond2,HashMap condition,HashMap<String,Object> viewParams)
	throws Exception{

		// Passes a null queryType, so the full row-to-field mapping runs instead of the raw
		// work-panel return.
		return getWorkViewListData(entityUserId,view,pageNo, pageSize, sortName, 
				sortDir, fieldMap, searchCond1, 
				searchCond2,condition, viewParams, null);
	}

	/**
	 * 单独获取工作项视图数据的SQL语句
	 * @param entityUserId
	 * @param view
	 * @param pageNo
	 * @param pageSize
	 * @param sortName
	 * @param sortDir
	 * @param fieldMap
	 * @param searchCond1
	 * @param searchCond2
	 * @param condition
	 * @param viewParams
	 * @return
	 * @throws Exception
	 */
	public StringBuffer getWorkViewListDataSQL(int entityUserId,WorkitemView view,
			int pageNo,int pageSize,String sortName,String sortDir,Hashtable fieldMap,
			Hashtable searchCond1,Hashtable searchCond2,HashMap condition,HashMap<String,Object> viewParams)
	throws Exception {
		// Builds the SQL without running it: the entity table a joined to EntityFileSupporter's
		// extension view b and both access joins, filtered and wrapped as select * from (...) wi.
		// Ordering and paging are left to the caller, which appends them to the returned buffer.
		StringBuffer sb = new StringBuffer();

		int entityId = view.getEntityid();
		String treeViewID = viewParams.get("treeViewID") == null?"":viewParams.get("treeViewID").toString();

		sb.append("SELECT a.ID, a.entityid, a.code,");
		sb.append("a.NAME, a.description, ");
		// Each lookup column is a scalar subquery that replaces a stored id with a display name
		// under the same alias. Code reading OWNER, OBJSTAT or PROJECTID therefore gets names, and
		// creatorid is the only raw id kept in this select.
		sb.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		//此字段用来标注当前记录是否可删除
		sb.append("nvl((select 1 from workprocess wp where wp.objectid=a.entityid and wp.delflag=0 and wp.classid=a.objtype and wp.defaultstatid=a.objstat),0) as delstat,");
		sb.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		sb.append("(select username from org_userinfo where userid = a.owner) as owner,");
		sb.append("(select username from org_userinfo where userid = a.assignto) as assignto,");//指定人
		sb.append("a.assigndate, ");//指定时间
		sb.append("(select username from org_userinfo where userid = a.creator) as creator,a.creator as creatorid,");//建立人ID
		sb.append("a.createdate,");//建立时间
		sb.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		sb.append("a.modifydate, ");//修改时间
		sb.append("(select username from org_userinfo where userid = a.opener) as opener,");
		sb.append("a.opendate, ");//开单时间
		sb.append("(select username from org_userinfo where userid = a.closer) as closer,");
		sb.append("a.closedate,");//关闭时间
		// Priority 0 is shown as 高 and 1 as 中. decode sends every other value, including null, to
		// 低.
		sb.append("decode(a.pri,0,'高',1,'中','低') as pri,");//优先级
		sb.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		sb.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		sb.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		sb.append("a.reqstartdate, a.reqfinishdate,");
		//		工作量
		sb.append("a.reqworktime, a.planstartdate,");
		sb.append("a.planfinishdate, a.planworktime,");
		//完成百分比
		sb.append("a.completepercent, a.actualstartdate,");
		//实际完成时间
		sb.append("a.actualfinishdate, a.actualworktime,");

		//处理风险工作项的特殊字段信息
		if (String.valueOf(entityId).equals(
				WorkitemConfiguration.OBJTYPE_RISK)){
//			风险工作项可能性
			sb.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
//			影响属性 结果
			sb.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			//			影响属性 时间框架
			sb.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			// Only the risk entity gets these four columns. The three before influence are
			// resolved through CFG_DICTIONARYPARA by paravalue, a fixed paratypename and delflag
			// 0.
			sb.append("a.influence,");
		}

		// The checker builds two join fragments: named-role access keyed on a.id and summary-role
		// access keyed on a.departmentid. Both are appended between the b join and WHERE, so they
		// must be plain join text.
		VCEntityAccessChecker vcEntitychecker = new VCEntityAccessChecker(dbm,
				entityId, entityUserId);
		VCAccessJoinSQL vcEntityJoinSql = vcEntitychecker.getNamedRoleCheckJoinSQL(
				DefaultVCComponent.getProperty(entityId),
				"a.id");
		VCAccessJoinSQL vcSummaryJoinSql = vcEntitychecker.getSumRoleCheckJoinSQL(
				DefaultVCComponent.getProperty(entityId),
				"a.departmentid");
		// b.* ends the select list, which is why every fragment appended above ends with a comma.
		sb.append("a.delflag,b.*");
		sb.append(" FROM "
				+ com.galnevia.business.utils.EntityUtils.getTableName(entityId)
				+ " a ");
		sb.append(" join ");
		EntityFileSupporter entityFileSupporter = new EntityFileSupporter(entityId);
		// Inner join: a work item with no row in the extension view drops out of the list.
		sb.append("("+entityFileSupporter.entityExtraView()+") b on a.ID = b.itemid");

		sb.append(vcEntityJoinSql.getSql());
		sb.append(vcSummaryJoinSql.getSql());
		sb.append(" WHERE a.delflag = 0 ");

		//根据菜单加载的工作项列表,根据cid和itemid获取可视数据
		if (((String)condition.get("loadmenudata")).equals("1")){
			// Reached only when condition holds loadmenudata equal to 1; if that key is missing,
			// the cast and equals throw NullPointerException. relation names the column of b to
			// match, and iid is parsed as a long, so non-numeric text fails before any SQL runs.
			EntityRelation er = (EntityRelation)condition.get("relation");
			String iid = (String)condition.get("iid");
			sb.append(" and b.").append(er.getRPropName()).append("=").append(Long.parseLong(iid.trim()));

		}
		//进行查找
		this.makeSearchCondition(searchCond1, sb);
		// Both condition tables are applied in turn; each entry adds its own " and ..." clause.
		this.makeSearchCondition(searchCond2, sb);
		// The outer wrapper lets callers order and filter by the aliases above, such as owner or
		// creatorid, as plain column names of wi.
		return new StringBuffer("select * from ("+sb.toString()+") wi");
		
	}

	/**
	 * 获取显示在右下方面板上工作项列表的信息
	 * @param entityUserId
	 * @param type
	 * @param searchCond
	 * @param condType
	 * @return int
	 * @throws Exception
	 */
	public int getWorkViewListData4Panel(int entityUserId,int type,Hashtable searchCond,String condType)
	throws Exception{
		// Returns the single integer from the count query. Both catch blocks only log at fatal
		// level and rethrow, so no partial value is returned.
		int count = 0;
		try{
			StringBuffer sb=this.getWorkViewListDataSQL4Panel(entityUserId, type, searchCond, condType);
			count=dbm.executeQueryInt(sb.toString());
		}catch (SQLException e){
			log.fatal(e.getMessage());
			throw e;
		}catch (Exception e){
			log.fatal(e.getMessage());
			throw e;
		}
		return count;
	}

	/**
	 * Builds a count over a slim select of the entity given as type. It uses the same access joins
	 * and search conditions but no extension join, so search keys must refer to columns of a or to
	 * the access fragments.
	 */
	private StringBuffer getWorkViewListDataSQL4Panel(int entityUserId,int type,Hashtable searchCond,String condType)
	throws Exception {
		StringBuffer sb = new StringBuffer();

		int entityId = type;

		// creatorid is kept raw so the newWork filter below can compare it with the user id.
		sb.append("SELECT a.ID, a.entityid, a.code,a.departmentid,a.creator as creatorid,").
		append("a.NAME, a.description, ").
		append("(select username from org_userinfo where userid = a.owner) as owner,").
		append("(select username from org_userinfo where userid = a.assignto) as assignto,");

		VCEntityAccessChecker vcEntitychecker = new VCEntityAccessChecker(dbm,
				entityId, entityUserId);
		VCAccessJoinSQL vcEntityJoinSql = vcEntitychecker.getNamedRoleCheckJoinSQL(
				DefaultVCComponent.getProperty(entityId),
				"a.id");
		VCAccessJoinSQL vcSummaryJoinSql = vcEntitychecker.getSumRoleCheckJoinSQL(
				DefaultVCComponent.getProperty(entityId),
				"a.departmentid");
		sb.append("a.delflag");
		sb.append(" FROM "
				+ com.galnevia.business.utils.EntityUtils.getTableName(entityId)
				+ " a ");

		sb.append(vcEntityJoinSql.getSql());
		sb.append(vcSummaryJoinSql.getSql());
		sb.append(" WHERE a.delflag = 0 ");

		this.makeSearchCondition(searchCond, sb);
		
		StringBuffer sql=new StringBuffer("select count(wi.id) from ("+sb.toString()+") wi");
		
		// For newWork the count keeps only items with no entity_newwork_wands row for this user
		// and a creator other than this user. For user 7, only items created by someone else and
		// absent from that table for user 7 are counted.
		if("newWork".equals(condType)){//新消息循环列表
			//未读消息
			sql.append(" where not exists (select 1 from entity_newwork_wands b where wi.entityid=b.objectid and wi.id=b.objectinstanceid and b.userid=").
				append(entityUserId).
				append(") and wi.creatorid!="+entityUserId);
		}
		return sql;
	}

	public void printTime(long start, String operatorName){
	}

	/**
	 * Chooses the field list, builds SQL with getWorkViewListDataSQL and orders it. It fetches one
	 * page, or every row when sorting or filtering by stay time, then maps each row to
	 * WorkitemFormField values keyed by column. It returns a list of field lists and updates
	 * pageTotal and rowTotal. For queryType workPanelEntityCount it returns the raw row Hashtables
	 * instead and leaves the totals unchanged.
	 */
	public ArrayList getWorkViewListData(int entityUserId,WorkitemView view,
			int pageNo,int pageSize,String sortName,String sortDir,Hashtable fieldMap,
			Hashtable searchCond1,Hashtable searchCond2,HashMap condition,HashMap<String,Object> viewParams, String queryType)
	throws Exception{
		long start = new Date().getTime();
		printTime(start, "方法开始");
		ArrayList arrList = new ArrayList();

		int entityId = view.getEntityid();
		String treeViewID = viewParams.get("treeViewID") == null?"":viewParams.get("treeViewID").toString();
		String isTreeView = viewParams.get("viewType") == null?"":viewParams.get("viewType").toString();
        TreeViewRunDAO treeViewRunDAO=null;
		List cols = null;
		// Without a tree view the view's own fields are used. With one, TreeViewRunDAO supplies
		// the fields set up for that tree and entity, and viewType 1 then replaces them with the
		// rstview view's fields.
		if("".equals(treeViewID))
           cols = view.getFieldList();
		else{
		treeViewRunDAO=new TreeViewRunDAO(dbm);
		cols=treeViewRunDAO.getEntityViewField(treeViewID,String.valueOf(entityId));
		}
		if(!"".equals(treeViewID)&&"1".equals(isTreeView)){//展开状态,
			cols=new WorkitemConfiguration().getWorkitem(entityId).getView("rstview").getFieldList();
		}
		//读取sql
		StringBuffer sb = getWorkViewListDataSQL( entityUserId, view, pageNo, pageSize, 
		sortName, sortDir, fieldMap,searchCond1, searchCond2, condition, viewParams);
		// Captured before ORDER BY is appended, so the count query later wraps the unordered
		// statement.
		String origSql = sb.toString();

		boolean changeList2Sort = false;
		boolean hasStayCond = false;
		String tstayCond = "";
		String curstayCond = "";
		// condition may carry a timeStay map with tstay and curstay condition strings. Either one
		// being non-null switches to fetching all rows and filtering in memory.
		HashMap timeStay = (HashMap)condition.get("timeStay");
		if(timeStay!=null){
			tstayCond = (String)timeStay.get("tstay");
			curstayCond = (String)timeStay.get("curstay");
			if(tstayCond!=null||curstayCond!=null){
				hasStayCond = true;
			}
		}

		//对返回的列表进行处理
		WorkitemField sortWorkitemField = (WorkitemField) fieldMap.get(sortName);
		// sortName must be non-null: Hashtable.get above already throws on a null key. Outside
		// tree views, an empty name orders by id, and tstay or curstay defer sorting to memory. A
		// name matching the identifier pattern is used as a column with asc unless sortDir is
		// desc, and any other text falls back to id. Tree views always order by NAME.
		if("".equals(treeViewID)){
			
			if (sortName.equals("")){
				sb.append(" order by id");
			}else if (sortName.equals("tstay")||sortName.equals("curstay")){//滞留时长查询时
				//直接产生全集子集
				changeList2Sort = true;
			}else if (sortName.matches("[A-Za-z_][A-Za-z0-9_]*")){
				sb.append(" order by ").append(sortName).append(" ")
						.append("desc".equalsIgnoreCase(sortDir == null ? "" : sortDir.trim()) ? "desc" : "asc");
			}else{
				sb.append(" order by id");
			}
		}else sb.append(" order by NAME");
		try{
			log.info("工作项列表[sql]：" + sb.toString());
			Vector oriVc = null;
			printTime(start,"开始查询");
			// executeQueryVector4 is given pageNo and pageSize, and its rows are used as the page
			// as they are. executeQueryVector3 returns every row, and the stay branch pages them
			// itself further down.
			if (changeList2Sort == false && hasStayCond==false){//按滞留时长排序或筛选时在内存中处理，需查询所有结果组成全集
				oriVc = dbm.executeQueryVector4(sb.toString(), pageNo, pageSize);
			}else{
				oriVc = dbm.executeQueryVector3(sb.toString());
			}
			//工作面板中的工作项列表直接返回查询结果
			if("workPanelEntityCount".equals(queryType)){
				return new ArrayList(oriVc);
			}

			printTime(start,"查询完毕，开始解析全集");
			//在内存中对所有数据组成的List进行排序，并且返回排序后的子集
			List oriList = new ArrayList();
			for (Iterator itori = oriVc.iterator();itori.hasNext();){
				Hashtable ht = (Hashtable) itori.next();
				HashMap valueMap = new HashMap();
				WorkitemFormField fe = new WorkitemFormField();
				// ID must be an integer string. getTstayAndCurStay runs one stat query per row, so
				// a full fetch for stay sorting issues one query per matching record.
				int id = Integer.parseInt(ht.get("ID").toString());
				/**
				 * 特殊处理总滞留时间和当前状态滞留时间
				 */
				HashMap stayMap = getTstayAndCurStay(entityId,id);
				long tstay = (Long)stayMap.get("tstay");
				long curstay = (Long)stayMap.get("curstay");
				
				//加入总滞留时间和当前状态滞留时间
				if("".equals(treeViewID)){
				// Outside tree views the stay fields hold raw millisecond text (changeWithUnit
				// with false). The in-memory comparator relies on this, because it parses them
				// with Long.parseLong.
				WorkitemFormField wff = new WorkitemFormField();
				wff.setDisplayName("总滞留时长");
				wff.setName("tstay");
				wff.setWidth("80");
				wff.setValue(changeWithUnit(tstay,false));
				valueMap.put("tstay", wff);

				wff = new WorkitemFormField();
				wff.setDisplayName("当前状态滞留时长");
				wff.setName("curstay");
				wff.setWidth("80");
				wff.setValue(changeWithUnit(curstay,false));
				valueMap.put("curstay", wff);
				}

				/**
				 * 进行滞留时间检索时在内存中计算，不满足条件的记录跳过
				 */
				if(hasStayCond){
					// Rows failing either stay condition are skipped before they reach oriList. In
					// this mode rowTotal is the number of matches, not a SQL count.
					boolean judgeT = this.judgeStayCondition(tstayCond, tstay);
					boolean judgeC = this.judgeStayCondition(curstayCond, curstay);
					if(judgeT&&judgeC){
//						go on
					}else{
						continue;
					}
				}

				//所有者
				WorkitemFormField wff = new WorkitemFormField();
				// owner, delstat and id are stored first. The column loop skips names already in
				// valueMap, so a view column named owner keeps this raw user name rather than its
				// own formatting.
				wff.setDisplayName("所有者");//过滤使用
				wff.setName("owner");
				wff.setValue(ht.get("OWNER").toString());
				wff.setWidth("80");
				valueMap.put("owner", wff);

				//是否可以删除
				wff = new WorkitemFormField();
				wff.setDisplayName("可删除");//过滤使用
				wff.setName("delstat");
				wff.setValue(ht.get("DELSTAT").toString());
				wff.setWidth("80");
				valueMap.put("delstat", wff);
				//工作项ID
				wff = new WorkitemFormField();
				wff.setDisplayName("记录ID");
				wff.setName("id");
				wff.setValue(ht.get("ID").toString());
				wff.setWidth("80");
				valueMap.put("id", wff);



				WorkitemFormField fieldValue = null;
				// Every view column must have a fieldMap entry; a missing one leaves attr null and
				// throws. Row values are read by the upper-cased column name, the same key form
				// used for ID, OWNER and DELSTAT.
				for (int i = 0;i<cols.size();i++){
					WorkitemFormField field = (WorkitemFormField) cols.get(i);
					String colName = field.getName();
					//如果含有属性名称,则跳过,不再重复读取数据
					if (valueMap.containsKey(colName)){
						continue;
					}
					WorkitemField attr = (WorkitemField) fieldMap.get(colName);
					WorkitemFieldType attrType = attr.getType();
					String attrValue = (String) ht.get(colName.toUpperCase());
					// A missing value becomes an empty string only outside tree views. In tree
					// views it stays null.
					if("".equals(treeViewID)){
					if (attrValue == null){
						attrValue = "";
					}}

					fieldValue = new WorkitemFormField();
					fieldValue.setDisplayName(field.getDisplayName());
					fieldValue.setName(colName);
					fieldValue.setWidth(field.getWidth());

					// Datatype 8, or a name in sysDateInputName, takes the date path: non-empty
					// text is reformatted by DateUtil.convertStringToString2, and empty text
					// leaves the value unset.
					if (attrType.getDatatype() == 8
							|| sysDateInputName.contains(colName)){
						if (!attrValue.equals("")){
							fieldValue.setValue(com.galnevia.business.utils.DateUtil
									.convertStringToString2(attrValue));
						}
					}else{
						fieldValue.setValue(attrValue);
						// In tree views the stay columns are overwritten with day-and-hour text.
						// The raw stay values computed for the row are used instead of the empty
						// row text.
						if(!"".equals(treeViewID)){
							if("tstay".equals(field.getName())){
								fieldValue.setValue(this.changeWithUnit(tstay,true));
							}else if("curstay".equals(field.getName())){
								fieldValue.setValue(this.changeWithUnit(curstay,true));
							}
						}
					}
					// Fields with systype 0 are passed, with the whole row and the upper-cased
					// column key, to EntityUtils.setEntityListFieldValue, which may set the
					// displayed value. Fields with any other systype keep the raw or
					// date-converted text.
					if (attr.getSystype() == 0){
						
						printTime(start, "获取关联对象名称["+id+"]["+colName+"]");
						
						//设置属性的值
						EntityUtils.setEntityListFieldValue(attrType, fieldValue, dbm, ht, colName.toUpperCase(),
								entityId, fieldValue);	
						
						printTime(start, "关联对象名称获取完毕");
					}
					// In non-expanded tree views the field is renamed to its description, but the
					// map key stays the column name, so lookups by column still work.
					if(!"".equals(treeViewID)&&!"1".equals(isTreeView)){fieldValue.setName(field.getDescription());}
					valueMap.put(colName, fieldValue);
				}
				// Tree views get extra tree fields added to the same row map, keyed by the record
				// id and viewParams.
				if(!"".equals(treeViewID)) treeViewRunDAO.addTreeViewField(ht.get("ID").toString(),valueMap,entityId,viewParams);
				
				oriList.add(valueMap);
			}
			
			printTime(start,"获得全集， 开始排序");
			
			// Compares the sort field's value as a long. With desc the return signs swap, so
			// 7200000 against 3600000 returns -1 and the larger stay comes first. A value that
			// does not parse prints a stack trace and compares as equal, keeping that pair's
			// relative order.
			if(changeList2Sort){
				Collections.sort(oriList, new Comparator<Map<String,WorkitemFormField>>(){
					private String sortField = sortName;
					private int larger = 1;
					private int smaller = -1;
					private WorkitemFormField field1,field2;
					private long time1,time2;
					{
						if("desc".equalsIgnoreCase(sortDir)){
							larger = -1;
							smaller = 1;
						}
					}
					@Override
					public int compare(Map<String, WorkitemFormField> o1,
							Map<String, WorkitemFormField> o2) {
						field1 = o1.get(sortField);
						field2 = o2.get(sortField);
						try{
						time1 = Long.parseLong(field1.getValue());
						time2 = Long.parseLong(field2.getValue());
						if(time1>time2){
							return larger;
						}else if(time1<time2){
							return smaller;
						}else
							return 0;
						}catch (Exception e) {
							e.printStackTrace();
							return 0;
						}
					}
					
				});
			}
			printTime(start,"排序完毕，开始获取总记录数和截取子集");
			
			// Without in-memory work the count wraps origSql and the fetched rows are the page.
			// Otherwise rowTotal is the filtered size and the page is cut here: pageNo 3 with
			// pageSize 10 takes indexes 20 to 29, shortened to the list end. A list of 20 or fewer
			// rows gives an empty page; pageNo is 1-based.
			int rowTotal = 0;
			List valueList = new LinkedList();
			if(changeList2Sort == false&&hasStayCond==false){
				String countSQL = "select count(*) as rowTotal from ("+origSql+")";
				rowTotal = dbm.executeQueryInt(countSQL);
				valueList = oriList;
			}else{
				rowTotal = oriList.size();
				//当前页的起止位置
				int start1 = pageSize*(pageNo-1);
				int end1 = start1+pageSize;
				if(oriList.size()>start1){
					end1 = oriList.size()<end1?oriList.size():end1;
					valueList = oriList.subList(start1, end1);
				}
			}
			for (Iterator it = valueList.iterator();it.hasNext();){
				Map map = (Map) it.next();
				// HashMap iteration order is not guaranteed, so the field order within a row need
				// not follow the view. Consumers should find fields by name.
				arrList.add(new ArrayList(map.values()));
			}
			this.setPageTotal(rowTotal, pageSize);
			printTime(start,"方法返回");
		}catch (SQLException e){
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}catch (Exception e){
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return arrList;
	}

   	
   	/**
   	 * A list loader that joins the physical <table>_field table instead of the extension view and
   	 * always fetches one page. Stay handling is left to setTstayAndCurStay, which writes the stay
   	 * values, applies any timeStay filter in operateDAO, and inserts kept rows into reList.
   	 * operateDAO also supplies loadmenudata, relation and iid.
   	 */
   	public ArrayList getWorkViewListData111(int userId,WorkitemView view, int pagestart,int pagesize, String sortField, 
   			String sortOrder,Hashtable viewFields, Hashtable conditions,Hashtable conditions2,HashMap operateDAO)
     	throws Exception {
        long  startTime = new Date().getTime();
        printTime(startTime,"方法开始");
	 ArrayList reList = new ArrayList();
	 ArrayList strList = new ArrayList();
	 int entityid = view.getEntityid();
     List fieldList = view.getFieldList();
     StringBuffer sql = new StringBuffer();
     StringBuffer bodySQL = new StringBuffer();
     
     // The same eleven names as sysDateInputName, held in a local list.
     List dateField=new ArrayList(0);
     dateField.add("opendate");
     dateField.add("closedate");
     dateField.add("reqstartdate");
     dateField.add("reqfinishdate");
     dateField.add("planstartdate");
     dateField.add("planfinishdate");
     dateField.add("actualstartdate");
     dateField.add("actualfinishdate");
     dateField.add("assigndate");
     dateField.add("createdate");
     dateField.add("modifydate");
     
     bodySQL.append("SELECT a.ID, a.entityid, a.code,");
            bodySQL.append("a.NAME, a.description, ");
            bodySQL.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
            bodySQL.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
            
            bodySQL.append("(select username from org_userinfo where userid = a.owner) as owner,");
            bodySQL.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
            bodySQL.append("a.assigndate, ");
            bodySQL.append("(select username from org_userinfo where userid = a.creator) as creator,");
            bodySQL.append("a.createdate,");
            bodySQL.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
            bodySQL.append("a.modifydate, ");
            bodySQL.append("(select username from org_userinfo where userid = a.opener) as opener,");
            bodySQL.append("a.opendate, ");
            bodySQL.append("(select username from org_userinfo where userid = a.closer) as closer,");
            bodySQL.append("a.closedate,");
            
            bodySQL.append("decode(a.pri,0,'高',1,'中','低') as pri,");
            
            bodySQL.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
            bodySQL.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
            bodySQL.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
            bodySQL.append("a.reqstartdate, a.reqfinishdate,");
            bodySQL.append("a.reqworktime, a.planstartdate,");
            bodySQL.append("a.planfinishdate, a.planworktime,");
            bodySQL.append("a.completepercent, a.actualstartdate,");
            bodySQL.append("a.actualfinishdate, a.actualworktime,");
            if(String.valueOf(entityid).equals(WorkitemConfiguration.OBJTYPE_RISK)){
            	bodySQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
                bodySQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
                bodySQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
                bodySQL.append("a.influence,");
            }
            //多角色控制
            VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, entityid, userId);
            VCAccessJoinSQL roleCheckJoinSQL = checker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.id");
            VCAccessJoinSQL orgCheckJoinSQL = checker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.departmentid");

            bodySQL.append("a.delflag,b.*");
            bodySQL.append(" FROM " + EntityUtils.getTableName(entityid) + " a " + "join " + EntityUtils.getTableName(entityid) + "_field b"
                    + " on a.ID = b.itemid");
        //多角色控制
            bodySQL.append(roleCheckJoinSQL.getSql());
            bodySQL.append(orgCheckJoinSQL.getSql());
            bodySQL.append(" WHERE a.delflag = 0 ");
            
            // Here iid is written as a quoted string literal with single quotes doubled, and a
            // null iid becomes SQL null, unlike the numeric parsing in getWorkViewListDataSQL.
            if(((String)operateDAO.get("loadmenudata")).equals("1")){//当加载从菜单带来的数据时
                EntityRelation relation=(EntityRelation)operateDAO.get("relation");
                String iid=(String)operateDAO.get("iid");
                bodySQL.append(" and b.").append(relation.getRPropName()).append("=")
                        .append(iid == null ? "null" : "'" + iid.replace("'", "''") + "'");
            }
            makeSearchCondition(conditions, bodySQL);
            makeSearchCondition(conditions2, bodySQL);

            sql.append("select *");
            sql.append(" from (" + bodySQL.toString() + ") wi");

            // Copied before ordering so the count below runs over unordered SQL.
            StringBuffer countSql=new StringBuffer();
            countSql.append(sql);

            //按照滞留时间排序时不在sql里排序
            if(!sortField.equals("") && isColumnName(sortField) &&!sortField.equals("tstay") && !sortField.equals("curstay"))
            {
                // Used only when isColumnName accepts the field and it is not a stay column.
                // sortDirection may return an empty string, leaving the database default
                // direction.
                sql.append(" order by " + sortField + " " + sortDirection(sortOrder));
            }
            else{
            	// A stay sort adds no ORDER BY at all, so rows within the fetched page arrive in
            	// database order before setTstayAndCurStay reorders them.
            	if(!sortField.equals("tstay") && !sortField.equals("curstay"))
            		 sql.append(" order by id");
            }

            Vector recList =null;
            try {
            	 log.info("工作项列表[sql]："+sql.toString());
                recList = dbm.executeQueryVector4(sql.toString(),pagestart,pagesize);
                for(int i = 0; i < recList.size(); i++){
                    Hashtable recRow = (Hashtable)recList.get(i);
                    // Columns are visited in the row Hashtable's key order. For each column the
                    // whole view field list is scanned, so output order follows the row map, not
                    // the view.
                    Enumeration estr = recRow.keys();
                    int id = Integer.parseInt(recRow.get("ID").toString());//获取当前行对应的id

                    List fileaList = new ArrayList();
                    while (estr.hasMoreElements()) {// 取得每列的值
                        String name = estr.nextElement().toString();
                        WorkitemFormField field = null;
                        for (int j = 0; j < fieldList.size(); j++) {
                            field = (WorkitemFormField)fieldList.get(j);

                            // 跳过附件字段
                            if(field.getName().equals("accessories".toUpperCase())){
                                // The skip tests compare the field name with the upper-case text
                                // ACCESSORIES and ID, so only fields named exactly in upper case
                                // are skipped here.
                                continue;
                            }
                            
                            if(field.getName().equals("id".toUpperCase())){
                                continue;
                            }

                            if (name.equals(field.getName().toUpperCase())) {
                                WorkitemFormField wiField = new WorkitemFormField();
                                wiField.setDisplayName(field.getDisplayName());
                                wiField.setName(field.getName());
                                //找到对应的数据类型
                        		WorkitemField workitemField = (WorkitemField)viewFields.get(field.getName());
                        		WorkitemFieldType fieldType = workitemField.getType();
                                if(fieldType.getDatatype()==8 || dateField.contains(field.getName())){
                                	if(!recRow.get(name).toString().equals("")){
                                		wiField.setValue(DateUtil.convertStringToString2(recRow.get(name).toString()));
                                	}                            
                                }else{
                                	wiField.setValue(recRow.get(name).toString());
                                }
                                wiField.setWidth(field.getWidth());
                                // systype 0 is the only case sent to setEntityListFieldValue;
                                // every other systype keeps the text set above.
                                boolean isList = workitemField.getSystype()==0?true:false;
                                if(isList){//只有列表页需要读sql显示枚举或实体数据
                                	EntityUtils.setEntityListFieldValue(fieldType, wiField, dbm, recRow,name,entityid,wiField);
                                }
                                fileaList.add(wiField);
                            } else if(name.equals("OWNER")){
                            	WorkitemFormField wiField = new WorkitemFormField();
                                wiField.setDisplayName("所有者");
                                wiField.setName("owner");
                                wiField.setValue( recRow.get(name).toString());
                                wiField.setWidth("80");
                                fileaList.add(wiField);
                            }
                        }
                        // ID is added once per row, after the field scan for that column.
                        if(name.equals("ID")){
                            WorkitemFormField wiField = new WorkitemFormField();
                            wiField.setDisplayName("记录ID");
                            wiField.setName("id");
                            wiField.setValue( recRow.get(name).toString());
                            wiField.setWidth("80");
                            fileaList.add(wiField);
                        }
                    }
                    
                    // Empty stay fields are appended for setTstayAndCurStay to fill. It adds the
                    // row to reList only if any timeStay filter passes. strList keeps each kept
                    // row's stay value at the matching index so later rows can be inserted in stay
                    // order.
                    WorkitemFormField wiField = new WorkitemFormField();
                    wiField.setDisplayName("总滞留时长");
                    wiField.setName("tstay");
                    wiField.setWidth("80");
                    WorkitemFormField wiField1 = new WorkitemFormField();
                    wiField1.setDisplayName("当前状态滞留时长");
                    wiField1.setName("curstay");
                    wiField1.setWidth("80");
                    fileaList.add(wiField);
                    fileaList.add(wiField1);
                    setTstayAndCurStay(entityid, id,fileaList, operateDAO,false,reList,strList,sortField,sortOrder);
                }//end 每页记录循环for
                StringBuffer totalCountSql=new StringBuffer();
                totalCountSql.append("select count(*) as rowTotal from (");
                totalCountSql.append(countSql.toString());
                totalCountSql.append(")");
                // The count ignores the in-memory stay filter, so when rows are filtered out, the
                // page can hold fewer rows than rowTotal implies.
                int rowTotal = dbm.executeQueryInt(totalCountSql.toString());
                setPageTotal(rowTotal,pagesize);
                printTime(startTime,"方法返回");
            } catch (SQLException e) {
                e.printStackTrace();
                log.fatal(e.getMessage());
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                log.fatal(e.getMessage());
                throw e;
            }
            return reList;

    }

   	//关系树专用方法
   	public ArrayList getWorkViewListDataForRel(int userId,WorkitemView view, int pagestart,int pagesize, String sortField, 
   			String sortOrder,Hashtable viewFields,String  conditionsBase, String conditionsExten,HashMap operateDAO,HashMap<String, Object> operate2)
     	throws Exception {
     	 // A list loader for relation trees. It takes ready-made SQL fragments: conditionsBase is
     	 // appended inside the inner select and conditionsExten after the outer wi. Both are
     	 // inserted as given, so they must start with their own connective, such as " and ...".
     	 // Rows are also limited by access, as shown below.
     	 ArrayList reList = new ArrayList();
	 int entityid = view.getEntityid();
		  ArrayList strList = new ArrayList();
		  // Default names for the stay fields added in the collapsed tree branch; they change to a
		  // field's description when the tree lists tstay or curstay.
		  String stayname1="tstay";
		  String stayname2="curstay";
    	 //是否从关系树菜单过来
	     String treeViewID = operate2.get("treeViewID")==null?"":operate2.get("treeViewID").toString();
	     String viewType = operate2.get("viewType")==null?"":operate2.get("viewType").toString();
      TreeViewRunDAO tvd = null;
      List fileldList = null;
      if("".equals(treeViewID)){//非关系树查询
          fileldList = view.getFieldList();
      }else{//its from relationship tree view (goto 表格化配置表里找对应关系树的字段)
          tvd = new TreeViewRunDAO(dbm);
          fileldList = tvd.getEntityViewField(treeViewID, String.valueOf(entityid));
      }
      if(!"".equals(treeViewID) && "1".equals(viewType)){
      	fileldList = new WorkitemConfiguration().getWorkitem(entityid).getView("rstview").getFieldList();
      	 // The expanded tree view clears the sort field, though the tree branch below orders by
      	 // NAME in any case.
      	 sortField="";
      }
       

       StringBuffer sql = new StringBuffer();
     StringBuffer bodySQL = new StringBuffer();
     
     List dateField=new ArrayList(0);
     dateField.add("opendate");
     dateField.add("closedate");
     
     dateField.add("reqstartdate");
     dateField.add("reqfinishdate");
     dateField.add("planstartdate");
     dateField.add("planfinishdate");
     dateField.add("actualstartdate");
     dateField.add("actualfinishdate");
     
     dateField.add("assigndate");
     dateField.add("createdate");
     dateField.add("modifydate");
     
     bodySQL.append("SELECT a.ID, a.entityid, a.code,");
            bodySQL.append("a.NAME, a.description, ");
            bodySQL.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
            bodySQL.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
            
            bodySQL.append("(select username from org_userinfo where userid = a.owner) as owner,");
            bodySQL.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
            bodySQL.append("a.assigndate, ");
            bodySQL.append("(select username from org_userinfo where userid = a.creator) as creator,");
            bodySQL.append("a.createdate,");
            bodySQL.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
            bodySQL.append("a.modifydate, ");
            bodySQL.append("(select username from org_userinfo where userid = a.opener) as opener,");
            bodySQL.append("a.opendate, ");
            bodySQL.append("(select username from org_userinfo where userid = a.closer) as closer,");
            bodySQL.append("a.closedate,");
            
            bodySQL.append("decode(a.pri,0,'高',1,'中','低') as pri,");
            
            bodySQL.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
            bodySQL.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
            bodySQL.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
            bodySQL.append("a.reqstartdate, a.reqfinishdate,");
            bodySQL.append("a.reqworktime, a.planstartdate,");
            bodySQL.append("a.planfinishdate, a.planworktime,");
            bodySQL.append("a.completepercent, a.actualstartdate,");
            bodySQL.append("a.actualfinishdate, a.actualworktime,");
            if(String.valueOf(entityid).equals(WorkitemConfiguration.OBJTYPE_RISK)){
            	bodySQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
                bodySQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
                bodySQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
                bodySQL.append("a.influence,");
            }
            //多角色控制
            VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, entityid, userId);
            VCAccessJoinSQL roleCheckJoinSQL = checker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.id");
            VCAccessJoinSQL orgCheckJoinSQL = checker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.departmentid");

            bodySQL.append("a.delflag,b.*");
            bodySQL.append(" FROM " + EntityUtils.getTableName(entityid) + " a " + "join ");
            EntityFileSupporter entityFS_b = new EntityFileSupporter(entityid);
            bodySQL.append("("+entityFS_b.entityExtraView() + ") b"
                    + " on a.ID = b.itemid ");
        //多角色控制
            bodySQL.append(roleCheckJoinSQL.getSql());
            bodySQL.append(orgCheckJoinSQL.getSql());
            bodySQL.append(" WHERE a.delflag = 0 ");
            // Non-simple entities admit rows the user owns or is assigned, compared as quoted
            // strings, or where either access column is positive. Simple objects admit only the
            // access columns.
            if(!EntityUtils.isSimpleObject(entityid)) {
                bodySQL.append(" and (owner = '" + userId + "' or assignto = '" + userId + "' " +
                        "or " + roleCheckJoinSQL.getAclFieldName() + ">0 or " + orgCheckJoinSQL.getAclFieldName() + ">0)");
            } else {
                bodySQL.append(" and (" + roleCheckJoinSQL.getAclFieldName() + " >0 or " + orgCheckJoinSQL.getAclFieldName() + ">0)");
            }
            
            bodySQL.append(conditionsBase);
            sql.append("select *");
            sql.append(" from (" + bodySQL.toString() + ") wi");
            sql.append(conditionsExten);
            
            StringBuffer countSql=new StringBuffer();
            countSql.append(sql);
            
            if("".equals(treeViewID)){//非关系树查询
                if( !sortField.equals("") && isColumnName(sortField) ){
                    sql.append(" order by " + sortField + " " + sortDirection(sortOrder));
                } else{
                    sql.append(" order by id");
                }
            } else{//from tree view here to order the project tree show
                sql.append(" order by NAME");
            }

            Vector recList =null;
            try {
            	log.info("工作项列表[sql]："+sql.toString());
            	 recList = dbm.executeQueryVector4(sql.toString(),pagestart,pagesize);

                 for(int i = 0; i < recList.size(); i++){
                     Hashtable recRow = (Hashtable)recList.get(i);
                     Enumeration estr = recRow.keys();
                     
                     int id = Integer.parseInt(recRow.get("ID").toString());//获取当前行对应的id

                     List fileaList = new ArrayList();
                     while (estr.hasMoreElements()) {// 取得每列的值
                         String name = estr.nextElement().toString(); 
                         WorkitemFormField field = null;
                         for (int j = 0; j < fileldList.size(); j++) {
                             field = (WorkitemFormField)fileldList.get(j);

                             if(field.getName().equals("id".toUpperCase())){
                                 continue;
                             }
                             
                             if (name.equals(field.getName().toUpperCase())) {
                                 WorkitemFormField wiField = new WorkitemFormField();
                                 wiField.setDisplayName(field.getDisplayName());
                                 wiField.setName(field.getName());
                                 //找到对应的数据类型
                         		WorkitemField workitemField = (WorkitemField)viewFields.get(field.getName());
                         		WorkitemFieldType fieldType = workitemField.getType();
                                 if(fieldType.getDatatype()==8|| dateField.contains(field.getName())){
                                 	if(!recRow.get(name).toString().equals("")){
                                 		wiField.setValue(DateUtil.convertStringToString2(recRow.get(name).toString()));
                                 	}                            
                                 }else{
                                 	wiField.setValue(recRow.get(name).toString());
                                 }
                                 wiField.setWidth(field.getWidth());
                                 boolean isList = workitemField.getSystype()==0?true:false;
                                 if(isList){
                                 	EntityUtils.setEntityListFieldValue(fieldType, wiField, dbm, recRow,name,entityid,wiField);
                                 }
                                 if(!"".equals(treeViewID) && !"1".equals(viewType)){
                                 	wiField.setName(field.getDescription());
                                 }
                                 fileaList.add(wiField);
                             }else {
                                     if(name.equals("OWNER")){
                                     	WorkitemFormField wiField = new WorkitemFormField();
                                         wiField.setDisplayName("所有者");
                                         wiField.setName("owner");
                                         wiField.setValue( recRow.get(name).toString());
                                         wiField.setWidth("80");
                                         fileaList.add(wiField);
                                     }
                             	// While scanning, a tree view that lists tstay or curstay records
                             	// that field's description, so the collapsed-tree stay fields
                             	// below are named after it.
                             	if(!"".equals(treeViewID)&& !"1".equals(viewType)){
                             		if("tstay".equals(field.getName())){
                             			stayname1 =field.getDescription();
                             		}else{
                             			if("curstay".equals(field.getName())){
                             				stayname2=field.getDescription();
                             			}
                             		}

                             	}
                             } 
                         }
                         if(name.equals("ID")){
                             WorkitemFormField wiField = new WorkitemFormField();
                             wiField.setDisplayName("记录ID");
                             wiField.setName("id");
                             wiField.setValue( recRow.get(name).toString());
                             wiField.setWidth("80");
                             fileaList.add(wiField);
                         }
                     }
                     WorkitemFormField wiField = new WorkitemFormField();
                     wiField.setDisplayName("总滞留时长");
                     wiField.setName("tstay");
                     wiField.setWidth("80");
                     WorkitemFormField wiField1 = new WorkitemFormField();
                     wiField1.setDisplayName("当前状态滞留时长");
                     wiField1.setName("curstay");
                     wiField1.setWidth("80");
                     fileaList.add(wiField);
                     fileaList.add(wiField1);
                    if(!"".equals(treeViewID)){//关系树查询时添加关系树字段
                    	tvd.addTreeViewField(recRow.get("ID").toString(), fileaList, entityid,operate2);
                    }
                    
                    // Non-tree rows go through setTstayAndCurStay with raw milliseconds, and the
                    // expanded tree view with day-and-hour text. Any other case appends stay
                    // fields named stayname1 and stayname2 with day-and-hour text and adds the row
                    // without a stay filter.
                    if("".equals(treeViewID)&& !"1".equals(viewType)){//非关系树执行
                    	setTstayAndCurStay(entityid, id,fileaList, operateDAO,false,reList,strList,sortField,sortOrder);
                    }else if(!"".equals(treeViewID)&& "1".equals(viewType) ){
                    	setTstayAndCurStay(entityid, id,fileaList, operateDAO,true,reList,strList,sortField,sortOrder);
                    }
                    else{//if it  from  rel tree then goes this branch
                    	HashMap map =getTstayAndCurStay(entityid,id);
                    	long  totalStay = (Long)map.get("tstay");
                    	long  curStay = (Long)map.get("curstay");
                    	 WorkitemFormField wiField2 = new WorkitemFormField();
                    	 wiField2.setName(stayname1);
                    	 wiField2.setValue(changeWithUnit(totalStay,true));
                    	 wiField2.setWidth("80");
                    	 fileaList.add(wiField2);
                    	 WorkitemFormField wiField3 = new WorkitemFormField();
                    	 wiField3.setName(stayname2);
                    	 wiField3.setValue(changeWithUnit(curStay,true));
                    	 wiField3.setWidth("80");
                    	 fileaList.add(wiField3);
                    	 reList.add(fileaList);
                    }
                 }//end 每页记录循环for
                
                StringBuffer totalCountSql=new StringBuffer();
                totalCountSql.append("select count(*) as rowTotal from (");
                totalCountSql.append(countSql.toString());
                totalCountSql.append(")");
                int rowTotal = dbm.executeQueryInt(totalCountSql.toString());
                setPageTotal(rowTotal,pagesize);
            }  catch (SQLException e) {
                e.printStackTrace();
                log.fatal(e.getMessage());
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                log.fatal(e.getMessage());
                throw e;
            }
            return reList;
     }

    /**
     * Accepts a letter or underscore followed by letters, digits, _, ., $ or #. A dotted name like
     * wi.code passes, while spaces, commas and quotes fail, and null gives false.
     */
    private static boolean isColumnName(String name) {
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.$#]*");
    }

    /**
     * Trims and matches case-insensitively, returning lower-case desc or asc. null and every other
     * value return an empty string, so the ORDER BY uses the database default direction.
     */
    private static String sortDirection(String order) {
        if (order == null) {
            return "";
        }
        String o = order.trim();
        if ("desc".equalsIgnoreCase(o)) {
            return "desc";
        }
        if ("asc".equalsIgnoreCase(o)) {
            return "asc";
        }
        return "";
    }
 
    /**
     * Uses the dbm argument. Lists roleid, userid and the non-deleted user's name from the
     * <table>_access rows for one record id, and a null result becomes an empty Vector. A failure
     * is printed and rethrown wrapped in a new Exception.
     */
    public Vector getSimpobjRoleAccess(DBManager dbm,int entityid,int id) throws Exception{
    	Vector list = new Vector();
        
        String sql = "select s1.roleid,s1.userid,"
        		    +"(select ou.username from org_userinfo ou  where ou.userid=s1.userid and ou.delflag=0)username"
        		    +" from "+EntityUtils.getTableName(entityid)+"_access"+" s1"
        		    +" where id = "+id;
        try {
            list = dbm.executeQueryVector3(sql);
            if(list == null)
            	list = new Vector();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex);
        }
        return list;
    }
    
    /**
     * Returns roles of roletypeid 20 that are not deleted and have any org_roleaccess row for the
     * component.
     */
    public Vector getRoleList(DBManager dbm,String componentid) throws Exception{
    	Vector list = new  Vector();
    	// 转义单引号，防止拼接进 SQL 字面量时被注入
    	String escapedComponentid = componentid == null ? null : componentid.replace("'", "''");
    	// A null componentid is concatenated as the text null inside the quotes.
    	String sql = "select roleid,rolename from org_role where roletypeid=20 and delflag=0 and  roleid in (select distinct roleid from org_roleaccess where componentid='"+escapedComponentid+"')";
        try {
            list = dbm.executeQueryVector3(sql);
            if(list == null){
            	list = new Vector();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex);
        }
        return list;
    }
    
    /**
     * 实体权限版
     */
    public ArrayList getWorkViewListData2(int userid, WorkitemView wv, int startline, int pagecount, String orderfield, String orderway, Hashtable userFieldList, Hashtable rePlaceFields, Hashtable rePlaceFields2, HashMap asques, HashMap<String, Object> model) throws Exception {
        // Passes a null type, so rows are mapped rather than returned raw.
        return this.getWorkViewListData2(userid, wv, startline, pagecount, orderfield,orderway, userFieldList, rePlaceFields, rePlaceFields2, asques, model, null);
    }
    
    /**
     * Builds the entity-permission list query. It has the same a/b/access-join shape and also
     * returns ownerid, creatorid, delstat and a principal column. Conditions from rePlaceFields2
     * are applied before rePlaceFields. The outer where 1=1 lets outSide4SimpObj conditions join
     * with and.
     */
    public StringBuffer getWorkViewListData2SQL(int userid, WorkitemView wv, int startline, int pagecount, String orderfield, String orderway, Hashtable userFieldList, Hashtable rePlaceFields, Hashtable rePlaceFields2, HashMap asques, HashMap<String, Object> model) throws Exception {
        int entityid = wv.getEntityid();
        String treeViewID = model.get("treeViewID") == null ? "" : model.get("treeViewID").toString();
        
        StringBuffer queryStringBuffer = new StringBuffer();
        
        //===============获得筛选之前的数据集================       
        StringBuffer sql = new StringBuffer();
        
        sql.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
        sql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
        // 是否能删除 从流程状态放入
        sql.append("nvl((select 1 from workprocess wp where wp.objectid=a.entityid and wp.delflag=0 and wp.classid=a.objtype and wp.defaultstatid=a.objstat),0) as delstat,");
        sql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
        sql.append("(select username from org_userinfo where userid = a.owner) as owner,a.owner ownerid,");
        sql.append("(select username from org_userinfo where userid = a.creator) as creator,a.creator as creatorid,a.createdate,");
        sql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
        sql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
        sql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
        // principal resolves the user of this item's _access rows whose role is marked principal=1
        // in org_entity_role for this entity.
        sql.append("(select username from org_userinfo where userid = (select sa.userid from "+EntityUtils.getTableName(entityid)+"_access"+" sa"
                   +" where exists (select oer.roleid from org_entity_role oer where sa.roleid=oer.roleid and entityid="+entityid+" and oer.principal=1 and sa.id=a.id))) principal,");

        // 共享权限
        VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, entityid, userid);
        VCAccessJoinSQL checkRoleSql = checker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.id"); // 获得命名角色权限
        VCAccessJoinSQL sumRoleSql = checker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.departmentid"); // 获得部门网权限
        
        sql.append("a.delflag,b.*");
                
        sql.append(" FROM "+EntityUtils.getTableName(entityid)+" a join ");
        // 关联实体扩展字段视图
        EntityFileSupporter efileSupporter= new  EntityFileSupporter(entityid);
        sql.append("("+efileSupporter.entityExtraView()+") b on a.ID = b.itemid ");
        
        sql.append(checkRoleSql.getSql()); // 加入命名角色权限

        // 加入部门网权限
        sql.append(sumRoleSql.getSql());
        
        sql.append(" WHERE a.delflag = 0 ");
        
        if(((String)asques.get("loadmenudata")).equals("1")) {
        	EntityRelation related = (EntityRelation)asques.get("relation");
        	String iid = (String)asques.get("iid");
        	// Unlike the other loaders, a null iid becomes an empty string, and the value is
        	// compared as a quoted literal with single quotes doubled.
        	String escapedIid = iid == null ? "" : iid.replace("'", "''");
        	sql.append(" and b.").append(related.getRPropName()).append("='").append(escapedIid).append("'");
        }
        
        makeSearchCondition(rePlaceFields2, sql);
        makeSearchCondition(rePlaceFields, sql);
        
        queryStringBuffer.append("select *");
        queryStringBuffer.append(" from ("+sql.toString()+") wi where 1=1");

        //--------------附加的简单对象过滤--------------
        Hashtable outSide4SimpObj = (Hashtable)asques.get("outSide4SimpObj");
        if (!(outSide4SimpObj == null)) {
        	makeSearchCondition(outSide4SimpObj, queryStringBuffer);
        }

		return queryStringBuffer;
	}
    
    /**
     * A count-only variant without the extension join. rePlaceFields2 keys must refer to columns
     * of a or to the access fragments. For type newWork it counts only items with no
     * entity_newwork_wands row for this user and a creator other than this user.
     */
    public StringBuffer getWorkViewListData2SQL4Panel(int userid, int entityid, Hashtable rePlaceFields2, String type) throws Exception {
    	StringBuffer countSqlSb = new StringBuffer();
        //===============获得筛选之前的数据集================       
        StringBuffer sql = new StringBuffer();
        
        sql.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.departmentid,a.creator as creatorid,");
        sql.append("(select username from org_userinfo where userid = a.owner) as owner,a.owner ownerid,");

        // 共享权限
        VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, entityid, userid);
        VCAccessJoinSQL checkRoleSql = checker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.id"); // 获得命名角色权限
        VCAccessJoinSQL sumRoleSql = checker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.departmentid"); // 获得部门网权限
        
        sql.append("a.delflag");
        sql.append(" FROM "+EntityUtils.getTableName(entityid)+" a ");
        
        sql.append(checkRoleSql.getSql()); // 加入命名角色权限
        // 加入部门网权限
        sql.append(sumRoleSql.getSql());       
        sql.append(" WHERE a.delflag = 0 ");
        
        makeSearchCondition(rePlaceFields2, sql);

		countSqlSb.append("select count(wi.id)");
		countSqlSb.append(" from ("+sql.toString()+") wi ");
		if ("newWork".equals(type)) {
			countSqlSb.append(" where not exists (select 1 from entity_newwork_wands b where wi.entityid=b.objectid and wi.id=b.objectinstanceid and b.userid="+ userid +") and wi.creatorid!=" + userid);
		}

		return countSqlSb;
	}
    
    /**
     * Pages the query from getWorkViewListData2SQL and maps each row to a field list, with a
     * delstat field appended. No stay values are computed. For type workPanelEntityCount the raw
     * row Hashtables are returned and the totals are left unchanged.
     */
    public ArrayList getWorkViewListData2(int userid, WorkitemView wv, int startline, int pagecount, String orderfield, String orderway, Hashtable userFieldList, Hashtable rePlaceFields, Hashtable rePlaceFields2, HashMap asques, HashMap<String, Object> model, String type) throws Exception {
        ArrayList entityRecordDetailList = new ArrayList();
        int row=0;
        int entityid = wv.getEntityid();
        String treeViewID = model.get("treeViewID") == null ? "" : model.get("treeViewID").toString();
        String libType = model.get("viewType") == null ? "" : model.get("viewType").toString();
        TreeViewRunDAO treeViewRunDAO = null;
        List fieldList = null;
        if("".equals(treeViewID)) {
        	fieldList = wv.getFieldList();
        } else {
        	treeViewRunDAO = new TreeViewRunDAO(dbm);
        	fieldList = treeViewRunDAO.getEntityViewField(treeViewID, String.valueOf(entityid));
        }
        if(!"".equals(treeViewID) && "1".equals(libType)) {
        	fieldList = (new WorkitemConfiguration()).getWorkitem(entityid).getView("rstview").getFieldList();
        	// The expanded tree view clears the sort field, so its rows are ordered by NAME below.
        	orderfield = "";
        }

        StringBuffer sql1 = new StringBuffer();
        
        //---- 为处理日期型的排序做的局部处理
        List dateList = new ArrayList(0);
        // Ten names: unlike sysDateInputName, this list has no assigndate.
        dateList.add("opendate");//开单时间
        dateList.add("closedate");//结单时间
        dateList.add("reqstartdate");//要求开始时间
        dateList.add("reqfinishdate");//要求完成时间
        dateList.add("planstartdate");//计划开始时间
        dateList.add("planfinishdate");//计划完成时间
        dateList.add("actualstartdate");//实际开始时间
        dateList.add("actualfinishdate");//实际完成时间
        dateList.add("createdate");//创建时间
        dateList.add("modifydate");//修改时间
        //----

        StringBuffer queryStringBuffer = getWorkViewListData2SQL(userid, wv, startline, pagecount, orderfield, orderway, userFieldList, rePlaceFields, rePlaceFields2, asques, model);

        // Copied before ordering so the count wraps unordered SQL.
        StringBuffer countSql = new StringBuffer();
        countSql.append(queryStringBuffer);

        if("".equals(treeViewID)) {
        	// orderfield is used only when isColumnReference and isSortDirection both accept it;
        	// the direction is appended trimmed, in the case it was given. Anything else falls
        	// back to wi.id.
        	if (!orderfield.equals("") && isColumnReference(orderfield) && isSortDirection(orderway)) {
            	queryStringBuffer.append(" order by " + orderfield + " " + (orderway == null ? "" : orderway.trim()));
            } else {
            	queryStringBuffer.append(" order by wi.id");
            }
        } else {
        	queryStringBuffer.append(" order by NAME");
        }
        
        Vector list=null;
        try {
            log.info("工作项列表[sql]："+ queryStringBuffer.toString());

            list = dbm.executeQueryVector4(queryStringBuffer.toString(), startline, pagecount);
            
            if ("workPanelEntityCount".equals(type)) {
            	return new ArrayList(list);
            	
            }
            
            for(Iterator i=list.iterator();i.hasNext();) {
                Hashtable h = (Hashtable) i.next();
                Enumeration e = h.keys();
                int itemId=Integer.parseInt(h.get("ID").toString());
            	List rowList = new ArrayList();
                WorkitemFormField formField;
                for(;e.hasMoreElements();) {
                    String name=e.nextElement().toString();
                    // 查找 实体字段对应的用户字段 id:itemId,entityfield:name
                    for(int j=0;j<fieldList.size();j++) {
                        WorkitemFormField field = (WorkitemFormField) fieldList.get(j);
                        // As in the other loaders, only a field named exactly ID in upper case is
                        // skipped.
                        if(field.getName().equals("id".toUpperCase())) {
                        	continue;
                        }
                        if(name.equals(field.getName().toUpperCase())) {
                        	formField = new WorkitemFormField();
           				
                        	formField.setDisplayName(field.getDisplayName());
                            formField.setName(field.getName());
                            
            				WorkitemField var = (WorkitemField) userFieldList.get(field.getName());
            				WorkitemFieldType fieldType = var.getType();
            				// 返回显示信息
            				if(fieldType.getDatatype() != 8 && !dateList.contains(field.getName())) {
            					formField.setValue(h.get(name).toString());		
            				} else {
            					if(!h.get(name).toString().equals("")) {
            						formField.setValue(DateUtil.convertStringToString2(h.get(name).toString()));
            					}
            				}
            				formField.setWidth(field.getWidth());
            				// 基本字段不进行下面的处理
            				if(var.getSystype() == 0) EntityUtils.setEntityListFieldValue(fieldType, formField, dbm, h, name, entityid, formField);
                            if(!"".equals(treeViewID) && !"1".equals(libType)) {
            				formField.setName(field.getDescription());
                            }
            				rowList.add(formField);
            				
                        } else if(name.equals("OWNER")) {
                        	formField = new WorkitemFormField();
                        	formField.setDisplayName("所有者");
                            formField.setName("owner");
                            formField.setValue(h.get(name).toString());	
                            formField.setWidth("80");
            				rowList.add(formField);
                        }
                    }
                    if(name.equals("ID")) {
                    	formField = new WorkitemFormField();
                    	formField.setDisplayName("记录ID");
                        formField.setName("id");
                        formField.setValue(h.get(name).toString());	
                        formField.setWidth("80");
                        rowList.add(formField);
                    }
                    
                }
                // Appended after the column scan, so delstat is always the last field before any
                // tree fields.
                formField = new WorkitemFormField();
            	formField.setDisplayName("可删除");
                formField.setName("delstat");
                formField.setValue(h.get("DELSTAT").toString());	
                formField.setWidth("80");
                rowList.add(formField);
                
                if(!"".equals(treeViewID)) {
                	treeViewRunDAO.addTreeViewField(h.get("ID").toString(), rowList, entityid, model);
                }
                
                entityRecordDetailList.add(rowList);
            }
            StringBuffer countRowSql = new StringBuffer();
            countRowSql.append("select count(*) as rowTotal from (");
            countRowSql.append(countSql.toString());
            countRowSql.append(")");
            row = dbm.executeQueryInt(countRowSql.toString());
            setPageTotal(row,pagecount);

        } catch (SQLException e) {
        	 e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        } catch (Exception e) {
        	e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        return entityRecordDetailList;

    }
    
    /**
     * Returns the single count from getWorkViewListData2SQL4Panel. The logging catches only
     * rethrow, so the return inside try is the only normal exit.
     */
    public int getWorkViewListData24Panel(int userid, int entityid, Hashtable rePlaceFields2, String type) throws Exception {
    	int row=0;

        try {
            StringBuffer queryStringBuffer = getWorkViewListData2SQL4Panel(userid, entityid, rePlaceFields2, type);
            row = dbm.executeQueryInt(queryStringBuffer.toString());
            return row;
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
     * 关系版
     */
    public ArrayList getWorkViewListData2ForRel(int userid, WorkitemView wv, int startline, int pagecount, String orderfield, String orderway, Hashtable userFieldList, String relationCondition_1, String nowRelationURL, HashMap<String, Object> model) throws Exception {
        // A relation variant of getWorkViewListData2. relationCondition_1 is appended inside the
        // inner select and nowRelationURL after the outer where 1 = 1, both as given. It adds no
        // delstat field, and access rules are the same as in getWorkViewListDataForRel.
        ArrayList entityRecordDetailList = new ArrayList();
        int row=0;
        int entityid = wv.getEntityid();
        String treeViewID = model.get("treeViewID") == null ? "" : model.get("treeViewID").toString();
        String libType = model.get("viewType") == null ? "" : model.get("viewType").toString();
        TreeViewRunDAO treeViewRunDAO = null;
        List fieldList = null;
        if("".equals(treeViewID)) {
        	fieldList = wv.getFieldList();
        } else {
        	treeViewRunDAO = new TreeViewRunDAO(dbm);
        	fieldList = treeViewRunDAO.getEntityViewField(treeViewID, String.valueOf(entityid));
        }
        if(!"".equals(treeViewID) && "1".equals(libType)) {
        	fieldList = (new WorkitemConfiguration()).getWorkitem(entityid).getView("rstview").getFieldList();
        	orderfield = "";
        }
               
        StringBuffer sql = new StringBuffer();
        StringBuffer sql1 = new StringBuffer();
        
        //---- 为处理日期型的排序做的局部处理
        List dateList = new ArrayList(0);
        dateList.add("opendate");//开单时间
        dateList.add("closedate");//结单时间
        dateList.add("reqstartdate");//要求开始时间
        dateList.add("reqfinishdate");//要求完成时间
        dateList.add("planstartdate");//计划开始时间
        dateList.add("planfinishdate");//计划完成时间
        dateList.add("actualstartdate");//实际开始时间
        dateList.add("actualfinishdate");//实际完成时间
        dateList.add("createdate");//创建时间
        dateList.add("modifydate");//修改时间
        //----

        //===============获得筛选之前的数据集================       
        sql = new StringBuffer();
        
        sql.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
        sql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
        sql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
        sql.append("(select username from org_userinfo where userid = a.owner) as owner,");
        sql.append("(select username from org_userinfo where userid = a.creator) as creator,a.createdate,");
        sql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
        sql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
        sql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
        sql.append("(select username from org_userinfo where userid = (select sa.userid from "+EntityUtils.getTableName(entityid)+"_access sa where exists (select oer.roleid from org_entity_role oer where sa.roleid=oer.roleid and entityid="+entityid+" and oer.principal=1 and sa.id=a.id))) principal,");

     // 共享权限
        VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, entityid, userid);
        VCAccessJoinSQL checkRoleSql = checker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.id"); // 获得命名角色权限
        VCAccessJoinSQL sumRoleSql = checker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.departmentid"); // 获得部门网权限

        sql.append("a.delflag,b.*");

        sql.append(" FROM "+EntityUtils.getTableName(entityid)+" a join ");
        // 关联实体扩展字段视图
        EntityFileSupporter efileSupporter= new  EntityFileSupporter(entityid);
        sql.append("("+efileSupporter.entityExtraView()+") b on a.ID = b.itemid ");

        sql.append(checkRoleSql.getSql()); // 加入命名角色权限
        // 加入部门网权限
        sql.append(sumRoleSql.getSql());
        sql.append(" WHERE a.delflag = 0 ");

        // Simple objects pass only on a positive access column. Other entities also pass when the
        // user is owner or assignee, compared as quoted strings.
        if(EntityUtils.isSimpleObject(entityid)) sql.append(" and ("+checkRoleSql.getAclFieldName()+" >0 or "+sumRoleSql.getAclFieldName()+">0)");
        else sql.append(" and (owner = '"+userid+"' or assignto = '"+userid+"' or "+checkRoleSql.getAclFieldName()+">0 or "+sumRoleSql.getAclFieldName()+">0)");

        sql.append(relationCondition_1);
        
        sql1.append("select *");
        sql1.append(" from ("+sql.toString()+") wi");
        sql1.append(" where 1 = 1 ");
        sql1.append(nowRelationURL);
        StringBuffer countSql = new StringBuffer();
        countSql.append(sql1);
        //===============


        if("".equals(treeViewID)) {
        	if (!orderfield.equals("") && isColumnReference(orderfield) && isSortDirection(orderway)) {
            	sql1.append(" order by " + orderfield + " " + (orderway == null ? "" : orderway.trim()));
            } else {
            	sql1.append(" order by id");
            }
        } else {
        	sql1.append(" order by NAME");
        }
        
        Vector list=null;
        try {
            log.info("工作项列表[sql]："+ sql1.toString());
            list = dbm.executeQueryVector4(sql1.toString(), startline, pagecount);
            for(Iterator i=list.iterator();i.hasNext();) {
                Hashtable h = (Hashtable) i.next();
                Enumeration e = h.keys();
                int itemId=Integer.parseInt(h.get("ID").toString());
            	List rowList = new ArrayList();
                WorkitemFormField formField;
                for(;e.hasMoreElements();) {
                    String name=e.nextElement().toString();
                    // 查找 实体字段对应的用户字段 id:itemId,entityfield:name
                    for(int j=0;j<fieldList.size();j++) {
                        WorkitemFormField field = (WorkitemFormField) fieldList.get(j);
                        if(field.getName().equals("id".toUpperCase())) {
                        	continue;
                        }
                        if(name.equals(field.getName().toUpperCase())) {
                        	formField = new WorkitemFormField();
           				
                        	formField.setDisplayName(field.getDisplayName());
                            formField.setName(field.getName());
                            
            				WorkitemField var = (WorkitemField) userFieldList.get(field.getName());
            				WorkitemFieldType fieldType = var.getType();
            				// 返回显示信息
            				if(fieldType.getDatatype() != 8 && !dateList.contains(field.getName())) {
            					formField.setValue(h.get(name).toString());		
            				} else {
            					if(!h.get(name).toString().equals("")) {
            						formField.setValue(DateUtil.convertStringToString2(h.get(name).toString()));
            					}
            				}
            				formField.setWidth(field.getWidth());
            				
            				// 基本字段不进行下面的处理
            				if(var.getSystype() == 0) EntityUtils.setEntityListFieldValue(fieldType, formField, dbm, h, name, entityid, formField);
                            if(!"".equals(treeViewID) && !"1".equals(libType)) {
                            	formField.setName(field.getDescription());
                            }
            				rowList.add(formField);
                        } else if(name.equals("OWNER")) {
                        	formField = new WorkitemFormField();
                        	formField.setDisplayName("所有者");
                            formField.setName("owner");
                            formField.setValue(h.get(name).toString());	
                            formField.setWidth("80");
            				rowList.add(formField);
                        }
                    }
                    if(name.equals("ID")) {
                    	formField = new WorkitemFormField();
                    	formField.setDisplayName("记录ID");
                        formField.setName("id");
                        formField.setValue(h.get(name).toString());	
                        formField.setWidth("80");
                        rowList.add(formField);
                    }
                }
                if(!"".equals(treeViewID)) {
                	treeViewRunDAO.addTreeViewField(h.get("ID").toString(), rowList, entityid, model);
                }
                entityRecordDetailList.add(rowList);
            }
            StringBuffer countRowSql = new StringBuffer();
            countRowSql.append("select count(*) as rowTotal from (");
            countRowSql.append(countSql.toString());
            countRowSql.append(")");
            row = dbm.executeQueryInt(countRowSql.toString());
            setPageTotal(row,pagecount);
        } catch (SQLException e) {
        	e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        } catch (Exception e) {
        	e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        return entityRecordDetailList;

    }

    /**
     * Accepts letters and digits in the Character.isLetterOrDigit sense, plus _ and '.'. Empty or
     * null gives false. Unlike isColumnName it allows a leading digit and rejects $ and #.
     */
    private static boolean isColumnReference(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        for (char c : name.toCharArray()) {
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '.') {
                return false;
            }
        }
        return true;
    }

    /**
     * null counts as valid; callers then append an empty direction.
     */
    private static boolean isSortDirection(String orderway) {
        if (orderway == null) {
            return true;
        }
        String way = orderway.trim();
        return way.length() == 0 || way.equalsIgnoreCase("asc") || way.equalsIgnoreCase("desc");
    }

	/**
	 * Throws IllegalArgumentException instead of falling back. ("code", "desc ") gives " order by
	 * code desc", and ("code", "DESC") keeps the upper case. ("code", "down") throws, as does a
	 * column containing a space.
	 */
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

		// Loads every matching row with executeQueryVector3, with no paging. Each row goes to
		// setTstayAndCurStay with day-and-hour text, which applies any timeStay filter in
		// extraConditions and, for a tstay or curstay sort, inserts rows in stay order. pageTotal
		// is not touched.
		ArrayList tmp_lst = new ArrayList();
		// lst receives the returned rows. tmp_lst holds each row's stay value at the same index,
		// which sortListByStay uses to place later rows.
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
				
		// An empty sort name orders by id, and a stay sort adds no ORDER BY because the stay
		// insertion orders rows in memory. Any other name goes through orderByClause, which throws
		// on text it rejects.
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
					// Stay columns carry only header data here. setStays later fills their values,
					// because the values do not come from the row.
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
					// Every non-stay, non-id view field must have a fieldinfo entry, or wiField is
					// null and the row loop throws.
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
		// Relation-page variant of the unpaged loader. extraCondition goes inside the inner select
		// and pageCondition after the outer wi, both as given. Rows are limited by access as in
		// the other relation loaders, and stays are handled through setTstayAndCurStay.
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
			// Simple objects pass only on a positive access column. Other entities also pass when
			// the user is owner or assignee.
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
		
		// A non-empty sort name goes through orderByClause, even tstay or curstay, which pass its
		// pattern. The in-memory stay insertion then also places rows by stay.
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
		// Works like the unpaged loader but without stays: rows are added directly, and fields
		// named NAMEROLE or id are skipped.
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
		// where 1=1 lets the outSide4SimpObj entries in extraConditions be appended with and on
		// the outer query.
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

	/**
	 * 获取多个实体关联的视图列表
	 * 
	 * @param userId
	 * @param wv
	 * @param strOrder
	 * @param strOrderType
	 * @param fieldTypes
	 * @param sLeft 追加到子查询的条件
	 * @param sRight 追加到外层查询的条件
	 * @return
	 */
	public ArrayList getWorkViewListData2ForRelation(int userId, WorkitemView wv, String strOrder,
			String strOrderType, Hashtable fieldTypes, String sLeft,
			String sRight) throws Exception {
		// Unpaged relation list without stays. sLeft is appended inside the inner select and
		// sRight after the outer where 1=1, as given. Fields named id or NAMEROLE are skipped, and
		// access rules match the other relation loaders.
		ArrayList rtnList = new ArrayList(); // 最终返回的列表
		int entityid = wv.getEntityid();
		List fields = wv.getFieldList();
		StringBuffer sql = new StringBuffer();
		List dateList = new ArrayList(0); // 保存日期类型的字段，因为转换时需要特殊处理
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

		// 组织SQL子语句
		StringBuffer itemsql = new StringBuffer();
		itemsql
				.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description, ");
		itemsql
				.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		itemsql
				.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		itemsql.append("(select username from org_userinfo where userid = a.owner) as owner, ");
		itemsql.append("(select username from org_userinfo where userid = a.creator) as creator,a.createdate, ");
		itemsql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
		itemsql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		itemsql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid, ");
		itemsql.append("(select username from org_userinfo where userid = (select sa.userid from " + EntityUtils.getTableName(entityid) + "_access sa " +
				"where exists (select oer.roleid from org_entity_role oer where sa.roleid=oer.roleid and entityid="+entityid+" and oer.principal=1 and sa.id=a.id))) principal,");
		VCEntityAccessChecker checker=new VCEntityAccessChecker(dbm,entityid,userId);
		VCAccessJoinSQL namedRoleSQL=checker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty( entityid), "a.id");
		VCAccessJoinSQL sumRoleSQL=checker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty( entityid), "a.departmentid");
		
		itemsql.append("a.delflag,b.*");
		itemsql.append(" FROM "+EntityUtils.getTableName(entityid)+" a join ");
		EntityFileSupporter efs = new EntityFileSupporter(entityid);
		itemsql.append("(" + efs.entityExtraView() + ") b on a.ID = b.itemid ");
		itemsql.append(namedRoleSQL.getSql());
		itemsql.append(sumRoleSQL.getSql());
		itemsql.append(" WHERE a.delflag = 0 ");

		// 增加权限判断
		if (EntityUtils.isSimpleObject(entityid)){
			itemsql.append(" and ("+namedRoleSQL.getAclFieldName()+" >0 or "+sumRoleSQL.getAclFieldName()+">0)");
		}else{
			itemsql.append(" and ");
			itemsql.append ("(owner = '" + userId + "' or assignto = '" + userId + "' or " +
					namedRoleSQL.getAclFieldName()+">0 or "+sumRoleSQL.getAclFieldName()+">0");
			itemsql.append(")");
		}

		itemsql.append(sLeft);

		sql.append("select *");
		// 组合查询字段
		sql.append(" from (" +  itemsql.toString()+ ") wi");
		sql.append(" where 1=1 ");
		
		sql.append(sRight);

		if (!strOrder.equals("")) {
			sql.append(orderByClause(strOrder, strOrderType));
		} else {
			sql.append(" order by id");
		}
		try {
			log.info("工作项列表[sql]：" + sql.toString());
			for (Hashtable ht : (Vector<Hashtable>) dbm.executeQueryVector3(sql.toString())) {
				// The parsed value is discarded; the call only makes a row with a non-integer ID
				// throw, which ends the whole list.
				Integer.parseInt(ht.get("ID").toString());
				List VCList = new ArrayList();
				for (int i = 0; i < fields.size(); i++) {
					WorkitemFormField flds = (WorkitemFormField) fields.get(i);
					String fieldName = flds.getName().toUpperCase();
					if (fieldName.equals("id".toUpperCase())
							|| fieldName.equals("NAMEROLE"))
						continue;
					WorkitemFormField newField = new WorkitemFormField();
					newField.setDisplayName(flds.getDisplayName());
					newField.setName(flds.getName());

					WorkitemField wif = (WorkitemField) fieldTypes.get(flds
							.getName());
					WorkitemFieldType wifType = wif.getType();
					if (wifType.getDatatype() != 8
							&& !dateList.contains(flds.getName())) {
						newField.setValue(ht.get(fieldName).toString());
					} else {
						if (!ht.get(fieldName).toString().equals("")) {
							newField.setValue(DateUtil
									.convertStringToString2(ht.get(fieldName)
											.toString()));
						}
					}
					newField.setWidth(flds.getWidth());
					
					if(wif.getSystype()==0){
						EntityUtils.setEntityListFieldValue(wifType, newField, dbm,ht, fieldName, entityid,newField);
					}
					VCList.add(newField);
				}
				rtnList.add(VCList);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return rtnList;
	}

	/**
	 * 设置查询中的条件
	 * 
	 * @throws Exception
	 * 
	 */
	private void makeSearchCondition(Hashtable searchFields, StringBuffer sql)
			throws Exception {
		// Appends one " and " clause per entry, in the Hashtable's enumeration order. For the key
		// andWhereForSearch the value is the whole condition; otherwise key and value are joined,
		// so the value must begin with its operator. Key a.pri with value =1 gives " and a.pri=1".
		// A null table throws NullPointerException, and the catch only rethrows.
		try {
			Enumeration enu = searchFields.keys();
			while (enu.hasMoreElements()) {
				String gp = enu.nextElement().toString();
				if ("andWhereForSearch".equals(gp)) {
					sql.append(" and " + searchFields.get(gp).toString());
				} else {
					sql.append(" and " + gp + searchFields.get(gp).toString());
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 获取工作项编辑、视图的数据
	 * 
	 * @param entityid
	 * @param itemId
	 * @param wf
	 * @param fieldInfos
	 * @return
	 */
	public WorkitemForm getWorkItemData(int entityid, int itemId,
			WorkitemForm wf, Hashtable fieldInfos) throws Exception {
		// Fills a form with one record. Each section's fields are reset to an empty value and
		// hidvalue 0, the record is queried with raw ids beside their _name columns, and every
		// result column is matched against that section's fields. The query sits inside the
		// section loop, so it runs once per section.
		List fields = null;
		try {
			List sections = wf.getSections();
			for (int i = 0; i < sections.size(); i++) {
				fields = ((WorkitemFormSection) sections.get(i))
						.getFieldList();
				for (int k = 0; k < fields.size(); k++) {
					WorkitemFormField wff = (WorkitemFormField) fields.get(k);
					wff.setValue("");
					wff.setHidvalue("0");
				}
				// The seven names here match the columns that the select pairs with a <name>_name
				// subquery. The list is passed with dateList to EntityUtils.setEntityFieldValue.
				ArrayList refFieldNames = new ArrayList(0); // 缓存关联的字段名称
				refFieldNames.add("owner");
				refFieldNames.add("assignto");
				refFieldNames.add("closer");
				refFieldNames.add("opener");
				refFieldNames.add("projectid");
				refFieldNames.add("departmentid");
				refFieldNames.add("phaseid");
				List dateList = new ArrayList(0); // 保存日期类型的字段，因为转换时需要特殊处理
				dateList.add("opendate");
				dateList.add("closedate");
				dateList.add("reqstartdate");
				dateList.add("reqfinishdate");
				dateList.add("planstartdate");
				dateList.add("planfinishdate");
				dateList.add("actualstartdate");
				dateList.add("actualfinishdate");
				dateList.add("assigndate");
				dateList.add("createdate");
				dateList.add("modifydate");

				StringBuffer sql = new StringBuffer();
				sql.append("SELECT a.ID, a.entityid, a.code,");
				sql.append("a.NAME, a.description, ");
				sql
						.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
				sql
						.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
				sql.append("a.owner,");
				sql
						.append("(select username from org_userinfo where userid = a.owner) as owner_name,");
				sql.append("a.assignto,");
				sql
						.append("(select username from org_userinfo where userid = a.assignto) as assignto_name,");
				sql.append("a.assigndate, ");
				sql.append("(select username from org_userinfo where userid = a.creator) as creator,");
				sql.append("a.createdate,");
				sql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
				sql.append("a.modifydate, ");
				sql.append("a.opener,");
				sql.append("(select username from org_userinfo where userid = a.opener) as opener_name,");
				sql.append("a.opendate, ");
				sql.append("a.closer,");
				sql.append("(select username from org_userinfo where userid = a.closer) as closer_name,");
				sql.append("a.closedate,");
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
				if (String.valueOf(entityid).equals(
						WorkitemConfiguration.OBJTYPE_RISK)) {
					// Risk columns are read raw here, without the dictionary lookups used by the
					// list queries.
					sql.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
				}
				sql.append("a.delflag,b.*");
				sql.append(" FROM "+EntityUtils.getTableName(entityid)+" a,"+ EntityUtils.getTableName(entityid)+ "_field b");
				// delflag is unqualified, and itemId is compared as a quoted literal. The comma
				// join with b means an item without a _field row returns nothing and the form
				// stays blank.
				sql.append(" WHERE delflag = 0 and a.id = '" + itemId
						+ "' AND a.ID = b.itemid");

				log.info("工作项信息[sql]：" + sql.toString());
				for (Hashtable ht : (Vector<Hashtable>) dbm.executeQueryVector3(sql.toString())) {
					Enumeration enHt = ht.keys();
					while (enHt.hasMoreElements()) {
						String htKey = enHt.nextElement().toString();
						for (int k = 0; k < fields.size(); k++) {
							WorkitemFormField wf_field = (WorkitemFormField) fields.get(k);
							if (wf_field.getName().equals("accessories")) {
								continue;
							} else if (wf_field.getName().equals("remark")) {
								// getWorkItemRemark runs a query each time the remark field is
								// visited, which happens once for every result column.
								wf_field.setValue(getWorkItemRemark(
										entityid, itemId));
							} else if ((wf_field.getName().equalsIgnoreCase("creator") || 
									wf_field.getName().equalsIgnoreCase("modifyperson")) &&
									htKey.equalsIgnoreCase(wf_field.getName())){
								// 创建人、修改人直接显示查询出的名字
								wf_field.setValue(ht.get(htKey).toString());
								// creator and modifyperson are selected as names by subqueries, so
								// they are copied straight in and setEntityFieldValue is skipped
								// for them.
								continue;
							}
							if (htKey.equals((wf_field.getName()
									.toUpperCase()))) {
								EntityUtils.setEntityFieldValue(
										dateList,
										entityid,
										wf_field,
										refFieldNames,
										((WorkitemField) fieldInfos.get(wf_field
												.getName()))
												.getType(), ht, htKey, dbm);
							}
						}
					}
				}
				// Called with no list and no filter, so only the stay field values are written, as
				// raw milliseconds.
				setTstayAndCurStay(entityid, itemId,fields, null, false, null, null, null, null);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return wf;
	}

	/**
	 * 设置驻留时间，并按查询条件和排序加入返回列表
	 */
	public ArrayList setTstayAndCurStay(int entityid, int itemId, List fields,
			HashMap timeStayValue, boolean isShowUnit, ArrayList rtnList,
			List sameIndex, String strOrder, String strOrderType)
			throws SQLException, Exception {
		// Computes the item's stays. With a non-empty timeStay map it writes the stay fields and
		// keeps the row only if both conditions pass; with no filter it always writes them. A kept
		// row goes to sortListByStay when rtnList is given, and strOrder must then be non-null.
		HashMap ht = getTstayAndCurStay(entityid, itemId);
		long tstay = (Long) ht.get("tstay");
		long curstay = (Long) ht.get("curstay");
		boolean okDisplay = false;
		int nIsValAvailable=0;
		// 检验查询时的驻留时间条件
		if (timeStayValue != null && timeStayValue.get("timeStay") != null
				&& ((HashMap) timeStayValue.get("timeStay")).size() >= 1) {
			nIsValAvailable=1;
			HashMap timeStayHashValue=(HashMap) timeStayValue.get("timeStay");
			String strTstay = (String)timeStayHashValue.get("tstay");
			String strCurstay = (String) timeStayHashValue.get("curstay");
			boolean judgeTstay = judgeStayCondition(strTstay, tstay);
			boolean judgeCurstay = judgeStayCondition(strCurstay, curstay);
			if (judgeTstay && judgeCurstay) {
				okDisplay = true;
				setStays(tstay, curstay, fields, isShowUnit);
			}
		} else {
			okDisplay = true;
			setStays(tstay, curstay, fields, isShowUnit);
		}
		if (okDisplay && rtnList != null) {
			sortListByStay(rtnList, sameIndex, fields, strOrder, strOrderType,
					strOrder.equalsIgnoreCase("tstay") ? tstay : curstay);
		} else if (rtnList!=null&&nIsValAvailable==0){
			rtnList.add(fields);
		}
		return rtnList;
	}

	/**
	 * 按时间进行排序
	 * */
	private void sortListByStay(List rtnList, List sameIndex, List fields,
			String sortField, String sortType, long stay) {
		// Keeps rtnList and sameIndex parallel, with sameIndex holding each row's stay at the same
		// index. A non-stay sort simply appends. A stay sort inserts the row in place. For
		// example, asc [2,5,9] with stay 6 inserts between 5 and 9, and desc [9,5,2] with 6 gives
		// [9,6,5,2].
		if (!sortField.equals("tstay") && !sortField.equals("curstay")) {
			sameIndex.add(stay);
			rtnList.add(fields);
		} else {
			if (sameIndex.size() >= 2) {
				if (sortType.equalsIgnoreCase("desc")) {
					for (int k = 0; k + 1 < sameIndex.size(); k++) {
						// First position for desc: a stay at least as large as the current head
						// goes to the front.
						if (k == 0 && (Long) sameIndex.get(0) <= stay) {
							rtnList.add(0, fields);
							sameIndex.add(0, stay);
							return;
						}

						if ((Long) sameIndex.get(k) >= stay
								&& stay >= (Long) sameIndex.get(k + 1)) {
							rtnList.add(k + 1, fields);
							sameIndex.add(k + 1, stay);
							return;
						}
						// Reached at the last adjacent pair without a fit, so the row goes to the
						// end.
						if (k == sameIndex.size() - 2) {
							rtnList.add(fields);
							sameIndex.add(stay);
							return;
						}
					}
				} else {
					for (int k = 0; k + 1 < sameIndex.size(); k++) {
						// First position for asc: a stay no larger than the current head goes to
						// the front.
						if (k == 0 && (Long) sameIndex.get(0) >= stay) {
							rtnList.add(0, fields);
							sameIndex.add(0, stay);
							return;
						}

						if ((Long) sameIndex.get(k) <= stay
								&& stay <= (Long) sameIndex.get(k + 1)) {
							rtnList.add(k + 1, fields);
							sameIndex.add(k + 1, stay);
							return;
						}
						if (k == sameIndex.size() - 2) {
							rtnList.add(fields);
							sameIndex.add(stay);
							return;
						}
					}
				}
			} else if (sameIndex.size() < 1) {
				rtnList.add(fields);
				sameIndex.add(stay);
			} else {
				// With one entry there is no pair to test, so the row goes either before or after
				// it, depending on the direction.
				if (sortType.equalsIgnoreCase("desc")) {
					if ((Long) sameIndex.get(0) >= stay) {
						rtnList.add(fields);
						sameIndex.add(stay);
					} else {
						rtnList.add(0, fields);
						sameIndex.add(0, stay);
					}
				} else {
					if ((Long) sameIndex.get(0) <= stay) {
						rtnList.add(fields);
						sameIndex.add(stay);
					} else {
						rtnList.add(0, fields);
						sameIndex.add(0, stay);
					}
				}
			}
		}
	}

	/**
	 * 根据不同的条件获得总停留时间和当前停留时间
	 * */
	private HashMap getTstayAndCurStay(int entityid, int itemId)
			throws Exception {
		// 获得最小的开始时间,最大的开始时间和完成时间
		Hashtable ht = dbm
				.executeQueryHashtable("select min(startDate) minsdate,max(startdate) maxsdate,max(finishdate) maxfdate from workitem_"
						+ entityid + "_stat where itemid=" + itemId);
		// Reads the earliest start, latest start and latest finish from workitem_<entityid>_stat
		// for the item. If the latest finish is not before the latest start, the item counts as
		// finished: tstay is finish minus earliest start and curstay is 0. Otherwise both run
		// until now.
		Date minSDate = DateUtil.convertStringToDate(ht.get("minSDate".toUpperCase()).toString());
		Date maxSDate = DateUtil.convertStringToDate(ht.get("maxSDate".toUpperCase()).toString());
		Date maxFDate = DateUtil.convertStringToDate(ht.get("maxFDate".toUpperCase())==null?"":ht.get("maxFDate".toUpperCase()).toString());
		long tstay=0,curstay=0;
		Date now = new Date();
		if(minSDate!=null||maxSDate!=null||maxFDate!=null)
		{
			if (maxFDate!=null&&maxFDate.getTime() >= maxSDate.getTime()) {
				tstay = maxFDate.getTime()- minSDate.getTime();
				curstay = 0;
			} else {
				tstay = now.getTime() - minSDate.getTime();
				curstay = now.getTime() - maxSDate.getTime();
			}
		}

		// Both values are cut to whole hours: 5,400,000 ms (1.5 h) becomes 3,600,000, and anything
		// under an hour becomes 0.
		tstay = tstay - (tstay % (1000*60*60));
		curstay = curstay - (curstay % (1000*60*60));
		HashMap result = new HashMap();
		result.put("tstay", tstay);
		result.put("curstay", curstay);
		return result;
	}

	/**
	 * 验证驻留时间的查找结果是否在条件范围内
	 * */
	private boolean judgeStayCondition(String condition, long stayMillis) {
		// Text containing _ goes to judgeForComFormat. Otherwise the @ form type@value[@value2] is
		// compared in whole hours. 1@24 allows at most 24, 2@8@24 allows 8 to 24 inclusive, and
		// 3@24 allows at least 24. Type 0, any other type, a null condition, or text with @ as
		// both its second and third characters (such as 1@@) keeps the row.
		if (condition != null && condition.contains("_"))
			return judgeForComFormat(condition, stayMillis);

		// Integer division: 5,400,000 ms counts as 1 hour.
		long hours = stayMillis / (1000 * 60 * 60);
		boolean display = true;// 判断是否可以显示
		if (condition == null || (condition.charAt(1) == '@'
				&& condition.charAt(2) == '@')) {
			display = true;
		} else {
			String[] conditionSplit = condition.split("@");

			if (conditionSplit[0].equals("0")) {
				display = true;
			} else if (conditionSplit[0].equals("1")) {
				display = hours <= Long.valueOf(conditionSplit[1]) ? true
						: false;
			} else if (conditionSplit[0].equals("2")) {
				display = (hours >= Long.valueOf(conditionSplit[1])
						&& hours <= Long.valueOf(conditionSplit[2])) ? true
						: false;
			} else if (conditionSplit[0].equals("3")) {
				display = hours >= Long.valueOf(conditionSplit[1]) ? true
						: false;
			}
		}
		return display;
	}

	/**
	 * Parses through Double, so "3.0" and "3.9" both give 3. Any failure, including null, returns
	 * defaultValue, which may itself be null.
	 */
	protected Integer parseInt(String value, Integer defaultValue) {
		try {
			return new Double(value).intValue();
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	/**
	 * Appends _Temp and splits on _. Part 0 is the compare type, part 2 the first hour value and
	 * part 4 the second. A part 1 or part 3 equal to 2, or a type outside 1 to 7, keeps the row.
	 * Types: 1 >, 2 >=, 3 <, 4 <=, 5 ==, 6 !=, 7 strictly between. For example, 7_0_8_0_24 keeps 9
	 * to 23 hours.
	 */
	protected boolean judgeForComFormat(String condition, long stayMillis) {
		long hours = stayMillis / (1000 * 60 * 60);
		int nDateErrorCount = 2;
		String[] vs = (condition + "_Temp").split("_");
		// With null as the default, a non-numeric type part makes the unboxing to int throw
		// NullPointerException; the same holds for the value parts.
		int compareType = parseInt(vs[0], null);
		if (parseInt(vs[1], -1) == nDateErrorCount)
			return true;
		if (parseInt(vs[3], -1) == nDateErrorCount)
			return true;
		if (compareType < 1 || compareType > 7)
			return true;
		int v1 = parseInt(vs[2], null);

		if (compareType == 1)
			return hours > v1;
		if (compareType == 2)
			return hours >= v1;
		if (compareType == 3)
			return hours < v1;
		if (compareType == 4)
			return hours <= v1;
		if (compareType == 5)
			return hours == v1;
		if (compareType == 6)
			return hours != v1;
		if (compareType == 7) {
			int v2 = parseInt(vs[4], null);
			return hours > v1 && hours < v2;
		}
		return true;
	}

	/**
	 * 设置总稽留时间和当前稽留时间
	 * 
	 * @param tstay
	 * @param curstay
	 * @param fields
	 * @param isShowUnit
	 */
	private void setStays(long tstay, long curstay, List fields,
			boolean isShowUnit) {
		// Writes the two stays into fields named exactly tstay and curstay and stops once both are
		// set. If only one is present, the whole list is scanned.
		int nCount = 0;
		for (int k = 0; k < fields.size(); k++) {
			if (nCount == 2)// 两个已经都设置了，因此直接跳出，提高效率
				break;
			WorkitemFormField field = (WorkitemFormField) fields.get(k);
			if (field.getName().equals("tstay")) {
				field.setValue(changeWithUnit(tstay, isShowUnit));
				nCount++;
			} else if (field.getName().equals("curstay")) {
				field.setValue(changeWithUnit(curstay, isShowUnit));
				nCount++;
			}
		}
	}

	// 根据是否显示驻留时间的单位改变时间段的时间格式
	private String changeWithUnit(long stayLong, boolean isShowUnit) {
		// With units, more than 24 h shows days and leftover hours: 90,000,000 ms gives 1天1小时.
		// From 1 h up to exactly 24 h it shows 0天 plus the hours, so 86,400,000 gives 0天24小时.
		// Under an hour, or zero, gives 0天0小时. Without units the milliseconds are returned as
		// decimal text.
		String tempRtnStr = null;
		if (isShowUnit) {
			if (stayLong != 0) {
				Long changeLong = Long.valueOf(stayLong);
				if (changeLong > 1000 * 60 * 60 * 24) {
					long leftTimes = changeLong % (1000 * 60 * 60 * 24);
					tempRtnStr = changeLong / (1000 * 60 * 60 * 24) + "天"
							+ leftTimes / (1000 * 60 * 60) + "小时";
				} else if (changeLong >= 1000 * 60 * 60) {
					tempRtnStr = "0天" + changeLong / (1000 * 60 * 60) + "小时";
				} else {
					tempRtnStr = "0天0小时";
				}
			} else {
				tempRtnStr = "0天0小时";
			}
		} else {
			tempRtnStr = String.valueOf(stayLong);
		}
		return tempRtnStr;
	}


	/**
	 * 获取字段内容
	 */
	public WorkitemForm getWorkItemData2(int objType, int itemId,
			WorkitemForm form, Hashtable fieldsTypes) throws Exception {
		// A variant of getWorkItemData with fewer system columns and a wider name list that adds
		// namerole, creator and modifyperson. No stays are set. The buffer is cleared and the
		// query rerun for every section.
		List fieldInResList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		try {
			WorkitemFormSection section = null;
			WorkitemFormField field = null;
			List list = form.getSections();
			for (int i = 0; i < list.size(); i++) {
				section = (WorkitemFormSection) list.get(i);
				List sectionList=section.getFieldList();
				for (int j = 0; j < sectionList.size(); j++) {
					field=(WorkitemFormField) sectionList.get(j);
					field.setValue("");
					field.setHidvalue("0");
				}
				//赋值
				//需要转换为名称的字段
				ArrayList UserNameFields = new ArrayList(0);
				UserNameFields.add("owner");
				UserNameFields.add("assignto");
				UserNameFields.add("closer");
				UserNameFields.add("opener");
				UserNameFields.add("projectid");
				UserNameFields.add("departmentid");
				UserNameFields.add("phaseid");
				UserNameFields.add("namerole");
				UserNameFields.add("creator");
				UserNameFields.add("modifyperson");
				
				//需要设置为DATETIME类型的字段
				List timeTypeFields = new ArrayList(0);
				timeTypeFields.add("opendate");
				timeTypeFields.add("closedate");
				timeTypeFields.add("reqstartdate");
				timeTypeFields.add("reqfinishdate");		
				timeTypeFields.add("planstartdate");
				timeTypeFields.add("planfinishdate");
				timeTypeFields.add("actualstartdate");
				timeTypeFields.add("actualfinishdate");
				timeTypeFields.add("createdate");		
				timeTypeFields.add("modifydate");
				sql.delete(0, sql.length());
				sql.append(" SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
				sql.append(" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
				sql.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
				sql.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
				sql.append(" (select username from org_userinfo where userid = a.creator) as creator_name,a.creator,a.createdate,");
				sql.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
				sql.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
				sql.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
				sql.append(" a.delflag,b.*");
				sql.append(" FROM " + EntityUtils.getTableName(objType)
						+ " a," + EntityUtils.getTableName(objType) + "_field b");
				sql.append(" WHERE delflag = 0 and a.id = '" + itemId
						+ "' AND a.ID = b.itemid");

				log.info("工作项信息[sql]：" + sql.toString());

				Hashtable hash = null;
				Vector v = dbm.executeQueryVector3(sql.toString());
				Iterator it = v.iterator();
				// Every result row is applied, so with duplicate rows the last one's values win.
				while(it.hasNext()){
					hash = (Hashtable)it.next();
				Enumeration en = hash.keys();
				String key = "";	
				while (en.hasMoreElements()) {
					key = en.nextElement().toString();
					for (int j = 0; j < sectionList.size(); j++) {
						field=(WorkitemFormField) sectionList.get(j);
						if (!field.getName().equals("accessories")) { // 撇开附件字段
							if(field.getName().equals("remark")) {
								field.setValue(getWorkItemRemark(objType, itemId));
							}else{
								if (key.equals(field.getName().toUpperCase())) {
									EntityUtils.setEntityFieldValue(timeTypeFields,objType,field,
											UserNameFields,((WorkitemField)fieldsTypes.get(field.getName())).getType(),hash,key,dbm);
								}
							}
								
						}
					}
				}// end while
				}
			}
			return form;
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
	 * 获得工作项信息
	 */
	public WorkItemInfoVO getWorkItemInfo(int objType, int itemId)
			throws Exception {
		// Loads one record's system and extension columns into a WorkItemInfoVO. When a row
		// exists, REMARK is added to the row Hashtable after it is passed to setData. With no row
		// the VO is returned with no data set. Only SQLException is logged here; other exceptions
		// propagate unlogged.
		WorkItemInfoVO infoVO = new WorkItemInfoVO();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT a.ID, a.entityid, a.code,");
			sql.append("a.NAME, a.description, ");
			sql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			sql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			sql.append("a.owner,");
			sql.append("(select username from org_userinfo where userid = a.owner) as owner_name,");
			sql.append("a.assignto,");
			sql.append("(select username from org_userinfo where userid = a.assignto) as assignto_name,");
			sql.append("a.assigndate, ");
			sql.append("(select username from org_userinfo where userid = a.creator) as creator,");
			sql.append("a.createdate,");
			sql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
			sql.append("a.modifydate, ");
			sql.append("a.opener,");
			sql.append("(select username from org_userinfo where userid = a.opener) as opener_name,");
			sql.append("a.opendate, ");
			sql.append("a.closer,");
			sql.append("(select username from org_userinfo where userid = a.closer) as closer_name,");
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
			if (String.valueOf(objType).equals(
					WorkitemConfiguration.OBJTYPE_RISK)) { // 如果为风险
				sql.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
			}
			sql.append("a.delflag,b.*");
			sql.append(" FROM " + EntityUtils.getTableName(objType) + " a,"
					+ EntityUtils.getTableName(objType) + "_field b");
			sql.append(" WHERE delflag = 0 and a.id = '" + itemId
					+ "' AND a.ID = b.itemid");
			log.info("工作项信息[sql]：" + sql.toString());

			
			Hashtable hash = null;
			Vector v = dbm.executeQueryVector3(sql.toString());
			Iterator it = v.iterator();
			if(it.hasNext()){
				hash = (Hashtable)it.next();
				infoVO.setData(hash);
				hash.put("REMARK", getWorkItemRemark(objType, itemId));
			}
			return infoVO;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Same contract as getWorkItemInfo with fewer system columns and raw ids beside _name columns
	 * for owner, creator, modifyperson, project and department.
	 */
	public WorkItemInfoVO getWorkItemInfo2(int objType, int itemId)
			throws Exception {
		WorkItemInfoVO infoVO = new WorkItemInfoVO();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
			sql
					.append(" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			sql
					.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			sql
					.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
			sql
					.append(" (select username from org_userinfo where userid = a.creator) as creator_name,a.creator,a.createdate,");
			sql
					.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
			sql
					.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
			sql
					.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");

			sql.append(" a.delflag,b.*");
			sql.append(" FROM " + EntityUtils.getTableName(objType) + " a,"
					+ EntityUtils.getTableName(objType) + "_field b")
					;
			sql.append(" WHERE delflag = 0 and a.id = '" + itemId
					+ "' AND a.ID = b.itemid");
			log.info("工作项信息[sql]：" + sql.toString());
			Hashtable hash = null;
			Vector v=dbm.executeQueryVector3(sql.toString());
			Iterator it=v.iterator();
			if(it.hasNext()){
				hash=(Hashtable) it.next();
				infoVO.setData(hash);
				hash.put("REMARK", getWorkItemRemark(objType,
						itemId));
			}
			return infoVO;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * 获得任务单信息
	 */
	public WorkItemInfoVO getWorkItemInfo3(int objType, int itemId)
			throws Exception {
		// Reads ts_baseinfo instead of an entity table. It aliases tsID, tscode, tsname and the
		// status and type columns to the names the other info methods produce, and uses objType as
		// a literal entityid. description is always empty, and no REMARK is added.
		WorkItemInfoVO infoVO = new WorkItemInfoVO();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT tsID id, "+objType+" entityid, tscode code,tsname NAME, '' description,");
			sql
					.append(" (SELECT classname from workprocess wp where wp.classid = a.TSTYPE and wp.objectid = "+objType+") as objtype,");
			sql
					.append(" (select statname from workprocess_stat ws where ws.statid=a.TSSTAT and ws.objectid="+objType+") as objstat,");
			sql
					.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
			sql
					.append(" (select username from org_userinfo where userid = a.CREATEPERSON) as creator_name,a.CREATEPERSON,a.createdate,");
			sql
					.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
			sql
					.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
			sql
					.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");

			sql.append(" a.delflag");
			sql.append(" FROM ts_baseinfo a")
					;
			sql.append(" WHERE delflag = 0 and a.tsid = '" + itemId
					+ "'");
			log.info("任务单信息[sql]：" + sql.toString());
			Hashtable hash = null;
			Vector v=dbm.executeQueryVector3(sql.toString());
			Iterator it=v.iterator();
			if(it.hasNext()){
				hash=(Hashtable) it.next();
				infoVO.setData(hash);
			}
			return infoVO;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * 根据工作项id 删除工作项信息
	 */
	public void delWorkItem(String objType, List item, int operator)
			throws Exception {
		// For each id, VocationAccessCtl checks the operator's delete level, and items below 2 are
		// skipped without notice. Allowed items first lose their files on disk through
		// delItemFile, then statements are queued for the fileinfo, rec, field, main and stat-user
		// rows. Everything runs in one batch after the loop, so files are removed before any row.
		List tmpUpdate = new ArrayList();
		try {
			for (int i = 0; i < item.size(); i++) {
				String itemId = item.get(i).toString();
				if(VocationAccessCtl.getWorkitemInfo(dbm, operator, Integer.parseInt(itemId), Integer.parseInt(objType), 0)
						.getDeleteLevel()>=2){
					//删除该工作项所有的附件信息
					delItemFile(Integer.parseInt(objType), Integer.parseInt(itemId));
					
					
					tmpUpdate.add("delete " + EntityUtils.getTableName(Integer.parseInt(objType))
							+ "_fileinfo where itemid = " + itemId);
					tmpUpdate.add("delete " + EntityUtils.getTableName(Integer.parseInt(objType))
							+ "_rec where itemid = " + itemId);
					tmpUpdate.add("delete " + EntityUtils.getTableName(Integer.parseInt(objType))
							+ "_field where itemid = " + itemId);	
					tmpUpdate.add("delete " + EntityUtils.getTableName(Integer.parseInt(objType))
							+ " where id = " + itemId);
					tmpUpdate.add("delete workitem_stat_user where objectid = "+
							objType+" and workitemid = "+itemId);
					// Etype 8 also deletes _access rows and sets obj_wfstep rows for the item from
					// status 1 to 3. Etype 4 deletes the _stat rows instead.
					if (EntityUtils.getEtype(Integer.parseInt(objType))==8) {
						tmpUpdate.add("delete "
										+ EntityUtils.getTableName(Integer.parseInt(objType))
										+ "_access where id = " + itemId);
						tmpUpdate.add("update obj_wfstep set status=3 where status=1 and objecttype="+objType+
								" and objectid="+itemId);
					} else if (EntityUtils.getEtype(Integer.parseInt(objType))==4){
						tmpUpdate.add("delete "+EntityUtils.getTableName(Integer.parseInt(objType))+
									"_stat where itemid = " + itemId);
					}
				}
			}
			dbm.executeBatch(tmpUpdate);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	
	// 用于添加对象，额外添加工作历程信息,统一，同时加快处理速度
	// fileList：添加对象时的附件
	public int addWorkItem(WorkItemFormVO vo, int userId, List fileList) throws Exception {
		// 返回值以int形式返回，批量处理，否则，需要连接多次，比较慢.
		List list = new ArrayList();
		//加入EditorClob
		HashMap map = new HashMap();
		// Inserts a new work item. It draws an id from the workitemid generator, sends systype 1
		// fields to the main table and all others to the _field table, and fills the insert
		// template. Remark, stat-user, main, field, initial stat and attachment statements then go
		// into one batch. New-work notices and rich-text CLOB writes follow as separate calls.
		// Returns the id cast to int.
		long newId = 0;
		try {
			WorkitemConfiguration dtoe = new WorkitemConfiguration();
			dtoe.getWorkitem(vo.getEntityID());
			StringBuffer fieldNames = new StringBuffer();			//自定义字段
			StringBuffer fieldNames2 = new StringBuffer();			//系统字段
			StringBuffer values = new StringBuffer();				//自定义值
			StringBuffer values2 = new StringBuffer();				//系统值

			List fieldList = vo.getFieldList();
			UIDGenerator id = new UIDGenerator();
			newId = id.getNewID(dbm, "workitemid");

			for (int j = 0; j < fieldList.size(); j++) {
				WorkItemFieldVO field = (WorkItemFieldVO) fieldList.get(j);
				if(field.getSystype() == 1){//设置SYS字段
					fieldNames2.append(",").append(field.getName());
					values2.append(",");
					// Non-empty datatype 8 values become to_date with the text quoted. Empty
					// values of the columns listed below are written as 0 or null instead of an
					// empty literal. Everything else is a quoted literal with quotes doubled.
					if (field.getDataType() == 8 && !field.getValue().equals(""))
						values2.append("to_date('" + sqlValue(field.getValue()) + "','yyyy-MM-dd HH24:mi:ss')");
					else{
						String fieldval = field.getValue();
						//如果是部门字段为空，则赋值为0
						if("departmentid".equals(field.getName()) && "".equals(fieldval)){
							values2.append("'value'".replace("value", "0"));
						}else if("projectid".equals(field.getName()) && "".equals(fieldval)){
							values2.append("'value'".replace("value", "0"));
						}else if("actualfinishdate".equals(field.getName()) && "".equals(fieldval)){
							values2.append("null");
						}else if("actualstartdate".equals(field.getName()) && "".equals(fieldval)){
							values2.append("null");
						}else if("actualworktime".equals(field.getName()) && "".equals(fieldval)){
							values2.append("0");
						}else if("closedate".equals(field.getName()) && "".equals(fieldval)){
							values2.append("null");
						}else if("opendate".equals(field.getName()) && "".equals(fieldval)){
							values2.append("null");
						}else if("planfinishdate".equals(field.getName()) && "".equals(fieldval)){
							values2.append("null");
						}else if("planstartdate".equals(field.getName()) && "".equals(fieldval)){
							values2.append("null");
						}else if("completepercent".equals(field.getName()) && "".equals(fieldval)){
							values2.append("0");
						}else if("planworktime".equals(field.getName()) && "".equals(fieldval)){
							values2.append("0");
						}else if("reqfinishdate".equals(field.getName()) && "".equals(fieldval)){
							values2.append("null");
						}else if("reqstartdate".equals(field.getName()) && "".equals(fieldval)){
							values2.append("null");
						}else if("reqworktime".equals(field.getName()) && "".equals(fieldval)){
							values2.append("0");
						}else{
							values2.append("'value'".replace("value", sqlValue(field.getValue())));
						}
					}
				}else{//设置个性化字段
					fieldNames.append(",").append(field.getName());
					values.append(",");
					// Custom datatype 8 values go through DateUtil.convertDate. Datatype 30 values
					// are registered in the rich-text map under the field table and an itemid
					// where clause, and the insert carries UeditorUtil's placeholder for the
					// configured jdbc.dbtype. updateClob4Oracle writes the real text after the
					// batch.
					if (field.getDataType() == 8 && !field.getValue().equals("")){
						values.append(DateUtil.convertDate(field.getValue()));
					}else if(field.getDataType() == 30){/** 针对新增加的编辑器值，处理成clob数据 */
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(vo.getEntityID()) ,
								 field.getName(), " where itemid = "+newId,
								 field.getValue() , map);
						values.append(UeditorUtil.getInsertFun(Environment.getInstance()
			    				.getParameter("jdbc.dbtype").getValue()));
					}else{
						values.append("'value'".replace("value", sqlValue(field.getValue())));
					}
				}
			}
			// [xxx] becomes the entity id, so the table is <header>_<entityid>. The system names
			// and values built above are spliced after objstat, each already starting with a
			// comma.
			String workitemsql = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx] " +
					"(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,assignto,assigndate,objtype,objstat [fieldName])" +
					" VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],[owner],[assignto],[assigndate],[objtype],[objstat] [values])";
			// 必有项：entityid,id,delflag,creator,createdate,code,modifyperson,modifydate,owner
			Date curDate = new Date();
			workitemsql = workitemsql.replace("[xxx]", String.valueOf(vo.getEntityID()));
			/* 新增时，将多实例表Id赋值id字段 */
			workitemsql = workitemsql.replace("[entityid]", String.valueOf(vo.getEntityID()))
									 .replace("[id]", String.valueOf(newId))
									 .replace("[creator]", String.valueOf(userId))
									 .replace("[createdate]", DateUtil.convertDate(curDate))
									 .replace("[modifyperson]", String.valueOf(userId))
									 .replace("[modifydate]", DateUtil.convertDate(curDate));

			// The code is generated before the insert, from the new id and the VO.
			String code = CodeUtils.newCode(dbm, vo.getEntityID(), newId, vo);

			workitemsql = workitemsql.replace("[code]", "'"+code+"'");
			
			// An empty owner or an owner of 0 both make the creating user the owner.
			if(vo.getOwner().equals("")){
				// 默认的拥有人为新增的人员
				workitemsql = workitemsql.replace("[owner]", "'"+String.valueOf(userId)+"'");
			}else if(vo.getOwner().equals("0")){
				workitemsql = workitemsql.replace("[owner]", "'"+String.valueOf(userId)+"'");
			}else{
				workitemsql = workitemsql.replace("[owner]", "'"+sqlValue(String.valueOf(vo.getOwner()))+"'");
			}

			//未指定分配人时，自动将新增人作为分配人，并赋值分配日期
			if(vo.getAssignto().equals("")){
				workitemsql = workitemsql.replace("[assignto]", "'"+String.valueOf(userId)+"'")
										 .replace("[assigndate]", DateUtil.convertDate(curDate));
			}else if(vo.getAssignto().equals("0")){
				workitemsql = workitemsql.replace("[assignto]", "'0'")
										 .replace("[assigndate]", "''");
			}else{
				workitemsql = workitemsql.replace("[assignto]", "'"+sqlValue(String.valueOf(vo.getAssignto()))+"'")
										 .replace("[assigndate]", DateUtil.convertDate(curDate));
			}
			
			// With no objtype both columns are empty. An objtype without objstat takes the
			// workflow's default status from getStatByType.
			if(vo.getObjtype().equals("")){
				workitemsql = workitemsql.replace("[objtype]", "''").replace("[objstat]", "''");
			}else if(vo.getObjstat().equals("")){
				workitemsql = workitemsql.replace("[objtype]", "'"+sqlValue(String.valueOf(vo.getObjtype()))+"'");
				workitemsql = workitemsql.replace("[objstat]", "'"+sqlValue(String.valueOf(getStatByType(vo.getEntityID(),vo.getObjtype())))+"'");
			}else{
				workitemsql = workitemsql.replace("[objtype]", "'"+sqlValue(String.valueOf(vo.getObjtype()))+"'");
				workitemsql = workitemsql.replace("[objstat]", "'"+sqlValue(String.valueOf(vo.getObjstat()))+"'");
			}
			workitemsql = workitemsql.replace("[fieldName]", fieldNames2.toString()).replace("[values]", values2.toString());
			
			String workItemFieldSQL = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx]_field (itemid [fieldName]) VALUES ([id] [values])";

			workItemFieldSQL = workItemFieldSQL.replace("[xxx]", String.valueOf(vo.getEntityID()));
			workItemFieldSQL = workItemFieldSQL.replace("[id]", String.valueOf(newId))
											   .replace("[fieldName]", fieldNames.toString())
											   .replace("[values]", values.toString());
			
			//添加处理人信息,此处处理前添加可通过sql批量执行
			vo.setWorkItemID((int)newId);
			// The remark needs the work item id, so setWorkItemID must come first. The generated
			// statements lead the batch.
			List remarklist = addWorkItemRemark(vo);	//添加工作履历
			list.addAll(remarklist);
			
			//当前处理人
			ArrayList statUser = vo.getStatUser();
			for (int j = 0; j < statUser.size(); j++) {
				WorkItemStatUserVO statUserVO = (WorkItemStatUserVO) statUser.get(j);
				String statSQL = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
				statSQL += vo.getEntityID() + ",";
				statSQL += newId + ",";
				statSQL += statUserVO.getStatID() + ",";
				statSQL += statUserVO.getUserID() + ")";
				list.add(statSQL);
				log.info("添加工作项预设处理人[sql]：" + statSQL);
			}
			
			log.info("添加工作项系统信息[sql]：" + workitemsql);
			log.info("添加工作项自定义信息[sql]：" + workItemFieldSQL);
			list.add(workitemsql);
			list.add(workItemFieldSQL);
			
			// 添加状态记录 workitem_x_stat
			StringBuffer statInsert = new StringBuffer();
			// Opens the first stat row with a null finishdate, so getTstayAndCurStay counts it as
			// current. Its objstat comes from getStatByType even when the VO gave a status, and is
			// null without an objtype.
			statInsert.append("insert into workitem_").append(vo.getEntityID()).append("_stat").append("(itemid, objstat, startdate, finishdate) values(");
			statInsert.append(newId).append(",").append(vo.getObjtype().equals("") ? "null" : getStatByType(vo.getEntityID(),vo.getObjtype()));
			statInsert.append(",").append(DateUtil.convertDate(curDate)).append(",null)");
			list.add(statInsert.toString());

			//添加附件
			FileUploadDAO fileUploadDAO = new FileUploadDAO(dbm,"1");
			List  fileSQLList = fileUploadDAO.getAddFileListSQL(fileList, vo.getEntityID()+"", newId+"");
			list.addAll(fileSQLList);
			
			// Runs every queued statement in one call; the CLOB map and new-work notices are
			// handled only after it returns.
			dbm.executeBatch(list);
			
			//2、添加新工作信息
			NewWorkDAO newDAO = new NewWorkDAO();
			newDAO.addUserForWorkItemNewWork(vo.getEntityID()+"", newId+"", dbm,userId+"");
			
			//Clob字段的update处理
    		dbm.updateClob4Oracle(map);
		} catch (Exception dtoe) {
			dtoe.printStackTrace();
			log.fatal(dtoe.getMessage());
			throw dtoe;
		}
		// 返回itemid的值
		return (int)newId;
	}
	// 用于添加对象，额外添加工作历程信息,统一，同时加快处理速度
	public int addWorkItem2(WorkItemFormVO vo, int userId, List fileList) throws Exception {
		// 返回值以int形式返回，批量处理，否则，需要连接多次，比较慢.
		List list = new ArrayList();
		//加入EditorClob
		HashMap map = new HashMap();
		// A simple-object variant of addWorkItem. It has no assignto handling, and it writes no
		// stat row. System fields named roleID<n> become _access inserts for role <n> and the
		// given user, queued after the main and field inserts. New-work notices use
		// addUserForSimpleObjNewWork.
		long newId = 0;
		try {
			WorkitemConfiguration dtoe = new WorkitemConfiguration();
			dtoe.getWorkitem(vo.getEntityID());	//根据模块ID获得对象配置
			StringBuffer fieldNames = new StringBuffer();			//自定义字段
			StringBuffer fieldNames2 = new StringBuffer();			//系统字段
			StringBuffer values = new StringBuffer();				//自定义值
			StringBuffer values2 = new StringBuffer();				//系统值
			List roleSqlList = new ArrayList();

			List fieldList = vo.getFieldList();	//获取页面的VO对象集合
			UIDGenerator id = new UIDGenerator();	//数据库中获取ID生成对象
			newId = id.getNewID(dbm, "workitemid");	//生成共有属性存储表中ID
			Date curDate = new Date();

			for (int j = 0; j < fieldList.size(); j++) {	//遍历工作项工作信息字段
				WorkItemFieldVO field = (WorkItemFieldVO) fieldList.get(j);
				if(field.getSystype() == 1){//将属性值进行SQL写入操作
					if(field.getName().startsWith("roleID")){
						/** 添加矩阵权限 */
						String tmpEntityID = field.getName().substring(6, field.getName().length());
						String userID = field.getValue();
						// A blank user value adds no access row for that role.
						if (userID != null && userID.trim().length()!= 0 ){
							String tmpSql = "insert into " + EntityUtils.getTableName(vo.getEntityID()) + "_access (roleid,accesstype,id,userid,modifyperson,modifydate) ";
							tmpSql += " values ('"+sqlValue(tmpEntityID)+"','1','"+newId+"','"+sqlValue(field.getValue())+"','"+String.valueOf(userId)+"',"+ DateUtil.convertDate(curDate)+")";
							roleSqlList.add(tmpSql);							
						}
					}else{
						fieldNames2.append(",").append(field.getName());
						values2.append(",");
						if (field.getDataType() == 8 && !field.getValue().equals(""))
							values2.append("to_date('" + sqlValue(field.getValue()) + "','yyyy-MM-dd HH24:mi:ss')");
						else{
							String fieldval = field.getValue();
							//如果是部门字段为空，则赋值为0
							if("departmentid".equals(field.getName()) && "".equals(fieldval)){
								values2.append("'value'".replace("value", "0"));
							}else if("projectid".equals(field.getName()) && "".equals(fieldval)){
								values2.append("'value'".replace("value", "0"));
							}else if("actualfinishdate".equals(field.getName()) && "".equals(fieldval)){
								values2.append("null");
							}else if("actualstartdate".equals(field.getName()) && "".equals(fieldval)){
								values2.append("null");
							}else if("actualworktime".equals(field.getName()) && "".equals(fieldval)){
								values2.append("0");
							}else if("closedate".equals(field.getName()) && "".equals(fieldval)){
								values2.append("null");
							}else if("opendate".equals(field.getName()) && "".equals(fieldval)){
								values2.append("null");
							}else if("planfinishdate".equals(field.getName()) && "".equals(fieldval)){
								values2.append("null");
							}else if("planstartdate".equals(field.getName()) && "".equals(fieldval)){
								values2.append("null");
							}else if("completepercent".equals(field.getName()) && "".equals(fieldval)){
								values2.append("0");
							}else if("planworktime".equals(field.getName()) && "".equals(fieldval)){
								values2.append("0");
							}else if("reqfinishdate".equals(field.getName()) && "".equals(fieldval)){
								values2.append("null");
							}else if("reqstartdate".equals(field.getName()) && "".equals(fieldval)){
								values2.append("null");
							}else if("reqworktime".equals(field.getName()) && "".equals(fieldval)){
								values2.append("0");
							}else{
								values2.append("'value'".replace("value", sqlValue(field.getValue())));
							}
						}
					}
				}else{
					fieldNames.append(",").append(field.getName());
					values.append(",");
					if (field.getDataType() == 8 && !field.getValue().equals("")){
						values.append(DateUtil.convertDate(field.getValue()));
					}else if(field.getDataType() == 30){/** 针对新增加的编辑器值，处理成clob数据 */
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(vo.getEntityID()) ,
								 field.getName(), " where itemid = "+newId,
								 field.getValue() , map);
						values.append(UeditorUtil.getInsertFun(Environment.getInstance()
			    				.getParameter("jdbc.dbtype").getValue()));
					}else{
						values.append("'value'".replace("value", sqlValue(field.getValue())));
					}
				}
			}
			// 必有项：entityid,id,delflag,creator,createdate,code,modifyperson,modifydate,owner
			String workitemsql = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx] " +
								 "(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,objtype,objstat [fieldName])" +
								 " VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],[owner],[objtype],[objstat] [values])";
			workitemsql = workitemsql.replace("[xxx]", String.valueOf(vo.getEntityID()));
			/* 新增时，将多实例表Id赋值id字段 */
			workitemsql = workitemsql.replace("[entityid]", String.valueOf(vo.getEntityID()))
									 .replace("[id]", String.valueOf(newId))
									 .replace("[creator]", String.valueOf(userId))
									 .replace("[createdate]", DateUtil.convertDate(curDate))
									 .replace("[modifyperson]", String.valueOf(userId))
									 .replace("[modifydate]", DateUtil.convertDate(curDate));

			String code = CodeUtils.newCode(dbm, vo.getEntityID(), newId, vo);

			workitemsql = workitemsql.replace("[code]", "'" + code + "'");
			
			if(vo.getOwner().equals("")){
				// 默认的拥有人为新增的人员
				workitemsql = workitemsql.replace("[owner]", "'" + String.valueOf(userId) + "'");
			}else if(vo.getOwner().equals("0")){
				workitemsql = workitemsql.replace("[owner]", "'" + String.valueOf(userId) + "'");
			}else{
				workitemsql = workitemsql.replace("[owner]", "'" + sqlValue(String.valueOf(vo.getOwner())) + "'");
			}

			if(vo.getObjtype().equals("")){
				workitemsql = workitemsql.replace("[objtype]", "''")
										 .replace("[objstat]", "''");
			}else if(vo.getObjstat().equals("")){
				workitemsql = workitemsql.replace("[objtype]", "'" + sqlValue(String.valueOf(vo.getObjtype())) + "'");
				workitemsql = workitemsql.replace("[objstat]", "'" + sqlValue(String.valueOf(getStatByType(vo.getEntityID(),vo.getObjtype()))) + "'");
			}else{
				workitemsql = workitemsql.replace("[objtype]", "'" + sqlValue(String.valueOf(vo.getObjtype())) + "'")
										 .replace("[objstat]", "'" + sqlValue(String.valueOf(vo.getObjstat())) + "'");
			}
			workitemsql = workitemsql.replace("[fieldName]", fieldNames2.toString())
									 .replace("[values]", values2.toString());
			StringBuffer workItemFieldSQL = new StringBuffer();
			workItemFieldSQL.append("INSERT INTO " ).append(EntityUtils.getTableNameHeader(vo.getEntityID()))
			.append("_[xxx]_field (itemid [fieldName]) VALUES ([id] [values])");
			String fieldSQL = workItemFieldSQL.toString().replace("[xxx]", String.valueOf(vo.getEntityID()))
											   .replace("[id]", String.valueOf(newId))
											   .replace("[fieldName]", fieldNames.toString())
											   .replace("[values]", values.toString());
			
			//添加处理人信息,此处处理前添加可通过sql批量执行
			vo.setWorkItemID((int)newId);
			List remarklist = addWorkItemRemark(vo);	//添加工作履历
			list.addAll(remarklist);
			
			//当前处理人
			ArrayList statUser = vo.getStatUser();
			for (int j = 0; j < statUser.size(); j++) {
				WorkItemStatUserVO statUserVO = (WorkItemStatUserVO) statUser.get(j);
				String statSQL = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
				statSQL += vo.getEntityID() + ",";
				statSQL += newId + ",";
				statSQL += statUserVO.getStatID() + ",";
				statSQL += statUserVO.getUserID() + ")";
				list.add(statSQL);
				log.info("添加工作项预设处理人[sql]：" + statSQL);
			}
			log.info("添加工作项系统信息[sql]：" + workitemsql);
			log.info("添加工作项自定义信息[sql]：" + fieldSQL);
			list.add(workitemsql);
			list.add(fieldSQL);
			//添加矩阵权限
			for(int i = 0; i < roleSqlList.size(); i++){
				list.add(roleSqlList.get(i));
			}
			
			//添加附件
			FileUploadDAO fileUploadDAO = new FileUploadDAO(dbm,"1");
			List  fileSQLList = fileUploadDAO.getAddFileListSQL(fileList, vo.getEntityID()+"", newId+"");
			list.addAll(fileSQLList);
			dbm.executeBatch(list);
			//2、添加新工作信息
			NewWorkDAO newDAO = new NewWorkDAO();
			newDAO.addUserForSimpleObjNewWork(vo.getEntityID()+"", newId+"", dbm,userId+"");
			//CLOB字段的update处理
    		dbm.updateClob4Oracle(map);
		} catch (Exception dtoe) {
			dtoe.printStackTrace();
			log.fatal(dtoe.getMessage());
			throw dtoe;
		}
		//返回itemid的值
		return (int)newId;
	}

	// 转义SQL字符串常量中的单引号
	private static String sqlValue(String value) {
		// Doubles single quotes for a quoted literal. A null value throws NullPointerException,
		// whereas sqlLiteral returns null.
		return value.replace("'", "''");
	}
    /**
     * 更新工作项 
     * @param vo 工作项VO
     * @param iSystemUserID 操作系统用户ID
     * @param fileList 附件列表
     * @throws Exception
     */

    public void uptWorkItem(WorkItemFormVO vo, int iSystemUserID,List fileList)
            throws Exception {
        // Updates an existing item. It builds SET lists for the main table and the _field table,
        // rewrites role access, and removes replaced attachment links. All of it runs in one
        // batch, with CLOB writes after.
        List listSql = new ArrayList();
        HashMap hmRichText = new HashMap();
        List listRoleSql = new ArrayList();
        try {
            StringBuffer sbValuesCus = new StringBuffer();
            StringBuffer sbValuesSys = new StringBuffer();
            List fieldlist = vo.getFieldList();
            Date dateNow = new Date();
            String sqlTemplate = "[fieldName] = '[fieldValue]'";
            for (int i = 0; i < fieldlist.size(); i++) {
                WorkItemFieldVO field = (WorkItemFieldVO) fieldlist.get(i);
                // Validates every field name before any SQL is built. A bad name throws
                // IllegalArgumentException and nothing is executed.
                columnName(field.getName());
                if (field.getSystype() == 1) {//系统字段
                	if(field.getName().startsWith("roleID")){
                		String roleid = field.getName().substring(6, field.getName().length());
                		// For simple objects the role's existing _access row is deleted first, and
                		// a blank value then stops there, leaving the role empty. For other
                		// entities only an insert is queued. The insert goes into listRoleSql,
                		// which is appended after the main updates.
                		if(EntityUtils.isSimpleObject(vo.getEntityID())){
                        	listSql.add("delete from " + EntityUtils.getTableName(vo.getEntityID()) + "_access where id=" + vo.getWorkItemID() + " and roleid=" + roleid);
                        }
                		if(field.getValue()==null || field.getValue().trim().length()==0){
                			continue;
                		}
                        String sqlInserAccess = "insert into " + EntityUtils.getTableName(vo.getEntityID()) + "_access " +
                                "(roleid,accesstype,id,userid,modifyperson,modifydate) " +
                                " values ('"+roleid+"','1','" + vo.getWorkItemID()+ "','" + sqlLiteral(field.getValue())+ "','" + iSystemUserID + "',"+DateUtil.convertDate(dateNow)+")";
                        listRoleSql.add(sqlInserAccess);
                	}else{
                        // A comma is added only between entries, so the SET list never starts with
                        // one.
                        if (!sbValuesSys.toString().equals("")) {
                            sbValuesSys.append(",");
                        }
                        if (field.getDataType() == 8 && !field.getValue().equals("")) {
                            sbValuesSys.append(sqlTemplate.replace("[fieldName]",
                                    field.getName()).replace("'[fieldValue]'",
                                    "to_date('" +
                                    sqlLiteral(field.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"));
                        }
                        else {
                        	String fieldkey = field.getName();
                        	String fieldval = field.getValue();
                        	// These branches replace the quoted placeholder, quotes included, so 0
                        	// or null is written unquoted. The final else replaces only the inner
                        	// placeholder and keeps the quotes.
                        	if("departmentid".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'","0"));
                        	}else if("projectid".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "0"));
                        	}else if("actualfinishdate".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "null"));
                        	}else if("actualstartdate".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "null"));
                        	}else if("actualworktime".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "0"));
                        	}else if("closedate".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "null"));
                        	}else if("opendate".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "null"));
                        	}else if("planfinishdate".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "null"));
                        	}else if("planstartdate".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "null"));
                        	}else if("completepercent".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "0"));
                        	}else if("planworktime".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "0"));
                        	}else if("reqfinishdate".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "null"));
                        	}else if("reqstartdate".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "null"));
                        	}else if("reqworktime".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "0"));
                        	}else{
	                            sbValuesSys.append(sqlTemplate.replace("[fieldName]",
	                                    field.getName()).replace("[fieldValue]",
	                                    sqlLiteral(field.getValue())));
                        	}
                        }
                	}
                }
                else { //自定义字段
                    if (!sbValuesCus.toString().equals("")) {
                        sbValuesCus.append(",");
                    }
                    if (field.getDataType() == 8 && !field.getValue().equals("")) {
                        sbValuesCus.append(sqlTemplate.replace("[fieldName]",
                                field.getName()).replace("'[fieldValue]'",
                                "to_date('" +
                                sqlLiteral(field.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"));
                    }
                    else if(field.getDataType()==30){
                    	UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(vo.getEntityID()), 
                    			field.getName(), 
                    			" where itemid = "+vo.getWorkItemID(),
                    			field.getValue(), hmRichText);
                    	// Datatype 30 columns get UeditorUtil's placeholder, and updateClob4Oracle
                    	// writes the text from hmRichText after the batch.
                    	sbValuesCus.append(sqlTemplate.replace("[fieldName]",
                                field.getName()).replace("'[fieldValue]'",UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue())));
                    }else {
                        sbValuesCus.append(sqlTemplate.replace("[fieldName]",
                                field.getName()).replace("[fieldValue]",
                                sqlLiteral(field.getValue())));
                    }
                    //如果是附件字段
                    if(field.getDataType() == 95){
                        // For datatype 95, the first uploaded file for this field whose isOver and
                        // isSuccess are both "true" queues a delete of the field's existing rows
                        // in the file-relation table. The new links from getAddFileListSQL then
                        // replace them.
                        for(int b = 0;b<fileList.size();b++){
                            PageFileInfoVO f = (PageFileInfoVO)fileList.get(b);
                            if(field.getName().equals(f.getFieldName()) && "true".equals(f.getIsOver()) && "true".equals(f.getIsSuccess())){
                                String fileSql = "delete from " + FileInfoTools.getFileInfoRelTable("1", dbm) + " where entityid=" + vo.getEntityID()
                                + " and entityinstanceid=" + vo.getWorkItemID()
                                +" and fieldName='"+field.getName()+"'";
                                listSql.add(fileSql);
                                break;
                            }
                        }
                    }
                    
                }

            }

            //处理系统字段更新
            String tempSysSql;
            // Only simple objects update owner, and only when the VO's owner is non-empty.
            // Otherwise the template without owner is used.
            if(EntityUtils.isSimpleObject(vo.getEntityID())){
                tempSysSql = "UPDATE " +
                                        EntityUtils.getTableNameHeader(vo.getEntityID()) +
                    "_[xxx] " +
                    "SET owner = [owner]," +
                    "modifyperson = [modifyperson]," +
                    "modifydate = [modifydate]," +
                    "[values] " +
                    "WHERE id = '[idValue]'";
                if(vo.getOwner().equals("")){
                	tempSysSql = "UPDATE " +
			            	EntityUtils.getTableNameHeader(vo.getEntityID()) +
	            			"_[xxx] " +
	            			"SET " +
	            			"modifyperson = [modifyperson]," +
	            			"modifydate = [modifydate]," +
	            			"[values]" +
	            			" WHERE id = '[idValue]'";
                }
            }else{
            	tempSysSql = "UPDATE " +
			            	EntityUtils.getTableNameHeader(vo.getEntityID()) +
	            			"_[xxx] " +
	            			"SET " +
	            			"modifyperson = [modifyperson]," +
	            			"modifydate = [modifydate]," +
	            			"[values]" +
	            			" WHERE id = '[idValue]'";
            }
            // The main update, including modifyperson and modifydate, is queued only when system
            // values exist. A change to custom fields alone leaves those columns untouched.
            if (!sbValuesSys.toString().equals("")) {
                String sql = tempSysSql.replace("[xxx]",
                        String.valueOf(vo.getEntityID())).replace("[values]",
                        sbValuesSys.toString()).replace("[idValue]",
                        String.valueOf(vo.getWorkItemID()));
                sql=sql.replace("[modifyperson]",
                        String.valueOf(iSystemUserID)).replace("[modifydate]",
                        DateUtil.convertDate(new Date()));   
                if(EntityUtils.isSimpleObject(vo.getEntityID()))
                	sql=sql.replace("[owner]","'" + sqlLiteral(String.valueOf(vo.getOwner())) + "'");
                listSql.add(sql);
                log.info("更新工作项系统信息[sql]：" +sql);
            }

            //处理自定义字段更新
            String tempCusSql = "UPDATE " +
                                        EntityUtils.getTableNameHeader(vo.getEntityID()) +
                    "_[xxx]_field " +
                    "SET [values] " +
                    "WHERE itemid = '[idValue]'";

            if (!sbValuesCus.toString().equals("")) {
                String sql = tempCusSql.replace("[xxx]",
                        String.valueOf(vo.getEntityID())).replace("[values]",
                        sbValuesCus.toString()).replace("[idValue]",
                        String.valueOf(vo.getWorkItemID()));
                listSql.add(sql);
                log.info("更新工作项自定义信息[sql]：" +sql);
            }
            
            //处理角色信息
    		for (int i = 0; i < listRoleSql.size(); i++) {
    			// Role inserts follow the main and field updates. The simple-object deletes were
    			// queued earlier in listSql, so they run before these inserts.
    			listSql.add((String) listRoleSql.get(i));
    		}
            //处理附件信息
            FileUploadDAO fuDAO = new FileUploadDAO(dbm,"1");
            listSql.addAll(fuDAO.getAddFileListSQL(fileList,vo.getEntityID()+"",vo.getWorkItemID()+""));
            //执行更新sql语句
            dbm.executeBatch(listSql);
            dbm.updateClob4Oracle(hmRichText);

        }
        catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }

    /**
     * 添加工作项备注(仅生成语句,不执行)
     * @param workItemForVO 工作项VO
     * @return List
     * @throws Exception
     */
    public List<String> addWorkItemRemark(WorkItemFormVO workItemForVO)  
            throws Exception {
        // Copies the work item id into the remark. With isFromHistory false, no access rows are
        // generated, and the result is null for an id of 0 or less.
        workItemForVO.getRemark().setItemID(workItemForVO.getWorkItemID());
        return addRemarkSql(workItemForVO.getRemark(),workItemForVO.getEntityID(),false);
    }

    /**
     * 更新工作项备注
     * @param workItemForVO 工作项VO
     * @throws Exception
     */
    public void uptWorkItemRemark(WorkItemFormVO workItemForVO,
                                  int iSystemUserID) throws Exception {
        // Queues the remark with the operator's access-row rewrite. If a user field name is given,
        // it also queues an update setting that column to the user id and touching the modify
        // information. assigndate keeps its value for other columns, becomes empty when assignto
        // is set to 0, and is stamped now otherwise.
        List listSql = new ArrayList();
        try {
            WorkItemRemarkVO vo = workItemForVO.getRemark();
            listSql.addAll(addRemarkSql(vo,workItemForVO.getEntityID()));
            
            //处理填写工作人字段
            if (!vo.getUserFieldName().equals("")) {
                Date dateNow = new Date();
                String sql = "update " +
                                     EntityUtils.getTableNameHeader(workItemForVO.getEntityID()) +
                        "_[xxx] set modifyperson = [modifyperson]," +
                        "modifydate = [modifydate]," +
                        "assigndate = [assigndate]," +
                        "[fieldName] = '[fieldValue]' " +
                        "where id = [id]";

                // columnName validates the field name and throws IllegalArgumentException before
                // the batch runs.
                sql = sql.replace("[xxx]", String.valueOf(workItemForVO.getEntityID()))
                        .replace("[id]", String.valueOf(workItemForVO.getWorkItemID()))
                        .replace("[fieldName]", columnName(String.valueOf(vo.getUserFieldName())))
                        .replace("[fieldValue]", sqlLiteral(String.valueOf(vo.getUserID())))
                        .replace("[modifyperson]", String.valueOf(iSystemUserID))
                        .replace("[modifydate]", DateUtil.convertDate(dateNow));

                //判断赋值时间
                String sql2;
                if (!vo.getUserFieldName().equals("assignto")) {
                	sql2 = sql.replace("[assigndate]", "assigndate");
                }
                else {
                    if(vo.getUserID().equals("0")){
                        sql2 = sql.replace("[assigndate]", "''");
                    } else {
                        sql2 = sql.replace("[assigndate]", DateUtil.convertDate(dateNow));                      
                    }
                }
                listSql.add(sql2);

            }
            dbm.executeBatch(listSql);            
        }
        catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }

    /**
     * 获取工作项的备注信息
     * @param objectID 实体类型ID
     * @param itemID 工作项ID
     * @return String 备注信息
     * @throws Exception
     */
    public String getWorkItemRemark(int objectID, int itemID) throws Exception {
        //返回备注表条目内容以特定字符连接的字符串
        return concatArr(getRemark(dbm,objectID,itemID),"\n");
    }

    /**
     * 获取工作项状态
     * @param objectID 实体类型ID
     * @param itemID 工作项ID
     * @return String 工作项状态ID
     * @throws Exception
     */
    public String getWorkItemStat(int objectID, int itemID)throws Exception {
		// Returns objstat as a string. A failure is logged at info level and rethrown as a new
		// Exception carrying only the message.
		String result = "";
		StringBuffer sbSql = new StringBuffer();
		try {
			sbSql.setLength(0);
			sbSql.append("select objstat from ");
			sbSql.append(EntityUtils.getTableName(objectID));
			sbSql.append(" where id=");
			sbSql.append(itemID);
			result = dbm.executeQueryString( sbSql.toString());
		}
		catch (Exception e) {
			log.info("Erroe occur while getchangeID:sql String is:" + sbSql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return result;
    }

    /**
     * 获取工作项可进入的状态列表
     * @param objectID 实体类型ID
     * @param itemID 工作项ID
     * @return List VariVO对象列表
     * @throws Exception
     */
    public List getChangeStat(int objectID, int itemID)throws Exception {
        // Lists transitions that start at the item's current status and are linked to its current
        // class. Each row becomes a VariVO with id, name and target status; startstatid is
        // selected but not copied.
        List list = new ArrayList(0);
        //生成SQL语句
        StringBuffer sbSql= new StringBuffer();
        sbSql.append("SELECT variid, variname, startstatid,arrivestatid");
        sbSql.append(" FROM workprocess_vari w WHERE objectid = '"+objectID+"'");
        sbSql.append(" AND delflag = 0 AND startstatid = (SELECT objstat FROM "+EntityUtils.getTableName(objectID)+" WHERE ID = '"+itemID+"')");
        sbSql.append(" AND variid IN (SELECT variid FROM workprocess_type_vari wt WHERE objectid = '"+objectID+"'");
        sbSql.append(" AND classid = (SELECT objtype FROM "+EntityUtils.getTableName(objectID)+" WHERE ID = '"+itemID+"'))");
        //执行查询
        
        try {
            Vector resultVec = dbm.executeQueryVector3(sbSql.toString());
            for(int i=0;i<resultVec.size();i++){
                //将查询结果组装成Vari对象，并加入List列表中
                Hashtable resultHash=(Hashtable)resultVec.get(i);
                VariVO vo= new VariVO();
                vo.setVariid(Integer.parseInt(resultHash.get("VARIID").toString()));
                vo.setVariname(resultHash.get("VARINAME").toString());
                vo.setArrivestatid(Integer.parseInt(resultHash.get("ARRIVESTATID").toString()));
                list.add(vo);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        
        return list;

    }
    /**
     * 根据流程类型，获取流程涉及的状态id列表
     * @param objectID 实体类型ID
     * @param classID 工作项类型ID
     * @return List 状态id列表
     * @throws Exception
     */
    public List getStatListByType(int objectID, int classID)throws Exception{
    	// Collects every start and arrival status of the class's transitions as strings, without
    	// duplicates and in first-seen order.
    	List list = new ArrayList(0);
        //生成SQL语句
    	StringBuffer sbSql = new StringBuffer();
    	sbSql.append("select variname,startstatid,arrivestatid from WORKPROCESS_TYPE_VARI wtv, WORKPROCESS_VARI wv");
    	sbSql.append(" where wtv.objectid = " + objectID + " and wtv.classid = " + classID);
    	sbSql.append(" and wv.objectid = wtv.objectid and wv.variid = wtv.variid");

        //执行查询
        
        try {
        	Vector v = dbm.executeQueryVector3(sbSql.toString());
        	for(int i = 0;i < v.size();i++){
        		Hashtable h = (Hashtable)v.get(i);
        		String startStat = h.get("startstatid".toUpperCase()).toString();
        		String arrivestatid = h.get("arrivestatid".toUpperCase()).toString();
        		if(!list.contains(startStat)){
        			list.add(startStat);
        		}
        		if(!list.contains(arrivestatid)){
        			list.add(arrivestatid);
        		}
        	    
        	}
        }
        catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        
        return list;
    }
    /**
     * 更新工作项状态
     * @param objectID 实体类型ID
     * @param itemID 工作项ID
     * @param statID 目标状态ID
     * @param iSystemUserID 操作系统用户ID
     * @param ruleId 未使用
     * @param assignTo 分配给
     * @param remark 备注内容
     * @param opName 操作名称
     * @throws Exception
     */
    public void uptWorkItemStat(int objectID,int itemID, int statID, int iSystemUserID, String ruleId, int assignTo,String remark,String opName) throws Exception {
        // Queues, in order: a workitem_stat_user row for the current status and operator, the main
        // update to statID with assignment, the close of the open stat row, the open of a new one,
        // and the remark with its access rewrite. All of it runs in one batch.
        try {
            List listSql=new ArrayList();
            Date dateNow = new Date();
            //将本次工作项所对应的状态纳入该用户的提醒列表
            listSql.add("insert into workitem_stat_user(objectid,workitemid,statid,userid)" +
                         " select " + objectID + "," + itemID + ",objstat," +iSystemUserID +" from " +
                        EntityUtils.getTableName(objectID)+ " where id="+itemID);
            String stime = dbm.executeQueryString("select max(startDate) from workitem_"+objectID+"_stat where itemid="+ itemID);
            Date t = DateUtil.convertStringToDate(stime);
            // If the last recorded start is later than the clock, dateNow moves to it, so the new
            // row cannot start before the previous one.
            if(t!=null&& t.after(dateNow))dateNow = t;
            //数据sql
            String sqlTemplate = "update " +
                                 EntityUtils.getTableNameHeader(objectID) +
                "_[xxx] set modifydate = " +DateUtil.convertDate(new Date())+ "," +
                "modifyperson = '" + iSystemUserID + "'," +
                "assignto = '" + assignTo + "'," +
                "assigndate = [assigndate]," +
                "[fieldName] = '[fieldValue]' where id = [id]";

            sqlTemplate = sqlTemplate.replace("[xxx]", String.valueOf(objectID))
                    .replace("[id]", String.valueOf(itemID))
                    .replace("[fieldName]", "objstat")
                    .replace("[fieldValue]", String.valueOf(statID));
            //指派时间，如果指派给无用户则清空
            if (assignTo == 0) {
                // Assigning to 0 clears assigndate; any other user gets the adjusted current time.
                sqlTemplate = sqlTemplate.replace("[assigndate]", "''");
            }
            else {
                sqlTemplate = sqlTemplate.replace("[assigndate]", DateUtil.convertDate(dateNow));
            }
            listSql.add(sqlTemplate);

            log.info("变更工作项状态[sql]："+sqlTemplate);
            
            //结束sql
            String sql = "select flag from workprocess_stat where objectid="+objectID+" and statid="+statID;
            // A status whose flag is 2 opens and closes its new stat row at the same instant.
            // getTstayAndCurStay then sees finish at least equal to start and reports curstay 0.
            int flag = dbm.executeQueryInt(sql);
            //如果是结束状态则修改时间
            if(flag==2){
            	listSql.add("update workitem_"+objectID+"_stat set finishdate="+DateUtil.convertDate(dateNow) +" where finishdate is null and itemid="+itemID);
            	// The new row starts one second after the old one closes, for example closing at
            	// 10:00:00 and opening at 10:00:01, so max(startdate) falls on the new row.
            	Date startDate = new Date(dateNow.getTime()+1000);
            	StringBuffer sb  = new StringBuffer();
            	sb.append("insert into workitem_").append(objectID).append("_stat(itemid, objstat, startdate, finishdate) values(");
            	sb.append(itemID).append(",").append(statID);
            	sb.append(",").append(DateUtil.convertDate(startDate)).append(",").append(DateUtil.convertDate(startDate)).append(")");
            	listSql.add(sb.toString());
            }else{
            	//结束上一状态时间
            	listSql.add("update workitem_"+objectID+"_stat set finishdate="+DateUtil.convertDate(dateNow) +" where finishdate is null and itemid="+itemID);
            	//开始下一状态时间
            	Date startDate = new Date(dateNow.getTime()+1000);
            	StringBuffer sb  = new StringBuffer();
            	sb.append("insert into workitem_").append(objectID).append("_stat(itemid, objstat, startdate, finishdate) values(");
            	sb.append(itemID).append(",").append(statID);
            	sb.append(",").append(DateUtil.convertDate(startDate)).append(",null)");
            	listSql.add(sb.toString());
            }
            //添加备注 remarcksql
            WorkItemRemarkVO vo = new WorkItemRemarkVO();
            vo.setItemID(itemID);
            vo.setRemark(remark);
            vo.setOpUser(iSystemUserID+"");
            vo.setOpName(opName);
            vo.setOpResult("");
            listSql.addAll(addRemarkSql(vo,objectID));

            //执行更新sql语句
            dbm.executeBatch(listSql);

        }
        catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }
    /**
     * 取得工作项文件列表
     * @param entityId 实体表id
     * @param itemId 实体itemid
     * @return List 文件列表
     * @throws Exception
     */
	public List getWorkItemFile(int entityId, int itemId, int start, int limit,
			String sort, String dir) throws Exception {

		// Pages one item's attachment rows, ordered through orderByClause or by fileinfoid.
		// FileManagerPath is prefixed to each parentpath; if that parameter is missing, the
		// SystemConfigException is printed and the prefix stays empty. pageTotal is counted over
		// the unordered SQL with limit as the page size.
		List resultList = new ArrayList(0);
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT fileinfoid, originalfilename,remark, uploadtime,");
		sbSql.append(" (select userName from org_userInfo where userid = uploaduser) as uploaduser, filesize, parentpath");
		sbSql.append(" FROM ");
		sbSql.append(EntityUtils.getTableName(entityId));
		sbSql.append("_fileinfo where itemid = '");
		sbSql.append(itemId);
		sbSql.append("'");
		
		// 无分页排序sql，用于取行记录数
		StringBuffer baseSql = new StringBuffer();
		baseSql.append(sbSql);
		// 排序部分
		if (!sort.equals("")) {
			sbSql.append(orderByClause(sort, dir));
		} else {
			sbSql.append(" order by fileinfoid");
		}
		try {
			// 附件根路径
			String fileManagerPath = "";
			try {
				fileManagerPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
			} catch (SystemConfigException e1) {
				e1.printStackTrace();
			}
			
			Vector vec = dbm.executeQueryVector4(sbSql.toString(), start, limit);
			for (int i = 0; i < vec.size(); i++) {
				// 将查询结果组装成实体对象，并加入List列表中
				Hashtable hsTableProc = (Hashtable) vec.get(i);
				FIleInfoVO vo = new FIleInfoVO();
				vo.setFileinfoid(Integer.parseInt(hsTableProc.get("FILEINFOID").toString()));
				vo.setOriginalFileName(hsTableProc.get("ORIGINALFILENAME").toString());
				vo.setRemark(hsTableProc.get("REMARK").toString());
				vo.setUploadTime(hsTableProc.get("UPLOADTIME").toString());
				vo.setUploadUserName(hsTableProc.get("UPLOADUSER").toString());
				vo.setFilesize(hsTableProc.get("FILESIZE").toString());
				vo.setParentpath(fileManagerPath+hsTableProc.get("PARENTPATH").toString());
				resultList.add(vo);
			}
			StringBuffer sbTotal = new StringBuffer();
			sbTotal.append("select count(*) as rowTotal from (");
			sbTotal.append(baseSql.toString());
			sbTotal.append(")");
			setPageTotal(dbm.executeQueryInt(sbTotal.toString()),limit);
		} catch (Exception e) {
			throw e;
		}
		return resultList;

	}
	
	/**
	 * 取得文件个数
	 * @param entityId 实体id
	 * @param itemId 工作项id
	 * @return int 文件个数
	 * @throws Exception
	 */
	public int getWorkItemFileCount(int entityId, int itemId) throws Exception{
		// Counts the item's rows in <table>_fileinfo; exceptions pass through unchanged.
		int recCount = 0;
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT count(FILEINFOID) as fileCount");
		sbSql.append(" FROM ");
		sbSql.append(EntityUtils.getTableName(entityId));
		sbSql.append("_fileinfo where itemid = '");
		sbSql.append(itemId);
		sbSql.append("'");
		
		try {
			recCount = dbm.executeQueryInt(sbSql.toString());
		} catch (Exception e) {
			throw e;
		}
		return recCount;
	}

	/**
	 * Stricter than isColumnName: dots are not allowed, so only a bare column name passes, and a
	 * failure throws IllegalArgumentException instead of returning false.
	 */
	private static String columnName(String name) {
		if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_$#]*")) {
			throw new IllegalArgumentException("Invalid field name: " + name);
		}
		return name;
	}

	/**
	 * Like sqlValue, but null passes through as null.
	 */
	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

    /**
     * String.valueOf turns null into the text null before the quotes are doubled.
     */
    private static String quote(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Trims and then parses, so " 12 " gives 12. null becomes the text null and throws
     * NumberFormatException.
     */
    private static long toLong(Object value) {
        return Long.parseLong(String.valueOf(value).trim());
    }

    /**
     * Each value passes through toLong, so [3, " 5"] gives "3, 5". An empty list gives an empty
     * string.
     */
    private static String joinLongs(List values) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.size(); i++) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(toLong(values.get(i)));
        }
        return sb.toString();
    }

    /**
     * 添加工作项附件
     */
    public void addWorkItemFile(int entitId, int itemId, FIleInfoVO vo, FormFile file, String path) throws Exception {
        // Rejects a second file with the same original name for the item. It writes the upload
        // under path plus parentpath, creating folders as needed, and then inserts the fileinfo
        // row with a new fileinfoid.
        try {
            int cnt = dbm.executeQueryInt("select count(*) from " + EntityUtils.getTableName(entitId) + "_fileinfo where itemid = " + itemId + " and originalfilename='" + quote(vo.getOriginalFileName()) + "'");
            if (cnt > 0) {
                throw new Exception("文件名称重复");
            }
            //写出文件信息,存到根路径的相应目录下
            File parentFile = new File(path + vo.getParentpath());
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            File fileInfo = new File(path + vo.getParentpath() + "/" + vo.getOriginalFileName());
            // The canonical check refuses any name, such as one containing ../, that resolves
            // outside parentFile. This happens before a byte is written.
            if (!fileInfo.getCanonicalPath().startsWith(parentFile.getCanonicalPath() + File.separator)) {
                throw new Exception("文件名称非法");
            }
            FileOutputStream fos = new FileOutputStream(fileInfo);
            InputStream inputStream = null;
            try {
                inputStream = file.getInputStream();
                int c;
                // Copies one byte at a time; the finally block closes both streams even when the
                // read fails.
                while ((c = inputStream.read()) != -1) {
                    fos.write(c);
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                fos.close();
            }
            //保存数据;
            StringBuffer sql = new StringBuffer();
            vo.setFileinfoid((int) new UIDGenerator().getNewID(dbm, "fileinfoid"));
            sql.append("insert into " + EntityUtils.getTableName(entitId) + "_fileinfo(itemid,originalFileName,Remark,UploadTime,UploadUser,fileinfoid,");
            sql.append("parentpath,filesize) values (");
            sql.append("'" + itemId + "',");
            sql.append("'" + quote(vo.getOriginalFileName()) + "',");
            sql.append("'" + quote(vo.getRemark()) + "',");
            sql.append("" + DateUtil.convertDate(new java.util.Date()) + ",");
            sql.append("'" + quote(vo.getUploadUser()) + "',");
            sql.append("'" + vo.getFileinfoid() + "',");
            sql.append("'" + quote(vo.getParentpath()) + "',");
            sql.append("'" + quote(vo.getFilesize()) + "'");
            sql.append(")");
            dbm.insert(sql.toString());
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 删除工作项附件
     */
    public void delWorkItemFile(int entitId, int itemId, List fileInfoIds) throws Exception {
        // For each id, looks up its parentpath and name, deletes the disk file under
        // FileManagerPath, and then removes all listed rows in one statement.
        try {
            //从数据库检索出来数据
            String rootPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
            for (int i = 0; i < fileInfoIds.size(); i++) {
                String fileInfoId = fileInfoIds.get(i).toString();
                String orginalFileName = "";
                Vector v = dbm.executeQueryVector3("select parentPath , originalfilename from " + EntityUtils.getTableName(entitId) + "_fileinfo where itemid = '" + itemId + "' and fileinfoid='" + quote(fileInfoId) + "'");
                for (Iterator iter = v.iterator(); iter.hasNext(); ) {
                    Hashtable h = (Hashtable) iter.next();
                    orginalFileName = h.get("PARENTPATH").toString() + "/" + h.get("ORIGINALFILENAME").toString();
                }
                File dirFile = new File(rootPath + orginalFileName);
                if (dirFile.exists()) {
                    dirFile.delete();
                }
            }
            //批量删除
            dbm.delete("delete " + EntityUtils.getTableName(entitId) + "_fileinfo where itemid = " + itemId + " and fileinfoid in (" + joinLongs(fileInfoIds) + ")");
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 删除工作项的所有附件文件
     */
    private void delItemFile(int entitId, int itemId) throws Exception {
        // Deletes only the disk files; delWorkItem queues the matching row deletes separately.
        try {
            //从数据库检索出来数据
            String rootPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
            String sql = "select fileinfoid,parentPath , originalfilename from " + EntityUtils.getTableName(entitId) + "_fileinfo where itemid = '" + itemId + "'";
            for (Iterator iter = dbm.executeQueryVector3(sql).iterator(); iter.hasNext(); ) {
                Hashtable h = (Hashtable) iter.next();
                String orginalFileName = h.get("PARENTPATH").toString() + "/" + h.get("ORIGINALFILENAME").toString();
                File dirFile = new File(rootPath + orginalFileName);
                if (dirFile.exists()) {
                    dirFile.delete();
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 根据ObjectId 和 StatId 查询状态名称
     *
     * @param objectID
     * @param statId
     * @return 返回状态名称
     */
    public String getStatName(int objectID, int statId) throws Exception {
        String result = "";
        StringBuffer sql = new StringBuffer();

        try {
            // Returns whatever executeQueryString gives for a missing status; failures are
            // rethrown as a new Exception with only the message.
            return dbm.executeQueryString("select statname from WORKPROCESS_STAT where objectid='" + objectID + "' and statid = '" + statId + "' and delflag = 0");

        } catch (Exception ex) {
            log.info("Erroe occur while getchangeID" + ":" + "sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * 根据ObjectId 和 TypeId 查询默认状态
     *
     * @param objectID
     * @param typeId
     * @return 返回默认状态ID
     */
    public String getStatByType(int objectID, String typeId) throws Exception {
        String result = "";
        StringBuffer sql = new StringBuffer();

        try {
            // typeId is parsed with toLong, so non-numeric text fails before the query runs.
            return dbm.executeQueryString("select defaultstatid from workprocess where objectid = " + objectID + " and classid=" + toLong(typeId));

        } catch (Exception ex) {
            log.info("Erroe occur while getStatByType" + ":" + "sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * 根据 objectID 和 FormItem 查询当前字段是否在新建表单中
     *
     * @param objectID
     * @param formItem
     * @param newForm
     * @return 存在返回 true
     */
    public boolean getFormType(int objectID, String formItem, long newForm) throws Exception {
        int result = 0;
        StringBuffer sql = new StringBuffer();

        try {
            // Returns true when FORM_FIELD_HIS lists the field under form name newform for version
            // newForm.
            return dbm.executeQueryInt("select count(entityid) cnt from FORM_FIELD_HIS where entityid = " + objectID + " and name ='newform' and fldname = '" + quote(formItem) + "' and hisver = '" + newForm + "'") != 0;

        } catch (Exception ex) {
            log.info("Erroe occur while getchangeID" + ":" + "sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * 根据objectID 和 ItemID 查询指定人和其类型
     *
     * @param objectID
     * @param itemID
     * @param curr
     * @param newForm
     * @return 返回指定人信息
     */
    public UserInfo getAssingInfo(int objectID, int itemID, String curr, long newForm) throws Exception {
        // Starts with an empty id and name and channel 1. If several rows match, the last row's
        // assignto and name win. The channel is the inputType of the assignto field in form curr
        // and version newForm, or 1 when there is none.
        UserInfo userInfo = new UserInfo();
        userInfo.setUserID("");
        userInfo.setUserName("");
        userInfo.setChannel("1");
        StringBuffer sql = new StringBuffer();

        try {
            //ASSIGNTO
            sql.append("select assignto,(select username from org_userinfo where userid = a.assignto) as assigntoUser");
            sql.append(" from " + EntityUtils.getTableName(objectID) + " a where id = " + itemID);
            for (Iterator iter = dbm.executeQueryVector3(sql.toString()).iterator(); iter.hasNext(); ) {
                Hashtable h = (Hashtable) iter.next();
                userInfo.setUserID(h.get("ASSIGNTO").toString());
                userInfo.setUserName(h.get("ASSIGNTOUSER").toString());
            }
            String cnt = dbm.executeQueryString("select inputType cnt from FORM_FIELD_HIS where entityid = " + objectID + " and name ='" + quote(curr) + "' and fldname = 'assignto' and hisver = '" + newForm + "'");
            if (cnt == null) {
                cnt = "1";
            }
            userInfo.setChannel(cnt);

        } catch (Exception ex) {
            log.info("Erroe occur while getchangeID" + ":" + "sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }

        return userInfo;
    }


    /**
     * 根据objectID 和 ItemID 查询状态的指定人
     *
     * @param objectID
     * @param itemID
     * @param sutatid
     * @return 返回指定人信息
     */
    public UserInfo getStatUserInfo(int objectID, int itemID, int sutatid) throws Exception {
        // Starts with empty id and name; when several users are set for the status, the last row
        // returned wins.
        UserInfo userInfo = new UserInfo();
        userInfo.setUserID("");
        userInfo.setUserName("");
        StringBuffer sql = new StringBuffer();

        try {
            sql.append("select b.*,(select username from org_userinfo a where a.userid = b.userid) as username from workitem_stat_user b");
            sql.append(" where objectid = " + objectID);
            sql.append(" and workitemid = " + itemID);
            sql.append(" and statID = " + sutatid);
            for (Iterator iter = dbm.executeQueryVector3(sql.toString()).iterator(); iter.hasNext(); ) {
                Hashtable h = (Hashtable) iter.next();
                userInfo.setUserID(h.get("USERID").toString());
                userInfo.setUserName(h.get("USERNAME").toString());
            }

        } catch (Exception ex) {
            log.info("Erroe occur while getStatUserInfo" + ":" + "sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }

        return userInfo;
    }

    /**
     * 根据多种 ID 查询对应名称
     *
     * @param type     类型的type
     * @param id       找到的数据Id
     * @param curr
     * @param objectID
     * @return 返回TypeName
     */
    public String getNameByID(String type, String id, String curr, int objectID) throws Exception {
        // A null or empty id gives an empty string. For users, the comma-separated ids are parsed
        // as longs and the names joined with commas from List.toString, with spaces stripped
        // everywhere, including inside names. simpleobject finds the target entity through
        // entity_rel_entityrelation using objectID and curr.
        String result = "";
        if(id == null || id.equals("")) return "";
        StringBuffer sql = new StringBuffer();

        try {
            if (type.equals("users")) {
                sql.append("select username from org_userInfo where userid in (" + joinLongs(Arrays.asList(id.split(","))) + ")");
                Iterator back = dbm.executeQueryVector3(sql.toString()).iterator();
                List userStr = new ArrayList(0);
                while (back.hasNext()) {
                    Hashtable row = (Hashtable) back.next();
                    userStr.add(row.get("USERNAME"));
                }
                return userStr.toString().replace("[", "").replace("]","").replace(" ","");
            } else if (type.equals("user")) {
                sql.append("select username from org_userInfo where userid = '" + quote(id) + "'");
            } else if (type.equals("project")) {
                sql.append("select projectname from pj_baseinfo where projectid = '" + quote(id) + "'");
            } else if (type.equals("department")) {
                sql.append("select departmentname from dpt_department where departmentid = '" + quote(id) + "'");
            } else if (type.equals("simpleobject")) {
                String sqlStr = "select mentityid from entity_rel_entityrelation where rentityid=" + objectID + " and rpropname='" + quote(curr) + "'";
                String idType = dbm.executeQueryString(sqlStr);
                if (idType != null) {
                    sql.append("select name from " + EntityUtils.getTableName(Integer.parseInt(idType)) + " where id=" + toLong(id));
                }
            }
            String info = dbm.executeQueryString(sql.toString());
            if (info == null) {
                info = "";
            }
            return info;
        } catch (Exception ex) {
            log.info("Erroe occur while getNameByID" + ":" + "sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * 查询ViewFilter
     */
    public List getViewFilter(int objid) throws Exception {

        // Delegates to ViewFilterUtil with this DAO's DBManager.
        return ViewFilterUtil.getViewFilterList(objid, dbm);
    }

    /**
     * 查询用户最后使用的视图,不存在时返回 listview
     */
    public String getLastViewFilter(int objid, int userID) throws Exception {
        // Returns the user's last view only if it still names a view of the entity. Otherwise it
        // returns listview and deletes the user's other last-view rows for the entity, keeping any
        // listview row.
        String result = "";
        String sql = "select a.lastview from entity_userlastview a,entity_view b where a.entityid=" + objid + " and a.userid=" + userID + " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = " + objid + ")";
        try {
            String lastView = dbm.executeQueryString(sql);
            if (lastView == null) {
                lastView = "listview";
                dbm.delete("delete from entity_userlastview where entityid=" + objid + " and lastview!='listview' and userid = " + userID);
            }
            return lastView;
        } catch (Exception ex) {
            log.info("Erroe occur while getViewFilter" + ":" + "sql String is:" + sql + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }

    }

    /**
     * Always returns an empty string; failures are rethrown as a new Exception with only the
     * message.
     */
    public String updateLastViewFilter(int entityId, String viewName, int userId) throws Exception {
        String result = "";
        String sql = "";
        sql = "update entity_userlastview set lastview = '" + quote(viewName) + "'" + " where entityid=" + entityId + " and userid = " + userId;
        try {
            dbm.update(sql);
        } catch (Exception ex) {
            log.info("Erroe occur while updateLastViewFilter SQL1 is:" + sql + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
        return result;
    }

    /**
     * True when a valid last view exists. Otherwise all of the user's rows for the entity are
     * deleted, so a following insertLastViewFilter adds the only row.
     */
    public boolean isHaveLastViewFilter(int entityId, int userId) throws Exception {
        boolean result = false;
        String sql = "select a.lastview from " +
                " entity_userlastview a,entity_view b" +
                " where a.entityid=" + entityId +
                " and a.userid = " + userId +
                " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = " + entityId + ")";
        String executesql = "delete from entity_userlastview where entityid = " + entityId + " and userid=" + userId;
        try {
            String lastView = dbm.executeQueryString(sql);
            if (lastView != null && lastView.trim().length() != 0) {
                result = true;
            } else {
                dbm.delete(executesql);
            }
        } catch (Exception ex) {
            log.info("Erroe occur while isHaveLastViewFilter SQL1 is:" + sql + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
        return result;
    }

    public void insertLastViewFilter(int entityId, String viewName, int userId) throws Exception {
        String sql = "";
        sql = "insert into entity_userLastView (entityid,userid,lastview) values (" + entityId + "," + userId + "," + "'" + quote(viewName) + "')";

        try {
            dbm.insert(sql);
        } catch (Exception ex) {
            log.info("Erroe occur while insertLastViewFilter SQL1 is:" + sql + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }

    }

    // 获取备注信息.
    public String remarkStr(WorkItemRemarkVO vo) {
        // Produces one block, e.g. "时间: <date> 用户: <name> 操作: <op>", a dashed rule, and the remark
        // text framed by newlines.
        StringBuffer sb = new StringBuffer();
        sb.append("时间: " + vo.getOpDate());
        sb.append(" 用户: " + vo.getOpUserName());
        sb.append(" 操作: " + vo.getOpName());
        sb.append("\n---------------------------------------------------------");
        sb.append("\n" + vo.getRemark() + "\n");
        return sb.toString();
    }

    /**
     * 根据条目获取备注
     *
     * @param dbm
     * @param entityId
     * @param itemId
     * @return
     * @throws Exception
     */
    public List getRemark(DBManager dbm, int entityId, int itemId) throws Exception {
        // Uses the dbm argument. Rows come back in OPDATE order. nvl turns a missing OPUSER into 0
        // and a missing user name into 未知用户, and empty rows are skipped. ITEMID must be an integer
        // string.
        List back = new ArrayList();
        try {
            Vector back2 = dbm.executeQueryVector3("select c.ITEMID,c.REMARK,c.OPDATE,nvl(c.OPUSER,0) OPUSER,nvl(u.username, '未知用户') OPUSERNAME,c.OPNAME,c.OPRESULT from " + EntityUtils.getTableName(entityId) + "_rec c" +
                    " left join org_userinfo u on u.userid = c.OPUSER" +
                    " where itemid=" + itemId + " order by c.OPDATE");
            if (back2 == null)
                return back;

            for (int i = 0; i < back2.size(); i++) {
                Hashtable row = (Hashtable) back2.get(i);
                if (row == null || row.size() == 0)
                    continue;

                WorkItemRemarkVO remark = new WorkItemRemarkVO();
                remark.setItemID(Integer.parseInt((String) row.get("ITEMID")));
                remark.setRemark((String) row.get("REMARK"));
                remark.setOpDate((String) row.get("OPDATE"));
                remark.setOpUser((String) row.get("OPUSER"));
                remark.setOpUserName((String) row.get("OPUSERNAME"));
                remark.setOpName((String) row.get("OPNAME"));
                remark.setOpResult((String) row.get("OPRESULT"));

                back.add(remark);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return back;
    }

    // 获取 添加备注 sql
    private List<String> addRemarkSql(WorkItemRemarkVO vo, int entityId) throws Exception {
        // Remarks added through this overload always rewrite the operator's access row.
        return addRemarkSql(vo, entityId, true);
    }

    // 获取 添加备注 sql,isFromHistory 为 true 时同时为操作人写入访问权限
    @SuppressWarnings("unchecked")
    private List<String> addRemarkSql(WorkItemRemarkVO vo, int entityId, boolean isFromHistory) throws Exception {
        // 条目不存在
        if (vo.getItemID() <= 0)
            return null;
        // Returns null, not an empty list, for item ids of 0 or less, and addRemark checks for
        // that. OPDATE is stamped with sysdate. OPUSER is parsed with toLong first, so a
        // non-numeric user throws before any SQL is built.
        List sqls = new ArrayList();
        long opUser = toLong(vo.getOpUser());

        StringBuffer sql = new StringBuffer();
        sql.append("insert into " + EntityUtils.getTableName(entityId) + "_rec (ITEMID,REMARK,OPDATE,OPUSER,OPNAME,OPRESULT) ");
        sql.append(" values(");
        sql.append(vo.getItemID());
        sql.append(", '");
        sql.append(quote(vo.getRemark()));
        sql.append("', sysdate, ");
        sql.append(opUser);
        sql.append(", '");
        sql.append(quote(vo.getOpName()));
        sql.append("', '");
        sql.append(quote(vo.getOpResult())).append("')");
        sqls.add(sql.toString());
        // The delete comes before the insert, so repeated remarks leave one access row per
        // operator. Workitem objects use roleid '40'||componenttype, and user forms use roleid 9,
        // both with accesstype 2.
        if (isFromHistory){
            if (EntityUtils.isWorkitemObject4Voc(entityId)) { // 业务表单
                sqls.add("delete from " + EntityUtils.getTableName(entityId) + "_access where roleid in (select '40'||componenttype from org_functioncomponent where componentid=" + entityId + ") and id=" + vo.getItemID() + " and userid=" + opUser);
                sqls.add("insert into " + EntityUtils.getTableName(entityId) + "_access(roleid,accesstype,modifyperson,modifydate,id,userid) select '40'||componenttype,2," + opUser + ",sysdate," + vo.getItemID() + "," + opUser + " from org_functioncomponent where componentid=" + entityId);
            } else if (EntityUtils.isWorkitemObject4User(entityId)) { // 用户表单
                sqls.add("delete from " + EntityUtils.getTableName(entityId) + "_access where roleid=9 and id=" + vo.getItemID() + " and userid=" + opUser);
                sqls.add("insert into " + EntityUtils.getTableName(entityId) + "_access(roleid,accesstype,modifyperson,modifydate,id,userid) values(9,2," + opUser + ",sysdate," + vo.getItemID() + "," + opUser + ")");
            }
        }
        return sqls;
    }

    /**
     * 添加备注
     *
     * @param dbm
     * @param vo
     * @param entityId
     * @throws Exception
     */
    public void addRemark(DBManager dbm, WorkItemRemarkVO vo, int entityId) throws Exception {
        // Runs the remark statements in one batch; a null list for an item id of 0 or less makes
        // this return without touching the database.
        try {
            List<String> sqls = addRemarkSql(vo, entityId);
            if (sqls == null)
                return;
            dbm.executeBatch(sqls);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 合并备注列表为字符串
     *
     * @return
     */
    public String concatArr(List remarks, String _split) {
        // Joins the remarkStr blocks with _split and then deletes one character just before the
        // final one. With \n, a text ending "R\n\n" becomes "R\n".
        StringBuffer str = new StringBuffer();
        if (remarks == null || remarks.size() == 0)
            return str.toString();

        for (int i = 0; i < remarks.size(); i++)
            str.append(remarkStr((WorkItemRemarkVO) remarks.get(i)) + _split);

        if (str.length() > 0)
            str.delete(str.length() - _split.length() - 1, str.length() - 1);
        return str.toString();
    }

    /**
     * 是否任务项管理员
     *
     * @param dbm
     * @param entityId
     * @param userId
     * @return
     * @throws Exception
     */
    public static boolean isWorkItemMgr(DBManager dbm, int entityId, int userId) throws Exception {
        // True when getUserPurviewMap for purview code 2 returns any entry.
        VCEntityAccessChecker finder = new VCEntityAccessChecker(dbm, entityId, userId);
        Map managerRole = finder.getUserPurviewMap(new int[]{2});
        return managerRole.size() > 0;
    }

    /**
     * Same check as isWorkItemMgr.
     */
    public static boolean isWorkItemMgr2(DBManager dbm, int entityId, int userId) throws Exception {
        VCEntityAccessChecker finder = new VCEntityAccessChecker(dbm, entityId, userId);

        Map managerRole = finder.getUserPurviewMap(new int[]{2});
        return managerRole.size() > 0;
    }

    /**
     * 获取在工作项上有操作记录的用户列表
     *
     * @param dbm
     * @param entityId
     * @param itemId
     * @return
     * @throws Exception
     */
    public String getAssignList(DBManager dbm, String entityId, String itemId) throws Exception {
        // Builds array text such as [{userid:5,username:'A'}] from the distinct operators in
        // WORKITEM_<entity>_REC. Names are inserted as they are, and the result is an empty string
        // when there are no rows.
        String str = "";
        StringBuffer sql = new StringBuffer();
        StringBuffer list = new StringBuffer();
        try {
            sql.append("SELECT DISTINCT A.OPUSER,B.USERNAME FROM WORKITEM_");
            sql.append(toLong(entityId));
            sql.append("_REC A");
            sql.append(" LEFT JOIN ORG_USERINFO B ON A.OPUSER = B.USERID");
            sql.append(" WHERE ITEMID=");
            sql.append(toLong(itemId));
            for (Iterator iter = dbm.executeQueryVector3(sql.toString()).iterator(); iter.hasNext(); ) {
                Hashtable h = (Hashtable) iter.next();
                String userID = h.get("OPUSER").toString();
                String userName = h.get("USERNAME").toString();
                list.append("{userid:");
                list.append(userID);
                list.append(",username:'");
                list.append(userName);
                list.append("'},");
            }
            if (list.length() > 0) {
                String arrStr = list.substring(0, list.length() - 1);
                str = "[" + arrStr + "]";
            }
        } catch (Exception e) {
            log.error("[message]:" + e.getMessage());
            throw e;
        }
        return str;
    }

    /**
     * 发送邮件和事务性通知
     *
     * @param dbm
     * @param entityId
     * @param itemId
     * @param userIds
     * @throws Exception
     */
    public void sendMailAndMsg(DBManager dbm, int user, String currentUser, String receiver, String entityId, String itemId, String userIds) throws Exception {
        // 事务性通知: 实体名称 + 分配通知，工作项名称，当前用户，当前时间，执行人员
        try {
            // The title is the entity's display name followed by 分配通知. The content names receiver,
            // currentUser, the time and the item. The message board gets userIds as given, while
            // mail gets them with commas turned into semicolons.
            java.util.Date now = new java.util.Date();
            String entityName = getEntityName(dbm, entityId);
            String workItemName = getWorkItemName(dbm, entityId, itemId);
            String title = entityName + "分配通知";
            String content = receiver + " 被 " + currentUser + " 在 " + DateUtil.getTimeNow(now) + " 分配到 " + entityName + " [" + workItemName + "]";
            MsgBoardGenerator board = new MsgBoardGenerator();
            board.addMsg(dbm, user, title, content, userIds, entityId, itemId, now);
            board.addMail(dbm, title, content, userIds.replaceAll(",", ";"));
        } catch (Exception e) {
            log.error("[message]:" + e.getMessage());
            throw e;
        }
    }

    public String getEntityName(DBManager dbm, String entityId) throws Exception {
        String str = "";
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT DISPLAYNAME FROM ENTITY_INFO WHERE ENTITYID = ");
        sql.append(toLong(entityId));
        return dbm.executeQueryString(sql.toString());
    }

    public String getWorkItemName(DBManager dbm, String entityId, String itemId) throws Exception {
        String str = "";
        StringBuffer sql = new StringBuffer();
        // Reads WORKITEM_<entityId> directly rather than through EntityUtils.getTableName; both
        // ids are parsed as longs.
        sql.append("SELECT NAME FROM WORKITEM_");
        sql.append(toLong(entityId));
        sql.append(" WHERE ID = ");
        sql.append(toLong(itemId));
        return dbm.executeQueryString(sql.toString());
    }

    public String getUserName(DBManager dbm, String userId) throws Exception {
        String str = "";
        StringBuffer sql = new StringBuffer();
        try {
            // userId is parsed with toLong, so non-numeric text throws before the query runs.
            sql.append("SELECT USERNAME FROM ORG_USERINFO WHERE USERID=");
            sql.append(toLong(userId));
            return dbm.executeQueryString(sql.toString());
        } catch (Exception e) {
            log.error("[message]:" + e.getMessage());
            throw e;
        }

    }
}
