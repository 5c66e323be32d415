/*
 * Builds a tree report of budget or fee amounts per resource type for one project, with a total
 * row on top. The setters take strings in which "0" means not given, and getData rewrites those
 * fields in place to their defaults before reading data. crtResult declares the grid columns:
 * fixed ones, one revolution column per period count from cfg_system, five nextrevolution columns
 * and a final cumulative column. getData picks a source table by dataclass and hands a
 * from-and-where fragment to same2. same2 gets each type's figures from the inherited getbudget
 * helpers and adds up the total row.
 */
package com.galnevia.report.finance;

import com.galnevia.report.org.AbstractCostReportGenerator;
import com.galnevia.report.result.CostListResult;
import com.galnevia.report.result.inf.IResult;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

public class CapitationPlan extends AbstractCostReportGenerator {
    private String dumpExcel = "0";
    private String projectid = "0";
    private String dataclass = "0";
    private String financeyear = "0";
    private String amount = "0";
    private String costtypeid = "0";
    public void setDumpExcel(String dumpExcel) {
        this.dumpExcel = dumpExcel;
    }
    public void setProjectid(String projectid) {
        this.projectid = projectid;
    }
    public void setDataclass(String dataclass) {
        this.dataclass = dataclass;
    }
    public void setFinanceyear(String financeyear) {
           this.financeyear = financeyear;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }
    public void setCosttypeid(String costtypeid) {
        this.costtypeid = costtypeid;
    }
    protected IResult crtResult() throws SQLException, Exception {
        CostListResult result = new CostListResult();

	    StringBuffer sql = new StringBuffer();
	     sql.append("select periodyear from cfg_system");
	     // The period count comes from cfg_system periodyear, so a value of 12 yields columns
	     // revolution0 to revolution11.
	     int anser = dbm.executeQueryInt(sql.toString());
	     String colNames = "type,id,_id,_parent,_is_leaf,Calendaryeartotal,Cumulativefiscalyear,fiscalyeartotal";
	     result.setColNameList(colNames);
	      for (int i = 0; i < anser; i++) {
	          result.setColNameList("revolution" + i);
	      }
	      int anser2 = 5;
	      // Five columns, matching the five k indexes that same2 fills as NEXTREVOLUTION0 to
	      // NEXTREVOLUTION4.
	      for (int i = 0; i < anser2; i++) {
	          result.setColNameList("nextrevolution" + i);
	      }
	      result.setColNameList("Cumulativefiscalyear2");
        return result;
    }
    protected Vector getData(String sql) throws Exception {

    	Vector result = new Vector();
	    // Trims and normalizes the id, so " 007 " becomes "7"; a non-numeric id throws
	    // NumberFormatException out of getData.
	    projectid = String.valueOf(Long.parseLong(projectid.trim()));
	    // no cost type given: use every resource type
	    if(this.costtypeid.equals("0")){
	    	Vector vetorResourcetype = new Vector();

            vetorResourcetype = getresourcetype();
            StringBuilder sqlCostType = new StringBuilder();
            if (vetorResourcetype != null && vetorResourcetype.size() != 0) {
              for (int j = 0; j < vetorResourcetype.size(); j++) {
                    Hashtable hash = new Hashtable();
                    hash = (Hashtable) vetorResourcetype.get(j);
                    String ResourcetypeId = hash.get("RESOURCETYPEID").toString();
                    sqlCostType.append(ResourcetypeId);
                    if (j != vetorResourcetype.size() - 1) {
                        sqlCostType.append(",");
                    }
                }
              // For example, type ids 3, 5 and 9 give "3,5,9"; if getresourcetype returns nothing,
              // costtypeid stays "0".
              costtypeid =sqlCostType.toString();
            }
	    }
		 if(this.financeyear.equals("0")){
	    	// With no year given, the project's start year from getstartyear is used.
	    	financeyear = getstartyear(projectid);
	    }

		 if(this.dataclass.equals("0")){
		    	dataclass ="1";
		}

		 // The field is overwritten: "0" becomes "2" and any other value becomes "0", and the
		 // result is what formatValue receives.
		 if(this.amount.equals("0")){
		    	amount = "2";
  		}else{
  			amount="0";
        }
	    // Source by dataclass: 1 budgetdetails, 2 the highest pj_budget_his version of the
	    // project, 3 the project's version before its highest, 4 the lowest
	    // version, 5 feedetails. Any other value returns an empty Vector.
	    if(this.dataclass.equals("1")){
	    	result=same2("budgetdetails where delflag=0 and ","count","sum(manhour)manhour"," resourcestype =",1,0);
	    }
	    if(this.dataclass.equals("2")){
	    	result=same2("pj_budget_his where projectver = (select max(projectver) from pj_budget_his where projectid='"+projectid+"'"+") and ","count","sum(manhour)manhour"," resourcestype =",1,0);
	    }
	    if(this.dataclass.equals("3")){
	    	result=same2("pj_budget_his where projectver = (select max(projectver) from pj_budget_his  where projectver < (select max(projectver) from pj_budget_his where projectid='"+projectid+"') and projectid ='"+projectid+"'"+") and ","count","sum(manhour)manhour"," resourcestype =",1,0);
	    }
	    if(this.dataclass.equals("4")){
	    	result=same2("pj_budget_his where projectver = (select min(projectver) from pj_budget_his where projectid='"+projectid+"'"+") and ","count","sum(manhour)manhour"," resourcestype =",1,0);
	    }
	    if(this.dataclass.equals("5")){
	    	// Only the feedetails source passes 1 as the last argument; each first argument is a
	    	// from-and-where fragment ending in "and ".
	    	result=same2("feedetails where delflag=0 and "," count","sum(manhour)manhour"," resourcestype =",1,1);
	    }

        return result;
    }


