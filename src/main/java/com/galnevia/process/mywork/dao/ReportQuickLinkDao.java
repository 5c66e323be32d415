/*
 * Reads and saves each user's report quick-link settings. The two deprecated list methods join
 * cfg_report with wk_report and map each row to a WKReportVO. saveMyRptQkLnkCfg replaces a user's
 * rows in rpt_usersquickrpt. listForQuickCfg lists the rpt_reginfo reports the access checker lets
 * the user reach, with a showable flag read from that same table. The static maps give labels for
 * report type and group codes.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.PlatformUtils;
import com.galnevia.process.mywork.vo.WKReportVO;
import com.galnevia.process.system.report.bean.RptAccessCheckerFactory;
import com.galnevia.process.system.report.dao.RptMgrDAO;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.SqlUtils;
import com.galnevia.process.system.report.vo.ReportVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

/**
 * 我的工作/报表快连
 * getRptQkLnkList() 获得全部报表列表，用于选择报表快连；
 * getMyRptQkLnkList() 获得已配置的报表快连列表；
 * saveMyRptQkLnkCfg() 保存报表快连配置。
 */
public class ReportQuickLinkDao {
	private static ILogger log = LoggerManager.getInstance().create(ReportQuickLinkDao.class.getName());
	/**
	 * Keys are autoboxed Integer values, so lookups must use Integer rather than String or Long.
	 * Codes 1 and 7 share a label, as do 4 and 10.
	 */
	public static Map reportTypeName = new HashMap();
	/**
	 * 报表分组名称
	 */
	public static Map reportGroupName = new HashMap();
	
