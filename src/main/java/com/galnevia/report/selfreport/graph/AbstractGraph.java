/*
 * Builds the SQL and grouping rows behind self-service report outputs such as tables, charts and
 * Gantt charts, leaving the actual config and data JSON to subclasses. The constructor reads
 * paging, sorting, grouping and column settings from the output config according to its output
 * type. getConfig and getData then reset the connection, config and entity, run init to build the
 * FROM subquery, and call the subclass hooks getGraphConfig or getGraphData. Those hooks call
 * getSQL or getCountSQL, which join the select list, fromsql and the WHERE clause built from the
 * shared condition fields. fromsql stays null until init has run, so getSQL is only usable after
 * getConfig or getData.
 */
package com.galnevia.report.selfreport.graph;

import com.galnevia.bpm.process.dao.WorkflowDAO;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.system.report.vo.RptEntityFieldVO;
import com.galnevia.process.system.report.vo.RptGanttChartVO;
import com.galnevia.process.system.report.vo.RptGraphVO;
import com.galnevia.process.system.report.vo.RptOutputVO;
import com.galnevia.process.system.report.vo.RptTableVO;
import com.galnevia.report.selfreport.EntityCFG;
import com.galnevia.report.selfreport.GraphCondition;
import com.galnevia.report.selfreport.GraphGrid;
import com.galnevia.report.selfreport.GraphGroup;
import com.galnevia.report.selfreport.GraphPage;
import com.galnevia.report.selfreport.GraphSorter;
import com.galnevia.report.selfreport.SelfReportDAO;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 图形接口
 * 
 */
public abstract class AbstractGraph {
	// 基础数据表\字段\配置
	protected EntityCFG entity;
	protected RptOutputVO reportCfg;
	protected DBManager dbm;

	// 查询对象SQL语句
	protected String fromsql = null;
	/**
	 * init always resets this to false, so getCondition starts its first clause with " where ".
	 */
	protected boolean hasDefaultCond = false;

	// 查询条件\排序方式\分组方式\分页方式\显示方式
	protected GraphCondition cond = null;
	protected GraphSorter sorter = null;
	protected GraphGroup group = null;
	protected GraphPage page = null;
	/**
	 * Holds the page saved by a negative setPageCount call, so restorePage can put it back.
	 */
	protected GraphPage usrpage = null;
	protected GraphGrid grid = null;
	// 下钻的参照字段
	protected GraphGrid refgrid = null;
	// 下钻条件
	protected GraphCondition drillcond = null;
	// 行过滤条件
	protected GraphCondition objcond = null;
	protected int pageno = 1;

	// 返回数据类型
	public static int DATA_ALL = 0;
	public static int DATA_GRAPH = 1;
	public static int DATA_TABLE = 2;

	/**
	 * Output kind from getConfig(): 0 for a table, 2 for Gantt, 3 for output type 3, or 10 plus
	 * the graph type for a graph. getConfig(DBManager, …) writes it into the config JSON as
	 * "type".
	 */
	private int gtype = 0;

	/**
	 * 输入各种基本成员变量后,获取图形配置
	 * 
	 * @throws Exception
	 */
	protected abstract JSONObject getGraphConfig() throws Exception;

	/**
	 * 输入各种基本成员变量后,获取图形数据
	 * 
	 * @param type
	 * @throws Exception
	 */
	protected abstract JSONArray getGraphData(final int type) throws Exception;

	/**
	 * 根据给定的数据进行下钻处理
	 * 
	 * @param condition
	 * @throws Exception
	 */
	abstract public GraphCondition getDrillCondition(JSONArray condition)
			throws Exception;

	protected abstract void getField() throws Exception;

	/**
	 * 创建报表对象
	 */
	public AbstractGraph(DBManager dbm, RptOutputVO rptOutputVO) {
		// Set before the try block so the private getConfig can read it even if getField throws.
		this.reportCfg = rptOutputVO;
		try {
			this.dbm = dbm;
			// Subclass hook run from this constructor, so by Java rules it runs before the
			// subclass's own field initializers and constructor body.
			getField();
			// 设置默认值
			this.getConfig();
		} catch (Exception e) {
			// A failure here is only printed; the object is still built with whatever page,
			// sorter, group and grid were set before the exception.
			e.printStackTrace();
		}
	}

	public void setCondition(GraphCondition cond) {
		this.cond = cond;
	}

