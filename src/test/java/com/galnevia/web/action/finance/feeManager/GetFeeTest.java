package com.galnevia.web.action.finance.feeManager;

import com.galnevia.web.action.finance.FinanceTestCase;

/**
 * 费用项的费率与阶段查找。（费用项的列表、表单、保存要读工作项配置，见 README。）
 */
public class GetFeeTest extends FinanceTestCase {

	public void testRatesAndProjectStages() throws Exception {
		login();
		long p = addProject("费用项目");
		// 阶段编号取自阶段计数器(代码按 int 读取阶段编号)
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname='phaseid'");
		long ph = Long.parseLong(queryOne("select uidvalue from uidgenerator where uidname='phaseid'"));
		exec("insert into pj_phase(phaseid,phasename,projectid,phaseorstep,sequencekey,delflag) values(?,'实施阶段',?,0,'01',0)", ph, p);

		// 五位编号为费用类型(一般费用 10004，费率 1)
		String r = get("/finance/feeManager/getFeeAction.do?occurdate=2026-03-01&resourcestype=1&feeID=10004").trim();
		assertEquals("{'success':true,'fee':1.0,root:[],root2:[]}", r);
		// other costs (labor 4) are the cost accounts of root2, not resources of root
		r = get("/finance/feeManager/getFeeAction.do?feeID=4");
		assertTrue(r, r.contains("root:[],root2:[{") && r.contains("\"costName\":\"差旅费\""));
		r = get("/finance/feeManager/getFeeAction.do?projectid=" + p);
		assertTrue(r, r.contains("实施阶段") && r.contains("\"stageid\":" + (ph)));
	}

	/** 费用项按资源类型取费率：取该类型在发生日所在期间的费率，期间外不取。 */
	public void testRateOfAResourceTypeOnADate() throws Exception {
		login();
		long t = Long.parseLong(queryOne("select nvl(max(resourcetypeid),0)+9000 from cfg_resourcetype"));
		exec("insert into cfg_resourcetype(resourcetypeid,name,delflag) values(?,'费用费率工程师',0)", t);
		exec("insert into res_rate(rateid,resourcetypeid,startyear,startnumber,endyear,endnumber,hourrate,delflag) values(?,?,2026,1,2026,12,100,0)", t, t);
		try {
			assertEquals("{'success':true,root:100.0}", get("/finance/feeManager/getFeeAction.do?method=getResfeerate&feeID=1&occurdate=2026-05-10&resourcestype=" + t).trim());
			assertFalse(get("/finance/feeManager/getFeeAction.do?method=getResfeerate&feeID=1&occurdate=2027-05-10&resourcestype=" + t).contains("root:100.0"));
		} finally {
			exec("delete from res_rate where resourcetypeid=?", t);
			exec("delete from cfg_resourcetype where resourcetypeid=?", t);
		}
	}
}
