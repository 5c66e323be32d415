/*
 * Builds and runs SQL for work items: paged list queries filtered by access joins, single-item
 * detail loads, inserts, updates, deletes, state changes, remarks, attachment files and each
 * user's last-view setting. The list methods share one pattern. They select the item table a with
 * lookup subqueries, join it to an extra-field source b, append the two VC access-join fragments,
 * add conditions, then wrap the whole query as subquery wi for ordering and paging. DBManager row
 * Hashtables are then turned into lists of WorkitemFormField. Stay durations come from the item's
 * _stat history through getTstayAndCurStay, and setTstayAndCurStay decides whether and where a row
 * enters the result list. Paged calls store row and page totals in instance fields that
 * getRowTotal and getPageTotal return later, so those getters describe the last paged call made on
 * this instance.
 */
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
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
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
import com.galnevia.process.system.newplan.config.dao.NewPlanWorkitemConfigDao;
import com.galnevia.process.system.newplan.config.vo.NewPlanWorkiteminfoVo;
import com.galnevia.process.system.newplan.vo.GetSequencekey;
import com.galnevia.process.system.newplan.vo.SeqVO;
import com.galnevia.process.system.workflow.vo.VariVO;
import com.galnevia.process.wbs.phase.dao.PhaseManageDAO;
import com.galnevia.process.workitem.auth.VocationAccessCtl;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.web.action.UserInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Iterator;
import org.apache.struts.upload.FormFile;

/**
 * 工作项数据访问层。
 */

public class WorkItemDAO {
	/**
	 * Logger named after this class. The catch blocks in the list, detail and write methods log
	 * the exception message here, most at fatal level, and then rethrow, so callers still see the
	 * original failure.
	 */
	private ILogger log = LoggerManager.getInstance().create(
			WorkItemDAO.class.getName());
	/**
	 * Connection wrapper passed to the constructor and used by the instance methods. Methods that
	 * declare their own DBManager parameter use that parameter instead, because it shadows this
	 * field inside their bodies.
	 */
	private DBManager dbm;
	public static final int HZQX = 80106;
	/**
	 * Page count from the last paged query; only setPageTotal writes it, and it stays 0 until such
	 * a query has run on this instance.
	 */
	private int pageTotal;
	/**
	 * Row count from the last paged query, returned by getRowTotal; it is written together with
	 * pageTotal in setPageTotal.
	 */
	private int rowTotla;

	/**
	 * Built-in date column names that getWorkViewListData reformats through DateUtil even when a
	 * field's datatype is not 8. The list is public, static and mutable, so an entry added
	 * anywhere affects every instance in the JVM.
	 */
	public static List sysDateInputName = new ArrayList(0);

	static {
		// Filled once when the class loads; eleven names. Several methods below build their own
		// local lists instead, and some of those leave out assigndate because their queries do not
		// select it.
		sysDateInputName.add("opendate");// 打开日期
		sysDateInputName.add("closedate");// 关闭日期
		sysDateInputName.add("reqstartdate");
		sysDateInputName.add("reqfinishdate");
		sysDateInputName.add("planstartdate");
		sysDateInputName.add("planfinishdate");
		sysDateInputName.add("actualstartdate");
		sysDateInputName.add("actualfinishdate");
		sysDateInputName.add("assigndate");
		sysDateInputName.add("createdate");
		sysDateInputName.add("modifydate");
	}

	/**
	 * Page count stored by the most recent paged call on this DAO; call it after the list or file
	 * query whose paging it should describe.
	 */
	public int getPageTotal() {
		return pageTotal;
	}

	/**
	 * Total row count stored by the most recent paged call; the panel and raw-result shortcuts
	 * return before setting it, so it can describe an earlier query.
	 */
	public int getRowTotal() {
		return rowTotla;
	}

	/**
	 * Stores the row total and the ceiling of rowTotal / pagesize. For example, 45 rows at 20 per
	 * page gives 45 / 20 = 2 with remainder 5, so 3 pages, while 40 rows gives exactly 2. A
	 * rowTotal of 0 gives 0 pages, and pagesize must be nonzero or the modulo throws
	 * ArithmeticException.
	 */
	private void setPageTotal(int rowTotal, int pagesize) {
		this.rowTotla = rowTotal;
		if (rowTotal % pagesize == 0) {
			pageTotal = rowTotal / pagesize;
		} else {
			pageTotal = rowTotal / pagesize + 1;
		}
	}

	/**
	 * Only keeps the reference; no connection work happens here, and the DAO depends on the caller
	 * for the DBManager's lifetime.
	 */
	public WorkItemDAO(DBManager _dbm) {
		this.dbm = _dbm;
	}

	/**
	 * 
	 * 方法用途: 获得对象信息<br>
	 */
	public HashMap getSimpobjInfo(String entityId, String brotherId,
			String relationId, DBManager dbm) throws Exception {
		// Looks up the name of row brotherId in entityId's table and the rpropname of relationId,
		// and returns them under the keys simpobjID, simpobjName and propertyName. The dbm
		// parameter shadows the field, so the query runs on the manager the caller passes in.
		HashMap resultMap = new HashMap();
		try {
			// entityId goes through Integer.parseInt and both ids through Long.parseLong after
			// trimming, so only numeric text reaches the SQL. Non-numeric input throws
			// NumberFormatException, which the catch below wraps.
			String strsql = "select name from "
					+ EntityUtils.getTableName(Integer.parseInt(entityId))
					+ " where id = " + Long.parseLong(brotherId.trim());
			String strSql1 = "select a.rpropname from entity_rel_entityrelation a where relationid ="
					+ Long.parseLong(relationId.trim());
			String smpobjName = dbm.executeQueryString(strsql);
			String propertyName = dbm.executeQueryString(strSql1);
			// When the named row has no name, or there is no row, all three keys are still put
			// with empty strings, so callers can read them without checking for null; propertyName
			// is discarded in that case even if it was found.
			if (smpobjName == null || smpobjName.trim().length() == 0) {
				resultMap.put("simpobjID", "");
				resultMap.put("simpobjName", "");
				resultMap.put("propertyName", "");
			} else {
				resultMap.put("simpobjID", brotherId);
				resultMap.put("simpobjName", smpobjName);
				resultMap.put("propertyName", propertyName);
			}
		} catch (Exception e) {
			// Any failure is printed, logged with its message and rethrown wrapped in a new
			// Exception, whose cause is the original exception.
			e.printStackTrace();
			log.error(e.getMessage());
			throw new Exception(e);
		}
		return resultMap;
	}

	/*
	 * 说明 : 获得该视图下的工作项列表所有信息
	 */
	public ArrayList getWorkViewListData(int userID,
			WorkitemView view, int pageno, int pagesize, String sortfield,
			String sortval, Hashtable fieldHshTable, Hashtable condHshTable,
			Hashtable outCondHshTable,HashMap orderField,HashMap<String, Object> viewMap) throws Exception {
		// Shorthand for the full overload with p4Panel null. That value never matches
		// workPanelEntityCount, so rows are parsed into field lists and the page totals are
		// updated.
		return getWorkViewListData(userID,view,pageno,pagesize,sortfield,sortval,fieldHshTable,condHshTable,outCondHshTable,orderField,viewMap,null);
	}
	/*
	 * 获取生成获取工作项列表的SQL语句。
	 */
	public StringBuffer getWorkViewListDataSQL(int userID,WorkitemView view, int pageno, int pagesize, String sortfield,
			String sortval, Hashtable fieldHshTable, Hashtable condHshTable,
			Hashtable outCondHshTable,HashMap filterHashtable, HashMap<String, Object> viewMap  )
			throws Exception {
		// Builds the unsorted list query. User, project, department and phase ids become display
		// names through scalar subqueries, and the item table a is inner-joined to the extra-field
		// view b. Only the entity id, the two condition tables, filterHashtable and the user id
		// affect the SQL; the page and sort arguments are accepted but not read here.
		StringBuffer strsql = new StringBuffer();
		int entityid = view.getEntityid();
		String orgtreeview = viewMap.get("treeViewID")==null?"":viewMap.get("treeViewID").toString();
		strsql.append("SELECT a.ID, a.entityid, a.code,");
		strsql.append("a.NAME, a.description, ");
		strsql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		strsql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		strsql.append("(select username from org_userinfo where userid = a.owner) as owner,");
		strsql.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		strsql.append("a.assigndate, ");
		strsql.append("(select username from org_userinfo where userid = a.creator) as creator,a.creator as creatorid,");
		strsql.append("a.createdate,");
		strsql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		strsql.append("a.modifydate, ");
		strsql.append("(select username from org_userinfo where userid = a.opener) as opener,");
		strsql.append("a.opendate, ");
		strsql.append("(select username from org_userinfo where userid = a.closer) as closer,");
		strsql.append("a.closedate,");
		// decode maps pri 0 to 高 and 1 to 中. Any other value, including null, falls through to 低,
		// so the list never shows a raw priority number.
		strsql.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		strsql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		strsql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		strsql.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		strsql.append("a.reqstartdate, a.reqfinishdate,");
		strsql.append("a.reqworktime, a.planstartdate,");
		strsql.append("a.planfinishdate, a.planworktime,");
		strsql.append("a.completepercent, a.actualstartdate,");
		strsql.append("a.actualfinishdate, a.actualworktime,");
		// getString(true) adds the work-day columns and the parent item's name under the alias
		// parentworkitemid. The fragment ends with a comma, so another column must follow before
		// FROM, which the delflag column below provides.
		strsql.append(getString(true));

		// The risk entity is detected by comparing the decimal text of entityid with OBJTYPE_RISK.
		// Only then are its three dictionary codes translated to names, and influence is added
		// raw; other entities do not have these aliases.
		if (String.valueOf(entityid).equals(
				WorkitemConfiguration.OBJTYPE_RISK)) {
			strsql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			strsql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			strsql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			strsql.append("a.influence,");
		}

		// One checker produces two join fragments, keyed on the item id and on the item's
		// department, that apply VC component permissions. Both must be placed after the FROM and
		// JOIN clauses and before WHERE, which is why they are built here and appended below.
		VCEntityAccessChecker namedRoleChecker = new VCEntityAccessChecker(dbm,entityid,userID);
		VCAccessJoinSQL namedRoleJoinSQL = namedRoleChecker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.id");
		VCAccessJoinSQL sumRoleJoinSQL = namedRoleChecker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.departmentid");
		// b.* brings every extra-field column into the inner query, so conditions and sort names
		// can refer to custom fields as well as to a's columns. a.delflag is the column that
		// closes the comma left by getString.
		strsql.append("a.delflag,b.*");
		strsql.append(" FROM " + EntityUtils.getTableName(entityid) + " a ");
		
		strsql.append(" join ");
		
		EntityFileSupporter fSupport = new EntityFileSupporter(entityid);
		// entityExtraView supplies the per-entity extra-field subquery. Because this is an inner
		// join on itemid, an item with no matching b row does not appear in the list at all.
		strsql.append("("+fSupport.entityExtraView()+") b on a.ID = b.itemid");
		
		strsql.append(namedRoleJoinSQL.getSql());
		strsql.append(sumRoleJoinSQL.getSql());
		// Soft-deleted rows are removed before any caller condition is added. The condition keeps
		// rows whose delflag is 0, and every caller clause is appended after it with a leading
		// and.
		strsql.append(" WHERE a.delflag = 0 ");
		
		// filterHashtable must contain loadmenudata, or the cast followed by equals throws
		// NullPointerException. A value of 1 marks a child list opened from the side menu; in that
		// case relation and iid must also be present.
		if (((String)filterHashtable.get("loadmenudata")).equals("1")) {
			EntityRelation er = (EntityRelation)filterHashtable.get("relation");
			String strid = (String)filterHashtable.get("iid");
			// The child list is restricted to rows whose relation property column in b equals iid.
			// The id is trimmed and parsed as a long, so only digits reach the SQL, and text such
			// as 12a throws NumberFormatException.
			strsql.append(" and b.").append(er.getRPropName()).append("=").append(Long.parseLong(strid.trim()));
		}
		// Request conditions are appended first and outer conditions second. Both are ANDed inside
		// the inner query, in whatever order each Hashtable enumerates its keys.
		makeSearchCondition(condHshTable, strsql);
		makeSearchCondition(outCondHshTable, strsql);
		
		// Wrapping the query as wi lets callers append order by on output aliases such as owner or
		// objstat, which hold display names rather than ids. It also lets callers count the result
		// with one more wrapper.
		strsql = new StringBuffer("select * from ("+ strsql.toString()+") wi");
		
		return strsql;
	}
	
	/*
	 * 获取生成获取实体计数的SQL语句。
	 */
	private StringBuffer getWorkViewListDataSQL4Panel(int userID, int entityid, Hashtable condHshTable, String mode ) throws Exception {
		// Builds a count query for work panels. Only the columns that the count and the newWork
		// filter need are selected, with the same delflag filter, access joins and conditions as
		// the list query but without the extra-field view.
		StringBuffer strsql = new StringBuffer();
		
		strsql.append("SELECT a.ID, a.entityid, a.code,a.departmentid,a.creator as creatorid,");
		strsql.append("a.NAME, a.description, ");
		strsql.append("(select username from org_userinfo where userid = a.owner) as owner,");
		strsql.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		
		// The same two VC access fragments as the list query, so the panel count matches what the
		// user could see in the full list under the same conditions.
		VCEntityAccessChecker namedRoleChecker = new VCEntityAccessChecker(dbm,entityid,userID);
		VCAccessJoinSQL namedRoleJoinSQL = namedRoleChecker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.id");
		VCAccessJoinSQL sumRoleJoinSQL = namedRoleChecker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.departmentid");
		
		strsql.append("a.delflag");
		strsql.append(" FROM " + EntityUtils.getTableName(entityid) + " a ");
		strsql.append(namedRoleJoinSQL.getSql());
		strsql.append(sumRoleJoinSQL.getSql());
		strsql.append(" WHERE a.delflag = 0 ");
		
		// Only the one condition table is applied here; there is no menu relation filter or outer
		// condition table in panel counts.
		makeSearchCondition(condHshTable, strsql);
		
		// count(wi.id) over the filtered subquery returns a single integer, which
		// getWorkViewListData4Panel reads with executeQueryInt.
		strsql = new StringBuffer("select count(wi.id) from ("+ strsql.toString()+") wi");
		// In newWork mode, rows that have an entity_newwork_wands entry for this user and this
		// item are excluded, and so are rows the user created. The counterpart method's javadoc
		// calls this counting unread records not created by the user.
		if( "newWork".equals(mode) ){
			strsql.append(" where not exists (select 1 from entity_newwork_wands b where wi.entityid=b.objectid and wi.id=b.objectinstanceid and b.userid="+userID
					+") and wi.creatorid!="+userID);
		}
		
		return strsql;
	}
	
	/**
	 * Has an empty body, so the checkpoint calls in the list methods neither log nor measure
	 * anything; they cost only the string building at each call site.
	 */
	public void printTime(long of, String mess) {
	}

	/*
	 * 说明 : 获得该视图下的工作项列表所有信息
	 * 
	 * condHashtable---从请求里得到的过滤条件， outCondHashtable---外层检索过滤条件
	 * 
	 * filterHashtable---过滤条件（菜单数据、滞留时长）
	 * 
	 */
	public ArrayList getWorkViewListData(int userID, WorkitemView view, int pageno, int pagesize,
			String sortfield, String sortval, Hashtable fieldHashtable,
			Hashtable condHashtable, Hashtable outCondHashtable, HashMap filterHashtable,
			HashMap<String, Object> viewMap, String p4Panel ) throws Exception {

		// Start time handed to the printTime checkpoints below, which have no effect.
		long e = new Date().getTime();
		printTime(e, "方法开始");
		// Final page: one list of fields for each kept row, in the order the rows are kept after
		// filtering and sorting.
		ArrayList<List<WorkitemFormField>> resultlist = new ArrayList<List<WorkitemFormField>>();
		int entityid = view.getEntityid();
		// A non-empty treeViewID switches the method into tree-view mode. Within it, viewType 1
		// selects the entity's rstview column set and any other value renames fields to their tree
		// descriptions.
		String orgtreeview = viewMap.get("treeViewID")==null?"":viewMap.get("treeViewID").toString();
		String viewType = viewMap.get("viewType")==null?"":viewMap.get("viewType").toString();
		
		TreeViewRunDAO trDao = null;
		List vfields = null;
		// Outside a tree view the columns come from the view itself. Inside one, TreeViewRunDAO
		// supplies the tree's fields for this entity, and trDao is non-null only in this case,
		// which the addTreeViewField call further down relies on.
		if("".equals(orgtreeview)){
			vfields = view.getFieldList();
		}else{
		    trDao = new TreeViewRunDAO(dbm);
			vfields = trDao.getEntityViewField(orgtreeview,String.valueOf(entityid));
		}
		// Type-1 tree views replace the tree field list with the rstview view's fields from
		// WorkitemConfiguration; trDao is still created above and used to add tree fields to each
		// row.
		if(!"".equals(orgtreeview)&&"1".equals(viewType)){
			vfields = new WorkitemConfiguration().getWorkitem(entityid).getView("rstview").getFieldList();
		}
		// The SQL builder returns the wrapped, unsorted query; sql keeps that text so the count
		// query below can run without an order by.
		StringBuffer strsql = getWorkViewListDataSQL(userID,view,pageno,pagesize,sortfield,sortval,fieldHashtable,condHashtable,outCondHashtable,filterHashtable,viewMap);
		String sql = strsql.toString();
		
		// Set when sorting by a stay column. Stay durations are computed in Java per row, so SQL
		// cannot order by them, and all rows must be fetched and sorted in memory.
		boolean bTableSort = false;

		// 总滞留时长查询，当前状态滞留时长查询,内存Fetch
		boolean bMemoryFetch = false;

		// Condition strings for total and current stay, parsed by judgeStayCondition; a null
		// string accepts every row.
		String tstay = "", curstay = "";
		// 按总驻留时长、当前滞留时长查询
		HashMap stay = (HashMap) filterHashtable.get("timeStay");
		// timeStay is optional. If either of its strings is present, every row must be fetched so
		// rows can be filtered in Java before paging, and bMemoryFetch records that.
		if (stay != null) {
			tstay = (String) stay.get("tstay");
			curstay = (String) stay.get("curstay");
			if (tstay != null || curstay != null)
				bMemoryFetch = true;
		}

		// The sort name is looked up among the defined fields, and only a name found there is put
		// into the order by. Any other name falls back to id. sortfield must not be null, because
		// the equals calls below would throw.
		WorkitemField wfield = (WorkitemField) fieldHashtable.get(sortfield);
		// Outside tree views: an empty sort gives id, a stay sort gives in-memory sorting, and a
		// defined field gives that field with desc when sortval is desc in any case. Any other
		// sortval, including null, gives asc.
		if("".equals(orgtreeview)){
			if (sortfield.equals(""))
				strsql.append(" order by id");
			else if (sortfield.equals("tstay") || sortfield.equals("curstay")) {
				bTableSort = true;
			} else if (wfield != null)
				strsql.append(" order by ").append(sortfield).append(
						" ").append("desc".equalsIgnoreCase(sortval) ? "desc" : "asc");
			else
				strsql.append(" order by id");
		}else{
			// Tree views ignore the requested sort and always order by NAME.
			strsql.append(" order by NAME");
		}

		try {
			// sql1 is the sorted text used for fetching; sql, taken earlier, stays unsorted for
			// the count query.
			String sql1 = strsql.toString();
			log.info("工作项列表[sql]："+strsql.toString());

			// For in-memory sorting or filtering, executeQueryVector3 reads the whole result.
			// Otherwise executeQueryVector4 reads only page pageno of size pagesize, and the total
			// is counted separately further down.
			Vector resSet = null;

			printTime(e, "开始查询");
			// 需内存排序或过滤时读取整集，否则只读取当前页
			if (bTableSort || bMemoryFetch)
				resSet = dbm.executeQueryVector3(sql1);
			else
				resSet = dbm.executeQueryVector4(sql1, pageno, pagesize);

			// Panel callers get the raw row Hashtables and nothing else. The page totals are not
			// updated on this path, so getPageTotal still describes an earlier call.
			if("workPanelEntityCount".equals(p4Panel)){
				return new ArrayList<List<WorkitemFormField>>(resSet);
			}
				
			printTime(e, "查询完毕，开始解析全集");

			// One map per kept row, keyed by field name. Keying by name lets owner, id and the
			// stay fields take precedence over view fields of the same name.
			List<Map<String,WorkitemFormField>> tmpAllResult = new ArrayList<Map<String,WorkitemFormField>>();
			
			Enumeration enumeration = resSet.elements();
			while (enumeration.hasMoreElements()) {
				Map<String,WorkitemFormField> fieldmap = new HashMap();
				WorkitemFormField formfield = new WorkitemFormField();
				Hashtable s = (Hashtable) enumeration.nextElement();

				// The ID column must hold an integer that fits in an int; otherwise parseInt
				// throws and the whole call fails.
				int itemid = Integer.parseInt(s.get("ID").toString());
				// Stay durations are read for every row, one extra query per row, because they are
				// needed for filtering, for the stay columns and for in-memory sorting.
				HashMap stayHashMap = getTstayAndCurStay(entityid, itemid);
				long tstay_long = ((Long) stayHashMap.get("tstay")).longValue();
				long curstay_long = ((Long) stayHashMap.get("curstay"))
						.longValue();
				// Outside tree views the stay fields hold raw millisecond counts as text, for
				// example 7200000 for two hours. The in-memory comparator parses these back with
				// Long.parseLong.
				if("".equals(orgtreeview)){
					WorkitemFormField tstayField = new WorkitemFormField();
					tstayField.setDisplayName("总滞留时长");
					tstayField.setName("tstay");
					tstayField.setWidth("80");
					tstayField.setValue(changeWithUnit(tstay_long, false));
					fieldmap.put("tstay", tstayField);
	
					WorkitemFormField curstayField = new WorkitemFormField();
					curstayField.setDisplayName("当前状态滞留时长");
					curstayField.setName("curstay");
					curstayField.setWidth("80");
					curstayField.setValue(changeWithUnit(curstay_long, false));
					fieldmap.put("curstay", curstayField);
				}
				// 过滤满足时间条件
				if (bMemoryFetch) {
					// Rows that fail either stay condition are skipped here, before any field
					// conversion. They count toward neither the page nor rowTotal on the in-memory
					// path.
					boolean bIncluded, cIncluded;
					bIncluded = judgeStayCondition(tstay, tstay_long);
					cIncluded = judgeStayCondition(curstay, curstay_long);
					if (!bIncluded || !cIncluded)
						continue;
				}
				// owner and id are put into the map first. A view field with either name then hits
				// the containsKey check below and keeps these values, so owner always shows the
				// resolved user name.
				WorkitemFormField owner = new WorkitemFormField();
				owner.setDisplayName("所有者");
				owner.setName("owner");
				owner.setValue(s.get("OWNER").toString());
				owner.setWidth("80");
				fieldmap.put("owner", owner);
				
				WorkitemFormField id = new WorkitemFormField();
				id.setDisplayName("记录ID");
				id.setName("id");
				id.setValue(s.get("ID").toString());
				id.setWidth("80");
				fieldmap.put("id", id);

				String vtemp=null;

				// 列表显示 字段处理
				for (int i = 0; i < vfields.size(); i++) {
					// Each view column is converted using its definition in fieldHashtable. Every
					// view field must have an entry there; a missing one leaves temp null, and the
					// getType call throws.
					WorkitemFormField field = (WorkitemFormField)vfields.get(i);
					String fieldName = field.getName();
					if(fieldmap.containsKey(fieldName))
						continue;
					WorkitemField temp = (WorkitemField) fieldHashtable.get(fieldName);
					WorkitemFieldType type = temp.getType();
					// Row Hashtables use upper-case column keys, so the field name is upper-cased
					// for the lookup. A column missing from the query returns null.
					vtemp = (String) s.get(fieldName.toUpperCase());
					
					// Outside tree views a missing column becomes an empty string so later string
					// calls work; inside tree views vtemp stays as returned.
					if(("".equals(orgtreeview)&&vtemp==null))
						vtemp = "";
					
					formfield = new WorkitemFormField();
					formfield.setDisplayName(field.getDisplayName());
					formfield.setName(fieldName);
					formfield.setWidth(field.getWidth());

					// Datatype 8 and the built-in date names are reformatted with
					// convertStringToString2. An empty date leaves the value unset rather than
					// setting an empty string.
					if ((type.getDatatype() == 8)
							|| sysDateInputName.contains(fieldName)) {
						if(!vtemp.equals("")){
							String res = DateUtil.convertStringToString2(vtemp);
							formfield.setValue(res);
						}
					} else{
						formfield.setValue(vtemp);
						//对于树视图中的总滞留期，当前滞留期进行关联显示处理
						if(!("".equals(orgtreeview))){
							// In tree views the stay columns show day-and-hour text from this
							// row's durations, for example 1天3小时, instead of any column value.
							if("tstay".equals(field.getName())){
							  formfield.setValue(changeWithUnit(tstay_long,true));
							}else if("curstay".equals(field.getName())){
							  formfield.setValue(changeWithUnit(curstay_long,true));
							}
						}
					}
					// 如果是关联对象字段，则取出对象名称
					if(temp.getSystype()==0){
						// Fields with systype 0 are passed, together with the whole row and the
						// upper-case key, to EntityUtils.setEntityListFieldValue, which may
						// replace the value set above.
						printTime(e, "获取关联对象名称[" + itemid + "]["+fieldName+"]" );
						EntityUtils.setEntityListFieldValue(type,formfield,dbm,s,fieldName.toUpperCase(),entityid,formfield) ;
						printTime(e, "关联对象名称获取完毕" );
					}
					// In tree views other than type 1 the field's name is changed to its tree
					// description, but the map key stays the original name, so duplicate checks
					// still use the original.
					if((!"".equals(orgtreeview))&& !"1".equals(viewType)){
					    formfield.setName(field.getDescription());
					}
						
					// Stored under the original field name; if the view lists a name twice, only
					// the first occurrence reaches the map.
					fieldmap.put(fieldName, formfield);
				}
				
				// Tree views add their own extra fields to the row map, keyed by the item id,
				// using the view settings in viewMap.
				if(!"".equals(orgtreeview))
				  trDao.addTreeViewField(s.get("ID").toString(),fieldmap,entityid,viewMap);

				// 列表信息
				tmpAllResult.add(fieldmap);
			}

			printTime(e, "获得全集， 开始排序" );
			// 排序
			if (bTableSort) {
				// Sorts the kept rows by the stay field's millisecond value; desc swaps the larger
				// and smaller results. The anonymous class reads the parameters sortfield and
				// sortval, which therefore must stay unassigned in this method for it to compile.
				Collections.sort(tmpAllResult, new Comparator<Map<String,WorkitemFormField>>() {
					private String sortField = sortfield;
					private int larger = 1;
					private int smaller = -1;
					{
						if( "desc".equalsIgnoreCase(sortval))
						{ larger = -1;smaller = 1;}
					}

					private WorkitemFormField field1, field2;
					private long time1,time2;
					// A missing field, or a value that does not parse as a long, is treated as
					// equal after its stack trace is printed, so such rows keep their relative
					// order.
					public int compare(Map<String,WorkitemFormField> map1,Map<String,WorkitemFormField> map2) {
						field1 = map1.get(sortField);
						field2 = map2.get(sortField);
						try {
							time1 = Long.parseLong(field1.getValue());
							time2 = Long.parseLong(field2.getValue());
							if (time1>time2) {
								return larger;
							} else if (time1 < time2){
								return smaller;
							} else {
								return 0;
							}
						} catch (Exception ee) {
							ee.printStackTrace();
							return 0;
						}
					}
				});
			}
			printTime(e, "排序完毕，开始获取总记录数和截取子集" );

			// In-memory paging cuts the page from the filtered, sorted list. For example, pageno 3
			// with pagesize 20 gives indices 40 to 60, clamped to the list size; a page starting
			// past the end leaves the empty list.
			int rowTotal = 0,fromIndex=0,toIndex=0;
			List<Map<String,WorkitemFormField>> subResult=new LinkedList();
			if (bTableSort || bMemoryFetch) {
				rowTotal = tmpAllResult.size();
				// 提取分页之内的子Map集合
				fromIndex = (pagesize * (pageno - 1));
				toIndex = fromIndex + pagesize;
				if (tmpAllResult.size() > fromIndex) {
					toIndex = tmpAllResult.size()<toIndex?tmpAllResult.size():toIndex;
					// subList is a view of tmpAllResult; each map in it is copied into a new
					// ArrayList below, so the view is not kept beyond this method.
					subResult = tmpAllResult.subList(
							fromIndex, toIndex);
				}
			} else {
				// On the database-paged path the total comes from a count over the unsorted query,
				// so it reflects every matching row, not just the page that was fetched.
				rowTotal = dbm
						.executeQueryInt("select count(*) as rowTotal from ("
								+ sql + ")");
				subResult = tmpAllResult;
			}

			// 分页信息
			for (Map<String,WorkitemFormField> fieldmap : subResult) {
				// Each row becomes a list of its map's values, so the column order follows HashMap
				// iteration, not the order of the view's fields.
				List<WorkitemFormField> sublist = new ArrayList<WorkitemFormField>(fieldmap.values());
				resultlist.add(sublist);
			}

			// The page totals are stored only when the whole method succeeds, after the rows have
			// been built.
			setPageTotal(rowTotal, pagesize);
			printTime(e, "方法返回" );
			return resultlist;
		} catch (SQLException eee) {
			// Both catch blocks print the trace, log the message at fatal level and rethrow the
			// same exception object, so callers see the original type.
			eee.printStackTrace();
			log.fatal(eee.getMessage());
			throw eee;
		} catch (Exception ee) {
			ee.printStackTrace();
			log.fatal(ee.getMessage());
			throw ee;
		}
	}
	
