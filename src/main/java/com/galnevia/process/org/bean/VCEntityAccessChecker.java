/*
 * Computes a user's access levels on the function components of one entity, and builds left-join
 * SQL fragments that list queries splice in to add a per-row access column. Public methods first
 * resolve role ids: by named-role number, per instance through the entity's access table, or gated
 * by department membership. They then pass those ids to getPurviewMapOfEntity, which keeps the
 * highest level per component id. The etype and access table are cached in fields and loaded
 * lazily from entity_info and entity_table unless set beforehand. entityId and userId are fixed by
 * the constructor and written straight into every query.
 */
package com.galnevia.process.org.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.system.report.utils.CommonUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

/**
 * 实体权限检查器。负责检查用户对实体的访问权限。
 */
public class VCEntityAccessChecker {
    private static ILogger log = LoggerManager.getInstance().create(VCEntityAccessChecker.class.getName());
    private DBManager dbm;
    /**
     * Null means not yet loaded; getEtype then calls loadEntityInfo, which also overwrites
     * accessTable.
     */
    private Integer etype = null;
    /**
     * Both null and the empty string count as unset and trigger loadEntityInfo, which also
     * overwrites etype.
     */
    private String accessTable = null;
    private Integer entityId;
    private int userId;

    public void setEtype(int type) {
        this.etype = new Integer(type);
    }

    public void setAccessTable(String accessTable) {
        this.accessTable = accessTable;
    }

    /**
     * Loads lazily on first use and throws if entity_info has no etype for this entity, so callers
     * never receive null.
     */
    private int getEtype() {
        if (etype == null) {
            loadEntityInfo();
        }
        if (etype == null) {
            throw new RuntimeException("没有找到etype，位置：entity_info");
        }
        return etype;
    }

    /**
     * With shouldThrow false, a missing table is returned as null or the empty string instead of
     * raising an exception.
     */
    private String getAccessTable(boolean shouldThrow) {
        if (accessTable == null || "".equals(accessTable)) {
            loadEntityInfo();
        }
        if ((accessTable == null || "".equals(accessTable)) && shouldThrow) {
            throw new RuntimeException("没有找到AccessTable，请检查实体类型或初始化SQL脚本！异常位置：entity_table");
        }
        return accessTable;
    }

    /**
     * 构造器
     * @param dbm
     * @param entityId
     * @param userId
     */
    public VCEntityAccessChecker(DBManager dbm, int entityId, int userId) {
        this.dbm = dbm;
        this.entityId = entityId;
        this.userId = userId;
    }

    /**
     * 返回用户在实体上的命名角色和访问角色对各实体组建访问级别的总和。
     * @return 各组件访问级别的Map。key为Integer, value为Integer。
     */
    public Map getUserPurviewMap() throws Exception {
        // Passes named roles 0 through 3 to the overload, so every named-role kind is considered
        // without an instance or department check.
        return getUserPurviewMap(
            (EntityUtils.isWorkItem4SpecialVoc(this.entityId.intValue())
            || EntityUtils.isWorkitemObject4Voc(this.entityId.intValue())
            || EntityUtils.isWorkitemObject4phase(this.entityId.intValue()))
            ? new int[]{0, 1, 2, 3}
            : new int[]{0, 1, 2, 3}
        );
    }

