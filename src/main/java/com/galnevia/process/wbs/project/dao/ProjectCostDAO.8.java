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

	// / <summary>
	// / 项目统计图:按资源类型显示
	// / </summary>
	// / <param name="lProjectID">客户端调用时的项目编码(即本项目编码)</param>
	// / <param name="iFiscalYear">财政年度</param>
	// / <param name="iBudgetType">预算类型(0-基线预算；1-当前预算；2-实际成本；3-初始预算；4-上一版预算)</param>
	// / <param name="lResourceType">资源类型编码</param>
	// / <param name="lCurrentPrjID">本项目及下级项目对应的部门中的项目编码(用来读取部门)</param>
	// / <returns>List:ProjectCostVO[]</returns>
	public List getProjectStatisticResourceGraph(long lProjectID,
			int iFiscalYear, int iBudgetType, int lResourceType,
			long lCurrentPrjID) throws Exception {
		// 返回值
		List ret = new ArrayList();

		// 向前预测的年度
		SystemPara oSysPara = (SystemPara) ParameterManager.getInstance()
				.getPara("SystemPara");
		List sysList = oSysPara.getAllValue();
		SystemInfo oSysInfo = null;
		for (int i = 0; i < sysList.size(); i++) {
			oSysInfo = (SystemInfo) sysList.get(i);
		}
		int lookaheadyears = Integer.parseInt(oSysInfo.budgetlookaheadyears);

		StringBuffer sql = null;

		// 上级项目编码、本项目编码
		String sequenceKey = "";
		sql = new StringBuffer();
		sql
				.append("select SEQUENCEKEY from pj_baseinfo where projectid = "
						+ lProjectID);

		try {
			Vector res = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < res.size(); i++) {
				sequenceKey = (String) ((Hashtable) res.get(i))
						.get("SEQUENCEKEY");
			}
		} catch (Exception e) {
			throw e;
		}

		// 部门编码(取自lCurrentPrjID对应的项目)
		String departmentID = "";
		sql = new StringBuffer();
		sql
				.append("select DEPARTMENTID from pj_baseinfo where projectid = "
						+ lCurrentPrjID);
		try {
			Vector res = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < res.size(); i++) {
				departmentID = (String) ((Hashtable) res.get(i))
						.get("DEPARTMENTID");
			}
		} catch (Exception e) {
			throw e;
		}

		// 资源类型
		String str_resourcetype = "";
		String strResourceType1 = "";
		if (lResourceType > 0) {
			str_resourcetype = " and A.resourcetypeid = " + lResourceType;
			strResourceType1 = " and his_a.resourcetypeid = " + lResourceType;
		}

		// 1.读取:符合条件的所有项目(项目编码、项目名称、项目类型、项目层次)
		StringBuffer sqlPrj = new StringBuffer();
		sqlPrj.append("select projectid, projectname, type, sequencekey, departmentid");
		sqlPrj.append(" from pj_baseinfo");
		sqlPrj.append(" where sequencekey like '" + sequenceKey + "%'");
		sqlPrj.append(" order by sequencekey");

		// 2.1.读取:本项目的其他资源的相关预算，即：指定的资源、复数年、复数期期间预算
		StringBuffer sqlBudget = new StringBuffer();
		sqlBudget.append("select A.resourcetypeid, A.fiscalyear, A.fiscalnumber,");
		sqlBudget
				.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a ");
		sqlBudget
				.append("where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid ");
		sqlBudget.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlBudget.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlBudget.append(strResourceType1);
		sqlBudget
				.append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,");
		sqlBudget.append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,");
		sqlBudget
				.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a ");
		sqlBudget
				.append("where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid ");
		sqlBudget.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlBudget.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlBudget.append(strResourceType1);
		sqlBudget
				.append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,");
		sqlBudget
				.append("(select sum(plancost) FROM pj_resourcebudget_his his_a ");
		sqlBudget
				.append("where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid ");
		sqlBudget.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlBudget.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlBudget.append(strResourceType1);
		sqlBudget
				.append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid");
		sqlBudget
				.append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,");
		sqlBudget.append("B.type");
		sqlBudget.append(" from pj_resourcebudget  A, pj_baseinfo  B");
		sqlBudget.append(" where A.projectid is not null");
		sqlBudget.append(" and A.projectid = " + lProjectID);
		sqlBudget.append(str_resourcetype);
		sqlBudget.append(" and B.projectid = A.projectid");
		sqlBudget.append(" and B.departmentID = '" + departmentID + "'");
		sqlBudget
				.append(" group by A.projectid,A.resourcetypeid, A.fiscalyear, A.fiscalnumber, B.type");

		// 2.1.1.1.读取:财政年度--期间
		StringBuffer sqlFis = new StringBuffer();
		sqlFis.append("select fiscalyear, fiscalnumber, fiscalname");
		sqlFis.append(" from cfg_fiscalyearpara");
		sqlFis.append(" where delflag <> 1");
		sqlFis.append(" and fiscalyear = " + iFiscalYear);
		sqlFis.append(" order by fiscalyear, fiscalnumber");

		// 2.2.读取:下级项目的其他资源的相关预算，即：指定的资源、复数年、复数期期间预算
		StringBuffer sqlSubPrj = new StringBuffer();
		sqlSubPrj.append("select A.resourcetypeid, A.fiscalyear, A.fiscalnumber,");
		sqlSubPrj
				.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a ");
		sqlSubPrj
				.append("where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid ");
		sqlSubPrj.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlSubPrj.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlSubPrj.append(strResourceType1);
		sqlSubPrj
				.append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,");
		sqlSubPrj.append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,");
		sqlSubPrj
				.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a ");
		sqlSubPrj
				.append("where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid ");
		sqlSubPrj.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlSubPrj.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlSubPrj.append(strResourceType1);
		sqlSubPrj
				.append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,");
		sqlSubPrj
				.append("(select sum(plancost) FROM pj_resourcebudget_his his_a ");
		sqlSubPrj
				.append("where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid ");
		sqlSubPrj.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlSubPrj.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlSubPrj.append(strResourceType1);
		sqlSubPrj
				.append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid");
		sqlSubPrj
				.append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,");
		sqlSubPrj.append("B.type, B.sequencekey");
		sqlSubPrj
				.append(" from pj_resourcebudget  A, pj_baseinfo  B ");
		sqlSubPrj.append(" where A.projectid is not null");
		sqlSubPrj.append(" and B.projectid = A.projectid");
		sqlSubPrj.append(str_resourcetype);
		sqlSubPrj.append(" and B.sequencekey like '" + sequenceKey + "%'");
		sqlSubPrj.append(" and B.projectid <> " + lProjectID);
		sqlSubPrj.append(" and B.departmentID = '" + departmentID + "'");
		sqlSubPrj
				.append(" group by A.projectid,A.resourcetypeid, A.fiscalyear, A.fiscalnumber, B.type, B.sequencekey");

		// 2.3.读取:下级任务的其他资源的相关预算，即：指定的资源、复数年、复数期期间预算
		StringBuffer sqlTask = new StringBuffer();
		sqlTask.append("select A.resourcetypeid, A.fiscalyear, A.fiscalnumber,");
		sqlTask
				.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a ");
		sqlTask
				.append("where his_a.projectid=C.projectid and his_a.resourcetypeid=A.resourcetypeid ");
		sqlTask.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlTask.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlTask
				.append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,");
		sqlTask.append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,");
		sqlTask
				.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a ");
		sqlTask
				.append("where his_a.projectid=C.projectid and his_a.resourcetypeid=A.resourcetypeid ");
		sqlTask.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlTask.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlTask
				.append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,");
		sqlTask
				.append("(select sum(plancost) FROM pj_resourcebudget_his his_a ");
		sqlTask
				.append("where his_a.projectid=C.projectid and his_a.resourcetypeid=A.resourcetypeid ");
		sqlTask.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlTask.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlTask
				.append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid");
		sqlTask
				.append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,");
		sqlTask.append("B.type, B.sequencekey");
		sqlTask
				.append(" from pj_resourcebudget  A, pj_baseinfo  B, tk_baseinfo  C ");
		sqlTask.append(" where A.taskid is not null");
		sqlTask.append(" and C.taskid = A.taskid");
		sqlTask.append(" and B.projectid = C.projectid");
		sqlTask.append(str_resourcetype);
		sqlTask.append(" and B.sequencekey like '" + sequenceKey + "%'");
		sqlTask.append(" and B.departmentID = '" + departmentID + "'");
		sqlTask
				.append(" group by C.projectid,A.resourcetypeid, A.fiscalyear, A.fiscalnumber, B.type, B.sequencekey");

		// 1.从数据库中读取计算所需的一切数据
		try {
			Vector resBudget = this.dbm.executeQueryVector3(sqlBudget.toString());
			Vector resUpPrj = dbm.executeQueryVector3(sqlPrj.toString());
			Vector resPrj = dbm.executeQueryVector3(sqlSubPrj.toString());
			Vector resTask = dbm.executeQueryVector3(sqlTask.toString());
			Vector resFis = dbm.executeQueryVector3(sqlFis.toString());

			// 2.将资金预算的数据及计算结果放入数组ret中

			// 表示年度的期间数
			int fiscalsize1 = resFis.size();

			// 展示的项目数据(index:=0-本项目明细累计,1-下级项目及任务累计)
			ProjectCostVO[] iPrjItems1 = new ProjectCostVO[2];

			for (int i = 0; i < iPrjItems1.length; i++) {
				iPrjItems1[i] = new ProjectCostVO();

				// 相关
				iPrjItems1[i].projectId = lProjectID;
				// 上级项目编码、本项目编码
				iPrjItems1[i].sequenceKey = sequenceKey;

				// 资金相关
				iPrjItems1[i].fiscalname = new String[fiscalsize1];
				iPrjItems1[i].financeNumberValue = new double[fiscalsize1];

				iPrjItems1[i].postFinanceValue = new double[lookaheadyears + 1];

				// 读取数据库的项目年度数据
				for (int iii = 0; iii < fiscalsize1; iii++) {
					iPrjItems1[i].fiscalname[iii] = ((String) (((Hashtable) resFis
							.get(iii)).get("fiscalname".toUpperCase())));
				}
				// 数组资金清零
				for (int j = 0; j < iPrjItems1[i].financeNumberValue.length; j++) {
					iPrjItems1[i].financeNumberValue[j] = 0.00;
				}
				// 数组向前预测资金清零
				for (int k = 0; k < iPrjItems1[i].postFinanceValue.length; k++) {
					iPrjItems1[i].postFinanceValue[k] = 0.00;
				}
			}

			// 预算类型
			String strBudgetNames[] = new String[] { "BASEBUDGET",
					"PLANBUDGET", "ACTUALBUDGET", "FIRSTBUDGET",
					"PREVIOUSBUDGET" };
			String strBudgetName = strBudgetNames[iBudgetType];

			// 循环：处理本项目的其他资源的相关预算，目标：第一个元素(iPrjItems1[0])
			for (int i = 0; i < resBudget.size(); i++) {
				Hashtable record = (Hashtable) resBudget.get(i);

				// 层级：本级之处理明细
				if (((String) record.get("TYPE")).equals("0")) {
					// 财政年度--期间 下标
					int jjj = getFiscalIndex(resFis, record);

					// 预算数
					double currentBudget = 0.00d;
					if (!((String) record.get(strBudgetName)).equals("")) {
						currentBudget = Double.parseDouble((String) record
								.get(strBudgetName));
						if (jjj >= 0) {
							iPrjItems1[0].financeNumberValue[jjj] += currentBudget;

							// 第一列:明细累计
							iPrjItems1[0].postFinanceValue[0] += currentBudget;
						} else if (jjj == -2) {
							int lFiscalYear = Integer
									.parseInt((String) record
											.get("fiscalyear".toUpperCase()));

							int counter = lFiscalYear - iFiscalYear;
							if (counter > 0 && counter <= lookaheadyears) {
								iPrjItems1[0].postFinanceValue[counter] += currentBudget;
							}
						}
					}
				}
			}

			// 循环：处理下级项目的其他资源的相关预算，目标：第1个(iPrjItems1[1])
			for (int i = 0; i < resPrj.size(); i++) {
				Hashtable record = (Hashtable) resPrj.get(i);

				// 就不需要重复的了(即：不是本项目的下级项目)
				if (!relateP((String) record.get("SEQUENCEKEY"), resUpPrj,
						iPrjItems1[1].sequenceKey, sequenceKey)) {
					// 财政年度--期间 下标
					int jjj = getFiscalIndex(resFis, record);

					// 预算数
					double currentBudget = 0.00d;
					if (!((String) record.get(strBudgetName)).equals("")) {
						currentBudget = Double.parseDouble((String) record
								.get(strBudgetName));
						if (jjj >= 0) {
							iPrjItems1[1].financeNumberValue[jjj] += currentBudget;

							// 第一列:明细累计
							iPrjItems1[1].postFinanceValue[0] += currentBudget;
						} else if (jjj == -2) {
							int lFiscalYear = Integer
									.parseInt((String) record
											.get("fiscalyear".toUpperCase()));

							int counter = lFiscalYear - iFiscalYear;
							if (counter > 0 && counter <= lookaheadyears) {
								iPrjItems1[1].postFinanceValue[counter] += currentBudget;
							}
						}
					}
				}
			}

			// 循环：处理下级任务的其他资源的相关预算，目标：第1个(iPrjItems1[1])
			for (int i = 0; i < resTask.size(); i++) {
				Hashtable record = (Hashtable) resTask.get(i);

				// 就不需要重复的了(即：不是本项目的下级项目)
				if (!relateP((String) record.get("SEQUENCEKEY"), resUpPrj,
						iPrjItems1[1].sequenceKey, sequenceKey)) {
					// 仅：工作
					if (((String) record.get("TYPE")).equals("1")) {
						// 财政年度--期间 下标
						int jjj = getFiscalIndex(resFis, record);

						// 预算数
						double currentBudget = 0.00d;
						if (!((String) record.get(strBudgetName)).equals("")) {
							currentBudget = Double.parseDouble((String) record
									.get(strBudgetName));
							if (jjj >= 0) {
								iPrjItems1[1].financeNumberValue[jjj] += currentBudget;

								// 第一列:明细累计
								iPrjItems1[1].postFinanceValue[0] += currentBudget;
							} else if (jjj == -2) {
								int lFiscalYear = Integer
										.parseInt((String) record.get("fiscalyear".toUpperCase()));

								int counter = lFiscalYear - iFiscalYear;
								if (counter > 0 && counter <= lookaheadyears) {
									iPrjItems1[1].postFinanceValue[counter] += currentBudget;
								}
							}
						}
					}
				}
			}

			// 平均值
			for (int i = 0; i < iPrjItems1[0].postFinanceValue.length; i++) {
				iPrjItems1[0].postFinanceValue[i] = iPrjItems1[0].postFinanceValue[i]
						/ fiscalsize1;
			}
			for (int i = 0; i < iPrjItems1[1].postFinanceValue.length; i++) {
				iPrjItems1[1].postFinanceValue[i] = iPrjItems1[1].postFinanceValue[i]
						/ fiscalsize1;
			}

			ret.add(iPrjItems1);
		} catch (Exception e) {
			throw e;
		}

		return ret;
	}

	// / <summary>
	// / 项目统计表
	// / </summary>
	// / <param name="lProjectID">项目编码</param>
	// / <param name="iBudgetType">预算类型(0-基线预算；1-当前预算；2-实际成本；3-初始预算；4-上一版预算)</param>
	// / <param name="iType">iType:0-所有；1-勤务(人力)</param>
	// / <returns>List:ProjectCostVO</returns>
	public List getProjectStatisticCost(long lProjectID, int iBudgetType,
			int iType) throws Exception {
		// 返回值
		List ret = new ArrayList();

		StringBuffer sql = null;
		// 上级项目编码、本项目编码
		String sequenceKey = "";
		sql = new StringBuffer();
		sql
				.append("select SEQUENCEKEY from pj_baseinfo where projectid = "
						+ lProjectID);

		try {
			Vector res = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < res.size(); i++) {
				sequenceKey = (String) ((Hashtable) res.get(i))
						.get("SEQUENCEKEY");
			}
		} catch (Exception e) {
			throw e;
		}

		// 所有相关资金
		String str_strAND = "";
		if (iType == 1)
			str_strAND = " and labor = 1";

		// 1.读取:本项目(项目编码、项目名称、项目类型、项目层次)
		StringBuffer sqlPrj = new StringBuffer();
		sqlPrj.append("select projectid, projectname, type, sequencekey, departmentid");
		sqlPrj.append(" from pj_baseinfo");
		sqlPrj.append(" where projectid = " + lProjectID);
		sqlPrj.append(" order by sequencekey");

		// 2.读取:财政年度--期间
		StringBuffer sqlFis = new StringBuffer();
		sqlFis.append("select fiscalyear, fiscalnumber, fiscalname");
		sqlFis.append(" from cfg_fiscalyearpara");
		sqlFis.append(" where delflag <> 1");
		sqlFis.append(" order by fiscalyear, fiscalnumber");

		// 3.1.读取:本项目及下级项目的其他资源的相关预算，即：指定的资金项目、所有预算项目、复数年、复数期期间预算
		StringBuffer sqlBudget = new StringBuffer();
		sqlBudget.append("select A.projectid, A.fiscalyear, A.fiscalnumber,");
		sqlBudget
				.append("(select sum(planbudget) FROM pj_financebudget_his  his_a ");
		sqlBudget
				.append("where his_a.paraid=0 and his_a.projectid=A.projectid ");
		sqlBudget.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlBudget.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlBudget
				.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)) as basebudget,");
		sqlBudget.append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,");
		sqlBudget
				.append("(select sum(planbudget) FROM pj_financebudget_his  his_a ");
		sqlBudget
				.append("where his_a.paraid=0 and his_a.projectid=A.projectid ");
		sqlBudget.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlBudget.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlBudget
				.append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)) as firstbudget,");
		sqlBudget
				.append("(select sum(planbudget) FROM pj_financebudget_his his_a ");
		sqlBudget
				.append("where his_a.paraid=0 and his_a.projectid=A.projectid ");
		sqlBudget.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlBudget.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlBudget
				.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid");
		sqlBudget
				.append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=A.projectid))) as previousbudget,");
		sqlBudget.append("B.type, B.sequencekey");
		sqlBudget
				.append(" from pj_financebudget  A, pj_baseinfo  B ");
		sqlBudget.append(" where A.paraid=0 and A.projectid is not null");
		sqlBudget.append(" and A.financetypeid in (");
		sqlBudget.append("select financetypeid from cfg_financeaccountpara where paraid = 0"
						+ str_strAND);
		sqlBudget.append(")");
		sqlBudget.append(" and B.projectid = A.projectid");
		sqlBudget.append(" and B.sequencekey like '" + sequenceKey + "%'");
		sqlBudget
				.append(" group by A.projectid, A.fiscalyear, A.fiscalnumber, B.type, B.sequencekey");

		// 3.2.读取:下级任务的其他资源的相关预算，即：指定的资金项目、所有预算项目、复数年、复数期期间预算
		StringBuffer sqlTask = new StringBuffer();
		sqlTask.append("select A.taskid, A.fiscalyear, A.fiscalnumber,");
		sqlTask
				.append("(select sum(planbudget) FROM pj_financebudget_his  his_a ");
		sqlTask
				.append("where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid");
		sqlTask.append(" and his_a.fiscalYear=A.fiscalyear ");
		sqlTask.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlTask
				.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid)) as basebudget,");
		sqlTask.append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,");
		sqlTask
				.append("(select sum(planbudget) FROM pj_financebudget_his  his_a ");
		sqlTask
				.append("where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid");
		sqlTask.append(" and his_a.fiscalYear=A.fiscalyear ");
		sqlTask.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlTask
				.append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid)) as firstbudget,");
		sqlTask
				.append("(select sum(planbudget) FROM pj_financebudget_his his_a ");
		sqlTask
				.append("where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid");
		sqlTask.append(" and his_a.fiscalYear=A.fiscalyear ");
		sqlTask.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlTask
				.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid");
		sqlTask
				.append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=C.projectid))) as previousbudget,");
		sqlTask.append("C.projectid, B.type, B.sequencekey");
		sqlTask
				.append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ");
		sqlTask.append(" where A.paraid=0 and A.taskid is not null");
		sqlTask.append(" and A.financetypeid in (");
		sqlTask.append("select financetypeid from cfg_financeaccountpara where paraid = 0"
						+ str_strAND);
		sqlTask.append(")");
		sqlTask.append(" and C.taskid = A.taskid");
		sqlTask.append(" and B.projectid = C.projectid");
		sqlTask.append(" and B.sequencekey like '" + sequenceKey + "%'");
		sqlTask
				.append(" group by A.taskid, A.fiscalyear, A.fiscalnumber, C.projectid, B.type, B.sequencekey");

		// 1.从数据库中读取计算所需的一切数据
		try {
			Vector resPrj1 = dbm.executeQueryVector3(sqlPrj.toString());
			Vector resBudget1 = dbm.executeQueryVector3(sqlBudget.toString());
			Vector resTask1 = dbm.executeQueryVector3(sqlTask.toString());
			Vector resFis1 = dbm.executeQueryVector3(sqlFis.toString());

			// 2.将资金预算的数据放入数组ret中

			// 表示年度的期间数
			int fiscalsize1 = resFis1.size();

			// 预算类型
			String strBudgetNames[] = new String[] { "BASEBUDGET",
					"PLANBUDGET", "ACTUALBUDGET", "FIRSTBUDGET",
					"PREVIOUSBUDGET" };
			String strBudgetName = strBudgetNames[iBudgetType];

			for (int i = 0; i < resPrj1.size(); i++) {
				ProjectCostVO iPrjItems1 = new ProjectCostVO();

				Hashtable record = (Hashtable) resPrj1.get(i);

				// 相关
				iPrjItems1.projectId = Long
						.parseLong((String) record.get("PROJECTID"));
				// 上级项目编码、本项目编码
				iPrjItems1.sequenceKey = (String) record.get("SEQUENCEKEY");
				// 项目名称
				iPrjItems1.projectName = (String) record.get("PROJECTNAME");
				// 部门编码
				iPrjItems1.departmentId = (String) record.get("DEPARTMENTID");
				// 项目类型
				iPrjItems1.type = Integer.parseInt((String) record.get("TYPE"));

				// 资金相关
				iPrjItems1.fiscalname = new String[fiscalsize1];
				iPrjItems1.financeNumberValue = new double[fiscalsize1];

				// 读取数据库的项目年度数据
				for (int j = 0; j < fiscalsize1; j++) {
					iPrjItems1.fiscalname[j] = (String) (((Hashtable) resFis1
							.get(j))
							.get("fiscalname".toUpperCase()));

					// 数组资金清零
					iPrjItems1.financeNumberValue[j] = 0.00;
				}

				// 展示的数据:叶子值
				if (((String) record.get("TYPE")).equals("1")) {
					for (int j = 0; j < resBudget1.size(); j++) {
						Hashtable record_j = (Hashtable) resBudget1.get(j);

						if (Long.parseLong((String) record_j.get("PROJECTID")) == iPrjItems1.projectId) {
							// 财政年度--期间 下标
							int jjj = getFiscalIndex(resFis1, record_j);

							// 资金数
							double currentBudget = 0.00d;
							if (!((String) record_j.get(strBudgetName)).equals("")
									&& jjj >= 0) {
								currentBudget = Double.parseDouble((String) record_j
										.get(strBudgetName));

								iPrjItems1.financeNumberValue[jjj] = currentBudget;
							}
						}
					}
				}

				// 分支值
				for (int j = 0; j < resBudget1.size(); j++) {
					Hashtable record_j = (Hashtable) resBudget1.get(j);

					if (Long.parseLong((String) record_j.get("PROJECTID")) != iPrjItems1.projectId
							&& !((String) record_j.get("TYPE")).equals("0")
							&& ((String) record_j.get("SEQUENCEKEY"))
									.startsWith(iPrjItems1.sequenceKey)
							&& !((String) record_j.get(strBudgetName)).equals("")) {
						// 财政年度--期间：下标
						int jjj = getFiscalIndex(resFis1, record_j);

						// 资金数
						double currentBudget = Double.parseDouble((String) record_j
								.get(strBudgetName));

						// 该项目的本期期间预算
						iPrjItems1.financeNumberValue[jjj] += currentBudget;
					}
				}

				// 分支值
				for (int j = 0; j < resTask1.size(); j++) {
					Hashtable record_j = (Hashtable) resTask1.get(j);

					if (!((String) record_j.get("TYPE")).equals("0")
							&& ((String) record_j.get("SEQUENCEKEY"))
									.startsWith(iPrjItems1.sequenceKey)
							&& !((String) record_j.get(strBudgetName)).equals("")) {
						// 财政年度--期间：下标
						int jjj = getFiscalIndex(resFis1, record_j);

						// 资金数
						double currentBudget = Double.parseDouble((String) record_j
								.get(strBudgetName));

						// 该项目的本期期间预算
						iPrjItems1.financeNumberValue[jjj] += currentBudget;
					}
				}

				// 将绘制数据的集合放入要返回的数据中
				ret.add(iPrjItems1);
			}
		} catch (Exception e) {
			throw e;
		}

		return ret;
	}
}
