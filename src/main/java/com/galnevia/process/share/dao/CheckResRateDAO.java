/*
 * Checks whether a standard workload rate overlaps an existing, undeleted rate in the res_rate
 * table for the same scope. Each period has a start and an optional end, each a (year, number)
 * pair compared year first, then number. Both checkRate variants query candidate rows and skip the
 * row whose rateid matches the incoming record, so an update does not clash with itself. They
 * return false on the first overlap or on any exception; true means no row conflicted, including
 * when none were found. columnName guards the one identifier spliced into the SQL text.
 */
package com.galnevia.process.share.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.resourcerate.vo.ResourceRateVO;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CheckResRateDAO {
    public DBManager dbm = null;

    /**
     * 构造函数
     * @param dbm DBManager
     */
    public CheckResRateDAO(DBManager dbm) {
        this.dbm = dbm;
    }

    public static String columnName(String name) {
        // Accepts only a letter or underscore followed by letters, digits or underscores; "userid"
        // passes, "user id" throws, and inside checkRate that exception turns into a false result.
        if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("invalid column name");
        }
        return name;
    }

    /**
     * 检查某一类型下，维护的标准工作量信息是否有冲突
     * @param rr ResourceRateVO
     * @param type String
     * @param opt int
     * @return boolean
     */
    public boolean checkRate(ResourceRateVO rr, String type, int opt) {
        boolean flag = true;
        try {
            Vector vResult = new Vector();

            // For the userid scope the query ignores resourcetypeid; otherwise an id of -100
            // selects rows whose resourcetypeid is null instead of matching a value.
            if (type.equals("userid")) {
                vResult = dbm.executeQueryVector3(
                        "select rateid,startyear,startnumber,endyear,endnumber from res_rate where delflag='0'  and " +
                        columnName(rr.getType()) + "='" + rr.getTypeValue() + "'");
            } else {
                vResult = dbm.
                        executeQueryVector3(
                                "select rateid,startyear,startnumber,endyear,endnumber from res_rate where " + (rr.getResourcetypeId() != -100 ? "resourcetypeid='" +
                                rr.getResourcetypeId() + "'" : "resourcetypeid is null") + " and delflag='0'  and " + columnName(rr.getType()) +"='" + rr.getTypeValue() + "'");
            }
            for (Enumeration eResult = vResult.elements();
                                 eResult.hasMoreElements(); ) {
                Hashtable temp = (Hashtable) eResult.nextElement();
                //结束工作量年份
                String endYear = "";
                //结束工作量编号
                String endNumber = "";
                //开始工作量年份
                String startYear = "";
                //开始工作量编号
                String startNumber = "";
                //首先判断是否是更新，如果是更新，就跳过该记录
                String rateid = (String) temp.get("rateid".toUpperCase());
                // Compared as strings, so the record's own row is skipped; a null rateid column
                // throws and the method returns false.
                if (rateid.equals(String.valueOf(rr.getRateId()))) {
                    continue;
                }

                // Empty columns stay 0, and an end year of 0 is treated below as an open end.
                int startYear_i = 0;
                int startNumber_i = 0;
                int endYear_i = 0;
                int endNumber_i = 0;
                //在库中检验每一条rate是否和当前rate有重合的
                startYear = (String) temp.get("startyear".toUpperCase());
                startNumber = (String) temp.get("startnumber".toUpperCase());
                endYear = (String) temp.get("endyear".toUpperCase());
                endNumber = (String) temp.get("endnumber".toUpperCase());

                // Non-empty values must be integers; a parse failure ends the check with false
                // through the catch.
                if (!startYear.equals("")) {
                    startYear_i = Integer.parseInt(startYear);
                }
                if (!startNumber.equals("")) {
                    startNumber_i = Integer.parseInt(startNumber);
                }

                if (!endYear.equals("")) {
                    endYear_i = Integer.parseInt(endYear);
                }
                if (!endNumber.equals("")) {
                    endNumber_i = Integer.parseInt(endNumber);
                }
                //开始判断
                if (endYear_i == 0 && !rr.getEndFiscalName().equals("")) { //数据库中结束工作量为空，记录中结束工作量不为空
                    //记录的结束早于数据库的开始
                    if (rr.getEndYear() < startYear_i ||
                        rr.getEndYear() == startYear_i &&
                        rr.getEndNumber() < startNumber_i) {
                        continue; //无冲突
                    } else {
                        return false;
                    }
                }
                // Existing row closed, incoming open-ended: there is no clash only if the row ends
                // before the incoming start.
                if (endYear_i != 0 && rr.getEndFiscalName().equals("")) { //数据库中结束工作量不为空，记录中结束工作量为空
                    if (endYear_i < rr.getStartYear() ||
                        endYear_i == rr.getStartYear() &&
                        endNumber_i < rr.getStartNumber()) {
                        continue; //无冲突
                    } else {
                        return false;
                    }
                }

                // Both closed: the periods are disjoint when the row ends before the record starts
                // or starts after it ends; for a row 2019/1–2019/12 and a record from 2020/1, 2019
                // < 2020 gives no clash, while equal endpoints count as overlap. If neither end is
                // set, no branch fires and the loop returns false, since two open-ended periods
                // always meet.
                if (endYear_i != 0 && !rr.getEndFiscalName().equals("")) { //数据库中结束工作量不为空，记录中结束工作量不为空
                    //数据库中的非重合情况
                    if (endYear_i < rr.getStartYear() ||
                        endYear_i == rr.getStartYear() &&
                        endNumber_i < rr.getStartNumber() ||
                        startYear_i > rr.getEndYear() ||
                        startYear_i == rr.getEndYear() &&
                        startNumber_i > rr.getEndNumber()) {
                        continue;
                    } else { //数据库中的重合了
                        return false;
                    }
                }
                //两者结束工作量均为空，必然重合
                return false;
            }
        } catch (Exception e) {
            // Any failure, from the query, columnName or parsing, reports a conflict rather than
            // success.
            flag = false;
        }
        return flag;
    }

    /**
     * 检查给定对象下，维护的标准工作量信息是否有冲突
     * @param rr ResourceRateVO
     * @return boolean
     */
    public boolean checkRate(ResourceRateVO rr) {
        boolean flag = true;
        try {
            // Only rows for the resource type with no project, department or user scope are
            // compared, so this variant checks rates defined at resource-type level alone.
            Vector vResult = dbm.
                    executeQueryVector3(
                            "select rateid, startyear,startnumber,endyear,endnumber from res_rate where resourcetypeid='" +
                            rr.getResourceTypeId() + "' and delflag='0' and projectid is null and departmentid is null and userid is null");

            for (Enumeration eResult = vResult.elements();
                                 eResult.hasMoreElements(); ) {
                Hashtable temp = (Hashtable) eResult.nextElement();
                String rateid = (String) temp.get("rateid".toUpperCase());
                //结束工作量年份
                String endYear = "";
                //结束工作量编号
                String endNumber = "";
                //开始工作量年份
                String startYear = "";
                //开始工作量编号
                String startNumber = "";
                //首先判断是否是更新，如果是更新，就跳过该记录
                if (rateid.equals(String.valueOf(rr.getRateId()))) {
                    continue;
                }

                int startYear_i = 0;
                int startNumber_i = 0;
                int endYear_i = 0;
                int endNumber_i = 0;
                //在库中检验每一条rate是否和当前rate有重合的
                startYear = (String) temp.get("startyear".toUpperCase());
                startNumber = (String) temp.get("startnumber".toUpperCase());
                endYear = (String) temp.get("endyear".toUpperCase());
                endNumber = (String) temp.get("endnumber".toUpperCase());

                if (!startYear.equals("")) {
                    startYear_i = Integer.parseInt(startYear);
                }
                if (!startNumber.equals("")) {
                    startNumber_i = Integer.parseInt(startNumber);
                }

                if (!endYear.equals("")) {
                    endYear_i = Integer.parseInt(endYear);
                }
                if (!endNumber.equals("")) {
                    endNumber_i = Integer.parseInt(endNumber);
                }
                //开始判断
                if (endYear_i == 0 && !rr.getEndFiscalName().equals("")) { //数据库中结束工作量为空，记录中结束工作量不为空
                    //记录的结束早于数据库的开始
                    if (rr.getEndYear() < startYear_i ||
                        rr.getEndYear() == startYear_i &&
                        rr.getEndNumber() < startNumber_i) {
                        continue; //无冲突
                    } else {
                        return false;
                    }
                }
                if (endYear_i != 0 && rr.getEndFiscalName().equals("")) { //数据库中结束工作量不为空，记录中结束工作量为空
                    if (endYear_i < rr.getStartYear() ||
                        endYear_i == rr.getStartYear() &&
                        endNumber_i < rr.getStartNumber()) {
                        continue; //无冲突
                    } else {
                        return false;
                    }
                }

                if (endYear_i != 0 && !rr.getEndFiscalName().equals("")) { //数据库中结束工作量不为空，记录中结束工作量不为空
                    //数据库中的非重合情况
                    if (endYear_i < rr.getStartYear() ||
                        endYear_i == rr.getStartYear() &&
                        endNumber_i < rr.getStartNumber() ||
                        startYear_i > rr.getEndYear() ||
                        startYear_i == rr.getEndYear() &&
                        startNumber_i > rr.getEndNumber()) {
                        continue;
                    } else { //数据库中的重合了
                        return false;
                    }
                }
                //两者结束工作量均为空，必然重合
                return false;
            }
        } catch (Exception e) {
            // As in the scoped variant, any exception is reported as a conflict.
            flag = false;
        }
        return flag;
    }
}
