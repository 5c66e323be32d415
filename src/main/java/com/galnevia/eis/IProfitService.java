package com.galnevia.eis;

/**
 * The scheduleType values 0 to 4 are the same codes as EisUtils.profitTypes. startendtype 0
 * selects the start fiscal month and 1 the end fiscal month. A profitcode without profits appears
 * as an empty element. In updateProfit, each profitinput carries its own status.
 */
public interface IProfitService {

	/**
	 * 获取项目利润信息
	 * @param projectCode String 项目或者项目集编号
	 * @param scheduleType String 0：初次基数方案
	     1：前次基数
	     2：基数
	     3：计划 预计
         4：实际
	 *@param startendtype String 0 开始财年月份 1：结束财年月份
	 * @return String
	 """"""""""""""""""""""""""""""""""""""""""""""""举例"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
	 <?xml version="1.0" encoding="GB2312" ?>
	<profitcodes>
     <profitcode code="XM_2008_S20.01.111">
         <profits>
          <profit fiscalyearmonth="2008-02" incomeAmount="100.01" profitprice="200.01"></profit>
          <profit fiscalyearmonth="2008-03" incomeAmount="200.01" profitprice="2000.01"></profit>
         </profits>
     </profitcode>
     <profitcode code="3" />
	 </profitcodes>
	 """""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
	 */
	public String getProfit(String projectCode, String scheduleType,String startendtype);


	/**
	 * 更新项目利润派生接口，多个项目利润的批量更新
	 * @param projectCode String 项目或者项目集编号
	 * @param xmlStr String
	 * @return String
	    新建项目利润接口
	    <?xml version="1.0" encoding="GB2312" ?>
	    <profitinputs>
	        <profitinput code="S20.01.111" status="1">
	            <projectprofits>
                    <projectprofit planType="3" startfm="2008-02" endfm="2008-03" ></projectprofit>
                </projectprofits>
	        </profitinput>

	        <profitinput code="X3" status="2">
                <projectprofits>
                    <projectprofit planType="3" startfm="2008-02" endfm="2008-03" ></projectprofit>
                </projectprofits>
            </profitinput>
	     </profitinputs>

	 * """"""""""""""""""""""""""""""""""""""""
	 */
	public String updateProfit(String projectCode ,String xmlStr);
}
