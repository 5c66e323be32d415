/*
 * Loads the non-deleted fiscal periods from cfg_fiscalyearpara into FiscalYearParaInfo objects and
 * serves them from memory. The constructor registers the instance with ParameterManager, and load,
 * called from ParameterManager.loadAll, fills allList through the shared DBManager. Each period's
 * end date is pushed to the last second of its day so the period covers that whole day. getValue
 * filters by period name and getAllValue returns the cached list itself.
 */
package com.galnevia.parameter;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 用于保存会计年度,季度，月份信息的类
 *
 */
public class FiscalYearPara implements Para{

    private static ILogger log = LoggerManager.getInstance().create(FiscalYearPara.class.getName());

    // allList存放所有目前有效的会计年度,季度，月份定义的列表
    List allList = new ArrayList();

    DBManager dbManager = null;

    public FiscalYearPara(ParameterManager parameterManager,DBManager dbManager){
        parameterManager.register(this);
        this.dbManager = dbManager;
    }

    public void load() {
        Vector vector = null;
        log.debug("开始加载参数表FiscalYearPara");
        try {
            // Sorting by year and then period number puts 2003 period 2 after 2003 period 1 and
            // before 2004 period 1.
            vector = dbManager.executeQueryVector3("select fiscalyearid,fiscalyear,fiscalnumber ,fiscalname ,startdate,enddate from cfg_fiscalyearpara where delflag=0 " +
                    "order by fiscalyear,fiscalnumber" );
            for (Enumeration e = vector.elements() ; e.hasMoreElements() ;) {
                FiscalYearParaInfo info = new FiscalYearParaInfo();
                Hashtable ht = (Hashtable)e.nextElement();
                // An empty or non-numeric id, year or number throws NumberFormatException; the
                // catch below ends loading at that row and keeps the rows already added.
                info.fiscalyearid = new Integer((String)ht.get("FISCALYEARID")).intValue();
                info.fiscalname=(String)ht.get("FISCALNAME");
                info.fiscalyear = new Integer((String)ht.get("FISCALYEAR")).intValue();
                info.fiscalnumber = new Integer((String)ht.get("FISCALNUMBER")).intValue();

                String value = (String)ht.get("STARTDATE");
                // The pattern yyyy-MM-dd carries no time, so the parsed start date is midnight at
                // the start of that day.
                SimpleDateFormat ff = new SimpleDateFormat("yyyy-MM-dd");
                info.startdate = ff.parse(value);
                value = (String)ht.get("ENDDATE");
                ff = new SimpleDateFormat("yyyy-MM-dd");
                info.enddate = ff.parse(value);
                // With the end moved to 23:59:59, a period ending 2003-02-28 still contains a
                // moment such as 2003-02-28 15:00, which a midnight end date would exclude.
                info.enddate.setHours(23);
                info.enddate.setMinutes(59);
                info.enddate.setSeconds(59);
                allList.add(info);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 返回在allList中会计期间名称等于fiscalName的所有参数项
     * @param fiscalName 会计期间名称
     * @return
     */
    public List getValue(String fiscalName){
        FiscalYearParaInfo info;
        List tempList = new ArrayList();
        try{
            for(int i =0;i<allList.size();i++){
                info  = (FiscalYearParaInfo) allList.get(i);
                // A null fiscalName with a non-empty cache throws on the first entry; the catch
                // logs it and returns an empty list.
                if (fiscalName.equals(info.fiscalname))
                    tempList.add(info);
            }
        }catch(Exception e){
            log.error(" 在获取FiscalYearPara参数时没有定义");
        }
        return tempList;
    }

    /**
     * 得到所有的参数
     * @return
     */
    public List getAllValue(){
        return allList;
    }

    public String getName(){
        return "FiscalYearPara";
    }

}
