/*
 * Holds the settings a calculation context passes around: a source name, field and value lists, a
 * clear clause, a related object, a cost type and a free-form list of extra clauses, each stored
 * and returned as given.
 */
package com.galnevia.business.indicator.imp;

import com.galnevia.business.indicator.inf.ICalcContext;

import java.util.List;

public class BaseCalcContext implements ICalcContext {


    public List getOtherClause(){
    return othersqllist;  
    }
    
    public void setOtherClause(List otherclause){
    this.othersqllist=otherclause;
    }

  protected String srcname;
  protected String fldlist;
  protected String vallist;
  protected String clrStr;
  protected Object relateobj;
  private String costtype;
  private List othersqllist;//其它参数,按照实现类的需要任意定义

  public BaseCalcContext() {
  }

  /**
   * The cost type can only be set here; no setter exists, so it stays null with the no-argument
   * constructor.
   */
  public BaseCalcContext(String costtype) {
   this.costtype = costtype;
  }

  public String getFldList() {
    return fldlist;
  }

  public String getSrcName() {
    return srcname;
  }

  public String getValList() {
    return vallist;
  }

  public void setFldList(String fldlist) {
    this.fldlist = fldlist;
  }

  public void setSrcName(String srcname) {
    this.srcname = srcname;
  }

  public void setValList(String vallist) {
    this.vallist = vallist;
  }

  public String getClrClause() {
    return clrStr;
  }

  public void setClrClause(String clrStr) {
    this.clrStr = clrStr;
  }

  public void setRelatedInfo(Object relateobj){
    this.relateobj = relateobj;
  }

  public String getCostType(){
    return costtype;
  }

}
