package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 
 *    The database operation of project cost.
 */
public class ProjectCostDAO
{
  //DBManager 
  private DBManager                  dbm             = null;

  /**
   * 计算一个项目的资源列表理论成本或者实际成本的合计
   * @param pcvo ProjectCostVO
   * @param vResrRela 资源关系的列表
   * @param vResrPartner 临工列表
   * @param orderCol 实际成本列orderCol，或者理论成本列orderCol
   * @param vBaseTime 基准月份
   * @param plusRate 内部价，外部价的比例
   * @param fstYear 超过的年数上限
   * @param lastYear 基准年度
   * @param orderID 传给relateP的键
   * @param vSubProject 父子关系
   */
  private void sumResource(ProjectCostVO pcvo, Vector vResrRela,
      Vector vResrPartner, String orderCol, Vector vBaseTime, int plusRate,
      int fstYear, int lastYear, String orderID, Vector vSubProject)
  {
    //遍历资源预算
    for(int iValue = 0; iValue < vResrRela.size(); iValue++)
    {
      // Every row must carry PROJECTID, SEQUENCEKEY, TYPE and the orderCol key as strings. A
      // missing key throws NullPointerException, and a non-numeric ID throws
      // NumberFormatException.
      Hashtable hashValue = (Hashtable)vResrRela.get(iValue);
      //不计算本项目
      if(Long.parseLong((String)hashValue.get("PROJECTID"))==pcvo.projectId)
        continue;
      String sequenceKey = (String)hashValue.get("SEQUENCEKEY");
      // A prefix match on sequenceKey selects the given project and every project whose key
      // extends it. Rows with an empty cost string are skipped before any parsing.
      if(sequenceKey.startsWith(pcvo.sequenceKey)
          && !((String)hashValue.get(orderCol)).equals(""))
      {
        // 筛选出子项目的统计值
        if(relateP((String)hashValue.get("SEQUENCEKEY"), vSubProject,
                pcvo.sequenceKey, orderID) == true)
        {
          // Rows flagged by relateP are dropped, so their cost is not added here.
          continue;
        }
        // A negative indexBase other than -2 matches neither branch, and the cost is discarded.
        int indexBase = getFiscalIndex(vBaseTime, hashValue);
        
        double cost = Double.parseDouble((String)hashValue.get(orderCol));
        int fyFlag = 0;
        //如果是内部资源
        if(((String)hashValue.get("TYPE")).equals("1"))
        {
          // 内部资源
          // 理论成本列orderCol(Int/Ext)
          // 理论成本列orderCol
          // 实际成本列orderCol(Int/Ext)
          // 实际成本列orderCol
          if(indexBase >= 0)
          {
            // Each fiscal period owns five consecutive slots in financeNumberValue, so the array
            // must hold at least five times the period count. Internal resources add the cost to
            // slots 1 and 3 of their period. Period index 2 gives ord 10 and touches entries 11
            // and 13.
            int ord = indexBase * 5;
            pcvo.financeNumberValue[ord + 3] += cost;
            pcvo.financeNumberValue[ord + 1] += cost;
            // postFinanceValue slots 0 to 4 hold the totals for periods inside the base range,
            // using the same offsets as inside each period. Later years start at slot 5.
            pcvo.postFinanceValue[1] += cost;
            pcvo.postFinanceValue[3] += cost;
          }
          else if(indexBase == -2)
          {
            // ft is the row's fiscal year minus lastYear. Only rows from one to fstYear years
            // later are kept, each year in its own block of five. For example, ft 2 writes entries
            // 11 and 13, so postFinanceValue needs at least fstYear * 5 + 5 entries. Rows with
            // indexBase -1, or later than fstYear, are not counted.
            int ft = Integer.parseInt((String)hashValue.get(
                "fiscalyear".toUpperCase())) - lastYear;
            if(ft > 0 && ft <= fstYear)
            {
              int tt = ft * 5;
              pcvo.postFinanceValue[tt + 1] += cost;
              pcvo.postFinanceValue[tt + 3] += cost;
            }
          }
        }
        else
        {
          // 外部资源
          // 理论成本列orderCol(Ext)
          // 理论成本列orderCol
          // 实际成本列orderCol(Ext)
          // 实际成本列orderCol
          if(indexBase >= 0)
          {
            int ord = indexBase * 5;
            // External resources feed only slot 1 of the block, so in this method slot 3 receives
            // only internal and partner costs.
            pcvo.financeNumberValue[ord + 1] += cost;
            pcvo.postFinanceValue[1] += cost;
          }
          else if(indexBase == -2)
          {
            int ft = Integer.parseInt((String)hashValue.get(
                "fiscalyear".toUpperCase())) - lastYear;
            if(ft > 0 && ft <= fstYear)
            {
              pcvo.postFinanceValue[ft * 5 + 1] += cost;
            }
          }
        }
      }
    }
    //遍历临工预算
    for(int iValue = 0; iValue < vResrPartner.size(); iValue++)
    {
      Hashtable hashValue = (Hashtable)vResrPartner.get(iValue);
      // Partner rows with TYPE "0" are skipped, and every other TYPE is booked like an internal
      // resource. Unlike the resource loop, rows of the project itself are not excluded here.
      if(((String)hashValue.get("TYPE")).equals("0"))
      {
        continue;
      }
      String sequenceKey = (String)hashValue.get("SEQUENCEKEY");

      // relateP runs before the empty-cost check, so it is called even for rows whose cost is
      // blank.
      if(sequenceKey.startsWith(pcvo.sequenceKey)
          && relateP((String)hashValue.get("SEQUENCEKEY"), vSubProject,
              pcvo.sequenceKey, orderID) == false
          && !((String)hashValue.get(orderCol)).equals(""))
      {
        int indexBase = getFiscalIndex(vBaseTime, hashValue);
        //理论成本列orderCol(Int/Ext)
        //理论成本列orderCol
        //实际成本列orderCol(Int/Ext)
        //实际成本列orderCol
        
        double cost = Double.parseDouble((String)hashValue.get(orderCol));
        int fyFlag = 0;
        if(indexBase >= 0)
        {
          // fyFlag is 0, so ord and the post-year offsets match those used for internal resources.
          int ord = indexBase * 5 + fyFlag;
          pcvo.financeNumberValue[ord + 3] += cost;
          pcvo.financeNumberValue[ord + 1] += cost;
          pcvo.postFinanceValue[1] += cost;
          pcvo.postFinanceValue[3] += cost;
        }
        else if(indexBase == -2)
        {
          int ft = Integer.parseInt((String)hashValue.get(
              "fiscalyear".toUpperCase())) - lastYear;
          if(ft > 0 && ft <= fstYear)
          {
            pcvo.postFinanceValue[ft * 5 + 1 + fyFlag] += cost;
            pcvo.postFinanceValue[ft * 5 + 3 + fyFlag] += cost;
          }
        }
        
      }
    }
  }

