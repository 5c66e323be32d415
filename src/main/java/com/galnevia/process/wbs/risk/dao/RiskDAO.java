/*
 * Reads and writes project risks in the pj_riskinfo table, together with their assessment records
 * in pj_riskassess and their characteristic values in pj_riskcharac, by building SQL text and
 * passing it to DBManager. Every quoted text value goes through escapeSql. The listing and export
 * paths combine three parts of a WHERE clause: a status filter built from the closed entries of
 * the PJ_RISK_STATUS dictionary (or the closed constant of RiskVO), optional search clauses from
 * getQuerySqlFromMap, and a subscribeflag visibility clause from getTypesQuerySql. Each row then
 * gets a display flag, which is the user's AccessChecker level capped by getPjFlag. Insert and
 * update write the row first, then write its characteristic rows, then queue system messages
 * through SystemMsgManager. The import path differs: importinsertRisk and its two helpers only
 * append statements to the instance field sqlBatch, and all of them run in a single executeBatch
 * at the end.
 */
package com.galnevia.process.wbs.risk.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.resource.vo.TraitVO;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.risk.vo.RiskVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Data-access object with no connection of its own: every public method takes the DBManager to
 * use. The only per-instance state is sqlBatch, which the import path fills.
 */
public class RiskDAO {
	
	/**
	 * Shared by all instances. Most failure paths log at info level; the characteristic methods
	 * log at error level.
	 */
	private static ILogger log = LoggerManager.getInstance().create(RiskDAO.class.getName());
	/**
	 * Holds the INSERT statements that importinsertRisk, insertAssessImport and
	 * addProjectCharacImport build. importinsertRisk runs them all at once, so the helpers must be
	 * called before its final executeBatch.
	 */
	private List sqlBatch = new ArrayList();
	
