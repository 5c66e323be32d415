/*
 * Builds a monthly cost summary report, one row per cost category, with each row's columns holding
 * the amount for one month. getData first sums a labor-cost row and a non-labor-cost row per
 * month, then adds one row for each non-labor cost type, and returns them with a total row first.
 * Labor cost combines FEEDETAILS amounts with approved timesheet hours multiplied by each resource
 * type's fee rate. The setters must run before getData, since the SQL is built from the ID lists
 * and monthList.
 */
package com.galnevia.report.org;

import com.galnevia.report.result.ListResult;
import com.galnevia.report.result.inf.IResult;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 按月汇总人工成本与非人工成本的报表生成器
 */
public class FeeSumReport extends AbstractReportGenerator {
    
    /**
     * Comma-separated numeric cost type IDs; the value "0" skips the non-labor row and all
     * per-type rows.
     */
    private String unp_costTypeID = "10001,10002,10003,10004,10005,10006,10007,10008,10009,10010";
    
    private String p_costTypeID = "1,2,3,4,5,6,7,8,9,10"; // 人工成本ID
    
    /**
     * Comma-separated months, compared as text against TO_CHAR(...,'yyyy-mm'), so each entry must
     * use that format.
     */
    private String monthList = ""; // 月份列表
    
    /**
     * 非人工成本ID设置
     */
    public void setUNPcostTypeID(String unp_costTypeID) {
        this.unp_costTypeID = unp_costTypeID;
    }
    
    /**
     * 人工成本ID设置
     */
    public void setPcostType(String p_costTypeID) {
        this.p_costTypeID = p_costTypeID;
    }
    
    /**
     * 月份列表设置
     */
    public void setMonthList(String monthList) {
        this.monthList = monthList;
    }
    
