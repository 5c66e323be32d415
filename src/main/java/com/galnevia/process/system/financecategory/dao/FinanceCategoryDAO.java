/*
 * Reads and updates rows of cfg_financecategorypara. Reads run at once through DBManager and come
 * back as FinanceCategoryVO objects. Updates are not run here: they are built as SQL strings and
 * collected in sqlBatch, which the caller fetches with getSqlBatch and executes once
 * updateFianaceCategoryList has filled it.
 */
package com.galnevia.process.system.financecategory.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.financecategory.vo.FinanceCategoryVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class FinanceCategoryDAO {
	private static ILogger log = LoggerManager.getInstance().create(
			FinanceCategoryDAO.class.getName());

	/**
	 * Holds the UPDATE statements built by this instance; entries are only ever added, so one
	 * instance gathers every statement it has built.
	 */
	private List sqlBatch = new ArrayList();

	/**
	 * 查询全部财务科目记录
	 * 
	 * @param dbm
	 *            DBManager
	 * @return List
	 * @throws Exception
	 */
	public List getFinanceCategory(DBManager dbm) throws Exception {
		List financeCategoryList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("select categoryId ,name ,description from cfg_financecategorypara order by categoryId");    
		log.info(sql.toString());
		try {
			List list = dbm.executeQueryVector3(sql.toString());
			Iterator it = list.iterator();
			while (it.hasNext()) {
				FinanceCategoryVO fvo = new FinanceCategoryVO();
				// Each row is a Hashtable keyed by upper-case column names, hence the toUpperCase
				// lookups. A null NAME or DESCRIPTION raises NullPointerException, which the
				// second catch logs and rethrows as a plain Exception carrying only the message.
				Hashtable ht = (Hashtable) it.next();	    	
				fvo.setCategoryId(Integer.parseInt(ht.get("CategoryId".toUpperCase()).toString()));
				fvo.setName((ht.get("name".toUpperCase()).toString()).trim());
				fvo.setDescription((ht.get("Description".toUpperCase()).toString()));
				financeCategoryList.add(fvo);
			}

		} catch (SQLException e) {
			log.error("getFinanceCategory() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getFinanceCategory() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return financeCategoryList;
    }

	/**
	 * 生成更新一条财务科目表记录的SQL并放入SQL语句容器
	 * 
	 * @param dbm
	 *            DBManager
	 * @param fvo
	 *            FinanceCategoryVO
	 */
	public void updataSingelFinanceCategory(DBManager dbm,FinanceCategoryVO fvo) {
		StringBuffer sql = new StringBuffer();
		// An empty name is written as a single space, and a null name throws NullPointerException
		// at this check.
		if(fvo.getName().equals("")) fvo.setName(" ");
	    // Text values are wrapped in single quotes with inner quotes doubled, so a name of It's
	    // becomes 'It''s'. The date from DateUtil.convertDate goes in unquoted, and the empty
	    // appends add nothing, so that result has to be a complete SQL expression on its own.
	    sql.append("UPDATE cfg_financecategorypara SET Description=" ).append("'")
		                 .append(escapeSql(fvo.getDescription())).append("'").append(",")
		                 .append("name=" ).append("'")
		                 .append(escapeSql(fvo.getName())).append("'").append(",")
						 .append("modifyperson=").append(fvo.getModifyPerson()).append(",")
					     .append("modifydate=" ).append("")
		                 .append(DateUtil.convertDate(fvo.getModifyDate())).append("")
                         .append(" where categoryId =").append(fvo.getCategoryId());

		sqlBatch.add(sql.toString());
    }

	// 转义字符串常量中的单引号
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 更新财务科目表里面的记录
	 * 
	 * @param dbm
	 *            DBManager
	 * @param financeCategoryList
	 *            FinanceCategoryVO 列表
	 * @throws Exception
	 */
	public void updateFianaceCategoryList(DBManager dbm, List financeCategoryList) throws Exception{

		// A null list throws at size() before the try is reached. A failure on any element stops
		// the loop, but statements built for earlier elements stay in sqlBatch.
		for (int i = 0; i <financeCategoryList.size();i++) {
			try {
				updataSingelFinanceCategory(dbm, (FinanceCategoryVO)financeCategoryList.get(i));
			} catch (Exception e) {
				log.error("updateFianaceCategoryList() [message]:"+ e.getMessage() + " [String]:" + e.toString());
				throw new Exception(e.getMessage());
			}
		}
	}

	/**
	 * SQL语句容器
	 * 
	 * @return List
	 */
	public List getSqlBatch() {
		// Returns the live list rather than a copy, so later calls on this DAO keep adding to what
		// the caller holds.
		return sqlBatch;
	}
}
