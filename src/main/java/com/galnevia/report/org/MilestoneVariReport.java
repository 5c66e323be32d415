/*
 * Counts milestones by how far the forecast end date deviates from the planned end date, and
 * produces two lists. The main list has seven deviation bands, each with a count and a rule. The
 * assist list has nine summary figures for all, unfinished and finished milestones. crtResult
 * first copies SQL fragments from the milestone, plan-date and project conditions into fields.
 * getData then uses them to query milestone rows, and formatData passes those rows to
 * getFilterData, which fills the counters and emits every output row. The counters are instance
 * fields that start at zero and are only ever incremented.
 */
package com.galnevia.report.org;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.report.condition.MilestoneCondition;
import com.galnevia.report.condition.PlanDateCondition;
import com.galnevia.report.condition.ProjectCondition;
import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.result.ListResult;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * 里程碑偏差分析报表生成器
 */
public class MilestoneVariReport extends AbstractAssisReportGenerator {
    // 查询条件
    private String mscond = null;
    /**
     * Each filter fragment stays null unless getFilterCond finds a matching condition, and a null
     * or empty fragment adds nothing to the WHERE clause.
     */
    private String datecond = null;
    private String pjcond = null;
    // 里程碑延迟统计（全部、未完成、已完成）
    private int milestones[][] = new int[3][3];
    // 里程碑偏差分析信息
    private int varis[] = new int[7];
    // 常量
    private static final String variname[] = {
        "超前4周以上", "超前1-4周", "正负一周以内", "延迟1-2周", "延迟2-4周", "延迟4-8周", "延迟8周以上"
    };
    /**
     * Indexed in step with variname and varis: index 0 is the earliest band and index 6 the
     * latest, matching the band numbers chosen in getFilterData.
     */
    private static final String variremark[] = {
        "里程碑偏差天数<-4*7天",
        "-4*7天<=里程碑偏差天数<-1*7天",
        "-1*7天<=里程碑偏差天数<1*7天",
        "1*7天<=里程碑偏差天数<2*7天",
        "2*7天<=里程碑偏差天数<4*7天",
        "4*7天<=里程碑偏差天数<8*7天",
        "8*7天<=里程碑偏差天数"
    };
    /**
     * Rows follow the first index of milestones (0 all, 1 unfinished, 2 finished), and columns
     * follow its second index (count, delayed count, delayed days), as filled by sum.
     */
    private static final String assisname[][] = {
        {
            "里程碑总数量", "延迟里程碑总数量", "延迟里程碑偏差总天数"
        },
        {
            "未完成里程碑数量", "未完成里程碑预期延迟总数量", "未完成里程碑预期延迟总天数"
        },
        {
            "已完成里程碑数量", "已完成里程碑延迟总数量", "已完成里程碑延迟总天数"
        }
    };

    @Override
    protected void crtResult() {
        // init has to run before getData, because it sets the filter fields that the query reads.
        init();
        mainret = new ListResult();
        mainret.setColNameList("vari,num,remark");
        assisret = new ListResult();
        assisret.setColNameList("vari,num");
    }

    @Override
    protected void formatData(Vector data)
        throws Exception {
        // 统计偏差数据
        getFilterData(data);
    }

    @Override
    protected Vector getData(String cond)
        throws Exception {
        // SQL语句
        StringBuffer sql = new StringBuffer();
        // 获取里程碑数据
        sql.append("select p.forecastenddate, p.planenddate, ").append("p.actualstartdate actual from pj_phase p ");
        sql.append("where p.delflag=0 and p.phaseorstep=3");
        sql.append(" and p.forecastenddate is not null");
        // 排除计划完成时间为空的里程碑
        sql.append(" and p.planenddate is not null");
        // 项目过滤条件
        sql.append(" and exists(");
        // The project filter sits inside an EXISTS subquery on pj_baseinfo aliased base, so pjcond
        // must refer to base columns; the subquery is tied to each milestone by projectid.
        sql.append("select base.projectid from pj_baseinfo base where base.delflag=0");
        if (pjcond != null && pjcond.length() > 0) {
            sql.append(" and ").append(pjcond);
        }
        sql.append(" and base.projectid=p.projectid)");
        // The milestone and date fragments were built with alias p, so they filter pj_phase
        // directly.
        if (mscond != null && mscond.length() > 0) {
            sql.append(" and ").append(mscond);
        }
        if (datecond != null && datecond.length() > 0) {
            sql.append(" and ").append(datecond);
        }
        // 应用Select
        return dbm.executeQueryVector3(sql.toString());
    }