	/*
	 * 
	 * 获得面板显示的实体的计数
	 * 
	 */
	public int getWorkViewListData4Panel( int userID, int entityid,
			Hashtable condHshTable, String mode ) throws Exception {
		// Runs the count from getWorkViewListDataSQL4Panel and returns it directly; the local
		// rowTotal and the page fields are left untouched.
		int rowTotal =0;
		try {
			StringBuffer strsql = getWorkViewListDataSQL4Panel(userID,entityid,condHshTable,mode);
			return dbm.executeQueryInt(strsql.toString());
		} catch (SQLException eee) {
			// Failures are logged at fatal level and rethrown unchanged; no stack trace is printed
			// here, unlike the list methods.
			log.fatal(eee.getMessage());
			throw eee;
		} catch (Exception ee) {
			log.fatal(ee.getMessage());
			throw ee;
		}
		
	}

	/**
     * 根据项输工作项图式ID和其视图ID获取工作项列表数据(page)
     * @param userId
     * @param view 工作项视图
     * @param fieldMap 工作项表单或列表中所有字段
     * @param htSearchCondition 搜索条件
     * @param params 查询参数 	1、loadmenudata 为1时从左侧目录中传过来的参数
     * 						2、relation 工作图族关系
     * 						3、iid 子记录id
     * @return
     */
    public ArrayList getWorkViewListData111(int userId,WorkitemView view,int currentPage,int itemcountperpage,String sort,String dir,Hashtable fieldMap, Hashtable htSearchCondition,Hashtable htAdvanceSearchCondition,HashMap loadParams) throws Exception {
    	// Unlike getWorkViewListData, this variant joins the raw _field table, pages in SQL, and
    	// leaves stay filtering and stay ordering to setTstayAndCurStay.
    	long timeOld = new Date().getTime();
    	this.printTime(timeOld, "方法开始");
    	
		//系统中所有工作项的基础信息列表
		ArrayList resultList= new ArrayList();
		
		// Stay values of the rows already placed, kept in the same order as resultList;
		// sortListByStay uses it to find each new row's position.
		ArrayList stayList = new ArrayList();
		
		//工作项图式ID
		int entityID = view.getEntityid();
		//视图定义的所有字段
		List fieldList = view.getFieldList();
		
        //最终的SQL语句
    	StringBuffer sbAllDataSQL = new StringBuffer();
		
		// Local copy of the built-in date names with the same eleven entries as sysDateInputName;
		// field names found here are reformatted as dates.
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
		
		//声明工作项属性SQL
		StringBuffer sbAttrSQL = new StringBuffer();
		//拼SQL
			sbAttrSQL.append("SELECT a.ID, a.entityid, a.code,");
	        // The column list matches getWorkViewListDataSQL but without getString, so the parent
	        // and work-day columns are not selected by this variant.
	        sbAttrSQL.append("a.NAME, a.description, ");
	        sbAttrSQL.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
	        sbAttrSQL.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.owner) as owner,");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
	        sbAttrSQL.append("a.assigndate, ");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.creator) as creator,");
	        sbAttrSQL.append("a.createdate,");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
	        sbAttrSQL.append("a.modifydate, ");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.opener) as opener,");
	        sbAttrSQL.append("a.opendate, ");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.closer) as closer,");
	        sbAttrSQL.append("a.closedate,");
	        sbAttrSQL.append("decode(a.pri,0,'高',1,'中','低') as pri,");
	        sbAttrSQL.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
	        sbAttrSQL.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
	        sbAttrSQL.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
	        sbAttrSQL.append("a.reqstartdate, a.reqfinishdate,");
	        sbAttrSQL.append("a.reqworktime, a.planstartdate,");
	        sbAttrSQL.append("a.planfinishdate, a.planworktime,");
	        sbAttrSQL.append("a.completepercent, a.actualstartdate,");
	        sbAttrSQL.append("a.actualfinishdate, a.actualworktime,");
//	        这里的entityID应该和workitem的图序做比较
	        if(String.valueOf(entityID).equals(WorkitemConfiguration.OBJTYPE_RISK)){
	        	sbAttrSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
	        	sbAttrSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
	        	sbAttrSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
	        	sbAttrSQL.append("a.influence,");
	        }
	        //带上VC角色限定的SQL
	    	VCEntityAccessChecker VCEAC = new VCEntityAccessChecker(dbm, entityID, userId);
	        // Access fragments keyed on the item id and the department, appended after the join
	        // and before WHERE so they restrict the rows that come back.
	        VCAccessJoinSQL elementNamedRoleCheckSQL = VCEAC.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityID),
					 															  "a.id");
	        VCAccessJoinSQL elementNsumRoleCheckSQL = VCEAC.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityID),
																				   "a.departmentid");
	        sbAttrSQL.append("a.delflag,b.*");
	        // Here b is the entity's _field table itself rather than the entityExtraView subquery
	        // used by the other list builders.
	        sbAttrSQL.append(" FROM " + EntityUtils.getTableName(entityID) +" a join " +
					         EntityUtils.getTableName(entityID) + "_field b on a.ID = b.itemid");
	        sbAttrSQL.append(elementNamedRoleCheckSQL.getSql());
	        sbAttrSQL.append(elementNsumRoleCheckSQL.getSql());
	        sbAttrSQL.append(" WHERE a.delflag = 0 ");
        
			//子记录请求时，按关联属性过滤
			if(((String)loadParams.get("loadmenudata")).equals("1")){
				EntityRelation relation= (EntityRelation)loadParams.get("relation");
				String iid=(String)loadParams.get("iid");
				// loadParams must contain loadmenudata. For child lists, iid is written as a
				// quoted literal with embedded quotes doubled, for example ab'c becomes 'ab''c',
				// rather than being parsed as a number.
				sbAttrSQL.append(" and b.").append(relation.getRPropName()).append("=").append(quoteLiteral(iid));
			}
			
			//如果有常规查询条件，进行常规查询条件转换
			makeSearchCondition(htSearchCondition, sbAttrSQL);
			//如果有高级查询条件，进行高级查询条件转换
			makeSearchCondition(htAdvanceSearchCondition, sbAttrSQL);
		
		//拼排序SQL
		sbAllDataSQL.append("select *");
		// Wrapped as wi so that order by can use output aliases; the conditions stay inside the
		// inner query.
		sbAllDataSQL.append(" from (" + sbAttrSQL.toString() + ") wi");
		
		// Copy taken before order by is appended; the count query below uses this copy because
		// counting needs no ordering.
		StringBuffer sbAllTempDataSQL = new StringBuffer();
		sbAllTempDataSQL.append(sbAllDataSQL);
	
			//如果有排序参数，并且排序参数不等于“总滞留时长”和“当前滞留时长”
			if(!sort.equals("")&&!sort.equals("tstay")&&!sort.equals("curstay")&&isColumnName(sort)){
				// A sort name is used only if it passes isColumnName, with the direction
				// normalised by sortDirection. Stay sorts add no order by, and any other empty or
				// rejected name falls back to id.
				sbAllDataSQL.append(" order by "+ sort + " " +sortDirection(dir));
			}else{
				//排序参数为空时按id排序，是“总滞留时长”或者“当前滞留时长”时不在SQL中排序
				if(!sort.equals("tstay")&&!sort.equals("curstay")){
					sbAllDataSQL.append(" order by id");
				}
			}
			
		Hashtable hShowData = null;
		
        try {
        	log.info("工作项列表[sql]："+sbAllDataSQL.toString());
        	// Only the requested page is read, so stay-based sorting through setTstayAndCurStay
        	// arranges rows only within this page.
        	Vector vecShowData = dbm.executeQueryVector4(sbAllDataSQL.toString(),currentPage,itemcountperpage);
            int workitemid = 0;
        	for (Enumeration em = vecShowData.elements(); em.hasMoreElements();) {
				hShowData = (Hashtable) em.nextElement();
				// The outer loop walks the row's column keys and the inner loop walks the view
				// fields, so fields enter ItemList in the Hashtable's key order, not in view
				// order.
				Enumeration enumKeys = hShowData.keys();
				// The ID column must hold an int; the id is used for the stay query and passed to
				// setTstayAndCurStay.
				workitemid = Integer.parseInt(hShowData.get("ID").toString());
				List ItemList = new ArrayList();
				while (enumKeys.hasMoreElements()) {
					String key = enumKeys.nextElement().toString(); 
					for (int i = 0; i < fieldList.size(); i++) {
						WorkitemFormField wff = (WorkitemFormField) fieldList.get(i);
						//跳过附件和ID字段
						if((!wff.getName().equals("accessories".toUpperCase()))&&(!wff.getName().equals("id".toUpperCase()))){
							if (key.equals(wff.getName().toUpperCase())) {
								WorkitemFormField wffie = new WorkitemFormField();
								wffie.setDisplayName(wff.getDisplayName());
								wffie.setName(wff.getName());
								// Every matching view field needs an entry in fieldMap; its type
								// decides date formatting and whether related-object lookup runs.
								WorkitemField wfie = (WorkitemField) fieldMap.get(wff.getName());
								WorkitemFieldType wfty = wfie.getType();
								//判断字段类型，如果是时间类型，则需要转换。
								if(wfty.getDatatype() == 8||dateFieldList.contains(wff.getName())){
									// A date column with an empty value leaves the field's value
									// unset instead of storing an empty string.
									if(!hShowData.get(key).toString().equals("")){
										wffie.setValue(DateUtil.convertStringToString2(hShowData.get(key).toString()));
									}
								}else{
									wffie.setValue(hShowData.get(key).toString());
								}
								wffie.setWidth(wff.getWidth());
								//对象列表工作值
								if(wfie.getSystype()==0){
									EntityUtils.setEntityListFieldValue(wfty,wffie,dbm,hShowData,key,entityID,wffie);
								}
								ItemList.add(wffie);
							} else if(key.equals("OWNER")){
								//针对所有者字段进行处理
								WorkitemFormField wffie = new WorkitemFormField();
								wffie.setDisplayName("所有者");
								wffie.setName("owner");
								wffie.setValue(hShowData.get(key).toString());
								wffie.setWidth("80");
								ItemList.add(wffie);
							}
						}
					}
					//添加主键ID字段
					if(key.equals("ID")){
						// The record id field is added whenever the ID key is reached, independent
						// of whether the view lists an id column.
						WorkitemFormField wffid = new WorkitemFormField();
						wffid.setDisplayName("记录ID");
						wffid.setName("id");
						wffid.setValue(hShowData.get(key).toString());
						wffid.setWidth("80");
						ItemList.add(wffid);		    		
					}
				}
				//设置总滞留时长字段
				WorkitemFormField wffte = new WorkitemFormField();
				// Placeholder with no value; setStays finds it by the name tstay and writes the
				// duration into it.
				wffte.setDisplayName("总滞留时长");
				wffte.setName("tstay");
				wffte.setWidth("80");
				//设置当前状态滞留时长字段
				WorkitemFormField wffce = new WorkitemFormField();
				// Placeholder for the current-state duration, filled by name in the same way.
				wffce.setDisplayName("当前状态滞留时长");
				wffce.setName("curstay");
				wffce.setWidth("80");
				
				ItemList.add(wffte);
				ItemList.add(wffce);
			    //工作项的总滞留时间赋值
				setTstayAndCurStay(entityID, workitemid, ItemList, loadParams,false,resultList,stayList, sort,dir);
			}
			// Counts over the unsorted copy. The total comes from SQL, so rows that
			// setTstayAndCurStay drops for failing a stay filter are still included in rowTotal.
			StringBuffer sbCountSQL = new StringBuffer();
			sbCountSQL.append("select count(*) as rowTotal from (");
			sbCountSQL.append(sbAllTempDataSQL.toString());
			sbCountSQL.append(")");
			// itemcountperpage is the page size here, so the page count matches the size used for
			// executeQueryVector4.
			setPageTotal(dbm.executeQueryInt(sbCountSQL.toString()),itemcountperpage);
			this.printTime(timeOld, "方法返回");
		} catch (SQLException e) {
        	e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        } catch (Exception e){
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
		return resultList;
	}

	/**
     * 获取关联工作项列表数据(page)，可按树图视图的字段显示
     * @param userId
     * @param view 工作项视图
     * @param fieldMap 工作项表单或列表中所有字段
     * @param strWhereSQL 追加到工作项查询where子句的条件
     * @param strOuterSQL 追加到外层查询的条件
     * @param loadParams 滞留时长计算参数
     * @param treeParams 树图参数 	1、treeViewID 树图id
     * 						2、viewType 视图类型
     * @return
     */
    public ArrayList getWorkViewListDataForRel(int userId,WorkitemView view,int currentPage,int itemcountperpage,String sort,String dir,Hashtable fieldMap,String strWhereSQL,String strOuterSQL,HashMap loadParams,HashMap<String, Object> treeParams) throws Exception {
		//系统中所有工作项的基础信息列表
		ArrayList resultList= new ArrayList();
		
		//工作项图式ID
		int entityID = view.getEntityid();
		
		// Stay values parallel to resultList, used by setTstayAndCurStay when rows are inserted in
		// stay order.
		ArrayList stayList = new ArrayList();
		
		//树图中滞留时长字段的显示名称
		String tstayName = "tstay";
		// Default names for the two stay fields. In tree views other than type 1 they are replaced
		// by the tree fields' descriptions, so the appended stay values line up with the tree's
		// columns.
		String curstayName = "curstay";
		
		// A non-empty treeViewID switches to tree mode; viewType 1 selects rstview columns and
		// day-and-hour stay text.
		String treeViewID = treeParams.get("treeViewID") == null ? "" : treeParams.get("treeViewID").toString();
		String viewType = treeParams.get("viewType") == null ? "" : treeParams.get("viewType").toString();
		
		TreeViewRunDAO treeViewDAO = null;
		//视图定义的所有字段
		List fieldList;
		if("".equals(treeViewID)){
			fieldList = view.getFieldList();
		}else{
			treeViewDAO = new TreeViewRunDAO(dbm);
			// treeViewDAO is non-null only in tree mode, which the addTreeViewField call further
			// down depends on.
			fieldList = treeViewDAO.getEntityViewField(treeViewID, String.valueOf(entityID));
		}
		if(!"".equals(treeViewID) && "1".equals(viewType)){
			// Type-1 tree views use the rstview fields and clear the sort, which also keeps
			// sortListByStay from reordering their rows.
			fieldList = new WorkitemConfiguration().getWorkitem(entityID).getView("rstview").getFieldList();
			sort = "";
		}
		
        //最终的SQL语句
    	StringBuffer sbAllDataSQL = new StringBuffer();
		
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
		
		//声明工作项属性SQL
		StringBuffer sbAttrSQL = new StringBuffer();
		//拼SQL
			sbAttrSQL.append("SELECT a.ID, a.entityid, a.code,");
	        sbAttrSQL.append("a.NAME, a.description, ");
	        sbAttrSQL.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
	        sbAttrSQL.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.owner) as owner,");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
	        sbAttrSQL.append("a.assigndate, ");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.creator) as creator,");
	        sbAttrSQL.append("a.createdate,");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
	        sbAttrSQL.append("a.modifydate, ");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.opener) as opener,");
	        sbAttrSQL.append("a.opendate, ");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.closer) as closer,");
	        sbAttrSQL.append("a.closedate,");
	        sbAttrSQL.append("decode(a.pri,0,'高',1,'中','低') as pri,");
	        sbAttrSQL.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
	        sbAttrSQL.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
	        sbAttrSQL.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
	        sbAttrSQL.append("a.reqstartdate, a.reqfinishdate,");
	        sbAttrSQL.append("a.reqworktime, a.planstartdate,");
	        sbAttrSQL.append("a.planfinishdate, a.planworktime,");
	        sbAttrSQL.append("a.completepercent, a.actualstartdate,");
	        sbAttrSQL.append("a.actualfinishdate, a.actualworktime,");
	        // Unlike getWorkViewListData111, this variant appends getString(true), so parent and
	        // work-day columns are available to the view fields.
	        sbAttrSQL.append(getString(true));
