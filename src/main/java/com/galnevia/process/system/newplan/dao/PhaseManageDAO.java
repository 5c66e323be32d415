/*
 * Reads, deletes and recomputes a project's plan tree, which is made of pj_phase rows plus work
 * items held in the five tables phaseworkitem_151 to phaseworkitem_155. Queries are built as SQL
 * text. Tree loading unions pj_phase with one select per work-item table (getWorkitemSql), adds
 * back any ancestors the filters removed by matching sequencekey prefixes (getParentidSql), and
 * passes the rows to PhaseTreeViewDAO for JSON. Deletion runs several guard queries, collects its
 * statements in one list, runs them with executeBatch and then calls updatePhasepercent. Text ids
 * from callers pass through toId or toIdList, which parse them as long before they are placed in
 * SQL.
 */
package com.galnevia.process.system.newplan.dao;

import com.galnevia.bpm.process.WFProductor;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.Tools;
import com.galnevia.process.system.newplan.vo.GetSequencekey;
import com.galnevia.process.system.plan.vo.PlanVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.process.workitem.auth.VocationAccessCtl;
import com.galnevia.process.workitem.config.WorkitemConfiguration;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Each public method takes the DBManager to run its SQL through as its first argument, and no
 * method writes instance state, so nothing from one call carries into the next.
 */
public class PhaseManageDAO{

	private ILogger log = LoggerManager.getInstance().create(this.getClass()
    .getName());

	HashMap<String, HashMap<String, String>> updateMsg = new HashMap<String, HashMap<String,String>>();
	/**
	 * 返回两日期间的工作日天数
	 * @param manager
	 * @param startdate
	 * @param enddate
	 * @param projectid
	 * @return
	 * @throws ParseException
	 */
	public int getWorkDays(DBManager manager, String startdate, String enddate,String projectid)throws ParseException{
		// A missing bound yields 0 work days rather than an exception.
		if(startdate == null || enddate == null){
			return 0;
		}
		// Both values need at least ten characters, the length of a yyyy-MM-dd date; anything
		// shorter also yields 0.
		if(startdate.length() >= 10 && enddate.length() >= 10){
			String sdate = new DateUtil().interceptDate(startdate);
			String edate = new DateUtil().interceptDate(enddate);
			Date startDate = DateUtil.convertStringToDate("yyyy-MM-dd", sdate);
			Date endDate = DateUtil.convertStringToDate("yyyy-MM-dd", edate);
			Tools tool = new Tools();
			// projectid must be numeric text, otherwise Long.parseLong throws
			// NumberFormatException; the calendar-based count from Tools is narrowed to int.
			return (int)tool.getWorkDaysFromCalendar(manager,startDate,endDate,Long.parseLong(projectid));
		}
		return 0;
	}

	/**
	 * Returns a scalar subquery, not a value: a comma-joined list of usernames that have an access
	 * row for the phase. Because it refers to pj_phase.phaseid, it is only valid inside a query
	 * whose FROM clause is pj_phase.
	 */
	private String getUsers()  throws Exception{
		String dbType = Environment.getInstance().getParameter("jdbc.dbtype").getValue();
		StringBuffer usersStr = new StringBuffer();

		// The sqlserver branch concatenates with ',' + username and passes the result through
		// stuff2 with 1,1,''. Every other database type uses wmsys.wm_concat.
		if(dbType.equalsIgnoreCase("sqlserver"))
		{
			usersStr.append("stuff2((select ','+username from org_userinfo c left join pj_phase_access d on c.userid = d.userid where d.id  = pj_phase.phaseid),1,1,'')");
		}else
		{
			usersStr
			.append("(select wmsys.wm_concat(username) from org_userinfo c left join pj_phase_access d on c.userid = d.userid where d.id  = pj_phase.phaseid)");

		}
		return usersStr.toString();
	}

	/**
	 * Same shape as getUsers, but it joins the user ids from pj_phase_access instead of names, so
	 * the owner column of the tree query carries ids while ownername carries names.
	 */
	private String getUserids()  throws Exception{
		String dbType = Environment.getInstance().getParameter("jdbc.dbtype").getValue();
		StringBuffer usersStr = new StringBuffer();

		if(dbType.equalsIgnoreCase("sqlserver"))
		{
			usersStr.append("stuff2((select concat(',',to_char(userid)) from pj_phase_access where id  = pj_phase.phaseid),1,1,'')");
		}else
		{
			usersStr
			.append("(select wmsys.wm_concat(userid) from pj_phase_access where id  = pj_phase.phaseid)");

		}
		return usersStr.toString();
	}

