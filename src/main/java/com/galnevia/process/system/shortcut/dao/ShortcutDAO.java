/*
 * Reads and writes shortcut, URL, guide, guide-step and project-guide configuration rows by
 * building SQL text and running it through the DBManager passed to each method. Text values are
 * embedded after sqlText doubles their single quotes. Id and type strings go through sqlNumbers,
 * which lets through only integers or comma-separated integer lists. Reads turn each Hashtable row
 * from executeQueryVector3 into a VO by looking up uppercase column names, and guide reads call
 * getGuidestepList so that each GuideVO carries its ordered steps. updateGuideVO, insertPjGuideVO
 * and updatePjGuideVO turn auto-commit off and commit or roll back themselves, keeping a per-guide
 * or per-type sequence as steps are appended, removed or swapped.
 */
package com.galnevia.process.system.shortcut.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.shortcut.vo.GuideStepVO;
import com.galnevia.process.system.shortcut.vo.GuideVO;
import com.galnevia.process.system.shortcut.vo.PjGuideVO;
import com.galnevia.process.system.shortcut.vo.ShortcutVO;
import com.galnevia.process.system.shortcut.vo.UrlVO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * 快捷操作数据库类
 * 
 */
public class ShortcutDAO {
	/**
	 * One logger is shared by all instances; every failure in the try blocks below is reported at
	 * info level together with the SQL text built so far.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			ShortcutDAO.class.getName());

	private DateUtil dateUtil = new DateUtil();

	/**
	 * String.valueOf turns a null argument into the text "null", so a null field is written as
	 * that word. Each ' becomes '' so the value stays inside its quoted literal, e.g. O'Neil is
	 * written as O''Neil. Every other character, including % and _, passes through unchanged.
	 */
	private static String sqlText(Object value) {
		return String.valueOf(value).replaceAll("'", "''");
	}

	/**
	 * The pattern is an optional minus sign and digits, optionally followed by more such numbers
	 * after commas, with spaces allowed around the commas. " 3, -4 " returns "3, -4", while null,
	 * "", "3;4" and "3.5" throw an Exception whose message contains the value. The result is used
	 * both after "=" and inside IN lists.
	 */
	private static String sqlNumbers(String value) throws Exception {
		if (value == null || !value.trim().matches("-?\\d+(\\s*,\\s*-?\\d+)*")) {
			throw new Exception("Invalid numeric value: " + value);
		}
		return value.trim();
	}

