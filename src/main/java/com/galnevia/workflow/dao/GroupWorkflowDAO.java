/*
 * Reads workflow groups and their members for list and detail screens. searchGroupList fetches one
 * page of non-deleted groups, optionally limited to groups with a matching member, then runs a
 * count query with the same filter and stores the page count in the instance. getPageTotal reports
 * that count afterwards, so the search and the following getPageTotal call should use one
 * instance. getGroupUserList and getGroupInfo read a group's members and a single group by numeric
 * id. Each method uses the caller's DBManager, maps rows to value objects and rethrows failures as
 * a plain Exception carrying only the message.
 */
package com.galnevia.workflow.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.share.vo.SearchUserVO;
import com.galnevia.workflow.vo.GroupInfoVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class GroupWorkflowDAO {
    private static ILogger log = LoggerManager.getInstance().create(GroupWorkflowDAO.class.getName());

    /**
     * Set only by searchGroupList; it stays 0 until the first search and keeps the last search's
     * value.
     */
    private int pageTotal;

    public int getPageTotal() {
        return pageTotal;
    }

    /**
     * Rounds up: 25 rows at 10 per page leaves remainder 5, so 2 + 1 = 3 pages, while 20 rows
     * gives exactly 2. A pageSize of 0 throws ArithmeticException from the modulo.
     */
    private void setPageTotal(int rowTotal, int pageSize) {
        if (rowTotal % pageSize == 0) {
            pageTotal = rowTotal / pageSize;
        } else {
            pageTotal = rowTotal / pageSize + 1;
        }
    }

    /**
     * keyWord is matched against the member's username and keyWord1 against employeecode, and both
     * must be non-null because equals is called on them. pageNo and pageSize select the page
     * through executeQueryVector4, and pageSize is used again to compute pageTotal.
     */
    public List searchGroupList(DBManager dbm, String keyWord, String keyWord1, int pageSize, int pageNo)
            throws Exception {
        List al = new ArrayList();
        StringBuffer sb = new StringBuffer();

        // The filter is dropped only when both keywords are empty. If just one is empty, its
        // pattern becomes '%%', which matches any non-null value, so in practice only the other
        // condition filters.
        if (keyWord.equals("") && keyWord1.equals("")) {
            sb.append("select groupid,groupname,remark from obj_wfgroup where delflag=0");
        } else {
            sb.append("select groupid,groupname,remark from obj_wfgroup where delflag=0 and groupid in (");
            sb.append("select groupid from obj_wfgroupuser where ");
            // Single quotes are doubled so that a keyword containing an apostrophe stays inside
            // its quoted LIKE pattern.
            sb.append(" exists (select org.userid from org_userinfo org where org.userid = obj_wfgroupuser.userid and org.delflag = 0 and org.username like '%"
                    + keyWord.replace("'", "''") + "%' and employeecode like '%" + keyWord1.replace("'", "''") + "%'))");
        }
        sb.append(" order by groupname");

        try {
            List vec = dbm.executeQueryVector4(sb.toString(), pageNo, pageSize);
            Iterator it = vec.iterator();
            while (it.hasNext()) {
                GroupInfoVO vo = new GroupInfoVO();
                Hashtable ht = (Hashtable) it.next();
                // Columns are read by upper-case name, matching how the row Hashtable is keyed
                // here.
                vo.groupid = Integer.parseInt(ht.get("groupid".toUpperCase()).toString());
                vo.groupname = ht.get("groupname".toUpperCase()).toString();
                vo.remark = ht.get("remark".toUpperCase()).toString();
                al.add(vo);
            }

            // The count repeats the page query's filter without the order by, so pageTotal
            // describes the same set of groups that the pages are cut from.
            if (keyWord.equals("") && keyWord1.equals("")) {
                String sql = "select count(*) rowTotal from obj_wfgroup where delflag=0";
                int rowTotal = dbm.executeQueryInt(sql);
                setPageTotal(rowTotal, pageSize);
            } else {
                sb = new StringBuffer();
                sb.append("select count(*) rowTotal from obj_wfgroup where delflag=0 and groupid in (");
                sb.append("select groupid from obj_wfgroupuser where ");
                sb.append(" exists (select org.userid from org_userinfo org where org.userid = obj_wfgroupuser.userid and org.delflag = 0 and org.username like '%"
                        + keyWord.replace("'", "''") + "%' and employeecode like '%" + keyWord1.replace("'", "''") + "%'))");
                int rowTotal = dbm.executeQueryInt(sb.toString());
                setPageTotal(rowTotal, pageSize);
            }
            return al;
        } catch (SQLException sqle) {
            log.error("searchGroupList() [message]:"+sqle.getMessage()+" [String]:"+sqle.toString()+" [sql]:"+sb);
            throw new Exception(sqle.getMessage());
        } catch (Exception e) {
            log.error("searchGroupList() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sb);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * groupId is parsed as an int while the SQL is built, before the try, so a non-numeric id
     * throws NumberFormatException without writing an error log entry.
     */
    public List getGroupUserList(DBManager dbm, String groupId, String keyword) throws Exception {

        List al = new ArrayList();

        String search = "";
        // A null or blank keyword means no filter. Otherwise a user matches if either userName or
        // employeeCode contains the keyword.
        if (keyword == null || keyword.trim().length() == 0) {
            search = "";
        } else {
            search = " and (userName like '%" + keyword.replace("'", "''") + "%' or employeeCode like '%"
                    + keyword.replace("'", "''") + "%') ";
        }

        StringBuffer sb = new StringBuffer();
        // nvl turns a null offlineusr into 0, so the Integer.parseInt below always receives a
        // number.
        sb
                .append("select nvl(offlineusr,0) offlineusr,userID,userName,(select departmentowner from dpt_department where departmentID=attachDepartmentID and delFlag=0")
                .append(") as departmentName ");
        sb
                .append(",(select departmentowner from dpt_department where departmentID=attachDepartmentID and delFlag=0")
                .append(") as departmentowner ");
        sb.append(",employeeCode,email,phoneNumber,description,resourceTypeID from org_userInfo")
                .append(" where delflag=0")
                .append(" and userid in (select org.userid from obj_wfgroupuser org where org.groupid = " + Integer.parseInt(groupId.trim()) + ") "+search)
                .append(" order by userName");
        try {
            List vec = dbm.executeQueryVector3(sb.toString());
            Iterator it = vec.iterator();
            while (it.hasNext()) {
                SearchUserVO vo = new SearchUserVO();
                Hashtable ht = (Hashtable) it.next();
                vo.setOfflineusr(Integer.parseInt(ht.get("offlineusr".toUpperCase()).toString()));
                vo.setUserID(ht.get("userID".toUpperCase()).toString());
                vo.setUserName(ht.get("userName".toUpperCase()).toString());
                vo.setDepartmentName(ht.get("departmentName".toUpperCase()).toString());
                vo.setEmployeeCode(ht.get("employeeCode".toUpperCase()).toString());
                vo.setEmail(ht.get("email".toUpperCase()).toString());
                vo.setPhoneNumber(ht.get("phoneNumber".toUpperCase()).toString());
                vo.setDescription(ht.get("description".toUpperCase()).toString());
                vo.setDepartmentowner(ht.get("departmentowner".toUpperCase()).toString());
                // A missing or empty resourceTypeID becomes -1 instead of failing the parse.
                vo.setResourceTypeID(Integer.parseInt((ht.get("resourceTypeID".toUpperCase())==null||"".equals(ht.get("resourceTypeID".toUpperCase()).toString()))?"-1":ht.get("resourceTypeID".toUpperCase()).toString()));
                al.add(vo);
            }

            return al;
        } catch (SQLException sqle) {
            log.error("getGroupUserList() [message]:"+sqle.getMessage()+" [String]:"+sqle.toString()+" [sql]:"+sb);
            throw new Exception(sqle.getMessage());
        } catch (Exception e) {
            log.error("getGroupUserList() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sb);
            throw new Exception(e.getMessage());
        }
    }
    
    
    /**
     * Returns a GroupInfoVO with default field values when no undeleted group has this id. If
     * several rows came back, the last row's values would remain. As in getGroupUserList, a
     * non-numeric groupId fails before the try.
     */
    public GroupInfoVO getGroupInfo(DBManager dbm, String groupId) throws Exception {
      GroupInfoVO vo = new GroupInfoVO();
        StringBuffer sb = new StringBuffer();

            sb.append("select groupid,groupname,remark from obj_wfgroup where delflag=0").append(" and groupid="+Integer.parseInt(groupId.trim()));

            try {
            Vector vec = dbm.executeQueryVector3(sb.toString());
            Iterator it = vec.iterator();
            while (it.hasNext()) {
                Hashtable ht = (Hashtable) it.next();
                vo.groupid = Integer.parseInt(ht.get("groupid".toUpperCase()).toString());
                vo.groupname = ht.get("groupname".toUpperCase()).toString();
                vo.remark = ht.get("remark".toUpperCase()).toString();

            }

            return vo;
        } catch (SQLException sqle) {
            log.error("searchGroupList() [message]:"+sqle.getMessage()+" [String]:"+sqle.toString()+" [sql]:"+sb);
            throw new Exception(sqle.getMessage());
        } catch (Exception e) {
            log.error("searchGroupList() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sb);
            throw new Exception(e.getMessage());
        }
    }
    

}
