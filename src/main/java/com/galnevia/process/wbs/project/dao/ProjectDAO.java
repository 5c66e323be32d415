/*
 * Reads and writes project data for a project-management application. It builds SQL by hand and
 * runs it through DBManager, whose rows arrive as Hashtables keyed by upper-case column names. The
 * list methods start from getAllProjectList, narrow the ids by menu or search choice, keep the
 * projects that the user's function rights and data access allow, add ancestors as read-only rows
 * and order the tree with sortProject. countLaborFee and countDeptLaborFee price budgeted resource
 * quantities with rates from res_rate, while trackPortfolio and trackProject roll approved
 * timesheet hours into tasks, phases and project dates. The public fields projectID and isAdd must
 * be set before getProjectList or the allproject search runs.
 */
package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.wbs.project.vo.ProjectLevelVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.cmmi.report.CMMIReportMgr;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import com.galnevia.process.wbs.project.vo.ProjectResourceVO;
import com.galnevia.process.wbs.project.vo.TaskCountVO;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Project data access: resource rates and project cost records built from timesheets.
 */

@SuppressWarnings("unchecked")
public class ProjectDAO {

    /**
     * Class-wide logger. Several methods write the message, the exception text and the failing SQL
     * to it before rethrowing, so a failed listing can be traced back to the exact statement that
     * was sent.
     */
    private static ILogger log = LoggerManager.getInstance().create(ProjectDAO.class.getName());

    /**
     * Instance state read by getProjectList and by the allproject branch of the paged
     * getSearchProjectList. For the numeric menus and flowmanage it is the only candidate id. For
     * allproject, a value other than empty or "0", together with isAdd "1", makes it the only id
     * returned, and it is then parsed with new Long, so a non-numeric value throws.
     */
    public String projectID = "";
    /**
     * Compared with "1" through isAdd.equals only after projectID has passed its checks, so it
     * must not be null whenever projectID holds a real id. A value of "1" together with a set
     * projectID limits allproject to that one project.
     */
    public String isAdd = "";

    List allProject = new ArrayList();

    //得到所有项目的级别
    public List getProjectLevel(DBManager mgr) throws Exception{
        List result = new ArrayList();

        List tmpList = new ArrayList();
        // For each distinct pair of parent id and depth among rows with isopitem 0, returns one
        // ProjectLevelVO. The depth comes from the child row's sequenceKey, which grows by 4
        // characters per level, so a 12-character key gives trunc(12/4-1) = 2 and a 4-character
        // root key gives 0. Both values are kept as strings, not parsed.
        String strSql = "select distinct(parentprojectID) as id,trunc(to_number(length(sequenceKey)/4-1)) as levela from pj_baseinfo  where isopitem=0 order by parentprojectid";
        try {
            // Rows are read by upper-case alias, so the keys ID and LEVELA must stay in step with
            // the aliases written in the query above.
            List resultTmp = mgr.executeQueryVector3(strSql);

            Iterator iterator = resultTmp.iterator();
            while (iterator.hasNext()){
                ProjectLevelVO ppVo = new ProjectLevelVO();
                Hashtable hs = (Hashtable)iterator.next();
                ppVo.ID=(String)hs.get("ID");
                ppVo.level=(String)hs.get("LEVELA");
                result.add(ppVo);
            }
            return result;
        } catch (SQLException e) {
            log.error("getProjectLevel() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);

            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getProjectLevel() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);

            throw new Exception(e.getMessage());
        }
    }

    /**
     * 取得项目列表
     * 传过来项目类型和附加的查询条件
     * @return 系统所有项目
     */
    public List getAllProjectList(DBManager mgr,String type,String condition) throws Exception {
        List result = new ArrayList();
        // Loads every project's id and name, deleted rows included. The loop below finds a
        // parent's name here with a linear scan rather than through a join in the main query.
        StringBuffer sqlProjectid = new StringBuffer();
        sqlProjectid.append("select projectid,projectname from pj_baseinfo");

        Vector vProjectid = mgr.executeQueryVector3(sqlProjectid.toString());
        // A null type is treated as empty. The empty value matches none of the branches below, so
        // no isopitem or type condition is added and every live project can come back.
        if(type==null){
        type = "";
}
        String conditionType = "";
        // Type "0" keeps isopitem 0 projects of types 0, 1 and 3, "1" and "2" keep the matching
        // isopitem, and "3" keeps isopitem 0 or 1. Each fragment begins with and, so it can follow
        // the fixed where clause directly.
        if(type.equals("0")){
            conditionType = " and pj.isopitem=0 and (pj.type=0 or pj.type=1 or pj.type=3) ";
        }else if(type.equals("1")){
            conditionType = " and pj.isopitem=1 ";
        }
        else if(type.equals("2")){
            conditionType = " and pj.isopitem=2 ";
        }
        else if(type.equals("3")){
            conditionType = " and (pj.isopitem=0 or pj.isopitem=1) ";
        }

        StringBuffer sql = new StringBuffer();
        // condition is pasted raw between where and pj.departmentid, so a non-empty value must end
        // with and. getProjectList passes a text such as " pj.projectid='7' and " this way, while
        // an empty or blank value leaves the where clause unchanged.
        if(condition==null){
        condition = "";
}
        StringBuffer manager = new StringBuffer();

        // Correlated subquery for the manager's name. It takes the first user, by rownum, who
        // holds any live role with principal 1 on the project, so a project with several such
        // users shows only one of them.
        manager.append("(select u.userName from pj_projectAccess pa,org_userInfo u");
        manager.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
        manager.append(" and pa.projectID=pj.projectID and u.userID = pa.userID and rownum=1) as managerName");
        // Each row also fetches the current status name for the project's own type, the parent's
        // status name looked up with object id 1, the workflow class name, the current phase, the
        // four indicators, the department name and the parent's name. The inner joins on
        // pj_indicatorinfo and dpt_department drop any project that lacks either row.
        sql.append("select pj.projectid,pj.parentprojectid,pj.projectname,pj.type,")
        .append("projectstatusid,(select statname from workprocess_stat cp where pj.currentstatus=cp.statid and pj.type=cp.objectid) as statusname ," +
                "pj.prioritytypeid,pj.score,pj.rank,pj.description,")
        .append("(select statname from workprocess_stat cp where cp.statid=(select pp.currentstatus from pj_baseinfo pp where pp.projectid=pj.parentprojectid" +
        		") and cp.objectid=1) as pstatusname ,")
        .append("(select wp.classname from workprocess wp where wp.objectid = pj.type and wp.classid = pj.projectstatusid) projecttypename, ")
        .append("pj.planstartdate,pj.planenddate,pj.projectcode,pj.sequenceKey,pj.completePercent,")
        .append("(select phasename from pj_phase where currentphase=1 and delflag=0 and projectid=pj.projectid) currentphasename,")
        .append("pi.riskindicator,pi.scheduleindicator,pi.costindicator,pi.benefitindicator,")
        .append(manager.toString() + ",dpt.departmentname")
        .append(",(select projectname from pj_baseinfo where projectid=pj.parentprojectid and delflag=0) parentname")
        .append(" from pj_baseinfo pj ,pj_indicatorinfo pi,dpt_department dpt where "+condition+" pj.departmentid=dpt.departmentid" +
        		" and pj.projectid=pi.projectid  and pj.delflag=0 "+conditionType+" order by pj.sequencekey,pj.projectname ");

        try {
            Iterator iterator = mgr.executeQueryVector3(sql.toString()).iterator();
            DictionaryPara dictionaryPara = (DictionaryPara)ParameterManager.getInstance().getPara(  "DictionaryPara");
            List projectTypeDict = dictionaryPara.getValue("PROJECT_TYPE_DC"); //项目类型
            List pfTypeDict = dictionaryPara.getValue("PF_TYPE_DC"); //备选项目类型
            List opTypeDict = dictionaryPara.getValue("OPTPJ_TYPE_DC"); //机会项目类型
            List standardProjectTypeList = getConfigurableObjectTypeList(mgr,1); //标准项目
            List businessProjectTypeList = getConfigurableObjectTypeList(mgr,0); //商机项目
            List alternateProjectTypeList = getConfigurableObjectTypeList(mgr,4); //备选项目
            // One ProjectVO per row, in sequencekey then name order. Any parse failure inside the
            // loop ends the whole call through the catch blocks below, so a single bad row empties
            // the result for every caller.
            while (iterator.hasNext()) {
                ProjectVO ppVo = new ProjectVO();

                Hashtable hs = (Hashtable) iterator.next();
                // Ids and type are parsed as ints without an empty check, so a row with an empty
                // or non-numeric value throws and the call fails with that message.
                ppVo.projectid = Integer.parseInt(hs.get("projectid".toUpperCase()).toString());
                ppVo.parentprojectid = Integer.parseInt(hs.get("parentprojectid".toUpperCase()).toString());

                // Linear search of the preloaded id list. The first row whose PROJECTID string
                // equals the parent id supplies parentprojectname. A project whose parent id
                // matches no row keeps the VO's default name.
                for(int i=0;i<vProjectid.size();i++){
                    Hashtable projectidHstable = (Hashtable)vProjectid.get(i);
                    if(String.valueOf(ppVo.parentprojectid).equals(projectidHstable.get("PROJECTID"))){
                        ppVo.parentprojectname =  (String)projectidHstable.get("PROJECTNAME");
                        break;
                    }
                }
                ppVo.projectname = hs.get("projectname".toUpperCase()).toString();
                ppVo.type = Integer.parseInt(hs.get("type".toUpperCase()).toString());
                //类型3以外的项目才有项目类型
                if (ppVo.type != 3) {
                    ppVo.projectstatusid = Integer.parseInt(hs.get("projectstatusid".toUpperCase()).toString());
                }
                if (ppVo.type == 1) {
                    for (int i = 0; i < standardProjectTypeList.size(); i++) {
                        ParaInfo ppInfo = (ParaInfo) standardProjectTypeList.get(i);
                        if (ppInfo.value.equals(String.valueOf(ppVo.projectstatusid))) {
                            ppVo.projecttypeName = ppInfo.name;
                            break;
                        }
                    }
                }else if (ppVo.type == 0){
                    for (int i = 0; i < businessProjectTypeList.size(); i++) {
                        ParaInfo ppInfo = (ParaInfo) businessProjectTypeList.get(i);
                        if (ppInfo.value.equals(String.valueOf(ppVo.projectstatusid))) {
                            ppVo.projecttypeName = ppInfo.name;
                            break;
                        }
                    }
                }else if (ppVo.type == 4){
                    for (int i = 0; i < alternateProjectTypeList.size(); i++) {
                        ParaInfo ppInfo = (ParaInfo) alternateProjectTypeList.get(i);
                        if (ppInfo.value.equals(String.valueOf(ppVo.projectstatusid))) {
                            ppVo.projecttypeName = ppInfo.name;
                            break;
                        }
                    }
                }
           
                ppVo.projecttypeName = hs.get("projecttypename".toUpperCase()).toString();
                // Type 3 rows take the parent's status name, all others their own. getProjectList
                // later compares a type 3 row's status against flag 2 stats of object id 1, so
                // this choice decides when such a row counts as closed.
                if(ppVo.type != 3){
                    ppVo.statusName = (String) hs.get("STATUSNAME");
                }else{
                    ppVo.statusName = (String) hs.get("PSTATUSNAME");
                }
                ppVo.prioritytypeid = Integer.parseInt(hs.get("prioritytypeid".toUpperCase()).toString());
                // Score and rank are set to 0 here instead of being read from the query, even
                // though both columns are selected.
                ppVo.score = 0;
                ppVo.rank = 0;
                ppVo.description = hs.get("description".toUpperCase()).toString();
                ppVo.projectcode = hs.get("projectcode".toUpperCase()).toString();
 ppVo.projectParent = hs.get("parentname".toUpperCase()).toString();
 ppVo.prioritytypeid = Integer.parseInt(hs.get("prioritytypeid".toUpperCase()).toString());

                // An empty date column becomes null, and any other value goes through
                // DateUtil.convertStringToDate. The end date follows the same rule.
                if(((String)hs.get("planstartdate".toUpperCase())).equals("")){
                    ppVo.planstartdate = null;
                }else{
                    ppVo.planstartdate = DateUtil.convertStringToDate((String)hs.get("planstartdate".toUpperCase()));
                }

                if(((String)hs.get("planenddate".toUpperCase())).equals("")){
                    ppVo.planenddate = null;
                }else{
                    ppVo.planenddate = DateUtil.convertStringToDate((String)hs.get("planenddate".toUpperCase()));
                }

                ppVo.sequencekey=hs.get("sequencekey".toUpperCase()).toString();
                ppVo.projectname=hs.get("projectname".toUpperCase()).toString();
                // The four indicators are parsed without an empty check, so a missing indicator
                // value makes the call throw and fail as a whole.
                ppVo.benefitindicator = Integer.parseInt((String)hs.get("BENEFITINDICATOR"));
                ppVo.costindicator = Integer.parseInt((String)hs.get("COSTINDICATOR"));
                ppVo.scheduleindicator = Integer.parseInt((String)hs.get("SCHEDULEINDICATOR"));
                ppVo.riskindicator = Integer.parseInt((String)hs.get("RISKINDICATOR"));
                // An empty completePercent becomes 0f, and a value such as "0.35" parses to 0.35f.
                if(hs.get("completePercent".toUpperCase()).toString().equals("")){
                    ppVo.completPercent = 0f;
                }else{
                    ppVo.completPercent = Float.parseFloat(hs.get("completePercent".toUpperCase()).toString());
                }
                ppVo.departmentname =  hs.get("DEPARTMENTNAME").toString();
                ppVo.projectManager = hs.get("managerName".toUpperCase()).toString();
                ppVo.currentphaseName =  hs.get("currentphaseName".toUpperCase()).toString();
                result.add(ppVo);
            }

            return result;
        } catch (SQLException e) {
            log.error("getProjectList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql.toString());

            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getProjectList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql.toString());

            throw new Exception(e.getMessage());
        }
    }
	
