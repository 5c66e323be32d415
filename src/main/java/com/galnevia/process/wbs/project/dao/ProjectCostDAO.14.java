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

public class ProjectCostDAO {

    private DBManager dbm = null;
    /**
     * 获取部门资源汇总（柱形图）
     *
     * @param projectId 部门ID
     * @param fiscalYear int 会计年度
     * @param budgetType int 预算类型  0:基算 1:计划 2:实际 3:初始 4:上一版本
     * @param resourceTypeId int 资源类型
     * @return List ProjectCostVO 计算结果
     */
    public List getDeptStatisticHeadGraph(long projectId, int fiscalYear, int budgetType, int resourceTypeId) throws Exception {

        List obj = new ArrayList();

        List result = ((SystemPara) ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
        SystemInfo info = null;
        // Only the last SystemInfo in the list is kept. An empty list leaves info null, and the
        // next line then throws.
        for (int iCount=0; iCount<result.size(); iCount++) {
            info = (SystemInfo) result.get(iCount);
        }
        // The value must parse as an integer, or NumberFormatException is thrown. The look-ahead
        // array below is sized from it.
        int budgetLoogAheadYears = Integer.parseInt(info.budgetlookaheadyears);

        //获取当前部门的顺序键
        StringBuffer sbufProjectInfo = new StringBuffer();
        sbufProjectInfo.append("select SEQUENCEKEY from dpt_department where departmentid = " + projectId);
        String deptSequence="";
        try {
            Vector vecProInfo = dbm.executeQueryVector3(sbufProjectInfo.toString());
            // If several rows match, the last one wins. Its key is used below as a LIKE prefix to
            // take in every department whose sequence key starts with it.
            for (int i = 0; i < vecProInfo.size(); i++) {
                deptSequence = (String) ((Hashtable) vecProInfo.get(i)).get("SEQUENCEKEY");
            }
        }catch (Exception e) {
            throw e;
        }

        String resourceTypeId_A = "";
        String resourceTypeId_HIS = "";
        // A resourceTypeId of zero or less adds no resource filter, so all resource types are
        // summed.
        if (resourceTypeId>0) {
            resourceTypeId_A = " and A.resourcetypeid = '" + resourceTypeId + "'";
            resourceTypeId_HIS = " and his_a.resourcetypeid = '" + resourceTypeId + "'";
        }

        //获取指定会计年度的期间信息
        StringBuffer sbufFiscalYearInfo = new StringBuffer();
        // Period indexes follow this fiscalnumber order. fiscalname and the value arrays are
        // aligned to it.
        sbufFiscalYearInfo.append("select fiscalyear, fiscalnumber, fiscalname")
                .append(" from cfg_fiscalyearpara")
                .append(" where delflag <> 1")
                .append(" and fiscalyear = " + fiscalYear)
                .append(" order by fiscalyear, fiscalnumber");

        //获取资源类型
        StringBuffer sbufResourceInfo = new StringBuffer();
        sbufResourceInfo.append("select A.resourcetypeid, A.name")
                .append(" from cfg_resourcetype  A")
                .append(" where delflag <> 1").append(resourceTypeId_A)
                .append(" group by A.resourcetypeid, A.name");

        //预算明细信息文字SQL
        StringBuffer sbufSelectSql = new StringBuffer();
        sbufSelectSql.append("select A.resourcetypeid, A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber and his_a.resourcetypeid=A.resourcetypeid").append(resourceTypeId_HIS).append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
                .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber and his_a.resourcetypeid=A.resourcetypeid").append(resourceTypeId_HIS).append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber and his_a.resourcetypeid=A.resourcetypeid").append(resourceTypeId_HIS).append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
                .append("B.type")
                .append(" from pj_resourcebudget  A, pj_baseinfo  B ")
                .append(" where A.projectid is not null").append(" and B.projectid = A.projectid")
                .append(resourceTypeId_A)
                .append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '" + deptSequence + "%')")
                .append(" and B.type = 1")
                .append(" group by A.projectid,A.resourcetypeid, A.fiscalyear, A.fiscalnumber, B.type");