	public void setDrillCondition(GraphCondition drillcond) {
		this.drillcond = drillcond;
	}

	/**
	 * Creates the condition on first use, so callers can add fields without calling setCondition
	 * first.
	 */
	protected void uptCondition(String field, String val) {
		if (this.cond == null) {
			this.cond = new GraphCondition();
		}
		this.cond.add(field, val);
	}

	protected void uptDrillCondition(String field, String val) {
		if (this.drillcond == null) {
			this.drillcond = new GraphCondition();
		}
		this.drillcond.add(field, val);
	}

	protected void setSorter(GraphSorter sorter) {
		this.sorter = sorter;
	}

	protected void setGroup(GraphGroup group) {
		this.group = group;
	}

	protected void setPage(GraphPage page) {
		this.page = page;
	}

	protected void setGrid(GraphGrid grid) {
		this.grid = grid;
	}

	public void setRefGrid(GraphGrid refgrid) {
		this.refgrid = refgrid;
	}

	/**
	 * Adds a row filter; getCondition ANDs it into the WHERE clause, and getCondSelString appends
	 * the key as raw select text.
	 */
	public void limit(String key, String val) {
		if (this.objcond == null) {
			this.objcond = new GraphCondition();
		}
		this.objcond.add(key, val);
	}

	/**
	 * 创建报表配置
	 * 
	 * @throws Exception
	 */
	public JSONObject getConfig(DBManager dbm, RptOutputVO rptOutputVO,
			EntityCFG cfg) throws Exception {
		this.dbm = dbm;
		this.reportCfg = rptOutputVO;
		this.entity = cfg;
		this.init();
		JSONObject config = getGraphConfig();
		// Stored as a string, e.g. a graph of type 3 gives "13".
		config.put("type", String.valueOf(gtype));
		return config;
	}

	/**
	 * 创建报表内容
	 * 
	 * @throws Exception
	 */
	public JSONArray getData(DBManager dbm, RptOutputVO rptOutputVO,
			EntityCFG entity) throws Exception {
		return getData(dbm, rptOutputVO, entity, DATA_ALL);
	}

	/**
	 * 创建报表内容
	 * 
	 * @throws Exception
	 */
	public JSONArray getData(DBManager dbm, RptOutputVO rptOutputVO,
			EntityCFG entity, int dataType) throws Exception {
		this.dbm = dbm;
		this.reportCfg = rptOutputVO;
		this.entity = entity;
		this.init();
		return getGraphData(dataType);
	}

	/**
	 * 设置当前页码
	 * 
	 * @param pageno
	 */
	public void setPageNo(int pageno) {
		this.pageno = pageno;
	}

	/**
	 * 重新设置分页
	 * 
	 * @param pageno
	 */
	public void setPageCount(int pageno) {
		// Only a negative count saves the current page, and a second negative call overwrites the
		// saved one. After setPageCount(5) alone, restorePage has nothing to restore.
		if (pageno < 0) {
			this.usrpage = this.page;
		}
		this.page = new GraphPage(pageno);
	}

	/**
	 * 恢复到默认分页属性
	 */
	public void restorePage() {
		if (this.usrpage != null) {
			this.page = this.usrpage;
			this.usrpage = null;
		}
	}

	/**
	 * Always rounds to two decimals half-up; the len argument is not used. For example "12.345"
	 * gives "12.35", and text that is not a number comes back unchanged.
	 */
	protected String floor(String per, int len) {
		try {
			BigDecimal d = new BigDecimal(per);
			d = d.setScale(2, BigDecimal.ROUND_HALF_UP);
			return d.toString();
		} catch (Exception e) {
			return per;
		}
	}