	public HashMap getPhaseListCat4Tree(DBManager manager,long projectid,String defaltstartdate,String accessKey,int userid,String strAccessType,Hashtable tableCommonResult,Hashtable tableAccessResult,int rowTotal,String notInString)throws Exception{
		// The whole union is wrapped in select * from (...) so that the not-in filter and the
		// search conditions appended later apply to pj_phase rows and work-item rows alike.
		StringBuffer sql = new StringBuffer();
		sql.append("select * from (");
		// The column list must match getWorkitemSql in count and order, because union all pairs
		// columns by position. Columns that only work items have are filled here with constants
		// such as '' code and 0 assigntoid. phasetypename picks the workprocess objectid from
		// phaseorstep through the CASE expression.
		sql.append("select phaseid,parentphaseid,phasename,'' code,0 as assigntoid,'0' assignto,contactid,ismantory ismantoryFlag,phasetype,(select w.classname from workprocess w where objectid=(case phaseorstep when 0 then 21 when 1 then 24 when 2 then 22 when 3 then 23 else -1 end ) and classid=phasetype)phasetypename,");
		sql.append("sequencekey,completepercent,approvalstatus,description,");
		sql.append("remark,remark2,pj_phase.modifydate,(select username from org_userinfo where userid = pj_phase.modifyperson) modifypersonname,pj_phase.modifyperson,planstartdate,planenddate,0 planworkday,0 planworktime,");
		sql.append("forecastdate,forecastenddate,0 forecastworkday,0 reqworktime,actualstartdate,acutalenddate,0 actualworkday,0 actualworktime,");
		sql.append("firststartdate,firstenddate,previousstartdate,previousenddate,");
		sql.append("basestartdate,baseenddate,(select pjbi.type from pj_baseinfo pjbi where pjbi.projectid = pj_phase.projectid)projecttype,projectid,(select pjb.projectname from pj_baseinfo pjb where pjb.projectid = pj_phase.projectid)projectname,phaseorstep,delflag,'' as flag,");
		sql.append("draftflag,fixworkflow,methodtemplateid,planworkload,planworkloadrate,actualWorkload,planincomepercent,currentphase,percent,");
		// The three history lookups read pj_phase_his. firstPlanWorkload comes from the lowest
		// projectVer, basePlanWorkload from the highest, and previosPlanWorkload from the highest
		// version below the maximum. With only one stored version, the previous lookup finds no
		// row.
		sql.append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID");
		sql.append(" and projectVer=(select min(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as firstPlanWorkload,");
		sql.append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID");
		sql.append(" and projectVer=(select MAX(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as basePlanWorkload,");
		sql.append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID");
		sql.append(" and projectVer=(select max(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID");
		sql.append(" and his_1.projectVer<(select max(projectVer) from pj_phase_his his_2 where his_2.phaseID=pj_phase.phaseID))) as previosPlanWorkload,");
		// scheduleIndicator and schedulevariable read the same subquery; NVL turns a missing
		// indicator row into 0.
		sql.append("NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as scheduleIndicator, ");
		sql.append("NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as schedulevariable ");
		// attachflag counts files of four relateobjecttype values attached to this phase in this
		// project. relateflag counts task relations where the phase is predecessor (types 1 or 3)
		// or successor (types 2, 3 or 4).
		sql.append(",phasestatus,(select statname from workprocess_stat where statid=phasestatus and objectid=(case phaseorstep when 0 then 21 when 1 then 24 when 2 then 22 when 3 then 23 else -1 end ))phasestatusname,(select count(*) from pj_fileinfo m where (m.relateobjecttype='1' or m.relateobjecttype='4' or m.relateobjecttype='5' or m.relateobjecttype='6') and m.busiobjectid=pj_phase.projectid and detailobjectid=phaseID) attachflag, ");
		sql.append("(select count(*) from tk_taskrelation where (pretaskid=phaseID and preprojectid=pj_phase.projectid and (relatetype='1' or relatetype='3')) or (posttaskid=phaseID and postprojectid=pj_phase.projectid and (relatetype='2' or relatetype='3' or relatetype='4')))  relateflag,");
		sql.append("case ismantory when 1 then '不可裁剪' else '' end ismantory,case initphase when 1 then '初始阶段' else '' end initphase,");
		// processflag counts workflow rows with status 1 and delflag 0 for any of the four phase
		// object types.
		sql.append(" (select count(*)  from obj_workflow where (objecttype=21 or objecttype=22 or objecttype=23 or objecttype=24) and status=1 and delflag=0 and projectid=pj_phase.projectid and objectid=phaseID) processflag,");
		sql.append(getUsers()+" ownername,");
		sql.append(getUserids()+" owner ");
		sql.append(" from pj_phase ");
		// With an access key, the join plus f.userid = userid keeps only phases that have an
		// access row for this user. strAccessType is appended verbatim, so it must begin with its
		// own connective, for example " and ...".
		if (accessKey != null) {
            sql.append(" left join pj_phase_access f on pj_phase.phaseid = f.id ");
            sql.append("where delflag=0 ");
            // A projectid of 0 leaves out the project filter, so phases of every project match.
            if (!"".equals(projectid) && projectid != 0) {
                    sql.append(" and projectid=" + projectid);
            }
            sql.append(" and f.userid= ");
            sql.append(userid);
            sql.append(strAccessType);
         } else {
            sql.append("where delflag=0 ");
            if (!"".equals(projectid) && projectid != 0) {
                    sql.append(" and projectid=" + projectid);
            }
         }
		sql.append("  union all  ");
		// Adds one select per work-item table, ids 151 through 155. The separator is skipped after
		// 155 so the union ends without a dangling union all.
		for (int i=151; i < 156; i++) {
			sql.append(getWorkitemSql(projectid, accessKey, userid, "phaseworkitem_" + i, i,strAccessType,tableCommonResult));
			if(i!=155){
				sql.append("  union all  ");
			}
		}
		// notInString is pasted in as the not-in list here. Below it is also used to drop ancestor
		// ids, so it should be a comma list of ids.
		sql.append(") where phaseid not in ("+notInString).append(") ");
		//当前查询条件
		makeSearchCondition(tableCommonResult, sql);
		makeSearchCondition(tableAccessResult, sql);

		List phaseLeaf = new ArrayList();
		StringBuffer strPhaseLeaf = new StringBuffer("(");
		List phaseList = new ArrayList();
		StringBuffer finalSql = new StringBuffer();
		HashMap hash = new HashMap();
		try {
			// First pass: only the rows that pass every filter, ordered by sequencekey.
			Vector vPhaselist = manager.executeQueryVector3(sql.toString()+" order by sequencekey ");
			PhaseTreeViewDAO daoNew = new PhaseTreeViewDAO(manager);
			if (vPhaselist!= null && vPhaselist.size() != 0) {
				// The ids of every returned row, kept as strings so parentphaseid values can be
				// tested against them with contains.
				List listParentPhaseid = new ArrayList();
				for (int i = 0; i < vPhaselist.size(); i++) {
					listParentPhaseid.add(((Hashtable) vPhaselist.get(i)).get("phaseid".toUpperCase()).toString());
				}
				for (int i = 0; i < vPhaselist.size(); i++) {
					String parentphaseid = "";
					Hashtable data = (Hashtable) vPhaselist.get(i);
					parentphaseid = data.get("parentphaseid".toUpperCase()).toString();
					// A row whose parent did not come back in this result gets that parent
					// recorded as a missing node, both in phaseLeaf and in the SQL id list. The
					// contains checks keep each id from being added twice.
					if (parentphaseid!= null && parentphaseid.trim().length() != 0) {
						if(!listParentPhaseid.contains(parentphaseid)){
							if (!phaseLeaf.contains(parentphaseid) && !phaseList.contains(parentphaseid)){
								phaseLeaf.add(parentphaseid);
								strPhaseLeaf.append(parentphaseid).append(",");
							}
						}
					}
					String sequencekey = data.get("sequencekey".toUpperCase()).toString();
					// Root rows, whose parent is blank or "0", need no ancestor lookup. For the
					// rest, the first four characters of the sequencekey narrow the search to the
					// same top-level branch. This also means every such key must be at least four
					// characters long, or substring throws.
					if (parentphaseid!= null && parentphaseid.trim().length() != 0 && !parentphaseid.equals("0")) {
						Vector currentPhaselist = manager.executeQueryVector3(getParentidSql(sequencekey.substring(0, 4), sequencekey, projectid));
						for (int t = 0; t < currentPhaselist.size(); t++) {
							Hashtable table = (Hashtable) currentPhaselist.get(t);
							String phaseid = table.get("PHASEID").toString();
							// The list is wrapped in commas after removing spaces so whole ids are
							// compared. With notInString "3, 12", the text ",3,12," contains
							// ",12," but not ",1,", so id 1 is kept and id 12 is dropped.
							if(!("," + notInString.replace(" ", "") + ",").contains("," + phaseid + ",")){
								// An ancestor that already came back in the first pass needs no
								// extra fetch; only absent ones are added.
								if (phaseid != null && phaseid.trim().length() != 0 && !listParentPhaseid.contains(phaseid)){
									if (!phaseLeaf.contains(phaseid) && !phaseList.contains(phaseid)){
										phaseLeaf.add(phaseid);
										strPhaseLeaf.append(phaseid).append(",");
									}
								}
							}
						}
					}
				}
			}
			// The trailing -1 closes the list after the last "id,", and keeps the in-list
			// non-empty when no ancestors were missing, for example "(5,7,-1)" or "(-1)".
			strPhaseLeaf.append("-1)");
			// Second pass: and binds tighter than or, so the query returns rows that pass all
			// filters, or rows whose id is in the ancestor list. Missing ancestors therefore come
			// back even when the search conditions would exclude them.
			finalSql.append(sql.toString()+ " or phaseid in " + strPhaseLeaf.toString());
			finalSql.append(" and 1=1 order by sequencekey");
			log.info("高层计划树[sql]：" + finalSql.toString());
			vPhaselist = manager.executeQueryVector3(finalSql.toString());
			// The full row set, the ids that were added only as ancestors, the caller's rowTotal
			// and mode 1 are handed to PhaseTreeViewDAO, whose JSON map is returned.
			hash = daoNew.getPhaseTreeViewDateJson(vPhaselist,defaltstartdate,accessKey,phaseLeaf,rowTotal,1);
			}catch(Exception e){
				log.error(e.getMessage(), e);
				throw e;
			}
		return hash;
	}

	/**
	 * Loads one subtree from the work-item tables only: the given parent plus the ids that
	 * GetSequencekey.getChildWorkItemID returns for it. pj_phase rows and search conditions are
	 * not part of this query.
	 */
	public HashMap getPhaseListCat4TreeRk2(DBManager manager,long projectid,String defaltstartdate,String accessKey,int userid,String strAccessType,Hashtable tableCommonResult,Hashtable tableAccessResult,int rowTotal,String notInString,String parentphaseid)throws Exception{

		StringBuffer sql = new StringBuffer();
		sql.append("select * from ( ");
		for (int i=151; i < 156; i++) {
			sql.append(getWorkitemSql(projectid, accessKey, userid, "phaseworkitem_" + i, i,strAccessType,tableCommonResult));
			if(i!=155){
				sql.append(" union all ");
			}
		}
		sql.append(" ) where phaseid not in ("+notInString).append(") ");

		List phaseLeaf = new ArrayList();
		HashMap hash = new HashMap();
		String phaseParentid = "";
		if(parentphaseid!=null&&parentphaseid.trim().length()!=0){
			// toId throws NumberFormatException for non-numeric text. The parent goes into
			// phaseLeaf so the tree view treats it as an added node.
			parentphaseid = toId(parentphaseid);
			phaseLeaf.add(parentphaseid);
			GetSequencekey gsc = new GetSequencekey(manager);
			phaseParentid = gsc.getChildWorkItemID(parentphaseid, "-1");
		}
		// When the child lookup returns an empty string, the in-list holds only the parent;
		// otherwise the parent and the returned child list are joined with a comma.
		if ("".equals(phaseParentid))
		{
			sql.append(" and  phaseid in ("+parentphaseid+") order by sequencekey ");
		}
		else
		{
			sql.append(" and  phaseid in ("+parentphaseid+","+phaseParentid+") order by sequencekey ");
		}

		try {
			Vector vPhaselist = manager.executeQueryVector3(sql.toString());
			PhaseTreeViewDAO daoNew = new PhaseTreeViewDAO(manager);
			// rowTotal is fixed at 1 and the mode at 2, in place of the caller's values used by
			// the full-tree query.
			hash = daoNew.getPhaseTreeViewDateJson(vPhaselist,defaltstartdate,accessKey,phaseLeaf,1,2);
			}catch(Exception e){
				log.error(e.getMessage(), e);
				throw e;
			}
		return hash;
	}


