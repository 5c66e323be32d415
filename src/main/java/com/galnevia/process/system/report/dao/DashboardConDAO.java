/*
 * Reads and changes the report dashboard layout kept in CFG_DASHBOARD, and each user's choice of
 * which dashboard to see, kept in CFG_USERSETTING. All SQL is built as text here and run through
 * the DBManager passed in at construction. To read a dashboard, a scope string is mapped to a
 * numeric type, then the left column (position 0) and right column (position 1) are queried in
 * SEQUENCE order. Each row becomes a DashboardVO whose name, URL and description come from
 * RPT_PREDEFINED or RPT_REGINFO. Adding, moving, sorting and removing entries set SEQUENCE values,
 * and switching a user to type 1 first copies the system rows for that user.
 */
package com.galnevia.process.system.report.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.PlatformUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.report.bean.RptAccessCheckerFactory;
import com.galnevia.process.system.report.vo.DashboardListVO;
import com.galnevia.process.system.report.vo.DashboardVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class DashboardConDAO {
    private static ILogger log = LoggerManager.getInstance().create(
        DashboardConDAO.class.getName());

    /**
     * Every query and update in this class goes through this manager; the class never opens or
     * closes connections itself.
     */
    private DBManager dbm;

    public DashboardConDAO(DBManager dbm) {
        this.dbm = dbm;
    }

    /**
     * Unlike getDashboardList(String, int), the scope maps straight to a type, and there is no
     * fallback to the system dashboard. So "user" returns only the caller's own rows, even when
     * both lists are empty.
     */
    public DashboardListVO getExistsDashboard(String scope, int userID)
        throws Exception {

        DashboardListVO dashboardListVO = new DashboardListVO();

        // 获取首页报表的类型
        int type = this.getType(scope);

        try {
            dashboardListVO.setType(type);
            dashboardListVO.setUserID(userID);

            dashboardListVO.setLeftList(this.getDashboardList(type, 0, userID));
            dashboardListVO
                    .setRightList(this.getDashboardList(type, 1, userID));

        } catch (Exception ex) {
            log.error("[message]:" + ex.getMessage());
            throw ex;
        }
        return dashboardListVO;
    }

    /**
     * For the "user" scope, the stored CFG_USERSETTING value picks the type to read. For example,
     * a stored 0 shows the system rows, while a stored 1 shows the user's own rows.
     */
    public DashboardListVO getDashboardList(String scope, int userID)
        throws Exception {
        // 存储结果返回页面
        DashboardListVO dashboardListVO = new DashboardListVO();

        int type = 0;
        if ("user".equals(scope)) {
            // 如果显示我的首页，则先判断用户的设置中应该显示哪份首页配置
            type = this.getUserSettings(userID);
        } else {
            // 获取首页报表的类型
            type = this.getType(scope);
        }

        try {
            dashboardListVO.setType(type);
            dashboardListVO.setUserID(userID);

            // 获取左边首页列表
            dashboardListVO.setLeftList(this.getDashboardList(type, 0, userID));

            // 获取右边首页列表
            dashboardListVO
                    .setRightList(this.getDashboardList(type, 1, userID));

            // 我的首页为空时显示系统首页
            if (type == 1) {
                // The fallback applies only when both columns are empty; if one column has rows,
                // the other stays empty.
                if (dashboardListVO.getLeftList().size() <= 0
                        && dashboardListVO.getRightList().size() <= 0) {
                    dashboardListVO.setLeftList(this.getDefaultDB(0));
                    dashboardListVO.setRightList(this.getDefaultDB(1));
                }
            }

        } catch (Exception ex) {
            log.error("[message]:" + ex.getMessage());
            throw ex;
        }
        return dashboardListVO;
    }

    private int getUserSettings(int userId) throws Exception {
        return dbm.executeQueryInt("SELECT TYPE FROM CFG_USERSETTING WHERE USERID = "
                + userId);
    }

    /**
     * The type-1 query also filters on USERID, so user dashboards are per user while the other
     * types are shared. For example, type 1, position 0, user 7 appends "and TYPE = 1 AND USERID =
     * 7 AND POSITION = 0 ORDER BY SEQUENCE".
     */
    private LinkedList<DashboardVO> getDashboardList(int type, int position,
                                                     int userId) throws Exception {
        LinkedList<DashboardVO> list = new LinkedList<DashboardVO>();

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM CFG_DASHBOARD where (");
        // The platform fragment is wrapped in parentheses so it acts as a single term before the
        // following AND conditions.
        sql.append(PlatformUtils.getPlatformSQL(6));
        sql.append(") ");

        sql.append("and TYPE = ");
        sql.append(type);

        if (type == 1) {
            sql.append(" AND USERID = ");
            sql.append(userId);
        }

        sql.append(" AND POSITION = ");
        sql.append(position);
        sql.append(" ORDER BY SEQUENCE");

        Vector vResults = dbm.executeQueryVector3(sql.toString());
        for (int i = 0; i < vResults.size(); i++) {
            list.add(generateDashboardVO((Hashtable) vResults.get(i)));
        }
        return list;
    }

    /**
     * Gives the same result as getDashboardList with type 0. It has no user filter and backs the
     * type-1 page when the user has no rows of their own.
     */
    private LinkedList<DashboardVO> getDefaultDB(int position)
        throws Exception {
        LinkedList<DashboardVO> list = new LinkedList<DashboardVO>();

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM CFG_DASHBOARD WHERE (");
        sql.append(PlatformUtils.getPlatformSQL(6));
        sql.append(") ");

        sql.append("AND TYPE = 0");
        sql.append(" AND POSITION = ");
        sql.append(position);

        sql.append(" ORDER BY SEQUENCE");

        Vector vResults = dbm.executeQueryVector3(sql.toString());
        for (int i = 0; i < vResults.size(); i++) {
            list.add(generateDashboardVO((Hashtable) vResults.get(i)));
        }
        return list;
    }

    /**
     * 将首页的页面类型转换为对应的类型
     * @param scope 页面类型
     * @return 0－系统类型；1－用户类型；2－项目类型；3－其他
     */
    private int getType(String scope) {
        // Each comparison calls equals on the literal, so a null scope falls through to 3 without
        // throwing.
        if ("system".equals(scope)) {
            return 0;
        } else if ("user".equals(scope)) {
            return 1;
        } else if ("project".equals(scope)) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Each row costs three more queries: name, URL and description. A null in DASHBOARDID, RPTID,
     * RPTTYPE, POSITION or SEQUENCE throws NullPointerException from toString. A non-numeric value
     * throws NumberFormatException.
     */
    private DashboardVO generateDashboardVO(Hashtable ht) throws Exception {
        DashboardVO dashboardVO = new DashboardVO();
        dashboardVO.setDashboardID(Integer.parseInt(ht.get("DASHBOARDID")
                .toString()));
        dashboardVO.setRptID(Integer
                .parseInt(ht.get("RPTID").toString()));

        // The RPTTYPE text is passed through unchanged; only the exact string "-1" selects the
        // predefined table in the lookups.
        dashboardVO.setRptName(this.getReportName(dashboardVO.getRptID(),
                ht.get("RPTTYPE").toString()));
        dashboardVO.setRptUrl(this.getReportURL(dashboardVO.getRptID(), ht
                .get("RPTTYPE").toString()));
        dashboardVO.setPosition(Integer.parseInt(ht.get("POSITION").toString()));
        dashboardVO.setSequence(Integer
                .parseInt(ht.get("SEQUENCE").toString()));
        dashboardVO.setRptType(Integer.parseInt(ht.get("RPTTYPE").toString()));
        dashboardVO.setDescription(this.getReportDescription(dashboardVO
                .getRptID(), ht.get("RPTTYPE").toString()));
        return dashboardVO;
    }

    /**
     * Rows written by addDashboard carry RPTTYPE -1 or -2. Any value other than "-1" reads
     * RPT_REGINFO.
     */
    private String getReportName(int rptId, String rptType) throws Exception {
        String tabName = "";
        String name = "";
        if ("-1".equals(rptType)) {
            tabName = "RPT_PREDEFINED";
        } else {
            tabName = "RPT_REGINFO";
        }
        String sql = "SELECT NAME FROM " + tabName + " WHERE RPTID = "
                + rptId;
        name = dbm.executeQueryString(sql);
        return name;
    }

    /**
     * Uses the same table choice as getReportName, but reads the DESCRIPTION column.
     */
    private String getReportDescription(int rptId, String rptType)
        throws Exception {

        String tabName = "";
        String description = "";
        if ("-1".equals(rptType)) {
            tabName = "RPT_PREDEFINED";
        } else {
            tabName = "RPT_REGINFO";
        }
        String sql = "SELECT DESCRIPTION FROM " + tabName + " WHERE RPTID = "
                + rptId;
        description = dbm.executeQueryString(sql);
        return description;
    }

    /**
     * Uses the same table choice as getReportName, but reads the URL column.
     */
    private String getReportURL(int rptId, String rptType) throws Exception {

        String tabName = "";
        String url = "";
        if ("-1".equals(rptType)) {
            tabName = "RPT_PREDEFINED";
        } else {
            tabName = "RPT_REGINFO";
        }
        String sql = "SELECT URL FROM " + tabName + " WHERE RPTID = " + rptId;
        url = dbm.executeQueryString(sql);
        return url;
    }

    /**
     * 获得可定制到新页面的json数据
     * 
     * @param type 类型
     * @param userId 用户ID
     * @return String
     * @throws Exception
     */
    public String getAddDashboard(String type, int userId) throws Exception {
        // The result is a comma-separated list of tree nodes with no enclosing brackets.
        // Predefined reports come first, under one group node, followed by one group node per
        // report group.
        StringBuffer jsonData = new StringBuffer();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT RPTID,NAME,DESCRIPTION,STYLETYPEID");
        sql.append(" FROM RPT_PREDEFINED ");

        // The always-true condition lets every appended fragment start with "and" or " AND".
        sql.append("WHERE 1 = 1 ");
        // 只显示满足当前平台运行的报表
        sql.append(" and RPTID in ("+PlatformUtils.getPlatformSQL(5)+") ");

        // With -1, reports already placed as predefined entries on the target dashboard are left
        // out. An unrecognised type adds no condition at all.
        sql.append(getAddDBSql(type, -1, userId));

        try {
            Vector vResults = dbm.executeQueryVector3(sql.toString());

            // 构造预定义报表
            if (vResults.size() > 0) {
                // The group node is written only when at least one report qualifies. Its children
                // use PRE_1 as their _parent.
                jsonData.append("{_id:'PRE_1',_parent:'',_is_leaf:false,");
                jsonData.append("name:'预定义报表',isGroup:true},");
                jsonData.append(generateAddDBJson(vResults, "PRE_1", "PRE"));
            }

            // 构造自定义报表
            StringBuffer customRptJson = new StringBuffer();
            // The value passed to getCustomRpt is a SQL condition string, which is appended into
            // each group's query.
            customRptJson.append(getCustomRpt(getAddDBSql(type, -2, userId)));
            jsonData.append(customRptJson);
        } catch (Exception ex) {
            log.error("[message]:" + ex.getMessage());
            throw ex;
        }

        // 去掉末尾的逗号
        if (jsonData.length() > 0) {
            // Every node ends with a comma, so the last character is cut. For example, "{a},{b},"
            // becomes "{a},{b}".
            return jsonData.substring(0, jsonData.length() - 1);
        } else {
            return jsonData.toString();
        }
    }

    /**
     * Runs one query per report group. A group with no matching custom report produces no node, so
     * empty groups never appear in the tree.
     */
    private String getCustomRpt(String type) throws Exception {
        StringBuffer customRptJson = new StringBuffer();
        StringBuffer sql = new StringBuffer();
        String groupId = "";

        // 获得自定义报表所在的组
        Vector vRptGroup = this.getRptGroup();
        for (int i = 0; i < vRptGroup.size(); i++) {
            Hashtable ht = (Hashtable) vRptGroup.get(i);
            groupId = ht.get("RPTID").toString();
            sql = new StringBuffer();
            sql.append("SELECT RPTID,NAME,DESCRIPTION,STYLETYPEID FROM RPT_REGINFO base  ");
            // 只显示满足当前平台的自定义报表
            sql.append(PlatformUtils.getPlatformSQL(4));
            sql.append("and ISCUSTOMRPT = 1 ");
            sql.append("AND STATUSID = 1 ");

            sql.append(type);

            // The group ID comes from the RPTID column of the group row, so a group and its
            // members are joined through GROUPID.
            sql.append(" AND GROUPID = " + groupId + " ");
            sql.append("ORDER BY NAME");

            Vector vResults = dbm.executeQueryVector3(sql.toString());
            // 查看该报表组中是否包含子报表，如果有，则组装报表组的json，并在其后组装该组所含子报表的json
            if (vResults.size() > 0) {
                // 组装分组的json
                customRptJson.append("{_id:'CS_" + groupId + "',_parent:'',_is_leaf:false,");
                // Backslashes are doubled before quotes are escaped, so the backslash added before
                // a quote is not doubled again. String.valueOf turns a null NAME into "null"
                // instead of throwing.
                customRptJson.append("name:'" + String.valueOf(ht.get("NAME")).replace("\\", "\\\\").replace("'", "\\'") + "',isGroup:true},");
                // 组装分组包含子项的json
                customRptJson.append(generateAddDBJson(vResults,
                    "CS_" + groupId, "CS"));
            }
        }
        return customRptJson.toString();
    }

    /**
     * Group rows are ordered by NAME, and that sets the order of the custom group nodes.
     */
    private Vector getRptGroup() throws Exception {
        return dbm.executeQueryVector3("SELECT * FROM RPT_REGINFO WHERE ISGROUP = 1 ORDER BY NAME");
    }

    /**
     * 生成可添加到首页的报表的过滤条件
     * @param type 首页类型
     * @param rptType 报表类型：-1 预定义报表，-2 自定义报表
     * @param userId 用户ID
     * @return SQL条件
     * @throws Exception 
     */
    private String getAddDBSql(String type, int rptType, int userId) throws Exception {
        // "system" allows TYPEID 1 and leaves out type-0 entries, and "project" allows TYPEID 2
        // and leaves out type-2 entries. "user" allows TYPEID 1 and leaves out this user's own
        // type-1 entries. The rptType value limits the exclusion to entries of the same kind, so a
        // predefined and a custom report with the same ID are handled separately.
        String sql = "";
        if ("system".equals(type)) {
            sql = " AND TYPEID = 1" + " AND RPTID NOT IN "
                    + "(SELECT RPTID FROM CFG_DASHBOARD WHERE TYPE = 0 "
                    + "AND RPTTYPE = " + rptType + ")";
        } else if ("project".equals(type)) {
            sql = " AND TYPEID = 2" + " AND RPTID NOT IN "
                    + "(SELECT RPTID FROM CFG_DASHBOARD WHERE TYPE = 2 "
                    + "AND RPTTYPE = " + rptType + ")";
        } else if ("user".equals(type)) {
            // Both branches share the same exclusion; only custom reports (-2) are also limited to
            // the IDs the access checker returns.
            if (rptType == -1) {
                sql = " AND TYPEID = 1" + " AND RPTID NOT IN "
                + "(SELECT RPTID FROM CFG_DASHBOARD "
                + "WHERE TYPE = 1 AND USERID = " + userId + " AND RPTTYPE = "
                + rptType + ")";
            } else {
                sql = " AND TYPEID = 1" + " AND RPTID NOT IN "
                + "(SELECT RPTID FROM CFG_DASHBOARD "
                + "WHERE TYPE = 1 AND USERID = " + userId + " AND RPTTYPE = "
                + rptType + ")";
                // getAccessRpt4Custom returns "0" when nothing is accessible, so the IN list is
                // never empty.
                sql += " AND RPTID IN (" + getAccessRpt4Custom(userId) + ")";
            }
        }
        return sql;
    }

    /**
     * Builds one leaf node per row, each ending with a comma that the caller trims.
     */
    private String generateAddDBJson(Vector vResults, String nodeId,
                                     String prefix) {
        StringBuffer jsonData = new StringBuffer();
        for (int i = 0; i < vResults.size(); i++) {
            Hashtable ht = (Hashtable) vResults.get(i);
            jsonData.append("{_id:'");

            // 对于预定义报表和自定义报表的_id，例如PRE24,CS24
            jsonData.append(prefix + ht.get("RPTID").toString());

            jsonData.append("', _parent:'");
            jsonData.append(nodeId);
            jsonData.append("', returnVal:'");

            // 对于调用添加首页时，只需要报表的ID，例如：24
            jsonData.append(ht.get("RPTID").toString());

            jsonData.append("', _is_leaf:true,name:'");
            // Uses the same escaping order as the group names: backslashes first, then single
            // quotes.
            jsonData.append(ht.get("NAME").toString().replace("\\", "\\\\").replace("'", "\\'"));

            // description可能包含引号和换行字符，需要替换
            jsonData.append("',description:'");
            // Here quotes are swapped for typographic ones and line breaks are deleted, rather
            // than escaped. A null DESCRIPTION throws NullPointerException.
            String description = ht.get("DESCRIPTION").toString()
                    .replaceAll("'", "‘").replaceAll("\"", "“").replaceAll(
                            "\n", "").replaceAll("\r", "");
            jsonData.append(description);

            jsonData.append("',styleType:'");
            jsonData.append(ht.get("STYLETYPEID").toString());

            jsonData.append("',rpttype:'");

            // rpttype holds the parent node ID, such as PRE_1 or CS_5, not the numeric report
            // type.
            jsonData.append(nodeId);
            jsonData.append("'},");
        }
        return jsonData.toString();
    }

    /**
     * New entries go at the end of the target column. Predefined reports come first, then custom
     * ones. For example, a current max of 3 with two predefined IDs and one custom ID gives
     * sequences 4, 5 and 6.
     */
    public String addDashboard(String type, String position, int userID,
                               int[] predefinedReportID, int[] customReportID)
        throws Exception {

        String result = "false";

        // 存储SQL的集合
        List<String> sqlList = new ArrayList<String>();

        // 获取首页报表的类型
        int scope = this.getType(type);

        // 获取首页序号
        int sequence = this.getMaxSequence(scope, position, userID);

        try {
            // One timestamp is shared by every row added in this call.
            Date date = new Date();

            // 将预定义报表添加到首页
            for (int i = 0; i < predefinedReportID.length; i++) {
                StringBuffer sql = new StringBuffer();
                // There is no column list, so the values must follow the table's column order.
                // That order is: ID, RPTID, POSITION, SEQUENCE, TYPE, RPTTYPE, USERID, date, and
                // the user ID again.
                sql.append("INSERT INTO CFG_DASHBOARD VALUES (");
                // A new ID is fetched for each row while the statements are built, before anything
                // is inserted.
                sql.append(new UIDGenerator().getNewID(dbm, "dashboardID"));
                sql.append(",");
                sql.append(predefinedReportID[i]);
                sql.append(",");
                sql.append(Integer.parseInt(position));
                sql.append(",");
                // The pre-increment gives the first new row max + 1.
                sql.append(++sequence);
                sql.append(",");
                sql.append(scope);
                sql.append(",");
                // -1 is the marker that the lookup methods recognise as a predefined report.
                sql.append("-1");
                sql.append(",");
                sql.append(userID);
                sql.append(",");
                sql.append(DateUtil.convertDate(date));
                sql.append(",");
                sql.append(userID);
                sql.append(")");
                sqlList.add(sql.toString());
            }

            // 将自定义报表添加到首页
            for (int i = 0; i < customReportID.length; i++) {
                StringBuffer sql = new StringBuffer();
                sql.append("INSERT INTO CFG_DASHBOARD VALUES (");
                sql.append(new UIDGenerator().getNewID(dbm, "dashboardID"));
                sql.append(",");
                sql.append(customReportID[i]);
                sql.append(",");
                sql.append(Integer.parseInt(position));
                sql.append(",");
                sql.append(++sequence);
                sql.append(",");
                sql.append(scope);
                sql.append(",");
                // -2 marks a custom report; any non "-1" value makes the lookups use RPT_REGINFO.
                sql.append("-2");
                sql.append(",");
                sql.append(userID);
                sql.append(",");
                sql.append(DateUtil.convertDate(date));
                sql.append(",");
                sql.append(userID);
                sql.append(")");
                sqlList.add(sql.toString());
            }

            // 执行SQL
            dbm.executeBatch(sqlList);

            result = "true";
        } catch (Exception ex) {
            log.error("[message]:" + ex.getMessage());
            throw ex;
        }
        return result;
    }

    /**
     * Uses the same scoping as getDashboardList: the USERID filter is added only for type 1, so
     * shared dashboards number their entries across all users.
     */
    private int getMaxSequence(int type, String position, int userId) throws Exception {
        int maxNumber = 0;

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT MAX(SEQUENCE) FROM CFG_DASHBOARD ");
        sql.append("WHERE POSITION= ");
        sql.append(Integer.parseInt(position));
        sql.append(" AND TYPE= ");
        sql.append(type);
        if(type == 1) {
            sql.append(" AND USERID = ");
            sql.append(userId);
        }
        maxNumber = dbm.executeQueryInt(sql.toString());
        return maxNumber;
    }

    /**
     * The delete matches DASHBOARDID and also USERID, so only a row stored with the caller's ID is
     * targeted. It returns "true" whenever the delete call completes without throwing.
     */
    public String removeDashboard(String dashboardID, int userID) throws Exception {

        String result = "false";

        StringBuffer sql = new StringBuffer();
        sql.append("DELETE FROM CFG_DASHBOARD ");
        try {
            sql.append("WHERE DASHBOARDID = ");
            sql.append(Integer.parseInt(dashboardID));
            sql.append(" AND USERID = ").append(userID);
            dbm.delete(sql.toString());
            result = "true";
        } catch (Exception ex) {
            log.error("[message]:" + ex.getMessage());
            throw ex;
        }
        return result;
    }

    /**
     * 移动首页设置跨页或换序
     * 
     * @param position 移动到那一个Position
     * @return 移动结果，"true"
     * @throws Exception
     */
    public String moveDashboard(String dashboardID, String position,
                                String type, int userID) throws Exception {

        // Puts the entry at the end of the target column. For example, if that column's max
        // SEQUENCE is 5, the moved entry gets 6.
        String result = "false";

        try {
            // The max is read for the target position and dashboard type, and for type 1 only
            // among this user's rows.
            int sequence = this.getMaxSequence(this.getType(type), position,
                userID);

            Date date = new Date();
            StringBuffer strSql = new StringBuffer();
            strSql.append("UPDATE CFG_DASHBOARD SET POSITION = ");
            strSql.append(Integer.parseInt(position));
            strSql.append(",SEQUENCE = ");
            strSql.append(++sequence); // 末尾+1
            strSql.append(",MODIFYDATE = ");
            strSql.append(DateUtil.convertDate(date));
            strSql.append(",MODIFYPERSON = ");
            strSql.append(userID);
            strSql.append(" WHERE DASHBOARDID = ");
            strSql.append(Integer.parseInt(dashboardID));
            dbm.delete(strSql.toString());

            result = "true";
        } catch (Exception ex) {
            log.error("[message]:" + ex.getMessage());
            throw ex;
        }
        return result;
    }

    /**
     * Numbers the entries from their array index, starting at 0. For example, "12:2,15:1" resolves
     * to [15, 12], so entry 15 gets SEQUENCE 0 and entry 12 gets SEQUENCE 1.
     */
    public String sortDashboard(String seqStr, int userID) throws Exception {

        String result = "false";

        // 存储SQL的集合
        List<String> sqlList = new ArrayList<String>();

        try {
            int[] dashboardIDArr = this.resolveSequenceStr(seqStr);
            Date date = new Date();
            StringBuffer strSql;
            for (int i = 0; i < dashboardIDArr.length; i++) {
                strSql = new StringBuffer();
                strSql.append("UPDATE CFG_DASHBOARD SET SEQUENCE = ");
                strSql.append(i);
                strSql.append(",MODIFYDATE = ");
                strSql.append(DateUtil.convertDate(date));
                strSql.append(",MODIFYPERSON = ");
                strSql.append(userID);
                strSql.append(" WHERE DASHBOARDID = ");
                strSql.append(dashboardIDArr[i]);
                sqlList.add(strSql.toString());
            }
            // All updates run as one batch, after every statement has been built.
            dbm.executeBatch(sqlList);
            result = "true";
        } catch (Exception ex) {
            log.error("[message]:" + ex.getMessage());
            throw ex;
        }
        return result;
    }

    /**
     * 解析移动的数据，格式为"ID:序号,ID:序号"，序号从1开始
     * 
     * @param seqStr
     * @return 按序号排列的首页ID
     */
    private int[] resolveSequenceStr(String seqStr) throws Exception {
        // Sequence numbers must run from 1 to the entry count. A value outside that range, or an
        // entry with no ":", throws ArrayIndexOutOfBoundsException. A repeated sequence overwrites
        // its slot and leaves another slot at 0. A non-numeric part throws NumberFormatException.
        String[] tmpStr = seqStr.split(",");
        String id = "";
        String sequence = "";
        int[] dashboardIDArr = new int[tmpStr.length];
        for (int i = 0; i < dashboardIDArr.length; i++) {
            String[] tmpStr2 = tmpStr[i].split(":");
            id = tmpStr2[0];
            sequence = tmpStr2[1];
            dashboardIDArr[Integer.parseInt(sequence) - 1] = Integer
                    .parseInt(id);
        }
        return dashboardIDArr;
    }

    public String getUserSetting(String position, int userID) throws Exception {

        String setting = "";

        // 取当前用户USERID首页设置
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT TYPE FROM CFG_USERSETTING WHERE USERID = ");
        sql.append(userID);
        try {
            // The user's TYPE comes back as a string. The check below accepts the literal text
            // "null" as well as null or an empty result.
            setting = dbm.executeQueryString(sql.toString());
            // 首页未设置，默认获取系统首页值
            if ("null".equals(setting) || setting == null
                    || setting.length() == 0) {
                setting = "0";
                sql = new StringBuffer();
                // Adds a row with type 0 for a user with no setting, so later calls to userSetting
                // have a row to update.
                sql.append("INSERT INTO CFG_USERSETTING VALUES(");
                sql.append(userID);
                sql.append(",");
                sql.append("0");
                sql.append(")");
                dbm.insert(sql.toString());
            }
        } catch (Exception ex) {
            log.error("[message]:" + ex.getMessage());
            throw ex;
        }
        return setting;
    }

    /**
     * Returns "true" once the update call completes without throwing.
     */
    public String userSetting(String setting, int userID) throws Exception {

        String result = "false";

        try {

            // 如果是设置成我的首页，且用户还没有我的首页，则将系统首页复制一份
            if ("1".equals(setting)) {
                // The copy happens before TYPE is changed, so the user's dashboard already has
                // rows when it is first shown. A non-numeric setting fails only after this step,
                // in parseInt.
                this.isHavingUserDB(userID);
            }

            StringBuffer sql = new StringBuffer();
            sql.append("UPDATE CFG_USERSETTING SET TYPE = ");
            sql.append(Integer.parseInt(setting));
            sql.append(" WHERE USERID = ");
            sql.append(userID);

            // The UPDATE changes nothing unless a CFG_USERSETTING row exists for this user;
            // getUserSetting creates that row when it is missing.
            dbm.update(sql.toString());
            result = "true";
        } catch (Exception ex) {
            log.error("[message]:" + ex.getMessage());
            throw ex;
        }
        return result;
    }

    /**
     * 判断用户是否有我的首页，如果没有，则将系统首页复制一份
     * 
     * @param userID
     * @throws Exception
     */
    private void isHavingUserDB(int userID) throws Exception {
        // Counts this user's type-1 rows. Only when there are none are all type-0 rows copied,
        // with no platform filter.
        try {
            StringBuffer sbSQL = new StringBuffer();
            sbSQL.append("sELECT COUNT(*) FROM CFG_DASHBOARD WHERE TYPE = ");
            sbSQL.append(this.getType("user"));
            sbSQL.append(" AND USERID = ");
            sbSQL.append(userID);

            // 判断用户是否有我的首页
            if (dbm.executeQueryInt(sbSQL.toString()) <= 0) {
                Vector vResult = dbm
                        .executeQueryVector3("SELECT * FROM CFG_DASHBOARD WHERE TYPE = 0");
                this.insertDashboard(vResult, userID);
            }
        } catch (Exception ex) {
            log.error("[message]:" + ex.getMessage());
            throw ex;
        }
    }

    /**
     * Each copy keeps the system row's RPTID, POSITION, SEQUENCE and RPTTYPE, sets TYPE to 1 and
     * records the given user. Each copy gets its own new ID and timestamp. An empty vector leads
     * to an empty batch.
     */
    private void insertDashboard(Vector vResult, int UserId) throws Exception {
        List<String> sqlList = new ArrayList<String>();
        try {
            StringBuffer sbSQL;
            Hashtable ht;
            for (int i = 0; i < vResult.size(); i++) {
                ht = (Hashtable) vResult.get(i);
                sbSQL = new StringBuffer();
                sbSQL.append("INSERT INTO CFG_DASHBOARD VALUES( ");
                sbSQL.append(new UIDGenerator().getNewID(dbm, "dashboardID"));
                sbSQL.append(",");
                sbSQL.append(ht.get("RPTID").toString());
                sbSQL.append(",");
                sbSQL.append(ht.get("POSITION").toString());
                sbSQL.append(",");
                sbSQL.append(ht.get("SEQUENCE").toString());
                sbSQL.append(",");
                sbSQL.append("1");
                sbSQL.append(",");
                sbSQL.append(ht.get("RPTTYPE").toString());
                sbSQL.append(",");
                sbSQL.append(UserId);
                sbSQL.append(",");
                sbSQL.append(DateUtil.convertDate(new Date()));
                sbSQL.append(",");
                sbSQL.append(UserId);
                sbSQL.append(")");
                sqlList.add(sbSQL.toString());
            }
            dbm.executeBatch(sqlList);
        } catch (Exception ex) {
            log.error("[message]:" + ex.getMessage());
            throw ex;
        }
    }

    /**
     * Joins the allowed report IDs into an IN list. For example, [3, 8, 11] becomes "3,8,11", and
     * no IDs at all gives "0".
     */
    private String getAccessRpt4Custom(int userId) throws Exception {
        int reportIDArr[] = RptAccessCheckerFactory.getAccessChecker().getAllArrive(dbm, userId, 1, 0);
        String str = "0";
        if (reportIDArr.length == 0) {
            return str;
        }
        str = "";
        for (int i = 0; i < reportIDArr.length; i++) {
            str = str + reportIDArr[i] + ",";
        }
        // Removes the trailing comma added by the loop; this runs only when the array is not
        // empty.
        str = str.substring(0, str.length() - 1);
        return str;
    }

}
