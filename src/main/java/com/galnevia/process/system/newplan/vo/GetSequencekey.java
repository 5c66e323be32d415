/*
 * Works out hierarchical sequence keys for work items kept in the five tables phaseworkitem_151 to
 * phaseworkitem_155 and in pj_phase, and rewrites keys and project links across a work item's
 * subtree. A key is a parent key followed by a four-digit suffix, and a new key comes from taking
 * the highest sibling key and adding one to that suffix. The subtree updates first gather
 * descendant ids with the recursive getChildWorkItemID. They then send one UPDATE per table as a
 * single batch through the shared DBManager. The remaining methods are lookups that return a name,
 * a number or '&'-joined column values, and every statement is built by string concatenation.
 */
package com.galnevia.process.system.newplan.vo;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.system.newplan.config.dao.NewPlanWorkitemConfigDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/***
 * @see 根据项目阶段任务获得序列
 * @see 根据项目阶段任务查询名称
 */
public class GetSequencekey {
	/**
	 * The only state: every query and batch goes through this manager, so the public methods can
	 * be called in any order.
	 */
	private DBManager dbm;

	public GetSequencekey(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * @param inVO
	 *            String projectid,String phaseid,String recodeid,String
	 *            workitemid
	 * @return String sequencekey字段
	 */
	public String getNewSequencekey(SeqVO inVO) throws SQLException, Exception {
		// Has two branches, chosen by the ids in inVO. With project and phase both set, siblings
		// are the rows under that phase. With the phase empty and recodeid set, siblings are the
		// items whose parentworkitemid is recodeid. Each branch takes the highest sibling key;
		// with no sibling it returns parent key + "0001", otherwise it adds one to the last four
		// digits. The two conditions exclude each other on phaseid, so sbf is filled at most once.
		StringBuffer sbf = new StringBuffer();
		String sequencekey = "";
		String old_sequencekey = "";
		// The getters are called with equals, so none of them may be null; "" means absent. The
		// item's current key is kept so the code can spot the case where the highest sibling key
		// is the item's own.
		if (!inVO.getWorkitemid().equals("")) {
			old_sequencekey = getSeq(inVO.getWorkitemid());
		}
		// pj_phase rows are renamed to the same columns as work items (phaseid as id,
		// parentphaseid as parent). This lets sub-phases and work items under one phase share a
		// single run of suffixes.
		if (!inVO.getProjectid().equals("") && !inVO.getPhaseid().equals("")) {// 说明取值以阶段下为准
			sbf.append(" SELECT max(sequenceKey) sequenceKey FROM ( ");
			sbf.append("( SELECT phaseid id,parentphaseid,projectid,sequencekey FROM pj_phase WHERE delflag=0)");
			sbf.append(" union all ");
			sbf.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_151 WHERE delflag=0) ");
			sbf.append(" union all ");
			sbf.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_152 WHERE delflag=0)");
			sbf.append(" union all ");
			sbf.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_153 WHERE delflag=0)");
			sbf.append(" union all ");
			sbf.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_154 WHERE delflag=0)");
			sbf.append(" union all ");
			sbf.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_155 WHERE delflag=0)");
			// checkId throws before any query runs if the project or phase id is not a plain
			// integer.
			sbf.append(")a WHERE a.projectid=" + checkId(inVO.getProjectid()) + " and a.parentphaseid=" + checkId(inVO.getPhaseid()) + " and a.sequencekey is not null ");
			sequencekey = dbm.executeQueryString(sbf.toString());
			// Both a null reference and the text "null" count as "no sibling key yet".
			if (sequencekey == null || "null".equals(sequencekey)) {// 没有记录，则phase + 0001
				// The result is the phase's own key with "0001" added, for example "1002" becomes
				// "10020001". If the phase has no key, the null or "null" from the max query is
				// returned as it is.
				String sequencekeysql = "SELECT sequencekey FROM pj_phase WHERE delflag=0 and phaseid= " + inVO.getPhaseid() + " and projectid=" + inVO.getProjectid();
				String seq = dbm.executeQueryString(sequencekeysql);
				if (seq != null)
					sequencekey = seq + "0001";
				return sequencekey;
			}
			// The highest key is the item's own key. The count below decides whether to reuse it
			// or step past it.
			if (sequencekey.equals(old_sequencekey)) {
				StringBuffer isAdd = new StringBuffer();
				isAdd.append(" SELECT count(*) sequenceKey FROM ( ");
				isAdd.append("( SELECT phaseid id,parentphaseid,projectid,sequencekey FROM pj_phase WHERE delflag=0)");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_151 WHERE delflag=0) ");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_152 WHERE delflag=0)");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_153 WHERE delflag=0)");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_154 WHERE delflag=0)");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_155 WHERE delflag=0)");
				// The id is only tested for existence here, so the union includes pj_phase rows
				// keyed by phaseid.
				isAdd.append(")a WHERE a.id=" + inVO.getWorkitemid());
				// No row with this id exists, so the highest key is returned unchanged instead of
				// being incremented.
				if (dbm.executeQueryInt(isAdd.toString()) == 0) {// 说明是增加任务
					return sequencekey;
				}
			}
			// Adds one to the last four digits and pads them back to four characters. Examples:
			// "10020007" becomes "10020008", and "10020099" becomes "10020100". "10029999" becomes
			// "100210000", so the key grows by one character. Keys shorter than four characters
			// pass through unchanged. If the last four characters are not digits, parseInt throws
			// NumberFormatException.
			int length = sequencekey.length();
			if (length > 3) {
				String lastseqStr = sequencekey.substring(length - 4);
				int lastseqInt = Integer.parseInt(lastseqStr);
				lastseqInt++;
				if (lastseqInt < 10)
					sequencekey = sequencekey.substring(0, length - 4) + "000" + lastseqInt;
				else if (lastseqInt < 100 && lastseqInt >= 10)
					sequencekey = sequencekey.substring(0, length - 4) + "00" + lastseqInt;
				else if (lastseqInt < 1000 && lastseqInt >= 100)
					sequencekey = sequencekey.substring(0, length - 4) + "0" + lastseqInt;
				else
					sequencekey = sequencekey.substring(0, length - 4) + lastseqInt;
			}
		}
		
		// Parent-item branch. Siblings are found by parentworkitemid in the five work item tables
		// only; pj_phase takes no part in it.
		if (inVO.getPhaseid().equals("") && !inVO.getRecodeid().equals("")) {
			String sql = "";
			sbf.append(" SELECT max(sequenceKey) sequenceKey FROM ( ");
			sbf.append("(SELECT id,parentworkitemid,projectid,sequencekey FROM phaseworkitem_151 WHERE delflag=0) ");
			sbf.append(" union all ");
			sbf.append("(SELECT id,parentworkitemid,projectid,sequencekey FROM phaseworkitem_152 WHERE delflag=0)");
			sbf.append(" union all ");
			sbf.append("(SELECT id,parentworkitemid,projectid,sequencekey FROM phaseworkitem_153 WHERE delflag=0)");
			sbf.append(" union all ");
			sbf.append("(SELECT id,parentworkitemid,projectid,sequencekey FROM phaseworkitem_154 WHERE delflag=0)");
			sbf.append(" union all ");
			sbf.append("(SELECT id,parentworkitemid,projectid,sequencekey FROM phaseworkitem_155 WHERE delflag=0)");
			// Only recodeid goes through checkId in this branch. The workitemid used further down
			// is concatenated as it is.
			sbf.append(")a WHERE a.parentworkitemid=" + checkId(inVO.getRecodeid()) + " and a.sequencekey is not null ");
			sequencekey = dbm.executeQueryString(sbf.toString());
			// The parent's key gets "0001" added, for example "10020003" becomes "100200030001".
			// If the parent has no key, "" is returned here directly, so the "1000" default
			// further down is not applied on this path.
			if (sequencekey == null || "null".equals(sequencekey)) {// 没有记录，则返回原来的编号recodeid + 0001
				String parentSeq = getSeq(inVO.getRecodeid());
				if (parentSeq != null && !"null".equals(parentSeq))
					sequencekey = parentSeq + "0001";
				else
					sequencekey = "";
				return sequencekey;
			}
			// Same existence test as in the phase branch. It still matches on id across pj_phase
			// and the work item tables, not on parentworkitemid.
			if (sequencekey.equals(old_sequencekey)) {
				StringBuffer isAdd = new StringBuffer();
				isAdd.append(" SELECT count(*) sequenceKey FROM ( ");
				isAdd.append("( SELECT phaseid id,parentphaseid,projectid,sequencekey FROM pj_phase WHERE delflag=0)");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_151 WHERE delflag=0) ");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_152 WHERE delflag=0)");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_153 WHERE delflag=0)");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_154 WHERE delflag=0)");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_155 WHERE delflag=0)");
				isAdd.append(")a WHERE a.id=" + inVO.getWorkitemid());
				
				int count = dbm.executeQueryInt(isAdd.toString());
				if (count == 0) {// 说明是增加任务
					return sequencekey;
				}
			}
			// Same four-digit increment as in the phase branch. For example "100200030009" becomes
			// "100200030010".
			int length = sequencekey.length();
			if (length > 3) {
				String lastseqStr = sequencekey.substring(length - 4);
				int lastseqInt = Integer.parseInt(lastseqStr);
				lastseqInt++;
				if (lastseqInt < 10)
					sequencekey = sequencekey.substring(0, length - 4) + "000" + lastseqInt;
				else if (lastseqInt < 100 && lastseqInt >= 10)
					sequencekey = sequencekey.substring(0, length - 4) + "00" + lastseqInt;
				else if (lastseqInt < 1000 && lastseqInt >= 100)
					sequencekey = sequencekey.substring(0, length - 4) + "0" + lastseqInt;
				else
					sequencekey = sequencekey.substring(0, length - 4) + lastseqInt;
			}
		}
		
		// Only reachable with "" when neither branch ran, for example when phaseid and recodeid
		// are both empty, or when projectid is empty but phaseid is set. In that case the result
		// is "1000".
		if(sequencekey.equals("")){
			sequencekey = "1000";
		}

		return sequencekey;
	}

	/**
	 * Follows the same two branches as getNewSequencekey, but each max query also requires a.id to
	 * equal workitemid. It therefore reads the key of that item under the given parent instead of
	 * the highest sibling key. No id here goes through checkId. When neither branch applies the
	 * method returns "", with no "1000" default.
	 */
	public String getSequencekey(SeqVO inVO) throws SQLException, Exception {
		StringBuffer sbf = new StringBuffer();
		String old_sequencekey = "";
		if (!inVO.getWorkitemid().equals("")) {
			old_sequencekey = getSeq(inVO.getWorkitemid());
		}
		String sequencekey = "";
		if (!inVO.getProjectid().equals("") && !inVO.getPhaseid().equals("")) {// 说明取值以阶段下为准
			sbf.append(" SELECT max(sequenceKey) sequenceKey FROM ( ");
			sbf.append("( SELECT phaseid id,parentphaseid,projectid,sequencekey FROM pj_phase WHERE delflag=0)");
			sbf.append(" union all ");
			sbf.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_151 WHERE delflag=0) ");
			sbf.append(" union all ");
			sbf.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_152 WHERE delflag=0)");
			sbf.append(" union all ");
			sbf.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_153 WHERE delflag=0)");
			sbf.append(" union all ");
			sbf.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_154 WHERE delflag=0)");
			sbf.append(" union all ");
			sbf.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_155 WHERE delflag=0)");
			sbf.append(")a WHERE a.projectid=" + inVO.getProjectid() + " and a.parentphaseid=" + inVO.getPhaseid() + " and a.sequencekey is not null ");
			sbf.append(" and a.id=" + inVO.getWorkitemid());
			// A match needs all three: project, parent phase and the item's own id. An item that
			// is not yet under this phase falls to the parent-key + "0001" path.
			sequencekey = dbm.executeQueryString(sbf.toString());
			if (sequencekey == null || "null".equals(sequencekey)) {// 没有记录，则phase + 0001
				String sequencekeysql = "SELECT sequencekey FROM pj_phase WHERE delflag=0 and phaseid= " + inVO.getPhaseid() + " and projectid=" + inVO.getProjectid();
				String seq = dbm.executeQueryString(sequencekeysql);
				if (seq != null)
					sequencekey = seq + "0001";
				return sequencekey;
			}
			// When the found key equals old_sequencekey, the count decides. Zero returns the key
			// unchanged; otherwise flow continues to the increment, for example "10020003" becomes
			// "10020004".
			if (sequencekey.equals(old_sequencekey)) {
				StringBuffer isAdd = new StringBuffer();
				isAdd.append(" SELECT count(*) sequenceKey FROM ( ");
				isAdd.append("( SELECT phaseid id,parentphaseid,projectid,sequencekey FROM pj_phase WHERE delflag=0)");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_151 WHERE delflag=0) ");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_152 WHERE delflag=0)");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_153 WHERE delflag=0)");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_154 WHERE delflag=0)");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_155 WHERE delflag=0)");
				isAdd.append(")a WHERE a.id=" + inVO.getWorkitemid());
				if (dbm.executeQueryInt(isAdd.toString()) == 0) {// 说明是增加任务
					return sequencekey;
				}
			}
			// Same padded increment as in getNewSequencekey. "0009" becomes "0010" and "0999"
			// becomes "1000".
			int length = sequencekey.length();
			if (length > 3) {
				String lastseqStr = sequencekey.substring(length - 4);
				int lastseqInt = Integer.parseInt(lastseqStr);
				lastseqInt++;
				if (lastseqInt < 10)
					sequencekey = sequencekey.substring(0, length - 4) + "000" + lastseqInt;
				else if (lastseqInt < 100 && lastseqInt >= 10)
					sequencekey = sequencekey.substring(0, length - 4) + "00" + lastseqInt;
				else if (lastseqInt < 1000 && lastseqInt >= 100)
					sequencekey = sequencekey.substring(0, length - 4) + "0" + lastseqInt;
				else
					sequencekey = sequencekey.substring(0, length - 4) + lastseqInt;
			}
		}
		// Parent-item branch, limited to the row whose id is workitemid and whose parentworkitemid
		// is recodeid.
		if (inVO.getPhaseid().equals("") && !inVO.getRecodeid().equals("")) {
			String sql = "";
			sbf.append(" SELECT max(sequenceKey) sequenceKey FROM ( ");
			sbf.append("(SELECT id,parentworkitemid,projectid,sequencekey FROM phaseworkitem_151 WHERE delflag=0) ");
			sbf.append(" union all ");
			sbf.append("(SELECT id,parentworkitemid,projectid,sequencekey FROM phaseworkitem_152 WHERE delflag=0)");
			sbf.append(" union all ");
			sbf.append("(SELECT id,parentworkitemid,projectid,sequencekey FROM phaseworkitem_153 WHERE delflag=0)");
			sbf.append(" union all ");
			sbf.append("(SELECT id,parentworkitemid,projectid,sequencekey FROM phaseworkitem_154 WHERE delflag=0)");
			sbf.append(" union all ");
			sbf.append("(SELECT id,parentworkitemid,projectid,sequencekey FROM phaseworkitem_155 WHERE delflag=0)");
			sbf.append(")a WHERE a.parentworkitemid=" + inVO.getRecodeid() + " and a.sequencekey is not null ");
			sbf.append(" and a.id=" + inVO.getWorkitemid());
			sequencekey = dbm.executeQueryString(sbf.toString());
			if (sequencekey == null || "null".equals(sequencekey)) {// 没有记录，则返回原来的编号recodeid + 0001
				// The parent key is added to "0001" with no null check. A null parent key
				// therefore shows up as the text "null" in front of the suffix.
				String parentSeq = getSeq(inVO.getRecodeid());
				sequencekey = parentSeq + "0001";
				return sequencekey;
			}
			
			// Same existence test as in the phase branch, using the item id across pj_phase and
			// the five work item tables.
			if (sequencekey.equals(old_sequencekey)) {
				StringBuffer isAdd = new StringBuffer();
				isAdd.append(" SELECT count(*) sequenceKey FROM ( ");
				isAdd.append("( SELECT phaseid id,parentphaseid,projectid,sequencekey FROM pj_phase WHERE delflag=0)");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_151 WHERE delflag=0) ");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_152 WHERE delflag=0)");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_153 WHERE delflag=0)");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_154 WHERE delflag=0)");
				isAdd.append(" union all ");
				isAdd.append("(SELECT id,phaseid  parentphaseid,projectid,sequencekey FROM phaseworkitem_155 WHERE delflag=0)");
				isAdd.append(")a WHERE a.id=" + inVO.getWorkitemid());
				
				int count = dbm.executeQueryInt(isAdd.toString());
				if (count == 0) {// 说明是增加任务
					return sequencekey;
				}
			}
			
			// Same four-digit increment. For example "100200030001" becomes "100200030002".
			int length = sequencekey.length();
			if (length > 3) {
				String lastseqStr = sequencekey.substring(length - 4);
				int lastseqInt = Integer.parseInt(lastseqStr);
				lastseqInt++;
				if (lastseqInt < 10)
					sequencekey = sequencekey.substring(0, length - 4) + "000" + lastseqInt;
				else if (lastseqInt < 100 && lastseqInt >= 10)
					sequencekey = sequencekey.substring(0, length - 4) + "00" + lastseqInt;
				else if (lastseqInt < 1000 && lastseqInt >= 100)
					sequencekey = sequencekey.substring(0, length - 4) + "0" + lastseqInt;
				else
					sequencekey = sequencekey.substring(0, length - 4) + lastseqInt;
			}
		}

		return sequencekey;
	}

	/**
	 * Accepts an optional minus sign followed by one or more digits. "-1" and "42" pass; null, "",
	 * "4a" and " 42" throw a plain Exception whose message carries the rejected value.
	 */
	private String checkId(String id) throws Exception {
		if (id == null || !id.matches("-?\\d+")) {
			throw new Exception("invalid id: " + id);
		}
		return id;
	}

	/**
	 * Reads the key of the live row with this id across the five work item tables. Deleted rows
	 * (delflag other than 0) are skipped. Callers test the result for both null and the text
	 * "null".
	 */
	private String getSeq(String workitemid) throws SQLException, Exception {
		String old_sequencekey;
		StringBuffer old_sbf = new StringBuffer();
		old_sbf.append("select sequencekey from ");
		old_sbf.append("((SELECT id,sequencekey FROM phaseworkitem_151 WHERE delflag=0) ");
		old_sbf.append(" union all ");
		old_sbf.append("(SELECT id,sequencekey FROM phaseworkitem_152 WHERE delflag=0)");
		old_sbf.append(" union all ");
		old_sbf.append("(SELECT id,sequencekey FROM phaseworkitem_153 WHERE delflag=0)");
		old_sbf.append(" union all ");
		old_sbf.append("(SELECT id,sequencekey FROM phaseworkitem_154 WHERE delflag=0)");
		old_sbf.append(" union all ");
		old_sbf.append("(SELECT id,sequencekey FROM phaseworkitem_155 WHERE delflag=0))");
		old_sbf.append(" where id =" + workitemid);

		old_sequencekey = dbm.executeQueryString(old_sbf.toString());
		return old_sequencekey;
	}

	/**
	 * 根据PROJECTID查询projectname
	 * 
	 * @param PROJECTID
	 * @return projectname
	 */
	public String getProjectName(String PROJECTID) throws SQLException, Exception {
		// PROJECTID is placed unquoted into the SQL, so it has to be written as a number.
		String sql = "  SELECT projectname FROM pj_baseinfo WHERE projectid=" + PROJECTID;
		return dbm.executeQueryString(sql);
	}

	/**
	 * 根据phaseid查询phasename
	 * 
	 * @param PHASEID
	 * @return phasename
	 */
	public String getPhaseName(String PHASEID) throws SQLException, Exception {
		String name = "";
		// An empty phase id returns "" without a query. A null phase id throws
		// NullPointerException because of the equals call.
		if (PHASEID.equals("")) {
			return name;
		} else {
			String sql = "  SELECT phasename FROM pj_phase WHERE phaseid=" + PHASEID;
			name = dbm.executeQueryString(sql);
		}
		return name;
	}

	/*
	 * 查询任务的
	 * return projectid&phaseid&SEQUENCEKEY
	 */
	public String getOldWorkItemID(String id, String projectid6) throws SQLException, Exception {

		// The table is named from EntityUtils.getTableNameHeader applied to projectid6 as an int,
		// then "_" and projectid6. A non-numeric projectid6 throws NumberFormatException. Column
		// values are read by upper-case keys. If several rows match, the last one wins; with no
		// row the result is "". A missing column appears as the text "null", for example
		// "12&null&10020001".
		String sql = "SELECT id,phaseid,projectid,sequencekey FROM " + EntityUtils.getTableNameHeader(Integer.valueOf(projectid6).intValue()) + "_" + projectid6 + " WHERE ID=" + id;
		Vector v = dbm.executeQueryVector3(sql);
		String value = "";
		for (Object o : v) {
			Hashtable h = (Hashtable) o;
			value = (String) h.get("PROJECTID") + "&" + (String) h.get("PHASEID") + "&" + (String) h.get("SEQUENCEKEY");

		}
		return value;
	}

	/*
	 * 查询旧的的
	 * return projectid&parentworkitemid&SEQUENCEKEY
	 */
	public String getOldProjectWorkItemID(String id, String projectid6) throws SQLException, Exception {

		// Same table naming and same last-row-wins loop as getOldWorkItemID. The second field here
		// is parentworkitemid, giving something like "12&7&100200030001".
		String sql = "SELECT id,projectid,parentworkitemid,SEQUENCEKEY FROM " + EntityUtils.getTableNameHeader(Integer.valueOf(projectid6).intValue()) + "_" + projectid6
				+ " WHERE ID=" + id;
		Vector v = dbm.executeQueryVector3(sql);
		String value = "";
		for (Object o : v) {
			Hashtable h = (Hashtable) o;
			value = (String) h.get("PROJECTID") + "&" + (String) h.get("PARENTWORKITEMID") + "&" + (String) h.get("SEQUENCEKEY");

		}
		return value;
	}

	/*
	 * 查询任务名称
	 * return name
	 */
	public String getWorkItemName(String id) throws SQLException, Exception {

		// An empty id returns "" without a query. Otherwise the name comes from the live row in
		// any of the five work item tables.
		if (id.equals(""))
			return "";
		StringBuffer new_sbf = new StringBuffer();
		new_sbf.append("select name from ");
		new_sbf.append("((SELECT id,name FROM phaseworkitem_151 WHERE delflag=0) ");
		new_sbf.append(" union all ");
		new_sbf.append("(SELECT id,name FROM phaseworkitem_152 WHERE delflag=0)");
		new_sbf.append(" union all ");
		new_sbf.append("(SELECT id,name FROM phaseworkitem_153 WHERE delflag=0)");
		new_sbf.append(" union all ");
		new_sbf.append("(SELECT id,name FROM phaseworkitem_154 WHERE delflag=0)");
		new_sbf.append(" union all ");
		new_sbf.append("(SELECT id,name FROM phaseworkitem_155 WHERE delflag=0))");
		new_sbf.append(" where id =" + id);

		return dbm.executeQueryString(new_sbf.toString());
	}

	/*
	 * 查询任务的项目id
	 * return projectid
	 */
	public String getPojectid(String id, String oldid6) throws SQLException, Exception {

		// Unlike the other lookups, the table is named directly as "phaseworkitem_" + oldid6. The
		// value is read as an int and returned as its decimal text.
		String sql = "SELECT projectid FROM phaseworkitem_" + oldid6 + " WHERE id=" + id;
		int value = dbm.executeQueryInt(sql);
		return value + "";
	}

	/*
	 * 查询项目是否存在类型的
	 * return true or false
	 */
	public boolean checkProjectIsOk(String projtypeid) throws Exception {
		NewPlanWorkitemConfigDao dao = new NewPlanWorkitemConfigDao(dbm);
		boolean flag = true;
		dao.getprojecttypelist();

		return flag;
	}

	/**
	 * Reads from the table named via getTableNameHeader, live rows only. If nothing matches, the
	 * returned VO has no fields set, not even the id, because every setter runs inside the loop.
	 */
	public PhaseWorkItemVO getPhaseWorkItemVO(String workitemid, String oldid6) throws NumberFormatException, Exception {
		PhaseWorkItemVO vo = new PhaseWorkItemVO();
		String sql = "SELECT sequencekey,projectid FROM " + EntityUtils.getTableNameHeader(Integer.valueOf(oldid6).intValue()) + "_" + oldid6 + " WHERE delflag=0 and id="
				+ workitemid;
		Vector v = dbm.executeQueryVector3(sql);
		for (Object o : v) {
			Hashtable ht = (Hashtable) o;
			vo.setId(workitemid);
			vo.setProjectid((String) ht.get("PROJECTID"));
			vo.setSequencekey((String) ht.get("SEQUENCEKEY"));

		}
		return vo;
	}

	/**
	 * Returns the ids of live work items in project newid6, other than workitemid itself, whose
	 * key starts with workitemid's key as read from the oldid6 table. Because of this prefix
	 * match, the result covers the item's descendants by key. The ids come back comma-joined with
	 * the trailing comma removed, for example rows 5 and 7 give "5,7,", returned as "5,7"; no rows
	 * give "".
	 */
	public String getWorkItemIDs(String newid6, String oldid6, String workitemid) throws NumberFormatException, Exception {
		StringBuffer old_sbf = new StringBuffer();
		old_sbf.append("select * from");
		old_sbf.append("((SELECT id,sequencekey,projectid FROM phaseworkitem_151 WHERE delflag=0)");
		old_sbf.append(" union all ");
		old_sbf.append(" (SELECT id,sequencekey,projectid FROM phaseworkitem_152 WHERE delflag=0)");
		old_sbf.append("  union all ");
		old_sbf.append(" (SELECT id,sequencekey,projectid FROM phaseworkitem_153 WHERE delflag=0)");
		old_sbf.append(" union all ");
		old_sbf.append("(SELECT id,sequencekey,projectid FROM phaseworkitem_154 WHERE delflag=0)");
		old_sbf.append(" union all ");
		old_sbf.append("(SELECT id,sequencekey,projectid FROM phaseworkitem_155 WHERE delflag=0))");
		old_sbf.append("WHERE projectid=" + newid6 + " and id!='" + workitemid + "' and sequencekey like (SELECT sequencekey FROM "
				+ EntityUtils.getTableNameHeader(Integer.valueOf(oldid6).intValue()) + "_" + oldid6 + " WHERE delflag=0 and id=" + workitemid + ") || '%'");
		String workitemids = "";
		Vector v = dbm.executeQueryVector3(old_sbf.toString());
		for (Object o : v) {
			Hashtable h = (Hashtable) o;
			workitemids += (String) h.get("ID") + ",";
		}
		if (!workitemids.equals("")) {
			workitemids = workitemids.substring(0, workitemids.length() - 1);
			return workitemids;
		}
		return workitemids;
	}

	// 将任务与项目的关联全部部解除
	public List<String> updateProject(String workitemids) {
		List list = new ArrayList();
		String workitemid1 = "update phaseworkitem_151 set projectid=null,phaseid=null,parentworkitemid=null,sequencekey=null where id in(" + workitemids + ")";
		String workitemid2 = "update phaseworkitem_152 set projectid=null,phaseid=null,parentworkitemid=null,sequencekey=null where id in(" + workitemids + ")";
		String workitemid3 = "update phaseworkitem_153 set projectid=null,phaseid=null,parentworkitemid=null,sequencekey=null where id in(" + workitemids + ")";
		String workitemid4 = "update phaseworkitem_154 set projectid=null,phaseid=null,parentworkitemid=null,sequencekey=null where id in(" + workitemids + ")";
		String workitemid5 = "update phaseworkitem_155 set projectid=null,phaseid=null,parentworkitemid=null,sequencekey=null where id in(" + workitemids + ")";
		list.add(workitemid1);
		list.add(workitemid2);
		list.add(workitemid3);
		list.add(workitemid4);
		list.add(workitemid5);
		return list;
	}

	// 修改子任务关联
	/*
	 * oldid6旧的项目类型，newid6项目的id,workitemid任务id,flag是否修改子任务
	 */
	public void clearProject(String newid6, String oldid6, String workitemid, String flag) throws NumberFormatException, Exception {
		// The batch runs only when flag is exactly "1" and at least one descendant id was found.
		// In every other case nothing is written.
		String workitemids = getWorkItemIDs(newid6, oldid6, workitemid);
		if (workitemids != null && !"".equals(workitemids) && "1".equals(flag)) {
			List list = updateProject(workitemids);

			dbm.executeBatch(list);
		}
	}

	/**
	 * The id list starts with the "-1" seed from getChildWorkItemID, so "in(...)" is never empty.
	 * It holds only descendants of parentworkitemid, not that item itself. Only projectid is
	 * cleared; the keys stay as they are.
	 */
	public void clearTopProjet(String projectid, String parentworkitemid) throws NumberFormatException, Exception {
		List list = new ArrayList();
		String workitemids = getChildWorkItemID(parentworkitemid, "-1");
		String workitemid1 = "update phaseworkitem_151 set projectid=null  where id in(" + workitemids + ")";
		String workitemid2 = "update phaseworkitem_152 set projectid=null  where id in(" + workitemids + ")";
		String workitemid3 = "update phaseworkitem_153 set projectid=null  where id in(" + workitemids + ")";
		String workitemid4 = "update phaseworkitem_154 set projectid=null  where id in(" + workitemids + ")";
		String workitemid5 = "update phaseworkitem_155 set projectid=null  where id in(" + workitemids + ")";
		list.add(workitemid1);
		list.add(workitemid2);
		list.add(workitemid3);
		list.add(workitemid4);
		list.add(workitemid5);
		dbm.executeBatch(list);
	}

	/**
	 * Replaces the oldSequencekey prefix with newsequencekey on rows of this project whose key
	 * starts with oldSequencekey. For example, with old "1002" and new "1005", the key "10020003"
	 * keeps substr from position 5, "0003", and becomes "10050003". An empty projectid is written
	 * into the SQL as null.
	 */
	public void updateTopPhase(String oldid6, String newPhaseid, String projectid, String newsequencekey, String oldSequencekey) throws NumberFormatException, Exception {
		String tableName = EntityUtils.getTableNameHeader(Integer.valueOf(oldid6).intValue()) + "_" + oldid6;
		int sequencekeyLen = oldSequencekey.length();

		List list = new ArrayList();
		if ("".equals(projectid)) {
			projectid = null;
		}
		// Builds one statement for each of the tables 151 to 155 and runs all five together in one
		// batch.
		for (int i = 151; i <= 155; i++) {
			StringBuffer sql = new StringBuffer();
			sql.append(" UPDATE phaseworkitem_" + i + " set sequencekey= '" + newsequencekey + "' || substr(sequencekey," + (sequencekeyLen + 1) + ",length(sequencekey)) ");
			sql.append(" WHERE projectid=" + projectid + " and id in(");
			sql.append(" SELECT id FROM phaseworkitem_" + i + " ");
			sql.append(" WHERE sequencekey like '" + oldSequencekey + "'||'%'");
			sql.append(" )");

			list.add(sql.toString());
		}

		dbm.executeBatch(list);
	}

	public void clearTopPoject(String parentworkitemid) throws NumberFormatException, Exception {
		// Same effect as clearTopProjet: projectid becomes null on every descendant of
		// parentworkitemid, found recursively.
		String workitemids = getChildWorkItemID(parentworkitemid, "-1");
		List list = new ArrayList();
		String value1 = "update phaseworkitem_151 set projectid=null where id in(" + workitemids + ")";
		String value2 = "update phaseworkitem_152 set projectid=null  where id in(" + workitemids + ")";
		String value3 = "update phaseworkitem_153 set projectid=null  where id in(" + workitemids + ")";
		String value4 = "update phaseworkitem_154 set projectid=null  where id in(" + workitemids + ")";
		String value5 = "update phaseworkitem_155 set projectid=null where id in(" + workitemids + ")";
		list.add(value1);
		list.add(value2);
		list.add(value3);
		list.add(value4);
		list.add(value5);
		dbm.executeBatch(list);
	}

	public void updateTopPoject(String parentworkitemid, String projectid) throws NumberFormatException, Exception {
		// projectid is placed unquoted into each statement. The "-1" seed keeps the id list
		// non-empty even when there are no descendants.
		String workitemids = getChildWorkItemID(parentworkitemid, "-1");
		List list = new ArrayList();
		String value1 = "update phaseworkitem_151 set projectid=" + projectid + "  where id in(" + workitemids + ")";
		String value2 = "update phaseworkitem_152 set projectid=" + projectid + "  where id in(" + workitemids + ")";
		String value3 = "update phaseworkitem_153 set projectid=" + projectid + "  where id in(" + workitemids + ")";
		String value4 = "update phaseworkitem_154 set projectid=" + projectid + "  where id in(" + workitemids + ")";
		String value5 = "update phaseworkitem_155 set projectid=" + projectid + "  where id in(" + workitemids + ")";
		list.add(value1);
		list.add(value2);
		list.add(value3);
		list.add(value4);
		list.add(value5);
		dbm.executeBatch(list);
	}

	/**
	 * Rewrites the prefix on every descendant without checking that the key really starts with
	 * oldSequencekey. It simply drops as many leading characters as oldSequencekey has. For
	 * example, with old "1002" and new "1005", "10020001" becomes "10050001".
	 */
	public void updateTopPhase(String parentworkitemid, String newsequencekey, String oldSequencekey) throws SQLException, Exception {
		String workitemids = getChildWorkItemID(parentworkitemid, "-1");
		List oldList = new ArrayList();
		int sequencekeyLen = oldSequencekey.length();
		for (int i = 151; i <= 155; i++) {
			StringBuffer sql = new StringBuffer();
			sql.append(" UPDATE phaseworkitem_" + i + " set sequencekey= '" + newsequencekey + "' || substr(sequencekey," + (sequencekeyLen + 1) + ",length(sequencekey)) ");
			sql.append(" WHERE id in(" + workitemids + ")");
			oldList.add(sql.toString());
		}
		dbm.executeBatch(oldList);

	}

	/**
	 * Same prefix rewrite as the three-argument updateTopPhase, and it also sets projectid on
	 * every descendant. An empty newProjectid is written as null.
	 */
	public void updateTopProjectPhase(String parentworkitemid, String oldSequencekey, String newsequencekey, String newProjectid) throws SQLException, Exception {
		String workitemids = getChildWorkItemID(parentworkitemid, "-1");
		List oldList = new ArrayList();
		int sequencekeyLen = oldSequencekey.length();
		if ("".equals(newProjectid)) {
			newProjectid = null;
		}
		for (int i = 151; i <= 155; i++) {
			StringBuffer sql = new StringBuffer();
			sql.append(" UPDATE phaseworkitem_" + i + " set sequencekey= '" + newsequencekey + "' || substr(sequencekey," + (sequencekeyLen + 1) + ",length(sequencekey)),projectid="
					+ newProjectid);

			sql.append(" WHERE id in(" + workitemids + ")");
			oldList.add(sql.toString());
		}
		dbm.executeBatch(oldList);
	}

	/**
	 * Walks the tree one level per call. childid is a comma list of parent ids, and id gathers
	 * every id found so far. For example, starting from ("7","-1"), children 8 and 9 lead to
	 * ("8,9","-1,8,9"); their child 12 leads to ("12","-1,8,9,12"); when no row matches,
	 * "-1,8,9,12" is returned. The "-1" seed that callers pass keeps the result usable inside
	 * "in(...)".
	 */
	public String getChildWorkItemID(String childid, String id) throws SQLException, Exception {
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT wm_concat(id) FROM ");
		sql.append(" ((SELECT id, projectid,parentworkitemid FROM phaseworkitem_151 WHERE delflag = 0)");
		sql.append(" union all");
		sql.append(" (SELECT id, projectid,parentworkitemid FROM phaseworkitem_152 WHERE delflag = 0)");
		sql.append(" union all");
		sql.append(" (SELECT id, projectid,parentworkitemid FROM phaseworkitem_153 WHERE delflag = 0)");
		sql.append(" union all");
		sql.append(" (SELECT id, projectid,parentworkitemid FROM phaseworkitem_154 WHERE delflag = 0)");
		sql.append(" union ");
		sql.append(" (SELECT id, projectid,parentworkitemid FROM phaseworkitem_155 WHERE delflag = 0)");
		sql.append(" ) WHERE parentworkitemid in(" + childid + ")");
		// The aggregate gives back one comma-joined string for the whole level. A null result
		// means the level is empty and ends the recursion.
		String childworkitemid = dbm.executeQueryString(sql.toString());
		if (childworkitemid == null)
			return id;
		return getChildWorkItemID(childworkitemid, id + "," + childworkitemid);
	}

	/**
	 * Here the number of characters dropped is the length of newSequencekey, and oldSequencekey is
	 * written in front. For example, with new "1005" and old "1002", "10050003" becomes
	 * "10020003". projectid on every descendant is also set to newProjectid, with "" written as
	 * null.
	 */
	public void updateParentWorkItemID(String workitemid, String newSequencekey, String oldSequencekey, String newProjectid) throws SQLException, Exception {
		String workitemids = getChildWorkItemID(workitemid, "-1");
		List list = new ArrayList();
		if ("".equals(newProjectid)) {
			newProjectid = null;
		}
		int sequencekeyLen = newSequencekey.length();
		for (int i = 151; i <= 155; i++) {
			StringBuffer sql = new StringBuffer();
			sql.append(" UPDATE phaseworkitem_" + i + " set sequencekey= '" + oldSequencekey + "' || substr(sequencekey," + (sequencekeyLen + 1) + ",length(sequencekey)),projectid="
					+ newProjectid);
			sql.append(" WHERE id in(" + workitemids + ")");
			list.add(sql.toString());
		}
		dbm.executeBatch(list);
	}

	/**
	 * Builds and runs exactly the same five statements as updateParentWorkItemID for the same
	 * arguments: a prefix rewrite sized by newSequencekey, oldSequencekey in front, and projectid
	 * set on all descendants.
	 */
	public void updateProjetcAndParentWorkItemID(String workitemid, String newSequencekey, String oldSequencekey, String newProjectid) throws SQLException, Exception {
		String workitemids = getChildWorkItemID(workitemid, "-1");
		if ("".equals(newProjectid)) {
			newProjectid = null;
		}
		List list = new ArrayList();
		int sequencekeyLen = newSequencekey.length();
		for (int i = 151; i <= 155; i++) {
			StringBuffer sql = new StringBuffer();
			sql.append(" UPDATE phaseworkitem_" + i + " set sequencekey= '" + oldSequencekey + "' || substr(sequencekey," + (sequencekeyLen + 1) + ",length(sequencekey)),projectid="
					+ newProjectid);
			sql.append(" WHERE id in(" + workitemids + ")");
			list.add(sql.toString());
		}
		dbm.executeBatch(list);
	}
}
