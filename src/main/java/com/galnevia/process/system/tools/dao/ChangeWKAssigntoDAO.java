/*
 * Builds and runs a paged query over the work items of one entity type, leaving out items whose
 * status has flag 2 for that entity. It can filter by assignee, code, creator, name and owner.
 * Each call also stores the total row and page counts on the instance. So getPageTotal and
 * getRowTotal only reflect a query after getChangeWKAssigntoListData has run, and they stay 0
 * before then.
 */
package com.galnevia.process.system.tools.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.tools.vo.ChangeWKAssigntoVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

import java.util.Vector;

/**
 * 工作项修改经办人DAO
 */
public class ChangeWKAssigntoDAO {
	/**
	 * These two fields are written only by setPageTotal.
	 */
	private int pageTotal;
	private int rowTotla;
	private  ILogger log = LoggerManager.getInstance().create(ChangeWKAssigntoDAO.class.getName());
	private DBManager dbm;
    
    public ChangeWKAssigntoDAO(DBManager dbm) {
        this.dbm = dbm;
    }
	/**
	 * 获取该查询的总页数
	 * 
	 * @return int
	 */
	public int getPageTotal() {
		return pageTotal;
	}

	/**
	 * 获取该查询的总行数
	 * 
	 * @return int
	 */
	public int getRowTotal() {
		return rowTotla;
	}

	/**
	 * 设定在该查询中页数和行数
	 * 
	 * @param rowTotal
	 *            总行数
	 * @param pageSize
	 *            页容量
	 */
	private void setPageTotal(int rowTotal, int pageSize) {
		this.rowTotla = rowTotal;

		// Rounds the page count up: 45 rows at 20 per page gives 2 plus 1, so 3 pages, while 40
		// rows gives exactly 2. A pageSize of 0 throws ArithmeticException.
		if (rowTotal % pageSize == 0) {
			this.pageTotal = rowTotal / pageSize;
		} else {
			this.pageTotal = (rowTotal / pageSize) + 1;
		}
	}

	/**
	 * 获取工作项经办人数据
	 * 
	 * @param cwav
	 * @param pageNo
	 * @param pageSize
	 * @param sortName
	 * @param sortDir
	 * @return
	 */
	public Vector getChangeWKAssigntoListData(ChangeWKAssigntoVO cwav, int pageNo,
			int pageSize, String sortName, String sortDir) {
		
		Vector v = new Vector();
		try {
			WorkitemConfiguration conf = new WorkitemConfiguration();
			// A non-numeric entity id throws NumberFormatException here, and the catch below
			// handles it.
			WorkItem item = conf.getWorkitem(Integer.parseInt(cwav.getEntityid()));			
			String condition = getCondition(cwav);
			StringBuffer sql = new StringBuffer();
			// Scalar subselects add the status, class and user display names next to each raw id
			// column.
			sql.append("SELECT a.id,a.name,a.code,a.objstat," ).
			append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstatname," ).
			append("a.objtype," ).
			append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtypename," ).
			append("a.owner," ).
			append("(select username from org_userinfo where userid = a.owner) as ownername," ).
			append("a.assignto," ).
			append("(select username from org_userinfo where userid = a.assignto) as assigntoname," ).
			append("a.creator," ).
			append("(select username from org_userinfo where userid = a.creator) AS creatorname," ).
			append("a.createdate ").
			append("FROM ").
			append(item.getSysTableName() ).
			append(" a where a.objstat not in (select statid from WORKPROCESS_STAT where objectid = " ).
			append(Integer.parseInt(cwav.getEntityid())).
			append(" and flag = 2) ").
			append(condition);
			
			StringBuffer CountSql = new StringBuffer();
			// The count wraps the same filtered query with no ordering, so the row total matches
			// the rows the pages are drawn from.
			CountSql.append("select count(id) from (").append(sql).append(")");
			StringBuffer PageSql = new StringBuffer();
			// 組成SQL查询分页
			PageSql.append("select * from (").append(sql).append(")");
			// 排序列表，排序字段或方向不合法时按code排序
			if (sortName.equals("") || !isSafeOrderBy(sortName, sortDir)) {
				PageSql.append(" order by code");
			} else {
				PageSql.append(" order by " + sortName + " " + sortDir);
			}
			v = this.dbm.executeQueryVector4(PageSql.toString(), pageNo, pageSize);

			// The count query runs only after the page query has succeeded.
			setPageTotal(this.dbm.executeQueryInt(CountSql.toString()), pageSize);

		} catch (Exception e) {
			// For entity id "-1", any failure returns v: it is empty unless the page query had
			// already succeeded before the count failed. For any other id, the error is logged and
			// rethrown unchecked.
			if("-1".equals(cwav.getEntityid())){
				return v;
			}
			e.printStackTrace();
			log.error("ChangeWKAssigntoDAO getChangeWKAssigntoListData():", e);
			throw new RuntimeException("ChangeWKAssigntoDAO getChangeWKAssigntoListData() failed", e);
		}

		return v;
	}

	/**
	 * 拼查询条件
	 * 
	 * @param cwav
	 * @return
	 */
	private String getCondition(ChangeWKAssigntoVO cwav) {
		
		StringBuffer sql = new StringBuffer("");
		// Each id filter is skipped only for "", "0" or "-1". Otherwise the trimmed value is
		// parsed as a long, so only a number reaches the SQL.
		if(!"".equals(cwav.getAssignto())&&!"0".equals(cwav.getAssignto())&&!"-1".equals(cwav.getAssignto())){
			sql.append(" and assignto=" + Long.parseLong(cwav.getAssignto().trim()));
		}
		
		if(!"".equals(cwav.getCode())){
			// Single quotes in the value are doubled, so O'Neil becomes O''Neil. Any % or _ in the
			// value still acts as a LIKE wildcard.
			sql.append(" and code like '%" + escapeSql(cwav.getCode()) + "%'");
		}
		
		if(!"".equals(cwav.getCreator())&&!"0".equals(cwav.getCreator())&&!"-1".equals(cwav.getCreator())){
			sql.append(" and creator = " + Long.parseLong(cwav.getCreator().trim()) );
		}
		
		if(!"".equals(cwav.getName())){
			sql.append(" and name like '%" + escapeSql(cwav.getName()) + "%'");
		}
		
		if (!"".equals(cwav.getOwner())&&!"0".equals(cwav.getOwner())&&!"-1".equals(cwav.getOwner())) {
			sql.append(" and owner = " + Long.parseLong(cwav.getOwner().trim()));
		}
		// Every clause starts with " and ", so the result can follow the where clause directly. It
		// is empty when no filter applies.
		return sql.toString();
	}

	/**
	 * 转义字符串常量中的单引号
	 */
	private String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 排序字段只允许列名，排序方向只允许asc/desc
	 */
	private boolean isSafeOrderBy(String sortName, String sortDir) {
		// The column must be only letters, digits, underscores or dots. The direction may be empty
		// or asc/desc in any case once trimmed, but the untrimmed value is what gets appended.
		return sortName != null && sortName.matches("[\\w.]+")
				&& sortDir != null && sortDir.trim().matches("(?i)(asc|desc)?");
	}

}
