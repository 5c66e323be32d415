package com.galnevia.eis;

/**
 * Both methods exchange XML strings. In the updateBenefitAccount sample, a period is given either
 * as a startfm/endfm month range or as fiscal year fy with period pd. addflag 1 goes with the
 * first form and addflag 2 with the second. Several benefitinput elements may share one code.
 * getBenefitAccount returns one price per fiscal month.
 */
public interface IBenefitService {
	/**
	 * 对效益方案进行维护，可以一次多个方案的批量维护
	 * 注意：更新效益方案的发送方有权对象
	 * @param xmlStr String
	 * @return String
	 """"""""""""""""""""""举例"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
	<?xml version="1.0" encoding="GB2312" ?>
	<benefitinputs>
	  <benefitinput code="1231234">
	          <projectName>智能手机</projectName>
	          <projectCode>S306</projectCode>
	          <addflag>1</addflag>
	          <description>我是方案文字描述</description>
	          <benefitaccount>
	            <benefitaccountinfo startfm="2008-02" endfm="2008-03" price="10000"></benefitaccountinfo>
	          </benefitaccount>
	    </benefitinput>
	     <benefitinput code="1231234">
	          <projectName>智能手机</projectName>
	           <projectCode>S306</projectCode>
	          <addflag>2</addflag>
	          <description>我是方案文字描述</description>
	          <benefitaccount>
	            <benefitaccountinfo fy="2008" pd="1" price="10000"></benefitaccountinfo>
	          </benefitaccount>
	    </benefitinput>
	    </benefitinputs>
		""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
	 */
	public String updateBenefitAccount(String xmlStr);

	/**
	 * 查询效益信息
	 * @param startfiscalyearmonth String
	 * @param endfiscalyearmonth String
	 * @param scheduleCode String
	 * @param benefitTypes int (20：实际效益  20计划效益 10预计效益)
	 * @return String
	 """"""""""""""""""""""""""""""""举例"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
	 <?xml version="1.0" encoding="GB2312" ?>
	 <benefits>
	    <output  code="S224" projectName="java项目" benefitCode="实际效益">
	        <BenefitAccounts>
	          <BenefitAccount price="10000.0" fiscalyearmonth="2008-02" />
	          <BenefitAccount price="20000.0" fiscalyearmonth="2008-03" />
	        </BenefitAccounts>
	    </output>
	    </benefits>
	 """""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
	 */
	public String getBenefitAccount(String startfiscalyearmonth,String endfiscalyearmonth,String scheduleCode,int benefitTypes);
}