	/**
	 * 快捷操作列表
	 * 
	 * @param dbManager
	 *            DB操作
	 * @return 快捷操作列表
	 * @throws Exception
	 *             异常
	 */
	public ArrayList getShortcutList(DBManager dbManager) throws Exception {
		// Reads every cfg_shortcut row with no filter and no ordering, and an empty table gives an
		// empty list. If a column key is absent from the row, get returns null and the toString
		// call throws, which the catch below reports.
		ArrayList returnList = new ArrayList();

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("select shortcutid,shortcutname,shortcuttype,urlid,objecttype,description from cfg_shortcut");

		try {
			Vector ret = dbManager.executeQueryVector3(strBuf.toString());

			for (Iterator iter = ret.iterator(); iter.hasNext();) {
				ShortcutVO tmpVO = new ShortcutVO();
				Hashtable tmpHash = (Hashtable) iter.next();
				// Numeric columns are read through their text form and converted with
				// CommonUtilFunction.parseInt.
				tmpVO.setShortcutid(CommonUtilFunction.parseInt(tmpHash.get("shortcutid".toUpperCase()).toString()));
				tmpVO.setShortcutname(tmpHash.get("shortcutname".toUpperCase()).toString());
				tmpVO.setShortcuttype(CommonUtilFunction.parseInt(tmpHash.get("shortcuttype".toUpperCase()).toString()));
				tmpVO.setUrlid(CommonUtilFunction.parseInt(tmpHash.get("urlid".toUpperCase()).toString()));
				tmpVO.setObjecttype(CommonUtilFunction.parseInt(tmpHash.get("objecttype".toUpperCase()).toString()));
				tmpVO.setDescription(tmpHash.get("description".toUpperCase()).toString());

				returnList.add(tmpVO);
			}

			return returnList;
		} catch (Exception ex) {
			// The rethrown Exception carries only ex.getMessage(), so callers do not receive the
			// original exception type or stack trace; the SQL text appears only in this log line.
			log.info("Erroe occur while getShortcutList:sql String is:" + strBuf.toString() + " and Exception info is:"
					+ ex.toString());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 快捷操作列表
	 * 
	 * @param dbManager
	 *            DB操作
	 * @param objType
	 *            对象类型
	 * @return 快捷操作列表
	 * @throws Exception
	 *             异常
	 */
	public ArrayList getShortcutList(DBManager dbManager, String objType) throws Exception {
		// The join on urlid drops any shortcut whose urlid has no cfg_url row. Filtering is on the
		// URL's objtype, not on the shortcut's own columns.
		ArrayList returnList = new ArrayList();

		StringBuffer strBuf = new StringBuffer();
		// objtype matches when it is the whole column value, or a leading, trailing or inner part
		// of a longer value joined by '_'; that '_' is escaped so that it matches only itself.
		// sqlText leaves % and _ in objType active as wildcards. This overload also keeps only
		// rows with a.objecttype=0 and b.newtype=0.
		strBuf.append("select a.shortcutid,a.shortcutname,a.shortcuttype,a.urlid,a.objecttype,a.description from cfg_shortcut a,cfg_url b where a.objecttype=0")
		.append(" and a.urlid=b.urlid and b.newtype=0 and (b.objtype='"+sqlText(objType)+"' or b.objtype like '"+sqlText(objType)+"\\_%' escape '\\' or b.objtype like '%\\_"+sqlText(objType)+"' escape '\\' or b.objtype like '%\\_"+sqlText(objType)+"\\_%' escape '\\')");

		try {
			Vector ret = dbManager.executeQueryVector3(strBuf.toString());

			for (Iterator iter = ret.iterator(); iter.hasNext();) {
				ShortcutVO tmpVO = new ShortcutVO();
				Hashtable tmpHash = (Hashtable) iter.next();
				tmpVO.setShortcutid(CommonUtilFunction.parseInt(tmpHash.get("shortcutid".toUpperCase()).toString()));
				tmpVO.setShortcutname(tmpHash.get("shortcutname".toUpperCase()).toString());
				tmpVO.setShortcuttype(CommonUtilFunction.parseInt(tmpHash.get("shortcuttype".toUpperCase()).toString()));
				tmpVO.setUrlid(CommonUtilFunction.parseInt(tmpHash.get("urlid".toUpperCase()).toString()));
				tmpVO.setObjecttype(CommonUtilFunction.parseInt(tmpHash.get("objecttype".toUpperCase()).toString()));
				tmpVO.setDescription(tmpHash.get("description".toUpperCase()).toString());

				returnList.add(tmpVO);
			}

			return returnList;
		} catch (Exception ex) {
			log.info("Erroe occur while getShortcutList:sql String is:" + strBuf.toString() + " and Exception info is:"
					+ ex.toString());
			throw new Exception(ex.getMessage());
		}
	}
	
	
	/**
	 * 快捷操作列表
	 * 
	 * @param dbManager
	 *            DB操作
	 * @param objType
	 *            对象类型
	 * @return 快捷操作列表
	 * @throws Exception
	 *             异常
	 */
	public ArrayList getShortcutList1(DBManager dbManager, String objType) throws Exception {
		// Same join and objtype matching as the two-argument getShortcutList, but with no
		// condition on a.objecttype or b.newtype. For objType "A", an objtype of "A", "A_B", "B_A"
		// or "B_A_C" matches, while "AB" does not.
		ArrayList returnList = new ArrayList();

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("select a.shortcutid,a.shortcutname,a.shortcuttype,a.urlid,a.objecttype,a.description from cfg_shortcut a,cfg_url b where ")
		.append(" a.urlid=b.urlid and (b.objtype='"+sqlText(objType)+"' or b.objtype like '"+sqlText(objType)+"\\_%' escape '\\' or b.objtype like '%\\_"+sqlText(objType)+"' escape '\\' or b.objtype like '%\\_"+sqlText(objType)+"\\_%' escape '\\')");

		try {
			Vector ret = dbManager.executeQueryVector3(strBuf.toString());

			for (Iterator iter = ret.iterator(); iter.hasNext();) {
				ShortcutVO tmpVO = new ShortcutVO();
				Hashtable tmpHash = (Hashtable) iter.next();
				tmpVO.setShortcutid(CommonUtilFunction.parseInt(tmpHash.get("shortcutid".toUpperCase()).toString()));
				tmpVO.setShortcutname(tmpHash.get("shortcutname".toUpperCase()).toString());
				tmpVO.setShortcuttype(CommonUtilFunction.parseInt(tmpHash.get("shortcuttype".toUpperCase()).toString()));
				tmpVO.setUrlid(CommonUtilFunction.parseInt(tmpHash.get("urlid".toUpperCase()).toString()));
				tmpVO.setObjecttype(CommonUtilFunction.parseInt(tmpHash.get("objecttype".toUpperCase()).toString()));
				tmpVO.setDescription(tmpHash.get("description".toUpperCase()).toString());

				returnList.add(tmpVO);
			}

			return returnList;
		} catch (Exception ex) {
			log.info("Erroe occur while getShortcutList:sql String is:" + strBuf.toString() + " and Exception info is:"
					+ ex.toString());
			throw new Exception(ex.getMessage());
		}
	}
	/**
	 * 获得一个快捷操作
	 * 
	 * @param dbManager
	 *            DB操作
	 * @param shortcutId
	 *            id
	 * @return 快捷操作信息
	 * @throws Exception
	 *             异常
	 */
	public ShortcutVO getShortcutVO(DBManager dbManager, int shortcutId) throws Exception {
		// The VO is created before the query, so an unknown id returns a VO with default field
		// values, not null. If several rows came back, the last one's values would remain.
		ShortcutVO tmpVO = new ShortcutVO();

		StringBuffer strBuf = new StringBuffer();
		// The urlname subquery reads cfg_url.name, so the VO's url field is filled with the URL's
		// name, not its url column. shortcutId is an int and goes into the SQL without conversion.
		strBuf.append("select shortcutid,shortcutname,shortcuttype,urlid,objecttype,description ")
				.append(",(select name from cfg_url where urlid=cfg_shortcut.urlid) urlname")
				.append(" from cfg_shortcut where shortcutid=" + shortcutId);

		try {
			Vector ret = dbManager.executeQueryVector3(strBuf.toString());

			for (Iterator iter = ret.iterator(); iter.hasNext();) {
				Hashtable tmpHash = (Hashtable) iter.next();
				tmpVO.setShortcutid(CommonUtilFunction.parseInt(tmpHash.get("shortcutid".toUpperCase()).toString()));
				tmpVO.setShortcutname(tmpHash.get("shortcutname".toUpperCase()).toString());
				tmpVO.setShortcuttype(CommonUtilFunction.parseInt(tmpHash.get("shortcuttype".toUpperCase()).toString()));
				tmpVO.setUrlid(CommonUtilFunction.parseInt(tmpHash.get("urlid".toUpperCase()).toString()));
				tmpVO.setObjecttype(CommonUtilFunction.parseInt(tmpHash.get("objecttype".toUpperCase()).toString()));
				tmpVO.setDescription(tmpHash.get("description".toUpperCase()).toString());
				tmpVO.setUrl(tmpHash.get("urlname".toUpperCase()).toString());

			}

			return tmpVO;
		} catch (Exception ex) {
			log.info("Erroe occur while getShortcutVO:sql String is:" + strBuf.toString() + " and Exception info is:"
					+ ex.toString());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 新建或更新快捷操作
	 * 
	 * @param dbManager
	 *            DB操作
	 * @param shortcutVO
	 *            快捷操作信息
	 * @return id值
	 * @throws Exception
	 *             异常
	 */
	public long insertShortcutVO(DBManager dbManager, ShortcutVO shortcutVO) throws Exception {
		StringBuffer strBuf = new StringBuffer();
		long id = 0;
		// A shortcut id of 0 selects the insert branch; any other id updates that row. The id
		// written or matched is returned in both cases.
		try {
			//判断更新还是新建
			if (shortcutVO.getShortcutid() == 0) {
				// 获取新的id
				id = new UIDGenerator().getNewID(dbManager, "shortcutid");

				// The insert always writes objecttype 0 and an empty url string, whatever the VO
				// holds. A name such as Tom's Link is written as 'Tom''s Link'.
				strBuf.append("insert into cfg_shortcut(shortcutid,shortcutname,shortcuttype,urlid,objecttype,description,url")
						.append(") values(")
						.append(id)
						.append(",'")
						.append(sqlText(shortcutVO.getShortcutname()))
						.append("'")
						.append(",")
						.append(shortcutVO.getShortcuttype())
						.append(",")
						.append(shortcutVO.getUrlid())
						.append(",0,'")
						.append(sqlText(shortcutVO.getDescription()))
						.append("'")
						.append(",'")
						.append("'")
						.append(")");
			} else {
				// The update changes name, description, type and url id only, so objecttype and
				// url keep their stored values; a missing id updates no row without error here.
				id = shortcutVO.getShortcutid();
				strBuf.append("update cfg_shortcut set ")
						.append("shortcutname='" + sqlText(shortcutVO.getShortcutname()) + "'")
						.append(",description='" + sqlText(shortcutVO.getDescription()) + "'")
						.append(",shortcuttype="+shortcutVO.getShortcuttype())
						.append(",urlid="+shortcutVO.getUrlid())
						.append(" where shortcutid=" + shortcutVO.getShortcutid());
			}

			dbManager.update(strBuf.toString());

			return id;
		} catch (Exception ex) {
			log.info("Erroe occur while insertShortcutVO:sql String is:" + strBuf.toString() + " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
	}
	
	/**
	 * 删除快捷操作
	 * 
	 * @param dbManager
	 *            DB操作
	 * @param shortcutId
	 *            ID值
	 * @return true or false
	 * @throws Exception
	 *             异常
	 */
	public boolean delShortcut(DBManager dbManager, String shortcutId) throws Exception {
		// shortcutId may be one id or a comma list such as "4,7". Both the reference checks and
		// the delete cover every listed id at once, so one referenced id blocks the whole list.
		StringBuffer strBuf = new StringBuffer();
		ArrayList strList = new ArrayList();

		try {
			String ids = sqlNumbers(shortcutId);
			// A shortcut counts as referenced when any guide step points at it, or when a
			// project-guide entry with shortcuttype 0 does (for that type, getPjGuideList reads
			// shortcutid as a cfg_shortcut id).
			int count = dbManager.executeQueryInt("select count(*) from cfg_guidestep where shortcutid in (" + ids+")"); 
			int procount = dbManager.executeQueryInt("select count(*) from cfg_pjguide where shortcuttype=0 and shortcutid in (" + ids+")");
				
			if(procount>0||count>0)
			{
				// The thrown message is caught just below, logged, and rethrown with the same
				// text.
				throw new Exception("快捷操作被引用,无法删除");
			}
			strBuf.append("delete from cfg_shortcut ").append("  where shortcutid in (").append(ids + ")");
			strList.add(strBuf.toString());
			// The delete runs as a one-statement batch after both counts are zero.
			dbManager.executeBatch(strList);

			return true;
		} catch (Exception ex) {
			log.info("Erroe occur while delShortcut:sql String is:" + strBuf.toString() + " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
	}
	
	
	/**
	 * url类型信息
	 * 
	 * @param dbManager
	 *            DB操作
	 * @param urltype
	 *            类型
	 * @return UrlVO列表
	 * @throws Exception
	 *             异常
	 */
	public ArrayList getUrlList(DBManager dbManager,String urltype) throws Exception {
		// urltype must be a number such as "2", giving where urltype=2.
		ArrayList returnList = new ArrayList();

		StringBuffer strBuf = new StringBuffer();
		// sqlNumbers runs here, before the try block, so an invalid urltype reaches the caller
		// directly and is not logged.
		strBuf.append("select urlid,urltype,name,url,description from cfg_url where urltype="+sqlNumbers(urltype));

		try {
			Vector ret = dbManager.executeQueryVector3(strBuf.toString());

			for (Iterator iter = ret.iterator(); iter.hasNext();) {
				UrlVO tmpVO = new UrlVO();
				Hashtable tmpHash = (Hashtable) iter.next();
				tmpVO.setUrlid(CommonUtilFunction.parseInt(tmpHash.get("urlid".toUpperCase()).toString()));
				tmpVO.setName(tmpHash.get("name".toUpperCase()).toString());
				tmpVO.setUrltype(CommonUtilFunction.parseInt(tmpHash.get("urltype".toUpperCase()).toString()));
				tmpVO.setUrlid(CommonUtilFunction.parseInt(tmpHash.get("urlid".toUpperCase()).toString()));
				tmpVO.setDescription(tmpHash.get("description".toUpperCase()).toString());

				returnList.add(tmpVO);
			}

			return returnList;
		} catch (Exception ex) {
			log.info("Erroe occur while getUrlList:sql String is:" + strBuf.toString() + " and Exception info is:"
					+ ex.toString());
			throw new Exception(ex.getMessage());
		}
	}	
	

	/**
	 * 向导列表
	 * 
	 * @param dbManager
	 *            DB操作
	 * @return 向导列表
	 * @throws Exception
	 *             异常
	 */
	public ArrayList getGuideList(DBManager dbManager) throws Exception {
		// Every guide loads its steps through getGuidestepList, which itself runs one extra query
		// per step. For example, 3 guides with 4 steps each cost 1 + 3 + 12 = 16 queries.
		ArrayList returnList = new ArrayList();

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("select guideid,guidename,objecttype,description from cfg_guide");

		try {
			Vector ret = dbManager.executeQueryVector3(strBuf.toString());

			for (Iterator iter = ret.iterator(); iter.hasNext();) {
				GuideVO tmpVO = new GuideVO();
				Hashtable tmpHash = (Hashtable) iter.next();
				tmpVO.setGuideid(CommonUtilFunction.parseInt(tmpHash.get("guideid".toUpperCase()).toString()));
				tmpVO.setGuidename(tmpHash.get("guidename".toUpperCase()).toString());
				tmpVO.setObjecttype(CommonUtilFunction.parseInt(tmpHash.get("objecttype".toUpperCase()).toString()));
				tmpVO.setDescription(tmpHash.get("description".toUpperCase()).toString());
				// The step list is loaded only after setGuideid, because getGuidestepList is keyed
				// by that id.
				tmpVO.setList(getGuidestepList(dbManager,tmpVO.getGuideid()));

				returnList.add(tmpVO);
			}

			return returnList;
		} catch (Exception ex) {
			log.info("Erroe occur while getShortcutList:sql String is:" + strBuf.toString() + " and Exception info is:"
					+ ex.toString());
			throw new Exception(ex.getMessage());
		}
	}
	
	/**
	 * 向导列表
	 * 
	 * @param dbManager
	 *            DB操作
	 * @param objType
	 *            对象类型
	 * @return 向导列表
	 * @throws Exception
	 *             异常
	 */
	public ArrayList getGuideList1(DBManager dbManager,  String objType) throws Exception {
		// Guides are filtered by their numeric objtype column. Unlike getGuideVO, the objtype
		// value is not copied onto the VO.
		ArrayList returnList = new ArrayList();

		StringBuffer strBuf = new StringBuffer();
		// sqlNumbers runs before the try block, so an invalid objType is thrown to the caller
		// without being logged.
		strBuf.append("select guideid,guidename,objecttype,description from cfg_guide where objtype="
			+sqlNumbers(objType));

		try {
			Vector ret = dbManager.executeQueryVector3(strBuf.toString());

			for (Iterator iter = ret.iterator(); iter.hasNext();) {
				GuideVO tmpVO = new GuideVO();
				Hashtable tmpHash = (Hashtable) iter.next();
				tmpVO.setGuideid(CommonUtilFunction.parseInt(tmpHash.get("guideid".toUpperCase()).toString()));
				tmpVO.setGuidename(tmpHash.get("guidename".toUpperCase()).toString());
				tmpVO.setObjecttype(CommonUtilFunction.parseInt(tmpHash.get("objecttype".toUpperCase()).toString()));
				tmpVO.setDescription(tmpHash.get("description".toUpperCase()).toString());
				tmpVO.setList(getGuidestepList(dbManager,tmpVO.getGuideid()));

				returnList.add(tmpVO);
			}

			return returnList;
		} catch (Exception ex) {
			log.info("Erroe occur while getShortcutList:sql String is:" + strBuf.toString() + " and Exception info is:"
					+ ex.toString());
			throw new Exception(ex.getMessage());
		}
	}
	/**
	 * 获得一个向导
	 * 
	 * @param dbManager
	 *            DB操作
	 * @param Id
	 *            id
	 * @return 向导信息
	 * @throws Exception
	 *             异常
	 */
	public GuideVO getGuideVO(DBManager dbManager, String Id) throws Exception {
		// An unknown id returns a GuideVO with default fields and no step list set, because
		// getGuidestepList is called only inside the row loop.
		GuideVO tmpVO = new GuideVO();

		StringBuffer strBuf = new StringBuffer();
		// Id must be a single number such as "12"; it is checked outside the try block.
		strBuf.append("select guideid,guidename,objecttype,description,objtype from cfg_guide where guideid=" + sqlNumbers(Id));

		try {
			Vector ret = dbManager.executeQueryVector3(strBuf.toString());

			for (Iterator iter = ret.iterator(); iter.hasNext();) {
				Hashtable tmpHash = (Hashtable) iter.next();
				tmpVO.setGuideid(CommonUtilFunction.parseInt(tmpHash.get("guideid".toUpperCase()).toString()));
				tmpVO.setGuidename(tmpHash.get("guidename".toUpperCase()).toString());
				tmpVO.setObjecttype(CommonUtilFunction.parseInt(tmpHash.get("objecttype".toUpperCase()).toString()));
				tmpVO.setDescription(tmpHash.get("description".toUpperCase()).toString());
				tmpVO.setObjtype(CommonUtilFunction.parseInt(tmpHash.get("objtype".toUpperCase()).toString()));
				tmpVO.setList(getGuidestepList(dbManager,tmpVO.getGuideid()));
			}

			return tmpVO;
		} catch (Exception ex) {
			log.info("Erroe occur while getGuideVO:sql String is:" + strBuf.toString() + " and Exception info is:"
					+ ex.toString());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 获得guidestep列表
	 * 
	 * @param dbManager
	 *            DB操作
	 * @param guideId
	 *            向导id
	 * @return guidestep列表
	 * @throws Exception
	 *             异常
	 */
	public ArrayList getGuidestepList(DBManager dbManager, int guideId) throws Exception {
		// guideId is an int and is embedded directly. The scalar subqueries add the shortcut's
		// name and type and the guide's name to each step row.
		ArrayList returnList = new ArrayList();

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("select guideid,guidestepid,sequence,shortcutid,description ")
				.append(",(select shortcutname from cfg_shortcut where shortcutid=cfg_guidestep.shortcutid) shortcutname")
				.append(",(select guidename from cfg_guide where guideid=cfg_guidestep.guideid) guidename") 
				.append(",(select shortcuttype from cfg_shortcut where shortcutid=cfg_guidestep.shortcutid) shortcuttype") 
				.append(",stepname from cfg_guidestep where guideid=" + guideId + " order by sequence");
		

		try {
			Vector ret = dbManager.executeQueryVector3(strBuf.toString());

			for (Iterator iter = ret.iterator(); iter.hasNext();) {
				GuideStepVO tmpVO = new GuideStepVO();
				Hashtable tmpHash = (Hashtable) iter.next();
				tmpVO.setGuideid(CommonUtilFunction.parseInt(tmpHash.get("guideid".toUpperCase()).toString()));
				tmpVO.setGuidestepid(CommonUtilFunction.parseInt(tmpHash.get("guidestepid".toUpperCase()).toString()));
				tmpVO.setStepname(tmpHash.get("stepname".toUpperCase()).toString());
				tmpVO.setShortcutid(CommonUtilFunction.parseInt(tmpHash.get("shortcutid".toUpperCase()).toString()));
				tmpVO.setShortcutName(tmpHash.get("shortcutname".toUpperCase()).toString());
				tmpVO.setGuidename(tmpHash.get("guidename".toUpperCase()).toString());
				tmpVO.setDescription(tmpHash.get("description".toUpperCase()).toString());
				tmpVO.setSequence(CommonUtilFunction.parseInt(tmpHash.get("sequence".toUpperCase()).toString()));
				tmpVO.setShortcuttype(CommonUtilFunction.parseInt(tmpHash.get("shortcuttype".toUpperCase()).toString()));
				// Each step costs one more query, which follows the step's shortcut to its urlid
				// and returns that cfg_url row's url.
				tmpVO.setUrl(dbManager.executeQueryString("select url from cfg_url where urlid=(select urlid from cfg_shortcut where shortcutid="+tmpVO.getShortcutid()+")"));
				
				
				returnList.add(tmpVO);
			}

			return returnList;
		} catch (Exception ex) {
			log.info("Erroe occur while getShortcutList:sql String is:" + strBuf.toString() + " and Exception info is:"
					+ ex.toString());
			throw new Exception(ex.getMessage());
		}
	}

	
	/**
	 * 获得guidestep信息
	 * 
	 * @param dbManager
	 *            DB操作
	 * @param guidestepId
	 *            id
	 * @return guidestep信息
	 * @throws Exception
	 *             异常
	 */
	public GuideStepVO getGuideStepVO(DBManager dbManager, String guidestepId) throws Exception {
		// Only the columns of cfg_guidestep are filled: shortcut name, guide name, type and url
		// stay at their defaults. An unknown id returns an empty VO.
		GuideStepVO tmpVO = new GuideStepVO();

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("select guideid,guidestepid,sequence,stepname,shortcutid,description from cfg_guidestep where guidestepid="+sqlNumbers(guidestepId));
		
		

		try {
			Vector ret = dbManager.executeQueryVector3(strBuf.toString());

			for (Iterator iter = ret.iterator(); iter.hasNext();) {
				Hashtable tmpHash = (Hashtable) iter.next();
				tmpVO.setGuideid(CommonUtilFunction.parseInt(tmpHash.get("guideid".toUpperCase()).toString()));
				tmpVO.setGuidestepid(CommonUtilFunction.parseInt(tmpHash.get("guidestepid".toUpperCase()).toString()));
				tmpVO.setStepname(tmpHash.get("stepname".toUpperCase()).toString());
				tmpVO.setShortcutid(CommonUtilFunction.parseInt(tmpHash.get("shortcutid".toUpperCase()).toString()));
				tmpVO.setDescription(tmpHash.get("description".toUpperCase()).toString());
				tmpVO.setSequence(CommonUtilFunction.parseInt(tmpHash.get("sequence".toUpperCase()).toString()));

			}

			return tmpVO;
		} catch (Exception ex) {
			log.info("Erroe occur while getGuideStepVO:sql String is:" + strBuf.toString() + " and Exception info is:"
					+ ex.toString());
			throw new Exception(ex.getMessage());
		}
	}	
	
	
	/**
	 * 新建或更新guide
	 * 
	 * @param dbManager
	 *            DB操作
	 * @param guideVO
	 *            向导信息
	 * @return id值
	 * @throws Exception
	 *             异常
	 */
	public long insertGuideVO(DBManager dbManager, GuideVO guideVO) throws Exception {
		StringBuffer strBuf = new StringBuffer();
		long id = 0;
		// A guide id of 0 selects the insert branch, and the new id comes from UIDGenerator under
		// the key "guideid".
		try {
			//判断更新还是新建
			if (guideVO.getGuideid() == 0) {
				// 获取新的id
				id = new UIDGenerator().getNewID(dbManager, "guideid");

				// New guides always get objecttype 0, and objtype is taken from the VO as a
				// number.
				strBuf.append("insert into cfg_guide(guideid,guidename,objecttype,description,objtype")
						.append(") values(")
						.append(id)
						.append(",'")
						.append(sqlText(guideVO.getGuidename()))
						.append("'")
						.append(",0")
						.append(",'")
						.append(sqlText(guideVO.getDescription()))
						.append("'")
						.append(",")
						.append(guideVO.getObjtype())
						.append(")");
			} else {
				// Only name and description change on update, so objtype and objecttype keep their
				// stored values.
				id = guideVO.getGuideid();
				strBuf.append("update cfg_guide set ")
						.append("guidename='" + sqlText(guideVO.getGuidename()) + "'")
						.append(",description='" + sqlText(guideVO.getDescription()) + "'")
						.append(" where guideid=" + guideVO.getGuideid());
			}

			dbManager.update(strBuf.toString());

			return id;
		} catch (Exception ex) {
			log.info("Erroe occur while insertGuideVO:sql String is:" + strBuf.toString() + " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
	}
	
	/**
	 * 更新guide并处理其步骤
	 * 
	 * @param dbManager
	 *            DB操作
	 * @param guideVO
	 *            向导信息
	 * @param stat
	 *            1:新建或更新步骤 2:删除步骤 3:上移步骤 4:下移步骤
	 * @param shortcutId
	 *            快捷操作id
	 * @param stepName
	 *            步骤名称
	 * @param stepDesc
	 *            步骤描述
	 * @param guideStepId
	 *            步骤id,为0时新建
	 * @return id值
	 * @throws Exception
	 *             异常
	 */
	public long updateGuideVO(DBManager dbManager, GuideVO guideVO,String stat,String shortcutId,String stepName,String stepDesc,String guideStepId) throws Exception {
		StringBuffer strBuf = new StringBuffer();
		long id = 0;
		try {
			// Auto-commit is turned off so that the guide update and the step change below commit
			// together, or are rolled back together in the catch.
			dbManager.setAutoCommit(false);
			id = guideVO.getGuideid();
			strBuf.append("update cfg_guide set ")
					.append("guidename='" + sqlText(guideVO.getGuidename()) + "'")
					.append(",description='" + sqlText(guideVO.getDescription()) + "'")
					.append(" where guideid=" + guideVO.getGuideid());

			// The guide's name and description are written on every call, whatever stat holds. A
			// stat outside 1 to 4 does nothing more than this update.
			dbManager.update(strBuf.toString());
			
			if(stat.equals("1"))
			{
				// Only the exact text "0" creates a new step; any other value is treated as the id
				// of an existing step.
				if(guideStepId.equals("0"))
				{
					// The new step goes after the current last one. With sequences 1, 2, 3, it is
					// inserted with sequence 4.
					long stepId = new UIDGenerator().getNewID(dbManager, "guidestepid");
					int sequence = dbManager.executeQueryInt("select max(sequence) from cfg_guidestep where guideid="+guideVO.getGuideid());
					 strBuf = new StringBuffer();
					 strBuf.append("insert into cfg_guidestep(guidestepid,guideid,sequence,stepname,shortcutid,description")
								.append(") values(")
								.append(stepId)
								.append("," + guideVO.getGuideid())
								.append("," + (sequence+1))
								.append(",'")
								.append(sqlText(stepName))
								.append("'")
								.append("," + sqlNumbers(shortcutId))
								.append(",'")
								.append(sqlText(stepDesc)).append("'")
								.append(")");
					 dbManager.insert(strBuf.toString());
				}
				else
				{
					// Updating a step changes its name, description and shortcut, and leaves its
					// sequence and guide as they are.
					strBuf = new StringBuffer();
					strBuf.append("update cfg_guidestep set ")
							.append("stepname='" + sqlText(stepName) + "'")
							.append(",description='" + sqlText(stepDesc) + "'")
							.append(",shortcutid=" + sqlNumbers(shortcutId))
							.append(" where guidestepid=" + sqlNumbers(guideStepId));

					dbManager.update(strBuf.toString());
				}
			}
			else if(stat.equals("2"))
			{
				String stepIdValue = sqlNumbers(guideStepId);
				// The sequence is read before the row is deleted. With steps 1, 2, 3, 4 and step 2
				// removed, the steps at 3 and 4 move to 2 and 3, and the row is then deleted by
				// id, leaving 1, 2, 3.
				int sequence = dbManager.executeQueryInt("select sequence from cfg_guidestep where guidestepid="+stepIdValue);
				dbManager.update(" update cfg_guidestep set sequence=sequence-1 where sequence>"+sequence+" and guideid="+guideVO.getGuideid());
				dbManager.delete("delete cfg_guidestep where guidestepid="+stepIdValue);
			}
			else if(stat.equals("3"))
			{
				String stepIdValue = sqlNumbers(guideStepId);
				int sequence = dbManager.executeQueryInt("select sequence from cfg_guidestep where guidestepid="+stepIdValue);
				// The step at sequence 1 stays where it is. For s = 3, the neighbour at 2 moves to
				// 3 first, and this step is then set to 2 by its id. The order matters: setting
				// this step to 2 first would make the sequence=2 update catch both rows.
				if(sequence !=1)
				{
					dbManager.update(" update cfg_guidestep set sequence="+sequence+" where sequence="+(sequence-1)+" and guideid="+guideVO.getGuideid());
					dbManager.update(" update cfg_guidestep set sequence="+(sequence-1)+" where guidestepid="+stepIdValue);
				}
			}
			else if(stat.equals("4"))
			{
				String stepIdValue = sqlNumbers(guideStepId);
				int sequence = dbManager.executeQueryInt("select sequence from cfg_guidestep where guidestepid="+stepIdValue);
				// The last step, at max(sequence), stays where it is. With steps 1 to 4 and s = 2,
				// the step at 3 becomes 2, then this step becomes 3 by its id. The same ordering
				// rule as the move-up branch applies.
				int maxsequence = dbManager.executeQueryInt("select max(sequence) from cfg_guidestep where guideid="+guideVO.getGuideid());
				if(sequence !=maxsequence)
				{
					dbManager.update(" update cfg_guidestep set sequence="+sequence+" where sequence="+(sequence+1)+" and guideid="+guideVO.getGuideid());
					dbManager.update(" update cfg_guidestep set sequence="+(sequence+1)+" where guidestepid="+stepIdValue);
				}
			}
			// Commit comes first, then auto-commit is switched back on. The catch rolls back the
			// whole set of statements before rethrowing.
			dbManager.commit();
			dbManager.setAutoCommit(true);
			return id;
		} catch (Exception ex) {
			dbManager.rollback();
			log.info("Erroe occur while updateGuideVO:sql String is:" + strBuf.toString() + " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
	}	
	
	
	/**
	 * 获得项目向导列表
	 * 
	 * @param dbManager
	 *            DB操作
	 * @param type
	 *            类型
	 * @return 项目向导列表
	 * @throws Exception
	 *             异常
	 */
	public ArrayList getPjGuideList(DBManager dbManager, int type) throws Exception {
		// type is an int. Entries are returned in sequence order within that type.
		ArrayList returnList = new ArrayList();

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("select pjguideid,shortcuttype,sequence,shortcutid,type,stat,description ")
		.append(" from cfg_pjguide where type="+type+" order by sequence");
		
		

		try {
			Vector ret = dbManager.executeQueryVector3(strBuf.toString());

			for (Iterator iter = ret.iterator(); iter.hasNext();) {
				PjGuideVO tmpVO = new PjGuideVO();
				Hashtable tmpHash = (Hashtable) iter.next();
				tmpVO.setPjguideid(CommonUtilFunction.parseInt(tmpHash.get("pjguideid".toUpperCase()).toString()));
				tmpVO.setShortcuttype(CommonUtilFunction.parseInt(tmpHash.get("shortcuttype".toUpperCase()).toString()));
				tmpVO.setShortcutid(CommonUtilFunction.parseInt(tmpHash.get("shortcutid".toUpperCase()).toString()));
				tmpVO.setStat(tmpHash.get("stat".toUpperCase()).toString());
				tmpVO.setDescription(tmpHash.get("description".toUpperCase()).toString());
				
				// shortcuttype 0 means shortcutid is a cfg_shortcut id, costing two more queries;
				// any other value is treated as a cfg_guide id, costing one query.
				if(tmpVO.getShortcuttype()==0)
				{
					String name = dbManager.executeQueryString("select shortcutname from cfg_shortcut where shortcutid="+tmpVO.getShortcutid());
					// newtype receives the referenced shortcut's shortcuttype; guide entries leave
					// it unset.
					int newtype = dbManager.executeQueryInt("select shortcuttype from cfg_shortcut where shortcutid="+tmpVO.getShortcutid());
					tmpVO.setShortcutname(name);
					tmpVO.setNewtype(newtype);
				}
				else
				{
					String name = dbManager.executeQueryString("select guidename from cfg_guide where guideid="+tmpVO.getShortcutid());
					tmpVO.setShortcutname(name);
				}
				
				returnList.add(tmpVO);
			}

			return returnList;
		} catch (Exception ex) {
			log.info("Erroe occur while getPjGuideList:sql String is:" + strBuf.toString() + " and Exception info is:"
					+ ex.toString());
			throw new Exception(ex.getMessage());
		}
	}
	
	/**
	 * 新建或更新项目向导
	 * 
	 * @param dbManager
	 *            DB操作
	 * @param pjVO
	 *            项目向导信息
	 * @return id值
	 * @throws Exception
	 *             异常
	 */
	public long insertPjGuideVO(DBManager dbManager, PjGuideVO pjVO) throws Exception {
		StringBuffer strBuf = new StringBuffer();
		long id = 0;
		try {
			// Auto-commit is turned off so the max(sequence) read and the write happen in one
			// transaction.
			dbManager.setAutoCommit(false);
			// The highest sequence is read for the VO's type. With entries 1 to 5 in that type, a
			// new entry is inserted at 6.
			int sequence = dbManager.executeQueryInt("select max(sequence) from cfg_pjguide where type="+pjVO.getType());
			//判断更新还是新建
			if (pjVO.getPjguideid() == 0) {
				// 获取新的id
				id = new UIDGenerator().getNewID(dbManager, "pjguideid");

				strBuf.append("insert into cfg_pjguide(pjguideid,shortcuttype,sequence,shortcutid,type,stat,description")
						.append(") values(")
						.append(id)
						.append("," + pjVO.getShortcuttype())
						.append("," + (sequence+1))
						.append("," + pjVO.getShortcutid())
						.append("," + pjVO.getType())
						.append(",'")
						.append(sqlText(pjVO.getStat()))
						.append("'")
						.append(",'")
						.append(sqlText(pjVO.getDescription()))
						.append("'")
						.append(")");
			} else {
				// An update changes only stat; type, sequence, target and description stay as
				// stored.
				id = pjVO.getPjguideid();
				strBuf.append("update cfg_pjguide set ")
						.append("stat='" + sqlText(pjVO.getStat()) + "'")
						.append(" where pjguideid=" + pjVO.getPjguideid());
			}

			// update is used for both the insert and the update text, and the commit follows
			// directly.
			dbManager.update(strBuf.toString());
			dbManager.commit();
			dbManager.setAutoCommit(true);
			return id;
		} catch (Exception ex) {
			dbManager.rollback();
			log.info("Erroe occur while insertPjGuideVO:sql String is:" + strBuf.toString() + " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
	}
	
	/**
	 * 获得一个项目向导
	 * 
	 * @param dbManager
	 *            DB操作
	 * @param id
	 *            id
	 * @return 项目向导信息
	 * @throws Exception
	 *             异常
	 */
	public PjGuideVO getPjGuideVO(DBManager dbManager, String id) throws Exception {
		// id must be a single number such as "8", checked before the try block.
		PjGuideVO tmpVO = new PjGuideVO();

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("select pjguideid,shortcuttype,sequence,shortcutid,type,stat,description ")
		.append(" from cfg_pjguide where pjguideid="+sqlNumbers(id));

		try {
			Vector ret = dbManager.executeQueryVector3(strBuf.toString());

			for (Iterator iter = ret.iterator(); iter.hasNext();) {
				Hashtable tmpHash = (Hashtable) iter.next();
				tmpVO.setPjguideid(CommonUtilFunction.parseInt(tmpHash.get("pjguideid".toUpperCase()).toString()));
				tmpVO.setShortcuttype(CommonUtilFunction.parseInt(tmpHash.get("shortcuttype".toUpperCase()).toString()));
				tmpVO.setShortcutid(CommonUtilFunction.parseInt(tmpHash.get("shortcutid".toUpperCase()).toString()));
				tmpVO.setStat(tmpHash.get("stat".toUpperCase()).toString());
				tmpVO.setDescription(tmpHash.get("description".toUpperCase()).toString());
				
				// The description read from cfg_pjguide is replaced by the description of the
				// referenced shortcut (type 0) or guide (any other type). A null result or the
				// text "null" becomes "", but the name is set as returned.
				if(tmpVO.getShortcuttype()==0)
				{
					String name = dbManager.executeQueryString("select shortcutname from cfg_shortcut where shortcutid="+tmpVO.getShortcutid());
					String desc = dbManager.executeQueryString("select description from cfg_shortcut where shortcutid="+tmpVO.getShortcutid());
					if(desc==null||desc.equals("null")) desc="";
					tmpVO.setShortcutname(name);
					tmpVO.setDescription(desc);					
				}
				else
				{
					String name = dbManager.executeQueryString("select guidename from cfg_guide where guideid="+tmpVO.getShortcutid());
					String desc = dbManager.executeQueryString("select description from cfg_guide where guideid="+tmpVO.getShortcutid());
					tmpVO.setShortcutname(name);
					if(desc==null||desc.equals("null")) desc="";
					tmpVO.setDescription(desc);
				}
				
			}

			return tmpVO;
		} catch (Exception ex) {
			log.info("Erroe occur while getPjGuideList:sql String is:" + strBuf.toString() + " and Exception info is:"
					+ ex.toString());
			throw new Exception(ex.getMessage());
		}
	}
	

	/**
	 * 删除或移动项目向导
	 * 
	 * @param dbManager
	 *            DB操作
	 * @param id
	 *            项目向导id
	 * @param stat
	 *            1:删除 2:上移 3:下移
	 * @param type
	 *            类型
	 * @return 0
	 * @throws Exception
	 *             异常
	 */
	public long updatePjGuideVO(DBManager dbManager, String id,String stat,String type) throws Exception {
		StringBuffer strBuf = new StringBuffer();
		long retId = 0;
		try {
			// Auto-commit is off for all three operations, and the method always returns 0. A stat
			// outside 1 to 3 runs no statement but still commits.
			dbManager.setAutoCommit(false);
			
			if(stat.equals("1"))
			{
				String pjId = sqlNumbers(id);
				// The sequence is read before the shift. Rows of the same type with a higher
				// sequence move down by one before this row is deleted.
				int sequence = dbManager.executeQueryInt("select sequence from cfg_pjguide where pjguideid="+pjId);
				dbManager.update(" update cfg_pjguide set sequence=sequence-1 where sequence>"+sequence+" and type=(select type from cfg_pjguide where pjguideid="+pjId+")");
				dbManager.delete("delete cfg_pjguide where pjguideid="+pjId);
			}
			else if(stat.equals("2"))
			{
				// Moving up works only within the given type, and an entry at sequence 1 stays
				// put. For s = 4, the entry at 3 becomes 4, then this entry becomes 3 by id; the
				// opposite order would make the sequence=3 update hit both rows.
				String pjId = sqlNumbers(id);
				String pjType = sqlNumbers(type);
				int sequence = dbManager.executeQueryInt("select sequence from cfg_pjguide where type="+pjType+" and pjguideid="+pjId);
				if(sequence !=1)
				{
					dbManager.update(" update cfg_pjguide set sequence="+sequence+" where type="+pjType+" and sequence="+(sequence-1));
					dbManager.update(" update cfg_pjguide set sequence="+(sequence-1)+" where type="+pjType+" and pjguideid="+pjId);
				}
			}
			else if(stat.equals("3"))
			{
				String pjId = sqlNumbers(id);
				String pjType = sqlNumbers(type);
				// Moving down stops at the type's highest sequence. With entries 1 to 5 and s = 2,
				// the entry at 3 becomes 2, then this entry becomes 3.
				int sequence = dbManager.executeQueryInt("select sequence from cfg_pjguide where type="+pjType+" and pjguideid="+pjId);
				int maxsequence = dbManager.executeQueryInt("select max(sequence) from cfg_pjguide where type="+pjType);
				if(sequence !=maxsequence)
				{
					dbManager.update(" update cfg_pjguide set sequence="+sequence+" where type="+pjType+" and sequence="+(sequence+1));
					dbManager.update(" update cfg_pjguide set sequence="+(sequence+1)+" where type="+pjType+" and pjguideid="+pjId);
				}
			}
			dbManager.commit();
			dbManager.setAutoCommit(true);
			return retId;
		} catch (Exception ex) {
			dbManager.rollback();
			log.info("Erroe occur while updateGuideVO:sql String is:" + strBuf.toString() + " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
	}	
	
	
	/**
	 * 删除向导
	 * 
	 * @param dbManager
	 *            DB操作
	 * @param guideId
	 *            ID值
	 * @return true or false
	 * @throws Exception
	 *             异常
	 */
	public boolean delGuide(DBManager dbManager, String guideId) throws Exception {
		// guideId may be one id or a comma list such as "2,9". Any project-guide entry with
		// shortcuttype 1 that points at one of them blocks deletion of the whole list.
		StringBuffer strBuf = new StringBuffer();
		ArrayList strList = new ArrayList();

		try {
			String ids = sqlNumbers(guideId);
			int procount= dbManager.executeQueryInt("select count(*) from cfg_pjguide where shortcuttype=1 and shortcutid in (" + ids+")");
				
			if(procount>0)
			{
				throw new Exception("向导被引用,无法删除");
			}
			strBuf.append("delete from cfg_guide ").append("  where guideid in (").append(ids + ")");
			// The guides' steps are queued before the guides themselves, so both deletes run in
			// one executeBatch call with the step rows removed first.
			strList.add("delete from cfg_guidestep where guideid in (" + ids + ")");
			strList.add(strBuf.toString());
			dbManager.executeBatch(strList);

			return true;
		} catch (Exception ex) {
			log.info("Erroe occur while delShortcut:sql String is:" + strBuf.toString() + " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
	}

}