	/**
	 * 初始化报表的分页/排序/分组等信息
	 */
	private void getConfig() {
		// Table output (0) needs a table config. Gantt output (2) sets only page and sorter. Graph
		// output (1) takes its settings from the graph's nested table. If the graph config is
		// null, gtype keeps its initial 0.
		RptTableVO table = reportCfg.getRptTableVO();
		if (reportCfg.getOutputType() == 0 && table != null) {
			page = new GraphPage(table.getCount());
			sorter = new GraphSorter(table.getSortList());
			group = new GraphGroup(table.getGroupList());
			grid = new GraphGrid(table.getViewList());
			gtype = 0;
		}
		if (reportCfg.getOutputType() == 2) {
			RptGanttChartVO gtable = reportCfg.getRptGatteChartVO();
			if (gtable != null) {
				page = new GraphPage(gtable.getCount());
				sorter = new GraphSorter(gtable.getSortList());
			}
			gtype = 2;
		} else if (reportCfg.getOutputType() == 1) {
			RptGraphVO graph = reportCfg.getRptGraphVO();
			if (graph != null) {
				RptTableVO data = graph.getRptTableVO();
				if (data != null) {
					page = new GraphPage(data.getCount());
					sorter = new GraphSorter(data.getSortList());
					group = new GraphGroup(data.getGroupList());
					grid = new GraphGrid(data.getViewList());
				}
				gtype = 10 + graph.getGraphType();
			}
		} else if (reportCfg.getOutputType() == 3) {
			gtype = 3;
		}
	}

	/**
	 * Rebuilds fromsql on every call from the current entity, and the result always ends with the
	 * alias "m".
	 */
	private void init() throws Exception {
		StringBuffer buf = new StringBuffer();
		// 16/17 为流程实体,其查询语句由工作流提供
		if (entity.getEntityId() == 16
				|| entity.getEntityId() == 17) {
			// Entities 16 and 17 take their subquery from the workflow DAO instead of a table
			// join.
			WorkflowDAO dao = new WorkflowDAO(dbm);
			buf.append(" from (").append(
					dao.getFlowInfo(entity.getEntityId()) + ") m ");
		} else {
			// For main table T, field table F and ids A and B with an empty condition this gives "
			// from (select * from T m left join F e on  m.A=e.B) m ".
			buf.append(" from (select * from ").append(entity.getMainTable())
					.append(" m");
			buf.append(" left join ").append(entity.getFldTable()).append(
					" e on ");
			buf.append(" m.").append(entity.getMainId()).append("=e.").append(
					entity.getFldId());
			// The entity condition is placed directly after the join predicate, so it must supply
			// its own leading keyword or be empty.
			buf.append(entity.getCondition()).append(") m ");
		}
		this.fromsql = buf.toString();
		this.hasDefaultCond = false;

	}

	/**
	 * 获取字段控制信息
	 * 
	 * @return
	 */
	protected LinkedList<RptEntityFieldVO> getTableList() {
		// Returns an empty list rather than null when there is no table config, so callers can
		// iterate without a null check.
		RptTableVO table = reportCfg.getRptTableVO();
		if (table == null) {
			return new LinkedList<RptEntityFieldVO>();
		}
		return table.getViewList();
	}

	/**
	 * 获取字段控制信息
	 * 
	 * @return
	 */
	protected LinkedList<RptEntityFieldVO> getDrilldownTableList() {
		// Reads the columns of the graph's nested table, which is used for drill-down; returns an
		// empty list if either level is missing.
		RptGraphVO rptGraphVO = reportCfg.getRptGraphVO();
		if (rptGraphVO == null) {
			return new LinkedList<RptEntityFieldVO>();
		}
		RptTableVO table = rptGraphVO.getRptTableVO();
		if (table == null) {
			return new LinkedList<RptEntityFieldVO>();
		}
		return table.getViewList();
	}