        //任务预算明细SQL
        StringBuffer sbufTaskSelectSql = new StringBuffer();
        sbufTaskSelectSql.append("select A.resourcetypeid, A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber and his_a.resourcetypeid=A.resourcetypeid").append(resourceTypeId_HIS).append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
                .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber and his_a.resourcetypeid=A.resourcetypeid").append(resourceTypeId_HIS).append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=C.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber and his_a.resourcetypeid=A.resourcetypeid").append(resourceTypeId_HIS).append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
                .append("B.type")
                .append(" from pj_resourcebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
                .append(" where A.taskid is not null").append(" and C.taskid = A.taskid").append(resourceTypeId_A)
                .append(" and B.projectid = C.projectid")
                .append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '" + deptSequence + "%')")
                .append(" and B.type = 1")
                .append(" group by C.projectid,A.resourcetypeid, A.fiscalyear, A.fiscalnumber, B.type");

        try {
            Vector vecData = dbm.executeQueryVector3(sbufSelectSql.toString());
            Vector vecTaskData = dbm.executeQueryVector3(sbufTaskSelectSql.toString());
            Vector vecFiscalInfo = dbm.executeQueryVector3(sbufFiscalYearInfo.toString());
            // Resource indexes follow the row order of this vector. resourcename and the value
            // columns share it.
            Vector vecResourceInfo = dbm.executeQueryVector3(sbufResourceInfo.toString());

            //会计期间数量
            int fiscalCount = vecFiscalInfo.size();
            //项目预算字段
            String[] items = {"BASEBUDGET", "PLANBUDGET", "ACTUALBUDGET", "FIRSTBUDGET", "PREVIOUSBUDGET"};
            //预算字段SQL-sql
            String budgetType_sql = items[budgetType];

            ProjectCostVO obj1 = new ProjectCostVO();
            ProjectCostVO obj2 = new ProjectCostVO();

            // A single VO is returned, carrying the department id in both projectId and
            // departmentId.
            obj2.projectId = projectId;//项目ID＝部门ID
            obj2.sequenceKey = deptSequence;//部门顺序＝部门顺序
            obj2.departmentId = String.valueOf(projectId);//部门ID
            obj2.fiscalname = new String[fiscalCount];//会计年度
            //资源类型数
            obj2.resourcename = new String[vecResourceInfo.size()];//资源
            //会计期间数*资源类型数
            obj2.financeNumberValue = new double[fiscalCount * (vecResourceInfo.size())];//会计年度资源
            //(迎向年度+1)*资源类型数
            obj2.postFinanceValue = new double[(budgetLoogAheadYears + 1) * vecResourceInfo.size()];//迎向年度资源

            for (int i = 0; i < vecFiscalInfo.size(); i++) {
                obj2.fiscalname[i] = (String) ((Hashtable) vecFiscalInfo.get(i)).get("fiscalname".toUpperCase());
            }
            for (int i = 0; i < vecResourceInfo.size(); i++) {
                obj2.resourcename[i] = (String) ((Hashtable) vecResourceInfo.get(i)).get("name".toUpperCase());
            }
            for (int i = 0; i < obj2.financeNumberValue.length; i++) {
                obj2.financeNumberValue[i] = 0;
            }
            for (int i = 0; i < obj2.postFinanceValue.length; i++) {
                obj2.postFinanceValue[i] = 0;
            }
            for (int i = 0; i < vecData.size(); i++) {
                Hashtable hashResult = (Hashtable) vecData.get(i);
                //会计年度
                int iFiscalYearNo = getFiscalIndex(vecFiscalInfo, hashResult);
                int iResNo = getResIndex(vecResourceInfo, hashResult);
                double dVal = 0;
                // A row with an empty value for the chosen column adds nothing.
                if (!((String) hashResult.get(budgetType_sql)).equals("")) {
                    dVal = Double.parseDouble((String) hashResult.get(budgetType_sql));
                    if (iFiscalYearNo >= 0) {
                        if (iResNo>=0) {
                            // The layout is period-major: period i and resource r sit at
                            // i*resourceCount+r. Example: with 12 periods and 3 resource types
                            // there are 36 slots, and period 2, resource 1 lands at 7.
                            obj2.financeNumberValue[iFiscalYearNo*(vecResourceInfo.size())+iResNo] += dVal;
                            // The first resourceCount slots total the selected fiscal year per
                            // resource. Later rows hold the following years, so year offset 2 with
                            // resource 1 and 3 types lands at 2*3+1=7.
                            obj2.postFinanceValue[iResNo] += dVal;
                        }
                    } else if (iFiscalYearNo == -2) {
                        if (iResNo>=0) {
                            iFiscalYearNo = Integer.parseInt((String) hashResult.get("fiscalyear".toUpperCase())) - fiscalYear;
                            if (iFiscalYearNo > 0 && iFiscalYearNo <= budgetLoogAheadYears) {
                                obj2.postFinanceValue[iFiscalYearNo*(vecResourceInfo.size())+iResNo] += dVal;
                            }
                        }
                    }
                }

            }
            // This uses the same placement rules as the project loop above, applied to task-level
            // rows.
            for (int i = 0; i < vecTaskData.size(); i++) {
                Hashtable hashResult = (Hashtable) vecTaskData.get(i);
                //会计年度
                int iFiscalYearNo = getFiscalIndex(vecFiscalInfo, hashResult);
                int iResNo = getResIndex(vecResourceInfo, hashResult);
                double dVal = 0;
                if (!((String) hashResult.get(budgetType_sql)).equals("")) {
                    dVal = Double.parseDouble((String) hashResult.get(budgetType_sql));
                    if (iFiscalYearNo >= 0) {
                        if (iResNo>=0) {
                            obj2.financeNumberValue[iFiscalYearNo*(vecResourceInfo.size())+iResNo] += dVal;
                            obj2.postFinanceValue[iResNo] += dVal;
                        }
                    } else if (iFiscalYearNo == -2) {
                        if (iResNo>=0) {
                            iFiscalYearNo = Integer.parseInt((String) hashResult.get("fiscalyear".toUpperCase())) - fiscalYear;
                            if (iFiscalYearNo > 0 && iFiscalYearNo <= budgetLoogAheadYears) {
                                obj2.postFinanceValue[iFiscalYearNo*(vecResourceInfo.size())+iResNo] += dVal;
                            }
                        }
                    }
                }
            }

            // Dividing turns each year total into a per-period figure, so 1200 over 12 periods
            // becomes 100. With no periods configured, fiscalCount is 0 and the double division
            // yields NaN or Infinity instead of throwing.
            for (int i = 0; i < obj2.postFinanceValue.length; i++) {
                //默认数据除以会计期数的项目
                obj2.postFinanceValue[i] = obj2.postFinanceValue[i] / fiscalCount;
            }
            obj.add(obj2);
        } catch (Exception e) {
            throw e;
        }

        return obj;
    }

    /**
     * 获取部门资源汇总（综合）
     *
     * @param deptId 部门ID
     * @param fiscalYear int 会计年度
     * @param budgetType int 预算类型  0:基算 1:计划 2:实际 3:初始 4:上一版本
     * @param resourceTypeId int 资源类型
     * @return List ProjectCostVO 计算结果
     */
    public List getDeptStatisticResource(long deptId, int fiscalYear, int budgetType, int resourceTypeId) throws Exception {

        List obj = new ArrayList();

        List result = ((SystemPara) ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
        SystemInfo info = null;
        for (int iCount=0; iCount<result.size(); iCount++) {
            info = (SystemInfo) result.get(iCount);
        }
        // The value must parse as an integer, or NumberFormatException is thrown. Both arrays
        // built from it use budgetLoogAheadYears + 1 rows.
        int budgetLoogAheadYears = Integer.parseInt(info.budgetlookaheadyears);

        //获取当前部门的顺序键
        StringBuffer sbufProjectInfo = new StringBuffer();
        sbufProjectInfo.append("select SEQUENCEKEY from dpt_department where departmentid = " + deptId);
        String deptSequence="";
        try {
            Vector vecProInfo = dbm.executeQueryVector3(sbufProjectInfo.toString());
            for (int i = 0; i < vecProInfo.size(); i++) {
                deptSequence = (String) ((Hashtable) vecProInfo.get(i)).get("SEQUENCEKEY");
            }
        }catch (Exception e) {
            throw e;
        }

        String resourceTypeId_A = "";
        String resourceTypeId_HIS = "";
        if (resourceTypeId>0) {
            resourceTypeId_A = " and A.resourcetypeid = '" + resourceTypeId + "'";
            resourceTypeId_HIS = " and his_a.resourcetypeid = '" + resourceTypeId + "'";
        }


        //获取全部关联部门信息
        StringBuffer sbufDepartmentInfo = new StringBuffer();
        sbufDepartmentInfo.append("select departmentid, departmentname, sequencekey")
                .append(" from dpt_department")
                .append(" where sequencekey like '" + deptSequence + "%'")
                .append(" order by sequencekey");

        //项目信息SQL
        StringBuffer sbufProjectSql = new StringBuffer();
        // This loads every project with its department's sequence key, without the subtree filter.
        sbufProjectSql.append("select A.projectid, A.sequencekey, A.departmentid, A.type, B.sequencekey dptseqkey")
                .append(" from pj_baseinfo  A, dpt_department  B ")
                .append(" where A.departmentid=B.departmentid")
                .append(" order by A.sequencekey");

        //部门预算信息5个汇总值SQL
        StringBuffer sbufDeptSql = new StringBuffer();
        sbufDeptSql.append("select A.departmentid, A.fiscalyear, A.fiscalnumber,")
                .append("sum(A.plancost) firstbudget, sum(A.plancost) previousbudget, sum(A.plancost) basebudget,")
                .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
                .append(" B.superiordepartmentid parentid")
                .append(" from dpt_resourcebudget  A, dpt_department  B")
                .append(" where A.departmentid is not null").append(resourceTypeId_A)
                .append(" and B.sequencekey like '" + deptSequence + "%'")
                .append(" and B.departmentid = A.departmentid")
                .append(" group by A.departmentid, A.fiscalyear, A.fiscalnumber, B.superiordepartmentid");

        //获取指定会计年度的期间信息
        StringBuffer sbufFiscalYearInfo = new StringBuffer();
        sbufFiscalYearInfo.append("select fiscalyear, fiscalnumber, fiscalname")
                .append(" from cfg_fiscalyearpara")
                .append(" where delflag <> 1")
                .append(" and fiscalyear = " + fiscalYear)
                .append(" order by fiscalyear, fiscalnumber");

                //预算明细信息文字SQL
        StringBuffer sbufSelectSql = new StringBuffer();
        sbufSelectSql.append("select A.projectid,A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber").append(resourceTypeId_HIS).append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
                .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber").append(resourceTypeId_HIS).append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber").append(resourceTypeId_HIS).append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
                .append("B.type, B.departmentid, B.sequencekey")
                .append(" from pj_resourcebudget  A, pj_baseinfo  B ")
                .append(" where A.projectid is not null").append(resourceTypeId_A)
                .append(" and B.projectid = A.projectid")
                .append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '" + deptSequence + "%')")
                .append(" group by A.projectid, A.fiscalyear, A.fiscalnumber, B.type, B.departmentid, B.sequencekey");

        StringBuffer sbufSelectTaskSql = new StringBuffer();
        sbufSelectTaskSql.append("select A.taskid, A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber").append(resourceTypeId_HIS).append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
                .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber").append(resourceTypeId_HIS).append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber").append(resourceTypeId_HIS).append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
                .append("C.projectid, B.type, B.departmentid, B.sequencekey")
                .append(" from pj_resourcebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
                .append(" where A.taskid is not null").append(resourceTypeId_A)
                .append(" and C.taskid = A.taskid")
                .append(" and B.projectid = C.projectid")
                .append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '" + deptSequence + "%')")
                .append(" group by A.taskid, A.fiscalyear, A.fiscalnumber, C.projectid, B.type, B.departmentid, B.sequencekey");

        try {
            Vector vecDepartmentInfo = dbm.executeQueryVector3(sbufDepartmentInfo.toString());
            Vector vecData = dbm.executeQueryVector3(sbufSelectSql.toString());
            Vector vecDataTask = dbm.executeQueryVector3(sbufSelectTaskSql.toString());
            Vector vecData2 = dbm.executeQueryVector3(sbufDeptSql.toString());
            Vector vecFiscalInfo = dbm.executeQueryVector3(sbufFiscalYearInfo.toString());
            Vector vecProject = dbm.executeQueryVector3(sbufProjectSql.toString());

            //会计期间数量
            int fiscalCount = vecFiscalInfo.size();

            //项目预算字段
            String[] items = {"BASEBUDGET", "PLANBUDGET", "ACTUALBUDGET", "FIRSTBUDGET", "PREVIOUSBUDGET"};
            //预算字段SQL-sql
            String budgetType_sql = items[budgetType];

            // One VO is built per department in the subtree, in sequencekey order. Each one is
            // marked as a department row with type 0.
            for (int j=0; j<vecDepartmentInfo.size(); j++) {

                ProjectCostVO obj2 = new ProjectCostVO();

                Hashtable hashDepartmentInfo = (Hashtable) vecDepartmentInfo.get(j);
                obj2.projectId = Long.parseLong((String)hashDepartmentInfo.get("DEPARTMENTID"));//部门ID
                obj2.sequenceKey = (String)hashDepartmentInfo.get("SEQUENCEKEY");//部门顺序
                obj2.projectName = (String)hashDepartmentInfo.get("DEPARTMENTNAME");//部门名称
                obj2.departmentId = (String)hashDepartmentInfo.get("DEPARTMENTID");//部门ID
                obj2.deptname = (String)hashDepartmentInfo.get("DEPARTMENTNAME");//部門名称
                obj2.type = 0; //0部門級 1項目級
                obj2.isdept = true; //是否部門行
                obj2.fiscalname = new String[fiscalCount];//会计年度
                //会计期间数*5
                obj2.financeNumberValue = new double[fiscalCount*5];//会计年度资源
                //(迎向年度+1)*5
                obj2.postFinanceValue = new double[(budgetLoogAheadYears + 1) * 5];//迎向年度资源

                for (int i = 0; i < fiscalCount; i++) {
                    obj2.fiscalname[i] = (String) ((Hashtable) vecFiscalInfo.get(i)).get("fiscalname".toUpperCase());
                    obj2.financeNumberValue[i*5+0] = 0;     //基算
                    obj2.financeNumberValue[i*5+1] = 0;     //计划
                    obj2.financeNumberValue[i*5+2] = 0;     //差异
                    obj2.financeNumberValue[i*5+3] = 0;     //initial
                    obj2.financeNumberValue[i*5+4] = 0;     //previous
                }
                for (int i = 0; i < budgetLoogAheadYears+1; i++) {
                    obj2.postFinanceValue[i*5+0] = 0;
                    obj2.postFinanceValue[i*5+1] = 0;
                    obj2.postFinanceValue[i*5+2] = 0;
                    obj2.postFinanceValue[i*5+3] = 0;
                    obj2.postFinanceValue[i*5+4] = 0;
                }

                // Only department budget rows add here, and only into slot 0. The other slots are
                // left to the two calls below.
                for (int k=0; k<vecData2.size(); k++) {
                    //累加本部门的部门预算
                    Hashtable hashTmp2 = (Hashtable) vecData2.get(k);
                    // Ids are compared as strings. Rows for other departments in the same subtree
                    // are skipped until their own VO is built.
                    if (((String)hashTmp2.get("DEPARTMENTID")).equals(obj2.departmentId)) {
                        //会计年度
                        int iFiscalYearNo = getFiscalIndex(vecFiscalInfo, hashTmp2);
                        double dVal = 0;
                        if (!((String) hashTmp2.get(budgetType_sql)).equals("")) {
                            dVal = Double.parseDouble((String) hashTmp2.get(budgetType_sql));
                            if (iFiscalYearNo >= 0) {
                                obj2.financeNumberValue[iFiscalYearNo*5 + 0] += dVal;
                                obj2.postFinanceValue[0] += dVal;
                            } else if (iFiscalYearNo == -2) {
                                iFiscalYearNo = Integer.parseInt((String) hashTmp2.get("fiscalyear".toUpperCase())) - fiscalYear;
                                if (iFiscalYearNo > 0 && iFiscalYearNo <= budgetLoogAheadYears) {
                                    obj2.postFinanceValue[iFiscalYearNo*5 + 0] += dVal;
                                }
                            }
                        }
                    }
                }

                //按部门汇总（补充进项目级循环中）
                sumDeptResource(obj2, vecData2, vecFiscalInfo, budgetLoogAheadYears, fiscalYear);

                //计算项目合计
                sumDeptResource(obj2, vecData,vecDataTask, budgetType_sql, vecFiscalInfo, fiscalCount, budgetLoogAheadYears, fiscalYear, vecProject);

                for (int i = 0; i < fiscalCount; i++) {
                    //差异（基算-计划）
                    obj2.financeNumberValue[i*5 + 2] = obj2.financeNumberValue[i*5 + 0] - obj2.financeNumberValue[i*5 + 1];
                }
                for (int i = 0; i < budgetLoogAheadYears + 1; i++) {
                    //默认数据除以会计期数的项目
                    obj2.postFinanceValue[i * 5 + 0] = obj2.postFinanceValue[i * 5 + 0] / fiscalCount;
                    obj2.postFinanceValue[i * 5 + 1] = obj2.postFinanceValue[i * 5 + 1] / fiscalCount;
                    // The difference is taken after slots 0 and 1 have been divided, so it is
                    // per-period too, and slot 2 itself is never divided. Example: base 1200 and
                    // plan 960 over 12 periods give 100 and 80, so the difference is 20.
                    obj2.postFinanceValue[i*5 + 2] = obj2.postFinanceValue[i*5 + 0] - obj2.postFinanceValue[i*5 + 1];
                    obj2.postFinanceValue[i * 5 + 3] = obj2.postFinanceValue[i * 5 + 3] / fiscalCount;
                    obj2.postFinanceValue[i * 5 + 4] = obj2.postFinanceValue[i * 5 + 4] / fiscalCount;
                }
                obj.add(obj2);
            }

        } catch (Exception e) {
            throw e;
        }

        return obj;
    }
}