    /**
     * 返回命名角色用户在实体上的访问角色各实体组建访问级别的总和，目前只支持命名角色。
     * @param namedRoles 命名角色纯数字组成的数组
     * @return 各组件访问级别的Map。key为Integer, value为Integer。
     */
    public Map getUserPurviewMap(int[] namedRoles) throws Exception {
        try {
            // Roles here come from the user's role assignments in org_userroleinfo, not from any
            // instance's access table.
            int[] userRoles = getUserRole(namedRoles);
            return getPurviewMapOfEntity(userRoles);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Error occur on getUserPurviewMap! Message: " + e.getMessage()
                      + " Stack trace: " + e.getStackTrace());
            // Rethrows the original exception after logging, so callers still see the failure.
            throw e;
        }
    }

    /**
     * 计算用户在实体实例（InstanceId）上的访问角色各功能组建访问级别的总和。<br />
     * 命名、汇总、创建角色都做处理。
     * <br />此功能实现上边三者有效的并集。
     * @param instanceId 实例id
     * @param namedRoles
     * @param deptId 实例所属部门
     * @return 各组件访问级别的Map。key为Integer, value为Integer。
     */
    public Map getUserPurviewMapOnInstance(int instanceId, int[] namedRoles, int deptId) throws Exception {
        // Builds a bit mask by OR-ing NAMEDROLE_PURVIEW entries for the requested named roles.
        // Entries of 4 or more are skipped before indexing that array.
        int userPreview = 0;
        for (int i = 0; i < namedRoles.length; i++) {
            if (namedRoles[i] >= 4) {
                continue;
            }
            userPreview |= RoleManageConstants.NAMEDROLE_PURVIEW[namedRoles[i]];
        }
        try {
            int[] namedRoleArray = null;
            // Instance-level lookup runs only when the mask marks a named or visit role.
            // getUserRoleOnInstance then keeps only named roles 0 and 1.
            if (RoleManageConstants.isNamedRole(userPreview) || RoleManageConstants.isVisitRole(userPreview)) {
                namedRoleArray = getUserRoleOnInstance(instanceId, namedRoles);
            } else {
                namedRoleArray = new int[]{};
            }
            int[] summationRoleArray = null;
            // The flag is tested first, so the department query in isInUserDept runs only when the
            // summation bit is set. Summation roles (named role 2) count only when deptId is one
            // of the user's work departments or below one.
            if (RoleManageConstants.isSummation(userPreview) && isInUserDept(deptId)) {
                summationRoleArray = getUserRole(new int[]{2});
            } else {
                summationRoleArray = new int[]{};
            }
            int[] creatorRoles = null;
            // Creator roles (named role 3) are added without any instance or department check.
            if (RoleManageConstants.isCreate(userPreview)) {
                creatorRoles = getUserRole(new int[]{3});
            } else {
                creatorRoles = new int[]{};
            }
            // Concatenates named, summation and creator role ids, in that order. For example, [5],
            // [] and [9] give [5, 9]. Order and duplicates do not change the result, because the
            // level is maximised per component.
            int[] userRoles = new int[summationRoleArray.length + namedRoleArray.length + creatorRoles.length];
            System.arraycopy(namedRoleArray, 0, userRoles, 0, namedRoleArray.length);
            System.arraycopy(summationRoleArray, 0, userRoles, namedRoleArray.length,
                             summationRoleArray.length);
            System.arraycopy(creatorRoles, 0, userRoles,
                             namedRoleArray.length + summationRoleArray.length,
                             creatorRoles.length);
            return getPurviewMapOfEntity(userRoles);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Error occur on getUserPurviewMapOnInstance! Message: " + e.getMessage()
                      + " Stack trace: " + e.getStackTrace());
            throw e;
        }
    }

    /**
     * 计算用户在实体实例上命名角色各功能组件访问级别的总和。
     * @param instanceId 实例ID
     * @return 各功能组件访问级别的Map。key为Integer, value为Integer。
     */
    public Map getUserNamedRolePurviewMapOnInstance(int instanceId) throws Exception {
        try {
            // Only named roles 0 and 1 are looked up against this instance's access-table rows.
            int[] userRoles = getUserRoleOnInstance(instanceId,
                    new int[]{0, 1});
            return getPurviewMapOfEntity(userRoles);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Error occur on getUserNamedRolePurviewMapOnInstance! Message: " + e.getMessage()
                      + " Stack trace: " + e.getStackTrace());
            throw e;
        }
    }

    /**
     * 返回用户汇总角色在实体实例所属部门上对各实体组建访问级别的总和。
     * @return 各组件访问级别的Map。key为Integer, value为Integer。
     */
    public Map getUserSummationPurviewMapOnInstance(int instanceId, int deptId) throws Exception {
        try {
            int[] userRoles = null;
            // When the department does not match, userRoles stays null and getPurviewMapOfEntity
            // returns an empty map.
            if (isInUserDept(deptId)) {
                userRoles = getUserRole(new int[]{2});
            }
            return getPurviewMapOfEntity(userRoles);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Error occur on getUserSummationPurviewMapOnInstance! Message: " + e.getMessage()
                      + " Stack trace: " + e.getStackTrace());
            throw e;
        }
    }

    /**
     * 获取用户在某实体上对应某功能组件是否有特定的访问角色的JOIN语句，只支持命名角色，用于拼接列表SQL。
     * @param componentId 某访问角色对应的组件ID
     * @param instIdSQL 要拼接在SQL里的Join应该使用的ID（可以是表名加列名或SQL语句）
     * @return 需要用的的拼SQL信息，此拼接的数据应在其SQL中用一列显示。
     * <br />用法：select purview.instanceACL from ...... (getSql()的结果)
     */
    public VCAccessJoinSQL getNamedRoleCheckJoinSQL(int componentId, String instIdSQL) {
        // The subquery groups this user's access-table rows by instance id (ea.id). It takes the
        // highest level granted for componentId by non-deleted roles that are accessible on this
        // entity. Because it is a left join, outer rows without a grant get null in instanceACL.
        // getAccessTable(true) throws if the entity has no access table.
        VCAccessJoinSQL joinSQL = new VCAccessJoinSQL();
        StringBuffer acSQL = new StringBuffer(" left join (");
        acSQL.append(" \tselect ea.id purviewEntityId, max(rc.accesslevel) instanceACL");
        acSQL.append(" \tfrom " + getAccessTable(true) + " ea");
        acSQL.append(" \tjoin org_role r on ea.roleid = r.roleid");
        acSQL.append("\tjoin org_entity_role er on r.roleid = er.roleid and er.entityid="+this.entityId);
        acSQL.append(" \tjoin org_roleaccess rc on r.roleid = rc.roleid");
        acSQL.append(" \tjoin org_functioncomponent fc on rc.componentid = fc.componentid");
        acSQL.append(" \twhere r.delflag=0 and fc.delflag=0 and er.accessable = 1");
        acSQL.append(" \tand ea.userid = " + this.userId + " and fc.componentid=" + componentId);
        acSQL.append(" \tgroup by ea.id");
        acSQL.append(" ) purview on purview.purviewEntityId = " + instIdSQL);
        joinSQL.setSql(acSQL.toString());
        joinSQL.setAclFieldName(" purview.instanceACL ");
        return joinSQL;
    }

    /**
     * 获取用户在某实体上对应某功能组件是否有汇总部门的访问权限的JOIN语句，等同于指定了部门之后的命名角色访问，用于拼接列表SQL。
     * @param componentId 某访问角色对应的组件ID
     * @param deptIdSQL 要拼接在SQL里的Join应该使用的部门ID（可以是表名加列名或SQL语句）
     * @return 需要用的的拼SQL信息，此拼接的数据应在其SQL中用一列显示。<br />
     * 列名为: summationACL。<br />
     * 用法：select summationdpt.summationACL from ...... (getSql()的结果)
     */
    public VCAccessJoinSQL getSumRoleCheckJoinSQL(int componentId, String deptIdSQL) throws Exception {
        VCAccessJoinSQL joinSQL = new VCAccessJoinSQL();
        // The summation level is computed once in Java and embedded as a constant column. A
        // component missing from the map yields 0.
        Map purview = this.getPurviewMapOfEntity(getUserRole(new int[]{2}));
        int accessLevel = MapUtils.getInteger(purview, new Integer(componentId), Integer.valueOf(0)).intValue();
        StringBuffer acSQL = new StringBuffer();
        acSQL.append(" left join (");
        acSQL.append(" \tselect dpt.departmentid summationdptId, ");
        acSQL.append(accessLevel + " summationACL");
        acSQL.append(" \tfrom dpt_department dpt");
        // Appending '%' and matching with like selects each work department and every department
        // whose sequencekey starts with its key. For example, key 001 matches 001 and 001002.
        acSQL.append(" \tjoin (select sequencekey||'%' sk");
        acSQL.append(" \t\t\tfrom dpt_department");
        acSQL.append(" \t\t\twhere departmentid in ("+this.getWorkDeptSQL0(this.entityId.intValue(), String.valueOf(this.userId),"")+")");
        acSQL.append(" \t) ud on dpt.sequencekey like ud.sk");
        // Outer rows whose department lies outside the user's work-department subtrees get null in
        // summationACL.
        acSQL.append(" ) summationdpt on summationdpt.summationdptId = " + deptIdSQL);
        joinSQL.setSql(acSQL.toString());
        joinSQL.setAclFieldName(" summationdpt.summationACL ");
        return joinSQL;
    }

    /**
     * Null or empty input returns an empty array without querying.
     */
    private int[] getUserRole(int[] namedRoles) throws Exception {
        if (namedRoles == null || namedRoles.length == 0) {
            return new int[]{};
        }
        String roleSequence = CommonUtils.StringUtil.concatSequence(namedRoles, ",");
        String sql = "select r.roleid from org_role r" +
                     " join org_entity_role er on r.roleid = er.roleid" +
                     " join org_userroleinfo ur on r.roleid = ur.roleid" +
                     " where r.delflag=0 and er.accessable = 1 and r.namedrole in (" + roleSequence +
                     ")" +
                     " and er.entityid = " + this.entityId +
                     " and ur.userid = " + this.userId;

        // Result rows are read by the upper-case column key ROLEID.
        Vector vec = this.dbm.executeQueryVector3(sql);
        int[] userRoles = new int[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            userRoles[i] = MapUtils.getInteger((Hashtable)vec.get(i), "ROLEID").intValue();
        }
        return userRoles;
    }

    /**
     * Builds the IN list only from named roles 0 and 1. For example, [0, 2, 1] becomes "0,1". With
     * neither present, it returns an empty array without querying.
     */
    private int[] getUserRoleOnInstance(int instanceId, int[] namedRoles) throws Exception {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < namedRoles.length; i++) {
            if (namedRoles[i] == 0
                || namedRoles[i] == 1) {
                sb.append(namedRoles[i]+",");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        } else {
            return new int[]{};
        }
        String sql = "select r.roleid" +
                     " from org_role r" +
                     " join org_entity_role er on r.roleid = er.roleid" +
                     " join " + this.getAccessTable(true) + " ea on r.roleid = ea.roleid" +
                     " where r.delflag = 0 and er.accessable = 1 and r.namedrole in (-1," + sb.toString() + ")" +
                     " and er.entityid = " + this.entityId +
                     " and ea.id = " + instanceId +
                     " and ea.userid = " + this.userId;
        Vector vec = this.dbm.executeQueryVector3(sql);
        int[] userRoles = new int[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            userRoles[i] = MapUtils.getInteger((Hashtable)vec.get(i), "ROLEID").intValue();
        }
        return userRoles;
    }

    /**
     * Only non-deleted components linked to this entity through org_entity_component are returned.
     * Null or empty input gives an empty map without querying.
     */
    private Map getPurviewMapOfEntity(int[] userRoles) throws Exception {
        Map purviewMap = new HashMap();
        if (userRoles == null || userRoles.length == 0) {
            return purviewMap;
        }
        String sql = " select fc.componentid, max(ra.accesslevel) accesslevel " +
                     " from org_roleaccess ra " +
                     " join org_functioncomponent fc on ra.componentid = fc.componentid" +
                     " join org_entity_component ec on fc.componentid = ec.componentid" +
                     " where fc.delflag = 0 and ec.entityid = " + this.entityId +
                     " and ra.roleid in (" + CommonUtils.StringUtil.concatSequence(userRoles, ",") + ")" +
                     " group by fc.componentid";
        Vector vec = this.dbm.executeQueryVector3(sql);
        for (int i = 0; i < vec.size(); i++) {
            Hashtable par = (Hashtable)vec.get(i);
            Integer componentId = MapUtils.getInteger(par, "COMPONENTID");
            // A row without ACCESSLEVEL counts as 0.
            Integer accessLevel = MapUtils.getInteger(par, "ACCESSLEVEL", new Integer(0));
            // An unseen component starts at -1, so a level of 0 is still stored. A repeated
            // component keeps its larger level.
            int beforeAccessLevel = MapUtils.getInteger(purviewMap, componentId, Integer.valueOf(-1)).intValue();
            if (accessLevel.intValue() > beforeAccessLevel) {
                purviewMap.put(componentId, accessLevel);
            }
        }
        return purviewMap;
    }

    /**
     * 从实体信息表中获取加载数据
     * @throws RuntimeException
     */
    private void loadEntityInfo() throws RuntimeException {
        // The left join lets etype load even when entity_table has no row; accessTable is then
        // null.
        String sql = "select ei.etype, et.accesstable from entity_info ei left join entity_table et on et.entityid = ei.entityid where ei.entityid = " +
                     this.entityId;
        try {
            Hashtable ht = this.dbm.executeQueryHashtable(sql);
            etype = MapUtils.getInteger(ht, "ETYPE", null);
            accessTable = MapUtils.getString(ht, "ACCESSTABLE", null);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Error occur on loadEntityInfo! Message: " + e.getMessage() + " Stack trace: " + e.getStackTrace());
            // Checked query failures are rethrown as RuntimeException, so the getters need no
            // throws clause.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    //判断指定部门是否属于用户任职部门（含下级部门）
    private boolean isInUserDept(int deptId) throws Exception {
        boolean edept = false;
        // A count above zero means deptId is a work department of the user or a descendant of one,
        // matched by the same sequencekey prefix rule as the summation join.
        String sql = "select count(1) count from dpt_department dpt" +
                     " join (select sequencekey||'%' sk" +
                     "      from dpt_department" +
                     "      where departmentid in ("+this.getWorkDeptSQL0(this.entityId.intValue(), String.valueOf(this.userId),"")+")" +
                     " ) ud on dpt.sequencekey like ud.sk" +
                     " where departmentid = " + deptId;
        if (dbm.executeQueryInt(sql) > 0) {
            edept = true;
        }
        return edept;
    }

    /**
     * <br/> 查询当前用户是否在指定工作部门任职的SQL
     * @param entityId
     * @param userId
     * @param deptId
     */
    public static String getWorkDeptSQL(int entityId, String userId, String deptId) {
       // Produces, for example with userId 7 and deptId 12: select 1 from org_userworkdepartment
       // ud where ud.userid=7 and ud.departmentid=12. Both values are inserted as text.
       StringBuffer sb = new StringBuffer();
       String udt = "org_userworkdepartment";

       sb.append("select 1 from ")
         .append(udt)
         .append(" ud where ud.userid=")
         .append(userId)
         .append(" and ud.")
         .append("departmentid")
         .append("=")
         .append(deptId);
       return sb.toString();
    }

    /**
     * Returns a subquery listing every work department id of the user, used inside the IN clauses
     * of isInUserDept and getSumRoleCheckJoinSQL. Only userId appears in the generated text.
     */
    private String getWorkDeptSQL0(int entityId, String userId, String deptId) {
       StringBuffer sb = new StringBuffer();
       String udt = "org_userworkdepartment";
       sb.append("select ")
       .append("departmentid")
       .append(" from ")
       .append(udt)
       .append(" ud where ud.userid=")
       .append(userId);
       return sb.toString();
    }
}
