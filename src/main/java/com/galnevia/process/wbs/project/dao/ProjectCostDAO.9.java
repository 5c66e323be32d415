package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

// Builds project cost and budget lists for a project and its child projects and tasks,
// by fiscal period.
public class ProjectCostDAO {
    private DBManager dbm = null;

    /**
     *
     * @param pid      项目ID
     * @param flag     预算类型
     * @param labor    1 = only labor finance accounts
     * @param paraflag finance account para id; 1 also excludes payback accounts
     * @return List<ProjectCostVO>
     */
  public List getProjectCost(long pid,int flag,int labor,int paraflag) throws Exception {
      List rtnList = new ArrayList();

        StringBuffer sql = new StringBuffer();
        sql.append("select SEQUENCEKEY from pj_baseinfo where projectid = " + pid);

        String ID = "";

        try {

            // If several rows come back, ID keeps the last sequence key. If none come back, ID
            // stays empty and the LIKE filters below match every sequence key.
            Vector vData = dbm.executeQueryVector3(sql.toString());

            for (int i=0; i<vData.size(); i++) {
                Hashtable ht = (Hashtable)vData.get(i);
                ID = (String)ht.get("SEQUENCEKEY");

            }
        } catch (Exception e) {
            throw e;
        }

        String laborSql = "";
        // Applies only to the main finance-account filter, not to the history subqueries, so base,
        // first and previous budgets include non-labor accounts.
        if(labor==1){
            laborSql = " and labor = 1";
        }
          // paraflag is used both as the account para id in every subquery and as the switch that
          // excludes payback accounts when it equals 1.
          int paraid = paraflag;
          String paraSql = "";
          if(paraid==1){
              paraSql = " and payback=0";
          }

        StringBuffer sql1 = new StringBuffer();
        sql1.append("select projectid, projectname, type, sequencekey, departmentid")
            .append(" from pj_baseinfo")
            .append(" where projectid = " + pid)
            .append(" order by sequencekey");

        StringBuffer sql2 = new StringBuffer();
        sql2.append("select fiscalyear, fiscalnumber, fiscalname")
            .append(" from cfg_fiscalyearpara")
            .append(" where delflag <> 1")
            .append(" order by fiscalyear, fiscalnumber");

        StringBuffer sql3 = new StringBuffer();
        // Three correlated subqueries read the history table for the same project and period.
        // basebudget uses the latest projectVer, firstbudget the earliest, and previousbudget the
        // highest version below the latest. All three use the same finance account filter as the
        // main query, except the labor filter. previousbudget has no rows to sum when a project
        // has only one version.
        sql3.append("select A.projectid, A.fiscalyear, A.fiscalnumber,")
            .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
            .append(" and his_a.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = " + paraid + paraSql + ")")
            .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
            .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
            .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
            .append(" and his_a.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = " + paraid + paraSql + ")")
            .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
            .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
            .append(" and his_a.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = " + paraid + paraSql + ")")
            .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
            .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
            .append("B.type, B.sequencekey")
            .append(" from pj_financebudget  A, pj_baseinfo  B ")
            .append(" where A.projectid is not null")
            .append(" and A.financetypeid in (")
            .append("select financetypeid from cfg_financeaccountpara where paraid = " + paraid+paraSql)
            .append(laborSql)
            .append(")")
            .append(" and B.projectid = A.projectid")
            .append(" and B.sequencekey like '" + ID + "%'")
            .append(" group by A.projectid, A.fiscalyear, A.fiscalnumber, B.type, B.sequencekey");

        StringBuffer sql4 = new StringBuffer();
        // Same as the project query, but keyed by task. Versions are chosen per owning project C,
        // so every task of a project reads the same base, first and previous version.
        sql4.append("select A.taskid, A.fiscalyear, A.fiscalnumber,")
            .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
            .append(" and his_a.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = " + paraid + paraSql + ")")
            .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
            .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
            .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
            .append(" and his_a.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = " + paraid + paraSql + ")")
            .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
            .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
            .append(" and his_a.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = " + paraid + paraSql + ")")
            .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid")
            .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
            .append("C.projectid, B.type, B.sequencekey")
            .append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
            .append(" where A.taskid is not null")
            .append(" and A.financetypeid in (")
            .append("select financetypeid from cfg_financeaccountpara where paraid = " + paraid+paraSql)
            .append(laborSql)
            .append(")")

            .append(" and C.taskid = A.taskid")
            .append(" and B.projectid = C.projectid")
            .append(" and B.sequencekey like '" + ID + "%'")
            .append(" group by A.taskid, A.fiscalyear, A.fiscalnumber, C.projectid, B.type, B.sequencekey");

        try {
            Vector projects          = dbm.executeQueryVector3(sql1.toString());
            Vector financebudgets    = dbm.executeQueryVector3(sql3.toString());
            Vector taskfinancebudget = dbm.executeQueryVector3(sql4.toString());
            // Fiscal periods are ordered by year, then number. Position k in fiscalname and
            // financeNumberValue is the k-th period that is not deleted.
            Vector fiscalyearpara    = dbm.executeQueryVector3(sql2.toString());

            int size = fiscalyearpara.size();
            String[] type = {"BASEBUDGET", "PLANBUDGET", "ACTUALBUDGET","FIRSTBUDGET","PREVIOUSBUDGET"};
            // flag selects the column: 0 base, 1 plan, 2 actual, 3 first, 4 previous. Any other
            // value throws before any VO is built.
            String budgetType = type[flag];

            for (int i=0; i<projects.size(); i++) {
                ProjectCostVO pcVO = new ProjectCostVO();

                Hashtable hData = (Hashtable)projects.get(i);

                   pcVO.projectId = Long.parseLong((String)hData.get("PROJECTID"));
                pcVO.sequenceKey = (String)hData.get("SEQUENCEKEY");
                pcVO.projectName = (String)hData.get("PROJECTNAME");
                pcVO.departmentId = (String)hData.get("DEPARTMENTID");
                       pcVO.type = Integer.parseInt((String)hData.get("TYPE"));

                pcVO.fiscalname = new String[size];
                pcVO.financeNumberValue = new double[size];


                //给会计期间名称赋值，金额清零（按会计期间数量）
                for (int k=0; k<size; k++) {
                    // Row keys from executeQueryVector3 are read in upper case throughout, hence
                    // the upper-casing here.
                    pcVO.fiscalname[k] = (String)((Hashtable)fiscalyearpara.get(k)).get("fiscalname".toUpperCase());
                    pcVO.financeNumberValue[k] = 0;
                }

                //给projectId相同的项目赋值
                //pcVO.type= 1
                if ( ((String)hData.get("TYPE")).equals("1") ) {

                    // Only type "1" projects take their own rows. Each row is assigned, not added.
                    // The group by in sql3 yields one row per project and period, so nothing is
                    // overwritten. Rows with an empty value leave the period at zero, because an
                    // empty string cannot be parsed.
                    for (int j=0; j<financebudgets.size(); j++) {
                        Hashtable ht = (Hashtable)financebudgets.get(j);

                        if (Long.parseLong((String)ht.get("PROJECTID")) == pcVO.projectId) {

                            int index = getFiscalIndex(fiscalyearpara, ht);
                            if (!((String)ht.get(budgetType)).equals("")) {
                                pcVO.financeNumberValue[index] = Double.parseDouble((String)ht.get(budgetType));
                            }
                        }
                    }
                }

                //给序列包含的项目赋值
                for (int j=0; j<financebudgets.size(); j++) {
                    Hashtable ht = (Hashtable)financebudgets.get(j);

                    //将所有序列号符合的项目加到里面
                    if (     (Long.parseLong((String) ht.get("PROJECTID")) != pcVO.projectId) &&
                             (!((String) ht.get("TYPE")).equals("0"))
                             &&
                             ((String) ht.get("SEQUENCEKEY")).startsWith(pcVO.sequenceKey)
                             &&
                             (!((String) ht.get(budgetType)).equals(""))) {
                        int index = getFiscalIndex(fiscalyearpara, ht);
                        double fund = Double.parseDouble((String) ht.get(budgetType));
                        pcVO.financeNumberValue[index] += fund;
                    }
                }

                //give value to vo, include sequencekey
                for (int j=0; j<taskfinancebudget.size(); j++) {
                    Hashtable ht = (Hashtable)taskfinancebudget.get(j);
                    //将所有序列号符合的项目加到里面
                    if (!((String)ht.get("TYPE")).equals("0") &&
                            ((String)ht.get("SEQUENCEKEY")).startsWith(pcVO.sequenceKey)
                            &&
                            (!((String)ht.get(budgetType)).equals("")))
                    {
                        int index = getFiscalIndex(fiscalyearpara, ht);
                        double fund = Double.parseDouble((String)ht.get(budgetType));
                        pcVO.financeNumberValue[index] += fund;
                    }
                }

                rtnList.add(pcVO);
            }

        } catch (Exception e) {
            throw e;
        }

        return rtnList;
    }

