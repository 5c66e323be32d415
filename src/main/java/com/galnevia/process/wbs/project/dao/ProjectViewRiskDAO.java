/*
 * Builds and runs filtered, paged queries over two work-item tables: problems from workitem_91 and
 * risks from workitem_92. Both public query methods exclude workflow statuses whose flag is 2, add
 * optional search criteria, a creation-date window and a project restriction, and then splice it
 * all into SQL text. Free-text values go through escapeSql and comma lists through toInList before
 * they are spliced in. Each call runs a count query, saves the page count in pageTotal, fetches
 * one page through DBManager, and maps each row into a ProblemVO or RiskVO. Some rows need further
 * per-row lookups.
 */
package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.wbs.problem.vo.ProblemVO;
import com.galnevia.process.wbs.risk.vo.RiskVO;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Each instance keeps the page count of its last query, so read getPageTotal on the same instance
 * right after the query call.
 */
public class ProjectViewRiskDAO {

    private static ILogger log = LoggerManager.getInstance().create(ProjectViewRiskDAO.class.getName());

    /**
     * Set by getProblemList and getRiskInfo from the count of rows matching the same WHERE clause
     * as the paged query; stays 0 until one of them runs.
     */
    private int pageTotal;

    public int getPageTotal() {
        return pageTotal;
    }

    // 转义单引号，防止拼接到SQL字符串常量中时被注入
    private static String escapeSql(String value) {
        // Doubles every single quote so the value stays inside one SQL string literal, e.g.
        // O'Brien becomes O''Brien. A null value throws NullPointerException, which is why callers
        // check for null first.
        return value.replace("'", "''");
    }

    // 将逗号分隔的取值转换为IN子句中的常量列表
    private static String toInList(String value) {
        // Splits on commas, trims each token, and joins the rendered tokens with commas. For
        // example, "'a',3, b" becomes 'a',3,'b'.
        StringBuilder list = new StringBuilder();
        for (String item : value.split(",")) {
            String token = item.trim();
            if (list.length() > 0) {
                list.append(",");
            }
            // A token already wrapped in single quotes keeps its outer quotes; only its inner text
            // is escaped, so 'x'y' becomes 'x''y'.
            if (token.length() >= 2 && token.startsWith("'") && token.endsWith("'")) {
                list.append("'").append(escapeSql(token.substring(1, token.length() - 1))).append("'");
            } else if (token.matches("-?\\d+")) {
                list.append(token);
            } else {
                list.append("'").append(escapeSql(token)).append("'");
            }
        }
        return list.toString();
    }

