/*
 * Reads and writes work items of configurable entity types through SQL strings run on a DBManager.
 * The list methods join an entity table with its extension view or its _field table and turn each
 * row into WorkitemFormField cells. Many of them also attach total and current stay times, worked
 * out from the workitem_<entity>_stat period history. The write methods (addWorkItem,
 * addWorkItem2, uptWorkItem, uptWorkItemStat, delWorkItem) collect statements in a list and pass
 * it to executeBatch once, and rich-text values are written after the batch through
 * updateClob4Oracle. Smaller helpers handle remark logs, files under FileManagerPath, stored last
 * views, role checks and project assignments. Each paged list call overwrites the row and page
 * totals kept on the instance, so getPageTotal and getRowTotal describe only the most recent paged
 * call.
 */
package com.galnevia.process.mywork.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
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
import com.galnevia.process.mywork.vo.PjassignmentlVO;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.process.mywork.vo.WorkItemRemarkVO;
import com.galnevia.process.mywork.vo.WorkItemStatUserVO;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.workflow.vo.VariVO;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.web.action.UserInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import org.apache.struts.upload.FormFile;

/**
 * <p>
 * Title: 我的工作 所有工作项dao
 * </p>
 */
/**
 * 工作事务管理类。
 */
/**
 * Data access for work item remarks, status changes, attached files and lookups.
 */

@SuppressWarnings("all")
public class WorkItemDAO {

