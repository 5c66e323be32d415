package com.galnevia.web.action.finance.budgetManager;

import com.galnevia.web.action.finance.FinanceTestCase;

/**
 * 预算项的费率与阶段查找：五位编号按费用类型取费率，其余按资源类型；项目的阶段列表。
 * （预算项的列表、表单、保存要读工作项配置，见 README。）
 */
public class GetFeeTest extends FinanceTestCase {

	public void testRatesAndProjectStages() throws Exception {
		login();
		long p = addProject("预算项目");
		// 阶段编号取自阶段计数器(代码按 int 读取阶段编号)
		exec("update uidgenerator set uidvalue=uidvalue+2 where uidname='phaseid'");
		long ph = Long.parseLong(queryOne("select uidvalue from uidgenerator where uidname='phaseid'"));
		exec("insert into pj_phase(phaseid,phasename,projectid,phaseorstep,sequencekey,delflag) values(?,'需求阶段',?,0,'01',0)", ph - 1, p);
		exec("insert into pj_phase(phaseid,phasename,projectid,phaseorstep,sequencekey,delflag) values(?,'设计阶段',?,0,'02',0)", ph, p);

		// 五位编号为费用类型(材料成本 10002，费率 1)
		assertEquals("{'success':true,'fee':1.0,root:[],root2:[]}", get("/finance/budgetManager/getFeeAction.do?feeID=10002").trim());
		assertEquals("{'success':true,'fee':0.0,root:[],root2:[]}", get("/finance/budgetManager/getFeeAction.do?feeID=999").trim());
		String r = get("/finance/budgetManager/getFeeAction.do?projectid=" + p);
		assertTrue(r, r.indexOf("需求阶段") > 0 && r.indexOf("设计阶段") > r.indexOf("需求阶段"));
		// 没有资源费率时取企业的费率(系统设置; 别的用例可能已改过它)
		exec("update cfg_system set resfeerate=0");
		assertEquals("{'success':true,root:0.0}", get("/finance/budgetManager/getFeeAction.do?method=getResfeerate&feeID=1").trim());
	}

	/** 资源类型在某日的费率取该类型自己的费率(100)，不取某个项目为该类型另定的费率(300)。 */
	public void testRateOfAResourceTypeIsItsOwn() throws Exception {
		login();
		long t = Long.parseLong(queryOne("select nvl(max(resourcetypeid),0)+9000 from cfg_resourcetype"));
		exec("insert into cfg_resourcetype(resourcetypeid,name,delflag) values(?,'费率工程师',0)", t);
		exec("insert into res_rate(rateid,resourcetypeid,startyear,startnumber,endyear,endnumber,hourrate,delflag) values(?,?,2026,1,2026,12,100,0)", t, t);
		exec("insert into res_rate(rateid,resourcetypeid,projectid,startyear,startnumber,endyear,endnumber,hourrate,delflag) values(?,?,?,2026,1,2026,12,300,0)", t + 1, t, addProject("另定费率项目"));
		try {
			assertEquals("{'success':true,root:100.0}", get("/finance/budgetManager/getFeeAction.do?method=getResfeerate&feeID=1&occurdate=2026-05-10&resourcestype=" + t).trim());
			assertFalse(get("/finance/budgetManager/getFeeAction.do?method=getResfeerate&feeID=1&occurdate=2027-05-10&resourcestype=" + t).contains("root:100.0"));
		} finally {
			exec("delete from res_rate where resourcetypeid=?", t);
			exec("delete from cfg_resourcetype where resourcetypeid=?", t);
		}
	}

	/** 费用科目的子科目删了以后，它又是底层科目，预算项的费用科目列表里有它。 */
	public void testSubjectWhoseChildWasDeletedIsListed() throws Exception {
		login();
		String n = "会务" + System.currentTimeMillis() % 100000;
		post("/system/costsubject/addAction.do", "financeTypeId", "undefined", "name", n, "accountCode", "6603", "radiobutton", "0");
		String parent = queryOne("select financetypeid from cfg_financeaccountpara where name=?", n);
		post("/system/costsubject/addAction.do", "financeTypeId", parent, "name", n + "场地", "accountCode", "660301", "radiobutton", "0");
		post("/system/costsubject/delAction.do", "financeTypeId", queryOne("select financetypeid from cfg_financeaccountpara where name=?", n + "场地"));
		String r = get("/finance/budgetManager/getFeeAction.do?feeID=0");
		assertTrue(r, r.contains("\"costName\":\"" + n + "\""));
	}
}
