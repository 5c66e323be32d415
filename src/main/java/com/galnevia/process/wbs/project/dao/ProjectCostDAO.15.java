package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import com.galnevia.process.wbs.project.vo.ProjectIndicatorVO;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ProjectCostDAO {

    private DBManager dbm = null;

    private int getFiscalIndex(String fiscalname, Vector fiscalVector){
        int result = -1;
        for( int i=0; i< fiscalVector.size(); i++ ){
            Hashtable hash = (Hashtable)fiscalVector.get(i);
            if( fiscalname.equals((String)hash.get("FISCALNAME")) ){
                result = i;
                break;
            }
        }
        return result;
    }

    private int getFiscalIndex(String fiscalyear, String fiscalnumber, Vector fiscalVector){
        int result = -1;
        for( int i=0; i< fiscalVector.size(); i++ ){
            Hashtable hash = (Hashtable)fiscalVector.get(i);
            if( fiscalyear.equals(hash.get("FISCALYEAR")) && fiscalnumber.equals(hash.get("FISCALNUMBER")) ){
                result = i;
                break;
            }
        }
        return result;
    }

    private Vector getFiscalVector(int type, int projectYear, int endYear) throws Exception {
        StringBuffer querySql = new StringBuffer();

        if( type == 0 ){
            querySql.append("select fiscalyear, fiscalnumber, fiscalname")
                    .append(" from cfg_fiscalyearpara").append(" where delflag <> 1")
                    .append(" and fiscalyear <= " + endYear )
                    .append(" and fiscalyear >= " + projectYear )
                    .append(" group by fiscalyear, fiscalnumber, fiscalname")
                    .append(" order by fiscalyear, fiscalnumber");
        }else{
            if( type == 1 ){
                querySql.append("select fiscalyear fiscalname")
                        .append(" from cfg_fiscalyearpara").append(" where delflag <> 1")
                        .append(" and fiscalyear <= " + endYear )
                        .append(" and fiscalyear >= " + projectYear )
                        .append(" group by fiscalyear").append(" order by fiscalyear");
            }
        }

        Vector fiscalVector = null;
        try {
            fiscalVector = dbm.executeQueryVector3( querySql.toString() );
        }catch (Exception ex) {
            throw ex;
        }
        return fiscalVector;
    }

    public List getDeptStatisticResourceGraph(long departmentId,
                                              int startyear,
                                              int countType,
                                              int resourcetypeid) throws Exception {
        List projectCostList = new ArrayList();
        SystemInfo para = null;
        Vector v = null;
        int resourcebudgetlookaheadyears = 0; //取配置的前瞻年度

        ParameterManager manager = ParameterManager.getInstance();  ;
        SystemPara localPara = (SystemPara)manager.getPara("SystemPara");
        List paraList = localPara.getAllValue();
        // Only the last entry of the list is kept. An empty list leaves para null, and the parse
        // below then throws NullPointerException.
        for( int i=0; i<paraList.size(); i++ ){
            para = (SystemInfo)paraList.get(i);
        }
        // budgetlookaheadyears must parse as an int, otherwise NumberFormatException is thrown.
        resourcebudgetlookaheadyears = Integer.parseInt(para.budgetlookaheadyears); //预算前瞻年度

        StringBuffer querySql = new StringBuffer();

        //取该部门的SequenceKey
        querySql.append("select SEQUENCEKEY from dpt_department where departmentid = "
                        + departmentId);

        // With several rows the last key wins. With none, seq stays empty and the prefix filter
        // below matches every department.
        String seq = "";
        try {
            v = dbm.executeQueryVector3(querySql.toString());
            for( int i=0; i<v.size(); i++ ){
                Hashtable hash = (Hashtable)v.get(i);
                seq = (String)hash.get("SEQUENCEKEY");
            }
        }catch (Exception ex) {
            throw ex;
        }

        String condition_1 = "";
        String condition_2 = "";
        // A resourcetypeid of 0 or less applies no resource type filter. condition_1 targets table
        // A in each query, and condition_2 targets the history subqueries.
        if( resourcetypeid > 0 ){
            condition_1 = " and A.resourcetypeid = " + resourcetypeid;
            condition_2 = " and his_a.resourcetypeid = " + resourcetypeid;
        }

        querySql = new StringBuffer();
        // All four budget aliases sum the same plancost, so department rows give plan cost for
        // every countType except 2, which reads actualcost. The like prefix takes the department
        // itself and every department whose key starts with its key.
        querySql.append("select A.departmentid, A.fiscalyear, A.fiscalnumber,")
                .append("sum(A.plancost) firstbudget, sum(A.plancost) previousbudget, sum(A.plancost) basebudget,")
                .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
                .append(" B.superiordepartmentid parentid")
                .append(" from dpt_resourcebudget  A, dpt_department  B")
                .append(" where A.departmentid is not null" + condition_1
                        + " and B.sequencekey like '" + seq + "%'")
                .append(" and B.departmentid = A.departmentid")
                .append(" group by A.departmentid, A.fiscalyear, A.fiscalnumber, B.superiordepartmentid");
                

        StringBuffer queryVectorSql = new StringBuffer();
        queryVectorSql.append("select fiscalyear, fiscalnumber, fiscalname")
                      .append(" from cfg_fiscalyearpara").append(" where delflag <> 1")
                      .append(" and fiscalyear = " + startyear )
                      .append(" order by fiscalyear, fiscalnumber");


        StringBuffer querySql1 = new StringBuffer(); //取全部项目及其所属部门的SequenceKey
        querySql1.append( "select A.projectid, A.sequencekey, A.departmentid, A.type, B.sequencekey dptseqkey" )
                 .append(" from pj_baseinfo  A, dpt_department  B")
                 .append(" where A.departmentid=B.departmentid")
                 .append(" order by A.sequencekey");

        StringBuffer querySql_1 = new StringBuffer();
        // This gives one row per project and period, for projects booked directly on departmentId
        // only. basebudget sums the history rows of the highest projectVer and firstbudget those
        // of the lowest. previousbudget sums the highest version below the highest, so with a
        // single version it has no rows to sum.
        querySql_1.append("select A.projectid,A.fiscalyear, A.fiscalnumber,")
                .append( "(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+condition_2
                		+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,"
                )
                .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
                .append( "(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+condition_2
                		+" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget," )
                .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+condition_2
                		+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid"
                        +" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,"
                )
                .append("B.type, B.departmentid, B.sequencekey")
                .append(" from pj_resourcebudget  A, pj_baseinfo  B ")
                .append(" where A.projectid is not null" + condition_1
                        + " and B.projectid = A.projectid" + " and B.departmentID = "
                        + departmentId + "").append(" group by A.projectid, A.fiscalyear, A.fiscalnumber, B.type, B.departmentid, B.sequencekey");

        StringBuffer querySql_2 = new StringBuffer();
        // These are the same three history figures as the project query, but per task, with the
        // project taken from tk_baseinfo.
        querySql_2.append("select A.taskid, A.fiscalyear, A.fiscalnumber,")
        .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+condition_2
        		+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,"
        )
        .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
        .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+condition_2
        		+" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget," )
        .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+condition_2
        		+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid"
        +" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,"
        )
        .append("C.projectid, B.type, B.departmentid, B.sequencekey")
        .append(" from pj_resourcebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
        .append(" where A.taskid is not null" + condition_1
                + " and C.taskid = A.taskid")
        .append(" and B.projectid = C.projectid")
        .append(" and B.departmentID = " + departmentId + "")
        .append(" group by A.taskid, A.fiscalyear, A.fiscalnumber, C.projectid, B.type, B.departmentid, B.sequencekey");      

        try {
            Vector departmentVector = dbm.executeQueryVector3(querySql.toString());
            Vector commonProjectVector = dbm.executeQueryVector3(querySql_1.toString());
            Vector ourTaskVector = dbm.executeQueryVector3(querySql_2.toString());
            // Rows are read with upper-case column names throughout, so new lookups must use
            // upper-case keys too.
            Vector fiscalVector = dbm.executeQueryVector3(queryVectorSql.toString());
            Vector projectVector = dbm.executeQueryVector3(querySql1.toString());

            int timeRange = fiscalVector.size();

            // pcvo[0] gathers department resource budgets, and pcvo[1] the project and task
            // budgets of the department's own projects. Both carry departmentId as their
            // projectId.
            ProjectCostVO[] pcvo = new ProjectCostVO[2];

            String[] str = new String[]{"BASEBUDGET","PLANBUDGET", "ACTUALBUDGET", "FIRSTBUDGET", "PREVIOUSBUDGET"};
            // countType picks the summed column: 0 base, 1 plan, 2 actual, 3 first, 4 previous.
            // Any other value throws ArrayIndexOutOfBoundsException.
            String compareStr = str[countType];

            for( int i=0; i<pcvo.length; i++ ){
                pcvo[i] = new ProjectCostVO();
                pcvo[i].projectId = departmentId;
                pcvo[i].departmentId = String.valueOf(departmentId);
                pcvo[i].sequenceKey = seq;
                pcvo[i].fiscalname = new String[timeRange];
                pcvo[i].financeNumberValue = new double[timeRange];
                // Slot 0 collects the rows of startyear, and slots 1 to lookahead hold later years
                // by their offset. With lookahead 3, a row for startyear+2 lands in slot 2, while
                // rows for startyear+4 or for earlier years are dropped.
                pcvo[i].postFinanceValue = new double[resourcebudgetlookaheadyears+1];
                // Periods come in fiscalnumber order, so fiscalname[k] labels
                // financeNumberValue[k].
                for( int k=0; k<pcvo[i].fiscalname.length; k++ ){
                    pcvo[i].fiscalname[k] = (String)(((Hashtable)fiscalVector.get(k))
                                             .get("fiscalname".toUpperCase()));
                }
                for( int k=0; k<pcvo[i].financeNumberValue.length; k++ ){
                    pcvo[i].financeNumberValue[k] = 0;
                }
                for( int k=0; k<pcvo[i].postFinanceValue.length; k++ ){
                    pcvo[i].postFinanceValue[k] = 0;
                }
            }


            for( int i=0; i<departmentVector.size(); i++ ){
                Hashtable hash = (Hashtable)departmentVector.get(i);
                // A non-negative index is the row's period within startyear. A return of -2 is
                // handled as a row from another year and placed by its year offset. Any other
                // negative value drops the row.
                int index = getFiscalIndex( fiscalVector,hash );
                double result = 0;
                // Rows whose selected column comes back as an empty string are skipped; a
                // non-numeric value makes parseDouble throw.
                if( !( ((String)hash.get(compareStr)).equals("") ) ){
                    result =  Double.parseDouble((String)hash.get(compareStr));
                    if( index >=0 ){
                        pcvo[0].financeNumberValue[index] += result;
                        pcvo[0].postFinanceValue[0] += result;
                    }else if( index == -2 ){
                        int j = Integer.parseInt((String)hash.get("fiscalyear".toUpperCase())) - startyear;
                        if( (j > 0) && ( j <= resourcebudgetlookaheadyears ) ){
                            pcvo[0].postFinanceValue[j] += result;
                        }
                    }
                }
            }

            for( int i=0; i<commonProjectVector.size(); i++ ){
                Hashtable hash = (Hashtable)commonProjectVector.get(i);
                // Rows for which relateDP returns true are not added to pcvo[1].
                if(!relateDP( ((String)hash.get("SEQUENCEKEY")), projectVector, pcvo[1].departmentId )){
                    int index = getFiscalIndex( fiscalVector,hash );
                    double result = 0;
                    if( !( ((String)hash.get(compareStr)).equals("") ) ){
                        result =  Double.parseDouble((String)hash.get(compareStr));
                        if( index >=0 ){
                            pcvo[1].financeNumberValue[index] += result;
                            pcvo[1].postFinanceValue[0] += result;
                        }else if( index == -2 ){
                            int j = Integer.parseInt((String)hash.get("fiscalyear".toUpperCase())) - startyear;
                            if( (j > 0) && ( j <= resourcebudgetlookaheadyears ) ){
                                pcvo[1].postFinanceValue[j] += result;
                            }
                        }
                    }
                }
            }

            for( int i=0; i<ourTaskVector.size(); i++ ){
                Hashtable hash = (Hashtable)ourTaskVector.get(i);
                if(!relateDP( ((String)hash.get("SEQUENCEKEY")), projectVector, pcvo[1].departmentId )){
                    // Task rows count only when their project's type is "1".
                    if( ((String)hash.get("TYPE")).equals("1") ){
                        int index = getFiscalIndex( fiscalVector,hash );
                        double result = 0;
                        if( !( ((String)hash.get(compareStr)).equals("") ) ){
                            result =  Double.parseDouble((String)hash.get(compareStr));
                            if( index >=0 ){
                                pcvo[1].financeNumberValue[index] += result;
                                pcvo[1].postFinanceValue[0] += result;
                            }else if( index == -2 ){
                                int j = Integer.parseInt((String)hash.get("fiscalyear".toUpperCase())) - startyear;
                                if( (j > 0) && ( j <= resourcebudgetlookaheadyears ) ){
                                    pcvo[1].postFinanceValue[j] += result;
                                }
                            }
                        }
                    }
                }
            }

            // Every slot is divided by the number of fiscal periods in startyear. Slot 0 therefore
            // becomes a per-period average, while the look-ahead slots are whole-year totals
            // divided by the same count. With 4 periods and 400 summed into slot 0, slot 0 ends at
            // 100. If startyear has no periods, timeRange is 0 and the double division gives NaN
            // or Infinity instead of throwing.
            for( int i=0; i<pcvo[0].postFinanceValue.length; i++ ){
                pcvo[0].postFinanceValue[i] = (double)pcvo[0].postFinanceValue[i]/timeRange;
            }
            for( int i=0; i<pcvo[1].postFinanceValue.length; i++ ){
                pcvo[1].postFinanceValue[i] = (double)pcvo[1].postFinanceValue[i]/timeRange;
            }

            // The list holds a single element, the two-element array.
            projectCostList.add(pcvo);

        }catch (Exception ex) {
            throw ex;
        }
        return projectCostList;
    }

    private void sumMyCost(ProjectCostVO pcvo, Vector commonProjectVector, Vector fiscalVector){
        for( int i=0; i<commonProjectVector.size(); i++ ){
            Hashtable hash = (Hashtable)commonProjectVector.get(i);
            int index = getFiscalIndex( (String)hash.get("FISCALNAME"), fiscalVector );
            if( (index >= 0) && (pcvo.projectId == Long.parseLong((String)hash.get("PROJECTID"))) ){
                pcvo.financeNumberValue[index] += Double.parseDouble((String)hash.get("BUDGET"));
            }
        }
    }

    private void sumMySonCost(ProjectCostVO pcvo, Vector commonProjectVector, Vector fiscalVector){
        for( int i=0; i<commonProjectVector.size(); i++ ){
            Hashtable hash = (Hashtable)commonProjectVector.get(i);
            if( !((String)hash.get("SEQUENCEKEY")).equals(pcvo.sequenceKey) ){
                int index = getFiscalIndex( (String)hash.get("FISCALNAME"), fiscalVector );
                if( (index >= 0) && ((String)hash.get("SEQUENCEKEY")).startsWith(pcvo.sequenceKey) ){

                    pcvo.financeNumberValue[index] += Double.parseDouble((String)hash.get("BUDGET"));
                }
            }
        }
    }


    public ProjectIndicatorVO getProjectStat(long projectid) throws Exception {
        ProjectIndicatorVO indicatorVO = new ProjectIndicatorVO();

        StringBuffer querySql = new StringBuffer();
        querySql.append("select ")
                .append(" ScheduleIndicator, CostIndicator, BenefitIndicator, RiskIndicator, ")
                .append(" ScheduleIndicator as ScheduleValue, CostIndicator as CostValue, BenefitIndicator as BenefitValue, RiskIndicator as RiskValue")
                .append(" from pj_indicatorinfo")
                .append(" where projectid = " + projectid);

        try {
            Vector indicatorVector = dbm.executeQueryVector3( querySql.toString() );
            for( int i=0; i<indicatorVector.size(); i++ ){
                Hashtable hash = (Hashtable)indicatorVector.get(i);
                indicatorVO.projectid = projectid;
                // stat and value read the same four columns through aliases, so each column must
                // hold text that parseInt accepts; a fraction would throw. With several rows the
                // last one wins. With none, the VO is returned without projectid being assigned.
                indicatorVO.stat[0] = Integer.parseInt(((String)hash.get("ScheduleIndicator".toUpperCase())));
                indicatorVO.stat[1] = Integer.parseInt(((String)hash.get("CostIndicator".toUpperCase())));
                indicatorVO.stat[2] = Integer.parseInt(((String)hash.get("BenefitIndicator".toUpperCase())));
                indicatorVO.stat[3] = Integer.parseInt(((String)hash.get("RiskIndicator".toUpperCase())));
                indicatorVO.value[0] = Float.parseFloat(((String)hash.get("ScheduleValue".toUpperCase())));
                indicatorVO.value[1] = Float.parseFloat(((String)hash.get("CostValue".toUpperCase())));
                indicatorVO.value[2] = Float.parseFloat(((String)hash.get("BenefitValue".toUpperCase())));
                indicatorVO.value[3] = Float.parseFloat(((String)hash.get("RiskValue".toUpperCase())));
            }

        }catch (Exception ex) {
            throw ex;
        }
        return indicatorVO;
    }

    //专用于部门树展开
    public List getDeptProjectTree(long departmentId, int pbtype) throws Exception {
        // This defaults to scope 1, the projects of this department and of its subdepartments.
        return getDeptProjectTree( departmentId, pbtype, 1 );
    }

    //scopetype 1本级及下级项目
    //          其它 本级
    public List getDeptProjectTree(long departmentId,
                                   int pbtype,
                                   int scopeType) throws Exception {

        List treeList = new ArrayList();
        StringBuffer querySql = new StringBuffer();

        //取部门的SequenceKey
        querySql.append("select SEQUENCEKEY from dpt_department where departmentid = "
                        + departmentId);

        Vector departmentVector;
        String seq = "";
        try {
            departmentVector = dbm.executeQueryVector3(querySql.toString());
            for( int i=0; i<departmentVector.size(); i++ ){
                Hashtable hash = (Hashtable)departmentVector.get(i);
                seq = (String)hash.get("SEQUENCEKEY");
            }
        }catch (Exception ex) {
            throw ex;
        }

        String condition_1 = "";
        // Scope 1 matches every key starting with the department's key; any other value matches
        // only the exact key.
        if( scopeType == 1 ){
            condition_1 = " and B.sequencekey like '" + seq + "%'";
        }else{
            condition_1 = " and B.sequencekey = '" + seq + "'";
        }

        querySql = new StringBuffer();
        // Ordering by sequencekey lists a parent project before the projects whose keys extend it.
        // The prefix scan below depends on this, because it only compares against projects already
        // in treeList.
        querySql.append("select A.projectid, A.projectname, A.sequencekey, ")
                .append(" A.type")
                .append(" from pj_baseinfo  A, dpt_department  B")
                .append(" where A.departmentid is not null" + condition_1)
                .append( " and B.departmentid = A.departmentid")
                .append(" order by A.sequencekey");

        try {
            Vector commonProjectVector = dbm.executeQueryVector3(querySql.toString());
            for( int i=0; i<commonProjectVector.size(); i++ ){
                Hashtable hash = (Hashtable)commonProjectVector.get(i);
                ProjectCostVO vo = new ProjectCostVO();
                vo.projectId = Long.parseLong((String)hash.get("PROJECTID"));
                vo.projectName = (String)hash.get("PROJECTNAME");
                vo.sequenceKey = (String)hash.get("SEQUENCEKEY");
                vo.type = Integer.parseInt((String)hash.get("TYPE"));
                // For any pbtype other than 1, payback is 1 when a project already in treeList has
                // a key that prefixes this one. For pbtype 1, type 1 projects get 0 and all others
                // get 1.
                if (pbtype != 1) {
                    vo.payback = 0;
                    for (int j = 0; j < treeList.size(); j++) {
                        ProjectCostVO projV = (ProjectCostVO) treeList.get(j);
                        if (vo.sequenceKey.startsWith(projV.sequenceKey)) {
                            vo.payback = 1;//上级项目已在列表中
                            break;
                        }
                    }
                }else{
                    if( vo.type == 1 ){
                        vo.payback = 0;
                    }else{
                        vo.payback = 1;
                    }
                }
                // Only pbtype 0 drops rows, and only those with payback 1, so it returns just the
                // topmost projects. Other pbtype values keep every row with its mark.
                if (pbtype != 0 || vo.payback != 1) {
                    treeList.add(vo);
                }
            }

        }catch (Exception ex) {
            throw ex;
        }

        return treeList;
    }

    //专用于项目状态列表
    public List getAllProjectStatus( ) throws Exception {
        List treeList = new ArrayList();
        StringBuffer querySql = new StringBuffer();

        querySql.append("select statid,statname").append(" from workprocess_stat")
        .append(" where delflag=0 and objectid=1")
        .append(" order by statid");

        try {
            Vector departmentVector = dbm.executeQueryVector3(querySql.toString());
            for( int i=0; i<departmentVector.size(); i++ ){
                Hashtable hash = (Hashtable)departmentVector.get(i);
                ProjectCostVO vo = new ProjectCostVO();
                // Status rows reuse the VO: departmentId holds statid and deptname holds statname.
                vo.departmentId = (String)hash.get("STATID");
                vo.deptname = (String)hash.get("STATNAME");
                treeList.add(vo);
            }
        }catch (Exception ex) {
            throw ex;
        }
        return treeList;
    }

    //专用于部门列表
    public List getAllDepartmentTree( ) throws Exception {

        List treeList = new ArrayList();
        StringBuffer querySql = new StringBuffer();

        querySql.append("select departmentid,departmentname,sequencekey")
                .append(" from dpt_department")
                .append(" where delflag=0 and length(sequencekey)=8")
                .append( " order by sequencekey");

        try {
            Vector departmentVector = dbm.executeQueryVector3( querySql.toString() );
            for( int i=0; i<departmentVector.size(); i++ ){
                Hashtable hash = (Hashtable)departmentVector.get(i);
                ProjectCostVO vo = new ProjectCostVO();

                vo.departmentId = (String)hash.get("DEPARTMENTID");
                vo.deptname = (String)hash.get("DEPARTMENTNAME");

                treeList.add(vo);
            }
        }catch (Exception ex) {
            throw ex;
        }
        return treeList;
    }

    //专用于全局项目列表
    public List getAllPjProjectTree( ) throws Exception {

        List treeList = new ArrayList();
        StringBuffer querySql = new StringBuffer();

        querySql.append("select projectid, projectname, sequencekey, ")
                .append("type,departmentid,currentstatus")
                .append(" from pj_baseinfo")
                .append(" where departmentid in " +
                        "(select departmentid from dpt_department where delflag=0 and length(sequencekey)=8) " +
                        "and delflag=0 and type=1 ")
                .append(" order by sequencekey");

        try {
            Vector commonProjectVector = dbm.executeQueryVector3(querySql.toString());
            for( int i=0; i<commonProjectVector.size(); i++ ){
                Hashtable hash = (Hashtable)commonProjectVector.get(i);
                ProjectCostVO vo = new ProjectCostVO();
                vo.projectId = Long.parseLong((String)hash.get("PROJECTID"));
                vo.projectName = (String)hash.get("PROJECTNAME");
                vo.sequenceKey = (String)hash.get("SEQUENCEKEY");
                vo.type = Integer.parseInt((String)hash.get("TYPE"));
                vo.departmentId = (String)hash.get("DEPARTMENTID");
                // An empty or non-numeric currentstatus makes parseInt throw.
                vo.status = Integer.parseInt((String)hash.get("CURRENTSTATUS"));

                if( vo.type == 1 ){
                    vo.payback = 0;
                }else{
                    vo.payback = 1;
                }
                treeList.add(vo);
            }

        }catch (Exception ex) {
            throw ex;
        }
        return treeList;
    }
}
