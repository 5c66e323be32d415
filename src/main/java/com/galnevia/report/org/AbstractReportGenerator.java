/*
 * Generic report generator: genReport builds a condition string from the added conditions, gets an
 * empty result from crtResult, then copies every Hashtable row that getData returns into it. dbm
 * is set at the start of genReport, so subclasses may use it in crtResult and getData.
 */
package com.galnevia.report.org;

import com.galnevia.business.utils.DBManager;
import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.inf.IReportGenerator;
import com.galnevia.report.result.inf.IResult;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 报告生成器实现
 */
public abstract class AbstractReportGenerator implements IReportGenerator
{
    protected DBManager dbm = null;
    protected List condlist = new ArrayList();
    
    public void addCondition(ICondition cond)
    {
        this.condlist.add(cond);
    }
    
    public IResult genReport(DBManager dbm) throws Exception
    {
        this.dbm = dbm;
        
        StringBuffer sb = new StringBuffer();
        
        for(int i = 0;i < this.condlist.size();i++)
        {
            ICondition cond = (ICondition)this.condlist.get(i);
            String sql = cond.makeSQL();
            
            // Empty fragments are dropped, so the string is either empty or starts with ' and ',
            // ready to append after a WHERE clause.
            if(sql.length() > 0)
                sb.append(" and ").append(sql);
        }
        
        IResult ret = this.crtResult();
        Vector datas = this.getData(sb.toString());
        
        for(Iterator itData = datas.iterator();itData.hasNext();)
        {
            // Each element of the Vector must be a Hashtable, or the cast fails.
            Hashtable rd = (Hashtable)itData.next();
            
            ret.addResult(rd);
        }
        
        return ret;
    }
    
    /**
     * 设置返回结果
     */
    protected abstract IResult crtResult() throws SQLException,Exception;
    
    /**
     * 获取原始数据
     */
    protected abstract Vector getData(String condstr) throws Exception;
}
