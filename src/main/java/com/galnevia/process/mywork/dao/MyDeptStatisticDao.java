/*
 * Gathers statistics for the departments a user heads, built as a chain. getMyDeptIdsByUserId
 * finds the departments where the user holds a principal role, and getAllSubDept widens those ids
 * to every department beneath them. buildStringFromCollection joins ids into the comma list that
 * getDeptsPjInfo uses for project health counts and getDptRes uses for resource workload totals.
 * Each query runs through the DBManager passed in, the class keeps no per-call state, and query
 * failures are logged and rethrown unchanged.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class MyDeptStatisticDao {

    private static ILogger log = LoggerManager.getInstance().create(
            MyDeptStatisticDao.class.getName());

    /**
     * 获取我为负责人的部门id列表
     * @param dbm
     * @param userId
     * @return
     * @throws Exception
     */
    public Map getMyDeptIdsByUserId(DBManager dbm, int userId) throws Exception {
        // Keyed by department id as an Integer, so a department reached through several principal
        // roles collapses into one entry.
        Map result = new HashMap();
        // Matches departments the user is linked to through a role whose principal flag is 1,
        // skipping dirty or deleted departments. The user id is an int, so plain concatenation
        // forms the SQL.
        String sql = "select d.departmentid,d.departmentname from dpt_departmentaccess da "
                + " join dpt_department d on d.departmentid = da.departmentid"
                + " join org_role r on r.roleid = da.roleid and r.principal = 1"
                + " where d.dirty=0 and d.delflag=0"
                + " and da.userid = " + userId;
        try {
            Vector result1 = dbm.executeQueryVector3(sql);
            if (result1 != null) {
                Integer deptId = null;
                for (int i = 0; i < result1.size(); i++) {
                    Hashtable node = (Hashtable) result1.get(i);
                    // Rows come back as Hashtables with upper-case column names and string values.
                    // The id string is parsed into the Integer key and also stored as the value.
                    result.put(new Integer((String)node.get("DEPARTMENTID")), (String)node.get("DEPARTMENTID"));
                }
            }
            // A null row vector yields an empty map.
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("SQLException occur on MyDeptStatisticDao.getMyDeptIdsByUserId()! Error message is:"
                    + e.getMessage() + "! Sql:" + sql);
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Exception occur on MyDeptStatisticDao.getMyDeptIdsByUserId()! Error message is:"
                    + e.getMessage() + "!");
            throw e;
        }
    }
    
    /**
     * 获取我为负责人的部门id与部门名称
     * @param dbm
     * @param userId
     * @return
     * @throws Exception
     */
    public Map getMyDeptNamesByUserId(DBManager dbm, int userId) throws Exception {
        Map result = new HashMap();
        String sql = "select d.departmentid,d.departmentname from dpt_departmentaccess da "
                + " join dpt_department d on d.departmentid = da.departmentid"
                + " join org_role r on r.roleid = da.roleid and r.principal = 1"
                + " where d.dirty=0 and d.delflag=0"
                + " and da.userid = " + userId;
        try {
            Vector result1 = dbm.executeQueryVector3(sql);
            if (result1 != null) {
                Integer deptId = null;
                for (int i = 0; i < result1.size(); i++) {
                    Hashtable node = (Hashtable) result1.get(i);
                    // Same query as getMyDeptIdsByUserId; only the stored value differs, here the
                    // department name keyed by id.
                    result.put(new Integer((String)node.get("DEPARTMENTID")), (String)node.get("DEPARTMENTNAME"));
                }
            }
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("SQLException occur on MyDeptStatisticDao.getMyDeptIdsByUserId()! Error message is:"
                    + e.getMessage() + "! Sql:" + sql);
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Exception occur on MyDeptStatisticDao.getMyDeptIdsByUserId()! Error message is:"
                    + e.getMessage() + "!");
            throw e;
        }
    }
    /**
     * 获取你负责的部门下级部门Id列表
     * @param dbm
     * @param deptIds
     * @return
     * @throws Exception
     */
    public Set getAllSubDept(DBManager dbm, Collection deptIds) throws Exception {
        // Collects into a Set, so departments under several of the given heads, or ids given
        // twice, appear once. An empty collection returns an empty set, and each element must be
        // an Integer or the cast throws.
        Set result = new HashSet();
        Iterator it = deptIds.iterator();
        Integer deptId = null;
        String sql = "";
        String sequenceKey = null;
        try {
            while (it.hasNext()) {
                deptId = (Integer)it.next();
                // Two queries per department: first its sequencekey, then every live department
                // whose sequencekey starts with it. Example: key 001 matches 001, 001002 and
                // 001002003. A department's own key matches, so each live input department is
                // returned along with those below it.
                sequenceKey = dbm.executeQueryString("select sequencekey from dpt_department where departmentid=" + deptId);
                sql = "select dd.departmentid from dpt_department dd "
                        + " where dd.dirty=0 and dd.delflag = 0 and dd.sequencekey like '" + sequenceKey + "%' ";
                Vector result1 = dbm.executeQueryVector3(sql);
                if (result1 != null) {
                    for (int i = 0; i < result1.size(); i++) {
                        Hashtable node = (Hashtable) result1.get(i);
                        result.add(new Integer((String)node.get("DEPARTMENTID")));
                    }
                }
            }
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("SQLException occur on MyDeptStatisticDao.getAllSubDept()! Error message is:"
                    + e.getMessage() + "! Sql:" + sql);
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Exception occur on MyDeptStatisticDao.getAllSubDept()! Error message is:"
                    + e.getMessage() + "!");
            throw e;
        }
    }
    /**
     * 获取部门下项目统计信息
     * @param dbm
     * @param deptIds
     * @return
     * @throws Exception
     */
    public Map getDeptsPjInfo(DBManager dbm, Collection deptIds,String deptStr) throws Exception {
    	Map result = new HashMap();
    	
    	// deptStr must be a comma list of numeric ids such as "3,7", which is spliced into an IN
    	// clause. An empty string returns an empty map without querying.
    	if("".equals(deptStr)){return result;}
    	
    	StringBuffer sql = new StringBuffer();
    	// The inner query gives one row per live type-1 project in the listed departments that is
    	// not in a flag-2 state for object 1. red is 1 if any of the four indicators is 2, and
    	// yellow is 1 if any is 1, so a project can count in both. problem and risk count the
    	// project's workitem_91 and workitem_92 rows that are not in a flag-2 state. Example:
    	// project A has schedule 2 and cost 1 and project B has all zeros, giving pjcount 2,
    	// redcount 1 and yellowcount 1.
    	sql.append("select count(pj) pjcount") 
                .append("      ,nvl(sum(red),0) redcount") 
                .append("      ,nvl(sum(yellow),0) yellowcount") 
                .append("      ,nvl(sum(problem),0) problemcount") 
                .append("      ,nvl(sum(risk),0) riskcount")
                .append(" from (")
                .append("    select p.projectid pj") 
                .append("          ,case when i.benefitindicator=2 or i.scheduleindicator=2 or i.riskindicator=2 or i.costindicator=2") 
                .append("                then 1") 
                .append("                else 0") 
                .append("                end red") 
                .append("          ,case when i.benefitindicator=1 or i.scheduleindicator=1 or i.riskindicator=1 or i.costindicator=1") 
                .append("                then 1") 
                .append("                else 0") 
                .append("                end yellow") 
                .append("          ,nvl((select count(wi91.id) from workitem_91 wi91 where wi91.projectid = p.projectid and wi91.delflag = 0 and wi91.objstat not in (select statid from workprocess_stat s where delflag=0 and flag = 2 and objectid = 91)), 0) problem") 
                .append("          ,nvl((select count(wi92.id) from workitem_92 wi92 where wi92.projectid = p.projectid and wi92.delflag = 0 and wi92.objstat not in (select statid from workprocess_stat s where delflag=0 and flag = 2 and objectid = 92)), 0) risk") 
                .append("    from pj_baseInfo p") 
                .append("      join pj_indicatorinfo i") 
                .append("           on p.projectid = i.projectid") 
                .append("    where p.delflag=0") 
                .append("      and p.type=1") 
                .append("      and p.currentstatus not in (") 
                .append("              select statid from workprocess_stat s") 
                .append("               where delflag=0 and flag = 2 and objectid = 1") 
                .append("      )") 
                .append("      and p.departmentid in (" + deptStr + ")") 
                .append("    group by p.projectid, i.benefitindicator, i.scheduleindicator") 
                .append("          , i.riskindicator, i.costindicator") 
                .append(" )");
            try {
                Hashtable node = dbm.executeQueryHashtable(sql.toString());
                if(node!=null){
                	// An aggregate over no rows still yields one row with count 0 and nvl zeros,
                	// so when that row comes back all five keys are filled. The values arrive as
                	// strings and are parsed to Integer.
                	result.put("pjcount",new Integer((String)node.get("PJCOUNT")));
                	result.put("redcount",new Integer((String)node.get("REDCOUNT")));
                	result.put("yellowcount",new Integer((String)node.get("YELLOWCOUNT")));
                	result.put("problemcount",new Integer((String)node.get("PROBLEMCOUNT")));
                	result.put("riskcount",new Integer((String)node.get("RISKCOUNT")));
                }
                return result;
            } catch (SQLException e) {
                e.printStackTrace();
                log.error("SQLException occur on MyDeptStatisticDao.getDeptsPjInfo()! Error message is:"
                        + e.getMessage() + "! Sql:" + sql);
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                log.error("Exception occur on MyDeptStatisticDao.getDeptsPjInfo()! Error message is:"
                        + e.getMessage() + "!");
                throw e;
            }
        
        
    }
    
    /**
     * Joins the elements' toString values with commas and drops the trailing comma. Example: [3,
     * 7] gives "3,7", and an empty or null collection gives "". A null element would throw on
     * toString.
     */
    public  String buildStringFromCollection(Collection c){
        StringBuffer buffer = new StringBuffer("");
        if(c==null){return "";}
        String st = "";
        for(Object o:c){
            buffer.append(o.toString()).append(",");
        }
        if(buffer.length()>0){
            buffer.deleteCharAt(buffer.length()-1);
        }
        return buffer.toString();
    }
    /**
     * 获取部门人员资源分析
     * @return
     */
    public Map getDptRes(DBManager dbm, Collection deptIds,int weeks,String deptStr) throws SQLException, Exception{
    	// An empty department list returns an empty map without running a query.
    	if(deptStr.length()<=0){
    		return new HashMap();
    	}
    	// Defaults to Oracle's sysdate. The try swaps in the last day of the current week as
    	// formatted by DateUtil.convertDateShort, and that text is spliced into the SQL wherever
    	// sysdate would be. Any failure there is ignored and sysdate stays.
    	String toDate = "sysdate";
        try {
        	toDate = DateUtil.convertDateShort(DateUtil2.getLastDayOfWeek(
        DateUtil.getToday().getTime()));
		} catch (Exception e) {
		}
    	// Counts the whole weeks between toDate and a row's finishdate, truncated. Example: with
    	// weeks = 4, a row that finished 10 days earlier gives 1 and one from 28 days earlier
    	// gives 4, so both are kept; 35 days gives 5, and that row is dropped.
    	String intervalStr = "trunc(to_number(to_number(nvl("+toDate +"-rl.finishdate,0))/7))" ;
    	
    	// The inner rl keeps res_load rows that finished before toDate and inside the week window.
    	// It adds louwork, which is calendarwork minus timesheetwork when timesheets fall short
    	// and 0 otherwise: calendar 40 with timesheet 32 gives 8, and timesheet 45 gives 0.
    	// Undeleted users in the listed departments are outer-joined to rl, so users without load
    	// still count in uc. Rows are grouped per department and then summed into one row; since
    	// each user has one attachdepartmentid, uc counts nobody twice.
    	String sql =new StringBuilder("select nvl(sum(uc),0) uc, nvl(sum(calendarwork),0) calendarwork"
    			+ " , nvl(sum(timesheetwork),0) timesheetwork, nvl(sum(pjtswork),0) pjtswork, nvl(sum(louwork),0) louwork from ( select count(distinct ou.userid) uc")
    			.append(" ,dd.departmentid ,dd.departmentname")
    			.append(" ,nvl(sum(lr),0) lr")
    			.append(" ,nvl(sum(st),0) st")
    			.append(" ,nvl(sum(pf),0) pf")
    			.append(" ,nvl(sum(rl.calendarwork),0) calendarwork ")
    			.append(" ,nvl(sum(rl.assignwork),0) assignwork")
    			.append(" ,nvl(sum(rl.timesheetwork),0) timesheetwork")
    			.append(" ,nvl(sum(rl.pjtswork),0) pjtswork ")
    			.append(" ,nvl(sum(rl.louwork),0) louwork ")
    			.append(" from ")
    			.append(" (select rl.*" +
    					" , case when rl.timesheetwork>=rl.calendarwork then 0 else rl.calendarwork-rl.timesheetwork end louwork"
    					+ "\t\t  from res_load rl "
    					+ " \t where ")
    					.append(toDate).append(">rl.finishdate ")
    					.append("       and ").append(intervalStr).append(" <= ").append(weeks)
    					.append("\t  ) rl" )
    					.append("\t  ,org_userinfo ou")
    					.append("\t  ,dpt_department dd ")
    					.append(" where ou.delflag=0 and ou.userid=rl.userid(+) and ou.attachdepartmentid=dd.departmentid ")
    					.append(" and ou.attachdepartmentid in (").append(deptStr).append(") ")
    					.append(" group by dd.departmentid,dd.departmentname,dd.sequencekey ")
    					.append(")")
    					.toString();
    	Map result = new HashMap();
        try {
            Hashtable node = dbm.executeQueryHashtable(sql.toString());
            if(node!=null&&node.size()>0){
            	// MapUtils.getInteger parses the string values and keeps only the integer part, so
            	// fractional totals are truncated; an unparsable value gives null. uc is returned
            	// under the key userCount.
            	Integer userCount = MapUtils.getInteger(node, "uc".toUpperCase());
            	Integer calendarWork =  MapUtils.getInteger(node, "calendarwork".toUpperCase());
            	Integer timesheetWork =  MapUtils.getInteger(node, "timesheetwork".toUpperCase());
            	Integer louWork =  MapUtils.getInteger(node, "louwork".toUpperCase());
            	Integer pjtsWork =  MapUtils.getInteger(node, "pjtswork".toUpperCase());
            	
            	result.put("userCount",userCount);
            	result.put("calendarwork",calendarWork);
            	result.put("timesheetwork",timesheetWork);
            	result.put("louwork",louWork);
            	result.put("pjtswork",pjtsWork);
            }
        	
        	return result;
        }catch (SQLException e) {
            e.printStackTrace();
            log.error("SQLException occur on MyDeptStatisticDao.getDptRes()! Error message is:"
                    + e.getMessage() + "! Sql:" + sql);
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Exception occur on MyDeptStatisticDao.getDptRes()! Error message is:"
                    + e.getMessage() + "!");
            throw e;
        }
    }
}
