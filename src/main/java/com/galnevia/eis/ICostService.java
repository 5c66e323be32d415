package com.galnevia.eis;

/**
 * In udpateCostAccount, status sits on the costinputs root. Each costinput carries two funcode
 * elements, and a periodcost uses either a startfm/endfm range or fy with pd.
 */
public interface ICostService {
	/**
	 *
	 * @param xmlStr String
	 * @return String
	 """"""""""""""""""""""""""""""""""""""""举例""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
	 <?xml version="1.0" encoding="GB2312" ?>
	 <costinputs  status="1">
       <costinput>
        <funcode>1011</funcode>
        <funcode>ND7.3.1.1</funcode>
        <itembudgetnumber>HTGF-ITEM-0001</itembudgetnumber>
        <projectName>某项目</projectName>
        <projectcode>X0001</projectcode>
        <overheadscode>XTCPS200608010009</overheadscode>
        <periodcosts>
         <periodcost startfm="2008-02" endfm="2008-03" price="10000"></periodcost>
        </periodcosts>
       </costinput>
       <costinput>
         <funcode>1012</funcode>
         <funcode>ND7.3.1.1</funcode>
         <itembudgetnumber>HTGF-ITEM-0001</itembudgetnumber>
         <projectName>某项目</projectName>
         <projectcode>X0001</projectcode>
         <overheadscode>XTCPS200608010009</overheadscode>
         <periodcosts>
          <periodcost fy="2008" pd="1" price="10000"></periodcost>
         </periodcosts>
        </costinput>
	 </costinputs>
	 """"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
	 * 费用方案接口，更新费用方案的发送方有权对象
	 */
	public String udpateCostAccount(String xmlStr);

	/**
	 *
	 * @param beginDate String  项目执行期起
	 * @param endDate String    项目执行期止
	 * @param costCode String   项目编号
	 * @return String
	 """"""""""""""""""""""""""""""举例""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
	 <?xml version="1.0" encoding="GB2312" ?>
 <costoutputs>
   <costoutput code="S224">
     <projectName>JAVA项目</projectName>
     <overheadscode>S224OV0001</overheadscode>
     <funcode>
       <feecode>
         <ba20 fiscalyearmonth="2008-02" price="10000"/>
         <ba10 fiscalyearmonth="2008-02" price="10000" />
         <ba30 fiscalyearmonth="2008-02" price="10000" />
       </feecode>
       <feecode>
         <ba20 fiscalyearmonth="2008-03" price="10000" />
         <ba10 fiscalyearmonth="2008-03" price="10000" />
         <ba30 fiscalyearmonth="2008-03" price="10000" />
       </feecode>
     </funcode>
     <funcode></funcode>
   </costoutput>
 </costoutputs>
	 """"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
	 * 根据项目编号查询 费用信息 包括：实际费用 计划费用 预计费用
	 */
	public String getCostAccount(String beginDate,String endDate,String costCode);
}
