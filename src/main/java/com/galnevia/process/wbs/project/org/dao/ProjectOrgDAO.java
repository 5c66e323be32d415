/*
 * Reads and writes project organisation roles (table pj_orgwbs) and the people assigned to them
 * (pj_orguser) by building SQL text and passing it to the shared DBManager. Read methods take a
 * selector: 3 reads the live tables, and 0, 1 and 2 read the history tables (_his) at one
 * projectVer: the first, the one before the latest, or the latest. getOrgs joins roles to users
 * and groups the rows into an ordered map of org unit, then role, then row list. Text values go
 * through escapeSql before being placed between quotes, while numeric ids are appended bare. A
 * role can only be deleted once no user rows point at it through orgwbsid.
 */
package com.galnevia.process.wbs.project.org.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.project.org.vo.ProjectOrgRole;
import com.galnevia.process.wbs.project.org.vo.ProjectOrgUser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ProjectOrgDAO {
    private ILogger log = LoggerManager.getInstance().create(ProjectOrgDAO.class.getName());
    /**
     * Supplied by the caller and used by every query and update; this class never opens or closes
     * it.
     */
    private DBManager dbm;
    public ProjectOrgDAO(DBManager dbm){
        this.dbm = dbm;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(Object value) {
        // A null value becomes an empty literal rather than the text "null".
        if (value == null)
            return "";
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns a LinkedHashMap from org unit to a LinkedHashMap from role key to a list of the raw
     * row Hashtables. Key order follows the SQL ordering. historyType picks the source the same
     * way the projectVersion selector does in the other read methods.
     */
    public Map getOrgs(int projectId,int historyType) throws Exception {
        Map orgs = new LinkedHashMap();
        // Both tables have a duty column, so the role's duty is aliased to orgduty and the user's
        // to userduty, and orgwbsid is aliased to roleid. The grouping loop below reads the
        // ORGDUTY and ROLEID keys.
        StringBuffer sql = new StringBuffer("select a.*,a.orgwbsid as roleid,a.duty as orgduty,b.*,b.duty as userduty ");
        switch (historyType)
        {
        case 0:
            sql.append(" from pj_orgwbs_his a,pj_orguser_his b ");
            // The Oracle (+) outer join keeps roles that have no users, with empty user columns.
            // Matching projectVer too keeps users from the same snapshot as their role.
            sql.append(" where a.orgwbsid=b.orgwbsid(+) and a.projectVer = b.projectVer(+) and projectID=").append(projectId);
            // Type 0 pins the first saved version, the smallest projectVer stored for the project.
            sql.append(" and a.projectVer=(select min(projectVer) from pj_orgwbs_his where projectID=").append(projectId).
                        append(")");

            break;
        case 1:
            sql.append(" from pj_orgwbs_his a,pj_orguser_his b ");
            sql.append(" where a.orgwbsid=b.orgwbsid(+) and a.projectVer = b.projectVer(+) ");
            sql.append(" and projectID=").append(projectId);
            // Type 1 takes the largest version below the latest. For versions 1, 2 and 5 this
            // gives 2. With a single version, the inner max has nothing below it and yields NULL,
            // so no rows match.
            sql.append(" and a.projectVer=(");
            sql.append(" select max(projectVer) from pj_orgwbs_his");
            sql.append(" where projectID=").append(projectId).
                append(" and projectVer<").append("(select max(projectVer)");
            sql.append(" from pj_orgwbs_his where projectID=").append(projectId).
                append("))");

            break;
        case 2:
            sql.append(" from pj_orgwbs_his a,pj_orguser_his b ");
            sql.append(" where a.orgwbsid=b.orgwbsid(+) and a.projectVer = b.projectVer(+) ");
            sql.append(" and projectID=").append(projectId);
            // Type 2 pins the latest saved version.
            sql.append(" and a.projectVer=(select max(projectVer) from pj_orgwbs_his where projectID=").append(projectId).
                append(")");

            break;
        case 3:
            // Type 3 reads the live tables, which carry no version column, so there is no version
            // filter.
            sql.append(" from pj_orgwbs a,pj_orguser b ");
            sql.append(" where a.orgwbsid=b.orgwbsid(+) and projectID=").append(projectId);
            break;
        }
        // Sorting by unit and then role brings each group's rows together, and the LinkedHashMaps
        // keep that order for display.
        sql.append(" order by a.orgunit,a.rolename,b.username");

        Vector users;
        Hashtable user = null;
        try{
            users = dbm.executeQueryVector3(sql.toString());
            for(int i = 0;i<users.size();i++){
                user = (Hashtable)users.get(i);
                String orgunit = (String)user.get("ORGUNIT");
                String rolename = (String)user.get("ROLENAME");
                String duty = (String)user.get("ORGDUTY");
                String roleId = (String)user.get("ROLEID");
                // The key joins name, duty and id. For example, "Lead", "Review" and "12" give
                // "Lead_Review_12", so two roles with the same name and duty still stay apart.
                String role = rolename+"_"+duty+"_"+roleId;
                Map unit = (Map)orgs.get(orgunit);
                // A unit map is only ever stored after one role has been put into it, so a
                // non-null unit here is never empty.
                if(unit!=null&&unit.size()>0){
                    List durens = (List)unit.get(role);
                    if(durens!=null&&durens.size()>0){
                        // The role already has rows, so this row is appended to them.
                        durens.add(user);
                    }else{
                        durens = new ArrayList();
                        durens.add(user);
                        unit.put(role,durens);
                    }
                }else{
                    // This is the first row seen for the unit, so it creates both the unit map and
                    // the role's list.
                    List durens = new ArrayList();
                    durens.add(user);
                    unit = new LinkedHashMap();
                    unit.put(role,durens);
                    orgs.put(orgunit,unit);
                }
            }
        }catch(SQLException e){
            throw e;
        }catch(Exception e){
            throw e;
        }
        return orgs;
    }

    /**
     * The caller supplies orgwbsid, because the id is written as given. The method returns true
     * only when the insert did not throw; on failure it logs the SQL and rethrows.
     */
    public boolean insertOrgRole(ProjectOrgRole projectOrgRole) throws Exception
    {
        StringBuffer sql = new StringBuffer();

        sql.append("insert into pj_orgwbs(orgwbsid,projectid,orgunit,rolename,duty)");
        sql.append(" values(");
        sql.append(projectOrgRole.getOrgwbsId()).append(",");
        sql.append(projectOrgRole.getProjectId()).append(",");
        sql.append("'").append(escapeSql(projectOrgRole.getOrgunit())).append("'").append(",");
        sql.append("'").append(escapeSql(projectOrgRole.getRolename())).append("'").append(",");
        sql.append("'").append(escapeSql(projectOrgRole.getDuty())).append("'");
        sql.append(")");

        try
        {
            dbm.insert(sql.toString());
        }
        catch (Exception e)
        {
            log.error("Erroe occur while insertProjectOrg:sql String is:" + sql.toString() + " and Exception info is:" + e.toString());
            throw e;
        }
        return true;
    }


    /**
     * Returns 0 when the role row was deleted, -2 when users still reference the role (nothing is
     * deleted), and -1 on any database error, which is logged rather than thrown.
     */
    public int delOrgRole(ProjectOrgRole projectOrgRole)
    {
        int affectedRows = 0;
        StringBuffer sql = null;
        try
        {

            // The user count is taken first so that a role is never removed while pj_orguser rows
            // still carry its orgwbsid.
            affectedRows = dbm.executeQueryInt(	"select count(*) from pj_orguser where orgwbsid="+projectOrgRole.getOrgwbsId());
            // The delete text is built before the check only so that later failures can log it. If
            // the count query itself fails, sql is still null and the log shows "null".
            sql = new StringBuffer("delete from pj_orgwbs where orgwbsid=").append(projectOrgRole.getOrgwbsId());
            if (affectedRows > 0)
            {
                return -2;
            }
            dbm.delete(sql.toString());
        }
        catch (Exception e)
        {
            log.error("Erroe occur while delOrgRole:sql String is:" + sql + " and Exception info is:" + e.toString());
            return -1;
        }
        return 0;
    }

    /**
     * Rewrites every column of the role chosen by orgwbsid. On failure it logs at info level and
     * rethrows.
     */
    public boolean updateOrgRole(ProjectOrgRole projectOrgRole) throws Exception
    {
        StringBuffer sql = new StringBuffer();
        sql.append("update pj_orgwbs set ");
        sql.append("projectid=").append("'").append(projectOrgRole.getProjectId()).append("'").append(",");
        sql.append("orgunit=").append("'").append(escapeSql(projectOrgRole.getOrgunit())).append("'").append(",");
        sql.append("rolename=").append("'").append(escapeSql(projectOrgRole.getRolename())).append("'").append(",");
        sql.append("duty=").append("'").append(escapeSql(projectOrgRole.getDuty())).append("'");
        sql.append(" where orgwbsid=").append(projectOrgRole.getOrgwbsId());
        try
        {
            dbm.update(sql.toString());
        }
        catch (Exception e)
        {
            log.info("Erroe occur while updateProjectOrg:sql String is:" + sql.toString() + " and Exception info is:" + e.toString());
            throw e;
        }
        return true;
    }

    /**
     * The baseline version that getOrgs reads for the same type, over the project's versions listed by
     * versions (" from ... where ..."): 0 the first, 1 the one before the latest, 2 the latest.
     */
    private static String baselineVersion(int projectVersion, String versions)
    {
        // For selector 1, the result is " and projectVer=(select max(projectVer)V and
        // projectVer<(select max(projectVer)V))", where V is the versions text. This is the same
        // second-latest rule as getOrgs type 1. Selectors 0 and 2 skip the inner clause and just
        // take min or max.
        String ver = " and projectVer=(select " + (projectVersion == 0 ? "min" : "max") + "(projectVer)" + versions;
        if (projectVersion == 1)
            ver += " and projectVer<(select max(projectVer)" + versions + ")";
        return ver + ")";
    }

    /**
     * Returns null for a selector outside 0 to 3. Query failures are only logged, and both they
     * and a missing row yield an empty ProjectOrgRole, so callers cannot tell those two cases
     * apart.
     */
    public ProjectOrgRole getOrgRole(int orgwbsId, int projectVersion)
    {
        Hashtable result = null;
        StringBuffer sql = new StringBuffer("select * ");
        if (projectVersion == 3)
        {
            sql.append(" FROM pj_orgwbs where orgwbsid=").append(orgwbsId);
        }
        else if (projectVersion >= 0 && projectVersion < 3)
        {
            sql.append(" FROM pj_orgwbs_his h where orgwbsid=").append(orgwbsId);
            // The alias h lets the version subquery use the row's own projectID, so the version is
            // chosen per project.
            sql.append(baselineVersion(projectVersion, " from pj_orgwbs_his where projectID=h.projectID"));
        }
        else
        {
            log.error("[error his type number][" + projectVersion + "]");
            return null;
        }

        try
        {
            result = dbm.executeQueryHashtable(sql.toString());
        }
        catch (SQLException e)
        {
            log.error("[" + e + "][" + sql + "]", e.fillInStackTrace());
        }
        catch (Exception e)
        {
            log.error("[" + e + "][" + sql + "]", e.fillInStackTrace());
        }
        if (result != null && result.size() > 0)
        {
            ProjectOrgRole role = new ProjectOrgRole();
            // Column values are looked up under uppercase names, and the numeric ids are parsed
            // from their text form.
            role.setDuty(result.get("duty".toUpperCase()).toString());
            role.setOrgunit(result.get("orgunit".toUpperCase()).toString());
            role.setOrgwbsId(Integer.parseInt(result.get("orgwbsId".toUpperCase()).toString()));
            role.setProjectId(Integer.parseInt(result.get("projectId".toUpperCase()).toString()));
            role.setRolename(result.get("rolename".toUpperCase()).toString());
            return role;
        }
        else
        {
            return new ProjectOrgRole();
        }
    }

    /**
     * Lists a project's roles in unit and role order. It returns null for an unknown selector and
     * an empty list when nothing matches or the query fails.
     */
    public List getOrgRoles(int projectId, int projectVersion)
    {
        Vector result = null;
        StringBuffer sql = new StringBuffer("select * ");
        if (projectVersion == 3)
        {

            sql.append(" FROM pj_orgwbs where projectid=").append(projectId).append(" order by orgunit,rolename ");

        }
        else if (projectVersion >= 0 && projectVersion < 3)
        {
            sql.append(" FROM pj_orgwbs_his h where projectid=").append(projectId);
            sql.append(baselineVersion(projectVersion, " from pj_orgwbs_his where projectID=h.projectID")).append(" order by orgunit,rolename ");
        }
        else
        {
            log.error("[error his type number][" + projectVersion + "]");
            return null;
        }

        try
        {
            result = dbm.executeQueryVector3(sql.toString());
        }
        catch (SQLException e)
        {
            log.error("[" + e + "][" + sql + "]", e.fillInStackTrace());
        }
        catch (Exception e)
        {
            log.error("[" + e + "][" + sql + "]", e.fillInStackTrace());
        }

        List roles = new ArrayList();
        // The null check in the loop condition covers the case where a caught query failure left
        // result unset.
        for (int i = 0; result != null && i < result.size(); i++){
            Hashtable h = (Hashtable) result.get(i);
            ProjectOrgRole role = new ProjectOrgRole();
            role.setDuty(h.get("duty".toUpperCase()).toString());
            role.setOrgunit(h.get("orgunit".toUpperCase()).toString());
            role.setOrgwbsId(Integer.parseInt(h.get("orgwbsId".toUpperCase()).toString()));
            role.setProjectId(Integer.parseInt(h.get("projectId".toUpperCase()).toString()));
            role.setRolename(h.get("rolename".toUpperCase()).toString());
            roles.add(role);
        }
        return roles;
    }





    /**
     * Unlike insertOrgRole, this reports failure by returning false instead of throwing. The
     * orgwbsid links the person to a role and is what delOrgRole counts.
     */
    public boolean insertOrgUser(ProjectOrgUser projectOrgUser)
    {
        StringBuffer sql = new StringBuffer();

        sql.append("insert into pj_orguser(orguserid, username, departmentname, duty, phonenumber, email, orgwbsid)");
        sql.append(" values(");
        sql.append(projectOrgUser.getOrguserid()).append(",");
        sql.append("'").append(escapeSql(projectOrgUser.getUsername())).append("','");
        sql.append(escapeSql(projectOrgUser.getDepartmentname())).append("','");
        sql.append(escapeSql(projectOrgUser.getDuty())).append("','");
        sql.append(escapeSql(projectOrgUser.getPhonenumber())).append("','");
        sql.append(escapeSql(projectOrgUser.getEmail())).append("'").append(",");

        sql.append(projectOrgUser.getOrgwbsid());
        sql.append(")");

        try
        {
            dbm.insert(sql.toString());
        }
        catch (Exception e)
        {
            log.error("Erroe occur while insertProjectOrg:sql String is:" + sql.toString() + " and Exception info is:" + e.toString());
            return false;
        }
        return true;

    }


    /**
     * Removes one person by orguserid and leaves their role untouched. It returns false after
     * logging if the delete fails.
     */
    public boolean delOrgUser(ProjectOrgUser projectOrgUser)
    {
        StringBuffer sql = new StringBuffer("delete from pj_orguser where orguserid=").append(projectOrgUser.
            getOrguserid());
        try
        {
            dbm.delete(sql.toString());
        }
        catch (Exception e)
        {
            log.error("Erroe occur while delOrgRole:sql String is:" + sql.toString() + " and Exception info is:" + e.toString());
            return false;
        }
        return true;

    }

    /**
     * Because orgwbsid is rewritten too, this can move a person to another role. On failure it
     * logs at info level and rethrows.
     */
    public boolean updateOrgUser(ProjectOrgUser orgUser) throws Exception
    {
        StringBuffer sql = new StringBuffer();
        sql.append("update pj_orguser set ");
        sql.append("username=").append("'").append(escapeSql(orgUser.getUsername())).append("'").append(",");
        sql.append("departmentname=").append("'").append(escapeSql(orgUser.getDepartmentname())).append("'").append(",");
        sql.append("duty=").append("'").append(escapeSql(orgUser.getDuty())).append("'").append(",");
        sql.append("phonenumber=").append("'").append(escapeSql(orgUser.getPhonenumber())).append("'").append(",");
        sql.append("email='").append(escapeSql(orgUser.getEmail())).append("',");
        sql.append("orgwbsid=").append(orgUser.getOrgwbsid());
        sql.append(" where orguserid=").append(orgUser.getOrguserid());
        try
        {
            dbm.update(sql.toString());
        }
        catch (Exception e)
        {
            log.info("Erroe occur while updateProjectOrg:sql String is:" + sql.toString() + " and Exception info is:" + e.toString());
            throw e;
        }
        return true;
    }

    /**
     * Unlike getOrgRole, database failures are rethrown here. An unknown selector still returns
     * null, and a missing row returns an empty ProjectOrgUser.
     */
    public ProjectOrgUser getOrgUser(int orgUserId, int projectVersion) throws Exception
    {
        Hashtable result = null;
        StringBuffer sql = new StringBuffer("select * ");
        if (projectVersion == 3)
        {
            sql.append(" FROM pj_orguser where orguserid=").append(orgUserId);
        }
        else if (projectVersion >= 0 && projectVersion < 3)
        {
            // the project is the one of the person's role
            sql.append(" FROM pj_orguser_his h where orguserid=").append(orgUserId);
            // max(projectID) collapses the role's history rows, which may span several versions,
            // to one project id for the version subquery.
            sql.append(baselineVersion(projectVersion, " from pj_orgwbs_his where projectID=(select max(projectID) from pj_orgwbs_his where orgwbsid=h.orgwbsid)"));
        }
        else
        {
            log.error("[error his type number][" + projectVersion + "]");
            return null;
        }

        try
        {
            result = dbm.executeQueryHashtable(sql.toString());
        }
        catch (SQLException e)
        {
            log.error("[" + e + "][" + sql + "]", e);
            throw e;
        }
        catch (Exception e)
        {
            log.error("[" + e + "][" + sql + "]", e);
            throw e;
        }
        // A non-empty row is copied field by field, and ids are parsed from text as in getOrgRole.
        if (result != null && result.size() > 0)
        {
            ProjectOrgUser orgUser = new ProjectOrgUser();
            orgUser.setDuty(result.get("duty".toUpperCase()).toString());
            orgUser.setUsername(result.get("username".toUpperCase()).toString());
            orgUser.setDepartmentname(result.get("departmentname".toUpperCase()).toString());
            orgUser.setDuty(result.get("duty".toUpperCase()).toString());
            orgUser.setPhonenumber(result.get("phonenumber".toUpperCase()).toString());
            orgUser.setOrgwbsid(Integer.parseInt(result.get("orgwbsid".toUpperCase()).toString()));
            orgUser.setOrguserid(Integer.parseInt(result.get("orguserid".toUpperCase()).toString()));
            orgUser.setEmail(result.get("email".toUpperCase()).toString());
            return orgUser;
        }
        else
        {
            return new ProjectOrgUser();
        }
    }
}
