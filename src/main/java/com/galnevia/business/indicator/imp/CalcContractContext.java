/*
 * Fills the calculation context with contract objects read from fin_cbs_baseinfo. Each loader
 * queries undeleted contracts that have both a sort id and a finstatus. Every row goes to
 * addObject as object type 9 with the contract id, the sort id and the finstatus. The loaders
 * differ only in which contracts they select: all of them, one given id, or those matching the ID
 * condition from getIDSQL.
 */
package com.galnevia.business.indicator.imp;

import com.galnevia.business.indicator.inf.AbstractCalcObjectContext;
import com.galnevia.business.utils.DBManager;

import java.util.Hashtable;
import java.util.Vector;

public class CalcContractContext extends AbstractCalcObjectContext {

  public CalcContractContext() {
    super();
  }
  /**
   * 获得所有相关的合同对象
   */
  public void getRelatedObjectList(DBManager dbManager) throws Exception {
	    Vector v;
	    Hashtable h1;
	    int contractsortcolumnid=-1;
	    int contractsortID=-1;
	    int objTypeint=9;//(合同)
	    int tmp=-1;

	    StringBuffer strBuff = new StringBuffer();
	    // The columns are aliased projectid and projectstatusid, and the reads below use these
	    // alias names; the sort id becomes addObject's third argument.
	    strBuff.append("select distinct 9 TYPE, a.contractid projectid, a.contractsortid projectstatusid, a.finstatus stat from fin_cbs_baseinfo a where a.delflag = 0");
	    strBuff.append(" and a.contractsortid is not null and a.finstatus is not null");
	    strBuff.append(" order by a.contractid");

	    v = dbManager.executeQueryVector3(strBuff.toString());
	    for (int i = 0; i < v.size(); i++) {
	      h1 = (Hashtable) v.get(i);
	      objTypeint = Integer.parseInt(h1.get("TYPE").toString());
	      contractsortcolumnid = Integer.parseInt(h1.get("PROJECTID").toString());
	      tmp = Integer.parseInt(h1.get("PROJECTSTATUSID").toString());
	      contractsortID = Integer.parseInt(h1.get("STAT").toString());
	      this.addObject(objTypeint,contractsortcolumnid,tmp,contractsortID);
	    }
	  }

  public void getRelatedObjectList(DBManager dbManager, int arg,int cate) throws Exception {
  }


  /**
   * Adds the single contract whose id is given, passing that id rather than the queried column; if
   * the contract is deleted or lacks a sort id or finstatus, nothing is added.
   */
  public void getRelatedObject(DBManager dbManager, int contractid) throws Exception {
    Vector v;
    Hashtable h1;
    int contractsortID=-1;
    int objTypeint=9;//(合同)
    int tmp=-1;

    StringBuffer strBuff = new StringBuffer();
    strBuff.append("select distinct 9 TYPE, a.contractid projectid, a.contractsortid projectstatusid, a.finstatus stat from fin_cbs_baseinfo a where a.delflag = 0");
    strBuff.append(" and a.contractid=").append(contractid);
    strBuff.append(" and a.contractsortid is not null and a.finstatus is not null");

    v = dbManager.executeQueryVector3(strBuff.toString());
    for (int i = 0; i < v.size(); i++) {
      h1 = (Hashtable) v.get(i);
      objTypeint = Integer.parseInt(h1.get("TYPE").toString());
      tmp = Integer.parseInt(h1.get("PROJECTSTATUSID").toString());
      contractsortID = Integer.parseInt(h1.get("STAT").toString());
      this.addObject(objTypeint,contractid,tmp,contractsortID);
    }
  }

  public void getRelatedObject(DBManager dbManager) throws Exception {
    Vector v;
    Hashtable h1;
    int contractsortcolumnid=-1;
    int contractsortID=-1;
    int objTypeint=9;//(合同)
    int tmp=-1;

    StringBuffer strBuff = new StringBuffer();
    strBuff.append("select distinct 9 TYPE, a.contractid projectid, a.contractsortid projectstatusid, a.finstatus stat from fin_cbs_baseinfo a where a.delflag = 0");
    // getIDSQL from the base class supplies the condition on a.contractid that limits which
    // contracts are loaded.
    strBuff.append(" and ").append(this.getIDSQL("a.contractid"));
    strBuff.append(" and a.contractsortid is not null and a.finstatus is not null");
    strBuff.append(" order by a.contractid");

    v = dbManager.executeQueryVector3(strBuff.toString());
    for (int i = 0; i < v.size(); i++) {
      h1 = (Hashtable) v.get(i);
      objTypeint = Integer.parseInt(h1.get("TYPE").toString());
      contractsortcolumnid = Integer.parseInt(h1.get("PROJECTID").toString());
      tmp = Integer.parseInt(h1.get("PROJECTSTATUSID").toString());
      contractsortID = Integer.parseInt(h1.get("STAT").toString());
      this.addObject(objTypeint,contractsortcolumnid,tmp,contractsortID);
    }
  }
}