  /**
   * 统计一个项目中的 Head 花费
   * 
   * @param pcvo
   *          ProjectCostVO
   * @param vBaseTime
   *          基准月份
   * @param vHead
   *          Head列表
   * @param vExpAppRela
   *          费用申请 关系
   * @param orderCol
   *          Head名称
   * @param fstYear
   *          超过的月数
   * @param lastYear
   *          基准年度
   */
  private void sumHead(ProjectCostVO pcvo, Vector vBaseTime, Vector vHead,
      Vector vExpAppRela, String orderCol, int fstYear, int lastYear)
  {
    for(int iValue = 0; iValue < vHead.size(); iValue++)
    {
      Hashtable hashValue = (Hashtable)vHead.get(iValue);
      // 不计算本项目
      if(Long.parseLong((String)hashValue.get("PROJECTID"))==pcvo.projectId)
        continue;
      // head_exptypeid不为0	
      if(!((String)hashValue.get("TYPE")).equals("0"))
      {
        String sequenceKey = (String)hashValue.get("SEQUENCEKEY");
        if(sequenceKey.startsWith(pcvo.sequenceKey)
            && !((String)hashValue.get(orderCol)).equals(""))
        {
          int indexBase = getFiscalIndex(vBaseTime, hashValue);
          double cost = Double.parseDouble((String)hashValue.get(orderCol));
          if(indexBase >= 0)
          {
            // Head rows use a single slot per period, so here financeNumberValue is indexed
            // directly by period rather than in blocks of five.
            pcvo.financeNumberValue[indexBase] += cost;
          }
          else if(indexBase == -2)
          {
            int ft = Integer.parseInt((String)hashValue.get(
                "fiscalyear".toUpperCase())) - lastYear;
            if(ft > 0 && ft <= fstYear)
            {
              // Post years are packed here without gaps: ft 1 goes to slot 0 and ft 3 to slot 2,
              // so postFinanceValue needs at least fstYear entries.
              pcvo.postFinanceValue[ft - 1] += cost;
            }
          }
        }
      }
    }
    // Expense-application rows skip only TYPE "0". Rows belonging to the project itself are
    // counted here, unlike in the Head loop.
    for(int iValue = 0; iValue < vExpAppRela.size(); iValue++)
    {
      Hashtable hashValue = (Hashtable)vExpAppRela.get(iValue);
      if(((String)hashValue.get("TYPE")).equals("0"))
      {
        continue;
      }
      String sequenceKey = (String)hashValue.get("SEQUENCEKEY");

      if(sequenceKey.startsWith(pcvo.sequenceKey)
          && !((String)hashValue.get(orderCol)).equals(""))
      {
        int indexBase = getFiscalIndex(vBaseTime, hashValue);
        double cost = Double.parseDouble((String)hashValue.get(orderCol));
        if(indexBase >= 0)
        {
          pcvo.financeNumberValue[indexBase] += cost;
        }
        else if(indexBase == -2)
        {
          int ft = Integer.parseInt((String)hashValue.get(
              "fiscalyear".toUpperCase())) - lastYear;
          if(ft > 0 && ft <= fstYear)
          {
            pcvo.postFinanceValue[ft - 1] += cost;
          }
        }
      }
    }
  }

