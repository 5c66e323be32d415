package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Builds the cost figures for the project statistic head graph, summing one budget measure for a
 * project, the other projects sharing its sequence key prefix, and their task-level budgets, per
 * fiscal period and resource type.
 */
public class ProjectCostDAO {
    //dbm instance
    private DBManager dbm = null; 

    /**
     * This method is used for project management,
     * Get information for Project Statistic Head Graph
     * @param projectID int
     * @param fYear int
     * @param hType int   //0:baseline, 1:plan, 2:actual  3:first   4:previous
     * @param resourceTypes String  selected resource type ids
     * @return list of ProjectCostVO
     * @exception Exception
     */
    public List getProjectStatisticHeadGraph(long projectID, int fYear, int hType, String resourceTypes) throws Exception {
        // On success the list always holds exactly one ProjectCostVO.
        List list = new ArrayList();

        SystemPara sp = (SystemPara) ParameterManager.getInstance().getPara("SystemPara");
        List list0 = sp.getAllValue();
        SystemInfo info =null;
        // the last entry wins
        for (int i=0; i<list0.size();i++) {
             info=(SystemInfo) list0.get(i);
        }
        // A non-numeric setting throws NumberFormatException.
        int budgetLookaheadYears=Integer.parseInt(info.budgetlookaheadyears);

        String strSQL = "";

        strSQL = "select SEQUENCEKEY from pj_baseinfo where projectid = " + projectID;
        String strCompy = "";

        try{
			Vector V0 = dbm.executeQueryVector3(strSQL);
			int size0 = V0.size();
			// If several rows come back, the last key is kept. With no row strCompy stays empty,
			// and the later prefix filters then match every sequence key.
			for (int i=0; i<size0; i++) {
				strCompy = (String) ( (Hashtable) V0.get(i)).get("SEQUENCEKEY");
			}
        } catch (Exception e)
        {
			throw e;
        }

        //get selected resource type ids
        String resourceType = "";
        String resourceType1 = "";
        // resourceTypes must not be null. An empty string applies no resource type filter.
        if (resourceTypes.length() > 0) {
          String resourceTypeIds = toIdList(resourceTypes);
          // The A. filter is used in the outer queries and in the resource type list; the his_a.
          // copy goes into the history subqueries.
          resourceType = " and A.resourcetypeid in ("+resourceTypeIds+")";
          resourceType1 = " and his_a.resourcetypeid in ("+resourceTypeIds+")";
        }

        StringBuffer resourceBudgetSQL = new StringBuffer();
        resourceBudgetSQL.append("select A.resourcetypeid, A.fiscalyear, A.fiscalnumber,");
        // basebudget is the history at the project's highest projectVer, firstbudget at its
        // lowest, previousbudget at the highest version below the maximum. Versions are chosen per
        // project, not per resource type.
        resourceBudgetSQL.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber");
        resourceBudgetSQL.append(resourceType1+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,");
        resourceBudgetSQL.append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,");
        resourceBudgetSQL.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber");
        resourceBudgetSQL.append(resourceType1+" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,");
        resourceBudgetSQL.append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber");
        resourceBudgetSQL.append(resourceType1+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid");
        resourceBudgetSQL.append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,");
        resourceBudgetSQL.append("B.type").append(" from pj_resourcebudget  A, pj_baseinfo  B");
        resourceBudgetSQL.append(" where A.projectid is not null");
        resourceBudgetSQL.append(" and A.projectid = " + projectID);
        resourceBudgetSQL.append(resourceType);
        resourceBudgetSQL.append(" and B.projectid = A.projectid");
        resourceBudgetSQL.append(" group by A.projectid,A.resourcetypeid, A.fiscalyear, A.fiscalnumber, B.type");

        StringBuffer fiscalyearpara = new StringBuffer();
        fiscalyearpara.append("select fiscalyear, fiscalnumber, fiscalname").append(" from cfg_fiscalyearpara");
        fiscalyearpara.append(" where delflag <> 1");
        fiscalyearpara.append(" and fiscalyear = " + fYear);
        fiscalyearpara.append(" order by fiscalyear, fiscalnumber");

        StringBuffer resourcetype = new StringBuffer();
        resourcetype.append("select A.resourcetypeid, A.name");
        resourcetype.append(" from cfg_resourcetype  A");
        resourcetype.append(" where delflag <> 1");
        //get selected resource type
        resourcetype.append(resourceType);
        resourcetype.append(" group by A.resourcetypeid, A.name");

        StringBuffer resourceBudgetAllProjectSQL = new StringBuffer();
        resourceBudgetAllProjectSQL.append("select A.resourcetypeid, A.fiscalyear, A.fiscalnumber,");
        resourceBudgetAllProjectSQL.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber");
        resourceBudgetAllProjectSQL.append(resourceType1+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,");
        resourceBudgetAllProjectSQL.append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,");
        resourceBudgetAllProjectSQL.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber");
        resourceBudgetAllProjectSQL.append(resourceType1+" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,");
        resourceBudgetAllProjectSQL.append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber");
        resourceBudgetAllProjectSQL.append(resourceType1+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid");
        resourceBudgetAllProjectSQL.append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,");
        resourceBudgetAllProjectSQL.append("B.type").append(" from pj_resourcebudget  A, pj_baseinfo  B ");
        resourceBudgetAllProjectSQL.append(" where A.projectid is not null");
        resourceBudgetAllProjectSQL.append(" and B.projectid = A.projectid");
        resourceBudgetAllProjectSQL.append(resourceType);
        // Quotes are doubled so the key stays one SQL literal. The trailing % matches every
        // project whose sequence key starts with this one's.
        resourceBudgetAllProjectSQL.append(" and B.sequencekey like '" + strCompy.replace("'", "''") + "%'");
        // This project is excluded because resourceBudgetSQL already counts its own rows.
        resourceBudgetAllProjectSQL.append(" and B.projectid <> " + projectID);
        resourceBudgetAllProjectSQL.append(" group by A.projectid,A.resourcetypeid, A.fiscalyear, A.fiscalnumber, B.type");

        StringBuffer resourceBudgetAllTaskSQL = new StringBuffer();
        resourceBudgetAllTaskSQL.append("select A.resourcetypeid, A.fiscalyear, A.fiscalnumber,");
        resourceBudgetAllTaskSQL.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber");
        resourceBudgetAllTaskSQL.append(resourceType1+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,");
        resourceBudgetAllTaskSQL.append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,");
        resourceBudgetAllTaskSQL.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber");
        resourceBudgetAllTaskSQL.append(resourceType1+" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,");
        resourceBudgetAllTaskSQL.append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=C.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber");
        resourceBudgetAllTaskSQL.append(resourceType1+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid");
        resourceBudgetAllTaskSQL.append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,");
        resourceBudgetAllTaskSQL.append("B.type");
        resourceBudgetAllTaskSQL.append(" from pj_resourcebudget  A, pj_baseinfo  B, tk_baseinfo  C ");

        // Task-level budgets are tied to a project through tk_baseinfo. Unlike the project query,
        // this one does not exclude the current project.
        resourceBudgetAllTaskSQL.append(" where A.taskid is not null");
        resourceBudgetAllTaskSQL.append(" and C.taskid = A.taskid");
        resourceBudgetAllTaskSQL.append(resourceType);
        resourceBudgetAllTaskSQL.append(" and B.projectid = C.projectid");
        resourceBudgetAllTaskSQL.append(" and B.sequencekey like '" + strCompy.replace("'", "''") + "%'");
        resourceBudgetAllTaskSQL.append(" group by C.projectid,A.resourcetypeid, A.fiscalyear, A.fiscalnumber, B.type");
        try {
          Vector rB = dbm.executeQueryVector3(resourceBudgetSQL.toString());
          Vector rBA = dbm.executeQueryVector3(resourceBudgetAllProjectSQL.toString());
          Vector rBTask = dbm.executeQueryVector3(resourceBudgetAllTaskSQL.toString());
          Vector fYP = dbm.executeQueryVector3(fiscalyearpara.toString());
          Vector rT = dbm.executeQueryVector3(resourcetype.toString());
          int fYP_size = fYP.size();
          String volume_str[] = {"BASEBUDGET", "PLANBUDGET", "ACTUALBUDGET", "FIRSTBUDGET", "PREVIOUSBUDGET"};
          // hType must be 0 to 4 in the order of volume_str; any other value throws
          // ArrayIndexOutOfBoundsException.
          String hType_str = volume_str[hType];

		  int rT_size = rT.size();
		  ProjectCostVO pC = new ProjectCostVO();
		  pC = new ProjectCostVO();
		  pC.projectId = projectID;
		  pC.sequenceKey = strCompy;
		  pC.fiscalname = new String[fYP_size];
		  pC.resourcename = new String[rT_size];
		  // Indexed fiscalIndex*rT_size+resIndex, e.g. 12 periods and 3 types gives 36 cells;
		  // period 2, type 1 is cell 7.
		  pC.financeNumberValue=new double[fYP_size*rT_size];
		  // Row 0 holds the fYear total per resource type; rows 1..budgetLookaheadYears hold later
		  // years, indexed lnum*rT_size+resourcenum. E.g. a lookahead of 2 and 3 types gives 9
		  // cells; fYear+2 for type 1 lands at 2*3+1=7.
		  pC.postFinanceValue=new double[(budgetLookaheadYears+1)*rT_size];
		  for (int i = 0; i < fYP_size; i++) {
			  // Result rows are keyed by upper-case column names, as with "TYPE" and
			  // "SEQUENCEKEY".
			  pC.fiscalname[i] = (String) ( (Hashtable) fYP.get(i)).get("fiscalname".toUpperCase());
		  }

		  for (int i = 0; i < rT_size; i++) {
			  pC.resourcename[i] = (String) ( (Hashtable) rT.get(i)).get("name".toUpperCase());
		  }
		  for (int i=0;i<pC.financeNumberValue.length;i++) {
			  pC.financeNumberValue[i]=0.00;
		  }
		  for (int i=0;i<pC.postFinanceValue.length;i++) {
			  pC.postFinanceValue[i]=0.00;
		  }

          for (int i = 0; i < rB.size(); i++) {
            Hashtable a = (Hashtable) rB.get(i);
            // Only rows whose project type is "1" contribute.
            if ( ( (String) a.get("TYPE")).equals("1")) {
              int num = getFiscalIndex(fYP, a);
              int resourcenum = getResIndex(rT, a);
              double volume_double = 0.0;
              // An empty value means no budget for that measure, and the row adds nothing.
              if (! ( (String) a.get(hType_str)).equals("")) {
                volume_double = Double.parseDouble( (String) a.get(hType_str));
              if (num>=0) {
		          if (resourcenum>=0) {
		            pC.financeNumberValue[num*rT_size+resourcenum]+=volume_double;
		            pC.postFinanceValue[resourcenum]+=volume_double;
		          }
		      } else
		          if ( (num == -2)&&(resourcenum>=0)) {
		              int fnum=Integer.parseInt( (String) a.get("fiscalyear".toUpperCase()));
		              int lnum=fnum-fYear;
		              // Only years strictly after fYear and within the lookahead count; the same
		              // year is never added here because row 0 is filled from matched periods.
		              if ((lnum>0)&&(lnum<=budgetLookaheadYears)) {
		              	pC.postFinanceValue[lnum*rT_size+resourcenum]+=volume_double;
		              }
		          }
              }
            }
          }
          // Sibling projects add into the same cells, so the graph shows combined totals.
          for (int i = 0; i < rBA.size(); i++) {
            Hashtable a = (Hashtable) rBA.get(i);
            if ( ( (String) a.get("TYPE")).equals("1")) {
              int num = getFiscalIndex(fYP, a);
              int resourcenum = getResIndex(rT, a);
              double volume_double = 0.0;
              if (! ( (String) a.get(hType_str)).equals("")) {
                volume_double = Double.parseDouble( (String) a.get(hType_str));
              if       (num>=0) {
		          if (resourcenum >= 0) {
		            pC.financeNumberValue[num * rT_size + resourcenum] += volume_double;
		            pC.postFinanceValue[resourcenum]+=volume_double;
		          }
		      } else if ( (num == -2)&&(resourcenum>=0)) {
		              int fnum=Integer.parseInt((String) a.get("fiscalyear".toUpperCase()));
		              int lnum = fnum - fYear;
		              if ((lnum > 0) && (lnum <= budgetLookaheadYears)) {
		              	pC.postFinanceValue[lnum * rT_size + resourcenum] += volume_double;
		              }
		      }
              }
            }
          }
          for (int i = 0; i < rBTask.size(); i++) {
            Hashtable a = (Hashtable) rBTask.get(i);
            if ( ( (String) a.get("TYPE")).equals("1")) {
              int num = getFiscalIndex(fYP, a);
              int resourcenum = getResIndex(rT, a);
              double volume_double = 0.0;
              if (! ( (String) a.get(hType_str)).equals("")) {
                volume_double = Double.parseDouble( (String) a.get(hType_str));
              if (num >= 0) {
		          if (resourcenum >= 0) {
		            pC.financeNumberValue[num * rT_size + resourcenum] += volume_double;
		            pC.postFinanceValue[resourcenum]+=volume_double;
		          }
		      } else
		         if ( (num == -2)&&(resourcenum>=0)) {
		              int fnum=Integer.parseInt((String) a.get("fiscalyear".toUpperCase()));
		              int lnum = fnum - fYear;
		              if ((lnum > 0) && (lnum <= budgetLookaheadYears)) {
		              	pC.postFinanceValue[lnum * rT_size + resourcenum] += volume_double;
		              }
		      }
              }
            }
          }
          // Every cell is divided by the number of periods in fYear, so row 0 becomes the
          // per-period average, e.g. 1200 over 12 periods gives 100. Future-year rows are scaled
          // the same way. With no periods, 0/0 gives NaN and non-zero values give Infinity.
          for (int i=0;i<pC.postFinanceValue.length;i++) {
          	pC.postFinanceValue[i]=pC.postFinanceValue[i]/fYP_size;
          }
          list.add(pC);
        }
        catch (Exception e) {
        	throw e;
        }
        return list;
    }

    /**
     * Splits on commas, trims each part, skips blank ones and re-emits each as a parsed long, so
     * only digits and commas reach the SQL. E.g. " 3, ,7" gives "3,7". A non-numeric part throws
     * NumberFormatException.
     */
    private static String toIdList(String ids) {
        StringBuffer sb = new StringBuffer();
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i].trim();
            if (p.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(Long.parseLong(p));
        }
        return sb.toString();
    }

}
