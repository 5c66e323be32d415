/*
 * Reads and writes a quality report's bug data: a matrix of open and closed counts for the srs,
 * design, code and test stages, dated bug statistics tied to a phase, the totals of those
 * statistics, and a project's phases. Each read method builds SQL from its integer key, runs it
 * through DBManager.executeQueryVector3, and maps each returned Hashtable row into a value object,
 * logging and rethrowing any failure as a plain Exception. EditSyndicTest gathers an update of the
 * report row plus one insert or update per matrix and statistic object into a list and passes it
 * to DBManager.executeBatch. On success it stores the report ID in an instance field, so
 * getBackQtyreportid is meaningful only after a successful edit on the same instance.
 */
package com.galnevia.process.wbs.qualityManagerReport.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.qualityManagerReport.vo.PJ_PhaseVO;
import com.galnevia.process.wbs.qualityManagerReport.vo.QTYBugMatrixVO;
import com.galnevia.process.wbs.qualityManagerReport.vo.QTYBugStatVO;
import com.galnevia.process.wbs.qualityManagerReport.vo.QualityReportVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/** 
 * QTYBugMatrix、QTYBugStat的处理业务DAO
 */
public class SyndicTestDAO {
	/**
	 * Static, so every instance logs through the one logger named after this class.
	 */
	private static ILogger log = LoggerManager.getInstance().create(SyndicTestDAO.class.getName());
	/**
	 * Starts at 0 and is set only at the end of a successful EditSyndicTest, so it keeps the last
	 * successful report ID until another edit succeeds on this instance.
	 */
	private int backQtyreportid = 0;
	
	public int getBackQtyreportid() {
		return backQtyreportid;
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles single quotes so a value stays inside its '...' literal, e.g. it's becomes
		// it''s. Null comes back as an empty string, so a null field is stored as ''.
		return value == null ? "" : value.replace("'", "''");
	}
	