	/**
	 * 获取分组数据
	 * 
	 * @param data
	 * @return
	 */
	protected LinkedList<JSONObject> getGroup(Hashtable data, String prev,
			String listid) {

		// Returns the group header rows to emit before a data row, given the previous row's group
		// path in prev. Every group field and display field must be present in data under its
		// upper-case name, or toString fails on the null lookup.
		LinkedList<JSONObject> groups = new LinkedList<JSONObject>();

		LinkedList<RptEntityFieldVO> namelist = group.getNameList();

		StringBuffer curid = new StringBuffer();
		// 获取分组名称
		String[] name = new String[namelist.size()];
		String[] val = new String[namelist.size()];
		for (int i = 0; i < namelist.size(); i++) {
			if (curid.length() > 0) {
				curid.append("_");
			}
			String v = data.get(namelist.get(i).getGroupFieldName()
					.toUpperCase()).toString();
			// Empty values become "#vpnull#" and underscores become "#+#", so "_" only ever
			// separates group levels in the path.
			v = v.length() == 0 ? "#vpnull#" : v.replaceAll("_", "#+#");
			curid.append(v);
			val[i] = v;
			name[i] = namelist.get(i).getDisplayname()
					+ ":"
					+ data.get(namelist.get(i).getRptFieldName().toUpperCase())
							.toString();
		}

		if (prev != null) {
			prev.replaceAll("#vpnull#", "");
		}
		// The same path as the previous row means it belongs to an existing group, so no header
		// rows are added.
		if (prev != null && curid.toString().equalsIgnoreCase(prev)) {
			return groups;
		}

		// A null prev splits into one empty string, so level 0 is compared with "". An encoded
		// value is never empty, so every level emits a header.
		String[] ppre = prev == null ? "".split("_") : prev.split("_");
		String currStrPre = curid.toString();
		String currParent = null;
		String previid = null;
		String leafid = null;
		for (int i = 0; i < namelist.size(); i++) {
			previid = previid == null ? val[i] : previid + "_" + val[i];
			previid = previid == null ? "" : previid;
			// Once the previous path has fewer levels than the current one, only "_" is appended.
			leafid = ppre.length <= i ? (leafid == null ? null : leafid + "_")
					: (leafid == null ? ppre[i] : leafid + "_" + ppre[i]);
			// Shared leading levels are existing parents. From the first differing level down,
			// each level emits a header. For prev "A_X" and current "A_Y", level 0 matches ("A"),
			// and level 1 emits _id "A_Y" with _parent "A".
			if (previid.equals(leafid)) {
				currParent = previid;
			} else {
				if ((previid != null && previid.length() != 0) || leafid != null) {
					JSONObject json = new JSONObject();
					json.put(listid, name[i]);
					json.put("_is_leaf", false);
					json.put("_parent", currParent);
					json.put("_id", previid);
					currParent = previid;
					groups.add(json);
				} else {
					currParent = previid;
				}
			}
		}
		return groups;
	}

	/**
	 * Builds a field VO with only its name and type set.
	 */
	protected RptEntityFieldVO crtFieldVO(String name, int tp) {
		RptEntityFieldVO field = new RptEntityFieldVO();
		field.setFldtype(tp);
		field.setFldname(name);
		return field;
	}

	/**
	 * 根据不同的时间要求返回不同的时间范围
	 * 
	 * @param type
	 * @return
	 */
	protected LinkedList<String> getDateInfo(int type) {
		// Returns four column expressions in the order name, start, end and percent. type 0, 1 or
		// 2 picks the date pair for the entity kind; any other type leaves start and end null. An
		// entity that matches no branch gets nulls for the first three and "completepercent".
		LinkedList<String> info = new LinkedList<String>();
		// 名称, 开始时间, 结束时间, 完成百分比
		int entityid = reportCfg.getEntityID();
		String namefield = null;
		String startfield = null;
		String endfield = null;
		String percentfield = "completepercent";
		if (entityid == 0
				|| entityid == 1) {
			namefield = "projectname";
			if (type == 0) {
				startfield = "planstartdate";
				endfield = "planenddate";
			} else if (type == 1) {
				startfield = "requirestartdate";
				endfield = "requireenddate";
			} else if (type == 2) {
				startfield = "actualstartdate";
				endfield = "actualenddate";
			}
		} else if (EntityUtils.isWBSObject(entityid)) {
			namefield = "taskname";
			if (type == 0) {
				startfield = "planstartdate";
				endfield = "planenddate";
			} else if (type == 1) {
				startfield = "forecaststartdate";
				endfield = "forecastenddate";
			} else if (type == 2) {
				startfield = "actualstartdate";
				endfield = "actualenddate";
			}
			// WBS progress is multiplied by 100, while phases and work items report a constant 0.
			percentfield = "completepercent*100";
		} else if (EntityUtils.isPhaseObject(entityid)) {
			namefield = "phasename";
			if (type == 0) {
				startfield = "forecastdate";
				endfield = "forecastenddate";
			} else if (type == 1) {
				startfield = "planstartdate";
				endfield = "planenddate";
			} else if (type == 2) {
				startfield = "actualstartdate";
				endfield = "acutalenddate";
			}
			percentfield = "0";
		} else if (EntityUtils.isWorkitemObject(entityid)) {
			namefield = "name";
			if (type == 0) {
				startfield = "planstartdate";
				endfield = "planfinishdate";
			} else if (type == 1) {
				startfield = "reqstartdate";
				endfield = "reqfinishdate";
			} else if (type == 2) {
				startfield = "actualstartdate";
				endfield = "actualfinishdate";
			}
			percentfield = "0";
		}
		info.add(namefield);
		info.add(startfield);
		info.add(endfield);
		info.add(percentfield);
		return info;
	}

