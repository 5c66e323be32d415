/*
 * Adds paging to a report generator by wrapping the subclass's base query and order clause in
 * database-specific row-limiting SQL. setPage fixes the zero-based offset and the page size, and
 * getPageSQL picks the SQL form from the jdbc.dbtype setting. getPageRecNum runs the subclass's
 * count query through the dbm that genReport sets, so it must be called after genReport.
 */
package com.galnevia.report.org;

import com.galnevia.business.configmanager.Environment;

public abstract class AbstractPageReportGenerator 
    extends AbstractReportGenerator
{
    protected int pagestart = 0;
    protected int pagenum = 0;
    protected int pagerecnum = 0;
    
    /**
     * 设置分页信息，从0开始
     */
    public void setPage(int start,int num)
    {
        this.pagestart = start;
        this.pagenum = num;
    }
    
    public int getPageRecNum() throws Exception
    {
        int ret = dbm.executeQueryInt(this.getPageCountSQL());
        
        return ret;
    }
    
    protected String getPageSQL()
    {
        try
        {
            String dbtype = Environment.getInstance().getParameter("jdbc.dbtype").getValue();
            
            if(dbtype.equalsIgnoreCase("sqlserver"))
                return getMSSQLPageSQL();
            else if(dbtype.equalsIgnoreCase("oracle"))
                return getOraclePageSQL();
            else if(dbtype.equalsIgnoreCase("mysql"))
            	return getMysqlPageSQL();
        }
        catch(Exception e)
        {
        }
        
        // An unknown type, a missing setting or any exception while reading it falls back to the
        // Oracle form.
        return getOraclePageSQL();
    }
    
    /**
     * Rewrites an order list to refer to the wrapped subquery, keeping only the text after the
     * last dot: 'a.NAME desc, b.ID' becomes 'TEMPVPPAGE.NAME desc,TEMPVPPAGE.ID'.
     */
    private String transOrderBySQL(String sql)
    {
        String[] sortflds = sql.split(",");
        
        StringBuffer sb = new StringBuffer();
        
        for(int i = 0;i < sortflds.length;i++)
        {
            String[] dumyflds = sortflds[i].trim().split("[.]");
            
            if(sb.length() > 0)
                sb.append(",");
            
            sb.append("TEMPVPPAGE.").append(dumyflds[dumyflds.length - 1].trim());
        }
        
        return sb.toString();
    }
    
    private String getMSSQLPageSQL()
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append("select * from (select ");
        sb.append(" TEMPVPPAGE.*, ROW_NUMBER() OVER ( order by ");
        // getPageOrderSQL is expected to begin with 'order by ' (lowercase, one space), which is
        // removed before the rewrite.
        sb.append(this.transOrderBySQL(this.getPageOrderSQL().replaceFirst("order by ","")));
        sb.append(") AS RN FROM (");
        sb.append(this.getPageBaseSQL());
        sb.append(") TEMPVPPAGE ) TEMPVPROWNO");
        // Row numbers start at 1, so start 20 and num 10 select RN 21 to 30.
        sb.append(" where RN <= ").append(this.pagestart + this.pagenum);
        sb.append(" and RN > ").append(this.pagestart);
        
        return sb.toString();
    }
    
    private String getOraclePageSQL()
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append("select * from (select TEMPVPPAGE.*, ROWNUM RN FROM (");
        sb.append(this.getPageBaseSQL());
        sb.append(this.getPageOrderSQL());
        sb.append(") TEMPVPPAGE");
        // ROWNUM is limited inside and RN is filtered outside, because a ROWNUM > n test on its
        // own would match no rows.
        sb.append(" where ROWNUM <= ").append(this.pagestart + this.pagenum);
        sb.append(")").append(" where RN > ").append(this.pagestart);
        
        return sb.toString();
    }
    
    private String getMysqlPageSQL()
    {
    	StringBuffer sb = new StringBuffer();
        
        sb.append("select * from (");
        sb.append(this.getPageBaseSQL());
        sb.append(this.getPageOrderSQL());
        sb.append(") TEMPVPPAGE limit ");
        sb.append(this.pagestart);
        // MySQL 的 limit 第二个参数为记录条数
        sb.append(",").append(this.pagenum);
        
        return sb.toString();
    }
    
    protected abstract String getPageCountSQL();
    protected abstract String getPageOrderSQL();
    protected abstract String getPageBaseSQL();
}
