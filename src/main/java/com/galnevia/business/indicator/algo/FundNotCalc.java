/*
 * Computes, per project, the outstanding part of planned fund receipts on type-0 contracts over
 * all dates. It writes plan minus actual into the uncome column of index_rpt_revenue. init sums
 * actual fees and planned fees in two grouped queries and keeps both totals in one map, keyed by
 * project ID with "_actual" and "_plan" suffixes. calc loads the map on first use, requires a plan
 * total for the current project, and passes the delete clause, column list and value list to the
 * context. calcStandard does nothing.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class FundNotCalc extends AbstractCalc{
    
    /**
     * Null until init succeeds. A failure in either query resets it to null, so the next calc
     * retries both.
     */
    private HashMap hm = null;

    private void init(){
        hm = new HashMap();
        try{
            String strField = "";

            // In realtime mode both queries share this filter, so the cache holds only the current
            // project's totals.
            if(this.realtime){
                strField = " and b.projectid=" + String.valueOf(this.obj.objectid) + " ";
            }

            //实际
            String T_Report = "select b.projectid, sum(a.ACTUALFEE) BUDGET from fin_cbs_wbs_relation b, fin_cbs_track c, FIN_CBS_TRACK_ACTUAL a where c.delflag = 0 and c.contractid = b.contractid and a.eventid = c.eventid" +
                             strField +
                             " and exists(select d.contractid  from fin_cbs_baseinfo d where  d.delflag = 0 and d.contracttypeid = 0 and d.contractid=c.contractid)" +
                             " group by b.projectid";

            Vector v = this.dbm.executeQueryVector3(T_Report);
            for(int i = 0;i < v.size(); i++){
                Hashtable colData = (Hashtable)v.get(i);
                hm.put(colData.get("PROJECTID").toString() + "_actual", colData.get("BUDGET").toString());
            }

            
            //计划
             T_Report = "select b.projectid, sum(a.planfee) BUDGET from fin_cbs_wbs_relation b, fin_cbs_track a where a.delflag = 0 and a.contractid = b.contractid" +
                             strField +
                             " and exists(select d.contractid  from fin_cbs_baseinfo d where  d.delflag = 0 and d.contracttypeid = 0 and d.contractid=a.contractid)" +
                             " group by b.projectid";

            v = this.dbm.executeQueryVector3(T_Report);
            for(int i = 0;i < v.size(); i++){
                Hashtable colData = (Hashtable)v.get(i);
                hm.put(colData.get("PROJECTID").toString() + "_plan", colData.get("BUDGET").toString());
            }
        }       
        catch(Exception ex){
            ex.printStackTrace();
            hm = null;
        }

    }    

    /**
     * Absent, empty or "null" entries become 0. Other text is parsed with parseDouble, and its
     * exception is not caught.
     */
    private double getNumber(String key){
        double retValue = 0;
        Object obj = hm.get(key);
        
        if(obj != null && !obj.toString().equals("") && !obj.toString().equalsIgnoreCase("null")){
            retValue = Double.parseDouble(obj.toString());
        }

        return retValue;
    }

    /**
     * The inner return covers a failed load. A successful load is reused by later calls without
     * querying again.
     */
    public void calc(){
        if(hm == null){
            init();
            if(hm == null){
                return;
            }
        }

        // Without a plan total no row is produced. With a plan but no actual fees, the full plan
        // is reported as outstanding.
        if(hm.get(String.valueOf(this.obj.objectid) + "_plan") == null){
            return;
        }

        double actual = getNumber(String.valueOf(this.obj.objectid) + "_actual");
        double plan = getNumber(String.valueOf(this.obj.objectid) + "_plan");

        this.context.setClrClause("delete from  index_rpt_revenue where objecttype = " + this.obj.objecttype + " and objectid = " + this.obj.objectid + " and sorttype = " + this.sorttype + " and indextype=" + this.indicatortype);
        this.context.setSrcName("index_rpt_revenue");

        String cols = "objecttype,objectid,sorttype,indextype,first,base,plan,actual,uncome,extendnocome";
        this.context.setFldList(cols);

        // The difference goes in the ninth position, uncome. For example, a plan of 8000 and an
        // actual of 2500 give "...,0,0,0,0,5500.0,0".
        StringBuffer sb = new StringBuffer();
        sb.append(this.obj.objecttype).append(",").append(this.obj.objectid).append(",");
        sb.append(this.sorttype).append(",").append(this.indicatortype);  
        sb.append(",").append(0);  
        sb.append(",").append(0);  
        sb.append(",").append(0);  
        sb.append(",").append(0);  
        sb.append(",").append(plan-actual);  
        sb.append(",").append(0);  
        
        this.context.setValList(sb.toString());
         
    }
    
    public void calcStandard(int std_id){
        return;
    }
    
}