	/**
	 * 获取SQL语句
	 */
	protected String getSQL() {
		// Builds the query for the first page.
		return getSQL(1);
	}

	/**
	 * Returns null when no columns are chosen. Group columns come first in ORDER BY, then sorter
	 * columns, e.g. group "a" and sorter "b desc" give " order by a,b desc".
	 */
	protected String getSQL(int pageno) {
		// 必须要选择字段
		if (grid == null || grid.size() == 0) {
			return null;
		}

		StringBuffer sql = new StringBuffer();
		sql.append("select * from (");
		sql.append("select ").append(getSelect());
		sql.append(" ").append(fromsql);
		// The inner query is wrapped so the WHERE clause filters on its output columns. That is
		// why getCondSelString adds condition fields to the select list.
		sql.append(")");
		sql.append(getCondition());

		StringBuffer order = new StringBuffer();
		if (group != null && group.size() > 0) {
			order.append(group.toString());
		}
		if (this.sorter != null && this.sorter.size() > 0) {
			if (order.length() > 0) {
				order.append(",");
			}
			order.append(this.sorter.toString());
		}

		StringBuffer updsql = new StringBuffer();
		if (order.length() > 0) {
			updsql.append(" order by ").append(order);
		}
		if (this.page == null) {
			// Stores a GraphPage(0) on the object itself, so later calls see a non-null page.
			this.page = new GraphPage(0);
		} else if (this.page.getPagenum() > 0 && updsql.length() == 0) {
			// 必须要排序,否则分页没有意义
			updsql.append(" order by ").append(
					this.grid.getList().get(0).getSortFieldName());
		}

		// Passes the base query, the ORDER BY text and the page number to the page object.
		return this.page.toSQL(sql.toString(), updsql.toString(), pageno);
	}

	/**
	 * Returns null unless there are columns and the page has paging. ClickURL.getCountIDName
	 * chooses the counted expression for the entity, and the count column is aliased with that
	 * same expression.
	 */
	protected String getCountSQL() {
		// 必须要选择字段
		if (grid == null || grid.size() == 0) {
			return null;
		}
		// 不能没有分页数据
		if (this.page == null || !this.page.hasPage()) {
			return null;
		}
		RptEntityFieldVO cntid = ClickURL
				.getCountIDName(this.reportCfg.getEntityID());

		StringBuffer sql = new StringBuffer();
		sql.append("select count(").append(cntid.getValsql()).append(") ")
				.append(cntid.getValsql());
		sql.append(" from(");
		sql.append("select * from (");
		sql.append("select ").append(getSelect());
		sql.append(" ").append(fromsql);
		sql.append(")");
		sql.append(")");
		sql.append(getCondition());
		return sql.toString();
	}

	private String getSelect() {
		StringBuffer sql = new StringBuffer();
		sql.append(grid.toString());
		if (refgrid != null && refgrid.size() > 0) {
			// refgrid receives the main grid through qc before its column text is read. A comma is
			// added only when that text is non-empty.
			refgrid.qc(grid);
			String sstr = refgrid.toString();
			if (sstr.length() > 0) {
				sql.append(",").append(sstr);
			}
		}
		sql.append(getCondSelString());
		return sql.toString();
	}

	/**
	 * Plain fields select only their value. Picture fields add the display value and image name,
	 * and other fields add the display value.
	 */
	private String toSelectString(RptEntityFieldVO f) {
		StringBuffer sql = new StringBuffer();
		if (f.isOriginalVal()) {
			sql.append(f.getValsql());
		} else if (f.isPicVal()) {
			sql.append(f.getValsql()).append(",").append(f.getDspvalsql())
					.append(",").append(f.getImagename());
		} else {
			sql.append(f.getValsql()).append(",").append(f.getDspvalsql());
		}
		return sql.toString();
	}

