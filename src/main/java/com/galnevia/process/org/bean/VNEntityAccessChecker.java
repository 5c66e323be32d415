/*
 * Computes a user's access levels on the function components of one entity by running SQL through
 * the supplied DBManager over the role, entity-role, role-access and department tables. Public
 * methods first collect role ids, either entity-wide through org_userroleinfo or per instance
 * through the entity's access table. getPurviewMapOfEntity then turns those ids into a map from
 * component id to the highest access level. The entity type and access-table name are cached in
 * fields: they are set by the setters or loaded once from entity_info and entity_table when first
 * needed. Two builders return left-join SQL fragments, so callers can check access row by row
 * inside their own queries.
 */
package com.galnevia.process.org.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.report.utils.CommonUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class VNEntityAccessChecker {
    private static ILogger log = LoggerManager.getInstance().create(VNEntityAccessChecker.class.getName());

    private DBManager dbm;

    private Integer entityId;

    private int userId;

    /**
     * Null means not yet known; getEtype triggers loadEntityInfo only while this stays null.
     */
    private Integer etype = null;

    /**
     * Name of the per-instance table that links users and roles to instance ids; null or empty
     * makes getAccessTable load it from the database.
     */
    private String accessTable = null;

    public void setEtype(int i) {
        etype = new Integer(i);
    }

    public void setAccessTable(String s) {
        accessTable = s;
    }

    /**
     * Lazily resolves the entity type. It throws a RuntimeException if the entity_info lookup
     * still yields no ETYPE, so callers never receive a default value.
     */
    private int getEtype() {
        if (etype == null)
            loadEntityInfo();
        if (etype == null)
            throw new RuntimeException("\u6ca1\u6709\u627e\u5230etype\uff0c\u4f4d\u7f6e\uff1aentity_info");
        return etype.intValue();
    }

    /**
     * Loads entity info when the table name is null or empty. Because loadEntityInfo also
     * overwrites etype, an etype set earlier is replaced by the database value on that load. With
     * throwException false the result may still be null or empty.
     */
    private String getAccessTable(boolean throwException) {
        if (accessTable == null || "".equals(accessTable))
            loadEntityInfo();
        if ((accessTable == null || "".equals(accessTable)) && throwException)
            throw new RuntimeException("\u6ca1\u6709\u627e\u5230AccessTable\uff0c\u8bf7\u68c0\u67e5\u5b9e\u4f53\u7c7b\u578b\u6216\u521d\u59cb\u5316SQL\u811a\u672c\uff01\u5f02\u5e38\u4f4d\u7f6e\uff1aentity_table");
        return accessTable;
    }

    public VNEntityAccessChecker(DBManager dbm, int entityId, int userId) {
        this.dbm = dbm;
        this.entityId = new Integer(entityId);
        this.userId = userId;
    }

    /**
     * 获得用户在所有角色类型上的全局权限。
     * @return Map entityPurview(Integer purviewCompoentId, Integer accesslevel)
     * @throws Exception
     */
    public Map getUserPurviewMap() throws Exception {
        // Covers every role type listed in the javadoc below, so the map reflects all entity-wide
        // roles the user holds.
        int[] allRoleTyps = {0, 1, 2, 3};
        return getUserPurviewMap(allRoleTyps);
    }

    /**
     * 获得用户在指定的授权角色上的全局权限。
     * @param roleTypes int[] 指定的角色类型，0：经理，1：经办，2：部门角色，3：创建者
     * @return Map entityPurview(Integer purviewCompoentId, Integer accesslevel)
     * @throws Exception
     */
    public Map getUserPurviewMap(int[] roleTypes) throws Exception {
        try {
            int[] roleIds = getUserRole(roleTypes);
            return getPurviewMapOfEntity(roleIds);
        } catch (Exception ex) {
            // The exception is logged and then rethrown unchanged, so callers still see the
            // original failure; the other public query methods follow the same pattern.
            ex.printStackTrace();
            log.error("Error occur on getUserPurviewMap! Message: " + ex.getMessage() + " Stack trace: " + ex.getStackTrace());
            throw ex;
        }
    }



    /**
     * 获得指定用户在实例上的权限。合并命名角色、部门角色、创建者角色，计算最大权限值。
     * @param instanceId int
     * @return Map entityPurview(Integer purviewCompoentId, Integer accesslevel)
     * @throws Exception
     */
    public Map getUserPurviewMapOnInstance(int instanceId, int[] roleTypes, int departmentId) throws Exception {
        // Builds a bitmask by OR-ing the NAMEDROLE_PURVIEW entry of each requested role type;
        // types of 4 or more are skipped. The RoleManageConstants tests below then decide which
        // role sources to query.
        int purviewAccessType = 0;
        for(int i = 0; i < roleTypes.length; i++){
            if(roleTypes[i] < 4){
                purviewAccessType = (purviewAccessType | RoleManageConstants.NAMEDROLE_PURVIEW[roleTypes[i]]);
            }
        }
        try {
            int[] namedRoleIds = null;
            int[] summerRoleIds = null;
            int[] visitRoleIds = null;
            // Instance-level roles are fetched when the mask passes either isNamedRole or
            // isVisitRole. getUserRoleOnInstance itself keeps only types 0 and 1.
            if (RoleManageConstants.isNamedRole(purviewAccessType) || RoleManageConstants.isVisitRole(purviewAccessType)) {
                namedRoleIds = getUserRoleOnInstance(instanceId, roleTypes);
            } else {
                namedRoleIds = new int[0];
            }
            // Department roles count only when the mask passes isSummation and the given
            // department lies under one of the user's work departments; otherwise an empty array
            // keeps the merge below uniform.
            if (RoleManageConstants.isSummation(purviewAccessType) && this.isInUserDept(departmentId)) {
               summerRoleIds = getUserRole(new int[]{2});
            } else {
               summerRoleIds = new int[0];
            }
            if (RoleManageConstants.isCreate(purviewAccessType)) {
                visitRoleIds = getUserRole(new int[]{3});
            } else {
                visitRoleIds = new int[0];
            }

            // Concatenates in the order named, department, creator. For example, lengths 2, 1 and
            // 0 give a 3-slot array with the department role at index 2. Duplicate ids are
            // harmless because the purview query uses IN.
            int[] roleIds = new int[summerRoleIds.length + namedRoleIds.length + visitRoleIds.length];
            System.arraycopy(namedRoleIds, 0, roleIds, 0, namedRoleIds.length);
            System.arraycopy(summerRoleIds, 0, roleIds, namedRoleIds.length, summerRoleIds.length);
            System.arraycopy(visitRoleIds, 0, roleIds, namedRoleIds.length + summerRoleIds.length, visitRoleIds.length);

            Map entityPurview = getPurviewMapOfEntity(roleIds);

            return entityPurview;
        } catch (Exception ex) {
            ex.printStackTrace();
            log.error("Error occur on getUserPurviewMapOnInstance! Message: " + ex.getMessage() + " Stack trace: " + ex.getStackTrace());
            throw ex;
        }
    }

    /**
     * 仅读取命名角色的权限，包括经理、经办角色。
     * @param instanceId int
     * @return Map entityPurview(Integer purviewCompoentId, Integer accesslevel)
     * @throws Exception
     */
    public Map getUserNamedRolePurviewMapOnInstance(int instanceId) throws Exception {
        try {
            int[] roleIds = getUserRoleOnInstance(instanceId, new int[]{0, 1});
            return getPurviewMapOfEntity(roleIds);
        } catch (Exception ex) {
            ex.printStackTrace();
            log.error("Error occur on getUserNamedRolePurviewMapOnInstance! Message: " + ex.getMessage() + " Stack trace: " + ex.getStackTrace());
            throw ex;
        }
    }

    /**
     * 根据传入的部门ID读取部门角色的权限
     * @param instanceId int
     * @return Map entityPurview(Integer purviewCompoentId, Integer accesslevel)
     * @throws Exception
     */
    public Map getUserSummationPurviewMapOnInstance(int instanceId, int departmentId) throws Exception {
        try {
            int[] roleIds = null;
            // When the department check fails, roleIds stays null, and getPurviewMapOfEntity
            // returns an empty map for null.
            if (isInUserDept(departmentId)) {
                roleIds = getUserRole(new int[]{2});
            }
            return getPurviewMapOfEntity(roleIds);
        } catch (Exception ex) {
            ex.printStackTrace();
            log.error("Error occur on getUserSummationPurviewMapOnInstance! Message: " + ex.getMessage() + " Stack trace: " + ex.getStackTrace());
            throw ex;
        }
    }

    /**
     * 生成读取命名角色用的连接SQL。
     * @return VNAccessJoinSQL
     */
    public VNAccessJoinSQL getNamedRoleCheckJoinSQL(int componentId, String entityIdFieldName) {
        VNAccessJoinSQL vajSql = new VNAccessJoinSQL();
        // A left join keeps outer rows the user has no role on; their instanceACL is null. The
        // subquery takes the highest access level per instance id over the user's undeleted roles
        // on this entity for the single component.
        StringBuffer sb = new StringBuffer(" left join (");
        sb.append(" \tselect ea.id purviewEntityId, max(rc.accesslevel) instanceACL");
        sb.append(" \tfrom " + getAccessTable(true) + " ea");
        sb.append(" \tjoin org_role r on ea.roleid = r.roleid");
        sb.append("\tjoin org_entity_role er on r.roleid = er.roleid and er.entityid=" + entityId);
        sb.append(" \tjoin org_roleaccess rc on r.roleid = rc.roleid");
        sb.append(" \tjoin org_functioncomponent fc on rc.componentid = fc.componentid");
        sb.append(" \twhere r.delflag=0 and fc.delflag=0 and er.accessable = 1"); //过滤删除的角色、权限点、不可用的实体权限
        sb.append(" \tand ea.userid = " + userId + " and fc.componentid=" + componentId);
        sb.append(" \tgroup by ea.id");
        // entityIdFieldName must be a column expression of the caller's outer query holding the
        // instance id; aclFieldName tells the caller which column to read.
        sb.append(" ) purview on purview.purviewEntityId = " + entityIdFieldName);
        vajSql.setSql(sb.toString());
        vajSql.setAclFieldName(" purview.instanceACL ");

        return vajSql;
    }

    /**
     * 生成读取部门角色用的连接SQL，包括用户所在部门角色的权限。
     * @return VNAccessJoinSQL
     */
    public VNAccessJoinSQL getSumRoleCheckJoinSQL(int componentId, String departmentidFieldName) throws
            Exception {
        VNAccessJoinSQL vajSql = new VNAccessJoinSQL();
        //用户部门角色在该权限点上的最大权限
        int aclLevel = MapUtils.getInteger(getPurviewMapOfEntity(getUserRole(new int[] {2})), new Integer(componentId), new Integer(0));

        // aclLevel is computed once in Java, as the user's highest department-role level on
        // componentId or 0 if absent, and embedded as a constant. Every department under one of
        // the user's work departments then joins with that same level.
        vajSql.setSql(" left join ( " +
                "\tselect dpt.departmentid summationdptId, " + aclLevel + " summationACL" +
                " \tfrom dpt_department dpt" +
                " \tjoin (select sequencekey||'%' sk" +
                " \t\t\tfrom dpt_department" +
                " \t\t\twhere departmentid in (select departmentid from org_userworkdepartment ud where ud.userid = " + userId + ")" +
                " \t) ud on dpt.sequencekey like ud.sk" +
                " ) summationdpt on summationdpt.summationdptId = " + departmentidFieldName);
        vajSql.setAclFieldName(" summationdpt.summationACL ");

        return vajSql;
    }

    private int[] getUserRole(int[] roleTypes) throws Exception {
        // Null or empty input returns an empty array without querying, since an empty IN list
        // would be invalid SQL.
        if(roleTypes == null || roleTypes.length == 0) return new int[0];
        final String rt = CommonUtils.StringUtil.concatSequence(roleTypes, ",");
        //read user role
        final String SELECT_SQL = "select r.roleid from org_role r "
                + "join org_entity_role er on r.roleid = er.roleid "
                + "join org_userroleinfo ur on r.roleid = ur.roleid"
                + " where r.delflag=0 and er.accessable = 1 and r.namedrole in " //过滤删除的角色、不可用的实体权限
                + "(" + rt + ")"
                + " and er.entityid = " + entityId
                + " and ur.userid = " + userId;

        // Rows come back as Hashtables keyed by the upper-case column name, hence the ROLEID key
        // below.
        Vector roleList = dbm.executeQueryVector3(SELECT_SQL);

        int[] roleId = new int[roleList.size()];
        for (int i = 0; i < roleList.size(); i++) {
            roleId[i] = MapUtils.getInteger((Hashtable) roleList.get(i), "ROLEID").intValue();
        }

        return roleId;
    }

    private int[] getUserRoleOnInstance(int instanceId, int[] roleTypes) throws Exception {
       StringBuffer rt = new StringBuffer();
       // Only types 0 and 1 are kept. For example, {0, 2, 1} becomes "0,1" after the trailing
       // comma is removed, while {2, 3} returns an empty array with no query.
       for(int i = 0; i < roleTypes.length; i++){
           if(roleTypes[i] == 0 || roleTypes[i] == 1){
               rt.append(roleTypes[i] + ",");
           }
       }
       if(rt.length() > 0){
           rt.deleteCharAt(rt.length()-1);
       }else{
           return new int[0];
       }
        //read user role
        final String SELECT_SQL = "select r.roleid from org_role r "
                + "join org_entity_role er on r.roleid = er.roleid "
                + "join " + getAccessTable(true) + " ea on r.roleid = ea.roleid" +
                " where r.delflag = 0 and er.accessable = 1 and r.namedrole in " //过滤删除的角色、不可用的实体权限
                + "(-1," + rt.toString() + ")"
                + " and er.entityid = " + entityId
                + " and ea.id = " + instanceId
                + " and ea.userid = " + userId;

        // The query's IN list always starts with -1 before the kept types, and it matches only
        // rows in the access table for this instance id and user.
        Vector roleList = dbm.executeQueryVector3(SELECT_SQL);

        int[] roleId = new int[roleList.size()];
        for (int i = 0; i < roleList.size(); i++) {
            roleId[i] = MapUtils.getInteger((Hashtable) roleList.get(i), "ROLEID").intValue();
        }

        return roleId;
    }

    /**
     * Returns an empty map for null or empty ids. Otherwise it asks the database for the maximum
     * access level per undeleted component attached to this entity among the given roles.
     */
    private Map getPurviewMapOfEntity(int[] roleId) throws Exception {
        Map purviewMap = new HashMap();
        if(roleId == null || roleId.length == 0) return purviewMap;
        //read role purview
        final String SELECT_SQL = " select fc.componentid, max(ra.accesslevel) accesslevel "
                + " from org_roleaccess ra "
                + " join org_functioncomponent fc on ra.componentid = fc.componentid"
                + " join org_entity_component ec on fc.componentid = ec.componentid"
                + " where fc.delflag = 0 and ec.entityid = " + entityId
                + " and ra.roleid in (" + CommonUtils.StringUtil.concatSequence(roleId, ",") + ")"
                + " group by fc.componentid"; //过滤已删除的权限点

        Vector purviewList = dbm.executeQueryVector3(SELECT_SQL);

        //get max role entity purview
        for (int i = 0; i < purviewList.size(); i++) {
            Hashtable h = (Hashtable) purviewList.get(i);
            Integer componentId = MapUtils.getInteger(h, "COMPONENTID");
            Integer accessLevel = MapUtils.getInteger(h, "ACCESSLEVEL", new Integer(0));
            // A component not yet in the map defaults to -1, so the first row is stored even at
            // level 0. For example, a row with a null ACCESSLEVEL reads as 0, and 0 > -1 stores
            // it.
            int index = MapUtils.getInteger(purviewMap, componentId, new Integer( -1)).intValue();
            if (accessLevel.intValue() > index) { //保留最大权限值
                purviewMap.put(componentId, accessLevel);
            }
        }

        return purviewMap;
    }

    /**
     * Fills both etype and accessTable from one row; the left join lets etype load even when the
     * entity has no entity_table row. Database errors are rethrown as RuntimeException wrapping
     * the cause.
     */
    private void loadEntityInfo() throws RuntimeException {
        final String EtypeSQL =
                "select ei.etype, et.accesstable"
                + " from entity_info ei"
                + " left join entity_table et on et.entityid = ei.entityid"
                + " where ei.entityid = " + entityId;

        try {
            Hashtable info = dbm.executeQueryHashtable(EtypeSQL);
            // A missing column yields null here, which makes getEtype throw and leaves
            // getAccessTable empty-handed.
            etype = MapUtils.getInteger(info, "ETYPE", null);
            accessTable = MapUtils.getString(info, "ACCESSTABLE", null);
        } catch (Exception ex) {
            ex.printStackTrace();
            log.error("Error occur on loadEntityInfo! Message: " + ex.getMessage() + " Stack trace: " + ex.getStackTrace());
            throw new RuntimeException(ex.getMessage(), ex);
        }

    }

    /**
     * Counts departments whose sequencekey starts with the sequencekey of any department the user
     * works in. For example, a key "A1" matches a given department keyed "A1B2" through the "A1%"
     * pattern, making the result true.
     */
    private boolean isInUserDept(int departmentId) throws Exception {
        boolean isInUserDept = false;
        String sql = "select count(1) count from dpt_department dpt "
                + "join (select sequencekey||'%' sk "
                + "     from dpt_department "
                + "     where departmentid in (select departmentid from org_userworkdepartment ud where ud.userid = " + userId + ")"
                + " ) ud on dpt.sequencekey like ud.sk"
                + " where departmentid = " + departmentId;

        if (dbm.executeQueryInt(sql) > 0) {
            isInUserDept = true;
        }
        return isInUserDept;
    }
}