	/**
	 * Logger named after this class. The list and write methods log each SQL string they build at
	 * info level. They log failures at fatal level before rethrowing them, so a failed statement
	 * can be found in the log next to the text that was run.
	 */
	private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());
	/**
	 * Connection wrapper given to the constructor and used by most queries here. Methods that take
	 * their own DBManager argument run their main query on that argument. Helpers they call, such
	 * as getRecTableName, still use this field, so both may be in use within one call.
	 */
	private DBManager dbm;
	/**
	 * Component id used by isWorkItemMgr. A user passes that check when at least one of the user's
	 * roles has an accesslevel above zero on this component.
	 */
	public static final int HZQX = 80106;
	/**
	 * Component id used the same way by isWorkItemMgr2.
	 */
	public static final int HZQX2 = 80201;
	/**
	 * Public, mutable list of system column names that getWorkViewListData and
	 * getWorkViewListDataForRel format as dates whatever their configured datatype. The static
	 * block below fills it once when the class loads. The initial capacity of 0 only sizes the
	 * backing array, which grows as names are added.
	 */
	public static final List sysDateInputName = new ArrayList(0);
	/**
	 * Page count from the last paged query. It is written only by setPageTotal, so it keeps its
	 * previous value when a list call fails before the end.
	 */
	private int pageTotal;
	/**
	 * Row count from the last paged query. It is written together with pageTotal and read through
	 * getRowTotal.
	 */
	private int rowTotla;

	static {

		// The eleven system date columns. Several methods keep their own local copies of these
		// names, and some copies leave out assigndate, so a change here does not reach those
		// methods.
		sysDateInputName.add("opendate");
		sysDateInputName.add("closedate");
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
	 * Only stores the DBManager. Nothing in this class opens or closes it, so its lifetime stays
	 * with the caller.
	 */
	public WorkItemDAO(DBManager dbm) {
		this.dbm = dbm;
	}

	public int getPageTotal() {
		return pageTotal;
	}

	/**
	 * Returns the row total recorded by the last setPageTotal call. The paged list methods and
	 * getWorkItemFile make that call as their last step on success.
	 */
	public int getRowTotal() {
		return rowTotla;
	}

	/**
	 * Records totalRow and rounds the page count up. For example, 25 rows at 10 per page leave 25
	 * % 10 = 5, which gives 25 / 10 + 1 = 3 pages, while 20 rows give exactly 2 and zero rows give
	 * 0 pages. rowInPageNum must not be zero, because the modulo would then throw
	 * ArithmeticException.
	 */
	private void setPageTotal(int totalRow, int rowInPageNum) {
		rowTotla = totalRow;
		if (totalRow % rowInPageNum == 0) {
			pageTotal = totalRow / rowInPageNum;
		} else {
			pageTotal = totalRow / rowInPageNum + 1;
		}
	}

	/**
	 * Looks up the name of one record and the property name of one relation. entityTypeId picks
	 * the table through EntityUtils.getTableName, and id and relationId are parsed as long before
	 * they are concatenated. Non-numeric text therefore fails with NumberFormatException before
	 * any SQL runs.
	 */
	public HashMap getSimpobjInfo(String entityTypeId, String id, String relationId, DBManager dbm) throws Exception {
		HashMap map = new HashMap();
		try {
			String sql = "select name from " + EntityUtils.getTableName(Integer.parseInt(entityTypeId)) + " where id = "
					+ Long.parseLong(id.trim());
			String sqlPro = "select a.rpropname from entity_rel_entityrelation a where relationid ="
					+ Long.parseLong(relationId.trim());
			String simpobjName = dbm.executeQueryString(sql);
			String propertyName = dbm.executeQueryString(sqlPro);
			// A null or blank name sets all three entries to empty strings, so callers always find
			// the keys simpobjID, simpobjName and propertyName. A missing relation alone does not
			// clear the entries, and propertyName may then be null.
			if (simpobjName != null && simpobjName.trim().length() != 0) {
				map.put("simpobjID", id);
				map.put("simpobjName", simpobjName);
				map.put("propertyName", propertyName);
			} else {
				map.put("simpobjID", "");
				map.put("simpobjName", "");
				map.put("propertyName", "");
			}
			return map;
		} catch (Exception e) {
			// Any failure, including the number parsing above, is printed and then rethrown
			// wrapped in a plain Exception.
			e.printStackTrace();
			log.equals(e);
			throw new Exception(e);
		}
	}

	/**
	 * 获取视图列表数据
	 */
	public ArrayList getWorkViewListData(WorkitemView view, int page, int rowInPage,
										 String orderName, String orderDirec, Hashtable field, Hashtable searchMap,
										 Hashtable specialSearch, HashMap whereParam, HashMap<String, Object> param) throws Exception {
		// Delegates with a null queryTag. That choice takes the full row-building path instead of
		// the early raw-row return used for counting.
		return getWorkViewListData(view, page, rowInPage, orderName, orderDirec, field, searchMap, specialSearch, whereParam,
				param, null);
	}

	/**
	 * Builds the unpaged, unordered list query that the main list loader uses. It selects the
	 * system columns of entity table a, with user ids, project, department, phase and state
	 * resolved to names by scalar subqueries. It joins the extension view b on a.ID = b.itemid,
	 * appends the relation and search conditions, and wraps everything as select * from (...) wi.
	 * page, rowInPage, orderName, orderDirec, field and treeViewID do not change the SQL text.
	 */
	public StringBuffer getWorkViewListDataSQL(WorkitemView view, int page, int rowInPage,
											   String orderName, String orderDirec, Hashtable field, Hashtable searchMap,
											   Hashtable specialSearch, HashMap whereParam, HashMap<String, Object> param) throws Exception {
		int objtype = view.getEntityid();
		String treeViewID = param.get("treeViewID") == null ? "" : param.get("treeViewID").toString();
		//标准查询
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("SELECT a.ID, a.entityid, a.code,");
		sqlBuffer.append("a.NAME, a.description, ");
		sqlBuffer.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sqlBuffer.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		sqlBuffer.append("(select username from org_userinfo where userid = a.owner) as owner,");
		sqlBuffer.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		sqlBuffer.append("a.assigndate, ");
		sqlBuffer.append("(select username from org_userinfo where userid = a.creator) as creator,a.creator as creatorid,");
		sqlBuffer.append("a.createdate,");
		sqlBuffer.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		sqlBuffer.append("a.modifydate, ");
		sqlBuffer.append("(select username from org_userinfo where userid = a.opener) as opener,");
		sqlBuffer.append("a.opendate, ");
		sqlBuffer.append("(select username from org_userinfo where userid = a.closer) as closer,");
		sqlBuffer.append("a.closedate,");
		// Priority codes are turned into display text. 0 and 1 each have their own label, and
		// every other value falls to the third, default label.
		sqlBuffer.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		sqlBuffer.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		sqlBuffer.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		sqlBuffer.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		sqlBuffer.append("a.reqstartdate, a.reqfinishdate,");
		sqlBuffer.append("a.reqworktime, a.planstartdate,");
		sqlBuffer.append("a.planfinishdate, a.planworktime,");
		sqlBuffer.append("a.completepercent, a.actualstartdate,");
		sqlBuffer.append("a.actualfinishdate, a.actualworktime,");
		// Only the risk entity type adds the dictionary-resolved probability, aftereffect and
		// timeframework columns and the raw influence column. For other types these aliases are
		// absent from the row, so view fields with those names find no value.
		if (String.valueOf(objtype).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
			sqlBuffer.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			sqlBuffer.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			sqlBuffer.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			sqlBuffer.append("a.influence,");
		}
		// b.* adds every extension column to the row. Later code finds custom field values by the
		// upper-cased field name, which is how these columns reach the cells.
		sqlBuffer.append("a.delflag,b.*");
		sqlBuffer.append(" FROM " + EntityUtils.getTableName(objtype) + " a, ");
		//扩展属性
		EntityFileSupporter entityFileSupp = new EntityFileSupporter(objtype);
		sqlBuffer.append("(" + entityFileSupp.entityExtraView() + ") b");
		// The delflag filter keeps only rows whose flag is 0. The a.ID = b.itemid condition makes
		// this an inner join, so a record without an extension row is not listed.
		sqlBuffer.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		//实体视图
		if (((String) whereParam.get("loadmenudata")).equals("1")) {
			// whereParam must hold a String under the key loadmenudata, or the cast and equals
			// above throw NullPointerException. When the value is "1", rows are limited to those
			// whose relation property in b equals the related record id. Parsing iid as long means
			// only a number is placed into the SQL.
			EntityRelation entityRelation = (EntityRelation) whereParam.get("relation");
			String relationID = (String) whereParam.get("iid");
			sqlBuffer.append(" and b.").append(entityRelation.getRPropName()).append("=")
					.append(Long.parseLong(relationID.trim()));
		}
		//条件搜索
		makeSearchCondition(searchMap, sqlBuffer);
		// Both tables are appended as AND conditions by makeSearchCondition. Each key and value
		// must therefore already be an SQL fragment, and a null table throws.
		makeSearchCondition(specialSearch, sqlBuffer);
		// The outer select gives callers one level where they can order by the aliases. It also
		// lets the count query wrap this text unchanged.
		return new StringBuffer("select * from (" + sqlBuffer.toString() + ") wi");

	}

	/**
	 * 获取视图列表数据
	 */
	public ArrayList getWorkViewListData(WorkitemView view, int page, int rowInPage,
										 String orderName, String orderDirec, Hashtable field, Hashtable searchMap,
										 Hashtable specialSearch, HashMap whereParam, HashMap<String, Object> param, String queryTag) throws Exception {
		// Main list loader. It picks the columns, builds the query with getWorkViewListDataSQL,
		// and fetches either one page or every row. Each row becomes a map of WorkitemFormField
		// cells keyed by field name, and rows are filtered and sorted by stay time in memory when
		// asked. Each kept row is returned as a list of its cells, and pageTotal and rowTotla then
		// describe the result. queryTag "workPanelEntityCount" returns the raw fetched rows right
		// after the query.
		ArrayList list = new ArrayList();
		int objtype = view.getEntityid();
		String treeViewID = param.get("treeViewID") == null ? "" : param.get("treeViewID").toString();
		String viewType = param.get("viewType") == null ? "" : param.get("viewType").toString();
		List viewField = null;
		TreeViewRunDAO treeViewDao = null;
		if ("".equals(treeViewID)) {
			viewField = view.getFieldList();
		} else {
			treeViewDao = new TreeViewRunDAO(dbm);
			viewField = treeViewDao.getEntityViewField(treeViewID, String.valueOf(objtype));
		}

		//查询实体层次结构树实体视图的实体
		if (!"".equals(treeViewID) && "1".equals(viewType)) {
			// A tree view with viewType "1" shows the entity's rstview columns. This replaces the
			// tree field list chosen just above. Without a tree view the view's own field list is
			// used, and with one TreeViewRunDAO supplies the fields configured for that tree.
			viewField = new WorkitemConfiguration().getWorkitem(objtype).getView("rstview").getFieldList();
		}
		StringBuffer sqlBuffer = this.getWorkViewListDataSQL(view, page, rowInPage, orderName, orderDirec,
				field, searchMap, specialSearch, whereParam, param);
		// Taken before any order by is appended, so the count query below wraps the plain filtered
		// query.
		String sql = sqlBuffer.toString();
		//标识是否按滞留时长排序或筛选
		int isOrderStay = 0;
		int isSelectStay = 0;
		String selectTstay = "";
		String selectCurstay = "";
		// timeStay holds filter strings under the keys tstay and curstay, in the formats read by
		// judgeStayCondition. If either one is non-null, every row has to be fetched, because stay
		// times are worked out per row in Java and cannot be filtered in SQL.
		HashMap selectStayMap = (HashMap) whereParam.get("timeStay");
		if (selectStayMap != null) {
			selectTstay = (String) selectStayMap.get("tstay");
			selectCurstay = (String) selectStayMap.get("curstay");
			if (selectTstay != null || selectCurstay != null) {
				isSelectStay = 1;//将要进行时间查询分页
			}
		}
		// Stay times are not columns, so a tstay or curstay sort adds no SQL ordering and is done
		// in memory further down. Other names must match the identifier pattern, with dots
		// allowed. Only desc passes through as desc, and any other direction becomes asc. A name
		// that fails the pattern falls back to order by id, and tree views always order by NAME.
		if ("".equals(treeViewID)) {
			if (orderName.equals("tstay") || orderName.equals("curstay")) {
				isOrderStay = 1;//将要进行时间排序分页
			} else if (orderName.equals("")) {
				sqlBuffer.append(" order by id");
			} else if (orderName.matches("[A-Za-z0-9_.]+")) {
				// 排序字段只允许标识符，排序方向只允许 asc/desc
				String direction = "desc".equalsIgnoreCase(orderDirec) ? "desc" : "asc";
				// orderName can reach this concatenation only after passing the identifier
				// pattern, and direction is one of two fixed keywords.
				sqlBuffer.append(" order by " + orderName + " " + direction);
			} else {
				sqlBuffer.append(" order by id");
			}
		} else {
			sqlBuffer.append(" order by NAME");
		}
		try {
			log.info("工作项列表[sql]：" + sqlBuffer.toString());
			// Stay sorting or filtering forces a full fetch through executeQueryVector3, because
			// the page has to be cut after those steps. Otherwise executeQueryVector4 is asked for
			// page page with rowInPage rows.
			Vector vec = null;
			//	如果记录总数不能从数据库中返回
			if (!(isOrderStay == 0) || !(isSelectStay == 0)) {
				vec = dbm.executeQueryVector3(sqlBuffer.toString());
			} else {
				vec = dbm.executeQueryVector4(sqlBuffer.toString(), page, rowInPage);
			}

			// 用于统计工作项数量的时候，直接返回
			if ("workPanelEntityCount".equals(queryTag)) {
				// Counting callers get the raw rows of this fetch. That is a single page unless
				// stay handling forced a full fetch, and the totals are not updated in this case.
				return new ArrayList(vec);
			}
			Hashtable row;
			WorkitemFormField ownerField;
			HashMap rowMap = null;
			Iterator itor;
            List tempList = new ArrayList();
			for (itor = vec.iterator(); itor.hasNext();) {
				rowMap = new HashMap();
				ownerField = new WorkitemFormField();
				row = (Hashtable) itor.next();//得到页面上查询到的一条工作项数据

				// Each row runs its own query against the stat table, so a page of n rows costs n
				// extra queries. The results are whole-hour millisecond values.
				HashMap stayMap = this.getTstayAndCurStay(objtype, Integer.parseInt(row.get("ID").toString()));
				long tstay = (Long) stayMap.get("tstay");
				long curstay = (Long) stayMap.get("curstay");

				// In plain views the stay cells hold raw millisecond digits from changeWithUnit
				// with isWithUnit false. The comparator below parses these back with
				// Long.parseLong. Tree views instead fill their tstay and curstay fields with unit
				// text inside the field loop.
				if ("".equals(treeViewID)) {
					WorkitemFormField tstayField = new WorkitemFormField();
					String tstayName = "总滞留时长";
					tstayField.setDisplayName(tstayName);
					tstayField.setName("tstay");
					tstayField.setWidth("80");
					tstayField.setValue(changeWithUnit(tstay, false));
					rowMap.put("tstay", tstayField);

					WorkitemFormField curstayField = new WorkitemFormField();
					String curstayName = "当前状态滞留时长";
					curstayField.setDisplayName(curstayName);
					curstayField.setName("curstay");
					curstayField.setWidth("80");
					curstayField.setValue(changeWithUnit(curstay, false));
					rowMap.put("curstay", curstayField);
				}

				//按时间进行查询，根据时间过滤，筛选符合条件的记录数
				if (!(isSelectStay == 0)) {
					// A row is kept only when both stay values satisfy their filters. A null
					// filter always passes, so one filter can be given without the other.
					boolean tstayBool = judgeStayCondition(selectTstay, tstay);
					boolean curstayBool = judgeStayCondition(selectCurstay, curstay);
					if (!tstayBool || !curstayBool) {
						continue;
					}

				}
				// The owner and id cells are added before the view fields. A view field with
				// either name is then skipped by the containsKey check below and never overwrites
				// these cells.
				ownerField = new WorkitemFormField();
				String ownerName = "所有者";
				ownerField.setDisplayName(ownerName);
				ownerField.setName("owner");
				ownerField.setValue(row.get("OWNER").toString());
				ownerField.setWidth("80");
				rowMap.put("owner", ownerField);
				ownerField = new WorkitemFormField();
				String idName = "记录ID";
				ownerField.setDisplayName(idName);
				ownerField.setName("id");
				ownerField.setValue(row.get("ID").toString());
				ownerField.setWidth("80");
				rowMap.put("id", ownerField);
				//视图字段数据加到rowMap中
				WorkitemFormField formFieled = null;
				for (int i = 0; i < viewField.size(); i++) {
					WorkitemFormField field1 = (WorkitemFormField) viewField.get(i);
					if (rowMap.containsKey(field1.getName())) {
						continue;
					}
					// Row keys are upper-case column names, so the field name is upper-cased for
					// the lookup. In plain views a field with no matching column gets no cell at
					// all. In tree views a cell is still built for it.
					String rowValue = (String) row.get(field1.getName().toUpperCase());
					//非树型视图，属性值为空不显示
					if ("".equals(treeViewID) &&
							rowValue == null) {
						continue;
					}
					formFieled = new WorkitemFormField();
					formFieled.setDisplayName(field1.getDisplayName());
					formFieled.setName(field1.getName());
					formFieled.setWidth(field1.getWidth());
					//取字段定义
					WorkitemField wiField = (WorkitemField) field.get(field1.getName());
					WorkitemFieldType wiFieldType = wiField.getType();
					//根据类型对日期显示做处理
					if (wiFieldType.getDatatype() != 8 && !sysDateInputName.contains(field1.getName())) {
						formFieled.setValue(rowValue);
						//区分实体层次结构数据
						if (!"".equals(treeViewID)) {
							if ("tstay".equals(field1.getName())) {
								formFieled.setValue(changeWithUnit(tstay, true));
							} else if ("curstay".equals(field1.getName())) {
								formFieled.setValue(changeWithUnit(curstay, true));
							}
						}
					} else if (!rowValue.equals("")) {
						formFieled.setValue(DateUtil.convertStringToString2(rowValue));
					}
					//处理实体和实体列表
					if (wiField.getSystype() == 0) {
						// Fields with systype 0 are handed to EntityUtils.setEntityListFieldValue
						// together with the whole row and the upper-cased column name. That call
						// resolves list and entity-reference values for display.
						EntityUtils.setEntityListFieldValue(wiFieldType, formFieled, dbm, row,
								field1.getName().toUpperCase(), objtype, formFieled);
					}
					//区分实体层次结构数据 显示中文描述
					if (!"".equals(treeViewID) && !"1".equals(viewType)) {
						// Tree views other than viewType "1" rename the cell to the field's
						// description. The map key used below stays the field name.
						formFieled.setName(field1.getDescription());
					}

					rowMap.put(field1.getName(), formFieled);
				}
				//区分实体层次结构数据 拼接数据
				if (!"".equals(treeViewID)) {
					// Tree views let TreeViewRunDAO add its own cells for this record to rowMap,
					// after all view fields are in place.
					treeViewDao.addTreeViewField(row.get("ID").toString(), rowMap, objtype,param);
				}
                tempList.add(rowMap);
			}

            // In-memory sort on the chosen stay field. The initializer block swaps the return
            // values for desc, so larger values come first. A cell that is missing or not a number
            // makes the comparison throw inside the try; the exception is printed and the pair
            // compares equal.
            if (!(isOrderStay == 0)) {  //对总滞留时间和当前滞留时间进行排序
                Collections.sort(tempList, new Comparator(){

                    private String sortField = orderName;
                    private int larger = 1, smaller = -1;
                    {
                        if ("desc".equalsIgnoreCase(orderDirec)) {
                            larger = -1;
                            smaller = 1;
                        }
                    }

                    // Scratch fields are kept on the comparator between calls. This works because
                    // the single Collections.sort call runs it on one thread.
                    WorkitemFormField v1, v2;
                    long time1, time2;
                    @Override
                    public int compare(Object o1, Object o2) {
                        Map m1 = (Map) o1, m2 = (Map) o2;
                        v1 = (WorkitemFormField) m1.get(sortField);
                        v2 = (WorkitemFormField) m2.get(sortField);
                        try {
                            time1 = Long.parseLong(v1.getValue());
                            time2 = Long.parseLong(v2.getValue());
                            if (time1 > time2) {
                                return larger;
                            } else {
                                if (time1 < time2) {
                                    return smaller;
                                } else {
                                    return 0;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return 0;
                    }
                });
            }

            // Without stay handling the total comes from count(*) over the unordered query, and
            // tempList already is the page. With stay handling, the total is the number of rows
            // that passed the filter, and the page is cut from tempList. For example, page 3 of
            // size 10 over 25 kept rows gives fromIndex 20 and toIndex 30, clipped to 25, so 5
            // rows. A page past the end gives an empty list.
            int totalRow = 0;
            List resultList = new LinkedList();
            if ((isOrderStay == 0) && (isSelectStay == 0)) {
                String rowSql = "select count(*) as rowTotal from (" + sql + ")";
                totalRow = dbm.executeQueryInt(rowSql);
                resultList = tempList;
            } else {
                totalRow = tempList.size();// 工作项总数
                //取部分数据, 根据页面显示
                int fromIndex = rowInPage * (page-1);
                int toIndex = fromIndex + rowInPage;
                if (tempList.size() > fromIndex) {  //在数据大小之内
                    if (tempList.size() < toIndex) {
                        toIndex = tempList.size();
                    }
                    resultList = tempList.subList(fromIndex, toIndex);
                }

            }
            // Each row is returned as a list of its cells in HashMap value order, which is not the
            // view's column order. Each cell still carries its own name.
            for (Object o : resultList) {
                rowMap = (HashMap) o;
                list.add(new ArrayList(rowMap.values()));
            }
            //总共页数
			setPageTotal(totalRow, rowInPage);

		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return list;
	}
	/**
	 * 取得工作项列表数据
	 * 
	 * @param view
	 *            工作项视图
	 * @param pageNo
	 *            当前页码
	 * @param pageSize
	 *            每页显示的行数
	 * @param sortField
	 *            排序字段名
	 * @param sortOrder
	 *            排序类型
	 * @param fieldTypes
	 *            字段类型集合
	 * @return 工作项列表数据
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData111(WorkitemView view, int pageNo, int pageSize,
			String sortField, String sortOrder, Hashtable fieldTypes,
			Hashtable searchFields,Hashtable extraSearchFields,HashMap params) throws Exception {
		// Older list variant. It builds its own query against the entity's _field table instead of
		// the extension view, and fetches one page from the database. Each row becomes a list of
		// cells in column-enumeration order, followed by empty tstay and curstay cells.
		// setTstayAndCurStay fills those cells, applies any timeStay filter in params, and places
		// the row into result. The total comes from a count over the unordered query.
		ArrayList result = new ArrayList();
		ArrayList tempList=new ArrayList();//公共检索条件集合

		int entityid = view.getEntityid();
		List fieldList = view.getFieldList();

		StringBuffer sql = new StringBuffer();
		StringBuffer tstayAndCurSql=new StringBuffer();
		// Local copy of the date column names, with the same eleven entries as sysDateInputName.
		List dateFields=new ArrayList(0);
		dateFields.add("opendate");
		dateFields.add("closedate");
		dateFields.add("reqstartdate");
		dateFields.add("reqfinishdate");
		dateFields.add("planstartdate");
		dateFields.add("planfinishdate");
		dateFields.add("actualstartdate");
		dateFields.add("actualfinishdate");
		dateFields.add("assigndate");
		dateFields.add("createdate");
		dateFields.add("modifydate");
		// 原表数据
		StringBuffer where = new StringBuffer();
		where.append("SELECT a.ID, a.entityid, a.code,");
		where.append("a.NAME, a.description, ");
		where.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		where.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		where.append("(select username from org_userinfo where userid = a.owner) as owner,");
		where.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		where.append("a.assigndate, ");
		where.append("(select username from org_userinfo where userid = a.creator) as creator,");
		where.append("a.createdate,");
		where.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		where.append("a.modifydate, ");
		where.append("(select username from org_userinfo where userid = a.opener) as opener,");
		where.append("a.opendate, ");
		where.append("(select username from org_userinfo where userid = a.closer) as closer,");
		where.append("a.closedate,");
		where.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		where.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		where.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		where.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		where.append("a.reqstartdate, a.reqfinishdate,");
		where.append("a.reqworktime, a.planstartdate,");
		where.append("a.planfinishdate, a.planworktime,");
		where.append("a.completepercent, a.actualstartdate,");
		where.append("a.actualfinishdate, a.actualworktime,");	
		if (String.valueOf(entityid).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
			where.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			where.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			where.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			where.append("a.influence,");
		}
		where.append("a.delflag,b.*");
		where.append(" FROM " + EntityUtils.getTableName(entityid) + " a," + EntityUtils.getTableName(entityid) + "_field b");
		where.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		// params must hold loadmenudata as a String. With "1", the relation property must equal
		// iid parsed as a number, and a null iid appends the literal text null.
		if(((String)params.get("loadmenudata")).equals("1")){
			EntityRelation relation=(EntityRelation)params.get("relation");
			String iid=(String)params.get("iid");
			where.append(" and b.").append(relation.getRPropName()).append("=").append(iid==null?null:String.valueOf(Long.parseLong(iid.trim())));
		}
		makeSearchCondition(searchFields,where);
		makeSearchCondition(extraSearchFields,where);
		
		sql.append("select *");
		sql.append(" from (" + where.toString() + ") wi");
		StringBuffer rowTotalSql=new StringBuffer();
		// The copy is taken before ordering is added. SQL ordering is then used only for
		// identifier-like names that are not stay fields. A stay sort leaves the SQL unordered,
		// and an empty or invalid name orders by id. Because only one page is fetched, ordering by
		// stay applies within that page.
		rowTotalSql.append(sql);
		
		//按滞留时长排序时不在sql中排序
		if (!sortField.equals("") && isDottedColumnName(sortField) && (!sortField.equals("tstay") &&!sortField.equals("curstay"))) {
			sql.append(" order by " + sortField + " " + sortDirectionOrBlank(sortOrder));
		} else if(!sortField.equals("tstay") &&!sortField.equals("curstay")){
			sql.append(" order by id");
		}
		Vector vct = null;
		try {
			log.info("工作项列表[sql]："+sql.toString());
			// The page is cut in SQL, so rows dropped later by a stay filter are missing from this
			// page and are not replaced from the next one.
			vct = dbm.executeQueryVector4(sql.toString(), pageNo, pageSize);
			for (int i = 0; i < vct.size(); i++) {
				Hashtable table = (Hashtable) vct.get(i);
				Enumeration keys = table.keys();
				int recordId=Integer.parseInt(table.get("ID").toString());//被操作记录id
				List rsList = new ArrayList();
				String key = "";
				// For each column of the row, every view field is compared with it. Fields named
				// accessories or id are skipped here, and the id cell is added separately once the
				// ID column comes up.
				while (keys.hasMoreElements()) {
					key = keys.nextElement().toString();
					for (int j = 0; j < fieldList.size(); j++) {
						WorkitemFormField field = (WorkitemFormField) fieldList.get(j);
						if (field.getName().equalsIgnoreCase("accessories")
								|| field.getName().equalsIgnoreCase("id")) {
							continue;
						}
						if (key.equals(field.getName().toUpperCase())) {
							WorkitemFormField value = new WorkitemFormField();
							value.setDisplayName(field.getDisplayName());
							value.setName(field.getName());
							WorkitemField field2=(WorkitemField)fieldTypes.get(field.getName());
							WorkitemFieldType type = field2.getType();
							// Dates are converted for datatype 8 or names in dateFields, and an
							// empty date string leaves the value unset. Other values are copied
							// with toString.
							if (type.getDatatype() == 8||dateFields.contains(field.getName())) {
								if(!table.get(key).toString().equals(""))
								{
									value.setValue(DateUtil.convertStringToString2(table.get(key).toString()));
								}
							} else {
								value.setValue(table.get(key).toString());
							}
							value.setWidth(field.getWidth());
							if(field2.getSystype()==0){
								EntityUtils.setEntityListFieldValue(type,value,dbm,table, key, entityid,value);
							}
							rsList.add(value);
						}else if(key.equals("OWNER")){
							WorkitemFormField value = new WorkitemFormField();
							value.setDisplayName("所有者");
							value.setName("owner");
							value.setValue(table.get(key).toString());
							value.setWidth("80");
							rsList.add(value);
						}
					}
					if (key.equals("ID")) {
						WorkitemFormField value = new WorkitemFormField();
						value.setDisplayName("记录ID");
						value.setName("id");
						value.setValue(table.get(key).toString());
						value.setWidth("80");
						rsList.add(value);
					}
					
				}
				WorkitemFormField tstay=new WorkitemFormField();
				tstay.setDisplayName("总滞留时长");
				tstay.setName("tstay");
				tstay.setWidth("80");
				
				WorkitemFormField curstay=new WorkitemFormField();
				curstay.setDisplayName("当前状态滞留时长");
				curstay.setName("curstay");
				curstay.setWidth("80");
				
				rsList.add(tstay);
				rsList.add(curstay);
				// Works out the row's stay times and applies the timeStay filter in params, if
				// there is one. The row is added to result in stay order when sortField is tstay
				// or curstay, and otherwise at the end. tempList keeps the stay value of each row
				// placed so far.
				setTstayAndCurStay(entityid,recordId,rsList,params,false,result,tempList,sortField,sortOrder);//保存后台已经生成好的页面控件，到集合中
			}
			StringBuffer rowTotalBuf=new StringBuffer();
			rowTotalBuf.append("select count(*) as rowTotal from (");
			rowTotalBuf.append(rowTotalSql.toString());
			rowTotalBuf.append(")");
			// Despite its name, this local holds the row count. setPageTotal turns it into a page
			// count.
			int pageTotal=dbm.executeQueryInt(rowTotalBuf.toString());
			setPageTotal(pageTotal,pageSize);
			return result;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			log.fatal(sqle.getMessage());			
			throw sqle;
		} catch (Exception ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw ex;
		}

	}
	
	/**
	 * 获取工作项列表数据（支持树插件视图）
	 * @param view
	 * @param pageNo
	 * @param pageSize
	 * @param sortField
	 * @param sortOrder
	 * @param fieldTypes
	 * @param extraCondition
	 * @param extraTail
	 * @param params
	 * @param extraParams
	 * @return
	 * @throws Exception
	 */
	public ArrayList getWorkViewListDataForRel(WorkitemView view, int pageNo, int pageSize,
			String sortField, String sortOrder, Hashtable fieldTypes,
			String extraCondition, String extraTail,HashMap params,HashMap<String,Object>extraParams) throws Exception {
		// List variant where the caller supplies raw SQL. extraCondition is appended inside the
		// inner WHERE and extraTail after the outer select, so both must be complete, already
		// escaped fragments with their own leading keyword. Tree view options pick the columns as
		// in getWorkViewListData. Stay times are filled through setTstayAndCurStay or, for tree
		// views outside the result grid, appended as unit-formatted cells named after the field
		// descriptions.
		ArrayList result = new ArrayList();

		int entityid = view.getEntityid();
		ArrayList tempList=new ArrayList();//公共检索条件集合

		// Names for the extra stay cells in tree output. They are replaced by the configured
		// descriptions of the tstay and curstay fields when a tree view other than the result grid
		// is shown.
		String tstayv="tstay";//加载数结构才用到
		String curstayv="curstay";//加载数结构才用到
		//树插件的实现
		String treeViewId=extraParams.get("treeViewID")==null?"":extraParams.get("treeViewID").toString();//树插件树结构id
		//viewType=1为树插件的gird，viewType=""为主控界面数据
		String viewType=extraParams.get("viewType")==null?"":extraParams.get("viewType").toString();//视图类型

		List fieldList=null;
		TreeViewRunDAO treeDao=null;
		//获取视图显示字段配置
		if(!"".equals(treeViewId)){
			treeDao=new TreeViewRunDAO(dbm);
			fieldList=treeDao.getEntityViewField(treeViewId,String.valueOf(entityid));
		}else{
			fieldList = view.getFieldList();
		}
		//如果表格显示数据为树插件的grid,则取细表的显示列配置
		if(!"".equals(treeViewId)&&"1".equals(viewType)){
			WorkitemView subview=new WorkitemConfiguration().getWorkitem(entityid).getView("rstview");
			fieldList = subview.getFieldList();
		}
		

		StringBuffer sql = new StringBuffer();
		StringBuffer tstayAndCurSql=new StringBuffer();

		// 原表数据
		StringBuffer where = new StringBuffer();
		where.append("SELECT a.ID, a.entityid, a.code,");
		where.append("a.NAME, a.description, ");
		where.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		where.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		where.append("(select username from org_userinfo where userid = a.owner) as owner,");
		where.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		where.append("a.assigndate, ");
		where.append("(select username from org_userinfo where userid = a.creator) as creator,");
		where.append("a.createdate,");
		where.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		where.append("a.modifydate, ");
		where.append("(select username from org_userinfo where userid = a.opener) as opener,");
		where.append("a.opendate, ");
		where.append("(select username from org_userinfo where userid = a.closer) as closer,");
		where.append("a.closedate,");
		where.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		where.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		where.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		where.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		where.append("a.reqstartdate, a.reqfinishdate,");
		where.append("a.reqworktime, a.planstartdate,");
		where.append("a.planfinishdate, a.planworktime,");
		where.append("a.completepercent, a.actualstartdate,");
		where.append("a.actualfinishdate, a.actualworktime,");	
		if (String.valueOf(entityid).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
			where.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			where.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			where.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			where.append("a.influence,");
		}
		where.append("a.delflag,b.*");
		
		where.append(" FROM " + EntityUtils.getTableName(entityid) + " a, ");
		EntityFileSupporter fileSupporter=new EntityFileSupporter(entityid);
		where.append("(" + fileSupporter.entityExtraView() + ") b");
		
		where.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		where.append(extraCondition);
		sql.append("select *");
		sql.append(" from (" + where.toString() + ") wi");
		sql.append(extraTail);
		// Copied before ordering, so the count below covers the same rows, including extraTail.
		StringBuffer rowTotalSql=new StringBuffer();
		rowTotalSql.append(sql);
		
		//树结构的数据按名称排序
		if("".equals(treeViewId)){
			if (!sortField.equals("") && isDottedColumnName(sortField)) {
				sql.append(" order by " + sortField + " " + sortDirectionOrBlank(sortOrder));
			} else {
				sql.append(" order by id");
			}	
		}else{
			sql.append(" order by NAME");
		}
		
		
		Vector vct = null;
		
		try {
			log.info("工作项列表[sql]："+sql.toString());
			vct = dbm.executeQueryVector4(sql.toString(), pageNo, pageSize);
			for (int i = 0; i < vct.size(); i++) {
				Hashtable table = (Hashtable) vct.get(i);
				Enumeration keys = table.keys();
				int recordId=Integer.parseInt(table.get("ID").toString());//被操作记录id
				List rsList = new ArrayList();
				String key = "";
				while (keys.hasMoreElements()) {
					key = keys.nextElement().toString();
					for (int j = 0; j < fieldList.size(); j++) {
						WorkitemFormField field = (WorkitemFormField) fieldList.get(j);
						if (field.getName().equals("accessories".toUpperCase())
								|| field.getName().equals("id".toUpperCase())) {
							continue;
						}
						if (key.equals(field.getName().toUpperCase())) {
							WorkitemFormField value = new WorkitemFormField();
							
							
							value.setDisplayName(field.getDisplayName());
							value.setName(field.getName());
							WorkitemField field2=(WorkitemField)fieldTypes.get(field.getName());
							WorkitemFieldType type = field2.getType();
							if (type.getDatatype() == 8||sysDateInputName.contains(field.getName())) {
								if(!table.get(key).toString().equals(""))
								{
									value.setValue(DateUtil.convertStringToString2(table.get(key).toString()));
								}
							} else {
								value.setValue(table.get(key).toString());
							}
							value.setWidth(field.getWidth());
							if(field2.getSystype()==0){
								EntityUtils.setEntityListFieldValue(type,value,dbm,table, key, entityid,value);//下拉框等显示修改成中文
							}
							//请求该函数的模块为树插件跟当前的gird又不是树结构的gird时需要的json数据是displayname,不是通用的name
							if(!"".equals(treeViewId)&&!"1".equals(viewType)){
								// In tree views outside the result grid, cells are named after the
								// field description instead of the field name.
								value.setName(field.getDescription());//本是要parentsql字段中的字段，这里暂时放在这里
							}
							rsList.add(value);
						}else{
							if(key.equals("OWNER")){
								WorkitemFormField value = new WorkitemFormField();
								value.setDisplayName("所有者");
								value.setName("owner");
								value.setValue(table.get(key).toString());
								value.setWidth("80");
								rsList.add(value);
							}
							
							//gird列表需要返回的字段总滞留字段、显示滞留字段的displayname
							if(!"".equals(treeViewId)&&!"1".equals(viewType)){
								// Stay fields never match a column, so they reach this branch.
								// Their descriptions become the names of the stay cells added at
								// the end of the row.
								if("tstay".equals(field.getName())){
									tstayv=field.getDescription();
								}else if("curstay".equals(field.getName())){
									curstayv=field.getDescription();
								}
							}
						}
					}
					if (key.equals("ID")) {
						WorkitemFormField value = new WorkitemFormField();
						value.setDisplayName("记录ID");
						value.setName("id");
						value.setValue(table.get(key).toString());
						value.setWidth("80");
						rsList.add(value);
					}
				}
				WorkitemFormField tstay=new WorkitemFormField();
				tstay.setDisplayName("总滞留时长");
				tstay.setName("tstay");
				tstay.setWidth("80");
				
				WorkitemFormField curstay=new WorkitemFormField();
				curstay.setDisplayName("当前状态滞留时长");
				curstay.setName("curstay");
				curstay.setWidth("80");
				
				rsList.add(tstay);
				rsList.add(curstay);
				
				//生成树插件的父字段
				if(!"".equals(treeViewId)){
					// Tree views let TreeViewRunDAO add parent-field cells for the record before
					// the stay values are handled.
					treeDao.addTreeViewField(table.get("ID").toString(),rsList,entityid,extraParams);
				}
				
				// There are three cases. A plain view without viewType "1" gets raw millisecond
				// stay values, optional filtering and placement by stay. The tree result grid
				// takes the same path but with unit text. Any other combination works out the
				// stays directly, always adds the row, and appends two unit-formatted cells named
				// by tstayv and curstayv.
				if("".equals(treeViewId)&&!"1".equals(viewType)){
					setTstayAndCurStay(entityid,recordId,rsList,params,false,result,tempList,sortField, sortOrder);//保存后台已经生成好的页面控件，到集合中
				}else if(!"".equals(treeViewId)&&"1".equals(viewType)){
					setTstayAndCurStay(entityid,recordId,rsList,params,true,result,tempList,sortField, sortOrder);//保存后台已经生成好的页面控件，到集合中,树结构而且前台树关联的gird
				}//树插件的关联grid滞留时间用setTstayAndCurStay方法
				else{
					//统计所有滞留时间的相关内容
					HashMap tstayandcur=getTstayAndCurStay(entityid,recordId);//recordId被操作记录id
					//总滞留时长
					long tstayValue=(Long)tstayandcur.get("tstay");
					//当前停留时长
					long curstayValue=(Long)tstayandcur.get("curstay");
					
					WorkitemFormField tstay1=new WorkitemFormField();
					tstay1.setName(tstayv);
					tstay1.setValue(changeWithUnit(tstayValue,true));
					tstay1.setWidth("80");
					rsList.add(tstay1);
					WorkitemFormField curstay1=new WorkitemFormField();
					curstay1.setName(curstayv);
					curstay1.setValue(changeWithUnit(curstayValue,true));
					curstay1.setWidth("80");
					rsList.add(curstay1);
					result.add(rsList);
				}
			}
			StringBuffer rowTotalBuf=new StringBuffer();
			rowTotalBuf.append("select count(*) as rowTotal from (");
			rowTotalBuf.append(rowTotalSql.toString());
			rowTotalBuf.append(")");
			int pageTotal=dbm.executeQueryInt(rowTotalBuf.toString());
			setPageTotal(pageTotal,pageSize);
			return result;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			log.fatal(sqle.getMessage());			
			throw sqle;
		} catch (Exception ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw ex;
		}
	}
	
	
	
	/**取得实体权限信息
	* @param dbm
	* @return
	* @throws Exception
	*/
	public Vector getSimpobjRoleAccess(DBManager dbm,int entityid,int id) throws Exception{
		// Lists role id, user id and user name rows from the entity's _access table for record id.
		// The user name subquery only matches users whose delflag is 0. A null result is replaced
		// by an empty Vector, and failures are rethrown wrapped.
		Vector roleAccess=new Vector();
		String selectSql="select s1.roleid,s1.userid,(select ou.username from org_userinfo ou "+
						 " where ou.userid=s1.userid and ou.delflag=0)username from "+
						 EntityUtils.getTableName(entityid)+"_access s1 where id = "+id;
		try {
			roleAccess=dbm.executeQueryVector3(selectSql);
			if(roleAccess==null){
				roleAccess=new Vector();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		 return roleAccess;
	}
	
	/**取得流程的角色信息
	* @param dbm
	* @return
	* @throws Exception
	*/
	public Vector getRoleList(DBManager dbm,String componentId) throws Exception{
		// Lists roles of roletypeid 20 that have any access entry on componentId. Single quotes in
		// the id are doubled before it goes into the quoted literal, so a'b appears as 'a''b' in
		// the SQL.
		Vector roleList=new Vector();
		// 转义单引号，防止拼接到sql中的组件id破坏语句
		String safeComponentId=componentId==null?null:componentId.replace("'","''");
		String selectSql="select roleid,rolename from org_role where roletypeid=20 and delflag=0"+
						 " and  roleid in (select distinct roleid from org_roleaccess where componentid='"+safeComponentId+"')";
		try {
			roleList=dbm.executeQueryVector3(selectSql);
			if(roleList==null){
				roleList=new Vector();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		
		
		
		return roleList;
	}
	
	

	/**
	 * 获取列表视图中的数据
	 * @param view 视图对象
	 * @param pageNo 当前页码
	 * @param pageSize 每页显示行数
	 * @param sortField 排序字段
	 * @param sortOrder 排序方式
	 * @param fieldTypes 视图字段业务类型表
	 * @param searchFields 过滤条件
	 * @param extraSearchFields 快速查询条件
	 * @param params 业务参数，控制性参数
	 * @param extraParams 各种附加参数
	 * @return
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData2(WorkitemView view, int pageNo, int pageSize,
			String sortField, String sortOrder, Hashtable fieldTypes,
			Hashtable searchFields, Hashtable extraSearchFields, HashMap params,
			HashMap<String, Object> extraParams) throws Exception
			{
		// Delegates with a null method argument, so the rows are always converted into cell lists
		// and never returned raw.
		return this.getWorkViewListData2(view, pageNo, pageSize, sortField, sortOrder, fieldTypes, searchFields, extraSearchFields, params, extraParams, null);
		
	}

	/** 判断排序字段是否为列名 */
	private static boolean isDottedColumnName(String name) {
		// Accepts a non-empty name made only of letters, digits, underscore and dot. So a.name or
		// NAME_1 pass, while a name with a space, comma, quote or parenthesis fails.
		// Character.isLetterOrDigit also accepts letters outside ASCII.
		if (name == null || name.length() == 0) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '.')) {
				return false;
			}
		}
		return true;
	}

	/** 取得排序方式 */
	private static String sortDirectionOrBlank(String sortOrder) {
		// Trims the value, then maps desc or asc in any letter case to the lower-case keyword.
		// Anything else, null included, gives an empty string, so the standard SQL default of
		// ascending applies.
		String order = sortOrder == null ? "" : sortOrder.trim();
		if ("desc".equalsIgnoreCase(order)) {
			return "desc";
		}
		if ("asc".equalsIgnoreCase(order)) {
			return "asc";
		}
		return "";
	}

    // treeView固定树值工作项列表加载
    public StringBuffer getWorkViewListData2SQL(WorkitemView view, int rowsToRetrieve,
            int pageSize, String sortField, String sortOrder,
            Hashtable fieldType, Hashtable searchHash, Hashtable filterHash,
            HashMap map, HashMap<String, Object> treeViewParam) throws Exception {

        // Builds the shorter column set used by the tree-view list: names for type, state, owner,
        // creator, modifier, project and department, plus the raw creatorid. These are joined to
        // the extension view, with an optional relation filter and both condition tables. Paging,
        // sorting and treeViewId do not change the SQL text, and ordering is left to the caller.
        int entityid = view.getEntityid();

        StringBuffer sqlBuffer = new StringBuffer();

        String treeViewId = (treeViewParam.get("treeViewID")) == null ? ""
                : treeViewParam.get("treeViewID").toString();

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT a.ID, a.entityid, a.code,");
        sql.append("a.NAME, a.description,");
        sql
                .append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
        sql
                .append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
        sql
                .append("(select username from org_userinfo where userid = a.owner) as owner,");
        sql
                .append("(select username from org_userinfo where userid = a.creator) as creator,a.creator as creatorid,");
        sql.append("a.createdate,");
        sql
                .append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
        sql.append("a.modifydate, ");
        sql
                .append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
        sql
                .append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
        sql.append("a.delflag,b.*");

        sql.append(" FROM " + EntityUtils.getTableName(entityid) + " a, ");

        EntityFileSupporter efs = new EntityFileSupporter(entityid);
        String efsBuffer = efs.entityExtraView();
        sql.append("(" + efsBuffer + ") b");
        sql.append(" WHERE delflag = 0 AND a.ID = b.itemid");
        // Here the relation value is compared as a quoted string with single quotes doubled, while
        // getWorkViewListDataSQL requires a number. A null iid becomes the text null inside the
        // quotes.
        if(((String) map.get("loadmenudata")).equals("1")){
            EntityRelation relation = (EntityRelation)map.get("relation");
            String iid = (String) map.get("iid");
            sql.append(" and b.").append(relation.getRPropName()).append("='")
                    .append(String.valueOf(iid).replace("'", "''")).append("'");
        }
        makeSearchCondition(searchHash, sql);
        makeSearchCondition(filterHash, sql);
        sqlBuffer.append("select *");
        sqlBuffer.append(" from (" + sql.toString() + ") wi");
        return sqlBuffer;
    }

	/**
	 * List loader for tree and plain views. It fetches one page with the query from
	 * getWorkViewListData2SQL and builds cells for the matching view fields. It then adds the id
	 * cell and the tree parent fields, and sets the totals from a count over the unordered query.
	 * It works out no stay times. method "workPanelEntityCount" returns the raw page rows before
	 * any conversion and leaves the totals unchanged.
	 */
	public ArrayList getWorkViewListData2(WorkitemView view, int rowsToRetrieve,
            int pageSize, String sortField, String sortOrder,
            Hashtable fieldType, Hashtable searchHash, Hashtable filterHash,
            HashMap map, HashMap<String, Object> treeViewParam,String method) throws Exception {
        ArrayList workList = new ArrayList();

        int entityid = view.getEntityid();

        

        String treeViewId = (treeViewParam.get("treeViewID")) == null ? ""
                : treeViewParam.get("treeViewID").toString(); // 树视图id
        String viewtype = (treeViewParam.get("viewType")) == null ? ""
                : treeViewParam.get("viewType").toString(); // 树视图viewtype

        List viewList;
        TreeViewRunDAO treeViewDao = null;

        if ("".equals(treeViewId)) { // 普通视图中的查询条件
            viewList = view.getFieldList();
        } else {
            treeViewDao = new TreeViewRunDAO(dbm);
            viewList = treeViewDao.getEntityViewField(treeViewId, String
                    .valueOf(entityid));

        }

        // The result grid of a tree view shows the entity's rstview fields instead of the tree's
        // field list.
        if ((!"".equals(treeViewId)) && "1".equals(viewtype)) { // 结果视图中的查询条件
            WorkitemConfiguration config = new WorkitemConfiguration();
            WorkitemView resultView = config.getWorkitem(entityid).getView(
                    "rstview");
            viewList = resultView.getFieldList(); // 结果视图中的查询条件
            sortField = "";
        }

        StringBuffer fieldsBuffer = new StringBuffer();

        // Unlike sysDateInputName, this list has no assigndate. assigndate is therefore converted
        // as a date only when its datatype is 8.
        List dateFields = new ArrayList(0);
        dateFields.add("opendate");
        dateFields.add("closedate");
        dateFields.add("reqstartdate");
        dateFields.add("reqfinishdate");
        dateFields.add("planstartdate");
        dateFields.add("planfinishdate");
        dateFields.add("actualstartdate");
        dateFields.add("actualfinishdate");
        dateFields.add("createdate");
        dateFields.add("modifydate");

        StringBuffer sql = getWorkViewListData2SQL(view, rowsToRetrieve,pageSize, 
            sortField, sortOrder, fieldType, searchHash, filterHash, map,treeViewParam);

        StringBuffer sqlforcount =new StringBuffer();
        sqlforcount.append(sql);
        
        // Plain views sort by sortField only when it is a plain identifier with no dot, and the
        // direction is asc unless desc is given. Tree views order by NAME.
        if ("".equals(treeViewId)) {
            if (isColumnName(sortField)) {
                sql.append(" order by " + sortField + " " + sortDirection(sortOrder));
            } else {
                sql.append(" order by id");
            }
        } else {
            sql.append(" order by NAME");
        }
        Connection conn = null;
        try {
            log.info("工作项列表[sql]：" + sql.toString());
            // rowsToRetrieve is passed in the page position of executeQueryVector4, with pageSize
            // rows per page.
            Vector rstveList = dbm.executeQueryVector4(sql.toString(),rowsToRetrieve,pageSize);
            if("workPanelEntityCount".equals(method)){
                return new ArrayList(rstveList);
            }
            for (Iterator it = rstveList.iterator(); it.hasNext();) {
                Hashtable ht = (Hashtable) it.next();
                Enumeration keys = ht.keys();
                int workitemid = Integer.parseInt(ht.get("ID").toString());
                List rowList = new ArrayList(); // 存放显示字段
                // Row columns arrive in Hashtable enumeration order, so cells are built in that
                // order and not in the view's order. Each column is compared with every view field
                // in turn.
                while (keys.hasMoreElements()) {
                    String key = keys.nextElement().toString();

                    for (int i = 0; i < viewList.size(); i++) {
                        WorkitemFormField field = (WorkitemFormField) viewList
                                .get(i);

                        if (!field.getName().equals("id".toUpperCase())) {
                            if (key.equals(field.getName().toUpperCase())) {
                                WorkitemFormField viewField = new WorkitemFormField();
                                viewField.setDisplayName(field.getDisplayName());
                                viewField.setName(field.getName());

                                // 取得字段的中文值
                                WorkitemField wfield = (WorkitemField) fieldType
                                        .get(field.getName());
                                WorkitemFieldType wfieldType = wfield.getType();

                                if (wfieldType.getDatatype() == 8
                                        || dateFields
                                                .contains(field.getName())) { // 时间类型
                                    if (!ht.get(key).toString().equals("")) {
                                        viewField.setValue(DateUtil
                                                .convertStringToString2(ht.get(
                                                        key).toString()));
                                    }
                                } else {
                                    viewField.setValue(ht.get(key).toString());
                                }

                                viewField.setWidth(field.getWidth());

                                // Custom fields with systype 0 are resolved for display by
                                // EntityUtils.setEntityListFieldValue, using the raw row.
                                if (wfield.getSystype() == 0) { // 自定义字段
                                    EntityUtils
                                    .setEntityListFieldValue(wfieldType,
                                            viewField, dbm, ht, key,
                                            entityid, viewField);
                                }
                                // Tree views outside the result grid rename cells to the field
                                // description.
                                if ((!"".equals(treeViewId))
                                        && (!"1".equals(viewtype))) {
                                    viewField.setName(field.getDescription());
                                }
                                rowList.add(viewField);
                            } else if (key.equals("OWNER")) {
                                WorkitemFormField viewField = new WorkitemFormField();
                                viewField.setDisplayName("所有者");
                                viewField.setName("owner");
                                viewField.setValue(ht.get(key).toString());
                                viewField.setWidth("80");
                                rowList.add(viewField);
                            }
                        }
                    }
                    if (key.equals("ID")) {
                        WorkitemFormField viewField = new WorkitemFormField();
                        viewField.setDisplayName("记录ID");
                        viewField.setName("id");
                        viewField.setValue(ht.get(key).toString());
                        viewField.setWidth("80");
                        rowList.add(viewField);
                    }
                }

                if (!"".equals(treeViewId)) {
                    treeViewDao.addTreeViewField(ht.get("ID").toString(),
                            rowList, entityid, treeViewParam);
                }

                workList.add(rowList);
            }
            StringBuffer buf = new StringBuffer();
            buf.append("select count(*) as rowTotal from (");
            buf.append(sqlforcount.toString());
            buf.append(")");     
            // Counts over the same filter without the order by. setPageTotal then splits that
            // total into pages of pageSize.
            int rowTotal = dbm.executeQueryInt(buf.toString());
            setPageTotal(rowTotal, pageSize);
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            log.fatal(sqle.getMessage());
            throw sqle;
        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        
        return workList;
    }

	/**
	 * Same conversion as getWorkViewListData2, but the filter is raw SQL. whereSql goes inside the
	 * inner WHERE and tailSql after the outer select, both exactly as given. Callers must pass
	 * complete, already escaped fragments that start with their own AND or clause keyword.
	 */
	public ArrayList getWorkViewListData2ForRel(WorkitemView view, int rowsToRetrieve,
            int pageSize, String sortField, String sortOrder,
            Hashtable fieldType, String whereSql,String tailSql, HashMap<String,Object> treeViewParams) throws Exception{
				    ArrayList workList = new ArrayList();

			        int entityid = view.getEntityid();

			        

			        String treeViewId = (treeViewParams.get("treeViewID")) == null ? ""
			                : treeViewParams.get("treeViewID").toString(); // 树视图id
			        String viewtype = (treeViewParams.get("viewType")) == null ? ""
			                : treeViewParams.get("viewType").toString(); // 树视图viewtype

			        List viewList;
			        TreeViewRunDAO treeViewDao = null;

			        if ("".equals(treeViewId)) { // 普通视图中的查询条件
			            viewList = view.getFieldList();
			        } else {
			            treeViewDao = new TreeViewRunDAO(dbm);
			            viewList = treeViewDao.getEntityViewField(treeViewId, String
			                    .valueOf(entityid));

			        }

			        if ((!"".equals(treeViewId)) && "1".equals(viewtype)) { // 结果视图中的查询条件
			            WorkitemConfiguration config = new WorkitemConfiguration();
			            WorkitemView resultView = config.getWorkitem(entityid).getView(
			                    "rstview");
			            viewList = resultView.getFieldList(); // 结果视图中的查询条件
			            sortField = "";
			        }
			        
			        StringBuffer sqlBuffer = new StringBuffer();
			        StringBuffer fieldsBuffer = new StringBuffer();

			        List dateFields = new ArrayList(0);
			        dateFields.add("opendate");
			        dateFields.add("closedate");
			        dateFields.add("reqstartdate");
			        dateFields.add("reqfinishdate");
			        dateFields.add("planstartdate");
			        dateFields.add("planfinishdate");
			        dateFields.add("actualstartdate");
			        dateFields.add("actualfinishdate");
			        dateFields.add("createdate");
			        dateFields.add("modifydate");
			        
			        StringBuffer sql = new StringBuffer();
				    sql.append("SELECT a.ID, a.entityid, a.code,");
			        sql.append("a.NAME, a.description,");
			        sql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			        sql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			        sql.append("(select username from org_userinfo where userid = a.owner) as owner,");
			        sql.append("(select username from org_userinfo where userid = a.creator) as creator,a.createdate,");
			        sql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
			        sql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
			        sql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
			        sql.append("a.delflag,b.*");

			        sql.append(" FROM " + EntityUtils.getTableName(entityid) + " a, ");

			        EntityFileSupporter efs = new EntityFileSupporter(entityid);
			        String efsBuffer = efs.entityExtraView();
			        sql.append("(" + efsBuffer + ") b");
			        sql.append(" WHERE delflag = 0 AND a.ID = b.itemid");
			        sql.append(whereSql);
			        sqlBuffer.append("select *");
			        sqlBuffer.append(" from (" + sql.toString() + ") wi");
			        sqlBuffer.append(tailSql);
			        
			        // Copy taken before ordering. It already includes tailSql, so the count covers
			        // the same filtered rows.
			        StringBuffer sqlforcount =new StringBuffer();
			        sqlforcount.append(sqlBuffer);
			        
			        if ("".equals(treeViewId)) {
			            if (isColumnName(sortField)) {
			                sqlBuffer.append(" order by " + sortField + " " + sortDirection(sortOrder));
			            } else {
			                sqlBuffer.append(" order by id");
			            }
			        } else {
			            sqlBuffer.append(" order by NAME");
			        }
			        Connection conn = null;
			        try {
			            log.info("工作项列表[sql]：" + sqlBuffer.toString());
			            // One page is fetched, and rowsToRetrieve serves as the page argument.
			            Vector rstveList = dbm.executeQueryVector4(sqlBuffer.toString(),rowsToRetrieve,
                            pageSize);
			            for (Iterator it = rstveList.iterator(); it.hasNext();) {
			                Hashtable ht = (Hashtable) it.next();
			                Enumeration keys = ht.keys();
			                int workitemid = Integer.parseInt(ht.get("ID").toString());
			                List rowList = new ArrayList(); // 存放显示字段
			                while (keys.hasMoreElements()) {
			                    String key = keys.nextElement().toString();

			                    for (int i = 0; i < viewList.size(); i++) {
			                        WorkitemFormField field = (WorkitemFormField) viewList
			                                .get(i);

			                        if (!field.getName().equals("id".toUpperCase())) {
			                            if (key.equals(field.getName().toUpperCase())) {
			                                WorkitemFormField viewField = new WorkitemFormField();
			                                viewField.setDisplayName(field.getDisplayName());
			                                viewField.setName(field.getName());

			                                // 取得字段的中文值
			                                WorkitemField wfield = (WorkitemField) fieldType
			                                        .get(field.getName());
			                                WorkitemFieldType wfieldType = wfield.getType();

			                                if (wfieldType.getDatatype() == 8
			                                        || dateFields
			                                                .contains(field.getName())) { // 时间类型
			                                    if (!ht.get(key).toString().equals("")) {
			                                        viewField.setValue(DateUtil
			                                                .convertStringToString2(ht.get(
			                                                        key).toString()));
			                                    }
			                                } else {
			                                    viewField.setValue(ht.get(key).toString());
			                                }

			                                viewField.setWidth(field.getWidth());

			                                if (wfield.getSystype() == 0) { // 自定义字段
			                                    EntityUtils
			                                    .setEntityListFieldValue(wfieldType,
			                                            viewField, dbm, ht, key,
			                                            entityid, viewField);
			                                }
			                                if ((!"".equals(treeViewId))
			                                        && (!"1".equals(viewtype))) {
			                                    viewField.setName(field.getDescription());
			                                }
			                                rowList.add(viewField);
			                            } else if (key.equals("OWNER")) {
			                                WorkitemFormField viewField = new WorkitemFormField();
			                                viewField.setDisplayName("所有者");
			                                viewField.setName("owner");
			                                viewField.setValue(ht.get(key).toString());
			                                viewField.setWidth("80");
			                                rowList.add(viewField);
			                            }
			                        }
			                    }
			                    if (key.equals("ID")) {
			                        WorkitemFormField viewField = new WorkitemFormField();
			                        viewField.setDisplayName("记录ID");
			                        viewField.setName("id");
			                        viewField.setValue(ht.get(key).toString());
			                        viewField.setWidth("80");
			                        rowList.add(viewField);
			                    }
			                }

			                // Tree parent fields are added after all column cells of the row.
			                if (!"".equals(treeViewId)) {
			                    treeViewDao.addTreeViewField(ht.get("ID").toString(),
			                            rowList, entityid, treeViewParams);
			                }

			                workList.add(rowList);
			            }
			            StringBuffer buf = new StringBuffer();
			            buf.append("select count(*) as rowTotal from (");
			            buf.append(sqlforcount.toString());
			            buf.append(")");     
			      
			            // 设置页面总数
			            int rowTotal = dbm.executeQueryInt(buf.toString());
			            setPageTotal(rowTotal, pageSize);
			        } catch (SQLException sqle) {
			            sqle.printStackTrace();
			            log.fatal(sqle.getMessage());
			            throw sqle;
			        } catch (Exception e) {
			            e.printStackTrace();
			            log.fatal(e.getMessage());
			            throw e;
			        }
			        
			        return workList;
			    
        
    }

    /**
     * 查询工作项列表数据
     * 
     * @param view
     * @param sortField
     * @param sortOrder
     * @param fieldType
     * @param searchHash
     * @param map
     * @return
     * @throws Exception
     */
    public ArrayList getWorkViewListData(WorkitemView view, String sortField,
            String sortOrder, Hashtable fieldType, Hashtable searchHash,
            HashMap map) throws Exception {
        // Unpaged list. It fetches every matching row and builds cells in the view's field order,
        // leaving the tstay and curstay cells empty. setTstayAndCurStay then fills them with unit
        // text, filters by the timeStay entry in map, and places the row by stay when sortField
        // names a stay column. The totals are not updated.
        ArrayList workList = new ArrayList();
        ArrayList workListCur = new ArrayList();

        int entityid = view.getEntityid();
        List viewList = view.getFieldList();

        StringBuffer sql = new StringBuffer();
        StringBuffer sqlBuffer = new StringBuffer();
        StringBuffer fieldsBuffer = new StringBuffer();

        List dateFields = new ArrayList(0);
        dateFields.add("opendate");
        dateFields.add("closedate");
        dateFields.add("reqstartdate");
        dateFields.add("reqfinishdate");
        dateFields.add("planstartdate");
        dateFields.add("planfinishdate");
        dateFields.add("actualstartdate");
        dateFields.add("actualfinishdate");
        dateFields.add("assigndate");
        dateFields.add("createdate");
        dateFields.add("modifydate");

        sql.append("SELECT a.ID, a.entityid, a.code,");
        sql.append("a.NAME, a.description, ");
        sql
                .append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
        sql
                .append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
        sql
                .append("(select username from org_userinfo where userid = a.owner) as owner,");
        sql
                .append("(select username from org_userinfo where userid = a.assignto) as assignto,");
        sql.append("a.assigndate, ");
        sql
                .append("(select username from org_userinfo where userid = a.creator) as creator,");
        sql.append("a.createdate,");
        sql
                .append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
        sql.append("a.modifydate, ");
        sql
                .append("(select username from org_userinfo where userid = a.opener) as opener,");
        sql.append("a.opendate, ");
        sql
                .append("(select username from org_userinfo where userid = a.closer) as closer,");
        sql.append("a.closedate,");
        sql.append("decode(a.pri,0,'高',1,'中','低') as pri,");
        sql
                .append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
        sql
                .append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
        sql
                .append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
        sql.append("a.reqstartdate, a.reqfinishdate,");
        sql.append("a.reqworktime, a.planstartdate,");
        sql.append("a.planfinishdate, a.planworktime,");
        sql.append("a.completepercent, a.actualstartdate,");
        sql.append("a.actualfinishdate, a.actualworktime,");

        // 风险实体字段
        if (String.valueOf(entityid).equals(
                WorkitemConfiguration.OBJTYPE_RISK)) {
            sql
                    .append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
            sql
                    .append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
            sql
                    .append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
            sql.append("a.influence,");
        }

        sql.append("a.delflag,b.*");

        sql.append(" FROM " + EntityUtils.getTableName(entityid) + " a, ");

        // 得到扩展字段视图名称
        EntityFileSupporter efs = new EntityFileSupporter(entityid);
        String efsBuffer = efs.entityExtraView();
        sql.append("(" + efsBuffer + ") b");
        sql.append(" WHERE delflag = 0 AND a.ID = b.itemid");

        makeSearchCondition(searchHash, sql); // 生成条件sql语句

        sqlBuffer.append("select *");
        // Ordering comes next. An empty sort orders by id. A stay sort adds no SQL ordering,
        // because setTstayAndCurStay builds that order by insertion. Any other name must pass
        // isColumnName, or the query falls back to id.
        sqlBuffer.append(" from (" + sql.toString() + ") wi");

        // 按滞留时间排序时不在sql中排序
        if (sortField.equals("") || sortField.equals("tstay")
                || sortField.equals("curstay")) {
            if (!sortField.equals("tstay") && !sortField.equals("curstay")) {
                sqlBuffer.append(" order by id");
            }
        } else if (isColumnName(sortField)) {
            sqlBuffer.append(" order by " + sortField + " " + sortDirection(sortOrder));
        } else {
            sqlBuffer.append(" order by id");
        }
        Connection conn = null;
        try {
            log.info("工作项列表[sql]：" + sqlBuffer.toString());

            Vector rstveList = dbm.executeQueryVector3(sqlBuffer.toString());
            // executeQueryVector3 returns every row at once. workListCur keeps, at the same index,
            // the stay value of each row already in workList, and sortListByStay uses those values
            // to find where a new row goes.
            for (Iterator it = rstveList.iterator(); it.hasNext();) {
                Hashtable ht = (Hashtable) it.next();
                int workitemid = Integer.parseInt(ht.get("ID").toString());

                // 显示字段
                List rowList = new ArrayList();

                int starti = 1;
                for (int i = 0; i < viewList.size(); i++) {
                    WorkitemFormField field = (WorkitemFormField) viewList
                            .get(i);
                    String fieldName = field.getName().toUpperCase();

                    if (!fieldName.equals("id".toUpperCase())) {
                        // 滞留时间列
                        if (fieldName.equals("tstay".toUpperCase())
                                || fieldName.equals("curstay".toUpperCase())) {
                            WorkitemFormField viewField = new WorkitemFormField();
                            viewField.setDisplayName(field.getDisplayName());
                            viewField.setName(field.getName());
                            viewField.setWidth("80");
                            rowList.add(viewField);

                        } else {
                            WorkitemFormField viewField = new WorkitemFormField();
                            viewField.setDisplayName(field.getDisplayName());
                            viewField.setName(field.getName());

                            // 取得字段的中文值
                            WorkitemField wfield = (WorkitemField) fieldType
                                    .get(field.getName());
                            WorkitemFieldType wfieldType = wfield.getType();

                            if (wfieldType.getDatatype() == 8
                                    || dateFields.contains(field.getName())) { // 时间类型
                                if (!ht.get(fieldName).toString().equals(""))
                                    viewField.setValue(DateUtil
                                            .convertStringToString2(ht.get(
                                                    fieldName).toString()));
                            } else {
                                viewField.setValue(ht.get(fieldName).toString());
                            }

                            viewField.setWidth(field.getWidth());

                            if (wfield.getSystype() == 0) { // 自定义字段
                                EntityUtils
                                        .setEntityListFieldValue(wfieldType,
                                                viewField, dbm, ht, fieldName,
                                                entityid, viewField);
                            }
                            rowList.add(viewField);
                        }
                    }
                }

                // 设置两个滞留时间（总时间和当前时间）
                this.setTstayAndCurStay(entityid, workitemid, rowList, map,
                        true, workList, workListCur, sortField, sortOrder);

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

        return workList;
    }

    /**
     * Accepts only an ASCII identifier that starts with a letter or underscore, so a dotted name
     * such as a.name is rejected here, unlike isDottedColumnName. null gives false.
     */
    private static boolean isColumnName(String name) {
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*");
    }

    /**
     * Returns desc only for a trimmed, case-insensitive desc, and asc for everything else, null
     * included.
     */
    private static String sortDirection(String sortOrder) {
        return sortOrder != null && "desc".equalsIgnoreCase(sortOrder.trim()) ? "desc" : "asc";
    }
	

	/**
	 * Unpaged list like the six-argument getWorkViewListData, but filtered by raw SQL. where is
	 * appended inside the inner WHERE and where1 after the outer select. Stay cells get unit text,
	 * and setTstayAndCurStay places each row by stay, applying any timeStay filter in map.
	 */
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
		// The sort name must look like a column name, dotted or not. The direction comes from
		// sortDirectionOrBlank.
		if (!sortField.equals("") && isDottedColumnName(sortField)) {
			sqlall.append(" order by " + sortField + " " + sortDirectionOrBlank(sortWay));
		} else {
			sqlall.append(" order by id");
		}
		// Both builders are dropped once sqlall holds the whole statement, and nothing below reads
		// them.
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
						// Stay columns get cells with only a display name, name and width.
						// setTstayAndCurStay later fills their values by matching the names tstay
						// and curstay.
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
				// tstayList runs in step with workitemlist and holds each placed row's stay value.
				// A row that fails the stay filter is not added.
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
	
	/**
	 * Unpaged list with the short column set and a condition table. It returns one cell list per
	 * row, in the view's field order, and skips fields named id or NAMEROLE. No stay times are
	 * worked out and the totals are not updated.
	 */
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
		if (!sortField.equals("") && isDottedColumnName(sortField)) {
			sqlall.append(" order by " + sortField + " " + sortDirectionOrBlank(sortWay));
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

					// NAMEROLE view fields get no cell in this list, because the short column set
					// does not select a value for them.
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
	 * Same as the five-argument getWorkViewListData2, but filtered by raw SQL fragments: where
	 * goes inside the inner WHERE and where1 after the outer select.
	 */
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
		if (!sortField.equals("") && isDottedColumnName(sortField)) {
			sqlall.append(" order by " + sortField + " " + sortDirectionOrBlank(sortWay));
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
		// Appends " and " plus key plus value for every entry, with nothing between key and value.
		// Each entry must therefore carry its own operator: key "a.code" with value " = 'A1'"
		// gives " and a.code = 'A1'". Hashtable order is unspecified, which does not change the
		// result since every condition is joined by AND. Nothing is escaped here, so callers must
		// supply SQL-ready text.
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
	

	/**
	 * 详情,查询工作项详情
	 * 
	 * @param entityId --类型id
	 * @return
	 * @throws Exception
	 */
	public WorkitemForm getWorkItemData(int entityId, int itemId, WorkitemForm wiForm,
			Hashtable fields) throws Exception {
		// Fills a form for one record. For each section it clears every field and runs the detail
		// query against the entity table and its _field table. Each matching column goes to
		// EntityUtils.setEntityFieldValue with the person and date name lists, and the remark
		// field gets the record's log. It then calls setTstayAndCurStay with no filter and no
		// list, so the tstay and curstay fields get raw millisecond digits. The query is rebuilt
		// and run once per section, and the same WorkitemForm is changed in place and returned.
		Vector<Hashtable> vtReturn = new Vector<Hashtable>();
		try {
			List sections = wiForm.getSections();
			for (int k = 0; k < sections.size(); k++) {
				List flds = ((WorkitemFormSection) sections.get(k))
						.getFieldList();
				for (int fi = 0; fi < flds.size(); fi++) {
					WorkitemFormField fld = (WorkitemFormField) flds.get(fi);
					fld.setValue("");
					// An empty value and hidden value 0 remain on any field that no column fills.
					fld.setHidvalue("0");
				}
				// 人员信息字段
				ArrayList<String> personlFld = new ArrayList<String>(0);
				// For these names the query selects both the raw id column and a *_name column.
				// Both are then present in the row that setEntityFieldValue receives.
				personlFld.add("owner");// 负责人
				personlFld.add("assignto");// 处理人
				personlFld.add("closer");// 关闭人
				personlFld.add("opener");// 开启人
				personlFld.add("projectid");// 项目
				personlFld.add("departmentid");// 部门
				personlFld.add("phaseid");// 阶段
				// 日期字段
				List<String> dateFld = new ArrayList<String>(0);
				dateFld.add("opendate");// 开启日期
				dateFld.add("closedate");// 关闭日期
				dateFld.add("reqstartdate");// 需求开始时间
				dateFld.add("reqfinishdate");// 需求结束时间
				dateFld.add("planstartdate");// 计划开始时间
				dateFld.add("planfinishdate");// 计划结束时间
				dateFld.add("actualstartdate");// 实际开始时间
				dateFld.add("actualfinishdate");// 实际完成时间
				dateFld.add("assigndate");// 派发时间
				dateFld.add("createdate");// 创建时间
				dateFld.add("modifydate");// 修改时间
				StringBuffer sql = new StringBuffer();
				sql.append("SELECT a.ID, a.entityid, a.code,");
				sql.append("a.NAME, a.description, ");// 工作项名称、描述
				// 工作项类型
				sql
						.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
				// 工作项状态
				sql
						.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
				// 负责人
				sql.append("a.owner,");
				sql
						.append("(select username from org_userinfo where userid = a.owner) as owner_name,");
				// 处理人
				sql.append("a.assignto,");
				sql
						.append("(select username from org_userinfo where userid = a.assignto) as assignto_name,");
				// 派发时间
				sql.append("a.assigndate, ");
				// 创建人
				sql
						.append("(select username from org_userinfo where userid = a.creator) as creator,");
				// 创建时间
				sql.append("a.createdate,");
				// 修改人
				sql
						.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
				// 修改时间
				sql.append("a.modifydate, ");
				// 开启人
				sql.append("a.opener,");
				sql
						.append("(select username from org_userinfo where userid = a.opener) as opener_name,");
				// 开启时间
				sql.append("a.opendate, ");
				// 关闭人
				sql.append("a.closer,");
				sql
						.append("(select username from org_userinfo where userid = a.closer) as closer_name,");
				// 关闭时间
				sql.append("a.closedate,");
				// 工作项优先级
				sql.append("a.pri,");
				sql
						.append("decode(a.pri,0,'高',1,'中','低') as pri_name,");
				// 项目
				sql.append("a.projectid,");
				sql
						.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
				// 部门
				sql.append("a.departmentid,");
				sql
						.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");

				// 阶段
				sql.append("a.phaseid,");
				sql
						.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid_name,");
				// 开始日期、结束日期、需求工时、计划开始时间、计划结束时间、计划工时、实际开始时间、实际结束时间、实际工时
				sql.append("a.reqstartdate, a.reqfinishdate,");
				sql.append("a.reqworktime, a.planstartdate,");
				sql.append("a.planfinishdate, a.planworktime,");
				sql.append("a.completepercent, a.actualstartdate,");
				sql.append("a.actualfinishdate, a.actualworktime,");
				if((String.valueOf(entityId)).equals(WorkitemConfiguration.OBJTYPE_RISK)){
					// 风险属性
					sql.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
				}
				// 其它
				sql
						.append("a.delflag,b.*");
				sql.append(" FROM "+EntityUtils.getTableName(entityId)+" a,"
						+ EntityUtils.getTableName(entityId)+"_field b");
				// itemId is an int, so only digits end up inside the quoted literal.
				sql.append(" WHERE delflag = 0 and a.id = '"+itemId+"'");
				sql.append(" AND a.ID = b.itemid");
				log.info("工作项信息[sql]："+sql.toString());
				vtReturn = this.dbm.executeQueryVector3(sql.toString());
				for (Hashtable table : vtReturn) {
					Enumeration itor = table.keys();
					while (itor.hasMoreElements()) {
						String tblKey = itor.nextElement().toString();
						for (int i=0; i<flds.size(); i++) {
							// Attachment fields are skipped. remark gets the whole formatted log
							// from getWorkItemRemark, which is fetched again for each column of
							// the row. creator and modifyperson take the user name selected under
							// those aliases directly and skip setEntityFieldValue.
							WorkitemFormField fld = (WorkitemFormField) flds.get(i);
							// 附件字段
							if(fld.getName().equals("accessories"))
								continue;
							else if(fld.getName().equals("remark")){
								// 工作项注释详情
								fld.setValue(this.getWorkItemRemark(entityId,itemId));
							}
							else if(fld.getName().equalsIgnoreCase("creator") || fld.getName().equalsIgnoreCase("modifyperson")){
								// 创建者和修改者直接取查询结果中的名称
								if(tblKey.equalsIgnoreCase(fld.getName())){	
									fld.setValue(table.get(tblKey).toString());	
									continue;
								}
							}
							
							// 获取属性值，并进行转换
							if (tblKey.equals(fld.getName().toUpperCase())) {
								//根据字段类型，设置字段显示值和控件id的值
								EntityUtils.setEntityFieldValue(dateFld, entityId,fld, personlFld, ((WorkitemField)fields.get(fld.getName())).getType(), table, tblKey, this.dbm);
							}
						}
					}
				}
				
				// 设置总停留时间/当前停留时间
				setTstayAndCurStay(entityId, itemId, flds, null, false,
						null, null, null, null);
			}
			return wiForm;

		} catch (SQLException sqle) {
			sqle.printStackTrace();
			this.log.fatal(sqle.getMessage());
			throw sqle;
		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * 设置总停留时间和当前停留时间
	 * @param entityId
	 * @param itemId
	 * @param flds
	 * @param timeStayParams
	 * @param isWithUnit
	 * @param sortedList
	 * @param sortTarget
	 * @param timeColumn
	 * @param timeStayOrder
	 * @return
	 * @throws SQLException 
	 */
	public ArrayList setTstayAndCurStay(int entityId, int itemId, List flds,
			HashMap timeStayParams, boolean isWithUnit,
			ArrayList sortedList, List sortTarget, String timeColumn,
			String timeStayOrder) throws SQLException,Exception {
		// Works out the record's stay times and writes them into the tstay and curstay cells of
		// flds. With a non-empty timeStay filter, the cells are written only when both values pass
		// judgeStayCondition. When sortedList is given, a row that passes, or any row when there
		// is no filter, is placed by sortListByStay. A row that fails is left out of sortedList.
		// Returns sortedList, which may be null.
		boolean isOk = false;//是否符合停留时间条件
		//总停留时间、当前停留时间
		long tstay = 0, curstay = 0;

		
		HashMap map = this.getTstayAndCurStay(entityId, itemId);
		tstay = (Long)map.get("tstay");
		curstay = (Long)map.get("curstay");
		
		// A filter counts only when timeStayParams holds a non-empty HashMap under timeStay.
		// Otherwise the values are written unconditionally.
		if (timeStayParams != null
				&& timeStayParams.get("timeStay") != null
				&& ((HashMap) timeStayParams.get("timeStay")).size() >= 1) {
			HashMap hmStay = (HashMap) timeStayParams.get("timeStay");
			String tstayOper = (String)hmStay.get("tstay");
			String curstayOper = (String)hmStay.get("curstay");
			boolean tstayRet=true;
			boolean curstayRet=true;
			//个性化查询处理
			tstayRet=judgeStayCondition(tstayOper,tstay);
			curstayRet=judgeStayCondition(curstayOper,curstay);
			if(tstayRet&&curstayRet){
				setStays(tstay, curstay, flds, isWithUnit);
				isOk=true;
			}
		} else {
			isOk=true;
			// 设置停留时间
			setStays(tstay, curstay, flds,  isWithUnit);
		}
		//满足停留时间要求且本身在使用排序功能
		if(isOk&&sortedList!=null){
			// sortedList is tested first, so a caller passing a null sortedList may also pass a
			// null timeColumn. For sorts on other columns the curstay value is recorded and the
			// row is just appended.
			sortListByStay(sortedList,sortTarget,flds,timeColumn, timeStayOrder,(timeColumn.equalsIgnoreCase("tstay")?tstay:curstay));
		}
		//其他则不符合被整体过滤总停留/当前停留查询条件
		else if(sortedList!=null&&timeStayParams==null)//通用查询处理
		{
			sortedList.add(flds);
		}
		return sortedList;
	}
	
	/**
	 * 排序
	 * @param sortedList
	 * @param sortTarget
	 * @param flds
	 * @param timeColumn
	 * @param timeStayOrder
	 * @param tocalStay
	 */
	private void sortListByStay(List sortedList,List sortTarget,List flds,String timeColumn,String timeStayOrder,long tocalStay){
		// Keeps sortedList ordered by stay through insertion, with sortTarget holding each row's
		// stay value at the same index; the two lists must stay in step. Descending example:
		// values 10, 5, 2 and a new 7. At index 0, 10 <= 7 fails, then 10 >= 7 >= 5 holds, so the
		// row goes to index 1, giving 10, 7, 5, 2. A new 1 fits no gap and is appended once i
		// reaches size - 2.
		if (timeColumn.equals("tstay") || timeColumn.equals("curstay")) {
			if(sortTarget.size()>=2) {
				if (timeStayOrder.equalsIgnoreCase("desc")) {
					for (int i = 0; i + 1 < sortTarget.size(); i++) {
						if(i==0&&(Long)sortTarget.get(0)<=tocalStay)
						{
							sortedList.add(0, flds);
							sortTarget.add(0, tocalStay);
							break;
						}
						else if ((Long) sortTarget.get(i) >= tocalStay
								&& tocalStay >= (Long) sortTarget.get(i + 1)) {
							sortedList.add(i + 1, flds);
							sortTarget.add(i + 1, tocalStay);
							break;
						} else if (i==sortTarget.size()-2) { // 没有找到位置
							sortedList.add(flds);
							sortTarget.add(tocalStay);
							break;
						}
					}
				} else {
					for (int i = 0; i + 1 < sortTarget.size(); i++) {
						if(i==0&&(Long)sortTarget.get(0) >= tocalStay)
						{
							sortedList.add(0, flds);
							sortTarget.add(0, tocalStay);
							break;
						}
						else if ((Long) sortTarget.get(i) <= tocalStay
								&& tocalStay <= (Long) sortTarget.get(i + 1)) {
							sortedList.add(i + 1, flds);
							sortTarget.add(i + 1, tocalStay);
							break;
						} else if (i==sortTarget.size()-2) { // 没有找到位置
							sortedList.add(flds);
							sortTarget.add(tocalStay);
							break;
						}
					}
				}
			}
			else if(sortTarget.size()<1)
			{
				// With no rows placed yet, the first row is simply appended.
				sortedList.add(flds);
				sortTarget.add(tocalStay);
			}
			else
			{
				// With one row placed, the new row goes after it unless it ranks ahead, so rows
				// with equal values keep their arrival order in both directions.
				if (timeStayOrder.equalsIgnoreCase("desc")) {
					if ((Long) sortTarget.get(0) >= tocalStay) {
						sortedList.add(flds);
						sortTarget.add(tocalStay);
					}
					else
					{
						sortedList.add(0, flds);
						sortTarget.add(0, tocalStay);
					}
				}
				else
				{
					if ((Long) sortTarget.get(0) <= tocalStay) {
						sortedList.add(flds);
						sortTarget.add(tocalStay);
					}
					else
					{
						sortedList.add(0, flds);
						sortTarget.add(0, tocalStay);
					}
				}
				
			}
		}
		else
		{
			sortTarget.add(tocalStay);
			sortedList.add(flds);
		}
	}
	
	/**
	 * 计算出总停留时间和当前停留时间
	 * @param entityId
	 * @param itemId
	 * @return
	 * @throws Exception
	 */
	private HashMap getTstayAndCurStay(int entityId, int itemId) throws Exception{
		//总停留、当前停留
		HashMap map = new HashMap();
		// Reads the earliest start, latest start and latest finish of the record's periods in
		// workitem_<entityId>_stat. entityId and itemId are ints, so only numbers enter the SQL.
		Hashtable table = this.dbm.executeQueryHashtable("select min(startDate) minsdate,max(startdate) maxsdate,max(finishdate) maxfdate from workitem_"+entityId+"_stat where itemid="+itemId);
		Date mindp = DateUtil.convertStringToDate(table.get("minSDate".toUpperCase()).toString());
		Date maxdp = DateUtil.convertStringToDate(table.get("maxSDate".toUpperCase()).toString());
		// The code allows maxFDate to be missing from the row and maps that case to an empty
		// string before conversion.
		Date maxdpFinish = DateUtil.convertStringToDate(table.get("maxFDate".toUpperCase())==null?"":table.get("maxFDate".toUpperCase()).toString());
		long tstay = 0, curstay = 0;
		Date toDate = new Date();
		// When no period exists, all three dates are null and both stay values are 0.
		if (mindp == null && maxdp == null && maxdpFinish == null) {
			tstay = 0;
			curstay = 0;
		} else {
			// A latest finish at or after the latest start means the last period is closed. The
			// total then runs from the earliest start to that finish, and the current stay is 0.
			// Otherwise both values run to now.
			if (maxdpFinish !=null && maxdpFinish.getTime() >= maxdp.getTime()) {//最后一次停留已结束
				tstay = maxdpFinish.getTime() - mindp.getTime();
				curstay = 0;
			} else {
				tstay = toDate.getTime() - mindp.getTime();
				curstay = toDate.getTime() - maxdp.getTime();
			}
		}
		//处理为小时
		tstay = tstay - tstay % 3600000;
		curstay = curstay - curstay % 3600000;
		map.put("tstay", tstay);
		map.put("curstay", curstay);
		return map;
	}

	/**
	 * 判断是否满足过滤停留查询条件
	 * 
	 * @param tstayOper
	 * @param tstay
	 * @return
	 */
	private boolean judgeStayCondition(String tstayOper, long tstay) {
		//个性化查询处理
		if(tstayOper!=null&&tstayOper.contains("_"))
			return judgeForComFormat(tstayOper,tstay);
		// Filter strings containing _ were already sent to judgeForComFormat just above. Other
		// strings are split on @: 0 means any value, 1@n means at most n hours, 2@a@b means a to b
		// hours inclusive, and 3@n means at least n hours. For example, 7,200,000 ms is 2 hours,
		// so "1@3" passes and "3@3" fails. null, @ in both the second and third positions, or an
		// unknown leading code all pass.
		long hour=tstay / 3600000;
		boolean tstayRet=true;
		//对象停留时间条件不受限定
		if (tstayOper == null || tstayOper.charAt(1) == '@'&&tstayOper.charAt(2) == '@')
			tstayRet = true;
		else {
			String[] tstayOperArr = tstayOper.split("@");
			//任意值
			if (tstayOperArr[0].equals("0")) {
				tstayRet = true;
			}
			else// 不大于
			if (tstayOperArr[0].equals("1")) {
				tstayRet=hour <= Long.valueOf(tstayOperArr[1]);
			}
			else// 区间
			if (tstayOperArr[0].equals("2")) {
				tstayRet=hour >= Long.valueOf(tstayOperArr[1])&&hour <= Long.valueOf(tstayOperArr[2]);
			}
			else// 不小于
			if (tstayOperArr[0].equals("3")) {
				tstayRet=hour >= Long.valueOf(tstayOperArr[1]);
			}
		}
		return tstayRet;
	}

	/**
	 * 转化为整形
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	protected Integer parseInt(String key, Integer defaultValue)
	{
		  // Parses through Double, so decimal text is cut toward zero: "5.9" gives 5 and "-2.7"
		  // gives -2. Empty, null or non-numeric text returns defaultValue, which may itself be
		  // null.
		  try {
			  return new Double(key).intValue();
		  } catch (Exception e) {
		   // 解析失败时返回默认值
		  }
		  return defaultValue;
	} 
	/**
	 * 条件判断
	 * @param tstayOper
	 * @param tstay
	 * @return
	 */
	protected boolean judgeForComFormat(String tstayOper, long tstay)
	{
		// Compares whole hours of tstay with the bounds in tstayOper. A type outside 1 to 7 leaves
		// the result true.
		long hour=tstay / 3600000;
		boolean tstayRet=true;
		// 格式：类型_起始点类型_值_结束点类型_值2，起始点或结束点类型为2时不限定
		String[] tstayOperArr = (tstayOper+"_Temp").split("_");
		int type=this.parseInt(tstayOperArr[0],null),startType=this.parseInt(tstayOperArr[1],-1);
		if(startType==2)
			return true;
		if(this.parseInt(tstayOperArr[3],-1)==2)
			return true;
		//明确指定了操作
		switch(type)
		{
		   case 1://大于
			   tstayRet=hour>this.parseInt(tstayOperArr[2],null);
			   break;
		   case 2://不小于
			   tstayRet=hour>=this.parseInt(tstayOperArr[2],null);
			   break;
		   case 3://小于
			   tstayRet=hour<this.parseInt(tstayOperArr[2],null);
			   break;
		   case 4://不大于
			   tstayRet=hour<=this.parseInt(tstayOperArr[2],null);
			   break;
		   case 5://等于
			   tstayRet=hour==this.parseInt(tstayOperArr[2],null);
			   break;
		   case 6://不等于
			   tstayRet=hour!=this.parseInt(tstayOperArr[2],null);
			   break;
		   case 7://区间（不含端点）
		   {
			   tstayRet=hour>this.parseInt(tstayOperArr[2],null)&&hour<this.parseInt(tstayOperArr[4],null);
			   break;
		   }
		}
		return tstayRet;
	}
	
	/**
	 * 设置停留时间值
	 * 
	 * @param tstay
	 * @param curstay
	 * @param flds
	 * @param isWithUnit
	 */
	private void setStays(long tstay, long curstay,  List flds,
			boolean isWithUnit) {
		// Writes the two values into the first cells named exactly tstay and curstay, and stops
		// once both are set. A list without such cells is left unchanged.
		int setCount = 0;
		for (int m = 0; m < flds.size() && setCount != 2; m++) {
			WorkitemFormField fldDet = (WorkitemFormField) flds.get(m);
			if (fldDet.getName().equals("tstay")) {
				fldDet.setValue(changeWithUnit(tstay,isWithUnit));
				setCount++;
			} else
			if (fldDet.getName().equals("curstay")) {
				fldDet.setValue(changeWithUnit(curstay,isWithUnit));
				setCount++;
			}
		}
	}

	
	/**
	 * 停留时间转换为带单位的
	 * 
	 * @param stay
	 * @param isWithUnit
	 * @return
	 */
	private String changeWithUnit(long stay,boolean isWithUnit) {
		// With units, a value above one day shows days and remaining hours: 90,000,000 ms is 1 day
		// plus 3,600,000, so 1天1小时. Values from one hour up to exactly one day show 0天 and the
		// hours, so 86,400,000 ms reads 0天24小时. Anything under an hour reads 0天0小时. Without units,
		// the millisecond count is returned as digits.
		String timeStay = null;
		if (isWithUnit) {
			if (stay == 0) { // 如果等于0 则表示0天0小时
				timeStay = "0天0小时";
			} else { // 否则每24小时是一天。
				Long lResult = Long.valueOf(stay);
				if (lResult > 86400000) {
					timeStay = lResult.longValue() / 86400000 + "天";
					timeStay += (lResult.longValue() % 86400000)
							/ (60 * 60 * 1000) + "小时";
				} else {
					if (lResult >= 3600000) {
						timeStay = "0天" + (lResult.longValue() / 3600000)
								+ "小时";
					} else {
						timeStay = "0天0小时";
					}
				}
			}
		} else {
			timeStay = String.valueOf(stay);
		}
		return timeStay;
	}
	

	/**
	 * 详情,查询工作项详情
	 * 
	 * @param entityId --类型id
	 * @return
	 * @throws Exception
	 */
	public WorkitemForm getWorkItemData2(int entityId, int itemId, WorkitemForm wiForm,
			Hashtable fields) throws Exception {
		// Fills a form using the shorter system column set, where raw ids are selected next to
		// *_name columns for owner, creator, modifier, project and department. The person list
		// here also covers namerole, creator and modifyperson, so those go through
		// setEntityFieldValue as well. No stay times are worked out. The remark field gets the
		// formatted log and then skips the column match.
		Vector<Hashtable> vtReturn = new Vector<Hashtable>();
		try {
			List sections = wiForm.getSections();
			for (int k = 0; k < sections.size(); k++) {
				List flds = ((WorkitemFormSection) sections.get(k))
						.getFieldList();
				for (int fi = 0; fi < flds.size(); fi++) {
					WorkitemFormField fld = (WorkitemFormField) flds.get(fi);
					fld.setValue("");
					fld.setHidvalue("0");
				}
				//人员信息字段
				ArrayList<String> personlFld = new ArrayList<String>(0);
				personlFld.add("owner");//负责人
				personlFld.add("assignto");//处理人
				personlFld.add("closer");//关闭人
				personlFld.add("opener");//开启人
				personlFld.add("projectid");//项目
				personlFld.add("departmentid");//部门
				personlFld.add("phaseid");//阶段
				personlFld.add("namerole");//权限角色
				personlFld.add("creator");//创建者
				personlFld.add("modifyperson");//修改者
				//日期字段
				List<String> dateFld = new ArrayList<String>(0);
				dateFld.add("opendate");//开启日期
				dateFld.add("closedate");//关闭日期
				dateFld.add("reqstartdate");//需求开始时间
				dateFld.add("reqfinishdate");//需求结束时间
				dateFld.add("planstartdate");//计划开始时间
				dateFld.add("planfinishdate");//计划结束时间
				dateFld.add("actualstartdate");//实际开始时间
				dateFld.add("actualfinishdate");//实际完成时间
				dateFld.add("createdate");//创建时间
				dateFld.add("modifydate");//修改时间
				StringBuffer sql = new StringBuffer();
				sql.append(" SELECT a.ID, a.entityid, a.code,"); 
				sql.append("a.NAME, a.description,");// 工作项名称、描述
				// 工作项类型
				sql.append(" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
				// 工作项状态
				sql.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
				// 负责人
				sql.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
				//创建人
				sql.append(" (select username from org_userinfo where userid = a.creator) as creator_name,a.creator,a.createdate,");
				//修改人
				sql.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
				//项目
				sql.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
				//部门
				sql.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
				sql.append(" a.delflag,b.*");
				sql.append(" FROM "+EntityUtils.getTableName(entityId)+" a,"
						+ EntityUtils.getTableName(entityId)+"_field b");
				sql.append(" WHERE delflag = 0 and a.id = '"+itemId+"'");
				sql.append(" AND a.ID = b.itemid");
				log.info("工作项信息[sql]："+sql.toString());
				vtReturn = this.dbm.executeQueryVector3(sql.toString());
				for (Hashtable table : vtReturn) {
					Enumeration itor = table.keys();
					while (itor.hasMoreElements()) {
						String tblKey = itor.nextElement().toString();
						for (int i=0; i<flds.size(); i++) {
							WorkitemFormField fld = (WorkitemFormField) flds.get(i);
							// 附件字段
							if(fld.getName().equals("accessories"))
								continue;
							else if(fld.getName().equals("remark")){
								// 工作项注释详情
								fld.setValue(this.getWorkItemRemark(entityId,itemId));
								continue;
							}
							// 获取属性值，并进行转换
							if (tblKey.equals(fld.getName().toUpperCase())) {
								//根据字段类型，设置字段显示值和控件id的值
								EntityUtils.setEntityFieldValue(dateFld, entityId,fld, personlFld, ((WorkitemField)fields.get(fld.getName())).getType(), table, tblKey, this.dbm);
							}
						}
					}
				}
			}
			return wiForm;

		} catch (SQLException sqle) {
			sqle.printStackTrace();
			this.log.fatal(sqle.getMessage());
			throw sqle;
		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}
	}

  /**
   * 取得工作项信息
   * @param entityID 工作项类型编号
   * @param itemID 工作项编号
   * @return 数据匹配所取得的工作项信息
   * @throws Exception
   */
  public WorkItemInfoVO getWorkItemInfo(int entityID, int itemID) throws Exception {
    // Loads one record with every system column, ids next to their *_name columns, and its _field
    // extension columns into a WorkItemInfoVO. When no row matches, the VO is returned as it was
    // built. Only SQLException is logged here, and other failures pass through unlogged.
    Iterator ite;
    Hashtable info;
    WorkItemInfoVO vo = new WorkItemInfoVO();
    try {
      StringBuffer buffer = new StringBuffer();
      buffer.append("SELECT a.ID, a.entityid, a.code,");
      buffer.append("a.NAME, a.description, ");
			buffer.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
      buffer.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
      buffer.append("a.owner,");
      buffer.append("(select username from org_userinfo where userid = a.owner) as owner_name,");
      buffer.append("a.assignto,");
      buffer.append("(select username from org_userinfo where userid = a.assignto) as assignto_name,");
      buffer.append("a.assigndate, ");
      buffer.append("(select username from org_userinfo where userid = a.creator) as creator,");
      buffer.append("a.createdate,");
      buffer.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
      buffer.append("a.modifydate, ");
      buffer.append("a.opener,");
      buffer.append("(select username from org_userinfo where userid = a.opener) as opener_name,");
      buffer.append("a.opendate, ");
      buffer.append("a.closer,");
      buffer.append("(select username from org_userinfo where userid = a.closer) as closer_name,");
      buffer.append("a.closedate,");
      buffer.append("a.pri,");
      buffer.append("decode(a.pri,0,'高',1,'中','低') as pri_name,");
      buffer.append("a.projectid,");
      buffer.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
      buffer.append("a.departmentid,");
      buffer.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");
      buffer.append("a.reqstartdate, a.reqfinishdate,");
      buffer.append("a.reqworktime, a.planstartdate,");
      buffer.append("a.planfinishdate, a.planworktime,");
      buffer.append("a.completepercent, a.actualstartdate,");
      buffer.append("a.actualfinishdate, a.actualworktime,");
      
      if (String.valueOf(entityID).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
        buffer.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
      }
      buffer.append("a.delflag,b.*");
      buffer.append(" FROM " + EntityUtils.getTableName(entityID) + " a," + EntityUtils.getTableName(entityID) + "_field b");
      buffer.append(" WHERE delflag = 0 and a.id = '" + itemID + "' AND a.ID = b.itemid");
      log.info("工作项信息[sql]：" + buffer.toString());
      ite = dbm.executeQueryVector3(buffer.toString()).iterator();
      if (ite.hasNext()) {
        info = (Hashtable) ite.next();
        // After setData, REMARK is added to that same Hashtable. It holds the formatted remark log
        // under the upper-case key style the other columns use.
        vo.setData(info);
        // 添加备注数据
        info.put("REMARK", getWorkItemRemark(entityID,itemID));
      }
    }
    catch (SQLException sqle) {
      sqle.printStackTrace();
      log.fatal(sqle.getMessage());
      throw sqle;
    }
    return vo;
  }
  
  /**
   * 取得工作项信息
   * @param entityID 工作项类型编号
   * @param itemID 工作项编号
   * @return 数据匹配所取得的工作项信息
   * @throws Exception
   */
  public WorkItemInfoVO getWorkItemInfo2(int entityID, int itemID) throws Exception {
    // Same as getWorkItemInfo with the shorter column set, without assignee, opener, closer,
    // priority, phase or plan columns. The remark log is added the same way.
    Iterator ite;
    Hashtable info;
    WorkItemInfoVO vo = new WorkItemInfoVO();
    try {
      StringBuffer buffer = new StringBuffer();
      buffer.append(" SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
			buffer.append(" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
      buffer.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
      buffer.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
      buffer.append(" (select username from org_userinfo where userid = a.creator) as creator_name,a.creator,a.createdate,");
      buffer.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
      buffer.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
      buffer.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
      buffer.append(" a.delflag,b.*");
      buffer.append(" FROM " + EntityUtils.getTableName(entityID) + " a," + EntityUtils.getTableName(entityID) + "_field b");
      buffer.append(" WHERE delflag = 0 and a.id = '" + itemID + "' AND a.ID = b.itemid");
      log.info("工作项信息[sql]：" + buffer.toString());
      ite = dbm.executeQueryVector3(buffer.toString()).iterator();
      if (ite.hasNext()) {
        info = (Hashtable) ite.next();
        vo.setData(info);
        // 添加备注数据
        info.put("REMARK", getWorkItemRemark(entityID,itemID));
      }
    }
    catch (SQLException sqle) {
      sqle.printStackTrace();
      log.fatal(sqle.getMessage());
      throw sqle;
    }
    return vo;
  }
  
  /**
   * 取得工作项详细信息
   * @param entityID 工作项类型编号
   * @param itemID 工作项编号
   * @return 数据匹配所取得的工作项信息
   * @throws Exception
   */
  public WorkItemInfoVO getWorkItemInfo3(int entityID, int itemID) throws Exception {
    // Loads a ts_baseinfo row and aliases its own columns (tsid, tscode, tsname, TSTYPE, TSSTAT,
    // CREATEPERSON) to the names the other info queries use. entityID is supplied as a literal
    // column, so callers can read the row through the same keys. description is always empty, and
    // no remark is added.
    Iterator ite;
    Hashtable info;
    WorkItemInfoVO vo = new WorkItemInfoVO();
    try {
      StringBuffer buffer = new StringBuffer();
      buffer.append(" SELECT tsID id, " + entityID + " entityid, tscode code,tsname NAME, '' description,");
			buffer.append(" (SELECT classname from workprocess wp where wp.classid = a.TSTYPE and wp.objectid = " + entityID + ") as objtype,");
      buffer.append(" (select statname from workprocess_stat ws where ws.statid=a.TSSTAT and ws.objectid=" + entityID + ") as objstat,");
      buffer.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
      buffer.append(" (select username from org_userinfo where userid = a.CREATEPERSON) as creator_name,a.CREATEPERSON,a.createdate,");
      buffer.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
      buffer.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
      buffer.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
      buffer.append(" a.delflag");
      buffer.append(" FROM ts_baseinfo a");
      buffer.append(" WHERE delflag = 0 and a.tsid = '" + itemID + "'");
      log.info("任务单信息[sql]：" + buffer.toString());
      ite = dbm.executeQueryVector3(buffer.toString()).iterator();
      if (ite.hasNext()) {
        info = (Hashtable) ite.next();
        vo.setData(info);
      }
    }
    catch (SQLException sqle) {
      sqle.printStackTrace();
      log.fatal(sqle.getMessage());
      throw sqle;
    }
    return vo;
  }

  
  /**
   * 工作项删除
   * @param entityID 工作项类型编号
   * @param idList 工作项编号列表
   * @exception Exception
   */
  public void delWorkItem(String entityID, List idList) throws Exception {
    // For each id, delItemFile removes the attached files from disk at once, while the row deletes
    // are only queued. The queue covers file info, change records, extension fields, the main row
    // and preset stat users. For etype 8 it adds the access rows and an update of obj_wfstep rows
    // from status 1 to 3; for etype 4 it adds the stat periods. One executeBatch runs every queued
    // statement at the end.
    List batch = new ArrayList();
    String item;
    try {
      for (int i = 0; i < idList.size(); i++) {
        item = idList.get(i).toString();
        // 删除附件文件
        delItemFile(Integer.parseInt(entityID), Integer.parseInt(item));
        // 删除附件记录信息
        batch.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityID)) + "_fileinfo where itemid = " + item);
        // 删除变更记录
        batch.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityID)) + "_rec where itemid = " + item);
        // 删除工作项自定义属性
        batch.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityID)) + "_field where itemid = " + item);
        // 删除工作项系统属性
        batch.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityID)) + " where id = " + item);
        // 删除输出表工作项用户对应信息
        batch.add("delete workitem_stat_user where objectid = " + entityID + " and workitemid = " + item);

        if (EntityUtils.getEtype(Integer.parseInt(entityID))==8 ){
        		batch.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityID)) + "_access" + " where id = " + item);
        		// 更新流程表中状态
        		batch.add("update obj_wfstep set status=3 where status=1 and objecttype=" + entityID +" and objectid=" + item);
        }
        else if (EntityUtils.getEtype(Integer.parseInt(entityID))==4){
        	
        	batch.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityID)) + "_stat" + " where itemid = " + item);
        }
      }
      // 进行事务处理
      dbm.executeBatch(batch);
    }
    catch (Exception e) {
      e.printStackTrace();
      log.fatal(e.getMessage());
      throw e;
    }
  }
  
  /**
   * 工作项新建
   * @param vo 相关信息
   * @param ID 用户ID
   * @param pathList 文件路径列表信息
   * @return 新建工作项编号
   * @exception Exception
   */

  public int addWorkItem(WorkItemFormVO vo,int ID,List pathList) throws Exception {
    // Creates a work item in one batch. It takes a new id from UIDGenerator, puts systype 1 fields
    // into the main table and other fields into the _field table, and replaces empty values with
    // column-specific defaults. The batch holds the remark, preset stat users, both inserts, the
    // first stat period and the file records. Afterwards NewWorkDAO registers the new work for
    // users, and updateClob4Oracle writes the rich text queued in pathMap. Returns the new id
    // narrowed to int.
    long itemID = 0;
    String code;
    String sql;
    Date now;
    StringBuffer fieldName, fieldValues, systemName, systemValues;
    List batch = new ArrayList();
	HashMap pathMap = new HashMap();
    try {
      WorkitemConfiguration wic = new WorkitemConfiguration();
      wic.getWorkitem(vo.getEntityID());
      
      fieldName = new StringBuffer();
      fieldValues = new StringBuffer();
      systemName = new StringBuffer();
      systemValues = new StringBuffer();
      List fieldList = vo.getFieldList();

      itemID = (new UIDGenerator()).getNewID(dbm,"workitemid");
      for ( int i = 0; i < fieldList.size(); i++){
        WorkItemFieldVO  workItemField = (WorkItemFieldVO ) fieldList.get(i);
        // 工作项系统属性
        if (workItemField.getSystype()==1){
          systemName.append(",");
          systemName.append(workItemField.getName());
          systemValues.append(",");
          // A non-empty datatype 8 system value goes through to_date with the yyyy-MM-dd
          // HH24:mi:ss mask, with single quotes doubled. The text must already match that mask.
          if (workItemField.getDataType() == 8 && !workItemField.getValue().equals("")) {
            systemValues.append("to_date('" + escapeLiteral(workItemField.getValue()) + "','yyyy-MM-dd HH24:mi:ss')");
          }
          else {
        	String value2=workItemField.getValue();
    		// Empty system values get defaults: departmentid and projectid become '0', the date
    		// columns null, and actualworktime, completepercent, planworktime and reqworktime 0.
    		// Any other value is quoted, with single quotes doubled.
    		if("departmentid".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("'value'".replace("value", "0"));
    		}else if("projectid".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("'value'".replace("value", "0"));
    		}else if("actualfinishdate".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("null");
    		}else if("actualstartdate".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("null");
    		}else if("actualworktime".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("0");
    		}else if("closedate".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("null");
    		}else if("opendate".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("null");
    		}else if("planfinishdate".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("null");
    		}else if("planstartdate".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("null");
    		}else if("completepercent".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("0");
    		}else if("planworktime".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("0");
    		}else if("reqfinishdate".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("null");
    		}else if("reqstartdate".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("null");
    		}else if("reqworktime".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("0");
    		} else {
    			systemValues.append("'value'".replace("value", escapeLiteral(workItemField.getValue())));
    		}
          }
        }
        else {
          fieldName.append(",");
          fieldName.append(workItemField.getName());
          fieldValues.append(",");
          if (workItemField.getDataType() == 8 && !workItemField.getValue().equals("")) {
            fieldValues.append(DateUtil.convertDate(workItemField.getValue()));
          }else if(workItemField.getDataType() == 30){
        		// Rich text, datatype 30: the value goes to getRichTextMap with the _field table,
        		// the column and an itemid where clause, which store it in pathMap. The insert
        		// itself gets the expression from UeditorUtil.getInsertFun for the configured
        		// jdbc.dbtype.
        		UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(vo.getEntityID()),workItemField.getName(),
        				" where itemid = "+itemID,workItemField.getValue(), pathMap);
        	  fieldValues.append(UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue()));
          } else {
            fieldValues.append("'value'".replace("value", escapeLiteral(workItemField.getValue())));
          }
        }
      }
        // Template with bracketed placeholders. Values that cannot contain brackets, such as ids,
        // user ids and converted dates, are filled with String.replace. The rest goes through
        // fillTemplate below.
        sql = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx] " +
                "(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,assignto,assigndate,objtype,objstat [fieldName])" +
                " VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],[owner],[assignto],[assigndate],[objtype],[objstat] [values])";

        now = new Date();
        //替换系统信息
        sql = sql.replace("[xxx]", String.valueOf(vo.getEntityID())).
                replace("[entityid]", String.valueOf(vo.getEntityID())).
                replace("[id]", String.valueOf(itemID)).
                replace("[creator]", String.valueOf(ID)).
                replace("[createdate]", DateUtil.convertDate(now)).
                replace("[modifyperson]", String.valueOf(ID)).
                replace("[modifydate]", DateUtil.convertDate(now));
        // 取得工作项编码
        code = CodeUtils.newCode(dbm,vo.getEntityID(),itemID, vo);
        HashMap placeholders = new HashMap();
        placeholders.put("[code]", "'" + escapeLiteral(code) + "'");

        // An empty owner, or owner 0, falls back to the creating user.
        if (vo.getOwner().equals("")) {
          placeholders.put("[owner]", "'" + ID + "'");
        }
        else if (vo.getOwner().equals("0"))  {
           placeholders.put("[owner]", "'" + ID + "'");
        }else {
          placeholders.put("[owner]", "'" + escapeLiteral(vo.getOwner()) + "'");
        }
        // For assignto, empty means the creator with the current assign date, 0 means unassigned
        // with an empty assigndate, and any other value is kept with the current date.
        if (vo.getAssignto().equals("")) {
          placeholders.put("[assignto]", "'" + ID + "'");
          placeholders.put("[assigndate]", DateUtil.convertDate(now));
        }
        else if (vo.getAssignto().equals("0"))  {
          placeholders.put("[assignto]", "'0'");
          placeholders.put("[assigndate]", "''");
        }else {
           placeholders.put("[assignto]", "'" + escapeLiteral(vo.getAssignto()) + "'");
           placeholders.put("[assigndate]", DateUtil.convertDate(now));
        }

        // Without objtype both columns are empty. With objtype but no objstat, the type's default
        // state from getStatByType is used.
        if (vo.getObjtype().equals("")) {
          placeholders.put("[objtype]", "''");
          placeholders.put("[objstat]", "''");
        }
        else if (vo.getObjstat().equals("")) {
          placeholders.put("[objtype]", "'" + escapeLiteral(vo.getObjtype()) + "'");
          placeholders.put("[objstat]", "'" + escapeLiteral(String.valueOf(getStatByType(vo.getEntityID(),vo.getObjtype()))) + "'");
        }else {
          placeholders.put("[objtype]", "'" + escapeLiteral(vo.getObjtype()) + "'");
          placeholders.put("[objstat]", "'" + escapeLiteral(vo.getObjstat()) + "'");
        }
        placeholders.put("[fieldName]", systemName.toString());
        placeholders.put("[values]", systemValues.toString());
        // fillTemplate scans the template once. Brackets inside substituted text such as the code,
        // owner or field values are therefore never treated as placeholders, whereas chained
        // replace calls would scan them again.
        sql = fillTemplate(sql, placeholders);

        // Extension-table insert. Each custom field added a leading comma to both fieldName and
        // fieldValues, so the lists line up after itemid.
        String sql1 = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx]_field " +
                      "(itemid [fieldName]) " +
                      "VALUES " +
                      "([id] [values])";

        sql1 = sql1.replace("[xxx]", String.valueOf(vo.getEntityID())).
                replace("[id]", String.valueOf(itemID)).
                replace("[fieldName]", fieldName.toString()).
                replace("[values]", fieldValues.toString());

      // The id must be set on vo first. addWorkItemRemark copies it into the remark, and
      // getAddFileListSQL receives it, so both refer to the new item. The remark rows come first
      // in the batch and include no access-table changes.
      vo.setWorkItemID((int) itemID);
      // 添加工作备注内容
      batch.addAll(addWorkItemRemark(vo));

      // 添加工作预设处理人至输出表
      ArrayList users = vo.getStatUser();
      for (int i = 0; i < users.size(); i++) {
        WorkItemStatUserVO user = (WorkItemStatUserVO) users.get(i);
        String insertSql = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
        insertSql += vo.getEntityID() + ",";
        insertSql += itemID + ",";
        insertSql += user.getStatID() + ",";
        insertSql += user.getUserID() + ")";
        batch.add(insertSql);
        log.info("添加工作项预设处理人[sql]：" + insertSql);
      }

      log.info("添加工作项系统信息[sql]：" + sql);
      log.info("添加工作项自定义信息[sql]：" + sql1);

      batch.add(sql);
      batch.add(sql1);
      
      // Opens the first status period, starting now with no finish. It uses the type's default
      // state even when vo names an objstat.
      StringBuffer buffer = new StringBuffer();
      buffer.append("insert into workitem_").append(vo.getEntityID()).append("_stat(itemid, objstat, startdate, finishdate) values(");
	  buffer.append(itemID).append(",").append(getStatByType(vo.getEntityID(),vo.getObjtype()));
	  buffer.append(",").append(DateUtil.convertDate(now)).append(",null)");
	  
	  batch.add(buffer.toString());
      
      FileUploadDAO fileDAO = new FileUploadDAO(dbm,"1");
      // 文件保存，返回保存语句
      batch.addAll(fileDAO.getAddFileListSQL(pathList,vo.getEntityID() + "",vo.getWorkItemID() +""));
      
      // Every insert runs together in executeBatch. NewWorkDAO and the CLOB update below run only
      // after the batch returns, and they are not part of it.
      dbm.executeBatch(batch);
      // 为相关用户添加新工作信息
      NewWorkDAO dao = new NewWorkDAO();
      dao.addUserForWorkItemNewWork(vo.getEntityID() + "",
                                itemID + "",
                                dbm,
                                ID + "");
      dbm.updateClob4Oracle(pathMap);
    }
    catch (Exception e) {
      e.printStackTrace();
      log.fatal(e.getMessage());
      throw e;
    }
    return (int) itemID;

  }

  /**
   * Doubles single quotes for an SQL string literal and returns null unchanged. A String argument
   * binds to this overload, not to the Object overload, which turns null into the text null.
   */
  private static String escapeLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Replaces each [key] in one left-to-right pass. A key present in placeholders becomes
   * String.valueOf of its value, an unknown [key] is copied unchanged, and text after a [ with no
   * closing ] is copied as is. For example, "([a],[b])" with [a] mapped to "[b]" and [b] to "x"
   * gives "([b],x)", because inserted text is not scanned again.
   */
  private static String fillTemplate(String template, HashMap placeholders) {
    StringBuffer result = new StringBuffer();
    int start = 0;
    int open;
    while ((open = template.indexOf('[', start)) >= 0) {
      int close = template.indexOf(']', open);
      if (close < 0) {
        break;
      }
      String key = template.substring(open, close + 1);
      result.append(template.substring(start, open));
      result.append(placeholders.containsKey(key) ? String.valueOf(placeholders.get(key)) : key);
      start = close + 1;
    }
    result.append(template.substring(start));
    return result.toString();
  }

    /**
     * 添加工作项
     * @param vo 工作项值对象
     * @param userId 操作用户
     * @param fileList 上传文件信息
     * @throws Exception 创建工作项异常
     * @return 新工作项ID
     */
    public int addWorkItem2(final WorkItemFormVO vo,
                            final int userId,
                            final List fileList) throws Exception {
        // Creates a simple object in one batch, like addWorkItem but without assignto, assigndate
        // or a first stat period. Fields named roleID<n> are not stored as columns. Each becomes
        // an _access insert that grants its user value the highest accesslevel role n has on
        // component <entity>01. After the batch, addUserForSimpleObjNewWork runs and the rich text
        // is written through updateClob4Oracle.
        List sqlList = new ArrayList();
        long newID = 0;
        HashMap richTextMap = new HashMap();//clob字段
        try {
            WorkitemConfiguration config = new WorkitemConfiguration();
            config.getWorkitem(vo.getEntityID());

            //构建工作项插入sql时从这些变量里拼凑数据
            StringBuffer fieldName = new StringBuffer();
            StringBuffer systemFieldName = new StringBuffer();
            StringBuffer fieldValues = new StringBuffer();
            StringBuffer systemFieldValues = new StringBuffer();
            List AddRoleAccesssql = new ArrayList();
            //取得工作项字段数据
            List fieldList = vo.getFieldList();

            //获取新工作项ID
            newID = new UIDGenerator().getNewID(dbm, "workitemid");
            Date date = new Date();

            for (int i = 0; i < fieldList.size(); i++) {
                WorkItemFieldVO fieldVO = (WorkItemFieldVO)fieldList.get(i);

                if (fieldVO.getSystype() == 1) {
                    //角色字段：拼装新增角色权限的SQL
                    if (fieldVO.getName().startsWith("roleID")) {
                        // roleID is six characters, so roleID15 gives role 15. The component id is
                        // the entity id with 01 appended as text, so entity 12 gives 1201.
                        String roleid = fieldVO.getName().
                                        substring(6, fieldVO.getName().length());
                        String user = fieldVO.getValue();
                        String sql = "select max(accesslevel) from org_roleaccess where roleid='"
                                     + roleid + "' and componentid=" + vo.getEntityID() + "01";

                        String accesslevel = dbm.executeQueryString(sql);

                        // An access row is built only when both a user value and an access level
                        // exist. Otherwise the role field is ignored.
                        if (user != null && user.trim().length() != 0
                            && accesslevel != null && accesslevel.trim().length() != 0) {
                            AddRoleAccesssql.add("insert into " +
                                                 EntityUtils.getTableName(vo.
                                    getEntityID())
                                                 + "_access (roleid,accesstype,id,userid,modifyperson,modifydate) "
                                                 + " values ('" + roleid +
                                                 "','" + accesslevel
                                                 + "','" + newID + "','" +
                                                 fieldVO.getValue() + "','" +
                                                 String.valueOf(userId) + "',"
                                                 + DateUtil.convertDate(date) + ")");
                        }
                    } else {
                        //处理系统字段
                        systemFieldName.append(",");
                        systemFieldName.append(fieldVO.getName());
                        systemFieldValues.append(",");
                        if (fieldVO.getDataType() == 8 &&
                            !fieldVO.getValue().equals("")) {
                            systemFieldValues.
                            append("to_date('" + escapeLiteral(fieldVO.getValue()) + "','yyyy-MM-dd HH24:mi:ss')");
                        } else {
                            String valueTemp=fieldVO.getValue();
                            if ("departmentid".equals(fieldVO.getName())
                                && "".equals(valueTemp)) {
                                systemFieldValues.append("'value'"
                                        .replace("value", "0"));
                            } else if ("projectid".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("'value'"
                                        .replace("value","0"));
                            }else if ("actualfinishdate".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                        systemFieldValues.append("null");
                            }else if ("actualstartdate".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                        systemFieldValues.append("null");
                            }else if ("actualworktime".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("0");
                            }else if ("closedate".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("null");
                            }else if ("opendate".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("null");
                            }else if ("planfinishdate".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("null");
                            }else if ("planstartdate".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("null");
                            }else if ("completepercent".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("0");
                            }else if ("planworktime".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("0");
                            }else if ("reqfinishdate".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("null");
                            }else if ("reqstartdate".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("null");
                            }else if ("reqworktime".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("0");
                            }
                            else {
                                systemFieldValues.append("'value'"
                                        .replace("value",escapeLiteral(fieldVO.getValue())));
                            }
                        }
                    }
                } else {
                    //处理自定义字段
                    fieldName.append(",");
                    fieldName.append(fieldVO.getName());
                    fieldValues.append(",");

                    if (fieldVO.getDataType() == 8 &&
                        !fieldVO.getValue().equals("")) {
                        fieldValues.
                        append(DateUtil.convertDate(fieldVO.getValue()));
                    } else if (fieldVO.getDataType() == 30) {
                        //richtext字段的值

                        UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(
                                                         vo.getEntityID()),
                                                 fieldVO.getName(),
                                                 " where itemid = " + newID,
                                                 fieldVO.getValue(),
                                                 richTextMap);
                        fieldValues.append(UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue()));
                    }
                    else {
                        fieldValues.append("'value'"
                                .replace("value", escapeLiteral(fieldVO.getValue())));
                    }
                }
            }
            //在系统表中插入一条基本信息
            String systemSql = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) +
                               "_[xxx] " +
                               "(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,objtype,objstat [fieldName]) VALUES ([entityid],[id],[code],0,[creator],"
                               +
                               "[createdate],[modifyperson],[modifydate],[owner],[objtype],[objstat] [values])";
            // Here the placeholders are filled one by one with String.replace, in the order
            // written, with [fieldName] and [values] last.
            systemSql = systemSql.replace("[xxx]", String.valueOf(vo.getEntityID()));
            systemSql = systemSql.replace("[entityid]", String.valueOf(vo.getEntityID()));
            systemSql = systemSql.replace("[id]", String.valueOf(newID));
            systemSql = systemSql.replace("[creator]", String.valueOf(userId));
            systemSql = systemSql.replace("[createdate]", DateUtil.convertDate(date));
            systemSql = systemSql.replace("[modifyperson]", String.valueOf(userId));
            systemSql = systemSql.replace("[modifydate]", DateUtil.convertDate(date));
            //获取编码
            String code = CodeUtils.newCode(dbm, vo.getEntityID(), newID, vo);
            systemSql = systemSql.replace("[code]", "'" + escapeLiteral(code) + "'");
            //未指定处理人时默认为当前用户
            if (vo.getOwner().equals("")) {
                systemSql = systemSql.replace("[owner]", "'" + userId + "'");
            } else if (vo.getOwner().equals("0")) {
                systemSql = systemSql.replace("[owner]", "'" + userId + "'");
            } else {
                systemSql = systemSql.replace("[owner]", "'" + escapeLiteral(vo.getOwner()) + "'");
            }
            //对象类型和对象状态
            if (vo.getObjtype().equals("")) {
                systemSql = systemSql.replace("[objtype]", "''");
                systemSql = systemSql.replace("[objstat]", "''");
            } else {
                if (vo.getObjstat().equals("")) {
                    systemSql = systemSql.replace("[objtype]", "'" + vo.getObjtype() + "'");
                    systemSql = systemSql.replace("[objstat]", "'" + getStatByType(vo.getEntityID(), vo.getObjtype()) + "'");
                } else {
                    systemSql = systemSql.replace("[objtype]", "'" + vo.getObjtype() + "'");
                    systemSql = systemSql.replace("[objstat]", "'" + vo.getObjstat() + "'");
                }
            }

            systemSql = systemSql.replace("[fieldName]", systemFieldName.toString());
            systemSql = systemSql.replace("[values]", systemFieldValues.toString());

            //在工作项自定义表中插入一条基本信息
            String infoSql = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) +
                             "_[xxx]_field (itemid [fieldName]) VALUES ([id] [values])";
            infoSql = infoSql.replace("[xxx]", String.valueOf(vo.getEntityID()));
            infoSql = infoSql.replace("[id]", String.valueOf(newID));
            infoSql = infoSql.replace("[fieldName]", fieldName.toString());
            infoSql = infoSql.replace("[values]", fieldValues.toString());

            vo.setWorkItemID((int) newID);
            sqlList.addAll(addWorkItemRemark(vo));

            //插入各状态预设处理人
            ArrayList statUser = vo.getStatUser();
            for (int i = 0; i < statUser.size(); i++) {
                WorkItemStatUserVO tmp = (WorkItemStatUserVO) statUser.get(i);
                String sql = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
                sql += vo.getEntityID() + ",";
                sql += newID + ",";
                sql += tmp.getStatID() + ",";
                sql += tmp.getUserID() + ")";
                sqlList.add(sql);
                log.info("添加工作项预设处理人[sql]："+sql);
            }

            log.info("添加工作项系统信息[sql]："+systemSql);
            log.info("添加工作项自定义信息[sql]："+infoSql);
            sqlList.add(systemSql);
            sqlList.add(infoSql);
            // 增加角色赋权语句
            for (int i = 0; i < AddRoleAccesssql.size(); i++) {
                sqlList.add((String)AddRoleAccesssql.get(i));
            }

            // The file relation inserts from getAddFileListSQL go last, after the role access
            // inserts that follow the main insert.
            FileUploadDAO fileUploadDAO = new FileUploadDAO(dbm, "1");
            String entityId = vo.getEntityID() +"";
            String entityInstanceId = vo.getWorkItemID()+"";
            List tempList = fileUploadDAO.getAddFileListSQL(fileList, entityId, entityInstanceId);
            sqlList.addAll(tempList);

            //执行批处理
            dbm.executeBatch(sqlList);

            NewWorkDAO newWorkDAO = new NewWorkDAO();
            newWorkDAO.addUserForSimpleObjNewWork(entityId, String.valueOf(newID), dbm, String.valueOf(userId));
            //处理clob字段
            dbm.updateClob4Oracle(richTextMap);
        } catch (Exception ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
        return (int) newID;
    }



    /**
     * 更新工作项信息
     * @param   userID 处理人
     * @param   vo 工作项值对象
     * @throws Exception 更新异常
     */
    public void uptWorkItem(WorkItemFormVO vo, int userID, List fileList) throws
            Exception {
        // Updates a record in one batch. For simple objects the _access rows are deleted and
        // rebuilt from roleID<n> fields. System fields become SET items on the main table and
        // other fields on the _field table. File-field changes delete old file relations, and new
        // file rows are added from fileList. Rich text is written after the batch.
        String sql;
        List sqlList = new ArrayList();
        List AddRoleAccesssql = new ArrayList();
        HashMap richTextMap = new HashMap();//clob字段
        try {
            StringBuffer fieldName = new StringBuffer();
            StringBuffer systemFieldName = new StringBuffer();

            //取得工作项字段数据
            List fieldList = vo.getFieldList();

            // In the templateSql pattern declared next, replacing '[fieldValue]' together with its
            // quotes gives an unquoted expression: to_date(...), 0, null or the rich-text
            // function. Replacing only [fieldValue] keeps the quotes around an escaped string, for
            // example name = 'a''b'.
            Date date = new Date();
            //---------------------begin：更新系统数据于相应表-------------------------------
            String templateSql = "[fieldName] = '[fieldValue]'";

            // The delete comes first in the list, so the inserts built later from role fields
            // replace every role assignment of a simple object.
            if (EntityUtils.isSimpleObject(vo.getEntityID())) {
                sqlList.add("delete from " +
                            EntityUtils.getTableName(vo.getEntityID()) +
                            "_access where id=" +
                            String.valueOf(vo.getWorkItemID()));
            }

            for (int i = 0; i < fieldList.size(); i++) {
                WorkItemFieldVO fieldVO = (WorkItemFieldVO) fieldList.get(i);

                if (fieldVO.getSystype() == 1) {
                    //角色字段：拼装新增权限的SQL
                    if (fieldVO.getName().startsWith("roleID")) {
                        String roleid = fieldVO.getName().
                                        substring(6, fieldVO.getName().length());
                        String user = fieldVO.getValue();
                        String sqlRole = "select max(accesslevel) from org_roleaccess where roleid='"
                                         + roleid + "' and componentid=" +
                                         vo.getEntityID() + "01";

                        String accesslevel = dbm.executeQueryString(sqlRole);

                        if (user != null && user.trim().length() != 0
                            && accesslevel != null && accesslevel.trim().length() != 0) {
                            AddRoleAccesssql.add("insert into " +
                                                 EntityUtils.getTableName(vo.
                                    getEntityID())
                                                 + "_access (roleid,accesstype,id,userid,modifyperson,modifydate) "
                                                 + " values ('" + roleid +
                                                 "','" + accesslevel +
                                                 "','" +
                                                 String.valueOf(vo.
                                    getWorkItemID())
                                                 +
                                                 "','" + fieldVO.getValue() +
                                                 "','" + String.valueOf(userID) +
                                                 "'," +
                                                 DateUtil.convertDate(date) +
                                                 ")");
                        }
                    }
                    //修改系统字段
                    else {
                        // SET items are joined by commas placed only between entries.
                        if (!systemFieldName.toString().equals("")) {
                            systemFieldName.append(",");
                        }

                        if (fieldVO.getDataType() == 8 &&
                            !fieldVO.getValue().equals("")) {
                            systemFieldName.append(templateSql.
                                                   replace("[fieldName]",
                                    fieldVO.getName()).
                                                   replace("'[fieldValue]'","to_date('" + escapeLiteral(fieldVO.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"
                                    ));
                        } else {
                            String valueTemp=fieldVO.getValue();
                            if ("departmentid".equals(fieldVO.getName())
                                        && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","0"));
                            } else if ("projectid".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","0"));
                            }
                            else if ("actualfinishdate".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","null"));
                            }
                            else if ("actualstartdate".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","null"));
                            }
                            else if ("actualworktime".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","0"));
                            }
                            else if ("closedate".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","null"));
                            }
                            else if ("opendate".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","null"));
                            }
                            else if ("planfinishdate".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","null"));
                            }
                            else if ("planstartdate".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","null"));
                            }else if ("completepercent".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","0"));
                            }else if ("planworktime".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","0"));
                            }else if ("reqfinishdate".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","null"));
                            }else if ("reqstartdate".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","null"));
                            }else if ("reqworktime".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","0"));
                            }
                            else {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("[fieldValue]",escapeLiteral(fieldVO.getValue())));
                            }
                        }
                    }
                }
                ///修改自定义字段数据
                else {
                    if (!fieldName.toString().equals("")) {
                        fieldName.append(",");
                    }

                    if (fieldVO.getDataType() == 8 &&
                        !fieldVO.getValue().equals("")) {
                        fieldName.append(templateSql.
                                         replace("[fieldName]",
                                fieldVO.getName()).
                                         replace("'[fieldValue]'", "to_date('" + escapeLiteral(fieldVO.getValue()) + "','yyyy-MM-dd HH24:mi:ss')")
                                );
                    } else if (fieldVO.getDataType() == 30) {
                        //richtext字段的值
                        UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(vo.getEntityID()),
                                                 fieldVO.getName(),
                                                 " where itemid = " +
                                                 vo.getWorkItemID(),
                                                 fieldVO.getValue(), richTextMap);
                        fieldName.append(templateSql.
                                replace("[fieldName]",fieldVO.getName()).
                                replace("'[fieldValue]'", UeditorUtil.
                                        getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue())));

                    } else {
                        fieldName.append(templateSql.
                                         replace("[fieldName]",
                                fieldVO.getName()).
                                         replace("[fieldValue]",
                                escapeLiteral(fieldVO.getValue())));
                    }
                    // For a file field, datatype 95, the field's old relation row is deleted when
                    // fileList holds a finished, successful upload for that field. Only the first
                    // such upload counts.
                    if (fieldVO.getDataType() == 95) {
                        for (int k = 0; k < fileList.size(); k++) {
                            PageFileInfoVO fvo = (PageFileInfoVO)fileList.get(k);
                            if ( fieldVO.getName().equals(fvo.getFieldName()) &&
                                                 "true".equals(fvo.getIsOver()) &&
                                                 "true".equals(fvo.getIsSuccess())) {
                                sql = "delete from " +
                                        FileInfoTools.getFileInfoRelTable("1",dbm) +
                                        " where entityid=" + vo.getEntityID() +
                                        " and entityinstanceid=" +
                                        vo.getWorkItemID() + " and fieldName='" +
                                        fieldVO.getName() + "'";
                                sqlList.add(sql);
                                break;
                            }
                        }
                    }
                }
            }

            //-------------------------sql assemble-----------------------
            //系统字段更新sql
            String workItemSql = "";

            // Simple objects also set owner, except when the owner value is empty, in which case
            // the template without owner is used.
            if (EntityUtils.isSimpleObject(vo.getEntityID())) {
                workItemSql = "UPDATE " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx] SET "
                              + "owner = [owner],modifyperson = [modifyperson],modifydate = [modifydate],[values] WHERE id = '[idValue]'";
                if (vo.getOwner().equals("")) {
                    workItemSql = "UPDATE " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx] SET "
                                  + "modifyperson = [modifyperson],modifydate = [modifydate],[values] WHERE id = '[idValue]'";
                }
            } else {
                workItemSql = "UPDATE " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx] SET "
                              + "modifyperson = [modifyperson],modifydate = [modifydate],[values] WHERE id = '[idValue]'";
            }

            // The main update, and with it modifyperson and modifydate, is only added when at
            // least one system field was given.
            if (!systemFieldName.toString().equals("")) {
                workItemSql = workItemSql.replace("[xxx]", String.valueOf(vo.getEntityID()));
                workItemSql = workItemSql.replace("[values]", systemFieldName.toString());
                workItemSql = workItemSql.replace("[idValue]", String.valueOf(vo.getWorkItemID()));
                workItemSql = workItemSql.replace("[modifyperson]", String.valueOf(userID));
                workItemSql = workItemSql.replace("[modifydate]", DateUtil.convertDate(new Date()));
                if (EntityUtils.isSimpleObject(vo.getEntityID())) {
                    workItemSql = workItemSql.replace("[owner]", "'" + escapeLiteral(String.valueOf(vo.getOwner())) + "'");
                }
                sqlList.add(workItemSql);
                log.info("更新工作项系统信息[sql]："+workItemSql);
            }

            //自定义字段更新sql
            String existTableSql = "UPDATE " + EntityUtils.getTableNameHeader(vo.getEntityID()) +"_[xxx]_field SET "
                         + "[values] WHERE itemid = '[idValue]'";
            // The _field update is likewise only added when at least one custom field was given.
            if (!fieldName.toString().equals("")) {
                existTableSql = existTableSql.replace("[xxx]", String.valueOf(vo.getEntityID()));
                existTableSql = existTableSql.replace("[values]", fieldName.toString());
                existTableSql = existTableSql.replace("[idValue]", String.valueOf(vo.getWorkItemID()));
                sqlList.add(existTableSql);
                log.info("更新工作项自定义信息[sql]："+existTableSql);
            }

            // 修改角色赋权语句
            for (int j = 0; j < AddRoleAccesssql.size(); j++) {
                sqlList.add((String)AddRoleAccesssql.get(j));
            }

            WorkitemConfiguration config = new WorkitemConfiguration();
            WorkItem workitem = config.getWorkitem(vo.getEntityID());
            // Each finished, successful upload for a datatype 95 field puts a delete of that
            // field's previous relation rows at the head of the list, ahead of every other
            // statement. Entries named vpDeleteFiles are not looked up as fields.
            for (int i = 0; i < fileList.size(); i++) {
                PageFileInfoVO v = (PageFileInfoVO)fileList.get(i);
                String fieldNamex = v.getFieldName();
                //这个fieldName是删除文件之前,自定义的;
                if ("vpDeleteFiles".equals(fieldNamex)) {
                    continue;
                }
                WorkitemField field = workitem.getField(fieldNamex);
                if (field.getType().getDatatype() == 95 &&
                    "true".equals(v.getIsOver()) &&
                    "true".equals(v.getIsSuccess())
                    ) {
                    // 删除以前的数据库记录
                    sql = "delete from " +
                            FileInfoTools.getFileInfoRelTable("1",dbm) +
                            " where entityid=" + vo.getEntityID() +
                            " and entityinstanceid=" + vo.getWorkItemID() +
                            " and fieldName='" + field.getName() + "'";
                    sqlList.add(0, sql);
                }
            }

            FileUploadDAO fileUploadDAO = new FileUploadDAO(dbm, "1");

            String entityId = vo.getEntityID() +"";
            String entityInstanceId = vo.getWorkItemID()+"";

            // New file relation rows come after everything else, so they follow the deletes placed
            // at the head of the list.
            List tempList = fileUploadDAO.getAddFileListSQL(fileList,
                    entityId, entityInstanceId);
            sqlList.addAll(tempList);

            //执行批处理
            dbm.executeBatch(sqlList);
            //处理clob字段
            dbm.updateClob4Oracle(richTextMap);
        } catch (Exception ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
    }

    /**
     * Copies the work item id into the remark and builds its insert without access-table changes.
     * The result is null when that id is not above zero.
     */
    public List<String> addWorkItemRemark(WorkItemFormVO vo) throws Exception{
        vo.getRemark().setItemID(vo.getWorkItemID());

        return addRemarkSql(vo.getRemark(),vo.getEntityID(), false);
    }

    /**
     * Allowed sort columns for the file list, compared by isFileSortField without regard to letter
     * case.
     */
    private static final String[] FILE_SORT_FIELDS = {"fileinfoid", "originalfilename",
            "remark", "uploadtime", "uploaduser", "filesize", "parentpath"};

    /**
     * Object overload. String.valueOf turns null into the text null before the quotes are doubled.
     */
    private static String escapeLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Builds a comma-separated list of quoted literals. Each value is trimmed, one enclosing pair
     * of single quotes is removed, inner quotes are doubled and the result is quoted again. So 12,
     * '13' and a'b become '12','13','a''b', and an empty input gives an empty string.
     */
    private static String toQuotedList(Iterable<?> values) {
        StringBuilder sb = new StringBuilder();
        for (Object o : values) {
            String v = String.valueOf(o).trim();
            if (v.length() > 1 && v.startsWith("'") && v.endsWith("'")) {
                v = v.substring(1, v.length() - 1);
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("'").append(escapeLiteral(v)).append("'");
        }
        return sb.toString();
    }

    private static boolean isFileSortField(String field) {
        for (String f : FILE_SORT_FIELDS) {
            if (f.equalsIgnoreCase(field)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queues the remark together with its access-table changes. When the remark names a user
     * field, it also queues an update that sets that column to the remark's user id, along with
     * the modifier and modify date. Both run in one batch.
     */
    public void uptWorkItemRemark(WorkItemFormVO vo,int userID)
            throws Exception {

        List<String> list = new ArrayList<String>();
        try {
            WorkItemRemarkVO remarkVO = vo.getRemark();
            list.addAll(addRemarkSql(remarkVO,vo.getEntityID()));
            if(!remarkVO.getUserFieldName().equals("")){
                Date opDate = new Date();
                StringBuilder sql = new StringBuilder();
                sql.append("update ");
                sql.append(EntityUtils.getTableName(vo.getEntityID()));
                sql.append(" set ");
                sql.append("modifyperson = [modifyperson],");
                sql.append("modifydate = [modifydate],");
                sql.append("assigndate = [assigndate],");
                sql.append("[fieldName] = '[fieldValue]'");
                sql.append(" where id = [id]");

                String sqlStr = sql.toString().replace("[id]", String
                        .valueOf(vo.getWorkItemID()))
                        .replace("[fieldName]",
                                String.valueOf(remarkVO.getUserFieldName()))
                        .replace("[fieldValue]",
                                escapeLiteral(remarkVO.getUserID()))
                        .replace("[modifyperson]", String.valueOf(userID))
                        .replace("[modifydate]", DateUtil.convertDate(opDate));
                // an unassigned item ("0") gets an empty assign date
                if (remarkVO.getUserFieldName().equals("assignto")) {
                    // An unassigned value of 0 gets an empty assigndate.
                    if(remarkVO.getUserID().equals("0")){
                        sqlStr = sqlStr.replace("[assigndate]","''");
                    }else{
                        sqlStr = sqlStr.replace("[assigndate]", DateUtil
                            .convertDate(opDate));
                    }
                } else {
                    // For any other user field, assigndate is set to itself, which leaves it
                    // unchanged.
                    sqlStr = sqlStr.replace("[assigndate]", "assigndate");
                }
                list.add(sqlStr);
            }

            dbm.executeBatch(list);

        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }

    /**
     * Returns the record's whole log as text, one remarkStr block per entry in operation-date
     * order. An empty log gives an empty string.
     */
    public String getWorkItemRemark(int entityID,int workItemID)
            throws Exception {
        String resultStr = "";
        List result = getRemark(dbm,entityID,workItemID);
        resultStr = concatArr(result,"\n");
        return resultStr;
    }
    /**
     * 根据workItemID，获取当前工作项的状态
     * @param workItemID
     * @return
     * @throws Exception
     */
    public String getWorkItemStat(int entityID, int workItemID)
            throws Exception {
        // Returns the raw objstat of the record, or whatever executeQueryString gives when no row
        // matches. Failures are rethrown as a new Exception carrying only the message.
        String statCode = "";
        StringBuffer sql = new StringBuffer();
        try {
            statCode = dbm.executeQueryString("select objstat from "
                    + EntityUtils.getTableName(entityID) + " where id=" + workItemID);

        } catch (Exception e) {
            log.info("Erroe occur while getchangeID:sql String is:"
                    + sql.toString() + " and Exception info is:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }

        return statCode;
    }

    /**
     * 获取能使用的变更
     * @param workItemID
     * @return
     * @throws Exception
     */
    public List getChangeStat(int entityID,int workItemID)
            throws Exception {
        // Lists the entity's transitions whose start state equals the record's current objstat and
        // that are enabled for the record's objtype. Each one becomes a VariVO with its id, name
        // and target state.
        List resList = new ArrayList(0);
        Hashtable result;
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT variid, variname, startstatid,arrivestatid");
        sql.append(" FROM workprocess_vari w WHERE objectid = '" + entityID + "'");
        sql.append(" AND delflag = 0 AND startstatid = (SELECT objstat FROM "+EntityUtils.getTableName(entityID)+" WHERE ID = '");
        sql.append(workItemID).append("')");
        sql.append(" AND variid IN (SELECT variid FROM workprocess_type_vari wt WHERE objectid = '" + entityID + "'");
        sql.append(" AND classid = (SELECT objtype FROM "+EntityUtils.getTableName(entityID)+" WHERE ID = '").append(
            workItemID).append("'))");

        try {
            Vector resVec = dbm.executeQueryVector3(sql.toString());
            for (Iterator iter = resVec.iterator(); iter.hasNext();) {
                result = (Hashtable) iter.next();
                VariVO vo = new VariVO();
                vo.setVariid(Integer.parseInt(result.get("VARIID").toString()));
                vo.setVariname(result.get("VARINAME").toString());
                vo.setArrivestatid(Integer.parseInt(result.get("ARRIVESTATID").toString()));
                resList.add(vo);
            }

        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        return resList;
    }
    /**
     * 根据工作项类型，取得所有的该类型所对应的状态STATID
     * @return
     * @throws Exception
     */
    public List getStatListByType(int entityID,int objectType)
            throws Exception {
        // Collects every state id that starts or ends a transition enabled for objectType, without
        // duplicates. Ids are kept in first-seen order, and within each row the start comes before
        // the target. The values are the Strings read from the result rows.
        List resultList = new ArrayList(0);
        Hashtable result = null;
        String startstatid = "";
        String arrivestatid = "";

        StringBuffer sql = new StringBuffer();

        sql
                .append(
                        "select variname,startstatid,arrivestatid from WORKPROCESS_TYPE_VARI wtv, WORKPROCESS_VARI wv")
                .append(" where wtv.objectid = ").append(entityID).append(
                        " and wtv.classid = ").append(objectType).append(" and wv.objectid = wtv.objectid and wv.variid = wtv.variid");

        try {
            Vector resVector = dbm.executeQueryVector3(sql.toString());
            for (Iterator iterator = resVector.iterator(); iterator.hasNext();) {
                result = (Hashtable) iterator.next();
                startstatid = result.get("startstatid".toUpperCase()).toString();
                arrivestatid = result.get("arrivestatid".toUpperCase()).toString();
                if(!resultList.contains(startstatid)) {
                    resultList.add(startstatid);
                }
                if(!resultList.contains(arrivestatid)) {
                    resultList.add(arrivestatid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        return resultList;
    }

    /*
     * 更新工作项状态。需要在状态运行表中加入一条数据，并要更新开始日期和结束日期
     */
    public void uptWorkItemStat(int entityID,int workItemID, int newStatID, int userID,
            String userName, int assignTo,String opCont,String opName)
            throws Exception {
        // Moves a record to newStatID in one batch. It records userID for the state being left and
        // updates the main row. It then closes the open period, opens a new one a second later and
        // adds the operation remark with access changes. If the latest recorded start lies 2
        // seconds after now, opDate takes that start, the open period closes then and the new one
        // begins one second later.
        try {

            List<String> list = new ArrayList<String>();
            StringBuffer sql = null;
            Date opDate = new Date();

            sql = new StringBuffer();
            // This insert comes before the main update in the list and reads objstat from the
            // table. Run in list order, it records the user against the state being left.
            sql
                    .append(
                            "insert into workitem_stat_user(objectid,workitemid,statid,userid)")
                    .append(" select ").append(entityID).append(",").append(
                            workItemID).append(",").append("objstat").append(
                            ",").append(userID).append(" from ").append(
                            EntityUtils.getTableName(entityID)).append(" where id=").append(
                            workItemID);
            list.add(sql.toString());

            // 修改状态数据到状态运行表中。
            sql = new StringBuffer();
            sql.append("select max(startDate) from workitem_").append(entityID)
                    .append("_stat where itemid=").append(workItemID);
            Date sDate = DateUtil.convertStringToDate(dbm.executeQueryString(sql
                    .toString()));
            // opDate never falls before the latest recorded start, so a new period cannot begin
            // before the previous one.
            if (sDate.after(opDate)) {
                opDate = sDate;
            }
            
            sql = new StringBuffer();
            sql.append("update ");
            sql.append(EntityUtils.getTableNameHeader(entityID)).append("_[xxx]");
            sql.append(" set ");
            // modifydate takes the actual current time, while assigndate and the periods use
            // opDate.
            sql.append("modifydate").append(" = ").append(DateUtil.convertDate(new Date()));
            sql.append(",modifyperson = '").append(userID).append("',");
            sql.append("assignto = '[assignto]',");
            sql.append("assigndate = [assigndate],");
            sql.append("[fieldName] = '[fieldValue]'");
            sql.append(" where id = [id]");
            
            String sqlStr = sql.toString().replace("[xxx]", String.valueOf(entityID))
            		.replace("[id]", String.valueOf(workItemID))
                    .replace("[fieldName]", "objstat")
                    .replace("[fieldValue]", String.valueOf(newStatID))
                    .replace("[assignto]", String.valueOf(assignTo));
            
            // assignTo 0 stores an empty assign date.
            if (assignTo == 0) {
                sqlStr = sqlStr.replace("[assigndate]", "''");
            } else {
                sqlStr = sqlStr.replace("[assigndate]", DateUtil.convertDate(opDate));
            }

            list.add(sqlStr);
            log.info("变更工作项状态[sql]："+sqlStr);
            // The flag is read at once, outside the batch. For flag 2 the new period is written
            // already finished at its own start time. Otherwise it is left open with a null
            // finishdate.
            int statFlag = dbm.executeQueryInt("select flag from workprocess_stat where objectid="+entityID+" and statid="+newStatID);
            if(statFlag == 2){
                //结束流程，结束流程时，需要将当前流程的finishdate结束
                sql = new StringBuffer();
                sql.append("update workitem_").append(entityID).append("_stat");
                sql.append(" set finishdate=").append(
                        DateUtil.convertDate(opDate));
                sql.append(" where finishdate is null and itemid=").append(workItemID);
                list.add(sql.toString());
                
                // One second is added so the new period starts strictly after the closed one ends.
                Calendar cal = Calendar.getInstance();
                cal.setTime(opDate);
                cal.add(Calendar.SECOND, 1);
                opDate = cal.getTime();
                sql = new StringBuffer();
                sql.append("insert into workitem_").append(entityID)
                        .append("_stat(itemid, objstat, startdate, finishdate) values(");
                sql.append(workItemID).append(",").append(newStatID);
                sql.append(",").append(DateUtil.convertDate(opDate)).append(",")
                        .append(DateUtil.convertDate(opDate)).append(")");
                list.add(sql.toString());
            }else{

                sql = new StringBuffer();
                sql.append("update workitem_").append(entityID).append("_stat");
                sql.append(" set finishdate=").append(
                        DateUtil.convertDate(opDate));
                sql.append(" where finishdate is null and itemid=").append(workItemID);
                list.add(sql.toString());
    
                Calendar cal = Calendar.getInstance();
                cal.setTime(opDate);
                cal.add(Calendar.SECOND, 1);
                opDate = cal.getTime();
                sql = new StringBuffer();
                sql.append("insert into workitem_").append(entityID)
                        .append("_stat(itemid, objstat, startdate, finishdate) values(");
                sql.append(workItemID).append(",").append(newStatID);
                sql.append(",").append(DateUtil.convertDate(opDate)).append(",null)");
                list.add(sql.toString());
            }

            WorkItemRemarkVO remark = new WorkItemRemarkVO();
            remark.setItemID(workItemID);
            remark.setRemark(opCont);
            remark.setOpUser(userID + "");
            remark.setOpName(opName);
            remark.setOpResult("");
            list.addAll(addRemarkSql(remark,entityID));

            dbm.executeBatch(list);
            
        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }

    /**
     * 取得所有的文件列表。
     * 
     * @throws Exception
     */
    public List getWorkItemFile(int entityID,int workItemID, int pageIndex, int pageSize,
            String sortField, String sortOrder) throws Exception {

        // Returns one page of the record's file rows as FIleInfoVO. Uploader names are resolved
        // and parentpath is prefixed with the FileManagerPath setting. The totals come from a
        // count over the unsorted query. A missing setting is printed and leaves the prefix empty.
        List resList = new ArrayList(0);
        Hashtable result;
        FIleInfoVO _FIleInfoVO;
        StringBuffer sql = new StringBuffer();
        sql
                .append(
                        "SELECT fileinfoid, originalfilename,remark, uploadtime,")
                .append(
                        " (select userName from org_userInfo where userid = uploaduser) as uploaduser, filesize, parentpath")
                .append(" FROM ").append(EntityUtils.getTableName(entityID)).append("_fileinfo where itemid = '")
                .append(workItemID).append("'");

        // copy without ordering, used for the row count
        StringBuffer sql2 = new StringBuffer();
        sql2.append(sql);

        // The sort column must be in FILE_SORT_FIELDS, and the direction is desc or else asc.
        // Otherwise rows are ordered by fileinfoid.
        if (!sortField.equals("") && isFileSortField(sortField)) {
            sql.append(" order by ").append(sortField).append(" ").append(
                    sortOrder != null && "desc".equalsIgnoreCase(sortOrder.trim()) ? "desc" : "asc");
        } else {
            sql.append(" order by fileinfoid");
        }

        try {
            String filePath = "";
            try {
                filePath = Environment.getInstance().getParameter(
                        "FileManagerPath").getValue();
            } catch (SystemConfigException e1) {
                e1.printStackTrace();
            }

            Vector resVec = dbm.executeQueryVector4(sql.toString(), pageIndex,
                    pageSize);

            for (Iterator iter = resVec.iterator(); iter.hasNext();) {
                result = (Hashtable) iter.next();
                _FIleInfoVO = new FIleInfoVO();
                _FIleInfoVO.setFileinfoid(Integer.parseInt(result.get("FILEINFOID").toString()));
                _FIleInfoVO.setOriginalFileName(result.get("ORIGINALFILENAME").toString());
                _FIleInfoVO.setRemark(result.get("REMARK").toString());
                _FIleInfoVO.setUploadTime(result.get("UPLOADTIME").toString());
                _FIleInfoVO.setUploadUserName(result.get("UPLOADUSER").toString());
                _FIleInfoVO.setFilesize(result.get("FILESIZE").toString());
                _FIleInfoVO.setParentpath(filePath
                        + result.get("PARENTPATH").toString());
                resList.add(_FIleInfoVO);
            }

            StringBuffer rowTotalSql = new StringBuffer();
            rowTotalSql.append("select count(*) as rowTotal from (").append(
                    sql2.toString()).append(")");
            setPageTotal(dbm.executeQueryInt(rowTotalSql.toString()), pageSize);
        } catch (Exception e) {
            throw e;
        }
        return resList;
    }

    /**
     * 取得所有的文件数量。
     * 
     * @throws Exception
     */
    public int getWorkItemFileCount(int entityID,int workItemID) throws Exception {

        // Counts the record's rows in the entity's _fileinfo table. workItemID is an int, so only
        // digits enter the quoted literal.
        int resCount = 0;
        StringBuffer sql = new StringBuffer();
        sql
            .append(
                    "SELECT count(FILEINFOID) as fileCount FROM "+EntityUtils.getTableName(entityID)+"_fileinfo where itemid = '")
            .append(workItemID).append("'");
        try {

            resCount = dbm.executeQueryInt(sql.toString());

        } catch (Exception e) {
            throw e;
        }
        return resCount;
    }
    
    
    /**
     * Stores an upload on disk under filePath plus the VO's parentpath, then inserts its _fileinfo
     * row with a new fileinfoid from UIDGenerator.
     */
    public void addWorkItemFile(int entityID, int workItemID, FIleInfoVO vo, FormFile file, String filePath) throws Exception {

        try {
            StringBuffer sql = new StringBuffer();
            // A file name already used by this record is rejected before anything is written, with
            // quotes in the name doubled for the check.
            int checkResult = dbm.executeQueryInt("select count(*) from "+EntityUtils.getTableName(entityID)+"_fileinfo where itemid = "+workItemID+" and originalfilename='"+escapeLiteral(vo.getOriginalFileName())+"'");
            if(checkResult > 0){
                throw new Exception("文件名称重复");
            }

            // The directory and the final file are both resolved to canonical paths and must lie
            // under the canonical base. A parentpath or file name whose .. segments leave filePath
            // is rejected with 文件路径无效. Adding the separator to the directory path lets parentpath
            // name the base itself.
            File _file = new File(filePath + vo.getParentpath());
            String basePath = new File(filePath).getCanonicalPath() + File.separator;
            if (!(_file.getCanonicalPath() + File.separator).startsWith(basePath)) {
                throw new Exception("文件路径无效");
            }
            if (!_file.exists()) {
                _file.mkdirs();
            }
            _file = new File(filePath + vo.getParentpath() + "/" + vo.getOriginalFileName());
            if (!_file.getCanonicalPath().startsWith(basePath)) {
                throw new Exception("文件路径无效");
            }

            // Copies the stream one byte at a time. The nested finally closes the output even when
            // closing the input throws.
            FileOutputStream fo = null;
            InputStream in = null;
            try {
                fo = new FileOutputStream(_file);
                in = file.getInputStream();
                int d = -1;

                while ((d = in.read()) != -1) {
                    fo.write(d);
                }
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } finally {
                    if (fo != null) {
                        fo.close();
                    }
                }
            }

            // The file is already on disk when this insert is built. The row takes the VO's values
            // with quotes doubled and the current time as upload time.
            sql = new StringBuffer();
            int fileinfoID = (int)new UIDGenerator().getNewID(dbm,"fileinfoid");
            vo.setFileinfoid(fileinfoID);

            sql.append("insert into "+EntityUtils.getTableName(entityID)+"_fileinfo(itemid,originalFileName,Remark,UploadTime,UploadUser,fileinfoid,");
            sql.append("parentpath,filesize) values (");
            sql.append("'").append(workItemID).append("',");
            sql.append("'").append(escapeLiteral(vo.getOriginalFileName())).append("',");
            sql.append("'").append(escapeLiteral(vo.getRemark())).append("',");
            sql.append(DateUtil.convertDate(new Date())).append(",");
            sql.append("'").append(escapeLiteral(vo.getUploadUser())).append("',");
            sql.append("'").append(vo.getFileinfoid()).append("',");
            sql.append("'").append(escapeLiteral(vo.getParentpath())).append("',");
            sql.append("'").append(escapeLiteral(vo.getFilesize())).append("'");
            sql.append(")");

            dbm.insert(sql.toString());

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Deletes each listed file from disk, looking up its path by item and fileinfoid. It then
     * removes all listed rows with a single delete. The ids may come with or without surrounding
     * quotes, since toQuotedList normalizes them.
     */
    public void delWorkItemFile(int entityID,int workItemID, List fileInfoIDs)
            throws Exception {
        StringBuffer sql = null;
        try {

            String filePath = Environment.getInstance().getParameter(
                    "FileManagerPath").getValue();
            for (int i = 0; i < fileInfoIDs.size(); i++) {
                String docInfoID = fileInfoIDs.get(i).toString();
                String pathStr = "";
                Vector dbVec = dbm.executeQueryVector3("select parentPath , originalfilename from "+EntityUtils.getTableName(entityID)+"_fileinfo where itemid = '"
                        + workItemID + "' and fileinfoid='" + escapeLiteral(docInfoID) + "'");
                for (Iterator iter = dbVec.iterator(); iter.hasNext();) {
                    Hashtable result = (Hashtable) iter.next();
                    pathStr = result.get("PARENTPATH").toString() + "/"
                        + result.get("ORIGINALFILENAME").toString();
                }
                File _file = new File(filePath + pathStr);
                if (_file.exists()) {
                    _file.delete();
                }
            }

            // The row delete runs only after every disk deletion, through dbm.delete and not
            // through a batch.
            sql = new StringBuffer();
            sql.append("delete ");
            sql.append(EntityUtils.getTableName(entityID)).append("_fileinfo");
            sql.append(" where ");
            sql.append(
                    "itemid = " + workItemID + " and").append(
                    " fileinfoid in (" + toQuotedList(fileInfoIDs) + ")");

            dbm.delete(sql.toString());

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Removes from disk every file recorded for the item, skipping files that no longer exist. The
     * rows stay, and delWorkItem deletes them in its batch.
     */
    private void delItemFile(int entityID,int workItemID) throws Exception {

        StringBuffer sql = new StringBuffer();

        try {

            String filePath = Environment.getInstance().getParameter(
                    "FileManagerPath").getValue();
            sql
                    .append(
                            "select fileinfoid,parentPath , originalfilename from ").append(
                            EntityUtils.getTableName(entityID)).append("_fileinfo where itemid = '").append(
                            workItemID).append("'");
            Vector dbVec = dbm.executeQueryVector3(sql.toString());

            for (Iterator iter = dbVec.iterator(); iter.hasNext();) {
                Hashtable result = (Hashtable) iter.next();
                String pathStr = result.get("PARENTPATH").toString() + "/"
                        + result.get("ORIGINALFILENAME").toString();
                File _file = new File(filePath + pathStr);
                if (_file.exists()) {
                    _file.delete();
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 根据状态编号，取得状态名称
     * 
     * @param entityID
     * @param objStat
     * @return
     * @throws Exception
     */
    public String getStatName(int entityID, int objStat)
            throws Exception {
        // Returns the name of state objStat for the entity among states whose delflag is 0.
        String statName = "";
        StringBuffer sql = new StringBuffer();
        try {
            // 取得statName
            statName = dbm.executeQueryString("select statname from WORKPROCESS_STAT where objectid='" + entityID
                    + "' and statid = '" + objStat + "' and delflag = 0");

        } catch (Exception e) {
            log.info("Erroe occur while getchangeID:sql String is:"
                    + sql.toString() + " and Exception info is:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }

        return statName;
    }

    public String getStatByType(int entityID,String objType)
            throws Exception {

        // Returns the default state id configured for object type objType of the entity.
        // addWorkItem uses it for the initial state and the first period.
        String statID = "";
        StringBuffer sql = new StringBuffer();
        try {
            // 取得默认状态
            statID = dbm.executeQueryString("select defaultstatid from workprocess where objectid = " + entityID
                    + " and classid='" + escapeLiteral(objType) + "'");

        } catch (Exception e) {
            log.info("Erroe occur while getStatByType:sql String is:"
                    + sql.toString() + " and Exception info is:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }

        return statID;
    }

    public boolean getFormType(int entityID,String formName,long hisVersion) throws Exception {

        // True when FORM_FIELD_HIS has at least one newform entry with fldname formName for this
        // entity and history version.
        int statID = 0;
        StringBuffer sql = new StringBuffer();
        try {
            statID = dbm.executeQueryInt("select count(entityid) cnt from FORM_FIELD_HIS where entityid = " + entityID
                    + " and name ='newform' and fldname = '" + escapeLiteral(formName) + "' and hisver = '" + hisVersion + "'");

        } catch (Exception e) {
            log.info("Erroe occur while getchangeID:sql String is:"
                    + sql.toString() + " and Exception info is:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }

        return statID != 0 ? true : false;
    }

    public UserInfo getAssingInfo(int entityID,int workItemID,String formName,long hisVersion)
            throws Exception {
        // Returns the record's assignee id and name, which stay empty when no row matches. channel
        // is the inputType of the assignto field in form formName at hisVersion, and it defaults
        // to 1 when none is recorded.
        UserInfo userInfo = new UserInfo();
        userInfo.setUserID("");
        userInfo.setUserName("");
        userInfo.setChannel("1");
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("select assignto,(select username from org_userinfo where userid = a.assignto) as assigntoUser");
            sql.append(" from " + EntityUtils.getTableName(entityID) + " a where id = ").append(workItemID);
            Vector resVector = dbm.executeQueryVector3(sql.toString());
            for (Iterator iterator = resVector.iterator(); iterator.hasNext();) {
                Hashtable result = (Hashtable) iterator.next();
                userInfo.setUserID(result.get("ASSIGNTO").toString());
                userInfo.setUserName(result.get("ASSIGNTOUSER").toString());

            }
            
            String channel = dbm.executeQueryString("select inputType cnt from FORM_FIELD_HIS where entityid = " + entityID +
                                                    " and name ='"+escapeLiteral(formName)+"' and fldname = 'assignto' and hisver = '" + hisVersion + "'");
            if(channel == null){
                channel = "1";
            }
            
            userInfo.setChannel(channel);

        } catch (Exception e) {
            log.info("Erroe occur while getchangeID:sql String is:"
                    + sql.toString() + " and Exception info is:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }

        return userInfo;
    }

    public UserInfo getStatUserInfo(int entityID,int workItemID,int objStat)
            throws Exception {
        // Returns the preset user for state objStat of the record. With several rows the last one
        // read wins, and with none both fields stay empty.
        UserInfo userInfo = new UserInfo();
        userInfo.setUserID("");
        userInfo.setUserName("");
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("select b.*,(select username from org_userinfo a where a.userid = b.userid) as username from workitem_stat_user b");
            sql.append(" where objectid = ").append(entityID);
            sql.append(" and workitemid = ").append(workItemID);
            sql.append(" and statID = ").append(objStat);

            Vector resVector = dbm.executeQueryVector3(sql.toString());
            for (Iterator iterator = resVector.iterator(); iterator.hasNext();) {
                Hashtable result = (Hashtable) iterator.next();
                userInfo.setUserID(result.get("USERID").toString());
                userInfo.setUserName(result.get("USERNAME").toString());

            }

        } catch (Exception e) {
            log.info("Erroe occur while getStatUserInfo:sql String is:"
                    + sql.toString() + " and Exception info is:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }

        return userInfo;
    }

    /**
     * Resolves display names by type. users takes comma-separated ids. user, project and
     * department each look up one name. simpleobject finds the related entity through
     * entity_rel_entityrelation by propName and reads that entity's name column. A null or empty
     * id, or a lookup that finds nothing, gives an empty string.
     */
    public String getNameByID(String type,String id,String propName,int entityID) throws Exception {

        if (id == null || id.equals("")) {
            return "";
        }
        String tStr = "";
        StringBuffer sql = new StringBuffer();
        try {
            if (type.equals("users")) {
                
                //查询所有用户名
                sql.append("select username from org_userInfo where userid in ("+toQuotedList(Arrays.asList(id.split(",")))+")");
                Vector resVec = dbm.executeQueryVector3(sql.toString());
                Iterator iter = resVec.iterator();
                List dataList = new ArrayList(0);
                while(iter.hasNext()){
                    Hashtable result = (Hashtable)iter.next();
                    dataList.add(result.get("USERNAME"));
                }
                
                // The list's brackets and the spaces after commas are removed, which also removes
                // spaces inside names: A B and C give AB,C.
                return dataList.toString().replace("[","").replace("]", "").replace(" ", "");
            } else if (type.equals("user")) {
                sql.append("select username from org_userInfo where userid = '")
                        .append(escapeLiteral(id)).append("'");
            } else if (type.equals("project")) {
                sql
                        .append(
                                "select projectname from pj_baseinfo where projectid = '")
                        .append(escapeLiteral(id)).append("'");
            } else if (type.equals("department")) {
                sql
                        .append(
                                "select departmentname from dpt_department where departmentid = '")
                        .append(escapeLiteral(id)).append("'");
            } else if(type.equals("simpleobject")) {
                String rEntityIDSql = "select mentityid from entity_rel_entityrelation where rentityid="+entityID+" and rpropname='"+escapeLiteral(propName)+"'";
                String rEntityID = dbm.executeQueryString(rEntityIDSql);
                
                if(rEntityID != null){
                    sql.append("select name from ").append(EntityUtils.getTableName(Integer.parseInt(rEntityID))).append(" where id='").append(escapeLiteral(id)).append("'");
                }
            }
            tStr = dbm.executeQueryString(sql.toString());
            if(tStr == null){
                tStr = "";
            }
        } catch (Exception e) {
            log.info("Erroe occur while getNameByID:sql String is:"
                    + sql.toString() + " and Exception info is:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }
        return tStr;
    }

    /**
     * Delegates to ViewFilterUtil with this instance's DBManager.
     */
    public List getViewFilter(int entityID) throws Exception {
        return ViewFilterUtil.getViewFilterList(entityID,dbm);
    }


	/**
	 * 查询上次访问的vloc索引
	 * @param entityId 实体ID
	 * @param userID 登录用户id
	 * @return 视图名称
	 * @throws Exception
	*/
	public String getLastViewFilter(int entityId,int userID) throws Exception{
		// Returns the user's stored last view only while it is still one of the entity's views.
		// Otherwise it returns listview and deletes that user's other stored views for the entity.
		String result="";
		String sqls = "select a.lastview from "
			+ "entity_userlastview a,entity_view b where a.entityid="+entityId+" and a.userid="+userID+" and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "+entityId+")";

		try{
				
			result=dbm.executeQueryString(sqls);
			
			if(result==null){
				result="listview";
				dbm.delete("delete from entity_userlastview where entityid="+entityId+" and lastview!='listview' and userid = " + userID);
			}
		}catch(Exception e){
			log.info("Erroe occur while getViewFilter:sql String is:"+sqls+" and "+"Exception info is:"+e.toString());
			throw new Exception(e.getMessage());
		}				
		return result;
	}
	/**
	 * 更新上次访问的vloc索引
	 * @param entityId 实体ID
	 * @param viewName 视图名称
	 * @param userID 登录用户id
	 * @return 空字符串
	 * @throws Exception
	*/
	public String updateLastViewFilter(int entityId,String viewName,int userID) throws Exception{
		// Updates the stored last view with quotes doubled. When no row exists nothing changes;
		// insertLastViewFilter creates the row. Always returns an empty string.
		String result="";
		// 单引号转义
		String sql = "update entity_userlastview set lastview = '"+String.valueOf(viewName).replace("'", "''")+"' where entityid="+entityId+" and userid = "+userID;
		
		try{
				
			dbm.update(sql);
			
		}catch(Exception e){
			log.info("Erroe occur while updateLastViewFilter "+"SQL1 is:"+sql+" and "+"Exception info is:"+e.toString());
			throw new Exception(e.getMessage());
		}			
		
		return result;
	}
	/**
	 * 判断是否存在上次访问的vloc索引
	 * @param entityId 实体ID
	 * @param userID 登录用户id
	 * @return true:存在上次访问的vloc索引 false:不存在上次访问的vloc索引
	 * @throws Exception
	*/
	public boolean isHaveLastViewFilter(int entityId,int userID) throws Exception{
		// True when a stored last view exists and is still a view of the entity. Otherwise every
		// stored row for this user and entity is deleted, so a following insert starts from no
		// rows.
		boolean isHaveLast=false;
		String sql = "select a.lastview from  entity_userlastview a,entity_view b where a.entityid="+entityId +" and a.userid = "+userID+" and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "+entityId+")";
		String sql2 = "delete from entity_userlastview where entityid = "+entityId+" and userid="+userID;
		
		try{
				
			String sql1Result = dbm.executeQueryString(sql);
			
			if(sql1Result!=null && sql1Result.trim().length()!=0){
				isHaveLast = true;
			}else{
				dbm.delete(sql2);
			}
			
		}catch(Exception e){
			log.info("Erroe occur while isHaveLastViewFilter "+"SQL1 is:"+sql+" and "+"Exception info is:"+e.toString());
			throw new Exception(e.getMessage());
		}			
		return isHaveLast;
	}
	/**
	 * 插入上次访问的vloc索引
	 * @param entityId 实体ID
	 * @param viewName 视图名称
	 * @param userID 登录用户id
	 * @throws Exception
	*/
	public void insertLastViewFilter(int entityId,String viewName,int userID) throws Exception{

		// 单引号转义
		String sql = "insert into entity_userLastView (entityid,userid,lastview) values ("
				+ entityId + "," + userID + ",'" + String.valueOf(viewName).replace("'", "''") + "')";

		// Inserts one row with the view name quoted and single quotes doubled.
		try {

			dbm.insert(sql);

		} catch (Exception e) {
			log.info("Erroe occur while insertLastViewFilter " + "SQL1 is:"
					+ sql + " and " + "Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 取操作信息
	 * 
	 * @param vo
	 * @return
	 */
	public String remarkStr(WorkItemRemarkVO vo){
		// Formats one log entry: a header with time, user and operation, a dashed line, then the
		// remark text with a newline on each side.
		StringBuffer sb = new StringBuffer();
		sb.append("时间: " + vo.getOpDate());
		sb.append(" 用户: " + vo.getOpUserName());
		sb.append(" 操作: " + vo.getOpName());
		sb.append("\n---------------------------------------------------------");
		sb.append("\n" + vo.getRemark() + "\n");
		return sb.toString();
	}
	
	
	/**
	 * 取项目的日志信息
	 * 
	 * @param dbm
	 * @param entityId
	 * @param claimId
	 * @return
	 * @throws Exception
	 */
	public List getRemark(DBManager dbm, int entityId, int claimId) throws Exception {

		// Reads the record's log from <table>_rec in operation-date order. The left join keeps
		// entries whose user is gone, with OPUSER 0 for null and 未知用户 as the name. Empty rows are
		// skipped, and a null result gives an empty list.
		List list = new ArrayList();
		try {
			String recTableName = EntityUtils.getTableName(entityId) + "_rec";
			StringBuilder recsqlBuffer = new StringBuilder();
			recsqlBuffer
				.append("select c.ITEMID,"
								+ "c.REMARK,"
								+ "c.OPDATE,"
								+ "nvl(c.OPUSER,0) OPUSER,"
								+ "nvl(u.username, '未知用户') OPUSERNAME,"
								+ "c.OPNAME,"
								+ "c.OPRESULT "
								+ "from ")
				.append(recTableName).append(" c")
				.append(" left join org_userinfo u on u.userid = c.OPUSER")
				.append(" where itemid=").append(claimId).append(" order by c.OPDATE");


			Vector resutVector =dbm.executeQueryVector3(recsqlBuffer.toString());
			if (resutVector == null)
				return list;

			for (int i = 0; i < resutVector.size(); i++) {
				Hashtable t = (Hashtable) resutVector.get(i);
				if (t == null || t.size() == 0)
					continue;
				WorkItemRemarkVO vo = new WorkItemRemarkVO();
				vo.setItemID(Integer.parseInt((String) t.get("ITEMID")));
				vo.setRemark((String) t.get("REMARK"));
				vo.setOpDate((String) t.get("OPDATE"));
				vo.setOpUser((String) t.get("OPUSER"));
				vo.setOpUserName((String) t.get("OPUSERNAME"));
				vo.setOpName((String) t.get("OPNAME"));
				vo.setOpResult((String) t.get("OPRESULT"));
				list.add(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return list;
	}
	
	//增加日志
	public List<String> addRemarkSql(WorkItemRemarkVO vo, int entityId) throws Exception {
		// Public form that always includes the access-table changes.
		return addRemarkSql(vo, entityId, true);
	}
	
	//增加日志
	private List<String> addRemarkSql(WorkItemRemarkVO vo, int entityId, boolean ifAddAccess) throws Exception {
		// Builds the log insert for vo. When ifAddAccess is set, it adds delete-then-insert
		// statements that give the operating user an access row on the record. The role depends on
		// the first EntityUtils kind check that matches. Table names come from entity_table, and a
		// non-positive item id returns null.
		if(vo.getItemID() <= 0)	return null;
		
		List<String> sqlList = new ArrayList<String>();
		// 获取实体对应表
		StringBuffer sb = new StringBuffer();
		// Both table names are read at once, outside any batch, before the statements are built.
		String entityRecTable = dbm.executeQueryString("select rectable from entity_table where entityid = " + entityId);
		String entityAccessTable = dbm.executeQueryString("select accesstable from entity_table where entityid = " + entityId);
		
		// 增加日志信息（文本中的单引号转义）
		sb.append("insert into ")
		  .append(entityRecTable)
		  .append(" (ITEMID,REMARK,OPDATE,OPUSER,OPNAME,OPRESULT) ")
		  .append(" values(").append(vo.getItemID())
		  .append(", '").append(String.valueOf(vo.getRemark()).replace("'", "''"))
		  .append("', sysdate, ").append(vo.getOpUser())
		  .append(", '").append(String.valueOf(vo.getOpName()).replace("'", "''"))
		  .append("', '").append(String.valueOf(vo.getOpResult()).replace("'", "''"))
		  .append("')");
		sqlList.add(sb.toString());
		
		// 处理实体记录权限表
		if(ifAddAccess) {
			// Each delete before its insert leaves exactly one row for the role, record and user.
			if(EntityUtils.isWorkitemObject4Voc(entityId)) {
				// The role id is built in SQL by joining 40 with the component type of the
				// entity's function component.
				sqlList.add("delete from " + entityAccessTable + " where roleid in (select '40'||componenttype from org_functioncomponent where componentid=" + entityId + ") and id=" + vo.getItemID() + " and userid=" + vo.getOpUser());
				sqlList.add("insert into " + entityAccessTable + "(roleid,accesstype,modifyperson,modifydate,id,userid) select '40'||componenttype,2," + vo.getOpUser() + ",sysdate," + vo.getItemID() + "," + vo.getOpUser() + " from org_functioncomponent where componentid=" + entityId);
			} else if(EntityUtils.isWorkitemObject4User(entityId)) {
				sqlList.add("delete from " + entityAccessTable + " where roleid=9 and id=" + vo.getItemID() + " and userid=" + vo.getOpUser());
				sb = new StringBuffer();
				sb.append("insert into " + entityAccessTable + "(roleid,accesstype,modifyperson,modifydate,id,userid)") 
				  .append(" values(9,2," + vo.getOpUser() + ",sysdate," + vo.getItemID() + "," + vo.getOpUser() + ")");
				sqlList.add(sb.toString());
			} else if (EntityUtils.isWorkItem4vn(entityId)) {
				sqlList.add("delete from " + entityAccessTable + " where roleid=25 and id=" + vo.getItemID() + " and userid=" + vo.getOpUser());
				sb = new StringBuffer();
				sb.append("insert into " + entityAccessTable + "(roleid,accesstype,modifyperson,modifydate,id,userid)") 
				  .append(" values(25,2," + vo.getOpUser() + ",sysdate," + vo.getItemID() + "," + vo.getOpUser() + ")");
				sqlList.add(sb.toString());
			}
			/*
			 * 修改相关阶段权限 
			 */
			else if (EntityUtils.isWorkitemObject4phase(entityId))
			{
				sqlList.add("delete from " + entityAccessTable + " where roleid=9 and id=" + vo.getItemID() + " and userid=" + vo.getOpUser());
				sb = new StringBuffer();
				sb.append("insert into " + entityAccessTable + "(roleid,accesstype,modifyperson,modifydate,id,userid)") 
				.append(" values(9,2," + vo.getOpUser() + ",sysdate," + vo.getItemID() + "," + vo.getOpUser()
						+ ")");
				sqlList.add(sb.toString());
			}
		}
		
		return sqlList;
	}
	
	//增加日志
	public void addRemark(DBManager dbm, WorkItemRemarkVO vo, int entityId) throws Exception {
		// Runs the remark insert and its access changes as one batch. Nothing runs when the item
		// id is not above zero.
		try {
			
			List<String> sqlList = addRemarkSql(vo, entityId);
			if(sqlList == null) return;

			dbm.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} 
	}
	
	//合并日志信息
	public String concatArr(List list, String split) {
		// Joins remarkStr blocks with split. Each block already ends in a newline, so the text
		// ends in that newline followed by split. The delete removes the single character just
		// before the last one, so with split \n the two final newlines become one.
		StringBuffer sb = new StringBuffer();
		if(list == null || list.size() == 0)	return sb.toString();
		
		for(int i = 0; i < list.size(); i++) {
			sb.append(remarkStr((WorkItemRemarkVO)list.get(i)) + split);
		}
		if(sb.length() > 0)	sb.delete(sb.length() - split.length() - 1, sb.length() - 1);
		return sb.toString();
	}
	

	//是否工单管理员
	public static boolean isWorkItemMgr(DBManager dbm, int  fcompId, int userId) throws Exception {
		// True when any role of the user has accesslevel above zero on component HZQX. userId is
		// an int, so only digits enter the SQL.
		String sql = "select count(1) from org_roleaccess ra join org_userroleinfo ur on ur.roleid=ra.roleid " +
			"where ur.userid=" + userId + " and ra.componentid=" + HZQX + " and ra.accesslevel>0";
		return dbm.executeQueryInt(sql) > 0;
	}
	
	
	//是否工单经理
	public static boolean isWorkItemMgr2(DBManager dbm, int  fcompId, int userId) throws Exception {
		// Same check as isWorkItemMgr against component HZQX2.
		String sql = "select count(1) from org_roleaccess ra join org_userroleinfo ur on ur.roleid=ra.roleid " +
					"where ur.userid=" + userId + " and ra.componentid=" + HZQX2 + " and ra.accesslevel>0";
		return dbm.executeQueryInt(sql) > 0;
	}

	/**
	 * @description 获取已经分配的人员
	 * @param dbm
	 * @param entityID
	 * @param itemId
	 * @return
	 * @throws Exception
	 */
	public String getAssignList(DBManager dbm,String entityID, String itemId) throws Exception  {
		// Lists each distinct user found in the record's log as {userid:...,username:'...'},
		// joined into one bracketed array string. No entries give an empty string. entityID and
		// itemId must be numeric, since toId parses them.
		String result="";
		StringBuffer sb=new StringBuffer();
		StringBuffer query=new StringBuffer();
		try{
			query.append("SELECT DISTINCT A.OPUSER,B.USERNAME FROM ");
			query.append(getRecTableName(entityID));
			query.append(" A");
			query.append(" LEFT JOIN ORG_USERINFO B ON A.OPUSER = B.USERID");
			query.append(" WHERE ITEMID=");
			query.append(toId(itemId));
			Vector vector=dbm.executeQueryVector3(query.toString());
			Hashtable ht=null;
			for (Object object : vector) {
				ht=(Hashtable)object;
				String userID=ht.get("OPUSER").toString();
				String userName=ht.get("USERNAME").toString();
				sb.append("{userid:");
				sb.append(userID);
				sb.append(",username:'");
				sb.append(userName);
				sb.append("'},");
			}
			if(sb.length()>0){
				String temp=sb.substring(0,sb.length()-1);
				result="["+temp+"]";
			}
		}catch(Exception e){
			log.error("[message]:"+e.getMessage());
			throw e;
		}
		return result;
	}
	
	/**
	 * @description 获取实体表名称
	 * @param entityID
	 * @return
	 * @throws Exception
	 */
	private String getRecTableName(String entityID) throws Exception {
		// Returns the log table name configured for the entity in entity_table.
		StringBuffer query=new StringBuffer();
		query.append("select rectable from entity_table where entityid = ");
		query.append(toId(entityID));
		return dbm.executeQueryString(query.toString());
	}

	/**
	 * @description 解析数值型主键
	 * @param value
	 * @return
	 */
	private static long toId(String value) {
		// Trims and parses as long, so only a number reaches the SQL. Other text throws
		// NumberFormatException, and null throws NullPointerException.
		return Long.parseLong(value.trim());
	}
	
	/**
	 * @description 发送邮件和信息
	 * @param dbm
	 * @param assingUserId
	 * @param assignerUser
	 * @param assigneeUser
	 * @param entityID
	 * @param itemId
	 * @param rcevUserIdRef
	 * @throws Exception
	 */
	public void sendMailAndMsg(DBManager dbm, int assingUserId,String assignerUser,String assigneeUser,
			String entityID, String itemId,String rcevUserIdRef) throws Exception  {
		// Builds a title from the entity display name and a text naming assignee, assigner,
		// current time, entity and item name. It stores this as a board message from assingUserId
		// to rcevUserIdRef and also as mail. The mail recipient list uses semicolons where the
		// message list uses commas.
		try{
			Date cDate=new Date();			
			String entityName=getEntityName(dbm,entityID);
			String entityValue=getWorkItemName(dbm,entityID,itemId);
			String title=entityName+"分配通知";
			String recContent=assigneeUser+" 被 "+assignerUser+" 在 "+DateUtil.getTimeNow(cDate)+" 分配到 "+entityName+" ["+entityValue+"]";
			
			// 消息通知处理
			MsgBoardGenerator msgGenerator = new MsgBoardGenerator();
			// 添加消息
			msgGenerator.addMsg(dbm, assingUserId, title, recContent,
					rcevUserIdRef, entityID, itemId, cDate);
			// 添加邮件
			msgGenerator.addMail(dbm, title, recContent,
					rcevUserIdRef.replaceAll(",", ";"));

		}catch(Exception e){
			log.error("[message]:"+e.getMessage());
			throw e;
		}
	}
	/**
	 * @description 获取实体名称
	 * @param dbm
	 * @param entityID
	 * @return
	 * @throws Exception
	 */
	public String getEntityName(DBManager dbm, String entityID) throws Exception {		
		// Returns the entity's DISPLAYNAME from ENTITY_INFO, with entityID parsed as a number
		// first.
		String result="";
		StringBuffer query=new StringBuffer();
		query.append("SELECT DISPLAYNAME FROM ENTITY_INFO WHERE ENTITYID = ");
		query.append(toId(entityID));
		return dbm.executeQueryString(query.toString());
	}
	
	/**
	 * @description 获取工作项名称
	 * @param dbm
	 * @param entityID
	 * @param itemId
	 * @return
	 * @throws Exception
	 */
	public String getWorkItemName(DBManager dbm, String entityID,String itemId) throws Exception {
		// Returns the NAME of one record, with both ids checked as numbers.
		String result="";
		StringBuffer query=new StringBuffer();
		query.append("SELECT NAME FROM ");
		query.append(EntityUtils.getTableName(Integer.parseInt(entityID)));
		query.append(" WHERE ID = ");
		query.append(toId(itemId));
		return dbm.executeQueryString(query.toString());
	}
	/**
	 * @description 获取用户姓名
	 * @param dbm
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public String getUserName(DBManager dbm, String userId)throws Exception{
		// Returns the user's name, or whatever executeQueryString gives when no row matches.
		// Failures are logged at error level and rethrown.
		String result="";
		StringBuffer query=new StringBuffer();
		try{
			query.append("SELECT USERNAME FROM ORG_USERINFO WHERE USERID=");
			query.append(toId(userId));
			result = dbm.executeQueryString(query.toString());
		}catch(Exception e){
			log.error("[message]:"+e.getMessage());
			throw e;
		}
		return result;
	}
	
	
	/**
	 * Lists the users assigned to the project with submitstatus and approvalstatus 1, together
	 * with name, virtualres and assignment percentage. An empty or null projectId is queried as 0,
	 * and quotes are doubled.
	 */
	public List getPjassignment(DBManager dbm,String projectId) throws Exception{
		List list = new ArrayList();		
		try{			
			if(null==projectId || "".equals(projectId)){
				projectId="0";
			}
			
			StringBuffer query=new StringBuffer();
			query.append(" select p.userid,o.username,o.virtualres,p.assignmentpercent from pj_assignment p left join org_userinfo o on p.userid=o.userid ");
			// 单引号转义
			query.append(" where p.submitstatus=1 and p.approvalstatus=1 and p.projectid='"+projectId.replace("'", "''")+"'");
			

			Vector resutVector =dbm.executeQueryVector3(query.toString());
			if (resutVector == null)
				return list;

			for (int i = 0; i < resutVector.size(); i++) {
				Hashtable t = (Hashtable) resutVector.get(i);				

				if (t == null || t.size() == 0)		continue;
				
				PjassignmentlVO vo = new PjassignmentlVO();

				vo.setUserid((String) t.get("USERID"));
				vo.setUsername((String) t.get("USERNAME"));
				vo.setAssignmentpercent(Double.parseDouble(t.get("ASSIGNMENTPERCENT").toString()));
				vo.setAssignmentpercent(Double.parseDouble(t.get("ASSIGNMENTPERCENT").toString()));
				vo.setVirtualres(Integer.parseInt(t.get("VIRTUALRES").toString()));
				list.add(vo);
			}

		}catch(Exception e){
			log.error("[message]:"+e.getMessage());
			throw e;
		}
		return list;
	}
	
	/**
	 * For each comma-separated user not yet on the project, adds a pj_assignment row at 100
	 * percent. The project's plan dates are used as both plan and forecast dates. The existing-row
	 * count makes repeated calls skip users already assigned. Returns 1 after processing a
	 * non-empty projectId, and 0 when it is empty or a lookup returns nothing.
	 */
	public int insertPjassignment(DBManager dbm,String projectId,String userId) throws Exception{
		int assignmentId=0;
		try {
			if(null!=projectId && !"".equals(projectId)){
				long pid = toId(projectId);
				Vector resutVector =dbm.executeQueryVector3("select pb.planstartdate,pb.planenddate from pj_baseinfo pb where projectid="+pid);
				if (resutVector == null)
					return 0;

				Hashtable t = (Hashtable) resutVector.get(0);				

				if (t == null || t.size() == 0)		return 0;
				// Keeps the first ten characters and turns - into / so the text matches the
				// yyyy/MM/dd mask used in the insert.
				String planstartdate=((String) t.get("PLANSTARTDATE")).substring(0,10).replaceAll("-", "/");
				String planenddate =((String) t.get("PLANENDDATE")).substring(0,10).replaceAll("-", "/");				
				String[] users=userId.split(",");
				for(int i=0;i<users.length;i++){
					long uid = toId(users[i]);
					resutVector=dbm.executeQueryVector3("select count(*) as count from pj_assignment where projectid="+pid+" and userid="+uid);
					if (resutVector == null)
						return 0;
					t = (Hashtable) resutVector.get(0);				
					if (t == null || t.size() == 0)		return 0;
					if(Integer.parseInt((String)t.get("COUNT"))==0){
						UIDGenerator uidg = new UIDGenerator();
						long newID = uidg.getNewID(dbm, "pj_assignmentid");
						StringBuffer pjassignment=new StringBuffer();
						pjassignment.append(" insert into pj_assignment (assignmentid,projectid,userid,assignmentpercent,submitstatus,approvalstatus,modifyperson,ismatch,planstartdate,planenddate,forecaststartdate,forecastenddate,modifydate) values ");
						pjassignment.append("("+newID+","+pid+","+uid+",100,1,1,1,1,to_date('"+planstartdate+"','yyyy/MM/dd'),to_date('"+planenddate+"','yyyy/MM/dd'),to_date('"+planstartdate+"','yyyy/MM/dd'),to_date('"+planenddate+"','yyyy/MM/dd'),to_date(TO_CHAR(SYSDATE, 'YYYY/MM/DD HH24:MI:SS'),'YYYY/MM/DD HH24:MI:SS'))");
						dbm.insert(pjassignment.toString());
					}
				}
				assignmentId=1;
			}
			
		}catch(Exception e){
			
			log.error("[message]:"+e.getMessage());
			throw e;
		}
		return assignmentId;
	}
}
