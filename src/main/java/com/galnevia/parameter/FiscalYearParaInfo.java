package com.galnevia.parameter;

import java.io.Serializable;
import java.util.Date;

/**
 * 用来保存会计年度所有相关内容
 * 
 */
public class FiscalYearParaInfo implements Serializable{
    
    /** * 用来保存会计年度表的ID */    
    public int fiscalyearid;

    /** * 用来保存会计年度*/    
    public int fiscalyear;

    /** * 用来保存会计季度*/    
    public int fiscalnumber;
    
    /** * 用来保存会计季度名*/    
    public String fiscalname;

    /** * 用来保存会计期起始日期*/    
    public Date startdate;

    /** * 用来保存会计期结束日期*/    
    public Date enddate;
    
    /** * 修改日期 */
    public Date modifydate;
    
    /** * 修改人 */
    public int modifyperson;
    
    /** * 删除标志  */
    public int delflag;
    
}