    /**
     * Declares fifteen columns: the type name, twelve month slots and two flags; getData fills
     * rows under the same names in upper case.
     */
    @Override
    protected IResult crtResult() {
        
        ListResult retTemp = new ListResult();
        retTemp.setColNameList("type,month1,month2,month3,month4,month5,month6,month7,month8,month9,month10,month11,month12,isChartData,isSpace");
        return retTemp;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected Vector getData(String cond)
        throws Exception {
        
        Vector data = new Vector();// 业务处理层结果
        String type = ""; // 成本类型数据类型
        // Month i is written to slot i of totalFee and to key MONTH(i+1), so the list may hold at
        // most twelve months.
        String[] months = monthList.split(",");
        Hashtable map = null;
        
        // 各月份总成本
        double totalFee[] = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
        
        // 计算人工成本
        if (!"0".equals(p_costTypeID)) {
            map = new Hashtable();
            type = "人工成本";
            map.put("TYPE", type);
            for (int i = 0; i < months.length; i++) {
                String month = months[i];
                double fee = getPFee2(month, cond);
                map.put("MONTH" + (i + 1), formatValue(fee));
                totalFee[i] += fee;
            }
            map.put("ISCHARTDATA", false);
            map.put("ISSPACE", 1);
            data.add(map);
        }
        
        // 获取非人工成本数据
        if (!"0".equals(unp_costTypeID)) {
            map = new Hashtable();
            type = "非人工成本";
            map.put("TYPE", type);
            for (int i = 0; i < months.length; i++) {
                String month = months[i];
                // Type 0 asks getUnPFee2 for the sum over every ID in unp_costTypeID at once.
                double fee = getUnPFee2(0, month, cond);
                map.put("MONTH" + (i + 1), formatValue(fee));
                totalFee[i] += fee;
            }
            map.put("ISCHARTDATA", false);
            map.put("ISSPACE", 1);
            data.add(map);
            
            // 获取非人工成本类型数据
            Vector tempFee = getCostType2();
            
            if (tempFee != null) {
                if (tempFee != null && tempFee.size() != 0) {
                    for (int i = 0; i < tempFee.size(); i++) {
                        
                        // Each entry comes from getCostType2, so ID and NAME are the aliased
                        // COSTID and NAME columns.
                        Hashtable feeTemp = (Hashtable) tempFee.get(i);
                        String typeID = feeTemp.get("ID").toString();
                        String typeName = feeTemp.get("NAME").toString();
                        Hashtable mapTemp = new Hashtable();
                        mapTemp.put("TYPE", typeName);
                        for (int j = 0; j < months.length; j++) {
                            String month = months[j];
                            double fee = getUnPFee2(Integer.parseInt(typeID), month, cond);
                            // Per-type amounts are not added to totalFee, because the aggregate
                            // non-labor row already counts the same IDs.
                            mapTemp.put("MONTH" + (j + 1), formatValue(fee));
                        }
                        mapTemp.put("ISCHARTDATA", false);
                        // ISSPACE gives the row level: 0 for the total, 1 for the two category
                        // rows, 2 for per-type rows.
                        mapTemp.put("ISSPACE", 2);
                        data.add(mapTemp);
                    }
                }
                
            }
            
        }
        
        // 总计
        Hashtable totalMap = new Hashtable();
        type = "总计";
        totalMap.put("TYPE", type);
        for (int i = 0; i < months.length; i++) {
            totalMap.put("MONTH" + (i + 1), formatValue(totalFee[i]));
        }
        totalMap.put("ISCHARTDATA", true);
        totalMap.put("ISSPACE", 0);
        // The total row is placed ahead of the category rows and is the only one flagged as chart
        // data.
        Vector dataResult = new Vector();
        dataResult.add(totalMap);
        dataResult.addAll(data);
        return dataResult;
    }
    
    /**
     * 非人工成本数据获取
     * 
     * @param type 非人工成本类型
     * @param month 月份
     * @param cond 过滤条件
     * @return double
     * @throws Exception
     */
    private double getUnPFee2(int type, String month, String cond)
        throws Exception {
        
        double fee = 0;
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT SUM(MONEY) MONEY FROM FEEDETAILS BASE ");
        sql.append("WHERE ");
        
        // A type of 0 selects every configured non-labor ID; any other value filters to that
        // single ID.
        if (type != 0) {
            sql.append(" COSTTYPE = ").append(type);
        }
        else {
            sql.append(" COSTTYPE in (").append(toIdList(unp_costTypeID)).append(")");
        }
        sql.append(" AND TO_CHAR(OCCURDATE,'yyyy-mm') = '").append(quoteLiteral(month)).append("'");
        // cond is appended verbatim after the month test, so it must be empty or begin with a
        // connective such as AND.
        sql.append(cond);
        fee = dbm.executeQueryDouble(sql.toString());
        return fee;
    }
    
    /**
     * 人工成本数据获取
     * 
     * @param month 月份
     * @param cond 过滤条件
     * @return double
     * @throws Exception
     */
    private double getPFee2(String month, String cond)
        throws Exception {
        StringBuffer sql = new StringBuffer();
        StringBuffer sql2 = new StringBuffer();
        double fee2 = 0.0;
		sql.append("SELECT SUM(MONEY) MONEY FROM FEEDETAILS BASE ");
        sql.append("WHERE COSTTYPE IN (").append(toIdList(p_costTypeID)).append(") AND TO_CHAR(OCCURDATE,'yyyy-mm') = '")
            .append(quoteLiteral(month)).append("'");
        sql.append(cond);
		fee2 = dbm.executeQueryDouble(sql.toString());
        // The second query prices approved timesheet hours: hours are summed per user and fee
        // rate, then each group's hours times its rate is added to the FEEDETAILS sum.
        sql2.append("SELECT A.USERID,SUM(B.MANHOUR) MANHOUR,D.FEERATE FEERATE FROM WK_TIMESHEET A ");
        sql2.append("LEFT JOIN WK_TIMESHEETDETAIL B ON A.TIMESHEETID = B.TIMESHEETID ");
        sql2.append("LEFT JOIN ORG_USERINFO BASE ON A.USERID = BASE.USERID ");
        sql2.append("LEFT JOIN CFG_RESOURCETYPE D ON BASE.RESOURCETYPEID = D.RESOURCETYPEID ");
        sql2.append("WHERE B.MANHOUR>0 AND A.APPROVALSTATE = 1 ");
        // In this query BASE is ORG_USERINFO, so the department filter is switched to its attach
        // column; the match is case-sensitive and only rewrites the lower-case form.
        cond = cond.replace("base.departmentid", "base.attachdepartmentid");
        sql2.append(cond);
        sql2.append(" AND TO_CHAR(B.TIMESHEETDATE,'YYYY-MM') = '").append(quoteLiteral(month)).append("' GROUP BY A.USERID,D.FEERATE");
        
        // 获取工时报工数据
        Vector feedata = dbm.executeQueryVector3(sql2.toString());
        Hashtable feeTemp = null;
        
        if (feedata != null) {
            if (feedata.size() != 0) {
                for (int i = 0; i < feedata.size(); i++) {
                    feeTemp = (Hashtable) feedata.get(i);
                    // A null MANHOUR counts as 0, as does a null or blank FEERATE; for example 8
                    // hours at rate 50 add 400 to fee2.
                    fee2 += Double.valueOf(feeTemp.get("MANHOUR") == null ? "0" : feeTemp.get("MANHOUR").toString())
                        * Double.valueOf(feeTemp.get("FEERATE") == null || "".equals(feeTemp.get("FEERATE").toString())
                            ? "0"
                            : feeTemp.get("FEERATE").toString());
                }
                
            }
        }
        return fee2;
    }
    
    /**
     * 获取成本类型
     * 
     * @return Vector
     * @throws Exception
     */
    private Vector getCostType2()
        throws Exception {
        StringBuffer sql = new StringBuffer();
        // The IDs pass through toIdList, so only parsed numbers reach the IN list.
        sql.append("SELECT COSTID AS ID,NAME FROM CFG_COSTTYPE WHERE costid in (" + toIdList(unp_costTypeID) + ")");
        // 获取数据
        return dbm.executeQueryVector3(sql.toString());
        
    }
    
    /**
     * 字符串常量转义
     */
    private String quoteLiteral(String value) {
        // Doubles each single quote, so a'b becomes a''b inside the SQL string literal.
        return value.replace("'", "''");
    }
    
    /**
     * 成本类型ID列表格式化
     */
    private String toIdList(String ids) {
        StringBuilder sb = new StringBuilder();
        // Each entry is trimmed and parsed as a long, so " 3, 7" becomes "3,7", and a non-numeric
        // entry throws NumberFormatException.
        for (String id : ids.split(",")) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(Long.parseLong(id.trim()));
        }
        return sb.toString();
    }
    
