/*
 * Reads and saves the configuration-management parts of a quality report: per-item statuses,
 * change records, backup-media records and the shared table of status definitions. Each search
 * method runs one SELECT through DBManager.executeQueryVector3 and turns every returned Hashtable
 * row into a value object, looking columns up by upper-case name. The two edit methods build a
 * list of SQL strings and hand the whole list to DBManager.executeBatch in one call. They replace
 * a report's child rows by deleting them and inserting the new ones. EditConfigManage also records
 * the saved report id in instance state, which callers read back through getBackQtyreportid.
 */
package com.galnevia.process.wbs.qualityManagerReport.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.qualityManagerReport.vo.Cfg_QTYStatusVO;
import com.galnevia.process.wbs.qualityManagerReport.vo.QTYChangeVO;
import com.galnevia.process.wbs.qualityManagerReport.vo.QTYItemStatusVO;
import com.galnevia.process.wbs.qualityManagerReport.vo.QTYMediaVO;
import com.galnevia.process.wbs.qualityManagerReport.vo.QualityReportVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Title: 配置管理数据访问类</p>
 * <p>Description: 配置管理数据访问类</p>
 */
public class ConfigManageDAO {
	// 取得日志记录器实例
	private static ILogger log = LoggerManager.getInstance().create(ConfigManageDAO.class.getName());
	/**
	 * Holds the qtyreportid of the last successful EditConfigManage call on this instance; it
	 * stays 0 until one succeeds, and a failed call leaves the previous value in place.
	 */
	private int backQtyreportid = 0;
	public int getBackQtyreportid() {
		return backQtyreportid;
	}
	/**
	 * 将字符串值中的单引号转义为SQL字符串字面量形式
	 */
	private static String escape(Object value) {
		// Doubles every single quote so the value can sit between the quotes that the edit methods
		// add around it, e.g. it's becomes it''s. A null value returns null, and
		// StringBuffer.append of a null String writes the four characters null, so the column
		// receives the text 'null' rather than an SQL NULL.
		return value == null ? null : value.toString().replaceAll("'", "''");
	}
	/**
	 * 功能：查询配置状态信息
	 * @param manager
	 * @param reportid
	 * @return List
	 * @throws Exception
	 */
	public List searchQTYItemStatusList(DBManager manager,int reportid)throws Exception{
		List qTYItemStatusList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		// reportname and qtystatusname come from scalar subqueries on pj_qualityreport and
		// cfg_qtystatus, so the status name follows whatever definition currently holds that
		// qtystatusid. reportid is an int appended straight into the WHERE clause, and rows come
		// back in qytstatusid order.
		sql.append("select qytstatusid,qtyitem,qtytype,qtystatusid,(select reportname from pj_qualityreport where qtyreportid=pj_qtyitemstatus.qtyreportid) as reportname,")
		.append("(select qtystatusname from cfg_qtystatus where qtystatusid=pj_qtyitemstatus.qtystatusid) as qtystatusname,")
		.append("version,location ")
		.append(" from pj_qtyitemstatus where qtyreportid=").append(reportid).append(" order by qytstatusid");
		try{
			List _resultList = manager.executeQueryVector3(sql.toString());
			Iterator _iter = _resultList.iterator();
			while(_iter.hasNext()){
				QTYItemStatusVO qTYItemStatusVO = new QTYItemStatusVO();
				Hashtable map = (Hashtable) _iter.next();
				// Each column is fetched by its upper-case name, matching the keys the row
				// Hashtable uses; a key absent from the map makes get return null and toString
				// throw, which the generic catch below turns into a rethrown Exception.
				qTYItemStatusVO.setQytstatusid(Integer.parseInt(map.get("qytstatusid".toUpperCase()).toString()));
				qTYItemStatusVO.setQtyitem(map.get("qtyitem".toUpperCase()).toString());
				qTYItemStatusVO.setQtytype(Integer.parseInt(map.get("qtytype".toUpperCase()).toString()));
				String qtystatusid = map.get("qtystatusid".toUpperCase()).toString();
				// Only a non-empty qtystatusid string is parsed; an empty one leaves the VO's
				// status id at whatever default QTYItemStatusVO gives it.
				if(qtystatusid!=null&&!qtystatusid.equals(""))qTYItemStatusVO.setQtystatusid(Integer.parseInt(qtystatusid));
				// The report id is taken from the argument rather than the row, which matches
				// because the query filters on it.
				qTYItemStatusVO.setQtyreportid(reportid);
				qTYItemStatusVO.setReportname(map.get("reportname".toUpperCase()).toString());
				qTYItemStatusVO.setQtystatusname(map.get("qtystatusname".toUpperCase()).toString());
				qTYItemStatusVO.setVersion(map.get("version".toUpperCase()).toString());
				qTYItemStatusVO.setLocation(map.get("location".toUpperCase()).toString());
				qTYItemStatusList.add(qTYItemStatusVO);
			}
		}catch(SQLException e){
			// Both handlers log the message together with the full SQL text, then rethrow a plain
			// Exception holding only the message, so the caller gets neither the original
			// exception type nor its stack.
			log.error("searchQTYItemStatusList() [message]:"+ e.getMessage() + " [String]:"+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}catch(Exception e){
			log.error("searchQTYItemStatusList() [message]:"+ e.getMessage() + " [String]:"+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return qTYItemStatusList;
	}
	/**
	 * 功能：查询配置工作定义
	 * @param manager
	 * @return List
	 * @throws Exception
	 */
	public List searchCfg_QTYStatusList(DBManager manager)throws Exception{
		List cfg_QTYStatusList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		// Reads the whole status-definition table in id order; this is the same table that
		// EditCfg_QTYStatus rewrites.
		sql.append("select qtystatusid,qtystatusname,qtystatusvalue,description from cfg_qtystatus order by qtystatusid");
		try{
			List _resultList = manager.executeQueryVector3(sql.toString());
			Iterator _iter = _resultList.iterator();
			while(_iter.hasNext()){
				Cfg_QTYStatusVO cfg_QTYStatusVO = new Cfg_QTYStatusVO();
				Hashtable map = (Hashtable) _iter.next();
				// qtystatusid must parse as an int; the other three columns are kept as strings
				// exactly as the row gives them.
				cfg_QTYStatusVO.setQtystatusid(Integer.parseInt(map.get("qtystatusid".toUpperCase()).toString()));
				cfg_QTYStatusVO.setQtystatusname(map.get("qtystatusname".toUpperCase()).toString());
				cfg_QTYStatusVO.setQtystatusvalue(map.get("qtystatusvalue".toUpperCase()).toString());
				cfg_QTYStatusVO.setDescription(map.get("description".toUpperCase()).toString());
				cfg_QTYStatusList.add(cfg_QTYStatusVO);
			}
		}catch(SQLException e){
			log.error("searchCfg_QTYStatusList() [message]:"+ e.getMessage() + " [String]:"+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}catch(Exception e){
			log.error("searchCfg_QTYStatusList() [message]:"+ e.getMessage() + " [String]:"+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return cfg_QTYStatusList;
	}
	/**
	 * 功能：查询变更记录
	 * @param manager
	 * @param reportid
	 * @return List
	 * @throws Exception
	 */
	public List searchQTYChangeList(DBManager manager,int reportid)throws Exception{
		List qTYChangeList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		// The report name comes from a scalar subquery so each change row carries it; reportid is
		// appended unquoted and rows are ordered by qtychangeid.
		sql.append("select qtychangeid,startdate,enddate,addpage,delpage,updatepage,auditpage,sumpage,")
		.append("(select reportname from pj_qualityreport where qtyreportid=pj_qtychange.qtyreportid) as reportname ")
		.append(" from pj_qtychange where qtyreportid=").append(reportid).append(" order by qtychangeid");
		try{
			List _resultList = manager.executeQueryVector3(sql.toString());
			Iterator _iter = _resultList.iterator();
			while(_iter.hasNext()){
				QTYChangeVO qTYChangeVO = new QTYChangeVO();
				Hashtable map = (Hashtable) _iter.next();
				qTYChangeVO.setQtychangeid(Integer.parseInt(map.get("qtychangeid".toUpperCase()).toString()));
				// Dates are read as strings; a non-empty one is passed through
				// DateUtil.interceptDate before it is stored, while an empty string is stored
				// unchanged.
				String startdate = map.get("startdate".toUpperCase()).toString();
				String enddate = map.get("enddate".toUpperCase()).toString();
				if(startdate!=null&&!startdate.equals(""))startdate = (new DateUtil()).interceptDate(startdate);
				if(enddate!=null&&!enddate.equals(""))enddate = (new DateUtil()).interceptDate(enddate);
				qTYChangeVO.setStartdate(startdate);
				qTYChangeVO.setEnddate(enddate);
				// Page counts stay strings and are not parsed, so whatever text the column holds
				// reaches the VO.
				qTYChangeVO.setAddpage(map.get("addpage".toUpperCase()).toString());
				qTYChangeVO.setDelpage(map.get("delpage".toUpperCase()).toString());
				qTYChangeVO.setUpdatepage(map.get("updatepage".toUpperCase()).toString());
				qTYChangeVO.setSumpage(map.get("sumpage".toUpperCase()).toString());
				qTYChangeVO.setAuditpage(map.get("auditpage".toUpperCase()).toString());
				qTYChangeVO.setQtyreportid(reportid);
				qTYChangeVO.setReportname(map.get("reportname".toUpperCase()).toString());
				qTYChangeList.add(qTYChangeVO);
			}
		}catch(SQLException e){
			log.error("searchQTYChangeList() [message]:"+ e.getMessage() + " [String]:"+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}catch(Exception e){
			log.error("searchQTYChangeList() [message]:"+ e.getMessage() + " [String]:"+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return qTYChangeList;
	}
	/**
	 * 功能：查询备份记录
	 * @param manager
	 * @param reportid
	 * @return List
	 * @throws Exception
	 */
	public List searchQTYMediaList(DBManager manager,int reportid)throws Exception{
		List qTYMediaList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		// Same pattern as the change query: report name by subquery, filter on the unquoted
		// reportid, rows ordered by qtymediaid.
		sql.append("select qtymediaid,backupdate,backupmedia,volume,preserveperson,auditperson,location,remark,")
		.append("(select reportname from pj_qualityreport where qtyreportid=pj_qtymedia.qtyreportid) as reportname ")
		.append(" from pj_qtymedia where qtyreportid=").append(reportid).append(" order by qtymediaid");
		try{
			List _resultList = manager.executeQueryVector3(sql.toString());
			Iterator _iter = _resultList.iterator();
			while(_iter.hasNext()){
				QTYMediaVO qTYMediaVO = new QTYMediaVO();
				Hashtable map = (Hashtable) _iter.next();
				qTYMediaVO.setQtymediaid(Integer.parseInt(map.get("qtymediaid".toUpperCase()).toString()));
				// Same date handling as the change records: only a non-empty backupdate goes
				// through interceptDate.
				String backupdate = map.get("backupdate".toUpperCase()).toString();
				if(backupdate!=null&&!backupdate.equals(""))backupdate = (new DateUtil()).interceptDate(backupdate);
				qTYMediaVO.setBackupdate(backupdate);
				qTYMediaVO.setBackupmedia(map.get("backupmedia".toUpperCase()).toString());
				qTYMediaVO.setVolume(map.get("volume".toUpperCase()).toString());
				qTYMediaVO.setPreserveperson(map.get("preserveperson".toUpperCase()).toString());
				qTYMediaVO.setAuditperson(map.get("auditperson".toUpperCase()).toString());
				// Unlike the item-status location, which stays text, the media location is parsed
				// as an int, so a non-numeric value in this column aborts the whole search through
				// the catch below.
				qTYMediaVO.setLocation(Integer.parseInt(map.get("location".toUpperCase()).toString()));
				qTYMediaVO.setRemark(map.get("remark".toUpperCase()).toString());
				qTYMediaVO.setQtyreportid(reportid);
				qTYMediaVO.setReportname(map.get("reportname".toUpperCase()).toString());
				qTYMediaList.add(qTYMediaVO);
			}
		}catch(SQLException e){
			log.error("searchQTYMediaList() [message]:"+ e.getMessage() + " [String]:"+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}catch(Exception e){
			log.error("searchQTYMediaList() [message]:"+ e.getMessage() + " [String]:"+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return qTYMediaList;
	}
	/**
	 * 功能：修改配置管理参数
	 * @param manager
	 * @param qualityReportVO
	 * @param qTYItemStatusList
	 * @param qTYChangeList
	 * @param qTYMediaList
	 * @return boolean
	 * @throws Exception
	 */
	public boolean EditConfigManage(DBManager manager,QualityReportVO qualityReportVO,List qTYItemStatusList,List qTYChangeList,List qTYMediaList)throws Exception{
		StringBuffer sql = new StringBuffer();
		List _sql = new ArrayList();
		try{
			UIDGenerator uid = new UIDGenerator();
			long qSQLID = 0;
			// A report id of 0 means the report header row does not exist yet; the method stops
			// with a message asking for it to be added first, before building any statement,
			// because every later statement is keyed on this id.
			if (qualityReportVO.getQtyreportid() == 0) {
				throw new Exception("请先添加整体状况区域信息！");
			}
			long qtyreportid = qualityReportVO.getQtyreportid();
			sql = new StringBuffer();
			// Dates come from DateUtil.convertDate and are appended without surrounding quotes, so
			// its result must already be a complete SQL value. Text fields are escaped and quoted,
			// while the numeric person, project and report ids are appended raw.
			sql.append("update pj_qualityreport set ").append("reportdate=")
			.append(DateUtil.convertDate(qualityReportVO.getReportdate())).append(",reportname=")
			.append("'").append(escape(qualityReportVO.getReportname())).append("'").append(",qualitypersonid=")
			.append(qualityReportVO.getQualitypersonid()).append(",qualityengineerid=")
			.append("'").append(escape(qualityReportVO.getQualityengineerid())).append("'")
			.append(",remark=").append("'").append(escape(qualityReportVO.getRemark())).append("'")
			.append(",assess=").append("'").append(escape(qualityReportVO.getAssess())).append("'")
			.append(",title=").append("'").append(escape(qualityReportVO.getTitle())).append("'")
			.append(",description=").append("'").append(escape(qualityReportVO.getDescription())).append("'")
			.append(",configstatus=").append("'").append(escape(qualityReportVO.getConfigstatus())).append("'")		
			.append(",buganalyse=").append("'").append(escape(qualityReportVO.getBuganalyse())).append("'")
			.append(",testanalyse=").append("'").append(escape(qualityReportVO.getTestanalyse())).append("'")
			.append(",modifydate=").append(DateUtil.convertDate(qualityReportVO.getModifydate()))
			.append(",modifyperson=").append(qualityReportVO.getModifyperson()).append(",projectid=")
			.append(qualityReportVO.getProjectid()).append(" where qtyreportid=")
			.append(qualityReportVO.getQtyreportid());			
			// The order of _sql is the order of execution: the header update comes first. Then,
			// for each child table, a delete of all its rows for this report is followed by the
			// inserts. Putting each delete ahead of its inserts is what keeps the new rows from
			// being removed.
			_sql.add(sql.toString());	
			// 先删除该报告的旧记录，再逐条重新插入
			_sql.add("delete from pj_qtyitemstatus where qtyreportid="+qtyreportid);
			for(int i=0;i<qTYItemStatusList.size();i++){
				QTYItemStatusVO qTYItemStatusVO = (QTYItemStatusVO)qTYItemStatusList.get(i);
				long id = 0;
				// 所有字段均为空(-10表示未选择)的行跳过
				if(qTYItemStatusVO.getQtyitem().equals("")&&qTYItemStatusVO.getQtytype()==-10&&
				qTYItemStatusVO.getQtystatusid()==-10&&
				qTYItemStatusVO.getVersion().equals("")&&qTYItemStatusVO.getLocation().equals(""))continue;
				// The id is cleared before the test below, so every kept row goes through the
				// insert branch with a fresh id; the earlier delete is what lets the same items be
				// written again without clashing.
				qTYItemStatusVO.setQytstatusid(0);
				if (qTYItemStatusVO.getQytstatusid() == 0) {
					// A new id is drawn from UIDGenerator under the key pj_qytstatusid for each
					// inserted row, while statements are still being collected, using the same
					// DBManager.
					long newlongID = uid.getNewID(manager, "pj_qytstatusid");
					sql = new StringBuffer();
					sql.append("insert into pj_qtyitemstatus(qytstatusid,qtyreportid,qtyitem,qtytype,qtystatusid,version,location")
					.append(") values(")
					.append(newlongID).append(",").append(qtyreportid).append(",")
					.append("'").append(escape(qTYItemStatusVO.getQtyitem())).append("'").append(",")
					.append(qTYItemStatusVO.getQtytype()).append(",");
					// An unselected status (-10) is written as an empty string literal instead of
					// a number; any other value is appended as an integer. For example, status 3
					// gives ...,3,'v1','dir') and -10 gives ...,'','v1','dir').
					if(qTYItemStatusVO.getQtystatusid()==-10)sql.append("'").append("'").append(",");
					else sql.append(qTYItemStatusVO.getQtystatusid()).append(",");
					sql.append("'").append(escape(qTYItemStatusVO.getVersion())).append("'").append(",")
					.append("'").append(escape(qTYItemStatusVO.getLocation())).append("'").append(")");
				} else {
					long qytstatusid = qTYItemStatusVO.getQytstatusid();
					sql = new StringBuffer();
					sql.append("update pj_qtyitemstatus set").append(" qtyitem=")
					.append("'").append(escape(qTYItemStatusVO.getQtyitem())).append("'")
					.append(",qtytype=").append(qTYItemStatusVO.getQtytype());
					// The update form mirrors the insert: -10 becomes qtystatusid='' and the row
					// is matched on its qytstatusid.
					if(qTYItemStatusVO.getQtystatusid()==-10)sql.append(",qtystatusid=").append("''");
					else sql.append(",qtystatusid=").append(qTYItemStatusVO.getQtystatusid());
					sql.append(",version=").append("'").append(escape(qTYItemStatusVO.getVersion())).append("'")
					.append(",location=").append("'").append(escape(qTYItemStatusVO.getLocation())).append("'")
					.append(",qtyreportid=").append(qtyreportid)
					.append(" where qytstatusid=").append(qytstatusid);
				}
				_sql.add(sql.toString());
			}
			_sql.add("delete from pj_qtychange where qtyreportid="+qtyreportid);			
			for(int i=0;i<qTYChangeList.size();i++){
				QTYChangeVO qTYChangeVO = (QTYChangeVO)qTYChangeList.get(i);
				long id = 0;
				// A change row is dropped only when every text field is empty and both dates are
				// null; one filled field or one date keeps it. The dates are tested against null,
				// not against the empty string.
				if(qTYChangeVO.getAddpage().equals("")&&qTYChangeVO.getDelpage().equals("")&&
				qTYChangeVO.getStartdate()==null&&qTYChangeVO.getEnddate()==null&&	
				qTYChangeVO.getUpdatepage().equals("")&&
				qTYChangeVO.getAuditpage().equals("")&&qTYChangeVO.getSumpage().equals(""))continue;
				// As with item statuses, clearing the id sends every kept change row to the insert
				// branch with a new id from key pj_qtychangeid.
				qTYChangeVO.setQtychangeid(0);
				if (qTYChangeVO.getQtychangeid() == 0) {
					long newlongID = uid.getNewID(manager, "pj_qtychangeid");
					sql = new StringBuffer();
					// The VALUES list must follow the column list: id, start date, end date, the
					// five page fields as quoted text, then the report id.
					sql.append("insert into pj_qtychange(qtychangeid,startdate,enddate,addpage,delpage")
					.append(",updatepage,auditpage,sumpage,qtyreportid) values(").append(newlongID).append(",")
					.append(DateUtil.convertDate(qTYChangeVO.getStartdate())).append(",")
					.append(DateUtil.convertDate(qTYChangeVO.getEnddate())).append(",")
					.append("'").append(escape(qTYChangeVO.getAddpage())).append("'").append(",")
					.append("'").append(escape(qTYChangeVO.getDelpage())).append("'").append(",")
					.append("'").append(escape(qTYChangeVO.getUpdatepage())).append("'").append(",")
					.append("'").append(escape(qTYChangeVO.getAuditpage())).append("'").append(",")
					.append("'").append(escape(qTYChangeVO.getSumpage())).append("'").append(",")
					.append(qtyreportid).append(")");
				} else {
					long qtychangeid = qTYChangeVO.getQtychangeid();
					sql = new StringBuffer();
					sql.append("update pj_qtychange set").append(" startdate=")
					.append(DateUtil.convertDate(qTYChangeVO.getStartdate()))
					.append(",enddate=").append(DateUtil.convertDate(qTYChangeVO.getEnddate())).append(",addpage=")
					.append("'").append(escape(qTYChangeVO.getAddpage())).append("'").append(",delpage=")
					.append("'").append(escape(qTYChangeVO.getDelpage())).append("'").append(",updatepage=")
					.append("'").append(escape(qTYChangeVO.getUpdatepage())).append("'").append(",auditpage=")
					.append("'").append(escape(qTYChangeVO.getAuditpage())).append("'").append(",sumpage=")
					.append("'").append(escape(qTYChangeVO.getSumpage())).append("'").append(",qtyreportid=")
					.append(qtyreportid).append(" where qtychangeid=").append(qtychangeid);
				}
				_sql.add(sql.toString());
			}
			_sql.add("delete from pj_qtymedia where qtyreportid="+qtyreportid);
			for(int i=0;i<qTYMediaList.size();i++){
				QTYMediaVO qTYMediaVO = (QTYMediaVO)qTYMediaList.get(i);
				long id = 0;
				// A media row is skipped only when all its text fields are empty, backupdate is
				// null and location is -10, the unselected marker for this integer field.
				if(qTYMediaVO.getBackupmedia().equals("")&&qTYMediaVO.getVolume().equals("")&&
				qTYMediaVO.getBackupdate()==null&&qTYMediaVO.getPreserveperson().equals("")&&	
				qTYMediaVO.getAuditperson().equals("")&&qTYMediaVO.getLocation()==-10&&
				qTYMediaVO.getRemark().equals(""))continue;
				// The id is reset again, so each kept media row is inserted under a fresh id from
				// key pj_qtymediaid. Location is written as a bare integer, so -10 is stored as
				// -10 whenever another field keeps the row.
				qTYMediaVO.setQtymediaid(0);
				sql = new StringBuffer();
				if (qTYMediaVO.getQtymediaid() == 0) {
					long newlongID = uid.getNewID(manager, "pj_qtymediaid");
					sql.append("insert into pj_qtymedia(qtymediaid,backupdate,backupmedia,volume,preserveperson")
					.append(",auditperson,location,remark,qtyreportid) values(").append(newlongID).append(",")
					.append(DateUtil.convertDate(qTYMediaVO.getBackupdate())).append(",")
					.append("'").append(escape(qTYMediaVO.getBackupmedia())).append("'").append(",")
					.append("'").append(escape(qTYMediaVO.getVolume())).append("'").append(",").append("'")
					.append(escape(qTYMediaVO.getPreserveperson())).append("'").append(",")
					.append("'").append(escape(qTYMediaVO.getAuditperson())).append("'").append(",")
					.append(qTYMediaVO.getLocation()).append(",")
					.append("'").append(escape(qTYMediaVO.getRemark())).append("'").append(",")
					.append(qtyreportid).append(")");
				} else {
					long qtymediaid = qTYMediaVO.getQtymediaid();
					sql.append("update pj_qtymedia set").append(" backupdate=")
					.append(DateUtil.convertDate(qTYMediaVO.getBackupdate())).append(",backupmedia=")
					.append("'").append(escape(qTYMediaVO.getBackupmedia())).append("'").append(",volume=")
					.append("'").append(escape(qTYMediaVO.getVolume())).append("'").append(",preserveperson=")
					.append("'").append(escape(qTYMediaVO.getPreserveperson())).append("'").append(",auditperson=")
					.append("'").append(escape(qTYMediaVO.getAuditperson())).append("'").append(",location=")
					.append(qTYMediaVO.getLocation()).append(",remark=")
					.append("'").append(escape(qTYMediaVO.getRemark())).append("'").append(",qtyreportid=")
					.append(qtyreportid).append(" where qtymediaid=").append(qtymediaid);
				}
				_sql.add(sql.toString());
			}
			// None of the collected statements runs before this single call; the header update,
			// deletes and inserts are submitted together in list order. If any earlier step
			// throws, no statement from this list has been executed.
			manager.executeBatch(_sql);
			// The saved id is recorded only after executeBatch returns without throwing, narrowed
			// from long to int for the getter.
			backQtyreportid = (int)qtyreportid;
			return true;
		}catch(SQLException e){
			log.error("EditConfigManage() [message]:"+ e.getMessage() + " [String]:"+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}catch(Exception e){
			log.error("EditConfigManage() [message]:"+ e.getMessage() + " [String]:"+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * 功能：修改配置工作定义
	 * @param manager
	 * @param cfg_QTYStatusList
	 * @return boolean
	 * @throws Exception
	 */
	public boolean EditCfg_QTYStatus(DBManager manager, List cfg_QTYStatusList) throws Exception {
		StringBuffer sql = new StringBuffer();
		List _sql = new ArrayList();
		// The delete of every definition row is queued first, outside the try, so the batch always
		// begins by emptying cfg_qtystatus; with an empty or all-blank input list the table ends
		// up empty.
		_sql.add("delete from cfg_qtystatus");
		try {
			UIDGenerator uid = new UIDGenerator();
			for (int i = 0; i < cfg_QTYStatusList.size(); i++) {
				Cfg_QTYStatusVO cfg_QTYStatusVO = (Cfg_QTYStatusVO) cfg_QTYStatusList.get(i);
				// The caller's id is saved here, before the VO's id is reset below, so an existing
				// definition can keep its number when it is inserted again.
				long id = cfg_QTYStatusVO.getQtystatusid();
				// A row with empty name, value and description is skipped, and so disappears from
				// the table, since every row was deleted first.
				if(cfg_QTYStatusVO.getQtystatusname().equals("")&&cfg_QTYStatusVO.getQtystatusvalue().equals("")&&
				cfg_QTYStatusVO.getDescription().equals(""))continue;
				cfg_QTYStatusVO.setQtystatusid(0);
				sql = new StringBuffer();
				if (cfg_QTYStatusVO.getQtystatusid() == 0) {
					// Reuses the saved id when it is non-zero, otherwise draws a new one under key
					// cfg_qtystatusid. Keeping ids matters because pj_qtyitemstatus rows store
					// qtystatusid and searchQTYItemStatusList resolves their names through it. For
					// example, a definition saved with id 4 is inserted again as 4, and items
					// pointing at 4 still find their name.
					long newlongID = id != 0 ? id : uid.getNewID(manager, "cfg_qtystatusid");
					sql.append("insert into cfg_qtystatus(qtystatusid,qtystatusname,qtystatusvalue,description) values(").append(newlongID).append(",")
					.append("'").append(escape(cfg_QTYStatusVO.getQtystatusname())).append("'").append(",")
					.append("'").append(escape(cfg_QTYStatusVO.getQtystatusvalue())).append("'").append(",")
					.append("'").append(escape(cfg_QTYStatusVO.getDescription())).append("'").append(")");
				} else {
					long qtystatusid = cfg_QTYStatusVO.getQtystatusid();
					sql.append("update cfg_qtystatus set").append(" qtystatusname=")
					.append("'").append(escape(cfg_QTYStatusVO.getQtystatusname())).append("'").append(",qtystatusvalue=")
					.append("'").append(escape(cfg_QTYStatusVO.getQtystatusvalue())).append("'").append(",description=")
					.append("'").append(escape(cfg_QTYStatusVO.getDescription())).append("'").
					append(" where qtystatusid=").append(qtystatusid);
				}
				_sql.add(sql.toString());
			}
			// The delete and all inserts go to the database in one call, in list order.
			manager.executeBatch(_sql);
			return true;
		} catch (SQLException e) {
			// Unlike the other methods, only the message is logged here, without the SQL text.
			log.error("EditCfg_QTYStatus() [message]:" + e.getMessage());
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("EditCfg_QTYStatus() [message]:" + e.getMessage());
			throw new Exception(e.getMessage());
		}
	}	
}
