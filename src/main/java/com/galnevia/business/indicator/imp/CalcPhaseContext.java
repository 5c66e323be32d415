/*
 * Fills the calculation context with phase and step objects from pj_phase. Each loader reads
 * undeleted rows and maps the phaseorstep code to an object type with getObjType. It then calls
 * addObject with that type, the phase id, a fixed category of 1 and the phase status. The list
 * loader keeps only rows with a forecast end date whose actual end is missing or recent, and
 * writes the date test for the database type from getDBName. The single-id and ID-set loaders
 * apply no date filter.
 */
package com.galnevia.business.indicator.imp;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.indicator.inf.AbstractCalcObjectContext;
import com.galnevia.business.utils.DBManager;

import java.util.Hashtable;
import java.util.Vector;

public class CalcPhaseContext extends AbstractCalcObjectContext {

  public CalcPhaseContext() {
    super();
  }
  
  /**
   * Codes 0, 1, 2 and 3 map to 21, 24, 22 and 23; any other code falls back to 21.
   */
  private int getObjType(int phaseOrStep){
  	    int objTypeint=21;
  	  	switch(phaseOrStep){
			case 0:
				objTypeint=21;
				break;
			case 1:
				objTypeint=24;
				break;
			case 2:
				objTypeint=22;
				break;
			case 3:
				objTypeint=23;
				break;
		}
  	  	return objTypeint;
  }

  /**
   * 获得未结束或结束不足90天的阶段、步骤对象
   */
  public void getRelatedObjectList(DBManager dbManager) throws Exception {
    Vector v;
    Hashtable h1;
    int phaseid;//阶段ID
    int statid;//阶段状态ID
    int objTypeint=21;//(阶段)
    int tmp=-1;
    int i;
    // The default expression is used for any dbtype other than sqlserver or mysql; all three
    // versions keep rows whose actual end date is later than 90 days ago.
    String TimeStr = " a.acutalenddate-sysdate>-90 ";
    String DBName=getDBName();
    if(DBName.equalsIgnoreCase("sqlserver")){
        TimeStr = " getdate()<DATEADD(dd, 90, a.acutalenddate)";
    }else if(DBName.equalsIgnoreCase("mysql"))
      TimeStr = " curdate()<DATE_ADD(a.acutalenddate,interval 90 day)";
    //阶段、步骤都需要提取
    StringBuffer strBuff = new StringBuffer();
    strBuff.append("select distinct a.phaseorstep type, a.phaseid projectid, a.phasestatus statid from pj_phase a where a.delflag = 0");
    strBuff.append(" and a.forecastenddate is not null");
    strBuff.append(" and (a.acutalenddate is null or ").append(TimeStr).append(")");
    // Rows are ordered by phaseorstep descending, then by id.
    strBuff.append(" order by a.phaseorstep DESC, a.phaseid");

    v = dbManager.executeQueryVector3(strBuff.toString());
    for (i=0; i < v.size(); i++) {
      h1 = (Hashtable) v.get(i);
      objTypeint = Integer.parseInt(h1.get("TYPE").toString());
	  objTypeint = this.getObjType(objTypeint);
      phaseid = Integer.parseInt(h1.get("PROJECTID").toString());
      statid = Integer.parseInt(h1.get("STATID").toString());
      this.addObject(objTypeint,phaseid,1,statid);
    }
  }

  /**
   * Reads jdbc.dbtype from Environment; if that lookup throws, "oracle" is returned, which selects
   * the default date test.
   */
  private String getDBName() {
        String tempStr="";
    			try {
    				tempStr=Environment.getInstance().getParameter("jdbc.dbtype").getValue();
    			} catch (Exception ex) {
    				return "oracle";
    			}
    			return tempStr;
	}

/**
 * arg and cate are ignored; the call loads the same list as the one-argument version.
 */
public void getRelatedObjectList(DBManager dbManager, int arg,int cate) throws Exception {
	  getRelatedObjectList(dbManager);
  }


  /**
   * Loads the given phase whatever its end dates are; if no undeleted row matches, nothing is
   * added.
   */
  public void getRelatedObject(DBManager dbManager, int phaseid) throws Exception {
  	    Vector v;
	    Hashtable h1;
	    int statid;//阶段状态ID
	    int objTypeint=21;//(阶段)
	    int tmp=-1;
	    int i;

	    //阶段、步骤都需要提取
	    StringBuffer strBuff = new StringBuffer();
	    strBuff.append("select distinct a.phaseorstep type, a.phaseid projectid, a.phasestatus statid from pj_phase a where a.delflag = 0");
	    strBuff.append(" and a.phaseid=").append(phaseid);

	    v = dbManager.executeQueryVector3(strBuff.toString());
	    for (i=0; i < v.size(); i++) {
	      h1 = (Hashtable) v.get(i);
	      objTypeint = Integer.parseInt(h1.get("TYPE").toString());
		  objTypeint = this.getObjType(objTypeint);
	      phaseid = Integer.parseInt(h1.get("PROJECTID").toString());
	      statid = Integer.parseInt(h1.get("STATID").toString());
	      this.addObject(objTypeint,phaseid,1,statid);
	    }
  }

  public void getRelatedObject(DBManager dbManager) throws Exception {
   Vector v;
    Hashtable h1;
    int phaseid;//阶段ID
    int statid;//阶段状态ID
    int objTypeint;
    int tmp=-1;

    //阶段、步骤都需要提取
    StringBuffer strBuff = new StringBuffer();
    strBuff.append("select distinct a.phaseorstep type, a.phaseid projectid, a.phasestatus statid from pj_phase a where a.delflag = 0");
    // getIDSQL from the base class supplies the condition on a.phaseid that limits which rows are
    // loaded.
    strBuff.append(" and ").append(this.getIDSQL("a.phaseid"));
    strBuff.append(" order by a.phaseorstep DESC, a.phaseid");

    v = dbManager.executeQueryVector3(strBuff.toString());
    for (int i = 0; i < v.size(); i++) {
      h1 = (Hashtable) v.get(i);
      objTypeint = Integer.parseInt(h1.get("TYPE").toString());
	  objTypeint = this.getObjType(objTypeint);
      phaseid = Integer.parseInt(h1.get("PROJECTID").toString());
      statid = Integer.parseInt(h1.get("STATID").toString());
      this.addObject(objTypeint,phaseid,1,statid);
    }
  }

}
