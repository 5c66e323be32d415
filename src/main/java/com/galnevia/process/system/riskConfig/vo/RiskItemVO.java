/*
 * Holds one risk item: its id, name, a value-scope string, a parent item id, a sequence-key
 * string, an expected value, and minimum, maximum and total scores. Every field has a plain getter
 * and setter with no checks, so nothing here keeps minScore at or below maxScore or ties
 * totalScore to the other values.
 */
package com.galnevia.process.system.riskConfig.vo;

public class RiskItemVO {

   private int riskItemID;
   private String itemName;
   private String valueScope;
   /**
    * An int, so an unset parent reads as 0; no separate marker for having no parent is defined
    * here.
    */
   private int parentRiskItemID;
   /**
    * Kept exactly as given; no ordering or format is derived from it in this class.
    */
   private String sequencekey;
   private float expectValue;
   private float minScore;
   private float maxScore;
   /**
    * Set on its own through its setter, not summed from minScore, maxScore or expectValue.
    */
   private float totalScore;
   
   
	public float getTotalScore() {
	return totalScore;
}
public void setTotalScore(float totalScore) {
	this.totalScore = totalScore;
}
	public float getExpectValue() {
	   return expectValue;
   }
   public void setExpectValue(float expectValue) {
	   this.expectValue = expectValue;
   }
   public String getItemName() {
	   return itemName;
   }
   public void setItemName(String itemName) {
	   this.itemName = itemName;
   }
   public int getParentRiskItemID() {
	   return parentRiskItemID;
   }
   public void setParentRiskItemID(int parentRiskItemID) {
	   this.parentRiskItemID = parentRiskItemID;
   }
   public int getRiskItemID() {
	   return riskItemID;
   }
   public void setRiskItemID(int riskItemID) {
	   this.riskItemID = riskItemID;
   }
   public String getSequencekey() {
	   return sequencekey;
   }
   public void setSequencekey(String sequencekey) {
	   this.sequencekey = sequencekey;
   }
   public String getValueScope() {
	   return valueScope;
   }
   public void setValueScope(String valueScope) {
	   this.valueScope = valueScope;
   }
   public float getMaxScore() {
       return maxScore;
   }
   public void setMaxScore(float maxScore) {
       this.maxScore = maxScore;
   }
   public float getMinScore() {
       return minScore;
   }
   public void setMinScore(float minScore) {
       this.minScore = minScore;
   }
}