    /**
     * gethead data by projectId
     * @param pid projectId
     * @return List<ProjectCostVO>
     * @throws Exception
     */
    public List getProjectHead(long pid) throws Exception {
          List rtnList = new ArrayList();

          StringBuffer sql = new StringBuffer();
          sql.append("select SEQUENCEKEY from pj_baseinfo where projectid = " + pid);

          String ID = "";

          try {

              Vector vData = dbm.executeQueryVector3(sql.toString());

              for (int i=0; i<vData.size(); i++) {
                  Hashtable ht = (Hashtable)vData.get(i);
                  ID = (String)ht.get("SEQUENCEKEY");

              }
          } catch (Exception e) {
              throw e;
          }

          // No labor filter is applied here. The empty string is appended so that the query shape
          // matches getProjectCost.
          String laborSql = "";

          StringBuffer sql1 = new StringBuffer();
          sql1.append("select projectid, projectname, type, sequencekey, departmentid")
              .append(" from pj_baseinfo")
              .append(" where projectid = " + pid);

          StringBuffer sql2 = new StringBuffer();
          sql2.append("select fiscalyear, fiscalnumber")
              .append(" from cfg_fiscalyearpara")
              .append(" where delflag <> 1")
              .append(" order by fiscalyear, fiscalnumber");

          StringBuffer sql3 = new StringBuffer();
          sql3.append("select A.projectid, A.fiscalyear, A.fiscalnumber,")
              .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
              .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
              .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
              .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
              .append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
              .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
              .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid")
              .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
              .append("sum(A.userdefine1) user1, sum(A.userdefine2) user2, sum(A.userdefine3) user3,")
              .append("sum(A.userdefine4) user4, sum(A.userdefine5) user5, sum(A.userdefine6) user6,")
              .append("sum(A.userdefine7) user7, sum(A.userdefine8) user8, sum(A.userdefine9) user9,")
              .append("sum(A.userdefine10) user10,")
              .append("B.type, B.sequencekey")
              .append(" from pj_resourcebudget  A, pj_baseinfo  B ")
              .append(" where A.projectid is not null")
              .append(laborSql)
              .append(" and B.projectid = A.projectid")
              .append(" and B.sequencekey like '" + ID + "%'")
              .append(" group by A.projectid, A.fiscalyear, A.fiscalnumber, B.type, B.sequencekey");

          StringBuffer sql4 = new StringBuffer();
          sql4.append("select A.taskid, A.fiscalyear, A.fiscalnumber,")
              .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
              .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
              .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
              .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
              .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
              .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
              .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid")
              .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
              .append("sum(A.userdefine1) user1, sum(A.userdefine2) user2, sum(A.userdefine3) user3,")
              .append("sum(A.userdefine4) user4, sum(A.userdefine5) user5, sum(A.userdefine6) user6,")
              .append("sum(A.userdefine7) user7, sum(A.userdefine8) user8, sum(A.userdefine9) user9,")
              .append("sum(A.userdefine10) user10,")
              .append("C.projectid, B.type, B.sequencekey")
              .append(" from pj_resourcebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
              .append(" where A.taskid is not null")
              .append(laborSql)
              .append(" and C.taskid = A.taskid")
              .append(" and B.projectid = C.projectid")
              .append(" and B.sequencekey like '" + ID + "%'")
              .append(" group by A.taskid, A.fiscalyear, A.fiscalnumber, C.projectid, B.type, B.sequencekey");

          try {
              Vector projects          = dbm.executeQueryVector3(sql1.toString());
              Vector financebudgets    = dbm.executeQueryVector3(sql3.toString());
              Vector taskfinancebudget = dbm.executeQueryVector3(sql4.toString());
              Vector fiscalyearpara    = dbm.executeQueryVector3(sql2.toString());

              int size = fiscalyearpara.size();
              // Positions 5-9 are left blank so that USER1..USER10 land at indexes 10-19. Each
              // blank entry still gets a VO, and its values stay zero.
              String[] type = {"BASEBUDGET", "PLANBUDGET", "ACTUALBUDGET","FIRSTBUDGET","PREVIOUSBUDGET","","","","","",
                               "USER1","USER2","USER3","USER4","USER5","USER6","USER7","USER8","USER9","USER10"
              };

              // Only the first row for pid is used as the header for every VO. The call fails if
              // pid has no row.
              Hashtable hData = (Hashtable)projects.get(0);

              // Builds one VO per entry of type, in the same order. rtnList.get(flag) below relies
              // on that order to find the VO for each budget column.
              for (int flag=0; flag<type.length; flag++) {

                  ProjectCostVO pcVO = new ProjectCostVO();

                     pcVO.projectId = Long.parseLong((String)hData.get("PROJECTID"));
                  pcVO.sequenceKey = (String)hData.get("SEQUENCEKEY");
                  pcVO.projectName = (String)hData.get("PROJECTNAME");
                  pcVO.departmentId = (String)hData.get("DEPARTMENTID");
                         pcVO.type = Integer.parseInt((String)hData.get("TYPE"));
                  // fiscalname is not filled here. Callers get only the amounts, indexed like the
                  // ordered fiscal period list.
                  pcVO.financeNumberValue = new double[size];

                  //金额清零（按会计期间数量）
                  for (int k=0; k<size; k++) {
                      pcVO.financeNumberValue[k] = 0;
                  }

                  rtnList.add(pcVO);
              }


              //给projectId相同的项目赋值
              //pcVO.type= 1
              if ( ((String)hData.get("TYPE")).equals("1") ) {

                  for (int j=0; j<financebudgets.size(); j++) {
                      Hashtable ht = (Hashtable)financebudgets.get(j);

                      // Compares with pid rather than the VO, since every VO here describes the
                      // same project.
                      if (Long.parseLong((String)ht.get("PROJECTID")) == pid) {

                          int index = getFiscalIndex(
                                          (String)ht.get("FISCALYEAR"),
                                          (String)ht.get("FISCALNUMBER"),
                                          fiscalyearpara);

                          double fund = 0;

                          for (int flag=0; flag<type.length; flag++) {
                              // The blank check on the type name must come first. Reading a row
                              // with an empty key would give no value to compare.
                              if((!type[flag].equals("")) && !((String)ht.get(type[flag])).equals("")) {
                                  fund = Double.parseDouble(((String)ht.get(type[flag])));
                                  // Only non-negative indexes are written, so rows whose period is
                                  // not among the loaded fiscal periods are dropped.
                                  if (index>= 0)
                                     ((ProjectCostVO)rtnList.get(flag)).financeNumberValue[index] += fund;
                              }
                          }
                      }
                  }
              }

              //给序列包含的项目赋值
              for (int j=0; j<financebudgets.size(); j++) {
                  Hashtable ht = (Hashtable)financebudgets.get(j);

                  //将所有序列号符合的项目加到里面
                  if (     (Long.parseLong((String) ht.get("PROJECTID")) != pid) &&
                           (!((String) ht.get("TYPE")).equals("0"))
                           &&
                           ((String) ht.get("SEQUENCEKEY")).startsWith(ID)
                      ) {
                      for (int flag=0; flag<type.length; flag++) {
                          if((!type[flag].equals("")) && !((String)ht.get(type[flag])).equals("")) {
                              // The index depends only on the row, not on flag. It is looked up
                              // once per non-empty column.
                              int     index = getFiscalIndex((String) ht.get("FISCALYEAR"),
                                                        (String) ht.get("FISCALNUMBER"),
                                                        fiscalyearpara);
                              double fund = 0;
                              fund = Double.parseDouble(((String)ht.get(type[flag])));
                              if (index>= 0)
                                  ((ProjectCostVO)rtnList.get(flag)).financeNumberValue[index] += fund;
                          }
                      }
                  }
              }

              //give value to vo, include sequencekey
              for (int j=0; j<taskfinancebudget.size(); j++) {
                  Hashtable ht = (Hashtable)taskfinancebudget.get(j);
                  //将所有序列号符合的项目加到里面
                  if (!((String)ht.get("TYPE")).equals("0") &&
                          ((String)ht.get("SEQUENCEKEY")).startsWith(ID))
                  {
                      for (int flag=0; flag<type.length; flag++) {
                          if((!type[flag].equals("")) && !((String)ht.get(type[flag])).equals("")) {
                              int index = getFiscalIndex(
                              (String) ht.get("FISCALYEAR"),
                              (String) ht.get("FISCALNUMBER"),
                              fiscalyearpara);
                              double fund = 0;
                              fund = Double.parseDouble(((String)ht.get(type[flag])));
                              if (index>= 0)
                                  ((ProjectCostVO)rtnList.get(flag)).financeNumberValue[index] += fund;
                          }
                      }
                  }
              }

              // totalCurrentFinValue split avg
              for(int flag=0;flag<type.length;flag++){
                  ProjectCostVO pcVO = (ProjectCostVO)rtnList.get(flag);
                  int start=0;
                  int end=0;
                  boolean findStart = false;
                  for(int j=0;j<size;j++) {
                      if(!findStart  && pcVO.financeNumberValue[j]>0){
                          start = j;
                          findStart=true;
                      }
                      if(pcVO.financeNumberValue[j]>0){
                          end = j;
                      }

                      // Negative values add to the total but never move start or end.
                      pcVO.totalCurrentFinValue += pcVO.financeNumberValue[j];
                  }
                  pcVO.totalCurrentFinValue = pcVO.totalCurrentFinValue/(end-start+1);
              }



          } catch (Exception e) {
              throw e;
          }

          return rtnList;
      }

};
