/*
 * Sums actual fees booked against tracked contracts of type 0 per project, the same query
 * FundActualCalc uses, but files the result under income tables. calc writes the project's total
 * to index_base_income under the configured indicator type. calcStandard writes it to
 * index_rpt_income under the indicator type it is given. Both methods load the shared
 * "<projectid>_actual" map through init on first use and read it through getNumber.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class IncomeContractActualCalc extends AbstractCalc{
    
    /**
     * Null until the query succeeds and reset to null if it fails. After a success, both public
     * methods reuse it without querying again.
     */
    private HashMap hm = null;

    private void init(){
        hm = new HashMap();
        try{
            String strField = "";

            // In realtime mode the query covers only the current project.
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
                hm.put(colData.get("PROJECTID").toString() + "_actual", colData.get("BUDGET").toString());
            }
        }       
        catch(Exception ex){
            // Clearing hm discards any rows already added before the failure, so the next call
            // reloads from scratch.
            hm = null;
            ex.printStackTrace();
        }

    }    

    /**
     * Missing, empty or "null" values become 0. Anything else goes to parseDouble, whose exception
     * is not caught.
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

        // Projects with no booked actual fees are skipped here, so calc writes no row for them.
        if(hm == null || hm.get(String.valueOf(this.obj.objectid) + "_actual") == null){
            return;
        }


        double actual = getNumber(String.valueOf(this.obj.objectid) + "_actual");

        this.context.setClrClause("delete from  index_base_income where objecttype = " + this.obj.objecttype + " and objectid = " + this.obj.objectid + " and sorttype = " + this.sorttype + " and indextype=" + this.indicatortype);
        this.context.setSrcName("index_base_income");

        String cols = "objecttype,objectid,sorttype,indextype,first,base,plan,actual";
        this.context.setFldList(cols);

        // Eight values with only actual filled. For example, objecttype 1, objectid 42, sorttype
        // 3, indextype 7 and a total of 640 give "1,42,3,7,0,0,0,640.0".
        StringBuffer sb = new StringBuffer();
        sb.append(this.obj.objecttype).append(",").append(this.obj.objectid).append(",");
        sb.append(this.sorttype).append(",").append(this.indicatortype);  
        sb.append(",").append(0);  
        sb.append(",").append(0);  
        sb.append(",").append(0);  
        sb.append(",").append(actual);  
        
        this.context.setValList(sb.toString());
    }
    
    /**
     * Uses std_id instead of indicatortype in both the delete clause and the value list.
     */
    public void calcStandard(int std_id){
        if(hm == null){
            init();
        }
        if(hm == null){
            return;
        }

        // Here a project with no total still gets a row, with actual 0.
        double actual = 0;
        if(hm.get(String.valueOf(this.obj.objectid) + "_actual") != null){
            actual = getNumber(String.valueOf(this.obj.objectid) + "_actual");
        }
    
        this.context.setClrClause("delete from  index_rpt_income where objecttype = " + this.obj.objecttype + " and objectid = " + this.obj.objectid + " and sorttype = " + this.sorttype + " and indextype=" + std_id);
        this.context.setSrcName("index_rpt_income");

        String cols = "objecttype,objectid,sorttype,indextype,first,base,plan,actual,forcast";
        this.context.setFldList(cols);

        // Nine values. The trailing 0 fills forcast, a column only the index_rpt_income list has.
        StringBuffer sb = new StringBuffer();
        sb.append(this.obj.objecttype).append(",").append(this.obj.objectid).append(",");
        sb.append(this.sorttype).append(",").append(std_id);  
        sb.append(",").append(0);  
        sb.append(",").append(0);  
        sb.append(",").append(0);  
        sb.append(",").append(actual);  
        sb.append(",").append(0);  
        
        this.context.setValList(sb.toString());
    }
    
}