    /**
     * 得到有问题的信息集合
     */
    public ArrayList getProblemList(DBManager conn, int pageNo, int pageSize, Map map, int flag, String projectIds,
                                    String str) throws Exception {
        ArrayList problemList = new ArrayList();
        StringBuffer sql = new StringBuffer();
        try {
            //收集FLAG=2的状态ID，这些状态将被排除
            String statusStr = "-100";
            // Gathers the IDs of statuses flagged 2 from the list WorkFlowDAO returns for "91".
            // The list starts at -100 so the NOT IN list always has at least one entry, even when
            // no status matches.
            List<StatusVO> objList = new WorkFlowDAO().getStatuslist(conn, "91");
            for (int i = 0; i < objList.size(); i++) {
                StatusVO status = objList.get(i);
                if (status.getFlag() == 2) {
                    statusStr += "," + status.getStatid();
                }
            }
            // The 1=1 base lets every later condition be appended uniformly as " and ...".
            String tmpSql = " 1=1 ";
            tmpSql += " and projectid!=0";
            // Every flag value, including the map-driven branch, starts from this status
            // exclusion.
            String statusSql = tmpSql + " and objstat not in (" + statusStr + ") ";
            // Flags 0 to 3 ignore the search map entirely. Any other flag value reads the criteria
            // in the else branch, and then map must be non-null.
            if (flag == 0) {
                statusSql = statusSql + " and objstat not in (" + statusStr + ")";
            } else if (flag == 1) {
                statusSql = statusSql + " and objstat not in (" + statusStr + ") ";
            } else if (flag == 2) {
                statusSql = statusSql + " and objstat not in (" + statusStr + ")";
            } else if (flag == 3) {
                statusSql = statusSql + " and objstat not in (" + statusStr + ") ";
            } else {
                // Each text criterion is added only when it is non-null and non-empty. LIKE values
                // are wrapped in % for a substring match and escaped, and list criteria go through
                // toInList.
                String viewType = (String) map.get("viewType");

                //根据查询条件生成查询SQL
                String problemcode = (String) map.get("problemcode");
                if (problemcode != null && !problemcode.equals("")) {
                    statusSql = statusSql + " and problemcode like '%" + escapeSql(problemcode) + "%'";
                }
                String description = (String) map.get("description");
                if (description != null && !description.equals("")) {
                    statusSql = statusSql + " and description like '%" + escapeSql(description) + "%'";
                }
                String problemType = (String) map.get("problemType");
                if (problemType != null && !problemType.equals("")) {
                    // problemType "1,2" yields " and probletype in (1,2)". A value such as "A"
                    // yields in ('A').
                    statusSql = statusSql + " and probletype in (" + toInList(problemType) + ")";
                }
                String status = (String) map.get("status");
                if (status != null && !status.equals("")) {
                    statusSql = statusSql + " and status in (" + toInList(status) + ")";
                }
                String seriousrank = (String) map.get("seriousrank");
                if (seriousrank != null && !seriousrank.equals("")) {
                    statusSql = statusSql + " and seriousrank in (" + toInList(seriousrank) + ")";
                }
                String principalName = (String) map.get("principalName");
                if (principalName != null && !principalName.equals("")) {
                    statusSql += " and principalName like '%" + escapeSql(principalName) + "%'";
                }
                String identifyPersonName = (String) map.get("identifyPersonName");
                if (identifyPersonName != null && !identifyPersonName.equals("")) {
                    statusSql += " and identifyPersonName like '%" + escapeSql(identifyPersonName) + "%'";
                }
                String modifyPersonName = (String) map.get("modifyPersonName");
                if (modifyPersonName != null && !modifyPersonName.equals("")) {
                    statusSql += " and modifyPersonName like '%" + escapeSql(modifyPersonName) + "%'";
                }

                // 时间匹配条件的值
                String principalDate = (String) map.get("principalDate");
                // A missing selector becomes "" so the equals checks below match nothing and no
                // date condition is added.
                if (principalDate == null) {
                    principalDate = "";
                }
                String startDate = (String) map.get("date1");
                String endDate = (String) map.get("date2");
                // The selector value picks the comparison: "1" is not later than date1, "2" not
                // earlier, "3" equal, and "4" between date1 and date2. Both sides go through
                // to_char and to_date with 'yyyy-MM-dd', so the time of day is ignored.
                if (principalDate.equals("1")) {
                    // 不晚于
                    statusSql += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                            + DateUtil.convertDate(startDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                } else if (principalDate.equals("2")) {
                    // 不早于
                    statusSql += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
                            + DateUtil.convertDate(startDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                } else if (principalDate.equals("3")) {
                    // 等于
                    statusSql += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("
                            + DateUtil.convertDate(startDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                } else if (principalDate.equals("4")) {
                    // 介于
                    statusSql += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
                            + DateUtil.convertDate(startDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    // Only the "between" case reads date2, giving an inclusive range on whole
                    // days.
                    statusSql += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                            + DateUtil.convertDate(endDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                }

                // 时间匹配条件的值
                String identifyDate = (String) map.get("identifyDate");
                if (identifyDate == null) {
                    identifyDate = "";
                }
                // startDate and endDate are reused. For the identify date they now hold date3 and
                // date4, and for the modify date below, date5 and date6.
                startDate = (String) map.get("date3");
                endDate = (String) map.get("date4");
                if (identifyDate.equals("1")) {
                    // 不晚于
                    statusSql += " and to_date(to_char(identifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                            + DateUtil.convertDate(startDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                } else if (identifyDate.equals("2")) {
                    // 不早于
                    statusSql += " and to_date(to_char(identifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
                            + DateUtil.convertDate(startDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                } else if (identifyDate.equals("3")) {
                    // 等于
                    statusSql += " and to_date(to_char(identifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("
                            + DateUtil.convertDate(startDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                } else if (identifyDate.equals("4")) {
                    // 介于
                    statusSql += " and to_date(to_char(identifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
                            + DateUtil.convertDate(startDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    statusSql += " and to_date(to_char(identifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                            + DateUtil.convertDate(endDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                }
                // 时间匹配条件的值
                String modifyDate = (String) map.get("modifyDate");
                if (modifyDate == null) {
                    modifyDate = "";
                }
                startDate = (String) map.get("date5");
                endDate = (String) map.get("date6");
                if (modifyDate.equals("1")) {
                    // 不晚于
                    statusSql += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                            + DateUtil.convertDate(startDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                } else if (modifyDate.equals("2")) {
                    // 不早于
                    statusSql += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
                            + DateUtil.convertDate(startDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                } else if (modifyDate.equals("3")) {
                    // 等于
                    statusSql += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("
                            + DateUtil.convertDate(startDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                } else if (modifyDate.equals("4")) {
                    // 介于
                    statusSql += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
                            + DateUtil.convertDate(startDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    statusSql += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                            + DateUtil.convertDate(endDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                }
                // 获取经理姓名

                String ownerName = (map.get("ownerName") == null) ? "" : map.get("ownerName").toString();
                // Keys read through toString here accept any non-null value type, unlike the
                // String casts above, which throw ClassCastException for other types.
                if (!ownerName.equals("")) {
                    statusSql += " and ownerName like '%" + escapeSql(ownerName) + "%'";
                }
                // 获取项目名称

                String projectName = (map.get("projectName") == null) ? "" : map.get("projectName").toString();
                if (!projectName.equals("")) {
                    statusSql += " and projectName like '%" + escapeSql(projectName) + "%'";
                }

                // 选择有文档和无文档
                int fileFlag = Integer.parseInt((map.get("fileflag") == null) ? "0" : map.get("fileflag").toString());
                // fileflag 1 keeps rows with filetype > 0, 2 keeps filetype = 0, and anything else
                // adds no condition. A non-numeric fileflag makes Integer.parseInt throw, and the
                // catch below rethrows it.
                if (fileFlag == 1) {
                    statusSql += " and filetype >0 ";
                } else if (fileFlag == 2) {
                    statusSql += " and filetype =0 ";
                }
                //根据自定义字段查询条件
                ArrayList characList = (ArrayList) map.get("characList");
                String isCharac = (String) map.get("isCharac");
                // Custom-field conditions apply only when characList has entries and isCharac is
                // non-empty. The fragment comes from ObjectCharac and is appended as is.
                if (characList != null && !characList.isEmpty() && isCharac != null && !isCharac.equals("")) {
                    String characSql = ObjectCharac.getSearchCharacSql("problemid", "pj_problem", "QUETION", characList);
                    statusSql = statusSql + characSql.toString();
                }

            }

            //获取当前日期
            String date = DateUtil.getTimeNow(new Date());
            // str must be non-null. "1" is today's createdate, "2" to "4" are the current week and
            // the weeks 7 and 14 days back, "5" is on or before the week's last day minus 28 days,
            // and any other value adds no window.
            if (str.equals("1")) {// 当天
                statusSql += " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("
                        + DateUtil.convertDate(date) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
            } else if (str.equals("2")) {// 本周
                Date weekfirstDate = DateUtil.getFirstDayOfWeek(new Date());
                Date fridayDate = DateUtil.getLastDayOfWeek(new Date());
                statusSql += " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
                        + DateUtil.convertDate(weekfirstDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                statusSql += " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                        + DateUtil.convertDate(fridayDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
            } else if (str.equals("3")) {// 上周
                // Both ends of the current week are shifted by the same number of days, so the
                // window keeps its length.
                Date weekfirstDate = DateUtil.addDays(DateUtil.getFirstDayOfWeek(new Date()), -7);
                Date fridayDate = DateUtil.addDays(DateUtil.getLastDayOfWeek(new Date()), -7);
                statusSql += " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
                        + DateUtil.convertDate(weekfirstDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                statusSql += " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                        + DateUtil.convertDate(fridayDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
            } else if (str.equals("4")) {// 上上周
                Date weekfirstDate = DateUtil.addDays(DateUtil.getFirstDayOfWeek(new Date()), -14);
                Date fridayDate = DateUtil.addDays(DateUtil.getLastDayOfWeek(new Date()), -14);
                statusSql += " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
                        + DateUtil.convertDate(weekfirstDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                statusSql += " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                        + DateUtil.convertDate(fridayDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
            } else if (str.equals("5")) {// 四周前
                // Only an upper bound is set here, so "5" matches everything created up to that
                // day with no lower limit.
                Date weekfirstDate = DateUtil.addDays(DateUtil.getLastDayOfWeek(new Date()), -28);
                statusSql += " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                        + DateUtil.convertDate(weekfirstDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
            }

            SQLUtils sqlUtils = new SQLUtils();
            // The project restriction is always added last, whatever the flag or time window.
            String projectSql = sqlUtils.convertInStatement("projectid", projectIds);
            statusSql += " and " + projectSql;

            // The scalar subqueries add principalName, departName and projectName columns that
            // getVOFromMap reads from each row.
            sql
                    .append(" select workitem_91.*,(select username from org_userinfo where userID=workitem_91.assignto) principalName,(select departmentname from dpt_department where departmentid=workitem_91.departmentid) departName,(select projectname from pj_baseinfo where projectid=workitem_91.projectid) projectName from workitem_91 where "
                            + statusSql);
            //增加排序条件
            sql.append(" order by createdate,name");

            //求得搜索结果的count总数
            StringBuffer sqlTmp = new StringBuffer();
            // The count uses exactly the WHERE text of the paged query, so pageTotal matches the
            // rows that can be paged.
            sqlTmp.append(" select count(*) from workitem_91 where " + statusSql);
            int iCount = 0;
            iCount = conn.executeQueryInt(sqlTmp.toString());
            pageTotal = CommonUtilFunction.getPageTotal(iCount, pageSize);
            //调用分页功能 pageNo当前页数  pageSize 每页中条数
            if (pageNo > CommonUtilFunction.getPageTotal(iCount, pageSize)) {
                pageNo = CommonUtilFunction.getPageTotal(iCount, pageSize);
            }
            // executeQueryVector4 fetches only the requested page. Each element is a Hashtable
            // keyed by upper-case column names.
            Vector resultVector = conn.executeQueryVector4(sql.toString(), pageNo, pageSize);
            Iterator it = resultVector.iterator();
            while (it.hasNext()) {
                Hashtable inner = (Hashtable) it.next();
                ProblemVO problemVo = new ProblemVO();
                // After mapping, each row costs one more query for the project type, so a page of
                // n rows issues n extra queries.
                getVOFromMap(problemVo, inner);
                //得到项目类型
                int projType = conn.executeQueryInt(
                        "select type from pj_baseinfo where projectid=" + inner.get("projectid".toUpperCase()).toString());
                problemVo.setTypeID(projType);
                problemList.add(problemVo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log
                    .error("getProblemList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                            + sql);
            // Callers receive a generic Exception carrying only the message. The original type and
            // SQL are logged just above.
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log
                    .error("getProblemList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                            + sql);
            // The same handling applies to other failures, such as NumberFormatException from
            // fileflag or ParseException from date conversion.
            throw new Exception(e.getMessage());
        }
        return problemList;
    }

    /**
     * 封装VO
     */
    private void getVOFromMap(ProblemVO vo, Hashtable inner) throws ParseException {
        // Columns are looked up by upper-case name. Hashtable cannot hold null, so a column
        // missing from the row makes toString throw NullPointerException.
        vo.setProblemID(CommonUtilFunction.parseInt((inner.get("id".toUpperCase()).toString()))); //ID
        vo.setProblemCode(inner.get("code".toUpperCase()).toString()); //编码
        vo.setProblemname(inner.get("name".toUpperCase()).toString()); //名称
        vo.setProblemType(CommonUtilFunction.parseInt(inner.get("objtype".toUpperCase()).toString())); //问题类型
        vo.setDescription(inner.get("description".toUpperCase()).toString()); //描述
        // createdate is parsed and reformatted to yyyy-MM-dd, so the identify date keeps no time
        // part. An unparsable value throws ParseException.
        vo.setIdentifyPerson((CommonUtilFunction.parseInt(inner.get("creator".toUpperCase()).toString()))); //标识人
        vo.setIdentifyDate((DateUtil.getDateTime(
                "yyyy-MM-dd",DateUtil.convertStringToDate(inner.get("createdate".toUpperCase()).toString())))); //标识日期
        vo.setPrincipalID(CommonUtilFunction.parseInt(inner.get("assignto".toUpperCase()).toString())); //负责人ID
        vo.setPrincipalName(inner.get("principalName".toUpperCase()).toString()); //负责人姓名
        String reqFinishDate = inner.get("reqfinishdate".toUpperCase()).toString();
        // An empty required-finish date is kept as "" rather than parsed, so rows without one do
        // not fail.
        if (!reqFinishDate.equals("")) {
            reqFinishDate = DateUtil.getDateTime("yyyy-MM-dd",DateUtil.convertStringToDate(reqFinishDate));
        }
        vo.setPrincipalDate(reqFinishDate);    //需求完成日期
        vo.setStatus(CommonUtilFunction.parseInt(inner.get("objstat".toUpperCase()).toString())); //状态
        // modifyDate goes through convertStringToString, not the yyyy-MM-dd reformatting used
        // above, so its output format is whatever that helper produces.
        vo.setModifyDate(DateUtil.convertStringToString(inner.get("modifyDate".toUpperCase()).toString())); //更新日期
        vo.setModifyPerson(inner.get("modifyperson".toUpperCase()).toString()); //更新人
        vo.setProjectid(CommonUtilFunction.parseInt(inner.get("projectID".toUpperCase()).toString())); //  项目ID
        vo.setProjectName(inner.get("projectname".toUpperCase()).toString()); //  项目名称
        vo.setDepartid(CommonUtilFunction.parseInt(inner.get("departmentid".toUpperCase()).toString())); //  部门ID
        vo.setDepartName(inner.get("departName".toUpperCase()).toString()); //  部门名称
        vo.setOwner(CommonUtilFunction.parseInt(inner.get("owner".toUpperCase()).toString())); // 经理id
    }

    /**
     * 该方法用于显示项目风险
     */
    public ArrayList getRiskInfo(DBManager manager, int pageNum, int perPage, int op, Map map, int str,
                                 String projectIds, String strTime) throws Exception {
        // Lists risks with paging. pageNum, perPage, op, map, projectIds and strTime shape the
        // query, but the str parameter is not read anywhere in the method.
        ArrayList resultList = new ArrayList(); //存放risk
        StringBuffer sql = new StringBuffer(); //检索风险的sql语句段
        String filterSql = ""; //搜索风险的过滤条件段
        String tempSql = "";
        String statusstr = "-100";
        // This status lookup runs outside the try, so a failure here reaches the caller unwrapped.
        List<StatusVO> objList = new WorkFlowDAO().getStatuslist(manager, "92");
        for (int i = 0; i < objList.size(); i++) {
            StatusVO status = objList.get(i);
            if (status.getFlag() == 2) {
                statusstr += "," + status.getStatid();
            }
        }
        // Without a map, op 0 to 3 excludes statuses flagged 2 and any other op adds no status
        // condition. With a map, only the map criteria apply and no status exclusion is added.
        if (map == null) {
            if (op == 0) {
                tempSql = "  and objstat  not in (" + statusstr + ")";
            } else if (op == 1) {
                tempSql = "  and objstat  not in (" + statusstr + ") ";
            } else if (op == 2) {
                tempSql = "  and objstat not in (" + statusstr + ")";
            } else if (op == 3) {
                tempSql = "  and objstat not in (" + statusstr + ") ";
            }
        } else {
            tempSql += this.getQuerySqlFromMap(map);
        }
        // Every fragment begins with " and " because it is appended after "delflag=0".
        String statusSql = tempSql + " and projectid!=0";
        //获取当前日期
        String date = DateUtil.getTimeNow(new Date());
        // strTime must be non-null. Its codes and week arithmetic match the str window in
        // getProblemList.
        if (strTime.equals("1")) {// 当天
            statusSql += " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("
                    + DateUtil.convertDate(date) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
        } else if (strTime.equals("2")) {// 本周
            Date weekfirstDate = DateUtil.getFirstDayOfWeek(new Date());
            Date fridayDate = DateUtil.getLastDayOfWeek(new Date());
            statusSql += " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
                    + DateUtil.convertDate(weekfirstDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
            statusSql += " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                    + DateUtil.convertDate(fridayDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
        } else if (strTime.equals("3")) {// 上周
            Date weekfirstDate = DateUtil.addDays(DateUtil.getFirstDayOfWeek(new Date()), -7);
            Date fridayDate = DateUtil.addDays(DateUtil.getLastDayOfWeek(new Date()), -7);
            statusSql += " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
                    + DateUtil.convertDate(weekfirstDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
            statusSql += " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                    + DateUtil.convertDate(fridayDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
        } else if (strTime.equals("4")) {// 上上周
            Date weekfirstDate = DateUtil.addDays(DateUtil.getFirstDayOfWeek(new Date()), -14);
            Date fridayDate = DateUtil.addDays(DateUtil.getLastDayOfWeek(new Date()), -14);
            statusSql += " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
                    + DateUtil.convertDate(weekfirstDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
            statusSql += " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                    + DateUtil.convertDate(fridayDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
        } else if (strTime.equals("5")) {// 四周前
            Date weekfirstDate = DateUtil.addDays(DateUtil.getLastDayOfWeek(new Date()), -28);
            statusSql += " and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                    + DateUtil.convertDate(weekfirstDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
        }

        SQLUtils sqlUtils = new SQLUtils();
        // The project condition comes from SQLUtils and is ANDed in the same way as for problems.
        String projectSql = sqlUtils.convertInStatement("projectid", projectIds);
        statusSql += " and " + projectSql;

        // filterSql stays empty, so this statement is just the base select plus statusSql. It is
        // used only to derive the count query.
        sql.append("SELECT * FROM workitem_92 where delflag=0").append(statusSql).append(filterSql);
        try {
            StringBuffer countSql = new StringBuffer();
            // The count statement is built by turning "SELECT *" into "SELECT count(*)" with a
            // regex on every asterisk.
            countSql.append(sql);
            StringBuffer hql = new StringBuffer();
            // The paged query wraps the select in a subquery so the added projectname column can
            // be used in the ORDER BY, newest createdate first. Unlike getProblemList, pageNum is
            // passed on as given.
            hql
                    .append(
                            "select * from (SELECT workitem_92.*,(select projectname from pj_baseinfo where projectid=workitem_92.projectid) projectname FROM workitem_92 where delflag=0 "
                                    + statusSql + ")")
                    .append(" order by createdate desc,projectname desc");
            pageTotal = CommonUtilFunction
                    .getPageTotal(manager.executeQueryInt(countSql.toString().replaceAll("\\*", "count(*)")), perPage);
            //查询出项目的风险
            Vector resultVector = manager.executeQueryVector4(hql.toString(), pageNum, perPage);
            // Each row costs five more queries: the project type and person names for the closer,
            // creator, assignee and modifier.
            Iterator it = resultVector.iterator();
            while (it.hasNext()) {
                RiskVO vo = new RiskVO();
                Hashtable risk = (Hashtable) it.next();
                risk.get("projectid".toUpperCase()).toString();
                String identifyperson = risk.get("creator".toUpperCase()).toString();
                String principalid = risk.get("assignto".toUpperCase()).toString();
                String closePersonId = risk.get("closer".toUpperCase()).toString();
                //项目类型
                String typestr = manager
                        .executeQueryString("select type from pj_baseinfo where projectid="
                                + risk.get("projectid".toUpperCase()).toString());
                vo.setCloseDate(risk.get("CloseDate".toUpperCase()).toString());
                vo.setClosepersonId(CommonUtilFunction.parseInt(closePersonId));
                vo.setClosepersonidName(CommonUtilFunction.getPersonName(manager, closePersonId));
                vo.setDescription(risk.get("Description".toUpperCase()).toString());
                vo.setIdentifyDate(risk.get("createdate".toUpperCase()).toString());
                vo.setIdentifyperson(CommonUtilFunction.parseInt(identifyperson));
                vo.setIdentifypersonName(CommonUtilFunction.getPersonName(manager, identifyperson));
                vo.setPrincipaId(CommonUtilFunction.parseInt(principalid));
                vo.setPrincipalidName(CommonUtilFunction.getPersonName(manager, principalid));
                // projectid goes through Integer.parseInt here, so a non-numeric value throws
                // NumberFormatException and the catch rethrows it.
                vo.setProjectId(Integer.parseInt(risk.get("projectid".toUpperCase()).toString())); //项目ID
                vo.setTypeID(typestr);
                vo.setRiskId(CommonUtilFunction.parseInt(risk.get("id".toUpperCase()).toString()));
                vo.setRiskstateId(CommonUtilFunction.parseInt(risk.get("objstat".toUpperCase()).toString())); //state
                vo.setTitle(risk.get("name".toUpperCase()).toString()); //RiskTitle
                vo.setAfterEffectID(CommonUtilFunction.parseInt(risk.get("afterEffect".toUpperCase()).toString()));
                vo.setRiskType(CommonUtilFunction.parseInt(risk.get("objtype".toUpperCase()).toString()));
                vo.setTimeFrameWork(risk.get("timeFrameWork".toUpperCase()).toString());
                vo.setModifydate(risk.get("Modifydate".toUpperCase()).toString());
                vo.setModifyPerson(CommonUtilFunction.parseInt(risk.get("ModifyPerson".toUpperCase()).toString()));
                vo.setModifyPersonName(
                        CommonUtilFunction.getPersonName(manager, risk.get("ModifyPerson".toUpperCase()).toString()));
                vo.setProjectName(risk.get("projectName".toUpperCase()).toString());
                resultList.add(vo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors here are printed but not logged. Callers get a plain Exception with only the
            // message.
            throw new Exception(e.getMessage());
        }
        return resultList;
    }

    /**
     * 将查询条件从map中读取，并生成查询SQL
     */
    private String getQuerySqlFromMap(Map map) {
        // Builds the map-driven condition string, in which each fragment starts with " and ". It
        // returns "" when no key has a value.
        String sql = "";
        //根据风险标题模糊查询
        if (isExStringInMap(map, "title")) {
            // The title matches as an escaped substring. The person filters below match user IDs
            // whose username contains the escaped text.
            sql += " and TITLE like '%" + escapeSql(String.valueOf(map.get("title"))) + "%'";
        }
        //根据标识人模糊查询
        if (isExStringInMap(map, "identifyperson")) {
            sql +=
                    " and IDENTIFYPERSON in (select userid from org_userinfo where username like '%"
                            + escapeSql(String.valueOf(map.get("identifyperson"))) + "%')";
        }
        //根据更新人查询
        if (isExStringInMap(map, "modifyPersonName")) {
            sql +=
                    " and MODIFYPERSON in (select userid from org_userinfo where username like '%"
                            + escapeSql(String.valueOf(map.get("modifyPersonName"))) + "%')";
        }
        //根据负责人模糊查询
        if (isExStringInMap(map, "username")) {
            sql +=
                    " and PRINCIPALID in (select userid from org_userinfo where username like '%"
                            + escapeSql(String.valueOf(map.get("username"))) + "%')";
        }
        //根据关闭人模糊查询
        if (isExStringInMap(map, "closedPersonName")) {
            sql +=
                    " and CLOSEPERSONID in (select userid from org_userinfo where username like '%"
                            + escapeSql(String.valueOf(map.get("closedPersonName"))) + "%')";
        }
        //根据风险类型过滤
        if (isExStringInMap(map, "riskType")) {
            // riskType, dealstrategy and riskstateid accept comma lists, e.g. "1,3" gives " and
            // RISKTYPE in (1,3)".
            sql += " and RISKTYPE in (" + toInList(String.valueOf(map.get("riskType"))) + ")";
        }
        //根据处理策略过滤
        if (isExStringInMap(map, "dealstrategy")) {
            sql += " and DEALSTRATEGY in (" + toInList(String.valueOf(map.get("dealstrategy"))) + ")";
        }
        //根据风险状态过滤
        if (isExStringInMap(map, "riskstateid")) {
            sql += " and RISKSTATEID in (" + toInList(String.valueOf(map.get("riskstateid"))) + ")";
        }
        //根据影响程度过滤
        if (isExStringInMap(map, "effect")) {
            // Keywords can be combined: the string "高低" adds EFFECT > 17 or EFFECT < 10, so a
            // value of 12 does not match. The value must be a String or the cast throws.
            String strEffect = (String) map.get("effect");
            // The group starts with 1=2, so a non-empty effect containing none of the three
            // keywords yields "( 1=2 )", which is false and returns no rows.
            String tempSql = " and( 1=2 ";
            if (strEffect.indexOf("高") >= 0) {
                tempSql += " or ( EFFECT > 17 )";
            }
            if (strEffect.indexOf("中") >= 0) {
                tempSql += " or ( EFFECT >= 10 and EFFECT <= 17 )";
            }
            if (strEffect.indexOf("低") >= 0) {
                tempSql += " or ( EFFECT < 10 )";
            }
            tempSql = tempSql + ")";
            sql = sql + tempSql;
        }
        //标识日期
        sql += this.setDate2Sql(map, sql, "IDENTIFYDATE", "identifyDate", "date1", "date2");
        //更新日期
        sql += this.setDate2Sql(map, sql, "MODIFYDATE", "modifyDate", "date3", "date4");
        //关闭日期
        sql += this.setDate2Sql(map, sql, "CLOSEDATE", "closedDate", "date5", "date6");
        //根据自定义字段查询条件
        ArrayList characList = (ArrayList) map.get("characList");
        // The date keys pair differently from getProblemList. Here date1 and date2 are for the
        // identify date, date3 and date4 for the modify date, and date5 and date6 for the closed
        // date.
        String isCharac = (String) map.get("isCharac");

        // Same custom-field rule as for problems, but with the risk table, key and
        // characteristic-table arguments.
        if (characList != null && !characList.isEmpty() && isCharac != null && !isCharac.equals("")) {
            String characSql =
                    ObjectCharac.getSearchCharacSql("riskid", "pj_riskinfo", "pj_riskcharac", "riskid", "RISK",
                            characList);
            sql = sql + characSql.toString();
        }
        return sql;
    }

    /**
     * 判断一个String类型的值在map中是否有值
     */
    private boolean isExStringInMap(Map map, String key) {
        // A non-String value never equals "", so any non-null non-String value counts as present.
        if (map.get(key) != null && !map.get(key).equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns one day-precision comparison on dateColumn chosen by the flag in flagName, or ""
     * when the flag is missing or not 1 to 4.
     */
    private String setDate2Sql(Map map, String sql, String dateColumn, String flagName, String date1Name, String date2Name) {
        String tempSql = "";
        String typeValue = (String) map.get(flagName);
        if (typeValue == null) {
            return "";
        }
        String date1 = (String) map.get(date1Name);
        String date2 = (String) map.get(date2Name);
        // For example, dateColumn CLOSEDATE with closedDate "2" gives " and
        // to_date(to_char(CLOSEDATE,'yyyy-MM-dd'),'yyyy-MM-dd') >= " followed by date5 converted
        // the same way.
        if (typeValue.equals("1")) {
            //不晚于
            tempSql += " and to_date(to_char(" + dateColumn + ",'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                    + DateUtil.convertDate(date1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
        } else if (typeValue.equals("2")) {
            //不早于
            tempSql += " and to_date(to_char(" + dateColumn + ",'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
                    + DateUtil.convertDate(date1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
        } else if (typeValue.equals("3")) {
            //等于
            tempSql += " and to_date(to_char(" + dateColumn + ",'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("
                    + DateUtil.convertDate(date1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
        } else if (typeValue.equals("4")) {
            //介于
            tempSql += " and to_date(to_char(" + dateColumn + ",'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
                    + DateUtil.convertDate(date1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
            // Only "4" reads date2Name. The two conditions together make an inclusive range.
            tempSql += " and to_date(to_char(" + dateColumn + ",'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                    + DateUtil.convertDate(date2) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
        }
        // The result is appended by the caller. The sql argument plays no part in it.
        return tempSql;
    }
}
