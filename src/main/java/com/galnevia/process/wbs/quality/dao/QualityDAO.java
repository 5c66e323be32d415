/*
 * Reads, lists, inserts, soft-deletes and updates quality records in the pj_quality table. The
 * caller passes in the DBManager, and each SQL statement is built as text. getQualityInfo turns a
 * map of search fields into a where fragment and hands it to getTotalCount, which stores the
 * filtered row count in pageTotal. It then fetches one page and maps each row into a QualityVO,
 * and callers read the count afterwards through getPageTotal. Numeric lists pass through toIdList,
 * and free text has its quotes doubled before it is placed in SQL. Closed states come from the
 * PJ_QUALITY_STATUS dictionary: they hide closed records in the default list and decide which
 * close columns an update writes.
 */
package com.galnevia.process.wbs.quality.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.quality.vo.QualityVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * @說明：质量管理
 */

public class QualityDAO {
    // 创建日志对象
    private static ILogger log = LoggerManager.getInstance().create(QualityDAO.class.getName());	
	/**
	 * 创建DateUtil对象
	 */
	private DateUtil dateUtil = new DateUtil();
	
	/**
	 * Row count from the last call to getTotalCount on this instance that did not fail. It starts
	 * at 0 and is shared by every call made through the same DAO object.
	 */
	private int pageTotal;
	
	/**
	 * Read after getQualityInfo to get the total that matches its filters, for paging.
	 */
	public int getPageTotal()
	{
		return pageTotal;
	}	

	/**
	 * 将逗号分隔的编号列表转换为数字列表
	 */
	private static String toIdList(String ids) {
		// Each comma-separated part is trimmed, parsed as a long and written back, so " 12, 7"
		// becomes "12,7" and only digits and an optional sign reach the SQL. An empty or
		// non-numeric part, including an empty input or "1,,2", throws NumberFormatException. A
		// trailing comma is accepted, since split drops trailing empty parts: "1,2," gives "1,2".
		// A null input throws NullPointerException.
		String[] parts = ids.split(",");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(Long.parseLong(parts[i].trim()));
		}
		return sb.toString();
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String quoteText(String text) {
		// Doubling each single quote keeps the value inside its quoted SQL literal, so O'Neil
		// becomes O''Neil. Null is passed back unchanged.
		return text == null ? null : text.replace("'", "''");
	}

