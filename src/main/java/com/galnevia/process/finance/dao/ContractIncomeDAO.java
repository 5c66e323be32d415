/*
 * Stores and reads the payment-plan entries ("events") of a contract, their actual payment records
 * and versioned history copies, by building SQL text and running it through the DBManager passed
 * in. Write methods queue statements on the instance's sqlBatch list. updateWarp runs that pending
 * batch first, then reads the contract's live rows in plan-date order and recomputes each row's
 * deviation and the running deviation. syscActual2Track builds the statement that rolls actual
 * records up into their plan row. Add, update and delete also build notification statements
 * through SystemMsgManager. getMonitorData counts the contracts in a monitor scope by
 * plan-versus-actual outcome for a chart.
 */
package com.galnevia.process.finance.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.finance.vo.ContractIncomeVO;
import com.galnevia.process.share.vo.MonitorVO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ContractIncomeDAO {
	private static ILogger log = LoggerManager.getInstance().create(ContractIncomeDAO.class.getName());
	/**
	 * Statements waiting to run, held across calls on the same instance. updateContractIncomeInfo,
	 * deleteContractIncomeInfo and addSqls2Batch fill it. updateWarp runs and clears it twice:
	 * once before reading rows and once after queuing its own updates.
	 */
	private List sqlBatch = new ArrayList();

	/**
	 * Queued statements do not run here; they run at the next updateWarp call on this instance,
	 * before that call reads any rows.
	 */
	public void addSqls2Batch(List sqls) {
		sqlBatch.addAll(sqls);
	}
	/**
	 * Doubles every single quote so the value can sit inside a single-quoted SQL literal; for
	 * example O'Brien becomes O''Brien. Null is returned as is, and the callers' string
	 * concatenation then writes the text null between the quotes.
	 */
	private static String quote(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}
	/**
	 * Parses the trimmed value as a long only to reject it, throwing NumberFormatException if it
	 * is not a whole number. It returns the original untrimmed text, which callers splice unquoted
	 * into SQL. For example " 42" passes and comes back as " 42". Null passes through and
	 * concatenates as the SQL keyword null.
	 */
	private static String id(String value) {
		if (value != null) {
			Long.parseLong(value.trim());
		}
		return value;
	}
	/**
	 * Returns one VO per plan row, sorted by planDate. The type argument picks the source and
	 * version: 0 is the earliest history version, 1 the version just before the latest, and 2 the
	 * latest version. Types 3 and 5 read live rows from the current table joined to their
	 * milestone phase. Type 4 reads every current row regardless of delFlag and attaches its
	 * actual records.
	 */
	public List getContractIncomeList(DBManager dbManager, String contractID, int type) throws Exception {
		List list = new ArrayList();
		contractID = id(contractID);
		StringBuffer sql = new StringBuffer();
		sql.append(
			"select contractID,eventID,eventName,planDate,planPercent,planFee,actualDate,actualPercent,actualFee,warpFee,sumWarpPercent,sumWarpFee ");
		switch (type) {
			case 0 :
				{
					//type==0，最原始的合同收付款记录(根据其contractver来定,该合同原始版本的记录)
					sql.append(",description FROM fin_cbs_track_his f where contractID=").append(contractID);
					// The subquery takes the lowest contractver among non-deleted history rows.
					// The outer filter does not test delFlag, so every row carrying that version
					// is returned.
					sql.append(
						" and contractver=(select min(contractver) from fin_cbs_track_his where delFlag=0 and contractID=").append(
						contractID).append(
						")");
					break;
				}
			case 1 :
				{
					sql.append(",description FROM fin_cbs_track_his where contractID=").append(contractID);
					// The inner max finds the newest non-deleted version, and the outer max finds
					// the highest version strictly below it. For example, versions 1, 2 and 3
					// yield 2. With only one version the outer max is null, nothing matches, and
					// the list comes back empty.
					sql.append(" and contractver=(");
					sql.append(" select max(contractver) from fin_cbs_track_his");
					sql.append(" where contractID=").append(contractID).append(
						" and contractver<(select max(contractver)");
					sql.append(" from fin_cbs_track_his where delFlag=0 and contractID=").append(contractID).append("))");
					break;
				}
			case 2 :
				{
					sql.append(",description FROM fin_cbs_track_his where contractID=").append(contractID);
					sql.append(" and contractver=(select max(contractver) from fin_cbs_track_his where  delFlag=0 and contractID=").append(
						contractID).append(")");
					break;
				}
			case 3 :
				{
					//当前的合同版本
					sql.append(
						",fct.description,pp.phasename,to_char(pp.planstartdate,'yyyy-MM-dd') planstartdate,(select count(*) from fin_cbs_track_actual where eventID=fct.eventID) count_track_actual ");
					// The Oracle (+) makes this an outer join, so rows with no matching phase
					// still appear, with a null phase name and start date. count_track_actual is
					// the number of actual records for each event, which wrapVO reads only when
					// present.
					sql.append(
						" FROM fin_cbs_track fct ,pj_phase pp where fct.relmilestone=pp.phaseid(+) and fct.delFlag=0 and contractID=").append(
						contractID);
					break;
				}
			case 4 :
				{
					sql.append(
						",description FROM fin_cbs_track where contractID=").append(contractID);
					break;
				}
			case 5 :
				{
					// Oracle date arithmetic adds reldelay as days. A phase starting on some day
					// with a reldelay of 5 shows a start five days later.
					sql.append(
						",fct.description,pp.phasename,fct.relmilestone,to_char(pp.planstartdate+fct.reldelay,'yyyy-MM-dd') planstartdate ");
					sql.append(
						" FROM fin_cbs_track fct ,pj_phase pp where fct.relmilestone=pp.phaseid(+) and fct.delFlag=0 and contractID=").append(
						contractID);
					break;
				}
		}
		try {
			// This applies to every type, so all the branches above must leave the statement ready
			// for a trailing order by.
			sql.append("  order by planDate");
			// Each row arrives as a Hashtable. wrapVO looks columns up by their upper-case names.
			Vector trackRecords = dbManager.executeQueryVector3(sql.toString());
			Iterator itr = trackRecords.iterator();
			while (itr.hasNext()) {
				ContractIncomeVO vo = new ContractIncomeVO();
				Hashtable rst = (Hashtable) itr.next();
				wrapVO(vo, rst);
				// Only type 4 loads actual records, at one extra query per plan row. Those rows
				// use lower-case keys, unlike the plan rows.
				if (type == 4) {
					String sqla =
						"select uuid,to_char(actualdate,'yyyy-MM-dd') actualdate,actualpercent,actualfee,description from fin_cbs_track_actual where eventid="
							+ id(vo.getEventID())
							+ " order by actualdate";
					Vector actualTrackRecords = dbManager.executeQueryVector3LowerCase(sqla);
					vo.setActuals(actualTrackRecords);
				}
				list.add(vo);
			}
		} catch (SQLException e) {
			log.error(
				"getContractIncomeList() [message]:"
					+ e.getMessage()
					+ " [String]:"
					+ e.toString()
					+ " [sql]:"
					+ sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error(
				"getContractIncomeList() [message]:"
					+ e.getMessage()
					+ " [String]:"
					+ e.toString()
					+ " [sql]:"
					+ sql);
			throw new Exception(e.getMessage());
		}
		return list;
	}
	/**
	 * Steps run in this order: reject a duplicate name, insert the plan row under a new id,
	 * optionally insert an actual record, resync actual totals, recompute deviations, then write a
	 * notification. The plan-row batch runs before updateWarp so the new row is among those it
	 * reads.
	 */
	public void addContractIncomeInfo(DBManager dbManager, ContractIncomeVO contractIncomeVO) throws Exception {
		String repair = "";
		StringBuffer sql = new StringBuffer();
		DateUtil dateUtil = new DateUtil();
		List sqls = new ArrayList();
		//检测名称在合同是否已经存在
		int countSQL =
			dbManager.executeQueryInt(
				"select count(*) from  fin_cbs_track where eventname='"
					+ quote(contractIncomeVO.getEventName())
					+ "' and delflag=0 and contractID="
					+ id(contractIncomeVO.getContractID()));
		if (countSQL > 0) {
			throw new Exception("名称[" + contractIncomeVO.getEventName() + "]在该合同已存在");
		}
		try {
			UIDGenerator uid = new UIDGenerator();
			//添加收付款计划
			String eventID = String.valueOf(uid.getNewID(dbManager, "eventid"));
			sql.append("insert into fin_cbs_track (");
			sql.append("contractID,eventID,eventName,description,planDate,planFee,planPercent,");
			sql.append("actualDate,actualFee,actualPercent,warpFee,sumWarpFee,sumWarpPercent,");
			sql.append("modifyPerson,modifyDate,relmilestone,reldelay,delFlag");
			sql.append(") values (");
			sql.append(id(contractIncomeVO.getContractID()) + ",");
			sql.append(eventID + ",");
			sql.append("'" + quote(contractIncomeVO.getEventName()) + "',");
			sql.append("'" + quote(contractIncomeVO.getDescription()) + "',");
			// The plan date gets a midnight time suffix before conversion. The converted result is
			// spliced in without quotes, so it must already be SQL expression text.
			sql.append(
				DateUtil.convertDate(contractIncomeVO.getPlanDate() + " 00:00:00") + ",");
			sql.append(contractIncomeVO.getPlanFee() + ",");
			sql.append(contractIncomeVO.getPlanPercent() + ",");
			// An empty actual date stores SQL null. A null actual date throws NullPointerException
			// here, which the catch below rethrows.
			if (contractIncomeVO.getActualDate().equals("")) {
				sql.append("null,");
			} else {
				sql.append(
					DateUtil.convertDate(
						dateUtil.convertStringToString(contractIncomeVO.getActualDate() + " 00:00:00")) + ",");
			}
			sql.append(contractIncomeVO.getActualFee() + ",");
			sql.append(contractIncomeVO.getActualPercent() + ",");
			sql.append(contractIncomeVO.getWarpFee() + ",");
			// Cumulative deviation fee and percent start at zero; updateWarp fills them in.
			sql.append("0,0,");
			sql.append(id(contractIncomeVO.getModifyPerson()) + ",");
			sql.append(DateUtil.convertDate(dateUtil.convertDateToString(new java.util.Date())) + ",");
			sql.append(contractIncomeVO.getRelmilestone() + ",");
			sql.append(contractIncomeVO.getReldelay() + ",");
			// delFlag 0 marks the row as live. Every recompute and most reads filter on it.
			sql.append("0)");
			//该合同下的收付款生成记录
			sqls.add(sql.toString());
			// Returns null when no actual fee or date was entered, so the list only gets an actual
			// insert when one exists.
			String actualSql =
				addContractIncomeActual(dbManager, contractIncomeVO, eventID);
			if (actualSql != null)
				sqls.add(actualSql);
			// The resync runs after the actual insert in the same batch, so the sums include the
			// new record. With no actual record it writes fee 0, percent 0 and a null date.
			sqls.add(this.syscActual2Track(eventID));

			// A new row shifts the running plan and actual sums of every later row, so all
			// deviations in the contract are recomputed, not just this one.
			dbManager.executeBatch(sqls);
			//重新计算偏差
			this.updateWarp(dbManager, contractIncomeVO.getContractID());
			
			//===提醒消息===
			//获取用于消息摘要的合同名称（合同、收付款）
			String contractname = "";
			// Contract name, type and linked project names feed the notification parameters.
			// Project names are joined with a leading bar; projects A and B give "|A|B".
			String sql1 = "select contractname,contracttypeid  from fin_cbs_baseinfo a where a.contractid='" + quote(contractIncomeVO.getContractID())+ "'";
			Vector vrst = dbManager.executeQueryVector3(sql1);
			String sqlq = "select a.projectname from pj_baseinfo a,fin_cbs_wbs_relation b where a.projectid=b.projectid and b.contractid='" + quote(contractIncomeVO.getContractID())+ "'";
			Vector vindex = dbManager.executeQueryVector3(sqlq);

			Iterator itr1 = vindex.iterator();
			Hashtable hsindex = null;
			String repairname = "";
			while(itr1.hasNext())
			{
				hsindex = (Hashtable)itr1.next();
				String nameindex = (String)hsindex.get("PROJECTNAME");
				repairname = repairname  + "|" + nameindex; 
			}
			
			Hashtable parameter = new Hashtable();
			Iterator itr2 = vrst.iterator();
			// If several contract rows came back, the last one's values remain. If none came back,
			// the contract, linked-object and receipt/payment keys are never set.
			while(itr2.hasNext())
			{
				Hashtable rs = (Hashtable)itr2.next();
				contractname = (String)rs.get("CONTRACTNAME");
				parameter.put("合同",contractname);
				parameter.put("合同关联对象", repairname);
				// Contract type "0" is labelled as money received and any other value as money
				// paid. getMonitorData splits types 0 and 1 the same way.
				if(((String)rs.get("CONTRACTTYPEID")).equals("0"))
				{
					parameter.put("收付款标志", "收款");
				}
				else
				{
					parameter.put("收付款标志", "付款");
				}
			}
			parameter.put("收付款计划", contractIncomeVO.getEventName());
			if(contractIncomeVO.getPlanDate() != null)
			{
				parameter.put("收付款计划日期", contractIncomeVO.getPlanDate());
			}
			parameter.put("收付款计划比例",String.valueOf(contractIncomeVO.getPlanPercent()));
			// The "#.##" pattern keeps at most two decimals and drops trailing zeros; 1234.567
			// becomes "1234.57" and 1000.0 becomes "1000".
			parameter.put("收付款计划金额",new java.text.DecimalFormat("#.##").format(contractIncomeVO.getPlanFee()));
			SystemMsgManager manage = new SystemMsgManager();
			// modifyPerson, eventID and contractID are parsed as int. A non-numeric value or one
			// beyond int range throws NumberFormatException, which is logged and rethrown below.
			// These statements run in their own executeBatch call, after the plan batch and the
			// recompute.
			sqls = manage.addSystemMsg(dbManager,Integer.parseInt(contractIncomeVO.getModifyPerson()),"合同",47,Integer.parseInt(eventID),0, Integer.parseInt(contractIncomeVO.getContractID()),0, "",parameter);
			dbManager.executeBatch(sqls);
		} catch (SQLException e) {
			log.error(
				"addContractInfo() [message]:"
					+ e.getMessage()
					+ " [String]:"
					+ e.toString()
					+ " [sql]:"
					+ sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error(
				"addContractInfo() [message]:"
					+ e.getMessage()
					+ " [String]:"
					+ e.toString()
					+ " [sql]:"
					+ sql);
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * 返回一条添加新收付款的sql;如果没有财务记录则应该返回null
	 */
	private String addContractIncomeActual(
		DBManager dbManager,
		ContractIncomeVO contractIncomeVO,
		String eventID)
		throws ParseException, SQLException {
		//只有在输入实际值时才在里程碑下生成一个新的财务实际记录
		if (contractIncomeVO.getActualFee() > 0
			&& contractIncomeVO.getActualDate() != null
			&& !contractIncomeVO.getActualDate().equals("")) {
			// Only the event id, description, date, percent, fee, modify date and person are set.
			// The uuid that deleteContractIncomeInfo later deletes by is not given here.
			StringBuffer sql =
				new StringBuffer(
					"insert into fin_cbs_track_actual("
						+ "EVENTID,"
						+ "DESCRIPTION,"
						+ "ACTUALDATE,"
						+ "ACTUALPERCENT,"
						+ "ACTUALFEE,"
						+ "MODIFYDATE,"
						+ "MODIFYPERSON) values("
						+ eventID
						+ ",'"
						+ (contractIncomeVO.getAdescription() == null
							? ""
							: quote(contractIncomeVO.getAdescription()))
						+ "',");
			sql.append(
				DateUtil.convertDate(
					DateUtil.convertStringToString(contractIncomeVO.getActualDate() + " 00:00:00"))
					+ ",");
			// Percent and fee are written as entered. syscActual2Track later sums them into the
			// plan row.
			sql.append(contractIncomeVO.getActualPercent() + ",");
			sql.append(contractIncomeVO.getActualFee() + ",");
			sql.append(DateUtil.convertDate(DateUtil.convertDateToString(new java.util.Date())) + ",");
			sql.append(id(contractIncomeVO.getModifyPerson()) + ")");
			return sql.toString();
		}
		return null;
	}
	/**
	 * Deviation per row is actual minus plan. The running deviation is cumulative actual minus
	 * cumulative plan over rows in planDate order, and the percent is that running deviation
	 * divided by the contract total. Example: total 1000, rows (plan 300, actual 200) then (plan
	 * 400, actual 500). The first row gets warpFee -100, sumWarpFee -100 and percent -0.1. The
	 * second gets warpFee 100, sumWarpFee 0 and percent 0.0.
	 */
	public void updateWarp(DBManager dbManager, String contractID) throws Exception {
		StringBuffer sql = new StringBuffer();
		String eventID;
		double sumFeeTemp1 = 0, sumFeeTemp2 = 0, planFee = 0, actualFee =
			0;
		double sumFee = 0;
		String updateSQL = "";

		try {
			contractID = id(contractID);
			//获得合同金额
			sql.append("select sumFee from fin_cbs_baseInfo where contractID=").append(contractID);
			// Reads the contract total before the pending batch runs, so statements in that batch
			// cannot change the divisor used below.
			sumFee = dbManager.executeQueryDouble(sql.toString());
			dbManager.executeBatch(sqlBatch);
			// Clearing right after running stops the final executeBatch below from repeating these
			// statements.
			sqlBatch.clear();

			//获得计划日期从小到大的所有的收付款项
			sql = new StringBuffer();
			sql.append("select eventID,planFee,planPercent,actualFee,actualPercent");
			sql.append(" from fin_cbs_track where contractID=").append(contractID).append(
				" and delFlag=0 order by planDate");
			
			Vector futures = dbManager.executeQueryVector3(sql.toString());
			Iterator itr = futures.iterator();
			while (itr.hasNext()) {
				Hashtable rst = (Hashtable) itr.next();
				eventID = rst.get("eventID".toUpperCase()).toString();
				planFee = Double.parseDouble(rst.get("planFee".toUpperCase()).toString());
				actualFee = Double.parseDouble(rst.get("actualFee".toUpperCase()).toString());
				sumFeeTemp1 += planFee;
				sumFeeTemp2 += actualFee;
				// A zero contract total writes a percent of 0.0 instead of dividing. Double
				// division by zero would give Infinity or NaN.
				if (sumFee == 0) {
					updateSQL =
						"update fin_cbs_track set warpFee=" + (actualFee - planFee)
							+ ",sumWarpFee="+(sumFeeTemp2-sumFeeTemp1)+",sumWarpPercent=0.0 where eventID=" + eventID;
				} else {
					updateSQL =
						"update fin_cbs_track set warpFee="
							+ (actualFee - planFee)
							+ ",sumWarpFee="
							+ (sumFeeTemp2 - sumFeeTemp1)
							+ ",sumWarpPercent="
							+ (sumFeeTemp2 - sumFeeTemp1) / sumFee
							+ " where eventID="
							+ eventID;
				}
				// Every row's update is queued and run together in one batch, after all the
				// running sums are known.
				sqlBatch.add(updateSQL);
			}			
			// The statements queued earlier in sqlBatch ran before the rows above were read, so
			// the figures reflect the deletes and totals syncs they hold.
			dbManager.executeBatch(sqlBatch);
			sqlBatch.clear();
		} catch (SQLException e) {
			log.error(
				"updateWarp() [message]:"
					+ e.getMessage()
					+ " [String]:"
					+ e.toString());
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error(
				"updateWarp() [message]:"
					+ e.getMessage()
					+ " [String]:"
					+ e.toString());
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * Rewrites only the plan fields of a live event; actual fields change only through the queued
	 * resync. Before the update it checks whether the stored plan date, percent and fee already
	 * equal the incoming ones, and queues a notification only when they differ. The update runs at
	 * once, while the notification and resync run inside updateWarp.
	 */
	public void updateContractIncomeInfo(DBManager dbManager, ContractIncomeVO contractIncomeVO)
		throws Exception {
		StringBuffer sql = new StringBuffer();
		DateUtil dateUtil = new DateUtil();
		try {
			sql.append("update fin_cbs_track set ");
			sql.append("eventName='" + quote(contractIncomeVO.getEventName()) + "',");
			sql.append("description='" + quote(contractIncomeVO.getDescription()) + "',");
			sql.append(
				"planDate="
					+ DateUtil.convertDate(contractIncomeVO.getPlanDate() + " 00:00:00")
					+ ",");
			sql.append("planFee=" + contractIncomeVO.getPlanFee() + ",");
			sql.append("planPercent=" + contractIncomeVO.getPlanPercent() + ",");
			sql.append("modifyPerson=" + id(contractIncomeVO.getModifyPerson()) + ",");
			sql.append("relmilestone=" + contractIncomeVO.getRelmilestone() + ",");
			sql.append("reldelay=" + contractIncomeVO.getReldelay() + ",");
			sql.append("modifyDate=" + DateUtil.convertDate(dateUtil.convertDateToString(new java.util.Date())) + " ");
			// Deleted rows (delFlag not 0) are left unchanged, although the notification and
			// recompute still proceed.
			sql.append("where eventID=" + id(contractIncomeVO.getEventID()) + " and delFlag=0");
			StringBuffer sql_cnt1 = new StringBuffer();
			// Runs before the update, so it compares the stored plan date, percent and fee with
			// the new values. A count of 1 means none of the three changed. The date here is
			// converted without the midnight suffix used in the update.
			sql_cnt1.append(
				" select count(*) cnt from fin_cbs_track where contractid='"
					+ quote(contractIncomeVO.getContractID())
					+ "' and eventID='"
					+ quote(contractIncomeVO.getEventID())
					+ "'"
					+ " and plandate="
					+ DateUtil.convertDate(contractIncomeVO.getPlanDate())
					+ " and planpercent='"
					+ contractIncomeVO.getPlanPercent()
					+ "' and planfee="
					+ contractIncomeVO.getPlanFee()
					+ " ");
			int count1 = dbManager.executeQueryInt(sql_cnt1.toString());
			StringBuffer sql_cnt2 = new StringBuffer();
			sql_cnt2.append(
				" select count(*) cnt from fin_cbs_track where contractid='"
					+ quote(contractIncomeVO.getContractID())
					+ "' and eventID='"
					+ quote(contractIncomeVO.getEventID())
					+ "'"
					+ " and actualfee="
					+ contractIncomeVO.getActualFee()
					+ " ");
			int count2 = dbManager.executeQueryInt(sql_cnt2.toString());
			// Runs immediately rather than through sqlBatch, so the row already holds the new plan
			// values when updateWarp reads it.
			dbManager.update(sql.toString());
			//还需要记录一条修改计划记录的消息
			//===提醒消息===
			//获取用于消息摘要的合同名称（合同、收付款）
			String contractname = "";
			String sql1 = "select contractname,contracttypeid  from fin_cbs_baseinfo a where a.contractid='" + quote(contractIncomeVO.getContractID())+ "'";
			Vector vrst = dbManager.executeQueryVector3(sql1);
			String sqlq = "select a.projectname from pj_baseinfo a,fin_cbs_wbs_relation b where a.projectid=b.projectid and b.contractid='" + quote(contractIncomeVO.getContractID())+ "'";
			Vector vindex = dbManager.executeQueryVector3(sqlq);

			Iterator itr1 = vindex.iterator();
			Hashtable hsindex = null;
			String repairname = "";
			while(itr1.hasNext())
			{
				hsindex = (Hashtable)itr1.next();
				String nameindex = (String)hsindex.get("PROJECTNAME");
				repairname = repairname  + "|" + nameindex; 
			}
			
			Hashtable parameter = new Hashtable();
			Iterator itr2 = vrst.iterator();
			while(itr2.hasNext())
			{
				Hashtable rs = (Hashtable)itr2.next();
				contractname = (String)rs.get("CONTRACTNAME");
				parameter.put("合同",contractname);
				if(((String)rs.get("CONTRACTTYPEID")).equals("0"))
				{
					parameter.put("收付款标志", "收款");
				}
				else
				{
					parameter.put("收付款标志", "付款");
				}
				parameter.put("合同关联对象", repairname);
			}
			parameter.put("收付款计划", contractIncomeVO.getEventName());
			if(contractIncomeVO.getPlanDate() != null)
			{
				parameter.put("收付款计划日期", contractIncomeVO.getPlanDate());
			}
			parameter.put("收付款计划比例",String.valueOf(contractIncomeVO.getPlanPercent()));
			parameter.put("收付款计划金额",new java.text.DecimalFormat("#.##").format(contractIncomeVO.getPlanFee()));
			// A name- or description-only edit leaves count1 at 1 and sends no notification. An
			// event id that does not belong to the given contract also yields 0 and does send one.
			if(count1 == 0)
			{
				SystemMsgManager manage = new SystemMsgManager();
				List SystemMsgsql = manage.addSystemMsg(dbManager,Integer.parseInt(contractIncomeVO.getModifyPerson()), "合同",47,Integer.parseInt(contractIncomeVO.getEventID()),0, Integer.parseInt(contractIncomeVO.getContractID()),0, "",parameter);
				sqlBatch.addAll(SystemMsgsql);
			}			
			// The resync is queued before updateWarp, which runs the batch before reading rows, so
			// the deviations use the refreshed actual fee.
			sqlBatch.add(syscActual2Track(contractIncomeVO.getEventID()));
			this.updateWarp(dbManager, contractIncomeVO.getContractID());
		} catch (SQLException e) {
			log.error(
				"updateContractIncomeInfo() [message]:"
					+ e.getMessage()
					+ " [String]:"
					+ e.toString()
					+ " [sql]:"
					+ sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error(
				"updateContractIncomeInfo() [message]:"
					+ e.getMessage()
					+ " [String]:"
					+ e.toString()
					+ " [sql]:"
					+ sql);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Returns the statement without running it. The plan row gets the latest actual date and the
	 * sums of actual percent and fee, with nvl turning "no records" into 0. Records of 100 and 250
	 * give ACTUALFEE 350. With no records the fee and percent become 0 and the date becomes null.
	 */
	public String syscActual2Track(String eventID){
		eventID = id(eventID);
		String sql="update FIN_CBS_TRACK set "
			+"ACTUALdate=(select max(ACTUALdate) from fin_cbs_track_actual where EVENTID="+eventID+"),"
			+"ACTUALPERCENT=(select nvl(sum(ACTUALPERCENT),0) from fin_cbs_track_actual where EVENTID="+eventID+"),"
			+"ACTUALFEE=(select nvl(sum(ACTUALFEE),0) from fin_cbs_track_actual where EVENTID="+eventID+")"
			+"where EVENTID="+eventID;
		return sql;
	}
	/**
	 * Queues deletes, resyncs and notifications on sqlBatch, then runs them all through
	 * updateWarp, and returns 0 when nothing throws. With iscost "4" the caller removes one actual
	 * record, identified by uuida; otherwise each listed event row is removed.
	 */
	public int deleteContractIncomeInfo(
		DBManager dbManager,
		List ID,
		String contractID,
		String iscost,
		String uuida)
		throws Exception {
		try {
			contractID = id(contractID);
			for (int i = 0; i < ID.size(); i++) {

				// In this branch the same uuida delete is queued once for every element of ID,
				// each followed by a resync of that element's event.
				if (iscost != null && iscost.equals("4")) {
					String sql = "delete from fin_cbs_track_actual where uuid='" + quote(uuida) + "'";
					sqlBatch.add(sql);
					sqlBatch.add(this.syscActual2Track((String)ID.get(i)));
				} else {
					// Removes the row outright rather than setting delFlag. Its actual records are
					// not deleted here.
					String sql = "delete from fin_cbs_track where eventID=" + id((String)ID.get(i));
					sqlBatch.add(sql);
				}

				//加入提醒消息
				String contractname = "";
				// This data does not depend on the loop index, so the same contract name and
				// project list are read again for every element of ID.
				String sql1 = "select contractname,contracttypeid  from fin_cbs_baseinfo a where a.contractid='" + contractID + "'";
				Vector vrst = dbManager.executeQueryVector3(sql1);
				String sqlq = "select a.projectname from pj_baseinfo a,fin_cbs_wbs_relation b where a.projectid=b.projectid and b.contractid='" + contractID+ "'";
				Vector vindex = dbManager.executeQueryVector3(sqlq);

				Iterator itr1 = vindex.iterator();
				Hashtable hsindex = null;
				String repairname = "";
				while(itr1.hasNext())
				{
					hsindex = (Hashtable)itr1.next();
					String nameindex = (String)hsindex.get("PROJECTNAME");
					repairname = repairname  + "|" + nameindex; 
				}
			
				Hashtable parameter = new Hashtable();
				Iterator itr2 = vrst.iterator();
				while(itr2.hasNext())
				{
					Hashtable rs = (Hashtable)itr2.next();
					contractname = (String)rs.get("CONTRACTNAME");
					parameter.put("合同",contractname);
					parameter.put("合同关联对象", repairname);
					if(((String)rs.get("CONTRACTTYPEID")).equals("0"))
					{
						parameter.put("收付款标志", "收款");
					}
					else
					{
						parameter.put("收付款标志", "付款");
					}
				}
				SystemMsgManager manage = new SystemMsgManager();
				// The sender is passed as 0 here, where add and update pass modifyPerson. Each
				// event id must parse as an int.
				List sqls = manage.addSystemMsg(dbManager,0,"合同",47, Integer.parseInt((String)ID.get(i)),0, Integer.parseInt(contractID),0, "",parameter);
				sqlBatch.addAll(sqls);
			}
			//修改合同偏差 
			this.updateWarp(dbManager, contractID);
			return 0;
		} catch (SQLException e) {
			log.error(
				"deleteContractIncomeInfo() [message]:"
					+ e.getMessage()
					+ " [String]:"
					+ e.toString()
					);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error(
				"deleteContractIncomeInfo() [message]:"
					+ e.getMessage()
					+ " [String]:"
					+ e.toString()
					);
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * For type below 3 it reads the history table, where pid is the contract id used to pick the
	 * version: 0 the earliest, 1 the one before the latest, anything else the latest. For type 3
	 * and above it reads the live row with its milestone, shown as "project/phase". If several
	 * rows match, the last one wins; if none match, the VO keeps its defaults. A list of related
	 * project ids is then attached.
	 */
	public ContractIncomeVO getContractIncomeInfo(DBManager dbManager, String eventID, String pid, int type)
		throws Exception {
		ContractIncomeVO contractIncomeVO = new ContractIncomeVO();
		String key = "";
		eventID = id(eventID);
		pid = id(pid);
		StringBuffer sql = new StringBuffer();
		if (type < 3) {
			sql.append(
				"select contractID,eventID,eventName,description,planDate,planPercent,planFee,actualDate");
			sql.append(",actualPercent,actualFee,warpFee,sumWarpPercent,sumWarpFee from ");
			sql.append(" fin_cbs_track_his ");
			sql.append(" where eventID=").append(eventID).append(" and delFlag=0");
			if (type == 0) {
				sql.append(" and contractver=(select min(contractver) from fin_cbs_track_his where delFlag=0 and contractID=").append(pid).append(")");
			} else if (type == 1) {
				sql.append(" and contractver=(select max(contractver) from fin_cbs_track_his where contractID=").append(pid);
				sql.append(" and contractver<(select max(contractver) from fin_cbs_track_his where delFlag=0 and contractID=").append(pid).append("))");
			} else {
				sql.append(" and contractver=(select max(contractver) from fin_cbs_track_his where delFlag=0 and contractID=").append(pid).append(")");
			}
		} else {
			sql.append(
				"select contractID,eventID,eventName,fct.description,planDate,planPercent,planFee,actualDate");
			sql.append(",actualPercent,actualFee,warpFee,sumWarpPercent,sumWarpFee ");
			// Oracle || concatenation builds the milestone label as project name, a slash, then
			// phase name. The outer join keeps events that have no milestone.
			sql.append(",(select projectname from pj_baseinfo where projectid=pp.projectid )||'/'||pp.phasename phasename,fct.relmilestone,fct.reldelay,to_char(pp.planstartdate,'yyyy-MM-dd')planstartdate ").append("from fin_cbs_track fct,pj_phase pp where eventID=").append(eventID).append(" and fct.delFlag=0 and fct.relmilestone=pp.phaseid(+)");
		}
		try {	
			Vector futures = dbManager.executeQueryVector3(sql.toString());
			Iterator itr = futures.iterator();
			while (itr.hasNext()) {
				Hashtable rst = (Hashtable) itr.next();
				wrapVO(contractIncomeVO, rst);
			}
			
			//查出关联的项目
			StringBuffer sb;
			List l;
			List L=new ArrayList();
			String relproject = "";
			// The three project lookups run only when at least one live relation configuration row
			// exists for these entity ids. Otherwise relproject stays the empty string.
			int relCount = dbManager.executeQueryInt("select count(*) as relCount from entity_rel_entityRelation where  delflag=0 and  mEntityId =9 and rEntityId in(0,1)");
			if(relCount > 0){
				// project 1:N
				 sb=new StringBuffer("select rpropname from entity_rel_entityRelation  where  delflag=0 and  mEntityId =9 and rEntityId=1 and relationtypename = '1:N'");
				l = dbManager.executeQueryVector3LowerCase(sb.toString());
				for(int i=0;i<l.size();i++){
					Map mm=(Map)l.get(i);
					sb=new StringBuffer();
					sb.append( "select itemid as projectid from pj_field where ").append(mm.get("rpropname") );
					sb.append("=").append(pid);
					relproject = this.getProjectIDS(relproject,(List)dbManager.executeQueryVector3LowerCase(sb.toString()));
				}
				// group 1:N
				sb=new StringBuffer("select rpropname from entity_rel_entityRelation  where  delflag=0 and  mEntityId =9 and rEntityId=0 and relationtypename = '1:N'");
				l = dbManager.executeQueryVector3LowerCase(sb.toString());
				for(int i=0;i<l.size();i++){
					Map mm=(Map)l.get(i);
					sb=new StringBuffer();
					sb.append( "select itemid as projectid from pjgrp_field where ").append(mm.get("rpropname") );
					sb.append("=").append(pid);
					relproject = this.getProjectIDS(relproject,(List)dbManager.executeQueryVector3LowerCase(sb.toString()));
				}
				// M:N
				sb=new StringBuffer("select rinstanceid as projectid from entity_rel_entityRelation ee  left join ENTITY_REL_INSTANCERELATION ei  on ee.relationid=ei.relationid where ee.delflag=0 and ee.MENTITYID=9 and rEntityId in(0,1) and relationtypename = 'M:N' and ei.minstanceid=");
				sb.append(pid);
				relproject = this.getProjectIDS(relproject,(List)dbManager.executeQueryVector3LowerCase(sb.toString()));
			}
			// A comma-separated id list with duplicates kept; for example, a project found by two
			// routes gives "12,15,12".
			contractIncomeVO.setRelproject(relproject);
			return contractIncomeVO;
		} catch (SQLException e) {
			log.error(
				"getContractIncomeInfo() [message]:"
					+ e.getMessage()
					+ " [String]:"
					+ e.toString()
					+ " [sql]:"
					+ sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error(
				"getContractIncomeInfo() [message]:"
					+ e.getMessage()
					+ " [String]:"
					+ e.toString()
					+ " [sql]:"
					+ sql);
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * Appends each row's projectid to ids, comma-separated. The == test compares references. It
	 * holds because callers start from the literal "" and every concatenation yields a new object.
	 * A null projectid is appended as the text null.
	 */
	private String getProjectIDS(String ids, List l) {
		for(int i=0;i<l.size();i++){
			String projectid=(String)((Map)l.get(i)).get("projectid");
			if(ids=="")
				ids+=projectid;
			else
				ids+=","+projectid;
		}
		return ids;
	}
	/**
	 * Copies one result row into the VO by upper-case column names. toString on a missing required
	 * column throws NullPointerException. Milestone name, start date, reldelay, relmilestone and
	 * the actual-record count are optional, because only some select lists include them.
	 */
	private void wrapVO(ContractIncomeVO cvo, Hashtable rst) throws ParseException {
		DateUtil dateUtil = new DateUtil();
		cvo.setContractID(rst.get("contractID".toUpperCase()).toString());
		cvo.setEventID(rst.get("eventID".toUpperCase()).toString());
		cvo.setEventName(rst.get("eventName".toUpperCase()).toString());
		cvo.setDescription(rst.get("description".toUpperCase()).toString());
		// Dates are reparsed and reformatted as yyyy-MM-dd. A value DateUtil cannot parse raises
		// ParseException, which the callers' catch blocks log and rethrow.
		String tempStr = rst.get("planDate".toUpperCase()).toString();
		if (tempStr != null) {
			tempStr = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(tempStr));
		} else {
			tempStr = "";
		}
		cvo.setPlanDate(tempStr);
		cvo.setPlanFee(Double.parseDouble(rst.get("planFee".toUpperCase()).toString()));
		cvo.setPlanPercent(Float.parseFloat(rst.get("planPercent".toUpperCase()).toString()));
		tempStr = rst.get("actualDate".toUpperCase()).toString();
		// An empty actual date, stored as null by the insert, becomes "" rather than being parsed.
		if (tempStr != null && !tempStr.equals("")) {
			tempStr = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(tempStr));
		} else {
			tempStr = "";
		}
		cvo.setActualDate(tempStr);
		cvo.setActualFee(Double.parseDouble(rst.get("actualFee".toUpperCase()).toString()));
		cvo.setActualPercent(Float.parseFloat(rst.get("actualPercent".toUpperCase()).toString()));
		cvo.setWarpFee(Double.parseDouble(rst.get("warpFee".toUpperCase()).toString()));
		cvo.setSumWarpFee(Double.parseDouble(rst.get("sumWarpFee".toUpperCase()).toString()));
		cvo.setSumWarpPercent(Float.parseFloat(rst.get("sumWarpPercent".toUpperCase()).toString()));
		cvo.setRelmilestonename((String) rst.get("phasename".toUpperCase()));
		cvo.setRelmilestoneDate((String) rst.get("planstartdate".toUpperCase()));
		if (rst.get("reldelay".toUpperCase()) != null) {
			cvo.setReldelay(Integer.parseInt((String) rst.get("reldelay".toUpperCase())));
		}
		// An empty relmilestone is skipped. reldelay has no such check, so an empty reldelay would
		// throw NumberFormatException.
		if (rst.get("relmilestone".toUpperCase()) != null
			&& !rst.get("relmilestone".toUpperCase()).equals("")) {
			cvo.setRelmilestone(Integer.parseInt((String) rst.get("relmilestone".toUpperCase())));
		}
		if (rst.get("count_Track_Actual".toUpperCase()) != null) {
			cvo.setCountTrackActual(
				Integer.parseInt((String) rst.get("count_Track_Actual".toUpperCase())));
		}
	}
	public double getContractSumFee(DBManager dbManager, String contractID) throws Exception {
		double sumFee = 0;
		StringBuffer sql = new StringBuffer();
		try {
			// Returns the contract total as executeQueryDouble reads it from the single sumFee
			// value.
			sql.append("select sumFee from fin_cbs_baseInfo where contractID=").append(id(contractID));
			sumFee = dbManager.executeQueryDouble(sql.toString());
		} catch (SQLException e) {
			log.error(
				"getContractSumFee() [message]:"
					+ e.getMessage()
					+ " [String]:"
					+ e.toString()
					+ " [sql]:"
					+ sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error(
				"getContractSumFee() [message]:"
					+ e.getMessage()
					+ " [String]:"
					+ e.toString()
					+ " [sql]:"
					+ sql);
			throw new Exception(e.getMessage());
		}
		return sumFee;
	}
	/**
	 * 函数功能描述:获得合同金额减去其他收付款计划金额后的余额
	 */
	public double getContractBalance(DBManager dbManager, String contractID, String eventID)
		throws Exception {
		double contractBlance = 0;
		StringBuffer sql = new StringBuffer();
		try {

			// The balance is the contract total minus the plan fees of every other event in the
			// contract. Total 1000 with other plans of 300 and 200 gives 500. With no other
			// events, nvl makes the subtraction zero and the total is returned.
			sql.append("select sumFee - nvl((select ");
			sql.append("sum(fct.planfee) from fin_cbs_track fct where fct.contractid=fcb.contractid and fct.eventid!=").append(
				id(eventID));
			sql.append("),0) as balance from fin_cbs_baseInfo fcb where fcb.contractid=").append(
				id(contractID));
			contractBlance = dbManager.executeQueryDouble(sql.toString());
		} catch (SQLException e) {
			log.error(
				"getContractBalance() [message]:"
					+ e.getMessage()
					+ " [String]:"
					+ e.toString()
					+ " [sql]:"
					+ sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error(
				"getContractSumFee() [message]:"
					+ e.getMessage()
					+ " [String]:"
					+ e.toString()
					+ " [sql]:"
					+ sql);
			throw new Exception(e.getMessage());
		}
		return contractBlance;
	}
	
	/**
	 * 函数功能描述:合同是否正在变更流程中
	 */
	public boolean isContractInProcess(DBManager dbManager, String contractID)
		throws Exception {
		StringBuffer sql=
			new StringBuffer("select count(*) from pj_process pj,pj_approvalinfo ai ");
		sql.append("where pj.processid=ai.processid "); 
		// Returns true when any process for the contract with status 1 or 2 has at least one
		// approval row.
		sql.append(" and (pj.processstatus=1 or (pj.processstatus=2)) and pj.contractid=").append(id(contractID));
		int count=dbManager.executeQueryInt(sql.toString());	
		if(count>0)
		return true;
		return false;
	}
	/**
	 * Returns six monitor values for the contracts in the given tag's monitor scope. A user
	 * without the required role access, or without any accessible departments, gets an all-zero
	 * list. Otherwise each visible contract's plan total (counting only plans due by now) is
	 * compared with its actual total and tallied in one of six buckets.
	 */
	public List getMonitorData(DBManager dbManager, String userId, int type,String tagid)
		throws Exception {
		List rsts = new ArrayList();
		ContractBaseInfoDAO contractBaseInfoDAO = new ContractBaseInfoDAO();
		StringBuffer sql = new StringBuffer();
		String[] nameX =
			new String[] {
				"多收款",
				"少付款",
				"按计划收款",
				"按计划付款",
				"少收款",
				"多付款" };
		float[] value = new float[] { 0, 0, 0, 0, 0, 0 };
		String contractID = "";
		String contractType = "";
		double planFee = 0, actualFee = 0;

		try {
			
			//判断用户的合同权限
			sql.append(
				"select count(componentID) from org_roleAccess where roleID in (select roleID from org_userRoleInfo where userID = ");
			sql.append(id(userId)).append(")");
			sql.append(" and componentID in (70103,80401)");
			if (0 == dbManager.executeQueryInt(sql.toString())) 
				return getMonitorVOList(nameX, value, type);
			//获取用户的合同访问部门集合
			List deptIDs = contractBaseInfoDAO.getAccessDeptList(dbManager, userId);
			if (deptIDs.isEmpty())
				return getMonitorVOList(nameX, value, type);
						
			Date currentDate = new Date();
			//统计合同的收/付款累计，计划日期在当前日期之后的计划金额不计入
			DateUtil dateUtil = new DateUtil();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			sql = new StringBuffer();
			// Plans dated after now count as zero. For example, a plan of 300 due last month and
			// 400 due next month against an actual of 300 gives planFee 300, which equals
			// actualFee and lands in the "as planned" bucket.
			sql.append(
				"select fb.contractID,contractTypeID,departmentID,sum(case when planDate > "
					+ DateUtil.convertDate(currentDate)
					+ " then 0 else ft.planFee end)"
					+ " as planFee,sum(ft.actualFee) as actualFee");
			sql.append(
				" from fin_cbs_baseInfo fb,fin_cbs_track ft,wk_monitorscope wk");
			sql.append(
				" where fb.contractID=ft.contractID and fb.contractID=wk.objectid and fb.delFlag=0 and ft.delFlag=0");
			sql.append("and wk.tagid="+id(tagid)+" and wk.typeid=2 ");
			sql.append(" group by fb.contractID,contractTypeID,departmentID");

			Vector futures = dbManager.executeQueryVector3(sql.toString());
			Iterator itr = futures.iterator();
			while (itr.hasNext()) {
				Hashtable rst = (Hashtable) itr.next();
				//判断是否有访问权限
				if (!deptIDs.contains(
					rst.get("departmentID".toUpperCase()).toString())
					&& !rst.get("departmentID".toUpperCase()).toString().equals("0")) 
					continue;

				contractType = rst.get("contractTypeID".toUpperCase()).toString();
				//累计收付款
				planFee = Double.parseDouble(rst.get("planFee".toUpperCase()).toString());
				actualFee = Double.parseDouble(rst.get("actualFee".toUpperCase()).toString());
				// Receivable contracts (type 0): actual over plan goes to index 0, under plan to
				// index 4, equal to index 2. Payable contracts (type 1): actual over plan to index
				// 5, under to index 1, equal to index 3. Any other type is counted nowhere.
				if (contractType.equals("0")) {
					if (planFee < actualFee)
						value[0]++;
					else if (planFee > actualFee)
						value[4]++;
					else if (planFee == actualFee)
						value[2]++;
				}
				if (contractType.equals("1")) {
					if (planFee < actualFee)
						value[5]++;
					else if (planFee > actualFee)
						value[1]++;
					else if (planFee == actualFee)
						value[3]++;
				}

			}
		} catch (SQLException e) {
			log.error(
				"getMonitorData() [message]:"
					+ e.getMessage()
					+ " [String]:"
					+ e.toString()
					+ " [sql]:"
					+ sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error(
				"getMonitorData() [message]:"
					+ e.getMessage()
					+ " [String]:"
					+ e.toString()
					+ " [sql]:"
					+ sql);
			throw new Exception(e.getMessage());
		}
		return getMonitorVOList(nameX, value, type);
	}
	/**
	 * Type 0 returns each bucket's share of the total count, type 1 returns the raw counts, and
	 * any other type returns an empty list. The labels and values are paired by index, so both
	 * arrays must be the same length.
	 */
	public List getMonitorVOList(String[] nameX, float[] value, int type) {
		MonitorVO vo = null;
		List list = new ArrayList();
		int sum = 0;
		switch (type) {
			case 0 :
				{
					for (int j = 0; j < value.length; j++)
						sum += value[j];
					for (int i = 0; i < nameX.length; i++) {
						vo = new MonitorVO();
						vo.setNameX(nameX[i]);
						// With no counted contracts every share is 0 rather than 0/0. Otherwise
						// float division gives shares such as 3/4 = 0.75 and 1/4 = 0.25.
						if (sum == 0)
							vo.setValue(new Float(0));
						else
							vo.setValue(new Float(value[i] / sum));
						list.add(vo);
					}
					break;
				}
			case 1 :
				{
					for (int i = 0; i < nameX.length; i++) {
						vo = new MonitorVO();
						vo.setNameX(nameX[i]);
						vo.setValue(new Float(value[i]));
						list.add(vo);
					}
					break;
				}
		}
		return list;
	}
}