	/**
	 * Adds the columns needed by cond, drillcond, group and sorter, in that order. A field already
	 * in grid or refgrid, or already added through selvec, is skipped so it appears once.
	 */
	private String getCondSelString() {
		StringBuffer sql = new StringBuffer();
		Vector selvec = new Vector();
		// Where条件
		if (this.cond != null && this.cond.size() > 0) {
			LinkedList<RptEntityFieldVO> namelist = cond.getNameList();
			for (RptEntityFieldVO f : namelist) {
				String key = f.getFldname();
				if (grid.hasField(key) || (refgrid != null) && refgrid.hasField(key)) {
					continue;
				}
				sql.append(",").append(toSelectString(f));
				selvec.add(key);
			}
		}
		// 下钻数据条件
		if (this.drillcond != null && this.drillcond.size() > 0) {
			LinkedList<RptEntityFieldVO> namelist = drillcond.getNameList();
			for (RptEntityFieldVO f : namelist) {
				String key = f.getFldname();
				if (grid.hasField(key) || (refgrid != null) && refgrid.hasField(key) || selvec.contains(key)) {
					continue;
				}
				sql.append(",").append(toSelectString(f));
				selvec.add(key);
			}
		}
		// 分组条件
		if (this.group != null) {
			LinkedList<RptEntityFieldVO> namelist = this.group.getNameList();
			for (RptEntityFieldVO f : namelist) {
				String key = f.getFldname();
				if (grid.hasField(key) || (refgrid != null && refgrid.hasField(key))
						|| selvec.contains(key)) {
					continue;
				}
				sql.append(",").append(toSelectString(f));
				selvec.add(key);
			}
		}
		// 排序条件
		if (this.sorter != null) {
			LinkedList<RptEntityFieldVO> namelist = this.sorter.getNameList();
			for (RptEntityFieldVO f : namelist) {
				String key = f.getFldname();
				if (grid.hasField(key) || (refgrid != null && refgrid.hasField(key))
						|| selvec.contains(key)) {
					continue;
				}
				sql.append(",").append(toSelectString(f));
				selvec.add(key);
			}
		}
		// 附加条件
		if (this.objcond != null && this.objcond.size() > 0) {
			// objcond keys are appended as raw column text.
			for (Iterator vlst = this.objcond.iterator(); vlst.hasNext(); ) {
				String key = (String) vlst.next();
				if (grid.hasField(key) || (refgrid != null && refgrid.hasField(key))
						|| selvec.contains(key)) {
					continue;
				}
				sql.append(",").append(key);
			}
		}
		return sql.toString();
	}

	/**
	 * The first present clause opens with " where " and later ones use " and ", in the order cond,
	 * objcond, drillcond. For example, cond and drillcond give " where C and D".
	 */
	protected String getCondition() {
		StringBuffer sql = new StringBuffer();
		boolean isfirst = !this.hasDefaultCond;
		// Where条件
		if (this.cond != null && this.cond.size() > 0) {
			sql.append(this.hasDefaultCond ? " and " : " where ").append(
					this.cond.toString());
			isfirst = false;
		}
		// 附加条件
		if (this.objcond != null && this.objcond.size() > 0) {
			sql.append(isfirst ? " where " : " and ").append(
					this.objcond.toString());
			isfirst = false;
		}
		// 下钻数据条件
		if (this.drillcond != null && this.drillcond.size() > 0) {
			sql.append(isfirst ? " where " : " and ").append(
					this.drillcond.toString());
		}
		return sql.toString();
	}

	/**
	 * Creates a new DAO for each call and runs it on the current dbm.
	 */
	protected Vector getDataBySql(String sql) {
		SelfReportDAO sreportdao = new SelfReportDAO();
		return sreportdao.getDataBySql(dbm, sql);
	}

	/**
	 * Keeps the first occurrence of each name in its original order, and a null skipnames skips
	 * nothing. For example, [a,b,a,c] with skip [c] gives [a,b].
	 */
	protected Vector<String> getDistinctSQLNames(Vector<String> allnames,
			Vector<String> skipnames) {
		Vector<String> names = new Vector<String>();
		for (int i = 0; i < allnames.size(); i++) {
			String m = allnames.get(i);
			if (names.contains(m)
					|| (skipnames != null && skipnames.contains(m))) {
				continue;
			}
			names.add(m);
		}
		return names;
	}

	/**
	 * Joins the names with commas. An empty vector gives "", and a leading empty name gets no
	 * comma after it, e.g. ["", "x"] gives "x".
	 */
	protected String getNameStrings(Vector<String> names) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < names.size(); i++) {
			String name = names.get(i);
			if (buf.length() > 0) {
				buf.append(",");
			}
			buf.append(name);
		}
		return buf.toString();
	}
}