	/**
	 * @说明：获取记录总数
     * @param DBManager dbmanager
     * @return int
     * @exception Exception
	 */
	public int getTotalCount(DBManager dbmanager,String projectID,String strWhere) throws Exception {
		//已关闭状态的信息不显示
		String pjVersionStatus = "-100";
		//获取质量管理快速查询条件
		DictionaryPara dictionaryPara = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
		//获取质量管理状态
		List list = dictionaryPara.getValue("PJ_QUALITY_STATUS");
		for(int i=0;i<list.size();i++){
			ParaInfo paraInfo = (ParaInfo)list.get(i);
			if(paraInfo.description.equals("已关闭状态")){
				pjVersionStatus += "," + paraInfo.value;
			}
		}
		
		int count = 0;		
		// toIdList runs inside this try, so a non-numeric projectID also ends in a count of 0
		// rather than an exception.
		try {
			// strWhere is appended as is and must be empty or start with " and". The count is kept
			// in pageTotal. On any exception 0 is returned and pageTotal keeps its previous value.
			// The name filters of strWhere name the person columns of the list query, so they are counted here too.
			count = dbmanager.executeQueryInt("select count(*) from (select pj_quality.*,(select userName from org_userInfo where userID=pj_quality.identifyperson) identifypersonName,"
					+ "(select userName from org_userInfo where userID=pj_quality.modifyperson) modifypersonName,(select userName from org_userInfo where userID=pj_quality.principalid) principalName"
					+ " from pj_quality) newpj_quality where delflag=0 and projectid=" + toIdList(projectID) + strWhere);
					pageTotal  =count;
		}catch(SQLException sqle){
			count = 0;
		} catch(Exception ex) {
			count = 0;
		}

		return count;
	}
	/**
	 * @說明：根据质量信息Id查询一条质量信息
	 * @param String qualityId
	 * @return QualityVO
	 * @exception Exception
	 */
	public QualityVO getQualityByID(DBManager dbmanager, String qualityId) throws Exception{
		StringBuffer sbQuality = new StringBuffer();
		QualityVO qualityVO = new QualityVO();
		// Integer.parseInt on the trimmed id runs while the SQL is built, before the try. A
		// non-numeric id therefore reaches the caller as a NumberFormatException.
		sbQuality.append("SELECT remark,ranktype,modifydate,modifyperson,identifyperson,identifydate,")
		         .append(" principalid,step,projectid,qualitystate,qualitytype ")
		         .append(" FROM pj_quality  where delflag=0 and qualityID=").append(Integer.parseInt(qualityId.trim()));	
		try{
			Iterator it = dbmanager.executeQueryVector3(sbQuality.toString()).iterator();
			// Only the first row is read. If no row matches (an unknown id, or delflag not 0), a
			// QualityVO with default field values is returned rather than null.
			if(it.hasNext()){
				Hashtable table = (Hashtable)it.next();
				// Row keys are looked up in upper case. A key missing from the row map makes
				// toString throw, and the catch below rethrows it.
				String rankType = table.get("ranktype".toUpperCase()).toString();
				String identifyPerson = table.get("identifyperson".toUpperCase()).toString();
				String principalid = table.get("principalid".toUpperCase()).toString();
				String modifyPerson = table.get("modifyperson".toUpperCase()).toString();			

				qualityVO.setStep(table.get("step".toUpperCase()).toString());
				qualityVO.setRemark(table.get("remark".toUpperCase()).toString());
				qualityVO.setRankType(CommonUtilFunction.parseInt(rankType));
				qualityVO.setIdentifyDate(table.get("IdentifyDate".toUpperCase()).toString());
				qualityVO.setIdentifyPerson(CommonUtilFunction.parseInt(identifyPerson));
				// Each person name comes from CommonUtilFunction.getPersonName with the same
				// dbmanager, once per person id. Close person, close date and audit date are not
				// selected here, so those fields of the returned object stay unset.
				qualityVO.setIdentifypersonName(CommonUtilFunction.getPersonName(dbmanager,identifyPerson));
				qualityVO.setPrincipalid(CommonUtilFunction.parseInt(principalid));
				qualityVO.setPrincipalidName(CommonUtilFunction.getPersonName(dbmanager, principalid));
				qualityVO.setProjectId(CommonUtilFunction.parseInt(table.get("projectid".toUpperCase()).toString()));
				qualityVO.setQualityId(Integer.parseInt(qualityId));
				qualityVO.setModifyPerson(CommonUtilFunction.parseInt(modifyPerson));
				qualityVO.setModifypersonName(CommonUtilFunction.getPersonName(dbmanager, modifyPerson));
				qualityVO.setQualitystate(CommonUtilFunction.parseInt(table.get("Qualitystate".toUpperCase()).toString()));
				qualityVO.setModifydate(table.get("Modifydate".toUpperCase()).toString());
				qualityVO.setQualitytype(CommonUtilFunction.parseInt(table.get("qualitytype".toUpperCase()).toString()));
			}	
			}catch(Exception ex) {
				// The stack trace is printed, then a plain Exception carrying only the message is
				// thrown, so callers lose the original exception type.
				ex.printStackTrace();
				throw new Exception(ex.getMessage());
		}
		return qualityVO;
	}
	/**
	 * @說明：获取质量信息信息
	 * @param DBManager dbmanager
	 * @param startRow
	 * @param pageSize
	 * @param projectID
	 * @param map
	 * @return ArrayList
	 * @exception Exception
	 */
	public ArrayList getQualityInfo(DBManager dbmanager, int startRow, int pageSize,String projectID,HashMap map) throws Exception{
		ArrayList returnList = new ArrayList();
		StringBuffer sbQuality = new StringBuffer();
		String strWhere = "";
		//已关闭状态的信息不显示
		String pjVersionStatus = "-100";
		//获取质量管理快速查询条件
		DictionaryPara dictionaryPara = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
		//获取质量管理状态
		List list = dictionaryPara.getValue("PJ_QUALITY_STATUS");
		// The list starts at "-100" and adds the value of each PJ_QUALITY_STATUS entry described
		// as closed. With one closed value 5 it reads "-100,5"; with none it stays "-100", so the
		// not in list below is never empty.
		for(int i=0;i<list.size();i++){
			ParaInfo paraInfo = (ParaInfo)list.get(i);
			if(paraInfo.description.equals("已关闭状态")){
				pjVersionStatus += "," + paraInfo.value;
			}
		}
		String str = "";
		String viewType = (String) map.get("viewType");
		// viewType must be present, since a null value throws NullPointerException. The search
		// branch runs for searchQualityfirst, for searchQuality, or for searchByFilterid without a
		// fromType entry, and it does not exclude closed records. Any other view lists only
		// records that are not in a closed state.
		if(viewType.equals("searchQualityfirst") || viewType.equals("searchQuality") || (viewType.equals("searchByFilterid") && map.get("fromType") == null)){
			//得到备注（内容)查询条件
			str = (String) map.get("remark");
			// An empty remark adds no condition, as the other text conditions skip empty text.
			if(str != null && !str.equals(""))
				strWhere += " and remark like '%"+str.replace("'", "''")+"%'";
			//得到类型查询条件
			str  = (String) map.get("qualitytype");
			// Id lists become in-conditions: a type of "1,3" gives "qualitytype in (1,3)". These
			// toIdList calls run outside the try, so a bad list reaches the caller as
			// NumberFormatException.
			if(str != null && !str.equals(""))
				strWhere += " and qualitytype in ("+toIdList(str)+")";
			//得到状态查询条件
			str  = (String) map.get("status");
			if(str != null && !str.equals(""))
				strWhere += " and qualitystate in ("+toIdList(str)+")";
			//得到严重性查询条件
			str = (String) map.get("seriousrank");
			if(str != null && !str.equals(""))
				strWhere += " and ranktype in ("+toIdList(str)+")";
			//得到发现人查询条件
			str = (String) map.get("identifyPersonName");
			if(str != null && !str.equals(""))
				strWhere += " and identifyPersonName like '%"+str.replace("'", "''")+"%'";
			//得到负责人查询条件
			str = (String) map.get("principalName");
			if(str != null && !str.equals(""))
				strWhere += " and principalName like '%"+str.replace("'", "''")+"%'";
			//得到修改人查询条件
			str = (String) map.get("modifyPersonName");
			if(str != null && !str.equals(""))
				strWhere += " and modifyPersonName like '%"+str.replace("'", "''")+"%'";
			//得到发现时间查询方式
			str = (String) map.get("identifyDate");
			// Identify date modes: "1" means on or before date3, "2" on or after date3, "3" on
			// date3, and "4" from date3 to date4 inclusive. Any other value, null included, adds
			// nothing. Both sides pass through to_char and to_date with the yyyy-MM-dd pattern, so
			// the time of day is dropped and only days are compared. The text from
			// dateUtil.convertDate goes into the SQL unquoted.
			if(str == null)
				str = "";
			String dateFrom = (String) map.get("date3");
			String dateTo = (String) map.get("date4");
			if(str.equals("1"))
			{
				strWhere += " and to_date(to_char(identifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+dateUtil.convertDate(dateFrom)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(str.equals("2"))
			{
				strWhere += " and  to_date(to_char(identifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+dateUtil.convertDate(dateFrom)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(str.equals("3"))
			{
				strWhere += " and  to_date(to_char(identifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("+dateUtil.convertDate(dateFrom)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(str.equals("4"))
			{
				strWhere += " and  to_date(to_char(identifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+dateUtil.convertDate(dateFrom)+",'yyyy-MM-dd'),'yyyy-MM-dd')"+
				" and  to_date(to_char(identifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+dateUtil.convertDate(dateTo)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}
			//得到修改时间查询条件
			str = (String) map.get("modifyDate");
			// The same four modes apply to modifyDate, with date5 as the first date and date6 as
			// the end date of mode "4".
			if(str == null)
				str = "";
			String modifyDate1 = (String) map.get("date5");
			String modifyDate2 = (String) map.get("date6");
			if(str.equals("1")){
				strWhere += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+dateUtil.convertDate(modifyDate1)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(str.equals("2")){
				strWhere += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+dateUtil.convertDate(modifyDate1)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(str.equals("3")){
				strWhere += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("+dateUtil.convertDate(modifyDate1)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(str.equals("4")){
				strWhere += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+dateUtil.convertDate(modifyDate1)+",'yyyy-MM-dd'),'yyyy-MM-dd')"+
				" and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+dateUtil.convertDate(modifyDate2)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}
			//获取特性查询条件
			ArrayList characList = (ArrayList)map.get("characList");
			// Characteristic conditions are added only when isCharac is non-empty and characList
			// holds items. The fragment from ObjectCharac.getSearchCharacSql, for qualityid of
			// pj_quality with type QUALITY, is appended as is.
			str = (String) map.get("isCharac");
			if(str != null){
				if(characList!=null && !characList.isEmpty() && !str.equals(""))
				{
					String tempStr = ObjectCharac.getSearchCharacSql("qualityid", "pj_quality", "QUALITY", characList);
					strWhere += tempStr.toString();
				}
			}
		}else{
			strWhere += " and qualitystate not in ("+pjVersionStatus+")";
		}
		String projectIdList = toIdList(projectID);
		// getTotalCount receives the same project list and strWhere, so pageTotal counts exactly
		// the rows this query filters. It is set before the page is fetched, and its return value
		// is not used here.
		getTotalCount(dbmanager, projectIdList, strWhere);
		// The inner select turns each person id into a userName through subqueries, so the outer
		// where can filter on identifyPersonName, principalName and modifyPersonName. Rows come
		// newest identify date first.
		sbQuality.append("select * from (SELECT projectID,qualityid,remark,ranktype,modifydate,modifyperson,identifyperson,identifydate,")
		         .append("(select userName from org_userInfo where userID=pj_quality.identifyperson) as identifypersonName,")
		         .append("(select userName from org_userInfo where userID=pj_quality.modifyperson) as modifypersonName,")
		         .append("(select userName from org_userInfo where userID=pj_quality.principalid) as principalName,")
		         .append(" principalid,closedate,closeperson,auditdate,step,qualitytype,qualitystate,delflag FROM pj_quality  where delflag=0 and projectid=")
		         .append(projectIdList).append(") newpj_quality where delflag=0 and projectID="+projectIdList+strWhere + " order by identifydate DESC");
		try{
			// startRow and pageSize are passed to executeQueryVector4, so only the requested page
			// comes back to be mapped.
			Iterator it = dbmanager.executeQueryVector4(sbQuality.toString(),startRow,pageSize).iterator();
			
			while(it.hasNext()){
				QualityVO qualityVO = new QualityVO();
				Hashtable table = (Hashtable)it.next();
				qualityVO.setClosedate(table.get("closedate".toUpperCase()).toString());
				String closePerson = table.get("closeperson".toUpperCase()).toString();
				String rankType = table.get("ranktype".toUpperCase()).toString();
				String identifyPerson = table.get("identifyperson".toUpperCase()).toString();
				String principalid = table.get("principalid".toUpperCase()).toString();
				String modifyPerson = table.get("modifyperson".toUpperCase()).toString();			
				qualityVO.setCloseperson(CommonUtilFunction.parseInt(closePerson));
				qualityVO.setClosePersonName(CommonUtilFunction.getPersonName(dbmanager,closePerson));
				qualityVO.setStep(table.get("step".toUpperCase()).toString());
				qualityVO.setAuditDate(table.get("auditdate".toUpperCase()).toString());
				qualityVO.setRemark(table.get("remark".toUpperCase()).toString());
				qualityVO.setRankType(CommonUtilFunction.parseInt(rankType));
				qualityVO.setIdentifyDate(table.get("IdentifyDate".toUpperCase()).toString());
				qualityVO.setIdentifyPerson(CommonUtilFunction.parseInt(identifyPerson));
				qualityVO.setIdentifypersonName(CommonUtilFunction.getPersonName(dbmanager,identifyPerson));
				qualityVO.setPrincipalid(CommonUtilFunction.parseInt(principalid));
				qualityVO.setPrincipalidName(CommonUtilFunction.getPersonName(dbmanager, principalid));
				// projectId is set from the projectID argument, not from the row.
				qualityVO.setProjectId(CommonUtilFunction.parseInt(projectID));
				// qualityid and qualitystate use Integer.parseInt, so a non-numeric value aborts
				// the whole list with the plain Exception thrown by the catch below.
				qualityVO.setQualityId(Integer.parseInt(table.get("qualityid".toUpperCase()).toString()));
				qualityVO.setModifyPerson(CommonUtilFunction.parseInt(modifyPerson));
				qualityVO.setModifypersonName(CommonUtilFunction.getPersonName(dbmanager, modifyPerson));
				qualityVO.setQualitystate(Integer.parseInt(table.get("qualitystate".toUpperCase()).toString()));
				qualityVO.setModifydate(table.get("Modifydate".toUpperCase()).toString());
				qualityVO.setQualitytype(CommonUtilFunction.parseInt(table.get("qualitytype".toUpperCase()).toString()));
				returnList.add(qualityVO);
			}
			
		}catch(Exception ex) {
			ex.printStackTrace();
			throw new Exception(ex.getMessage());
		}
		return returnList;
	}
	
	/**
	 * @說明 插入一条质量信息
	 * @param dbManager
	 * @param qualityVO
	 * @return long 新生成的qualityId
	 * @exception Exception
	 */
	public long insertQuality(DBManager dbManager, QualityVO qualityVO) throws Exception {
		// The column list and the value list each hold 13 entries in the same order, so a new
		// column needs its value at the same position. Step and remark go through quoteText inside
		// quotes, while dates from dateUtil.convertDate go in unquoted. delflag is always 0, and
		// the close and audit columns are left out.
		StringBuffer sbQuality = new StringBuffer();
		// The id is taken before the insert. A failed insert is logged and rethrown.
		long qualityId = new UIDGenerator().getNewID(dbManager, "qualityid");
		//插入一条质量信息
		sbQuality.append("insert into pj_quality(projectid,qualityid,ranktype,step,remark,identifyperson")
		         .append(",identifydate,qualitystate,principalid,modifydate,qualitytype,modifyperson,delflag) values(")
		         .append(qualityVO.getProjectId()).append(",").append(qualityId).append(",")
		         .append(qualityVO.getRankType()).append(",")
		         .append("'").append(quoteText(qualityVO.getStep())).append("'").append(",")
		         .append("'").append(quoteText(qualityVO.getRemark())).append("'").append(",").append(qualityVO.getIdentifyPerson()).append(",")
		         .append("").append(dateUtil.convertDate(qualityVO.getIdentifyDate())).append("").append(",")
		         .append(qualityVO.getQualitystate()).append(",").append(qualityVO.getPrincipalid()).append(",")
		         .append(dateUtil.convertDate(qualityVO.getModifydate())).append(",").append(qualityVO.getQualitytype())
		         .append(",").append(qualityVO.getModifyPerson()).append(",").append(0).append(")");				
		try{
			dbManager.insert(sbQuality.toString());
		}catch(Exception ex){
			log.info(ex);
			throw ex;
		}
		// This is the id from UIDGenerator with key "qualityid", the same value written into the
		// new row.
		return qualityId;
	}
	/**
	 * @說明：删除质量
	 * @param DBManager dbmanager
	 * @param qualityVO
	 * @exception Exception
	 */
	public void delQuality(DBManager dbmanager, QualityVO qualityVO, String strDeleteCheckID) throws Exception {
		StringBuffer sbQuality = new StringBuffer();
		// Rows get delflag=1, today's date converted through dateUtil, and the VO's modifying
		// person. Only ids within the VO's project are touched: a strDeleteCheckID of "3, 8"
		// becomes "qualityid in (3,8)". toIdList runs while the SQL is built, before the try, so a
		// bad list throws without being logged.
		sbQuality.append("update pj_quality set delflag=1")
		         .append(",modifyDate=" + dateUtil.convertDate(dateUtil.convertDateToString(new Date())))
		         .append(",modifyperson=")
		         .append(qualityVO.getModifyPerson()).append("  where projectid=")
		         .append(qualityVO.getProjectId())
		         .append(" and qualityid in (")
		         .append(toIdList(strDeleteCheckID) + ")");				
		try{
			dbmanager.update(sbQuality.toString());
			}catch(Exception ex) {
		log.info(ex);
		throw ex;
		}
	}
	/**
	 * @說明：更新质量信息
	 * @参数说明: DBManager dbmanager
	 * @参数说明: QualityVO qualityVO
	 * @返回值说明: boolean
	 */
	public boolean updateQuality(DBManager dbmanager, QualityVO qualityVO) throws Exception {
		StringBuffer sbQuality = new StringBuffer();
		// flag stays -1 unless the new state equals the value of a PJ_QUALITY_STATUS entry
		// described as closed. parseInt runs only for those entries, because && stops at a
		// description that does not match. For example, a closed value of 5 and a state of 5 give
		// flag 1.
		int flag=-1;
		//状态查询条件
		DictionaryPara dictionaryPara = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
		//状态查询条件
		List list = dictionaryPara.getValue("PJ_QUALITY_STATUS");
		for(int i=0;i<list.size();i++){
			ParaInfo paraInfo = (ParaInfo)list.get(i);
			if(paraInfo.description.equals("已关闭状态") && qualityVO.getQualitystate()==Integer.parseInt(paraInfo.value)){
				flag = 1;
			}
		}
		// When the state is not closed, close date and close person are set to null, so moving a
		// record out of a closed state clears them. Otherwise both are written from the object.
		// Both statements match on projectid and qualityid and write projectid back unchanged.
		if(flag == -1)
		{
			sbQuality.append("update  pj_quality set projectid=").append(qualityVO.getProjectId())
	         .append(",ranktype=").append(qualityVO.getRankType())
	         .append(",remark=").append("'").append(quoteText(qualityVO.getRemark())).append("'")
	         .append(",modifydate=").append("").append(dateUtil.convertDate(qualityVO.getModifydate())).append("")
	         .append(",step =").append("'").append(quoteText(qualityVO.getStep())).append("'")
	         .append(",modifyperson=").append(qualityVO.getModifyPerson()).append(",principalid=").append(qualityVO.getPrincipalid())
	         .append(",auditdate=").append("").append(dateUtil.convertDate(qualityVO.getAuditDate())).append("")
	         .append(",qualitystate=").append(qualityVO.getQualitystate())
	         .append(",qualitytype=").append(qualityVO.getQualitytype())
	         .append(",closedate= null ," +
	         		"closeperson= null ")
	         .append(" where projectid=").append(qualityVO.getProjectId())
	         .append("  and qualityid=").append(qualityVO.getQualityId());
		}
		else{
			sbQuality.append("update  pj_quality set projectid=").append(qualityVO.getProjectId())
	         .append(",ranktype=").append(qualityVO.getRankType())
	         .append(",remark=").append("'").append(quoteText(qualityVO.getRemark())).append("'")
	         .append(",modifydate=").append("").append(dateUtil.convertDate(qualityVO.getModifydate())).append("")
	         .append(",step =").append("'").append(quoteText(qualityVO.getStep())).append("'")
	         .append(",modifyperson=").append(qualityVO.getModifyPerson()).append(",principalid=").append(qualityVO.getPrincipalid())
	         .append(",auditdate=").append("").append(dateUtil.convertDate(qualityVO.getAuditDate())).append("")
	         .append(",qualitystate=").append(qualityVO.getQualitystate())
	         .append(",closeperson=").append(qualityVO.getCloseperson())
	         .append(",qualitytype=").append(qualityVO.getQualitytype())
	         .append(",closedate=").append("").append(dateUtil.convertDate(qualityVO.getClosedate())).append("")
	         .append(" where projectid=").append(qualityVO.getProjectId())
	         .append("  and qualityid=").append(qualityVO.getQualityId());
		}
		                
		try{
			dbmanager.update(sbQuality.toString());
			}catch(Exception ex) {
		log.info(sbQuality.toString());
		log.info(ex);
		throw ex;
		}
		// True on success. A failed update is logged, together with its SQL, and rethrown.
		return true;
	}
}