    /**
     * 初始化
     * 
     */
    private void init() {
        getFilterCond();
    }

    /**
     * 获取过滤条件
     * 
     */
    @SuppressWarnings({
        "rawtypes", "unchecked"
    })
    private void getFilterCond() {
        // If condlist holds several conditions of the same kind, the last one wins, because each
        // match overwrites the field.
        for (int i = 0; i < condlist.size(); i++) {
            if (condlist.get(i) instanceof MilestoneCondition) {
                mscond = ((ICondition) condlist.get(i)).makeSQL("STAT", "p");
            }
            if (condlist.get(i) instanceof PlanDateCondition) {
                datecond = ((ICondition) condlist.get(i)).makeSQL("", "p");
            }
            if (condlist.get(i) instanceof ProjectCondition) {
                pjcond = ((ProjectCondition) condlist.get(i)).makeSQL();
            }
        }
    }

    @SuppressWarnings("rawtypes")
    private void getFilterData(Vector data)
        throws Exception {
        int var;
        Hashtable t;
        Date date1, date2;
        int vari;
        for (Iterator i = data.iterator(); i.hasNext();) {
            t = (Hashtable) i.next();
            // 预计完成时间
            date1 = getDate(t.get("FORECASTENDDATE").toString());
            // 计划完成时间
            date2 = getDate(t.get("PLANENDDATE").toString());
            // Rows with an empty forecast date or plan date are skipped and counted nowhere.
            if (date1 == null || date2 == null) {
                continue;
            }
            else {
                // 偏差天数
                var = DateUtil.getDays(date1, date2);
                // 状态简化
                if (var >= -4 * 7 && var < -1 * 7) {
                    vari = 1; // 超前1~4周
                }
                else if (var >= -1 * 7 && var < 1 * 7) {
                    vari = 2; // 正负一周以内
                }
                else if (var >= 1 * 7 && var < 2 * 7) {
                    vari = 3; // 延迟1~2周
                }
                else if (var >= 2 * 7 && var < 4 * 7) {
                    vari = 4; // 延迟2~4周
                }
                else if (var >= 4 * 7 && var < 8 * 7) {
                    vari = 5; // 延迟4~8周
                }
                else if (var >= 8 * 7) {
                    vari = 6; // 延迟8周以上
                }
                else {
                    vari = 0; // 超前4周以上
                }
                // Bands are half-open at multiples of 7 days: var = 10 falls in [7,14) and goes to
                // band 3, var = -28 goes to band 1, and var = -29 matches no range and lands in
                // band 0.
                varis[vari]++; // 记录
                
                // 实际开始时间
                date1 = getDate(t.get("ACTUAL").toString());
                // 延迟分析
                sum(0, var);
                // 未完成的里程碑
                if (date1 == null) {
                    // Rows whose ACTUAL value is empty count as unfinished and the rest as
                    // finished, so each row adds to row 0 and to exactly one of rows 1 and 2.
                    sum(1, var);
                }
                // 完成的里程碑
                else {
                    sum(2, var);
                }
            }
        }
        // Output rows are added only after every data row has been counted: seven go to the main
        // list and nine to the assist list.
        for (int i = 0; i < 7; i++) {
            newVari(i);
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                newAssis(i, j);
            }
        }
    }

    private Date getDate(String dateStr)
        throws Exception {
        if (dateStr == null) {
            return null;
        }
        else if (dateStr.length() > 10) {
            // Strings longer than 10 characters go to DateUtil's default format, strings of 1 to
            // 10 characters are read as yyyy-MM-dd, and null or empty gives null.
            return DateUtil.convertStringToDate(dateStr);
        }
        else if (dateStr.length() > 0) {
            return DateUtil.convertStringToDate("yyyy-MM-dd", dateStr);
        }
        else {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private void newVari(int var) {
        Hashtable t = new Hashtable();
        t.put("VARI", variname[var]);
        t.put("NUM", varis[var]);
        t.put("REMARK", variremark[var]);
        mainret.addResult(t);
    }

    @SuppressWarnings("unchecked")
    private void newAssis(int i, int j) {
        Hashtable t = new Hashtable();
        t.put("VARI", assisname[i][j]);
        t.put("NUM", milestones[i][j]);
        assisret.addResult(t);
    }

    /**
     * Column 0 counts every call, and only positive days count as delayed: var = 10 adds 1, 1 and
     * 10, while var = 0 or -3 adds 1 to column 0 only.
     */
    private void sum(int i, int days) {
        milestones[i][0]++;
        if (days > 0) {
            milestones[i][1]++;
            milestones[i][2] += days;
        }
    }
}