	/**
	 * Builds the select for one work-item table, shaped to union with the pj_phase branch.
	 * Requested dates become plan dates and plan dates become forecast dates. createdate fills
	 * every first, previous and base date, the history workloads are 0.00 and both schedule
	 * columns are 99. type is used both as the entityid filter and as the workprocess objectid.
	 * For example, tableName phaseworkitem_153 with type 153 reads from phaseworkitem_153, joins
	 * phaseworkitem_153_access when an access key is given, and filters entityid=153.
	 */
	public String getWorkitemSql(long projectid,String accessKey,int userid,String tableName ,int type,String strAccessType,Hashtable tableCommonResult)throws Exception{
		StringBuffer sql = new StringBuffer();
		sql.append("select id phaseid,parentworkitemid parentphaseid,name phasename,code,assignto as assigntoid,(select username from org_userinfo where userid = " + tableName + ".assignto) assignto,0 contactid,0 ismantoryFlag,objtype phasetype,(select w.classname from workprocess w where objectid="+type+" and classid=objtype) phasetypename,");
		sql.append("sequencekey,completepercent,0 approvalstatus,description,");
		sql.append("'' remark,'' remark2," + tableName + ".modifydate,(select username from org_userinfo where userid = " + tableName + ".modifyperson) modifypersonname,modifyperson,reqstartdate planstartdate,reqfinishdate planenddate,");
		sql.append("planworkday,planworktime,planstartdate as forecastdate,planfinishdate as forecastenddate, forecastworkday,");
		sql.append("reqworktime,actualstartdate,actualfinishdate as acutalenddate,actualworkday,actualworktime,");
		sql.append("createdate firststartdate,createdate firstenddate,createdate previousstartdate,createdate previousenddate,");
		sql.append("createdate basestartdate,createdate baseenddate,(select pjbi.type from pj_baseinfo pjbi where pjbi.projectid = " + tableName + ".projectid)projecttype,projectid,(select pjb.projectname from pj_baseinfo pjb where pjb.projectid = " + tableName + ".projectid)projectname,entityid phaseorstep,delflag,'' as flag,");
		sql.append("0 draftflag,0 fixworkflow,0 methodtemplateid,planworktime as planworkload,planworkday as planworkloadrate,actualworktime as actualWorkload,completepercent as planincomepercent,0 currentphase,completepercent as percent,");
		sql.append("0.00 as firstPlanWorkload,");
		sql.append("0.00 as basePlanWorkload,");
		sql.append("0.00 as previosPlanWorkload,");
		sql.append("99 scheduleIndicator, ");
		sql.append("99 schedulevariable, ");
		sql.append("objstat phasestatus,(select statname from workprocess_stat where statid=objstat and objectid=entityid)phasestatusname,0 attachflag, ");
		sql.append("0 relateflag,");
		sql.append("'' ismantory,'' initphase,");
		sql.append("0 processflag,");
		sql.append("(select username from org_userinfo where userid = " + tableName + ".owner) as ownername,");
		// owner is cast to varchar(100) so it can sit in the same union column as the comma-joined
		// id text from getUserids.
		sql.append("cast(owner as varchar(100)) owner ");
		sql.append(" from " + tableName + " ");
		if (accessKey != null) {
	        // The access table name is derived by adding _access to the item table, so each of the
	        // five tables needs a matching access table.
	        sql.append(" left join " + tableName + "_access f on " + tableName + ".id = f.id ");
	        sql.append("where delflag=0 and entityid=" + type);
	        if (!"".equals(projectid) && projectid != 0) {
	                sql.append(" and projectid=" + projectid);
	        }
	        sql.append(" and f.userid= ");
	        sql.append(userid);
	        sql.append(strAccessType);
	     } else {
	        sql.append("where delflag=0 and entityid=" + type);
	        if (!"".equals(projectid) && projectid != 0) {
	                sql.append(" and projectid=" + projectid);
	        }
	     }
		return sql.toString();
	}

    /**
     * Looks up the sequencekey of a live work item by id across all five tables.
     * executeQueryString returns a single value, so the id is expected to appear in at most one
     * table.
     */
    private String getSeq(DBManager manager,String pwid) throws SQLException,Exception
    {
    		StringBuffer sqlBuf = new StringBuffer();
    		sqlBuf.append("select sequencekey from ");
	    	sqlBuf.append("((SELECT id,sequencekey FROM phaseworkitem_151 WHERE delflag=0) ");
	    	sqlBuf.append(" union all ");
	    	sqlBuf.append("(SELECT id,sequencekey FROM phaseworkitem_152 WHERE delflag=0)");
	    	sqlBuf.append(" union all ");
	    	sqlBuf.append("(SELECT id,sequencekey FROM phaseworkitem_153 WHERE delflag=0)");
	    	sqlBuf.append(" union all ");
	    	sqlBuf.append("(SELECT id,sequencekey FROM phaseworkitem_154 WHERE delflag=0)");
	    	sqlBuf.append(" union all ");
	    	sqlBuf.append("(SELECT id,sequencekey FROM phaseworkitem_155 WHERE delflag=0))");
	    	sqlBuf.append(" where id ="+toId(pwid));

	    	return manager.executeQueryString(sqlBuf.toString());
    }

	/**
	 * Returns the ids of every live row in the project, in pj_phase or any work-item table, whose
	 * sequencekey is a proper prefix of sequenceKey, that is, every ancestor. For key "00010002",
	 * a row "0001" matches: its length 4 is below 8, and substr('00010002',0,4) is "0001". The row
	 * itself is excluded by the length test. The like prefix only narrows the candidates; with
	 * Oracle, position 0 in substr is treated as 1.
	 */
	private String getParentidSql(String sequencekeyStrSubstring ,String sequenceKey,long projectid)throws Exception{
		StringBuffer sql = new StringBuffer();
		sql.append("select phaseid from pj_phase  where sequencekey like '"+sequencekeyStrSubstring+"%' and length(sequencekey)<"+sequenceKey.length()+"  and sequencekey =substr('"+sequenceKey+"',0,length(sequencekey)) and delflag = 0 and projectid="+projectid);
		sql.append(" union all select id phaseid from phaseworkitem_151  where sequencekey like '"+sequencekeyStrSubstring+"%' and length(sequencekey)<"+sequenceKey.length()+"  and sequencekey =substr('"+sequenceKey+"',0,length(sequencekey)) and delflag = 0 and projectid="+projectid);
		sql.append(" union all select id phaseid from phaseworkitem_152  where sequencekey like '"+sequencekeyStrSubstring+"%' and length(sequencekey)<"+sequenceKey.length()+"  and sequencekey =substr('"+sequenceKey+"',0,length(sequencekey)) and delflag = 0 and projectid="+projectid);
		sql.append(" union all select id phaseid from phaseworkitem_153  where sequencekey like '"+sequencekeyStrSubstring+"%' and length(sequencekey)<"+sequenceKey.length()+"  and sequencekey =substr('"+sequenceKey+"',0,length(sequencekey)) and delflag = 0 and projectid="+projectid);
		sql.append(" union all select id phaseid from phaseworkitem_154  where sequencekey like '"+sequencekeyStrSubstring+"%' and length(sequencekey)<"+sequenceKey.length()+"  and sequencekey =substr('"+sequenceKey+"',0,length(sequencekey)) and delflag = 0 and projectid="+projectid);
		sql.append(" union all select id phaseid from phaseworkitem_155  where sequencekey like '"+sequencekeyStrSubstring+"%' and length(sequencekey)<"+sequenceKey.length()+"  and sequencekey =substr('"+sequenceKey+"',0,length(sequencekey)) and delflag = 0 and projectid="+projectid);
		return sql.toString();

	}
	/**
	 * Fills a ProjectVO from pj_baseinfo; if several rows came back, the last one would win.
	 */
	public ProjectVO getProjectName(DBManager manager,long projectid){
		ProjectVO pVO = new ProjectVO();
		try {
		    Vector listParam = manager.executeQueryVector3("select projectName,type,parentprojectid,planstartdate from pj_baseinfo where projectid=" + projectid);
		    for (Iterator iter = listParam.iterator(); iter.hasNext();) {
		        Hashtable map = (Hashtable) iter.next();
		        pVO.projectname=map.get("projectName".toUpperCase()).toString();
		        pVO.type=Integer.parseInt(map.get("type".toUpperCase()).toString());
		        pVO.parentprojectid=Integer.parseInt(map.get("parentprojectid".toUpperCase()).toString());
		        // Keeps only the first ten characters, the date part. Any exception in this
		        // method, including a date shorter than ten characters, is logged and a partly
		        // filled VO is returned.
		        pVO.defaltstartdate=map.get("planstartdate".toUpperCase()).toString().substring(0,10);
		     }
		} catch (Exception e) {
        log.error("Erroe ocure while getProjectName:message is:"+e.getMessage());
		}
		return pVO;
	}

