/*
 * Builds a total, phase and type budget tree over finance types, which form their own hierarchy. A
 * type row therefore hangs under its phase row or under its parent type's row in that phase.
 * getCostType supplies the types, getleaf2 a map from type id to child ids used for leaf flags,
 * and getMrX a value passed into the budget and standard sum queries. Row ids are reserved in
 * usedIds and recorded in rowIds so that child rows can point at their parent's final id. Only
 * top-level types feed the phase and overall totals.
 */
package com.galnevia.report.finance;

import com.galnevia.report.org.AbstractCostReportGenerator;
import com.galnevia.report.result.CostListResult;
import com.galnevia.report.result.inf.IResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class PeriodProjectCostReport extends AbstractCostReportGenerator {

	private String dumpExcel = "0";
	private String projectid = "0";
	private String amount = "0";
	/**
	 * Comma-separated finance type ids to include. "0" means every type, and getData replaces it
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
	protected Vector getData(String accountId) throws Exception {
		
		// The total row is added first and filled at the end. The vector keeps a reference, so
		// later puts still show up in the output.
		Vector dataVector = new Vector();
		
		Hashtable hash = new Hashtable();
		Vector PeriodParamResult1 = this.getCostType();
		HashMap PeriodParamResult2 = this.getleaf2();
		Hashtable total = new Hashtable();
		dataVector.add(total);
		// No cost type selected: use all finance types
		if(this.costtypeid.equals("0"))
		{
		StringBuilder str=new StringBuilder();
		if(PeriodParamResult1==null || PeriodParamResult1.size()==0)
		{
		}else
		{
		// Joins the ids with commas and no trailing comma, so ids 4, 7 and 9 give "4,7,9". If no
		// types exist the field stays "0".
		for(int i=0;i < PeriodParamResult1.size(); i++)
		{
			hash = new Hashtable();
			str.append(((Hashtable)PeriodParamResult1.get(i)).get("FINANCETYPEID").toString());
			if(i!=PeriodParamResult1.size()-1)
			{
				str.append(",");
			}
		}
		costtypeid=str.toString();
		}
		}

		Vector period = this.getPeriod(this.projectid);
		// Row ids are numbers: "99" then the phase id for a phase, the type id then the phase id
		// for a type. These can coincide (type 99, or type "12" in phase "3" and type "1" in phase
		// "23"), so phase ids are taken first and a type id already taken gets zeros appended.
		HashSet usedIds = new HashSet();
		// Maps "typeId,phaseId" to the id actually given to that row after any zero padding, so a
		// child can point at a renamed parent.
		HashMap rowIds = new HashMap();
		// Phase ids are reserved before any type row, so phase rows never get renamed.
		for (int j = 0; period != null && j < period.size(); j++)
			usedIds.add("99" + ((Hashtable) period.get(j)).get("PHASEID"));

		Hashtable ht3;
		Vector PeriodParam2Result2;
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
		String parent = null;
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
			for (int j = 0; j < period.size(); j++)
			{
				// The phase row is appended before its type rows and filled after them, once the
				// phase sums are known.
				Hashtable ht = new Hashtable();
				dataVector.add(ht);
				ht3 = (Hashtable) period.get(j);
				String phaseStage_Id = ht3.get("PHASEID").toString();
				String phaseStageName = ht3.get("PHASENAME").toString();
				
				
				 phaseBudget =0;
				 phaseBase = 0;
				 phaseLast = 0 ;
				 phaseFirst = 0;
				phaseBaseMinus = 0;
				phaseFee=0;
				phaseBudMinus = 0;
				if (PeriodParamResult1 == null || PeriodParamResult1.size() == 0)
				{
				} else
				{
					String squal = null;
					// Types are handled in the order getCostType returns them. A parent's row id
					// is in rowIds only if the parent comes before its children.
					for (int k = 0; k < PeriodParamResult1.size(); k++)
					{
						Hashtable ht2 = new Hashtable();
						ht3 = (Hashtable) PeriodParamResult1.get(k);
						String costName = ht3.get("NAME").toString();
						String costId = ht3.get("FINANCETYPEID").toString();
						String costParentId = ht3.get("PARENTFINANCETYPEID").toString();
						Boolean isLeaf=true;
						
						// The comma wrapping matches whole ids only: ",4,17," does not contain
						// ",7,".
						if (("," + this.costtypeid + ",").contains("," + costId + ","))
						{
							// A type with a selected child type is not a leaf
							PeriodParam2Result2 = (Vector) PeriodParamResult2
									.get(costId);
							// Every selected type id needs an entry in getleaf2's map, or get
							// returns null and size() throws. An empty vector, or one with no
							// selected id, leaves isLeaf true.
							if (PeriodParam2Result2.size() > 0)
							{
								for (int l = 0; l < PeriodParam2Result2.size(); l++)
								{
									squal = PeriodParam2Result2.get(l)
											.toString();
									if (("," + this.costtypeid + ",").contains("," + squal + ","))
									{
										isLeaf = false;
										break;
									}

								}
							} else
							{
								isLeaf = true;

							}	
							
							// Top-level types hang under the phase row ("99" prefix)
							if(costParentId.equals("0"))
							{
								parent = "99"+phaseStage_Id;
							}
							else{
							// A child's parent id is the ID of its parent type's row in the same
							// phase, usually the parent type id followed by the phase id: parent
							// "4" in phase "7" gives "47".
							parent = (String) rowIds.get(costParentId + "," + phaseStage_Id);
							// With no entry yet, because the parent was not selected or comes
							// later in the list, the unpadded parent id plus phase id is used.
							if (parent == null)
								parent = costParentId+phaseStage_Id;
							}
							String mrz = getMrX(costId,
									this.costtypeid);									
							
							budgetCost = this.getperiodbudgetcostsum(costId,
										this.projectid, 2, phaseStage_Id,
										this.costtypeid, mrz);
									List l2 = this
										.getperiodstandardcostsum(costId,
												this.projectid, 2,
												phaseStage_Id, this.costtypeid,
												mrz);
									// The three numeric strings are base, last base and first base
									// budget, in that order. A non-numeric value makes parseDouble
									// throw.
									baseBudget =Double.parseDouble((String) l2.get(0));
									lastBaseBudget =Double.parseDouble((String) l2.get(1));
									firstBaseBudget =Double.parseDouble((String) l2.get(2));
									// Unlike the budget and standard sums, the fee sum is
									// requested without the getMrX value.
									feeCost =  this.getperiodfeecostsum(costId,
														this.projectid, 2, phaseStage_Id,
														this.costtypeid);							
									 // With base 100, budget 80 and fee 30, the row shows 20 and
									 // 50.
									 baseMinusBud = baseBudget - budgetCost;
									 budMinusFee = budgetCost -feeCost;
									// Only top-level types count toward the phase totals
									if(((Hashtable) PeriodParamResult1.get(k)).get("PARENTFINANCETYPEID").toString().equals("0"))
									{
										phaseBudget +=budgetCost;
										phaseBase +=baseBudget;
										phaseLast +=lastBaseBudget;
										phaseFirst +=firstBaseBudget;
										phaseFee +=feeCost;
										phaseBaseMinus +=baseMinusBud;
										phaseBudMinus +=budMinusFee;
									}
									

									dataVector.add(ht2);
									
									ht2.put("TYPE", costName);
									ht2.put("OBJTYPE", objtype);
									String rowId = costId+phaseStage_Id;
									// Set.add both tests and reserves the id. The id it settles on
									// is then recorded so children in this phase can find it.
									while (!usedIds.add(rowId))
										rowId += "0";
									rowIds.put(costId + "," + phaseStage_Id, rowId);
									ht2.put("ID", rowId );
									ht2.put("_ID", rowId );
									ht2.put("_PARENT", parent);
									ht2.put("_IS_LEAF", isLeaf);
									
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
						
					// The phase totals roll into the overall sums once all of its types are
					// processed.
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
					// Leaf only while costtypeid is still "0", meaning no finance types were
					// found. Otherwise the row is non-leaf even when no type matched.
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
		// The root row has ID 1 and parent "0", with OBJTYPE 0 against 1 for phases and 2 for
		// types.
		total.put("TYPE", "总计");
		total.put("OBJTYPE", objtype-2);
		total.put("ID", 1);
		total.put("_ID", 1);
		total.put("_PARENT", "0");
		// Non-leaf exactly when at least one phase row was added beneath it.
		if (period != null && period.size() != 0)
		{
			total.put("_IS_LEAF", false);
		} else
		{
			total.put("_IS_LEAF", true);
		}
		total.put("FIRSTBASEBUDGET", this.formatValue(sumFirstBase, amount));
		total.put("LASTBASEBUDGET", this.formatValue(sumLastBase, amount));
		total.put("BASEBUDGET", this
				.formatValue(sumBase, amount));
		total.put("BUDGET", this
				.formatValue(sumBudget, amount));
		total.put("BASEMINUSBUD", this
				.formatValue(sumBaseMinusBud, amount));
		total.put("FEE", this
				.formatValue(sumFee, amount));
		total.put("BUDMINUSFEE", this
				.formatValue(sumBudMinusFee, amount));

		return dataVector;
	}
}