	public RiskDAO(){
		
	}
	/**
	 * Returns the largest workprocess_access flag for the project's current status and project
	 * type within the given domain id. Callers use it as an upper bound on the user's access
	 * level: with a user level of 3 and a flag of 1, the effective level is 1. Any exception is
	 * logged and gives 0.
	 */
	public static int getPjFlag(DBManager  dbManager,String  projectid,int domainid){
		int pjTypeID=0;
    	StringBuffer sql= new StringBuffer();
    	// The project id is a quoted, escaped text literal. The domain id is an int and is
    	// appended bare.
    	sql.append("select max(sf.flag) as  islock from pj_baseinfo bi,workprocess_access sf ")
    	.append(" where bi.currentstatus=sf.accessid and bi.type=sf.objectid ")
    	.append(" and bi.projectid='").append(escapeSql(projectid)).append("'")
     	.append(" and sf.domainid=").append(domainid);
    	try{
    		// If the query fails, pjTypeID stays 0. Because callers keep the smaller of the access
    		// level and this value, 0 makes every later "level >= 1" test fail.
    		pjTypeID = dbManager.executeQueryInt(sql.toString());
    	}catch (SQLException e) {
			log.info("getPjFlag Error ,sql is:"+sql.toString()+" and Exception msg is:"+e);
		}catch (Exception e) {
			log.info("getPjFlag Error ,sql is:"+sql.toString()+" and Exception msg is:"+e);
		}
	
		return pjTypeID;
    }
	/**
	 * Counts the pj_riskassess rows of the risk id held in the VO, so it counts assessment
	 * records, not risks. Errors are logged and the method returns 0.
	 */
	public int getTotalCount(DBManager  dbManager,RiskVO  vo) throws Exception{
		StringBuffer sqlBuffer= new StringBuffer();
		sqlBuffer.append("select count(riskid) from pj_riskassess where riskid=")
		.append(vo.getRiskId());
		int backInt=0;
		try{
			backInt = dbManager.executeQueryInt(sqlBuffer.toString());
		}catch (Exception e) {
			log.info("getTotalCount Error ,sql is:"+sqlBuffer.toString()+" and Exception msg is:"+e);
		}
		return backInt;
	}
	/**
	 * Counts non-deleted risks in a project. With a null filterMap, type "common" counts risks
	 * whose state is not closed and "closed" counts closed ones; any other type returns 0.
	 * typesQuerySql is appended verbatim, so callers pass "" or the result of getTypesQuerySql.
	 */
	public int getTotalCount(DBManager  dbManager, String projectId, String type, Map filterMap, String typesQuerySql) throws Exception {
		int backInt=0;
		try {
			// Starts with -100 so the IN list is never empty, even when the dictionary marks no
			// status as closed. For example, closed values 5 and 6 give "-100,5,6".
			StringBuffer riskCloseStatus = new StringBuffer("-100");
			ParameterManager manger = ParameterManager.getInstance();
			DictionaryPara dictionaryPara = (DictionaryPara)manger.getPara("DictionaryPara");
			List statusParaList = dictionaryPara.getValue("PJ_RISK_STATUS");
			ParaInfo stController =null;
			for(int l=0;l<statusParaList.size();l++){
				stController = (ParaInfo)statusParaList.get(l);
				// Only dictionary entries whose description exactly equals the closed-status label
				// are collected. Their value field is appended bare into SQL, so it must be
				// numeric text.
				if (stController.description.equals("已关闭状态")) {
					riskCloseStatus.append(",").append(stController.value);
				}
			}
			
			// Both type branches can match only one exact string each. A filterMap, when present,
			// runs a further query that replaces whatever these branches stored.
			if (type.equals("common")) {
				backInt = dbManager.executeQueryInt("select count(*) from pj_riskinfo where delflag=0 " +
						"and riskstateid not in (" + riskCloseStatus.toString() + ") and projectid='" + escapeSql(projectId) + "'" + typesQuerySql);
			}
			if (type.equals("closed")) {
				backInt = dbManager.executeQueryInt("select count(*) from pj_riskinfo where delflag=0 " +
						"and riskstateid in (" + riskCloseStatus.toString() + ") and projectid='" + escapeSql(projectId) + "'" + typesQuerySql);
			}
			
			// A non-null filterMap drops the type's status split. The count then uses only the
			// map's clauses, so a status filter applies only if the map carries a riskstateid key.
			if (null != filterMap) {
				backInt = dbManager.executeQueryInt("select count(*) from pj_riskinfo where delflag=0 " +
						"and projectid='" + escapeSql(projectId) + "'" + getQuerySqlFromMap(filterMap) + typesQuerySql);
			}
		}catch (SQLException e) {
			log.info("getTotalCount Error ,and Exception msg is:"+e);
		}catch (Exception e) {
			log.info("getTotalCount Error ,and Exception msg is:"+e);
		}
		return backInt;
	}
	/** The risks a user may see in the project: " and subscribeflag in(...)" by rights 40501 and 40418, or "". */
	public String getTypesQuerySql(DBManager  dbManager,String  projectid,int userid) throws Exception{
		// An empty result means nothing is appended to the caller's query. If neither right
		// passes, no subscribeflag restriction is added.
		String typesQuerySql = "";
		// i counts the filled slots. When exactly one right passes, the second slot stays null
		// when the array is handed to getDeleteBatchSql.
		String[] types = new String[2];
			AccessChecker accessChecker = AccessChecker.getInstance();
			accessChecker.setDBM(dbManager);
    		int accessFlag = 0;
    		
     		HashMap areaMap = new HashMap();
    		// new Long throws NumberFormatException for a non-numeric project id. This method has
    		// no try, so the exception reaches the caller.
    		areaMap.put("project", new Long(projectid));
			//判断所有人是否有查看权限
    		accessFlag=accessChecker.getAccessLevel(userid,40501, areaMap);
    		// Right 40501 governs subscribeflag 0 rows and right 40418 governs subscribeflag 1
    		// rows. In each case the level is capped by the project's flag for that domain before
    		// it is compared with 1.
    		int wbsFlag=getPjFlag(dbManager,projectid,40501);//计划状态 
    		if(accessFlag>wbsFlag)
	    		accessFlag=wbsFlag;
    		int i=0;
    		if(accessFlag>=1)
    			types[i++]="0";
			//判断是否有订阅人查看权限
    		accessFlag=accessChecker.getAccessLevel(userid,40418, areaMap);
    		wbsFlag=getPjFlag(dbManager,projectid,40418);//计划状态 
    		if(accessFlag>wbsFlag)
	    		accessFlag=wbsFlag;
    		if(accessFlag>=1){
    			types[i++]="1";
    		}
    		// The clause lists subscribeflag values 0 and/or 1, depending on which capped levels
    		// reached 1.
    		if(i>0){
    			typesQuerySql=" and subscribeflag in"+CommonUtilFunction.getDeleteBatchSql(types);
    		}
    		
		return typesQuerySql;
	}
	/**
	 * Same as the full overload with no filter map, so the status split by type applies.
	 */
	public ArrayList getRiskInfo(DBManager  dbManager, int frompage, int topage,String  projectid,String  type,boolean blnCheckAcess,int userid) throws Exception{
		return getRiskInfo(dbManager, frompage, topage, projectid, type, blnCheckAcess, userid, null);
	}
	/**
	 * Returns one page of a project's non-deleted risks, highest Effect first and then newest
	 * riskid, as RiskVOs. Each RiskVO carries person names, the project type and a display flag
	 * for the user. frompage and topage go straight to DBManager's paged query. When blnCheckAcess
	 * is false, no subscribeflag restriction is applied.
	 */
	public ArrayList getRiskInfo(DBManager  dbManager,int frompage,int topage,String  projectid,String  type,boolean blnCheckAcess,int userid,Map filterMap) throws Exception{
		ArrayList arrayList= new ArrayList();
		StringBuffer sqlBuffer= new StringBuffer();
		StringBuffer sqlBufferSecond= new StringBuffer();
		String stNotClosedStatus="-100";
		String typesQuerySql = "";
		
		ParameterManager manger = ParameterManager.getInstance();
		DictionaryPara dictionaryPara = (DictionaryPara)manger.getPara("DictionaryPara");
		List statusParaList = dictionaryPara.getValue("PJ_RISK_STATUS");
		ParaInfo stController =null;
		// Although the variable is named stNotClosedStatus, it collects the closed status values,
		// using the same -100 sentinel and dictionary rule as getTotalCount.
		for(int l=0;l<statusParaList.size();l++){
			stController = (ParaInfo)statusParaList.get(l);
			if(stController.description.equals("已关闭状态")){
				stNotClosedStatus=stNotClosedStatus+","+stController.value;
			}
		}
		if(filterMap == null){
			// Without a filter map, "common" excludes closed states and every other type value,
			// not only "closed", selects closed states.
			if(type.equals("common")){
				sqlBufferSecond.append("  and riskstateid  not in (") 
								.append(stNotClosedStatus).append(")");
			}else{
				sqlBufferSecond.append("  and riskstateid  in (") 
							   .append(stNotClosedStatus).append(")");
			}
		}else{
			// With a filter map, the map alone decides any status restriction.
			sqlBufferSecond.append(getQuerySqlFromMap(filterMap));
		}
		if(blnCheckAcess)
			typesQuerySql=getTypesQuerySql(dbManager,projectid,userid);
		// The project id is quoted as text here, but it is parsed with Integer.parseInt for each
		// row below, so it must be numeric.
		sqlBuffer.append("SELECT * FROM pj_riskinfo where delflag=0 and projectid='")
		         .append(escapeSql(projectid)).append("'")
		         .append(sqlBufferSecond.toString())
		         .append(typesQuerySql)
		         .append(" order by Effect desc,riskid desc");
		try{
			Vector riskInfoResult = dbManager.executeQueryVector4(sqlBuffer.toString(),frompage,topage);
			for (Iterator iter = riskInfoResult.iterator(); iter.hasNext();) {
				RiskVO  riskVO = new RiskVO();
				Hashtable resultHt = (Hashtable) iter.next();
				// Result rows are keyed by upper-case column names. A key missing from the row
				// makes get return null, and toString then throws a NullPointerException, which
				// the outer catch turns into a plain Exception.
				String Effect=resultHt.get("Effect".toUpperCase()).toString();
				String Identifyperson=resultHt.get("Identifyperson".toUpperCase()).toString();
				String Principalid=resultHt.get("principalid".toUpperCase()).toString();
				String Closepersonid=resultHt.get("ClosepersonId".toUpperCase()).toString();
				// Runs once per row even though the project and the result are the same for every
				// row.
				String typeid=dbManager.executeQueryString("select type from pj_baseinfo where projectid='"+escapeSql(projectid)+"'");
				String RiskprobabilityId=resultHt.get("RiskprobabilityId".toUpperCase()).toString();
				
				// Integer.parseInt is strict, so a non-numeric subscribeflag column fails the
				// whole page. The same column is stored below through CommonUtilFunction.parseInt.
				int subscribeFlag = Integer.parseInt(resultHt.get("SubscribeFlag".toUpperCase()).toString());
				riskVO.setCloseDate(resultHt.get("CloseDate".toUpperCase()).toString());
				riskVO.setClosepersonId(CommonUtilFunction.parseInt(Closepersonid));
				// Each person name is a separate lookup through CommonUtilFunction, so a page of n
				// rows costs several extra queries per row.
				riskVO.setClosepersonidName(CommonUtilFunction.getPersonName(dbManager,Closepersonid));
				riskVO.setDealStep(resultHt.get("DealStep".toUpperCase()).toString());
				riskVO.setDealStrategy(resultHt.get("DealStrategy".toUpperCase()).toString());				
				riskVO.setDescription(resultHt.get("Description".toUpperCase()).toString());
				riskVO.setEffect(CommonUtilFunction.parseInt(Effect));
				riskVO.setIdentifyDate(resultHt.get("IdentifyDate".toUpperCase()).toString());
				riskVO.setIdentifyperson(CommonUtilFunction.parseInt(Identifyperson));
				riskVO.setIdentifypersonName(CommonUtilFunction.getPersonName(dbManager,Identifyperson));
				riskVO.setPrincipaId(CommonUtilFunction.parseInt(Principalid));
				riskVO.setPrincipalidName(CommonUtilFunction.getPersonName(dbManager,Principalid));
				riskVO.setProjectId(Integer.parseInt(projectid));
				riskVO.setTypeID(typeid);
				riskVO.setRiskId(CommonUtilFunction.parseInt(resultHt.get("RiskId".toUpperCase()).toString()));
				riskVO.setRiskprobabilityId(CommonUtilFunction.parseInt(RiskprobabilityId));
				riskVO.setRiskstateId(CommonUtilFunction.parseInt(resultHt.get("RiskstateId".toUpperCase()).toString()));
				riskVO.setTitle(resultHt.get("Title".toUpperCase()).toString());
				riskVO.setAfterEffectID(CommonUtilFunction.parseInt(resultHt.get("afterEffectID".toUpperCase()).toString()));
				riskVO.setRiskType(CommonUtilFunction.parseInt(resultHt.get("RiskType".toUpperCase()).toString()));
				riskVO.setTimeFrameWork(resultHt.get("timeFrameWork".toUpperCase()).toString());
				riskVO.setSubscribeFlag(CommonUtilFunction.parseInt(resultHt.get("SubscribeFlag".toUpperCase()).toString()));
				riskVO.setModifydate(resultHt.get("Modifydate".toUpperCase()).toString());
				riskVO.setModifyPerson(CommonUtilFunction.parseInt(resultHt.get("ModifyPerson".toUpperCase()).toString()));
				riskVO.setModifyPersonName(CommonUtilFunction.getPersonName(dbManager,resultHt.get("ModifyPerson".toUpperCase()).toString()));
				//获取当前人对这条风险的权限。 先确定该人是否在判断所控制的分类中。
				AccessChecker accessChecker = AccessChecker.getInstance();
				accessChecker.setDBM(dbManager);		
				//项目
				HashMap areaMap = new HashMap();
				areaMap.put("project", new Long(riskVO.getProjectId()+""));
				// Only subscribeflag 0 and 1 get a display flag; any other value leaves the RiskVO
				// default. Example: a user level of 2 on 40501 with a project flag of 1 gives a
				// display flag of 1.
				if(subscribeFlag==0){
					int accessFlag=accessChecker.getAccessLevel(userid, 40501, areaMap);
					int  wbsFlag=getPjFlag(dbManager,projectid,40501);
					if(accessFlag>wbsFlag)
						accessFlag=wbsFlag;
					riskVO.setDisplayFlag(accessFlag);
				}else if(subscribeFlag==1){
					int accessFlag=accessChecker.getAccessLevel(userid, 40418, areaMap);
					int wbsFlag=getPjFlag(dbManager,projectid,40418);
					if(accessFlag>wbsFlag)
							accessFlag=wbsFlag;
					riskVO.setDisplayFlag(accessFlag);
				}
				//判断结束
				arrayList.add(riskVO);
			
			}
		}catch (Exception e) {
			e.printStackTrace();
			// Only the message is kept in the new Exception; the original stack trace goes to
			// standard error first.
			throw new Exception(e.getMessage());
		}
		return arrayList;
	}
	/**
	 * Turns search fields into a string of " and ..." clauses that callers append after the
	 * project condition. A key contributes only when its value is non-null and not "". Text fields
	 * use LIKE '%value%'. Person fields match users whose username contains the text, through an
	 * org_userinfo subquery. Code fields become IN lists.
	 */
	private String  getQuerySqlFromMap(Map paramMap){
		
		String backStr ="";
		if(isExStringInMap(paramMap,"title")){
			// The value is escaped before the % wildcards are added. A % or _ typed by the user is
			// not escaped, so it still acts as a LIKE wildcard.
			backStr += " and TITLE like " + "'%" + escapeSql(paramMap.get("title")) + "%'";
		}
		if(isExStringInMap(paramMap,"identifyperson")){
			backStr += " and IDENTIFYPERSON in (select userid from " + 
				"org_userinfo where username like " + "'%" + escapeSql(paramMap.get("identifyperson")) + "%')";
		}
		if(isExStringInMap(paramMap,"modifyPersonName")){
			backStr += " and MODIFYPERSON in (select userid from " + 
			"org_userinfo where username like " + "'%" + escapeSql(paramMap.get("modifyPersonName")) + "%')";
		}
		if(isExStringInMap(paramMap,"username")){
			backStr += " and PRINCIPALID in (select userid from " + 
			"org_userinfo where username like " + "'%" + escapeSql(paramMap.get("username")) + "%')";
		}
		if(isExStringInMap(paramMap,"closedPersonName")){
			backStr += " and CLOSEPERSONID in (select userid from " + 
			"org_userinfo where username like " + "'%" + escapeSql(paramMap.get("closedPersonName")) + "%')";
		}
		if(isExStringInMap(paramMap,"riskType")){
			// For a value such as "1,'2'", toLiteralList gives "'1','2'", so RISKTYPE is compared
			// against text literals.
			backStr += " and RISKTYPE in (" + toLiteralList(paramMap.get("riskType")) + ")";
		}
		if(isExStringInMap(paramMap,"dealstrategy")){
			backStr += " and DEALSTRATEGY in (" + toLiteralList(paramMap.get("dealstrategy")) + ")";
		}
		if(isExStringInMap(paramMap,"riskstateid")){
			backStr += " and RISKSTATEID in (" + toLiteralList(paramMap.get("riskstateid")) + ")";
		}
		if(isExStringInMap(paramMap,"timeFrameWork")){
			backStr += " and TIMEFRAMEWORK in (" + toLiteralList(paramMap.get("timeFrameWork")) + ")";
		}
		if(isExStringInMap(paramMap,"effect")){
			// The cast requires a String; any other type throws ClassCastException.
			String effect = (String) paramMap.get("effect");
			// The group starts with the false term 1=2 so that each matched band can be added with
			// "or". A value containing none of the three band characters therefore matches no
			// rows.
			String effectForQuery = " and( 1=2 ";
			// Bands: the high mark means Effect above 17, the middle mark 10 to 17 inclusive, the
			// low mark below 10. For example, a value containing the high and low marks gives "
			// and( 1=2 or ( EFFECT > 17 ) or ( EFFECT < 10 ))".
			if(effect.indexOf("高") >= 0){
				effectForQuery += " or ( EFFECT > 17 )";
			}
			if(effect.indexOf("中") >= 0){
				effectForQuery += " or ( EFFECT >= 10 and EFFECT <= 17 )";
			}
			if(effect.indexOf("低") >= 0){
				effectForQuery += " or ( EFFECT < 10 )";
			}
			backStr += effectForQuery + ")";
		}
		
		// The second argument of setDate2Sql is not read. Each call's return value alone is
		// appended, covering the identify, modify and close dates with their own mode and bound
		// keys.
		backStr += setDate2Sql(paramMap,backStr,"IDENTIFYDATE","identifyDate","date1","date2");
		backStr += setDate2Sql(paramMap,backStr,"MODIFYDATE","modifyDate","date3","date4");
		backStr += setDate2Sql(paramMap,backStr,"CLOSEDATE","closedDate","date5","date6");
		// characList must be an ArrayList when present. The characteristic search is added only
		// when the list is non-empty and isCharac is a non-empty string.
		ArrayList charac=(ArrayList)paramMap.get("characList");
    	String flag=(String)paramMap.get("isCharac"); 
    	if (charac!=null&&!charac.isEmpty()&&flag!=null&&!flag.equals("")) {
    		String str= ObjectCharac.getSearchCharacSql("riskid", "pj_riskinfo", "pj_riskcharac", "riskid", "RISK", charac);
			backStr+=str.toString();
    	}
		return backStr;
	}
	private static String escapeSql(Object value){
		// Doubles every single quote so the value stays inside a quoted SQL literal: it's becomes
		// it''s. A null value returns null, which the StringBuffer appends and string
		// concatenations used here write as the text null.
		return value == null ? null : value.toString().replace("'", "''");
	}

