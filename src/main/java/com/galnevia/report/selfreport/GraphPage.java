/*
 * Wraps a select in database-specific paging with a fixed page size. toSQL returns the plain query
 * when the size is zero or less. Otherwise it turns a 1-based page number into a row offset and
 * picks SQL Server, Oracle or MySQL syntax from the jdbc.dbtype parameter. It uses the Oracle form
 * when the type is unknown or cannot be read.
 */
package com.galnevia.report.selfreport;

import com.galnevia.business.configmanager.Environment;

/**
 * 分页提取条件
 */
public class GraphPage {
    //页面尺寸
    private int pagenum = 0;
    public GraphPage(int pagenum){
        this.pagenum = pagenum;
    }
    //获取页面尺寸
    public int getPagenum(){
        return this.pagenum;
    }
    //查询是否须要分页查询
    public boolean hasPage(){
        return this.pagenum>0;
    }
    //查询数据的sql组装
    public String toSQL(String selStr,String afterFrom){
        return toSQL(selStr,afterFrom,1);
    }
    //查询数据的sql组装
    public String toSQL(String selStr,String afterFrom,int pageno){
        if(pagenum<=0)
            return this.getBaseSQL(selStr,afterFrom);
        int temppageno = 0;
        // This is the number of rows skipped before the page. With page size 20, page 3 gives
        // (3-1)*20 = 40, and a page number of 0 or less counts as the first page.
        temppageno = ( pageno>0?( (pageno - 1) * pagenum):0);
        try{
            //获取数据库类型
            String dbSupport = Environment.getInstance().getParameter("jdbc.dbtype").getValue();
            if (dbSupport.equalsIgnoreCase("sqlserver")) {
                return getMSSQLPageSQL(selStr, afterFrom, temppageno);
            } else if (dbSupport.equalsIgnoreCase("oracle")) {
                return getOraclePageSQL(selStr, afterFrom, temppageno);
            } else if (dbSupport.equalsIgnoreCase("mysql")) {
                return getMysqlPageSQL(selStr, afterFrom, temppageno);
            }
        }catch(Exception e){
            //取不到数据库类型时按Oracle处理
        }
        return getOraclePageSQL(selStr, afterFrom, temppageno);
    }
    private String getBaseSQL(String selStr,String afterFrom){
        StringBuffer buf = new StringBuffer();
        buf.append(selStr).append(" ").append(afterFrom);
        return buf.toString();
    }
    /**
     * Rebinds each order column to the subquery alias, keeping only the text after the last dot.
     * For example, "a.name, b.id desc" becomes "TEMPVPPAGE.name,TEMPVPPAGE.id desc".
     */
    private String transOrderBySQL(String orderby){
        String[] column = orderby.split(",");
        StringBuffer buf = new StringBuffer();
        for (int cnt = 0; cnt < column.length; cnt++) {
            String[] colpart = column[cnt].trim().split("[.]");
            if(buf.length()>0) buf.append(",");
            buf.append("TEMPVPPAGE.").append(colpart[colpart.length - 1].trim());
        }
        return buf.toString();
    }
    private String getMSSQLPageSQL(String selStr, String afterFrom,int temppageno) {
        StringBuffer buf = new StringBuffer();
        buf.append("select * from (select ");
        buf.append(" TEMPVPPAGE.*, ROW_NUMBER() OVER ( order by ");
        // Here afterFrom serves only as the ROW_NUMBER ordering and is not appended to the inner
        // query. Only its first "order by " is stripped.
        buf.append(this.transOrderBySQL(afterFrom.replaceFirst("order by ", "")));
        buf.append(") AS RN FROM (");
        buf.append(selStr);
        buf.append(") TEMPVPPAGE ) TEMPVPROWNO");
        // With offset 40 and size 20 this keeps RN 41 to 60.
        buf.append(" where RN <= ").append((temppageno + pagenum));
        buf.append(" and RN > ").append(temppageno);
        return buf.toString();
    }

    private String getOraclePageSQL(String selStr, String afterFrom,int temppageno) {
        StringBuffer buf = new StringBuffer();
        buf.append("select * from (select TEMPVPPAGE.*, ROWNUM RN FROM (");
        buf.append(selStr).append(" ");
        buf.append(afterFrom);
        buf.append(") TEMPVPPAGE");
        // ROWNUM is capped in the inner query and RN is filtered outside, because ROWNUM cannot
        // take a lower bound where it is assigned.
        buf.append(" where ROWNUM <= ").append((temppageno + pagenum));
        buf.append(")").append(" where RN > ").append(temppageno);
        return buf.toString();
    }

    private String getMysqlPageSQL(String selStr, String afterFrom,int temppageno) {
        StringBuffer buf = new StringBuffer();
        buf.append("select * from (");
        buf.append(selStr).append(" ");
        buf.append(afterFrom);
        buf.append(") TEMPVPPAGE limit ");
        // Offset 40 and size 20 give limit 40,20, which returns rows 41 to 60.
        buf.append(temppageno);
        //limit的第二个参数为行数
        buf.append(",").append(pagenum);
        return buf.toString();
    }
}