    /**
     * 数据四舍五入
     * 
     * @param src
     * @return double
     */
    public double rounds(double src) {
        // new BigDecimal(double) keeps the exact binary value, so 2.345, stored just below 2.345,
        // rounds to 2.34 rather than 2.35.
        BigDecimal bg = (new BigDecimal(src)).setScale(2, BigDecimal.ROUND_HALF_UP);
        return bg.doubleValue();
    }
    
    /**
     * 判断有无超出预算
     */
    private String isLTZero(double temp) {
        String result = "";
        if (temp < 0) {
            result = "超预算：" + temp;
        }
        // Removing "-" turns -12.5 into "超预算：12.5"; values of zero or above give an empty string.
        return result.replace("-", "");
    }
    
    /**
     * 设置默认值为0.00
     */
    private String formatValue(double value) {
        String temp = "";
        // "0.00" keeps the leading zero, so 0.5 becomes "0.50". Zero is special-cased to keep
        // "0.00". There is no grouping, so 1234.5 becomes "1234.50".
        DecimalFormat df = new DecimalFormat("0.00");
        if (value == 0) {
            temp = "0.00";
        }
        else {
            // DecimalFormat rounds half-even by default, so 1.125 gives "1.12", and negative
            // values keep their minus sign.
            temp = df.format(value);
        }
        
        return temp;
    }
    
}