	/**
	 * 在阶段树中删除选中的阶段
	 *@param manager
	 *@param pjp
	 *@return int
	 */
	public int delPjPhase(DBManager manager, PhaseVO pjp){
		// If this lookup fails, the flag stays 0 and deletion goes on as if the phase were not
		// mandatory.
		int isMustflag = 0;
		try {
			isMustflag = manager.executeQueryInt(" select ismantory from pj_phase where phaseid=" + pjp.phaseid);
		} catch (Exception e) {
			log.error("delPjPhase() [message]:" + e.getMessage());

		}
		// Return codes, checked in this order: -100 when ismantory is 1, -50 when children exist,
		// -200 when timesheets exist, -250 when the phase has an actual start or end date, and 1
		// on success. Every early return happens before any write.
		if(isMustflag == 1){
			return -100;
		}
		// Children are counted in pj_phase with the same method template, and in each of the five
		// work-item tables through parentworkitemid. A single child anywhere blocks the delete.
		int rowCount = CommonUtilFunction.getRowCountOfTable(manager,"pj_phase", " where parentphaseid=" + pjp.phaseid + " and delflag=0" + " and projectid =" + pjp.projectid + " and methodtemplateid="+pjp.methodtemplateid );
		for(int i=1;i<6;i++){
			rowCount += CommonUtilFunction.getRowCountOfTable(manager,"phaseworkitem_15"+i, " where parentworkitemid=" + pjp.phaseid + " and delflag=0" + " and projectid =" + pjp.projectid);
		}
		if(rowCount >= 1){
			return -50;
		}
		List sqlList = new ArrayList();
		try {
			String proefforstr = manager.executeQueryString(" select effortmode from pj_baseinfo where projectid='"+pjp.projectid+"'");
			String efforstr = "";
			if(proefforstr.equals("3")){
				efforstr = "tk_baseinfo";
			}else{
				efforstr = "tk_taskscopeinfo";
			}
			int isTime = manager.executeQueryInt("select count(*) from wk_timesheet where taskphase="+pjp.phaseid+" and projectid="+pjp.projectid);
			if(isTime>0){
				return -200;
			}
			// Counts the phase only if both actual dates are null, so 0 means work has started or
			// ended, or that no row exists for this id.
			int cbsTrack = manager.executeQueryInt("select count(phaseid) from pj_phase  where actualstartdate is null and acutalenddate is null and phaseID="+pjp.phaseid);
			if(cbsTrack==0){
				return -250;
			}
			// Links from fin_cbs_track to this phase are reset to 0 rather than deleted.
			String up_fin_cbs_track = "update fin_cbs_track fct set relmilestone=0 where fct.relmilestone="+pjp.phaseid;
			sqlList.add(up_fin_cbs_track);
			StringBuffer buf = new StringBuffer();
			StringBuffer sf = new StringBuffer();
			//在删除阶段时从新构建树形结构
			String sql = "update pj_phase set delflag=1 where phaseid="+pjp.phaseid;
			
			// The soft delete is issued on its own, before the batch. It runs ahead of
			// sequenceKeySqlForDelAction, which is given the same delflag=0, project and template
			// filter. The hard delete and cleanup below are only queued in sqlList.
			manager.update(sql); 
			CommonUtilFunction.sequenceKeySqlForDelAction(manager,
					"pj_phase", "phaseid", (pjp.phaseid + ""), " and delflag=0" + " and projectid =" + pjp.projectid + " and methodtemplateid="+pjp.methodtemplateid );
			sf.append("delete from  pj_phase ").append(" where phaseid=").append(pjp.phaseid);
			sqlList.add(sf.toString());
			//删除阶段关联自定义字段
			sqlList.add("delete from phase_field where itemid = " + pjp.phaseid);
			// Mapping rows are removed in both directions, where the phase is the predecessor and
			// where it is the successor.
			sqlList.add("delete wbs_map where prewbsid=" + pjp.phaseid + " and preprojectid=" + pjp.projectid);
			sqlList.add("delete wbs_map where postwbsid=" + pjp.phaseid + " and postprojectid=" + pjp.projectid);
			// With the new workflow engine, WFProductor supplies the delete statements. Otherwise,
			// active workflow steps (status 1) for the four phase object types are set to status
			// 3.
			if(GlobalVariable.isNewWorkFlow()){
				sqlList.addAll(new WFProductor("-1",manager).delFlow("21,22,23,24", (int) pjp.phaseid,null));
			}else{
				buf.append("update obj_wfstep set status=3 where status=1 and objecttype in (21,22,23,24) and objectid=");
				buf.append(pjp.phaseid);
				sqlList.add(buf.toString());
			}

			// Runs while the pj_phase row still exists, since the hard delete is only queued.
			// Phases with phaseorstep 3 also lose their task relations, which deleterelationMsgSql
			// appends to sqlList.
			if(manager.executeQueryInt("select phaseorstep from pj_phase where phaseid="+pjp.phaseid) == 3){
				deleterelationMsgSql(manager,pjp.projectid,pjp.phaseid,1,sqlList);
			}

	        manager.executeBatch(sqlList);

	        // Income percentages are recomputed after the batch, so the removed phase no longer
	        // counts toward the totals.
	        updatePhasepercent(manager,pjp.projectid);
		} catch (Exception e) {
			log.error("delPjPhase() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sqlList.toString());
			throw new RuntimeException(e);
		}
		return 1;
	}

	public String getPhaseplanworkload(DBManager manager,long projectid) throws Exception{
		StringBuffer sql = new StringBuffer();
		String planworkload = "0";
		// Only live top-level rows (phaseorstep=0) are summed. The second sum in the select is not
		// read here.
		sql.append("select sum(planworkload) as planworkload,sum(actualworkload) from pj_phase where projectid="+projectid+" and delflag=0 and phaseorstep=0");
		try {
		    Iterator iter = manager.executeQueryVector3(sql.toString()).iterator();
		    if (iter.hasNext()) {
		         Hashtable map = (Hashtable) iter.next();
		         planworkload = map.get("planworkload".toUpperCase()).toString();
		    }
		} catch (Exception e) {
		    log.error(e.getMessage(), e);
		    throw new Exception(e.getMessage());
		}
		return planworkload;
	}

	public String getPhaseactualworkload(DBManager manager,long projectid) throws Exception{
		StringBuffer sql = new StringBuffer();
		String actualworkload = "0";
		// Same filter as the plan total, so both totals cover the same set of phases.
		sql.append("select sum(actualworkload) as actualworkload from pj_phase where projectid="+projectid+" and delflag=0 and phaseorstep=0");
		try {
		    Iterator iter = manager.executeQueryVector3(sql.toString()).iterator();
		    if (iter.hasNext()) {
		         Hashtable map = (Hashtable) iter.next();
		         actualworkload = map.get("actualworkload".toUpperCase()).toString();
		    }
		} catch (Exception e) {
		    log.error(e.getMessage(), e);
		    throw new Exception(e.getMessage());
		}
		return actualworkload;
	}

	/**
	 * Blank or null totals are turned into "0" before use, because getSql4DataBase parses them
	 * with Double.parseDouble, which would throw on an empty string.
	 */
	public void updatePhasepercent(DBManager manager,long projectid) throws Exception{
		String planworkload = "0";
		String actualworkload = "0";

		try {
			planworkload = getPhaseplanworkload(manager,projectid);
			actualworkload = getPhaseactualworkload(manager,projectid);

			if(planworkload == null || planworkload.equals("")){
				planworkload = "0";
			}
			if(actualworkload == null || actualworkload.equals("")){
				actualworkload = "0";
			}
			getSql4DataBase(manager,actualworkload,planworkload,projectid);
		} catch (Exception e) {
		    log.error(e.getMessage(), e);
		    throw new Exception(e.getMessage());
		}

	}
	/**
	 * Sets each phase's share of the project total as workload*100/sum. The four branches follow
	 * which totals are zero, so a zero total is never used as a divisor and its percentage is set
	 * to 0 directly. For example, with a plan total of 40 and a phase plan workload of 10,
	 * planincomepercent becomes 25. Rows with phaseorstep 0 or 1 are updated, but the denominator
	 * sums only phaseorstep 0.
	 */
	private void getSql4DataBase(DBManager manager,String actualworkload,String planworkload,long projectid) throws Exception{
		String dbType = Environment.getInstance().getParameter("jdbc.dbtype").getValue();
		if (dbType.equalsIgnoreCase("mysql")) {
			List sqlList = new ArrayList();
			String sql = "select phaseid from pj_phase where projectid="+projectid+" and delflag=0 and phaseorstep in (0,1)";
			// Starts with -1 so the in-list stays valid when the project has no phases, for
			// example "-1" or "-1,5,7".
			StringBuffer phaseStr = new StringBuffer("-1");
			Vector vPhaselist = manager.executeQueryVector3(sql);
			if(Double.parseDouble(planworkload) == 0 && Double.parseDouble(actualworkload) == 0){
				for(int p = 0;p < vPhaselist.size();p++){
					Hashtable htPhase = (Hashtable)vPhaselist.get(p);
					phaseStr.append(","+htPhase.get("PHASEID").toString());
				}
				String sql1 = "update pj_phase set planincomepercent=0,actualincomepercent=0 where phaseid in ("+ phaseStr +")";
				sqlList.add(sql1);

			}else if(Double.parseDouble(planworkload) == 0 && Double.parseDouble(actualworkload) != 0){
				for(int p = 0;p < vPhaselist.size();p++){
					Hashtable htPhase = (Hashtable)vPhaselist.get(p);
					String phaseid = htPhase.get("PHASEID").toString();
					// MySQL branch: one query per phase computes the value, and the update is
					// queued with the number written in as a literal. The whole set runs as one
					// batch at the end.
					double actualincomepercent = manager.executeQueryDouble("select actualworkload*100/(select sum(actualworkload) from pj_phase where projectid="+projectid+" and delflag=0 and phaseorstep=0) from pj_phase a where a.phaseid="+phaseid);
					String sql1 = "update pj_phase set planincomepercent=0,actualincomepercent="+actualincomepercent+" where phaseid="+phaseid;
					sqlList.add(sql1);
				}
			}else if(Double.parseDouble(planworkload) != 0 && Double.parseDouble(actualworkload) == 0){
				for(int p = 0;p < vPhaselist.size();p++){
					Hashtable htPhase = (Hashtable)vPhaselist.get(p);
					String phaseid = htPhase.get("PHASEID").toString();
					double planincomepercent = manager.executeQueryDouble("select planworkload*100/(select sum(planworkload) from pj_phase where projectid="+projectid+" and delflag=0 and phaseorstep=0) from pj_phase a where a.phaseid="+phaseid);
					String sql1 = "update pj_phase set actualincomepercent=0,planincomepercent="+planincomepercent+" where phaseid="+phaseid;
					sqlList.add(sql1);
				}
			}else{
					for(int p = 0;p < vPhaselist.size();p++){
					Hashtable htPhase = (Hashtable)vPhaselist.get(p);
					String phaseid = htPhase.get("PHASEID").toString();
					double planincomepercent = manager.executeQueryDouble("select planworkload*100/(select sum(planworkload) from pj_phase where projectid="+projectid+" and delflag=0 and phaseorstep=0) from pj_phase a where a.phaseid="+phaseid);
					double actualincomepercent = manager.executeQueryDouble("select actualworkload*100/(select sum(actualworkload) from pj_phase where projectid="+projectid+" and delflag=0 and phaseorstep=0) from pj_phase c where c.phaseid="+phaseid);
					String sql1 = "update pj_phase set planincomepercent="+planincomepercent+",actualincomepercent="+actualincomepercent+" where phaseid="+phaseid;
					sqlList.add(sql1);
				}
			}
			manager.executeBatch(sqlList);
		}else{
			// Other databases: a single update with correlated subqueries computes every phase's
			// share in one statement.
			StringBuffer sql = new StringBuffer();
			if(Double.parseDouble(planworkload) == 0 && Double.parseDouble(actualworkload) == 0){
				sql.append("update pj_phase b set planincomepercent=0,actualincomepercent=0  where phaseid in (select phaseid from pj_phase where projectid="+projectid+" and delflag=0 and phaseorstep in (0,1))");
			}else if(Double.parseDouble(planworkload) == 0 && Double.parseDouble(actualworkload) != 0){
				sql.append("update pj_phase b set planincomepercent=0,actualincomepercent=(select actualworkload*100/(select sum(actualworkload) from pj_phase where")
				   .append(" projectid="+projectid+" and delflag=0 and phaseorstep=0) from pj_phase a where a.phaseid=b.phaseid) where phaseid")
				   .append(" in (select phaseid from pj_phase where projectid="+projectid+" and delflag=0 and phaseorstep in (0,1))");
			}else if(Double.parseDouble(planworkload) != 0 && Double.parseDouble(actualworkload) == 0){
				sql.append("update pj_phase b set actualincomepercent=0,planincomepercent=(select planworkload*100/(select sum(planworkload) from pj_phase where")
				   .append(" projectid="+projectid+" and delflag=0 and phaseorstep=0) from pj_phase a where a.phaseid=b.phaseid) where phaseid")
				   .append(" in (select phaseid from pj_phase where projectid="+projectid+" and delflag=0 and phaseorstep in (0,1))");
			}else{
				sql.append("update pj_phase b set planincomepercent=(select planworkload*100/(select sum(planworkload) from pj_phase where")
				   .append(" projectid="+projectid+" and delflag=0 and phaseorstep=0) from pj_phase a where a.phaseid=b.phaseid) ")
				   .append(", actualincomepercent=(select actualworkload*100/(select sum(actualworkload) from pj_phase where")
				   .append(" projectid="+projectid+" and delflag=0 and phaseorstep=0) from pj_phase c where c.phaseid=b.phaseid)")
				   .append(" where phaseid in (select phaseid from pj_phase where projectid="+projectid+" and delflag=0 and phaseorstep in (0,1))");
			}
			manager.update(sql.toString());
		}
	}

	/**
	 * 获取计划组
	 * @return ArrayList
	 * @throws Exception
	 */
	public List groupPlanInfo(DBManager manager) throws Exception {
		List planGroupList = new ArrayList();
		String sql = null;
		try {

	        //获取计划组
	        Iterator iter = manager.executeQueryVector3(
					"select paraid,paraname  from cfg_DictionaryPara where delflag=0 and paratypename='CMN_WORKFLOW_TYPE' order by paraid").iterator();

	        while (iter.hasNext()) {
	        	PlanVO pBean = new PlanVO();
	            Hashtable map = (Hashtable) iter.next();
	            pBean.setParaId(Integer.parseInt(map.get("paraid".toUpperCase()).toString()));
	            pBean.setParaName(map.get("paraname".toUpperCase()).toString());
	            planGroupList.add(pBean);
	        }
	    } catch (SQLException se) {
	        log.error("groupPlanInfo() [message]:" + se.getMessage() +
	                                          " [String]:" + se.toString() +
	                                          " [sql]:" + sql);
	        throw new Exception(se.getMessage());
	    } catch (Exception e) {
	        log.error("groupPlanInfo() [message]:" + e.getMessage() +
	                                          " [String]:" + e.toString() +
	                                          " [sql]:" + sql);
	        throw new Exception(e.getMessage());
	    }
	    return planGroupList;
	}

	/**
	 * 获取计划模板
	 * @return ArrayList
	 * @throws Exception
	 */
	public List methodPlanInfo(DBManager manager) throws Exception {
		List methodList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		try {

	        //获取计划模板名称
			sql.append("select groupid,methodtemplateid,templatename,")
				.append("(select sum(planworkload) from pj_phase a where projectid is null and delflag=0 and phaseorstep=0 and a.methodtemplateid=b.methodtemplateid) as planworkload")
				.append(" from cfg_method b where delflag=0 and type=0");
	        Iterator iter = manager.executeQueryVector3(sql.toString()).iterator();

	        while (iter.hasNext()) {
	        	PlanVO pBean = new PlanVO();
	            Hashtable map = (Hashtable) iter.next();
	            pBean.setParaId(Integer.parseInt(map.get("groupid".toUpperCase()).toString()));
	            pBean.setMethodTemplateId(Integer.parseInt(map.get("methodtemplateid".toUpperCase()).toString()));
	            // A blank workload, as when a template has no phases, is stored as 0.
	            if(map.get("planworkload".toUpperCase()).toString() != null && !map.get("planworkload".toUpperCase()).toString().equals("")){
	            	pBean.setWorkload(Double.parseDouble(map.get("planworkload".toUpperCase()).toString()));
	            }else{
	            	pBean.setWorkload(0);
	            }
	            pBean.setTemplateName(map.get("templatename".toUpperCase()).toString());
	            //填充模板阶段列表、
	            pBean.setPhaselist(methodphaselist(manager,pBean.getMethodTemplateId()));
	            methodList.add(pBean);
	        }
	    } catch (SQLException se) {
	        log.error("methodPlanInfo() [message]:" + se.getMessage() +
	                                          " [String]:" + se.toString() +
	                                          " [sql]:" + sql);
	        throw new Exception(se.getMessage());
	    } catch (Exception e) {
	        log.error("methodPlanInfo() [message]:" + e.getMessage() +
	                                          " [String]:" + e.toString() +
	                                          " [sql]:" + sql);
	        throw new Exception(e.getMessage());
	    }
	    return methodList;
	}

	/**
	 * Joins the template's top-level phase names in sequencekey order with a full-width semicolon,
	 * for example "A；B；C". A template with no phases gives "".
	 */
	public String methodphaselist(DBManager manager,int methodTemplateId) throws Exception {
		String phasename = "";
		StringBuffer sql = new StringBuffer();
		try {

	        //获取计划模板阶段名称
			sql.append("select phasename from pj_phase a where projectid is null and delflag=0")
				.append(" and phaseorstep=0 and methodtemplateid="+methodTemplateId+" order by sequencekey");
	        Vector vPhase = manager.executeQueryVector3(sql.toString());
	        Hashtable table = new Hashtable();
	        for(int i = 0;i < vPhase.size();i++){
	        	table = (Hashtable)vPhase.get(i);
	        	if(phasename.equals("")){
	        		phasename = table.get("phasename".toUpperCase()).toString();
	        	}else{
	        		phasename = phasename + "；" + table.get("phasename".toUpperCase()).toString();
	        	}
	        }

	    } catch (SQLException se) {
	        log.error("methodPlanInfo() [message]:" + se.getMessage() +
	                                          " [String]:" + se.toString() +
	                                          " [sql]:" + sql);
	        throw new Exception(se.getMessage());
	    } catch (Exception e) {
	        log.error("methodPlanInfo() [message]:" + e.getMessage() +
	                                          " [String]:" + e.toString() +
	                                          " [sql]:" + sql);
	        throw new Exception(e.getMessage());
	    }
	    return phasename;
	}

	/**
	 * Combines the live phase count with pj_baseinfo.phaseid into a flag. It is 1 when phases
	 * exist without that id, 2 when the id is set but no phases exist, 3 when both are present,
	 * and 0 otherwise.
	 */
	public int getprojectphase(DBManager manager,long projectid) throws Exception {
		int flag = 0;
		StringBuffer sql = new StringBuffer();
		try {
			int phasecount = 0;
			int phaseid = 0;
			phasecount = manager.executeQueryInt("select count(phaseid) from pj_phase where  delflag=0 and projectid="+projectid);
			phaseid = manager.executeQueryInt("select phaseid from pj_baseinfo  where projectid="+projectid);
			if (phasecount > 0 && phaseid == 0) {
				flag = 1;
			}else if(phasecount == 0 && phaseid > 0){
				flag = 2;
			}else if(phasecount > 0 && phaseid > 0){
				flag = 3;
			}
		} catch (SQLException se) {
			log.error("getprojectphase() [message]:" + se.getMessage() +
	                                          " [String]:" + se.toString() +
	                                          " [sql]:" + sql);
			throw new Exception(se.getMessage());
		} catch (Exception e) {
			log.error("getprojectphase() [message]:" + e.getMessage() +
	                                          " [String]:" + e.toString() +
	                                          " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}

		return flag;
	}

	/**
	 * Returns pj_baseinfo.phaseid as is; getProPhaseinfo uses this same column as the cfg_method
	 * methodtemplateid.
	 */
	public int getprojectmethod(DBManager manager,long projectid) throws Exception {
		int flag = 0;
		StringBuffer sql = new StringBuffer();
		try {
			flag = manager.executeQueryInt("select phaseid from pj_baseinfo  where projectid="+projectid);
		} catch (SQLException se) {
			log.error("getprojectmethod() [message]:" + se.getMessage() +
	                                          " [String]:" + se.toString() +
	                                          " [sql]:" + sql);
			throw new Exception(se.getMessage());
		} catch (Exception e) {
			log.error("getprojectmethod() [message]:" + e.getMessage() +
	                                          " [String]:" + e.toString() +
	                                          " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}

		return flag;
	}

	public double getprojectworkload(DBManager manager,long projectid) throws Exception {
		double workload = 0;
		StringBuffer sql = new StringBuffer();
		try {
			// Only top-level phases with a non-null methodphaseid are summed.
			workload = manager.executeQueryDouble("select sum(planworkload) from pj_phase where projectid="+projectid+" and delflag=0 and phaseorstep=0 and methodphaseid is not null");
		} catch (SQLException se) {
			log.error("getprojectworkload() [message]:" + se.getMessage() +
	                                          " [String]:" + se.toString() +
	                                          " [sql]:" + sql);
			throw new Exception(se.getMessage());
		} catch (Exception e) {
			log.error("getprojectworkload() [message]:" + e.getMessage() +
	                                          " [String]:" + e.toString() +
	                                          " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}

		return workload;
	}

	/**
	 * Builds a project-level summary from one pj_baseinfo row. The template name and description
	 * come from cfg_method through pj_baseinfo.phaseid. Each date pair is the earliest start and
	 * latest end over live top-level phases, and the workloads are sums over them.
	 */
	public PhaseVO getProPhaseinfo(DBManager manager,long projectid){
		PhaseVO phasev = new PhaseVO();
		StringBuffer sql = new StringBuffer();
		sql.append("select (select templatename from cfg_method where methodtemplateid=(select phaseid from pj_baseinfo  where projectid="+projectid+")) as templatename,")
			.append("(select description from cfg_method where methodtemplateid=(select phaseid from pj_baseinfo  where projectid="+projectid+")) as remark,")
			.append("(select min(planstartdate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectid+") as planstartdate,")
			.append("(select max(planenddate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectid+") as planenddate,")
			.append("(select min(forecastdate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectid+") as forecastdate,")
			.append("(select max(forecastenddate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectid+") as forecastenddate,")
			.append("(select min(firststartdate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectid+") as firststartdate,")
			.append("(select max(firstenddate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectid+") as firstenddate,")
			.append("(select min(previousstartdate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectid+") as previousstartdate,")
			.append("(select max(previousenddate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectid+") as previousenddate,")
			.append("(select min(basestartdate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectid+") as basestartdate,")
			.append("(select max(baseenddate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectid+") as baseenddate,")
			.append("(select min(actualstartdate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectid+") as actualstartdate,")
			.append("(select max(acutalenddate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectid+") as acutalenddate,")
			.append("(select sum(planworkload) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectid+") as planworkload,")
			.append("(select sum(actualWorkload) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectid+") as actualWorkload,")
			.append("(select sum(planworkload*completepercent) from pj_phase  where delflag=0 and phaseorstep=0 and projectid="+projectid+") as allworkload,")
			.append("(select sum(planworkload) from pj_phase  where delflag=0 and phaseorstep=0 and projectid="+projectid+") as allplanworkload,")
			.append("(select sum(planworkload) FROM pj_phase_his his where his.delflag=0 and his.phaseorstep=0 and his.projectID=pj_baseinfo.projectID")
			.append(" and projectVer=(select min(projectVer) from pj_phase_his his_1 where his_1.projectID=pj_baseinfo.projectID)) as firstPlanWorkload,")
			.append("(select sum(planworkload) FROM pj_phase_his his where his.delflag=0 and his.phaseorstep=0 and his.projectID=pj_baseinfo.projectID")
			.append(" and projectVer=(select MAX(projectVer) from pj_phase_his his_1 where his_1.projectID=pj_baseinfo.projectID)) as basePlanWorkload,")
			.append("(select sum(planworkload) FROM pj_phase_his his where his.delflag=0 and his.phaseorstep=0 and his.projectID=pj_baseinfo.projectID")
			.append(" and projectVer=(select max(projectVer) from pj_phase_his his_1 where his_1.projectID=pj_baseinfo.projectID")
			.append(" and his_1.projectVer<(select max(projectVer) from pj_phase_his his_2 where his_2.projectID=pj_baseinfo.projectID))) as previosPlanWorkload,sequencekey")
			.append(" from pj_baseinfo where delflag=0 and projectid=").append(projectid);
		try {
			Iterator iter = manager.executeQueryVector3(sql.toString()).iterator();
			if (iter.hasNext()) {
				Hashtable table = (Hashtable)iter.next();
				phasev.phasename = table.get("templatename".toUpperCase()).toString();
				 // completepercent is a workload-weighted average. Phases of 10 and 30 hours with
				 // completepercent 0.5 and 1.0 give (5+30)/40*100 = 87.5. A zero plan total leaves
				 // the value at 0.
				 double allworkload = CommonUtilFunction.parseDouble(table.get("allworkload".toUpperCase()).toString());
                 double allplanworkload = CommonUtilFunction.parseDouble(table.get("allplanworkload".toUpperCase()).toString());
                 double percent = 0d;
                 if(allplanworkload != 0){
                	  percent = allworkload / allplanworkload * 100;
                 }
                 // DecimalFormat with ".00" rounds to two decimals and the text is parsed back to
                 // a double.
                 phasev.completepercent = Double.parseDouble(new DecimalFormat(".00").format(percent));
				phasev.remark = table.get("remark".toUpperCase()).toString();
				phasev.planstartdate = table.get("planstartdate".toUpperCase()).toString();
				phasev.planenddate = table.get("planenddate".toUpperCase()).toString();
				// Work days are counted for the plan, actual, first, previous and base pairs; the
				// forecast pair gets no work-day value.
				phasev.planWorkDay = getWorkDays(manager,phasev.planstartdate,phasev.planenddate,String.valueOf(projectid));
				phasev.forecastdate = table.get("forecastdate".toUpperCase()).toString();
				phasev.forecastenddate = table.get("forecastenddate".toUpperCase()).toString();
				phasev.actualstartdate = table.get("actualstartdate".toUpperCase()).toString();
				phasev.acutalenddate = table.get("acutalenddate".toUpperCase()).toString();
				phasev.actualWorkDay = getWorkDays(manager,phasev.actualstartdate,phasev.acutalenddate,String.valueOf(projectid));
				phasev.firststartdate = table.get("firststartdate".toUpperCase()).toString();
				phasev.firstenddate = table.get("firstenddate".toUpperCase()).toString();
				phasev.firstWorkDay = getWorkDays(manager,phasev.firststartdate,phasev.firstenddate,String.valueOf(projectid));
				phasev.previousstartdate = table.get("previousstartdate".toUpperCase()).toString();
				phasev.previousenddate = table.get("previousenddate".toUpperCase()).toString();
				phasev.previousWorkDay = getWorkDays(manager,phasev.previousstartdate,phasev.previousenddate,String.valueOf(projectid));
				phasev.basestartdate = table.get("basestartdate".toUpperCase()).toString();
				phasev.baseenddate = table.get("baseenddate".toUpperCase()).toString();
				phasev.baseWorkDay = getWorkDays(manager,phasev.basestartdate,phasev.baseenddate,String.valueOf(projectid));
				phasev.planworkload = CommonUtilFunction.parseDouble(table.get("planworkload".toUpperCase()).toString());
				phasev.baseWorkload = CommonUtilFunction.parseDouble(table.get("basePlanWorkload".toUpperCase()).toString());
				phasev.previousWorkload = CommonUtilFunction.parseDouble(table.get("previosPlanWorkload".toUpperCase()).toString());
				phasev.firstWorkload = CommonUtilFunction.parseDouble(table.get("firstPlanWorkload".toUpperCase()).toString());
				phasev.actualWorkload = CommonUtilFunction.parseDouble(table.get("actualWorkload".toUpperCase()).toString());
				phasev.sequencekey = table.get("sequencekey".toUpperCase()).toString();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

		return phasev;
	}


	 /**
	  * Appends one delete per task relation where the phase is the successor (type 2 or 3) or the
	  * predecessor (type 1). The statements go into the caller's sqlList; the returned list is a
	  * new empty one.
	  */
	 public List deleterelationMsgSql(DBManager manager,long projectid,long phaseid,int logonuserid,List sqlList) throws Exception {
		 List taskrelaMsgList = new ArrayList();
			try {
				StringBuffer sql = new StringBuffer();
				sql.append("select taskrelationid from tk_taskrelation where ((relatetype=2 or relatetype=3)")
				.append(" and posttaskid=" + phaseid +" and postprojectid="+projectid+") or ")
				.append(" (relatetype=1 and pretaskid=" + phaseid +" and preprojectid="+projectid+")");
	        	Vector vector = manager.executeQueryVector3(sql.toString());
	        	for (Iterator iterator = vector.iterator(); iterator.hasNext();) {
					Hashtable h = (Hashtable) iterator.next();
					StringBuffer sf = new StringBuffer();
					sf.append("delete tk_taskrelation where taskrelationid="+h.get("taskrelationid".toUpperCase()).toString());
					sqlList.add(sf.toString());
				}
			} catch (SQLException se) {
				log.error("projecttype() [message]:" + se.getMessage() + " [String]:" + se.toString() + " [sql]:" );
				throw new Exception(se.getMessage());
			} catch (Exception e) {
				log.error("projecttype() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" );
				throw new Exception(e.getMessage());
			}
			return taskrelaMsgList;
		}

	/**
	 * Removes every phase of the project in one batch. It retires the workflows, hard-deletes the
	 * pj_phase rows, resets pj_baseinfo.phaseid to 0 and detaches the work items.
	 */
	public int delPhase(DBManager manager, String projectid) {

		List sqlList = new ArrayList();
		try {
			projectid = toId(projectid);
			StringBuffer sf = new StringBuffer();
			if(GlobalVariable.isNewWorkFlow()){
				// -1 together with the subquery makes the workflow layer select flows by project
				// rather than by a single phase id.
				sqlList.addAll(new WFProductor("-1",manager).delFlow("21,22,23,24", -1,"select phaseid from pj_phase where projectid="+projectid));
			}else{
				String sql2  = "update obj_wfstep set status=3 where status=1 and objecttype in (21,22,23,24) and objectid in (select phaseid from pj_phase where projectid="+projectid+")";
				sqlList.add(sql2);
			}

			sf.append("delete from  pj_phase  ").append(" where projectid=").append(projectid);
			sqlList.add(sf.toString());
			//相应的更新项目种的阶段
			StringBuffer updatePhase = new StringBuffer();
			updatePhase.append("update  pj_baseinfo set phaseid=0 ").append(" where projectid=").append(projectid);
			sqlList.add(updatePhase.toString());

			// Read before the batch runs, so the ids are still present; only live top-level phases
			// are collected.
			String ids = getPhaseIds(manager,projectid);
			for(int i=1;i<6;i++){
				// Each work-item table always has its phaseid cleared. parentworkitemid is cleared
				// only for items under one of the collected phases, and that statement is skipped
				// when there are none so the in-list is never empty.
				String workitemsql1 = "update  phaseworkitem_15"+i+" set phaseid='' where projectid="+projectid+" ";
				sqlList.add(workitemsql1);
				if(!"".equals(ids)){
					String workitemsql2 = "update  phaseworkitem_15"+i+" set parentworkitemid='' where projectid="+projectid+" and parentworkitemid in( "+ids+")";
					sqlList.add(workitemsql2);
				}
			}

	        manager.executeBatch(sqlList);

		} catch (Exception e) {
			log.error("delPjPhase() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sqlList.toString());
			throw new RuntimeException(e);
		}
		return 1;
	}

	/**
	 * Returns "0" when the configuration row for SYSTEMID 21 holds a value above 0, "1" when a
	 * current phase exists, "2" when only an initial phase exists, and "0" otherwise or on error.
	 */
	public String getPhaseFlag(DBManager manager,long projectid){
		String phaseFlag = "0";
		String sql0 = "select OPVALUE from cfg_system_config where SYSTEMID = 21";
		try{
			if(manager.executeQueryInt(sql0)>0){
				return phaseFlag;
			}
			int isOneStat = manager.executeQueryInt("select count(phaseid) from pj_phase where projectid="+projectid+" and currentphase = 1");
			if(isOneStat > 0){//判断是否已有当前准确阶段
				phaseFlag = "1";
			}else{//显示初始化阶段
				int isInitPhase = manager.executeQueryInt("select count(phaseid) from pj_phase where projectid="+projectid+" and initphase = 1");
				if(isInitPhase > 0){
					phaseFlag = "2";
				}
			}
         }catch (Exception e) {
			log.error(e.getMessage(), e);
         }
		return phaseFlag;
	}

	/**
	 * phaseid "-1" acts on the whole project: clearNowStat clears every current flag, and any
	 * other stat clears them and then marks the initial phases. Otherwise the phase's name and
	 * template are put into the returned map, and either this phase is cleared, or all are cleared
	 * before this one is set. Clearing first keeps this phase as the only current one. phaseid
	 * must not be null because equals is called on it before any try. Other errors are printed and
	 * logged, not thrown.
	 */
	public HashMap changeCurrentphase(DBManager manager,String projectid,String phaseid ,String stat){
		HashMap map = new HashMap();
		String sql = "";
		String sql3 = "";
		List list = new ArrayList();
		if(phaseid.equals("-1")){
			try {
				String pid = toId(projectid);
				if("clearNowStat".equals(stat)){
					sql = "update pj_phase set currentphase=0 where projectid="+pid;
					list.add(sql);
				}else{
					sql = "update pj_phase set currentphase=0 where projectid="+pid;
					list.add(sql);
					sql3 = "update pj_phase set currentphase=1 where initphase = 1 and projectid="+pid;
					list.add(sql3);
				}
				manager.executeBatch(list);
			} catch (Exception e) {
				e.printStackTrace();
				log.error("[sql:]" + sql);
				log.error("[sql3:]" + sql3);
			}

		}else{
				try {
					String phId = toId(phaseid);
					// The map stays empty when no pj_phase row matches this id.
					Hashtable table = manager.executeQueryHashtable("select * from pj_phase where phaseid = "+phId);
					if(table!=null&& table.size()!=0){
						map.put("projectid", projectid);
						map.put("phaseid", phaseid);
						map.put("phasename", table.get("phasename".toUpperCase()).toString());
						map.put("methodtemplateid", table.get("methodtemplateid".toUpperCase()).toString());
					}
					if(phaseid!=null&&phaseid.trim().length()!=0){
						if("clearNowStat".equals(stat)){
							sql = "update pj_phase set currentphase=0 where phaseid="+phId;
							list.add(sql);
						}else{
							sql = "update pj_phase set currentphase=0 where projectid="+toId(projectid);
							list.add(sql);
							sql3 = "update pj_phase set currentphase=1 where phaseid="+phId;
							list.add(sql3);
						}

					}
					manager.executeBatch(list);
		        } catch (Exception e) {
					e.printStackTrace();
					log.error("[sql:]" + sql);
					log.error("[sql3:]" + sql3);
				}
			}
		return map;
	}
	/**
	 * 查询项目状态
	 * @param manager
	 * @param projectid
	 * @return
	 * @throws Exception
	 */
	public String getPjstatus(DBManager manager,String projectid) throws Exception{
		// A missing or blank status is reported as "0".
		String pjstatus=manager.executeQueryString("select projectstatusid from pj_baseinfo where projectid="+toId(projectid));
		if(pjstatus == null || "".equals(pjstatus)){
			pjstatus="0";
		}
		return pjstatus;
	}

	 /**
     * 根据组成条件的HashTable构造Sql语句中查询条件子句
     * @throws Exception
     */
    private void makeSearchCondition(Hashtable ht, StringBuffer sql) throws
            Exception {
        try {
            Enumeration enumeration = ht.keys();

            while (enumeration.hasMoreElements()) {
                String theItem = enumeration.nextElement().toString();

                sql.append(" and " + theItem + ht.get(theItem).toString());


            }

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 获得当前项目下的所有阶段id
     * @param manager
     * @param projectid
     * @return
     */
    public String getPhaseIds(DBManager manager,String projectid){
    	String ids = "";
    	try {
    		// Only live top-level phases (phaseorstep=0) are collected. On error, the ids gathered
    		// so far are still returned.
    		Vector v = manager.executeQueryVector3("select phaseid from pj_phase where delflag = 0 and phaseorstep=0 and projectid ="+toId(projectid));
    		for (int i = 0; i < v.size(); i++) {
    			Hashtable table = (Hashtable)v.get(i);
    			String id = table.get("PHASEID").toString();
    			ids = ids+id+",";
    		}
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
		}
		// Drops the trailing comma, so ids 5 and 7 give "5,7"; no rows give "".
		if(!"".equals(ids)){
			ids = ids.substring(0, ids.length()-1);
		}
    	return ids;
    }
   /**
    * 删除阶段时，子阶段处理
    * @param manager
    * @param projectid
    * @param ids
    * @throws Exception
    */
    public void deleteWorkitem(DBManager manager,String projectid,String ids)throws Exception{
    	List sqlList = new ArrayList();
    	 try {
    		projectid = toId(projectid);
    		for(int i=1;i<6;i++){
 				String workitemsql1 = "update  phaseworkitem_15"+i+" set phaseid='' where projectid="+projectid+" ";
 				sqlList.add(workitemsql1);
 				if(!"".equals(ids)){
 					String workitemsql2 = "update  phaseworkitem_15"+i+" set parentworkitemid='' where projectid="+projectid+" and parentworkitemid in( "+toIdList(ids)+")";
 					sqlList.add(workitemsql2);
 				}
    		}
    		 manager.executeBatch(sqlList);
		} catch (SQLException se) {
	        log.error("projecttype() [message]:" + se.getMessage() + " [String]:" + se.toString() + " [sql]:" );
	        throw new Exception(se.getMessage());
		 } catch (Exception e) {
	        log.error("projecttype() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" );
	        throw new Exception(e.getMessage());
		 }
    }
    /**
     * 获得子任务名称
     * @param manager
     * @return
     */
    public LinkedList getWorkitemNames(DBManager manager){
    	LinkedList list = new LinkedList();
    	try {
			// Ordered by entityid, so list positions follow ids 151 to 155 in ascending order. Ids
			// without an entity_info row are left out, which shortens the list.
			Vector v = manager.executeQueryVector3("SELECT displayname FROM entity_info WHERE entityid in(151,152,153,154,155) ORDER BY entityid");
			for(int i=0;i<v.size();i++){
				Hashtable table = (Hashtable)v.get(i);
				list.add(table.get("DISPLAYNAME").toString());
			}
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
		}
    	return list;

    }
    /**
     * 查询支持的子任务id
     * @param manager
     * @throws Exception
     */
	public ArrayList<Integer> getEnableEntityID(DBManager manager,int userid) throws Exception {
		ArrayList<Integer> enableEntityIDList = new ArrayList<Integer>();
		WorkitemConfiguration wc = new WorkitemConfiguration();
  		List list = wc.getWorkitemList();
  		ArrayList<Integer>listentityids = this.getEnablePhaseWorkitem4TreeList(manager);
  		for (int i=151;i<156;i++) {
			if(list.contains(String.valueOf(i)) && listentityids.contains(i)){//工作项配置
				if(VocationAccessCtl.getWorkitemInfo(manager, userid,new Integer(0), i,0).getCreateLevel() == 2){
					enableEntityIDList.add(Integer.valueOf(i));
				}//创建权权限
			}//工作项配置
  		}
  		return enableEntityIDList;
	}

	public ArrayList<Integer> getEnablePhaseWorkitem4TreeList(DBManager manager) throws Exception{
	     ArrayList<Integer> lwicst = new ArrayList<Integer>();
	     // Only entity ids whose usable column is 1 are returned, each parsed as an int.
	     Vector vector = manager.executeQueryVector3("select entityid from newplanworkitemconfigseq where usable = 1");
	      for (int i = 0; i < vector.size(); i++) {
	          Hashtable ht = (Hashtable) vector.get(i);
	          lwicst.add(Integer.parseInt(ht.get("ENTITYID").toString()));
	      }
	      return lwicst;
	}

	public String getSequenceKeyString(DBManager manager,String id,int entityId,int projectId)
	  throws Exception {
	  // A null id also returns "", because "".equals(null) is false and the null test runs next.
	  if("".equals(id) || id == null){
		  return "";
	  }

	  StringBuffer buff = new StringBuffer();
	  // Ids 151 to 155 are read from the work-item table that EntityUtils maps to that entity; any
	  // other entityId is treated as a pj_phase id.
	  if(entityId==151 ||entityId==152 ||entityId==153 ||entityId==154 ||entityId==155 ){
		  buff.append("SELECT sequencekey FROM " + EntityUtils.getTableName(entityId) + " a ");
		  buff.append(" WHERE a.delflag = 0 and a.projectid=").append(projectId);
		  buff.append(" and a.id = ").append(toId(id));
	  }else{
		  buff.append("SELECT sequencekey FROM pj_phase a ");
		  buff.append(" WHERE a.delflag = 0 and a.projectid=").append(projectId);
		  buff.append(" and a.phaseid = ").append(toId(id));
	  }

     return manager.executeQueryString(buff.toString());
    }
	/**
	 * 修改其下级阶段的sequencekey值
	 * @param manager
	 * @param maxNewKey
	 * @param etNewSequenceKey
	 * @param level
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public int updateSequenceKey(DBManager manager, String maxNewKey,
			String etNewSequenceKey, int level,int projectId) throws Exception {
		int i = -1;
		try {
			List sqlList = new ArrayList();
			for(int l=1;l<6;l++){
				sqlList.add("update  phaseworkitem_15"+l+" r set r.sequencekey='" + maxNewKey + "' || substr(sequencekey,"+(etNewSequenceKey.length()+1)+",length(sequencekey))  where sequencekey like '" + etNewSequenceKey  + "%' and projectid="+projectId);
			}
			sqlList.add("update pj_phase r set r.sequencekey='" + maxNewKey + "' || substr(sequencekey,"+(etNewSequenceKey.length()+1)+",length(sequencekey))  where sequencekey like '" + etNewSequenceKey  + "%' and projectid="+projectId);

			int[] result = manager.executeBatch(sqlList);
			i = result.length;
		} catch (Exception e) {
			log.error("[updateSequenceKey--message]:" + e.getMessage());
			throw e;
		}
		return i;
	}

	/**
	 * fieldName is placed into the select list as is, so it must name a column present in all five
	 * tables. The value comes from the one live row with this id.
	 */
	public String getWorkitemInfo(DBManager manager,String id,String fieldName) throws SQLException,Exception{
		StringBuffer sqlBuf = new StringBuffer();
		sqlBuf.append("select " + fieldName + " from ");
    	sqlBuf.append("((SELECT id," + fieldName + " FROM phaseworkitem_151 WHERE delflag=0) ");
    	sqlBuf.append(" union all ");
    	sqlBuf.append("(SELECT id," + fieldName + " FROM phaseworkitem_152 WHERE delflag=0)");
    	sqlBuf.append(" union all ");
    	sqlBuf.append("(SELECT id," + fieldName + " FROM phaseworkitem_153 WHERE delflag=0)");
    	sqlBuf.append(" union all ");
    	sqlBuf.append("(SELECT id," + fieldName + " FROM phaseworkitem_154 WHERE delflag=0)");
    	sqlBuf.append(" union all ");
    	sqlBuf.append("(SELECT id," + fieldName + " FROM phaseworkitem_155 WHERE delflag=0))");
    	sqlBuf.append(" where id =" + toId(id));
    	return manager.executeQueryString(sqlBuf.toString());
	}

	/**
	 * Canonicalises an id after trimming: " 0042 " gives "42". Non-numeric or empty text throws
	 * NumberFormatException and null throws NullPointerException, so only digits (with an optional
	 * sign) reach the SQL.
	 */
	private static String toId(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * Parses each comma-separated entry as a long and rejoins them, so "3, 5" gives "3,5". An
	 * empty entry such as in "3,,5" throws NumberFormatException.
	 */
	private static String toIdList(String values) {
		StringBuilder ids = new StringBuilder();
		for (String value : values.split(",")) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(Long.parseLong(value.trim()));
		}
		return ids.toString();
	}
}
