/*
 * Sums the actual fees booked against tracked contracts of type 0 for each project, and turns one
 * project's total into a row for index_rpt_revenue. calc runs init once per instance to fill a map
 * keyed by project ID. It then reads the current obj's total through getNumber and hands the
 * context a delete clause, a table name, a column list and a value list. calcStandard does
 * nothing.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class FundActualCalc extends AbstractCalc{
    
    /**
     * Maps "<projectid>_actual" to the summed fee as text. It stays null until a load succeeds, so
     * a failed query is retried on the next calc.
     */
    private HashMap hm = null;
    
    private void init(){
        // Rows collect in a local map that is assigned to hm only after the loop, so an exception
        // leaves hm null instead of half filled.
        HashMap m = new HashMap();
        try{
            String strField = "";

            // In realtime mode the query is limited to the current project; otherwise every
            // project's total is cached in one pass.
            if(this.realtime){
                strField = " and b.projectid=" + String.valueOf(this.obj.objectid) + " ";
            }

            String T_Report = "select b.projectid, sum(a.ACTUALFEE) BUDGET from fin_cbs_wbs_relation b, fin_cbs_track c, FIN_CBS_TRACK_ACTUAL a where c.delflag = 0 and c.contractid = b.contractid and a.eventid = c.eventid" +
                             strField +
                             " and exists(select d.contractid  from fin_cbs_baseinfo d where  d.delflag = 0 and d.contracttypeid = 0 and d.contractid=c.contractid)" +
                             " group by b.projectid";

            Vector v = this.dbm.executeQueryVector3(T_Report);
            for(int i = 0;i < v.size(); i++){
                Hashtable colData = (Hashtable)v.get(i);
                m.put(colData.get("PROJECTID").toString() + "_actual", colData.get("BUDGET").toString());
            }
            hm = m;
        }       
        catch(Exception ex){
            ex.printStackTrace();
        }

    }    

    /**
     * Returns 0 for a missing key or for empty or "null" text. Any other text must parse as a
     * double, and parseDouble's exception is not caught here.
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
        if(hm == null){
            return;
        }

        // A project with no actual-fee rows returns before the context is touched.
        if(hm.get(String.valueOf(this.obj.objectid) + "_actual") == null){
            return;
        }

        double actual = getNumber(String.valueOf(this.obj.objectid) + "_actual");

        this.context.setClrClause("delete from  index_rpt_revenue where objecttype = " + this.obj.objecttype + " and objectid = " + this.obj.objectid + " and sorttype = " + this.sorttype + " and indextype=" + this.indicatortype);
        this.context.setSrcName("index_rpt_revenue");

        String cols = "objecttype,objectid,sorttype,indextype,first,base,plan,actual,uncome,extendnocome";
        this.context.setFldList(cols);

        // Values follow cols in order and only actual is filled. For example, objecttype 1,
        // objectid 42, sorttype 3, indextype 7 and a total of 1500 give
        // "1,42,3,7,0,0,0,1500.0,0,0".
        StringBuffer sb = new StringBuffer();
        sb.append(this.obj.objecttype).append(",").append(this.obj.objectid).append(",");
        sb.append(this.sorttype).append(",").append(this.indicatortype);  
        sb.append(",").append(0);  
        sb.append(",").append(0);  
        sb.append(",").append(0);  
        sb.append(",").append(actual);  
        sb.append(",").append(0);  
        sb.append(",").append(0);  
        
        this.context.setValList(sb.toString());
    }
    
    public void calcStandard(int std_id){
        return;
    }
    
}
