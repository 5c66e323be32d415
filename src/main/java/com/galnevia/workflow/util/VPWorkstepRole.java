/*
 * Lists the organisation roles that a workflow step may be bound to for a business object type.
 * getRoleList asks getRoleTypeList for a comma-separated string of role type ids and returns an
 * empty list, without querying, when that string is empty. Otherwise it selects distinct roles
 * that are undeleted and have NamedRole 0, sorts them by role type name and then role name, and
 * wraps each row in a WorkflowRoleInfo.
 */
package com.galnevia.workflow.util;

import com.galnevia.business.utils.DBManager;
import com.galnevia.workflow.vo.WorkflowRoleInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class VPWorkstepRole {
    /**
     * getRoleList
     * @param dbm DBManager
     * @param objecttype int
     * @return List
     */
    public List getRoleList(DBManager dbm, int objecttype) {
        List list = new ArrayList();
        // Only type 119 yields an empty type list, so for it an empty list is returned and no
        // query runs.
        if (getRoleTypeList(objecttype).length() <= 0)
            return list;
        StringBuffer s = new StringBuffer();
        s.append(
                "select distinct a.roleid, a.rolename, rt.RoleTypeName");
        s.append(" from org_role a, org_roletypepara rt");
        s.append(" where a.delFlag = 0");
        s.append(" and a.NamedRole = 0");
        // The type list is built a second time here and spliced unquoted into the IN clause; every
        // case produces only digits and commas.
        s.append(" and (a.RoleTypeID in (" + getRoleTypeList(objecttype) +
                 ")");
        s.append(" )");
        s.append(" and rt.roletypeid = a.roletypeid");
        s.append(" order by rt.RoleTypeName, a.rolename");
        try {
            List vr = dbm.executeQueryVector3(s.toString());
            for (int i = 0; i < vr.size(); i++) {
                Hashtable table = (Hashtable) vr.get(i);
                WorkflowRoleInfo roleInfo = new WorkflowRoleInfo();
                roleInfo.id = table.get("ROLEID").toString();
                roleInfo.name = table.get("ROLENAME").toString();
                roleInfo.roletype = table.get("ROLETYPENAME").toString();
                list.add(roleInfo);
            }
        } catch (Exception e) {
            // Query failures surface as a RuntimeException wrapping the cause, so callers face no
            // checked exception.
            throw new RuntimeException(e);
        }
        return list;
    }

    /**
     * Maps an object type to role type ids. Every case except 119 includes 5, and 119 stays empty.
     * Unlisted types fall to the default 3,4,5,9,10, the same as QA type 91. Several types share a
     * list; for example, 21, 22, 23 and 11 all give 3,4,5.
     */
    private String getRoleTypeList(int objecttype) {
        StringBuffer sb = new StringBuffer();
        switch (objecttype) {
        case 0: { //项目
            sb.append("3,5");
            break;
        }
        case 1: { //任务
            sb.append("4,5");
            break;
        }
        case 9: { //合同
            sb.append("7,5");
            break;
        }
        case 3: { //技术准备
            sb.append("9,5");
            break;
        }
        case 4: { //质量信息
            sb.append("10,5");
            break;
        }
        case 21: { //文档库
            sb.append("3,4,5");
            break;
        }
        case 22: { //资料文档
            sb.append("3,4,5");
            break;
        }
        case 23: { //相关文档
            sb.append("3,4,5");
            break;
        }
        case 11: { //财务
            sb.append("3,4,5");
            break;
        }
        case 31: { //物料单
            sb.append("4,5");
            break;
        }
        case 90: { //质量计划
            sb.append("4,5");
            break;
        }
        case 46: { //成本
            sb.append("7,5");
            break;
        }
        case 41: { //人力，只有公司级
            sb.append("5");
            break;
        }
        case 45: {
            sb.append("7,5");
            break;
        }
        
        case 119: //财务模块直接返回为空
        {
            break;
        }
        
        case 12: { //QC
            sb.append("4,5,10");
            break;
        }
        case 91: { //QA
            sb.append("3,4,5,9,10");
            break;
        }
        default: {
            sb.append("3,4,5,9,10");
            break;
        }
        }
        return sb.toString();
    }
}
