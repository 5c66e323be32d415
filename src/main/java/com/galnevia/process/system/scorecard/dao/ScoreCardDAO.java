/*
 * Reads and writes the scoring configuration: groups kept as dictionary rows of type
 * CMN_SCOREITEM_TYPE, a tree of score items in cfg_scoreitem, and each item's option list in
 * cfg_scoreitemlist. Every method builds SQL text, runs it through the caller's DBManager, and on
 * failure mostly logs the statement and rethrows a plain Exception. An item's place in its tree is
 * held in sequencekey, a string of 4-digit segments: top items carry '1000' and each child appends
 * a zero-padded counter, which newSequenceKey extends on insert and delScoreItem closes up on
 * removal. After an item changes, updateScore walks up the parentscoreitemid chain and recomputes
 * each ancestor's score and weight from its children.
 */
package com.galnevia.process.system.scorecard.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.costsubject.vo.LeverVO;
import com.galnevia.process.system.scorecard.vo.ScoreCardVO;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ScoreCardDAO {

	/**
	 * Shared by all instances; every catch block below writes the failing SQL here before
	 * rethrowing.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			ScoreCardDAO.class.getName());

	public ScoreCardDAO() {
	}

	// Doubles single quotes so values can be embedded in SQL string literals
	private static String escapeSql(String value) {
		// Doubling each quote keeps a value inside its SQL literal, e.g. O'Neil becomes O''Neil.
		// Callers wrap the result in quotes themselves; a null is appended by StringBuffer as the
		// text null inside those quotes.
		return value == null ? null : value.replace("'", "''");
	}

	// Renders a numeric value as an SQL number literal
	private static String toSqlNumber(Object value) {
		// Parsing through BigDecimal means only numeric text reaches the SQL: non-numeric text
		// throws NumberFormatException, and toPlainString avoids exponent form, so "1E+2" is
		// written as 100. A null value becomes an unquoted SQL null.
		return value == null ? "null"
				: new BigDecimal(String.valueOf(value).trim()).toPlainString();
	}

	/**
	 * Returns one flat list in which each group entry is followed at once by that group's
	 * top-level items (sequencekey '1000'). Group entries set only paraId, name and description;
	 * item entries also set scoreItemId and itemName and carry the group's paraId.
	 */
	public List getGroupInfo(DBManager dbmanager)
			throws Exception {
		List array = new ArrayList();
		String sql = null;
		try {
			Vector vector = dbmanager.executeQueryVector3(
				"select paraid,paraname,description " +
				" from cfg_DictionaryPara" + " where delflag=0 " +
				"and paratypename='CMN_SCOREITEM_TYPE' order by paraid");
			Iterator it = vector.iterator();
			while (it.hasNext()) {
				ScoreCardVO scorecardvo = new ScoreCardVO();
				Hashtable h = (Hashtable) it.next();
				// Result rows are looked up by upper-case column name throughout this class,
				// matching how the hashtables from executeQueryVector3 are read here.
				int paraid = Integer.parseInt(h.get("paraid".toUpperCase()).toString());
				scorecardvo.setParaId(paraid);
				scorecardvo.setParaName(h.get("paraname".toUpperCase()).toString());
				scorecardvo.setDescription(h.get("description".toUpperCase()).toString());
				array.add(scorecardvo);

				// sql lives outside the loop so the catch blocks log the last item query; it is
				// still null if the group query itself failed.
				sql =
					"select scoreitemid,itemname,description from"
						+ " cfg_scoreitem where delflag=0"
						+ " and sequencekey='1000'and groupid=" + paraid;
				Vector vector1 = dbmanager.executeQueryVector3(sql);
				Iterator ite = vector1.iterator();
				while (ite.hasNext()) {
					ScoreCardVO VO = new ScoreCardVO();
					Hashtable ha = (Hashtable) ite.next();
					VO.setParaId(paraid);
					VO.setScoreItemId(Integer.parseInt(ha.get(
							"scoreitemid".toUpperCase()).toString()));
					VO.setItemName(ha.get("itemname".toUpperCase()).toString());
					VO.setDescription(ha.get("description".toUpperCase()).toString());
					array.add(VO);
				}
			}
			return array;
		} catch (java.sql.SQLException e) {
			log.error("getGroupInfo() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			// Only the message is passed on, so callers lose the original exception type and stack
			// trace; both catch blocks behave the same.
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getGroupInfo() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Counts the same non-deleted CMN_SCOREITEM_TYPE rows that getGroupInfo lists as groups.
	 */
	public int getAllRowCount(DBManager dbmanager)
			throws Exception {
		return dbmanager.executeQueryInt("select count(*) from "
				+ "cfg_DictionaryPara" + " where delflag=0 "
				+ "and paratypename='CMN_SCOREITEM_TYPE'");
	}

	public boolean addGroup(DBManager dbmanager, ScoreCardVO scorecardvo)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		UIDGenerator uidMake = new UIDGenerator();
		// The key "paraid" is also passed when ids are made for score items in addItemTop and
		// addScoreItem.
		long id = uidMake.getNewID(dbmanager, "paraid");
		// The row gets delflag 0 and the fixed type name, so it shows up at once in getGroupInfo
		// and getAllRowCount.
		sql.append("insert into cfg_DictionaryPara(paraid,paraname," +
				"paratypename,delflag,description)").append(" values(").append(id)
				.append(",").append("'").append(escapeSql(scorecardvo.getParaName()))
				.append("'").append(",'CMN_SCOREITEM_TYPE',0").append(",'")
				.append(escapeSql(scorecardvo.getDescription())).append("')");

		try {
			dbmanager.insert(sql.toString());
		} catch (java.sql.SQLException e) {
			log.error("addGroup() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql.toString());
			throw new Exception(e.getMessage());
		}
		return true;
	}

	/**
	 * Looks a group up by paraId; when no row matches, an empty VO is returned instead of null, so
	 * callers cannot rely on null to detect a missing group.
	 */
	public ScoreCardVO getGroup(DBManager dbmanager, ScoreCardVO scorecardvo)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		ScoreCardVO VO = new ScoreCardVO();
		try {
			sql.append("select paraname,description ")
					.append(" from cfg_DictionaryPara")
					.append(" where delflag=0 and ")
					.append("paratypename='CMN_SCOREITEM_TYPE' and paraid=")
					.append(scorecardvo.getParaId());
			Vector vector = dbmanager.executeQueryVector3(sql.toString());
			Iterator it = vector.iterator();
			if (it.hasNext()) {
				Hashtable h = (Hashtable) it.next();
				VO.setParaId(scorecardvo.getParaId());
				VO.setParaName(h.get("paraname".toUpperCase()).toString());
				VO.setDescription(h.get("description".toUpperCase()).toString());
			}
			return VO;
		} catch (java.sql.SQLException e) {
			log.error("getGroup() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql.toString());
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getGroup() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Returns -100 while any non-deleted item still has this group as groupid; otherwise the
	 * dictionary row is physically deleted and 0 returned. A failure of the count query propagates
	 * without being logged.
	 */
	public int delGroup(DBManager dbmanager, ScoreCardVO scorecardvo)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) from cfg_scoreitem where groupid=").append(
				scorecardvo.getParaId()).append(" and delflag=0");
		if (dbmanager.executeQueryInt(sql.toString()) >= 1) {
			return -100;
		} else {
			StringBuffer sql1 = new StringBuffer();
			sql1.append("delete cfg_DictionaryPara where paraid=").append(
					scorecardvo.getParaId());
			try {
				dbmanager.delete(sql1.toString());
				return 0;
			} catch (java.sql.SQLException e) {
				log.error("delGroup() [message]:" + e.getMessage()
						+ " [String]:" + e.toString() + " [sql]:"
						+ sql1.toString());
				throw new Exception(e.getMessage());
			}
		}
	}

	/**
	 * Overwrites name and description; the where clause matches on paraid only, without checking
	 * the type name.
	 */
	public boolean updateGroup(DBManager dbmanager, ScoreCardVO scorecardvo)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("update cfg_DictionaryPara")
				.append("  set paraname=").append("'").append(
						escapeSql(scorecardvo.getParaName())).append("'")
				.append(",description='").append(escapeSql(scorecardvo.getDescription()))
				.append("' ").append(" where paraid=").append(
						scorecardvo.getParaId());
		try {
			dbmanager.update(sql.toString());
		} catch (java.sql.SQLException e) {
			log.error("updateGroup() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:"
					+ sql.toString());
			throw new Exception(e.getMessage());
		}
		return true;
	}

	/**
	 * Creates a top-level item: parentscoreitemid 0 and sequencekey '1000', with the VO's paraId
	 * stored as groupid. The converted date and the modifying person are appended without quotes,
	 * so each must already be a complete SQL expression. The single insert is sent through
	 * executeBatch.
	 */
	public boolean addItemTop(DBManager dbmanager, ScoreCardVO scorecardvo)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		UIDGenerator uidMake = new UIDGenerator();
		long id = uidMake.getNewID(dbmanager, "paraid");
		sql.append(
				"insert into cfg_scoreitem(scoreitemid ," +
				"groupid,itemname,delflag,")
				.append(
						"description,modifypdate,modifyperson," +
						"parentscoreitemid,inputtype,sequencekey)")
				.append(" values(").append(id).append(",").append(
						scorecardvo.getParaId()).append(",").append("'").append(
						escapeSql(scorecardvo.getItemName())).append("'").append(",0")
				.append(",'").append(escapeSql(scorecardvo.getDescriptionOfCard())).append(
						"'").append(",").append(
						DateUtil.convertDate(scorecardvo.getModifypdate()))
				.append("").append(",").append(scorecardvo.getModifyPerson())
				.append(",0,").append(scorecardvo.getInputtype()).append(",'1000')");
		List list = new ArrayList();
		list.add(sql.toString());
		try {
			dbmanager.executeBatch(list);
		} catch (java.sql.SQLException e) {
			log.error("addItemTop() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql.toString());
			throw new Exception(e.getMessage());
		}
		return true;
	}

	/**
	 * For each distinct parent id in one item tree, returns a level of length(sequencekey)/4 - 1,
	 * e.g. '1000' gives 0 and '10000001' gives 1. The value is parsed as a double because the
	 * database division may return a decimal, then truncated to int. The filter uses the top
	 * item's id both as groupid and as scoreitemid, since addScoreItem stores that id as groupid
	 * for the whole tree.
	 */
	public List getLever(DBManager dbmanager, ScoreCardVO scorecardvo)
			throws Exception {
		List list = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("select  distinct(parentscoreitemid) as id" +
				",( length(sequencekey)/4)-1 as levela from " +
				" cfg_scoreitem  where delflag=0 and  groupid=")
				.append(scorecardvo.getScoreItemId()).append(" or scoreitemid=")
				.append(scorecardvo.getScoreItemId()).append(
						" order by parentscoreitemid");
		Vector vector = new Vector();
		try {
			vector = dbmanager.executeQueryVector3(sql.toString());
			Iterator it = vector.iterator();
			while (it.hasNext()) {
				Hashtable h = (Hashtable) it.next();
				LeverVO leverVO = new LeverVO();
				leverVO.setId(Integer.parseInt(h.get("ID").toString()));
				leverVO.setLever((int) Double.parseDouble(h.get("levela".toUpperCase())
						.toString()));
				list.add(leverVO);
			}
			return list;
		} catch (java.sql.SQLException e) {
			log.error("getLever() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql.toString());
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getLever() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Returns a whole item tree for one top item, ordered by sequenceKey so each parent comes
	 * before its children and siblings keep their order: '1000' < '10000001' < '100000010001' <
	 * '10000002'.
	 */
	public List getIteminfo(DBManager dbmanager, ScoreCardVO scorecardvo)
			throws Exception {
		List ArrayList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("select scoreitemid,parentscoreitemid," +
				"itemname,sequencekey,description," +
				"groupid,totalscore,workpercent,inputtype " +
				"from cfg_scoreitem where delflag=0 and " +
				"groupid=").append(
				scorecardvo.getScoreItemId()).append(" or scoreitemid=")
				.append(scorecardvo.getScoreItemId())
				.append(" order by sequenceKey");
		try {
			Vector vector = dbmanager.executeQueryVector3(sql.toString());
			Iterator it = vector.iterator();
			while (it.hasNext()) {
				ScoreCardVO scorecard = new ScoreCardVO();
				Hashtable h = (Hashtable) it.next();
				int itemId = Integer.parseInt(h.get("scoreitemid".toUpperCase())
						.toString());
				scorecard.setScoreItemId(itemId);
				scorecard.setParentScoreItemId(Integer.parseInt(h.get("parentscoreitemid".toUpperCase()).toString()));
				scorecard.setItemName(h.get("itemname".toUpperCase()).toString());
				scorecard.setSequenceKey(h.get("sequenceKey".toUpperCase()).toString());
				scorecard.setDescriptionOfCard(h.get("description".toUpperCase()).toString());
				scorecard.setGroupId(Integer.parseInt(h.get("GroupId".toUpperCase()).toString()));
				int inputTypee = Integer.parseInt(h.get("Inputtype".toUpperCase()).toString());
				scorecard.setInputtype(inputTypee);

				// Only input type 1 loads the option map here; getScoreDetail loads it for any
				// input type above 0.
				if (inputTypee == 1)
					setScoreItemList4VO(dbmanager, itemId, scorecard);

				// Empty text leaves totalScore and workPercent at whatever the VO holds by default
				// rather than failing in parseFloat.
				String ss = h.get("totalscore".toUpperCase()).toString();
				if (ss != null && ss.length() > 0)
					scorecard.setTotalScore(Float.parseFloat(ss));

				String ss1 = h.get("workpercent".toUpperCase()).toString();
				if (ss1 != null && ss1.length() > 0)
					scorecard.setWorkPercent(Float.parseFloat(ss1));
				ArrayList.add(scorecard);
			}
			return ArrayList;
		} catch (java.sql.SQLException e) {
			log.error("getIteminfo() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql.toString());
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getIteminfo() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Loads one item by id; when no row matches, the VO is returned with nothing set. Items with
	 * no children at all are marked as leaves (isLever true), and only for them are the input type
	 * and, when it is above 0, the option map loaded.
	 */
	public ScoreCardVO getScoreDetail(DBManager dbmanager, int id)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select itemname,description,totalscore," +
				"workpercent,groupid,inputtype,pjtype,parentscoreitemid " +
				"from cfg_scoreitem where scoreitemid=").append(id)
				.append(" order by scoreitemid");
		Vector vector = new Vector();
		ScoreCardVO scoreItem = new ScoreCardVO();
		Iterator it = dbmanager.executeQueryVector3(sql.toString()).iterator();
		if (it.hasNext()) {
			Hashtable h = (Hashtable) it.next();
			scoreItem.setScoreItemId(id);
			scoreItem.setParentScoreItemId(Integer.parseInt(h.get("PARENTSCOREITEMID").toString()));
			scoreItem.setItemName(h.get("itemname".toUpperCase()).toString());
			scoreItem.setDescriptionOfCard(h.get("description".toUpperCase()).toString());

			String str = h.get("totalscore".toUpperCase()).toString();
			if (str != null && !str.equals("")) {
				scoreItem.setTotalScore(Float.parseFloat(str));
			}

			String str1 = h.get("workpercent".toUpperCase()).toString();
			if (str1 != null && !str1.equals("")) {
				scoreItem.setWorkPercent(Float.parseFloat(str1));
			}

			StringBuffer sb = new StringBuffer();
			// This child count does not filter on delflag, unlike the counts in updateScore and
			// the delete methods.
			sb.append("select count(*) from cfg_scoreitem where parentscoreitemid=").append(id);
			if (dbmanager.executeQueryInt(sb.toString()) > 0) {
				scoreItem.setIsLever(false);
			} else {
				scoreItem.setIsLever(true);
				int inputType = Integer.parseInt(h.get("INPUTTYPE").toString());
				scoreItem.setInputtype(inputType);
				if (inputType > 0) {
					setScoreItemList4VO(dbmanager, id, scoreItem);
				}
			}
			scoreItem.setGroupId(Integer.parseInt(h.get("GroupId".toUpperCase()).toString()));
			scoreItem.setPjtype(h.get("PJTYPE").toString());
		}
		return scoreItem;
	}

	/**
	 * Fills the VO's option map from cfg_scoreitemlist as label to score, sorted by listscore;
	 * LinkedHashMap keeps that order. A repeated label keeps its first position but takes the
	 * later score. Both columns are cast to String, so the rows must hold them as strings.
	 */
	private void setScoreItemList4VO(DBManager dbmanager, int itemId,
			ScoreCardVO scorecardvo)
			throws SQLException, Exception {
		Vector v = dbmanager.executeQueryVector3("select * from cfg_scoreitemlist where scoreitemid=" + itemId + " order by listscore");
		Map valueMaps = new LinkedHashMap();
		for (int b = 0; b < v.size(); b++) {
			Hashtable value = (Hashtable) v.get(b);
			valueMaps.put((String) value.get("LISTVALUE"), (String) value
					.get("LISTSCORE"));
		}
		scorecardvo.setList(valueMaps);
	}

	/**
	 * Makes the key for a new child of scoreItemId by taking the children's highest key and adding
	 * one to its last 4-digit segment, padded back to four digits: '10000003' becomes '10000004',
	 * and '10000009' becomes '10000010'.
	 */
	private String newSequenceKey(DBManager dbmanager, long scoreItemId,
			int mark)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select max(sequenceKey) sequenceKey from cfg_scoreitem " +
				"where parentscoreitemid=").append(scoreItemId).append(
				"and delflag=0 ").append(" order by sequenceKey desc");
		String sSequenceKey = "";
		try {
			Vector vector = dbmanager.executeQueryVector3(sql.toString());
			Iterator it = vector.iterator();
			if (it.hasNext()) {
				Hashtable h = (Hashtable) it.next();
				sSequenceKey = h.get("sequenceKey".toUpperCase()).toString();
				int LengthKey = sSequenceKey.length();
				// Keys shorter than four characters are returned unchanged.
				if (LengthKey > 3) {
					int iSequenceKey = Integer.parseInt(sSequenceKey
							.substring(LengthKey - 4));
					iSequenceKey++;
					if (iSequenceKey < 10)
						sSequenceKey = sSequenceKey
								.substring(0, LengthKey - 4)
								+ "000" + iSequenceKey;
					else if (iSequenceKey < 100 && iSequenceKey >= 10)
						sSequenceKey = sSequenceKey
								.substring(0, LengthKey - 4)
								+ "00" + iSequenceKey;
					else if (iSequenceKey < 1000 && iSequenceKey >= 100)
						sSequenceKey = sSequenceKey
								.substring(0, LengthKey - 4) + "0"
								+ iSequenceKey;
					else
						sSequenceKey = sSequenceKey
								.substring(0, LengthKey - 4)
								+ iSequenceKey;
				}
			}
			// An empty key means no child key was found, so the first child gets the parent's key
			// plus '0001' ('1000' gives '10000001'); if the parent row is missing too, '1000' is
			// used.
			if (sSequenceKey.equals("")) {
				sql = new StringBuffer();
				sql.append("select sequenceKey from cfg_scoreitem where scoreitemid=").append(scoreItemId);
				String s = dbmanager.executeQueryString(sql.toString());
				if (s != null)
					sSequenceKey = s + "0001";
				else
					sSequenceKey = "1000";
			}
		} catch (java.sql.SQLException e) {
			log.error("newSequenceKey() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql.toString());
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("newSequenceKey() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql.toString());
			throw new Exception(e.getMessage());
		}
		return String.valueOf(sSequenceKey);
	}

	/**
	 * Inserts a child item with its options and rolls the scores up its ancestors, returning the
	 * new id. A parent whose key is 4 characters is a top item, so its own id becomes the groupid;
	 * deeper parents pass on their groupid. As a result every item in a tree shares the top item's
	 * id as groupid.
	 */
	public long addScoreItem(DBManager dbmanager, ScoreCardVO scorecardvo)
			throws Exception {
		String sSequenceKey = "";
		String sGroupId = "";
		StringBuffer sql22 = new StringBuffer();
		sql22.append("select sequencekey from cfg_scoreitem where scoreitemid=").append(scorecardvo.getParentScoreItemId());
		if (dbmanager.executeQueryString(sql22.toString()).length() == 4)
			sGroupId = String.valueOf(scorecardvo.getParentScoreItemId());
		else
			sGroupId = dbmanager.executeQueryString("select groupid from cfg_scoreitem where scoreitemid=" + scorecardvo.getParentScoreItemId());
		// Autocommit is off from here, so the key lookup, the id, the inserts and the ancestor
		// updates commit together; the finally block turns it back on for the shared connection in
		// every case.
		dbmanager.setAutoCommit(false);
		try {

		sSequenceKey = newSequenceKey(dbmanager, scorecardvo.getParentScoreItemId(), 0);
		StringBuffer sql = new StringBuffer();

		UIDGenerator uidMake = new UIDGenerator();
		long scoreItemId = uidMake.getNewID(dbmanager, "paraid");

		sql.append("insert into cfg_scoreitem(scoreitemid,itemname,")
				.append("description")
				.append(",groupid,sequencekey,modifypdate," +
						"modifyperson,totalscore,parentscoreitemid," +
						"workpercent,delflag,inputtype,pjtype) values(")
				.append(scoreItemId)
				.append(",").append("'").append(escapeSql(scorecardvo.getItemName()))
				.append("'").append(",").append("'").append(escapeSql(scorecardvo.getDescriptionOfCard()))
				.append("'").append(",").append(sGroupId)
				.append(",")
				.append("'").append(sSequenceKey).append("'").append(",").append("")
				.append(DateUtil.convertDate(scorecardvo.getModifypdate()))
				.append("").append(",").append(
						scorecardvo.getModifyPerson()).append(",")
				.append(scorecardvo.getTotalScore()).append(",").append(
						scorecardvo.getParentScoreItemId()).append(",")
				.append(scorecardvo.getWorkPercent()).append(",").append(0)
				.append(",").append(scorecardvo.getInputtype()).append(",'")
				.append(escapeSql(scorecardvo.getPjtype())).append("'").append(")");

		List list = new ArrayList();
		list.add(sql.toString());

		// Option inserts are appended after the item insert in the same batch, so the item row
		// exists before its options.
		addScoreItemList(dbmanager, scorecardvo, uidMake,
				scoreItemId, list);

		try {
			dbmanager.executeBatch(list);
			// updateScore catches its own exceptions and stops, so a failed rollup does not reach
			// the rollback below.
			updateScore(dbmanager, scorecardvo
					.getParentScoreItemId());
		} catch (SQLException ex) {
			log.info(ex.toString());
			throw ex;
		}
		dbmanager.commit();

		return scoreItemId;
		} catch (Exception ex) {
			// Any failure from key generation onward undoes the whole batch before the exception
			// is rethrown.
			dbmanager.rollback();
			throw ex;
		} finally {
			dbmanager.setAutoCommit(true);
		}
	}

	/**
	 * Only adds statements to list and leaves running them to the caller. For input type above 0
	 * the VO's map must be non-null; each entry becomes one row with a fresh "scoreitemlistid" id,
	 * e.g. "Good"->"5" gives values(id,'Good',5,itemId).
	 */
	private void addScoreItemList(DBManager dbmanager,
			ScoreCardVO scorecardvo, UIDGenerator uidMake,
			long scoreItemId, List list) throws Exception {
		if (scorecardvo.getInputtype() > 0) {
			for (Iterator it = scorecardvo.getList().entrySet()
					.iterator(); it.hasNext();) {
				long listId = uidMake.getNewID(dbmanager, "scoreitemlistid");
				Map.Entry entry = (Map.Entry) it.next();

				String sql1 = "insert into cfg_scoreitemlist" +
						"(listid,listvalue,listscore,scoreitemid)" +
						" values(" + listId + ",'" + escapeSql(String.valueOf(entry.getKey()))
						+ "'," + toSqlNumber(entry.getValue()) + ","
						+ scoreItemId + ")";
				list.add(sql1);
			}
		}
	}

	/**
	 * Returns -100 while the item has non-deleted children; otherwise deletes just the item row
	 * and returns 1. If the count query fails, sum stays 0 and the delete goes ahead. Option rows
	 * and ancestor totals are not touched here.
	 */
	public int delTopScoreItem(DBManager dbmanager, ScoreCardVO scorecardvo)
			throws Exception {
		int sum = 0;
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) from cfg_scoreitem where parentscoreitemid=").append(scorecardvo.getScoreItemId()).append(" and delflag=0");

		try {
			sum = dbmanager.executeQueryInt(sql.toString());
		} catch (SQLException e) {
		} catch (Exception e) {
		}
		if (sum >= 1) {
			return -100;
		} else {
			StringBuffer sql1 = new StringBuffer();
			sql1.append("delete from cfg_scoreitem where scoreitemid=").append(scorecardvo.getScoreItemId());
			dbmanager.delete(sql1.toString());
			return 1;
		}
	}

	/**
	 * Returns -100 when the item has non-deleted children and -200 when pj_scorecard rows use it.
	 * Otherwise later siblings and their subtrees are shifted down one place, the row is deleted,
	 * the parent chain is rolled up, and 1 is returned. The steps run one after another without a
	 * transaction.
	 */
	public int delScoreItem(DBManager dbmanager, ScoreCardVO scorecardvo)
			throws Exception {
		int sum = 0;
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) from cfg_scoreitem where parentscoreitemid=").append(scorecardvo.getScoreItemId()).append(" and delflag=0");
		try {
			sum = dbmanager.executeQueryInt(sql.toString());
		} catch (SQLException e) {
		} catch (Exception e) {
		}
		if (sum >= 1) {
			return -100;
		}
		StringBuffer sql12 = new StringBuffer();
		sql12.append("select count(*) from pj_scorecard where scoreitemid=").append(scorecardvo.getScoreItemId());
		int flag = dbmanager.executeQueryInt(sql12.toString());
		if (flag > 0) {
			return -200;
		} else {
			StringBuffer sql1 = new StringBuffer();
			sql1.append("select parentscoreitemid,sequencekey,groupid from cfg_scoreitem where " +
					" scoreitemid=").append(scorecardvo.getScoreItemId());

			int value;
			String qian, hou, parentid = "";
			List list = new ArrayList();
			Vector vector = dbmanager.executeQueryVector3(sql1.toString());

			Iterator it = vector.iterator();
			if (it.hasNext()) {
				Hashtable h = (Hashtable) it.next();
				String sSequenceKey = h.get("sequenceKey".toUpperCase()).toString();
				// qian is the parent's key and hou this item's own segment: deleting '10000002'
				// gives qian '1000' and value 2.
				qian = sSequenceKey.substring(0, sSequenceKey.length() - 4);
				hou = sSequenceKey.substring(sSequenceKey.length() - 4,
						sSequenceKey.length());
				value = Integer.parseInt(hou);
				parentid = h.get("parentscoreitemid".toUpperCase()).toString();

				// Selects the whole subtree under the parent within this item's tree (all trees share
				// the top key 1000); the row equal to qian is the parent itself and is skipped.
				Vector vector1 = dbmanager.executeQueryVector3("select scoreitemid,sequencekey from cfg_scoreitem where delflag=0" + " and sequencekey like '" + qian + "%' and delflag=0 and groupid=" + h.get("GROUPID"));
				Iterator ite = vector1.iterator();
				while (ite.hasNext()) {
					Hashtable h1 = (Hashtable) ite.next();
					String iKey = h1.get("sequencekey".toUpperCase()).toString();
					if (iKey.equals(qian))
						continue;
					// Reads the segment at the deleted item's depth and keeps the rest of the key,
					// so whole subtrees move. Deleting '10000002' turns '10000003' into '10000002'
					// and '100000030001' into '100000020001', while '10000001' stays.
					int iKey1 = Integer.parseInt(iKey.substring(qian.length(), qian.length() + 4));
					if (iKey1 > value) {
						iKey1--;
						StringBuffer sql11 = new StringBuffer();
						if (iKey1 < 10) {
							sql11.append("update cfg_scoreitem set sequencekey=")
									.append("'").append(qian + "000" + iKey1 + iKey.substring(qian.length() + 4))
									.append("'").append("where scoreitemid=").append(
											Integer.parseInt(h1.get("scoreitemid"
													.toUpperCase()).toString()));
						} else if (iKey1 < 100 && iKey1 >= 10) {
							sql11.append("update cfg_scoreitem set sequencekey=")
									.append("'").append(qian + "00" + iKey1 + iKey.substring(qian.length() + 4))
									.append("'").append("where scoreitemid=").append(
											Integer.parseInt(h1.get("scoreitemid"
													.toUpperCase()).toString()));
						} else if (iKey1 < 1000 && iKey1 >= 100) {
							sql11.append("update cfg_scoreitem set sequencekey=")
									.append("'").append(qian + "0" + iKey1 + iKey.substring(qian.length() + 4))
									.append("'").append("where scoreitemid=").append(
											Integer.parseInt(h1.get("scoreitemid"
													.toUpperCase()).toString()));
						} else {
							sql11.append("update cfg_scoreitem set sequencekey=")
									.append("'").append(qian + iKey1 + iKey.substring(qian.length() + 4))
									.append("'").append("where scoreitemid=").append(
											Integer.parseInt(h1.get("scoreitemid"
													.toUpperCase()).toString()));
						}
						list.add(sql11.toString());
					}
				}

			}
			// The renumbering runs before the delete.
			dbmanager.executeBatch(list);
			StringBuffer sql0 = new StringBuffer();
			sql0.append("delete from cfg_scoreitem where scoreitemid=").append(scorecardvo.getScoreItemId());
			dbmanager.delete(sql0.toString());

			// The rollup starts at the former parent, which now totals only the remaining
			// children.
			updateScore(dbmanager, Integer.parseInt(parentid));

			return 1;
		}
	}

	/**
	 * Always writes name, description and pjtype. For a leaf (isLever true) it also writes score,
	 * weight and input type, replaces the option rows and rolls the change up the ancestors; for
	 * other items those totals are left to updateScore.
	 */
	public void updateScoreItem(DBManager dbmanager, ScoreCardVO scorecardvo)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("update cfg_scoreitem set itemname=").append("'").append(
				escapeSql(scorecardvo.getItemName())).append("'").append(",description=")
				.append("'").append(escapeSql(scorecardvo.getDescriptionOfCard())).append(
				"',pjtype='").append(escapeSql(scorecardvo.getPjtype())).append("'");
		if (scorecardvo.getIsLever()) {
			sql.append(",totalscore=").append(scorecardvo.getTotalScore())
			.append(",workpercent=").append(scorecardvo.getWorkPercent())
			.append(",inputtype=").append(scorecardvo.getInputtype())
			.append(" where scoreitemid=").append(scorecardvo.getScoreItemId());

			List list = new ArrayList();
			list.add(sql.toString());

			// The item's option rows are deleted and re-inserted, so the stored list matches the
			// map exactly; the item's update goes in the same batch. The parent chain is then
			// rolled up.
			list.add("delete from cfg_scoreitemlist where scoreitemid="
					+ scorecardvo.getScoreItemId());
			addScoreItemList(dbmanager, scorecardvo, new UIDGenerator(),
					scorecardvo.getScoreItemId(), list);
			dbmanager.executeBatch(list);

			// getParent returns the parent id as text; parseInt then starts the rollup from it.
			updateScore(dbmanager, Integer.parseInt(getParent(
					dbmanager, scorecardvo.getScoreItemId())));
		} else {
			sql.append(" where scoreitemid=").append(scorecardvo.getScoreItemId());
			dbmanager.update(sql.toString());
		}
	}

	/**
	 * Returns the id of the top item in the tree containing rootId: the id itself when its parent
	 * is 0, otherwise its groupid, which addScoreItem sets to the top item's id. Any failure is
	 * logged and an empty string returned.
	 */
	public String getRootId(DBManager dbmanager, long rootId) {
		StringBuffer s0 = new StringBuffer();
		s0.append("select parentscoreitemid from cfg_scoreitem where scoreitemid=").append(rootId);
		try {
			String sParentId = dbmanager.executeQueryString(s0.toString());
			if (sParentId.equals("0"))
				return String.valueOf(rootId);
			else
				return dbmanager.executeQueryString("select groupid from cfg_scoreitem where scoreitemid=" + rootId);
		} catch (Exception e) {
			log.info(e.toString());
		}
		return "";
	}

	/**
	 * Starting at firstId, sums each node's children: weights add up, leaf children add totalscore
	 * × workpercent / 100, and other children add their totalscore, already weighted one level
	 * down. It writes both sums to the node and moves to its parent. Example: leaves worth 10 at
	 * 60 and 20 at 40 give 6 + 8 = 14 and weight 100.
	 */
	private void updateScore(DBManager dbmanager, int firstId) {
		int groupId = firstId;
		while (groupId != 0) {
			float workpercent = 0f;
			float totalScore = 0f;
			StringBuffer sql = new StringBuffer();
			sql.append("select scoreitemid,totalscore,workpercent from cfg_scoreitem where delflag=0 " + "and parentscoreitemid=").append(groupId);
			try {
				Vector vector = dbmanager.executeQueryVector3(sql.toString());
				Iterator it = vector.iterator();
				while (it.hasNext()) {
					Hashtable h1 = (Hashtable) it.next();
					String sWorkPercent = h1.get("workpercent".toUpperCase()).toString();
					String sTotalScore = h1.get("totalscore".toUpperCase()).toString();
					String sId = h1.get("scoreitemid".toUpperCase()).toString();
					// A non-numeric weight or score throws here and ends the whole walk through
					// the catch blocks below, leaving higher ancestors unchanged.
					workpercent += Float.parseFloat(sWorkPercent);
					int lever = 0;
					StringBuffer sbf = new StringBuffer();
					sbf.append("select count(*) from cfg_scoreitem where delflag=0 and " + " parentscoreitemid=").append(sId);
					// Leaf test: no non-deleted children.
					if (dbmanager.executeQueryInt(sbf.toString()) == 0)
						totalScore += Float.parseFloat(sTotalScore) * (Float.parseFloat(sWorkPercent) / 100);
					else
						totalScore += Float.parseFloat(sTotalScore);
				}
				StringBuffer sql1 = new StringBuffer();
				sql1.append("update cfg_scoreitem set totalscore=").append(totalScore)
						.append(",workpercent=").append(workpercent).append(" where scoreitemid=").append(groupId);
				dbmanager.update(sql1.toString());
				String sParentId = dbmanager.executeQueryString("select parentscoreitemid from cfg_scoreitem where scoreitemid=" + groupId);
				// A parent of 0 or no row marks the top of the tree, where the walk ends.
				if (sParentId == null || sParentId.equals("0"))
					break;
				else
					groupId = Integer.parseInt(sParentId);
			} catch (SQLException e) {
				break;
			} catch (Exception e) {
				break;
			}
		}
	}

	/**
	 * Returns the parent id as text, or null when the query fails; the error is only logged.
	 */
	private String getParent(DBManager dbmanager, int scoreId) {
		StringBuffer sql = new StringBuffer();
		sql.append("select parentscoreitemid from cfg_scoreitem where scoreitemid=").append(scoreId);
		String sql1 = null;
		try {
			sql1 = dbmanager.executeQueryString(sql.toString());
		} catch (SQLException e) {
			log.info(e.toString());
		} catch (Exception e) {
			log.info(e.toString());
		}
		return sql1;
	}
}