    /**
     * Returns the total row at index 0, then one row per resource type whose id is in the comma list
     * costtypeid.
     */
    private Vector same2 ( String values,String values2, String values3 ,String values4,int p, int dataclass1 ) throws Exception {
    	// The total row is added first and filled at the end, so its values appear at index 0 even
    	// though they are computed after the type rows.
    	Vector result = new Vector();
    	Hashtable resultHastable = new Hashtable();
    	result.add(resultHastable);
    	String  pjtype = "0";
	    // Sets how many REVOLUTION periods are computed and summed here, independently of the
	    // column count that crtResult reads from cfg_system.
	    int fiscalyearconfig = Integer.parseInt(getFiscalyearconfig());
	    String startyear1 = getstartyear(projectid);
	    double fiscalyearhash = 0;
	    double taskhashs = 0;
	    double taskhash = 0;
	    double costAllYearHash = 0;
	    double InitialStage = 0;
	    int timeaxis = Integer.parseInt(financeyear);

	    double zy = 0;
	    double zyqiannhji = 0;
	    Hashtable zyhangji = new Hashtable();
	    Hashtable zyhouhhjis = new Hashtable();
	    // Per-period running sums keyed by Integer index, each starting at 0.0; zyhouhhjis holds
	    // the same for the five k indexes.
	    for (int j = 0; j < fiscalyearconfig; j++) {
	    	zyhangji.put(j, zy);
	    }
	    for (int j = 0; j < 5; j++) {
	    	zyhouhhjis.put(j, zy);
	    }


		Vector vetorResourcetype = new Vector();
        vetorResourcetype = getresourcetype();
        if (vetorResourcetype != null && vetorResourcetype.size() != 0) {
	          for(int j = 0; j < vetorResourcetype.size(); j++){
	             Hashtable hash_s = new Hashtable();
	             Hashtable hash2 = new Hashtable();
	             Hashtable hash3 = new Hashtable();
	             hash_s = (Hashtable)vetorResourcetype.get(j);
	             String resourcetypename = hash_s.get("NAME").toString();
	             String ResourcetypeId = hash_s.get("RESOURCETYPEID").toString();
	             // Only types passing this test get a row and count toward the period, NEXTREVOLUTION
	             // and three total sums.
	             boolean isin = ("," + costtypeid + ",").contains("," + ResourcetypeId + ",");

	             // The figures are fetched for every type, including those failing isin, but only
	             // types passing it reach a row or a sum.
	             double budget2 = getbudget2(ResourcetypeId ,fiscalyearconfig,startyear1,timeaxis, values, values2, values4, this.projectid, values3,p,dataclass1,pjtype,costtypeid);


	             double budget3 = getbudget3(ResourcetypeId, fiscalyearconfig,this.financeyear, values, values2, values4, this.projectid, values3,p,dataclass1,pjtype,costtypeid);

	             for (int i = 0; i < fiscalyearconfig; i++) {
		             double budgetfinancialperiod = getbudgetfinancialperiod(i ,ResourcetypeId,this.financeyear, values, values2, values4, this.projectid, values3,p,dataclass1,pjtype,costtypeid);

		             hash2.put(i,budgetfinancialperiod);
		             // The Hashtable holds Objects, so values pass through toString and
		             // parseDouble to be added.
		             if (isin) zyhangji.put(i, Double.parseDouble(   zyhangji.get(i).toString()) + Double.parseDouble(   hash2.get(i).toString())   );
				 }

	             for (int k = 0; k < 5; k++) {
	            	 double budget4 = getFiscalyear(fiscalyearconfig, ResourcetypeId, timeaxis, k,values, values2, values4, this.projectid, values3,p,dataclass1,pjtype,costtypeid);
		             hash3.put(k,budget4);
		             if (isin) zyhouhhjis.put(k, Double.parseDouble(   zyhouhhjis.get(k).toString()) + Double.parseDouble(   hash3.get(k).toString()));
	            }

	            double budgetnearthree = getbudget4(ResourcetypeId, timeaxis,fiscalyearconfig, values, values2, values4, this.projectid, values3,p,dataclass1,pjtype,costtypeid);
	            double calendarYear = 0;


	            // The calendar-year total is the sum of the three figures, for example 10 + 20 + 5
	            // = 35.
	            calendarYear = budget2 + budget3 + budgetnearthree;

	            if(isin){
	                costAllYearHash = costAllYearHash + calendarYear;

	                taskhashs = taskhashs + budget2;

	                taskhash = taskhash + budget3;

	                InitialStage = InitialStage + budgetnearthree;
	                Hashtable hashs = new Hashtable();
	                hashs.put("TYPE", resourcetypename);
	                hashs.put("ID", ResourcetypeId);
	 	            hashs.put("_ID",ResourcetypeId);
	 	            // Each type row points at the total row through _PARENT 1, which matches the
	 	            // total row's _ID.
	 	            hashs.put("_PARENT", 1);
	 	            hashs.put("_IS_LEAF", true);
	 	            hashs.put("CALENDARYEARTOTAL", formatValue(calendarYear,amount));
	 	            hashs.put("CUMULATIVEFISCALYEAR", formatValue(budget2, amount));
	 	            hashs.put("FISCALYEARTOTAL", formatValue(budget3, amount));
	 	    		for (int i = 0; i < fiscalyearconfig; i++) {
	 	    			hashs.put("REVOLUTION"+i, formatValue(Double.parseDouble(hash2.get(i).toString()),amount));
	 	    		}
	 	    		for (int i = 0; i < 5; i++) {
	 	    			hashs.put("NEXTREVOLUTION"+i, formatValue(Double.parseDouble(hash3.get(i).toString()),amount));
	 	    		}
					hashs.put("CUMULATIVEFISCALYEAR2", formatValue(budgetnearthree, amount));
					result.add(hashs);
	            }
	         }
	      }
	        Hashtable hashSum = new Hashtable();
	        Hashtable hashSum2 = new Hashtable();
        	// Copies the running sums unchanged into hashSum and hashSum2, which the total row
        	// then reads.
        	for (int i = 0; i < fiscalyearconfig; i++) {
    			fiscalyearhash = Double.parseDouble(zyhangji.get(i).toString());
    			hashSum.put(i, fiscalyearhash);
    		}
       	    for (int j = 0; j < 5; j++) {
       	    	zyqiannhji = Double.parseDouble(zyhouhhjis.get(j).toString());
     	    	hashSum2.put(j, zyqiannhji);
        	}
        resultHastable.put("TYPE", "总计");
        resultHastable.put("ID", 1);
        resultHastable.put("_ID", 1);
        resultHastable.put("_PARENT",  "0");
        // The total row is a leaf only while costtypeid is still "0", which happens when getData
        // found no resource types; otherwise it is marked as having children.
        if(this.costtypeid.equals("0") ||  null ==this.costtypeid  ){
        	resultHastable.put("_IS_LEAF", true);
        }else{
        	resultHastable.put("_IS_LEAF", false);
        }

        // These totals cover only the types that passed isin.
        resultHastable.put("CALENDARYEARTOTAL", formatValue(costAllYearHash,amount));
        resultHastable.put("CUMULATIVEFISCALYEAR", formatValue(taskhashs, amount));
        resultHastable.put("FISCALYEARTOTAL", formatValue(taskhash, amount));
		for (int i = 0; i < fiscalyearconfig; i++) {
			resultHastable.put("REVOLUTION"+i, formatValue(Double.parseDouble(hashSum.get(i).toString()),amount));
		}
		for (int i = 0; i < 5; i++) {
			resultHastable.put("NEXTREVOLUTION"+i, formatValue(Double.parseDouble(hashSum2.get(i).toString()),amount));
		}
		resultHastable.put("CUMULATIVEFISCALYEAR2", formatValue(InitialStage, amount));

        return result;
    }
}