	/**
	 * 根据用户ID获取项目列表
	 * @param dbPool
	 * @param userID
	 * @param menuId
	 * @param title
	 * @return
	 * @throws Exception
	 */
	public List getProjectList(DBManager dbPool, int userID,String menuId,String title) throws Exception{
		// Builds the project tree for a menu. flag collects candidate ids by menuId, the
		// function-rights step decides which status names are visible, data access limits the ids,
		// closed statuses are dropped, and finally every kept project plus its ancestors, marked
		// isRead, is returned in sortProject order. title is passed on as getAllProjectList's
		// type.
		int i = 0;
		AccessChecker accessChecker = AccessChecker.getInstance();
		accessChecker.setDBM(dbPool);
		// Ids the user may see through data access, held as Long values, which is why every
		// contains check below wraps the id in a new Long.
		List accessAllFlagList = accessChecker.getAllCol(dbPool, userID, "project", true);//用数据权限包含的项目KEY列表
		List flag = new ArrayList();
		// For these menu ids the only candidate is the project named by the projectID field. Its
		// single quotes are doubled before it goes into the condition, and a null projectID is
		// written as the text null inside the quotes.
		if (menuId != null&&(menuId.equals("flowmanage")||menuId.equals("24")||menuId.equals("60")||menuId.equals("41")||menuId.equals("43")
				||menuId.equals("45")||menuId.equals("12")||menuId.equals("16")||menuId.equals("0")||menuId.equals("203"))) {
			String safeProjectID = projectID == null ? null : projectID.replace("'", "''");
			List pjKeys = getAllProjectList(dbPool,title," pj.projectid='"+safeProjectID+"' and ");
			for (i=0;i<pjKeys.size();i++) {
				ProjectVO pvo = (ProjectVO)pjKeys.get(i);
				flag.add(new Long(pvo.projectid));
			}
		}else if (menuId != null&&menuId.equals("allproject")) {
			// allproject takes every project. With isAdd "1" and a projectID other than empty or
			// "0", the loop adds that id once and stops. An empty project list never enters the
			// loop, so flag stays empty even then.
			List pjKeys = getAllProjectList(dbPool,title," ");
			for (i=0;i<pjKeys.size();i++) {
				ProjectVO pvo = (ProjectVO) pjKeys.get(i);
				if(projectID!=null&&!projectID.equals("")&&!projectID.equals("0")&&isAdd.equals("1")){
					flag.add(new Long(this.projectID));
					break;
				}else
					flag.add(new Long(pvo.projectid));
			}
		} else if(menuId != null&&menuId.equals("myproject")){
			// Each remaining menu fills flag from its helper. Any other menuId, or a null one,
			// leaves flag empty, so the candidate filter below keeps nothing for it.
			flag = getMyProject(dbPool,userID);
		} else if(menuId != null&&menuId.equals("mydptproject")){
			flag = getMyDptProject(dbPool,userID);
		} else if(menuId != null&&menuId.equals("problemproject")){
			flag = getProblemProject(dbPool,userID);
		} else if(menuId != null&&menuId.equals("mycreateproject")){
			flag = getMyCreateProject(dbPool,userID);
		} else if(menuId != null&&menuId.equals("focusproject")){
			flag = getFocusProject(dbPool,userID);
		} else if(menuId != null&&menuId.equals("audited")){
			flag = getAuditedProject(dbPool,userID);
		} else if(menuId != null&&menuId.equals("high")){
			flag = getHighProject(dbPool,userID);
		} 
		// The full unfiltered list. It is the pool for filtering and also the list that is pruned
		// in place into the final tree, so its ProjectVO objects are the ones returned.
		List pjvoList = getAllProjectList(dbPool,title,"");
        FunctionListItem item = null;
        HashMap functionMap = null;//存放当前用户功能权限
        try {
			AccessChecker accessChecker_ = AccessChecker.getInstance();
			accessChecker_.setDBM(dbPool);
			// Function rights keyed by component id string. The two blocks below add implied keys
			// before the prefix scan, so those keys also select component names and set the
			// configuration flag.
			functionMap = accessChecker_.getUserFuncList(userID); //获取用户功能权限
			// 拥有80101权限时，补充415xx与308xx各子功能权限
			if(functionMap.get("80101")!=null){
	            item = new FunctionListItem();
	            item.setComponentID(41501);
	            functionMap.put("41501", item);
	            item = new FunctionListItem();
	            item.setComponentID(41502);
	            functionMap.put("41502", item);
	            item = new FunctionListItem();
	            item.setComponentID(41503);
	            functionMap.put("41503", item);
	            item = new FunctionListItem();
	            item.setComponentID(41504);
	            functionMap.put("41504", item);
	            item = new FunctionListItem();
	            item.setComponentID(41505);
	            functionMap.put("41505", item);
	            item = new FunctionListItem();
	            item.setComponentID(41506);
	            functionMap.put("41506", item);
	            item = new FunctionListItem();
	            item.setComponentID(41507);
	            functionMap.put("41507", item);
	            item = new FunctionListItem();
	            item.setComponentID(41508);
	            functionMap.put("41508", item);
	            item = new FunctionListItem();
	            item.setComponentID(41509);
	            functionMap.put("41509", item);

	            item = new FunctionListItem();
	            item.setComponentID(41510);
	            functionMap.put("41510", item);
	            item = new FunctionListItem();
	            item.setComponentID(41511);
	            functionMap.put("41511", item);
	            item = new FunctionListItem();
	            item.setComponentID(41512);
	            functionMap.put("41512", item);
	            item = new FunctionListItem();
	            item.setComponentID(41513);
	            functionMap.put("41513", item);
	            item = new FunctionListItem();
	            item.setComponentID(41514);
	            functionMap.put("41514", item);
	            item = new FunctionListItem();
	            item.setComponentID(41515);
	            functionMap.put("41515", item);
	            item = new FunctionListItem();
	            item.setComponentID(41516);
	            functionMap.put("41516", item);
	            item = new FunctionListItem();
	            item.setComponentID(41517);
	            functionMap.put("41517", item);
	            item = new FunctionListItem();
	            item.setComponentID(41518);
	            functionMap.put("41518", item);
	            item = new FunctionListItem();
	            item.setComponentID(41519);
	            functionMap.put("41519", item);
	            item = new FunctionListItem();
	            item.setComponentID(41520);
	            functionMap.put("41520", item);

	            item = new FunctionListItem();
	            item.setComponentID(30801);
	            functionMap.put("30801", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30802);
	            functionMap.put("30802", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30803);
	            functionMap.put("30803", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30804);
	            functionMap.put("30804", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30805);
	            functionMap.put("30805", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30806);
	            functionMap.put("30806", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30807);
	            functionMap.put("30807", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30808);
	            functionMap.put("30808", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30809);
	            functionMap.put("30809", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30810);
	            functionMap.put("30810", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30811);
	            functionMap.put("30811", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30812);
	            functionMap.put("30812", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30813);
	            functionMap.put("30813", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30814);
	            functionMap.put("30814", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30815);
	            functionMap.put("30815", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30816);
	            functionMap.put("30816", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30817);
	            functionMap.put("30817", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30818);
	            functionMap.put("30818", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30819);
	            functionMap.put("30819", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30820);
	            functionMap.put("30820", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30820);
	            functionMap.put("30820", item);
			}
			// 拥有80105权限时，补充1015xx各子功能权限
			if(functionMap.get("80105")!=null){
	            item = new FunctionListItem();
	            item.setComponentID(101501);
	            functionMap.put("101501", item);

	            item = new FunctionListItem();
	            item.setComponentID(101502);
	            functionMap.put("101502", item);

	            item = new FunctionListItem();
	            item.setComponentID(101503);
	            functionMap.put("101503", item);

	            item = new FunctionListItem();
	            item.setComponentID(101504);
	            functionMap.put("101504", item);

	            item = new FunctionListItem();
	            item.setComponentID(101505);
	            functionMap.put("101505", item);

	            item = new FunctionListItem();
	            item.setComponentID(101506);
	            functionMap.put("101506", item);

	            item = new FunctionListItem();
	            item.setComponentID(101507);
	            functionMap.put("101507", item);

	            item = new FunctionListItem();
	            item.setComponentID(101508);
	            functionMap.put("101508", item);

	            item = new FunctionListItem();
	            item.setComponentID(101509);
	            functionMap.put("101509", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(101510);
	            functionMap.put("101510", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(101511);
	            functionMap.put("101511", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(101512);
	            functionMap.put("101512", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(101513);
	            functionMap.put("101513", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(101514);
	            functionMap.put("101514", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(101515);
	            functionMap.put("101515", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(101516);
	            functionMap.put("101516", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(101517);
	            functionMap.put("101517", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(101518);
	            functionMap.put("101518", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(101519);
	            functionMap.put("101519", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(101520);
	            functionMap.put("101520", item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			 log.error("getOutlookBar() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw e;
		}
		// Set to 1 when any right key starts with "9" or "80101". While it stays 0, every type 3
		// project is removed from the candidates below.
		int containConfigProjectFlag = 0;//考虑项目项目配置的功能权限
        Hashtable tableComponent = new Hashtable();
        tableComponent.putAll(functionMap);
        Enumeration enumComponent = tableComponent.keys();
        StringBuffer componentIDStr = new StringBuffer();
        
        // Right keys starting with 415, 308 or 1015 are chained as " or componentid='…'" tests.
        // The leading " or" is cut off after the loop so the first test follows where directly.
        while (enumComponent.hasMoreElements()) {
        	String componentID = (String) enumComponent.nextElement();
            if(componentID.toString().startsWith("415")||componentID.toString().startsWith("308")||componentID.toString().startsWith("1015"))
            	componentIDStr.append(" or componentid='" + componentID + "'");
            if(containConfigProjectFlag==0&&(componentID.toString().startsWith("9")||componentID.toString().startsWith("80101")))
            	containConfigProjectFlag = 1;
        }
        String sql_functioncomponent = "";
        // With no such rights, the query looks up component id '0', so only a component with that
        // id can supply a visible status name.
        if(componentIDStr.toString().startsWith(" or"))
        	sql_functioncomponent = "select componentname from org_functioncomponent where"+componentIDStr.toString().substring(3);
        else
        	sql_functioncomponent = "select componentname from org_functioncomponent where componentid='0'";
        List functionList=new ArrayList();
        // The trimmed component names form the set of visible status names. A project's statusName
        // must equal one of them exactly after trimming.
        Enumeration Eu_functions = dbPool.executeQueryVector3(sql_functioncomponent).elements();
        while (Eu_functions.hasMoreElements()) {
        	Hashtable htftemp = (Hashtable) Eu_functions.nextElement();
        	String functionName_temp = (String) htftemp.get("COMPONENTNAME");
            functionList.add(functionName_temp.trim());
        }
        List pmList = new ArrayList();
    	// Keeps the flag candidates in pjvoList order. The loop below then removes non-type-3
    	// projects whose status is not a visible name and, while the configuration flag is 0, type
    	// 3 projects.
    	for(i=0;i<pjvoList.size();i++){
	    	ProjectVO pvo = (ProjectVO) pjvoList.get(i);
	    	if(flag.contains(new Long(pvo.projectid)))
	    		pmList.add(pvo);
    	}
    	// Removing at i and stepping back with i-- stops the scan from skipping the element that
    	// slides into slot i.
    	for(i=0;i<pmList.size();i++){
	    	ProjectVO pvo = (ProjectVO) pmList.get(i);
	    	if(functionList==null||(!functionList.contains(pvo.statusName.trim())&&pvo.type!=3)){
	    		pmList.remove(i);
	    		i--;
	    	}
	    	if(pvo.type==3&&containConfigProjectFlag==0){
	    		pmList.remove(i);
	    		i--;
	    	}
    	}
    	List pvoList = new ArrayList();
    	// For the menus listed here, the result is the filtered candidates limited to data access.
    	// For any other menu it is every project the user can access through data access alone, so
    	// both the candidate and the rights filters are bypassed.
    	if(menuId!=null&&(menuId.equals("myproject")||menuId.equals("mydptproject")||menuId.equals("problemproject")||menuId.equals("high")||menuId.equals("mycreateproject")||menuId.equals("myauditproject")||menuId.equals("audited"))
    			||menuId.equals("proposalproject")||menuId.equals("planproject")||menuId.equals("executeproject")||menuId.equals("changeproject")||menuId.equals("closeproject")||menuId.equals("manageclosedproject")
    			||menuId.equals("finclosedproject")||menuId.equals("traceproject")||menuId.equals("allproject")||menuId.equals("focusproject")||(menuId.equals("24"))||(menuId.equals("203"))
    			||(menuId.equals("60"))||(menuId.equals("41"))||(menuId.equals("43"))||(menuId.equals("45"))||(menuId.equals("12"))||(menuId.equals("16"))||(menuId.equals("0"))||(menuId.equals("flowmanage")))	
    			for(i=0;i<pmList.size();i++){
    			ProjectVO pvo = (ProjectVO) pmList.get(i);
    			if(accessAllFlagList.contains(new Long(pvo.projectid)))
    				pvoList.add(pvo);
    		}
    	else
    		for(i=0;i<pjvoList.size();i++){
    			ProjectVO pvo2 = (ProjectVO) pjvoList.get(i);
    			if(accessAllFlagList.contains(new Long(pvo2.projectid)))
    				pvoList.add(pvo2);
    		}
    	
    	//按流程状态表（flag=2）中的状态过滤项目
    	String sql = "select ps.* from workprocess_stat ps where ps.flag=2 and ps.delflag=0 and ps.objectid in (0,1,4) ";
		// Status rows with flag 2 for object ids 0, 1 and 4. A project whose status name matches
		// one for its own type, case-insensitively, is removed, and a type 3 project is matched
		// against object id 1. finclosedproject skips this step, as does any project with no
		// status name.
		Vector stats = dbPool.executeQueryVector3(sql);
		for(i=0;i<pvoList.size();i++){
			ProjectVO pvo = (ProjectVO) pvoList.get(i);
			if(pvo.statusName==null || pvo.statusName.equals("") || menuId.equals("finclosedproject")){
				continue;
			}
			Enumeration statEnum = stats.elements();
			while(statEnum.hasMoreElements()) {
				Hashtable TmpHt = (Hashtable)statEnum.nextElement();
				String objectID = (String) TmpHt.get("OBJECTID");
				String statName = (String) TmpHt.get("STATNAME");
				if(objectID.equals("") || statName.equals("")){
					continue;
				}
				
				// The stat's object id is parsed with new Integer. Rows with an empty object id or
				// name were skipped just above, so this parse always sees a value.
				if(pvo.type==new Integer(objectID).intValue() && pvo.statusName.equalsIgnoreCase(statName)){
					pvoList.remove(i);
					i--;
					break;
				}
				if(pvo.type==3 && objectID.equalsIgnoreCase("1") &&  pvo.statusName.equalsIgnoreCase(statName)){
					pvoList.remove(i);
					i--;
					break;
				}
			}
		}
		
    	//在过滤项目列表中，补充需审批的项目
    	if(menuId.equals("flowmanage")){
	    	// For flowmanage, projects with a process in status 1 or 2 whose current step names
	    	// this user as approver are added when absent. They arrive as bare ProjectVOs carrying
	    	// only sequencekey and serve only to keep those nodes in the tree below.
	    	StringBuffer flowSb = new StringBuffer();
	    	flowSb.append("select distinct a.projectid, a.SEQUENCEKEY from pj_baseinfo a, pj_process pj ");
	    	flowSb.append(" where a.projectid = pj.projectid and (pj.processstatus=1 or pj.processstatus=2) ");
	    	flowSb.append(" and "+userID+" in (select APPROVALUSERID from pj_approvalinfo c where c.processid=pj.processid");
	    	flowSb.append(" and c.projectid=pj.projectid and c.SEQUENCENUMBER=pj.CURRENTSTEP)");
	    	Enumeration flows = dbPool.executeQueryVector3(flowSb.toString()).elements();
	    	while(flows.hasMoreElements()) {
				Hashtable temp = (Hashtable)flows.nextElement();
				String flowKey = (String) temp.get("SEQUENCEKEY");
				boolean hasList=false;
				for(int j=0; j<pvoList.size(); j++){
					ProjectVO pvo = (ProjectVO) pvoList.get(j);
					if(pvo.sequencekey.equals(flowKey)){
						hasList=true;
						break;
					}
				}
				if(hasList)
					continue;
				ProjectVO pvo = new ProjectVO();
				pvo.sequencekey = flowKey;
				pvoList.add(pvo);
	 		}	
    	}
    	
    	//加入sequencekey列（区别树的层次）,需要读权限标志的项目
    	int listLen = pjvoList.size();
    	// Prunes pjvoList in place into the tree. A project whose key equals a kept one stays, one
    	// whose key is a prefix of a kept key stays with isRead 1, and anything else is removed
    	// with i and listLen stepped back. Example: a kept key 00010002 keeps 0001 as isRead and
    	// drops 0003.
    	for(i=0; i<listLen; i++){
			ProjectVO pvoA = (ProjectVO) pjvoList.get(i);
			boolean hasAccess = false;
			for(int j=0; j<pvoList.size(); j++){
				ProjectVO pvoB = (ProjectVO) pvoList.get(j);	
				if(pvoB.sequencekey.equals(pvoA.sequencekey)){
					hasAccess=true;
					break;
				}
			}
			
			if(hasAccess){
				continue;
			}

			boolean isReader = false;//有可访问的子项目
			for(int j=0; j<pvoList.size(); j++){
				ProjectVO pvoB = (ProjectVO) pvoList.get(j);	
				if(pvoB.sequencekey.startsWith(pvoA.sequencekey)){
					isReader = true;
					break;
				}
			}
			
			if(isReader){
				pvoA.isRead = 1;
				continue;
			}
			
			pjvoList.remove(i);
			i--;
			listLen--;
		}
    	// sortProject returns the list unchanged when its regrouping loses or adds entries, so the
    	// order here depends on every node having its root present.
    	return sortProject(pjvoList);
	}

    /**
     *  按查询类型取项目列表，page 不为 0 时按每页 20 条分页，结果的第二项为总页数
     */
    public Object[] getSearchProjectList(DBManager dbm, int userid, String searchType, String flag, Hashtable condition,
            String where, int page) throws Exception
    {
        // result[0] receives the project list and, when paging, result[1] the page count. The
        // default branch replaces result with getSearchProject's own array, whose second slot is
        // never set.
        Object[] result = new Object[2];
        AccessChecker lu = AccessChecker.getInstance();
        lu.setDBM(dbm);
        // allCol holds the Long ids the user may access. filterProject applies it last, after the
        // status checks.
        ArrayList allCol = lu.getAllCol(dbm, userid, "project", true);
        List allList = getAllProjectList(dbm, flag, "");
        List projectIds = new ArrayList();
        // searchrole takes the projects where the user named by condition's roleuserID entry holds
        // a listed role. Every branch passes its ids through getOrderByProject only when the list
        // is non-empty, because an empty list there would return every live project.
        if (searchType.equals("searchrole"))
        {
            projectIds = getSearchProjectRole(dbm, userid, condition);
            if (projectIds.size() > 0)
            {
                projectIds = getOrderByProject(dbm, projectIds, where);
            }
        } else if (searchType.equals("myproject"))
        {
            // 排除处于结束状态的项目
            HashMap excluded = new HashMap();
            // The same query recurs in several branches. It yields ids of live projects whose
            // current status is a flag 2 stat for their type, and these are excluded from
            // myproject, mydptproject, problemproject and allproject, but not from audited or
            // searchrole.
            Vector vRst = dbm.executeQueryVector3("select pj.projectid from pj_baseinfo pj, workprocess_stat ps where ps.flag=2 and ps.delflag=0 and ps.objectid in (0,1,4) and pj.delflag = 0 and pj.type = ps.objectid and pj.currentstatus=ps.statid");
            for (int i = 0; i < vRst.size(); i++)
            {
                Hashtable htItem = (Hashtable) vRst.get(i);
                excluded.put(htItem.get("PROJECTID").toString(), htItem.get("PROJECTID").toString());
            }
            List myProject = getMyProject(dbm, userid);
            for (int i = 0; i < myProject.size(); i++)
            {
                // The helper lists hold Long values, so each one is compared as its decimal
                // string, matching the PROJECTID strings stored as keys above.
                if (!excluded.containsKey(String.valueOf(((Long) myProject.get(i)).longValue())))
                {
                    projectIds.add(myProject.get(i));
                }
            }
            if (projectIds.size() > 0)
            {
                projectIds = getOrderByProject(dbm, projectIds, where);
            }
        } else if (searchType.equals("mydptproject"))
        {
            HashMap excluded = new HashMap();
            Vector vRst = dbm.executeQueryVector3("select pj.projectid from pj_baseinfo pj, workprocess_stat ps where ps.flag=2 and ps.delflag=0 and ps.objectid in (0,1,4) and pj.delflag = 0 and pj.type = ps.objectid and pj.currentstatus=ps.statid");
            for (int i = 0; i < vRst.size(); i++)
            {
                Hashtable htItem = (Hashtable) vRst.get(i);
                excluded.put(htItem.get("PROJECTID").toString(), htItem.get("PROJECTID").toString());
            }
            List myDptProject = getMyDptProject(dbm, userid);
            for (int i = 0; i < myDptProject.size(); i++)
            {
                if (!excluded.containsKey(String.valueOf(((Long) myDptProject.get(i)).longValue())))
                {
                    projectIds.add(myDptProject.get(i));
                }
            }
            if (projectIds.size() > 0)
            {
                projectIds = getOrderByProject(dbm, projectIds, where);
            }
        } else if (searchType.equals("problemproject"))
        {
            HashMap excluded = new HashMap();
            Vector vRst = dbm.executeQueryVector3("select pj.projectid from pj_baseinfo pj, workprocess_stat ps where ps.flag=2 and ps.delflag=0 and ps.objectid in (0,1,4) and pj.delflag = 0 and pj.type = ps.objectid and pj.currentstatus=ps.statid");
            for (int i = 0; i < vRst.size(); i++)
            {
                Hashtable htItem = (Hashtable) vRst.get(i);
                excluded.put(htItem.get("PROJECTID").toString(), htItem.get("PROJECTID").toString());
            }
            List problemProject = getProblemProject(dbm, userid);
            for (int i = 0; i < problemProject.size(); i++)
            {
                if (!excluded.containsKey(String.valueOf(((Long) problemProject.get(i)).longValue())))
                {
                    projectIds.add(problemProject.get(i));
                }
            }
            if (projectIds.size() > 0)
            {
                projectIds = getOrderByProject(dbm, projectIds, where);
            }
        } else if (searchType.equals("audited"))
        {
            projectIds = getAuditedProject(dbm, userid);
            if (projectIds.size() > 0)
            {
                projectIds = getOrderByProject(dbm, projectIds, where);
            }
        } else if (searchType.equals("allproject"))
        {
            HashMap excluded = new HashMap();
            Vector vRst = dbm.executeQueryVector3("select pj.projectid from pj_baseinfo pj, workprocess_stat ps where ps.flag=2 and ps.delflag=0 and ps.objectid in (0,1,4) and pj.delflag = 0 and pj.type = ps.objectid and pj.currentstatus=ps.statid");
            for (int i = 0; i < vRst.size(); i++)
            {
                Hashtable htItem = (Hashtable) vRst.get(i);
                excluded.put(htItem.get("PROJECTID").toString(), htItem.get("PROJECTID").toString());
            }
            for (int i = 0; i < allList.size(); i++)
            {
                ProjectVO project = (ProjectVO) allList.get(i);
                if (!excluded.containsKey(String.valueOf(project.projectid)))
                {
                    // 新增项目时只取该项目
                    if (projectID != null && !projectID.equals("") && !projectID.equals("0") && isAdd.equals("1"))
                    {
                        projectIds.add(new Long(projectID));
                        break;
                    }
                    projectIds.add(new Long(project.projectid));
                }
            }
            if (projectIds.size() > 0)
            {
                projectIds = getOrderByProject(dbm, projectIds, where);
            }
        } else
        {
            // Any other searchType runs the field search, with where used as its ORDER BY text.
            // The id list that comes back already follows that order.
            result = getSearchProject(dbm, userid, condition, where, page);
            projectIds = (List) result[0];
        }
        // filterProject returns projects in projectIds order, so the ordering from
        // getOrderByProject or from the search carries through to the page.
        List filtered = filterProject(dbm, userid, allCol, allList, projectIds);
        if (page == 0)
        {
            result[0] = filtered;
        } else
        {
            // Pages hold 20 rows. With 45 rows, 45/20 gives 2 full pages and the remainder adds
            // one, so 3 pages; page 3 is subList(40, 45) and page 4 clamps to subList(45, 45), an
            // empty list. Page numbers start at 1, and page 0 skips paging and leaves result[1] as
            // it was.
            int size = filtered.size();
            int pages = size / 20;
            int pageCount = size % 20 > 0 ? pages + 1 : pages;
            result[1] = new Integer(pageCount);
            result[0] = filtered.subList(20 * (page - 1) > size ? size : 20 * (page - 1), page * 20 > size ? size : page * 20);
        }
        return result;
    }

    /**
     *  我负责的项目
     */
    public Object[] getSearchMyProjectList(DBManager dbm, int userid, String flag, String where) throws Exception
    {
        // Lists projects where the user holds a live principal role, minus those in a flag 2
        // status, ordered by where and filtered through filterProject. The one-slot array mirrors
        // result[0] of the paged search.
        Object[] result = new Object[1];
        AccessChecker lu = AccessChecker.getInstance();
        lu.setDBM(dbm);
        ArrayList allCol = lu.getAllCol(dbm, userid, "project", true);
        List allList = getAllProjectList(dbm, flag, "");
        List projectIds = new ArrayList();
        HashMap excluded = new HashMap();
        Vector vRst = dbm.executeQueryVector3("select pj.projectid from pj_baseinfo pj, workprocess_stat ps where ps.flag=2 and ps.delflag=0 and ps.objectid in (0,1,4) and pj.delflag = 0 and pj.type = ps.objectid and pj.currentstatus=ps.statid");
        for (int i = 0; i < vRst.size(); i++)
        {
            Hashtable htItem = (Hashtable) vRst.get(i);
            excluded.put(htItem.get("PROJECTID").toString(), htItem.get("PROJECTID").toString());
        }
        List myInChargeProject = getMyInChargeProject(dbm, userid);
        for (int i = 0; i < myInChargeProject.size(); i++)
        {
            if (!excluded.containsKey(String.valueOf(((Long) myInChargeProject.get(i)).longValue())))
            {
                projectIds.add(myInChargeProject.get(i));
            }
        }
        if (projectIds.size() > 0)
        {
            projectIds = getOrderByProject(dbm, projectIds, where);
        }
        result[0] = filterProject(dbm, userid, allCol, allList, projectIds);
        return result;
    }

    /**
     *  取查询结果及其上级项目组成的项目树，上级项目标记为 isRead
     */
    public List getSearchProjectList(DBManager dbm, int userid, String searchType, String flag, Hashtable condition)
            throws Exception
    {
        // Unlike the paged variant, only searchrole and the field search are supported; every
        // other searchType runs getSearchProject without a sort. The filtered matches and their
        // ancestors are kept in allList, the ancestors marked isRead 1, and the rest removed
        // before sortProject orders the tree.
        AccessChecker lu = AccessChecker.getInstance();
        lu.setDBM(dbm);
        ArrayList allCol = lu.getAllCol(dbm, userid, "project", true);
        List allList = getAllProjectList(dbm, flag, "");
        List searchList;
        if (searchType.equals("searchrole"))
        {
            searchList = getSearchProjectRole(dbm, userid, condition);
        } else
        {
            searchList = getSearchProject(dbm, userid, condition);
        }
        List filtered = filterProject(dbm, userid, allCol, allList, searchList);
        for (int i = 0; i < allList.size(); i++)
        {
            ProjectVO project = (ProjectVO) allList.get(i);
            boolean matched = false;
            for (int j = 0; j < filtered.size(); j++)
            {
                // The match is on sequencekey equality. The ancestor test below is a prefix test,
                // so with a match at 00010002 the project 0001 stays as isRead while 0002 is
                // removed.
                if (((ProjectVO) filtered.get(j)).sequencekey.equals(project.sequencekey))
                {
                    matched = true;
                    break;
                }
            }
            if (!matched)
            {
                // A project that is neither matched nor an ancestor of a match is removed, and i
                // steps back so the next element is not skipped.
                boolean isParent = false;
                for (int j = 0; j < filtered.size(); j++)
                {
                    if (((ProjectVO) filtered.get(j)).sequencekey.startsWith(project.sequencekey))
                    {
                        project.isRead = 1;
                        isParent = true;
                        break;
                    }
                }
                if (!isParent)
                {
                    allList.remove(i);
                    i--;
                }
            }
        }
        return sortProject(allList);
    }

    /**
     * 按用户的功能权限过滤项目.
     * 传入参数：用户可见的项目列表，所有的项目列表，和经过条件过滤后的项目ID列表<br>
     *  根据用户拥有的功能权限得到可访问的项目状态 <br>
     *  进行后续的逻辑处理 <br>
     */

    private List filterProject(DBManager dbm, int userid, List allCol, List allList,List filterList) throws SQLException,Exception{
        AccessChecker lu = null;
        HashMap lhmFuncList = null;

      try{
            lu = AccessChecker.getInstance();
            lu.setDBM(dbm);
            lhmFuncList = lu.getUserFuncList(userid);

            if (lhmFuncList.get("80101") != null) //具有80101权限时补充项目阶段功能权限
            {
              FunctionListItem fli1 = new FunctionListItem();
              fli1.setComponentID(41501);
              lhmFuncList.put("41501", fli1);

              FunctionListItem fli2 = new FunctionListItem();
              fli2.setComponentID(41502);
              lhmFuncList.put("41502", fli2);

              FunctionListItem fli3 = new FunctionListItem();
              fli3.setComponentID(41503);
              lhmFuncList.put("41503", fli3);

              FunctionListItem fli4 = new FunctionListItem();
              fli4.setComponentID(41504);
              lhmFuncList.put("41504", fli4);

              FunctionListItem fli5 = new FunctionListItem();
              fli5.setComponentID(41505);
              lhmFuncList.put("41505", fli5);

              FunctionListItem fli6 = new FunctionListItem();
              fli6.setComponentID(41506);
              lhmFuncList.put("41506", fli6);

              FunctionListItem fli7 = new FunctionListItem();
              fli7.setComponentID(41507);
              lhmFuncList.put("41507", fli7);

              FunctionListItem fli8 = new FunctionListItem();
              fli8.setComponentID(41508);
              lhmFuncList.put("41508", fli8);

              FunctionListItem fli9 = new FunctionListItem();
              fli9.setComponentID(41509);
              lhmFuncList.put("41509", fli9);

              FunctionListItem fli10 = new FunctionListItem();
              fli10.setComponentID(41510);
              lhmFuncList.put("41510", fli10);

              FunctionListItem fli11 = new FunctionListItem();
              fli11.setComponentID(41511);
              lhmFuncList.put("41511", fli11);

              FunctionListItem fli12 = new FunctionListItem();
              fli12.setComponentID(41512);
              lhmFuncList.put("41512", fli12);

              FunctionListItem fli13 = new FunctionListItem();
              fli13.setComponentID(41513);
              lhmFuncList.put("41513", fli13);

              FunctionListItem fli14 = new FunctionListItem();
              fli14.setComponentID(41514);
              lhmFuncList.put("41514", fli14);

              FunctionListItem fli15 = new FunctionListItem();
              fli15.setComponentID(41515);
              lhmFuncList.put("41515", fli15);

              FunctionListItem fli16 = new FunctionListItem();
              fli16.setComponentID(41516);
              lhmFuncList.put("41516", fli16);

              FunctionListItem fli17 = new FunctionListItem();
              fli17.setComponentID(41517);
              lhmFuncList.put("41517", fli17);

              FunctionListItem fli18 = new FunctionListItem();
              fli18.setComponentID(41518);
              lhmFuncList.put("41518", fli18);

              FunctionListItem fli19 = new FunctionListItem();
              fli19.setComponentID(41519);
              lhmFuncList.put("41519", fli19);

              FunctionListItem fli20 = new FunctionListItem();
              fli20.setComponentID(41520);
              lhmFuncList.put("41520", fli20);

              FunctionListItem fli21 = new FunctionListItem();
              fli21.setComponentID(30801);
              lhmFuncList.put("30801",fli21);

              FunctionListItem fli22 = new FunctionListItem();
              fli22.setComponentID(30802);
              lhmFuncList.put("30802",fli22);

              FunctionListItem fli23 = new FunctionListItem();
              fli23.setComponentID(30803);
              lhmFuncList.put("30803",fli23);

              FunctionListItem fli24 = new FunctionListItem();
              fli24.setComponentID(30804);
              lhmFuncList.put("30804",fli24);

              FunctionListItem fli25 = new FunctionListItem();
              fli25.setComponentID(30805);
              lhmFuncList.put("30805",fli25);

              FunctionListItem fli26 = new FunctionListItem();
              fli26.setComponentID(30806);
              lhmFuncList.put("30806",fli26);

              FunctionListItem fli27 = new FunctionListItem();
              fli27.setComponentID(30807);
              lhmFuncList.put("30807",fli27);

              FunctionListItem fli28 = new FunctionListItem();
              fli28.setComponentID(30808);
              lhmFuncList.put("30808",fli28);

              FunctionListItem fli29 = new FunctionListItem();
              fli29.setComponentID(30809);
              lhmFuncList.put("30809",fli29);

              FunctionListItem fli30 = new FunctionListItem();
              fli30.setComponentID(30810);
              lhmFuncList.put("30810",fli30);

              FunctionListItem fli31 = new FunctionListItem();
              fli31.setComponentID(30811);
              lhmFuncList.put("30811",fli31);

              FunctionListItem fli32 = new FunctionListItem();
              fli32.setComponentID(30812);
              lhmFuncList.put("30812",fli32);

              FunctionListItem fli33 = new FunctionListItem();
              fli33.setComponentID(30813);
              lhmFuncList.put("30813",fli33);

              FunctionListItem fli34 = new FunctionListItem();
              fli34.setComponentID(30814);
              lhmFuncList.put("30814",fli34);

              FunctionListItem fli35 = new FunctionListItem();
              fli35.setComponentID(30815);
              lhmFuncList.put("30815",fli35);

              FunctionListItem fli36 = new FunctionListItem();
              fli36.setComponentID(30816);
              lhmFuncList.put("30816",fli36);

              FunctionListItem fli37 = new FunctionListItem();
              fli37.setComponentID(30817);
              lhmFuncList.put("30817",fli37);

              FunctionListItem fli38 = new FunctionListItem();
              fli38.setComponentID(30818);
              lhmFuncList.put("30818",fli38);

              FunctionListItem fli39 = new FunctionListItem();
              fli39.setComponentID(30819);
              lhmFuncList.put("30819",fli39);

              FunctionListItem fli40 = new FunctionListItem();
              fli40.setComponentID(30820);
              lhmFuncList.put("30820",fli40);

        }

            if (lhmFuncList.get("80105") != null){//具有80105权限时同样补充对应的功能权限
              FunctionListItem fli1 = new FunctionListItem();
              fli1.setComponentID(101501);
              lhmFuncList.put("101501", fli1);

              FunctionListItem fli2 = new FunctionListItem();
              fli2.setComponentID(101502);
              lhmFuncList.put("101502", fli2);

              FunctionListItem fli3 = new FunctionListItem();
              fli3.setComponentID(101503);
              lhmFuncList.put("101503", fli3);

              FunctionListItem fli4 = new FunctionListItem();
              fli4.setComponentID(101504);
              lhmFuncList.put("101504", fli4);

              FunctionListItem fli5 = new FunctionListItem();
              fli5.setComponentID(101505);
              lhmFuncList.put("101505", fli5);

              FunctionListItem fli6 = new FunctionListItem();
              fli6.setComponentID(101506);
              lhmFuncList.put("101506", fli6);

              FunctionListItem fli7 = new FunctionListItem();
              fli7.setComponentID(101507);
              lhmFuncList.put("101507", fli7);

              FunctionListItem fli8 = new FunctionListItem();
              fli8.setComponentID(101508);
              lhmFuncList.put("101508", fli8);

              FunctionListItem fli9 = new FunctionListItem();
              fli9.setComponentID(101509);
              lhmFuncList.put("101509", fli9);

              FunctionListItem fli10 = new FunctionListItem();
              fli10.setComponentID(101510);
              lhmFuncList.put("101510", fli10);

              FunctionListItem fli11 = new FunctionListItem();
              fli11.setComponentID(101511);
              lhmFuncList.put("101511", fli11);

              FunctionListItem fli12 = new FunctionListItem();
              fli12.setComponentID(101512);
              lhmFuncList.put("101512", fli12);

              FunctionListItem fli13 = new FunctionListItem();
              fli13.setComponentID(101513);
              lhmFuncList.put("101513", fli13);

              FunctionListItem fli14 = new FunctionListItem();
              fli14.setComponentID(101514);
              lhmFuncList.put("101514", fli14);

              FunctionListItem fli15 = new FunctionListItem();
              fli15.setComponentID(101515);
              lhmFuncList.put("101515", fli15);

              FunctionListItem fli16 = new FunctionListItem();
              fli16.setComponentID(101516);
              lhmFuncList.put("101516", fli16);

              FunctionListItem fli17 = new FunctionListItem();
              fli17.setComponentID(101517);
              lhmFuncList.put("101517", fli17);

              FunctionListItem fli18 = new FunctionListItem();
              fli18.setComponentID(101518);
              lhmFuncList.put("101518", fli18);

              FunctionListItem fli19 = new FunctionListItem();
              fli19.setComponentID(101519);
              lhmFuncList.put("101519", fli19);

              FunctionListItem fli20 = new FunctionListItem();
              fli20.setComponentID(101520);
              lhmFuncList.put("101520", fli20);
            }



      }catch(SQLException e){
        e.printStackTrace();
        log.error("getOutlookBar() [message]:" + e.getMessage() + " [String]:" + e.toString());
        throw e;
      }

      // Copies the rights into a Hashtable to enumerate its keys. Keys starting with 415, 308 or
      // 1015 select component names, and a key starting with 9 or 80101 sets isAdministrator,
      // which lets type 3 projects through.
      Hashtable ht = new Hashtable();
      ht.putAll(lhmFuncList);
      Enumeration em = ht.keys();

      String o = null;
      boolean isAdministrator = false;
      String sql = null;
      StringBuffer sb = new StringBuffer();
      while (em.hasMoreElements()) {
        o = (String) em.nextElement();
        if (o.toString().startsWith("415") || o.toString().startsWith("308") || o.toString().startsWith("1015")) {
          sb.append(" or componentid=\'").append(o).append("\'");
        }


        if (isAdministrator == false) {
          if (o.toString().startsWith("9") || o.toString().startsWith("80101")) {
            isAdministrator = true; //如果当前用户具有工作阶段的管理员权限，则看全部
          }
        }
      }
      // Cuts the leading " or" so the first condition follows where directly. With no matching
      // keys, only component id '0' is looked up.
      if (sb.toString().startsWith(" or")) {
        sql = "select componentname from org_functioncomponent where" +
            sb.toString().substring(3);
      }
      else {
        sql = "select componentname from org_functioncomponent where componentid='0'";
      }

      List lisFuncList = new ArrayList();
      Vector v = dbm.executeQueryVector3(sql);

      Hashtable hostatus = null;
      Enumeration em2 = v.elements();

      while (em2.hasMoreElements()) {
        hostatus = (Hashtable)em2.nextElement();
        lisFuncList.add( ( (String) hostatus.get("COMPONENTNAME")).trim());
      }

      // Picks projects from allList in filterList order, so the caller's ordering survives. An id
      // with no match in allList is dropped, and an id listed twice adds the same ProjectVO twice.
      List projectListFiltered = new ArrayList();
      for (int i = 0; i < filterList.size(); i++) {
        for (int j = 0; j < allList.size(); j++) {
            ProjectVO project = (ProjectVO) allList.get(j);
            Long projectId = new Long(project.projectid);
            if(filterList.get(i).equals(projectId)){
              projectListFiltered.add(project);
              break;
            }
        }
}
//        判断用户对项目拥有的权限

      for (int i = 0; i < projectListFiltered.size(); i++) {
        // Removes non-type-3 projects whose trimmed status name is not among the component names
        // and, for users without isAdministrator, type 3 projects. Index i steps back after each
        // removal.
        ProjectVO project = (ProjectVO) projectListFiltered.get(i);
        if (lisFuncList == null || !lisFuncList.contains(project.statusName.trim())) {
          if(project.type!=3){
            projectListFiltered.remove(i);
            i--;
          }
        }
        if(project.type==3 && isAdministrator==false){
          projectListFiltered.remove(i);
          i--;
        }
      }
      // The final pass keeps only projects whose id is in allCol, the data-access list, preserving
      // the current order.
      List tmp = new ArrayList();
      for (int i = 0; i < projectListFiltered.size(); i++) {
         ProjectVO project = (ProjectVO) projectListFiltered.get(i);
         Long projectID = new Long(project.projectid);
         if (allCol.contains(projectID)) {
           tmp.add(project);
         }
      }
      return tmp;
    }

  private static String quoteLiteral(String value) {
    // Doubles each single quote so the text can sit inside a quoted SQL literal, turning it's into
    // it''s. null stays null, which the caller's concatenation writes as the word null.
    if (value == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\'') {
        sb.append('\'');
      }
      sb.append(c);
    }
    return sb.toString();
  }

  public List getDeptProjectList(DBManager dbManager, int isOpen,int authMode,String isOpItem) throws Exception {
    // isOpen is used as the department id, isOpItem as both the isopitem filter and the type
    // passed to getProjectList, and authMode as getProjectList's user id. The result is that
    // department's accessible projects, with departmentname set, plus their ancestors marked
    // isRead.
    List projectList = new ArrayList();
    StringBuffer isOpenFlagSql = new StringBuffer();
    isOpenFlagSql.append("select projectid,departmentname from ")
        .append("pj_baseinfo a,dpt_department b where a.departmentid="+isOpen+"")
        .append(" and a.departmentid=b.departmentid and a.delflag=0 and a.isopitem='"+quoteLiteral(isOpItem)+"'")
        .append(" order by a.sequencekey");
    try{
      // Runs with menu allproject, so the projectID and isAdd fields apply here as well and can
      // narrow the list to one project.
      List allProjectList =getProjectList(dbManager,authMode,"allproject",isOpItem);
      Vector vec = dbManager.executeQueryVector3(isOpenFlagSql.toString());
      // For each project row of the department, in sequencekey order, the first accessible
      // ProjectVO with the same id is taken and its departmentname set from this query.
      for(Iterator it = vec.iterator();it.hasNext();){
        Hashtable hs = (Hashtable)it.next();
        for(int i=0;i<allProjectList.size();i++)
        {
          ProjectVO pj = (ProjectVO) allProjectList.get(i);
          if(pj.projectid==Long.parseLong(hs.get(("projectid").toUpperCase()).toString()))
          {
          	pj.departmentname = hs.get(("departmentname").toUpperCase()).toString();
          	projectList.add(pj);
            break;
          }
        }
      }
      // Keeps an accessible project whose key equals a kept one, or, marked isRead 1, one whose
      // key is a prefix of a kept key. All others are removed with i stepped back.
      for(int i=0;i<allProjectList.size();i++)
      {
        boolean isFound = false;
        ProjectVO pj = (ProjectVO) allProjectList.get(i);
        for(int j=0;j<projectList.size();j++){
          ProjectVO pj2 = (ProjectVO)projectList.get(j);
          if(pj2.sequencekey.equals(pj.sequencekey)){
            isFound = true;
            break;
          }
        }
        if(!isFound){
          for(int j=0;j<projectList.size();j++){
            ProjectVO pj2 = (ProjectVO)projectList.get(j);
            if(pj2.sequencekey.startsWith(pj.sequencekey)){
              isFound = true;
              pj.isRead = 1;
              break;
            }
          }
        }
        if(!isFound){
          allProjectList.remove(i);i--;
        }
      }
      return sortProject(allProjectList);
    }catch(Exception ex){
      // Any failure is logged by message only and rethrown as a plain Exception with the same
      // message.
      log.error(ex.getMessage());
      throw new Exception(ex.getMessage());
    }
  }

  public boolean countLaborFee(DBManager dbManager,int financetype,long projectId) throws Exception {
    // Uses the last SystemInfo entry in SystemPara. An empty list leaves systemInfo null, and the
    // next line throws. periodyear, held in hoursofyear, is the number of periods per year and
    // bounds the period loop below.
    SystemPara systemPara = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
    Vector hoursofyearRows = new Vector();
    List list = systemPara.getAllValue();
    SystemInfo systemInfo = null;
    for (int i = 0; i < list.size(); i++) {
      systemInfo = (SystemInfo) list.get(i);
    }
    int hoursofyear = Integer.parseInt(systemInfo.periodyear);
    double dayofmonth = Double.parseDouble(systemInfo.dayofmonth);
    double hoursofday = Double.parseDouble(systemInfo.hoursofday);
    String laborFeetMode = systemInfo.laborFeetMode;
    String actuallaborFeetMode = systemInfo.actuallaborFeetMode;
    double resfeetrate=Double.parseDouble(systemInfo.resfeetrate);
    String feetrackmode = systemInfo.feetrackmode;
    // Finance types 11, 12 and 13 return true at once without computing or writing anything.
    if(financetype==11||financetype==12||financetype==13){
      return true;
    }
    String budgetcolumn="";
    // Maps the finance type to the budget column written below: 1 to 10 go to userdefine1 to
    // userdefine10, 15 to actualbudget, and 14 or any other value to planbudget.
    switch(financetype){
      case 1:
        budgetcolumn="userdefine1";
        break;
      case 2:
        budgetcolumn="userdefine2";
        break;
      case 3:
        budgetcolumn="userdefine3";
        break;
      case 4:
        budgetcolumn="userdefine4";
        break;
      case 5:
        budgetcolumn="userdefine5";
        break;
      case 6:
        budgetcolumn="userdefine6";
        break;
      case 7:
        budgetcolumn="userdefine7";
        break;
      case 8:
        budgetcolumn="userdefine8";
        break;
      case 9:
        budgetcolumn="userdefine9";
        break;
      case 10:
        budgetcolumn="userdefine10";
        break;
      case 14:
        budgetcolumn="planbudget";
        break;
      case 15:
        budgetcolumn="actualbudget";
        break;
      default:
        budgetcolumn="planbudget";
    }
    StringBuffer finbudsql = new StringBuffer();
    StringBuffer getYearSql = new StringBuffer();
    int startYear = 0,endYear = 0;
    // Year range of this project's live resource budget rows. With no rows, or with a min or max
    // that is empty or "0", nothing is computed and true is returned.
    getYearSql.append("select max(fiscalyear) maxyear,min(fiscalyear) minyear from pj_resourcebudget where delflag=0 and projectid='"+ projectId +"'");
    Vector yearRows = dbManager.executeQueryVector3(getYearSql.toString());
    String minyear="",maxyear="";
    for (int i = 0; i<yearRows.size();i++){
      Hashtable hts = (Hashtable)yearRows.get(i);
      minyear = (String)hts.get("MINYEAR");
      maxyear = (String)hts.get("MAXYEAR");
    }
    if(minyear.equals("")||minyear.equals("0")){
      return true;
    }else if(maxyear.equals("")||maxyear.equals("0")){
      return true;
    }else{
      startYear = Integer.parseInt(minyear);
      endYear = Integer.parseInt(maxyear);
      // One pass per fiscal year from min to max inclusive, so a min of 10 and a max of 12 give
      // numYear 3.
      int numYear = endYear - startYear+1;
      List[] pjResource = new List[numYear+1];
      Vector resourceTypeRows = getAllResourceTypeFee(dbManager,projectId);
      StringBuffer financesql = new StringBuffer();
      financesql.append("select distinct rate.resourcetypeid,rt.financetypeid")
      .append(" from res_rate rate,cfg_resourcetype rt where rate.delflag=0")
      .append(" and rate.resourcetypeid=rt.resourcetypeid");
      Vector rateRows = dbManager.executeQueryVector3(financesql.toString());
      List refList = new ArrayList();
      for (int j = 0; j < numYear; j++) {
        // getProjectResource returns resource rows with per-period quantities in
        // financeNumberValue, indexed by period. The loop below overwrites each period's quantity
        // with its cost in place.
        pjResource[j] = getProjectResource(dbManager, startYear + j,financetype, projectId,hoursofyear, "pj_Resourcebudget","projectid");
        for (int k = 0; k < pjResource[j].size(); k++) {
          ProjectResourceVO resourceBdEVO = (ProjectResourceVO) pjResource[j].get(k);
          StringBuffer sbDept = new StringBuffer();
          // The resource's department and every ancestor, found by sequence-key prefix and sorted
          // by key descending, so the nearest department comes first for the rate lookup.
          sbDept.append(" select a.* from dpt_department a , ");
          sbDept.append(" (select sequencekey from dpt_department where departmentid='"+resourceBdEVO.departmentID+"') b ");
          sbDept.append(" where b.sequencekey like concat(a.sequencekey,'%')");
          sbDept.append(" order by a.sequencekey desc");
          Vector vecDept = dbManager.executeQueryVector3(sbDept.toString());
          // Periods run from 1 to periodyear. Each cost is quantity × rate × (12.0 / periodyear ×
          // hoursofday): with 12 periods and 8 hours a day the factor is 8, so 3 units at rate 50
          // cost 1200, and with 4 periods the factor is 24.
          for (int i = 1; i < hoursofyear + 1; i++) {
             // Actual budget (15) reads actuallaborFeetMode, and every other type reads
             // laborFeetMode. A non-empty mode other than "0" prices by resource type through
             // getResourceTypeRate with feetrackmode. Otherwise the system rate resfeetrate
             // applies and a finance type of 0 is replaced by cfg_system's LABORFINANCETYPEID.
             if(financetype==15){
               if(actuallaborFeetMode!=null&&!actuallaborFeetMode.equals("")&&!actuallaborFeetMode.equals("0")){
                 resourceBdEVO.financeNumberValue[i] = resourceBdEVO.financeNumberValue[i] * getResourceTypeRate(projectId, vecDept,resourceBdEVO.resourceTypeId, resourceBdEVO.fiscalyear, i,resourceTypeRows,feetrackmode)*(12.0/hoursofyear*hoursofday);
               }else{
                 if(resourceBdEVO.financeTypeId==0){
                   resourceBdEVO.financeTypeId=dbManager.executeQueryInt(" select LABORFINANCETYPEID from cfg_system");
                 }
                 resourceBdEVO.financeNumberValue[i] = resourceBdEVO.financeNumberValue[i] * resfeetrate*(12.0/hoursofyear*hoursofday);
               }
             }else{
               if(laborFeetMode!=null&&!laborFeetMode.equals("")&&!laborFeetMode.equals("0")){
                 resourceBdEVO.financeNumberValue[i] = resourceBdEVO.financeNumberValue[i] * getResourceTypeRate(projectId, vecDept,resourceBdEVO.resourceTypeId, resourceBdEVO.fiscalyear, i,resourceTypeRows,feetrackmode)*(12.0/hoursofyear*hoursofday);
               }else{
                 resourceBdEVO.financeNumberValue[i] = resourceBdEVO.financeNumberValue[i] * resfeetrate*(12.0/hoursofyear*hoursofday);
                 if(resourceBdEVO.financeTypeId==0){
                   resourceBdEVO.financeTypeId=dbManager.executeQueryInt(" select LABORFINANCETYPEID from cfg_system");
                 }
               }
             }
             //===封装返回VO===============
             boolean flag = true;
             // Costs are summed into refList by fiscal year, period, project and finance type, and
             // the first occurrence creates the entry. Example: two resource rows costing 400 and
             // 800 in the same period and finance type give one entry of 1200.
             for(int m = 0; m < refList.size();m++){
               ProjectCostVO costpjEVO = (ProjectCostVO)refList.get(m);
               if(costpjEVO.fiscalyear==resourceBdEVO.fiscalyear&&costpjEVO.fiscalnumber==i&&costpjEVO.projectId==resourceBdEVO.projectId&&costpjEVO.financeTypeId==resourceBdEVO.financeTypeId){
                 costpjEVO.totalCurrentFinValue=costpjEVO.totalCurrentFinValue+resourceBdEVO.financeNumberValue[i];
                 flag=false;
               }
             }
             if(flag){
               ProjectCostVO costpjEVO = new ProjectCostVO();
               costpjEVO.financeTypeId=resourceBdEVO.financeTypeId;
               costpjEVO.fiscalyear=resourceBdEVO.fiscalyear;
               costpjEVO.fiscalnumber=i;
               costpjEVO.projectId = resourceBdEVO.projectId;
               costpjEVO.totalCurrentFinValue=resourceBdEVO.financeNumberValue[i];
               refList.add(costpjEVO);
             }

          }
        }
      }
      UIDGenerator generator = new UIDGenerator();
      // Reserves one id per refList entry before any is used. Inserts count back from the returned
      // id, so entries that become updates or are skipped leave their ids unused.
      long benefitId=generator.getNewID(dbManager,"benefitid",refList.size());
      List sqlList = new ArrayList();
      Calendar calendar = Calendar.getInstance();
      Date theDate = calendar.getTime();
      ArrayList financelist = new ArrayList();
      for (int p = 0; p < refList.size(); p++) {
        ProjectCostVO costpjEVO = (ProjectCostVO)refList.get(p);
        // Entries with a finance type, year or project of 0 are skipped. Under a rate mode, a
        // resource row with no finance type keeps 0 and so is never written.
        if(costpjEVO.financeTypeId==0||costpjEVO.fiscalyear==0||costpjEVO.projectId==0){
          continue;
        }
        // Each finance type is checked once per call. If pj_financerefence lacks a paraid 0 row
        // for this project and type, an insert for it joins the batch, written with modifier "1".
        if(!financelist.contains(costpjEVO.financeTypeId+"")){
          boolean financerefflag=addRefAccountFlag(dbManager, costpjEVO.financeTypeId,projectId+"", "pj_financerefence", "PROJECTID");
          if(financerefflag){
            financelist.add(costpjEVO.financeTypeId+"");
            sqlList.add(addRefAccountSql(dbManager, costpjEVO.financeTypeId, projectId+"","pj_financerefence", "PROJECTID","1"));
          }
        }
        StringBuffer sb = new StringBuffer();
        // Looks for an existing budget row with the same project, year, period and finance type. A
        // found id other than "0" turns the write into an update of only the chosen column and
        // modifydate.
        sb.append("select benefitid from pj_financebudget where projectid='").append(costpjEVO.projectId).append("'").append(" and fiscalyear='").append(costpjEVO.fiscalyear)
            .append("' and fiscalnumber='").append(costpjEVO.fiscalnumber).append("'").append(" and financetypeid='").append(costpjEVO.financeTypeId)
            .append("'");

        String financebuid =dbManager.executeQueryString(sb.toString());
        StringBuffer finbudsql2 = new StringBuffer();
        if (!(((financebuid==null || financebuid.equals(""))) || financebuid.equals("0"))) {
          finbudsql2.append(("update pj_financebudget set "+budgetcolumn+"='"+costpjEVO.totalCurrentFinValue)).append(("',modifydate=")).append(DateUtil.convertDate(theDate))
              .append((" where benefitid='")).append((financebuid)).append(("'"));
        }
        else {
          // Insert ids are counted back from the generated one: with 3 entries and benefitId 103,
          // entries 0, 1 and 2 get 101, 102 and 103.
          finbudsql2.append(("insert into pj_financebudget(benefitid,fiscalyear,fiscalnumber,projectid")).append((",financetypeid,"))
              .append((budgetcolumn)).append((",modifydate,modifyperson,delflag,draftflag,paraid) values("))
              .append(("'")).append((benefitId - (refList.size() - p) + 1)).append(("'")).append((",'"))
              .append((costpjEVO.fiscalyear)).append(("'")).append((",'")).append((costpjEVO.fiscalnumber)).append(("'")).append((",'")).append((costpjEVO.projectId)).append(("'"))
              .append((",'")).append((costpjEVO.financeTypeId)).append(("'")).append((",'")).append((costpjEVO.totalCurrentFinValue))
              .append(("'")).append((",")).append((DateUtil.convertDate(theDate))).append(("")).append((",'")).append((costpjEVO.modifyPerson))
              .append(("'")).append((",'0','0','0')"));
        }
        sqlList.add(finbudsql2.toString());
      }

      // All reference inserts and budget updates or inserts run together in one batch only after
      // every entry has been built.
      dbManager.executeBatch(sqlList);
    }
    return true;
  }
  
  public boolean countDeptLaborFee(DBManager dbManager,int financetype,long departId) throws Exception {
    // Prices one department's resource budget the same way as countLaborFee and writes
    // dpt_departmentbudget. The ancestor chain is fetched once for the department, rows without a
    // finance type are skipped before pricing, and no finance reference rows are written.
    SystemPara systemPara = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
    Vector hoursofyearRows = new Vector();
    List list = systemPara.getAllValue();
    SystemInfo systemInfo = null;
    for (int i = 0; i < list.size(); i++) {
      systemInfo = (SystemInfo) list.get(i);
    }
    int hoursofyear = Integer.parseInt(systemInfo.periodyear);
    float dayofmonth = Float.parseFloat(systemInfo.dayofmonth);
    double hoursofday = Double.parseDouble(systemInfo.hoursofday);
    String laborFeetMode = systemInfo.laborFeetMode;
    String actuallaborFeetMode = systemInfo.actuallaborFeetMode;
    double resourcefeetarte=Double.parseDouble(systemInfo.resfeetrate);
    if(financetype==11||financetype==12||financetype==13){
      return true;
    }
    String budgetcolumn="";
    switch(financetype){
      case 1:
        budgetcolumn="userdefine1";
        break;
      case 2:
        budgetcolumn="userdefine2";
        break;
      case 3:
        budgetcolumn="userdefine3";
        break;
      case 4:
        budgetcolumn="userdefine4";
        break;
      case 5:
        budgetcolumn="userdefine5";
        break;
      case 6:
        budgetcolumn="userdefine6";
        break;
      case 7:
        budgetcolumn="userdefine7";
        break;
      case 8:
        budgetcolumn="userdefine8";
        break;
      case 9:
        budgetcolumn="userdefine9";
        break;
      case 10:
        budgetcolumn="userdefine10";
        break;
      case 14:
        budgetcolumn="planbudget";
        break;
      case 15:
        budgetcolumn="actualbudget";
        break;
      default:
        budgetcolumn="planbudget";
    }
    // Department and all its parent departments, nearest first
    StringBuffer sbDeptTmp = new StringBuffer();
    sbDeptTmp.append(" select a.* from dpt_department a , ");
    sbDeptTmp.append(" (select sequencekey from dpt_department where departmentid='"+departId+"') b ");
    sbDeptTmp.append(" where b.sequencekey like concat(a.sequencekey,'%')");
    sbDeptTmp.append(" order by a.sequencekey desc");
    Vector vecbudgetDept = dbManager.executeQueryVector3(sbDeptTmp.toString());

    StringBuffer getYearSql = new StringBuffer();
    int startYear = 0,endYear = 0;
    // The year range covers every live dpt_resourcebudget row, not only this department's. An
    // empty or "0" bound returns true without computing anything.
    getYearSql.append("select max(fiscalyear) maxyear,min(fiscalyear) minyear from dpt_resourcebudget where delflag=0");
    Vector yearRows = dbManager.executeQueryVector3(getYearSql.toString());
    String minyear="",maxyear="";
    for (int i = 0; i<yearRows.size();i++){
      Hashtable hts = (Hashtable)yearRows.get(i);
      minyear = (String)hts.get("MINYEAR");
      maxyear = (String)hts.get("MAXYEAR");
    }
    if(minyear.equals("")||minyear.equals("0")){
      return true;
    }else if(maxyear.equals("")||maxyear.equals("0")){
      return true;
    }else{
      startYear = Integer.parseInt(minyear);
      endYear = Integer.parseInt(maxyear);
      int numYear = endYear - startYear+1;
      List[] pjResource = new List[numYear+1];
      Vector resourceTypeRows = getAllResourceTypeFee(dbManager,departId);
      StringBuffer financesql = new StringBuffer();
      financesql.append("select distinct rate.resourcetypeid,rt.financetypeid")
      .append(" from res_rate rate,cfg_resourcetype rt where rate.delflag=0")
      .append(" and rate.resourcetypeid=rt.resourcetypeid");
      Vector rateRows = dbManager.executeQueryVector3(financesql.toString());
      List refList = new ArrayList();
      for (int j = 0; j < numYear; j++) {
        // getProjectResource stamps each row with the id it was given, so projectId in these
        // records holds the department id, which the writes below use as departmentid.
        pjResource[j]=getProjectResource(dbManager, startYear + j,financetype,departId, hoursofyear, "dpt_resourcebudget","departmentid");
        for (int k = 0; k < pjResource[j].size(); k++) {
          ProjectResourceVO resourceBdEVO = (ProjectResourceVO) pjResource[j].get(k);
          if(resourceBdEVO.financeTypeId==0){continue;}
          for (int i = 1; i < hoursofyear + 1; i++) {
            // Actual budget (15) takes its rate mode from actuallaborFeetMode, all other types from
            // laborFeetMode. The rate lookup gets -1 as project id and no fee tracking mode.
            String feetMode = financetype==15?actuallaborFeetMode:laborFeetMode;
            if(feetMode!=null&&!feetMode.equals("")&&!feetMode.equals("0")){
              resourceBdEVO.financeNumberValue[i] = resourceBdEVO.financeNumberValue[i] * getResourceTypeRate(-1L, vecbudgetDept,resourceBdEVO.resourceTypeId,resourceBdEVO.fiscalyear, i,resourceTypeRows)*(12.0/hoursofyear*hoursofday);
            }else{
              resourceBdEVO.financeNumberValue[i] = resourceBdEVO.financeNumberValue[i] * resourcefeetarte*(12.0/hoursofyear*hoursofday);
            }
            boolean flag = true;
            for(int m = 0; m < refList.size();m++){
              ProjectCostVO costpjEVO = (ProjectCostVO)refList.get(m);
              if(costpjEVO.fiscalyear==resourceBdEVO.fiscalyear&&costpjEVO.fiscalnumber==i&&costpjEVO.projectId==resourceBdEVO.projectId&&costpjEVO.financeTypeId==resourceBdEVO.financeTypeId){
                costpjEVO.totalCurrentFinValue=costpjEVO.totalCurrentFinValue+resourceBdEVO.financeNumberValue[i];
                flag=false;
              }
            }
            if(flag){
              ProjectCostVO costpjEVO = new ProjectCostVO();
              costpjEVO.financeTypeId=resourceBdEVO.financeTypeId;
              costpjEVO.fiscalyear=resourceBdEVO.fiscalyear;
              costpjEVO.fiscalnumber=i;
              costpjEVO.projectId = resourceBdEVO.projectId;
              costpjEVO.totalCurrentFinValue=resourceBdEVO.financeNumberValue[i];
              refList.add(costpjEVO);
            }
          }
        }
      }
      UIDGenerator generator = new UIDGenerator();
      long benefitId=generator.getNewID(dbManager,"benefitid",refList.size());
      List sqlList = new ArrayList();
      Calendar calendar = Calendar.getInstance();
      Date theDate = calendar.getTime();
      for (int p = 0; p < refList.size(); p++) {
        ProjectCostVO costpjEVO = (ProjectCostVO)refList.get(p);
        if(costpjEVO.financeTypeId==0||costpjEVO.fiscalyear==0||costpjEVO.projectId==0){continue;}
        StringBuffer sb = new StringBuffer();
        // The lookup and the write target the department budget row for this department, year,
        // period and finance type. A found id other than "0" updates only the chosen column and
        // modifydate.
        sb.append("select benefitid from dpt_departmentbudget where departmentid='").append(costpjEVO.projectId).append("'").append(" and fiscalyear='").append(costpjEVO.fiscalyear)
            .append("' and fiscalnumber='").append(costpjEVO.fiscalnumber).append("'").append(" and financetypeid='").append(costpjEVO.financeTypeId)
            .append("'");
        String financebuid =dbManager.executeQueryString(sb.toString());
        StringBuffer finbudsql2 = new StringBuffer();
        if (!(((financebuid==null || financebuid.equals(""))) || financebuid.equals("0"))) {
          finbudsql2.append(("update dpt_departmentbudget set "+budgetcolumn+"='"+costpjEVO.totalCurrentFinValue)).append(("',modifydate=")).append(DateUtil.convertDate(theDate))
              .append((" where benefitid='")).append((financebuid)).append(("'"));
        }
        else {
          finbudsql2.append(("insert into dpt_departmentbudget(benefitid,fiscalyear,fiscalnumber,departmentid")).append((",financetypeid,"))
              .append((budgetcolumn)).append((",modifydate,modifyperson,delflag,draftflag,paraid) values("))
              .append(("'")).append((benefitId - (refList.size() - p) + 1)).append(("'")).append((",'"))
              .append((costpjEVO.fiscalyear)).append(("'")).append((",'")).append((costpjEVO.fiscalnumber)).append(("'")).append((",'")).append((costpjEVO.projectId)).append(("'"))
              .append((",'")).append((costpjEVO.financeTypeId)).append(("'")).append((",'")).append((costpjEVO.totalCurrentFinValue))
              .append(("'")).append((",")).append((DateUtil.convertDate(theDate))).append(("")).append((",'")).append((costpjEVO.modifyPerson))
              .append(("'")).append((",'0','0','0')"));
        }
        sqlList.add(finbudsql2.toString());
      }

      dbManager.executeBatch(sqlList);
    }
    return true;
  }

	/**
	 * 查询所有资源类别的费率
	 */
	public Vector getAllResourceTypeFee(DBManager dbManager,long projectId) throws Exception{
		// Returns every live rate not tied to a user (userid null), joined with its resource
		// type's finance type. The rate pickers filter these rows by type, period window, project
		// and department themselves.
		StringBuffer sbsql = new StringBuffer();
		String sql="";
		Vector rate= new Vector();  
		try{
			sbsql.append("select rate.rateid,rate.resourcetypeid,rate.departmentid,rate.projectid,");
			sbsql.append("rate.startyear,rate.startnumber,rate.endyear,rate.endnumber,rate.hourrate,rt.financetypeid");
			sbsql.append("  from res_rate rate,cfg_resourcetype rt where rate.delflag=0");
			sbsql.append(" and rate.resourcetypeid=rt.resourcetypeid and rate.userid is null ");
			  sql=sbsql.toString();
			  rate = dbManager.executeQueryVector3(sql); 
		} catch (Exception e) {
		   throw e;
		} 
		return rate;
	}
	
	//获取项目的费用
	public List getProjectResource(DBManager dbManager,int tempyear,int moduleid,long projectid,int projectresourcetype,String actuallytablename,String fieldname) throws Exception
	{
		// Reads one year's budget rows for a project or a department, with fieldname naming the id
		// column and actuallytablename the table. It copies each row's value into the matching
		// template row from ProjectResourceDAO, and the list returned is that template list.
		StringBuffer sb = new StringBuffer();
		String deptsql=" ,fb.departmentid ";
		String fieldn="";
		// moduleid picks the value column: 1 to 10 give userdefine1 to userdefine10, 11 firstcost,
		// 12 previouscost, 13 basecost, 14 plancost, 15 actualcost, and any other value plancost.
		if(moduleid==1)
			fieldn="userdefine1";
		else if(moduleid==2)
			fieldn="userdefine2";
		else if(moduleid==3)
			fieldn="userdefine3";
		else if(moduleid==4)
			fieldn="userdefine4";
		else if(moduleid==5)
			fieldn="userdefine5";
		else if(moduleid==6)
			fieldn="userdefine6";
		else if(moduleid==7)
			fieldn="userdefine7";
		else if(moduleid==8)
			fieldn="userdefine8";
		else if(moduleid==9)
			fieldn="userdefine9";
		else if(moduleid==10)
			fieldn="userdefine10";
		else if(moduleid==11)
			fieldn="firstcost";
		else if(moduleid==12)
			fieldn="previouscost";
		else if(moduleid==13)
			fieldn="basecost";
		else if(moduleid==14)
			fieldn="plancost"; 
		else if(moduleid==15)
			fieldn="actualcost";
		else	
			fieldn="plancost"; 
		//取出已经设置过费用的资源类别分类
		sb.append("select resourcebudgetid,fb.resourcetypeid,fp.name,fiscalyear,");
		// The second half of the union adds the rows with resourcetypeid 0, giving them an empty
		// name and finance type 0, since they have no cfg_resourcetype row to join.
		sb.append("fiscalnumber,"+fieldn+",fp.financetypeid "+deptsql+" from "+actuallytablename+" fb,cfg_resourcetype fp where fb.resourcetypeid=fp.resourcetypeid ");
		sb.append(" and fiscalyear='").append(tempyear).append("' and "+fieldname+"='").append(projectid).append("'");
		//取出未指定资源类别的费用记录
		sb.append(" union all  select resourcebudgetid,fb.resourcetypeid,'' name,fiscalyear,fiscalnumber,"+fieldn+",0 financetypeid");
		sb.append(deptsql+" from "+actuallytablename+" fb where fiscalyear='"+tempyear+"' and "+fieldname+"='"+projectid+"' and resourcetypeid=0");
		ProjectResourceDAO rd = new ProjectResourceDAO(dbManager);
		ProjectResourceVO tempvo=null;
		List list=null;
		// Department ids read their reference rows from dpt_resourcerefence, and all others from
		// pj_resourcerefence. projectresourcetype is passed straight through, and the cost methods
		// pass their periods-per-year there.
		if(fieldname.equals("departmentid")) //部门设置费率
			list=rd.getProjectResourceAccount(projectid,0,projectresourcetype, "dpt_resourcerefence",fieldname,-1L);
		else
			list=rd.getProjectResourceAccount(projectid,0,projectresourcetype, "pj_resourcerefence",fieldname,-1L);
		try
		{
			Iterator iframe = dbManager.executeQueryVector3(sb.toString()).iterator();
			while(iframe.hasNext())
			{
				tempvo=new ProjectResourceVO();
				Hashtable ht=(Hashtable)iframe.next();
				// Each empty numeric column becomes 0 before parsing, so rows with missing ids
				// still reach the matching loop.
				if(((String)ht.get("DEPARTMENTID")).equals(""))
					tempvo.departmentID=0;
				else
					tempvo.departmentID=Integer.parseInt((String)ht.get("DEPARTMENTID"));
				if(((String)ht.get("RESOURCEBUDGETID")).equals(""))
					tempvo.resourceBudgetId=0;
				else
					tempvo.resourceBudgetId=Long.parseLong((String)ht.get("RESOURCEBUDGETID"));
				if(((String)ht.get("RESOURCETYPEID")).equals(""))
					tempvo.resourceTypeId=0;
				else
					tempvo.resourceTypeId=Long.parseLong((String)ht.get("RESOURCETYPEID"));
				tempvo.resourceTypeName=(String)ht.get("NAME");
				if(((String)ht.get("FISCALYEAR")).equals(""))
					tempvo.fiscalyear=0;
				else
					tempvo.fiscalyear=Integer.parseInt((String)ht.get("FISCALYEAR"));
				if(((String)ht.get("FISCALNUMBER")).equals(""))
					tempvo.fiscalnumber=0;
				else
					tempvo.fiscalnumber=Integer.parseInt((String)ht.get("FISCALNUMBER"));
				tempvo.projectId=projectid;
				// Only the first template row with the same resource type and department takes the
				// values, and a query row with no such template is ignored. The value goes into
				// financeNumberValue at the row's period, so period 3 fills index 3.
				for(int i=0;i<list.size();i++)
				{
					ProjectResourceVO tempvo1=(ProjectResourceVO)list.get(i);
					
					if(tempvo1.resourceTypeId==tempvo.resourceTypeId && tempvo1.departmentID==tempvo.departmentID)
					{
						tempvo1.fiscalyear=tempvo.fiscalyear;
						tempvo1.projectId=projectid;
						tempvo1.fiscalnumber=tempvo.fiscalnumber;
						tempvo1.departmentID=tempvo.departmentID;
						if(((String)ht.get("FINANCETYPEID")).equals(""))
							tempvo1.financeTypeId=0;
						else
							tempvo1.financeTypeId=Long.parseLong((String)ht.get("FINANCETYPEID"));

						if(((String)ht.get(fieldn.toUpperCase())).equals(""))
							tempvo1.financeNumberValue[tempvo.fiscalnumber]=0;
						else
							tempvo1.financeNumberValue[tempvo.fiscalnumber]=Double.parseDouble((String)ht.get(fieldn.toUpperCase()));
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		return list;		
	}
	
	
	
	/*
	 * 取资源类别在指定期间的小时费率:项目费率优先,其次部门费率,最后全公司费率
	 */
	public double getResourceTypeRate(long projectId, Vector departmentVec, long resourceTypeId, int year,
			int quarter, Vector allrates) {
		// While scanning, each matching row goes into one of three places: the project rate, a
		// per-department rate in departmentidkey, or the company-wide rate. The choice among them
		// happens after the scan. A resource type of 0 returns 0 at once, and a later row for the
		// same place overwrites an earlier one.
		double rate1 = 0.0;
		double rate2 = 0.0;
		double rate3 = 0.0;
		double rate4 = 0.0;

		if (resourceTypeId == 0) {
			return 0.0;
		}
		List resourceVORate = new ArrayList();
		// Column 0 holds the department id, column 1 its sequence key, and column 2 the rate found
		// for it, which stays empty until a row matches.
		String[][] departmentidkey = new String[departmentVec.size()][3];
		for (int i = 0; i < departmentVec.size(); i++) {
			Hashtable del_ht = (Hashtable) departmentVec.get(i);
			departmentidkey[i][0] = (String) del_ht.get("DEPARTMENTID");
			departmentidkey[i][1] = (String) del_ht.get("SEQUENCEKEY");
			departmentidkey[i][2] = "";
		}

		
		for (int i = 0; i < allrates.size(); i++) {
			Hashtable rates = (Hashtable) allrates.get(i);
			int resourcetypeid = 0;
			boolean isallcompany = false;
			if (((String) rates.get("RESOURCETYPEID")).equals(""))
				resourcetypeid = 0;
			else
				resourcetypeid = Integer.parseInt((String) rates.get("RESOURCETYPEID"));

			
			if (resourcetypeid == resourceTypeId) {
				String keystring = "";
				String departmentid = (String) rates.get("DEPARTMENTID");

				long ratesprojectId = 0;
				if (((String) rates.get("PROJECTID")).equals(""))
					ratesprojectId = 0;
				else
					ratesprojectId = Long.parseLong((String) rates.get("PROJECTID"));

				int ratesstartyear = 0;
				if (((String) rates.get("STARTYEAR")).equals(""))
					ratesstartyear = 0;
				else
					ratesstartyear = Integer.parseInt((String) rates.get("STARTYEAR"));

				int ratesstartnumber = 0;
				if (((String) rates.get("STARTNUMBER")).equals(""))
					ratesstartnumber = 0;
				else
					ratesstartnumber = Integer.parseInt((String) rates.get("STARTNUMBER"));

				int ratesendyear = 0;
				if (((String) rates.get("ENDYEAR")).equals(""))
					ratesendyear = 0;
				else
					ratesendyear = Integer.parseInt((String) rates.get("ENDYEAR"));

				int ratesendnumber = 0;
				if (((String) rates.get("ENDNUMBER")).equals(""))
					ratesendnumber = 0;
				else
					ratesendnumber = Integer.parseInt((String) rates.get("ENDNUMBER"));

				double ratesrate = 0;
				if (((String) rates.get("HOURRATE")).equals(""))
					ratesrate = 0;
				else
					ratesrate = Double.parseDouble((String) rates.get("HOURRATE"));

				long ratefinancetypeid = 0;
				
				if (((String) rates.get("FINANCETYPEID")).equals(""))
					ratefinancetypeid = 0;
				else
					ratefinancetypeid = Long.parseLong((String) rates.get("FINANCETYPEID"));
				// An end year of 0 means open-ended. It becomes year + 1, so the window always
				// reaches past the asked year.
				if (ratesendyear == 0)
					ratesendyear = year + 1;
				// Window test on year and period. Example: start year 10 period 5, end year 0,
				// asked year 11 period 3; the end becomes 12 and 10 < 11 < 12 matches the first
				// case. Start and end both 11 with periods 2 to 6 match period 3 through the last
				// case and miss period 7.
				if ((year > ratesstartyear && year < ratesendyear) || (year == ratesstartyear && year < ratesendyear && quarter >= ratesstartnumber)
						|| (year == ratesendyear && year > ratesstartyear && quarter <= ratesendnumber) || (year == ratesendyear && year == ratesstartyear && quarter >= ratesstartnumber && quarter <= ratesendnumber)) {
					if (ratesprojectId == projectId) {
						rate1 = ratesrate;
					} else {
						boolean is4 = true;
						for (int k = 0; k < departmentidkey.length; k++) {
							if (departmentidkey[k][0].equals(departmentid)) {
								is4 = false;
								departmentidkey[k][2] = String.valueOf(ratesrate);
							}
						}
						// A company-wide rate applies only when its department matched nothing in
						// the chain, its project id is 0 and its department id is empty.
						if (is4 && ratesprojectId == 0 && departmentid.equals("")) {
							rate4 = ratesrate;
						}
					}
				}
			}
		}

		if (rate1 != 0) {
			return rate1;
		}

		
		String keystry = "";
		// Takes a department's rate only when its key extends the key last taken. The chain holds
		// one department and its ancestors, so the deepest rated department wins in either sort
		// order: with descending keys, 00010002 is taken and 0001 is then skipped.
		for (int i = 0; i < departmentidkey.length; i++) {
			if (!departmentidkey[i][1].equals("")) {
				if (departmentidkey[i][1].startsWith(keystry) && !departmentidkey[i][2].equals("")) {
					rate2 = Double.parseDouble(departmentidkey[i][2]);
					keystry = departmentidkey[i][1];
				}
			}
		}
		if (rate2 != 0) {
			return rate2;
		}

		
		if (rate4 != 0) {
			return rate4;
		}
		return 0;
	}
	
	public boolean trackPortfolio(DBManager dbManager,long projectId)
	throws Exception {   
		// For a type 0 project, finds every type 1 project whose key starts with its key and rolls
		// each one up with trackProject. It folds their dates into pm and recomputes their plan
		// work, then sums planwork upward through the type 0 levels and writes the folded dates
		// onto the project.
		StringBuffer sbsql =new StringBuffer();
		sbsql.append("select pj1.projectid,pj1.planstartdate,pj1.planenddate,pj1.actualstartdate,pj1.actualenddate,pj1.sequencekey from pj_baseinfo pj")
		.append(" ,(select projectid,planstartdate,planenddate,actualstartdate,actualenddate,sequencekey from pj_baseinfo where type=1)  pj1")
		.append(" where pj.projectid='"+projectId+"' and pj.type=0 and ")
		.append(" pj1.sequencekey like concat(pj.sequencekey,'%')");  
		try
		{				
			Vector v=dbManager.executeQueryVector3(sbsql.toString());	
			ProjectVO pm=new ProjectVO();
			for(int i=0;i<v.size();i++)
			{
				boolean is=false;
				Hashtable ht=(Hashtable)v.get(i);
				long pid=Long.parseLong((String)ht.get("PROJECTID"));
				is=trackProject(dbManager,pid);			//项目的进度信息汇总
				// recurProjectSchedule keeps in pm the earliest start dates and the latest end
				// dates seen so far across the type 1 projects.
				this.recurProjectSchedule(pm,dbManager.executeQueryHashtable("select planstartdate,planenddate,actualstartdate,actualenddate from pj_baseinfo where projectid=?",pid));
				sumProjectPlanworkload(dbManager,pid);  //项目计划工作量
			}
			
			//组合项目的计划工时汇总
			StringBuffer sb=new StringBuffer();
			// Type 0 projects under and including this one, deepest key first, so each parent sums
			// planwork from children already updated earlier in this loop.
			sb.append("select pj1.projectid,pj1.planstartdate,pj1.planenddate,pj1.actualstartdate,pj1.actualenddate,pj1.sequencekey from pj_baseinfo pj")
			.append(" ,(select projectid,planstartdate,planenddate,actualstartdate,actualenddate,sequencekey from pj_baseinfo where type=0)  pj1")
			.append(" where pj.projectid='"+projectId+"' and pj.type=0 and ")
			.append(" pj1.sequencekey like concat(pj.sequencekey,'%') order by pj1.sequencekey desc");
			Vector v1=dbManager.executeQueryVector3(sb.toString());
			for(int i=0;i<v1.size();i++)
			{
				Hashtable ht=(Hashtable)v1.get(i);
				long pid=Long.parseLong((String)ht.get("PROJECTID"));
				// Sets planwork to the sum of its direct children's planwork. A project with no
				// children gets NULL, since SQL SUM over no rows yields NULL.
				String sql="update pj_baseinfo aa set aa.planwork=(select sum(planwork) from pj_baseinfo b where parentprojectid=aa.projectid) where projectid="+pid;
				dbManager.update(sql);
			}
			StringBuffer sql =new StringBuffer();
			// A null date appends the text null, because StringBuffer.append writes a null String
			// as "null", which gives SQL NULL. The method returns true only if the update touched
			// a row.
			sql.append("update pj_baseinfo set ")
			.append(" planstartdate=").append(pm.planstartdate==null?null:""+DateUtil.convertDate(pm.planstartdate)+"").append(",")
			.append(" planenddate=").append(pm.planenddate==null?null:""+DateUtil.convertDate(pm.planenddate)+"").append(",")
			.append(" actualstartdate=").append(pm.actualstartdate==null?null:""+DateUtil.convertDate(pm.actualstartdate)+"").append(",")
			.append(" actualenddate=").append(pm.actualenddate==null?null:""+DateUtil.convertDate(pm.actualenddate)+"")
			.append(" where projectid='").append(projectId).append("'");	 
			int temp = dbManager.update(sql.toString());
			if(temp!=0)
				return true;
			else
				return false;
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	
	/*
	 * 项目计划工作量:叶子节点的计划工作量相加
	 */
	public void sumProjectPlanworkload(DBManager dbManager,long projectid)
		throws Exception {
		StringBuffer sbsql = new StringBuffer();

		// Sums plan workload over leaf tasks only. A live task counts unless it is the parent of a
		// live, timesheetflag 0 task of the project. The sum is divided by 60 in SQL and written
		// as planwork, and no update happens when the sum comes back empty.
		sbsql.append("select min(actualstartdate) actualstartdate,max(actualenddate) actualenddate,sum(actualworkload)/60 actualworkload ").
		append(",sum(planworkload)/60 planworkload ").
		append(" from tk_baseinfo where projectid='"+projectid+"'  ").
		append(" AND taskid NOT IN (SELECT parenttaskid  FROM tk_baseinfo  WHERE projectid = '"+projectid+"' and timesheetflag=0 and delflag=0 and parenttaskid is not  null) AND delflag = 0 ");
		try {
			Hashtable task = dbManager.executeQueryHashtable(sbsql.toString());
			String planworkload=(String)task.get("PLANWORKLOAD");
			if(planworkload!=null&&!planworkload.equals(""))
			{
				double workload = Double.parseDouble(planworkload);
				String sql="update pj_baseinfo set planwork="+workload+" where projectid="+projectid;
				dbManager.update(sql);
			}
		} catch (Exception e) {
			throw e;
		}
	}
			
	/**
	 * 计算项目进度
	 */
	private ProjectVO recurProjectSchedule(ProjectVO pm, Hashtable ht)
	throws Exception {
	// Folds one project's dates into pm. The earlier plan and actual start and the later plan and
	// actual end win, ties take the row's value, and a null value never replaces a set one.
	// Example: a pm plan start of day 10 and a row plan start of day 5 leave day 5.
	try {
		Date planstartdate =null;
		if(!((String)ht.get("PLANSTARTDATE")).equals(""))
			planstartdate=DateUtil.convertStringToDate((String)ht.get("PLANSTARTDATE"));
		Date planenddate =null;
		if(!((String)ht.get("PLANENDDATE")).equals(""))
			planenddate=DateUtil.convertStringToDate((String)ht.get("PLANENDDATE"));
		Date actualstartdate =null;
		if(!((String)ht.get("ACTUALSTARTDATE")).equals(""))
			actualstartdate=DateUtil.convertStringToDate((String)ht.get("ACTUALSTARTDATE"));
		Date actualenddate =null;
		if(!((String)ht.get("ACTUALENDDATE")).equals(""))
			actualenddate=DateUtil.convertStringToDate((String)ht.get("ACTUALENDDATE"));
			if (pm.planstartdate == null) {
				pm.planstartdate = planstartdate;
			} else if (planstartdate != null) {
				if (pm.planstartdate.getTime() >= planstartdate.getTime()) {
					pm.planstartdate = planstartdate;
				}
			}
			
			if (pm.planenddate == null) {
				pm.planenddate = planenddate;
			} else if (planenddate != null) {
				if (pm.planenddate.getTime() <= planenddate.getTime()) {
					pm.planenddate = planenddate;
				}
			}
			
			if(pm.actualstartdate == null){
				pm.actualstartdate = actualstartdate;
			}else if(actualstartdate != null){
				if (pm.actualstartdate.getTime() >= actualstartdate.
						getTime()) {
					pm.actualstartdate = actualstartdate;
				}
			}
			
			if(pm.actualenddate == null){
				pm.actualenddate = actualenddate;
			}else if(actualenddate!=null){
				if(pm.actualenddate.getTime() <= actualenddate.getTime())
				{
					pm.actualenddate = actualenddate;
				}
			}			
			return pm;
		} catch (Exception e) {
			throw e;
		}
	} //recurProjectSchedule
  
	public void recurProjectCost(DBManager dbManager,List list,long projectid)
	throws Exception {
	try {
		StringBuffer sb = new StringBuffer();
		sb.append("select financetypeid,planbudget,fiscalyear,fiscalnumber,sequencekey from pj_financebudget where delflag=0 ")
			.append("");
			sb.append("");
			Vector v=dbManager.executeQueryVector3(sb.toString());
		} catch (Exception e) {
			throw e;
		}
	} //recurProjectCost


   /**
   * 追踪项目中所有子项目任务的实际工作量
   * @param projectId
   */
  public boolean trackProject(DBManager manager,long projectId) throws Exception {
	  
	  // Rolls approved timesheet data up for one project. Type 3 subprojects come first,
	  // recursively, then phase workloads, task workloads and dates, and finally the project's
	  // plan dates. Fallback modes come from the last SystemInfo entry.
	  SystemPara systempara =
	  (SystemPara) ParameterManager.getInstance().getPara(
			  "SystemPara");
	  Vector resourceFee = new Vector();
	  List systemlist = systempara.getAllValue();
	  SystemInfo systeminfo = null;
	  for (int i = 0; i < systemlist.size(); i++) {
		  systeminfo = (SystemInfo) systemlist.get(i);
	  }
	  StringBuffer subSql = new StringBuffer();
	  List suballsqls = new ArrayList();
	  // Type 3 projects whose key starts with this project's key, deepest first. The project
	  // itself also matches the prefix and is excluded by the id check below.
	  subSql.append("select pj1.projectid,pj1.planstartdate,pj1.planenddate,pj1.actualstartdate,pj1.actualenddate,pj1.sequencekey from pj_baseinfo pj")
	  .append(" ,(select projectid,planstartdate,planenddate,actualstartdate,actualenddate,sequencekey from pj_baseinfo where type=3)  pj1")
	  .append(" where pj.projectid='" + projectId + "' and ")
	  .append(" pj1.sequencekey like concat(pj.sequencekey,'%') order by pj1.sequencekey desc");
	  try {
		  Vector subResults = manager.executeQueryVector3(subSql.toString());
		  for (int j = 0; j < subResults.size(); j++) {
			  long subprojectid = Long.parseLong((String) ( (Hashtable) subResults.get(j)).get("PROJECTID"));
			  if (subprojectid!=projectId){
				  // Recursion runs before the totals, so a subproject's own tasks and subprojects
				  // are current when its leaf sums are read.
				  suballsqls.add(String.valueOf(subprojectid));
				 //递归循环子项目，更新计划时间和实际时间
				  trackProject(manager,subprojectid);
				  StringBuffer sql = new StringBuffer();
				  // Leaf-task totals of the subproject, with the earliest actual start and the
				  // latest actual end. The leaf rule is the same as in sumProjectPlanworkload.
				  sql.append("select min(actualstartdate) actualstartdate,max(actualenddate) actualenddate,sum(actualworkload) actualworkload ")
				  .append(",sum(planworkload) planworkload ")//查询项目中所有叶子节点求和是真实的计划工作量
				  .append(" from tk_baseinfo where projectid='" + subprojectid + "'  ")
				  .append(" AND taskid NOT IN (SELECT parenttaskid  FROM tk_baseinfo  WHERE projectid = '" + subprojectid +  "' and timesheetflag=0 and delflag=0 and parenttaskid is not  null) AND delflag = 0 ");
				  // The totals are written onto the parent project's task whose relatesubprojectid
				  // is this subproject, with completepercent = actual / plan, so 30 over 40 gives
				  // 0.75.
				  Hashtable subtask = manager.executeQueryHashtable(sql.toString());
					  String actualstartdate = (String) subtask.get("ACTUALSTARTDATE");
					  String actualenddate = (String) subtask.get("ACTUALENDDATE");
					  String actualworkload =(String) subtask.get("ACTUALWORKLOAD");
					  String planworkload =(String)subtask.get("PLANWORKLOAD");
					  // A subproject whose plan or actual workload is "0" or empty is skipped, so
					  // its linking task in the parent keeps its old values.
					  if ((planworkload!=null && (planworkload.equals("0") || planworkload.equals(""))) || (actualworkload!=null && (actualworkload.equals("0") || actualworkload.equals("")))) continue;
					  
					  //获得完成百分比
					  String completepercent = String.valueOf( Double.parseDouble(actualworkload) / Double.parseDouble(planworkload));
					  //更新父项目中子项目任务的实际计划时间
					  long parentproecjtid = manager.
					                         executeQueryLong(
					                                 "select parentprojectid from pj_baseinfo where projectid='" + subprojectid + "'"
					                         );
					  //更新工作量，实际时间，完成百分比，计划时间
					  manager.update("update tk_baseinfo set actualworkload='" +
					                 actualworkload +
					                 "',planworkload='"+planworkload +"',completepercent='" + completepercent + "',actualstartdate=" + DateUtil.convertDate(actualstartdate) +
					                 ",actualenddate=" +
					                 DateUtil.convertDate(actualenddate) +
					                 " where projectid='" + parentproecjtid + "' and relatesubprojectid='" + subprojectid + "'");
				

			  }

		  }
	  }
	  catch (Exception ex) {
		  throw ex;
	  }
	  // When TK_PHASE_DISPLAY is "true", each phase's summed man hours, plus overtime when
	  // parameter 801111 is "true", are divided by 8 and stored as the phase's actual workload, so
	  // 40 hours become 5.
	  String ifPhaseOfUse = manager.executeQueryString("select distinct paravalue from cfg_dictionarypara where paratypename='TK_PHASE_DISPLAY' and delflag=0");
	  List prjphasesql = new ArrayList();
	    	  // actuallaborFeetMode is parsed as an int here. Inside the cost helpers it picks
	    	  // both the rate query and the rate branch, so a non-numeric value throws at this
	    	  // point.
	    	  Hashtable map = getTaskSchedule(manager, projectId,Integer.parseInt(systeminfo.actuallaborFeetMode),systeminfo.actuallaborCostMode);
	    	  //完成阶段信息调度
	    	  Vector phaseInfoTable = (Vector) map.get("phaseworkload");
	     
	    	  if (ifPhaseOfUse!=null && ifPhaseOfUse.trim().equals("true") ){
	    		  Enumeration phaseInfoTableEnum = phaseInfoTable.elements();
	    		  while (phaseInfoTableEnum.hasMoreElements()) {
	                        Hashtable info = (Hashtable) phaseInfoTableEnum.nextElement();
	                        String milestoneorphase=(String) info.get("TASKPHASE");
	    		   //获得项目所有阶段的信息，并更新阶段表
	                        String manhour=(String) info.get("MANHOUR");
	                        if ("true".equalsIgnoreCase(
		                                 manager.
		                                 executeQueryString(
		                                  "select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111"
		                          ))){
	                        	manhour=String.valueOf(Double.parseDouble(manhour)+Double.parseDouble((String) info.get("MANOVERTIME")));
	                        }

	    		       String phaseSql = "update pj_phase set actualworkload='" +
	                   Double.parseDouble(manhour) / 8 +
	                   "' where projectid='" + projectId + "' and phaseid='"+ milestoneorphase + "'";
	    		       prjphasesql.add(phaseSql);

	            }
	    	  }

	   //添加刷新里程碑的工作量
	    combineList(manager, projectId, suballsqls, (List) map.get("laborcost"));
	    // getWorkInBugetSQL and getTaskSummary both work from the assignment-level task list built
	    // by getTaskSchedule.
	    List tsk = (List) map.get("task");
	    List countWorkinBugeList = getWorkInBugetSQL(tsk);
        List sumtask = getTaskSummary(manager, tsk, projectId);
        // The project's effort, timesheet and task modes each fall back to the system value when
        // the project's column is null or empty.
        String effortmodes = manager.executeQueryString("select effortmode from pj_baseinfo where projectid='"+projectId+"'");
        if (effortmodes==null || effortmodes.equals("")){
        	effortmodes= systeminfo.effortmode;
        }
        String timesheetmodes = manager.executeQueryString("select timesheetmode from pj_baseinfo where projectid='"+projectId+"'");
        if (timesheetmodes==null || timesheetmodes.equals("")){
        	timesheetmodes= systeminfo.timesheetmode;
        }
        String taskmodes = manager.executeQueryString("select taskmode from pj_baseinfo where projectid='"+projectId+"'");
        if (taskmodes==null || taskmodes.equals("")){
        	taskmodes= systeminfo.taskmode;
        }
        // Task updates and workinbudget updates are added only when effort mode is "2" and
        // timesheet mode is "2" or "4". The project actual-date update needs only effort mode "2".
        // All collected statements then run in one batch.
        if (effortmodes.equals("2") && (timesheetmodes.equals("2") || timesheetmodes.equals("4"))){
        	prjphasesql.addAll(getTaskSql(sumtask));
        	prjphasesql.addAll(countWorkinBugeList);
        }
        String sublist = getProjectSql(sumtask, projectId);
        //如果叶子节点合计才将已完成工作量合计到项目层，否则不汇总
        if (effortmodes.equals("2")){
        	prjphasesql.add(sublist);
        }
        manager.executeBatch(prjphasesql);
        Calendar.getInstance().getTime();
        // Finally, the project's plan dates are set to the earliest plan start and latest plan end
        // of its live timesheetflag 0 tasks.
        String tskmindate = manager.executeQueryString(
        " select min(planstartdate) planstartdate from tk_baseinfo where delflag=0 and timesheetflag=0 and projectID="+projectId
        );

        String tskmaxdate = manager.executeQueryString(
        " select max(planenddate) planenddate from tk_baseinfo where delflag=0 and timesheetflag=0 and projectID="+projectId
         );
        if (tskmindate!=null && tskmaxdate!=null) {
      manager.update("update pj_baseinfo set planstartdate="+DateUtil.convertDate(tskmindate)+",planenddate="+DateUtil.convertDate(tskmaxdate)
      +" where projectid='"+projectId +"'"
      );
        }
		return true;
  	}



  /**
   * 1.查询出已批准的task 加载(date)
   * 2.查询出已批准的timesheet并计算人时费和人天费
   * 3.一下是合计
   */


  private Hashtable getTaskSchedule(DBManager manager,long projectId,int actuallaborFeetMode,String actuallaborCostMode) throws Exception {
      // Returns a Hashtable with three entries. phaseworkload holds man hours and overtime summed
      // per task phase, laborcost holds priced timesheet rows from timesheetCostFee, and task
      // holds one TaskCountVO per approved assignment, with actual hours, dates and a re-estimated
      // plan.
      Hashtable hash = new Hashtable();
      StringBuffer buf = new StringBuffer(); //task sql start
      // Assignments both submitted and approved (flags 1) on live, timesheetflag 0, non-milestone
      // tasks of the project. workinbudget and planworkload are divided by 60 in SQL.
      buf.append("select a.taskid, a.projectid,a.userid,a.loadrate,a.workinbudget/60 workinbudget,b.planworkload/60 planworkload,b.sequencekey from ")
         .append(" tk_assignment a,(select taskid,taskname,projectid,planworkload,sequencekey from tk_baseinfo where milestoneortask = 0 and delflag=0 and timesheetflag=0)  b ")
         .append(" where b.projectid='")
         .append(projectId)
         .append("' and b.taskid=a.taskid and a.submitstatus=1 and a.approvalstatus=1");
      StringBuffer buf0 = new StringBuffer(); //已批准的工时明细
      // Approved timesheet detail rows with non-zero hours, each tagged with the fiscal year and
      // period whose range holds its date. They are left-joined to the sheet's task, user, project
      // department and the user's resource type.
      buf0.append(" select a.timesheetid,a.manhour,a.manovertime,a.timesheetdate,a.fiscalyear,a.fiscalnumber,b.taskid,b.projectid,")
      .append(" b.userid,b.timestartdate,b.timeenddate,b.departmentid,b.resourcetypeid from  ")
      .append(" (select distinct wk.timesheetid,wk.timesheetdetailid,wk.manhour manhour, wk.manovertime manovertime,wk.timesheetdate,cfg.fiscalyear,cfg.fiscalnumber ")
      .append(" from wk_timesheetdetail wk,cfg_fiscalyearpara cfg where wk.timesheetid in (select timesheetid from wk_timesheet where projectid='" + projectId + "') and wk.approvalstate=1 ")
      .append(" and  wk.timesheetdate>=cfg.startdate and wk.timesheetdate<=cfg.enddate and cfg.delflag=0 and (wk.manhour!=0 or wk.manovertime!=0))  a ")
      .append(" left outer join ")
      .append(" (select wk.timesheetid,wk.taskid,wk.projectid,wk.userid,min(wtd.timesheetdate) timestartdate,max(wtd.timesheetdate) timeenddate ")
      .append(" , pj.departmentid,org.resourcetypeid from wk_timesheet wk, wk_timesheetdetail wtd,pj_baseinfo pj,org_userinfo org where wk.projectid='"+projectId+"' and ")
      .append(" wk.projectid=pj.projectid and wk.userid=org.userid and wtd.timesheetid=wk.timesheetid and wtd.approvalstate=1")
      .append(" group by wk.timesheetid,wk.taskid,wk.projectid,wk.userid,pj.departmentid,org.resourcetypeid")
      .append(") b on a.timesheetid=b.timesheetid ");

      StringBuffer buf01 = new StringBuffer(); //每个阶段折合工作量
      buf01.append(" select taskphase,sum(manhour) manhour, sum(manovertime) manovertime from ( select a.timesheetid,a.manhour,a.manovertime,a.timesheetdate,a.fiscalyear,a.fiscalnumber,b.taskid,b.projectid,")
      .append(" b.userid,b.timestartdate,b.timeenddate,b.departmentid,b.resourcetypeid,b.taskphase,b.tasktype from  ")
      .append(" (select distinct wk.timesheetid,wk.timesheetdetailid,wk.manhour manhour, wk.manovertime manovertime,wk.timesheetdate,cfg.fiscalyear,cfg.fiscalnumber ")
      .append(" from wk_timesheetdetail wk,cfg_fiscalyearpara cfg where wk.timesheetid in (select timesheetid from wk_timesheet where projectid='" + projectId + "') and wk.approvalstate=1 ")
      .append(" and  wk.timesheetdate>=cfg.startdate and wk.timesheetdate<=cfg.enddate and cfg.delflag=0 and (wk.manhour!=0 or wk.manovertime!=0))  a ")
      .append(" left outer join ")
      .append(" (select wk.timesheetid,wk.taskid,wk.projectid,wk.userid,min(wtd.timesheetdate) timestartdate,max(wtd.timesheetdate) timeenddate ")
      .append(" , pj.departmentid,org.resourcetypeid,wk.taskphase,wk.tasktype from wk_timesheet wk,wk_timesheetdetail wtd,pj_baseinfo pj,org_userinfo org where wk.projectid='"+projectId+"' and ")
      .append(" wk.projectid=pj.projectid and wk.userid=org.userid and wtd.timesheetid=wk.timesheetid and wtd.approvalstate=1")
      .append(" group by wk.timesheetid,wk.taskid,wk.projectid,wk.userid,pj.departmentid,org.resourcetypeid,wk.taskphase,wk.tasktype")
      .append(") b on a.timesheetid=b.timesheetid ) group by taskphase ");  //每个阶段折合工作量

      try {
          hash.put("phaseworkload",manager.executeQueryVector3(buf01.toString()));
         Vector timesheets = manager.executeQueryVector3(buf0.toString());
          // Both cost builders price the same rows. The first can throw when a finance type is
          // missing, and the second supplies the hours and dates used for the task totals below.
          List timesheetAsReskey = timesheetCostFee(manager, timesheets,actuallaborFeetMode,actuallaborCostMode); //人时费、天费
          List timesheetAsReskey2 = timesheetCostFee2(manager, timesheets,actuallaborFeetMode,actuallaborCostMode); //人时费、天费

          hash.put("laborcost", timesheetAsReskey);
          StringBuffer buf01a = new StringBuffer();
          // For each project, task and user, the sheet with the latest start date among sheets
          // with approved details supplies the user's reported completion percent and forecast
          // remaining work.
          buf01a.append("select a.projectid,a.taskid,a.userid,a.acompletepercent,a.aforecastremainwork from wk_timesheet a, (")
                .append("select  w1.projectid,w1.taskid,w1.userid,max(w1.timestartdate) timestartdate ")
                .append("from wk_timesheet w1, wk_timesheetdetail w2 where w2.timesheetid = w1.timesheetid and w2.approvalstate=1 group by w1.projectid,w1.taskid,w1.userid)  b where a.projectid=b.projectid ")
                .append("and a.taskid=b.taskid and a.userid=b.userid and a.timestartdate=b.timestartdate and a.projectid='"+projectId+"' ")
                .append(" and exists(select wtd.timesheetid from wk_timesheetdetail wtd where wtd.timesheetid = a.timesheetid and wtd.approvalstate=1)");

          Vector completepercentList = manager.executeQueryVector3(buf01a.toString());

          Vector results = manager.executeQueryVector3(buf.toString());
          List taskList = new ArrayList();
          for(int i=0;i<results.size();i++)
          {
             Hashtable result = (Hashtable)results.get(i);
             TaskCountVO tc = new TaskCountVO();
             if (( (String) result.get("PROJECTID")).equals(""))
              tc.projectId=0;
             else
              tc.projectId = Long.parseLong(( (String) result.get("PROJECTID")));
             if (((String) result.get("TASKID")).equals(""))
              tc.taskId = 0;
             else
                 tc.taskId = Long.parseLong((String) result.get("TASKID"));
                 
             if (((String) result.get("PLANWORKLOAD")).equals(""))
            	                tc.planWorkload = 0;
            	             else
            	                tc.planWorkload = Float.parseFloat((String) result.get("PLANWORKLOAD"));
             		
             if (((String) result.get("USERID")).equals(""))
                              tc.userId = 0;
                            else
                               tc.userId = Integer.parseInt((String) result.get("USERID"));
             if (((String) result.get("WORKINBUDGET")).equals(""))
                        tc.workInBudget = 0;
                      else
                        tc.workInBudget = Double.parseDouble((String) result.get("WORKINBUDGET"));
             // Floating-point division, so a zero plan gives infinity or NaN rather than an
             // exception.
             tc.loadRate = tc.workInBudget / tc.planWorkload; //计算loadrate
             tc.sequenceKey = (String) result.get("SEQUENCEKEY");
             double aforecastremainwork = 0;
             double acompletePercent = 0;

             // The last matching row wins. acompletepercent is stored as a percentage, so 60
             // becomes 0.6.
             for(int x=0;x<completepercentList.size();x++){
                 Hashtable hash2 = (Hashtable)completepercentList.get(x);
                 if (hash2.get("PROJECTID").equals(String.valueOf(tc.projectId))
                     && hash2.get("TASKID").equals(String.valueOf(tc.taskId))
                     && hash2.get("USERID").equals(String.valueOf(tc.userId))){
                     if (!hash2.get("aforecastremainwork".toUpperCase() ).equals("")){
                      aforecastremainwork = Double.parseDouble((String)( (Hashtable) completepercentList.get(x)).get("aforecastremainwork".toUpperCase()));

                     }
                     if (!hash2.get("acompletePercent".toUpperCase()).equals("")){
                       acompletePercent = Double.parseDouble( (String) ( (Hashtable) completepercentList.get(x)).get("acompletePercent".toUpperCase()))/100;
                     }
                 }
             }

  // where tc.projectId = PId AND tc.taskId = TId AND tc.userId = UId
             for(int j=0;j < timesheetAsReskey2.size();j++)
             {
                // Sums the hours of this assignment's priced rows and keeps their earliest and
                // latest timesheet dates as the actual start and end.
                ProjectCostVO si = (ProjectCostVO)timesheetAsReskey2.get(j);
                if(si.projectId == tc.projectId && si.taskId == tc.taskId && si.userId == tc.userId)
                 {
                    tc.actualWorkLoad+=si.manHour;
                    if(tc.actualStartDate==null || tc.actualStartDate.equals(""))
                     tc.actualStartDate=si.timesheetDate;
                      if(tc.actualStartDate.getTime()>si.timesheetDate.getTime())
                       tc.actualStartDate=si.timesheetDate;
                      if(tc.actualEndDate==null || tc.actualEndDate.equals(""))
                       tc.actualEndDate=si.timesheetDate;
                      if(tc.actualEndDate.getTime()<si.timesheetDate.getTime())
                       tc.actualEndDate=si.timesheetDate;
                 }
              }

              // The plan is re-estimated. Forecast remaining work wins, so actual 30 plus
              // remaining 10 gives 40; otherwise a reported percent gives actual / percent, so 30
              // at 0.6 gives 50; otherwise, with hours but no percent, the budgeted work is used.
              if (aforecastremainwork>0){
            	  tc.planWorkload = tc.actualWorkLoad + aforecastremainwork;
              }else{
                  if (acompletePercent>0 && tc.actualWorkLoad >0)
                  tc.planWorkload = tc.actualWorkLoad / acompletePercent;
                  else if (tc.actualWorkLoad >0 && acompletePercent==0)
                      tc.planWorkload = tc.workInBudget;
              }
              // completePercent is actual / plan when the plan is positive, so 30 over 40 gives
              // 0.75.
              if (tc.planWorkload>0){
            	  tc.completePercent =  tc.actualWorkLoad / tc.planWorkload;

              }
              // With no hours and no forecast, or with hours but zero completion, the plan falls
              // back to the budgeted work.
              if ((tc.actualWorkLoad==0 && aforecastremainwork==0) || (tc.actualWorkLoad==0 && tc.completePercent==0) ||
              		  (tc.actualWorkLoad>0 && tc.completePercent==0)){
              	  tc.planWorkload = tc.workInBudget;
                }
              	
               taskList.add(tc);
          }
          hash.put("task",taskList);
          return hash;
      } catch (Exception e) {
          throw e;
      }
  }


    /**
     * 获得资源费用列表，包括内部和外部
     * @param mode int
     * @return Vector
     */
    private Vector getResourceFeeList(DBManager manager,int mode) throws
            Exception {
        // Mode 1 returns rates with their resource type's finance type, for resource-type pricing.
        // Modes 0 and 2 return all live rates with userid and no finance type. The same mode value
        // picks the branch in getResourceRate, so each branch reads columns this query supplies.
        StringBuffer buffer = new StringBuffer();
        if (mode == 1) {
            buffer.append(
                    "select rate.rateid,rate.resourcetypeid,rate.departmentid,rate.projectid,")
                    .append(
                    "rate.startyear,rate.startnumber,rate.endyear,rate.endnumber,rate.hourrate,rt.financetypeid")
                    .append(
                    " from res_rate rate,cfg_resourcetype rt where rate.delflag=0")
                    .append(" and rate.resourcetypeid=rt.resourcetypeid");
        }else if(mode==0 || mode==2){
            buffer.append(
            "select rateid,resourcetypeid,userid,departmentid,projectid,")
            .append(
            "startyear,startnumber,endyear,endnumber,hourrate from res_rate where delflag=0 ");

        }

        Vector result = null;
        try {
            result = manager.executeQueryVector3(buffer.toString());
        } catch (Exception ex) {
            throw ex;
        }
        return result;
    }

		/**
		 Calculates the resource rate. Returns {rate, finance type}.
		 */
		private float[] getResourceRate(DBManager manager,
				long projectid,
				long departmentid,
				long userid,
				int cyear,
				int cnumber,
				Vector resourceFeeList,
				int feeFromType /*0or1or2*/,
				int laborType,
				int resourceTypeFree
				,Vector alldepartments)
		{
			String departmentTreeStr="";//所在部门的序列键
			//if feeFromType==0 取系统费率
			//if feeFromType==1 按资源类型费率
			//if feeFromType==2 按人设定
			//return float[2]--->[rate,financeType]
			Hashtable aRec=null;
			Hashtable aRow=null;
			String[] rateRecord=null;
			List rateList=null;
			try
			{
				// A type 3 project is priced with its parent's id, and an empty parent id becomes
				// 0. If the lookup fails, the error is only logged and the original id is kept.
				aRec=manager.executeQueryHashtable("select parentprojectid,type from pj_baseinfo where projectid='"+projectid+"'");
				String parentprojectid=(String)aRec.get("PARENTPROJECTID");
				String type=(String)aRec.get("TYPE");
				if(type!=null && type.equals("3"))
				{
					//类型为3时使用父项目的费率
					if (parentprojectid==null || parentprojectid.equals(""))
					{
						parentprojectid="0";
					}
					projectid=Long.parseLong(parentprojectid);
				}
			}
			catch(Exception e)
			{
				log.error("计算项目费率时，获取项目类型出错误！"+e.getMessage());
			}
			// rateList holds, as [id, key, rate, finance type], the user's department and each
			// department whose key is a prefix of its key, with the department itself appended
			// again at the end. If the department is not found, departmentTreeStr stays empty,
			// which is a prefix of every key, so every department is listed.
			rateList=new ArrayList();

			for (int i=0;i<alldepartments.size();i++)
			{
				aRec=(Hashtable)alldepartments.get(i);
				String departmentIdTemp=(String)aRec.get("DEPARTMENTID");
				String sequencekey=(String)aRec.get("SEQUENCEKEY");
				if (departmentIdTemp.equals(String.valueOf(departmentid)))
				{
					departmentTreeStr=sequencekey;
					break;
				}
			}

			//收集所在部门及其上级部门
			for (int i=0;i<alldepartments.size();i++)
			{
				aRec=(Hashtable)alldepartments.get(i);
				String departmentRate="";
				String departmentRateFinance="";
				String departmentSequencekey=(String)aRec.get("SEQUENCEKEY");
				if (departmentTreeStr.startsWith(departmentSequencekey))
				{
					rateRecord=new String[4];
					rateRecord[0]=(String)aRec.get("DEPARTMENTID");
					rateRecord[1]=departmentSequencekey;
					rateRecord[2]=departmentRate;
					rateRecord[3]=departmentRateFinance;
					rateList.add(rateRecord);
				}	

			}
			//把自己加上
			rateRecord=new String[4];
			rateRecord[0]=String.valueOf(departmentid);
			rateRecord[1]=departmentTreeStr;
			rateRecord[2]="";
			rateRecord[3]="";
			rateList.add(rateRecord);

			float[] r=new float[2];
			r[0]=r[1]=0;
			float[] rateInProject=new float[3];
			rateInProject[0]=rateInProject[1]=rateInProject[2]=0;
			float[] rateInDepartment=new float[3];
			rateInDepartment[0]=rateInDepartment[1]=rateInDepartment[2]=0;
			float[] rateInUser=new float[3];
			rateInUser[0]=rateInUser[1]=rateInUser[2]=0;

			float defaultrate=0;
			float rateFinance=0;
			// feeFromType 1 counts only rows whose resource type equals resourceTypeFree and whose
			// window covers cyear and cnumber. The result r is recomputed after each such row from
			// the values gathered so far, so the last matching row's pass sees all of them.
			if (feeFromType==1)
			{
				for (int i=0;i<resourceFeeList.size();i++)
				{
					aRow=(Hashtable)resourceFeeList.get(i);

					if (((String)aRow.get("RESOURCETYPEID")).equals(""))
						continue;

					int resourceType=Integer.parseInt((String)aRow.get("RESOURCETYPEID"));
					String ThisDepartmentId=(String)aRow.get("DEPARTMENTID");
					long aprojectid=0;
					if (((String)aRow.get("PROJECTID")).equals(""))
						aprojectid=0;
					else
						aprojectid=Long.parseLong((String)aRow.get("PROJECTID"));



					int startYear=0;//开始年度
					if (!((String)aRow.get("STARTYEAR")).equals(""))
					{
						startYear=Integer.parseInt((String)aRow.get("STARTYEAR"));	
					}
					int startNumber=0;//开始期别
					if (!((String)aRow.get("STARTNUMBER")).equals(""))
					{
						startNumber=Integer.parseInt((String)aRow.get("STARTNUMBER"));	
					}
					int endYear=0;//终止年度
					if (!((String)aRow.get("ENDYEAR")).equals(""))
					{
						endYear=Integer.parseInt((String)aRow.get("ENDYEAR"));	
					}
					int endNumber=0;//终止期别
					if (!((String)aRow.get("ENDNUMBER")).equals(""))
					{
						endNumber=Integer.parseInt((String)aRow.get("ENDNUMBER"));	
					}

					float resourceRate=Float.parseFloat((String)aRow.get("HOURRATE"));
					long resourceRateFinanceType=Long.parseLong((String)aRow.get("FINANCETYPEID"));

					if (resourceTypeFree==resourceType)
					{
						if (endYear==0)
							endYear=cyear+1;

						// Same period window as getResourceTypeRate; an end year of 0 becomes
						// cyear + 1.
						if ((cyear > startYear && cyear < endYear) || (cyear == startYear && cyear < endYear && cnumber>=startNumber)
								|| (cyear == endYear && cyear > startYear && cnumber<=endNumber)
								|| (cyear == endYear && cyear == startYear && cnumber>=startNumber && cnumber<=endNumber))
						{

							if (aprojectid==projectid){
								rateInProject[0]=resourceRate;
								rateInProject[1]=resourceRateFinanceType;}
							else
							{
								boolean matchDepartment=true;
								for (int j=0;j<rateList.size();j++)
								{
									String[] arec=(String[])rateList.get(j);
									if (arec[0].equals(ThisDepartmentId))
									{
										matchDepartment=false;
										arec[2]=String.valueOf(resourceRate);
										arec[3]=String.valueOf(resourceRateFinanceType);
									}
								}
								if (matchDepartment)
								{
									if (aprojectid==0 && ThisDepartmentId.equals(""))
									{
										defaultrate=resourceRate;
										rateFinance=resourceRateFinanceType;
									}
								}
							}
						}
						//优先项目费率，其次部门费率，最后默认费率
						if (rateInProject[0]!=0)
						{
							r[0]=rateInProject[0];
							r[1]=rateInProject[1];
						}
						else
						{
							//属性走部门
							String lastdepartmentsequencekey="";
							// The deepest rated department wins, since every listed department
							// lies on one ancestor chain.
							for (int j=0;j<rateList.size();j++)
							{
								String[] arec=(String[])rateList.get(j);
								if (!arec[1].equals("") && arec[1].startsWith(lastdepartmentsequencekey) && !arec[2].equals(""))
								{
									rateInDepartment[0]=Float.parseFloat(arec[2]);
									rateInDepartment[1]=Float.parseFloat(arec[3]);
									lastdepartmentsequencekey=arec[1];
								}					
							}
							if (rateInDepartment[0]!=0)
							{
								r[0]=rateInDepartment[0];
								r[1]=rateInDepartment[1];

							}
							else if (defaultrate!=0)
							{
								r[0]=defaultrate;
								r[1]=rateFinance;
							}
						}

					}
				}
			}
			else if (feeFromType==2)
			{
				// feeFromType 2 returns zeros at once when laborType is 0. Only rows without a
				// resource type count, rows set for another user are passed over, and the finance
				// type returned is always laborType.
				if (laborType==0)
				{
					r[0]=0;
					r[1]=0;
					return r;
				}
				for (int i=0;i<resourceFeeList.size();i++)
				{
					aRow=(Hashtable)resourceFeeList.get(i);
					if (((String)aRow.get("RESOURCETYPEID")).equals(""))
					{
						String ThisDepartmentId=(String)aRow.get("DEPARTMENTID");
						long aprojectid=0;
						if (((String)aRow.get("PROJECTID")).equals(""))
							aprojectid=0;
						else
							aprojectid=Long.parseLong((String)aRow.get("PROJECTID"));

						int startYear=0;//开始年度
						if (!((String)aRow.get("STARTYEAR")).equals(""))
						{
							startYear=Integer.parseInt((String)aRow.get("STARTYEAR"));	
						}
						int startNumber=0;//开始期别
						if (!((String)aRow.get("STARTNUMBER")).equals(""))
						{
							startNumber=Integer.parseInt((String)aRow.get("STARTNUMBER"));	
						}
						int endYear=0;//终止年度
						if (!((String)aRow.get("ENDYEAR")).equals(""))
						{
							endYear=Integer.parseInt((String)aRow.get("ENDYEAR"));	
						}
						int endNumber=0;//终止期别
						if (!((String)aRow.get("ENDNUMBER")).equals(""))
						{
							endNumber=Integer.parseInt((String)aRow.get("ENDNUMBER"));	
						}


						float resourceRate=Float.parseFloat((String)aRow.get("HOURRATE"));
						int resourceRateUser=0;

						if (!((String)aRow.get("USERID")).equals(""))
							resourceRateUser=Integer.parseInt((String)aRow.get("USERID"));
						// Another user's own rate is none of this user's rates.
						if (resourceRateUser!=0 && resourceRateUser!=userid)
							continue;

						if (endYear==0)
							endYear=cyear+1;

						if ((cyear > startYear && cyear < endYear) || (cyear == startYear && cyear < endYear && cnumber>=startNumber)
								|| (cyear == endYear && cyear > startYear && cnumber<=endNumber)
								|| (cyear == endYear && cyear == startYear && cnumber>=startNumber && cnumber<=endNumber))
						{
							//优先用户费率，其次项目费率，再次部门费率
							if (resourceRateUser==userid){
								rateInUser[0]=resourceRate;
								rateInUser[1]=laborType;
							}
							else if (aprojectid==projectid)
							{

								rateInProject[0]=resourceRate;
								rateInProject[1]=laborType;
							}
							else
							{
								boolean matchDepartment=true;
								for (int j=0;j<rateList.size();j++)
								{
									String[] arec=(String[])rateList.get(j);
									if (arec[0].equals(ThisDepartmentId))
									{
										matchDepartment=false;
										arec[2]=String.valueOf(resourceRate);
										arec[3]=String.valueOf(laborType);
									}
								}
								if (matchDepartment)
								{
									if (aprojectid==0 && ThisDepartmentId.equals(""))
									{
										defaultrate=resourceRate;
										rateFinance=laborType;
									}
								}
							}
						}
						if (rateInUser[0]!=0)
						{
							r[0]=rateInUser[0];
							r[1]=rateInUser[1];
						}
						else if (rateInProject[0]!=0)
						{
							r[0]=rateInProject[0];
							r[1]=rateInProject[1];
						}
						else
						{
							//属性走部门
							String lastdepartmentsequencekey="";
							for (int j=0;j<rateList.size();j++)
							{
								String[] arec=(String[])rateList.get(j);
								if (!arec[1].equals("") && arec[1].startsWith(lastdepartmentsequencekey) && !arec[2].equals(""))
								{
									rateInDepartment[0]=Float.parseFloat(arec[2]);
									rateInDepartment[1]=Float.parseFloat(arec[3]);
									lastdepartmentsequencekey=arec[1];
								}					
							}
							if (rateInDepartment[0]!=0)
							{
								r[0]=rateInDepartment[0];
								r[1]=rateInDepartment[1];

							}
							else if (defaultrate!=0)
							{
								r[0]=defaultrate;
								r[1]=rateFinance;
							}
						}

					}
				}
			}
			else if (feeFromType==0)
			{
				// feeFromType 0 uses the system rate resfeerate from cfg_system, 0 when it is
				// empty or the query fails, with laborType as the finance type.
				String rate="";
				try
				{
					rate=manager.executeQueryString("select resfeerate " +
					" from cfg_system");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (rate==null|| rate.equals(""))
					rate="0";
				r[0]=Float.parseFloat(rate);
				r[1]=laborType;
			}
			// Any other feeFromType, or no matching row, returns {0, 0}.
			return r;					
		}

		/**
		 * Builds ProjectCostVO records from timesheet rows.
		 * Overtime is counted when dictionary parameter 801112 is true.
		 * @param manager
		 * @param timeSheets
		 * @param costFeeMethod
		 * @param canNoResourceRateProject "0" when a missing finance type is an error
		 * @return list of ProjectCostVO
		 * @throws Exception
		 */
		private  List timesheetCostFee(DBManager manager,
				Vector timeSheets,
				int costFeeMethod,String canNoResourceRateProject) throws Exception
		{
			List createGlideList=new ArrayList();

			ProjectCostVO vo=null;

			FiscalYearPara yearPara=null;
			SystemPara systemPara=null;

			ParameterManager paraManager=ParameterManager.getInstance();
			yearPara=(FiscalYearPara)paraManager.getPara("FiscalYearPara");
			yearPara.getAllValue();

			systemPara=(SystemPara)paraManager.getPara("SystemPara");
			List systemInfo=systemPara.getAllValue();
			SystemInfo systemInfoRec=null;
			for (int m=0;m<systemInfo.size();m++)
			{
				systemInfoRec=(SystemInfo)systemInfo.get(m);
			}
			Float.parseFloat(systemInfoRec.dayofmonth);

			// laborFinanceTypeId from the last SystemInfo entry, or 0 when empty. It serves as the
			// finance type for per-person and system pricing.
			int iLaborType=0;
			if (!systemInfoRec.laborFinanceTypeId.equals(""))
				iLaborType=Integer.parseInt(systemInfoRec.laborFinanceTypeId);

			//--------------人力成本，从哪里拿到费率--------------------
			Vector resourcefeeV=null;
			resourcefeeV=getResourceFeeList(manager,costFeeMethod);//取得费率设置


			Hashtable localRow=null;
			long taskid=0;
			long userid=0;
			float handlemanhour=0;
			long localprojectid=0;

			// All live departments with their keys, read once and passed to getResourceRate to
			// build each row's ancestor chain.
			String SQL="select departmentid,sequencekey from dpt_department where delflag=0";
			Vector alldepartments=null;
			StringBuffer buffer=null;
			buffer=new StringBuffer();
			buffer.append(SQL);

			try
			{
				alldepartments=manager.executeQueryVector3(buffer.toString());

				for (int i=0;i<timeSheets.size();i++)
				{
					localRow=(Hashtable)timeSheets.get(i);

					int iresourcetypeid=0;
					if (((String)localRow.get("resourcetypeid".toUpperCase())).equals(""))
						iresourcetypeid=0;
					else
						iresourcetypeid=Integer.parseInt((String)localRow.get("resourcetypeid".toUpperCase()));

					int idepartmentid=0;
					String departmentidStr=(String)localRow.get("DEPARTMENTID");
					if (!departmentidStr.equals(""))
						idepartmentid=Integer.parseInt(departmentidStr);

					if (((String)localRow.get("PROJECTID")).equals(""))
						localprojectid=0;
					else
						localprojectid=Long.parseLong((String)localRow.get("PROJECTID"));
					if (((String)localRow.get("TASKID")).equals(""))
						taskid=0;
					else
						taskid=Long.parseLong((String)localRow.get("TASKID"));
					if (((String)localRow.get("USERID")).equals(""))
						userid=0;
					else
						userid=Long.parseLong((String)localRow.get("USERID"));

					handlemanhour=0;
					boolean hourincludeOT=false;
					String includeFlag=manager.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801112");
					if ("true".equalsIgnoreCase(includeFlag))
						hourincludeOT=true;

					if (!localRow.get("MANHOUR").equals(""))
						handlemanhour=Float.parseFloat((String)localRow.get("MANHOUR"));
					if(hourincludeOT && !localRow.get("MANOVERTIME").equals(""))
						handlemanhour+=Float.parseFloat((String)localRow.get("MANOVERTIME"));

					int fiscalYear=0;
					int fiscalNumber=0;
					if (!localRow.get("FISCALYEAR").equals(""))
						fiscalYear=Integer.parseInt((String)localRow.get("FISCALYEAR"));
					if (!localRow.get("FISCALNUMBER").equals(""))
						fiscalNumber=Integer.parseInt((String)localRow.get("FISCALNUMBER"));


					if (!localRow.get("TIMESTARTDATE").equals(""))
						DateUtil.convertStringToDate((String)localRow.get("TIMESTARTDATE"));
					if (!localRow.get("TIMEENDDATE").equals(""))
						DateUtil.convertStringToDate((String)localRow.get("TIMEENDDATE"));

					// Rows whose hours, after the overtime rule, come to 0 produce no record.
					if (handlemanhour!=0)
					{
						vo=new ProjectCostVO();

						// The resource type passed is the one the user held on the timesheet date,
						// per getUserResourceType, falling back to the row's current type.
						float[] rate=getResourceRate(manager,
								localprojectid,
								idepartmentid,
								userid,
								fiscalYear,
								fiscalNumber,
								resourcefeeV,
								costFeeMethod,
								iLaborType,
								getUserResourceType(manager,userid,DateUtil.convertStringToDate((String)localRow.get("TIMESHEETDATE")),iresourcetypeid),
								alldepartments
								);

						//rate[1]为财务科目
						int financeTypeId=new Float(rate[1]).intValue();
						vo.financeTypeId=financeTypeId;
						// The message names the user and lists where a finance type can come from.
						if (vo.financeTypeId==0 && canNoResourceRateProject.equals("0"))
						{
							String userName=manager.executeQueryString("select username from org_userinfo where userid='"+userid+"'");
							throw new Exception(userName+"没有找到指定的人力成本科目,请检查:<p>1.资源费率设置<p>2.默认人力成本科目<p>3.资源所属资源类型<p>4.资源类型费率" +
									"<p>5.资源类型所属人力成本科目<p>6.如果是按照精确费率，则检查用户是否设置了费率");
						}
						vo.fiscalyear=fiscalYear;
						vo.fiscalnumber=fiscalNumber;
						// Cost is hours × rate, so 8 hours at rate 50 give 400.
						vo.totalFinanceValue=handlemanhour*rate[0];
						vo.projectId=localprojectid;
						vo.taskId=taskid;
						vo.userId=userid;
						vo.manHour=handlemanhour;
						vo.timesheetDate=DateUtil.convertStringToDate((String)localRow.get("TIMESHEETDATE"));

						createGlideList.add(vo);
					}
				}//end for i loop
			}
			catch (Exception e)
			{
				throw e;
			}

			return createGlideList;
		}//--------end method---------------

		/**
		 * Builds ProjectCostVO records from timesheet rows without checking for a missing finance type.
		 * Overtime is counted when dictionary parameter 801111 is true.
		 * @param manager
		 * @param timeSheets
		 * @param costFeeMethod
		 * @param canNoResourceRateProject
		 * @return list of ProjectCostVO
		 * @throws Exception
		 */
		private  List timesheetCostFee2(DBManager manager,
				Vector timeSheets,
				int costFeeMethod,String canNoResourceRateProject) throws Exception
		{
			List createGlideList=new ArrayList();

			ProjectCostVO vo=null;

			FiscalYearPara yearPara=null;
			SystemPara systemPara=null;

			ParameterManager paraManager=ParameterManager.getInstance();
			yearPara=(FiscalYearPara)paraManager.getPara("FiscalYearPara");
			yearPara.getAllValue();

			systemPara=(SystemPara)paraManager.getPara("SystemPara");
			List systemInfo=systemPara.getAllValue();
			SystemInfo systemInfoRec=null;
			for (int m=0;m<systemInfo.size();m++)
			{
				systemInfoRec=(SystemInfo)systemInfo.get(m);
			}
			Float.parseFloat(systemInfoRec.dayofmonth);

			int iLaborType=0;
			if (!systemInfoRec.laborFinanceTypeId.equals(""))
				iLaborType=Integer.parseInt(systemInfoRec.laborFinanceTypeId);

			Vector resourcefeeV=null;
			resourcefeeV=getResourceFeeList(manager,costFeeMethod);//取得费率设置


			Hashtable localRow=null;
			long taskid=0;
			long userid=0;
			// Hours are parsed as double here, rather than the float used in timesheetCostFee.
			double handlemanhour=0;
			long localprojectid=0;

			String SQL="select departmentid,sequencekey from dpt_department where delflag=0";
			Vector alldepartments=null;
			StringBuffer buffer=null;
			buffer=new StringBuffer();
			buffer.append(SQL);

			try
			{
				alldepartments=manager.executeQueryVector3(buffer.toString());

				for (int i=0;i<timeSheets.size();i++)
				{
					localRow=(Hashtable)timeSheets.get(i);

					int iresourcetypeid=0;
					if (((String)localRow.get("resourcetypeid".toUpperCase())).equals(""))
						iresourcetypeid=0;
					else
						iresourcetypeid=Integer.parseInt((String)localRow.get("resourcetypeid".toUpperCase()));

					int idepartmentid=0;
					String departmentidStr=(String)localRow.get("DEPARTMENTID");
					if (!departmentidStr.equals(""))
						idepartmentid=Integer.parseInt(departmentidStr);

					if (((String)localRow.get("PROJECTID")).equals(""))
						localprojectid=0;
					else
						localprojectid=Long.parseLong((String)localRow.get("PROJECTID"));
					if (((String)localRow.get("TASKID")).equals(""))
						taskid=0;
					else
						taskid=Long.parseLong((String)localRow.get("TASKID"));
					if (((String)localRow.get("USERID")).equals(""))
						userid=0;
					else
						userid=Long.parseLong((String)localRow.get("USERID"));

					handlemanhour=0;
					boolean hourincludeOT=false;
					String includeFlag=manager.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111");
					if ("true".equalsIgnoreCase(includeFlag))
						hourincludeOT=true;

					if (!localRow.get("MANHOUR").equals(""))
						handlemanhour=Double.parseDouble((String)localRow.get("MANHOUR"));
					if(hourincludeOT && !localRow.get("MANOVERTIME").equals(""))
						handlemanhour+=Double.parseDouble((String)localRow.get("MANOVERTIME"));

					int fiscalYear=0;
					int fiscalNumber=0;
					if (!localRow.get("FISCALYEAR").equals(""))
						fiscalYear=Integer.parseInt((String)localRow.get("FISCALYEAR"));
					if (!localRow.get("FISCALNUMBER").equals(""))
						fiscalNumber=Integer.parseInt((String)localRow.get("FISCALNUMBER"));


					if (!localRow.get("TIMESTARTDATE").equals(""))
						DateUtil.convertStringToDate((String)localRow.get("TIMESTARTDATE"));
					if (!localRow.get("TIMEENDDATE").equals(""))
						DateUtil.convertStringToDate((String)localRow.get("TIMEENDDATE"));

					if (handlemanhour!=0)
					{
						vo=new ProjectCostVO();

						float[] rate=getResourceRate(manager,
								localprojectid,
								idepartmentid,
								userid,
								fiscalYear,
								fiscalNumber,
								resourcefeeV,
								costFeeMethod,
								iLaborType,
								getUserResourceType(manager,userid,DateUtil.convertStringToDate((String)localRow.get("TIMESHEETDATE")),iresourcetypeid),
								alldepartments
								);

						//rate[1]为财务科目
						int financeTypeId=new Float(rate[1]).intValue();
						vo.financeTypeId=financeTypeId;
						vo.fiscalyear=fiscalYear;
						vo.fiscalnumber=fiscalNumber;
						// Cost is hours × rate as in timesheetCostFee. getTaskSchedule reads only
						// the hours and dates of these records.
						vo.totalFinanceValue=handlemanhour*rate[0];
						vo.projectId=localprojectid;
						vo.taskId=taskid;
						vo.userId=userid;
						vo.manHour=handlemanhour;
						vo.timesheetDate=DateUtil.convertStringToDate((String)localRow.get("TIMESHEETDATE"));

						createGlideList.add(vo);
					}
				}//end for i loop
			}
			catch (Exception e)
			{
				throw e;
			}

			return createGlideList;
		}//--------end method---------------

    /**
     * 将子项目的成本归集到总项目上。
     * 
     * @param conn
     *            数据库连接
     * @param AProjectId
     *            总项目ID
     * @param AsubProjectIds
     *            子项目的ID集合
     * @param AProjectCostList
     *            所有成本信息，包含总项目和子项目
     * @return 归集后的所有成本
     */
    private List<ProjectCostVO> combineList(DBManager conn, long AProjectId, List<String> AsubProjectIds,
            List<ProjectCostVO> AProjectCostList)
    {
        try
        {
            // For each subproject, its actual costs with paraid 0, summed per finance type, year
            // and period, are appended to AProjectCostList as costs of the parent's task linked to
            // that subproject. Lookup failures are only logged, so merging still runs on whatever
            // was added.
            for (int i = 0; i < AsubProjectIds.size(); i++)
            {
                String subProjectId = AsubProjectIds.get(i);
                // 找任务
                long taskId = conn.executeQueryLong(
                        "select taskid from tk_baseinfo where projectid='" + AProjectId + "' and relatesubprojectid='"
                                + subProjectId + "'");
                // 循环子项目的成本，设置到任务中
                // 此处为获取实际成本数据
                Vector<Hashtable> v = conn.executeQueryVector3(
                        "select projectid,financetypeid,fiscalyear,fiscalnumber,sum(actualbudget) actualbudget from pj_financebudget where paraid=0 and projectid='"
                                + subProjectId
                                + "' group by projectid,financetypeid,fiscalyear,fiscalnumber");
                for (Hashtable<String, String> h : v)
                { // 转成ProjectCostVO
                    ProjectCostVO vo = new ProjectCostVO();
                    vo.taskId = taskId;
                    vo.projectId = AProjectId;
                    vo.financeTypeId = Long.parseLong(h.get("FINANCETYPEID"));
                    vo.fiscalyear = Integer.parseInt(h.get("FISCALYEAR"));
                    vo.fiscalnumber = Integer.parseInt(h.get("FISCALNUMBER"));
                    vo.totalFinanceValue = Double.parseDouble(h.get("ACTUALBUDGET"));
                    AProjectCostList.add(vo);
                }
            }
        }
        catch (Exception e)
        {
            log.error("对项目子项目成本进行计算汇总信息时，出现错误" + e.getMessage());
        }

        // Merges entries with the same finance type, year, period and task by adding totals into
        // the first one. The merged VOs are the same objects as in the input list, so their totals
        // change there too.
        List<ProjectCostVO> outLists = new ArrayList<ProjectCostVO>();
        for (int i = 0; i < AProjectCostList.size(); i++)
        {
            ProjectCostVO vo = AProjectCostList.get(i);
            boolean addToList = true;
            for (int hc = 0; hc < outLists.size(); hc++)
            {
                ProjectCostVO vo2 = outLists.get(hc);
                if (vo2.financeTypeId == vo.financeTypeId && vo2.fiscalyear == vo.fiscalyear
                        && vo2.fiscalnumber == vo.fiscalnumber && vo2.taskId == vo.taskId)
                {
                    vo2.totalFinanceValue = vo2.totalFinanceValue + vo.totalFinanceValue;
                    addToList = false;
                    break;
                }
            }
            if (addToList)
                outLists.add(vo);
        }
        return outLists;
    }

    /**
     * 将工时信息归集到任务中
     * 
     * @param dbManager
     *            数据库管理器
     * @param ATaskCountList
     *            任务集合（要填充数据的）
     * @param AProjectId
     *            任务所在项目ID
     * @return 归集任务信息的集合
     */
    private List<TaskCountVO> getTaskSummary(DBManager dbManager, List<TaskCountVO> ATaskCountList, long AProjectId)
            throws Exception
    {
        List<TaskCountVO> taskCountLists = new ArrayList<TaskCountVO>();
        StringBuffer sqlB = new StringBuffer();
        // First pass: every live timesheetflag 0 leaf task not already in ATaskCountList by task
        // id is appended, with stored workloads divided by 60, its dates and its percent, so tasks
        // without approved assignments still count.
        sqlB.append(
                "select taskid,taskname,sequencekey,planworkload,actualworkload,actualstartdate,actualenddate,completepercent")
                .append(" from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid='").append(AProjectId)
                .append("' and taskid not in ")
                .append("(select parenttaskid from tk_baseinfo where parenttaskid is not null and delflag = 0 and projectid='" + AProjectId
                        + "')");
        Vector<Hashtable> taskList = dbManager.executeQueryVector3(sqlB.toString());
        for (int i = 0; i < taskList.size(); i++)
        {
            Hashtable hTData = taskList.get(i);
            TaskCountVO taskCount = new TaskCountVO();
            taskCount.taskId = Long.parseLong((String) hTData.get("TASKID"));
            taskCount.projectId = AProjectId;
            taskCount.sequenceKey = (String) hTData.get("SEQUENCEKEY");
            if (!hTData.get("PLANWORKLOAD").equals(""))
            {
                taskCount.planWorkload = Double.parseDouble((String) hTData.get("PLANWORKLOAD")) / 60;
            }
            if (!hTData.get("ACTUALWORKLOAD").equals(""))
            {
                taskCount.actualWorkLoad = Double.parseDouble((String) hTData.get("ACTUALWORKLOAD")) / 60;
            }
            if (!hTData.get("ACTUALSTARTDATE").equals(""))
            {
                taskCount.actualStartDate = DateUtil.convertStringToDate((String) hTData.get("ACTUALSTARTDATE"));
            }
            if (!hTData.get("ACTUALENDDATE").equals(""))
            {
                taskCount.actualEndDate = DateUtil.convertStringToDate((String) hTData.get("ACTUALENDDATE"));
            }
            if (!hTData.get("COMPLETEPERCENT").equals(""))
            {
                taskCount.completePercent = Float.parseFloat((String) hTData.get("COMPLETEPERCENT"));
            }
            boolean flg = false;
            for (int ii = 0; ii < ATaskCountList.size(); ii++)
            {
                TaskCountVO hTC = ATaskCountList.get(ii);
                if (taskCount.taskId == hTC.taskId)
                {
                    flg = true;
                }
            }
            if (flg == false)
            {
                ATaskCountList.add(taskCount);
            }

        }
        StringBuffer sql = new StringBuffer();
        // Second pass over the same leaves. Each leaf sums every list entry whose sequenceKey
        // starts with its own key, which means its assignment entries or the entry added above.
        sql.append(
                "select taskid,taskname,sequencekey,NVL(planworkload,0) planworkload, milestoneortask mt, completepercent cp from tk_baseinfo")
                .append(" where timesheetflag=0 and delflag=0 and projectid='").append(AProjectId).append("'")
                .append(" and taskid not in ")
                .append("(select parenttaskid from tk_baseinfo where parenttaskid is not null and delflag = 0 and projectid='" + AProjectId
                        + "')");
        try
        {
            Vector<Hashtable> vPT = dbManager.executeQueryVector3(sql.toString());
            for (int i = 0; i < vPT.size(); i++)
            { // 终分解任务
                Hashtable hT = vPT.get(i);
                TaskCountVO taskCount = new TaskCountVO();
                taskCount.taskId = Long.parseLong((String) hT.get("TASKID"));
                taskCount.projectId = AProjectId;
                taskCount.sequenceKey = (String) hT.get("SEQUENCEKEY");
                taskCount.planWorkload = Float.parseFloat((String) hT.get("PLANWORKLOAD"));
                boolean isDir = false; // 是否内含任务
                double eWorkInBudget = 0;
                double pw = 0;
                for (int hc = 0; hc < ATaskCountList.size(); hc++)
                {
                    TaskCountVO h = ATaskCountList.get(hc);
                    if (h.sequenceKey.startsWith(taskCount.sequenceKey))
                    {
                        isDir = true; // 内含
                        taskCount.actualWorkLoad = taskCount.actualWorkLoad + h.actualWorkLoad; // sum用实际工时累加
                        if (h.actualStartDate != null)
                        {
                            if (taskCount.actualStartDate == null
                                    || taskCount.actualStartDate.getTime() >= h.actualStartDate.getTime())
                            {
                                taskCount.actualStartDate = h.actualStartDate;
                            }
                        }
                        pw = pw + h.planWorkload;
                        // 最晚的实际完成日期
                        if (h.actualEndDate != null)
                        {
                            if (taskCount.actualEndDate == null
                                    || taskCount.actualEndDate.getTime() <= h.actualEndDate.getTime())
                            {
                                taskCount.actualEndDate = h.actualEndDate;
                            }
                        }
                        eWorkInBudget = eWorkInBudget + h.workInBudget * (1 - h.completePercent) + h.actualWorkLoad;
                    }
                }
                // Example: assignments planned at 10 and 30 with actual 8 and 12 give plan 40,
                // actual 20 and completePercent 0.5, so the end date is cleared. With plan 0, a
                // milestone (MT 1) with a stored percent above 0 counts as complete, and anything
                // else as 0.
                taskCount.planWorkload = pw; // 更新计划工时值
                if (taskCount.planWorkload != 0)
                {
                    taskCount.completePercent = taskCount.actualWorkLoad / taskCount.planWorkload;
                }
                else
                {
                    double cp = Float.parseFloat((String) hT.get("CP"));
                    if (Integer.parseInt((String) hT.get("MT")) == 1)
                    { // 是里程碑任务
                        if (cp > 0)
                        {
                            taskCount.completePercent = 1;
                        }
                        else
                        {
                            taskCount.completePercent = 0;
                        }
                    }
                    else
                    {
                        taskCount.completePercent = 0;
                    }
                }

                // An actual end date is kept only for tasks that are fully complete.
                if (taskCount.completePercent < 1)
                {
                    taskCount.actualEndDate = null;
                }
                // Only leaves that matched at least one entry are returned.
                if (isDir)
                {
                    taskCountLists.add(taskCount);
                }
            }
            return taskCountLists;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * 为更新任务工时、日期创造sql
     * 
     * @param ATaskCountList
     *            任务信息，包含工时信息
     * @return 更新语句集合
     */
    private List<String> getTaskSql(List<TaskCountVO> ATaskCountList)
    {
        List<String> sqlLists = new ArrayList<String>();
        // Converts back by multiplying by 60, so a plan of 40 is written as 2400, and a negative
        // percent is written as 0. When present, the actual start and end also overwrite
        // planstartdate and planenddate. Milestones (milestoneortask 1) are excluded by the where
        // clause, and a null date is written as SQL null.
        for (int i = 0; i < ATaskCountList.size(); i++)
        {
            TaskCountVO taskCountVO = ATaskCountList.get(i);
            StringBuffer sqlB = new StringBuffer();
            if (taskCountVO.completePercent < 1)
            {
                taskCountVO.actualEndDate = null;
            }
            String dateArg1 = "";
            String dateArg2 = "";
            String dateArg3 = "";
            if (taskCountVO.actualStartDate != null)
            {
                dateArg1 = "planstartdate=" + DateUtil.convertDate(taskCountVO.actualStartDate);
                dateArg3 = "," + dateArg1;
            }
            if (taskCountVO.actualEndDate != null)
            {
                dateArg2 = "planenddate=" + DateUtil.convertDate(taskCountVO.actualEndDate);
                dateArg3 = dateArg3 + "," + dateArg2;
            }
            sqlB.append("update tk_baseinfo set")
                    .append(" planworkload=")
                    .append(taskCountVO.planWorkload * 60)
                    .append(",completepercent='")
                    .append(taskCountVO.completePercent > 0 ? taskCountVO.completePercent : 0)
                    .append("'")
                    .append(", actualworkload='")
                    .append(taskCountVO.actualWorkLoad * 60)
                    .append("'")
                    .append(", actualstartdate=")
                    .append(taskCountVO.actualStartDate != null ? DateUtil.convertDate(taskCountVO.actualStartDate)
                            : null)
                    .append("")
                    .append(", actualenddate=")
                    .append(taskCountVO.actualEndDate != null ? DateUtil.convertDate(taskCountVO.actualEndDate) : null)
                    .append("")
                    .append(dateArg3).append(" where milestoneortask!='1' and taskid='")
                    .append(taskCountVO.taskId).append("'");
            sqlLists.add(sqlB.toString());
        }
        return sqlLists;
    }

    /**
     * 根据任务日期生成项目实际日期的更新语句
     * 
     * @param ATaskCountList
     *            任务信息
     * @param AProjectId
     *            项目ID
     * @return 更新语句
     */
    private String getProjectSql(List<TaskCountVO> ATaskCountList, long AProjectId)
    {
        ProjectVO pVO = new ProjectVO();
        boolean isContinue = false; // 判断实际完成日期是否为null
        // Earliest actual start and latest actual end over the tasks. Any task without an end date
        // leaves the project end null, so tasks ending on days 10 and 12 give day 12, but one
        // unfinished task makes the end null.
        for (int i = 0; i < ATaskCountList.size(); i++)
        {
            TaskCountVO h = ATaskCountList.get(i);
            if (h.actualEndDate == null)
            {
                isContinue = true;
            }
            if (pVO.actualstartdate == null)
            {
                pVO.actualstartdate = h.actualStartDate;
            }
            if (pVO.actualenddate == null)
            {
                pVO.actualenddate = h.actualEndDate;
            }

            // 与项目最早的开始日期进行比较,并取最早的开始日期
            if (h.actualStartDate != null && pVO.actualstartdate.getTime() >= h.actualStartDate.getTime())
            {
                pVO.actualstartdate = h.actualStartDate;
            }
            // 与项目最晚的完成日期进行比较,并取最晚的完成日期
            if (h.actualEndDate != null && pVO.actualenddate.getTime() <= h.actualEndDate.getTime())
            {
                pVO.actualenddate = h.actualEndDate;
            }
        }
        if (isContinue == true)
        {
            pVO.actualenddate = null;
        }
        StringBuffer sb = new StringBuffer();
        // Dates pass through DateUtil2.toString with false and then DateUtil.convertDate, and a
        // null date is written as the text null.
        sb.append("update pj_baseinfo set")
                .append(" actualstartdate=")
                .append(
                        pVO.actualstartdate == null ? null : ""
                                + DateUtil.convertDate(DateUtil2.toString(pVO.actualstartdate, false)) + "")
                .append(",actualenddate=")
                .append(
                        pVO.actualenddate == null ? null : ""
                                + DateUtil.convertDate(DateUtil2.toString(pVO.actualenddate, false)) + "")
                .append(" where projectid='").append(AProjectId).append("'");
        return sb.toString();
    }

    /**
     * 获得实际成本（pj_financebudget）更新语句。只修改工時成本的实际成本，其他的不要改变。 设定pj_financebudget的paraid=0
     * 
     * @param conn
     *            数据库连接
     * @param AProjectCostList
     *            成本信息
     * @param AprojectId
     *            项目ID
     */
    private List<String> getProjectCostSql(DBManager conn, List<ProjectCostVO> AProjectCostList, long AprojectId)
            throws Exception
    {
        // Merges costs by finance type, year and period, ignoring task. Before the upserts, the
        // first statement zeroes actualbudget for labor, non-fixed finance types with paraid 0 on
        // this project, so periods with no new cost end at 0.
        List<ProjectCostVO> outLists = new ArrayList<ProjectCostVO>();
        for (int i = 0; i < AProjectCostList.size(); i++)
        {
            ProjectCostVO vo = AProjectCostList.get(i);
            boolean addToList = true;
            for (int hc = 0; hc < outLists.size(); hc++)
            {
                ProjectCostVO vo2 = outLists.get(hc);
                if (vo2.financeTypeId == vo.financeTypeId && vo2.fiscalyear == vo.fiscalyear
                        && vo2.fiscalnumber == vo.fiscalnumber)
                {
                    vo2.totalFinanceValue = vo2.totalFinanceValue + vo.totalFinanceValue;
                    addToList = false;
                    break;
                }
            }
            if (addToList)
                outLists.add(vo);
        }

        Date currDate = Calendar.getInstance().getTime();
        // Reserves one id per merged row. Inserts use benefitId - outLists.size() + i + 1, so with
        // benefitId 1000 and 3 rows the ids are 998, 999 and 1000. Rows that become updates leave
        // their id unused.
        long benefitId = new UIDGenerator().getNewID(conn, "benefitid", outLists.size());
        List<String> sqlLists = new ArrayList<String>();
        // 更新其它归集工时成本
        String sql = "update pj_financebudget set actualbudget='0' where "
                + " financetypeid in (select financetypeid from cfg_financeaccountpara where labor=1 and fixfee=0 ) and paraid=0 and projectid='"
                + AprojectId + "'";
        sqlLists.add(sql);

        for (int i = 0; i < outLists.size(); i++)
        {
            ProjectCostVO vo = outLists.get(i);
            StringBuffer sb = new StringBuffer();
            sb.append("select benefitid from pj_financebudget where projectid='").append(AprojectId).append("'")
                    .append(" and fiscalyear='").append(vo.fiscalyear).append("'").append(" and fiscalnumber='")
                    .append(vo.fiscalnumber).append("'").append(" and financetypeid='").append(vo.financeTypeId)
                    .append("'");

            String oldBenefitId = conn.executeQueryString(sb.toString());

            if (oldBenefitId != null && !oldBenefitId.equals(""))
            {
                sb = new StringBuffer();
                sb.append("update pj_financebudget ").append(" set modifydate=sysdate,fiscalyear='")
                        .append(vo.fiscalyear).append("'")
                        .append(" ,fiscalnumber='").append(vo.fiscalnumber).append("'")
                        .append(" ,actualbudget='").append(vo.totalFinanceValue).append("'")
                        .append(" where benefitid='").append(oldBenefitId).append("'");
            }
            else
            {
                sb = new StringBuffer();
                sb
                        .append("insert into pj_financebudget(benefitid,financetypeid,projectid,")
                        .append("fiscalyear,fiscalnumber,actualbudget,modifydate,modifyperson,delflag,")
                        .append("draftflag,paraid) values(").append("'")
                        .append(benefitId - outLists.size() + i + 1).append("'")
                        .append(",'").append(vo.financeTypeId).append("'")
                        .append(",'").append(vo.projectId).append("'")
                        .append(",'").append(vo.fiscalyear).append("'")
                        .append(",'").append(vo.fiscalnumber).append("'")
                        .append(",'").append(vo.totalFinanceValue).append("'")
                        .append(",").append(DateUtil.convertDate(currDate)).append("").append(",'")
                        .append(vo.modifyPerson).append("'").append(",'0','0','0')");
            }
            sqlLists.add(sb.toString());
        }

        return sqlLists;
    }

    /**
     * 按任务获得实际成本（pj_financebudget）更新语句
     * 
     * @param conn
     *            数据库连接
     * @param AProjectCostList
     *            成本信息
     * @param AprojectId
     *            项目ID
     */
    private List<String> getTaskCostSql(DBManager conn, List<ProjectCostVO> AProjectCostList, long AprojectId)
            throws Exception
    {
        // Task-level form: no merging, rows lacking finance type, project or year are skipped, and
        // existing rows are found by task id rather than project.
        List<String> sqlLists = new ArrayList<String>();
        Date currDate = Calendar.getInstance().getTime();
        // Reserves one id per input row, skipped rows included. Insert ids are benefitId - size +
        // i + 1, e.g. 500 with 4 rows gives 497 to 500.
        long benefitId = new UIDGenerator().getNewID(conn, "benefitid", AProjectCostList.size());

        // 更新其它归集工时成本
        String sql = "update pj_financebudget set actualbudget='0' where financetypeid in (select financetypeid "
                + "from cfg_financeaccountpara where labor=1 and fixfee=0 ) and paraid=0 and projectId='" + AprojectId
                + "'";
        sqlLists.add(sql);

        for (int i = 0; i < AProjectCostList.size(); i++)
        {
            ProjectCostVO vo = AProjectCostList.get(i);
            if (vo.financeTypeId == 0 || vo.projectId == 0 || vo.fiscalyear == 0)
            {
                continue;
            }
            StringBuffer sb = new StringBuffer();
            sb.append("select benefitid from pj_financebudget where taskid='").append(vo.taskId).append("'")
                    .append(" and fiscalyear='").append(vo.fiscalyear).append("'").append(" and fiscalnumber='")
                    .append(vo.fiscalnumber).append("'").append(" and financetypeid='").append(vo.financeTypeId)
                    .append("'");

            String oldBenefitId = conn.executeQueryString(sb.toString());

            if (oldBenefitId != null && !oldBenefitId.equals(""))
            {
                sb = new StringBuffer();
                sb.append("update pj_financebudget ").append(" set modifydate=sysdate,fiscalyear='")
                        .append(vo.fiscalyear).append("'")
                        .append(" ,fiscalnumber='").append(vo.fiscalnumber).append("'")
                        .append(" ,actualbudget='").append(vo.totalFinanceValue).append("'")
                        .append(" where benefitid='").append(oldBenefitId).append("'");
            }
            else
            {
                sb = new StringBuffer();
                sb
                        .append("insert into pj_financebudget(benefitid,financetypeid,taskid,")
                        .append("fiscalyear,fiscalnumber,actualbudget,modifydate,modifyperson,delflag,")
                        .append("draftflag,paraid) values(").append("'").append(benefitId - AProjectCostList.size() + i + 1)
                        .append("'")
                        .append(",'").append(vo.financeTypeId).append("'")
                        .append(",'").append(vo.taskId).append("'")
                        .append(",'").append(vo.fiscalyear).append("'")
                        .append(",'").append(vo.fiscalnumber).append("'")
                        .append(",'").append(vo.totalFinanceValue).append("'")
                        .append(",").append(DateUtil.convertDate(currDate)).append("").append(",'")
                        .append(vo.modifyPerson).append("'").append(",'0','0','0')");
            }
            sqlLists.add(sb.toString());
        }
        return sqlLists;
    }

    /**
     * 获得我主持的项目
     * 
     * @param conn
     *            数据库连接
     * @param userId
     *            用户ID
     * 
     * @return 返回项目ID
     * 
     * @throws Exception
     */
    private List<Long> getMyInChargeProject(DBManager conn, int userId) throws Exception
    {

        StringBuffer sqlB = new StringBuffer();
        // Distinct projects where the user holds a live role with principal 1.
        sqlB.append(
                "select distinct pa.projectid from pj_projectaccess pa join org_role r on pa.roleid = r.roleid ")
                .append("where r.principal = 1 and r.delflag=0 and pa.userid=").append(userId).append("");

        List<Long> outList = new ArrayList<Long>();
        try
        {
            Vector<Hashtable> exeProjInfo = conn.executeQueryVector3(sqlB.toString());
            for (int i = 0; i < exeProjInfo.size(); i++)
            {
                Hashtable hT = exeProjInfo.get(i);
                outList.add(new Long((String) hT.get("PROJECTID")));
            }
            return outList;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * 获得我参与的项目
     * 
     * @param conn
     *            数据库连接
     * @param userId
     *            用户ID
     * 
     * @return 返回项目ID
     * 
     * @throws Exception
     */
    private List<Long> getMyProject(DBManager conn, int userId) throws Exception
    {
        StringBuffer sqlB = new StringBuffer();
        // An access row counts only while its role is live (org_role delflag 0).
        sqlB.append("select distinct projectid from pj_projectaccess where userid='").append(userId).append("'");
        sqlB.append(" and roleid in (select roleid from org_role where delflag = 0)");

        List<Long> outList = new ArrayList<Long>();
        try
        {
            Vector<Hashtable> exeProjInfo = conn.executeQueryVector3(sqlB.toString());
            for (int i = 0; i < exeProjInfo.size(); i++)
            {
                Hashtable hT = exeProjInfo.get(i);
                outList.add(new Long((String) hT.get("PROJECTID")));
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        return outList;
    }

    /**
     * 获得有问题的项目（任一指标为2）
     * 
     * @param conn
     *            数据库连接
     * @param userId
     *            用户ID
     * 
     * @return 返回的项目ID
     * 
     * @throws Exception
     */
    private List<Long> getProblemProject(DBManager conn, int userId) throws Exception
    {
        StringBuffer sqlB = new StringBuffer();
        // Ids of projects where any of the four indicators equals 2.
        sqlB.append("select projectid from pj_indicatorinfo where benefitindicator=2")
                .append(" or scheduleindicator=2 or riskindicator=2 or costindicator=2");

        List<Long> outList = new ArrayList<Long>();
        try
        {
            Vector<Hashtable> exeProjInfo = conn.executeQueryVector3(sqlB.toString());
            for (int i = 0; i < exeProjInfo.size(); i++)
            {
                Hashtable hT = exeProjInfo.get(i);
                outList.add(new Long((String) hT.get("PROJECTID")));
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        return outList;
    }

    /**
     * 获得我建立的项目
     * 
     * @param conn
     *            数据库连接
     * @param userId
     *            用户ID
     * 
     * @return 返回的项目ID
     * 
     * @throws Exception
     */
    private List<Long> getMyCreateProject(DBManager conn, int userId) throws Exception
    {
        StringBuffer sqlB = new StringBuffer();
        // Projects whose modifyperson column equals the user id. Deleted rows are included, since
        // delflag is not tested.
        sqlB.append("select projectid from pj_baseinfo where modifyperson='").append(userId).append("'");

        List<Long> outList = new ArrayList<Long>();
        try
        {
            Vector<Hashtable> exeProjInfo = conn.executeQueryVector3(sqlB.toString());
            for (int i = 0; i < exeProjInfo.size(); i++)
            {
                Hashtable hT = exeProjInfo.get(i);
                outList.add(new Long((String) hT.get("PROJECTID")));
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        return outList;
    }

    /**
     * 获得我关注的项目
     * 
     * @param conn
     *            数据库连接
     * @param userId
     *            用户ID
     * @return 返回的项目ID
     * @throws Exception
     */
    private List<Long> getFocusProject(DBManager conn, int userId) throws Exception
    {
        StringBuffer sqlB = new StringBuffer();
        // Distinct object ids from the user's monitor-scope entries whose main-page tag has typeid
        // 1.
        sqlB
                .append(
                        "select distinct a.objectid from wk_monitorscope a, wk_mainpage b where a.tagid=b.tagid and typeid=1 and userid='")
                .append(userId).append("' ");
        List<Long> outList = new ArrayList<Long>();
        try
        {
            Vector<Hashtable> exeProjInfo = conn.executeQueryVector3(sqlB.toString());
            for (int i = 0; i < exeProjInfo.size(); i++)
            {
                Hashtable hT = exeProjInfo.get(i);
                outList.add(new Long((String) hT.get("OBJECTID")));
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        return outList;
    }

	public List getMyDptProject(DBManager dbManager,int userId)throws Exception{
		List projectList=new ArrayList();
		StringBuffer myDpt=new StringBuffer();
		    	// Departments the user reaches through live, unnamed roles (namedrole 0) in
		    	// dpt_departmentaccess, widened to every department whose key starts with one of
		    	// theirs. Ids may repeat, since each department also matches its own key. Returns
		    	// the ids of live projects in those departments, or an empty list when there are
		    	// none.
		    	myDpt.append("select distinct departmentid,sequencekey from dpt_department where departmentid in ")
		    	.append(" (select departmentid from dpt_departmentaccess dpt,org_role org where dpt.roleid=org.roleid and  org.namedrole=0 and org.delflag=0 and userid='")
				.append(userId).append("') ");//有角色权限的Department
	    
		SQLUtils sqlUtils=new SQLUtils();
		Vector dptVec=getAllDpt(dbManager);//所有Department
		try{
			Vector testDepartment=dbManager.executeQueryVector3(myDpt.toString());
			Hashtable dptHash=null;
			String keyDpt="";
			List department=new ArrayList();
			for(int i=0;i<testDepartment.size();i++){
				dptHash=(Hashtable)testDepartment.get(i);
				keyDpt=(String)dptHash.get("SEQUENCEKEY");
				department.add((String)dptHash.get("DEPARTMENTID"));
				for(int j=0;j<dptVec.size();j++){
					Hashtable dptH=(Hashtable)dptVec.get(j);
					String keyDp=(String)dptH.get("SEQUENCEKEY");
					String keyDe=(String)dptH.get("DEPARTMENTID");
					if(keyDp.startsWith(keyDpt))
						department.add(keyDe);//得到有权限的部部门的所有子部门
				}
			}
			String dptRole="";
			for(int n=0;n<department.size();n++){
				
					if(dptRole.equals(""))
						dptRole=(department.get(n)).toString();
					else dptRole+=","+(department.get(n)).toString();
				
			}
			if(!dptRole.equals("")){
				// convertInStatement turns the comma list into the departmentid condition for the
				// query below.
				String dptRoleStmt=sqlUtils.convertInStatement("departmentid", dptRole);
				StringBuffer sqlBaseInfo=new StringBuffer();
		    	sqlBaseInfo.append("select projectid from pj_baseinfo where delflag=0 and "+dptRoleStmt);
		    	Vector  baseInfoData=dbManager.executeQueryVector3(sqlBaseInfo.toString());
		    	for(int m=0;m<baseInfoData.size();m++){
					Hashtable projH=(Hashtable)baseInfoData.get(m);
					projectList.add(new Long((String)projH.get("PROJECTID")));//我的部门里的所有项目
				}
			}
		   }catch(Exception e){
		       throw e;
		   }
		return projectList;
	}
	private Vector getAllDpt(DBManager dbManager)throws Exception{//所有Department
		  // All live departments with id and sequence key, used to widen the user's departments to
		  // their subdepartments.
		  Vector testDpt=new Vector();
		  StringBuffer dpt=new StringBuffer();
			dpt.append("select departmentid,sequencekey from dpt_department where delflag=0");
			   
			List deptData=new ArrayList();
		try{
			testDpt=dbManager.executeQueryVector3(dpt.toString());
			   
		}catch(Exception e){
		 throw e;
		}

		return testDpt;
	}
	
	private List getAuditedProject(DBManager dbManager,int userId)throws Exception{
		List auditedProject=new ArrayList();
		 StringBuffer auditedPro=new StringBuffer();
		 auditedPro.append("select distinct pj.projectid from pj_process pj where  (pj.processstatus=1 or pj.processstatus=2)");
		 
		StringBuffer audPH=new StringBuffer();
	    	// Distinct object ids of workflow rows with status 1 and object type 1.
	    	audPH.append("select distinct objectid projectid from obj_workflow where status=1 and objecttype=1");
		try{
	    	Vector  audPIds=dbManager.executeQueryVector3(audPH.toString());
	    	for(int i=0;i<audPIds.size();i++){
				Hashtable projid=(Hashtable)audPIds.get(i);
				auditedProject.add(new Long((String)projid.get("PROJECTID")));
			}
	    	   
		}catch(Exception e){
		  throw e;
		}
		return auditedProject;
	}
	
	private List getHighProject(DBManager dbManager,int userId)throws Exception{
		List highProject=new ArrayList();
		StringBuffer initHighSql=new StringBuffer();
		// Sums listvalue per initial-risk record over known risk items and keeps the project of
		// each record whose sum exceeds cfg_initrisk's maxrisk: with maxrisk 10, a sum of 12 is
		// kept and exactly 10 is not. An empty sum counts as 0.
		initHighSql.append("select initriskid,Sum(listvalue) as listvalue from pj_initriskdetail where risktiemid in (select riskitemid from cfg_riskitem) group by initriskid");
		
		float riskSql=dbManager.executeQueryFloat("select maxrisk from cfg_initrisk");
		try{
	    	Vector initHigh=dbManager.executeQueryVector3(initHighSql.toString());
			for(int i=0;i<initHigh.size();i++){
				Hashtable inh=(Hashtable)initHigh.get(i);
				Long initRiskID=new Long((String)inh.get("INITRISKID"));
				float lv=0;
				if (inh.get("listvalue".toUpperCase()).toString()!=null && !inh.get("listvalue".toUpperCase()).toString().equals("")){
					lv=Float.parseFloat(inh.get("listvalue".toUpperCase()).toString());//风险值合计
				}
				if(lv>riskSql){
					// One query per record above the limit to find its project, parsed with new
					// Long.
					String projectHigh=dbManager.executeQueryString("select projectid from pj_initrisk where initriskid="+initRiskID);
					highProject.add(new Long(projectHigh));
				}
				
			}
		   }catch(Exception e){
			   throw e;
		   }
		return highProject;
	}
	
	private List getSearchProject(DBManager dbManager,int userId,Hashtable queryHash)throws Exception{
		// Two-argument form: runs the search without a sort and returns only the id list.
		return (List)getSearchProject(dbManager, userId, queryHash, null, 0)[0];
	}
	
	private Object[] getSearchProject(DBManager dbManager,int userId,Hashtable queryHash
			,String sortTable,
			int grade)throws Exception{
		// Builds a search over pj_baseinfo from the queryHash keys. Code and name are always
		// matched with a case-insensitive like, so empty values match everything. Text values have
		// their quotes doubled, and status and type lists are reparsed as numbers. objs[0] holds
		// the id list; objs[1] is never set.
		Object[] objs=new Object[2];
		//获取查询条件
		StringBuffer projectSql = new StringBuffer();
		String projectCode=(String) queryHash.get("projectcode");
		String projectName=(String) queryHash.get("projectname");
		String department=(String) queryHash.get("departmentid");
		String parentProjectCode=(String) queryHash.get("parentprojectcode");
		String parentProjectName=(String) queryHash.get("parentprojectname");
		String description=(String) queryHash.get("description");
		String projectStatus=(String) queryHash.get("projectStatus");
		String projectType=(String) queryHash.get("projectType");
		String startYear=(String) queryHash.get("startYear");
		ArrayList characList=(ArrayList) queryHash.get("projectCharacList");
		String type =(String) queryHash.get("type");

		projectSql.append("select pj_baseinfo.*");
		projectSql.append(",UPPER((select u.userName from pj_projectAccess pa,org_userInfo u");
		projectSql.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
		projectSql.append(" and pa.projectID=pj_baseinfo.projectID and u.userID = pa.userID and rownum=1)) as managerName");
		projectSql.append(",UPPER((select dd.departmentname from dpt_department dd where dd.departmentid=pj_baseinfo.departmentid)) departmentname");
		projectSql.append(",(select projectname from pj_baseinfo where delflag=0 and projectid=pj_baseinfo.parentprojectid) parentname");
		projectSql.append(" ,UPPER((select cp.statname from workprocess_stat cp where pj_baseinfo.currentstatus=cp.statid and cp.objectid = pj_baseinfo.type and cp.delflag = 0)) as statusname ");
		projectSql.append(" ,UPPER((select cd.paraname from cfg_dictionarypara  cd where  cd.delflag=0 and cd.paratypename='PJ_PROPERTY_PRIORITY' and cd.paravalue=pj_baseinfo.prioritytypeid)) PRIORITYTYPENAME");
		projectSql.append(",UPPER((select wp.classname from workprocess wp where wp.objectid = pj_baseinfo.type " +
				"and wp.delflag = 0 and wp.classid = pj_baseinfo.projectstatusid)) projectTypeName");
		projectSql.append(" from pj_baseinfo where upper(projectcode) like upper('%")
				.append(null==projectCode?"":escapeLiteral(projectCode))
				.append("%')")
				.append(" and upper(projectname) like upper('%")
				.append(null==projectName?"":escapeLiteral(projectName))
				.append("%')");
		if(null!=parentProjectCode
				&&!parentProjectCode.equals("")){
			projectSql.append(" and parentprojectid in (select projectid from pj_baseinfo where projectcode like'%")
			.append(escapeLiteral(parentProjectCode))
			.append("%') ");
		}
		if(null!=parentProjectName
				&&!parentProjectName.equals("")){
			projectSql.append(" and parentprojectid in (select projectid from pj_baseinfo where projectname like '%")
			.append(escapeLiteral(parentProjectName))
			.append("%') ");
		}

		if(description!=null && !description.equals("")){
			projectSql.append(" and description like '%"+escapeLiteral(description)+"%'");
		}
		// projectStatus and projectType may separate ids with commas or ||, as toNumberList
		// accepts.
		if(projectStatus!=null && !projectStatus.equals("")){
			projectSql.append(" and currentStatus in ("+toNumberList(projectStatus)+")");
		}
		if(projectType!=null && !projectType.equals("")){
			projectSql.append(" and projectstatusid in ("+toNumberList(projectType)+")");
		}
		if(startYear!=null && !startYear.equals("") && !startYear.equals("0")){
			projectSql.append(" and startYear='"+escapeLiteral(startYear)+"' ");
		}
		// A department matches itself and every department whose key starts with its key.
		if(department!=null && !department.equals("")){
			String deptSeq=dbManager.executeQueryString("select sequencekey from dpt_department where departmentid='"+escapeLiteral(department)+"'");
			projectSql.append(" and departmentid in (select departmentid from dpt_department where sequencekey like '"+escapeLiteral(deptSeq)+"%') ");
		}
		if(type!=null
				&&!type.equals("")){
			projectSql.append(" and type = '")
			.append(escapeLiteral(type))
			.append("'");
		}

		String isCharac = (String) queryHash.get("isCharac");
		// The characteristic filter applies only when isCharac is non-empty and the list has
		// entries.
		if(isCharac!=null && characList!=null && !characList.isEmpty() && !isCharac.equals("")){
			StringBuffer characSql = new StringBuffer();
			characSql.append("select projectID from (");
			// The cfg subquery pairs each project with every characteristic configured for a
			// module matching its type, and the left join brings in the stored value. A project
			// with no stored value still gets a row with null values, and a null intValue reads as
			// '0'.
			characSql.append("select cfg.projectID,charaID,stringValue,nvl(intValue,'0') as intValue,datetimeValue,characValueID");
			characSql.append(" from (select projectID,charaID from pj_baseInfo,cfg_charac");
			characSql.append(" where ( type = 0 and moduleName like '%PF%') or (type = 1 and moduleName like '%PJ%')  or (type = 4 and moduleName like '%OPTPROJECT%') or (type = 3 and moduleName like '%SUBPROJECT%') ) cfg");
			characSql.append(" left join pj_projectcharac c");
			characSql.append(" on cfg.charaID = c.characID and cfg.projectID = c.projectID)");
			characSql.append(" where ");
			
			DateUtil du = new DateUtil();
			StringBuffer conditionSql = new StringBuffer();
			int conditionCount = 0;
			for (int j=0;j<characList.size();j++){
				TeamCharacVO teamCharacVO = (TeamCharacVO)characList.get(j);
				
				// An L or C entry with this value ID adds no condition at all.
				if((teamCharacVO.getType().equalsIgnoreCase("L") || teamCharacVO.getType().equalsIgnoreCase("C"))
						&&teamCharacVO.getCharacValueID().equals("-32767")){
					//为全员时不加入sql语句
					continue;
				}
				
				
				//文本型和文本域型的属性采用like匹配
				if (teamCharacVO.getType().equalsIgnoreCase("S") ||
						teamCharacVO.getType().equalsIgnoreCase("T")) {
					if (teamCharacVO.getStringValue() != null && !teamCharacVO.getStringValue().equals("")) {
						conditionSql.append(" or (charaID = " + teamCharacVO.getCharacID());
						conditionSql.append(" and stringValue like '%" + escapeLiteral(teamCharacVO.getStringValue().trim()) + "%')");					
						conditionCount++;
					}				
				}
				if(teamCharacVO.getType().equalsIgnoreCase("D")) {
					if(teamCharacVO.getDateTimeValue() != null && !teamCharacVO.getDateTimeValue().equals("") ) {
						conditionSql.append(" or (charaID = " + teamCharacVO.getCharacID());
						conditionSql.append(" and datetimeValue = " + du.convertDate(teamCharacVO.getDateTimeValue()) + ")");
						conditionCount++;
					}	
				}
				if (teamCharacVO.getType().equalsIgnoreCase("L") ||
						teamCharacVO.getType().equalsIgnoreCase("C")) {
					if (teamCharacVO.getCharacValueID() != null && !teamCharacVO.getCharacValueID().equals("")){
						conditionSql.append(" or (charaID = " + teamCharacVO.getCharacID());
						conditionSql.append(" and characValueID = '" + escapeLiteral(teamCharacVO.getCharacValueID()) + "')");
						conditionCount++;
					}
				}
				if(teamCharacVO.getType().equalsIgnoreCase("I")){
						conditionSql.append(" or (charaID = " + teamCharacVO.getCharacID());
						conditionSql.append(" and intValue = " + teamCharacVO.getIntValue() + ")");
						conditionCount++;
				}
			}
			// Starting from "1 <> 1" lets every condition begin with " or ". Each row holds one
			// characteristic, so a project is kept only when its rows meet every condition, as the
			// cost project list counts them. With no conditions, "1=1" leaves every project in the
			// subquery.
			if (conditionSql.length() > 0) {
				characSql.append(" 1 <> 1 ").append(conditionSql)
						.append(" group by projectID having count(distinct charaID) = ").append(conditionCount);
			} else {
				characSql.append(" 1=1");
			}
			
			projectSql.append(" and projectID in (".concat(characSql.toString()).concat(")"));
		}
		
		Vector vecProject;
		List projectList=new ArrayList();//项目列表
		try {
			// sortTable is appended raw after order by.
			if (null != sortTable && !sortTable.trim().equals("")) {
				projectSql.append(" order by ").append(sortTable);
			}
			Hashtable hash=null;
			vecProject=dbManager.executeQueryVector3(projectSql.toString());
			for(int i=0;i<vecProject.size();i++){
				hash=(Hashtable)vecProject.get(i);				
				projectList.add(new Long((String)hash.get("PROJECTID")));
			}
		}catch (Exception e) {
			throw e;
		}
		objs[0]=projectList;
		// A childStatus other than undefined adds descendants: "1" those not in a flag 2 status,
		// "2" those in one, "3" those in a flag 1 status. Type 3 children are judged by their
		// parent's status, and any other value adds every live descendant.
		if(queryHash.get("childStatus")!=null&&!queryHash.get("childStatus").equals("undefined")){//有子项目的状态
			List childProjectList=null;
				String childProjectSql="select projectid from pj_baseinfo pb where pb.sequencekey like (select sequencekey from pj_baseinfo where projectid=<projectid>)||'%' and pb.projectid != <projectid> and pb.delflag=0 ";//<projectid>临时代替
				String ingSql="select projectid from pj_baseinfo pb where ( ( type!=3 and pb.currentstatus in (select ws.statid from workprocess_stat ws where ws.delflag = 0 and ws.flag = 2 and ws.objectid = pb.type)) ) ";
				String endSql="select projectid from pj_baseinfo pb where ( ( type!=3 and pb.currentstatus in (select ws.statid from workprocess_stat ws where ws.delflag = 0 and ws.flag = 1 and ws.objectid = pb.type)) ) ";
				if(queryHash.get("childStatus").equals("1")){
					childProjectSql+=" and ((type!=3 and projectid not in ("+ingSql+")) or (type=3 and parentprojectid not in ("+ingSql+"))  )";
				}else if(queryHash.get("childStatus").equals("2")){
					childProjectSql+=" and ((type!=3 and projectid  in ("+ingSql+")) or (type=3 and parentprojectid in ("+ingSql+"))  )";
				}else if(queryHash.get("childStatus").equals("3")){
					childProjectSql+=" and ((type!=3 and projectid in ("+endSql+")) or (type=3 and parentprojectid in ("+endSql+"))  )";
				}
				// size() is read on each pass, so descendants appended here are expanded in turn,
				// and ids already present are skipped. <projectid> is replaced textually with each
				// id.
				for (int k=0;k<projectList.size();k++) {
					List vecChild=dbManager.executeQueryVector(childProjectSql.toString().replaceAll("<projectid>", ((Long)projectList.get(k)).toString()));
					for (int j=0;j<vecChild.size();j++) {
						String tmp=(String)vecChild.get(j);
						if (!projectList.contains(new Long(tmp.trim()))) projectList.add(new Long(tmp.trim()));
					}
				}
		
		}
		return objs;
	}

	private static String escapeLiteral(String value){
		// Doubles single quotes, turning it's into it''s; null passes through unchanged.
		return value==null?null:value.replace("'", "''");
	}

	private static String toNumberList(String values){
		// Splits on "," or "||", trims, skips empty parts and reparses each part as a long, so
		// "3||5, 7" becomes "3,5,7". A non-numeric part throws NumberFormatException.
		String[] parts=values.split("\\|\\||,");
		StringBuffer buf=new StringBuffer();
		for(int i=0;i<parts.length;i++){
			String part=parts[i].trim();
			if(part.equals("")){
				continue;
			}
			if(buf.length()>0){
				buf.append(",");
			}
			buf.append(Long.parseLong(part));
		}
		return buf.toString();
	}

	private List getSearchProjectRole(DBManager dbManager,int userId,Hashtable queryHash)throws Exception{
		//获取查询条件
		StringBuffer projectSql = new StringBuffer();
		List projectAccList=new ArrayList();
		// Distinct projects where the user named by roleuserID holds a live, unnamed role whose
		// type is 3, 4, 9 or 10.
		String roleuserId=(String)queryHash.get("roleuserID");//查询条件"角色"
		projectSql.append("select distinct projectid from pj_baseinfo where ");
		projectSql.append(" projectID in (select distinct projectid from PJ_PROJECTACCESS where roleid in (select roleid from ORG_ROLE ")
			.append("where roletypeid in (3,4,9,10) and namedrole=0 and delflag=0) and userid='" +escapeLiteral(roleuserId)+"')");   
		Vector vectorProAcc;
		try {
		 	Hashtable hashAcc=null;
		    vectorProAcc=dbManager.executeQueryVector3(projectSql.toString());
		 for(int i=0;i<vectorProAcc.size();i++){
		   	hashAcc=(Hashtable)vectorProAcc.get(i);
		   	projectAccList.add(new Long((String)hashAcc.get("PROJECTID")));
		 }
		}catch (Exception e) {
			throw e;
		}	 
	return projectAccList;
	}
	
	
	/**
	 * 校综合管理获取销售项目信息(销售管理系统)
	 * @param dbManager
	 * @return
	 * @throws Exception
	 */
	public List getSalesProjectList(DBManager dbManager) throws Exception {
		// Sales projects whose code is not yet in pj_baseInfo, each returned as [code, name,
		// customer, cost center].
		List salesProjectList=new ArrayList(0);//销售项目列表
		String[] sales=null;
		StringBuffer sql=new StringBuffer();
		Hashtable hash=null;
		try {
			sql.append("select projectCode,projectName,customerName,costCenter ");
			sql.append(" from pj_salesBaseInfo ");
			sql.append(" where projectCode not in (select projectCode from pj_baseInfo)");
			Vector vecSalesProject=dbManager.executeQueryVector3(sql.toString());
			for(int i=0;i<vecSalesProject.size();i++){
				hash=(Hashtable)vecSalesProject.get(i);
				sales=new String[4];
				sales[0]=hash.get("projectCode".toUpperCase()).toString();
				sales[1]=hash.get("projectName".toUpperCase()).toString();
				sales[2]=hash.get("customerName".toUpperCase()).toString();
				sales[3]=hash.get("costCenter".toUpperCase()).toString();
				salesProjectList.add(sales);
			}
		} catch(SQLException e){
			e.printStackTrace();
			log.error("getSalesProjectList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString()
					+ " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getSalesProjectList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString()
					+ " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return salesProjectList;
	}
	
	
	private List sortProject(List projectList) {
		// Orders a project tree. Roots, with 4-character keys, are sorted by name, and after each
		// root its descendants are inserted in their input order. Example: roots 0002 B and 0001 A
		// with child 00010001 give A, 00010001, B. If the regrouped count differs, as when a
		// project's root is missing, the error is logged and the input is returned.
		int initLength = projectList.size();
		if (projectList.isEmpty()) {
			return projectList;
		}
		ProjectVO[] prArr = new ProjectVO[projectList.size()];
		List listVO=new ArrayList();
		int inx = 0;
		// 把基准线的取出来
		for (int j = 0; j < projectList.size(); j++) {
			ProjectVO projectVO = (ProjectVO) projectList.get(j);
			if (projectVO.sequencekey.length() == 4) {
				prArr[inx] = projectVO;
				inx++;
			}
		}
		// 对基准线按项目名称进行排序
		for (int s = 0; s < prArr.length - 1; s++) {
			// Exchange sort over the array; the null slots left for non-roots are skipped.
			if (prArr[s] == null) {
				// 数组的元素为空,则不参加排序
			} else {
				for (int k = s + 1; k < prArr.length; k++) {
					if (prArr[k] == null) {
						// 数组的元素为空,则不参加排序
					} else {
						if (prArr[s].projectname.compareTo(prArr[k].projectname) > 0) {
							ProjectVO swapprt = prArr[s];
							prArr[s] = prArr[k];
							prArr[k] = swapprt;
						}
					}
				}
			}
		}

		// 组合成列表
		for (int a = 0; a < prArr.length; a++) {
			if (prArr[a] == null) {
				// 数组的元素为空,则不参加计算
			} else {
				listVO.add(prArr[a]);
			}
		}

		// 利用sequencekey来分析下级
		for (int i = 0; i < listVO.size(); i++) {
			ProjectVO prtVO = (ProjectVO) listVO.get(i);
			int inme = 0;// 以便插入的时候,添加一个递增量
			// Only roots pull in descendants, so the inserted children are passed over when the
			// loop reaches them.
			if (prtVO.sequencekey.length() <= 4) {
				for (int j = 0; j < projectList.size(); j++) {
					ProjectVO cprtVO = (ProjectVO) projectList.get(j);
					if (prtVO.sequencekey != null
							&& cprtVO.sequencekey.startsWith(prtVO.sequencekey)
							&& !prtVO.sequencekey.equals(cprtVO.sequencekey)) {
						listVO.add(i + inme + 1, cprtVO);
						inme++;
					}
				}
			}
		}
		if (initLength == listVO.size()) {
			return listVO;
		} else {
			log.error("查询出来的项目总数与排序前的项目总数不相同");
			return projectList;
		}
	}
	/**
	 * @descrption   根据任务的计划工作量生成更新workinbudget的SQL
	 * @param taskList  需要更新的TASK计数VO
	 * @return
	 */
	public List getWorkInBugetSQL(List taskList)
	{
		// One update per TaskCountVO setting the assignment's workinbudget to planWorkload × 60,
		// matched by project, task and user, so a plan of 40 becomes 2400.0.
		List SQLList = new ArrayList();
		TaskCountVO taskCount = null;
		for(int i=0;i<taskList.size();i++)
		{
			
			taskCount = (TaskCountVO)taskList.get(i);
			SQLList.add(new String("update tk_assignment set workinbudget=" + taskCount.planWorkload*60.0 
					+ " where projectid='" + taskCount.projectId 
					+ "' and taskid='" + taskCount.taskId 
					+ "' and userid='" + taskCount.userId +"'"));
			
		}
			
		return SQLList;
	}

	private List getResourceCount(long projectId, DBManager manager,
			String schedulers, String externalRate) throws Exception {

		// Returns statements that rebuild this project's actualcost in pj_resourcebudget from
		// approved timesheets of the project and of every project under its key. Type 3 projects
		// return an empty list.
		StringBuffer sbSQL = new StringBuffer();
		// 获取指定项目的项目序列号
		String sequenceKey = manager
				.executeQueryString("select sequencekey from pj_baseinfo where projectid='"
						+ projectId + "'"); // 项目序列号
		// 判断项目类型(type)，类型为 3 时不统计
		int projectType = manager
				.executeQueryInt("select type from pj_baseinfo where projectid='"
						+ projectId + "'");
		if (projectType == 3) {
			return new ArrayList();
		}

		// 获取系统参数“是否考虑加班”
		String strTempValue = manager
				.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801112");
		// Overtime is added to the hours only when parameter 801112 is "true".
		String strManHour = "wk.MANHOUR+wk.MANOVERTIME";
		if (!"true".equalsIgnoreCase(strTempValue)) { // 不考虑加班，工时不包含加班工时
			strManHour = "wk.MANHOUR";
		}
		// 1、获取指定项目的所有成员的工时数据，按用户ID、财年、期间和工时相加。
		sbSQL.append("select userid,fiscalyear,fiscalnumber,sum(manhour) manhour,timesheetdate from ( ");
		sbSQL.append(" select distinct wk.timesheetid,wk.timesheetdetailid,"+ strManHour + " manhour,wk.timesheetdate,cfg.fiscalyear,cfg.fiscalnumber,wk_t.userid ");
		sbSQL.append(" from wk_timesheet wk_t, wk_timesheetdetail wk,cfg_fiscalyearpara cfg where wk_t.timesheetid=wk.timesheetid and wk.timesheetid in (select a.timesheetid from wk_timesheet a,pj_baseinfo b where a.projectid=b.projectid and b.delflag=0 and b.sequencekey like '"
						+ sequenceKey
						+ "%') and wk.approvalstate=1 ");
		sbSQL.append(" and  wk.timesheetdate>=cfg.startdate and wk.timesheetdate<=cfg.enddate and cfg.delflag=0 and (wk.manhour!=0 or wk.manovertime!=0)) c ");
		sbSQL.append(" group by userid,fiscalyear,fiscalnumber,timesheetdate ");
		Vector vecResourceObject = manager.executeQueryVector3(sbSQL
				.toString());//指定项目的工时数据信息表

		// 获取所有的用户的基本信息
		StringBuffer sbSQLCustomer = new StringBuffer();
		sbSQLCustomer
				.append("select userid,attachdepartmentid,resourcetypeid from org_userinfo ");
		Vector userList = manager.executeQueryVector3(sbSQLCustomer.toString());
		Iterator rtList = vecResourceObject.iterator();
		List tempResourceObject = new ArrayList();
		String myUserID;
		String otherUserID;
		while (rtList.hasNext()) {
			String[] tempRes = new String[6];
			Hashtable tempObject = (Hashtable) rtList.next();
			// 基础部分：用户ID、财年、期间
			myUserID = (String) tempObject.get("USERID");
			// Each entry is [user, year, period, hours / externalRate, department, resource type],
			// so with externalRate "8", 16 hours become 2.0.
			tempRes[0] = myUserID;//用户ID
			tempRes[1] = (String) tempObject.get("FISCALYEAR");
			tempRes[2] = (String) tempObject.get("FISCALNUMBER");
			// 统计数据， 工时 / 折算系数
			tempRes[3] = String.valueOf(Double.parseDouble((String) tempObject.get("MANHOUR"))/ Double.parseDouble(externalRate));
			// 用户的基本信息，部门和类型
			for (Iterator itUser = userList.iterator(); itUser.hasNext();) {
				Hashtable myUser = (Hashtable) itUser.next();
				otherUserID = (String) myUser.get("USERID"); 
				if (tempRes[0].equals(otherUserID)) {
					// Department and type come from org_userinfo. The type is then replaced by the
					// one the user held on the timesheet date.
					tempRes[4] = (String) myUser.get("ATTACHDEPARTMENTID");
					tempRes[5] = (String) myUser.get("RESOURCETYPEID");
				}
			}
			// 取得用户在工时日期时的资源类型
			tempRes[5] = String.valueOf(getUserResourceType(manager,
					Long.parseLong(tempRes[0]), DateUtil
							.convertStringToDate((String) tempObject
									.get("TIMESHEETDATE")), Integer
							.parseInt(tempRes[5])));
			tempResourceObject.add(tempRes);
		}
		// 相同部门，相同类型，相同财年，相同期间，工时相加
		for (int i = 0; i < tempResourceObject.size(); i++) {
			// Entries with the same department, type, year and period are merged into the first by
			// adding their values. Removing at j and stepping back keeps the scan complete.
			String[] tempArray1 = (String[]) tempResourceObject.get(i);
			for (int j = i + 1; j < tempResourceObject.size(); j++) {
				String[] tempArray2 = (String[]) tempResourceObject.get(j);
				if (tempArray1[4].equals(tempArray2[4])
						&& tempArray1[5].equals(tempArray2[5])
						&& tempArray1[1].equals(tempArray2[1])
						&& tempArray1[2].equals(tempArray2[2])) {
					tempArray1[3] = String.valueOf(Double
							.parseDouble(tempArray1[3])
							+ Double.parseDouble(tempArray2[3]));
					tempResourceObject.remove(j);
					j--;
				}
			}
		}
		// 根据部门ID，项目ID，资源类型ID，财年，期间，如果存在则更新，如果不存在则增加
		long curResourceBudgetID = (new UIDGenerator()).getNewID(manager,
				"resourcebudgetid", tempResourceObject.size()); // 获取新的项目资源消耗id；
		// Inserts take the ids curResourceBudgetID - count + j, so a returned 100 with 3 entries
		// gives 97, 98 and 99.
		int countResource = tempResourceObject.size(); // 新增项目资源数目；
		List resouceCountList = new ArrayList();
		// 清空资源budget的实际费用
		resouceCountList
				.add("update pj_resourcebudget set actualcost='0' where projectid='"
						+ projectId + "'");

		// 取得项目已有的资源预算记录
		Vector vResource = manager
				.executeQueryVector3("select *  from pj_resourcebudget where delflag=0 and projectid='"
						+ projectId + "' ");
		// The first statement zeroes all actualcost of the project. Each entry then updates its
		// matching row or inserts a new one, matched on year, period, department and type.
		for (int j = 0; j < tempResourceObject.size(); j++) {
			StringBuffer sql = new StringBuffer();
			String[] tempArray = (String[]) tempResourceObject.get(j);

			int s = 0; // 依据部门、类型、财年、期间判断记录是否存在
			for (Iterator it = vResource.iterator(); it.hasNext();) {
				Hashtable h_Resource = (Hashtable) it.next();
				String tmpProjectID = (String) h_Resource.get("PROJECTID");
				String tmpDepartmentID = (String) h_Resource.get("DEPARTMENTID");
				String tmpFiscalYear = (String) h_Resource.get("FISCALYEAR");
				String tmpFiscalNumber = (String) h_Resource.get("FISCALNUMBER");
				String tmpResourcetypeID = (String) h_Resource.get("RESOURCETYPEID");
				if (projectId == Long.parseLong(tmpProjectID)
						&& tempArray[1].equals(tmpFiscalYear)
						&& tempArray[2].equals(tmpFiscalNumber)
						&& tempArray[4].equals(tmpDepartmentID)
						&& tempArray[5].equals(tmpResourcetypeID)) {
					s++;
				}
			}
			if (s == 0) {
				sql.append("insert into pj_resourcebudget(resourcebudgetid,projectid,departmentid,resourcetypeid,fiscalyear,fiscalnumber,actualcost,modifydate) values(");
				sql.append(curResourceBudgetID - countResource + j + ",");
				sql.append("'" + projectId + "',");
				sql.append("'" + tempArray[4] + "',");
				sql.append("'" + tempArray[5] + "',");
				sql.append("'" + tempArray[1] + "',");
				sql.append("'" + tempArray[2] + "',");
				sql.append("'" + tempArray[3] + "',");
				sql.append(DateUtil.convertDate(new Date()));
				sql.append(")");
			} else {
				sql.append("update pj_resourceBudget set ");
				sql.append(" actualcost='" + tempArray[3] + "'");						
				sql.append(" where projectid='" + projectId + "' and ");
				sql.append(" resourcetypeid='" + tempArray[5] + "' and ");
				sql.append(" fiscalyear='" + tempArray[1] + "' and ");
				sql.append(" fiscalnumber='" + tempArray[2] + "' and ");
				sql.append(" departmentid='" +  tempArray[4] + "'");
			}

			resouceCountList.add(sql.toString());
		}
		return resouceCountList;
	}

	public static void main(String[] args) {
		// Manual run on a new connection: project levels, the allproject list for user 1, then
		// trackProject for one fixed id.
		DBManager m = new DBManager();
		try {
			m.newConnection();
			ProjectDAO test = new ProjectDAO();
			test.getProjectLevel(m);
			test.getProjectList(m, 1, "allproject", "1");
			test.trackProject(m, 1032L);
			m.closeConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean cmmiPortfolio(DBManager manager, long projectId)
			throws Exception {
		try {
			// Hands CMMIReportMgr.start the mode string "w" and a map holding the project id as
			// both key and value. Any failure propagates to the caller.
			CMMIReportMgr cmmiReportMgr = new CMMIReportMgr();
			HashMap map = new HashMap();
			map.put(new Long(projectId), new Long(projectId));
			cmmiReportMgr.start("w", map, manager);
			return true;
		} catch (Exception f) {
			throw f;
		}
	}

	/**
	 * 根据用户历史记录，得到用户在指定时间点的资源类型
	 * 
	 * @param manager
	 *            DBManager
	 * @param userID
	 *            long 指定用户ID
	 * @param currentTime
	 *            Date 指定时间点
	 * @param curResourceTypeID
	 *            int 未找到时使用的默认资源类型
	 * @return int
	 */

	private int getUserResourceType(DBManager manager, long userID,
			Date currentTime, int curResourceTypeID) {
		// Finds the user's resource type on a date from org_user_his, comparing whole days. It
		// takes the newValue of the latest change on or before the date, else the oldValue of the
		// first change after it, else curResourceTypeID. Example: changes 3→5 on day 10 and 5→7 on
		// day 20 give 5 for day 15 and 3 for day 5.
		int result = 0;
		try {
			result = manager
					.executeQueryInt("select newValue from (select newValue,modifydate from org_user_his where userid='"
							+ userID
							+ "' and to_date(to_char(modifydate,'yyyy-MM-dd'),'yyyy-MM-dd')<= to_date(to_char("
							+ DateUtil.convertDate(currentTime)
							+ ",'yyyy-MM-dd'),'yyyy-MM-dd') order by modifydate desc ) a where  rownum=1");// 找到该指定时间点最后值

			if (result == 0) {
				result = manager
						.executeQueryInt("select oldValue from (select oldValue,modifydate from org_user_his where userid='"
								+ userID
								+ "' and to_date(to_char(modifydate,'yyyy-MM-dd'),'yyyy-MM-dd')> to_date(to_char("
								+ DateUtil.convertDate(currentTime)
								+ ",'yyyy-MM-dd'),'yyyy-MM-dd') order by modifydate asc ) a where rownum=1");// 找到该指定时间点之后第一次修改前的值
			}
			if (result == 0)
				result = curResourceTypeID;
		} catch (Exception e) {
			// 没有获取到指定用户的隶属资源类型，只记录日志
			log.error("没有获取到指定用户:" + userID + "的隶属资源类型");
		}
		// On a failed query the method logs and returns what it had found so far, which is 0 if
		// the first query failed.
		return result;
	}

	private List getConfigurableObjectTypeList(DBManager manager, int obj) {
		// Classes of workprocess for the object id, as ParaInfo entries (value = classid, name =
		// classname) ordered by name. Any error is swallowed, leaving the list empty or partly
		// filled.
		List catList = new ArrayList();

		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("select distinct a.classid, a.classname");
		sbSQL.append(" from workprocess a");
		sbSQL.append(" where a.delFlag = 0");
		sbSQL.append(" and a.objectid=").append(obj);
		sbSQL.append(" order by a.classname");

		try {
			List alResult = manager.executeQueryVector3(sbSQL.toString()); 
			for (int i = 0; i < alResult.size(); i++) {
				Hashtable hstTemp = (Hashtable) alResult.get(i);
				ParaInfo paraInfo = new ParaInfo();
				paraInfo.value = hstTemp.get("CLASSID").toString(); 
				paraInfo.name = hstTemp.get("CLASSNAME").toString();
				catList.add(paraInfo); 
			}

		} catch (Exception e) {
		}

		return catList;
	}

	public String addRefAccountSql(DBManager manager, long financeTypeId,
			String confID, String tableName, String objectName,
			String curUserID) throws Exception {
		// 数据库时间对象， 修改时间
		Date systemDate = Calendar.getInstance().getTime();

		// Builds an insert but does not run it. The insert goes into tableName with a new
		// financerefid, paraid 0, the current time, curUserID as modifier and isused 2, and
		// objectName names the owner id column.
		StringBuffer sbSql = new StringBuffer();

		// 获取新的 financerefid
		long refProcessMapID = (new UIDGenerator()).getNewID(manager,
				"financerefid");

		sbSql.append("insert into " + tableName + "(financerefid," + "financetypeid,"
				+ objectName + "," + "paraid," + "modifydate," + "modifyperson,"
				+ "isused" + ") values(" + "'" + refProcessMapID + "'," + "'"
				+ financeTypeId + "'," + "'" + confID + "'," + "'"
				+ 0 + "'," + DateUtil.convertDate(systemDate)
				+ "," + "'" + curUserID + "'," + "'"
				+ 2 + "'" + ")");
		return sbSql.toString();

	}

	public boolean addRefAccountFlag(DBManager manager, long financeTypeId,
			String confID, String tableName, String objectName)
			throws Exception {
		// True when tableName has no row for this owner id and finance type with paraid 0. confID
		// is written unquoted into the condition.
		int fresult = manager.executeQueryInt("select count(*) from "
				+ tableName + " " + " where " + objectName + "=" + confID
				+ " and FINANCETYPEID=" + financeTypeId + " and PARAID=0");
		if (fresult == 0)
			return true;
		else
			return false;

	}

	public double getResourceTypeRate(long projectID, Vector departmentID,
			long curResourceTypeID, int year, int number, Vector rate,
			String isDefaultRate) {
		// Uses the same window and department rules as the six-argument form, with two
		// differences. An isDefaultRate of "0" returns only the company-wide rate, ignoring
		// project and department rates. A USERID column is read only when the rows carry one.
		double result = 0;
		double curResult = 0;
		double resultDefault = 0;
		if (curResourceTypeID == 0)
			return 0; // 没有获取到类型，返回0
		List ucList = new ArrayList();
		String[][] tempDepartment = new String[departmentID.size()][3];
		for (int j = 0; j < departmentID.size(); j++) {
			Hashtable h = (Hashtable) departmentID.get(j);
			tempDepartment[j][0] = (String) h.get("DEPARTMENTID");
			tempDepartment[j][1] = (String) h.get("SEQUENCEKEY");
			tempDepartment[j][2] = "";
		}

		for (int i = 0; i < rate.size(); i++) {
			Hashtable h = (Hashtable) rate.get(i);
			// 类型
			int tmpResourceTypeID = 0;
			if (((String) h.get("RESOURCETYPEID")).equals("")) {
				tmpResourceTypeID = 0;
			} else {
				tmpResourceTypeID = Integer.parseInt((String) h.get("RESOURCETYPEID"));
			}
			// 判断用户排除不相关的
			if (tmpResourceTypeID == curResourceTypeID) { // 找到了
				double rateTemp = 0.0;
				String departTemp = "";
				long projectTemp = 0;
				long userIdTemp = 0;
				{
					// 部门
					departTemp = (String) h.get("DEPARTMENTID");
					// 项目
					if (((String) h.get("PROJECTID")).equals("")) {
						projectTemp = 0;
					} else {
						projectTemp = Long.parseLong((String) h.get("PROJECTID"));
					}
					// 用户
					if (h.get("USERID") != null) {
						if (((String) h.get("USERID")).equals("")) {
							userIdTemp = 0;
						} else {
							userIdTemp = Long.parseLong((String) h.get("USERID"));
						}
					}
					int fisYearTemp = 0;
					int fisNumTemp = 0;
					int tmpFisYear = 0;
					int tmpFisNum = 0;
					// 开始财年
					if (((String) h.get("STARTYEAR")).equals("")) {
						fisYearTemp = 0;
					} else {
						fisYearTemp = Integer.parseInt((String) h.get("STARTYEAR"));
					}
					// 开始期间
					if (((String) h.get("STARTNUMBER")).equals("")) {
						fisNumTemp = 0;
					} else {
						fisNumTemp = Integer.parseInt((String) h.get("STARTNUMBER"));
					}
					// 结束财年
					if (((String) h.get("ENDYEAR")).equals("")) {
						tmpFisYear = 0;
					} else {
						tmpFisYear = Integer.parseInt((String) h.get("ENDYEAR"));
					}
					// 结束期间
					if (((String) h.get("ENDNUMBER")).equals("")) {
						tmpFisNum = 0;
					} else {
						tmpFisNum = Integer.parseInt((String) h.get("ENDNUMBER"));
					}
					// 费率
					if (((String) h.get("HOURRATE")).equals("")) {
						rateTemp = 0;
					} else {
						rateTemp = Double.parseDouble((String) h.get("HOURRATE"));
					}
					// 如果结束年或期间为 0 ，则按比当前年度大1即可，即默认包含
					if (tmpFisYear == 0) {
						tmpFisYear = year + 1;
					}
					// 财年，期间包含
					if ((year > fisYearTemp && year < tmpFisYear)
							|| (year == fisYearTemp && year < tmpFisYear && number >= fisNumTemp)
							|| (year == tmpFisYear && year > fisYearTemp && number <= tmpFisNum)
							|| (year == tmpFisYear && year == fisYearTemp
									&& number >= fisNumTemp && number <= tmpFisNum)) {
						// A later matching project row replaces an earlier one.
						if (projectTemp == projectID) {
							result = rateTemp;
						} else {
							int isDepartment = 1;
							for (int m = 0; m < tempDepartment.length; m++) {
								if (tempDepartment[m][0].equals(departTemp)) {
									tempDepartment[m][2] = String.valueOf(rateTemp);
									isDepartment = 0;
								}
							}
							if (isDepartment != 0) {
								if (projectTemp == 0) {
									if (departTemp.equals("")) {
										resultDefault = rateTemp;
									}
								}
							}
						}
					}
				}
			}
		}
		// 如果按照系统规则计算项目费率，则直接返回系统默认费率
		if (isDefaultRate.equals("0")) {
			return resultDefault;
		} else {
			if (result != 0)
				return result;
			String tempSequence = "";
			// The deepest rated department on the ancestor chain wins, as in the six-argument
			// form.
			for (int m = 0; m < tempDepartment.length; m++) {
				if (!tempDepartment[m][1].equals("")
						&& tempDepartment[m][1].startsWith(tempSequence)
						&& !tempDepartment[m][2].equals("")) {
					curResult = Double.parseDouble(tempDepartment[m][2]);
					tempSequence = tempDepartment[m][1];
				}
			}
			if (curResult != 0)
				return curResult;
			// 没有项目费率存在则取默认费率
			if (resultDefault != 0)
				return resultDefault;
			return 0.0;
		}
	}

	public Vector getAllUserFee(DBManager manager, long userID)
			throws Exception
	{
		// Live rates set only for this user, with no department, project or resource type.
		StringBuffer sbSQL = new StringBuffer();
		Vector finResult = new Vector();
		try {
			sbSQL
					.append("select rate.rateid,rate.resourcetypeid,rate.departmentid,rate.projectid,");
			sbSQL.append("rate.startyear,rate.startnumber,rate.endyear,rate.endnumber,rate.hourrate");
			sbSQL
					.append("  from res_rate rate where rate.delflag=0 and rate.departmentid is null and rate.projectid is null and RESOURCETYPEID is null and userID="
							+ userID);
			finResult = manager.executeQueryVector3(sbSQL.toString());
		} catch (Exception e) {
			throw e;
		}
		return finResult;
	}

	public double getUserRate(long userID, int year, int number, Vector rate) {
		double result = 0;

		// Returns the rate of the last row whose window covers year and number, or 0 if none. An
		// end year of 0 is open-ended, as in the other pickers.
		for (int i = 0; i < rate.size(); i++) {
			Hashtable h = (Hashtable) rate.get(i);

			{
				double rateTemp = 0.0;

				int fisYearTemp = 0;
				int fisNumTemp = 0;
				int tmpFisYear = 0;
				int tmpFisNum = 0;
				// 开始财年
				if (((String) h.get("STARTYEAR")).equals("")) {
					fisYearTemp = 0;
				} else {
					fisYearTemp = Integer.parseInt((String) h.get("STARTYEAR"));
				}
				// 开始期间
				if (((String) h.get("STARTNUMBER")).equals("")) {
					fisNumTemp = 0;
				} else {
					fisNumTemp = Integer.parseInt((String) h.get("STARTNUMBER"));
				}
				// 结束财年
				if (((String) h.get("ENDYEAR")).equals("")) {
					tmpFisYear = 0;
				} else {
					tmpFisYear = Integer.parseInt((String) h.get("ENDYEAR"));
				}
				// 结束期间
				if (((String) h.get("ENDNUMBER")).equals("")) {
					tmpFisNum = 0;
				} else {
					tmpFisNum = Integer.parseInt((String) h.get("ENDNUMBER"));
				}
				// 费率
				if (((String) h.get("HOURRATE")).equals("")) {
					rateTemp = 0;
				} else {
					rateTemp = Double.parseDouble((String) h.get("HOURRATE"));
				}
				// 如果结束年或期间为 0 ，则按比当前年度大1即可，即默认包含
				if (tmpFisYear == 0) {
					tmpFisYear = year + 1;
				}
				// 财年，期间包含
				if ((year > fisYearTemp && year < tmpFisYear)
						|| (year == fisYearTemp && year < tmpFisYear && number >= fisNumTemp)
						|| (year == tmpFisYear && year > fisYearTemp && number <= tmpFisNum)
						|| (year == tmpFisYear && year == fisYearTemp
								&& number >= fisNumTemp && number <= tmpFisNum)) {
					result = rateTemp;
				}
			}
		}
		return result;
	}

	private List getOrderByProject(DBManager manager, List vList,
			String orderByColumn) throws Exception {
		// Re-reads the given ids from pj_baseinfo, dropping deleted ones, and returns them in
		// orderByColumn order, which is raw SQL text, or in database order when it is blank. With
		// an empty vList no id filter is added and every live project comes back, which is why
		// callers pass only non-empty lists.
		List result = new ArrayList();
		StringBuffer sbSQL = new StringBuffer();
		SQLUtils sqlUtils = new SQLUtils();
		sbSQL.append("select pj_baseinfo.*");
		sbSQL
				.append(",UPPER((select u.userName from pj_projectAccess pa,org_userInfo u");
		sbSQL
				.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
		sbSQL
				.append(" and pa.projectID=pj_baseinfo.projectID and u.userID = pa.userID and rownum=1)) as managerName");
		sbSQL
				.append(",UPPER((select dd.departmentname from dpt_department dd where dd.departmentid=pj_baseinfo.departmentid)) departmentname");
        sbSQL.append(",(select projectname from pj_baseinfo where delflag=0 and projectid=pj_baseinfo.parentprojectid) parentname");  
		sbSQL
				.append(" ,UPPER((select cp.statname from workprocess_stat cp where pj_baseinfo.currentstatus=cp.statid and cp.objectid = pj_baseinfo.type and cp.delflag = 0)) as statusname ");
		sbSQL
				.append(" ,UPPER((select cd.paraname from cfg_dictionarypara  cd where  cd.delflag=0 and cd.paratypename='PJ_PROPERTY_PRIORITY' and cd.paravalue=pj_baseinfo.prioritytypeid)) PRIORITYTYPENAME");
		sbSQL
				.append(",UPPER((select wp.classname from workprocess wp where wp.objectid = pj_baseinfo.type and wp.delflag = 0 and wp.classid = pj_baseinfo.projectstatusid)) projectTypeName");
		sbSQL.append(" from pj_baseinfo where delflag=0");

		String sparam = "";
		// Ids are joined with commas for convertInStatement.
		for (int i = 0; i < vList.size(); i++) {
			if (sparam.equals(""))
				sparam = (vList.get(i)).toString();
			else
				sparam += "," + (vList.get(i)).toString();
		}
		if (!sparam.equals("")) {
			String sSQL = sqlUtils.convertInStatement("pj_baseinfo.projectid",sparam);
			sbSQL.append(" and " + sSQL);
		}
		try {
			if (orderByColumn == null || orderByColumn.trim().equals("")) {
			} else {
				sbSQL.append(" order by ").append(orderByColumn);
			}

			Vector vResult = null;
			vResult = manager.executeQueryVector3(sbSQL.toString());
			for (int i = 0; i < vResult.size(); i++) {
				Hashtable h = (Hashtable) vResult.get(i);
				result.add(new Long((String) h.get("PROJECTID")));
			}
		} catch (Exception e) {
			throw e;
		}
		return result;
	}
}