	/**
	 * Normalises a comma-separated value into a list of quoted, escaped literals. The value must
	 * be non-null, because toString is called on it.
	 */
	private static String toLiteralList(Object value){
		// split drops trailing empty items but keeps inner ones: "a,,b" gives 'a','','b', and
		// "a,b," gives 'a','b'.
		String[] items = value.toString().split(",");
		StringBuffer list = new StringBuffer();
		for(int i=0;i<items.length;i++){
			String item = items[i].trim();
			// Strips one pair of surrounding single quotes so that already-quoted input is not
			// quoted twice. A lone "'" has length 1 and is kept, then escaped to ''''.
			if(item.length()>1 && item.startsWith("'") && item.endsWith("'")){
				item = item.substring(1, item.length()-1);
			}
			if(list.length()>0){
				list.append(",");
			}
			// Every item ends up quoted, even numeric codes.
			list.append("'").append(escapeSql(item)).append("'");
		}
		return list.toString();
	}

	private boolean isExStringInMap(Map paramMap, String checkKey){
		// The comparison with "" uses Object.equals, so non-String values always count as present.
		if(paramMap.get(checkKey) != null && !paramMap.get(checkKey).equals("")){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a date condition on column key. The mode under keyName picks it: "1" on or before the
	 * from date, "2" on or after it, "3" on that day, "4" from..to inclusive. An absent or unknown
	 * mode gives "".
	 */
	private String setDate2Sql(Map paramMap,String sql,String key,String keyName,String from,String to){
		String backSql="";
		// The mode must be a String, or the cast throws.
		String checkMode = (String) paramMap.get(keyName);
		if(checkMode == null){
			return "";
		}
		String dateFrom = (String) paramMap.get(from);
		String dateTo = (String) paramMap.get(to);
		// Both sides go through to_char and back to to_date with a yyyy-MM-dd mask, so only the
		// day is compared and times of day are ignored. The bound is whatever SQL expression
		// DateUtil.convertDate produces from the map string.
		if(checkMode.equals("1")){
			backSql += " and to_date(to_char(" + key + ",'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char(" + DateUtil.convertDate(dateFrom) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";	
		} else if(checkMode.equals("2")){
			backSql += " and to_date(to_char(" + key + ",'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char(" + DateUtil.convertDate(dateFrom) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";	
		} else if(checkMode.equals("3")){
			backSql += " and to_date(to_char(" + key + ",'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char(" + DateUtil.convertDate(dateFrom) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";	
		} else if(checkMode.equals("4")){
			// Mode 4 needs both bound keys. Only this mode reads the "to" key.
			backSql += " and to_date(to_char(" + key + ",'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char(" + DateUtil.convertDate(dateFrom) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";	
			backSql += " and to_date(to_char(" + key + ",'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char(" + DateUtil.convertDate(dateTo) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";	
		}
		return backSql;
	}
	
	/**
	 * Inserts a new risk with delflag 0 and an id from UIDGenerator under the key "riskid". It
	 * then inserts its characteristic rows and queues system message 45, with the principal as
	 * recipient. It returns the new id. Any failure is logged with the SQL and rethrown with only
	 * its message.
	 */
	public long  insertRisk(DBManager  dbManager,RiskVO  riskVO, ArrayList characlist) throws Exception{
		StringBuffer sqlBuffer= new StringBuffer();
		long primaryIDLong=0;
		try{
			UIDGenerator generator = new UIDGenerator();
			primaryIDLong = generator.getNewID(dbManager, "riskid");
			// closedate and closepersonid are not in the column list, so a new risk has no close
			// data.
			sqlBuffer.append("insert into pj_riskinfo(projectid,riskid,title,description,identifyperson")
					 .append(",identifydate,riskprobabilityid,effect,dealstrategy,dealstep,principalid,riskstateid,")
					 .append("delflag,risktype,timeframework,aftereffectid,subscribeflag,modifydate,modifyperson) values(")
					 .append(riskVO.getProjectId()).append(",").append(primaryIDLong).append(",").append("'")
					 .append(escapeSql(riskVO.getTitle())).append("'").append(",").append("'").append(escapeSql(riskVO.getDescription())).append("'").append(",")
					 .append(riskVO.getIdentifyperson()).append(",").append("").append(DateUtil.convertDate(riskVO.getIdentifyDate())).append("").append(",").append(riskVO.getRiskprobabilityId()).append(",")
					 .append(riskVO.getEffect()).append(",").append("'").append(escapeSql(riskVO.getDealStrategy())).append("'").append(",").append("'").append(escapeSql(riskVO.getDealStep())).append("'").append(",")
					 .append(riskVO.getPrincipaId()).append(",").append(riskVO.getRiskstateId()).append(",").append(0).append(",").append(riskVO.getRiskType()).append(",")
					 .append("'").append(escapeSql(riskVO.getTimeFrameWork())).append("'").append(",").append(riskVO.getAfterEffectID()).append(",")
				     .append(riskVO.getSubscribeFlag()).append(",").append(DateUtil.convertDate(riskVO.getModifydate())).append(",").append(riskVO.getModifyPerson()).append(")");
			// Runs before the characteristic and message steps. A failure in those later steps
			// still raises an exception after this row has been written.
			dbManager.insert(sqlBuffer.toString());
			//加入属性。
			this.addProjectCharac(dbManager,primaryIDLong,characlist);
			/***********************************************************************
		     * 说明：保存风险成功后发系统消息
		     ************************************************************************/
	    	 SystemMsgManager manager=new SystemMsgManager();
	    	  //消息参数
	          Hashtable paramInfo = new Hashtable();
	          paramInfo.put("归属业务对象",dbManager.executeQueryString("select projectname from pj_baseinfo where projectid='"+riskVO.getProjectId()+"'"));
	          paramInfo.put("风险", riskVO.getTitle());
	    	  // The message parameters are the project name and the risk title. addSystemMsg
	    	  // returns SQL statements, which the next line executes.
	    	  List batchSql=manager.addSystemMsg(dbManager, riskVO.getModifyPerson(),"风险", 45, primaryIDLong,riskVO.getProjectId(),0, 0,riskVO.getPrincipaId()+"",paramInfo);
			  dbManager.executeBatch(batchSql);
			/************************************发送消息完成*************************************/
			
		}catch (Exception e) {
			log.info("insertRisk Error ,sql is:"+sqlBuffer.toString()+" and Exception msg is:"+e);
			throw new Exception(e.getMessage());
		}
		
		return primaryIDLong;
		
	}
	/**
	 * Returns the risk named by riskVO's riskId. Only the riskId and projectId of the argument are
	 * read. If the risk has no assessments, the list holds one plain RiskVO. Otherwise it holds
	 * one RiskVO per assessment on the requested page, each carrying the full risk data with that
	 * assessment's fields laid over it. A deleted or missing risk gives an empty list.
	 */
	public ArrayList  getRiskDetail(DBManager  dbManager,int frompage, int topage,RiskVO  riskVO,int userid) throws Exception{
		ArrayList  arrayList = new ArrayList();
		StringBuffer sqlBuffer= new StringBuffer();
		// The risk query filters on delflag=0, but the assessment query below does not.
		sqlBuffer.append("SELECT * FROM pj_riskinfo where delflag=0 ")
		         .append("  and riskid=").append(riskVO.getRiskId());
		StringBuffer sqlBuffer1= new StringBuffer();
		sqlBuffer1.append("select * from pj_riskassess where riskid=").append(riskVO.getRiskId());
		try{
		// Paging applies to the assessment records, not to the single risk row.
		Vector riskInfoResult = dbManager.executeQueryVector4(sqlBuffer1.toString(),frompage,topage);
		// An empty assessment page falls through to the plain-risk branch. A non-empty page skips
		// that branch and enters the loop below.
		Iterator iter = riskInfoResult.iterator();
		//没有评估记录时只返回风险本身
		if (!iter.hasNext()) {
				RiskVO  riskVO1 = new RiskVO();
				Vector riskInfo = dbManager.executeQueryVector3(sqlBuffer.toString());	  
				Iterator iter1 = riskInfo.iterator();
				if (iter1.hasNext()) {
				 Hashtable resultHt = (Hashtable) iter1.next();
				String Closepersonid=resultHt.get("ClosepersonId".toUpperCase()).toString();
				String Identifyperson=resultHt.get("Identifyperson".toUpperCase()).toString();
				String Effect=resultHt.get("Effect".toUpperCase()).toString();
			    // The project id comes from the argument VO, not from the fetched row, and is
			    // appended unquoted here.
			    String typeid=dbManager.executeQueryString("select type from pj_baseinfo where projectid="+riskVO.getProjectId());
			    String RiskprobabilityId=resultHt.get("RiskprobabilityId".toUpperCase()).toString();
			    String Principalid=resultHt.get("principalid".toUpperCase()).toString();
			    // Unlike getRiskInfo, this branch and the loop parse RiskId, RiskstateId,
			    // AfterEffectID and RiskType strictly with Integer.parseInt.
			    int subscribeFlag = Integer.parseInt(resultHt.get("SubscribeFlag".toUpperCase()).toString());
				riskVO1.setCloseDate(resultHt.get("CloseDate".toUpperCase()).toString());
				riskVO1.setClosepersonId(CommonUtilFunction.parseInt(Closepersonid));
				riskVO1.setClosepersonidName(CommonUtilFunction.getPersonName(dbManager,Closepersonid));
				riskVO1.setDealStep(resultHt.get("DealStep".toUpperCase()).toString());
				riskVO1.setDealStrategy(resultHt.get("DealStrategy".toUpperCase()).toString());				
				riskVO1.setDescription(resultHt.get("Description".toUpperCase()).toString());
				riskVO1.setEffect(CommonUtilFunction.parseInt(Effect));
				riskVO1.setIdentifyDate(resultHt.get("IdentifyDate".toUpperCase()).toString());
				riskVO1.setIdentifyperson(CommonUtilFunction.parseInt(Identifyperson));
				riskVO1.setIdentifypersonName(CommonUtilFunction.getPersonName(dbManager,Identifyperson));
				riskVO1.setPrincipaId(CommonUtilFunction.parseInt(Principalid));
				riskVO1.setPrincipalidName(CommonUtilFunction.getPersonName(dbManager,Principalid));
				riskVO1.setProjectId(riskVO.getProjectId());
				riskVO1.setTypeID(typeid);
				riskVO1.setRiskId(Integer.parseInt(resultHt.get("RiskId".toUpperCase()).toString()));
				riskVO1.setRiskprobabilityId(CommonUtilFunction.parseInt(RiskprobabilityId));
				riskVO1.setRiskstateId(Integer.parseInt(resultHt.get("RiskstateId".toUpperCase()).toString()));
				riskVO1.setTitle(resultHt.get("Title".toUpperCase()).toString());
				riskVO1.setAfterEffectID(Integer.parseInt(resultHt.get("afterEffectID".toUpperCase()).toString()));
				riskVO1.setRiskType(Integer.parseInt(resultHt.get("RiskType".toUpperCase()).toString()));
				riskVO1.setTimeFrameWork(resultHt.get("timeFrameWork".toUpperCase()).toString());
				riskVO1.setSubscribeFlag(subscribeFlag);
				riskVO1.setModifydate(resultHt.get("Modifydate".toUpperCase()).toString());
				riskVO1.setModifyPerson(CommonUtilFunction.parseInt(resultHt.get("ModifyPerson".toUpperCase()).toString()));
				riskVO1.setModifyPersonName(CommonUtilFunction.getPersonName(dbManager,resultHt.get("ModifyPerson".toUpperCase()).toString()));
				//获取当前人对这条风险的权限。 先确定该人是否在判断所控制的分类中。
				AccessChecker accessChecker = AccessChecker.getInstance();
				accessChecker.setDBM(dbManager);		
				//项目
				HashMap areaMap = new HashMap();
				areaMap.put("project", new Long(riskVO1.getProjectId()+""));
				if(subscribeFlag==0){
					int accessFlag=accessChecker.getAccessLevel(userid, 40501, areaMap);
					int  wbsFlag=getPjFlag(dbManager,riskVO1.getProjectId()+"",40501);
					if(accessFlag>wbsFlag)
						accessFlag=wbsFlag;
					riskVO1.setDisplayFlag(accessFlag);
				}else if(subscribeFlag==1){
					int accessFlag=accessChecker.getAccessLevel(userid, 40418, areaMap);
					int wbsFlag=getPjFlag(dbManager,riskVO1.getProjectId()+"",40418);
					if(accessFlag>wbsFlag)
							accessFlag=wbsFlag;
					riskVO1.setDisplayFlag(accessFlag);
				}
				//判断结束
				arrayList.add(riskVO1);
			}
			
		}
		//每条评估记录对应一个风险对象
		while (iter.hasNext()) {
			RiskVO  riskVO1 = new RiskVO();
			Vector riskInfo = dbManager.executeQueryVector3(sqlBuffer.toString());
			Iterator iter1 = riskInfo.iterator();
			// The risk row is queried again for every assessment. If it has vanished, the loop
			// stops through the break below.
			if (iter1.hasNext()) {
				Hashtable resultHt = (Hashtable) iter1.next();
				String Closepersonid=resultHt.get("ClosepersonId".toUpperCase()).toString();
				String Identifyperson=resultHt.get("Identifyperson".toUpperCase()).toString();
				String Effect=resultHt.get("Effect".toUpperCase()).toString();
				String typeid=dbManager.executeQueryString("select type from pj_baseinfo where projectid="+riskVO.getProjectId());
				String RiskprobabilityId=resultHt.get("RiskprobabilityId".toUpperCase()).toString();
				String Principalid=resultHt.get("principalid".toUpperCase()).toString();
				int subscribeFlag = Integer.parseInt(resultHt.get("SubscribeFlag".toUpperCase()).toString());
				riskVO1.setCloseDate(resultHt.get("CloseDate".toUpperCase()).toString());
				riskVO1.setClosepersonId(CommonUtilFunction.parseInt(Closepersonid));
				riskVO1.setClosepersonidName(CommonUtilFunction.getPersonName(dbManager,Closepersonid));
				riskVO1.setDealStep(resultHt.get("DealStep".toUpperCase()).toString());
				riskVO1.setDealStrategy(resultHt.get("DealStrategy".toUpperCase()).toString());				
				riskVO1.setDescription(resultHt.get("Description".toUpperCase()).toString());
				riskVO1.setEffect(CommonUtilFunction.parseInt(Effect));
				riskVO1.setIdentifyDate(resultHt.get("IdentifyDate".toUpperCase()).toString());
				riskVO1.setIdentifyperson(CommonUtilFunction.parseInt(Identifyperson));
				riskVO1.setIdentifypersonName(CommonUtilFunction.getPersonName(dbManager,Identifyperson));
				riskVO1.setPrincipaId(CommonUtilFunction.parseInt(Principalid));
				riskVO1.setPrincipalidName(CommonUtilFunction.getPersonName(dbManager,Principalid));
				riskVO1.setProjectId(riskVO.getProjectId());
				riskVO1.setTypeID(typeid);
				riskVO1.setRiskId(Integer.parseInt(resultHt.get("RiskId".toUpperCase()).toString()));
				riskVO1.setRiskprobabilityId(CommonUtilFunction.parseInt(RiskprobabilityId));
				riskVO1.setRiskstateId(Integer.parseInt(resultHt.get("RiskstateId".toUpperCase()).toString()));
				riskVO1.setTitle(resultHt.get("Title".toUpperCase()).toString());
				riskVO1.setAfterEffectID(Integer.parseInt(resultHt.get("afterEffectID".toUpperCase()).toString()));
				riskVO1.setRiskType(Integer.parseInt(resultHt.get("RiskType".toUpperCase()).toString()));
				riskVO1.setTimeFrameWork(resultHt.get("timeFrameWork".toUpperCase()).toString());
				riskVO1.setSubscribeFlag(Integer.parseInt(resultHt.get("SubscribeFlag".toUpperCase()).toString()));
				riskVO1.setModifydate(resultHt.get("Modifydate".toUpperCase()).toString());
				riskVO1.setModifyPerson(CommonUtilFunction.parseInt(resultHt.get("ModifyPerson".toUpperCase()).toString()));
				riskVO1.setModifyPersonName(CommonUtilFunction.getPersonName(dbManager,resultHt.get("ModifyPerson".toUpperCase()).toString()));
				//获取当前人对这条风险的权限。 先确定该人是否在判断所控制的分类中。
				AccessChecker accessChecker = AccessChecker.getInstance();
				accessChecker.setDBM(dbManager);		
				//项目
				HashMap areaMap = new HashMap();
				areaMap.put("project", new Long(riskVO.getProjectId()));
				if(subscribeFlag==0){
					int accessFlag=accessChecker.getAccessLevel(userid, 40501, areaMap);
					int  wbsFlag=getPjFlag(dbManager,riskVO1.getProjectId()+"",40501);
					if(accessFlag>wbsFlag)
						accessFlag=wbsFlag;
					riskVO1.setDisplayFlag(accessFlag);
				}else if(subscribeFlag==1){
					int accessFlag=accessChecker.getAccessLevel(userid, 40418, areaMap);
					int wbsFlag=getPjFlag(dbManager,riskVO1.getProjectId()+"",40418);
					if(accessFlag>wbsFlag)
							accessFlag=wbsFlag;
					riskVO1.setDisplayFlag(accessFlag);
				}
				// The assessment iterator advances only inside this branch. The break in the else
				// branch is what prevents an endless loop when the risk row is missing.
				Hashtable resultHt1 = (Hashtable) iter.next();
				riskVO1.setRiskassessId(Integer.parseInt(resultHt1.get("riskassessid".toUpperCase()).toString()));
				riskVO1.setPersonName(resultHt1.get("personname".toUpperCase()).toString());
				// Overwrites the risk's own modify date with the assessment's modify date, so in
				// this list Modifydate belongs to the assessment.
				riskVO1.setModifydate(resultHt1.get("Modifydate".toUpperCase()).toString());
				riskVO1.setRemark(resultHt1.get("Remark".toUpperCase()).toString());		
				riskVO1.setTitleOFRiskassess(resultHt1.get("title".toUpperCase()).toString());
				arrayList.add(riskVO1);
			}else{
				break;
			}
		}
		
	}catch (Exception e) {
		e.printStackTrace();
		throw new Exception(e.getMessage());
	
	}return arrayList;
	}
	/**
	 * Rewrites every editable column of the risk. It first compares the stored row with the new
	 * values to decide which system messages to send, then writes the row, replaces its
	 * characteristic rows and sends the messages. It returns true once all of this completes.
	 */
	public boolean  updateRisk(DBManager  dbManager,RiskVO  riskVO, ArrayList characlist) throws Exception{
		
		StringBuffer sqlBuffer= new StringBuffer();
		// RiskVO.CLOSED is numeric text. A state other than closed clears closedate and
		// closepersonid, so reopening a risk erases its close data.
		if(riskVO.getRiskstateId()!=Integer.parseInt(RiskVO.CLOSED)){
			sqlBuffer.append("update  pj_riskinfo set projectid=")
					 .append(riskVO.getProjectId()).append(",title=").append("'")
					 .append(escapeSql(riskVO.getTitle())).append("'").append(",description=").append("'")
					 .append(escapeSql(riskVO.getDescription())).append("'").append(",risktype=").append(riskVO.getRiskType()).append(",timeframework=")
					.append("'").append(escapeSql(riskVO.getTimeFrameWork())).append("'").append(",aftereffectid=").append(riskVO.getAfterEffectID())
				     .append(",subscribeflag=").append(riskVO.getSubscribeFlag()).append(",RiskprobabilityId=")
				     .append(riskVO.getRiskprobabilityId()).append(",effect=").append(riskVO.getEffect()).append(",DealStrategy=")
				     .append("'").append(escapeSql(riskVO.getDealStrategy())).append("'").append(",DealStep=")
				     .append("'").append(escapeSql(riskVO.getDealStep())).append("'").append(",principalid=")
				     .append(riskVO.getPrincipaId()).append(",RiskstateId=").append(riskVO.getRiskstateId())
				     .append(",modifyDate=" + DateUtil.convertDate(DateUtil.convertDateToString(new Date())))
				     .append(",modifyperson='" + riskVO.getModifyPerson() + "'")
				     .append(",closedate = null ,closepersonid = null ")
				     .append(" where ").append("   riskid=").append(riskVO.getRiskId());
		}else{
			// The closed branch writes the close person and close date from the VO. In both
			// branches modifyDate is the current time, not the VO's value.
			sqlBuffer.append("update  pj_riskinfo set projectid=")
					 .append(riskVO.getProjectId()).append(",title=").append("'")
					 .append(escapeSql(riskVO.getTitle())).append("'").append(",description=").append("'").append(escapeSql(riskVO.getDescription())).append("'").append(",closepersonid=")
					 .append(riskVO.getClosepersonId()).append(",closedate=").append("").append(DateUtil.convertDate(riskVO.getCloseDate())).append("").append(",RiskprobabilityId=")
					 .append(riskVO.getRiskprobabilityId()).append(",effect=").append(riskVO.getEffect()).append(",DealStrategy=").append("'").append(escapeSql(riskVO.getDealStrategy())).append("'")
					 .append(",DealStep=").append("'").append(escapeSql(riskVO.getDealStep())).append("'").append(",principalid=").append(riskVO.getPrincipaId())
					 .append(",RiskstateId=").append(riskVO.getRiskstateId()).append(",risktype=").append(riskVO.getRiskType()).append(",timeframework=")
					 .append("'").append(escapeSql(riskVO.getTimeFrameWork())).append("'").append(",aftereffectid=").append(riskVO.getAfterEffectID())
					 .append(",subscribeflag=").append(riskVO.getSubscribeFlag())
					 .append(",modifyDate=" + DateUtil.convertDate(DateUtil.convertDateToString(new Date())) )
					 .append(",modifyperson='" + riskVO.getModifyPerson() + "'")
					 .append(" where ").append("   riskid=").append(riskVO.getRiskId());
		}
		
		//1.判断修改前的信息，然后与修改后的比对，若有不同则发送修改风险的系统提醒
		//若只修改了风险状态则发另外一种消息
		StringBuffer sqlBuffer5=new StringBuffer();
		// Counts rows that already hold every new value. A result of 0 means at least one field
		// differs (or the row does not exist in that project), which triggers message 45 below.
		// This must run before the UPDATE, or the row would always match.
		sqlBuffer5.append("select count(*) cnt from pj_riskinfo where");
		sqlBuffer5.append(" projectid="+riskVO.getProjectId());
		
		if(riskVO.getTitle()!=null&&!riskVO.getTitle().equals("")){
			sqlBuffer5.append(" and title=").append("'").append(escapeSql(riskVO.getTitle())).append("'");
		}else{
			// An empty or null value in the VO is matched against both NULL and '' in the stored
			// column.
			sqlBuffer5.append(" and (title is null or title='') ");
		}
		if(riskVO.getDescription()!=null&&!riskVO.getDescription().equals("")){
			sqlBuffer5.append(" and description=").append("'").append(escapeSql(riskVO.getDescription())).append("'");
		}else{
			sqlBuffer5.append(" and (description is null or description='') ");
		}
		
		sqlBuffer5.append(" and RiskprobabilityId=").append(riskVO.getRiskprobabilityId());
		sqlBuffer5.append(" and effect=").append(riskVO.getEffect());
		if(riskVO.getDealStrategy()!=null&&!riskVO.getDealStrategy().equals("")){
			 sqlBuffer5.append(" and DealStrategy=").append("'").append(escapeSql(riskVO.getDealStrategy())).append("'");
		}else{
			sqlBuffer5.append(" and (DealStrategy is null or DealStrategy='') ");
		}
			
		if(riskVO.getDealStep()!=null&&!riskVO.getDealStep().equals("")){
			 sqlBuffer5.append(" and DealStep=").append("'").append(escapeSql(riskVO.getDealStep())).append("'");
		}else{
			 sqlBuffer5.append(" and (DealStep is null or DealStep='') ");
		}
		   sqlBuffer5.append(" and principalid=").append(riskVO.getPrincipaId());
		   sqlBuffer5.append(" and risktype=").append(riskVO.getRiskType());
		
		if(riskVO.getTimeFrameWork()!=null&&!riskVO.getTimeFrameWork().equals("")){
			sqlBuffer5.append(" and timeframework=").append("'").append(escapeSql(riskVO.getTimeFrameWork())).append("'");
		}else{
			sqlBuffer5.append(" and (timeframework is null or timeframework='') ");
        }
		   sqlBuffer5.append(" and aftereffectid=").append(riskVO.getAfterEffectID());
		   sqlBuffer5.append(" and subscribeflag=").append(riskVO.getSubscribeFlag());
		   
		   sqlBuffer5.append(" and riskid=").append(riskVO.getRiskId());
		   // The close columns, riskid's delflag and the modify columns are not part of this
		   // comparison, so a change to only those fields sends no message 45.
		   int countnum=dbManager.executeQueryInt(sqlBuffer5.toString());
		   //判断风险状态是否修改
			StringBuffer sqlBuffer6=new StringBuffer();
			sqlBuffer6.append("select count(*) cnt from pj_riskinfo where");
			sqlBuffer6.append(" projectid="+riskVO.getProjectId());
			sqlBuffer6.append(" and RiskstateId=").append(riskVO.getRiskstateId());
			sqlBuffer6.append(" and riskid=").append(riskVO.getRiskId());
			// A result of 0 means the stored state differs from the new one. It is read before the
			// update for the same reason as countnum.
			int countnum1=dbManager.executeQueryInt(sqlBuffer6.toString());
		try{
			// Only this statement is inside the try. The characteristic delete, re-insert and
			// message steps below raise their exceptions to the caller without logging.
			dbManager.update(sqlBuffer.toString());
		}catch (Exception e) {
			log.info("updateRisk erroe: sql is:"+sqlBuffer.toString()+" Exception is :"+e);
			throw new Exception(e.getMessage());
		}
		//删除属性
		dbManager.delete("delete from pj_riskcharac where riskid="+riskVO.getRiskId());
		// Characteristics are replaced, not merged: all old rows of the risk are deleted first,
		// then the given list is inserted.
		this.addProjectCharac(dbManager,riskVO.getRiskId(),characlist);
		// Message 45 goes to the principal, with the project name and title as parameters.
		if(countnum==0){
			//修改风险系统消息
			 SystemMsgManager msg =new SystemMsgManager();
			 	  //消息参数
		          Hashtable paramInfo = new Hashtable();
		          paramInfo.put("归属业务对象",dbManager.executeQueryString("select projectname from pj_baseinfo where projectid='"+riskVO.getProjectId()+"'"));
		          paramInfo.put("风险", riskVO.getTitle());
		    	  List batchSql=msg.addSystemMsg(dbManager, riskVO.getModifyPerson(),"风险", 45, riskVO.getRiskId(), riskVO.getProjectId(), 0, 0, riskVO.getPrincipaId()+"", paramInfo);
		    	  dbManager.executeBatch(batchSql);	
		}
		// Message 46 has an empty recipient string. Its parameters add the names of the new
		// status, probability and after-effect from the dictionary, plus the effect value.
		if(countnum1==0){
			//修改风险系统消息
			 SystemMsgManager msg =new SystemMsgManager();
			 	  //消息参数
		          Hashtable paramInfo = new Hashtable();
		          paramInfo.put("归属业务对象",dbManager.executeQueryString("select projectname from pj_baseinfo where projectid='"+riskVO.getProjectId()+"'"));
		          paramInfo.put("风险", riskVO.getTitle());		          
		          // Dictionary values are parsed with Integer.parseInt, so a non-numeric entry in
		          // any of the three lists throws. An id with no dictionary match leaves that
		          // parameter out.
		          DictionaryPara dictionaryPara = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
				  List statusList=dictionaryPara.getValue("PJ_RISK_STATUS");
				  for(int j=0;j<statusList.size();j++){
					  ParaInfo statusInfo=(ParaInfo)statusList.get(j);
					  if(riskVO.getRiskstateId()==Integer.parseInt(statusInfo.value)){
						  paramInfo.put("风险状态", statusInfo.name);
					  }
				  }
				  List probiList=dictionaryPara.getValue("PJ_RISK_PROBILITY");
				  for(int j=0;j<probiList.size();j++){
					  ParaInfo probilityInfo=(ParaInfo)probiList.get(j);	
					  if(riskVO.getRiskprobabilityId()==Integer.parseInt(probilityInfo.value)){
						  paramInfo.put("风险可能性", probilityInfo.name);
					  }
				  }
				  List aftereffectList=dictionaryPara.getValue("PJ_RISK_AFTEREFFECT");
				  for(int j=0;j<aftereffectList.size();j++){
					  ParaInfo aftereffectInfo=(ParaInfo)aftereffectList.get(j);
					  if(riskVO.getAfterEffectID()==Integer.parseInt(aftereffectInfo.value)){
						  paramInfo.put("风险后果", aftereffectInfo.name);
					  }
				  }
				  
				  paramInfo.put("风险影响", riskVO.getEffect()+"");
				  // The principal name is looked up only for a positive principal id.
				  if(riskVO.getPrincipaId()>0){
					  paramInfo.put("风险负责人", dbManager.executeQueryString("select username from org_userinfo where userid='"+riskVO.getPrincipaId()+"'"));
				  }
		    	 
		    	 List athird=msg.addSystemMsg(dbManager, riskVO.getModifyPerson(),"风险", 46, riskVO.getRiskId(), riskVO.getProjectId(), 0, 0, "", paramInfo);
				 
				  dbManager.executeBatch(athird);
		}
		return true;
	}
	public void delRisk(DBManager  dbManager,RiskVO  riskVO) throws Exception{
		StringBuffer sqlBuffer= new StringBuffer();
		// Physically removes the risk row together with its assessments and characteristic rows,
		// as one batch. Only the first statement is scoped by project id.
		sqlBuffer.append("delete from pj_riskinfo where projectid=").append(riskVO.getProjectId())
				 .append(" and riskid=").append(riskVO.getRiskId());
		
		StringBuffer sqlBuffer1= new StringBuffer();
		sqlBuffer1.append("delete from pj_riskassess where riskid=").append(riskVO.getRiskId());
		
		StringBuffer sqlBuffer2= new StringBuffer();
		sqlBuffer2.append("delete from pj_riskcharac where riskid=").append(riskVO.getRiskId());
		List list=new ArrayList();
		list.add(sqlBuffer.toString());
		list.add(sqlBuffer1.toString());
		list.add(sqlBuffer2.toString());
		try{
			dbManager.executeBatch(list);
		}catch (Exception e) {
			log.info("delRisk Error Message is :"+e);
			throw new Exception(e.getMessage());
		}			

	}
	public int  insertAssess(DBManager  dbManager,RiskVO  riskVO) throws Exception{
		StringBuffer sqlBuffer= new StringBuffer();
		// The assessment id comes from UIDGenerator under the key "riskassessid".
		long primaryIDLong = new UIDGenerator().getNewID(dbManager, "riskassessid");
		sqlBuffer.append("insert into pj_riskassess(riskassessid,personname,modifydate,remark,riskid,title) values(")
				 .append(primaryIDLong).append(",").append("'").append(escapeSql(riskVO.getPersonName())).append("'").append(",").append("")
				 .append(DateUtil.convertDate(riskVO.getModifydate())).append("").append(",").append("'").append(escapeSql(riskVO.getRemark())).append("'")
				 .append(",").append(riskVO.getRiskId()).append(",").append("'").append(escapeSql(riskVO.getTitleOFRiskassess())).append("'").append(")");
		try{
			dbManager.insert(sqlBuffer.toString());
		}catch (Exception e) {
			log.info("delAssess erroe: sql is:"+sqlBuffer.toString()+" Exception is :"+e);
			throw new Exception(e.getMessage());
		}
		// Returns 0 on success instead of the generated id. A failure is logged and rethrown.
		return 0;
		
	}
	public RiskVO  getAssessByID(DBManager  dbManager,String assessID) throws Exception{
		RiskVO  riskVO = new RiskVO();
		StringBuffer sqlBuffer= new StringBuffer();
		// The assessment id is quoted as text and escaped.
		sqlBuffer.append(" select riskassessid,personname,modifydate,remark,riskid,title from pj_riskassess")
				 .append(" where riskassessid='").append(escapeSql(assessID)).append("'");
		try{
			Vector riskAssessInfo = dbManager.executeQueryVector3(sqlBuffer.toString());
			Iterator iter = riskAssessInfo.iterator();
			// If no row matches, the returned RiskVO keeps its default field values rather than
			// being null.
			if (iter.hasNext()) {
					Hashtable resultHt = (Hashtable) iter.next();
					riskVO.setRiskassessId(Integer.parseInt(resultHt.get("riskassessid".toUpperCase()).toString()));
					riskVO.setRiskId(Integer.parseInt(resultHt.get("riskid".toUpperCase()).toString()));
					riskVO.setPersonName(resultHt.get("personname".toUpperCase()).toString());
					riskVO.setModifydate(resultHt.get("Modifydate".toUpperCase()).toString());
					riskVO.setRemark(resultHt.get("Remark".toUpperCase()).toString());	
					riskVO.setTitleOFRiskassess(resultHt.get("title".toUpperCase()).toString());
			}
		}catch (SQLException e) {
			log.info("getAssessByID erroe: sql is:"+sqlBuffer.toString()+" Exception is :"+e);
			throw new Exception(e.getMessage());
		}catch (Exception e) {
			log.info("getAssessByID erroe: sql is:"+sqlBuffer.toString()+" Exception is :"+e);
			throw new Exception(e.getMessage());
		}
		return riskVO;
	}
	public int  updateAssess(DBManager  dbManager,RiskVO  riskVO) throws Exception{
		StringBuffer sqlBuffer= new StringBuffer();
		sqlBuffer.append("update pj_riskassess  set personname=")
				 .append("'").append(escapeSql(riskVO.getPersonName())).append("'").append(",modifydate=")
				 .append("").append(DateUtil.convertDate(riskVO.getModifydate())).append("").append(",remark=")
				 .append("'").append(escapeSql(riskVO.getRemark())).append("'")
				 .append(",title=").append("'").append(escapeSql(riskVO.getTitleOFRiskassess())).append("'")
				 .append(" where riskassessid=").append(riskVO.getRiskassessId());
		try{
			// A failure here is only logged. The method still returns 0, so callers cannot tell
			// that the update failed. Only personname, modifydate, remark and title are changed.
			dbManager.update(sqlBuffer.toString());
		}catch (Exception e) {
			log.info("delAssess erroe: sql is:"+sqlBuffer.toString()+" Exception is :"+e);
		}
		return 0;
	}
	public int  delAssess(DBManager  dbManager,RiskVO  riskVO) throws Exception{
		StringBuffer sqlBuffer= new StringBuffer();
		sqlBuffer.append("delete from pj_riskassess where riskassessid=")
				 .append(riskVO.getRiskassessId());
		try{
			// A failure here is only logged and the method returns 0, as in updateAssess.
			dbManager.delete(sqlBuffer.toString());
		}catch (Exception e) {
			log.info("delAssess erroe: sql is:"+sqlBuffer.toString()+" Exception is :"+e);
		}
		return 0;
	}
	/**
	 * Inserts one pj_riskcharac row per TeamCharacVO and runs each insert immediately. Callers
	 * pass the risk id as projectid. characlist must be non-null. Each element must be a
	 * TeamCharacVO with a non-null date-time value, or the loop throws.
	 */
	private void addProjectCharac(DBManager dbManager,long projectid,ArrayList characlist) throws Exception{
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		for(int i=0;i<characlist.size();i++){
			TeamCharacVO teamCharacVO=(TeamCharacVO)characlist.get(i);
			StringBuffer sqlBuffer1 = new StringBuffer();

	    	// strSqlDate stays null for an empty date value. StringBuffer appends it as the bare
	    	// word null, which writes SQL NULL into datetimevalue.
	    	String strSqlDate=null;
	    	if(!teamCharacVO.getDateTimeValue().equals(""))
	    		strSqlDate=""+DateUtil.convertDate(teamCharacVO.getDateTimeValue())+"";

	    	// Every value except the two dates is written as a quoted literal, including the
	    	// numeric ids and intvalue. modifydate is the time taken once before the loop.
	    	sqlBuffer1.append("insert into pj_riskcharac(riskid,characid,stringvalue,")
	      			  .append("intvalue,datetimevalue,characvalueid,modifydate,modifyperson,remark) ")
	      			  .append("values('").append(projectid).append("','").append(teamCharacVO.getCharacID()).append("','").append(escapeSql(teamCharacVO.getStringValue()))
	      			  .append("','").append(teamCharacVO.getIntValue()).append("',").append(strSqlDate).append(",'").append(escapeSql(teamCharacVO.getCharacValueID()))
	      			  .append("',").append(DateUtil.convertDate(date)).append(",'").append(escapeSql(teamCharacVO.getModifyPerson())).append("','").append(escapeSql(teamCharacVO.getRemark())).append("')");
	    	try{
	    		dbManager.insert(sqlBuffer1.toString());
	    	}catch (Exception e) {
	    		log.error(e.getMessage());
				throw new Exception(e.getMessage());
			}
		}

	}
	public ArrayList getSystemRiskCharac(DBManager dbManager)  throws Exception{
		StringBuffer sqlBuffer = new StringBuffer();
		ArrayList characlist = new ArrayList();
	    try{
	    	sqlBuffer.append("select a.charaID,a.dataType,a.moduleName,a.name,");
    		sqlBuffer.append("a.isMulti,a.isMandatory,a.sequencekey,a.inputType,a.characgroupID,");
    		sqlBuffer.append("a.delflag,a.multiSize,a.calculated,a.calculateexpression,b.name as characgroupName ");
	    	sqlBuffer.append("from cfg_charac a,cfg_characgroup b ");
	    	// Selects only active definitions whose module name contains RISK. They are ordered by
	    	// group id and then by sequence key, which is the order the export path returns them
	    	// in.
	    	sqlBuffer.append("where a.characgroupid=b.characgroupid and A.delflag='0' ");
	    	sqlBuffer.append("and modulename like '%").append("RISK").append("%' order by b.characgroupid asc,a.sequencekey");

	    	Vector vResult = dbManager.executeQueryVector3(sqlBuffer.toString());
	    	for(Iterator iter = vResult.iterator();iter.hasNext();){
	    		TraitVO traitVO = new TraitVO();
	    		Hashtable resultHt = (Hashtable) iter.next();
	    		traitVO.setCharaID(Integer.parseInt(resultHt.get("CHARAID").toString()));
	    		traitVO.setDataType(resultHt.get("DATATYPE").toString());
	    		traitVO.setModuleName(resultHt.get("MODULENAME").toString());
	    		traitVO.setName(resultHt.get("NAME").toString());
	    		traitVO.setIsMulti(Integer.parseInt(resultHt.get("ISMULTI").toString()));
	    		traitVO.setIsMandatory(Integer.parseInt(resultHt.get("ISMANDATORY").toString()));
	    		traitVO.setSequencekey(resultHt.get("SEQUENCEKEY").toString());
	    		traitVO.setInputType(resultHt.get("INPUTTYPE").toString());
	    		traitVO.setCharacgroupID(Integer.parseInt(resultHt.get("CHARACGROUPID").toString()));
	    		traitVO.setDelflag(Integer.parseInt(resultHt.get("DELFLAG").toString()));
	    		traitVO.setMultiSize(Integer.parseInt(resultHt.get("MULTISIZE").toString()));
	    		traitVO.setCharacgroupName(resultHt.get("CHARACGROUPNAME").toString());
	    		traitVO.setCalculated(Integer.parseInt(resultHt.get("CALCULATED").toString()));
	    		// The only field taken by a cast instead of toString, so an absent expression
	    		// yields null instead of throwing.
	    		traitVO.setCalExp((String)resultHt.get("CALCULATEEXPRESSION"));
	    		characlist.add(traitVO);
	    	}
	    	return characlist;
	    }catch (Exception e){
	    	log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
			
	}
	/**
	 * Fills each characteristic definition in systemArray with the value stored for risk id, and
	 * returns the same list. The value goes into characgroupName, so that field holds the value
	 * text, not a group name. addProjectCharacImport reads it back from there.
	 */
	public ArrayList getRiskCharac(DBManager dbManager,ArrayList systemArray,int id)throws Exception{
		try{
			for(int j=0;j<systemArray.size();j++){
				TraitVO traitVO = (TraitVO) systemArray.get(j);
				String colums="";
				if(traitVO.getDataType().equals("S")||traitVO.getDataType().equals("T")){
					colums="stringvalue";
				}else if(traitVO.getDataType().equals("I")){
					colums="intvalue";
				}else if(traitVO.getDataType().equals("D")){
					colums="datetimevalue";
				}else if(traitVO.getDataType().equals("L")){
					colums="characvalueid";
				}
				else if(traitVO.getDataType().equals("C")){
					colums="characvalueid";
				}
				else{
					colums="stringvalue";
				}
	    		// If several rows exist for one risk and characteristic, executeQueryString
	    		// decides which value is returned.
	    		String stringValue = dbManager.executeQueryString("select "+
	    				colums+" from pj_riskcharac where riskid="+id+" and characid="+traitVO.getCharaID());
	    		String stringValue1="";
	    		if(colums.equals("characvalueid")&&stringValue!=null){
	    			// A stored characvalueid lists selected option codes joined by underscores.
	    			// The split turns them into a lookup set.
	    			String[] idarray=stringValue.split("_");
	    			HashMap containInOrg = new HashMap();
	    			for(int d=0;d<idarray.length;d++){
	    				containInOrg.put(idarray[d], idarray[d]);
	    			}
	    			StringBuffer sqlBuffer = new StringBuffer();
	    			sqlBuffer.append("SELECT characvalueid,characvalue,stringvalue ")
	    			.append("FROM cfg_characvalue ").append("where charaid = "+traitVO.getCharaID()).append(" ORDER BY sequencekey");
	    			Vector vResult = dbManager.executeQueryVector3(sqlBuffer.toString());
	    			// Iterates the options in sequencekey order and joins the display strings of
	    			// the selected codes with commas. Example: a stored value of 2_5 with options
	    			// (1,A), (2,B), (5,C) gives "B,C".
	    			for (Iterator iter = vResult.iterator(); iter.hasNext();) {
	    				Hashtable resultHt = (Hashtable) iter.next();
	    				if (null != containInOrg.get(resultHt.get("CHARACVALUE").toString())) {
	    	    			if(stringValue1.equals("")){
	    	    				stringValue1=resultHt.get("STRINGVALUE").toString();
	    	        			}else{
	    	        				stringValue1=stringValue1+","+resultHt.get("STRINGVALUE").toString();
	    	        			}
	    	    		}
	    			}
	    			
	    			traitVO.setCharacgroupName(stringValue1);
	    		}else if(stringValue!=null){
	    			traitVO.setCharacgroupName(stringValue);
	    		}else{
	    			traitVO.setCharacgroupName("");
	    		}

			}
			// The input list itself is modified, so each call overwrites the values left by the
			// previous risk.
			return systemArray;
		}catch (Exception e) {
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
	}
/**
 * Export variant of getRiskInfo. It filters on RiskVO.CLOSED (not equal for "common", equal
 * otherwise), has no ORDER BY and no filter map, and for each risk also attaches its
 * characteristic values and its assessment records.
 */
public ArrayList  getRiskInfoExport(DBManager  dbManager,int frompage, int topage,String  projectid,String  type,boolean blnCheckAcess,int userid) throws Exception{
		
		ArrayList  arrayList = new ArrayList();
		StringBuffer  sqlBuffer= new StringBuffer();
		String Closed="";
		String   typesQuerySql="";
		//功能：风险导出
		if(type.equals("common")){
			Closed="!="+RiskVO.CLOSED;
			// topage -1 means export everything: the page becomes 1 through the getTotalCount
			// result for the same type. That count uses no visibility clause.
			if(topage==-1){
				frompage=1;
				topage=getTotalCount(dbManager,projectid+"","common",null,"");
			}
		}else{
			Closed="="+RiskVO.CLOSED;
			if(topage==-1){
				frompage=1;
				topage=getTotalCount(dbManager,projectid+"","closed",null,"");
			}
		}
		// The visibility clause is added only when blnCheckAcess is true, as in getRiskInfo.
		if(blnCheckAcess)
			typesQuerySql=getTypesQuerySql(dbManager,projectid,userid);
		sqlBuffer.append("SELECT * FROM pj_riskinfo where delflag=0 and projectid='")
		         .append(escapeSql(projectid)).append("'")
		         .append("  and riskstateid ").append(Closed).append(typesQuerySql);
		try{
			Vector riskInfoResult = dbManager.executeQueryVector4(sqlBuffer.toString(),frompage,topage);
			for (Iterator iter = riskInfoResult.iterator(); iter.hasNext();) {
				RiskVO  riskVO = new RiskVO();
				Hashtable resultHt = (Hashtable) iter.next();
				String Effect=resultHt.get("Effect".toUpperCase()).toString();
				String Identifyperson=resultHt.get("Identifyperson".toUpperCase()).toString();
				String Principalid=resultHt.get("principalid".toUpperCase()).toString();
				String Closepersonid=resultHt.get("ClosepersonId".toUpperCase()).toString();
				String typeid=dbManager.executeQueryString("select type from pj_baseinfo where projectid='"+escapeSql(projectid)+"'");
				String RiskprobabilityId=resultHt.get("RiskprobabilityId".toUpperCase()).toString();
				int subscribeFlag = Integer.parseInt(resultHt.get("SubscribeFlag".toUpperCase()).toString());
				riskVO.setCloseDate(resultHt.get("CloseDate".toUpperCase()).toString());
				riskVO.setClosepersonId(CommonUtilFunction.parseInt(Closepersonid));
				riskVO.setClosepersonidName(CommonUtilFunction.getPersonName(dbManager,Closepersonid));
				riskVO.setDealStep(resultHt.get("DealStep".toUpperCase()).toString());
				riskVO.setDealStrategy(resultHt.get("DealStrategy".toUpperCase()).toString());				
				riskVO.setDescription(resultHt.get("Description".toUpperCase()).toString());
				riskVO.setEffect(CommonUtilFunction.parseInt(Effect));
				riskVO.setIdentifyDate(resultHt.get("IdentifyDate".toUpperCase()).toString());
				riskVO.setIdentifyperson(CommonUtilFunction.parseInt(Identifyperson));
				riskVO.setIdentifypersonName(CommonUtilFunction.getPersonName(dbManager,Identifyperson));
				riskVO.setPrincipaId(CommonUtilFunction.parseInt(Principalid));
				riskVO.setPrincipalidName(CommonUtilFunction.getPersonName(dbManager,Principalid));
				riskVO.setProjectId(Integer.parseInt(projectid));
				riskVO.setTypeID(typeid);
				riskVO.setRiskId(CommonUtilFunction.parseInt(resultHt.get("RiskId".toUpperCase()).toString()));
				riskVO.setRiskprobabilityId(CommonUtilFunction.parseInt(RiskprobabilityId));
				riskVO.setRiskstateId(CommonUtilFunction.parseInt(resultHt.get("RiskstateId".toUpperCase()).toString()));
				riskVO.setTitle(resultHt.get("Title".toUpperCase()).toString());
				riskVO.setAfterEffectID(CommonUtilFunction.parseInt(resultHt.get("afterEffectID".toUpperCase()).toString()));
				riskVO.setRiskType(CommonUtilFunction.parseInt(resultHt.get("RiskType".toUpperCase()).toString()));
				riskVO.setTimeFrameWork(resultHt.get("timeFrameWork".toUpperCase()).toString());
				riskVO.setSubscribeFlag(CommonUtilFunction.parseInt(resultHt.get("SubscribeFlag".toUpperCase()).toString()));
				riskVO.setModifydate(resultHt.get("Modifydate".toUpperCase()).toString());
				riskVO.setModifyPerson(CommonUtilFunction.parseInt(resultHt.get("ModifyPerson".toUpperCase()).toString()));
				riskVO.setModifyPersonName(CommonUtilFunction.getPersonName(dbManager,resultHt.get("ModifyPerson".toUpperCase()).toString()));
				//获取当前人对这条风险的权限。 先确定该人是否在判断所控制的分类中。
				AccessChecker accessChecker1 = AccessChecker.getInstance();
				accessChecker1.setDBM(dbManager);		
				//项目
				HashMap areaMap1 = new HashMap();
				areaMap1.put("project", new Long(riskVO.getProjectId()+""));
				if(subscribeFlag==0){
					int accessFlag=accessChecker1.getAccessLevel(userid, 40501, areaMap1);
					int  wbsFlag=getPjFlag(dbManager,projectid,40501);
					if(accessFlag>wbsFlag)
						accessFlag=wbsFlag;
					riskVO.setDisplayFlag(accessFlag);
				}else if(subscribeFlag==1){
					int accessFlag=accessChecker1.getAccessLevel(userid, 40418, areaMap1);
					int wbsFlag=getPjFlag(dbManager,projectid,40418);
					if(accessFlag>wbsFlag)
							accessFlag=wbsFlag;
					riskVO.setDisplayFlag(accessFlag);
				}
				//判断结束
				ArrayList modles=getSystemRiskCharac(dbManager);
				riskVO.setRiskcharacList(getRiskCharac(dbManager,modles,riskVO.getRiskId()));
				// All assessments of the risk are read without paging. Each is turned into a
				// RiskVO carrying only the person name, modify date, remark and title.
				Vector riskInfoResult1 = dbManager.executeQueryVector3("select * from pj_riskassess where riskid="+riskVO.getRiskId());
				ArrayList processArray=new ArrayList();
				for (Iterator iter1 = riskInfoResult1.iterator(); iter1.hasNext();) {
					RiskVO  riskVO1=new RiskVO();
					Hashtable resultHt1 = (Hashtable) iter1.next();
					riskVO1.setPersonName(resultHt1.get("personname".toUpperCase()).toString());
					riskVO1.setModifydate(resultHt1.get("Modifydate".toUpperCase()).toString());
					riskVO1.setRemark(resultHt1.get("Remark".toUpperCase()).toString());
					riskVO1.setTitleOFRiskassess(resultHt1.get("title".toUpperCase()).toString());		
					processArray.add(riskVO1);
				}
				riskVO.setRiskProcess(processArray);
				arrayList.add(riskVO);
				
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		return arrayList;
	}

/**
 * Imports the risks of a list into one project. For each risk it builds the INSERT for the row,
 * its assessments and its characteristics, then runs them together in one batch. People are
 * matched by user name, and modifyDate and modifyPerson come from the arguments. Lookups such as
 * user ids run immediately while the statements are built; only the inserts are deferred.
 */
public boolean importinsertRisk(DBManager  dbManager,ArrayList riskList, String projectId, String modifyDate, String modifyPerson) throws Exception{
	StringBuffer sqlBuffer= new StringBuffer();
	long primaryIDLong=0;
	try{
		for(int i=0;i<riskList.size();i++){
			// Reset for each risk, so the failure log shows the last statement built.
			sqlBuffer= new StringBuffer();
			RiskVO  riskVO =(RiskVO)riskList.get(i);
			UIDGenerator generator = new UIDGenerator();
			// A new id is drawn for each risk while statements are still being built, before any
			// insert runs.
			primaryIDLong = generator.getNewID(dbManager, "riskid");
			sqlBuffer.append("insert into pj_riskinfo(projectid,riskid,title,description,identifyperson")
					 .append(",identifydate,riskprobabilityid,effect,dealstrategy,dealstep,principalid,riskstateid,")
					 .append("delflag,risktype,timeframework,aftereffectid,subscribeflag,modifydate,modifyperson,closedate,closepersonid) values(")
					 .append("'").append(escapeSql(projectId)).append("'").append(",").append(primaryIDLong).append(",").append("'")
					 .append(escapeSql(riskVO.getTitle())).append("'").append(",").append("'").append(escapeSql(riskVO.getDescription())).append("'").append(",")
					 .append(getUserid(dbManager,riskVO.getIdentifypersonName())).append(",").append("").append(DateUtil.convertDate(riskVO.getIdentifyDate())).append("").append(",").append(riskVO.getRiskprobabilityId()).append(",")
					 .append(riskVO.getEffect()).append(",").append("'").append(escapeSql(riskVO.getDealStrategy())).append("'").append(",").append("'").append(escapeSql(riskVO.getDealStep())).append("'").append(",")
					 .append(getUserid(dbManager,riskVO.getPrincipalidName())).append(",").append(riskVO.getRiskstateId()).append(",").append(0).append(",").append(riskVO.getRiskType()).append(",")
					 .append("'").append(escapeSql(riskVO.getTimeFrameWork())).append("'").append(",").append(riskVO.getAfterEffectID()).append(",")
				     .append(riskVO.getSubscribeFlag()).append(",").append(DateUtil.convertDate(modifyDate)).append(",").append("'").append(escapeSql(modifyPerson)).append("'")
				     .append(",").append(DateUtil.convertDate(riskVO.getCloseDate())).append(",").append(getUserid(dbManager,riskVO.getClosepersonidName())).append(")");
			// Queued only; the row is written by the executeBatch after the loop.
			sqlBatch.add(sqlBuffer.toString());
			//流程
			for(int j=0;j<riskVO.getRiskProcess().size();j++){
				// Each assessment is bound to the new risk id. Integer.parseInt requires the
				// generated id to fit in an int, or NumberFormatException ends the import.
				RiskVO  riskVOProcess=(RiskVO)riskVO.getRiskProcess().get(j);
				riskVOProcess.setRiskId(Integer.parseInt(primaryIDLong+""));
				insertAssessImport(dbManager,riskVOProcess);
			}
			//加入属性。
			this.addProjectCharacImport(dbManager,primaryIDLong,riskVO.getRiskcharacList());
		}
		// All queued statements, risks, assessments and characteristics, run in the order they
		// were added, so each risk row comes before the rows that refer to it.
		dbManager.executeBatch(sqlBatch);
	}catch (Exception e) {
		log.info("insertRisk Error ,sql is:"+sqlBuffer.toString()+" and Exception msg is:"+e);
		throw new Exception(e.getMessage());
	}
	return true;
}
private void  insertAssessImport(DBManager  dbManager,RiskVO  riskVO) throws Exception{
	StringBuffer sqlBuffer= new StringBuffer();
	// Same statement as insertAssess, but appended to sqlBatch instead of executed. Its id is
	// still drawn from UIDGenerator now.
	long primaryIDLong = new UIDGenerator().getNewID(dbManager, "riskassessid");
	sqlBuffer.append("insert into pj_riskassess(riskassessid,personname,modifydate,remark,riskid,title) values(")
			 .append(primaryIDLong).append(",").append("'").append(escapeSql(riskVO.getPersonName())).append("'").append(",").append("")
			 .append(DateUtil.convertDate(riskVO.getModifydate())).append("").append(",").append("'").append(escapeSql(riskVO.getRemark())).append("'")
			 .append(",").append(riskVO.getRiskId()).append(",").append("'").append(escapeSql(riskVO.getTitleOFRiskassess())).append("'").append(")");
	try{
		// Adding to a list inside a try only guards the append itself; the statement's failure can
		// surface only at executeBatch.
		sqlBatch.add(sqlBuffer.toString());
	}catch (Exception e) {
		log.info("delAssess erroe: sql is:"+sqlBuffer.toString()+" Exception is :"+e);
	}
	
}
/**
 * Reverses what export produces. Each TraitVO carries a characteristic name and, in
 * characgroupName, its value text. The method queues one pj_riskcharac insert per characteristic
 * whose value is non-empty and whose name matches an active RISK definition. Names with no match
 * are skipped silently.
 */
private void addProjectCharacImport(DBManager dbManager,long projectid,List characlist) throws Exception{
	Calendar cal = Calendar.getInstance();
	Date date = cal.getTime();
	try{
		for(int i=0;i<characlist.size();i++){
			TraitVO  traita =(TraitVO)characlist.get(i);
			TeamCharacVO teamCharacVO=new TeamCharacVO();
			StringBuffer sqlBuffer1 = new StringBuffer();
			// An empty or null value means the risk had nothing for this characteristic, so no row
			// is written.
			if(traita.getCharacgroupName()==null||traita.getCharacgroupName().equals("")){
				continue;
			}else{
				StringBuffer sqlBuffer = new StringBuffer();
				// Matched by exact definition name. When several definitions share a name, the
				// first row returned is used.
				sqlBuffer.append("select a.charaID,a.dataType,a.moduleName,a.name,a.isMulti,a.isMandatory,a.inputType,a.characgroupID,a.delflag,a.multiSize,")
						 .append("a.calculated,a.calculateexpression,b.name as characgroupName from cfg_charac a,cfg_characgroup b ")
						 .append("where a.characgroupid=b.characgroupid and A.delflag='0' and modulename like '%RISK%' and a.name='"+escapeSql(traita.getName())+"'");
		    	Vector vResult = dbManager.executeQueryVector3(sqlBuffer.toString());
		    	Iterator iter = vResult.iterator();
		    	if(iter.hasNext()){
		    		Hashtable resultHt = (Hashtable) iter.next();
		    		// Only the characteristic id is always set. Each data type then fills one
		    		// value field; other types keep TeamCharacVO's defaults.
		    		teamCharacVO.setCharacID(Integer.parseInt(resultHt.get("charaID".toUpperCase()).toString()));
		    		String type=resultHt.get("dataType".toUpperCase()).toString();
		    		if(type.equals("S")||type.equals("T")){
		    			teamCharacVO.setStringValue(traita.getCharacgroupName());
		    		}
		    		else if(type.equals("I")){
		    			// The value must be an integer string. Otherwise parseInt throws, and the
		    			// catch logs the error and rethrows, which aborts the whole import before
		    			// executeBatch.
		    			teamCharacVO.setIntValue(Integer.parseInt(traita.getCharacgroupName()));
		    		}
		    		else if(type.equals("D")){
		    			teamCharacVO.setDateTimeValue(traita.getCharacgroupName());
		    		}
		    		else if(type.equals("L")){
		    			// L and C values are comma-joined display strings, as produced by
		    			// getRiskCharac. Each is mapped back to its option code and the codes are
		    			// joined with underscores: "B,C" becomes "2_5" when B and C have codes 2
		    			// and 5. An unknown string contributes 0.
		    			String[] CharacgroupNames=traita.getCharacgroupName().split(",");
		    			String Name="";
		    			for(int c=0;c<CharacgroupNames.length;c++){
		    				if(Name.equals("")){
		    					Name=getCharacValueID(dbManager,CharacgroupNames[c],resultHt.get("charaID".toUpperCase()).toString());
		    				}else{
		    					Name=Name+"_"+getCharacValueID(dbManager,CharacgroupNames[c],resultHt.get("charaID".toUpperCase()).toString());
		    				}
		    			}
		    			teamCharacVO.setCharacValueID(Name);
		    		}
		    		else if(type.equals("C")){
		    			String[] CharacgroupNames=traita.getCharacgroupName().split(",");
		    			String Name="";
		    			for(int c=0;c<CharacgroupNames.length;c++){
		    				if(Name.equals("")){
		    					Name=getCharacValueID(dbManager,CharacgroupNames[c],resultHt.get("charaID".toUpperCase()).toString());
		    				}else{
		    					Name=Name+"_"+getCharacValueID(dbManager,CharacgroupNames[c],resultHt.get("charaID".toUpperCase()).toString());
		    				}
		    			}
		    			teamCharacVO.setCharacValueID(Name);
		    		}
					// Same null-date rule as addProjectCharac: an empty date value becomes a SQL
					// NULL.
					String strSqlDate=null;
			    	if(!teamCharacVO.getDateTimeValue().equals(""))
			    		strSqlDate=""+DateUtil.convertDate(teamCharacVO.getDateTimeValue())+"";

			    	sqlBuffer1.append("insert into pj_riskcharac(riskid,characid,stringvalue,")
			      			  .append("intvalue,datetimevalue,characvalueid,modifydate,modifyperson,remark) ")
			      			  .append("values('").append(projectid).append("','").append(teamCharacVO.getCharacID()).append("','").append(escapeSql(teamCharacVO.getStringValue()))
			      			  .append("','").append(teamCharacVO.getIntValue()).append("',").append(strSqlDate).append(",'").append(escapeSql(teamCharacVO.getCharacValueID()))
			      			  .append("',").append(DateUtil.convertDate(date)).append(",'").append(escapeSql(teamCharacVO.getModifyPerson())).append("','").append(escapeSql(teamCharacVO.getRemark())).append("')");
			    	// modifyperson and remark come from a fresh TeamCharacVO, so the row gets that
			    	// class's default values for them.
			    	sqlBatch.add(sqlBuffer1.toString());
		    	}
			}
		}
		
	}catch (Exception e) {
		log.error(e.getMessage());
		throw new Exception(e.getMessage());
	}
	
}
public int getUserid(DBManager dbManager,String  userName) throws Exception {
	//获取id
	int backInt=0;
	try {
		// Exact match on username among users with delflag 0. Any query error is logged and gives
		// 0, which the import then writes as the user id.
		backInt = dbManager.executeQueryInt("select userid from org_userinfo where username='"+escapeSql(userName)+"' and delflag=0");
	}catch (SQLException e) {
		log.info("getTotalCount Error ,and Exception msg is:"+e);
	}catch (Exception e) {
		log.info("getTotalCount Error ,and Exception msg is:"+e);
	}
	return backInt;
}
public String getCharacValueID(DBManager dbManager,String stringValue, String charaID)throws Exception {
	//查询id 
	String id="0";
	try {
		// Returns the option code as text. A null or empty result, or any error, gives "0". The
		// characteristic id is compared as a quoted literal.
		id = dbManager.executeQueryString("select CHARACVALUE from CFG_CHARACVALUE where stringValue='"+escapeSql(stringValue)+"' and charaid='"+escapeSql(charaID)+"'");
		if(id==null||id.equals(""))
			id="0";
	}catch (SQLException e) {
		log.info("getTotalCount Error ,and Exception msg is:"+e);
	}catch (Exception e) {
		log.info("getTotalCount Error ,and Exception msg is:"+e);
	}
	return id;
}
public  int getPjtype(DBManager dbManager,String projectId) throws SQLException,Exception{
	// Unlike getPjFlag, errors are not caught here and reach the caller.
	return dbManager.executeQueryInt("select type from pj_baseinfo where projectid='"+escapeSql(projectId)+"'");
}
}