//	        这里的entityID应该和workitem的图序做比较
	        if(String.valueOf(entityID).equals(WorkitemConfiguration.OBJTYPE_RISK)){
	        	sbAttrSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
	        	sbAttrSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
	        	sbAttrSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
	        	sbAttrSQL.append("a.influence,");
	        }
	        //带上VC角色限定的SQL
	    	VCEntityAccessChecker VCEAC = new VCEntityAccessChecker(dbm, entityID, userId);
	        VCAccessJoinSQL elementNamedRoleCheckSQL = VCEAC.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityID),
					 															  "a.id");
	        VCAccessJoinSQL elementNsumRoleCheckSQL = VCEAC.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityID),
																				   "a.departmentid");
	        sbAttrSQL.append("a.delflag,b.*");
	        sbAttrSQL.append(" FROM " + EntityUtils.getTableName(entityID) +" a join ");
	        //工作项扩展字段视图
	        EntityFileSupporter supporter = new EntityFileSupporter(entityID);
	        // The extra-field source is the entityExtraView subquery, as in
	        // getWorkViewListDataSQL, inner-joined on itemid.
	        sbAttrSQL.append("(" + supporter.entityExtraView() + ") b on a.ID = b.itemid ");
	        sbAttrSQL.append(elementNamedRoleCheckSQL.getSql());
	        sbAttrSQL.append(elementNsumRoleCheckSQL.getSql());
	        sbAttrSQL.append(" WHERE a.delflag = 0 ");
	        // strWhereSQL is appended verbatim after the delflag filter, so it must start with its
	        // own connective, such as " and ".
	        sbAttrSQL.append(strWhereSQL);
		
		//拼排序SQL
		sbAllDataSQL.append("select *");
		sbAllDataSQL.append(" from (" + sbAttrSQL.toString() + ") wi");
		// strOuterSQL is appended directly after the wi alias, so it must start with a space and
		// its own where clause if it filters.
		sbAllDataSQL.append(strOuterSQL);
		
		// Copy taken before ordering; the count query runs on it.
		StringBuffer sbAllTempDataSQL = new StringBuffer();
		sbAllTempDataSQL.append(sbAllDataSQL);
	
			if("".equals(treeViewID)){
				// Outside tree views, a sort name that passes isColumnName is used with a
				// normalised direction; otherwise rows are ordered by id.
				if(!sort.equals("") && isColumnName(sort)){
					sbAllDataSQL.append(" order by "+ sort + " " +sortDirection(dir));
				}else{
					sbAllDataSQL.append(" order by id");
				}
			}else{
				//树图按名称排序
				sbAllDataSQL.append(" order by NAME");
			}
			
		Hashtable hShowData = null;
		
        try {
        	log.info("工作项列表[sql]："+sbAllDataSQL.toString());
        	// Page reading uses currentPage and itemcountperpage, the same size later given to
        	// setPageTotal.
        	Vector vecShowData = dbm.executeQueryVector4(sbAllDataSQL.toString(),currentPage,itemcountperpage);
            int workitemid = 0;
        	for (Enumeration em = vecShowData.elements(); em.hasMoreElements();) {
				hShowData = (Hashtable) em.nextElement();
				Enumeration enumKeys = hShowData.keys();
				workitemid = Integer.parseInt(hShowData.get("ID").toString());
				List ItemList = new ArrayList();
				while (enumKeys.hasMoreElements()) {
					String key = enumKeys.nextElement().toString(); 
					for (int i = 0; i < fieldList.size(); i++) {
						WorkitemFormField wff = (WorkitemFormField) fieldList.get(i);
						//跳过ID字段
						if(!wff.getName().equals("id".toUpperCase())){
							// Matching uses the upper-cased field name against the upper-case row
							// keys returned by DBManager.
							if (key.equals(wff.getName().toUpperCase())) {
								WorkitemFormField wffie = new WorkitemFormField();
								wffie.setDisplayName(wff.getDisplayName());
								wffie.setName(wff.getName());
								WorkitemField wfie = (WorkitemField) fieldMap.get(wff.getName());
								WorkitemFieldType wfty = wfie.getType();
								//判断字段类型，如果是时间类型，则需要转换。
								if(wfty.getDatatype() == 8||dateFieldList.contains(wff.getName())){
									if(!hShowData.get(key).toString().equals("")){
										wffie.setValue(DateUtil.convertStringToString2(hShowData.get(key).toString()));
									}
								}else{
									wffie.setValue(hShowData.get(key).toString());
								}
								wffie.setWidth(wff.getWidth());
								//对象列表工作值
								if(wfie.getSystype()==0){
									EntityUtils.setEntityListFieldValue(wfty,wffie,dbm,hShowData,key,entityID,wffie);
								}
								//树图中字段名称取树图字段的描述
								if(!"".equals(treeViewID) && !"1".equals(viewType)){
									// In tree views other than type 1 the output field takes the
									// tree description as its name.
									wffie.setName(wff.getDescription());
								}
								ItemList.add(wffie);
							} else {
								if(key.equals("OWNER")){
									//针对所有者字段进行处理
									WorkitemFormField wffie = new WorkitemFormField();
									wffie.setDisplayName("所有者");
									wffie.setName("owner");
									wffie.setValue(hShowData.get(key).toString());
									wffie.setWidth("80");
									ItemList.add(wffie);
								}
								//记录树图中滞留时长字段的名称
								if(!"".equals(treeViewID) && !"1".equals(viewType)){
									// Records the tree's display names for the stay columns
									// whenever a tree field named tstay or curstay is met, for use
									// by the fallback branch below.
									if("tstay".equals(wff.getName())){
										tstayName = wff.getDescription();
									}else if("curstay".equals(wff.getName())){
										curstayName = wff.getDescription();
									}
								}
							}
						}
					}
					//添加主键ID字段
					if(key.equals("ID")){
						WorkitemFormField wffid = new WorkitemFormField();
						wffid.setDisplayName("记录ID");
						wffid.setName("id");
						wffid.setValue(hShowData.get(key).toString());
						wffid.setWidth("80");
						ItemList.add(wffid);		    		
					}
				}
				//设置总滞留时长字段
				WorkitemFormField wffte = new WorkitemFormField();
				wffte.setDisplayName("总滞留时长");
				wffte.setName("tstay");
				wffte.setWidth("80");
				//设置当前状态滞留时长字段
				WorkitemFormField wffce = new WorkitemFormField();
				wffce.setDisplayName("当前状态滞留时长");
				wffce.setName("curstay");
				wffce.setWidth("80");
				
				ItemList.add(wffte);
				ItemList.add(wffce);
				
				// Tree fields are added before stay handling, so they are part of the row on every
				// path that adds it.
				if(!"".equals(treeViewID)){
					treeViewDAO.addTreeViewField(hShowData.get("ID").toString(), ItemList, entityID, treeParams);
				}
			    //工作项的总滞留时间赋值
				if("".equals(treeViewID) && !"1".equals(viewType)){
					// Plain lists with viewType other than 1 go through setTstayAndCurStay with
					// raw milliseconds, which may filter the row out or insert it in stay order.
					setTstayAndCurStay(entityID, workitemid, ItemList, loadParams,false,resultList,stayList, sort,dir);
					continue;
				}
				if(!"".equals(treeViewID) && "1".equals(viewType)){
					// Type-1 tree views use the same routine with day-and-hour text.
					setTstayAndCurStay(entityID, workitemid, ItemList, loadParams,true,resultList,stayList, sort,dir);
					continue;
				}
				// Any other combination appends two extra stay fields under the recorded names
				// with day-and-hour text and adds the row unconditionally; loadParams stay filters
				// are not applied here.
				HashMap stay = getTstayAndCurStay(entityID, workitemid);
				// Casting to Long is valid because getTstayAndCurStay stores boxed Long values
				// under both keys.
				long tstay = (Long) stay.get("tstay");
				long curstay = (Long) stay.get("curstay");
				WorkitemFormField wfftstay = new WorkitemFormField();
				wfftstay.setName(tstayName);
				wfftstay.setValue(changeWithUnit(tstay, true));
				wfftstay.setWidth("80");
				ItemList.add(wfftstay);
				WorkitemFormField wffcurstay = new WorkitemFormField();
				wffcurstay.setName(curstayName);
				wffcurstay.setValue(changeWithUnit(curstay, true));
				wffcurstay.setWidth("80");
				ItemList.add(wffcurstay);
				resultList.add(ItemList);
			}
			StringBuffer sbCountSQL = new StringBuffer();
			sbCountSQL.append("select count(*) as rowTotal from (");
			sbCountSQL.append(sbAllTempDataSQL.toString());
			sbCountSQL.append(")");
			// Page totals use the SQL count over the unsorted query, taken after all rows are
			// processed.
			setPageTotal(dbm.executeQueryInt(sbCountSQL.toString()),itemcountperpage);
		} catch (SQLException e) {
        	e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        } catch (Exception e){
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
		return resultList;
	}

	/**
	 * Accepts identifiers that start with a letter or underscore followed by letters, digits, _,
	 * $, # or dots, for example wi.owner or b.field_1. Names with spaces, quotes, commas or
	 * parentheses are rejected, and callers then order by id.
	 */
	private static boolean isColumnName(String name) {
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_$#.]*");
	}

	/**
	 * Returns lower-case desc or asc for any casing and surrounding spaces, for example " DESC "
	 * gives desc. null and any other text give an empty string, which leaves the database's
	 * default ascending order.
	 */
	private static String sortDirection(String dir) {
		if (dir == null) {
			return "";
		}
		String d = dir.trim();
		if ("desc".equalsIgnoreCase(d)) {
			return "desc";
		}
		if ("asc".equalsIgnoreCase(d)) {
			return "asc";
		}
		return "";
	}

	/**
	 * Wraps the value in single quotes after doubling each embedded quote, for example ab'c
	 * becomes 'ab''c'. A null value becomes the quoted text 'null' through String.valueOf, not SQL
	 * NULL.
	 */
	private static String quoteLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Same rule as isColumnName without $ and #: a letter or underscore first, then letters,
	 * digits, _ or dots. The getWorkViewListData2 family, getWorkViewListData2ForRelation and
	 * getWorkItemFile use it for sort names.
	 */
	private static boolean isSortColumn(String sortField) {
		return sortField != null && sortField.matches("[A-Za-z_][A-Za-z0-9_.]*");
	}

	/**
	 * Returns the trimmed input with its original case when it is asc or desc in any case, for
	 * example " DESC " gives DESC. null or any other text gives an empty string.
	 */
	private static String sortDirectionAsGiven(String sortOrder) {
		if (sortOrder == null) {
			return "";
		}
		String order = sortOrder.trim();
		return ("asc".equalsIgnoreCase(order) || "desc".equalsIgnoreCase(order)) ? order : "";
	}

	/**
	 * Lists the role id, user id and user name of each _access row for one object; the name
	 * subquery ignores users whose delflag is set.
	 */
	public Vector getSimpobjRoleAccess(DBManager dbm, int entityId, int objectid)
			throws Exception {
		Vector vec = new Vector();
		String sql = "select s1.roleid,s1.userid,(select ou.username from org_userinfo ou  where ou.userid=s1.userid and ou.delflag=0)username from "
				+ EntityUtils.getTableName(entityId) + "_access s1 where id = " + objectid;
		try {
			vec = dbm.executeQueryVector3(sql);
			// A null result from DBManager becomes an empty Vector, so callers can iterate without
			// a null check.
			if (vec == null) {
				vec = new Vector();
			}
			return vec;
		} catch (Exception e) {
			// Failures are printed and rethrown wrapped in a new Exception whose cause is the
			// original.
			e.printStackTrace();
			throw new Exception(e);
		}
	}

	public Vector getRoleList(DBManager dbm, String componentId) throws Exception {
		Vector vec = new Vector();
		// 转义单引号，防止SQL注入
		String safeComponentId = String.valueOf(componentId).replace("'", "''");
		// Selects non-deleted roles of type 20 that appear in org_roleaccess for the component.
		// The IN subquery returns each role once, however many access rows name it.
		String sql = "select roleid,rolename from org_role where roletypeid=20 and delflag=0 and  roleid in (select distinct roleid from org_roleaccess where componentid='"+safeComponentId+"')";
		try {
			// A null result is normalised to an empty Vector, as in getSimpobjRoleAccess.
			vec = dbm.executeQueryVector3(sql);
			if (vec == null) {
				vec = new Vector();
			}
			return vec;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
	}

	/**
	 * 
	 * @param realUserId
	 * @param view
	 * @param pageMax
	 * @param number
	 * @param sortField
	 * @param sortOrder
	 * @param fieldMap
	 * @param searchConditions
	 *            搜索条件
	 * @param baseConditions
	 *            基础过滤条件
	 * @param params
	 * @param options
	 * @return
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData2(int realUserId,
			WorkitemView view, int pageMax, int number, String sortField, String sortOrder, Hashtable fieldMap,
			Hashtable searchConditions, Hashtable baseConditions, HashMap params,
			HashMap<String, Object> options) throws Exception {
		// Passes operation null, so rows are always converted to field lists and the page totals
		// are updated.
		return getWorkViewListData2(realUserId, view, pageMax, number, sortField, sortOrder, fieldMap, searchConditions, baseConditions, params,
				options, null);
	}

	/**
	 * 获取查询语句 的sql
	 * 
	 * @param realUserId
	 * @param view
	 * @param pageMax
	 * @param number
	 * @param sortField
	 * @param sortOrder
	 * @param fields
	 * @param condition
	 *            搜索条件
	 * @param baseConditions
	 *            基础过滤条件
	 * @param params
	 * @param options
	 * @return
	 * @throws Exception
	 */
	public StringBuffer getWorkViewListData2SQL(int realUserId, WorkitemView view, int pageMax,
			int number, String sortField, String sortOrder, Hashtable fields, Hashtable condition,
			Hashtable baseConditions, HashMap params, HashMap<String, Object> options) throws Exception {
		// Builds the query for the getWorkViewListData2 family. Besides the common lookup columns
		// it exposes ownerid and creatorid. The page, sort and field arguments are accepted but
		// not read here.
		int entityid = view.getEntityid();

		// 树型视图ID
		String treeViewId = options.get("treeViewID") == null ? "" : options.get("treeViewID").toString();

		StringBuffer query = new StringBuffer();
		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
		sqlbuf.append(
				"(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sqlbuf.append(
				"(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		// The owner is exposed twice, as a user name under owner and as the raw id under ownerid,
		// so outer conditions can filter on either.
		sqlbuf.append("(select username from org_userinfo where userid = a.owner) as owner,a.owner ownerid,");
		sqlbuf.append(
				"(select username from org_userinfo where userid = a.creator) as creator,a.creator as creatorid,a.createdate,");
		sqlbuf.append(
				"(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
		sqlbuf.append(
				"(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		sqlbuf.append(
				"(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		// principal is the user name of the _access row whose role is marked principal=1 in
		// org_entity_role for this entity. As a scalar subquery, it expects at most one such row
		// per item.
		sqlbuf.append("(select username from org_userinfo where userid = (select sa.userid from "
				+ EntityUtils.getTableName(entityid)
				+ "_access sa where exists (select oer.roleid from org_entity_role oer where sa.roleid=oer.roleid and entityid="
				+ entityid + " and oer.principal=1 and sa.id=a.id ))) principal,");
		// 按VC组件权限过滤
		VCEntityAccessChecker vcAccess = new VCEntityAccessChecker(dbm, entityid, realUserId);
		// The two access fragments go after the join and before WHERE, keyed on item id and
		// department as in the other builders.
		VCAccessJoinSQL userAccessJoinSQL = vcAccess.getNamedRoleCheckJoinSQL(
				DefaultVCComponent.getProperty(entityid), "a.id");
		VCAccessJoinSQL deptAccessJoinSQL = vcAccess.getSumRoleCheckJoinSQL(
				DefaultVCComponent.getProperty(entityid), "a.departmentid");

		sqlbuf.append("a.delflag,b.*");
		sqlbuf.append(" FROM " + EntityUtils.getTableName(entityid) + " a join ");
		EntityFileSupporter entityFileSupporter = new EntityFileSupporter(entityid);
		// Inner join to the extra-field view, so items without extra-field rows are omitted.
		sqlbuf.append("(" + entityFileSupporter.entityExtraView() + ") b on a.ID = b.itemid ");
		sqlbuf.append(userAccessJoinSQL.getSql());
		sqlbuf.append(deptAccessJoinSQL.getSql());
		sqlbuf.append(" WHERE a.delflag = 0 ");
		// =1,表示查询子菜单数据
		if (((String) params.get("loadmenudata")).equals("1")) {
			EntityRelation relation = (EntityRelation) params.get("relation");
			String iid = (String) params.get("iid");
			// params must contain loadmenudata. For child lists, iid is trimmed and parsed as a
			// long before being compared with the relation column in b.
			sqlbuf.append(" and b.").append(relation.getRPropName()).append("=").append(Long.parseLong(iid.trim()));
		}
		// Base conditions go in before search conditions; both are ANDed inside the inner query.
		makeSearchCondition(baseConditions, sqlbuf);
		makeSearchCondition(condition, sqlbuf);
		query.append("select *");
		// where 1=1 lets the outer conditions below be appended as " and ..." clauses without
		// treating the first one differently.
		query.append(" from (" + sqlbuf.toString() + ") wi where 1=1");

		// 允许外部添加搜索条件
		Hashtable outSideAndHT = (Hashtable) params.get("outSide4SimpObj");
		// outSide4SimpObj conditions apply to the wrapped result, so they can refer to aliases
		// such as principal or ownerid.
		if (outSideAndHT != null) {
			makeSearchCondition(outSideAndHT, query);
		}
		return query;
	}

	/**
	 * 获取面板计数查询语句 的sql
	 * 
	 * @param realUserId
	 * @param entityid
	 * @param condition
	 *            搜索条件
	 * @param componentId
	 *            为"newWork"时只统计当前用户未读且非本人创建的记录
	 * @return
	 * @throws Exception
	 */
	public StringBuffer getWorkViewListData2SQL4Panel(int realUserId, int entityid, Hashtable condition,
			String componentId) throws Exception {

		// Count query for panels in this family. It mirrors getWorkViewListDataSQL4Panel but also
		// exposes ownerid for conditions.
		StringBuffer query = new StringBuffer();
		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.departmentid,a.creator as creatorid,");
		sqlbuf.append("(select username from org_userinfo where userid = a.owner) as owner,a.owner ownerid,");
		// 按VC组件权限过滤
		VCEntityAccessChecker vcAccess = new VCEntityAccessChecker(dbm, entityid, realUserId);
		VCAccessJoinSQL userAccessJoinSQL = vcAccess.getNamedRoleCheckJoinSQL(
				DefaultVCComponent.getProperty(entityid), "a.id");
		VCAccessJoinSQL deptAccessJoinSQL = vcAccess.getSumRoleCheckJoinSQL(
				DefaultVCComponent.getProperty(entityid), "a.departmentid");
		sqlbuf.append("a.delflag");
		sqlbuf.append(" FROM " + EntityUtils.getTableName(entityid) + " a ");
		sqlbuf.append(userAccessJoinSQL.getSql());
		sqlbuf.append(deptAccessJoinSQL.getSql());
		sqlbuf.append(" WHERE a.delflag = 0 ");
		// Only the one condition table is applied, inside the inner query after the delflag
		// filter.
		makeSearchCondition(condition, sqlbuf);

		query.append("select count(wi.id)");
		query.append(" from (" + sqlbuf.toString() + ") wi ");
		// componentId newWork limits the count to rows the user has no entity_newwork_wands entry
		// for and did not create.
		if ("newWork".equals(componentId)) {
			query.append(
					" where not exists (select 1 from entity_newwork_wands b where wi.entityid=b.objectid and wi.id=b.objectinstanceid and b.userid="
							+ realUserId + ") and wi.creatorid!=" + realUserId);
		}
		return query;
	}

	/**
	 * 分页查询工作项视图列表数据
	 * 
	 * @param realUserId
	 * @param view
	 * @param pageMax
	 * @param number
	 * @param sortField
	 * @param sortOrder
	 * @param fieldMap
	 * @param searchConditions
	 *            搜索条件
	 * @param baseConditions
	 *            基础过滤条件
	 * @param params
	 * @param options
	 * @param operation
	 *            为"workPanelEntityCount"时直接返回查询结果
	 * @return
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData2(int realUserId,
			WorkitemView view, int pageMax, int number, String sortField, String sortOrder, Hashtable fieldMap,
			Hashtable searchConditions, Hashtable baseConditions, HashMap params,
			HashMap<String, Object> options, String operation) throws Exception {
		// pageMax is the page number and number the page size, as passed to executeQueryVector4
		// and setPageTotal below.
		ArrayList list = new ArrayList();
		WorkitemFormField field_record;
		WorkitemFormField field_wi;
		int entityid = view.getEntityid();

		// 树型视图查询参数
		String treeViewId = options.get("treeViewID") == null ? "" : options.get("treeViewID").toString();
		// Tree-view parameters from options: treeViewID selects tree mode and viewType 1 selects
		// rstview columns.
		String treeType = options.get("viewType") == null ? "" : options.get("viewType").toString();
		// 树型查询字段
		TreeViewRunDAO prd = null;
		List fields = null;
		if (treeViewId.equals("")) {
			fields = view.getFieldList();
		} else {
			prd = new TreeViewRunDAO(dbm);
			// prd is non-null only in tree mode, which the addTreeViewField call further down
			// depends on.
			fields = prd.getEntityViewField(treeViewId, String.valueOf(entityid));
		}
		if (!treeViewId.equals("") && treeType.equals("1")) {
			// Type-1 tree views use rstview's fields and clear the sort; because tree mode orders
			// by NAME, the cleared sort does not affect the query.
			fields = new WorkitemConfiguration().getWorkitem(entityid).getView("rstview").getFieldList();
			sortField = "";
		}
		StringBuffer query = new StringBuffer();
		// Date names for this method. It leaves out assigndate, which the query built here does
		// not select.
		ArrayList<String> custTypeName = new ArrayList<String>(0);
		custTypeName.add("opendate");
		custTypeName.add("closedate");
		custTypeName.add("reqstartdate");
		custTypeName.add("reqfinishdate");
		custTypeName.add("planstartdate");
		custTypeName.add("planfinishdate");
		custTypeName.add("actualstartdate");
		custTypeName.add("actualfinishdate");
		custTypeName.add("createdate");
		custTypeName.add("modifydate");
		StringBuffer sqlbuf = getWorkViewListData2SQL(realUserId, view, pageMax, number, sortField, sortOrder, fieldMap,
				searchConditions, baseConditions, params, options);
		// countsql copies the query text before order by is appended, so the count query runs
		// unsorted.
		StringBuffer countsql = new StringBuffer();
		countsql.append(sqlbuf);
		if (treeViewId.equals("")) {
			// A sort name that is empty or fails isSortColumn falls back to wi.id. A valid name
			// keeps the direction as given, for example DESC stays DESC.
			if (sortField.equals("") || !isSortColumn(sortField)) {
				sqlbuf.append(" order by wi.id");
			} else {
				sqlbuf.append(" order by " + sortField + " " + sortDirectionAsGiven(sortOrder));
			}
		} else {
			sqlbuf.append(" order by NAME");
		}

		try {
			log.info("工作项列表[sql]：" + sqlbuf.toString());
			Vector<Hashtable<String, String>> objVect = dbm.executeQueryVector4(sqlbuf.toString(), pageMax, number);
			int i = 0;
			int itemid = -1;

			// Panel callers get the raw row Hashtables; the page totals are left unchanged.
			if (operation != null && "workPanelEntityCount".equals(operation)) {
				return new ArrayList(objVect);
			}
			for (Hashtable<String, String> tempvector : objVect) {
				// The keys are copied to an array first. The outer loop walks columns and the
				// inner loop walks view fields, so fields enter the row in key order.
				String[] keys = tempvector.keySet().toArray(new String[tempvector.keySet().size()]);

				itemid = Integer.parseInt(tempvector.get("ID").toString());
				List<WorkitemFormField> row = new ArrayList<WorkitemFormField>();
				for (int k = 0; k < keys.length; k++) {

					String fieldName = keys[k];

					for (i = 0; i < fields.size(); i++) {
						field_record = ((WorkitemFormField) fields.get(i));
						if (field_record.getName().equals("id".toUpperCase()))
							continue;
						if (fieldName.equals(field_record.getName().toUpperCase())) {

							field_wi = new WorkitemFormField();
							field_wi.setDisplayName(field_record.getDisplayName());
							field_wi.setName(field_record.getName());

							// Every matching view field needs an entry in fieldMap, or wf is null
							// and the getType call throws.
							WorkitemField wf = (WorkitemField) fieldMap.get(field_record.getName());
							WorkitemFieldType wft = wf.getType();
							// Non-date fields take the raw text. Datatype 8 and the listed date
							// names are reformatted, and an empty date leaves the value unset.
							if ((wft.getDatatype() != 8) && !custTypeName.contains(field_record.getName())) {
								field_wi.setValue(tempvector.get(fieldName).toString());
							} else {
								if (!tempvector.get(fieldName).toString().equals("")) {

									field_wi.setValue(
											DateUtil.convertStringToString2(tempvector.get(fieldName).toString()));
								}
							}
							field_wi.setWidth(field_record.getWidth());
							if (wf.getSystype() == 0) {
								EntityUtils.setEntityListFieldValue(wft, field_wi, dbm, (Hashtable) tempvector,
										fieldName, entityid, field_wi);
							}
							if (!treeViewId.equals("") && !treeType.equals("1")) {
								field_wi.setName(field_record.getDescription());
							}
							row.add(field_wi);
						} else if (fieldName.equals("OWNER")) {
							field_wi = new WorkitemFormField();
							field_wi.setDisplayName("所有者");
							field_wi.setName("owner");
							field_wi.setValue(tempvector.get(fieldName).toString());
							field_wi.setWidth("80");
							row.add(field_wi);
						}
					}
					// The record id field is added when the ID key is reached, independent of the
					// view's field list.
					if (fieldName.equals("ID")) {
						field_wi = new WorkitemFormField();
						field_wi.setDisplayName("记录ID");
						field_wi.setName("id");
						field_wi.setValue(tempvector.get(fieldName).toString());
						field_wi.setWidth("80");
						row.add(field_wi);
					}
				}
				// 添加树型字段
				if (!treeViewId.equals("")) {
					// Tree views add their extra fields to the row, keyed by the item id, using
					// options.
					prd.addTreeViewField(tempvector.get("ID").toString(), row, entityid, options);
				}

				list.add(row);
			}
			StringBuffer countsqlbuf = new StringBuffer();
			countsqlbuf.append("select count(*) as rowTotal from (");
			countsqlbuf.append(countsql.toString());
			countsqlbuf.append(")");
			// Counts the full unsorted result so the page totals cover every matching row, not
			// only this page.
			int rowcount = dbm.executeQueryInt(countsqlbuf.toString());
			setPageTotal(rowcount, number);

			return list;

		} catch (SQLException sqlexception) {
			sqlexception.printStackTrace();
			log.fatal(sqlexception.getMessage());
			throw sqlexception;
		} catch (Exception err) {
			err.printStackTrace();
			log.fatal(err.getMessage());
			throw err;
		}

	}

	public int getWorkViewListData24Panel(int user, int entityid, Hashtable condition, String componentId)
			throws Exception {
		// Returns the integer from getWorkViewListData2SQL4Panel's count; the page fields are not
		// touched.
		int i = 0;
		try {
			StringBuffer sqlbuf = getWorkViewListData2SQL4Panel(user, entityid, condition, componentId);
			i = dbm.executeQueryInt(sqlbuf.toString());
		} catch (SQLException sqlexception) {
			sqlexception.printStackTrace();
			log.fatal(sqlexception.getMessage());
			throw sqlexception;
		} catch (Exception err) {
			err.printStackTrace();
			log.fatal(err.getMessage());
			throw err;
		}
		return i;
	}

	/**
	 * 供工作项关系使用
	 * 
	 * @param user
	 * @param view
	 * @param pageMax
	 * @param number
	 * @param sortField
	 * @param sortOrder
	 * @param fieldMap
	 * @param aCondition
	 * @param wiCondition
	 * @param options
	 * @return
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData2ForRel(int user, WorkitemView view,
			int pageMax, int number, String sortField, String sortOrder, Hashtable fieldMap, String aCondition,
			String wiCondition, HashMap<String, Object> options) throws Exception {
		// Relation-list variant of getWorkViewListData2. Instead of condition tables, it takes two
		// raw SQL fragments: one for the inner query and one for the wrapped result.
		ArrayList list = new ArrayList();
		WorkitemFormField field_record;
		WorkitemFormField field_wi;
		int entityid = view.getEntityid();

		// 树型视图查询参数
		String treeViewId = options.get("treeViewID") == null ? "" : options.get("treeViewID").toString();
		String treeType = options.get("viewType") == null ? "" : options.get("viewType").toString();
		// 树型查询字段
		TreeViewRunDAO prd = null;
		List fields = null;
		if (treeViewId.equals("")) {
			fields = view.getFieldList();
		} else {
			prd = new TreeViewRunDAO(dbm);
			fields = prd.getEntityViewField(treeViewId, String.valueOf(entityid));
		}
		if (!treeViewId.equals("") && treeType.equals("1")) {
			// For type-1 tree views the view itself is replaced by rstview; only its field list is
			// used afterwards, and the sort is cleared.
			view = new WorkitemConfiguration().getWorkitem(entityid).getView("rstview");
			fields = view.getFieldList();
			sortField = "";
		}
		StringBuffer query = new StringBuffer();
		StringBuffer countsql = new StringBuffer();
		ArrayList<String> custTypeName = new ArrayList<String>(0);
		custTypeName.add("opendate");
		custTypeName.add("closedate");
		custTypeName.add("reqstartdate");
		custTypeName.add("reqfinishdate");
		custTypeName.add("planstartdate");
		custTypeName.add("planfinishdate");
		custTypeName.add("actualstartdate");
		custTypeName.add("actualfinishdate");
		custTypeName.add("createdate");
		custTypeName.add("modifydate");

		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
		sqlbuf.append(
				"(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sqlbuf.append(
				"(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		// Only the owner's name is selected here, without the raw ownerid column that
		// getWorkViewListData2SQL adds.
		sqlbuf.append("(select username from org_userinfo where userid = a.owner) as owner,");
		sqlbuf.append(
				"(select username from org_userinfo where userid = a.creator) as creator,a.createdate,");
		sqlbuf.append(
				"(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
		sqlbuf.append(
				"(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		sqlbuf.append(
				"(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		sqlbuf.append("(select username from org_userinfo where userid = (select sa.userid from "
				+ EntityUtils.getTableName(entityid) + "_access sa where exists (select oer.roleid from org_entity_role oer where sa.roleid=oer.roleid and entityid="+entityid+" and oer.principal=1 and sa.id=a.id))) principal,");
		// 按VC组件权限过滤
		VCEntityAccessChecker vcAccess = new VCEntityAccessChecker(dbm, entityid, user);
		VCAccessJoinSQL userAccessJoinSQL = vcAccess.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.id");
		VCAccessJoinSQL deptAccessJoinSQL = vcAccess.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.departmentid");
		sqlbuf.append("a.delflag,b.*");
		sqlbuf.append(" FROM " + EntityUtils.getTableName(entityid) + " a join ");
		EntityFileSupporter entityFileSupporter = new EntityFileSupporter(entityid);
		sqlbuf.append("(" + entityFileSupporter.entityExtraView() + ") b on a.ID = b.itemid ");
		sqlbuf.append(userAccessJoinSQL.getSql());
		sqlbuf.append(deptAccessJoinSQL.getSql());
		sqlbuf.append(" WHERE a.delflag = 0 ");
		// aCondition is appended verbatim after the delflag filter, so it needs its own leading "
		// and ".
		sqlbuf.append(aCondition);
		query.append("select *");
		query.append(" from (" + sqlbuf.toString() + ")");
		query.append(" wi");
		// wiCondition is appended after "where 1 = 1" on the wrapped result, so it can refer to
		// aliases such as principal and also needs its own leading " and ".
		query.append(" where 1 = 1 ").append(wiCondition);
		// Copy taken before ordering, used for the count query below.
		countsql.append(query);
		if (treeViewId.equals("")) {
			// A sort name that is empty or fails isSortColumn falls back to id; tree views order
			// by NAME.
			if (sortField.equals("") || !isSortColumn(sortField)) {
				query.append(" order by " + "id");
			} else {
				query.append(" order by " + sortField + " " + sortDirectionAsGiven(sortOrder));
			}
		} else {
			query.append(" order by NAME");
		}

		try {
			log.info("工作项列表[sql]：" + query.toString());
			// Only the requested page is read; the pageMax and number roles match
			// getWorkViewListData2.
			Vector<Hashtable<String, String>> objVect = dbm.executeQueryVector4(query.toString(), pageMax, number);
			int i = 0;
			int itemid = -1;

			for (Hashtable<String, String> tempvector : objVect) {
				String[] keys = tempvector.keySet().toArray(new String[tempvector.keySet().size()]);

				itemid = Integer.parseInt(tempvector.get("ID").toString());
				List<WorkitemFormField> row = new ArrayList<WorkitemFormField>();
				for (int k = 0; k < keys.length; k++) {

					String fieldName = keys[k];

					for (i = 0; i < fields.size(); i++) {
						field_record = ((WorkitemFormField) fields.get(i));
						if (field_record.getName().equals("id".toUpperCase()))
							continue;
						if (fieldName.equals(field_record.getName().toUpperCase())) {

							field_wi = new WorkitemFormField();
							field_wi.setDisplayName(field_record.getDisplayName());
							field_wi.setName(field_record.getName());

							WorkitemField wf = (WorkitemField) fieldMap.get(field_record.getName());
							WorkitemFieldType wft = wf.getType();
							if ((wft.getDatatype() != 8) && !custTypeName.contains(field_record.getName())) {
								field_wi.setValue(tempvector.get(fieldName).toString());
							} else {
								if (!tempvector.get(fieldName).toString().equals("")) {

									field_wi.setValue(
											DateUtil.convertStringToString2(tempvector.get(fieldName).toString()));
								}
							}
							field_wi.setWidth(field_record.getWidth());
							if (wf.getSystype() == 0) {
								EntityUtils.setEntityListFieldValue(wft, field_wi, dbm, (Hashtable) tempvector,
										fieldName, entityid, field_wi);
							}
							if (!treeViewId.equals("") && !treeType.equals("1")) {
								field_wi.setName(field_record.getDescription());
							}
							row.add(field_wi);
						} else if (fieldName.equals("OWNER")) {
							field_wi = new WorkitemFormField();
							field_wi.setDisplayName("所有者");
							field_wi.setName("owner");
							field_wi.setValue(tempvector.get(fieldName).toString());
							field_wi.setWidth("80");
							row.add(field_wi);
						}
					}
					if (fieldName.equals("ID")) {
						field_wi = new WorkitemFormField();
						field_wi.setDisplayName("记录ID");
						field_wi.setName("id");
						field_wi.setValue(tempvector.get(fieldName).toString());
						field_wi.setWidth("80");
						row.add(field_wi);
					}
				}
				// 添加树型字段
				if (!treeViewId.equals("")) {
					prd.addTreeViewField(tempvector.get("ID").toString(), row, entityid, options);
				}

				list.add(row);
			}
			StringBuffer countsqlbuf = new StringBuffer();
			countsqlbuf.append("select count(*) as rowTotal from (");
			countsqlbuf.append(countsql.toString());
			countsqlbuf.append(")");
			// Counts the unsorted result so the page totals reflect every matching relation row.
			int rowcount = dbm.executeQueryInt(countsqlbuf.toString());
			setPageTotal(rowcount, number);

			return list;
		} catch (SQLException sqlexception) {
			sqlexception.printStackTrace();
			log.fatal(sqlexception.getMessage());
			throw sqlexception;
		} catch (Exception err) {
			err.printStackTrace();
			log.fatal(err.getMessage());
			throw err;
		}

	}
	/**
	 * 根据查询条件获取工作项列表数据
	 * 
	 * @return ArrayList
	 */
	public ArrayList getWorkViewListData(int current_userid,WorkitemView view,String orderField,String orderType,Hashtable<String,WorkitemField> fieldHash,Hashtable qcon,HashMap staypara) throws Exception{
		// Reads every matching row without paging, fills stay fields, and lets setTstayAndCurStay
		// filter and order the rows using staypara.
		ArrayList list = new ArrayList();
		// Stay values parallel to list, used for inserting each row in stay order.
		ArrayList tstayCurstay = new ArrayList();
		int entityid = view.getEntityid();
		List fieldList = view.getFieldList();
		StringBuffer sql = new StringBuffer();
		StringBuffer whereSql = new StringBuffer();
		
		// Date names that are reformatted; the same eleven entries as sysDateInputName.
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
		
		// getString(true) adds the work-day columns and the parent item's name under
		// parentworkitemid.
		baseFieldSQL.append(getString(true));
		//基础数据
			//风险类工作项的附加字段
        	if(String.valueOf(entityid).equals(WorkitemConfiguration.OBJTYPE_RISK)){
        		baseFieldSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
        		baseFieldSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
        		baseFieldSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
        		
        		baseFieldSQL.append("a.influence,");
        	}
        	
        	// Access fragments for this user, placed after the join and before WHERE.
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
		
		
		// qcon entries are ANDed into the inner query through makeSearchCondition; qcon must not
		// be null.
		this.makeSearchCondition(qcon, baseFieldSQL);
		
		
		sql.append("select *");
		sql.append(" from ("+baseFieldSQL.toString()+") wi");
		// An empty orderField orders by id. tstay or curstay add no order by, leaving row order to
		// setTstayAndCurStay. Any other name goes through orderByClause, which falls back to id
		// for names it rejects.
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
			// Reads the whole result without paging, so no page totals are recorded by this
			// method.
			vector = dbm.executeQueryVector3(sql.toString());
			Hashtable hash;
			for (int j = 0; j < vector.size(); j++) {
				hash = (Hashtable) vector.get(j);
				// The ID column must hold an int; it keys the stay query for the row.
				int id = Integer.parseInt(hash.get("ID").toString());
				//获取某一行的字段信息,一行是一个objectid
				List fieldInfo = new ArrayList();
				for (int i = 0; i < fieldList.size(); i++) {
					WorkitemFormField wff = (WorkitemFormField) fieldList.get(i);
					String fieldname = wff.getName().toUpperCase();
					if (fieldname.equals("id".toUpperCase()))
						continue;
					// Stay fields are added empty with width 80 and filled by setStays. Every
					// other view field needs an entry in fieldHash, or the getType call throws.
					if(!fieldname.equals("tstay".toUpperCase()) && !fieldname.equals("curstay".toUpperCase())){
						WorkitemFormField wff2 = new WorkitemFormField();
						wff2.setDisplayName(wff.getDisplayName());
						wff2.setName(wff.getName());
						WorkitemField wfFromHash = fieldHash.get(wff.getName());
						WorkitemFieldType type = wfFromHash.getType();
						// Dates are reformatted. An empty date leaves the value unset, and any
						// other type keeps the raw column text.
						if (type.getDatatype() == 8 || timeFields.contains(wff.getName())) {
							if(!hash.get(fieldname).toString().equals("")){
								wff2.setValue(DateUtil.convertStringToString2(hash.get(fieldname).toString()));
							}
		
						}else{
							wff2.setValue(hash.get(fieldname).toString());
						}
						wff2.setWidth(wff.getWidth());
						// Systype 0 fields get their display value from
						// EntityUtils.setEntityListFieldValue using the whole row.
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
				
				// isChinese true gives day-and-hour text. A stay filter in staypara can drop the
				// row, and a stay sort inserts it in order.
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
		// Relation variant of the method above: the condition is a raw SQL fragment, and a second
		// fragment is appended after the wi alias.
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
		// condition is appended verbatim inside the inner query, so it must begin with " and ".
		baseFieldSQL.append(condition);
		
		
		sql.append("select *");
		sql.append(" from ("+baseFieldSQL.toString()+") wi");
		// around_project_dept_ids is appended right after wi, so it must begin with a space and
		// carry its own where clause.
		sql.append(around_project_dept_ids);
		// A non-empty orderField always goes through orderByClause; an empty one orders by id.
		if(!orderField.equals("")){
			sql.append(orderByClause(orderField, orderType));
		}else{
			sql.append(" order by id");
		}
		Vector vector=null;
		
		try {
			log.info("工作项列表[sql]："+sql.toString());
			// Reads every row without paging; no page totals are recorded.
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
					// Stay fields are placeholders filled by setStays; other fields need
					// definitions in fieldHash.
					if(!fieldname.equals("tstay".toUpperCase()) && !fieldname.equals("curstay".toUpperCase())){
						WorkitemFormField wff2 = new WorkitemFormField();
						wff2.setDisplayName(wff.getDisplayName());
						wff2.setName(wff.getName());
						WorkitemField wfFromHash = fieldHash.get(wff.getName());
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
				// Stays are shown as day-and-hour text; staypara filters can exclude the row, and
				// a stay sort places it in order.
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
		// Like the staypara variant above but with a principal column and no stay handling: every
		// row is added to the result in query order.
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
		// Both the owner's name and the raw owner id are exposed, so outer conditions can filter
		// on ownerid.
		baseFieldSQL.append("(select username from org_userinfo where userid = a.owner) as owner,a.owner ownerid, ");
		
		baseFieldSQL.append("(select username from org_userinfo where userid = a.creator) as creator,a.createdate, ");
		baseFieldSQL.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
		baseFieldSQL.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid, ");
		
		
		
		// principal is the user name of the _access row with a principal role for this entity; the
		// scalar subquery expects at most one such row per item.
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
		
		
		// qcon conditions are ANDed inside the inner query.
		this.makeSearchCondition(qcon, baseFieldSQL);
		
		
		sql.append("select *");
		sql.append(" from ("+baseFieldSQL.toString()+") wi where 1=1");

		// staypara must not be null, because outSide4SimpObj is read from it. Its conditions apply
		// to the wrapped result after where 1=1.
		Hashtable SimpObjHash = (Hashtable)staypara.get("outSide4SimpObj");//附加的查询条件
		if(SimpObjHash!=null){
			makeSearchCondition(SimpObjHash,sql);
		}		
		// An empty order field orders by id; any other name is validated by orderByClause.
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
					// NAMEROLE fields are skipped along with id. All other view fields, including
					// tstay or curstay, are read as columns.
					if (fieldname.equals("NAMEROLE"))
						continue;	
						WorkitemFormField wff2 = new WorkitemFormField();
						wff2.setDisplayName(wff.getDisplayName());
						wff2.setName(wff.getName());
						// Each remaining view field must have an entry in fieldHash; its type
						// selects date formatting and related-object lookup.
						WorkitemField wfFromHash = fieldHash.get(wff.getName());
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

				// Every row is added in query order; no stay filter or stay sort applies here.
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
	
	/**
	 * Accepts an identifier made of a letter or underscore followed by letters, digits, _, $ or #,
	 * with no dots. For example, ("createdate", "DESC ") gives " order by createdate DESC", while
	 * ("a.b", "asc") gives " order by id".
	 */
	private static String orderByClause(String orderField, String orderType) {
		if (orderField == null || !orderField.matches("[A-Za-z_][A-Za-z0-9_$#]*")) {
			return " order by id";
		}
		// The direction is trimmed and kept in its given case if it is asc or desc; anything else,
		// including null, becomes empty.
		String direction = orderType == null ? "" : orderType.trim();
		if (!direction.equalsIgnoreCase("asc") && !direction.equalsIgnoreCase("desc")) {
			direction = "";
		}
		return " order by " + orderField + " " + direction;
	}

	/**
	 * 按视图字段查询工作项列表数据
	 */
	public ArrayList getWorkViewListData2ForRelation(int currentOrg,
			WorkitemView view, String sortField,
			String sortOrder, Hashtable fieldTable,
			String subWhereSql, String whereSql) throws Exception {
		// Reads every matching row without paging or stay handling. The third constructor argument
		// of the access checker is currentOrg, in the same position where other methods pass the
		// user id.
		ArrayList alResult = new ArrayList();
		int entityid = view.getEntityid();
		List fieldList = view.getFieldList();
		StringBuffer sql = new StringBuffer();
		// Date names for this method, without assigndate, which its query does not select.
		List dateLS = new ArrayList(0);// 进行时间格式化的字段集合
		dateLS.add("opendate");
		dateLS.add("closedate");
		dateLS.add("reqstartdate");
		dateLS.add("reqfinishdate");
		dateLS.add("planstartdate");
		dateLS.add("planfinishdate");
		dateLS.add("actualstartdate");
		dateLS.add("actualfinishdate");
		dateLS.add("createdate");
		dateLS.add("modifydate");
		StringBuffer sbSub = new StringBuffer();
		sbSub.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description, ");
		sbSub
				.append("(SELECT classname from workprocess wp where ");
		sbSub
				.append("wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,"
						+ "(select statname from workprocess_stat ws ");
		sbSub.append("where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		sbSub.append("(select username from org_userinfo ");
		sbSub.append("where userid = a.owner) as owner, ");
		sbSub.append("(select username from org_userinfo where userid = a.creator) as creator,");
		sbSub.append("a.createdate, ");
		sbSub.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		sbSub.append("a.modifydate, ");
		sbSub.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		sbSub.append("(select departmentname ");
		sbSub.append("from dpt_department d where d.departmentid = a.departmentid) as departmentid, ");
		// principal resolves the user of the principal-role _access row through org_entity_role,
		// as in getWorkViewListData2SQL.
		sbSub.append("(select username from org_userinfo where userid = (select sa.userid ");
		sbSub.append("from " + EntityUtils.getTableName(entityid) + "_access sa where ");
		sbSub.append("exists (select oer.roleid from org_entity_role oer where sa.roleid=oer.roleid ");
		sbSub.append("and entityid=" + entityid
				+ " and oer.principal=1 and sa.id=a.id))) principal,");
		VCEntityAccessChecker wrappedSqlClient=new VCEntityAccessChecker(dbm, entityid, currentOrg);
		VCAccessJoinSQL namedSql=wrappedSqlClient.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid),"a.id");
		VCAccessJoinSQL roleSql=wrappedSqlClient.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid),"a.departmentid");

		
		sbSub.append("a.delflag,b.*");

		sbSub.append(" FROM " + EntityUtils.getTableName(entityid) + " a join ");
		EntityFileSupporter supporter = new EntityFileSupporter(entityid);
		sbSub.append("(" + supporter.entityExtraView() + ") b on a.ID = b.itemid ");

		sbSub.append(namedSql.getSql());
		sbSub.append(roleSql.getSql());
		// The delflag filter comes before subWhereSql, which is appended verbatim and must start
		// with " and ".
		sbSub.append(" WHERE a.delflag = 0 "); // 是否删除
		sbSub.append(subWhereSql);
		sql.append("select *");
		sql.append(" from (" + sbSub.toString() + ") wi");
		sql.append(" where 1=1 ");
		// whereSql follows "where 1=1" on the wrapped result. A sort name that passes isSortColumn
		// is used with its direction kept as given; otherwise the rows are ordered by id.
		sql.append(whereSql);

		// 有排序条件
		if (!sortField.equals("") && isSortColumn(sortField))
			sql.append(" order by " + sortField + " " + sortDirectionAsGiven(sortOrder));
		else
			sql.append(" order by id");

		WorkitemField fieldTypeValue = null;
		try {

			log.info("工作项列表[sql]：" + sql.toString());
			// Reads the whole result; no page totals are recorded.
			Vector vector = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < vector.size(); i++) {
				Hashtable table = (Hashtable) vector.get(i);
				Integer.parseInt(table.get("ID".toUpperCase())
						.toString());

				List info = new ArrayList();
				for (int j = 0; j < fieldList.size(); j++) {
					WorkitemFormField field = (WorkitemFormField) fieldList
							.get(j);
					String fieldNameValue = field.getName().toUpperCase();
					// id and NAMEROLE fields are skipped; every other view field needs an entry in
					// fieldTable.
					if (!fieldNameValue.equals("id".toUpperCase())
							&& !fieldNameValue.equals("NAMEROLE")) {

						WorkitemFormField workitemFormField = new WorkitemFormField();
						workitemFormField.setDisplayName(field
								.getDisplayName());
						workitemFormField.setName(field.getName());
						fieldTypeValue = ((WorkitemField) fieldTable
								.get(field.getName()));
						WorkitemFieldType type = fieldTypeValue.getType();
						// Date fields are reformatted only when non-empty; other values keep the
						// raw text.
						if (type.getDatatype() == 8
								|| dateLS.contains(field.getName())) {
							if (!table.get(fieldNameValue).toString().equals(""))
								workitemFormField.setValue(DateUtil
										.convertStringToString2(table.get(
												fieldNameValue).toString()));
						} else
							workitemFormField.setValue(table.get(
									fieldNameValue).toString());
						workitemFormField.setWidth(field.getWidth());

						if (fieldTypeValue.getSystype() == 0)
							EntityUtils.setEntityListFieldValue(type,
									workitemFormField, dbm, table,
									fieldNameValue, entityid, workitemFormField);
						info.add(workitemFormField);
					}

				}
				alResult.add(info);

			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw ex;
		}
		return alResult;
	}

	/**
	 * Appends each entry as " and " + key + value, so the key is normally a column and the value
	 * holds the operator and operand. For example, key a.owner with value =5 gives " and
	 * a.owner=5". The special key andWhereForSearch carries a complete clause in its value.
	 */
	private void makeSearchCondition(Hashtable condition, StringBuffer sql)
			throws Exception {
		try {
			// Hashtable enumeration order is unspecified, so the clauses appear in no fixed order;
			// all of them are ANDed, so the result set is the same. A null table throws
			// NullPointerException.
			Enumeration keys = condition.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement().toString();
				if ("andWhereForSearch".equals(key))
					sql.append(" and " + condition.get(key).toString());
				else
					sql.append(" and " + key + condition.get(key).toString());
			}
		} catch (Exception e) {
			// Rethrows unchanged; the catch adds no logging or wrapping.
			throw e;
		}
	}

	/**
	 * 取得工作项详细信息
	 * 
	 * @param objType
	 *            int
	 * @param itemId
	 *            int
	 * @param workitemForm
	 *            WorkitemForm
	 * @param id_About
	 *            Hashtable
	 * @return WorkitemForm
	 * @throws Exception
	 */
	public WorkitemForm getWorkItemData(int objType, int itemId,
			WorkitemForm workitemForm, Hashtable id_About) throws Exception {
		// Fills every section of the form with one item's values. The query is built and run once
		// per section, and the stay fields of each section are filled afterwards.
		Vector vector = null;
		try {
			List sections = workitemForm.getSections();
			for (int j = 0; j < sections.size(); j++) {
				List fieldList = ((WorkitemFormSection) sections.get(j))
						.getFieldList();
				for (int i = 0; i < fieldList.size(); i++) {
					WorkitemFormField field = (WorkitemFormField) fieldList
							.get(i);
					// Every field is reset first, so a field with no matching column shows empty
					// with hidden value 0.
					field.setValue("");
					field.setHidvalue("0");
				}
				// Names whose stored value is an id, passed to EntityUtils.setEntityFieldValue
				// together with the date list.
				ArrayList lsuser = new ArrayList(0);// 用户ID字段名称集合
				lsuser.add("owner");
				lsuser.add("assignto");
				lsuser.add("closer");
				lsuser.add("opener");
				lsuser.add("projectid");
				lsuser.add("departmentid");
				lsuser.add("phaseid");
				// Date names reformatted by setEntityFieldValue; the same eleven entries as
				// sysDateInputName.
				List dateLS = new ArrayList(0);// 进行时间格式化的字段集合
				dateLS.add("opendate");
				dateLS.add("closedate");
				dateLS.add("reqstartdate");
				dateLS.add("reqfinishdate");
				dateLS.add("planstartdate");
				dateLS.add("planfinishdate");
				dateLS.add("actualstartdate");
				dateLS.add("actualfinishdate");
				dateLS.add("assigndate");
				dateLS.add("createdate");
				dateLS.add("modifydate");
				StringBuffer sql = new StringBuffer();
				sql.append("SELECT a.ID, a.entityid, a.code,");
				// Each id column is selected beside a name column with a _name suffix, for example
				// owner and owner_name, so the raw id and the label are both available.
				sql
						.append(
								"a.NAME, a.description, ")
						.append(
								"(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,")
						.append(
								"(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,")
						.append("a.owner,").append(
								"(select username from org_userinfo where userid = a.owner) as owner_name,").append("a.assignto,").append(
										"(select username from org_userinfo where userid = a.assignto) as assignto_name,").append("a.assigndate, ").append(
										"(select username from org_userinfo where userid = a.creator) as creator,").append("a.createdate,").append(
										"(select username from org_userinfo where userid = a.modifyperson) as modifyperson,").append("a.modifydate, ")
						.append("a.opener,").append(
								"(select username from org_userinfo where userid = a.opener) as opener_name,").append("a.opendate, ").append("a.closer,")
						.append(
								"(select username from org_userinfo where userid = a.closer) as closer_name,").append("a.closedate,").append("a.pri,")
						.append(
								"decode(a.pri,0,'高',1,'中','低') as pri_name,").append("a.projectid,").append(
										"(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,").append("a.departmentid,").append(
										"(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,").append(
										"a.phaseid,").append(
										"(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid_name,").append("a.reqstartdate, a.reqfinishdate,").append(
										"a.reqworktime, a.planstartdate,").append("a.planfinishdate, a.planworktime,").append("a.completepercent, a.actualstartdate,")
						.append("a.actualfinishdate, a.actualworktime,")
						.append(getString(false));
				// Risk entities also select their four raw risk columns, which are not translated
				// here.
				if (String.valueOf(objType).equals(
						WorkitemConfiguration.OBJTYPE_RISK))
					sql
							.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
				// getString(false) above keeps the raw parentworkitemid and adds its name as
				// parentworkitemname, both used by the parent branch below. The item id is
				// compared as quoted text, and a is comma-joined to its _field row.
				sql
						.append(
								"a.delflag,b.*")
						.append(
								" FROM " + EntityUtils.getTableName(objType) + " a,"
										+ EntityUtils.getTableName(objType) + "_field b").append(
										" WHERE delflag = 0 and a.id = '" + itemId + "' AND a.ID = b.itemid");

				log.info("工作项信息[sql]：" + sql.toString());
				vector = dbm.executeQueryVector3(sql.toString());
				// More than one row can only come from several _field rows for the item; each
				// row's values are written over the previous ones.
				for (int i = 0; i < vector.size(); i++) {
					Hashtable hashtable = (Hashtable) vector.get(i);
					// Every column key is matched against every field of the section, so the
					// remark and parent branches below run once per column key, not once per
					// field.
					for (Enumeration e = hashtable.keys(); e.hasMoreElements();) {
						String key = e.nextElement().toString();

						for (int n = 0; n < fieldList.size(); n++) {
							WorkitemFormField field = (WorkitemFormField) fieldList
									.get(n);

							if (!field.getName().equals("accessories")) {
								// The remark field receives the item's full remark history text
								// from getWorkItemRemark rather than a column value.
								if (field.getName().equals("remark")) {
									String remark = getWorkItemRemark(objType,itemId);
									field.setValue(remark);
								} else if (field.getName()
										.equalsIgnoreCase("creator")
										|| field.getName().equalsIgnoreCase(
												"modifyperson"))
								{
									// creator and modifyperson take the user name already resolved
									// by the query. The continue then skips setEntityFieldValue
									// for them.
									if (key.equalsIgnoreCase(field.getName())) {
										field.setValue(hashtable.get(key)
												.toString());
										continue;
									}
								} else {

									// parent is packed as seven ##-separated parts: project id and
									// name, phase id and name, parent, parent item id and name.
									// Ids of 0 are blanked with their names, so project 0, phase 7
									// named P and no parent item give ####7##P######.
									if (field.getName().equals("parent")) {
										String proId = (String) hashtable
												.get("PROJECTID");
										String proName = (String) hashtable.get("PROJECTID_NAME");
										if ("0".equals(proId)) {
											proId = "";
											proName = "";
										}
										String phaseId = (String) hashtable
												.get("PHASEID");
										String phaseName = (String) hashtable.get("PHASEID_NAME");
										if ("0".equals(phaseId)) {
											phaseId = "";
											phaseName = "";
										}
										String parentId = (String) hashtable.get("PARENT");
										String parentItemID = (String) hashtable
												.get("PARENTWORKITEMID");
										String parentItemName = (String) hashtable
												.get("PARENTWORKITEMNAME");
										if ("0".equals(parentItemID)
												|| "".equals(parentItemID)) {
											parentId = "";
											parentItemID = "";
											parentItemName = "";
										}
										field.setValue(proId + "##" + proName
												+ "##" + phaseId + "##"
												+ phaseName + "##" + parentId
												+ "##" + parentItemID + "##"
												+ parentItemName);
									}
								}
								// Other columns whose key matches the field are converted by
								// setEntityFieldValue. id_About must hold a definition for each
								// such field, or the getType call throws.
								if (key.equals(field.getName().toUpperCase()))
									EntityUtils.setEntityFieldValue(dateLS, objType,
											field, lsuser,
											((WorkitemField) id_About.get(field
													.getName())).getType(),
											hashtable, key, dbm);
							}
						}

					}
				}

				// Fills any tstay or curstay field of the section with raw milliseconds. With null
				// filters and a null result list nothing else happens.
				setTstayAndCurStay(objType, itemId, fieldList, null,false, null,null,null,null);

			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());

			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw ex;
		}
		return workitemForm;
	}

	/**
	 * 设置tstay和curstay
	 * 
	 * @param objType
	 * @param itemId
	 * @param fieldList
	 * @throws Exception
	 * @throws SQLException
	 */
	public ArrayList setTstayAndCurStay(int objType, int itemId,
			List fieldList, HashMap timeStay, boolean isChinese,
			ArrayList alResult, List info, String sortField, String ordersord) throws SQLException,
			Exception {
		// Reads the item's durations. If the optional filter passes, it fills the stay fields and,
		// when alResult is given, adds the row to it, in stay order for stay sorts. It returns
		// alResult unchanged in identity.
		HashMap hm = getTstayAndCurStay(objType, itemId);

		long tstay = (Long) hm.get("tstay");
		long curstay = (Long) hm.get("curstay");

		boolean isall = false;

		// hasVal records that a filter was present; a row that fails it is then neither filled nor
		// added.
		boolean hasVal = false;

		// 有 timeStay 条件时，只有满足条件才设置停留时间
		if (timeStay == null||timeStay.get("timeStay")==null||((HashMap) timeStay.get("timeStay")).size()<1)
		{
			// No parameter map, no timeStay entry or an empty filter map counts as a pass, and the
			// row is always filled.
			setStays(tstay, curstay, fieldList, isChinese);
			isall = true;
		} else {
			hasVal = true;
			HashMap timeStay1 = (HashMap) timeStay.get("timeStay");
			String tstay_comb = (String) timeStay1.get("tstay");
			String curstay_comb = (String) timeStay1.get("curstay");
			// Both strings are checked by judgeStayCondition; a missing one counts as a pass.
			boolean ftstay = judgeStayCondition(tstay_comb, tstay);
			boolean fcurstay = judgeStayCondition(curstay_comb, curstay);
			if (ftstay == true && fcurstay == true) {
				setStays(tstay, curstay, fieldList, isChinese);
				isall = true;
			}
		}
		// A passing row goes through sortListByStay, which uses the total stay when sortField is
		// tstay in any case and the current stay otherwise. sortField must not be null whenever
		// alResult is given.
		if (isall && alResult != null) {
			sortListByStay(alResult, info, fieldList, sortField, ordersord,
					sortField.equalsIgnoreCase("tstay") ? tstay : curstay);
		}else if(alResult != null&&hasVal==false){
			alResult.add(fieldList);
		}
		return alResult;
	}

	/**
	 * Keeps alResult ordered by stay when sortField is exactly tstay or curstay, using info as a
	 * parallel list of the stay values already placed; otherwise both lists are appended to in
	 * arrival order.
	 */
	private void sortListByStay(List alResult, List info, List fieldList,
			String sortField, String ordersort, long stay) {
		if(sortField.equals("tstay")||sortField.equals("curstay"))
		{
			if(info.size()>=2)
			{
				// Two or more entries: adjacent pairs are scanned for the gap the value fits. For
				// descending [9,5,2] and stay 4, pair (9,5) fails and pair (5,2) fits, so 4 goes
				// in at index 2, giving [9,5,4,2].
				if (ordersort.equalsIgnoreCase("desc")) {
					for(int ss=1;ss<info.size();ss++)
					{
						// The first pass also checks whether the value belongs before everything,
						// for example stay 10 against descending [9,5,2] goes to index 0.
						if(ss==1&&(Long)info.get(ss-1)<=stay){
							alResult.add(0, fieldList);
							info.add(0,stay);
							break;
						}
						if((Long)info.get(ss-1)>=stay&&stay>=(Long)info.get(ss)){
							alResult.add(ss,fieldList);
							info.add(ss,stay);
							break;
						}
						// If no gap is found by the last pair, the value is appended at the end of
						// both lists.
						if(ss==info.size()-1)
						{
							alResult.add(fieldList);
							info.add(stay);
							break;
						}
					}
				}else{
					// Ascending order mirrors the descending case with the comparisons reversed;
					// for [2,5,9] and stay 4, pair (2,5) fits and 4 goes in at index 1.
					for(int ss=1;ss<info.size();ss++)
					{
						if(ss==1&&(Long)info.get(ss-1)>=stay){
							alResult.add(0, fieldList);
							info.add(0,stay);
							break;
						}
						if((Long)info.get(ss-1)<=stay&&stay<=(Long)info.get(ss)){
							alResult.add(ss,fieldList);
							info.add(ss,stay);
							break;
						}
						if(ss==info.size()-1)
						{
							alResult.add(fieldList);
							info.add(stay);
							break;
						}
					}
				}
				
			}else if(info.size()<1){
				// The first row simply starts both lists.
				alResult.add(fieldList);
				info.add(stay);
			}else{
				// With exactly one entry the new row goes before or after it; equal values go
				// after, so arrival order is kept for ties.
				if (ordersort.equalsIgnoreCase("desc")) {
					if((Long)info.get(0)>=stay)
					{
						alResult.add(fieldList);
						info.add(stay);
					}else{
						alResult.add(0, fieldList);
						info.add(0,stay);
					}
				}else{
					if((Long)info.get(0)<=stay)
					{
						alResult.add(fieldList);
						info.add(stay);
					}else{
						alResult.add(0, fieldList);
						info.add(0,stay);
					}
				}
			}
		}else{
			// Without a stay sort the value is still recorded, so info stays the same length as
			// alResult.
			info.add(stay);
			alResult.add(fieldList);
		}
	}

	private HashMap getTstayAndCurStay(int objType, int itemId)
			throws Exception {
		// 查询stat表中的最小起始时间、最大起始时间和最大截止时间，计算tstay和curstay
		Hashtable hashtable = dbm
				.executeQueryHashtable("select min(startDate) minsdate,max(startdate) maxsdate,max(finishdate) maxfdate from phaseworkitem_"
						+ objType + "_stat" + " where itemid=" + itemId);
		// The earliest start, latest start and latest finish from the item's state-history table
		// phaseworkitem_<objType>_stat are converted with DateUtil.
		Date minstartdate = DateUtil.convertStringToDate(hashtable.get(
				"minSDate".toUpperCase()).toString());
		Date maxstartdate = DateUtil.convertStringToDate(hashtable.get(
				"maxSDate".toUpperCase()).toString());
		// A missing maxFDate is mapped to an empty string before conversion; the start dates are
		// read directly.
		Date maxfinishdate = DateUtil.convertStringToDate(hashtable.get(
				"maxFDate".toUpperCase()) == null ? "" : hashtable.get(
				"maxFDate".toUpperCase()).toString());

		long tstay = 0;
		long curstay = 0;
		Date now = new Date();
		// With no history all three dates are absent, and both stays stay 0.
		if (minstartdate != null || maxstartdate != null
				|| maxfinishdate != null) {
			// If the latest finish is at or after the latest start, the item counts as finished:
			// tstay runs from the first start to the last finish, and curstay is 0.
			if (maxfinishdate != null
					&& maxfinishdate.getTime() >= maxstartdate.getTime()) {
				// 已结束
				tstay = maxfinishdate.getTime() - minstartdate.getTime();
				curstay = 0;
			} else {
				// 进行中
				tstay = now.getTime() - minstartdate.getTime();
				// Otherwise the item is still in its current state. For example, a first start at
				// 10:00, current state entered at 13:30 and now 15:45 give tstay 5h45m and curstay
				// 2h15m.
				curstay = now.getTime() - maxstartdate.getTime();
			}
		}

		// Both values are cut down to whole hours, so the example becomes 18000000 and 7200000 ms,
		// that is 5 and 2 hours.
		tstay = tstay - tstay % (1000 * 60 * 60);
		curstay = curstay - curstay % (1000 * 60 * 60);

		HashMap hm = new HashMap();

		// Values are stored as boxed Long, which callers unbox with a (Long) cast.
		hm.put("tstay", tstay);
		hm.put("curstay", curstay);

		return hm;
	}

	/** 按条件串判定停留时间是否满足 */
	private boolean judgeStayCondition(String str, long stay) {
		// Strings containing an underscore use judgeForComFormat's numeric format. All others are
		// read in the @-separated format below.
		if(str!=null&&str.contains("_"))
			return judgeForComFormat(str, stay);
			// 取得小时数，精确到整数
		long hourstayt = 0;
		// Whole hours only, so 2h59m counts as 2.
		hourstayt = stay / (1000 * 60 * 60);
		boolean tstayflag = true;
		// null passes, and so does a string whose second and third characters are both @, such as
		// 1@@. A non-null string shorter than three characters throws
		// StringIndexOutOfBoundsException here.
		if(str==null||((str.charAt(1)=='@')&&(str.charAt(2)=='@')))
		{
			tstayflag = true;
		}else{
			// Type 0 passes. 1@X passes when hours <= X, 2@X@Y when X <= hours <= Y, and 3@X when
			// hours >= X; any other type passes. For example, 2@4@8 passes for 6 hours and fails
			// for 9.
			String strs[] = str.split("@");
			if (strs[0].equals("0"))// 任意时间
				tstayflag = true;
			else if (strs[0].equals("1"))// <=X小时
			{
				tstayflag = hourstayt <= Long.valueOf(strs[1]);
			} else if (strs[0].equals("2"))// 介于X-Y小时
			{
				tstayflag = hourstayt >= Long.valueOf(strs[1])
						&& hourstayt <= Long.valueOf(strs[2]);
			} else if (strs[0].equals("3"))// >=X小时
			{
				tstayflag = hourstayt >= Long.valueOf(strs[1]);
			}
		}
		return tstayflag;
	}

	/**
	 * Parses through Double, so "3.9" gives 3 and "12" gives 12. Unparsable text, including null,
	 * returns def, which may itself be null.
	 */
	protected Integer parseInt(String str, Integer def){
		 try{
			 // Double.intValue truncates toward zero, so "-2.7" gives -2.
			 return (new Double(str)).intValue();
		 }catch(Exception e){
			 return def;
		 }
	}
	
	/***
	 * 按下划线分隔的条件串判定停留小时数：
	 * 第一段为比较类型(1-7)，第三段为小时数，类型7时第五段为上限；
	 * 第二段或第四段为2时不做限制
	 * @param str
	 * @param stay
	 * @return
	 */
	protected boolean judgeForComFormat(String str, long stay)
	{
		//计算小时数
		long hourstay = stay / (1000 * 60 * 60);
		// Defaults to 1 but is overwritten from the first part right away.
		int starttype = 1;
		boolean result = true;
		// _Temp is appended before splitting so trailing empty parts survive, for example 4__10
		// becomes [4, "", 10, Temp]. A string with fewer than three parts makes sTemp[3] throw
		// ArrayIndexOutOfBoundsException.
		String []sTemp = (str+"_Temp").split("_");
		// A non-numeric first part returns the null default, and unboxing it into the int throws
		// NullPointerException.
		starttype = parseInt(sTemp[0],null);
		// A second or fourth part equal to 2 disables the check and passes the row; in 4__10 both
		// parse to -1, so the check runs.
		if(parseInt(sTemp[1],-1)==2)
			return true;
		if(parseInt(sTemp[3],-1)==2)
			return true;
		
		//比较类型 1-7
		if(starttype>=1&&starttype<=7)
		{
			// Types 1 to 6 compare hours with the third part using >, >=, <, <=, == and !=. So
			// 4__10 passes for 10 hours or fewer. Types outside 1 to 7 pass.
			int hour_input = parseInt(sTemp[2],null);
			//按比较类型与小时数进行判定
			if(starttype==1)
				result = hourstay>hour_input;
			else if(starttype==2)
				result = hourstay>=hour_input;
			else if(starttype==3)
				result = hourstay<hour_input;
			else if(starttype==4)
				result = hourstay<=hour_input;
			else if(starttype==5)
				result = hourstay==hour_input;
			else if(starttype==6)
				result = hourstay!=hour_input;
			else if(starttype==7)
			{
				// Type 7 is an exclusive range with the fifth part as its upper bound, so
				// 7_0_2_0_5 passes for 3 or 4 hours only.
				int input_hour_right = parseInt(sTemp[4],null);
				result = hourstay>hour_input&&hourstay<input_hour_right;
			}
		}
		return result;
	}
	
	/**
	 * Writes the two durations into fields named tstay and curstay, formatted by changeWithUnit.
	 * The loop stops once two stay fields have been written.
	 */
	private void setStays(long tstay, long curstay, List fieldList,
			boolean isChinese) {
		int over = 0;
		for (int l = 0; l < fieldList.size(); l++) {
			if (over == 2)
				break;
			WorkitemFormField field = (WorkitemFormField) fieldList.get(l);
			if (field.getName().equals("tstay")) {
				field.setValue(changeWithUnit(tstay, isChinese));
				over++;
			} else if (field.getName().equals("curstay")) {
				field.setValue(changeWithUnit(curstay, isChinese));
				over++;
			}
		}

	}

	/**
	 * With addFlag false returns the milliseconds as text. With it true, values above one day give
	 * days plus leftover hours, so 97200000 gives 1天3小时. From one hour up to exactly one day the
	 * result is 0天 plus hours, so 86400000 gives 0天24小时. Below an hour, zero and negative values
	 * give 0天0小时.
	 */
	private String changeWithUnit(long value, boolean addFlag) {
		String str = "";
		if (addFlag) {
			if (value != 0) {
				Long l = Long.valueOf(value);
				if (l.longValue() > 86400000L) {
					str = l.longValue() / 86400000L + "天" + l.longValue() % 86400000L / 3600000L + "小时";
				} else if (l.longValue() >= 3600000L) {
					str = "0天" + l.longValue() / 3600000L + "小时";
				} else {
					str = "0天0小时";
				}
			} else {
				str = "0天0小时";
			}
		} else {
			str = String.valueOf(value);
		}
		return str;
	}

	/**
	 * 获取工作项的信息
	 * 
	 * @param entityId
	 *            { int 对象ID }
	 * @param workitemId
	 *            { int 工作项ID }
	 * @param workitemForm
	 *            { WorkitemForm 工作项表单配置 }
	 * @param fieldMap
	 *            { Hashtable 字段名到字段定义的映射 }
	 * @return {WorkitemForm }
	 * @throws Exception
	 */
	public WorkitemForm getWorkItemData2(int entityId, int workitemId, WorkitemForm workitemForm, Hashtable fieldMap)
			throws Exception {
		// Like getWorkItemData but without stay values or special handling of parent, creator and
		// modifyperson; the query is rebuilt and run once per section.
		ArrayList<WorkitemField> newList = new ArrayList<WorkitemField>();

		try {

			List<WorkitemFormSection> sectionList = workitemForm.getSections();

			WorkitemFormSection section = null;
			WorkitemFormField field = null;

			for (int i = 0; i < sectionList.size(); i++) {
				section = sectionList.get(i);
				List<WorkitemFormField> fieldList = section.getFieldList();
				for (int j = 0; j < fieldList.size(); j++) {
					field = fieldList.get(j);
					// Values are reset so that fields without a matching column show empty with
					// hidden value 0.
					field.setValue("");
					field.setHidvalue("0");
				}

				// ownerList extends the id-valued names with namerole, creator and modifyperson,
				// so those are resolved by setEntityFieldValue too.
				ArrayList<String> ownerList = new ArrayList<String>(0);
				ownerList.add("owner");
				ownerList.add("assignto");
				ownerList.add("closer");
				ownerList.add("opener");
				ownerList.add("projectid");
				ownerList.add("departmentid");
				ownerList.add("phaseid");
				ownerList.add("namerole");
				ownerList.add("creator");
				ownerList.add("modifyperson");

				// Date names without assigndate, which this query does not select.
				List<String> dateList = new ArrayList<String>(0);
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

				//显示字段
				StringBuffer sb = new StringBuffer();
				sb.append(" SELECT a.ID, a.entityid, a.code,");
				sb.append("a.NAME, a.description, ");
				sb.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
				sb.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
				// Each id column is selected next to its name column, for example owner_name and
				// owner, so setEntityFieldValue can use both.
				sb.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
				sb.append(" (select username from org_userinfo where userid = a.creator) as creator_name,a.creator,a.createdate,");
				sb.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
				sb.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
				sb.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
				sb.append(" a.delflag,b.*");
				sb.append(" FROM " + EntityUtils.getTableName(entityId) + " a," + EntityUtils.getTableName(entityId)
						+ "_field b");
				// The item id is compared as quoted text, and the _field row is comma-joined on
				// itemid.
				sb.append(" WHERE delflag = 0 and a.id = '" + workitemId + "' AND a.ID = b.itemid");

				log.info("工作项信息[sql]：" + sb.toString());
				List<Hashtable> datalist = (Vector<Hashtable>) dbm.executeQueryVector3(sb.toString());
				for (Hashtable data : datalist) {
					Enumeration e = data.keys();
					while (e.hasMoreElements()) {
						String key = e.nextElement().toString();
						for (int k = 0; k < fieldList.size(); k++) {
							field = fieldList.get(k);
							// 附件字段跳过

							if (!field.getName().equals("accessories")) {

								// The remark field receives the full remark history text, once per
								// column key, because this check sits inside the key loop.
								if (field.getName().equals("remark")) {
									String remark = getWorkItemRemark(entityId, workitemId);
									field.setValue(remark);
								} else

								{
									if (key.equals(field.getName().toUpperCase())) {
										// Every other matching field needs an entry in fieldMap;
										// its type drives the conversion in setEntityFieldValue.
										WorkitemField wf = (WorkitemField) fieldMap.get(field.getName());
										WorkitemFieldType mType = wf.getType();
										EntityUtils.setEntityFieldValue(dateList, entityId, field, ownerList, mType,
												data, key, dbm);
									}
								}

							}
						}
					}
				}
			}
			return workitemForm;
		} catch (SQLException sqle) {
			// SQL errors and other exceptions are both printed, logged at fatal level and rethrown
			// unchanged.
			sqle.printStackTrace();
			log.fatal(sqle.getMessage());
			throw sqle;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

	}

	/**
	 * 获取工作项的信息
	 * 
	 * @param entityId
	 *            { int 对象ID }
	 * @param workitemId
	 *            { int 工作项ID }
	 * @return {WorkItemInfoVO}
	 * @throws Exception
	 */
	public WorkItemInfoVO getWorkItemInfo(int entityId, int workitemId) throws Exception {
		// Loads one item's row into a WorkItemInfoVO. When no row matches, the VO is returned
		// without setData having been called.
		WorkItemInfoVO wivo = new WorkItemInfoVO();
		try {

			// 显示字段
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT a.ID, a.entityid, a.code,");
			sb.append("a.NAME, a.description, ");
			sb.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			sb.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			sb.append("a.owner,");
			sb.append("(select username from org_userinfo where userid = a.owner) as owner_name,");
			sb.append("a.assignto,");
			sb.append("(select username from org_userinfo where userid = a.assignto) as assignto_name,");
			sb.append("a.assigndate, ");
			sb.append("(select username from org_userinfo where userid = a.creator) as creator,");
			sb.append("a.createdate,");
			sb.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
			sb.append("a.modifydate, ");
			sb.append("a.opener,");
			sb.append("(select username from org_userinfo where userid = a.opener) as opener_name,");
			sb.append("a.opendate, ");
			sb.append("a.closer,");
			sb.append("(select username from org_userinfo where userid = a.closer) as closer_name,");
			sb.append("a.closedate,");
			sb.append("a.pri,");
			sb.append("decode(a.pri,0,'高',1,'中','低') as pri_name,");
			sb.append("a.projectid,");
			sb.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
			sb.append("a.departmentid,");
			sb.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");
			sb.append("a.reqstartdate, a.reqfinishdate,");
			sb.append("a.reqworktime, a.planstartdate,");
			sb.append("a.planfinishdate, a.planworktime,");
			sb.append("a.completepercent, a.actualstartdate,");
			sb.append("a.actualfinishdate, a.actualworktime,");
			// Risk entities add their four raw risk columns.
			if (String.valueOf(entityId).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
				sb.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
			}
			sb.append("a.delflag,b.*");
			sb.append(" FROM " + EntityUtils.getTableName(entityId) + " a," + EntityUtils.getTableName(entityId)
					+ "_field b");
			sb.append(" WHERE delflag = 0 and a.id = '" + workitemId + "' AND a.ID = b.itemid");

			log.info("工作项信息[sql]：" + sb.toString());
			// Only the first row is used, even if several _field rows match.
			Iterator iterator = dbm.executeQueryVector3(sb.toString()).iterator();
			// 只取第一条记录
			if (iterator.hasNext()) {
				Hashtable data = (Hashtable) iterator.next();
				wivo.setData(data);
				// The remark history text is stored under REMARK in the row Hashtable after
				// setData is called.
				data.put("REMARK", getWorkItemRemark(entityId, workitemId));

			}

			return wivo;
		} catch (SQLException sqle) {
			// Only SQLException is caught here. Other exceptions, such as those from
			// getWorkItemRemark, propagate without being logged by this method.
			sqle.printStackTrace();
			log.fatal(sqle.getMessage());
			throw sqle;
		}
	}

	/**
	 * 获取工作项的信息
	 * 
	 * @param entityId
	 *            { int 对象ID }
	 * @param actionId
	 *            { int 工作项ID }
	 * @return {WorkItemInfoVO}
	 * @throws Exception
	 */
	public WorkItemInfoVO getWorkItemInfo2(int entityId, int actionId) throws Exception {
		// Same as getWorkItemInfo with fewer columns: no assignee, opener, closer, dates, priority
		// or risk columns, but with raw ids beside their names.
		WorkItemInfoVO wivo = new WorkItemInfoVO();
		try {

			// 显示字段
			StringBuffer sb = new StringBuffer();
			sb.append(" SELECT a.ID, a.entityid, a.code,");
			sb.append("a.NAME, a.description, ");
			sb.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			sb.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			sb.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
			sb.append(" (select username from org_userinfo where userid = a.creator) as creator_name,a.creator,a.createdate,");
			sb.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
			sb.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
			sb.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
			sb.append(" a.delflag,b.*");
			sb.append(" FROM " + EntityUtils.getTableName(entityId) + " a," + EntityUtils.getTableName(entityId)
					+ "_field b");
			// actionId is used as the item id, compared as quoted text.
			sb.append(" WHERE delflag = 0 and a.id = '" + actionId + "' AND a.ID = b.itemid");

			log.info("工作项信息[sql]：" + sb.toString());
			Iterator iterator = dbm.executeQueryVector3(sb.toString()).iterator();
			// 只取第一条记录
			if (iterator.hasNext()) {
				Hashtable data = (Hashtable) iterator.next();
				wivo.setData(data);
				data.put("REMARK", getWorkItemRemark(entityId, actionId));

			}

			return wivo;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			log.fatal(sqle.getMessage());
			throw sqle;
		}
	}

	public WorkItemInfoVO getWorkItemInfo3(int entityId, int workitemId) throws Exception {

		// Reads a task record from ts_baseinfo instead of an entity table. Its ts-prefixed columns
		// are aliased to the names the other info methods return, with a constant entityid and an
		// empty description.
		WorkItemInfoVO wivo = new WorkItemInfoVO();
		try {

			// 显示字段
			StringBuffer sb = new StringBuffer();
			sb.append(" SELECT tsID id, " + entityId + " entityid, tscode code,");
			sb.append("tsname NAME, '' description, ");
			// Type and state names are looked up against the passed entityId, which is written
			// into the SQL as a constant.
			sb.append("(SELECT classname from workprocess wp where wp.classid = a.TSTYPE and wp.objectid = "
					+ entityId + ") as objtype,");
			sb.append(" (select statname from workprocess_stat ws where ws.statid=a.TSSTAT and ws.objectid=" + entityId
					+ ") as objstat,");

			sb.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");

			sb.append(" (select username from org_userinfo where userid = a.CREATEPERSON) as creator_name,a.CREATEPERSON,a.createdate,");

			sb.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");

			sb.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
			sb.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
			sb.append(" a.delflag");

			sb.append(" FROM ts_baseinfo a");
			sb.append(" WHERE delflag = 0 and a.tsid = '" + workitemId + "'");

			log.info("任务单信息[sql]：" + sb.toString());
			Iterator iterator = dbm.executeQueryVector3(sb.toString()).iterator();
			// 只取第一条记录
			if (iterator.hasNext()) {
				// Only the first row is used; no remark is added for task records.
				wivo.setData((Hashtable) iterator.next());

			}

			return wivo;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			log.fatal(sqle.getMessage());
			throw sqle;
		}
	}


	/**
	 * 删除工作项
	 * 
	 * @param entityId
	 *            对象ID
	 * @param itemIds
	 *            工作项ID
	 * @param userId
	 *            用户ID
	 * @throws Exception
	 */
	public void delWorkItem(String entityId, List itemIds, int userId) throws Exception {
		// For each id the user may delete, queues the deletes for the item and its dependent rows
		// and collects its files. One batch then runs, and the files are removed afterwards.
		List<String> sqlList = new ArrayList<String>();
		List<File> itemFiles = new ArrayList<File>();
		try {
			String _itemId = "";
			for (int i = 0; i < itemIds.size(); i++) {
				_itemId = itemIds.get(i).toString();
				// Items whose delete level from VocationAccessCtl is below 2 are skipped silently;
				// no error is raised for them.
				if (VocationAccessCtl.getWorkitemInfo(dbm, userId, Integer.parseInt(_itemId),
						Integer.parseInt(entityId), 0).getDeleteLevel() >= 2) {

					// Files are collected here and removed only after the batch succeeds.
					itemFiles.addAll(getItemFiles(Integer.parseInt(entityId), Integer.parseInt(_itemId)));

					// Dependent rows go first: file info, records and extra fields, then the item
					// row itself, then its stat-user rows.
					sqlList.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityId)) + "_fileinfo where itemid = "
							+ _itemId);

					sqlList.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityId)) + "_rec where itemid = "
							+ _itemId);

					sqlList.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityId)) + "_field where itemid = "
							+ _itemId);

					sqlList.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityId)) + " where id = " + _itemId);

					sqlList.add("delete workitem_stat_user where objectid = " + entityId + " and workitemid = " + _itemId);
					// Entities of etype 8 also lose their _access rows and have pending workflow
					// steps set to status 3. Entities of etype 4 lose their _stat history rows.
					if (EntityUtils.getEtype(Integer.parseInt(entityId)) == 8) {
						sqlList.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityId)) + "_access"
								+ " where id = " + _itemId);// 删工作项的时候把权限也删除掉
						sqlList.add("update obj_wfstep set status=3 where status=1 and objecttype=" + entityId
								+ " and objectid=" + _itemId);// 删除工作项时把工作流中未处理的步骤置为状态3
					} else if (EntityUtils.getEtype(Integer.parseInt(entityId)) == 4) {
						sqlList.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityId)) + "_stat"
								+ " where itemid = " + _itemId);
					}
					// Items in the five fixed tables 151 to 155 whose parentworkitemid is this id
					// are detached by setting it to null.
					sqlList.add(" UPDATE phaseworkitem_151 set parentworkitemid=null where parentworkitemid=" + _itemId);
					sqlList.add(" UPDATE phaseworkitem_152 set parentworkitemid=null where parentworkitemid=" + _itemId);
					sqlList.add(" UPDATE phaseworkitem_153 set parentworkitemid=null where parentworkitemid=" + _itemId);
					sqlList.add(" UPDATE phaseworkitem_154 set parentworkitemid=null where parentworkitemid=" + _itemId);
					sqlList.add(" UPDATE phaseworkitem_155 set parentworkitemid=null where parentworkitemid=" + _itemId);
				}
				
			}
			dbm.executeBatch(sqlList);
			// Files were filtered by isUnderRoot in getItemFiles before reaching this loop; the
			// result of each delete call is ignored.
			for (File del : itemFiles) {
				if (del.exists()) {
					del.delete();
				}
			}
		} catch (Exception e) {
			// Any failure is printed, logged at fatal level and rethrown unchanged.
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * 新增工作项
	 * @param vo 要保存的信息的封装
	 * @param userId 当前用户id
	 * @param fileDetailList 附件列表
	 * @return 新增工作项的id
	 * @throws Exception
	 */
	public int addWorkItem(WorkItemFormVO vo, int userId, List fileDetailList) throws Exception{
		// Collects every insert for the new item and runs them in one batch. Steps that need the
		// new row afterwards, namely the sequence key, the new-work link and rich text, run as
		// separate calls.
		List sqlList = new ArrayList();
		// Rich-text values keyed for dbm.updateClob4Oracle. UeditorUtil fills the map, and the
		// values are written after the batch once the _field row exists.
		HashMap richTextMap = new  HashMap();
		long workItemID = 0;
		try{
			WorkitemConfiguration workitemConfig = new WorkitemConfiguration();
			//获取工作项配置信息
			workitemConfig.getWorkitem(vo.getEntityID());
			//sql语句，fieldname是系统字段list，value是系统字段的值list；fieldname1是自定义字段list，value1是自定义字段的值list
			StringBuffer fieldname = new StringBuffer();//系统字段
			StringBuffer value = new StringBuffer();//系统中的数据
			StringBuffer fieldname1 = new StringBuffer();//自定义字段
			StringBuffer value1 = new StringBuffer();//自定义数据
			List WIFList = vo.getFieldList();
			// The new id comes from UIDGenerator under the key phaseid. addWorkItem2 uses
			// workitemid instead.
			workItemID = new UIDGenerator().getNewID(dbm, "phaseid");//生成新的工作项id
			String[] parent = null;
			NewPlanWorkitemConfigDao dao = new NewPlanWorkitemConfigDao(dbm);
			// Parent-linking settings for this entity; getUsable and getTop decide how the parent
			// value is split into columns.
			NewPlanWorkiteminfoVo workvo = dao.getworkiteminfo(vo.getEntityID());
			//循环存放sql语句所需数据
			for(int i = 0; i < WIFList.size(); i++){
				WorkItemFieldVO fieldVO = (WorkItemFieldVO)WIFList.get(i);
				//如果字段是系统字段
				if(fieldVO.getSystype() == 1){
					// System fields (systype 1) go to the main table and the rest to the _field
					// table. Each name and value is prefixed with a comma to follow the fixed
					// column list in the INSERT template.
					fieldname.append(",");
					fieldname.append(fieldVO.getName());
					value.append(",");
					//如果字段是datetime类型，且数据不为空
					if(fieldVO.getDataType() == 8 && !fieldVO.getValue().equals("")){
						// Non-empty dates go through to_date with the pattern yyyy-MM-dd
						// HH24:mi:ss, so the value must already be in that shape.
						value.append("to_date('"+fieldVO.getValue()+"','yyyy-MM-dd HH24:mi:ss')");
					}
					//字段不为datetime类型或者为空
					else{
						String fieldvalue_temp=fieldVO.getValue();
						//如果字段为部门，且数据为空
						if("departmentid".equals(fieldVO.getName()) && "".equals(fieldvalue_temp)){
							// Empty department and project become the quoted text 0. Empty
							// work-time and percent columns become 0, and empty date columns
							// become null.
							value.append("'value'".replace("value", "0"));
						}
						//如果字段为项目，且数据为空
						else if("projectid".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("'value'".replace("value", "0"));
						}
						//如果字段为实际结束，且数据为空
						else if("actualfinishdate".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("null");
						}
						//如果字段为实际开始，且数据为空
						else if("actualstartdate".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("null");
						}
						//如果字段为实际工时，且数据为空
						else if("actualworktime".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("0");
						}
						//如果字段为关闭日期，且数据为空
						else if("closedate".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("null");
						}
						//如果字段为开启日期，且数据为空
						else if("opendate".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("null");
						}
						//如果字段为计划结束，且数据为空
						else if("planfinishdate".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("null");
						}
						//如果字段为计划开始，且数据为空
						else if("planstartdate".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("null");
						}
						//如果字段为完成百分比，且数据为空
						else if("completepercent".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("0");
						}
						//如果字段为计划工时，且数据为空
						else if("planworktime".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("0");
						}
						//如果字段为要求结束，且数据为空
						else if("reqfinishdate".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("null");
						}
						//如果字段为要求开始，且数据为空
						else if("reqstartdate".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("null");
						}
						//如果字段为要求工时，且数据为空
						else if("reqworktime".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("0");
						}
						//如果字段为关联工作项
						else if("parent".equals(fieldVO.getName())){
							// parent is a ##-separated value. Besides the parent column itself,
							// its parts can fill projectid, phaseid, parentworkitemid and
							// sequencekey columns.
							String[] temp = fieldvalue_temp.split("##");
							// An empty parent writes null for parent, projectid, phaseid and
							// parentworkitemid, and no sequence key is computed later.
							if("".equals(fieldvalue_temp) || temp.length == 0){
								value.append("null");
								fieldname.append(",");
								fieldname.append("projectid");
								value.append(",");
								value.append("null");
								fieldname.append(",");
								fieldname.append("phaseid");
								value.append(",");
								value.append("null");
								fieldname.append(",");
								fieldname.append("parentworkitemid");
								value.append(",");
								value.append("null");							
							}else{
							// parent is remembered so the sequence key can be computed after the
							// batch.
							parent = temp;
							//如果工作项挂接方式为未使用
							if(workvo.getUsable() == 0){
								// With usable 0 the parent column is null, projectid takes part 0,
								// and phaseid, parentworkitemid and sequencekey are null.
								value.append("null");
								fieldname.append(",");
								fieldname.append("projectid");
								value.append(",");
								value.append(temp[0]);
								fieldname.append(",");
								fieldname.append("phaseid");
								value.append(",");
								value.append("null");
								fieldname.append(",");
								fieldname.append("parentworkitemid");
								value.append(",");
								value.append("null");							
								fieldname.append(",");
								fieldname.append("sequencekey");
								value.append(",");
								value.append("null");
							}
							//如果工作项关联方式为挂接于同一项目中的其他工作项
							else if(workvo.getTop() ==1){
								// With top 1, projectid takes part 0, and phaseid and
								// parentworkitemid both take part 2 when there are more than two
								// parts.
								value.append("null");
								fieldname.append(",");
								fieldname.append("projectid");
								value.append(",");
								value.append(temp[0]);
								fieldname.append(",");
								fieldname.append("phaseid");
								value.append(",");
								//如果长度大于两个
								if(temp.length > 2){
									value.append(temp[2]);
								}
								//如果不大于两个
								else{
									value.append("null");
								}
								fieldname.append(",");
								fieldname.append("parentworkitemid");
								value.append(",");
								//如果长度大于两个
								if(temp.length > 2){
									value.append(temp[2]);
								}
								//如果不大于两个
								else{
									value.append("null");
								}
							}
							//如果工作项关联方式挂接于同一项目中的工作项
							else if(workvo.getTop() ==0){
								// With top 0 the parent column holds the configured beforeid and
								// projectid takes part 0, or null when empty. parentworkitemid
								// takes part 5, so 12##P##7##Ph##x##44##N gives project 12 and
								// parent item 44.
								value.append(workvo.getBeforeid());
								fieldname.append(",");
								fieldname.append("projectid");
								value.append(",");
								if(temp[0].equals("")){
									value.append("null");
								}else{
									value.append(temp[0]);
								}
								fieldname.append(",");
								fieldname.append("phaseid");
								value.append(",");
								value.append("null");										
								fieldname.append(",");
								fieldname.append("parentworkitemid");
								value.append(",");
								//如果长度大于五个
								if(temp.length > 5){
									value.append(temp[5]);
								}
								//如果长度不大于五个
								else{
									value.append("null");
								}
								
							}
						}
							
						}
						//字段不为部门，项目，实际结束，实际开始，实际工时，关闭日期，开启日期’，计划结束，
						//计划开始，完成百分比，计划工时，要求结束，要求开始，要求工时，关联工作项且数据不为空时
						else{
							// Other values are quoted, with embedded quotes doubled by quote.
							value.append("'value'".replace("value", quote(fieldVO.getValue())));
						}
					}
				//工作项是自定义字段
				}else{
					fieldname1.append(",");
					fieldname1.append(fieldVO.getName());
					value1.append(",");
					//工作项是datetime类型
					if(fieldVO.getDataType() == 8 && !fieldVO.getValue().equals("")){
						// Non-empty custom dates are written with DateUtil.convertDate rather than
						// to_date.
						value1.append(DateUtil.convertDate(fieldVO.getValue()));
					}
					//工作项是富文本类型
					else if(fieldVO.getDataType()==30){
						// Rich text goes into richTextMap, keyed by the _field table, column and
						// "where itemid = id". The INSERT carries the placeholder expression from
						// UeditorUtil.getInsertFun for the configured jdbc.dbtype.
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(vo.getEntityID()),fieldVO.getName()," where itemid = "+workItemID,fieldVO.getValue(),richTextMap);
						value1.append(UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue()));
					}
				//工作项是普通类型
					else{
						value1.append("'value'".replace("value", quote(fieldVO.getValue())));
					}
				}
			}
			//编写将工作项系统字段插入工作项表的相关语句
			String sql = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) +"_[xxx] " +
			"(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,assignto,assigndate,objtype,objstat [fieldName])" +
			" VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],[owner],[assignto],[assigndate],[objtype],[objstat] [values])";
			Date date = new Date();
			// Placeholders are filled with plain String.replace; creator and modifier are the
			// current user, and both dates are the same moment.
			sql = sql.replace("[xxx]", String.valueOf(vo.getEntityID()))
			.replace("[entityid]", String.valueOf(vo.getEntityID()))
			.replace("[id]", String.valueOf(workItemID))
			.replace("[creator]", String.valueOf(userId))
			.replace("[createdate]", DateUtil.convertDate(date))
			.replace("[modifyperson]", String.valueOf(userId))
			.replace("[modifydate]", DateUtil.convertDate(date));
			//获取自动编码
			String code = CodeUtils.newCode(dbm, vo.getEntityID(), workItemID, vo);
			// The code is generated by CodeUtils for the new id and wrapped in quotes.
			sql = sql.replace("[code]", "'"+code+"'");
			//判断负责人
			if (vo.getOwner().equals("")) {
				// An empty or 0 owner defaults to the creating user.
				sql = sql.replace("[owner]", "'"+userId+"'");
			} else if (vo.getOwner().equals("0")) {
				sql = sql.replace("[owner]", "'"+userId+"'");
			} else {
				sql = sql.replace("[owner]", "'"+vo.getOwner()+"'");
			}
			//判断责任人
			if (vo.getAssignto().equals("")) {
				// An empty assignto means the creator, with today's assign date. A value of 0
				// stays 0 with an empty assign date, and any other value is used with today's
				// date.
				sql = sql.replace("[assignto]", "'"+userId+"'")
				.replace("[assigndate]", DateUtil.convertDate(date));
			} else if (vo.getAssignto().equals("0")) {
				sql = sql.replace("[assignto]", "'0'")
				.replace("[assigndate]", "''");
			} else {
				sql = sql.replace("[assignto]", "'"+vo.getAssignto()+"'")
				.replace("[assigndate]", DateUtil.convertDate(date));
			}
			//判断工作项类型
			if (vo.getObjtype().equals("")) {
				// With no type, type and state are empty strings. With a type but no state, the
				// state is the type's default from getStatByType.
				sql = sql.replace("[objtype]", "''")
				.replace("[objstat]", "''");
			} else if (vo.getObjstat().equals("")) {
				sql = sql.replace("[objtype]", "'"+vo.getObjtype()+"'")
				.replace("[objstat]", "'"+getStatByType(vo.getEntityID(), vo.getObjtype())+"'");
			} else {
				sql = sql.replace("[objtype]", "'"+vo.getObjtype()+"'")
				.replace("[objstat]", "'"+vo.getObjstat()+"'");
			}
			// The collected names and values fill the trailing placeholders; both begin with a
			// comma, matching the fixed column list.
			sql = sql.replace("[fieldName]", fieldname.toString()).replace("[values]", value.toString());
			//编写插入自定义字段的sql语句
			String itemfieldSQL = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) +"_[xxx]_field " +
			"(itemid [fieldName]) VALUES ([id] [values])";
			// Same filling for the _field insert. The id is then put on the VO before
			// addWorkItemRemark, which copies it into the remark and returns null for ids of 0 or
			// below.
			itemfieldSQL = itemfieldSQL.replace("[xxx]", String.valueOf(vo.getEntityID()))
			.replace("[id]", String.valueOf(workItemID))
			.replace("[fieldName]", fieldname1.toString())
			.replace("[values]", value1.toString());
			//将工作项id放到vo中的workitemid属性
			vo.setWorkItemID((int)workItemID);
			//将工作项备注的sql语句添加到sql列表中
			sqlList.addAll(this.addWorkItemRemark(vo));
			//获取工作项预设处理人列表
			ArrayList userList = vo.getStatUser();
			//遍历工作项预设处理人列表获取它的信息
			for (int i=0;i<userList.size();i++) {
				// One workitem_stat_user row per preset handler, linking the state id to the user
				// id for the new item.
				WorkItemStatUserVO statUserVO = (WorkItemStatUserVO)userList.get(i);
				//编写workitem_stat_user的sql语句
				String statUserSql = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
				statUserSql += vo.getEntityID() + ",";
				statUserSql += workItemID + ",";
				statUserSql += statUserVO.getStatID() + ",";
				statUserSql += statUserVO.getUserID() + ")";
				sqlList.add(statUserSql);
				log.info("添加工作项预设处理人[sql]：" + statUserSql);
			}
			log.info("添加工作项系统信息[sql]：" + sql);
			log.info("添加工作项自定义信息[sql]：" + itemfieldSQL);
			// Batch order: remark, preset handlers, main row, extra-field row, first history row,
			// attachments.
			sqlList.add(sql);
			sqlList.add(itemfieldSQL);
			//编写插入工作项状态的sql语句
			StringBuffer stb = new StringBuffer();
			// The first history row starts now with no finish date, so getTstayAndCurStay treats
			// the item as in progress from creation.
			stb.append("insert into phaseworkitem_").append(vo.getEntityID()).append("_stat(itemid, objstat, startdate, finishdate) values(");
			stb.append(workItemID).append(",").append(getStatByType(vo.getEntityID(), vo.getObjtype()));
			stb.append(",").append(DateUtil.convertDate(date)).append(",").append("null").append(")");
			sqlList.add(stb.toString());
			sqlList.addAll(new FileUploadDAO(dbm,"1").getAddFileListSQL(fileDetailList, vo.getEntityID()+"", workItemID+""));
			// Everything collected above runs in one executeBatch call before any follow-up
			// update.
			dbm.executeBatch(sqlList);
			
			// When the parent value was split, a sequence key is computed from project part 0,
			// phase part 2, the configured beforeid and record part 5, and written to the new row.
			if (parent!=null && parent.length>0) {
		
					
					GetSequencekey sequencecls=new GetSequencekey(dbm);
					SeqVO seqvo=new SeqVO();
					if ( parent.length>0) {
						seqvo.setProjectid(parent[0]);
					}else{
						seqvo.setProjectid("");
					}
					if ( parent.length>2) {
						seqvo.setPhaseid(parent[2]);
					}else{
						seqvo.setPhaseid("");
					}
					
					
					seqvo.setRecodeentityid(workvo.getBeforeid());
					if ( parent.length>5) {
							seqvo.setRecodeid(parent[5]);
					}else{
						seqvo.setRecodeid("");
					}
					seqvo.setWorkitemid(workItemID+"");
					String sequencekey=sequencecls.getNewSequencekey(seqvo);
					
					
					String addwidsq="update "+EntityUtils.getTableNameHeader(vo.getEntityID())+"_"+vo.getEntityID()+" set sequencekey='"+sequencekey+"'"+" where id ="+workItemID ;
					dbm.update(addwidsq);
					
				}
			
			// Runs after the block above, so with no parent, or a parent of at most two parts, the
			// stored key ends up as 1000.
			if (parent==null || (parent.length<=2) ) {
				String addwidsq="update "+EntityUtils.getTableNameHeader(vo.getEntityID())+"_"+vo.getEntityID()+" set sequencekey='1000'"+" where id ="+workItemID ;
				
					dbm.update(addwidsq);
			}		
			NewWorkDAO  newwork=new NewWorkDAO();
			// Runs after the batch, when the item row exists, linking the creator to the new item
			// through NewWorkDAO.
			newwork.addUserForWorkItemNewWork( vo.getEntityID()+"",  workItemID+"",  dbm,  userId+"");
			
			// Rich-text values are written last, into the _field row the batch created.
			dbm.updateClob4Oracle(richTextMap);
		}catch(Exception e){
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return (int)workItemID;
	}

	
	public void updateWorkDay(DBManager dbm, String entityId, String itemId) throws SQLException,Exception{
		PhaseManageDAO ppDao=new PhaseManageDAO();
		// Reads the item row to take its project and three date pairs.
		Hashtable table = dbm.executeQueryHashtable("SELECT * FROM phaseworkitem_"+entityId+"  WHERE ID="+itemId);
		//查找项目
		String projectid = (String)table.get("PROJECTID");
		// An empty project id becomes 0 before the work-day lookups.
		if("".equals(projectid)){
			projectid="0";
		}
		String reqenddate = (String)table.get("REQFINISHDATE");
		String reqstartdate = (String)table.get("REQSTARTDATE");
		String forecastenddate = (String)table.get("PLANFINISHDATE");
		String forecaststartdate = (String)table.get("PLANSTARTDATE");
		String actualenddate = (String)table.get("ACTUALFINISHDATE");
		String actualstartdate = (String)table.get("ACTUALSTARTDATE");
		// The required dates fill planworkday, the planned dates fill forecastworkday and the
		// actual dates fill actualworkday.
		int reqwork=ppDao.getWorkDays(dbm, reqstartdate, reqenddate, projectid);
		int planwork=ppDao.getWorkDays(dbm, forecaststartdate, forecastenddate, projectid);
		int actualwork=ppDao.getWorkDays(dbm, actualstartdate, actualenddate, projectid);
		String sql="update phaseworkitem_"+entityId+" set planworkday="+reqwork+",forecastworkday="+planwork+",actualworkday="+actualwork+" where id="+itemId;
		dbm.update(sql);
		
	}
	
	/**
	 * 同样新增也需要预设处理人(正式)
	 * @param vo 工作项表单
	 * @param creater 创建人
	 * @param fileEntity 附件
	 * @return 新工作项ID
	 * @throws Exception 
	 */
	public int addWorkItem2(WorkItemFormVO vo, int creater, List fileEntity) throws Exception {
		//加入批量方式
		List lisSql = new ArrayList();
		// Same flow as addWorkItem, but without assignto or parent handling. System fields named
		// roleIDn become _access rows instead of columns.
		HashMap hashmap = new HashMap();
		long newID = 0l;

		try {
			// 读取工作项配置
			new WorkitemConfiguration().getWorkitem(vo.getEntityID());
			// 系统更新执行STRING
			StringBuffer sbCName = new StringBuffer(); // 列字段名
			// sbS* collect main-table columns and values; sbC* collect custom columns for the
			// _field table.
			StringBuffer sbSName = new StringBuffer(); // 列字段名
			StringBuffer sbCValue = new StringBuffer(); // 字段数据
			StringBuffer sbSValue = new StringBuffer(); // 字段数据
			// 添加权限角色
			List lisAccess = new ArrayList();
			// 获取字段
			List fieldList = vo.getFieldList();
			// 获取ID
			newID = new UIDGenerator().getNewID(dbm, "workitemid");
			// 获取日期
			Date sysdate = new Date();
			// 更新主表数据
			for (int i = 0; i < fieldList.size(); i++) {
				// 获取字段
				WorkItemFieldVO workItemFieldVO = (WorkItemFieldVO) fieldList.get(i);
				if (workItemFieldVO.getSystype() == 1) {
					// 添加角色权限
					if (workItemFieldVO.getName().startsWith("roleID")) {
						// 角色ID
						String roleID = workItemFieldVO.getName().substring(6, workItemFieldVO.getName().length());
						// The role id is the text after the six-character roleID prefix, so
						// roleID12 gives 12. An empty value adds no access row.
						if (workItemFieldVO.getValue() == null || workItemFieldVO.getValue().trim().length() == 0)
							continue;
						// Each role field adds one _access row with accesstype 1, the chosen user
						// and the creator as modifier.
						String sql = "insert into " + EntityUtils.getTableName(vo.getEntityID())
								+ "_access (roleid,accesstype,id,userid,modifyperson,modifydate) " + " values ('" + roleID
								+ "','1','" + newID + "','" + workItemFieldVO.getValue() + "','"
								+ String.valueOf(creater) + "'," + DateUtil.convertDate(sysdate) + ")";
						lisAccess.add(sql);
					} else {
						// 系统字段
						sbSName.append(",").append(workItemFieldVO.getName());
						sbSValue.append(",");

						if (workItemFieldVO.getDataType() == 8 && !workItemFieldVO.getValue().equals("")) {
							// Non-empty system dates use to_date with the pattern yyyy-MM-dd
							// HH24:mi:ss.
							sbSValue.append("to_date('"+workItemFieldVO.getValue()+"','yyyy-MM-dd HH24:mi:ss')");
						} else {
							String value = workItemFieldVO.getValue();
							//需要根据情况走默认值
							if("departmentid".equals(workItemFieldVO.getName()) && "".equals(value)){
								// Empty built-in values get the same defaults as in addWorkItem: 0
								// for department, project, work times and percent, null for dates.
								sbSValue.append("'value'".replace("value", "0"));
							} else if("projectid".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("'value'".replace("value", "0"));
							} else if("actualfinishdate".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("null");
							} else if("actualstartdate".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("null");
							} else if("actualworktime".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("0");
							} else if("closedate".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("null");
							} else if("opendate".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("null");
							} else if("planfinishdate".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("null");
							} else if("planstartdate".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("null");
							} else if("completepercent".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("0");
							} else if("planworktime".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("0");
							} else if("reqfinishdate".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("null");
							} else if("reqstartdate".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("null");
							} else if("reqworktime".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("0");
							}else {
								//非日期类型的属性走默认类型
								sbSValue.append("'value'".replace("value", workItemFieldVO.getValue()));
							}
						}

					}
				} else {// 自定义字段
					sbCName.append(",").append(workItemFieldVO.getName());
					sbCValue.append(",");

					if (workItemFieldVO.getDataType() == 8 && !workItemFieldVO.getValue().equals("")) {
						// Non-empty custom dates use DateUtil.convertDate.
						sbCValue.append(DateUtil.convertDate(workItemFieldVO.getValue()));
					} else if(workItemFieldVO.getDataType() == 30){//自定义字段富文本
						// Rich-text custom fields are queued for updateClob4Oracle and inserted as
						// UeditorUtil's placeholder expression.
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(vo.getEntityID())
								, workItemFieldVO.getName(), " where itemid = "+newID, workItemFieldVO.getValue(), hashmap);
						sbCValue.append(UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue()));
						
					} else {
						sbCValue.append("'value'".replace("value", workItemFieldVO.getValue()));
					}
				}
			}

			// The template has no assignto or assigndate columns, unlike addWorkItem's.
			String template = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID())
					+ "_[xxx] (entityid,id,code,delflag,creator,createdate,"
					+ "modifyperson,modifydate,owner,objtype,objstat [fieldName]) VALUES ([entityid],[id],[code],"
					+ "0,[creator],[createdate],[modifyperson]," + "[modifydate],[owner],[objtype],[objstat] [values])";
			template = template.replace("[xxx]", String.valueOf(vo.getEntityID()));
			template = template.replace("[entityid]", String.valueOf(vo.getEntityID()));
			template = template.replace("[id]", String.valueOf(newID));
			template = template.replace("[creator]", String.valueOf(creater));
			template = template.replace("[createdate]", DateUtil.convertDate(sysdate));
			template = template.replace("[modifyperson]", String.valueOf(creater));
			template = template.replace("[modifydate]", DateUtil.convertDate(sysdate));
			//生成新编号
			String code = CodeUtils.newCode(this.dbm, vo.getEntityID(), newID, vo);
			
			template = template.replace("[code]", "'"+code+"'");
			//判断处理人
			if (vo.getOwner().equals("")) {
				// An empty or 0 owner defaults to the creating user.
				template = template.replace("[owner]", "'" + creater + "'");
			} else if (vo.getOwner().equals("0")) {
				//owner为0时，自动设置为创建人
				template = template.replace("[owner]", "'" + creater + "'");
			} else {
				template = template.replace("[owner]", "'" + vo.getOwner() + "'");
			}
			// With no type, type and state are empty. With a type but no state, the state comes
			// from getStatByType.
			if(vo.getObjtype().equals("")){
				template = template.replace("[objtype]", "''").replace("[objstat]", "''");
			}else{
				//有指定的流程时，就需要流程初始化字段值
				if(vo.getObjstat().equals("")){
					template = template.replace("[objtype]", "'" + vo.getObjtype() + "'").replace(
							"[objstat]", "'" + this.getStatByType(vo.getEntityID(),vo.getObjtype()) + "'");
				}else{
					template = template.replace("[objtype]", "'" + vo.getObjtype() + "'").replace(
							"[objstat]", "'" + vo.getObjstat() + "'");
				}
			}
			// Fills the main-table column list; the same template variable is then reused for the
			// _field insert.
			String systemSql = template.replace("[fieldName]", sbSName.toString()).replace("[values]", sbSValue.toString());
			template = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx]_field (itemid [fieldName]) VALUES ([id] [values])";
			template = template.replace("[xxx]", String.valueOf(vo.getEntityID()));
			template = template.replace("[id]", String.valueOf(newID));
			String fieldSql = template.replace("[fieldName]", sbCName.toString()).replace("[values]", sbCValue.toString());

			// workID赋值在addWorkItemRemark之前
			vo.setWorkItemID((int) newID);
			// 更新备注
			lisSql.addAll(this.addWorkItemRemark(vo));

			//为工作项预设处理人
			ArrayList statUser = vo.getStatUser();
			// One workitem_stat_user row per preset handler for the new id.
			for(int i = 0; i < statUser.size(); i++){
				WorkItemStatUserVO user = (WorkItemStatUserVO)statUser.get(i);
				String sql = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values ("+vo.getEntityID()+",";
				sql = sql+newID+",";
				sql = sql+user.getStatID()+",";
				sql = sql+user.getUserID()+")";
				lisSql.add(sql);
				log.info("添加工作项预设处理人[sql]："+sql);
			}
			
			log.info("添加工作项系统信息[sql]："+systemSql);
			log.info("添加工作项自定义信息[sql]："+fieldSql);
			// 添加SQL执行语句
			lisSql.add(systemSql);
			lisSql.add(fieldSql);
			// Access rows come after the main and _field inserts in the batch.
			for (int i = 0; i < lisAccess.size(); i++) {
				lisSql.add(lisAccess.get(i));
			}
			
			//添加附件
			FileUploadDAO fudo = new FileUploadDAO(dbm,"1");
			// Attachment inserts are built by FileUploadDAO for the new id and added last.
			List addatt = fudo.getAddFileListSQL(fileEntity, vo.getEntityID()+"", newID+"");
			lisSql.addAll(addatt);
			//执行更新操作
			dbm.executeBatch(lisSql);
			
			//处理人加入关联表中
			NewWorkDAO dao = new NewWorkDAO();
			// Runs after the batch, when the new row exists, linking the creator through
			// NewWorkDAO.
			dao.addUserForSimpleObjNewWork(vo.getEntityID()+"",newID+"",dbm,creater+"");
			
			//自定义字段富文本字段处理，用CLOB字段方式进行处理
			dbm.updateClob4Oracle(hashmap);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} 
		return (int) newID;
	}

	
	
	/**
	 * 更新时工作项信息
	 * @param wif
	 * @param modifyPerson
	 * @param fileInfos 
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public void uptWorkItem(WorkItemFormVO wif, int modifyPerson, List fileInfos) throws Exception {
		// sqlLists collects deletes and updates. sqlLists2 holds the new access rows, which are
		// appended after everything else so they follow the access deletes.
		List sqlLists = new ArrayList();
		// Rich-text values for updateClob4Oracle, written after the batch.
		HashMap richTextMap = new HashMap();
		
		List sqlLists2 = new ArrayList();
		try {
			//更新的自定义信息字段sql
			StringBuffer customFieldSQL = new StringBuffer();	
			//更新的系统字段sql
			StringBuffer systemFieldSQL = new StringBuffer();
			//自定义字段集合
			List fieldList = wif.getFieldList();
			
			//当前时间
			Date currentDate=new Date();

			//更新sql中 更新字段值的部分
			String fieldString = "[fieldName] = '[fieldValue]'";
			// Template for one SET item. Each branch replaces the name, then either the quoted
			// placeholder with an expression or the placeholder inside the quotes with a value.
			for(int i = 0; i <fieldList.size();i ++) {
				WorkItemFieldVO fieldVO = (WorkItemFieldVO) fieldList.get(i);
				if(fieldVO.getSystype() == 1) {
					/**S1. 权限信息 begin*/
					if(fieldVO.getName().startsWith("roleID")) {
						// The role id is the text after roleID. For simple objects the existing
						// rows for that role are deleted first, so an empty value clears the role.
						String roleID = fieldVO.getName().substring(6, fieldVO.getName().length());
						if(EntityUtils.isSimpleObject(wif.getEntityID())){
							sqlLists.add("delete from "+EntityUtils.getTableName(wif.getEntityID())  + "_access" + " where id=" + String.valueOf(wif.getWorkItemID()+ " and roleid="+roleID));
						}
						//S1.5 权限信息 end
						/**S1.6 权限-人员信息 begin*/
						if(fieldVO.getValue() == null || fieldVO.getValue().trim().length() == 0){
							
						}else{
							// A non-empty value queues a new access row with accesstype 1 and the
							// modifier and date.
							sqlLists2.add("insert into " + EntityUtils.getTableName(wif.getEntityID()) + "_access (roleid,accesstype,id,userid,modifyperson,modifydate) "
									+" values ('" + roleID + "','1','" + wif.getWorkItemID() + "','" +  fieldVO.getValue() + "','" +  String.valueOf(modifyPerson) + "'," +  DateUtil.convertDate(currentDate) + ")");
						}
					}else{
						// Commas are added only between items, so the first system item has none.
						if(!systemFieldSQL.toString().equals(""))
							systemFieldSQL.append(",");
						if(fieldVO.getDataType() == 8 && !fieldVO.getValue().equals("")){
							// Non-empty system dates use to_date with the fixed pattern.
							systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "to_date('" + fieldVO.getValue() + "','yyyy-MM-dd HH24:mi:ss')"));
						}else{
							//系统字段为空时按字段类型写入 0 或 null
							String value = fieldVO.getValue();
							// Empty built-in values become 0 or null by column, as on insert.
							if("departmentid".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "0"));
							}else 
							if("projectid".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "0"));
							}else 
							if("actualfinishdate".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
							}else 
							if("actualstartdate".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
							}else 
							if("actualworktime".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "0"));
							}else 
							if("closedate".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
							}else 
							if("opendate".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
							}else 
							if("planfinishdate".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
							}else 
							if("planstartdate".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
							}else 
							if("completepercent".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "0"));
							}else 
							if("planworktime".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "0"));
							}else 
							if("reqfinishdate".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
							}else 
							if("reqstartdate".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
							}else 
							if("reqworktime".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "0"));
							}else if("parent".equals(fieldVO.getName())){
								
								// An empty parent clears parent, projectid, phaseid and
								// parentworkitemid together.
								if("".equals(value)){//更新父工作项为空时，projectid、phaseid、parent 都置为空
									systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
									systemFieldSQL.append(","+fieldString.replace("[fieldName]", "projectid").replace("'[fieldValue]'", "null"));

									systemFieldSQL.append(","+fieldString.replace("[fieldName]", "phaseid").replace("'[fieldValue]'", "null"));
									
									systemFieldSQL.append(","+fieldString.replace("[fieldName]", "parentworkitemid").replace("'[fieldValue]'","null"));

								}else{
									//获取工作项编码规则的配置信息
									NewPlanWorkitemConfigDao npwcd = new NewPlanWorkitemConfigDao(this.dbm);
									// Parent-linking settings decide both the sequence-key
									// bookkeeping and which columns are written.
									NewPlanWorkiteminfoVo npwvo = npwcd.getworkiteminfo(wif.getEntityID());
									//获取新的序列号
									GetSequencekey gs = new GetSequencekey(dbm);
									//value:项目id##项目编号##阶段id##阶段编号##父工作项id##父工作项编号
									String[] valuearray = value.split("##");
									String sq = "";
									// flag tracks whether a new sequencekey column must also be
									// written; each branch that already stored the key, or needs
									// no key, sets it false.
									boolean flag=true;
										//是否使用编码规则管理 否则为插入父工作们id及编号
										if(npwvo.getUsable()==1){
									//使用父工作项编码规则管理
											if(npwvo.getTop()==1){
									//按工作项类型配置 是否有配置	
												String str = gs.getOldWorkItemID(wif.getWorkItemID()+"",wif.getEntityID()+"");
												// With top 1, the stored state comes back from
												// getOldWorkItemID as &-separated parts and selects
												// which GetSequencekey update runs.
												String[] strarray = str.split("&");
												if(strarray.length>0){
									//工作项父工作项 是否为空			
													if(valuearray.length==0&&strarray.length>0){
														// A value such as #### splits to an empty array,
														// meaning the parent was removed, so the stored
														// project link is cleared.
														gs.clearTopProjet(wif.getEntityID()+"",wif.getWorkItemID()+"");
														flag=false;
													}else if(valuearray.length==2&&strarray[0].equals(valuearray[0])){
									//工作项更改工作项负责人 但是项目未发生变化
														flag=false;
													}else if((valuearray.length==2&&strarray.length==0)||(valuearray.length==2&&!strarray[0].equals(valuearray[0]))){
									//工作项更新 项目			
														gs.updateTopPoject(wif.getWorkItemID()+"",valuearray[0]);
														flag=false;
													}else if((valuearray.length==4&&strarray[0].equals(valuearray[0]))||strarray.length==0||(valuearray.length==4&&strarray[0].equals(valuearray[0])&&strarray[1]!=valuearray[2])){
									//工作项项目 未发生变化
														SeqVO svo = new SeqVO();
														if(valuearray.length>0){
															svo.setProjectid(valuearray[0]);
														}else{
															svo.setProjectid("");
														}
														if(valuearray.length>2){
															svo.setPhaseid(valuearray[2]);
														}else{
															svo.setPhaseid("");
														}
														svo.setRecodeentityid(npwvo.getBeforeid());
														if(valuearray.length>5){
															svo.setRecodeid(valuearray[5]);
														}else{
															svo.setRecodeid("");
														}
														svo.setWorkitemid(wif.getWorkItemID()+"");
														sq =  gs.getNewSequencekey(svo);
														// When a new key is computed, GetSequencekey stores
														// it together with the phase change.
														gs.updateTopPhase(wif.getWorkItemID()+"",sq,strarray[2]);
													}else if((valuearray.length==4&&strarray.length==0)||(valuearray.length==4&&strarray[0].equals("")&&strarray[2].equals(""))||(valuearray.length==4&&!strarray[0].equals(valuearray[0])&&strarray[1]!=valuearray[2])){
									//工作项项目 发生变化
														SeqVO svo = new SeqVO();
														if(valuearray.length>0){
															svo.setProjectid(valuearray[0]);
														}else{
															svo.setProjectid("");
														}
														if(valuearray.length>2){
															svo.setPhaseid(valuearray[2]);
														}else{
															svo.setPhaseid("");
														}
														svo.setRecodeentityid(npwvo.getBeforeid());
														if(valuearray.length>5){
															svo.setRecodeid(valuearray[5]);
														}else{
															svo.setRecodeid("");
														}
														svo.setWorkitemid(wif.getWorkItemID()+"");
														sq =  gs.getNewSequencekey(svo);
														gs.updateTopProjectPhase(wif.getWorkItemID()+"",strarray[2],sq,valuearray[0]);
													}else{
														flag=false;
													}
													
												}else{
													flag=false;
												}
												
											}else{
									//按工作项项目配置 是否有配置
												String str = gs.getOldProjectWorkItemID(wif.getWorkItemID()+"",wif.getEntityID()+"");
												// With top 0, the stored state comes from
												// getOldProjectWorkItemID instead.
												String[] strarray = str.split("&");
												if(strarray.length>0){
									//工作项父工作项 是否为空			
													if(valuearray.length==0){
														// An empty split result clears the stored project
														// link.
														gs.clearTopPoject(wif.getWorkItemID()+"");
														flag=false;
													}else if(valuearray.length>0&&valuearray[0].equals(strarray[0])&&valuearray.length<4){
									//工作项更改工作项负责人 但是项目未发生变化
														gs.clearTopPoject(wif.getWorkItemID()+"");
														flag=false;
													}else if(valuearray.length>0&&valuearray.length<4){
									//工作项更新 项目			
														gs.updateTopPoject(wif.getWorkItemID()+"",valuearray[0]);
														flag=false;
													}else if((valuearray.length>0&&valuearray[0].equals(strarray[0])&&strarray.length==1)||(valuearray.length>0&&valuearray[0].equals(strarray[0])&&valuearray.length>4&&!valuearray[5].equals(strarray[1]))){
									//工作项项目 未发生变化
														SeqVO svo = new SeqVO();
														if(valuearray.length>0){
															svo.setProjectid(valuearray[0]);
														}else{
															svo.setProjectid("");
														}
														if(valuearray.length>2){
															svo.setPhaseid(valuearray[2]);
														}else{
															svo.setPhaseid("");
														}
														svo.setRecodeentityid(npwvo.getBeforeid());
														if(valuearray.length>5){
															svo.setRecodeid(valuearray[5]);
														}else{
															svo.setRecodeid("");
														}
														svo.setWorkitemid(wif.getWorkItemID()+"");
														sq =  gs.getNewSequencekey(svo);
														gs.updateParentWorkItemID(wif.getWorkItemID()+"",strarray[2],sq,valuearray[0]);
													}else if((valuearray.length>0&&!valuearray[0].equals(strarray[0])&&valuearray.length>4&&!valuearray[5].equals(strarray[1]))){
									//工作项项目 发生变化
														SeqVO svo = new SeqVO();
														if(valuearray.length>0){
															svo.setProjectid(valuearray[0]);
														}else{
															svo.setProjectid("");
														}
														if(valuearray.length>2){
															svo.setPhaseid(valuearray[2]);
														}else{
															svo.setPhaseid("");
														}
														svo.setRecodeentityid(npwvo.getBeforeid());
														if(valuearray.length>5){
															svo.setRecodeid(valuearray[5]);
														}else{
															svo.setRecodeid("");
														}
														svo.setWorkitemid(wif.getWorkItemID()+"");
														sq =  gs.getNewSequencekey(svo);
														gs.updateProjetcAndParentWorkItemID(wif.getWorkItemID()+"",strarray[2],sq,valuearray[0]);
													}else{
														flag=false;
													}
												}else{
													flag=false;
												}
											}
										}
									// Column values are written separately from the bookkeeping
									// above. With usable 0, projectid takes part 0 when there are
									// at least two parts, and the other columns are null.
									if(npwvo.getUsable()==0){
										systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
										if(valuearray.length>=2){
											systemFieldSQL.append(","+fieldString.replace("[fieldName]", "projectid").replace("'[fieldValue]'", valuearray[0]));
										}else{
											systemFieldSQL.append(","+fieldString.replace("[fieldName]", "projectid").replace("'[fieldValue]'", "null"));
										}
										
										systemFieldSQL.append(","+fieldString.replace("[fieldName]", "phaseid").replace("'[fieldValue]'", "null"));
										systemFieldSQL.append(","+fieldString.replace("[fieldName]", "parentworkitemid").replace("'[fieldValue]'", "null"));
									}else{
										if(npwvo.getTop()==1){
											// With top 1, projectid takes part 0, and phaseid and
											// parentworkitemid both take part 2 when there are
											// more than two parts.
											systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
											if(valuearray.length>0){
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "projectid").replace("'[fieldValue]'", valuearray[0]));
											}else{
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "projectid").replace("'[fieldValue]'", "null"));
											}
											if(valuearray.length>2){
												
												String old = gs.getOldWorkItemID(wif.getWorkItemID()+"",wif.getEntityID()+"");
												String[] str = old.split("&");
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "phaseid").replace("'[fieldValue]'", valuearray[2]));
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "parentworkitemid").replace("'[fieldValue]'",valuearray[2]));
											}else{
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "phaseid").replace("'[fieldValue]'", "null"));
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "parentworkitemid").replace("'[fieldValue]'", "null"));
											}
										}else if(npwvo.getTop()==0){
											// With top 0 the parent column takes the configured
											// beforeid, projectid takes part 0, and
											// parentworkitemid takes part 5 when it exists.
											systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", npwvo.getBeforeid()));
											if(valuearray.length>0&&!valuearray[0].equals("")){
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "projectid").replace("'[fieldValue]'", valuearray[0]));
											}else{
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "projectid").replace("'[fieldValue]'", "null"));
											}
											systemFieldSQL.append(","+fieldString.replace("[fieldName]", "phaseid").replace("'[fieldValue]'", "null"));
											
											if(valuearray.length>5){
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "parentworkitemid").replace("'[fieldValue]'", valuearray[5]));
											}else{
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "parentworkitemid").replace("'[fieldValue]'","null"));
											}
										}
										
										// sequencekey is written only while flag is still true. A
										// blank or "null" key writes SQL null.
										if(flag!=false){
											if(!"".equals(sq)&&!"null".equals(sq)){
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "sequencekey").replace("'[fieldValue]'", "'"+sq+"'"));
											}else{
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "sequencekey").replace("'[fieldValue]'", "null"));
											}
										}
									}
								}
							}else{
								// Other system values are quoted, with embedded quotes doubled.
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("[fieldValue]", quote(fieldVO.getValue())));
							}
						}
					}
					/**S1.6 权限-人员信息 END*/
				}else{
					/**S2. 将自定义字段用逗号拼起来*/
					if(!customFieldSQL.toString().equals(""))
						customFieldSQL.append(",");
					//数据类型为日期类型要以特殊的语法封装起来
					if(fieldVO.getDataType() == 8 && !fieldVO.getValue().equals("")){
						// Non-empty custom dates use to_date in updates.
						customFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "to_date('" + fieldVO.getValue() + "','yyyy-MM-dd HH24:mi:ss')"));
					}else{
						if(fieldVO.getDataType() == 30){
							//富文本的更新处理
							UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(wif.getEntityID()), fieldVO.getName(), " where itemid = "+wif.getWorkItemID(), fieldVO.getValue(), richTextMap);
							// Rich text is queued for updateClob4Oracle, and the SET item carries
							// UeditorUtil's placeholder expression.
							customFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue())));
						}else{
							customFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("[fieldValue]", quote(fieldVO.getValue())));
						}
					}
					
					//附件 更新时 删除以前的字段下的附件关系
					if(fieldVO.getDataType() == 95){
						// For attachment fields (type 95), a finished, successful upload for this
						// field removes the field's earlier attachment links, at most one delete
						// per field, so the new links replace them.
						for(int j=0;j<fileInfos.size();j++){
							PageFileInfoVO vo=(PageFileInfoVO)fileInfos.get(j);
							if(fieldVO.getName().equals(vo.getFieldName())){
								if("true".equals(vo.getIsOver())&&"true".equals(vo.getIsSuccess())){
									//有成功上传的文件，删除以前字段下的附件关系
									sqlLists.add("delete from "+FileInfoTools.getFileInfoRelTable("1",dbm)+" where entityid="+wif.getEntityID()
											+" and entityinstanceid="+wif.getWorkItemID()+" and fieldName='"+fieldVO.getName()+"'");
									break;
								}
							}
						}
					}
					
				}
			}
			//更新工作项系统基本信息，添加修改人员，修改日期
			String modifysql;
			// Simple objects also set owner from the form, unless the owner is empty, in which
			// case the column is left as it is.
			if(EntityUtils.isSimpleObject(wif.getEntityID())){
				//独立实体增加负责人
				modifysql = "UPDATE " + EntityUtils.getTableNameHeader(wif.getEntityID())
						+ "_[xxx] SET owner = [owner],modifyperson = [modifyperson],modifydate = [modifydate],[values] WHERE id = '[idValue]'";
				if(wif.getOwner().equals("")){
					modifysql = "UPDATE " + EntityUtils.getTableNameHeader(wif.getEntityID())
							+ "_[xxx] SET modifyperson = [modifyperson],modifydate = [modifydate],[values] WHERE id = '[idValue]'";
				}
			}else{
				modifysql = "UPDATE " + EntityUtils.getTableNameHeader(wif.getEntityID())
						+ "_[xxx] SET modifyperson = [modifyperson],modifydate = [modifydate],[values] WHERE id = '[idValue]'";
			}

			//判断,当systemFieldSQL不等于""时就执行
			if(!systemFieldSQL.toString().equals("")){
				//修改人员和时间需要转换
				String modifysql_vo = modifysql.replace("[xxx]", String.valueOf(wif.getEntityID()))
								.replace("[values]", systemFieldSQL.toString())
								.replace("[idValue]", String.valueOf(wif.getWorkItemID()))
								.replace("[modifyperson]",String.valueOf(modifyPerson))
								.replace("[modifydate]",DateUtil.convertDate(new Date()));
				// The owner is written as a quoted literal with its quotes doubled.
				if(EntityUtils.isSimpleObject(wif.getEntityID())){
					modifysql_vo = modifysql_vo.replace("[owner]", quoteLiteral(wif.getOwner()));
				}
				//向集合中加入 系统字段更新sql
				sqlLists.add(modifysql_vo);
				log.info("更新工作项系统信息[sql]："+modifysql_vo);
			}
			//更新工作项系统基本信息 【完】
			
			//更新工作项自定义信息
			String customFieldSql = "UPDATE " + EntityUtils.getTableNameHeader(wif.getEntityID())
					+ "_[xxx]_field SET [values] WHERE itemid = '[idValue]'";
			// The custom-field update is queued only when at least one custom item was built; the
			// main-table update likewise needs at least one system item.
			if(!customFieldSQL.toString().equals("")) {
				String customUpdateSql = customFieldSql.replace("[xxx]",String.valueOf(wif.getEntityID()))
								.replace("[values]", customFieldSQL.toString())
								.replace("[idValue]", String.valueOf(wif.getWorkItemID()));
				//向集合中加入 自定义字段更新sql
				sqlLists.add(customUpdateSql);
				log.info("更新工作项自定义信息[sql]："+customUpdateSql);
			}
			
			//按照工作项id更新工作项权限信息
			for(int i = 0; i <sqlLists2.size();i ++) {
				// Access inserts follow all deletes. Attachment inserts, the batch and the
				// rich-text update follow in that order.
				sqlLists.add(sqlLists2.get(i));
			}
			
			//附件的更新处理
			sqlLists.addAll(new FileUploadDAO(dbm, "1").getAddFileListSQL(fileInfos,wif.getEntityID()+"",wif.getWorkItemID()+""));
			//执行批量更新
			dbm.executeBatch(sqlLists);
			//处理大字段
			dbm.updateClob4Oracle(richTextMap);
		} 
		catch(Exception e) {
			// Any failure is printed, logged at fatal level and rethrown unchanged.
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

    /**
     * 增加留言记录
     * @param wf 工作项
     * @return 增加留言的SQL语句
     * @throws Exception
     */
    public List<String> addWorkItemRemark(WorkItemFormVO wf) throws Exception {
        // Copies the item id into the remark VO and returns only its INSERT, without access rows.
        // It returns null when the id is 0 or below.
        WorkItemRemarkVO wirv = wf.getRemark();
        wirv.setItemID(wf.getWorkItemID());
        return addRemarkSql(wirv,   wf.getEntityID(), false );
    }
    

	//修改记录 包含迁移更改负责人，抄送同时改变的情况
    public void uptWorkItemRemark( WorkItemFormVO wf,int userID ) throws Exception {
        List sql = new ArrayList();
        try {
            WorkItemRemarkVO remarkVO = wf.getRemark();
            // Adds the remark insert plus the access-row refresh for the operator.
            sql.addAll(addRemarkSql(remarkVO,   wf.getEntityID()  ));
            
            // When the remark names a user field, that column is set to the remark's user id,
            // together with modifyperson and modifydate.
            if (!remarkVO.getUserFieldName().equals("")) {
                String strSql = "update " + EntityUtils.getTableNameHeader( wf.getEntityID()) + "_[xxx] "
                        + "set modifyperson = [modifyperson],modifydate = [modifydate],assigndate = [assigndate],[fieldName] = '[fieldValue]' where id = [id]";
                Date d = new Date();
                strSql = strSql.replace("[xxx]", String.valueOf( wf.getEntityID()));
                strSql = strSql.replace("[id]", String.valueOf( wf.getWorkItemID()));
                strSql = strSql.replace("[fieldName]", String.valueOf(remarkVO.getUserFieldName()));
                strSql = strSql.replace("[fieldValue]", String.valueOf(remarkVO.getUserID()));
                strSql = strSql.replace("[modifyperson]", String.valueOf(userID));
                strSql = strSql.replace("[modifydate]", DateUtil.convertDate(d));
                // For assignto, a user id of 0 writes an empty assigndate. Other user fields set
                // assigndate to itself, leaving it unchanged.
                if ((remarkVO.getUserFieldName().equals("assignto"))) {
                    //责任人如果清空，对应的分配日期也清空
                    if (remarkVO.getUserID().equals("0")) {
                        strSql = strSql.replace("[assigndate]", "''");
                    } else {
                        strSql = strSql.replace("[assigndate]", DateUtil.convertDate(d));
                    }
                } else {
                    strSql = strSql.replace("[assigndate]", "assigndate");
                }
                sql.add(strSql);
            }

            // All statements run in one batch.
            dbm.executeBatch(sql);

        } catch (Exception ex) {
        	ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
    }
 


	//获取记录
	public String getWorkItemRemark( int  entityID, int itemID ) throws Exception {
		// Every remark of the item, oldest first, formatted by remarkStr and joined by concatArr.
		return  concatArr(getRemark(dbm, entityID, itemID),"\n");
	}

   



    //获取状态[String]
	public String getWorkItemStat( int  entityID, int itemID ) throws Exception {
		String  statID = "";
		StringBuffer sql = new StringBuffer();
		try{
			// Returns the objstat column as text. Failures are rethrown as a new Exception
			// carrying only the message.
			statID = dbm.executeQueryString( "select objstat from " + EntityUtils.getTableName( entityID ) + " where id=" + itemID );
        } catch (Exception ex) {
            log.info("Erroe occur while getchangeID:sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
		return statID;
	}


	//根据当前状态查询可以转向哪些状态
	public List getChangeStat( int  entityID, int itemID ) throws Exception {
		// Lists transitions that start from the item's current state and are enabled for the
		// item's type in workprocess_type_vari; deleted transitions are left out.
		List Variable = new ArrayList(0);
		StringBuffer selectSql = new StringBuffer();
		selectSql.append("SELECT variid, variname, startstatid,arrivestatid");
		selectSql.append(" FROM workprocess_vari w WHERE objectid = '" + entityID + "'");
		selectSql.append(" AND delflag = 0 AND startstatid = (SELECT objstat FROM " + EntityUtils.getTableName( entityID ) + " WHERE ID = '" + itemID + "')");
		selectSql.append(" AND variid IN (SELECT variid FROM workprocess_type_vari wt WHERE objectid = '" + entityID + "'");
		selectSql.append(" AND classid = (SELECT objtype FROM " + EntityUtils.getTableName( entityID ) + " WHERE ID = '" + itemID + "'))");
		try{
			Vector res = dbm.executeQueryVector3(selectSql.toString());
			for (Enumeration en = res.elements(); en.hasMoreElements();) {
		        Hashtable h = (Hashtable) en.nextElement();
		        VariVO vari = new VariVO();
		        // Each VO carries the transition id, its name and the target state; startstatid is
		        // selected but not copied.
		        vari.setVariid(Integer.parseInt(h.get("VARIID").toString()));
		        vari.setVariname(h.get("VARINAME").toString());
		        vari.setArrivestatid(Integer.parseInt(h.get("ARRIVESTATID").toString()));
		        Variable.add(vari);
	        }
		}catch (Exception ex) {
			ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }		
        return Variable;
	}
	
	//根据类型查询可以转向哪些状态
	public List getStatListByType( int objectID, int classID ) throws Exception {
		// Collects every state id that is the start or target of a transition enabled for the
		// type, once each in first-seen order. For example, 1→2 and 2→3 give [1, 2, 3].
		List stat = new ArrayList(0);
		StringBuffer sql = new StringBuffer();
		sql.append("select variname,startstatid,arrivestatid from WORKPROCESS_TYPE_VARI wtv, WORKPROCESS_VARI wv");
		sql.append(" where wtv.objectid = " + objectID +" and wtv.classid = " + classID);
		sql.append(" and wv.objectid = wtv.objectid and wv.variid = wtv.variid");
		try{
			Vector res = dbm.executeQueryVector3(sql.toString());
			for (Enumeration en = res.elements(); en.hasMoreElements();) {
		        Hashtable h = (Hashtable) en.nextElement();
		        String start = h.get("startstatid".toUpperCase()).toString();
		        String arrive = h.get("arrivestatid".toUpperCase()).toString();
		        if( ! stat.contains(start) ) stat.add(start);
		        if( ! stat.contains(arrive) ) stat.add(arrive);
	        }
		}catch (Exception ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw ex;
		}		
		return stat;
	}
	
	//修改状态update temp table  change WorkItemStat,InsertWorkItemStatLog(Remark)
	 public void uptWorkItemStat( int  entityID, int itemID, int stat, int userid,   //user为处理人
	 		String p , int assigntoP , String remarkMemo, String nameMemo) throws Exception {
	     try {
	         List sql = new ArrayList();
             // The first statement records the user against the state the item is leaving. It
             // reads objstat through insert-select, which runs before the update later in the same
             // batch.
             Date modifyDate = new Date();

             //记录该状态的责任人
             sql.add("insert into workitem_stat_user(objectid,workitemid,statid,userid) select "+entityID+","+itemID+",objstat,"+userid+" from "+EntityUtils.getTableName(entityID)+" where id="+itemID);
             //上一个阶段的开始时间晚于当前时间时，以其为准
             String lastStatBeginTime=dbm.executeQueryString("select max(startDate) from phaseworkitem_"+entityID+"_stat where itemid="+itemID);
             Date laststatbegindate=DateUtil.convertStringToDate(lastStatBeginTime);
             // If the previous state started after now, modifyDate moves to that start, so the new
             // history row cannot begin before it.
             if(laststatbegindate!=null && laststatbegindate.after(modifyDate))
             {
             	modifyDate=laststatbegindate;
             }
             // The item's modifydate uses the current time. assigndate and the history rows use
             // the possibly adjusted modifyDate.
             String strSql = "update " + EntityUtils.getTableNameHeader( entityID ) + "_[xxx] set modifydate = "
					 + DateUtil.convertDate(new Date())
					 + ",modifyperson = '" + userid + "',assignto = '[assignto]',assigndate = [assigndate],[fieldName]"
					 + " = '[fieldValue]' where id = [id]";
			 strSql = strSql.replace("[xxx]", String.valueOf( entityID));
			 strSql = strSql.replace("[id]", String.valueOf(itemID));
			 strSql = strSql.replace("[fieldName]", "objstat");
			 strSql = strSql.replace("[fieldValue]", String.valueOf(stat));
			 strSql = strSql.replace("[assignto]", String.valueOf(assigntoP));
			 // An assignee of 0 writes an empty assigndate.
			 if (assigntoP == 0) {
			     strSql = strSql.replace("[assigndate]", "''");
			 } else {
			     strSql = strSql.replace("[assigndate]", DateUtil.convertDate(modifyDate));
			 }
			 sql.add(strSql);
			 log.info("变更工作项状态[sql]：" + strSql);
              //变更当前阶段的历时
             if(dbm.executeQueryInt("select flag from workprocess_stat where objectid="+entityID+" and statid="+stat)==2)//完成阶段更改
             {
                 // Both branches close the open history row at modifyDate and open a new one a
                 // second later, so each start follows the previous finish. A state with flag 2
                 // gets a row that starts and finishes at once, and getTstayAndCurStay then
                 // reports curstay 0.
                 sql.add("update phaseworkitem_"+entityID+"_stat set finishdate="+DateUtil.convertDate(modifyDate)+" where finishdate is null and itemid="+itemID);
                 Calendar c=Calendar.getInstance();
                 c.setTime(modifyDate);
                 c.add(Calendar.SECOND,1);
                 modifyDate=c.getTime();
                 StringBuffer statSql=new StringBuffer();
                 statSql.append("insert into phaseworkitem_").append(entityID).append("_stat(itemid, objstat, startdate, finishdate) values(");
                 statSql.append(itemID).append(",").append(stat);
                 statSql.append(",").append(DateUtil.convertDate(modifyDate)).append(",").append(DateUtil.convertDate(modifyDate)).append(")");
                 sql.add(statSql.toString());
             }
             else
             {
	             sql.add("update phaseworkitem_" + entityID + "_stat set finishdate=" + DateUtil.convertDate(modifyDate)
	                  + " where finishdate is null and itemid=" + itemID);
	              Calendar c=Calendar.getInstance();
	              c.setTime(modifyDate);
	              c.add(Calendar.SECOND,1);
	              modifyDate=c.getTime();
	              StringBuffer statSql=new StringBuffer();
	              statSql.append("insert into phaseworkitem_").append(entityID).append("_stat(itemid, objstat, startdate, finishdate) values(");
	              statSql.append(itemID).append(",").append(stat);
	              statSql.append(",").append(DateUtil.convertDate(modifyDate)).append(",null)");
	              sql.add(statSql.toString());
             } 
         
	          //留言
	    	  WorkItemRemarkVO wirv = new WorkItemRemarkVO();
	          // The remark records the operator and the given text and name with an empty result;
	          // through addRemarkSql it also refreshes the operator's access row.
	          wirv.setItemID( itemID); 
	          wirv.setRemark( remarkMemo );
	          wirv.setOpUser( userid + "");    //操作者
	          wirv.setOpName( nameMemo ); 
	          wirv.setOpResult("");
	          sql.addAll(addRemarkSql(wirv,entityID));	
	          	 	          
	          // All statements run in one batch.
	          dbm.executeBatch(sql);		

	      } catch (Exception ex) {
	    	  ex.printStackTrace();
	          log.fatal(ex.getMessage());
	          throw ex;
	      }
	 }

	public List getWorkItemFile  (int  entityID,int itemId, int pageNo , int pageSize  ,String sortFileds ,String sort ) throws Exception {
		List fileList = new ArrayList(0); 
		StringBuffer selectSql = new StringBuffer();
		
		//查询文件信息Sql
		selectSql.append("SELECT fileinfoid, originalfilename,remark, uploadtime," );
		selectSql.append(" (select userName from org_userInfo where userid = uploaduser) as uploaduser, filesize, parentpath" );
		// The query reads the item's rows from the entity's _fileinfo table, with the uploader's
		// name resolved by subquery.
		selectSql.append(" FROM " + EntityUtils.getTableName( entityID )+ "_fileinfo where itemid = '" + itemId + "'"); 
		//计算文件信息总页数Sql
		StringBuffer countSql = new StringBuffer();
		// Copy taken before ordering, used for the count query.
		countSql.append(selectSql);
		//排序
		if (!sortFileds.equals("") && isSortColumn(sortFileds)) {
			// A sort name that passes isSortColumn is used with its direction as given; otherwise
			// rows are ordered by fileinfoid.
			selectSql.append(" order by " + sortFileds + " " + sortDirectionAsGiven(sort));
		}else {
			selectSql.append(" order by fileinfoid");
		}		
		
		String filePathRoot = ""; 
        try {
			// The FileManagerPath setting is put in front of each row's parentpath; a missing
			// setting fails the call before any query runs.
			filePathRoot = Environment.getInstance().getParameter("FileManagerPath").getValue();
		} catch (SystemConfigException e1) {
			e1.printStackTrace();
			log.error(e1.getMessage());
			throw e1;
		}
	    try{ 
			// Only the requested page is read; the count over the unsorted query then sets the
			// page totals.
			Vector listPerson = dbm.executeQueryVector4(selectSql.toString(), pageNo ,pageSize); //执行SQL
			for (Enumeration en = listPerson.elements(); en.hasMoreElements();) {
		        Hashtable h = (Hashtable) en.nextElement();
		        FIleInfoVO fivo = new FIleInfoVO();
		        fivo.setFileinfoid(Integer.parseInt(h.get("FILEINFOID").toString()));
		        fivo.setOriginalFileName(h.get("ORIGINALFILENAME").toString());
		        fivo.setRemark(h.get("REMARK").toString());
		        fivo.setUploadTime(h.get("UPLOADTIME").toString());
		        fivo.setUploadUserName(h.get("UPLOADUSER").toString());
		        fivo.setFilesize(h.get("FILESIZE").toString());
		        fivo.setParentpath(filePathRoot + h.get("PARENTPATH").toString());
		        fileList.add(fivo);
	        }
			
			//计算总页数
			StringBuffer countSqlString = new StringBuffer();
			countSqlString.append("select count(*) as rowTotal from (");
			countSqlString.append(countSql.toString());
			countSqlString.append(")");
			int rowTotal = dbm.executeQueryInt(countSqlString.toString());
	    	setPageTotal( rowTotal,pageSize); 
		}catch(Exception ex){
			throw ex;
		}	
		return fileList; 
	}
	//取文件个数
	public int getWorkItemFileCount  (int  entityID,int itemId  ) throws Exception {
		int fileCount = 0;
		StringBuffer selectSql = new StringBuffer();
		
		//查询文件信息Sql
		selectSql.append("SELECT count(FILEINFOID) as fileCount FROM " + EntityUtils.getTableName( entityID )+ "_fileinfo where itemid = '" + itemId + "'"); 
		try{
			// Returns the number of _fileinfo rows for the item.
			fileCount = dbm.executeQueryInt(selectSql.toString());
	    }catch(Exception ex){
			throw ex;
		}		
		return fileCount; 		
	}
	//增加作业项关联文件
	public void addWorkItemFile  (int  entityID,int itemId, FIleInfoVO fivo ,FormFile file ,String rootPath) throws Exception {
		
        try {
			  //查询文件重复性
        	if (dbm.executeQueryInt("select count(*) from " + EntityUtils.getTableName( entityID ) + "_fileinfo where itemid = "+
        			itemId +" and originalfilename='"+ quote(fivo.getOriginalFileName())+"'") > 0) {
        		// A second file with the same original name for the same item is rejected; the
        		// name is compared with its quotes doubled.
        		throw new Exception("文件名称重复");
        	}
			//创建目录
        	File f = new File(rootPath + fivo.getParentpath());
        	//保存附件[文件名称无变化]
        	File r =new File(rootPath + fivo.getParentpath()+"/" + fivo.getOriginalFileName()); 
        	// The directory and the target file must both resolve under rootPath, so a path that
        	// climbs out with .. is refused before anything is written.
        	if (!isUnderRoot(rootPath, f) || !isUnderRoot(rootPath, r)) {
        		throw new Exception("文件路径无效");
        	}
        	if (!f.exists()) {
        		f.mkdirs();
        	}
        	// Copies the upload byte by byte into the target file, creating the directory first if
        	// needed.
        	FileOutputStream poiOut = new FileOutputStream(r);
        	InputStream poiIn = file.getInputStream();
        	int i=0;
        	while ((i=poiIn.read()) != -1)
        		poiOut.write(i);
        	poiIn.close();
        	poiOut.close();
	        //拼装SQL语句
	    	StringBuffer sql =new StringBuffer();
	    	UIDGenerator ug = new UIDGenerator();
	    	// A new fileinfoid is generated before the insert and stored on the VO, so the caller
	    	// can read it afterwards.
	    	fivo.setFileinfoid((int) ug.getNewID(dbm, "fileinfoid"));
			sql.append("insert into " + EntityUtils.getTableName( entityID )+ "_fileinfo(itemid,originalFileName,Remark,UploadTime,UploadUser,fileinfoid," );
			sql.append("parentpath,filesize) values (" );
			sql.append("'"+itemId+"'," );
			sql.append("'"+quote(fivo.getOriginalFileName())+"'," );
			sql.append("'"+quote(fivo.getRemark())+"'," );
			sql.append(""+DateUtil.convertDate(new Date())+"," );
			sql.append("'"+fivo.getUploadUser()+"'," );
			sql.append("'"+fivo.getFileinfoid()+"'," );
			sql.append("'"+fivo.getParentpath()+"'," );
			sql.append("'"+fivo.getFilesize()+"'" );
			sql.append(")" ); 
			// The row is inserted only after the file is written, so a failed write leaves no row
			// behind.
			dbm.insert(sql.toString()); //执行SQL
	    }catch(Exception ex){
			throw ex;
		}		
	}
	//删除作业项关联文件 sql
	public void delWorkItemFile(int  entityID, int itemId, List fileInfoIDs ) throws Exception {
				
        try {
        	String filePath = Environment.getInstance().getParameter("FileManagerPath").getValue(); 
        	// Each id is looked up to rebuild its stored path from the root, parentpath and
        	// original name.
        	for (int i = 0; i < fileInfoIDs.size(); i ++) {
        		//查询并删除文件
        		String fileName="",fileInfoid = fileInfoIDs.get(i).toString();
            	Vector listPerson = dbm.executeQueryVector3("select parentPath , originalfilename from " + EntityUtils.getTableName( entityID )+ "_fileinfo where itemid = '" + itemId + "' and fileinfoid='"+fileInfoid+"'"); //执行SQL
    			for (Enumeration en = listPerson.elements(); en.hasMoreElements();) {
    		        Hashtable h = (Hashtable) en.nextElement();
    		        fileName = h.get("PARENTPATH").toString() + "/" + h.get("ORIGINALFILENAME").toString();
    		    }    	
    			File del = new File(filePath + fileName);    //删除文件
    			// A file is removed only if it exists and resolves under the configured root.
    			if (del.exists() && isUnderRoot(filePath, del)) {
    				del.delete();
    			}
        	}
        	//删除附件数据库数据
    		StringBuffer sql =new StringBuffer();
    		// The id list's toString with brackets stripped forms the IN list, for example [3, 5]
    		// becomes 3, 5.
    		sql.append("delete " + EntityUtils.getTableName( entityID ) + "_fileinfo where itemid = " + itemId + " and fileinfoid in ("+ 
    				           fileInfoIDs.toString().replace("[", "").replace("]", "") +")");
			dbm.delete(sql.toString());
	    }catch(Exception ex){
			throw ex;
		}		
	}	
	//删除作业项关联文件
	private void  delItemFile(int  entityID, int itemId  ) throws Exception { 
        try { 
        	String filePath = Environment.getInstance().getParameter("FileManagerPath").getValue(); 
        	String fileName="";
        	String sql = "select fileinfoid,parentPath , originalfilename from " + EntityUtils.getTableName( entityID )+ "_fileinfo where itemid = '" + itemId + "'";
        	Vector delList = dbm.executeQueryVector3(sql);
			for (Enumeration en = delList.elements(); en.hasMoreElements();) {
		        Hashtable h = (Hashtable) en.nextElement();
		        fileName = h.get("PARENTPATH").toString() + "/" + h.get("ORIGINALFILENAME").toString();
			    File del = new File(filePath + fileName);    //删除文件
				if (del.exists() && isUnderRoot(filePath, del)) {
					del.delete();
				}	        
		    }    	
	    }catch(Exception ex){
			throw ex;
		}		
	}

	//取得工作项关联文件（仅限根目录之下）
	private List<File> getItemFiles(int entityID, int itemId) throws Exception {
		// Builds File objects from the root, parentpath and original name of every file row. Only
		// those under the root are kept, and nothing is deleted here.
		List<File> files = new ArrayList<File>();
		String filePath = Environment.getInstance().getParameter("FileManagerPath").getValue();
		Vector fileRows = dbm.executeQueryVector3("select parentPath , originalfilename from " + EntityUtils.getTableName( entityID )+ "_fileinfo where itemid = '" + itemId + "'");
		for (Enumeration en = fileRows.elements(); en.hasMoreElements();) {
			Hashtable h = (Hashtable) en.nextElement();
			File file = new File(filePath + h.get("PARENTPATH").toString() + "/" + h.get("ORIGINALFILENAME").toString());
			if (isUnderRoot(filePath, file)) {
				files.add(file);
			}
		}
		return files;
	}

	//判断文件是否位于根目录之下
	private static boolean isUnderRoot(String rootPath, File target) throws IOException {
		// Compares canonical paths, which resolves .. and symbolic links; a null or empty root
		// means the file-system root. Under root /data, /data/a/../b.txt becomes /data/b.txt and
		// passes. /data2/x fails because the prefix includes the separator.
		String base = new File(rootPath == null || rootPath.length() == 0 ? File.separator : rootPath).getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	//获取对应ID的状态[String]
	public String getStatName( int  entityID, int statID ) throws Exception {
		StringBuffer sql = new StringBuffer();
		try{
			// Name of a non-deleted state of the entity, or whatever executeQueryString returns
			// when none matches.
			return dbm.executeQueryString( "select statname from WORKPROCESS_STAT where objectid='" + entityID + "' and statid = '" + statID + "' and delflag = 0" );
        } catch (Exception ex) {
        	log.info("Erroe occur while getchangeID:sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
        	throw new Exception(ex.getMessage());
        }
	}

	//获取类型对应的状态[String]
	public String getStatByType(int entityID, String WorkItemType) throws Exception {
		StringBuffer sql = new StringBuffer();
		try{
			// Default state id of the type from workprocess; addWorkItem uses it for new items
			// that have a type but no state.
			return dbm.executeQueryString( "select defaultstatid from workprocess where objectid = " +  entityID +" and classid=" + WorkItemType );
        } catch (Exception ex) {
        	log.info("Erroe occur while getStatByType:sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
        	throw new Exception(ex.getMessage());
        }	
	}

	
	//获取表单类型[判断是修改表单 或 新建表单]
	public boolean getFormType( int entityID, String filedName, long hisVer ) throws Exception {
		int formType = 0;
		StringBuffer sql = new StringBuffer();
		try{
			// True when FORM_FIELD_HIS has a newform row for this field at the given history
			// version.
			formType =  dbm.executeQueryInt( "select count(entityid) cnt from FORM_FIELD_HIS where entityid = " +  entityID +" and name ='newform' and fldname = '"+filedName+"' and hisver = '"+hisVer+"'" );
			return formType == 0?false:true;
        } catch (Exception ex) {
        	log.info("Erroe occur while getchangeID:sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
        	throw new Exception(ex.getMessage());
        }
	}
	
	
	//获取是否可改变负责人 
	public UserInfo getAssingInfo( int  entityID, int itemID, String FormName,long HisVer ) throws Exception {
		// Starts with empty id and name and channel 1, so an unknown item still returns a usable
		// object.
		UserInfo user = new UserInfo();
		user.setUserID("");
		user.setUserName("");
		user.setChannel("1");
		StringBuffer sql = new StringBuffer();
		try { 
			sql.append( "select assignto,(select username from org_userinfo where userid = a.assignto) as assigntoUser" );
			sql.append( " from " + EntityUtils.getTableName( entityID ) + " a where id = " + itemID ); 
			 Vector listPerson = dbm.executeQueryVector3(sql.toString()); //执行SQL
			for (Enumeration en = listPerson.elements(); en.hasMoreElements();) {
		        Hashtable h = (Hashtable) en.nextElement();
		        user.setUserID(h.get("ASSIGNTO").toString());
		        user.setUserName(h.get("ASSIGNTOUSER").toString());
		    } 
			// channel is the inputType of the assignto field on the named form at the history
			// version; null becomes 1.
			String channel =   dbm.executeQueryString( "select inputType cnt from FORM_FIELD_HIS where entityid = " +  entityID +" and name ='"+FormName+"' and fldname = 'assignto' and hisver = '"+HisVer+"'" );
			if (channel == null) channel = "1"; 
			user.setChannel(channel); 
        } catch (Exception ex) {
        	log.info("Erroe occur while getchangeID:sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
        	throw new Exception(ex.getMessage());
        } 
		return user;
	}

	/**
	 * Returns the user recorded for that state in workitem_stat_user. With several rows the last
	 * one read wins; with none, id and name stay empty.
	 */
	public UserInfo getStatUserInfo( int  entityID, int itemID, int statID ) throws Exception{
		UserInfo user = new UserInfo();
		user.setUserID("");
		user.setUserName("");
		StringBuffer sql = new StringBuffer();
		try {
			sql.append("select b.*,(select username from org_userinfo a where a.userid = b.userid) as username from workitem_stat_user b");
			sql.append(" where objectid = "+entityID);
			sql.append(" and workitemid = "+itemID);
			sql.append(" and statID = "+statID);
			Vector v = dbm.executeQueryVector3(sql.toString());
			for (Enumeration en = v.elements(); en.hasMoreElements();) {
				Hashtable h = (Hashtable) en.nextElement();
				user.setUserID(h.get("USERID").toString());
				user.setUserName(h.get("USERNAME").toString());
			}
		} catch (Exception ex) {
			log.info("Erroe occur while getStatUserInfo:sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		return user;
	}

  public String getNameByID(String type, String strID, String rpropname,
      int rentityid)
      throws Exception {
    // A null or empty id returns an empty string without querying.
    if (strID == null || strID.equals("")) {
      return "";
    }

    String strReturn = "";
    StringBuffer sSQL = new StringBuffer();
    try {
      // users takes a comma list of ids, each trimmed and quoted. The names are joined with
      // commas, and all spaces are removed, including those inside names.
      if (type.equals("users")) {
        StringBuffer ids = new StringBuffer();
        String[] idArr = strID.split(",");
        for (int i = 0; i < idArr.length; i++) {
          if (i > 0) {
            ids.append(",");
          }
          ids.append(quoteLiteral(idArr[i].trim()));
        }
        sSQL.append("select username from org_userInfo where userid in ("
            + ids + ")");
        Iterator its = dbm.executeQueryVector3(sSQL.toString()).iterator();
        List list = new ArrayList(0);
        while (its.hasNext()) {
          Hashtable hs = (Hashtable) its.next();
          list.add(hs.get("USERNAME"));
        }
        strReturn = list.toString().replace("[", "").replace("]", "").replace(
            " ", "");
      } else {
        // user, project and department compare a quote-doubled id as text.
        if (type.equals("user"))
          sSQL.append("select username from org_userInfo where userid = "
              + "'" + quote(strID) + "'");
        else if (type.equals("project"))
          sSQL.append("select projectname from pj_baseinfo where projectid = "
              + "'" + quote(strID) + "'");
        else if (type.equals("department"))
          sSQL
              .append("select departmentname from dpt_department where departmentid = "
                  + "'" + quote(strID) + "'");
        else if (type.equals("simpleobject")) {
          // simpleobject first finds the main entity of the relation by rentityid and rpropname,
          // then reads that entity's name for the id.
          String entityid = dbm
              .executeQueryString("select mentityid from entity_rel_entityrelation where rentityid="
                  + rentityid + " and rpropname='" + quote(rpropname) + "'");
          if (entityid != null) {
            sSQL.append("select name from "
                + EntityUtils.getTableName(Integer.parseInt(entityid))
                + " where id=" + strID);
          }
        }
        strReturn = dbm.executeQueryString(sSQL.toString());
        // A null result becomes an empty string.
        if (strReturn == null)
          strReturn = "";
      }
    } catch (Exception e) {
      log.info("Erroe occur while getNameByID:sql String is:" + sSQL.toString()
          + " and Exception info is:" + e.toString());
      throw new Exception(e.getMessage());
    }
    return strReturn;
  }

  public List getViewFilter(int entityID) throws Exception {
    // Delegates to ViewFilterUtil with this DAO's connection.
    return ViewFilterUtil.getViewFilterList(entityID, dbm);
  }

  /**
   * Returns the user's last view if it still names a view in entity_view. Otherwise it returns
   * listview and deletes the user's other non-listview entries for the entity.
   */
  public String getLastViewFilter(int entityID, int userID)
      throws Exception {

    String strReturn = "";
    StringBuffer sSQL = new StringBuffer();
    sSQL
        .append("select a.lastview from entity_userlastview a,entity_view b where a.entityid=");
    sSQL.append(entityID).append(" and a.userid=");
    sSQL.append(userID)
        .append(
            " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = ");
    sSQL.append(entityID).append(")");
    try {
      strReturn = dbm.executeQueryString(sSQL.toString());
      if (strReturn == null) {
        strReturn = "listview";
        dbm
            .delete("delete from entity_userlastview where entityid="
                + entityID
                + " and lastview!='listview' and userid = "
                + userID);
      }
    } catch (Exception e) {
      log.info("Erroe occur while getViewFilter:sql String is:"
          + sSQL.toString() + " and Exception info is:" + e.toString());
      throw new Exception(e.getMessage());
    }
    return strReturn;
  }

  /**
   * Updates an existing row only and always returns an empty string; if no row exists the UPDATE
   * changes nothing, so callers use isHaveLastViewFilter and insertLastViewFilter for that case.
   */
  public String updateLastViewFilter(int entityID, String lastView,
      int userID)
      throws Exception {

    String strReturn = "";
    StringBuffer sSQL = new StringBuffer();
    sSQL.append("update entity_userlastview set lastview = '");
    sSQL.append(quote(lastView)).append("' where entityid=");
    sSQL.append(entityID).append(" and userid = ");
    sSQL.append(userID);
    try {
      dbm.update(sSQL.toString());
    } catch (Exception e) {
      log.info("Erroe occur while updateLastViewFilter SQL1 is:"
          + sSQL.toString() + " and Exception info is:" + e.toString());
      throw new Exception(e.getMessage());
    }
    return strReturn;
  }

  /**
   * True when a stored last view still matches a view. A stale or empty entry is deleted, so a
   * fresh insert can follow.
   */
  public boolean isHaveLastViewFilter(int entityID, int userID)
      throws Exception {
    boolean blHave = false;
    String sIsHaveSql = "select a.lastview from  entity_userlastview a,entity_view b where a.entityid="
        + entityID
        + " and a.userid = "
        + userID
        + " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "
        + entityID + ")";
    String sdeleteSQL = "delete from entity_userlastview where entityid = "
        + entityID + " and userid=" + userID;
    try {
      String lastView = dbm.executeQueryString(sIsHaveSql);
      if (lastView == null || lastView.trim().length() == 0)
        dbm.delete(sdeleteSQL);
      else
        blHave = true;
    } catch (Exception e) {
      log.info("Erroe occur while isHaveLastViewFilter SQL1 is:"
          + sIsHaveSql + " and Exception info is:" + e.toString());
      throw new Exception(e.getMessage());
    }
    return blHave;
  }

  /**
   * Inserts the user's last view with its quotes doubled.
   */
  public void insertLastViewFilter(int entityID, String lastView, int userID)
      throws Exception {

    String sSQL = "insert into entity_userLastView (entityid,userid,lastview) values ("
        + entityID + "," + userID + ",'" + quote(lastView) + "')";
    try {
      dbm.insert(sSQL);
    } catch (Exception e) {
      log.info("Erroe occur while insertLastViewFilter SQL1 is:" + sSQL
          + " and Exception info is:" + e.toString());
      throw new Exception(e.getMessage());
    }
  }

  /**
   * Doubles single quotes without adding surrounding quotes, for example it's becomes it''s;
   * callers add the quotes. null stays null, which string concatenation renders as the text null.
   */
  private static String quote(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Formats one remark as a header line with time, user and operation, a dashed rule, then the
   * text between newlines.
   */
  public String remarkStr(WorkItemRemarkVO vo) {
    StringBuffer strRemark = new StringBuffer();
    strRemark.append("时间: " + vo.getOpDate());
    strRemark.append(" 用户: " + vo.getOpUserName());
    strRemark.append(" 操作: " + vo.getOpName());
    strRemark.append("\n---------------------------------------------------------");
    strRemark.append("\n" + vo.getRemark() + "\n");
    return strRemark.toString();
  }

  /**
   * Reads every remark of an item, oldest first. A null OPUSER becomes 0 through nvl, and an
   * unknown user shows 未知用户.
   */
  public List getRemark(DBManager dbm, int who, int itemID) throws Exception {
    List remark = new ArrayList();
    try {
      Vector vRemark = dbm.executeQueryVector3(
          "select c.ITEMID,c.REMARK,c.OPDATE,nvl(c.OPUSER,0) OPUSER,nvl(u.username, '未知用户') OPUSERNAME,c.OPNAME,c.OPRESULT from "
              + EntityUtils.getTableName(who)
              + "_rec c"
              + " left join org_userinfo u on u.userid = c.OPUSER"
              + " where itemid="
              + itemID + " order by c.OPDATE");
      if (vRemark == null) {
        return remark;
      }
      for (int i = 0; i < vRemark.size(); i++) {
        Hashtable h = (Hashtable) vRemark.get(i);
        // Null or empty rows are skipped rather than producing blank remarks.
        if (h == null || h.size() == 0) {
          continue;
        }
        WorkItemRemarkVO vo = new WorkItemRemarkVO();
        vo.setItemID(Integer.parseInt((String) h.get("ITEMID")));
        vo.setRemark((String) h.get("REMARK"));
        vo.setOpDate((String) h.get("OPDATE"));
        vo.setOpUser((String) h.get("OPUSER"));
        vo.setOpUserName((String) h.get("OPUSERNAME"));
        vo.setOpName((String) h.get("OPNAME"));
        vo.setOpResult((String) h.get("OPRESULT"));
        remark.add(vo);
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    return remark;
  }

  /**
   * The two-argument form includes the access-row statements.
   */
  private List<String> addRemarkSql(WorkItemRemarkVO vo, int who)
      throws Exception {
    return addRemarkSql(vo, who, true);
  }

  /**
   * Returns null when the item id is 0 or below; addRemark checks for that, while
   * addWorkItemRemark's callers pass the result straight to addAll.
   */
  private List<String> addRemarkSql(WorkItemRemarkVO vo, int who,
      boolean hasAddNameSql) throws Exception {

    if (vo.getItemID() <= 0) {
      return null;
    }
    List<String> sqls = new ArrayList<String>();
    StringBuffer strSQL = new StringBuffer();
    // OPDATE is the database's sysdate. Remark, name and result have their quotes doubled, while
    // OPUSER is inserted unquoted.
    strSQL
        .append(new StringBuilder()
            .append(
                "insert into "
                    + EntityUtils.getTableName(who)
                    + "_rec (ITEMID,REMARK,OPDATE,OPUSER,OPNAME,OPRESULT) ")
            .append(" values(").append(vo.getItemID()).append(", '")
            .append(quote(vo.getRemark())).append("', sysdate, ")
            .append(vo.getOpUser()).append(", '").append(quote(vo.getOpName()))
            .append("', '").append(quote(vo.getOpResult())).append("')").toString());
    sqls.add(strSQL.toString());
    if (hasAddNameSql) {
      // For isWorkitemObject4Voc entities the operator's row for role '40' plus the component type
      // is deleted and reinserted with accesstype 2, so repeated remarks leave one row.
      // isWorkitemObject4User entities do the same with role 9.
      if (EntityUtils.isWorkitemObject4Voc(who)) {
        sqls
            .add("delete from "
                + EntityUtils.getTableName(who)
                + "_access where roleid in (select '40'||componenttype from org_functioncomponent where componentid="
                + who + ") and id=" + vo.getItemID() + " and userid="
                + vo.getOpUser());
        sqls
            .add("insert into "
                + EntityUtils.getTableName(who)
                + "_access(roleid,accesstype,modifyperson,modifydate,id,userid) select '40'||componenttype,2,"
                + vo.getOpUser() + ",sysdate," + vo.getItemID() + ","
                + vo.getOpUser()
                + " from org_functioncomponent where componentid=" + who);
      } else if (EntityUtils.isWorkitemObject4User(who)) {
        sqls.add("delete from " + EntityUtils.getTableName(who)
            + "_access where roleid=9 and id=" + vo.getItemID()
            + " and userid=" + vo.getOpUser());
        sqls.add("insert into " + EntityUtils.getTableName(who)
            + "_access(roleid,accesstype,modifyperson,modifydate,id,userid) "
            + "values(9,2," + vo.getOpUser() + ",sysdate," + vo.getItemID()
            + "," + vo.getOpUser() + ")");
      }
    }
    return sqls;
  }

  /**
   * Runs the remark and access statements as one batch; a null list, from an item id of 0 or
   * below, returns without doing anything.
   */
  public void addRemark(DBManager dbm, WorkItemRemarkVO vo, int who)
      throws Exception {

    try {
      List<String> sqls = addRemarkSql(vo, who);
      if (sqls == null) {
        return;
      }
      dbm.executeBatch(sqls);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Each remark already ends with its own newline plus delim. The delete removes the character
   * just before the last one, so with delim "\n" the text ends in a single newline instead of two.
   */
  public String concatArr(List remarks, String delim) {
    StringBuffer strRet = new StringBuffer();
    if (remarks == null || remarks.size() == 0) {
      return strRet.toString();
    }
    for (int i = 0; i < remarks.size(); i++) {
      WorkItemRemarkVO vo = (WorkItemRemarkVO) remarks.get(i);
      strRet.append(remarkStr(vo) + delim);
    }
    if (strRet.length() > 0) {
      strRet.delete(strRet.length() - delim.length() - 1, strRet.length() - 1);
    }
    return strRet.toString();
  }

  /**
   * True when the checker's getUserPurviewMap for level 2 is non-empty for this user and entity.
   */
  public static boolean isWorkItemMgr(DBManager dbm, int who, int userID)
      throws Exception {
    VCEntityAccessChecker chk = new VCEntityAccessChecker(dbm, who, userID);
    return chk.getUserPurviewMap(new int[] { 2 }).size() > 0;
  }

  /**
   * Runs exactly the same check as isWorkItemMgr.
   */
  public static boolean isWorkItemMgr2(DBManager dbm, int who, int userID)
      throws Exception {
    VCEntityAccessChecker chk = new VCEntityAccessChecker(dbm, who, userID);
    return chk.getUserPurviewMap(new int[] { 2 }).size() > 0;
  }

  /**
   * Builds a script-style array of the distinct remark operators, for example
   * [{userid:5,username:'A'},{userid:9,username:'B'}]. An item with no remarks returns an empty
   * string, not [].
   */
  public String getAssignList(DBManager dbm, String whoId, String pwiId)
      throws Exception {
    String assignLists = "";

    StringBuffer tempCon = new StringBuffer();
    StringBuffer strSql = new StringBuffer();
    try {
      strSql.append("SELECT DISTINCT A.OPUSER,B.USERNAME FROM ");
      strSql.append("phaseworkitem_");
      strSql.append(whoId);
      strSql.append("_REC A");
      strSql.append(" LEFT JOIN ORG_USERINFO B ON A.OPUSER = B.USERID");
      strSql.append(" WHERE ITEMID=");
      strSql.append(pwiId);
      Vector vOne = dbm.executeQueryVector3(strSql.toString());
      Iterator ite = vOne.iterator();
      while (ite.hasNext()) {
        Hashtable data = (Hashtable) ite.next();
        String userId1 = data.get("OPUSER").toString();
        String userName = data.get("USERNAME").toString();
        tempCon.append("{");
        tempCon.append("userid:");
        tempCon.append(userId1);
        tempCon.append(",");
        tempCon.append("username:");
        tempCon.append("'");
        tempCon.append(userName);
        tempCon.append("'");
        tempCon.append("},");
      }
      // The trailing comma after the last object is removed before the brackets are added.
      if (tempCon.length() > 0) {
        String tempStr = tempCon.substring(0, tempCon.length() - 1);

        assignLists = "[" + tempStr + "]";
      }
    } catch (Exception e) {
      log.error("[message]:" + e.getMessage());
      throw e;
    }
    return assignLists;
  }

  /**
   * Builds a subject from the entity's display name plus 分配通知 and a content line naming the item,
   * the assigning user and the time. It then posts both a message-board entry and a mail.
   */
  public void sendMailAndMsg(DBManager dbm, int userID, String userName,
      String subject, String entityId, String fromID, String nextoprunner)
      throws Exception {
    try {
      Date curtime = new Date();
      String entityDispName = getEntityName(dbm, entityId);
      String itemName = getWorkItemName(dbm, entityId, fromID);

      String msgsubject = entityDispName + "分配通知";
      String msgcontent = subject + " 被 " + userName + " 在 "
          + DateUtil.getTimeNow(curtime)
          + " 分配到 " + entityDispName + " [" + itemName + "]";

      MsgBoardGenerator generator = new MsgBoardGenerator();
      generator.addMsg(dbm, userID, msgsubject, msgcontent, nextoprunner,
          entityId, fromID, curtime);
      // Mail recipients use semicolons, so the comma list in nextoprunner is converted for addMail
      // only.
      generator.addMail(dbm, msgsubject, msgcontent, nextoprunner.replaceAll(",", ";"));
    } catch (Exception e) {
      log.error("[message]:" + e.getMessage());
      throw e;
    }
  }

  /**
   * Display name of the entity from ENTITY_INFO.
   */
  public String getEntityName(DBManager dbm, String entityID) throws Exception {
    String entityDispName = "";
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT DISPLAYNAME FROM ENTITY_INFO WHERE ENTITYID = ");
    sb.append(entityID);
    entityDispName = dbm.executeQueryString(sb.toString());
    return entityDispName;
  }

  /**
   * Name of one item from the phaseworkitem_<entityID> table.
   */
  public String getWorkItemName(DBManager dbm, String entityID, String itemID)
      throws Exception {
    String entityWorkItemName = "";
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT NAME FROM phaseworkitem_");
    sb.append(entityID);
    sb.append(" WHERE ID = ");
    sb.append(itemID);
    entityWorkItemName = dbm.executeQueryString(sb.toString());
    return entityWorkItemName;
  }

  /**
   * User name for an id; failures are logged and rethrown unchanged.
   */
  public String getUserName(DBManager dbm, String userID) throws Exception {
    String userName = "";
    StringBuffer strSql = new StringBuffer();
    try {
      strSql.append("SELECT USERNAME FROM ORG_USERINFO WHERE USERID=");
      strSql.append(userID);
      userName = dbm.executeQueryString(strSql.toString());
    } catch (Exception e) {
      log.error("[message]:" + e.getMessage());
      throw e;
    }
    return userName;
  }

  /**
   * Builds the shared select fragment for work-day counts and the parent item's name. parent holds
   * a suffix from 151 to 155, and the case reads that table's non-deleted row whose id is
   * parentworkitemid; any other value gives an empty string. The fragment ends with a comma, so a
   * column must follow it.
   */
  public String getString(boolean removeParentId) {
    StringBuffer sb = new StringBuffer();
    sb.append(" planworkday,forecastworkday,actualworkday, ");
    // true puts the name under the alias parentworkitemid, replacing the id, for list queries.
    // false keeps the raw id and adds the name as parentworkitemname, for detail loads.
    if (removeParentId) {
      sb.append(" a.parent,");
      sb.append(" case parent ");
      sb
          .append("   when '151'then (SELECT name  FROM  phaseworkitem_151 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb
          .append("   when '152'then (SELECT name  FROM  phaseworkitem_152 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb
          .append("   when '153'then (SELECT name  FROM  phaseworkitem_153 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb
          .append("   when '154'then (SELECT name  FROM  phaseworkitem_154 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb
          .append("   when '155'then (SELECT name  FROM  phaseworkitem_155 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb.append("  else '' end as parentworkitemid, ");
    } else {
      sb.append(" a.parent,a.parentworkitemid ,");
      sb.append(" case parent ");
      sb
          .append("   when '151'then (SELECT name  FROM  phaseworkitem_151 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb
          .append("   when '152'then (SELECT name  FROM  phaseworkitem_152 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb
          .append("   when '153'then (SELECT name  FROM  phaseworkitem_153 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb
          .append("   when '154'then (SELECT name  FROM  phaseworkitem_154 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb
          .append("   when '155'then (SELECT name  FROM  phaseworkitem_155 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb.append("  else '' end as parentworkitemname, ");
    }
    return sb.toString();
  }
}