	/**
	 * 查找Bug数量矩阵列表
	 * @param dbm	DBManager对象
	 * @param qtyreportid	质量报告ID
	 * @return 记录结果集合
	 * @throws Exception
	 */
	public List searchQTYBugMatrixList(DBManager dbm, int qtyreportid) throws Exception {
		// An empty result set gives back an empty list, not null.
		List ret = new ArrayList();
		StringBuffer sql = new StringBuffer();
		// The correlated subquery repeats the owning report's name on every matrix row, so no
		// separate report lookup is needed.
		sql.append("select bugmatrix,srsopen,srsclose,designopen,designclose,codeopen,codeclose,testopen,testclose,name,(select reportname from pj_qualityreport where qtyreportid=pj_qtybugmatrix.qtyreportid) as reportname ");
		// The integer ID is appended straight into the SQL, which needs no quoting or escaping
		// because an int prints only digits and a sign.
		sql.append(" from pj_qtybugmatrix where qtyreportid=").append(qtyreportid).append(" order by name");
		try {
			Iterator iterator = dbm.executeQueryVector3(sql.toString()).iterator();
			while (iterator.hasNext()) {
				QTYBugMatrixVO qtyBugMatrixVO = new QTYBugMatrixVO();
				Hashtable field = (Hashtable) iterator.next();
				// Keys are upper-cased before lookup, so the rows must be keyed by upper-case
				// column names. A missing or null column makes toString throw, and the catch below
				// rethrows it.
				qtyBugMatrixVO.setBugmatrix(Integer.parseInt(field.get("bugmatrix".toUpperCase()).toString()));
				qtyBugMatrixVO.setSrsopen(Integer.parseInt(field.get("srsopen".toUpperCase()).toString()));
				qtyBugMatrixVO.setSrsclose(Integer.parseInt(field.get("srsclose".toUpperCase()).toString()));
				qtyBugMatrixVO.setDesignopen(Integer.parseInt(field.get("designopen".toUpperCase()).toString()));
				qtyBugMatrixVO.setDesignclose(Integer.parseInt(field.get("designclose".toUpperCase()).toString()));
				qtyBugMatrixVO.setCodeopen(Integer.parseInt(field.get("codeopen".toUpperCase()).toString()));
				qtyBugMatrixVO.setCodeclose(Integer.parseInt(field.get("codeclose".toUpperCase()).toString()));
				qtyBugMatrixVO.setTestopen(Integer.parseInt(field.get("testopen".toUpperCase()).toString()));
				qtyBugMatrixVO.setTestclose(Integer.parseInt(field.get("testclose".toUpperCase()).toString()));
				// Name is parsed as an integer, so a non-numeric value in that column fails the
				// whole call with NumberFormatException.
				qtyBugMatrixVO.setName(Integer.parseInt(field.get("name".toUpperCase()).toString()));
				// The report ID comes from the argument rather than from the row, since the query
				// already filters on it.
				qtyBugMatrixVO.setQtyreportid(qtyreportid);
				// If no report row matches, the subquery yields null and toString throws, so
				// orphaned matrix rows make the method fail rather than return them.
				qtyBugMatrixVO.setReportname(field.get("reportname".toUpperCase()).toString());
				
				ret.add(qtyBugMatrixVO);
			}
			return ret;
		} catch (SQLException e) {
			log.error("searchQTYBugMatrixList() [message]:" + e.getMessage() + " [String]:"+ e.toString() + " [sql]:"+ sql);
			// Only the message survives: the original exception type and stack trace are dropped
			// after being logged.
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("searchQTYBugMatrixList() [message]:" + e.getMessage() + " [String]:"+ e.toString() + " [sql]:"+ sql);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * 查找Bug统计信息列表
	 * @param dbm	DBManager对象
	 * @param qtyreportid	质量报告ID
	 * @return 记录结果集合
	 * @throws Exception
	 */
	public List searchQTYBugStatList(DBManager dbm, int qtyreportid) throws Exception {
		List ret = new ArrayList();
		StringBuffer sql = new StringBuffer();
		// Phase names come from the dictionary table, matching paraid to phaseid and only where
		// delflag is 0.
		sql.append("select bugstatid,statdate,phaseid,fatal,error,info,debug,close,"
				+ "(select paraname from cfg_dictionarypara where paraid=pj_qtybugstat.phaseid and delflag=0) as phasename,"
				+ "(select reportname from pj_qualityreport where qtyreportid=pj_qtybugstat.qtyreportid) as reportname ");
		// Rows come back in bugstatid order, which is also their creation order whenever IDs are
		// issued ascending.
		sql.append(" from pj_qtybugstat where qtyreportid=").append(qtyreportid).append(" order by bugstatid");
		try {
			Iterator iterator = dbm.executeQueryVector3(sql.toString()).iterator();
			while (iterator.hasNext()) {
				QTYBugStatVO qtyBugStatVO = new QTYBugStatVO();
				Hashtable field = (Hashtable) iterator.next();
				qtyBugStatVO.setBugstatid(Integer.parseInt(field.get("bugstatid".toUpperCase()).toString()));
				qtyBugStatVO.setPhaseid(Integer.parseInt(field.get("phaseid".toUpperCase()).toString()));
				qtyBugStatVO.setFatal(Integer.parseInt(field.get("fatal".toUpperCase()).toString()));
				qtyBugStatVO.setError(Integer.parseInt(field.get("error".toUpperCase()).toString()));
				qtyBugStatVO.setInfo(Integer.parseInt(field.get("info".toUpperCase()).toString()));
				qtyBugStatVO.setDebug(Integer.parseInt(field.get("debug".toUpperCase()).toString()));
				qtyBugStatVO.setClose(Integer.parseInt(field.get("close".toUpperCase()).toString()));
				
				// toString has already run by the time of the null check, so a null statdate
				// column throws here before the check is reached.
				String statdate = field.get("statdate".toUpperCase()).toString();
				if(statdate != null && !statdate.equals("")){
					DateUtil du = new DateUtil();
					// A non-empty date string is passed through DateUtil.interceptDate before it
					// reaches the value object.
					statdate = du.interceptDate(statdate);
				}
				qtyBugStatVO.setStatdate(statdate);
				
				// A phase with no live dictionary entry yields a null phasename and makes the
				// whole call fail.
				qtyBugStatVO.setPhasename(field.get("phasename".toUpperCase()).toString());
				qtyBugStatVO.setQtyreportid(qtyreportid);
				qtyBugStatVO.setReportname(field.get("reportname".toUpperCase()).toString());
				
				ret.add(qtyBugStatVO);
			}
			return ret;
		} catch (SQLException e) {
			log.error("searchQTYBugStatList() [message]:" + e.getMessage() + " [String]:"+ e.toString() + " [sql]:"+ sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("searchQTYBugStatList() [message]:" + e.getMessage() + " [String]:"+ e.toString() + " [sql]:"+ sql);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * 根据质量报告ID统计Bug信息
	 * @param dbm	DBManager对象
	 * @param qtyreportid	质量报告ID
	 * @return QTYBugStatVO 对象
	 * @throws Exception
	 */
	public QTYBugStatVO searchQTYBugStatSUM(DBManager dbm, int qtyreportid) throws Exception {
		// Returned even when nothing matches, in which case only its default field values are set
		// and qtyreportid is not filled in.
		QTYBugStatVO qtyBugStatVO = new QTYBugStatVO();
		StringBuffer sql = new StringBuffer();
		sql.append("select sum(fatal) as sumFatal,sum(error) as sumError,sum(info) as SumInfo,sum(debug) as SumDebug ");
		// Grouping by the single filtered report gives either one row or none, so the if below
		// reads at most one row.
		sql.append(" from pj_qtybugstat where qtyreportid=").append(qtyreportid).append(" group by qtyreportid");
		try {
			Iterator iterator = dbm.executeQueryVector3(sql.toString()).iterator();
			if (iterator.hasNext()) {
				Hashtable field = (Hashtable) iterator.next();
				qtyBugStatVO.setQtyreportid(qtyreportid);
				qtyBugStatVO.setSumFatal(Integer.parseInt(field.get("sumFatal".toUpperCase()).toString()));
				qtyBugStatVO.setSumError(Integer.parseInt(field.get("sumError".toUpperCase()).toString()));
				// The alias is written SumInfo in the SQL and sumInfo here, but both are
				// upper-cased to SUMINFO, so the lookup still matches.
				qtyBugStatVO.setSumInfo(Integer.parseInt(field.get("sumInfo".toUpperCase()).toString()));
				qtyBugStatVO.setSumDebug(Integer.parseInt(field.get("sumDebug".toUpperCase()).toString()));
			}
			return qtyBugStatVO;
		} catch (SQLException e) {
			log.error("searchQTYBugStatSUM() [message]:" + e.getMessage() + " [String]:"+ e.toString() + " [sql]:"+ sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("searchQTYBugStatSUM() [message]:" + e.getMessage() + " [String]:"+ e.toString() + " [sql]:"+ sql);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * 查找阶段信息
	 * @param dbm	DBManager对象
	 * @param projectid	项目ID
	 * @return 记录结果集合
	 * @throws Exception
	 */
	public List searchPhaseList(DBManager dbm, int projectid) throws Exception {
		List ret = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("select phaseid,phasename ");
		// Only rows with phaseorstep 0 are listed, ordered by sequencekey rather than by ID.
		sql.append(" from pj_phase where phaseorstep=0 and projectid=").append(projectid).append(" order by sequencekey");
		try {
			Iterator iterator = dbm.executeQueryVector3(sql.toString()).iterator();
			while (iterator.hasNext()) {
				PJ_PhaseVO phaseVO = new PJ_PhaseVO();
				Hashtable field = (Hashtable) iterator.next();
				
				phaseVO.setPhaseid(Integer.parseInt(field.get("phaseid".toUpperCase()).toString()));
				phaseVO.setPhasename(field.get("phasename".toUpperCase()).toString());
				phaseVO.setProjectid(projectid);
				ret.add(phaseVO);
			}
			return ret;
		} catch (SQLException e) {
			log.error("searchPhaseList() [message]:" + e.getMessage() + " [String]:"+ e.toString() + " [sql]:"+ sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("searchPhaseList() [message]:" + e.getMessage() + " [String]:"+ e.toString() + " [sql]:"+ sql);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * 按照次序依次处理同步测试区域新增修改列表
	 * 1、更新质量报告表
	 * 2、更新/新增QTYBugMatrix相关数据
	 * 3、更新/新增QTYBugStat相关数据
	 * @param dbm
	 * @param _qualityReportVO
	 * @param bugmatrixList
	 * @param bugstatList
	 * @return true
	 * @throws Exception
	 */
	public boolean EditSyndicTest(DBManager dbm, QualityReportVO _qualityReportVO, List bugmatrixList, List bugstatList) throws Exception {
		StringBuffer sql = new StringBuffer();
		// Collects every statement so that all of them reach the database in a single executeBatch
		// call at the end.
		List backSqlList = new ArrayList();
		try {
			UIDGenerator uidgen = new UIDGenerator();
			long newID = 0l;
			//依托ID
			long lsaID = 0l;
			// A report ID of 0 means the report row does not exist yet. The edit refuses to run,
			// asking the caller to add the overall-status section first.
			if(_qualityReportVO.getQtyreportid() == 0){
				throw new Exception("请先添加整体状况区域信息！");
			}else{
				lsaID = _qualityReportVO.getQtyreportid();
			}
			//更新质量报告表
			sql = new StringBuffer();
			sql.append("update pj_qualityreport set ");
			// Date values are appended without quotes, unlike the text columns, so whatever
			// convertDate returns goes into the SQL exactly as given.
			sql.append("reportdate=").append(DateUtil.convertDate(_qualityReportVO.getReportdate()));
			sql.append(",reportname=").append("'").append(escapeSql(_qualityReportVO.getReportname())).append("'");
			// The person ID is numeric and unquoted, while the engineer ID below is quoted and
			// escaped as text.
			sql.append(",qualitypersonid=").append(_qualityReportVO.getQualitypersonid());
			sql.append(",qualityengineerid=").append("'").append(escapeSql(_qualityReportVO.getQualityengineerid())).append("'");
			sql.append(",remark=").append("'").append(escapeSql(_qualityReportVO.getRemark())).append("'");
			sql.append(",assess=").append("'").append(escapeSql(_qualityReportVO.getAssess())).append("'");
			sql.append(",title=").append("'").append(escapeSql(_qualityReportVO.getTitle())).append("'");
			sql.append(",description=").append("'").append(escapeSql(_qualityReportVO.getDescription())).append("'");
			sql.append(",configstatus=").append("'").append(escapeSql(_qualityReportVO.getConfigstatus())).append("'");
			sql.append(",buganalyse=").append("'").append(escapeSql(_qualityReportVO.getBuganalyse())).append("'");
			sql.append(",testanalyse=").append("'").append(escapeSql(_qualityReportVO.getTestanalyse())).append("'");
			sql.append(",modifydate=").append(DateUtil.convertDate(_qualityReportVO.getModifydate()));
			sql.append(",modifyperson=").append(_qualityReportVO.getModifyperson());
			sql.append(",projectid=").append(_qualityReportVO.getProjectid());			
			sql.append(" where qtyreportid=").append(_qualityReportVO.getQtyreportid());
			// The report update is always the first statement in the batch, ahead of all matrix
			// and statistic rows.
			backSqlList.add(sql.toString());
			//更新/新增QTYBugMatrix相关数据
			for(int i = 0; i < bugmatrixList.size(); i++){
				// A bugmatrix of 0 marks a new row. For example, a list holding one object with
				// bugmatrix 0 and one with 7 adds an insert with a fresh ID, then an update ending
				// "where bugmatrix=7".
				QTYBugMatrixVO qtyBugMatrixVO = (QTYBugMatrixVO) bugmatrixList.get(i);
				long periodID = 0;
				//没有生成的新ID
				if(qtyBugMatrixVO.getBugmatrix() == 0){
					//新增生成QBM的ID
					newID = uidgen.getNewID(dbm, "pj_bugmatrix");
					sql = new StringBuffer();
					sql.append("insert into pj_qtybugmatrix(qtyreportid,bugmatrix,srsopen,srsclose,designopen,designclose,codeopen,codeclose,testopen,testclose,name) values(" )
					.append(lsaID).append(",").append(newID).append(",").append(qtyBugMatrixVO.getSrsopen()).append(",").append(qtyBugMatrixVO.getSrsclose()).append(",").append(qtyBugMatrixVO.getDesignopen()).append(",")
					.append(qtyBugMatrixVO.getDesignclose()).append(",").append(qtyBugMatrixVO.getCodeopen()).append(",").append(qtyBugMatrixVO.getCodeclose()).append(",").append(qtyBugMatrixVO.getTestopen()).append(",").append(qtyBugMatrixVO.getTestclose()).append(",").append(qtyBugMatrixVO.getName()).append(")");
				}else{//已经生成了ID
					periodID = qtyBugMatrixVO.getBugmatrix();
					sql = new StringBuffer();
					sql.append("update pj_qtybugmatrix set ");
					// Writing qtyreportid on update ties the row to this report even if it
					// previously pointed elsewhere.
					sql.append("qtyreportid=").append(lsaID);
					sql.append(",srsopen=").append(qtyBugMatrixVO.getSrsopen());
					sql.append(",srsclose=").append(qtyBugMatrixVO.getSrsclose());
					sql.append(",designopen=").append(qtyBugMatrixVO.getDesignopen());
					sql.append(",designclose=").append(qtyBugMatrixVO.getDesignclose());
					sql.append(",codeopen=").append(qtyBugMatrixVO.getCodeopen());
					sql.append(",codeclose=").append(qtyBugMatrixVO.getCodeclose());
					sql.append(",testopen=").append(qtyBugMatrixVO.getTestopen());
					sql.append(",testclose=").append(qtyBugMatrixVO.getTestclose());
					sql.append(",name=").append(qtyBugMatrixVO.getName());
					sql.append(" where bugmatrix=").append(periodID);
				}
				backSqlList.add(sql.toString());
			}
			//更新/新增QTYBugStat相关数据
			for(int i = 0; i < bugstatList.size(); i++){
				QTYBugStatVO qtyBugStatVO = (QTYBugStatVO) bugstatList.get(i);
				long periodID = 0;
				//没有生成的新ID
				if(qtyBugStatVO.getBugstatid() == 0){
					//新增生成Bug统计的ID
					newID = uidgen.getNewID(dbm, "pj_bugstatid");
					sql = new StringBuffer();
					sql.append("insert into pj_qtybugstat(bugstatid,statdate,phaseid,fatal,error,info,debug,close,qtyreportid) values(" )
					.append(newID).append(",").append(DateUtil.convertDate(qtyBugStatVO.getStatdate())).append(",").append(qtyBugStatVO.getPhaseid()).append(",").append(qtyBugStatVO.getFatal()).append(",")
					.append(qtyBugStatVO.getError()).append(",").append(qtyBugStatVO.getInfo()).append(",").append(qtyBugStatVO.getDebug()).append(",").append(qtyBugStatVO.getClose()).append(",").append(lsaID).append(")");
				}else{//已经生成了ID
					periodID = qtyBugStatVO.getBugstatid();
					sql = new StringBuffer();
					sql.append("update pj_qtybugstat set ");
					// convertDate handles the date for both insert and update, so the stored form
					// is the same either way.
					sql.append("statdate=").append(DateUtil.convertDate(qtyBugStatVO.getStatdate()));
					sql.append(",phaseid=").append(qtyBugStatVO.getPhaseid());
					sql.append(",fatal=").append(qtyBugStatVO.getFatal());
					sql.append(",error=").append(qtyBugStatVO.getError());
					sql.append(",info=").append(qtyBugStatVO.getInfo());
					sql.append(",debug=").append(qtyBugStatVO.getDebug());
					sql.append(",close=").append(qtyBugStatVO.getClose());
					sql.append(",qtyreportid=").append(lsaID);
					sql.append(" where bugstatid=").append(periodID);
				}
				backSqlList.add(sql.toString());
			}
			
			// Nothing is written before this call. Any failure in building the list, such as the
			// missing-report check, leaves the database untouched.
			dbm.executeBatch(backSqlList);
			// The long ID is narrowed to int, which keeps the value only while it fits in an int.
			backQtyreportid = (int) lsaID;//将返回值设置质量报告ID
			return true;
		} catch (SQLException e) {
			// The sql variable holds only the last statement built, so the log shows that one
			// rather than the whole batch.
			log.error("EditWholeCircs() [message]:" + e.getMessage() + " [String]:"+ e.toString() + " [sql]:"+ sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("EditWholeCircs() [message]:" + e.getMessage() + " [String]:"+ e.toString() + " [sql]:"+ sql);
			throw new Exception(e.getMessage());
		}
	}
}
