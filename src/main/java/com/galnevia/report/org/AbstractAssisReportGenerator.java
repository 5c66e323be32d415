/*
 * Report generator that can yield a main and an auxiliary result. genReport joins the conditions'
 * SQL into one filter string, then calls crtResult, getData and formatData in that order.
 * Subclasses must fill mainret and assisret during those calls, since genReport returns mainret
 * and getAssisReport returns assisret.
 */
package com.galnevia.report.org;

import com.galnevia.business.utils.DBManager;
import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.inf.IAssisReportGenerator;
import com.galnevia.report.inf.IReportGenerator;
import com.galnevia.report.result.inf.IResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 辅助报告生成器实现
 */
public abstract class AbstractAssisReportGenerator 
    implements IReportGenerator,IAssisReportGenerator
{
    protected DBManager dbm = null;
    protected List condlist = new ArrayList();
    protected IResult mainret;
    protected IResult assisret;
    
    public void addCondition(ICondition cond)
    {
        this.condlist.add(cond);
    }
    
    public IResult genReport(DBManager dbm) throws Exception
    {
        // Stored so that getData and formatData can query through it.
        this.dbm = dbm;
        
        StringBuffer sb = new StringBuffer();
        
        for(int i = 0;i < this.condlist.size();i++)
        {
            ICondition cond = (ICondition)this.condlist.get(i);
            String sql = cond.makeSQL();
            
            // Empty fragments are skipped and each kept one gets a leading ' and ', so the string
            // is either empty or starts with ' and '.
            if(sql.length() > 0)
                sb.append(" and ").append(sql);
        }
        
        this.crtResult();
        
        Vector ret = this.getData(sb.toString());
        
        this.formatData(ret);
        
        return this.mainret;
    }
    
    public IResult getAssisReport() throws Exception
    {
        return this.assisret;
    }
    
    /**
     * 设置返回结果
     */
    protected abstract void crtResult();
    
    /**
     * 获取原始数据
     */
    protected abstract Vector getData(String condstr) throws Exception;
    
    /**
     * 格式化数据，并设置主返回结果和辅助返回结果
     */
    protected abstract void formatData(Vector ret) throws Exception;
}
