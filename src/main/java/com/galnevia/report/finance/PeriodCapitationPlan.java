/*
 * Builds a three-level budget tree for one project: a single total row, one row per phase and,
 * under each phase, one leaf row per selected resource type. For each phase and type it fetches
 * standard, budget and fee sums through inherited query helpers and derives two differences from
 * them. It adds those figures into phase totals and then overall totals, and formats each value
 * with formatValue. crtResult supplies the column list, whose names match the upper-case keys put
 * into every row map. getData rewrites the costtypeid and amount fields before it reads them.
 */
package com.galnevia.report.finance;

import com.galnevia.report.org.AbstractCostReportGenerator;
import com.galnevia.report.result.CostListResult;
import com.galnevia.report.result.inf.IResult;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class PeriodCapitationPlan extends AbstractCostReportGenerator {

	private String dumpExcel = "0";
	private String projectid = "0";
	private String amount = "0";
	/**
	 * Comma-separated resource type ids to include. "0" means every type, and getData replaces it
	 * with the full list.
	 */
	private String costtypeid = "0";

	public void setDumpExcel(String dumpExcel) {
		this.dumpExcel = dumpExcel;
	}

	public void setProjectid(String projectid) {
		this.projectid = projectid;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCosttypeid(String costtypeid) {
		this.costtypeid = costtypeid;
	}

	@Override
	protected IResult crtResult() {
		CostListResult result = new CostListResult();
		 result.setColNameList("type,id,_id,_parent,objtype,_is_leaf,firstbasebudget,lastbasebudget,basebudget,budget,baseMinusBud,fee,budMinusFee");
		return result;
	}

	@Override
	protected Vector getData(String workSpaceId) throws Exception {

		// The total row goes in first so it heads the vector. It is filled only after every phase
		// has been summed, which works because the vector holds a reference to the same map.
		Vector dataVector = new Vector();
		Hashtable hash3 = new Hashtable();
		dataVector.add(hash3);
		Vector cost = this.getresourcetype();
		Hashtable hash = new Hashtable();
		Vector<Hashtable> vector =new Vector<Hashtable>();
		// No cost type selected: use all resource types
		if(this.costtypeid.equals("0")){
		StringBuilder str=new StringBuilder();
		if(cost==null || cost.size()==0){
		}else{
		// Joins the ids with no trailing comma, so ids 3, 5 and 8 give "3,5,8". With no types the
		// field stays "0".
		for(int i=0;i < cost.size(); i++){
			hash = new Hashtable();
			str.append(((Hashtable)cost.get(i)).get("RESOURCETYPEID").toString());
			if(i!=cost.size()-1){
				str.append(",");
			}
		}
		costtypeid=str.toString();
		}
		}
		
		// Inverts the value passed to every formatValue call: "0" becomes "2" and any other value
		// becomes "0". The field itself is overwritten, so the rest of this call reads the mapped
		// value.
		if(amount.equals("0"))
		{
			amount = "2";
		}else
		{
			amount = "0";
		}

		Vector period = this.getPeriod(this.projectid);
		// Type and phase ids can join to the same row id (type 99, or type "12" in phase "3" and
		// type "1" in phase "23"), so phase ids are taken first and a type id already taken gets
		// zeros appended.
		HashSet usedIds = new HashSet();
		// Seeded before any type row is built, so a phase row always keeps its "99" plus phase id
		// and only type rows are renamed.
		for (int j = 0; period != null && j < period.size(); j++)
			usedIds.add("99" + ((Hashtable) period.get(j)).get("PHASEID"));
		
		Hashtable ht3;
		
		Vector PeriodParamResult1 = cost;
		List PeriodParamResult2 ;
		String nullStr =null;
		double phaseBudget =0;
		double phaseBase = 0;
		double phaseLast = 0 ;
		double phaseFirst = 0;
		double phaseFee=0;
		double phaseBaseMinus = 0;
		double phaseBudMinus = 0;
		
		double sumBudget = 0;
		double sumBase = 0;
		double sumLastBase = 0;
		double sumFirstBase = 0;
		double sumBaseMinusBud = 0;
		double sumFee = 0;
		double sumBudMinusFee = 0;
		
		int objtype = 2;
		
		
		double budgetCost = 0;
		double baseBudget =0;
		double lastBaseBudget = 0;
		double firstBaseBudget =0;
		double feeCost =0;
		double baseMinusBud = 0;
		double budMinusFee =0;
		if (period == null || period.size() == 0)
		{
		}
		else
		{
			// Each pass resets the seven phase accumulators and appends the phase row ahead of its
			// type rows, so children follow their parent in the vector. The phase row's values are
			// filled once its types are summed.
			for (int j = 0; j < period.size(); j++)
			{
				phaseBudget =0;
				 phaseBase = 0;
				 phaseLast = 0 ;
				 phaseFirst = 0;
				phaseBaseMinus = 0;
				phaseFee=0;
				phaseBudMinus = 0;
				
				Hashtable ht = new Hashtable();
				dataVector.add(ht);
				ht3 = (Hashtable) period.get(j);
				String phaseStage_Id = ht3.get("PHASEID").toString();
				String phaseStageName = ht3.get("PHASENAME").toString();
				if (PeriodParamResult1 == null
						|| PeriodParamResult1.size() == 0)
				{
				} else
				{
				for (int k = 0; k < PeriodParamResult1.size(); k++)
				{
					Hashtable ht2 = new Hashtable();
					ht3 = (Hashtable) PeriodParamResult1.get(k);
					String costName = ht3.get("NAME").toString();
					String costId = ht3.get("RESOURCETYPEID").toString();
					// Wrapping both sides in commas matches whole ids only: the list "3,15"
					// becomes ",3,15,", which does not contain ",5,".
					if (("," + this.costtypeid + ",").contains("," + costId + ","))
					{

						
						// The standard sum returns three numeric strings: index 0 is the base
						// budget, 1 the last base budget and 2 the first base budget. A
						// non-numeric value makes parseDouble throw, which ends the report.
						PeriodParamResult2 = this
								.getperiodstandardcostsum(costId,
										this.projectid, 3, phaseStage_Id,
										costtypeid, nullStr);
						budgetCost = this.getperiodbudgetcostsum(costId,
										this.projectid, 3, phaseStage_Id,
										costtypeid, nullStr);
						 baseBudget =Double.parseDouble((String) PeriodParamResult2.get(0));
						 lastBaseBudget =Double.parseDouble((String) PeriodParamResult2.get(1));
						 firstBaseBudget =Double.parseDouble((String) PeriodParamResult2.get(2));
						 feeCost =  this.getperiodfeecostsum(costId,
											this.projectid, 3, phaseStage_Id,
											costtypeid);
											
						 // With base 100, budget 80 and fee 30, baseMinusBud is 20 and budMinusFee
						 // is 50.
						 baseMinusBud = baseBudget - budgetCost;
						 budMinusFee = budgetCost -feeCost;
						
						dataVector.add(ht2);
						phaseBudget +=budgetCost;
						phaseBase +=baseBudget;
						phaseLast +=lastBaseBudget;
						phaseFirst +=firstBaseBudget;
						phaseFee +=feeCost;
						phaseBaseMinus +=baseMinusBud;
						phaseBudMinus +=budMinusFee;
						
						ht2.put("TYPE", costName);
						ht2.put("OBJTYPE", objtype);
						// The id is the type id followed by the phase id, so type "5" in phase "3"
						// gives "53" unless that id is taken.
						String rowId = costId+phaseStage_Id;
						// Set.add tests and reserves the id in one step. The first row to reach an
						// id keeps it, and later rows get "0", "00" and so on appended.
						while (!usedIds.add(rowId))
							rowId += "0";
						ht2.put("ID", rowId );
						ht2.put("_ID", rowId );
						// Phase rows use the "99" prefix on their ids
						ht2.put("_PARENT", "99"+phaseStage_Id);
						ht2.put("_IS_LEAF", true);
						
						ht2.put("FIRSTBASEBUDGET", this
								.formatValue(firstBaseBudget, amount));
						ht2.put("LASTBASEBUDGET", this
								.formatValue(lastBaseBudget, amount));
						ht2.put("BASEBUDGET", this
								.formatValue(baseBudget, amount));
						ht2.put("BUDGET", this
								.formatValue(budgetCost, amount));
						ht2.put("BASEMINUSBUD", this
								.formatValue(baseMinusBud, amount));
						ht2.put("FEE", this
								.formatValue(feeCost, amount));
						ht2.put("BUDMINUSFEE", this
								.formatValue(budMinusFee, amount));

					}

				}
				}
				// A phase's totals roll into the overall sums only after all of its types have
				// been added.
				sumBudget +=phaseBudget;
				sumBase +=phaseBase;
				sumLastBase +=phaseLast;
				sumFirstBase +=phaseFirst;
				sumBaseMinusBud +=phaseBaseMinus;
				sumFee +=phaseFee;
				sumBudMinusFee +=phaseBudMinus;
				
				ht.put("TYPE", phaseStageName);
				ht.put("OBJTYPE", objtype-1);
				ht.put("ID", "99"+phaseStage_Id);
				ht.put("_ID", "99"+phaseStage_Id);
				ht.put("_PARENT", 1);
				// A phase row is a leaf only while costtypeid is still "0", which happens only
				// when no resource types were found. Otherwise it is marked non-leaf even if no
				// type row matched.
				if(this.costtypeid.equals("0")||null==this.costtypeid)
				{
					ht.put("_IS_LEAF", true);
				}
				else{
					ht.put("_IS_LEAF", false);
				}
				
				ht.put("FIRSTBASEBUDGET", this
						.formatValue(phaseFirst, amount));
				ht.put("LASTBASEBUDGET", this
						.formatValue(phaseLast, amount));
				ht.put("BASEBUDGET", this
						.formatValue(phaseBase, amount));
				ht.put("BUDGET", this
						.formatValue(phaseBudget, amount));
				ht.put("BASEMINUSBUD", this
						.formatValue(phaseBaseMinus, amount));
				ht.put("FEE", this
						.formatValue(phaseFee, amount));
				ht.put("BUDMINUSFEE", this
						.formatValue(phaseBudMinus, amount));

			}

		}
		// The total row is the tree root, with ID 1 and parent "0". Its OBJTYPE 0 sits beside 1
		// for phases and 2 for types, and phase rows name 1 as their parent.
		hash3.put("TYPE", "总计");
		hash3.put("OBJTYPE", objtype-2);
		hash3.put("ID", 1);
		hash3.put("_ID", 1);
		hash3.put("_PARENT", "0");
		// Non-leaf exactly when at least one phase row was added beneath it.
		if (period != null && period.size() != 0)
		{
			hash3.put("_IS_LEAF", false);
		} else
		{
			hash3.put("_IS_LEAF", true);
		}
		hash3.put("FIRSTBASEBUDGET", this.formatValue(sumFirstBase, amount));
		hash3.put("LASTBASEBUDGET", this.formatValue(sumLastBase, amount));
		hash3.put("BASEBUDGET", this
				.formatValue(sumBase, amount));
		hash3.put("BUDGET", this
				.formatValue(sumBudget, amount));
		hash3.put("BASEMINUSBUD", this
				.formatValue(sumBaseMinusBud, amount));
		hash3.put("FEE", this
				.formatValue(sumFee, amount));
		hash3.put("BUDMINUSFEE", this
				.formatValue(sumBudMinusFee, amount));
		

		return dataVector;
	}
}