  /**     
  * 
  * <p>描述 :获得项目统计的开销图</p>
  * @param projectId
  * @param fiscalYear
  * @param fyCount
  * @param iType 0 普通工程,1 战略大项目
  * @return
  * @throws Exception
  */
  public List getProjectStatisticCostGraph(long projectId,
      int fiscalYear, int fyCount, int iType)throws Exception
          {
    List lstPCVOs = new ArrayList();
    StringBuffer strSQL = new StringBuffer();
    // 获得项目的sequenceKey的语句
    strSQL.append("select SEQUENCEKEY ").append(
        "from pj_baseinfo ").append("where projectid = "+projectId);
    // With several matching rows the last one wins, and with none sequenceKey stays empty. The
    // value is then spliced into the LIKE patterns of the child-project and task queries.
    String sequenceKey = "";
    try
    {
      Vector vSequenceKeys = dbm.executeQueryVector3(strSQL.toString());
      for(int iValue = 0; iValue < vSequenceKeys.size(); iValue++)
      {
        Hashtable hashValue = (Hashtable)vSequenceKeys.get(iValue);
        sequenceKey = (String)hashValue.get("SEQUENCEKEY");
      }
    }
    catch(Exception e)
    {
      throw e;
    }
    // Rows are grouped per project, fiscal year, period and type. basebudget comes from the
    // highest projectVer in the history table and firstbudget from the lowest. previousbudget
    // comes from the highest version below the latest, which yields no value when only one version
    // exists.
    strSQL = new StringBuffer();
    // 获得预算列表的基本量的语句
    strSQL.append("select A.fiscalyear, A.fiscalnumber,")
    // 基准预算一编号最大的数值
      .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
      .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
    //预算
      .append("sum(A.planbudget) planbudget, ")
    //实际
      .append("sum(A.actualbudget) actualbudget,")
      //初次预算
      .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
      .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
      //每次预算
      .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
      .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
      .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
      // 类型(人员，非人员)
      .append("B.type").append(
      " from pj_financebudget  A, pj_baseinfo  B")
    // identify projects
      .append(" where A.projectid is not null")
    // project Id
      .append(" and A.projectid = " + projectId)
    // condition of cost
      .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
    // identify the A
      .append(" and B.projectid = A.projectid").append(" group by A.projectid,A.fiscalyear, A.fiscalnumber, B.type");

    // 获得会计期间的语句
    StringBuffer sFiscal_Query = new StringBuffer();
    // Only periods of the requested fiscalYear are loaded, ordered by fiscalnumber. That order
    // fixes the array index of each period in the result.
    sFiscal_Query.append("select fiscalyear, fiscalnumber, fiscalname")
        .append(" from cfg_fiscalyearpara").append(" where delflag <> 1").append(" and fiscalyear = " + fiscalYear).append(
            " order by fiscalyear, fiscalnumber");

    // 获得子项目预算统计的语句
    StringBuffer sBaseBudget_Query = new StringBuffer();
    // 获得预算列表的基本量的语句
    sBaseBudget_Query.append("select A.fiscalyear, A.fiscalnumber, ")
    // 基准预算一编号最大的数值
      	 .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
         .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
    //预算
      .append("sum(A.planbudget) planbudget, ")
      //实际
      .append("sum(A.actualbudget) actualbudget,")
      //初次预算
      .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
      .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
      //每次预算
      .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
      .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
      .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
      // 类型(人员，非人员)
      .append("B.type").append(
      " from pj_financebudget  A, pj_baseinfo  B ")
    // identify projects
      .append(" where A.projectid is not null")
    // identify the B
      .append(" and B.projectid = A.projectid")
    // condition of cost
      .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
    // sequenceKey Record
      .append(" and B.sequencekey like '" + sequenceKey + "%'")
    // current project does not have records
      .append(" and B.projectid <> " + projectId).append(" group by A.projectid,A.fiscalyear, A.fiscalnumber, B.type");

    // 获得Task(baseinfo)上的统计结果的语句
    StringBuffer sTask_Query = new StringBuffer();
    // Task rows reach their project through tk_baseinfo and are matched by sequenceKey prefix
    // without excluding projectId, so tasks of the project itself are included. Their history
    // versions are still chosen per project, not per task.
    sTask_Query.append("select A.fiscalyear, A.fiscalnumber,")
    // 基准预算一编号最大的数值
      	  .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
          .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
    //预算
      .append("sum(A.planbudget) planbudget, ")
      //实际
      .append("sum(A.actualbudget) actualbudget,")
      //初次预算
      .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
      .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
      //每次预算
      .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
      .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
      .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
      // 类型(人员，非人员)
      .append("B.type").append(
      " from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
    // identify taskid
      .append(" where A.taskid is not null")
    // identify the B and C
      .append(" and C.taskid = A.taskid")
    // condition of cost
      .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
    // identify the B and C
      .append(" and B.projectid = C.projectid")
    // sequenceKey Record
      .append(" and B.sequencekey like '" + sequenceKey + "%'")
      .append(" group by A.projectid,A.taskid,A.fiscalyear, A.fiscalnumber, B.type");

    // The child-project and task queries always run, but their rows are added only when iType is
    // 1.
    try
    {
      // 基准预算一编号最大的数值
      Vector vBaseBudget_Result = dbm.executeQueryVector3(strSQL.
          toString());
      // 子项目的在pj_baseinfo的统计结果
      Vector vProject_Result = dbm.executeQueryVector3(sBaseBudget_Query.toString());
      // Task在 pj_baseinfo的统计结果(字表埋め込みの統計）
      Vector vTask_Result = dbm.executeQueryVector3(sTask_Query.toString());
      // costBaseTime 的基准月份
      Vector vfiscalNumber_Result = dbm.executeQueryVector3(sFiscal_Query.
          toString());
      // 基准月份序列
      int lFiscalNumberQuantity = vfiscalNumber_Result.size();
      //维护5个数据  0 基准预算，1 预算，2 实际，3 第一次预算，4 上次预算
      ProjectCostVO[] pcvoTemp = new ProjectCostVO[5];
      // All five value objects share the same period names and start at zero, so index i means the
      // same period in each series.
      for(int i = 0; i < pcvoTemp.length; i++)
      {
        pcvoTemp[i] = new ProjectCostVO();
        pcvoTemp[i].projectId = projectId;
        pcvoTemp[i].sequenceKey = sequenceKey;
        pcvoTemp[i].fiscalname = new String[lFiscalNumberQuantity];
        pcvoTemp[i].financeNumberValue = new double[lFiscalNumberQuantity];
        for(int iFiscal = 0; iFiscal < lFiscalNumberQuantity; iFiscal++)
        {
          pcvoTemp[i].fiscalname[iFiscal] = (String)( (Hashtable)vfiscalNumber_Result.
              get(iFiscal)).get("fiscalname".toUpperCase());
          pcvoTemp[i].financeNumberValue[iFiscal] = 0;
        }
      }
      // 基准预算一编号最大的值 (baseinfo)
      for(int iValue = 0; iValue < vBaseBudget_Result.size(); iValue++)
      {
        Hashtable hashValue = (Hashtable)vBaseBudget_Result.get(iValue);
        // Only rows with TYPE "1" are summed, and the same filter applies to child-project and
        // task rows.
        if(!((String)hashValue.get("TYPE")).equals("1"))
        {
          continue;
        }
        double cost = 0;
        // indexBase -1 adds to previousTotalFinValue and -2 to postTotalFinValue, and any other
        // negative index drops the value. Each of the five columns is checked for an empty string
        // on its own, so one row can feed some series and not others.
        int indexBase = getFiscalIndex(vfiscalNumber_Result, hashValue);
        if(!((String)hashValue.get("BASEBUDGET")).equals(""))
        {
          cost = Double.parseDouble((String)hashValue.get("BASEBUDGET"));
          if(indexBase >= 0) 
          {
            pcvoTemp[0].financeNumberValue[indexBase] += cost;
          }
          else if(indexBase == -1)
          {
            pcvoTemp[0].previousTotalFinValue += cost;
          }
          else if(indexBase == -2)
          {
            pcvoTemp[0].postTotalFinValue += cost;
          }
        }
        if(!((String)hashValue.get("PLANBUDGET")).equals(""))
        {
          cost = Double.parseDouble((String)hashValue.get("PLANBUDGET"));
          if(indexBase >= 0)
          {
            pcvoTemp[1].financeNumberValue[indexBase] += cost;
          }
          else if(indexBase == -1)
          {
            pcvoTemp[1].previousTotalFinValue += cost;
          }
          else if(indexBase == -2)
          {
            pcvoTemp[1].postTotalFinValue += cost;
          }
        }
        if(!((String)hashValue.get("ACTUALBUDGET")).equals(""))
        {
          cost = Double.parseDouble((String)hashValue.get("ACTUALBUDGET"));
          if(indexBase >= 0)
          {
            pcvoTemp[2].financeNumberValue[indexBase] += cost;
          }
          else if(indexBase == -1)
          {
            pcvoTemp[2].previousTotalFinValue += cost;
          }
          else if(indexBase == -2)
          {
            pcvoTemp[2].postTotalFinValue += cost;
          }
        }
        if(!((String)hashValue.get("FIRSTBUDGET")).equals(""))
        {
          cost = Double.parseDouble((String)hashValue.get("FIRSTBUDGET"));
          if(indexBase >= 0)
          {
            pcvoTemp[3].financeNumberValue[indexBase] += cost;
          }
          else if(indexBase == -1)
          {
            pcvoTemp[3].previousTotalFinValue += cost;
          }
          else if(indexBase == -2)
          {
            pcvoTemp[3].postTotalFinValue += cost;
          }
        }
        if(!((String)hashValue.get("PREVIOUSBUDGET")).equals(""))
        {
          cost = Double.parseDouble((String)hashValue.get("PREVIOUSBUDGET"));
          if(indexBase >= 0)
          {
            pcvoTemp[4].financeNumberValue[indexBase] += cost;
          }
          else if(indexBase == -1)
          {
            pcvoTemp[4].previousTotalFinValue += cost;
          }
          else if(indexBase == -2)
          {
            pcvoTemp[4].postTotalFinValue += cost;
          }
        }
      }
      
      //若是战略项目要计算子项目
      if(iType==1)
      {      
        // 子项目的在pj_baseinfo的统计结果
        for(int iValue = 0; iValue < vProject_Result.size(); iValue++)
        {
          Hashtable hashValue = (Hashtable)vProject_Result.get(iValue);
          // 是否是人员成本标志?
          if(!((String)hashValue.get("TYPE")).equals("1"))
          {
            continue;
          }
          double cost = 0;
          int indexBase = getFiscalIndex(vfiscalNumber_Result, hashValue);
          if(!((String)hashValue.get("BASEBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("BASEBUDGET"));
            if(indexBase >= 0) 
            {
              pcvoTemp[0].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[0].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[0].postTotalFinValue += cost;
            }
          }
          if(!((String)hashValue.get("PLANBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("PLANBUDGET"));
            if(indexBase >= 0)
            {
              pcvoTemp[1].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[1].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[1].postTotalFinValue += cost;
            }
          }
          if(!((String)hashValue.get("ACTUALBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("ACTUALBUDGET"));
            if(indexBase >= 0)
            {
              pcvoTemp[2].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[2].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[2].postTotalFinValue += cost;
            }
          }
          if(!((String)hashValue.get("FIRSTBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("FIRSTBUDGET"));
            if(indexBase >= 0)
            {
              pcvoTemp[3].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[3].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[3].postTotalFinValue += cost;
            }
          }
          if(!((String)hashValue.get("PREVIOUSBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("PREVIOUSBUDGET"));
            if(indexBase >= 0)
            {
              pcvoTemp[4].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[4].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[4].postTotalFinValue += cost;
            }
          }        
        }
        // task(baseinfo)的统计结果(字表埋め込みの統計）
        for(int iValue = 0; iValue < vTask_Result.size(); iValue++)
        {
          Hashtable hashValue = (Hashtable)vTask_Result.get(iValue);
          if(!((String)hashValue.get("TYPE")).equals("1"))
          {
            continue;
          }
          double cost = 0;
          int indexBase = getFiscalIndex(vfiscalNumber_Result, hashValue);
          if(!((String)hashValue.get("BASEBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("BASEBUDGET"));
            if(indexBase >= 0) 
            {
              pcvoTemp[0].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[0].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[0].postTotalFinValue += cost;
            }
          }
          if(!((String)hashValue.get("PLANBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("PLANBUDGET"));
            if(indexBase >= 0)
            {
              pcvoTemp[1].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[1].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[1].postTotalFinValue += cost;
            }
          }
          if(!((String)hashValue.get("ACTUALBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("ACTUALBUDGET"));
            if(indexBase >= 0)
            {
              pcvoTemp[2].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[2].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[2].postTotalFinValue += cost;
            }
          }
          if(!((String)hashValue.get("FIRSTBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("FIRSTBUDGET"));
            if(indexBase >= 0)
            {
              pcvoTemp[3].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[3].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[3].postTotalFinValue += cost;
            }
          }
          if(!((String)hashValue.get("PREVIOUSBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("PREVIOUSBUDGET"));
            if(indexBase >= 0)
            {
              pcvoTemp[4].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[4].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[4].postTotalFinValue += cost;
            }
          }
        }
      }//end 战略大项目

      // The list holds one element, the ProjectCostVO[] array itself, not five separate entries,
      // so callers must cast that element to the array type.
      lstPCVOs.add(pcvoTemp);

      return lstPCVOs;
    }
    catch(Exception e)
    {
      throw e;
    }
  }
}
