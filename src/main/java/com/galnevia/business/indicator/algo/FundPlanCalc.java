/*
 * Collects three planned-fee totals per project for type-0 contracts, and writes them as the
 * first, base and plan columns of one index_rpt_revenue row. init runs three grouped queries into
 * a shared map under the "_plan", "_first" and "_base" suffixes. The current plan comes from
 * fin_cbs_track. The first and base totals come from fin_cbs_track_his, restricted per contract to
 * its lowest and highest stored contractver respectively. calc loads the map once, then reads the
 * three totals and hands the delete clause, column list and value list to the context.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class FundPlanCalc extends AbstractCalc{
    
    /**
     * Holds all three totals as text under "<projectid>_<suffix>" keys. It is null before loading
     * and after any query fails.
     */
    private HashMap hm = null;

    private void init(){
        hm = new HashMap();
        try{
            String strField = "";
            // The same project filter is added to all three queries, so in realtime mode only the
            // current project is cached.
            if(this.realtime){
                strField = " and b.projectid=" + String.valueOf(this.obj.objectid) + " ";
            }

            //默认
            String T_Report = "select b.projectid, sum(a.planfee) BUDGET from fin_cbs_wbs_relation b, fin_cbs_track a where a.delflag = 0 and a.contractid = b.contractid" +
                             strField +
                             " and exists(select d.contractid  from fin_cbs_baseinfo d where  d.delflag = 0 and d.contracttypeid = 0 and d.contractid=a.contractid)" +
                             " group by b.projectid";

            Vector v = this.dbm.executeQueryVector3(T_Report);
            for(int i = 0;i < v.size(); i++){
                Hashtable colData = (Hashtable)v.get(i);
                hm.put(colData.get("PROJECTID").toString() + "_plan", colData.get("BUDGET").toString());
            }

            //最初）
             T_Report = "select b.projectid, sum(a.planfee) BUDGET from fin_cbs_wbs_relation b, fin_cbs_track_his a where a.contractver=(select min(h.contractver) from fin_cbs_track_his h where h.contractid = a.contractid) and a.delflag = 0 and a.contractid = b.contractid" +
                             strField +
                             " and exists(select d.contractid  from fin_cbs_baseinfo d where  d.delflag = 0 and d.contracttypeid = 0 and d.contractid=a.contractid)" +
                             " group by b.projectid";
            v = this.dbm.executeQueryVector3(T_Report);
            for(int i = 0;i < v.size(); i++){
                Hashtable colData = (Hashtable)v.get(i);
                hm.put(colData.get("PROJECTID").toString() + "_first", colData.get("BUDGET").toString());
            }

            //基准
             T_Report = "select b.projectid, sum(a.planfee) BUDGET from fin_cbs_wbs_relation b, fin_cbs_track_his a where a.contractver=(select max(h.contractver) from fin_cbs_track_his h where h.contractid = a.contractid) and a.delflag = 0 and a.contractid = b.contractid" +
                             strField +
                             " and exists(select d.contractid  from fin_cbs_baseinfo d where  d.delflag = 0 and d.contracttypeid = 0 and d.contractid=a.contractid)" +
                             " group by b.projectid";

            v = this.dbm.executeQueryVector3(T_Report);
            for(int i = 0;i < v.size(); i++){
                Hashtable colData = (Hashtable)v.get(i);
                hm.put(colData.get("PROJECTID").toString() + "_base", colData.get("BUDGET").toString());
            }
        }       
        catch(Exception ex){
            ex.printStackTrace();
            hm = null;
        }

    }    

    /**
     * Returns 0 for a missing key or empty or "null" text, so a project with no history reads
     * first and base as 0. Other text must parse as a double.
     */
    private double getNumber(String key){
        double retValue = 0;
        Object obj = hm.get(key);
        
        if(obj != null && !obj.toString().equals("") && !obj.toString().equalsIgnoreCase("null")){
            retValue = Double.parseDouble(obj.toString());
        }

        return retValue;
    }

    public void calc(){
        
        if(hm == null){
            init();
        }

        // Only the current plan total decides whether a row is written. Missing first or base
        // totals do not block it.
        if(hm == null || hm.get(String.valueOf(this.obj.objectid) + "_plan") == null){
            return;
        }

        double first = getNumber(String.valueOf(this.obj.objectid) + "_first");
        double base = getNumber(String.valueOf(this.obj.objectid) + "_base");
        double plan = getNumber(String.valueOf(this.obj.objectid) + "_plan");

        this.context.setClrClause("delete from  index_rpt_revenue where objecttype = " + this.obj.objecttype + " and objectid = " + this.obj.objectid + " and sorttype = " + this.sorttype + " and indextype=" + this.indicatortype);
        this.context.setSrcName("index_rpt_revenue");

        String cols = "objecttype,objectid,sorttype,indextype,first,base,plan,actual,uncome,extendnocome";
        this.context.setFldList(cols);

        // The three totals fill positions five to seven in cols order. For example, first 9000,
        // base 9500 and plan 10000 give "...,9000.0,9500.0,10000.0,0,0,0".
        StringBuffer sb = new StringBuffer();
        sb.append(this.obj.objecttype).append(",").append(this.obj.objectid).append(",");
        sb.append(this.sorttype).append(",").append(this.indicatortype);  
        sb.append(",").append(first);  
        sb.append(",").append(base);  
        sb.append(",").append(plan);  
        sb.append(",").append(0);  
        sb.append(",").append(0);  
        sb.append(",").append(0);  
        
        this.context.setValList(sb.toString());
    }
    
    public void calcStandard(int std_id){
        return;
    }
    
}
