/*
 * Gathers approval steps and operation records in two lists kept in the order added; the getters
 * return the lists themselves, not copies.
 */
package com.galnevia.process.wbs.project.vo;

import java.util.ArrayList;

public class ProcessInfoTableVO {
  private ArrayList stepinfo = new ArrayList();
  private ArrayList operinfo = new ArrayList();

  public void addApprovalStep(ApprovalInfoVO avo){
    stepinfo.add(avo);
  }

  public void addOperInfo(OperInfoVO ovo){
    operinfo.add(ovo);
  }

public ArrayList getOperinfo() {
    return operinfo;
}

public ArrayList getStepinfo() {
    return stepinfo;
}
}