	static{
		reportTypeName.put(1, "综合");
		reportTypeName.put(2, "财务");
		reportTypeName.put(3, "合同");
		reportTypeName.put(4, "资源");
		reportTypeName.put(5, "质量");
		reportTypeName.put(6, "工作项");
		reportTypeName.put(7, "综合");
		reportTypeName.put(8, "进度");
		reportTypeName.put(9, "成本");
		reportTypeName.put(10, "资源");
		
		// Group 0 is organization-level and -1 is single-project, matching the first value that
		// the methods' groupIds may hold.
		reportGroupName.put(0, "组织级报表");
		reportGroupName.put(-1, "单项目报表");
	}
	
	
	/**
	 * 获得我的工作中配置报表快连时，要显示全部报表列表（含非组级）。
	 * @param dbManager
	 * @param userId 当前用户id
	 * @param groupIds ‘,'分割，第一个为0为组织级，为-1时为单项目 
	 * @return
	 * @throws Exception
	 * @deprecated
	 */
	@Deprecated
	public List getRptQkLnkList(DBManager dbManager, int userId, String groupIds) throws Exception{
		List result = new ArrayList();
		// An empty groupIds returns an empty list without querying.
		if(groupIds.length() == 0) return result;
		// The left outer join keeps every report. isSelected is 'true' only when this user has a
		// wk_report row for it, since the user id is part of the join condition.
		String sql = " select cr.reportid" +
				"        ,cr.reportname" +
				"       ,cr.description" +
				"       ,cr.reporttype" +
				"       ,cr.reportgroup" +
				"       ,cr.url" +
				"       ,case when wr.userId is null then 'false' else \'true\' end isSelected" +
				" from cfg_report cr left outer join wk_report wr on wr.reportid = cr.reportid and wr.userId="+userId;
		if(groupIds!=null && groupIds.length()>0){
			// A non-integer group id makes toIdList throw IllegalArgumentException, which the
			// catch below logs and rethrows.
			sql += " where cr.reportgroup in (" + toIdList(groupIds) + ")";
		}
		sql += " order by cr.reporttype, cr.reportgroup, cr.reportname";
		try {
			Vector t = dbManager.executeQueryVector3(sql);
			if(t != null){
				int i=0;
				Hashtable h = null;
				WKReportVO vo = null;
				for(i=0; i<t.size(); i++){
					h= (Hashtable)t.get(i);
					if(h!=null && h.size()!=0){
						vo = new WKReportVO();
						// Column keys are looked up in upper case. getInteger yields null for a
						// missing value, and getBoolean turns the 'true' or 'false' text into a
						// Boolean.
						vo.reportid = MapUtils.getInteger(h, "reportid".toUpperCase());
						vo.reportname = MapUtils.getString(h, "reportname".toUpperCase(), "");
						vo.description = MapUtils.getString(h, "description".toUpperCase(), "");
						vo.reporttype = MapUtils.getInteger(h, "reporttype".toUpperCase());
						vo.reportgroup = MapUtils.getInteger(h, "reportgroup".toUpperCase());
						vo.url= MapUtils.getString(h, "url".toUpperCase());
						vo.showable = MapUtils.getBoolean(h, "isSelected".toUpperCase());
						result.add(vo);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("SQLException occur on ReportQuickLinkDao.getRptQkLnkList()! Error message is:" + e.getMessage() + "! Sql:" + sql);
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			log.error("Exception occur on ReportQuickLinkDao.getRptQkLnkList()! Error message is:" + e.getMessage() + "!");
			throw e;
		}
		
		return result;
	}
	
	/**
	 * 获得我的工作中配置过的报表快连，要显示的列表
	 * @param dbManager
	 * @param userId 当前用户id
	 * @param groupIds ‘,'分割，第一个为0为组织级，为-1时为单项目 
	 * @return List
	 * @deprecated
	 */
	@Deprecated
	public List getMyRptQkLnkList(DBManager dbManager, int userId, String groupIds) throws Exception{
		List result = new ArrayList();
		if(groupIds.length() == 0) return result;
		// The inner join returns only the reports this user has configured, so no selection flag
		// is needed.
		String sql = " select cr.reportid" +
				"        ,cr.reportname" +
				"       ,cr.description" +
				"       ,cr.reporttype" +
				"       ,cr.reportgroup" +
				"       ,cr.url " +
				" from wk_report wr " +
				" join cfg_report cr on wr.reportid = cr.reportid" +
				" where cr.reportgroup in (" + toIdList(groupIds) +")" +
				" 	and wr.userid = " + userId +
				" order by cr.reporttype, cr.reportgroup, cr.reportname";
		try {
			Vector t = dbManager.executeQueryVector3(sql);
			if(t != null){
				int i=0;
				Hashtable h = null;
				WKReportVO vo = null;
				for(i=0; i<t.size(); i++){
					h= (Hashtable)t.get(i);
					if(h!=null && h.size()!=0){
						vo = new WKReportVO();
						vo.reportid = MapUtils.getInteger(h, "reportid".toUpperCase());
						vo.reportname = MapUtils.getString(h, "reportname".toUpperCase(), "");
						vo.description = MapUtils.getString(h, "description".toUpperCase(), "");
						vo.reporttype = MapUtils.getInteger(h, "reporttype".toUpperCase());
						vo.reportgroup = MapUtils.getInteger(h, "reportgroup".toUpperCase());
						vo.url= MapUtils.getString(h, "url".toUpperCase());
						result.add(vo);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("SQLException occur on ReportQuickLinkDao.getMyRptQkLnkList()! Error message is:" + e.getMessage() + "! Sql:" + sql);
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			log.error("Exception occur on ReportQuickLinkDao.getMyRptQkLnkList()! Error message is:" + e.getMessage() + "!");
			throw e;
		}
		
		return result;
	}
	
	/**
	 * Same check as in QueryWorkDAO: each trimmed part must be an optional minus sign followed by
	 * digits, and any other part, including an empty one, throws.
	 */
	private static String toIdList(String ids){
		String[] parts = ids.split(",");
		StringBuffer buffer = new StringBuffer();
		for(int i=0; i<parts.length; i++){
			String part = parts[i].trim();
			if(!part.matches("-?[0-9]+"))
				throw new IllegalArgumentException("Invalid id list: " + ids);
			if(buffer.length() > 0) buffer.append(",");
			buffer.append(part);
		}
		return buffer.toString();
	}

	/**
	 * 保存我的工作中报表快连配置。
	 * @param dbManager
	 * @param userId
	 * @param wkReports List of Integer
	 * @throws Exception
	 */
	public void saveMyRptQkLnkCfg(DBManager dbManager, int userId, List wkReports) throws Exception{
		String sql = "";
		List sqls = new ArrayList();
		//删除既有设置
		sql = "delete from rpt_usersquickrpt where userid=" + userId;
		try {
			log.debug(sql);
			dbManager.delete(sql);
			if(wkReports==null || wkReports.size()==0) return;
			int i=0;
			sqls = new ArrayList();
			for(i=0; i<wkReports.size(); i++){
				// Each element must be an Integer; any other type throws ClassCastException, which
				// is logged and rethrown after the delete has already run. A duplicate id produces
				// a second insert.
				int reportid = ((Integer)wkReports.get(i)).intValue();
				sql = "insert into rpt_usersquickrpt(rptid, userid) values(" + reportid + ", " + userId+ ")";
				log.debug(sql);
				sqls.add(sql);
			}
			// All inserts go to the database in one batch call.
			dbManager.executeBatch(sqls);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("SQLException occur on ReportQuickLinkDao.saveMyRptQkLnkCfg()! Error message is:" + e.getMessage() + "! Sql:" + sql);
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			log.error("Exception occur on ReportQuickLinkDao.saveMyRptQkLnkCfg()! Error message is:" + e.getMessage() + "!");
			throw e;
		}
		
	}

	/**
	 * 获得报表列表, 供个人报表快连配置的列表展示。
	 * @param manager
	 * @param loginUserid
	 * @return
	 */
	public List listForQuickCfg(DBManager manager, int loginUserid) throws Exception{
		List result = new ArrayList();
		StringBuffer sql = new StringBuffer();
		try
		{
			StringBuffer whereSql = new StringBuffer();
			// Returns the report ids this user can reach. When there are none, the method returns
			// an empty list without building the query.
			int[] arrivedRptids = RptAccessCheckerFactory.getAccessChecker().getAllArrive(manager, loginUserid, 1, 0);
			//没有符合权限的报表，返回空
			if(arrivedRptids.length==0) return result;
			String snArrivedRptids = CommonUtils.StringUtil.concatSequence(arrivedRptids, ",");
			whereSql.append(" and base.rptid in ("+snArrivedRptids+")");
			ReportVO example = new ReportVO();
			// The column list is derived from an empty ReportVO with the alias "base", through the
			// report DAO's field map and SqlUtils.
			Map map = (new RptMgrDAO()).vo2FieldExpMap(example, "base");
			map = SqlUtils.fieldExpMap2InsertSqlExp(map);
			String fieldsExp = (String)map.get(SqlUtils.KEY_FIELDSEXP);
			sql.append("select base.rptid,base.id," + fieldsExp);
			sql.append(", (select username from org_userinfo where userid=base.modifyperson) modifyPersonName");
			// showable is 'true' when the user has a row in rpt_usersquickrpt, the table that
			// saveMyRptQkLnkCfg writes.
			sql.append(", case when b.userid is null then 'false' else 'true' end as showable");
			sql.append(" from rpt_reginfo base");
			sql.append(" left join rpt_usersquickrpt b on b.rptid=base.rptid and b.userid="+loginUserid);
			// The platform fragment must open the where clause, because the next line adds its
			// conditions with "and".
			sql.append(PlatformUtils.getPlatformSQL(4));
			
			// Group rows (isgroup=1) are kept without the access check. Other reports need
			// statusid 1, a reachable id and isquickrpt 1.
			sql.append(" and (base.isgroup=1 or (base.statusid=1 " + whereSql+" and base.isquickrpt=1)) ");
			sql.append(" order by base.groupid, base.name");
			Vector vs = manager.executeQueryVector3(sql.toString());
			RptMgrDAO dao = new RptMgrDAO();
			result = dao.v2List(vs);
		}catch(Exception ex){
			ex.printStackTrace();
			log.error("Error occor on listForQuickCfg()!Exception is :" + ex.getMessage()+ ". Sql is :" +sql);
			throw ex;
		}			
		return result;
	}
}
